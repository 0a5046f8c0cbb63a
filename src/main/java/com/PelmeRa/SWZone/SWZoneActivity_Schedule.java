/*
 * Shows a month calendar of exam schedule events fetched per month from a web service as XML.
 * onCreate takes today's yyyyMMdd into the year, month and day strings, then setMonthSchedule runs
 * the getMonthSW thread, which parses the reply into monthData[], caches it in monthMap by yyyyMM
 * and installs a CalendarAdapter on the grid from the UI thread. While drawing each in-month cell,
 * CalendarAdapter fills dayMap with that day's event lines and posts a ListAdapter showing the
 * highlighted day's lines. prev, next and onItemClick change the shared year, month and day
 * strings and either redraw from the cache or fetch again.
 */
package com.PelmeRa.SWZone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.PelmeRa.ETSbook.R;
import com.PelmeRa.Manager.GoManager;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.FCMAnalytics;
import com.PelmeRa.utils.WebUtil;
import com.PelmeRa.utils.YBMUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SWZoneActivity_Schedule extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	/**
	 * Full yyyyMMdd; getMonthSW sends its first six characters as the month to fetch.
	 */
	private String date;
	/**
	 * Kept as zero-padded strings so year+month parses to a yyyyMM key, e.g. "2024"+"03" gives
	 * 202403.
	 */
	private String year;
	private String month;
	private String day;
	private GridView grid;
	private ListView list;
	private TextView dateText;
	private View prev;
	private View next;
	private RelativeLayout calendar_body;
	/**
	 * Fetched events per month, keyed by yyyyMM; a month is stored only when the reply held at
	 * least one times element.
	 */
	HashMap<Integer, monthData[]> monthMap = new HashMap<Integer, monthData[]>();
	
	/**
	 * Event lines per day, keyed by yyyyMM followed by the unpadded day number, e.g. 5 March 2024
	 * gives 2024035; filled by CalendarAdapter.getView and read when a day is tapped.
	 */
	HashMap<Integer, ArrayList<String>> dayMap = new HashMap<Integer, ArrayList<String>>();
	monthData[] monthArray;
	/**
	 * Today's date, fixed in onCreate, used to mark the today cell.
	 */
	private int inityear = 0;
	private int initmonth = 0;
	private int initday = 0;
	/**
	 * Grid position of the currently highlighted cell, so onItemClick can restore its background.
	 */
	private int selectpostion;
	/**
	 * Whether the highlighted cell is today, which decides whether onItemClick restores it to the
	 * today or the plain background.
	 */
	private boolean isPreToday = true;
	/**
	 * Day-of-month number for every grid cell of the shown month, including leading and trailing
	 * days of neighbouring months.
	 */
	private ArrayList<Integer> monthday;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState)
	{
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.calendar_layout);
		 
		 init();
		 // Must run before the parseInt calls below, which read the year, month and day it sets.
		 setDate(DateFormat.format("yyyyMMdd", new Date().getTime()).toString());
		 
		 inityear = Integer.parseInt(year);
		 initmonth = Integer.parseInt(month);
		 initday = Integer.parseInt(day);
		 
		 // The grid adapter is built in a runnable posted to the UI thread, which cannot run until
		 // onCreate returns, so monthday is already assigned by the time that runnable reads it.
		 setMonthSchedule();
		 monthday = makeMonthDay(Integer.parseInt(year), Integer.parseInt(month));
	}
	@Override
	public void onResume()
	{
		super.onResume();
		FCMAnalytics.FCMDefaultScreenView(this, "토익스피킹존_시험소개");
	} 

	private void init()
	{
    	// disable_view is the overlay shown behind the side menu; tapping it closes the menu.
    	findViewById(R.id.disable_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrHideMenu();
            }
        });

		((Button)findViewById(com.ixlefen.sdk.R.id.home)).setOnClickListener(this);
		((Button)findViewById(R.id.menu_button)).setOnClickListener(this);
		Button buttonIntro = (Button)findViewById(R.id.toeic_introduce);
        buttonIntro.setBackgroundResource(R.drawable.selector_swzone_introduce);
		buttonIntro.setOnClickListener(this);
		Button buttonScore = (Button)findViewById(R.id.goscore);
		buttonScore.setOnClickListener(this);
        buttonScore.setBackgroundResource(R.drawable.selector_swzone_menu1);
		Button buttonTimer = (Button)findViewById(R.id.gotimer);
		buttonTimer.setOnClickListener(this);
        buttonTimer.setBackgroundResource(R.drawable.selector_swzone_menu2);
		Button buttonReceipt = (Button)findViewById(R.id.goreceipt);
		buttonReceipt.setOnClickListener(this);
        buttonReceipt.setBackgroundResource(R.drawable.selector_swzone_menu3);
		Button buttonCalendar = (Button)findViewById(R.id.gocalendar);
		buttonCalendar.setOnClickListener(this);
        // The calendar entry uses a fixed selected background because this screen is the calendar.
        buttonCalendar.setBackgroundResource(R.drawable.swzone_menu4_select);
		Button buttonCenter = (Button)findViewById(R.id.gocenter);
		buttonCenter.setOnClickListener(this);
        buttonCenter.setBackgroundResource(R.drawable.selector_swzone_menu5);
		Button buttonNotice = (Button)findViewById(R.id.gonotice);
		buttonNotice.setOnClickListener(this);
        buttonNotice.setBackgroundResource(R.drawable.selector_swzone_menu6);
		next = findViewById(R.id.next);
		next.setOnClickListener(this);
		prev = findViewById(R.id.prev);
		prev.setOnClickListener(this);
		 grid = (GridView)findViewById(R.id.calendar_grid);
		 grid.setOnItemClickListener(this);
		 list = (ListView)findViewById(R.id.calendar_list);
		 list.setOnItemClickListener(this);
		 dateText = (TextView)findViewById(R.id.date_text);
		 calendar_body = (RelativeLayout)findViewById(R.id.calendar_body);
		 
	}

	/**
	 * Splits a yyyyMMdd string, e.g. "20240305" gives year "2024", month "03", day "05".
	 */
	private void setDate(String date)
	{
		this.date = date;
		year = date.substring(0, 4);
		month = date.substring(4, 6);
		day = date.substring(6);
	}
	
	/**
	 * Builds whole weeks from Sunday to Saturday around the month and returns only the day
	 * numbers. Example: a 31-day month starting on Wednesday gets 3 leading days, ends on Friday
	 * and gets 1 trailing day, giving 35 cells, or 5 rows.
	 */
	private ArrayList<Integer> makeMonthDay(int year, int month) {
		
		ArrayList<Integer> str = new ArrayList<Integer>();//월 날짜 구성
		
		
		Calendar start = Calendar.getInstance(); // 월의 시작일
		Calendar end = Calendar.getInstance();   // 월의 마지막일
		
		
		// ---- 월의 시작일과 마지막일 셋팅 ----
		start.set(year, month - 1, 1);
		// The end is the month's last day, taken from start's maximum because both lie in the same
		// month.
		end.set(year, month - 1, start.getActualMaximum(Calendar.DAY_OF_MONTH));
		
		// ---- 주 단위로 채우기 위해 앞뒤 날짜 확장 ----
		start.add(Calendar.DAY_OF_MONTH, -start.get(Calendar.DAY_OF_WEEK) + 1);
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so the lines above move start back to
		// Sunday and end forward to Saturday.
		end.add(Calendar.DAY_OF_MONTH, 7 - end.get(Calendar.DAY_OF_WEEK));
		
		while(start.before(end) || start.equals(end))
		{
			
			int date = start.get(Calendar.DAY_OF_MONTH);
			
			str.add(date);
			start.add(Calendar.DATE, 1);
		}
		return str;
	}	
    private void setMonthSchedule()
    {
    	// The wait dialog is closed in getMonthSW's finally block, so it closes on success or
    	// failure.
    	YBMUtil.loadWaitDlg(this);
    	new Thread(getMonthSW).start();
    }
    
	/**
	 * Moves the shown month forward one, wrapping December to January of the next year.
	 */
	private void next(boolean isCalendar)
	{
		if(Integer.parseInt(month) == 12)
		{
			month = "01";
			year = String.valueOf(Integer.parseInt(year)+1);
		}else{
			int mo = Integer.parseInt(month)+1;
			if(mo<10)
			{
				month = "0" + mo;
			}else{
				month = String.valueOf(mo);
			}
		}
		
		// The arrow button resets the day to the 1st; a tapped trailing day passes false to keep
		// the day that onItemClick stored, so that day is selected in the new month.
		if(isCalendar)
		{
			day = "01";
		}
		
		int key = Integer.parseInt(year+month);
		// An uncached month is fetched; date is rebuilt because the fetch thread reads its first
		// six characters, and the grid is redrawn when the fetch ends.
		if(monthMap.get(key) == null)
		{
			date = year+month+day;
			setMonthSchedule();
			monthday = makeMonthDay(Integer.parseInt(year), Integer.parseInt(month));
		}else{
			monthday = makeMonthDay(Integer.parseInt(year), Integer.parseInt(month));
			grid.setAdapter(new CalendarAdapter(this, R.layout.calendar_row, monthday));
			dateText.setText(year+"." + month);
		}
	}
	
	/**
	 * Mirror of next: moves back one month, wrapping January to December of the previous year.
	 */
	private void prev(boolean isCalendar)
	{
		if(Integer.parseInt(month) == 1)
		{
			month = "12";
			year = String.valueOf(Integer.parseInt(year)-1);
		}else{
			
			int mo = Integer.parseInt(month)-1;
			if(mo < 10)
			{
				month = "0" + mo;
			}else{
				month = String.valueOf(mo);
			}
		}
		
		if(isCalendar)
		{
			day = "01";
		}
		
		int key = Integer.parseInt(year+month);
		if(monthMap.get(key) == null)
		{
			date = year+month+day;
			setMonthSchedule();
			monthday = makeMonthDay(Integer.parseInt(year), Integer.parseInt(month));
		}else{
			monthday = makeMonthDay(Integer.parseInt(year), Integer.parseInt(month));
			grid.setAdapter(new CalendarAdapter(this, R.layout.calendar_row, monthday));
			dateText.setText(year+"." + month);
		}
	}
    private void showOrHideMenu() {
        View disableView = findViewById(R.id.disable_view);
        LinearLayout menuLayout = (LinearLayout) findViewById(R.id.menu_layout);

        // The overlay's visibility is used as the menu-open flag.
        if(disableView.getVisibility() != View.VISIBLE) {
            disableView.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.VISIBLE);
        }
        else {
            // Only hiding is animated; showing simply makes both views visible.
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
            menuLayout.setAnimation(animation);
            disableView.setVisibility(View.INVISIBLE);
            menuLayout.setVisibility(View.GONE);
        }
    }
	/**
	 * Opens the introduction screen with the flag "sw"; unlike the other menu targets, this screen
	 * stays open underneath.
	 */
	private void goSWIntroduce() {
		Intent turnIntroduce = new Intent(this, ExamIntroduceActivity.class);
		turnIntroduce.putExtra("sw", true);
		this.startActivity(turnIntroduce);
	}

	/**
	 * Each menu entry except the introduction finishes this screen after starting its target.
	 */
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.goscore:
                GoManager.goSWScoreManage(this);
                finish();
				break;
			case R.id.gotimer:
                GoManager.goSWTimer(this);
                finish();
				break;
			case R.id.goreceipt:
                GoManager.goSWReceipt(this);
                finish();
				break;
			case R.id.prev:
				prev(true);
				break;
			case R.id.next:
				next(true);
				break;
			case R.id.gocenter:
                GoManager.goSWCenter(this);
                finish();
				break;
			case R.id.gonotice:
                GoManager.goNotice(this, getString(R.string.sw_notice_url), 0);
                finish();
                break;
			case R.id.toeic_introduce:
                goSWIntroduce();
				break;
            case com.ixlefen.sdk.R.id.home:
                finish();
                break;
            case R.id.menu_button:
                showOrHideMenu();
                break;
		}
	}	
    /**
     * Back first closes an open menu, otherwise closes the screen; returning true consumes the key
     * either way.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(findViewById(R.id.disable_view).getVisibility() == View.VISIBLE) {
                    showOrHideMenu();
                }
                else {
                    finish();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	/**
	 * One exam round as read from the XML, all strings; examdate is compared as yyyyMMdd, while
	 * startdate, enddate and scoredate are read through their first eight characters.
	 */
	class monthData
	{
		String times;
		String examdate;
		String startdate;
		String enddate;
		String scoredate;
		String validsubject;
	}
	
	/**
	 * Draws one grid cell per entry of monthday, and as a side effect builds dayMap and sets the
	 * highlighted cell and the list below.
	 */
	class CalendarAdapter extends BaseAdapter {
		
		LayoutInflater inflater = null;
		int layoutid;
		ArrayList<Integer> array;
		public CalendarAdapter(Context context, int layoutid, ArrayList<Integer> array) {

			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.layoutid = layoutid;
			this.array = array;
		}

		@Override
		public int getCount() {
			return array.size();
		}

		@Override
		public Object getItem(int position) {
			return array.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		ImageView examImage;
		ImageView resultImage;
		TextView text;
		FrameLayout layout;
		/**
		 * Only cells of the shown month get events and highlighting; leading and trailing days are
		 * greyed.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v;
			if(convertView == null)
			{
				v = inflater.inflate(layoutid, null);
				
				// The cell count is always a whole number of weeks, so this is the row count (4 to
				// 6), which picks matching grid and frame backgrounds; it runs only when a new row
				// view is inflated.
				int size = (array.size() / 7);
				switch(size)
				{
				case 4:
					grid.setBackgroundResource(R.drawable.calendar_body1);
					calendar_body.setBackgroundResource(R.drawable.calendar_back_bg1);
					break;
					
				case 5:
					grid.setBackgroundResource(R.drawable.calendar_body2);
					calendar_body.setBackgroundResource(R.drawable.calendar_back_bg2);
					break;
				
				case 6:
					grid.setBackgroundResource(R.drawable.calendar_body3);
					calendar_body.setBackgroundResource(R.drawable.calendar_back_bg3);
					break;
				}
			}else{
				
				v = convertView;
			}
			
			layout = (FrameLayout)v.findViewById(R.id.layout);
			examImage = (ImageView)v.findViewById(R.id.icon1);
			resultImage = (ImageView)v.findViewById(R.id.icon2);
			text = (TextView)v.findViewById(R.id.day);
			
			// Rows start on Sunday, so column 0 is Sunday (red) and column 6 is Saturday (blue).
			int cnt = position % 7;
			switch(cnt)
			{
				case 0:
					text.setTextColor(Color.RED);
					break;
					
					
				case 6:
					text.setTextColor(Color.BLUE);
					break;
					
				default:
					text.setTextColor(Color.BLACK);
					break;
					
					
			}
			
			int day = array.get(position);
			// A day above 21 in the first row must belong to the previous month, and a day below 7
			// after position 20 to the next month, since those rows cannot hold such days of the
			// shown month.
			if((position < 7 && day > 21 ) ||(position > 20 && day < 7 ))
			{
				text.setTextColor(Color.LTGRAY);
			}else{
				// This local array shadows the adapter's day list, so the adapter's list is
				// reached through this.array inside the loop.
				monthData[] array = SWZoneActivity_Schedule.this.monthMap.get(Integer.parseInt(year+month));
				ArrayList<String> dayList = new ArrayList<String>();
				String str = "";
				if(array != null)
				{
					int len = array.length;
					for(int i=0; i<len; i++)
					{
						str = array[i].examdate;
						day = this.array.get(position);
						String dayStr = String.valueOf(day);
						if(day < 10)
							dayStr = "0" + dayStr;
						
						if(str.equals(year+month+dayStr))
						{
							examImage.setVisibility(View.VISIBLE);
							
							// Each line ends with the round index i; ListAdapter strips that
							// suffix to pick an icon and to show the text, and every line starts
							// with its round's exam date.
							dayList.add(str.substring(0,4) + "." + str.substring(4,6) + "."+str.substring(6) + YBMUtil.makeDayOfWeek(str) + " 시행, 시험일"+i);
						}
						
						// A score release day is matched on the first eight characters of
						// scoredate and listed under its round's exam date.
						if(array[i].scoredate.substring(0, 8).equals(year+month+dayStr))
						{
							resultImage.setVisibility(View.VISIBLE);
							dayList.add(str.substring(0,4) + "." + str.substring(4,6) + "."+str.substring(6) + YBMUtil.makeDayOfWeek(str) + " 시행, 성적발표일"+i);
						}
					}
					
					day = this.array.get(position);
					String dayStr = String.valueOf(day);
					if(day < 10)
						dayStr = "0" + dayStr;
					
					// Adds a registration-period line when the day falls within
					// startdate..enddate, compared as yyyyMMdd integers; e.g. start 20240301, end
					// 20240310 and day 20240305 match and show "3/1~3/10".
					for(int i=0; i<len; i++)
					{
						str = array[i].examdate;
						String startexam = array[i].startdate;
						String endexam = array[i].enddate;
						
						if(Integer.parseInt(startexam.substring(0, 8)) <= Integer.parseInt(year+month+dayStr) &&
						   Integer.parseInt(endexam.substring(0, 8)) >= Integer.parseInt(year+month+dayStr) )
						{
							
							
							String sMonth = startexam.substring(4, 6);
							String sDay = startexam.substring(6, 8);
							String eMonth = endexam.substring(4, 6);
							String eDay = endexam.substring(6, 8);
							
							// Drops a leading zero only, so "03" becomes "3" while "10" stays.
							if(sMonth.indexOf("0") == 0)
								sMonth = sMonth.substring(1);
							
							if(sDay.indexOf("0") == 0)
								sDay = sDay.substring(1);
							
							if(eMonth.indexOf("0") == 0)
								eMonth = eMonth.substring(1);
							
							if(eDay.indexOf("0") == 0)
								eDay = eDay.substring(1); 
							
							dayList.add(str.substring(0,4) + "." + str.substring(4,6) + "."+str.substring(6) + YBMUtil.makeDayOfWeek(str) + " 시행, 접수기간(" + sMonth+"/"+sDay+"~"+eMonth+"/"+eDay+")"+i);
						}
					}
					
				}
				
				// Stored for every in-month day, even with no events, so a tap always finds a
				// list.
				dayMap.put(Integer.parseInt(year+month+day), dayList);
				// In today's month the today cell is highlighted and its lines shown; in other
				// months the cell matching the day string is highlighted instead.
				if(initmonth ==  Integer.parseInt(month))
				{
					if(monthday.get(position) == initday)
					{
						if(inityear == Integer.parseInt(year))
						{
							layout.setBackgroundResource(R.drawable.bt_event_02_1);
						}
						
						// the list is set after the grid's layout pass: one set during it is not laid out
						final int key = Integer.parseInt(year+month+initday);
						list.post(new Runnable() {
							public void run() {
								list.setAdapter(new ListAdapter(SWZoneActivity_Schedule.this, R.layout.calendarlist_row, dayMap.get(key)));
							}
						});
						selectpostion = position;
						isPreToday = true;
					}
				}else{
					
					if(monthday.get(position) == Integer.parseInt(SWZoneActivity_Schedule.this.day))
					{
						layout.setBackgroundResource(R.drawable.bt_event_02);
						final int key = Integer.parseInt(year+month+Integer.parseInt(SWZoneActivity_Schedule.this.day));
						list.post(new Runnable() {
							public void run() {
								list.setAdapter(new ListAdapter(SWZoneActivity_Schedule.this, R.layout.calendarlist_row, dayMap.get(key)));
							}
						});
						selectpostion = position;
						isPreToday = false;
					}
					
				}
			}
			// For greyed cells day is the raw value from the list; for in-month cells it was
			// reread from the same list, so the label is the cell's day number either way.
			text.setText(String.valueOf(day));
			return v;
		}
	}
	
	/**
	 * Shows one day's event lines, with an icon chosen from the label before the trailing index.
	 */
	class ListAdapter extends BaseAdapter {
		
		TextView text;
		ImageView image;
		LayoutInflater inflater = null;
		int layoutid;
		ArrayList<String> array;
		
		ListAdapter(Context context, int layoutid, ArrayList<String> array) {
			
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.layoutid = layoutid;
			this.array = array;
		}
		
		@Override
		public int getCount() {
			return array.size();
		}
		
		@Override
		public Object getItem(int position) {
			return array.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			if(convertView == null)
			{
				v = inflater.inflate(layoutid, null);
			}else{
				
				v = convertView;
			}
			
			image = (ImageView)v.findViewById(com.ixlefen.sdk.R.id.image);
			String str = array.get(position);
			// Removes the trailing round index so the suffix check works, e.g. a line ending in
			// the exam-day label plus "2" is tested without the "2".
			String label = str.replaceAll("[0-9]+$", "");
			if(label.endsWith("시험일"))
			{
				image.setBackgroundResource(R.drawable.ico_hot03); 
				image.setVisibility(View.VISIBLE);
			}else if(label.endsWith("성적발표일")){
				image.setBackgroundResource(R.drawable.ico_hot01); 
				image.setVisibility(View.VISIBLE);
			}else{
				image.setVisibility(View.INVISIBLE);
			}
			
			text = (TextView)v.findViewById(com.ixlefen.sdk.R.id.text);
			// Drops two trailing characters when both are digits, otherwise one; e.g. an index of
			// 12 drops "12" and an index of 3 drops "3".
			int ep = str.length()-2;
			try{
				
				Integer.parseInt(str.substring(str.length()-2, str.length()));
			}catch(Exception e)
			{
				ep = str.length()-1;
			}
			text.setText(str.substring(0,ep) );
			return v;
		}
	}	
	
	/**
	 * Runs off the UI thread: fetches the month in date, parses it and caches it in monthMap, then
	 * always closes the dialog and redraws the grid on the UI thread.
	 */
	private Runnable getMonthSW = new Runnable(){

		@Override
		public void run() {
			WebUtil web = new WebUtil();
			InputStream is = null;
			
			try{
				// Sends the month as yyyyMM, e.g. "202403".
				web.setFactor("date", date.substring(0, 6));
				is = web.getStream("https://api.example/mobileapp/swt_schedule_month.asp");
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				// 외부 엔티티 차단 (지원하지 않는 파서는 무시)
				try{
					dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				}catch(ParserConfigurationException ignored){
				}
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				
				InputSource is2 = new InputSource(is);
				Document dom = dBuilder.parse(is2);
				// The tag lists are read in parallel by index, so the i-th times, examdate,
				// startdate and so on form round i.
				NodeList times = dom.getElementsByTagName("times");
				
				NodeList examdate, startdate, enddate, validsubject, scoredate; 
				int len = times.getLength();
				int i;
				
				if(len > 0)
				{
					monthArray = new monthData[len];
					examdate = dom.getElementsByTagName("examdate");
					startdate = dom.getElementsByTagName("startdate");
					enddate = dom.getElementsByTagName("enddate");
					scoredate = dom.getElementsByTagName("scoredate");
					validsubject = dom.getElementsByTagName("validsubject");
					
					for(i=0; i<len; i++) 
					{
						monthArray[i] = new monthData();
						monthArray[i].times = YBMUtil.getNodeValue(times, i);
						monthArray[i].examdate = YBMUtil.getNodeValue(examdate, i);
						monthArray[i].startdate = YBMUtil.getNodeValue(startdate, i);
						monthArray[i].enddate = YBMUtil.getNodeValue(enddate, i);
						monthArray[i].scoredate = YBMUtil.getNodeValue(scoredate, i);
						monthArray[i].validsubject = YBMUtil.getNodeValue(validsubject, i);
					}
					
					// The key is built from year and month as they stand when parsing ends.
					int key = Integer.parseInt(year+month);
					monthMap.put(key, monthArray);
				}
				
			}catch(Throwable e)
			{
				YBMUtil.printError(e);
			}finally{
				
				// Cleanup errors are ignored so the dialog still closes and the grid is still
				// drawn.
				try{
					if(is != null)
						is.close();
					web.disconnect();
				}catch(Throwable ignored){
				}
				
				YBMUtil.closeWaitDlg();
				
				// Runs even after a failed fetch, so the calendar is drawn without events for that
				// month.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						grid.setAdapter(new CalendarAdapter(SWZoneActivity_Schedule.this, R.layout.calendar_row, monthday));
						dateText.setText(year+"." + month);
					}
				});
			}
		}
	};
	
	/**
	 * Only grid taps are handled; list taps fall through the switch.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		

		switch(parent.getId())
		{
		case R.id.calendar_grid:
			
			int day = monthday.get(position);
			
			if(day < 10)
			{
				this.day = "0" + day;
			}else{
				this.day = String.valueOf(day);
			}
			
			// The same neighbouring-month test as in CalendarAdapter; prev(false) and next(false)
			// keep the padded day just stored, so the tapped date is selected in the new month.
			if((position < 7 && day > 21) ||(position > 20 && day < 7))//다음달, 전달 변경 
			{
				if((position < 7 && day > 21))// 전달 
				{
					prev(false);
				}else{
					next(false);
				}
			}else{

				if(day < 10)
				{
					this.day = "0" + day;
				}else{
					this.day = String.valueOf(day);
				}
				
				ArrayList<String> dayList;

				// The previously highlighted cell gets back its today or plain background
				// according to isPreToday, and the tapped cell gets the today or selected
				// background.
				if(day == initday && Integer.parseInt(month) == initmonth && Integer.parseInt(year) == inityear)
				{
					grid.getChildAt(selectpostion).setBackgroundResource(R.drawable.cal_selector);
					grid.getChildAt(position).setBackgroundResource(R.drawable.bt_event_02_1);
					selectpostion = position;
					isPreToday = true;
				}else{
					if(isPreToday)
						grid.getChildAt(selectpostion).setBackgroundResource(R.drawable.cal_today);
					else{
						
						grid.getChildAt(selectpostion).setBackgroundResource(R.drawable.cal_selector);
					}
					grid.getChildAt(position).setBackgroundResource(R.drawable.bt_event_02);
					selectpostion = position;
					isPreToday = false;
				}
				
				// Uses the unpadded int day, matching how CalendarAdapter built the dayMap keys.
				int key = Integer.parseInt(year+month+day);
				dayList = dayMap.get(key);

				list.setAdapter(new ListAdapter(SWZoneActivity_Schedule.this, R.layout.calendarlist_row, dayList));
			}
			break;
		}
	}
}
