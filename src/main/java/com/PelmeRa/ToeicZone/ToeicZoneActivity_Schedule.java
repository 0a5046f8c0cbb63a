/*
 * Shows a month calendar of TOEIC schedule dates, which are fetched per month as XML and cached. A
 * background thread started by setMonthSchedule parses the reply into ToeicMonthData entries and
 * stores them under an int yyyyMM key. It then sends message 0 to mHandler, which draws the grid
 * on the main thread. CalendarAdapter.getView marks exam and score days and builds each day's list
 * of entry strings in dayMap, and ListAdapter shows the list for the selected day. The shared
 * year, month and day strings decide which month is drawn and which cell is highlighted.
 */
package com.PelmeRa.ToeicZone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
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

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ToeicZoneActivity_Schedule extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * The month shown and the selected day: month and day are two-digit strings such as "05", and
	 * date is the yyyyMMdd string whose first six characters getMonth sends to the server.
	 */
	public String year, month, day, date;
	public ArrayList<Integer> monthday;
	/**
	 * The init fields hold today's date, which marks today's cell; selectposition is the
	 * highlighted grid position and isPreToday records whether that cell is today, so its
	 * background can be restored when another cell is chosen.
	 */
	public int inityear = 0, initmonth = 0, initday = 0, selectposition;
	public boolean isPreToday = true;
	/**
	 * Keyed by the int of year+month, e.g. 2024 and "05" give 202405; a month is cached only if
	 * its reply had at least one times element.
	 */
	HashMap<Integer, ToeicMonthData[]> toeicMonthMap = new HashMap<Integer, ToeicMonthData[]>();
	/**
	 * Keyed by the int of year+month and the unpadded day, e.g. 3 May 2024 gives 2024053; getView
	 * fills it and the key built in onItemClick must use the same unpadded form.
	 */
	HashMap<Integer, ArrayList<String>> dayMap = new HashMap<Integer, ArrayList<String>>();
	private GridView grid;
	private RelativeLayout calendar_body;
	private ListView list;
	private TextView dateText;
	/**
	 * The array getMonth built most recently; a new array is made per fetch, so arrays already in
	 * toeicMonthMap are not overwritten.
	 */
	ToeicMonthData toeicMonth[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_layout);
		init();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports a screen view to analytics each time the screen comes back to the foreground.
		FCMAnalytics.FCMDefaultScreenView(this, "메인_앱사용가이드");
	}
	

	private void init() {
		findViewById(R.id.disable_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrHideMenu();
			}
		});

		// Today's date, e.g. "20240515", fills year, month and day and becomes the initial date.
		Long time = new Date().getTime();
		setDate(DateFormat.format("yyyyMMdd", time).toString());
		setInitDate(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
		((Button) findViewById(com.ixlefen.sdk.R.id.home)).setOnClickListener(this);
		((Button) findViewById(R.id.menu_button)).setOnClickListener(this);

		Button menu = ((Button) findViewById(R.id.goscore));
		menu.setOnClickListener(this);
		menu.setBackgroundResource(R.drawable.selector_toeiczone_menu1);

		menu = ((Button) findViewById(R.id.gotimer));
		menu.setOnClickListener(this);
		menu.setBackgroundResource(R.drawable.selector_toeiczone_menu2);

		menu = ((Button) findViewById(R.id.goreceipt));
		menu.setOnClickListener(this);
		menu.setBackgroundResource(R.drawable.selector_toeiczone_menu3);

		menu = ((Button) findViewById(R.id.gocalendar));
		menu.setOnClickListener(this);
		menu.setBackgroundResource(R.drawable.toeiczone_menu4_select);

		menu = ((Button) findViewById(R.id.gocenter));
		menu.setOnClickListener(this);
		menu.setBackgroundResource(R.drawable.selector_toeiczone_menu5);

		menu = ((Button) findViewById(R.id.gonotice));
		menu.setOnClickListener(this);
		menu.setBackgroundResource(R.drawable.selector_toeiczone_menu6);

		((Button) findViewById(R.id.toeic_introduce)).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
		findViewById(R.id.prev).setOnClickListener(this);

		grid = (GridView) findViewById(R.id.calendar_grid);
		grid.setOnItemClickListener(this);
		list = (ListView) findViewById(R.id.calendar_list);
		dateText = (TextView) findViewById(R.id.date_text);
		// The fetch starts before monthday is computed below, which still works because message 0
		// is handled on the main thread only after init has returned.
		setMonthSchedule();
		monthday = makeMonthDay(Integer.parseInt(year), Integer.parseInt(month));
		calendar_body = (RelativeLayout) findViewById(R.id.calendar_body);
	}

	/**
	 * Expects an eight-character yyyyMMdd string; shorter input makes the substring calls throw.
	 */
	public void setDate(String date) {
		this.date = date;
		year = date.substring(0, 4);
		month = date.substring(4, 6);
		day = date.substring(6);
	}

	public void setInitDate(int year, int month, int day) {
		inityear = year;
		initmonth = month;
		initday = day;
	}

	// Days shown in the grid: from the Sunday before the 1st to the Saturday after the last day
	private ArrayList<Integer> makeMonthDay(int year, int month) {
		ArrayList<Integer> monthday = new ArrayList<Integer>();
		Calendar cal = Calendar.getInstance();
		Calendar maxcal = Calendar.getInstance();

		cal.set(year, month - 1, 1);
		maxcal.set(year, month - 1, cal.getActualMaximum(Calendar.DATE));

		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7. For May 2024 the 1st is a Wednesday (4),
		// so cal moves back 3 days to 28 April; the 31st is a Friday (6), so maxcal moves on 1 day
		// to 1 June, giving 35 entries.
		cal.add(Calendar.DATE, -cal.get(Calendar.DAY_OF_WEEK) + 1);
		maxcal.add(Calendar.DATE, 7 - maxcal.get(Calendar.DAY_OF_WEEK));

		// cal is created before maxcal, so its time of day is never later, and on the last date
		// before() holds even if equals() does not; the list length is always a multiple of 7.
		while (cal.before(maxcal) || cal.equals(maxcal)) {
			monthday.add(cal.get(Calendar.DATE));
			cal.add(Calendar.DATE, 1);
		}

		return monthday;
	}

	/**
	 * Runs on a worker thread: it fetches the month named by date, parses it and caches it, and
	 * always ends by dismissing the wait dialog and sending message 0.
	 */
	private Runnable getMonth = new Runnable() {
		@Override
		public void run() {

			WebUtil xml = new WebUtil();
			InputStream stream = null;
			try {
				xml.setFactor("date", date.substring(0, 6));
				stream = xml.getStream("https://appexam.example/mobileapp/toeic_schedule_month.asp");
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				InputSource is = new InputSource(stream);
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(is);

				xml.disconnect();
				
				// The tag lists are read by the same index i, so entry i pairs the i-th element of
				// each tag, and the count comes from times alone.
				NodeList times = doc.getElementsByTagName("times");
				int n1 = times.getLength();
				if (n1 > 0) {
					toeicMonth = new ToeicMonthData[n1];
					NodeList examdate = doc.getElementsByTagName("examdate");
					NodeList startdate = doc.getElementsByTagName("startdate");
					NodeList enddate = doc.getElementsByTagName("enddate");
					NodeList scoredate = doc.getElementsByTagName("scoredate");
					NodeList addstartdate = doc.getElementsByTagName("addstartdate");
					NodeList addenddate = doc.getElementsByTagName("addenddate");
					NodeList offstartdate = doc.getElementsByTagName("offstartdate");
					NodeList offenddate = doc.getElementsByTagName("offenddate");

					for (int i = 0; i < n1; i++) {
						toeicMonth[i] = new ToeicMonthData();
						toeicMonth[i].times = YBMUtil.getNodeValue(times, i);
						toeicMonth[i].examdate = YBMUtil.getNodeValue(examdate, i);
						toeicMonth[i].startdate = YBMUtil.getNodeValue(startdate, i);
						toeicMonth[i].enddate = YBMUtil.getNodeValue(enddate, i);
						toeicMonth[i].scoredate = YBMUtil.getNodeValue(scoredate, i);
						toeicMonth[i].addstartdate = YBMUtil.getNodeValue(addstartdate, i);
						toeicMonth[i].addenddate = YBMUtil.getNodeValue(addenddate, i);
						toeicMonth[i].offstartdate = YBMUtil.getNodeValue(offstartdate, i);
						toeicMonth[i].offenddate = YBMUtil.getNodeValue(offenddate, i);
					}
					// Stored under the current year and month, not under date, so those fields
					// must still name the requested month when the parse ends.
					toeicMonthMap.put(Integer.parseInt(year + month), toeicMonth);
				}
				stream.close();
			} catch (Throwable t) {
				YBMUtil.printError(t);
				try {
					if (stream != null)
						stream.close();
					xml.disconnect();
				} catch (Throwable ignored) {
				}
			} finally {
				// In the finally block, so the grid is redrawn even after a failure; an uncached
				// month then shows no schedule marks.
				YBMUtil.closeWaitDlg();
				mHandler.sendEmptyMessage(0);
			}
		}
	};

	private void setMonthSchedule() {
		YBMUtil.loadWaitDlg(this);
		Thread t = new Thread(getMonth);
		t.start();
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 redraws the whole month after a fetch; message 1 carries a ListAdapter in
			// obj.
			if (msg.what == 0) {
				grid.setAdapter(new CalendarAdapter(ToeicZoneActivity_Schedule.this, R.layout.calendar_row, monthday));
				dateText.setText(year + "." + month);
			} else if (msg.what == 1) {
				// the selected day's list, from CalendarAdapter.getView: a list set during the grid's layout pass is not laid out
				list.setAdapter((ListAdapter) msg.obj);
			}
		}
	};

	/**
	 * Moves to the next month, rolling December over to January of the next year; otherwise it
	 * increments with zero padding, so "09" becomes "10". freshday, from the buttons, resets the
	 * selected day to the 1st.
	 */
	private void next(boolean freshday) {
		if (Integer.parseInt(month) == 12) {
			month = "01";
			year = String.valueOf(Integer.parseInt(year) + 1);
		} else {
			int temp = Integer.parseInt(month) + 1;
			if (temp < 10)
				month = "0" + temp;
			else
				month = String.valueOf(temp);
		}

		if (freshday)
			day = "01";

		// An uncached month sets date first, because getMonth reads it, and is drawn later by
		// message 0; a cached month is redrawn at once.
		if (toeicMonthMap.get(Integer.parseInt(year + month)) == null) {
			date = year + month + day;
			setMonthSchedule();
			monthday = makeMonthDay(Integer.parseInt(year), Integer.parseInt(month));
		} else {
			monthday = makeMonthDay(Integer.parseInt(year), Integer.parseInt(month));
			grid.setAdapter(new CalendarAdapter(this, R.layout.calendar_row, monthday));
			dateText.setText(year + "." + month);
		}
	}

	/**
	 * Mirrors next: January rolls back to December of the previous year.
	 */
	private void prev(boolean freshday) {
		if (Integer.parseInt(month) == 1) {
			month = "12";
			year = String.valueOf(Integer.parseInt(year) - 1);
		} else {
			int temp = Integer.parseInt(month) - 1;
			if (temp < 10)
				month = "0" + temp;
			else
				month = String.valueOf(temp);
		}

		if (freshday)
			day = "01";

		if (toeicMonthMap.get(Integer.parseInt(year + month)) == null) {
			date = year + month + day;
			setMonthSchedule();
			monthday = makeMonthDay(Integer.parseInt(year), Integer.parseInt(month));
		} else {
			monthday = makeMonthDay(Integer.parseInt(year), Integer.parseInt(month));
			grid.setAdapter(new CalendarAdapter(this, R.layout.calendar_row, monthday));
			dateText.setText(year + "." + month);
		}
	}

	private void showOrHideMenu() {
		View disableView = findViewById(R.id.disable_view);
		LinearLayout menuLayout = (LinearLayout) findViewById(R.id.menu_layout);
		// disable_view acts as an overlay while the menu is open, and a tap on it closes the menu;
		// the slide animation plays only when hiding.
		if (disableView.getVisibility() != View.VISIBLE) {
			disableView.setVisibility(View.VISIBLE);
			menuLayout.setVisibility(View.VISIBLE);
		} else {
			Animation slideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
			menuLayout.setAnimation(slideOutRight);
			disableView.setVisibility(View.INVISIBLE);
			menuLayout.setVisibility(View.GONE);

		}
	}

	private void goToeicIntroduce() {
		Intent intent = new Intent(this, ToeicExamIntroduceActivity.class);
		intent.putExtra("toeic", true);
		startActivity(intent);
	}

	
	@Override
	public void onClick(View v) {
		// Navigation buttons open another screen and finish this one; gocalendar is this screen
		// and has no case, so a click on it does nothing.
		switch(v.getId()){
			case com.ixlefen.sdk.R.id.home: finish(); break;
			case R.id.menu_button: showOrHideMenu(); break;
			case R.id.goscore: GoManager.goToeicScoreManage(this); finish(); break;
			case R.id.gotimer: GoManager.goToeicTimer(this); finish(); break;
			case R.id.goreceipt: GoManager.goToeicReceipt(this); finish(); break;
			case R.id.gocenter: GoManager.goToeicCenter(this); finish(); break;
			case R.id.gonotice:GoManager.goNotice(this, getString(R.string.toeic_notice_url), 1); finish(); break;
			case R.id.toeic_introduce: goToeicIntroduce(); break;
			case R.id.next: next(true); break;
			case R.id.prev: prev(true); break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the open menu first and finishes the screen only when the menu is hidden;
		// either way the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (findViewById(R.id.disable_view).getVisibility() == View.VISIBLE)
				showOrHideMenu();
			else
				finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Cells from an adjacent month sit in the first row with a value above 21 or in the last
		// rows with a value below 7. E.g. position 0 holding 28 calls prev(false), which keeps day
		// "28", so getView highlights the 28th of the new month.
		int dayofmonth = monthday.get(position);
		if (dayofmonth < 10)
			day = "0" + dayofmonth;
		else
			day = String.valueOf(dayofmonth);

		// Tapping a day of the previous or next month switches to that month
		if (position < 7 && dayofmonth > 21) 		prev(false);
		else if (position > 20 && dayofmonth < 7) 	next(false);
		else {
			if (dayofmonth < 10)
				day = "0" + dayofmonth;
			else
				day = String.valueOf(dayofmonth);

			// Today keeps a distinct selected background; the old cell goes back to cal_today if
			// it was today, otherwise to cal_selector.
			if (Integer.parseInt(year) == inityear && dayofmonth == initday && Integer.parseInt(month) == initmonth) {
				grid.getChildAt(selectposition).setBackgroundResource(R.drawable.cal_selector);
				grid.getChildAt(position).setBackgroundResource(R.drawable.bt_event_02_1);
				selectposition = position;
				isPreToday = true;
			} else {
				if (isPreToday)
					grid.getChildAt(selectposition).setBackgroundResource(R.drawable.cal_today);
				else
					grid.getChildAt(selectposition).setBackgroundResource(R.drawable.cal_selector);
				grid.getChildAt(position).setBackgroundResource(R.drawable.bt_event_02);
				selectposition = position;
				isPreToday = false;
			}
			// Unpadded day, e.g. 3 gives "2024053", to match the keys written by getView.
			int key = Integer.parseInt("" + year + month + dayofmonth);
			list.setAdapter(new ListAdapter(this, R.layout.calendarlist_row, dayMap.get(key)));
		}
	}

	/**
	 * Draws one grid cell per entry of monthday and, as a side effect, fills dayMap and sets the
	 * highlighted cell and its list.
	 */
	class CalendarAdapter extends BaseAdapter {
		int layoutid;
		ArrayList<Integer> array;
		LayoutInflater inflater;
		TextView text;
		ImageView examImage, resultImage;
		FrameLayout layout;

		public CalendarAdapter(Context context, int layoutid, ArrayList<Integer> array) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		public View getView(int position, View v, ViewGroup parent) {
			if (v == null) {
				v = inflater.inflate(layoutid, null);
				// Background depends on the number of week rows
				int size = array.size() / 7;
				switch (size) {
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
			}
			layout = (FrameLayout) v.findViewById(R.id.layout);
			examImage = (ImageView) v.findViewById(R.id.icon1);
			resultImage = (ImageView) v.findViewById(R.id.icon2);
			text = (TextView) v.findViewById(R.id.day);
			// Column 0 is Sunday in red and column 6 Saturday in blue, following the Sunday start
			// of makeMonthDay.
			switch (position % 7) {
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
			int dayofmouth = array.get(position);
			// Same adjacent-month test as onItemClick: such cells are greyed and get no schedule
			// and no dayMap entry.
			if ((position < 7 && dayofmouth > 21) || (position > 20 && dayofmouth < 7)) 	
				text.setTextColor(Color.LTGRAY);
			else {
				ToeicMonthData[] toeicmonthobj = toeicMonthMap.get(Integer.parseInt(year + month));
				ArrayList<String> daystring = new ArrayList<String>();
				if (toeicmonthobj != null) {
					int scheduleSize = toeicmonthobj.length;
					for (int ii = 0; ii < scheduleSize; ii++) {
						// Only the first eight characters are compared, as yyyyMMdd against this
						// cell's year, month and padded day.
						String examdate = toeicmonthobj[ii].examdate.substring(0, 8);

						int temp = array.get(position);
						String day = String.valueOf(temp);
						if (temp < 10)
							day = "0" + day;
						// Each entry string ends with the schedule index, e.g. "...시험일0";
						// ListAdapter reads the label before that index to pick an icon and strips
						// the index for display.
						if (examdate.equals(year + month + day)) {
							examImage.setVisibility(View.VISIBLE);
							daystring.add(examdate.substring(0, 4) + "." + examdate.substring(4, 6) + "."
									+ examdate.substring(6, 8) + YBMUtil.makeDayOfWeek(examdate) + " 시행, 시험일" + ii);
						}
						// A score day is labelled with its exam's date, so the list tells which
						// exam the scores belong to.
						String scoredate = toeicmonthobj[ii].scoredate.substring(0, 8);
						if (scoredate.equals(year + month + day)) {
							resultImage.setVisibility(View.VISIBLE);
							daystring.add(examdate.substring(0, 4) + "." + examdate.substring(4, 6) + "."
									+ examdate.substring(6, 8) + YBMUtil.makeDayOfWeek(examdate) + " 시행, 성적발표일"
									+ ii);
						}
					}

					String day = String.valueOf(dayofmouth);
					if (dayofmouth < 10)
						day = "0" + day;
					for (int k = 0; k < scheduleSize; k++) {
						String examdate = toeicmonthobj[k].examdate;
						String startdate = toeicmonthobj[k].startdate;
						String enddate = toeicmonthobj[k].enddate;
						String offstartdate = toeicmonthobj[k].addstartdate;
						String offenddate = toeicmonthobj[k].addenddate;

						// Windows are inclusive yyyyMMdd ints, so a day on the start or end date
						// is included.
						int start = Integer.parseInt(startdate.substring(0, 8));
						int end = Integer.parseInt(enddate.substring(0, 8));
						int that = Integer.parseInt(year + month + day);
						if (start <= that && end >= that) {
							String startMounth = startdate.substring(4, 6);
							String startDay = startdate.substring(6, 8);
							String endMounth = enddate.substring(4, 6);
							String endDay = enddate.substring(6, 8);
							// Drops a single leading zero for display, so "05" becomes "5" while
							// "10" stays as is; e.g. 20240507 to 20240520 shows "5/7~5/20".
							if (startMounth.indexOf("0") == 0)
								startMounth = startMounth.substring(1);
							if (startDay.indexOf("0") == 0)
								startDay = startDay.substring(1);
							if (endMounth.indexOf("0") == 0)
								endMounth = endMounth.substring(1);
							if (endDay.indexOf("0") == 0)
								endDay = endDay.substring(1);
							daystring.add(examdate.substring(0, 4) + "." + examdate.substring(4, 6) + "."
									+ examdate.substring(6, 8) + YBMUtil.makeDayOfWeek(examdate) + " 시행, 정기접수("
									+ startMounth + "/" + startDay + "~" + endMounth + "/" + endDay + ")" + k);
						}

						// The additional window is compared as full yyyyMMdd ints like the regular
						// one, so a window over the year end holds. The off* locals hold the add* fields.
						start = Integer.parseInt(offstartdate.substring(0, 8));
						end = Integer.parseInt(offenddate.substring(0, 8));
						that = Integer.parseInt(year + month + day);
						if (start <= that && end >= that) {
							String startMounth = offstartdate.substring(4, 6);
							String startDay = offstartdate.substring(6, 8);
							String endMounth = offenddate.substring(4, 6);
							String endDay = offenddate.substring(6, 8);
							if (startMounth.indexOf("0") == 0)
								startMounth = startMounth.substring(1);
							if (startDay.indexOf("0") == 0)
								startDay = startDay.substring(1);
							if (endMounth.indexOf("0") == 0)
								endMounth = endMounth.substring(1);
							if (endDay.indexOf("0") == 0)
								endDay = endDay.substring(1);
							daystring.add(examdate.substring(0, 4) + "." + examdate.substring(4, 6) + "."
									+ examdate.substring(6, 8) + YBMUtil.makeDayOfWeek(examdate) + " 시행, 특별추가접수("
									+ startMounth + "/" + startDay + "~" + endMounth + "/" + endDay + ")" + k);
						}
					}
				}
				// Written for every in-month cell, even when the list is empty or the month is
				// uncached, so a tapped in-month day finds a list.
				dayMap.put(Integer.parseInt(year + month + dayofmouth), daystring);
				// In today's month the today cell is highlighted; in any other month the cell
				// matching the day string is. E.g. after next(true) that is the 1st.
				if (initmonth == Integer.parseInt(month) && inityear == Integer.parseInt(year)) {
					if (monthday.get(position) == initday) {
						if (inityear == Integer.parseInt(year))
							layout.setBackgroundResource(R.drawable.bt_event_02_1);
						String key = year + month + initday;
						mHandler.obtainMessage(1, new ListAdapter(ToeicZoneActivity_Schedule.this, R.layout.calendarlist_row,
								dayMap.get(Integer.parseInt(key)))).sendToTarget();
						selectposition = position;
						isPreToday = true;
					}
				} else {
					// day is parsed back to an int to drop its padding before it is compared and
					// used in the key.
					if (monthday.get(position) == Integer.parseInt(day)) {
						layout.setBackgroundResource(R.drawable.bt_event_02);
						int key = Integer.parseInt(year + month + Integer.parseInt(day));
						mHandler.obtainMessage(1, new ListAdapter(ToeicZoneActivity_Schedule.this, R.layout.calendarlist_row,
								dayMap.get(key))).sendToTarget();
						selectposition = position;
						isPreToday = false;
					}
				}
			}
			text.setText(String.valueOf(dayofmouth));
			return v;
		}
	}

	/**
	 * Lists one day's entry strings, choosing the icon by the label in front of the trailing
	 * index.
	 */
	class ListAdapter extends BaseAdapter {
		int layoutid;
		ArrayList<String> array;
		LayoutInflater inflater;
		TextView text;
		ImageView image;

		ListAdapter(Context context, int layoutid, ArrayList<String> array) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		public View getView(int position, View v, ViewGroup parent) {
			if (v == null)
				v = inflater.inflate(layoutid, null);

			image = (ImageView) v.findViewById(com.ixlefen.sdk.R.id.image);
			String arrTxt = array.get(position);
			// For an entry ending in a single-digit index, the three characters before the last
			// one are the exam-day label, and the five before it the score-day label.
			if (arrTxt.substring(arrTxt.length() - 4, arrTxt.length() - 1).equals("시험일")) {
				image.setBackgroundResource(R.drawable.ico_hot03);
				image.setVisibility(View.VISIBLE);
			} else if (arrTxt.substring(arrTxt.length() - 6, arrTxt.length() - 1).equals("성적발표일")) {
				image.setBackgroundResource(R.drawable.ico_hot01);
				image.setVisibility(View.VISIBLE);
			} else
				image.setVisibility(View.INVISIBLE);

			text = (TextView) v.findViewById(com.ixlefen.sdk.R.id.text);
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// Narrow screens, under 500 pixels wide, get a smaller text size.
			if (metrics.widthPixels < 500)
				text.setTextSize(12);

			// Entries end with the schedule index; strip it before display
			int length = arrTxt.length() - 2;
			// If the last two characters parse as a number the index has two digits and both are
			// cut; otherwise one is, e.g. "…일0" loses only the "0".
			try {
				Integer.parseInt(arrTxt.substring(arrTxt.length() - 2, arrTxt.length()));
			} catch (Exception e) {
				length = arrTxt.length() - 1;
			}
			text.setText(arrTxt.substring(0, length));
			return v;
		}
	}

	/**
	 * One schedule entry per times element; the date fields are strings whose first eight
	 * characters are read as yyyyMMdd.
	 */
	class ToeicMonthData {
		String times, examdate, startdate, enddate, scoredate, addstartdate, addenddate, offstartdate, offenddate;
	}
}
