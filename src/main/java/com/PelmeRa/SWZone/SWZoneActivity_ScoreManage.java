/*
 * Keeps a local SQLite table of speaking and writing scores and shows it as a list, newest date
 * first. Scores entered by hand come back from an input activity through onActivityResult and are
 * written with type 0. Official scores are fetched after a login activity returns credentials: a
 * worker thread parses the server's XML, upserts rows with type 1, and then posts to a handler
 * that rebuilds the list. Type 1 rows are read-only in the list, and a manual entry is refused on
 * any date that already holds a type 1 row. Score fields are stored encoded and decoded only for
 * display.
 */
package com.PelmeRa.SWZone;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.PelmeRa.ETSbook.R;
import com.PelmeRa.Manager.GoManager;
import com.PelmeRa.ToeicZone.LoginDialog;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.DBHelper;
import com.PelmeRa.utils.FCMAnalytics;
import com.PelmeRa.utils.WebUtil;
import com.PelmeRa.utils.YBMUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SWZoneActivity_ScoreManage extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * These request codes are also sent as the "type" extra to the input activity, and
	 * onActivityResult uses them to pick the add, edit or login branch.
	 */
	private final int INPUT_POPUP = 0;// 성적 입력 다이얼로그
	private final int CHANGE_POPUP = 1;// 성적 수정 다이얼로그
	private final int LOGIN_POPUP = 2;// 로그인 창

	/**
	 * The column names below double as intent extra keys, so the input activity must read and
	 * return its values under these same keys.
	 */
	private final String TABLE_NAME = "score_table";
	private final String DATE = "date";
	private final String SPEAKING_LEVEL = "speaking_level";
	private final String SPEAKING_SCORE = "speaking_score";
	private final String WRITING_LEVEL = "writing_level";
	private final String WRITING_SCORE = "writing_score";
	private final String TYPE = "type";
	private final String MSG = "msg";

	private ListView listview;
	private DBHelper dbHelper;
	/**
	 * Cursor behind the current list adapter. It is replaced on every refresh, and the old one is
	 * closed only after the new adapter is set. onItemClick positions this cursor, so it must be
	 * the one the adapter is showing.
	 */
	private Cursor cursor;
	/**
	 * Filled from the login activity's result just before the worker thread starts, and read by
	 * checkPass on that thread.
	 */
	private String encName = "";
	private String encPass = "";

	/**
	 * Runs on the thread started by startGetScore, so it must not touch views directly; it hands
	 * control back to the UI through mHandler in its finally block.
	 */
	private Runnable checkPass = new Runnable() {

		@Override
		public void run() {
			SQLiteDatabase db = null;
			WebUtil wu = null;
			InputStream stream = null;
			try {
				// A writable database is opened for this run and closed in the finally block
				// below.
				db = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
			
				wu = new WebUtil();
				wu.setFactor("userid", encName);
				wu.setFactor("passwd", encPass);
				wu.setFactor("passwd2", encPass);
				// The credentials are sent as the userid, passwd and passwd2 factors, and the
				// response is read as an XML stream.
				stream = wu.getStream("https://exam.example/mobileapp/swt_score_new.asp");
				
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser xpp = factory.newPullParser();
				xpp.setInput(stream, "UTF-8");
				int eventType = xpp.getEventType();
				ScoreInfo scoreInfo = null;
				String tagName = null;
				// START_TAG remembers the current element name, and a scoreList element opens a
				// new record. TEXT events under known child tags fill that record's fields.
				// END_TAG clears the name, and at the end of scoreList the record is written to
				// the table.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						tagName = xpp.getName();
						if (tagName.equals("scoreList")) {
							scoreInfo = new ScoreInfo();
						}
						break;
					case XmlPullParser.TEXT:
						if (tagName != null) {
							// Text inside "times" is skipped, and any other tag not listed is
							// ignored.
							if (tagName.equals("times"))
								break;
							if (tagName.equals("examdate"))
								scoreInfo.date = xpp.getText();
							else if (tagName.equals("spkScaled"))
								scoreInfo.speaking_score = xpp.getText();
							else if (tagName.equals("wrtScaled"))
								scoreInfo.writing_score = xpp.getText();
							else if (tagName.equals("spkLevel"))
								scoreInfo.speaking_level = xpp.getText();
							else if (tagName.equals("wrtLevel"))
								scoreInfo.writing_level = xpp.getText();
							else if (tagName.equals("msg"))
								scoreInfo.msg = xpp.getText();
							
						}
						break;
					case XmlPullParser.END_TAG:
						// Clearing the name here stops the whitespace text between elements from
						// overwriting the field just read. For example, the newline after the
						// examdate element would otherwise replace the date.
						tagName = null;
						if (xpp.getName().equals("scoreList")) {
							if (scoreInfo != null) {
								// One ContentValues object is reused for every record. Clearing it
								// matters because msg is only put when present, so the previous
								// record's msg would otherwise carry over.
								values.clear();
								values.put(DATE, scoreInfo.date);
								values.put(SPEAKING_LEVEL, YBMUtil.ybmEncode(scoreInfo.speaking_level));
								values.put(SPEAKING_SCORE, YBMUtil.ybmEncode(scoreInfo.speaking_score));
								values.put(WRITING_LEVEL, YBMUtil.ybmEncode(scoreInfo.writing_level));
								values.put(WRITING_SCORE, YBMUtil.ybmEncode(scoreInfo.writing_score));
								// Type 1 marks a row as an official score fetched from the server.
								values.put(TYPE, 1);
								if(scoreInfo.msg != null) {
									values.put(MSG, scoreInfo.msg);
								}
								// The upsert is keyed by date: update first, and insert only when
								// no row matched. A manual row on the same date is therefore
								// overwritten and becomes type 1. Two server records with the same
								// date leave only the later one.
								int updateRows = db.update(TABLE_NAME, values, DATE + "=?",
										new String[]{String.valueOf(scoreInfo.date)});
								if (updateRows == 0)
									db.insert(TABLE_NAME, null, values);

								scoreInfo = null;
							}
						}
						break;
					}
					eventType = xpp.next();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Throwable e) {
				YBMUtil.printError(e);
			} finally {
				try {
					if (db != null)
						db.close();
					if (wu != null)
						wu.disconnect();
					if (stream != null)
						stream.close();
				} catch (Throwable e) {
					YBMUtil.printError(e);
				}
				YBMUtil.closeWaitDlg();
				mHandler.sendEmptyMessage(0);
			}
		}
	};
	
	/**
	 * Holds the text fields of one scoreList record while it is being parsed. Each field stays
	 * null until its tag is seen.
	 */
	class ScoreInfo {
		int id;
		String date = null;
		String speaking_level = null;
		String speaking_score = null;
		String writing_level = null;
		String writing_score = null;
		String msg = null;
		int type;
	}
	
	
	/**
	 * Receives the empty message from checkPass and refreshes the list on the UI thread. The
	 * message contents are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showListView();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zone_score_manage_layout);
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		FCMAnalytics.FCMDefaultScreenView(this, "토익스피킹존_성적관리");
	}

	
	/**
	 * The helper and cursor are closed only when the activity is finishing. A pause caused by
	 * opening the input or login activity keeps the cursor the list is still reading.
	 */
	@Override
	protected void onPause() {
		if (this.isFinishing()) {
			dbHelper.close();
			if (cursor != null)
				cursor.close();
		}
		super.onPause();
	}

	private void init() {
		findViewById(R.id.disable_view).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						showOrHideMenu();
					}
				});
		((ImageView) findViewById(R.id.bottom_text))
				.setBackgroundResource(R.drawable.swzone_bottom_text);
		((Button) findViewById(R.id.home_button)).setOnClickListener(this);
		((Button) findViewById(R.id.menu_button)).setOnClickListener(this);

		findViewById(R.id.score_change).setVisibility(View.INVISIBLE);

		findViewById(R.id.checkinfo)
				.setBackgroundResource(R.drawable.swzone_checkinfo);

		((Button) findViewById(R.id.goscore))
				.setBackgroundResource(R.drawable.swzone_menu1_select);
		((Button) findViewById(R.id.gotimer)).setOnClickListener(this);
		((Button) findViewById(R.id.gotimer))
				.setBackgroundResource(R.drawable.selector_swzone_menu2);
		((Button) findViewById(R.id.goreceipt)).setOnClickListener(this);
		((Button) findViewById(R.id.goreceipt))
				.setBackgroundResource(R.drawable.selector_swzone_menu3);
		((Button) findViewById(R.id.gocalendar)).setOnClickListener(this);
		((Button) findViewById(R.id.gocalendar))
				.setBackgroundResource(R.drawable.selector_swzone_menu4);
		((Button) findViewById(R.id.gocenter)).setOnClickListener(this);
		((Button) findViewById(R.id.gocenter))
				.setBackgroundResource(R.drawable.selector_swzone_menu5);
		((Button) findViewById(R.id.gonotice)).setOnClickListener(this);
		((Button) findViewById(R.id.gonotice))
				.setBackgroundResource(R.drawable.selector_swzone_menu6);
		((Button) findViewById(R.id.score_input)).setOnClickListener(this);
		((Button) findViewById(R.id.score_input))
				.setBackgroundResource(R.drawable.selector_swzone_scorereg);
		((Button) findViewById(R.id.get_my_score_button))
				.setOnClickListener(this);
		((Button) findViewById(R.id.get_my_score_button))
				.setBackgroundResource(R.drawable.selector_swzone_myscore);

		// Only the first header image is kept, with the score table header background, and the
		// other three header images are removed from the layout.
		findViewById(R.id.table_top2).setVisibility(View.GONE);
		findViewById(R.id.table_top3).setVisibility(View.GONE);
		findViewById(R.id.table_top4).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.table_top1))
				.setBackgroundResource(R.drawable.swzone_score_table_top);

		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);

		// The helper stays open for the activity's lifetime and is closed in onPause once the
		// activity is finishing.
		dbHelper = new DBHelper(this, 2);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		cursor = db.query(TABLE_NAME, null, null, null, null, null, DATE
				+ " DESC");
		// With an empty table no adapter is set here. The list stays empty until showListView or
		// onActivityResult installs one.
		if (cursor.getCount() > 0) {
			listview.setAdapter(new CursorAdapter(this, cursor));
		}

		setDDay();
	}

	/**
	 * Shows the saved exam date and the day difference between it and today. Today is built as
	 * yyyyMMdd, with month and day padded to two digits, so month 3 gives "03" and day 15 gives
	 * "15".
	 */
	private void setDDay() {
		StringBuilder sb = new StringBuilder();
		Calendar now = Calendar.getInstance();
		sb.append(now.get(Calendar.YEAR));
		sb.append(now.get(Calendar.MONTH) + 1 < 10 ? "0"
				+ (now.get(Calendar.MONTH) + 1) : now.get(Calendar.MONTH) + 1);
		sb.append(now.get(Calendar.DAY_OF_MONTH) < 10 ? "0"
				+ now.get(Calendar.DAY_OF_MONTH) : now
				.get(Calendar.DAY_OF_MONTH));

		String currentDate = sb.toString();
		SharedPreferences pref = getSharedPreferences("exam_date", MODE_PRIVATE);
		// The saved exam date is treated as yyyyMMdd: characters 4 to 5 are shown as the month and
		// 6 to 7 as the day.
		String examDate = pref.getString("sw", "00000000");

		String str = String.valueOf(YBMUtil.diffDate(examDate, currentDate));
		String day1 = "0";
		String day2;
		// Splits the day difference into two views: "23" gives "2" and "3", "123" gives "12" and
		// "3", and "7" gives "0" and "7".
		if (str.length() > 1) {
			day1 = str.substring(0, str.length() - 1);
			day2 = str.substring(str.length() - 1);
		} else {
			day2 = str;
		}

		((TextView) findViewById(R.id.examdate_text)).setText(examDate
				.substring(4, 6) + "월 " + examDate.substring(6, 8) + "일 시행");
		((TextView) findViewById(R.id.day1_text)).setText(day1);
		((TextView) findViewById(R.id.day2_text)).setText(day2);
	}

	/**
	 * The wait dialog is shown before the thread starts, and checkPass closes it in its finally
	 * block.
	 */
	private void startGetScore() {
		YBMUtil.loadWaitDlg(this);
		new Thread(checkPass).start();
	}

	/**
	 * Queries the table again and swaps in a new adapter before closing the old cursor, so the
	 * list never reads a closed cursor. Unlike init, it sets the adapter even when the table is
	 * empty.
	 */
	private void showListView() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor oldCursor = cursor;
		cursor = db.query(TABLE_NAME, null, null, null, null, null, DATE
				+ " DESC");
		listview.setAdapter(new CursorAdapter(this, cursor));
		if (oldCursor != null)
			oldCursor.close();
	}

	private void goScoreInput() {
		Intent intent = new Intent(SWZoneActivity_ScoreManage.this,
				SWScoreInputDialog.class);
		intent.putExtra("type", INPUT_POPUP);
		startActivityForResult(intent, INPUT_POPUP);
	}

	/**
	 * Opens the input activity prefilled with the values of the tapped row. On return,
	 * onActivityResult reads an "initdate" extra to find the row that was being edited.
	 */
	private void goScoreChange(String date, String speaking_level, 
			String speaking_score, String writing_level, String writing_score) {
		Intent intent = new Intent(SWZoneActivity_ScoreManage.this,
				SWScoreInputDialog.class);
		intent.putExtra("type", CHANGE_POPUP);
		intent.putExtra(DATE, date);
		intent.putExtra(SPEAKING_LEVEL, speaking_level);
		intent.putExtra(SPEAKING_SCORE, speaking_score);
		intent.putExtra(WRITING_LEVEL, writing_level);
		intent.putExtra(WRITING_SCORE, writing_score);

		startActivityForResult(intent, CHANGE_POPUP);
	}

	/**
	 * The visibility of disable_view is the menu's open or closed flag. Tapping that overlay, the
	 * menu button or the back key all toggle the menu through here.
	 */
	private void showOrHideMenu() {
		View disable = findViewById(R.id.disable_view);
		LinearLayout menu = (LinearLayout) findViewById(R.id.menu_layout);
		if (disable.getVisibility() != View.VISIBLE) {
			disable.setVisibility(View.VISIBLE);
			menu.setVisibility(View.VISIBLE);
		} else {
			// The slide-out animation is attached only when the menu closes; opening shows it
			// without animation.
			menu.setAnimation(AnimationUtils.loadAnimation(SWZoneActivity_ScoreManage.this,
					R.anim.slide_out_right));
			disable.setVisibility(View.INVISIBLE);
			menu.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Each navigation target is launched and this activity then finishes, so it is not left on
		// the back stack. The score and menu buttons keep it open.
		switch (v.getId()) {
		case R.id.home_button:
			finish();
			break;
		case R.id.menu_button:
			showOrHideMenu();
			break;
		case R.id.gotimer:
			GoManager.goSWTimer(this);
			finish();
			break;
		case R.id.goreceipt:
			GoManager.goSWReceipt(this);
			finish();
			break;
		case R.id.gocalendar:
			GoManager.goSWCalendar(this);
			finish();
			break;
		case R.id.gocenter:
			GoManager.goSWCenter(this);
			finish();
			break;
		case R.id.gonotice:
			GoManager.goNotice(this,
					getString(R.string.sw_notice_url),
					0);
			finish();
			break;
		case R.id.score_input:
			goScoreInput();
			break;
		case R.id.get_my_score_button:
			// The login activity gets the score service URL. Its id and password come back through
			// onActivityResult under LOGIN_POPUP.
			Intent intent = new Intent(SWZoneActivity_ScoreManage.this, LoginDialog.class);
			intent.putExtra("url", "https://exam.example/mobileapp/swt_score_new.asp");
			startActivityForResult(intent, LOGIN_POPUP);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open menu first and leaves the activity only when the menu is already
		// closed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (findViewById(R.id.disable_view).getVisibility() == View.VISIBLE)
				showOrHideMenu();
			else
				finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int location,
			long arg3) {
		// The list position maps straight to the cursor row, because the adapter reads the same
		// cursor by position.
		cursor.moveToPosition(location);
		// Official (type 1) rows only show a dialog saying they cannot be edited.
		if(cursor.getInt(cursor.getColumnIndex(TYPE)) == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(SWZoneActivity_ScoreManage.this,
							android.R.style.Theme_Holo_Light_Dialog));
			builder.setMessage("공인성적은 수정 할 수 없습니다.");
			builder.setPositiveButton("확인", null);
			builder.show();
			
		} else {
			// The date is read back from the row's displayed text, and characters 0 to 3, 5 to 6
			// and 8 to 9 are kept. This drops single-character separators, so a text shaped like
			// YYYY-MM-DD becomes the eight-digit stored key.
			String date = ((TextView) view.findViewById(R.id.date_text))
					.getText().toString().trim();
			date = date.substring(0, 4) + date.substring(5, 7)
					+ date.substring(8, 10);
			String speaking_level = ((TextView) view.findViewById(R.id.lc_text))
					.getText().toString().trim();
			String speaking_score = ((TextView) view.findViewById(R.id.rc_text))
					.getText().toString().trim();
			String writing_level = ((TextView) view.findViewById(R.id.total_text))
					.getText().toString().trim();
			String writing_score = ((TextView) view.findViewById(R.id.writing_score))
					.getText().toString().trim();
			goScoreChange(date, speaking_level, speaking_score, writing_level, writing_score);
		}
		
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, and no database work is done for them.
		if (resultCode == RESULT_OK) {

			if(requestCode == LOGIN_POPUP) {
				encName = data.getStringExtra("id");
				encPass = data.getStringExtra("passwd");	
				startGetScore();
			} else {
				// The wait dialog covers the writes below, which run on the UI thread, and is
				// closed before the list is queried again.
				YBMUtil.loadWaitDlg(this);

				String date = data.getStringExtra(DATE);
				String speaking_level = data.getStringExtra(SPEAKING_LEVEL);
				String speaking_score = data.getStringExtra(SPEAKING_SCORE);
				String writing_level = data.getStringExtra(WRITING_LEVEL);
				String writing_score = data.getStringExtra(WRITING_SCORE);
				
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				// Looks up any existing row at the returned date to check its type. The cursor is
				// read only after the count is checked, so moveToFirst on an empty result is
				// harmless.
				Cursor cur = db.query(TABLE_NAME, new String[]{DATE, TYPE},
						DATE + "=?", new String[]{String.valueOf(date)}, null, null, null);
				cur.moveToFirst();

				ContentValues values = new ContentValues();
				values.put(DATE, date);
				values.put(SPEAKING_LEVEL, YBMUtil.ybmEncode(speaking_level));
				values.put(SPEAKING_SCORE, YBMUtil.ybmEncode(speaking_score));
				values.put(WRITING_LEVEL, YBMUtil.ybmEncode(writing_level));
				values.put(WRITING_SCORE, YBMUtil.ybmEncode(writing_score));
				// Type 0 marks a score entered by hand.
				values.put(TYPE, 0);
				
				switch(requestCode) {
					case INPUT_POPUP: 
						// A manual row already on that date is overwritten, an official row on
						// that date triggers an alert and nothing is written, and with no row on
						// that date a new row is inserted.
						if(cur.getCount() > 0) {
							if(cur.getInt(cur.getColumnIndex(TYPE)) == 0) {
								db.update(TABLE_NAME, values, DATE + "=?", new String[]{String.valueOf(date)});
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										new ContextThemeWrapper(SWZoneActivity_ScoreManage.this,
												android.R.style.Theme_Holo_Light_Dialog));
								builder.setMessage("해당 날짜의 공인 성적이 존재합니다.");
								builder.setPositiveButton("확인", null);
								builder.show();
							}
						} else {
							db.insert(TABLE_NAME, null, values);
						}
						break;
					case CHANGE_POPUP:
						// initdate is the date of the row originally opened; the date extra may
						// have been changed in the editor.
						String initDate = data.getStringExtra("initdate");
						boolean isDelete = data.getBooleanExtra("delete", false);
						// Deletes every row whose date equals initdate. Only manual rows can reach
						// the editor, because onItemClick stops type 1 rows.
						if(isDelete) {
							db.delete(TABLE_NAME, DATE + "=?", new String[]{String.valueOf(initDate)});
						} else {
							// A manual row already at the new date is updated in place, which
							// covers an edit that kept the same date. An official row at the new
							// date triggers an alert. When nothing is at the new date, the
							// original manual row is found by initdate and moved to the new date;
							// for example, an edit from date A to an empty date B rewrites row A
							// as B.
							if(cur.getCount() > 0) {
								if(cur.getInt(cur.getColumnIndex(TYPE)) == 0) {
									db.update(TABLE_NAME, values, DATE + "=?", new String[]{String.valueOf(date)});
								} else {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											new ContextThemeWrapper(SWZoneActivity_ScoreManage.this,
													android.R.style.Theme_Holo_Light_Dialog));
									builder.setMessage("해당 날짜의 공인 성적이 존재합니다.");
									builder.setPositiveButton("확인", null);
									builder.show();
								}
							} else {
								db.update(TABLE_NAME, values, DATE + "=? and " + TYPE + "='0'",
										new String[]{String.valueOf(initDate)});
							}
						}
						break;	
					default:
						break;
				}
				
				YBMUtil.closeWaitDlg();

				// Same cursor swap as showListView, followed by closing the lookup cursor and the
				// database handle opened for this result.
				Cursor oldCursor = cursor;
				cursor = db.query(TABLE_NAME, null, null, null, null, null, DATE
						+ " DESC");
				listview.setAdapter(new CursorAdapter(this, cursor));
				if (oldCursor != null)
					oldCursor.close();
				cur.close();
				db.close();
			}
		}
	}

	/**
	 * Builds list rows straight from a cursor by position. The adapter never closes the cursor;
	 * the activity closes it when it swaps in a new adapter.
	 */
	private class CursorAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Cursor cur;

		public CursorAdapter(Context c, Cursor cur) {
			super();
			this.cur = cur;
			inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return cur.getCount();
		}

		@Override
		public Object getItem(int position) {
			return cur.moveToPosition(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Holder for the row being bound in the current getView call. It is taken from the view's
		 * tag when a row is recycled.
		 */
		private Container container;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// New rows are inflated and their views looked up once, with the fixed cell
			// backgrounds set at the same time. Recycled rows reuse the holder stored in their
			// tag.
			if (v == null) {
				container = new Container();
				v = inflater.inflate(R.layout.score_row, null);
				container.date_text = (TextView) v.findViewById(R.id.date_text);
				container.speaking_level = (TextView) v.findViewById(R.id.lc_text);
				container.speaking_score = (TextView) v.findViewById(R.id.rc_text);
				container.writing_level = (TextView) v
						.findViewById(R.id.total_text);
				container.writing_score = (TextView) v.findViewById(R.id.writing_score);
				container.writing_score.setVisibility(View.VISIBLE);
				container.speaking_level
						.setBackgroundResource(R.drawable.swzone_score_table_row2);
				container.speaking_score
						.setBackgroundResource(R.drawable.swzone_score_table_row3);
				container.writing_level
						.setBackgroundResource(R.drawable.swzone_score_table_row2);
				container.writing_score
						.setBackgroundResource(R.drawable.swzone_score_table_row4);
				container.msg_text = (TextView) v.findViewById(R.id.msg_text);
				
				v.setTag(container);
			} else {
				container = (Container) v.getTag();
			}

			cur.moveToPosition(position);
			String datestr = cur.getString(cur.getColumnIndex(DATE));
			datestr = YBMUtil.makeToeicDay(datestr);
			container.date_text.setText(datestr);

			// A non-null message replaces the four score cells. Visibility is set in both branches
			// because a recycled row may still carry the other layout.
			if(cur.getString(cur.getColumnIndex(MSG)) == null) {
				// Score columns are stored encoded, so they are decoded here for display; msg and
				// date are stored as plain text.
				container.speaking_level.setText(YBMUtil.ybmDecode(cur
						.getString(cur.getColumnIndex(SPEAKING_LEVEL))));
				container.speaking_score.setText(YBMUtil.ybmDecode(cur
						.getString(cur.getColumnIndex(SPEAKING_SCORE))));
				container.writing_level.setText(YBMUtil.ybmDecode(cur
						.getString(cur.getColumnIndex(WRITING_LEVEL))));
				container.writing_score.setText(YBMUtil.ybmDecode(cur
						.getString(cur.getColumnIndex(WRITING_SCORE))));
				
				container.speaking_level.setVisibility(View.VISIBLE);
				container.speaking_score.setVisibility(View.VISIBLE);
				container.writing_level.setVisibility(View.VISIBLE);
				container.writing_score.setVisibility(View.VISIBLE);
				container.msg_text.setVisibility(View.GONE);
			} else {
				container.msg_text.setText(cur
						.getString(cur.getColumnIndex(MSG)));
				container.msg_text.setVisibility(View.VISIBLE);
				container.speaking_level.setVisibility(View.GONE);
				container.speaking_score.setVisibility(View.GONE);
				container.writing_level.setVisibility(View.GONE);
				container.writing_score.setVisibility(View.GONE);
			}

			// The date cell background marks the row's origin: type 0 for manual entries, any
			// other type for official scores.
			if(cur.getInt(cur.getColumnIndex(TYPE)) == 0) {
				container.date_text
						.setBackgroundResource(R.drawable.swzone_score_table_row1);
			} else {
				container.date_text
						.setBackgroundResource(R.drawable.swzone_score_table_row1_1);
			}
			return v;
		}

		/**
		 * View holder kept in each row's tag, so cells are not looked up again on every bind.
		 */
		class Container {
			TextView date_text;
			TextView speaking_level;
			TextView speaking_score;
			TextView writing_level;
			TextView writing_score;
			TextView msg_text;
		}
	}
}
