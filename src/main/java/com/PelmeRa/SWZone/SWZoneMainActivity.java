/*
 * Shows the speaking-test zone's main menu, a list of six image rows that each open one screen
 * through GoManager, under an exam-date D-day header. init wires the back button and the list and
 * fills the header, and onItemClick maps the tapped row position to its destination.
 */
package com.PelmeRa.SWZone;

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

public class SWZoneMainActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	
	private ListView listview;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.zone_menu_main_layout);
		init();
	}
	
    @Override
	public void onResume() {
		super.onResume( );
		
		FCMAnalytics.FCMDefaultScreenView(this, "토익스피킹존_main");
	}
	
	private void init() {
		findViewById(R.id.back_button).setOnClickListener(this);
		
		((TextView)findViewById(R.id.title_text)).setText("토익스피킹 Zone");
		
		listview = (ListView)findViewById(R.id.listview);
		listview.setAdapter(new ListAdapter(this));
		listview.setOnItemClickListener(this);
		
		setDDay();
	}
	
	/**
	 * Builds today as a zero-padded eight-digit year-month-day string, gets the day difference to
	 * the exam date stored under "sw" from YBMUtil.diffDate, and fills the header views.
	 */
	private void setDDay() {
    	StringBuilder sBuffer = new StringBuilder();
    	
    	Calendar c = Calendar.getInstance();
    	sBuffer = sBuffer.append(c.get(Calendar.YEAR));
    	sBuffer = sBuffer.append((c.get(Calendar.MONTH) + 1) < 10 ? "0" + (c.get(Calendar.MONTH) + 1): (c.get(Calendar.MONTH) + 1));
    	sBuffer = sBuffer.append(c.get(Calendar.DATE) < 10 ? "0" + c.get(Calendar.DATE) : c.get(Calendar.DATE));
    	String todayStr = sBuffer.toString();
    	
    	SharedPreferences myprefs = getSharedPreferences("exam_date", MODE_PRIVATE);
    	// Characters 4–5 and 6–7 of this value are shown as month and day, so it needs at least
    	// eight characters.
    	String examDate = myprefs.getString("sw", "00000000");
    	
    	String dday = String.valueOf(YBMUtil.diffDate(examDate, todayStr));
    	
    	String dday1 = "0";
    	String dday2 = dday;
    	// Splits the day count into two digit views: "7" gives 0 and 7, "15" gives 1 and 5, longer
    	// values put all leading digits in the first view.
    	if(dday.length() > 1) {
    		dday1 = dday.substring(0, dday.length() - 1);
    		dday2 = dday.substring(dday.length() - 1);
    	}
    	
    	((TextView)findViewById(R.id.examdate_text)).setText(examDate.substring(4, 6)+"월 "+examDate.substring(6, 8)+"일 시행");
    	((TextView)findViewById(R.id.day1_text)).setText(dday1);
    	((TextView)findViewById(R.id.day2_text)).setText(dday2);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.back_button:
			finish();
			break;
		}
	}
	/**
	 * One background selector per menu row; the list length comes from here, and the order has to
	 * match the cases in onItemClick.
	 */
	private int[]	title_image = { 
			R.drawable.selector_sw_zone_main01,
			R.drawable.selector_sw_zone_main02,
			R.drawable.selector_sw_zone_main03,
			R.drawable.selector_sw_zone_main04,
			R.drawable.selector_sw_zone_main05,
			R.drawable.selector_sw_zone_main06
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions 0–5 follow title_image order: score management, timer, receipt, calendar,
		// centers and the notice page, which alone is passed a URL string. Unlike the timer
		// screen's menu buttons, this activity stays open after navigating.
		switch (position) {
		case 0:
			GoManager.goSWScoreManage(this);
			break;
			
		case 1:
			GoManager.goSWTimer(this);
			break;
			
		case 2:
			GoManager.goSWReceipt(this);
			break;
			
		case 3:
			GoManager.goSWCalendar(this);
			break;
			
		case 4:
			GoManager.goSWCenter(this);
			break;
			
		case 5:
			GoManager.goNotice(this, getString(R.string.sw_notice_url), 0);
			break;
		}
	}
	
	private class ListAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;

		ListAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			// The row count follows the image array; a row with no matching case in onItemClick
			// does nothing when tapped.
			return 	title_image.length;
		}

		@Override
		public Object getItem(int position)
		{
			return title_image[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Container container = null;
			if (convertView == null)
			{
				container = new Container();
				// Reuses a shared row layout with its image and text hidden, so each row shows
				// only its background selector.
				convertView = inflater.inflate(R.layout.vod_main_row, null);

				container.iv = (ImageView) convertView.findViewById(R.id.book_image);
				container.iv.setVisibility(View.GONE);
				container.tv = (TextView) convertView.findViewById(R.id.book_name_text);
				container.tv.setVisibility(View.GONE);

				convertView.setTag(container);
			}
			else
			{
				container = (Container) convertView.getTag();
			}

			// Set on every bind because a recycled view may still carry another position's image.
			convertView.setBackgroundResource(title_image[position]);
			return convertView;
		}

		class Container
		{
			ImageView iv;
			TextView tv;
		}
	}
}
