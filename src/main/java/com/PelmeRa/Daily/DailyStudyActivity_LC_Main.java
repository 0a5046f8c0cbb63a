/*
 * Shows the listening (LC) study screen: five entries for the current week, each with a weekday, a
 * date and part label, and a start or finished badge, plus a toggleable menu and a web banner.
 * init sets prefs, fills week_array through makeListData, and only then attaches the adapter,
 * which just reads that list. Tapping a row opens DailyStudyActivity_LC_Q; its result comes back
 * through onActivityResult and updates that row's status. Statuses are stored per date in the
 * "daly_lc" preferences and cleared whenever the stored week start differs from the current one.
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

public class DailyStudyActivity_LC_Main extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DailyConst {

	/**
	 * Holds one int per date key (0 or 1) and a "version" string, which is the first date of the
	 * week when the records were last reset.
	 */
	private SharedPreferences prefs;
	/**
	 * List position i stands for part i+1, e.g. position 0 is part 1.
	 */
	private ArrayList<WeekInfo> week_array = new ArrayList<WeekInfo>();
	private ListView listview;
	private ListAdapter adapter;

	private LinearLayout container;	// 메뉴 레이아웃
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.daily_study_main_layout);

		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		FCMAnalytics.FCMDefaultScreenView(this, "데일리학습_LC");

		// Old views are removed first, so that each resume shows one newly built banner and
		// WebViews do not pile up.
		LinearLayout web_layout = (LinearLayout)findViewById(R.id.banner_web_layout);
		web_layout.removeAllViews();
		WebView bannerWebView = new WebView(this);
		bannerWebView.setWebViewClient(new BannerViewClient(this));

		bannerWebView.getSettings().setJavaScriptEnabled(true);
		bannerWebView.setHorizontalScrollBarEnabled(false);
		bannerWebView.setVerticalScrollBarEnabled(false);
		bannerWebView.getSettings().setSupportZoom(false);

		bannerWebView.loadUrl("http://www.banner-host.example/mobile/banner/daily_banner.asp");
		bannerWebView.setInitialScale(100);
		web_layout.addView(bannerWebView);
	}
	
	private void init() {
		findViewById(R.id.disable_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showOrHideMenu();
			}
		});
		// Must be set before makeListData, which reads "version" from it.
		prefs = getSharedPreferences("daly_lc", MODE_PRIVATE);

		// 리스트 데이터 만들기..
		makeListData();

		((TextView)findViewById(R.id.title_text)).setText("데일리 학습 LC");
		((Button)findViewById(R.id.back_button)).setOnClickListener(this);
		((Button)findViewById(R.id.list_button)).setOnClickListener(this);

		listview = (ListView)findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		adapter = new ListAdapter(this);
		listview.setAdapter(adapter);

		container = (LinearLayout)findViewById(R.id.menu_layout);
		MenuManager.makeDailyMenu(this, container, 1, 0);
	}

	/** 2중 클래스 */
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Container container;
		/**
		 * Indexed by list position, so it needs as many labels as week_array has entries; position
		 * 4 gets the listening-practice label.
		 */
		private String[] part = {"(Part1)", "(Part2)", "(Part3)", "(Part4)", "(청취연습)"};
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
		public View getView(int position, View view, ViewGroup parent) {
			// 빈 레이아웃
			if (view == null) {
				// The holder is stored in the row's tag, so findViewById runs only for newly
				// inflated rows; recycled rows reuse the holder.
				container = new Container();

				// 새로 생성
				view = inflater.inflate(R.layout.daily_study_main_row, null);

				container.week_text = (TextView)view.findViewById(R.id.week_text);
				container.week_text.setTypeface(BaseActivity.mTypeface);

				container.subject_text = (TextView)view.findViewById(R.id.subject_text);
				container.subject_text.setTypeface(BaseActivity.mTypeface);
				container.status_image = (ImageView)view.findViewById(R.id.status_image);

				view.setTag(container);
			} else {
				container = (Container)view.getTag();
			}

			WeekInfo info = week_array.get(position);
			container.week_text.setText(YBMUtil.getWeek2(info.day_of_week));
			// E.g. position 2 appends "(Part3)" after the month/day text.
			container.subject_text.setText(YBMUtil.getMonthDayText(info.date) + " 토익 LC" + part[position]);
			container.status_image.setBackgroundResource(info.status == 1 ? R.drawable.daily_finish : R.drawable.daily_start);

			return view;
		}

		class Container {
			TextView week_text;
			TextView subject_text;
			ImageView status_image;
		}
	}

	private void makeListData() {
		// Defaults to "0" when nothing is saved, so on a first run the reset branch runs unless
		// weekArray[0] equals "0".
		String version = prefs.getString("version", "0");

		////////// 현재 요일을 구해서..
		String[] weekArray = null;
		// On an exception, a dialog that cannot be cancelled appears, and its button finishes the
		// activity. The return leaves week_array empty.
		try {
			weekArray = YBMUtil.weekCalendar(null);
		} catch(Exception e) {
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
			return;
		}

		if(weekArray != null) {
			week_array.clear();
			// The same start date means the same week, so each date's saved status is reloaded,
			// defaulting to 0. The loop reads weekArray[0..4], so weekArray needs at least five
			// entries.
			if(version.equals(weekArray[0])) {
				// version 이 같다면
				for(int i=0; i<5; i++) {
					WeekInfo info = new WeekInfo();
					info.date 			= weekArray[i];
					info.day_of_week 	= YBMUtil.getWeekday2(info.date);
					info.status 			= YBMUtil.getPrefs(prefs, info.date, 0);		// 0 or 1
					week_array.add(info);
				}
			} else {
				// 다르다면 기록을 날린후..
				prefs.edit().clear().commit();

				// All records, including "version", were cleared just above. Each date's status is
				// written again, and "version" is set to the first date so that later launches in
				// the same week take the branch that keeps statuses.
				for(int i=0; i<5; i++) {
					WeekInfo info = new WeekInfo();
					info.date 			= weekArray[i];
					info.day_of_week 	= YBMUtil.getWeekday2(info.date);
					week_array.add(info);

					YBMUtil.setPrefs(prefs, info.date, info.status);
					if(i == 0)
						YBMUtil.setPrefs(prefs, "version", info.date);
				} // for
			}
		} else {
			// A null result shows a message that cannot be cancelled and has no button, and
			// week_array stays empty.
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
			builder.setCancelable(false);
			builder.setMessage("데이터 구성에 실패했습니다.");
			builder.show();
		}
	}

	/** 메뉴 보이기/감추기 */
	private void showOrHideMenu() {
		View disable_view = findViewById(R.id.disable_view);
		LinearLayout menu_layout = (LinearLayout)findViewById(R.id.menu_layout);

		// Both views are shown at once when opening. Closing plays a slide-out animation, hides
		// the disable view (INVISIBLE) and removes the menu from layout (GONE).
		if(disable_view.getVisibility() != View.VISIBLE) {
			disable_view.setVisibility(View.VISIBLE);
			menu_layout.setVisibility(View.VISIBLE);
		} else {
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
			menu_layout.setAnimation(anim);

			disable_view.setVisibility(View.INVISIBLE);
			menu_layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.back_button :
				finish();
				break;

			case R.id.list_button :
				showOrHideMenu();
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open menu first and finishes the activity only when the menu is shut.
		// Returning true consumes the key in both cases.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			View disable_view = findViewById(R.id.disable_view);

			if(disable_view.getVisibility() == View.VISIBLE) {
				showOrHideMenu();
			} else {
				finish();
			}
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		WeekInfo info = week_array.get(position);

		// 스테이터스 기록..
		if(position == 4) {
			// Only the fifth entry is marked finished on tap, and it is saved at once; the other
			// entries get their status from the question screen's result.
			info.status = 1;
			YBMUtil.setPrefs(prefs, info.date, info.status);
		}

		// goto Day_Of_Week Study Page
		Intent intent = new Intent(this, DailyStudyActivity_LC_Q.class);
		// The title is the row's displayed subject text, as read from the tapped view.
		intent.putExtra("title", ((TextView)view.findViewById(R.id.subject_text)).getText().toString());
		// Position 0 becomes part 1, and so on up to position 4 as part 5.
		intent.putExtra("part", position+1);
		intent.putExtra("date", info.date);
		intent.putExtra("status", info.status );			// 0, 1
		intent.putExtra("position", position);

		startActivityForResult(intent, 0);
	}

	/** 위에서 startActivityForResult 로 실행한 문제 화면으로부터 리턴받음 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(resultCode == RESULT_OK) {
			if(requestCode == 0) {
				// The question screen echoes back the position it was given. Only the in-memory
				// entry changes here, and notifyDataSetChanged redraws its badge.
				int position = intent.getIntExtra("position", 0);
				WeekInfo info = week_array.get(position);
				info.status = intent.getIntExtra("status", 0);
				adapter.notifyDataSetChanged();
			}
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}
}
