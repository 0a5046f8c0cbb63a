/*
 * Lists the five dates from YBMUtil.weekCalendar as rows, each with a weekday and a start or
 * finished mark, and opens DailyStudyActivity_VOCA_Q for the tapped date. The status for each date
 * is kept in the "daly_voca" preferences, together with a "version" key that holds the week's
 * first date. When that first date changes, the preferences are wiped and seeded again. The
 * question screen reports back through onActivityResult, which updates the row in memory and
 * refreshes the list. onResume swaps in a fresh banner WebView each time, and a side menu is
 * toggled by the list button, the overlay and the back key.
 */
package com.PelmeRa.Daily;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.PelmeRa.ETSbook.R;
import com.PelmeRa.Manager.MenuManager;
import com.PelmeRa.utils.BannerViewClient;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.FCMAnalytics;
import com.PelmeRa.utils.YBMUtil;

import java.util.ArrayList;

public class DailyStudyActivity_VOCA_Main extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private ListView listview;
	private SharedPreferences prefs;
	private ListAdapter adapter;
	/**
	 * One WeekInfo per row, shared by the adapter and the click handlers; the list position is the
	 * index.
	 */
	private ArrayList<WeekInfo> week_array = new ArrayList<WeekInfo>();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_study_main_layout);
		init();

	}
	
	@Override
	protected void onResume() {

		super.onResume();
		FCMAnalytics.FCMDefaultScreenView(this, "데일리학습_VOCA");	//구글 Analytics
		
		LinearLayout banner_layout = (LinearLayout)findViewById(R.id.banner_web_layout);
		// Walks backwards so that removing a child by index does not shift the ones not yet
		// visited. Each WebView is destroyed after it is detached.
		for(int i=banner_layout.getChildCount()-1;i>=0;i--) {
			View child = banner_layout.getChildAt(i);
			banner_layout.removeViewAt(i);
			if(child instanceof WebView) {
				((WebView)child).destroy();
			}
		}
		banner_layout.removeAllViews();	//배너 넣기 전에 한번지우고 넣기.
		
		// A new banner is built on every resume, so returning from the question screen reloads it.
		WebView webview = new WebView(this);
		webview.setWebViewClient(new BannerViewClient(this));
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollBarEnabled(false);
		webview.getSettings().setSupportZoom(false);	//줌 사용불가
		webview.loadUrl("http://banner.example/mobile/banner/daily.asp");
		webview.setInitialScale(100);	//웹뷰 줌
		
		banner_layout.addView(webview);
	}
	
	private void init() {

		//메뉴 바깥 영역 터치 시 메뉴 닫기
		findViewById(R.id.disable_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrHideMenu();
			}
		});
		
		prefs = getSharedPreferences("daly_voca",0);
		makeListData();
		((TextView)findViewById(R.id.title_text)).setText("데일리 학습 VOCA");
		((Button)findViewById(R.id.back_button)).setOnClickListener(this);
		((Button)findViewById(R.id.list_button)).setOnClickListener(this);
		listview = (ListView)findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		adapter = new ListAdapter(this);
		listview.setAdapter(adapter);
		MenuManager.makeDailyMenu(this, (LinearLayout) findViewById(R.id.menu_layout), 0, 2); 
	}
	
	private void makeListData() {
		// Holds the first date of the week last seeded, or "0" before any seeding, which makes the
		// first run take the reseed branch.
		String version = prefs.getString("version", "0");
		
		String[] arr=null;
		try {
			arr = YBMUtil.weekCalendar(null);
		} catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
			builder.setCancelable(false);
			builder.setMessage("데이터 로드에 실패했습니다. 다시시도해 주세요.");
			builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.show();
		}
		if(arr!=null) {
			week_array.clear();
			// Same week as stored: each date's status is read back, with 0 when missing.
			if(version.equals(arr[0])) {
				for(int i=0;i<5;i++) {
					WeekInfo info = new WeekInfo();
					info.date = arr[i];
					info.day_of_week = YBMUtil.getWeekday2(info.date);
					info.status = YBMUtil.getPrefs(prefs, info.date, 0);
					week_array.add(info);
				}
			} else {
				
				// New week: clearing removes the previous week's date keys. Each date's status is
				// stored as WeekInfo leaves it, and the first date becomes the version so the next
				// call takes the branch above.
				prefs.edit().clear().commit();
				for(int i=0;i<5;i++) {
					WeekInfo info = new WeekInfo();
					info.date = arr[i];
					info.day_of_week = YBMUtil.getWeekday2(info.date);
					week_array.add(info);
					YBMUtil.setPrefs(prefs, info.date, info.status);
					if(i==0) {
						YBMUtil.setPrefs(prefs, "version", info.date);
					}
				}
				
			}

		} else {	
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
			builder.setCancelable(false);
			builder.setMessage("데이터 구성에 실패했습니다.");
			builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.show();
		}

	}

	/**
	 * Uses the holder pattern: a recycled row carries its Container in its tag, so findViewById
	 * runs only when a row is first inflated.
	 */
	private class ListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Container container;
		public ListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return week_array.size();
		}

		@Override
		public Object getItem(int position) {
			return week_array.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if(convertView==null) {
				
				container = new Container();	
				convertView = inflater.inflate(R.layout.daily_study_main_row, null);
				container.week_text = (TextView)convertView.findViewById(R.id.week_text);
				container.week_text.setTypeface(mTypeface);
				container.subject_text = (TextView)convertView.findViewById(R.id.subject_text);
				container.subject_text.setTypeface(mTypeface);
				container.status_image = (ImageView)convertView.findViewById(R.id.status_image);
				convertView.setTag(container);
			} else {
				container = (Container) convertView.getTag();
			}
			
			WeekInfo info = week_array.get(position);
			container.week_text.setText(YBMUtil.getWeek2(info.day_of_week));
			container.subject_text.setText(YBMUtil.getMonthDayText(info.date)+" 토익 VOCA");
			// Status 1 shows the finished image, and any other value shows the start image.
			container.status_image.setBackgroundResource(info.status==1?R.drawable.daily_finish:R.drawable.daily_start);
			return convertView;
		}

		class Container {
			TextView week_text;
			TextView subject_text;
			ImageView status_image;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		WeekInfo info = week_array.get(position);
		Intent intent = new Intent(this,DailyStudyActivity_VOCA_Q.class);
		intent.putExtra("title",((TextView)view.findViewById(R.id.subject_text)).getText().toString());
		// The day number is the position plus one, so the first row is day 1. The position is also
		// sent so the result can find its row again.
		intent.putExtra("dayofweek",position+1);
		intent.putExtra("date",info.date);
		intent.putExtra("status", info.status);
		intent.putExtra("position",position);
		startActivityForResult(intent, 0);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only RESULT_OK updates a row. Its position is read from the returned intent, defaulting
		// to row 0.
		if(resultCode==RESULT_OK) {
			switch(requestCode) {
				case 0:
					WeekInfo info = week_array.get(data.getIntExtra("position", 0));
					info.status = data.getIntExtra("status", 0);
					adapter.notifyDataSetChanged();
					break;
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		
		switch(view.getId()) {
			
			case R.id.back_button:
				finish();
				break;
			case R.id.list_button:
				showOrHideMenu();
				break;
				
		}
		
	}
	
	/**
	 * The overlay's visibility is the open flag. Opening shows both views with no animation, and
	 * closing slides the menu out to the right.
	 */
	private void showOrHideMenu() {
		
		View disable_view = (View)findViewById(R.id.disable_view);
		LinearLayout menu_layout = (LinearLayout)findViewById(R.id.menu_layout);
		if(disable_view.getVisibility()!=View.VISIBLE) {
			disable_view.setVisibility(View.VISIBLE);
			menu_layout.setVisibility(View.VISIBLE);
		} else {
			Animation ani = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
			menu_layout.setAnimation(ani);
			disable_view.setVisibility(View.INVISIBLE);
			menu_layout.setVisibility(View.GONE);
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch(keyCode) {
			
			case KeyEvent.KEYCODE_BACK:
				// If the menu is open, back closes it. Otherwise back leaves the screen.
				if(findViewById(R.id.disable_view).getVisibility()==View.VISIBLE) {
					showOrHideMenu();
				} else {
					finish();
				}
				return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
}
