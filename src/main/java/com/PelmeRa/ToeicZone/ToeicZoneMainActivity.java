/*
 * Builds a menu screen of six image rows, each opening a feature through GoManager, together with
 * a countdown to a stored exam date. onCreate builds the list and calls setDDay. setDDay formats
 * today as a year-month-day string, reads the saved exam date from the "exam_date" preferences and
 * splits the day difference across two text views. The adapter draws each row only as a background
 * drawable and hides the row's image and text. Row position maps to a destination in onItemClick,
 * so the order of title_image and the cases of that switch must stay aligned.
 */
package com.PelmeRa.ToeicZone;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.PelmeRa.ETSbook.R;
import com.PelmeRa.Manager.GoManager;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.FCMAnalytics;
import com.PelmeRa.utils.YBMUtil;

import java.util.Calendar;

public class ToeicZoneMainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private ListView listview;
	/**
	 * Its length sets the row count, and its index order matches cases 0 to 5 in onItemClick.
	 */
	private int[] title_image = {
			R.drawable.selector_toeic_zone_main01,
			R.drawable.selector_toeic_zone_main02,
			R.drawable.selector_toeic_zone_main03,
			R.drawable.selector_toeic_zone_main04,
			R.drawable.selector_toeic_zone_main05,
			R.drawable.selector_toeic_zone_main06 };
	
	/**
	 * Public and static; it is overwritten with the stored exam date string each time setDDay
	 * runs.
	 */
	public static String examday;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zone_menu_main_layout);
		init();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The screen view is logged on every resume, not only on creation.
		FCMAnalytics.FCMDefaultScreenView(this, "토익존_main");
	}
	
	private void init(){
		findViewById(R.id.back_button).setOnClickListener(this);
		((TextView)findViewById(R.id.title_text)).setText("토익 Zone");		
		
		listview = (ListView)findViewById(R.id.listview);
		listview.setAdapter(new ListAdapter(this));
		listview.setOnItemClickListener(this);
		
		setDDay();
	}
	
	private void setDDay()
	{
		Calendar calendar;
		int month, day;
		String nowDay = "";
		StringBuilder sb = new StringBuilder();
		sb.append((calendar = Calendar.getInstance()).get(Calendar.YEAR));
		// Calendar months are 0-based, hence the +1; month and day below 10 get a leading zero, so
		// the result is always eight characters.
		sb.append(((month = (calendar.get(Calendar.MONTH)+1))<10)?("0"+month):month);
		sb.append(((day = calendar.get(Calendar.DATE))<10)?("0"+day):day);
		nowDay = sb.toString();

		SharedPreferences pref = getSharedPreferences("exam_date", 0);
		// The default is twelve zeros when nothing is saved; the substrings taken below read the
		// month from characters 4 to 6 and the day from 6 to 8, so the stored value needs at least
		// eight characters.
		examday = pref.getString("toeic", "000000000000");
		
		String diff = String.valueOf(YBMUtil.diffDate(examday, nowDay));
		String day1 = "0", day2 = "0";
		
		// Only two digit slots exist. A one-digit diff such as 7 shows as "0","7". A diff of 123
		// shows as "12","3".
		if(diff.length() > 1)
		{
			// A negative result such as -5 has length 2 and shows as "-" and "5".
			day1 = diff.substring(0, diff.length() - 1);
			day2 = diff.substring(diff.length() - 1);
		}
		else
		{
			day2 = diff;
		}
		
		((TextView)findViewById(R.id.examdate_text)).setText(examday.substring(4, 6) + "월 " + examday.substring(6, 8) + "일 시행");		
		((TextView)findViewById(R.id.day1_text)).setText(day1);
		((TextView)findViewById(R.id.day2_text)).setText(day2);
	}
	
	private class ListAdapter extends BaseAdapter{
		
		private LayoutInflater inflater;
		private Container container;

		ListAdapter(Context context){
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return title_image.length;
		}

		@Override
		public Object getItem(int position) {
			return title_image[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row gets a Container stored as its tag, and a reused row
			// reads the Container back from that tag.
			if(convertView == null){
				container = new Container();
				convertView = inflater.inflate(R.layout.vod_main_row, null);
				
				container.iv = (ImageView)convertView.findViewById(R.id.book_image);
				// The image and the text are hidden, so a row's appearance comes only from its
				// background.
				container.iv.setVisibility(View.GONE);
				container.tv = (TextView)convertView.findViewById(R.id.book_name_text);
				container.tv.setVisibility(View.GONE);
				convertView.setTag(container);
			}else{
				container = (Container)convertView.getTag();
			}
			
			// The background is set on every bind, because a recycled view would otherwise keep
			// the previous row's image.
			convertView.setBackgroundResource(title_image[position]);
			
			return convertView;
		}
		
		class Container{
			ImageView iv;
			TextView tv;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch(position){
		case 0:
			GoManager.goToeicScoreManage(this);
			break;
		case 1:
			GoManager.goToeicTimer(this);
			break;
		case 2:
			GoManager.goToeicReceipt(this);
			break;
		case 3:
			GoManager.goToeicCalendar(this);
			break;
		case 4:
			GoManager.goToeicCenter(this);
			break;
		case 5:
			// The last row opens a notice page from a string-resource URL instead of a dedicated
			// screen.
			GoManager.goNotice(this, getString(R.string.toeic_notice_url), 1);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_button:
			finish();
			break;
		}
	}
}
