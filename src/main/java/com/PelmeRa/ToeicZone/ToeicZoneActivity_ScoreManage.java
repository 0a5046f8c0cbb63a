/*
 * Shows TOEIC scores from the local SQLite table score_table, newest date first, with a countdown
 * to the saved exam date, and lets the user add, edit or delete self-entered scores or download
 * official ones. init opens the DBHelper and the shared cursor that backs the list. Each later
 * write, from dialog results in onActivityResult or from the server fetch in checkPass, is
 * followed by a fresh query whose cursor replaces the old one, and the old cursor is closed. Rows
 * with type 0 are self-entered and rows with type 1 are official; official rows are never
 * overwritten by the input dialog and cannot be opened for editing. The fetch runs on a worker
 * thread and returns to the UI thread through mHandler to refresh the list.
 */
package com.PelmeRa.ToeicZone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.PelmeRa.ETSbook.R;
import com.PelmeRa.Manager.GoManager;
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

public class ToeicZoneActivity_ScoreManage extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Request codes passed to startActivityForResult; onActivityResult uses them to tell input,
	 * change and login results apart.
	 */
	private final int INPUT_POPUP = 0;
	private final int CHANGE_POPUP = 1;
	private final int LOGIN_POPUP = 2;
	
	/**
	 * Rows are matched by DATE alone, and this class inserts only when no row for that date
	 * exists, so its own writes leave at most one row per date.
	 */
	private final String TABLE_NAME = "score_table";
	private final String DATE = "date";
	private final String LC = "lc";
	private final String RC = "rc";
	private final String TYPE = "type";
	private final String MSG = "msg";
	
	private DBHelper dbHelper;
	/**
	 * Backs both the list adapter and onItemClick, so list positions map directly to cursor
	 * positions; it is replaced, never requeried, after every change.
	 */
	private Cursor cursor;
	private ListView listview;
	/**
	 * Filled from the LoginDialog result and read by checkPass on the worker thread.
	 */
	private String encName = "", encPass = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.zone_score_manage_layout);
		init();
	}
	
	public void onResume(){
		super.onResume();
		FCMAnalytics.FCMDefaultScreenView(this,"토익존_성적관리");
	}
	
	protected void onPause(){
		super.onPause();
		// onPause also runs while the input and login dialogs are on top, so the cursor stays open
		// unless the activity is really finishing.
		if(isFinishing()) {
			dbHelper.close();
			cursor.close();
		}
	}
	
	private void init() {
		findViewById(R.id.disable_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrHideMenu();
			}
		});
		((Button)findViewById(R.id.home_button)).setOnClickListener(this);
		((Button)findViewById(R.id.menu_button)).setOnClickListener(this);
		((Button)findViewById(R.id.score_change)).setOnClickListener(this);
		((Button)findViewById(R.id.score_input)).setOnClickListener(this);
		((Button)findViewById(R.id.get_my_score_button)).setOnClickListener(this);
		
		((Button)findViewById(R.id.goscore)).setBackgroundResource(R.drawable.toeiczone_menu1_select);
		Button B = (Button)findViewById(R.id.gotimer);
		B.setOnClickListener(this);
		B.setBackgroundResource(R.drawable.selector_toeiczone_menu2);
		B = (Button)findViewById(R.id.goreceipt);
		B.setOnClickListener(this);
		B.setBackgroundResource(R.drawable.selector_toeiczone_menu3);
		B = (Button)findViewById(R.id.gocalendar);
		B.setOnClickListener(this);
		B.setBackgroundResource(R.drawable.selector_toeiczone_menu4);
		B = (Button)findViewById(R.id.gocenter);
		B.setOnClickListener(this);
		B.setBackgroundResource(R.drawable.selector_toeiczone_menu5);
		B = (Button)findViewById(R.id.gonotice);
		B.setOnClickListener(this);
		B.setBackgroundResource(R.drawable.selector_toeiczone_menu6);
		
		listview = (ListView)findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		dbHelper = new DBHelper(this, 1);
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		cursor = database.query(TABLE_NAME, null, null, null, null, null, "date DESC");
		// With no rows, no adapter is attached here; the list stays empty until showListView or
		// onActivityResult attaches one.
		if(cursor.getCount() > 0) {
			listview.setAdapter(new CursorAdapter(this, cursor));
		}
		database.close();
		setDDay();
	}
	
	/**
	 * Builds today's date as yyyyMMdd, zero-padding month and day (month 3 becomes "03"), then
	 * asks YBMUtil.diffDate for the days between it and the stored exam date.
	 */
	private void setDDay() {
		StringBuilder sb = new StringBuilder();
		Calendar c = Calendar.getInstance();
		sb.append(c.get(Calendar.YEAR));
		
		int val = c.get(Calendar.MONTH)+1;
		sb.append(val < 10? "0"+val : val);
		val = c.get(Calendar.DAY_OF_MONTH);
		sb.append(val < 10? "0"+val : val);
		
		String today = sb.toString();
		// The exam date is read from the "exam_date" preferences; characters 4 to 8 are later
		// shown as its month and day.
		String D_day = getSharedPreferences("exam_date", 0).getString("toeic", "000000000000");
		String day = String.valueOf(YBMUtil.diffDate(D_day, today));
		String s1 = null, s2 = null;
		
		// Only two digit slots exist. 7 shows as "0","7"; a value of three or more digits shows
		// its leading digits in the first slot.
		if(day.length() > 1) {
			// For example "123" splits into "12" and "3".
			s1 = day.substring(0, day.length() - 1);
			s2 = day.substring(day.length() - 1);
		} else {
			s1 = "0";
			s2 = day;
		}
		
		((TextView)findViewById(R.id.examdate_text)).setText(D_day.substring(4, 6)+"월 "+D_day.substring(6, 8)+"일 시행");
		((TextView)findViewById(R.id.day1_text)).setText(s1);
		((TextView)findViewById(R.id.day2_text)).setText(s2);
	}
	
	/**
	 * Attaches the new adapter before closing the old cursor, so the list never reads from a
	 * closed cursor. Unlike init, an adapter is attached even when the table is empty.
	 */
	private void showListView() {
		Cursor old = cursor;
		cursor = dbHelper.getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, "date DESC");
		listview.setAdapter(new CursorAdapter(this, cursor));
		old.close();
	}
	
	/**
	 * Collects the text of one testScore element while the server XML is parsed; id and type are
	 * never set by the parser.
	 */
	class ScoreInfo {
		String date = null;
		String lc = null;
		String rc = null;
		String msg = null;
		int id;
		int type;
	}
	
	private void startGetScore() {
		// The wait dialog opened here is closed in the finally block of checkPass.
		YBMUtil.loadWaitDlg(this);
		new Thread(checkPass).start();
	}
	
	/**
	 * Posts the login factors and parses the returned XML. A testScore start tag creates a
	 * ScoreInfo, text inside examdate, lc, rc and msg fills it, and the matching end tag writes it
	 * to the table. Because name is cleared on every end tag, whitespace text between elements is
	 * ignored.
	 */
	private Runnable checkPass = new Runnable() {
		public void run() {
			SQLiteDatabase database = null;
			WebUtil web = null;
			InputStream in = null;
			try {
				database = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				web = new WebUtil();
				web.setFactor("userid", encName);
				web.setFactor("passwd", encPass);
				web.setFactor("passwd2", encPass);
				in = web.getStream("https://exam.scores.example/mobileapp/toeic_score_new.asp");
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(in, "UTF-8");
				int eventType = parser.getEventType();
				ScoreInfo score = null;
				String name = null;
				for(; eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
					switch(eventType) {
					case XmlPullParser.START_TAG:
						name = parser.getName();
						if(name.equals("testScore")) score = new ScoreInfo();
						break;
					case XmlPullParser.END_TAG:
						name = parser.getName();
						if(name.equals("testScore") && score != null) {
							// scores fetched from the server are official (type 1)
							values.clear();
							values.put(DATE, score.date);
							values.put(LC, YBMUtil.ybmEncode(score.lc));
							values.put(RC, YBMUtil.ybmEncode(score.rc));
							values.put(TYPE, 1);
							if(score.msg != null) values.put(MSG, score.msg);
							// Update by date first and insert only when no row matched, so an
							// official score replaces any self-entered row on the same date.
							if(database.update(TABLE_NAME, values, DATE+"=?", new String[]{String.valueOf(score.date)}) == 0) {
								database.insert(TABLE_NAME, null, values);
							}
							score = null;
						}
						name = null;
						break;
					case XmlPullParser.TEXT:
						if(name != null) {
							// Inside the switch, continue moves on to parser.next() just as break
							// would; times and total are not stored, since the adapter recomputes
							// the total.
							if(name.equals("times")) continue;
							else if(name.equals("examdate"))
								score.date = parser.getText();
							else if(name.equals("lc"))
								score.lc = parser.getText();
							else if(name.equals("rc"))
								score.rc = parser.getText();
							else if(name.equals("total")) continue;
							else if(name.equals("msg"))
								score.msg = parser.getText();
						}
						break;
					}
				}
			} catch(FileNotFoundException e) {
				e.printStackTrace();
			} catch(IOException e) {
				e.printStackTrace();
			} catch(Throwable e) {
				YBMUtil.printError(e);
			} finally {
				// Runs whether the fetch succeeded or failed, so the wait dialog always closes and
				// the list is always refreshed.
				try {
					if(database != null) database.close();
					if(web != null) web.disconnect();
					if(in != null) in.close();
				} catch(Throwable e) {
					YBMUtil.printError(e);
				}
				YBMUtil.closeWaitDlg();
				// mHandler is created with the activity on the main thread, so showListView runs
				// on the UI thread rather than this worker.
				mHandler.sendEmptyMessage(0);
			}
		}
	};
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			showListView();
		}
	};
	
	/**
	 * The visibility of disable_view is the open or closed flag for the side menu; onKeyDown reads
	 * the same flag.
	 */
	private void showOrHideMenu() {
		View disable_view = findViewById(R.id.disable_view);
		LinearLayout menu_layout = (LinearLayout)findViewById(R.id.menu_layout);
		if(disable_view.getVisibility() != View.VISIBLE) {
			disable_view.setVisibility(View.VISIBLE);
			menu_layout.setVisibility(View.VISIBLE);
		} else {
			// The slide-out animation plays only when the menu closes; opening just shows it.
			menu_layout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_right));
			disable_view.setVisibility(View.INVISIBLE);
			menu_layout.setVisibility(View.GONE);
		}
	}
	
	private void goScoreInput() {
		Intent intent = new Intent(this, ToeicScoreInputDialog.class);
		// Type 0 asks the dialog for a blank new entry; goScoreChange with arguments sends type 1
		// plus the row's values to prefill.
		intent.putExtra("type", 0);
		startActivityForResult(intent, INPUT_POPUP);
	}
	
	private void goScoreChange(String date, String lc, String rc) {
		Intent intent = new Intent(this, ToeicScoreInputDialog.class);
		intent.putExtra("type", 1);
		intent.putExtra("date", date);
		intent.putExtra("lc", lc);
		intent.putExtra("rc", rc);
		startActivityForResult(intent, CHANGE_POPUP);
	}
	
	/**
	 * This no-argument version, used by the score_change button, opens a separate screen; tapping
	 * a list row uses the three-argument version instead.
	 */
	private void goScoreChange() {
		startActivity(new Intent(this, ToeicZoneActivity_ScoreChange.class));
		overridePendingTransition(R.anim.slide_in_down, R.anim.delay_keep);
	}
	
	public void onClick(View v) {
		
		switch(v.getId()) {
		case R.id.menu_button:
			showOrHideMenu();
			break;
		case R.id.home_button:
			finish();
			break;
		case R.id.score_input:
			goScoreInput();
			break;
		case R.id.score_change:
			goScoreChange();
			break;
		case R.id.get_my_score_button:
			Intent i = new Intent(this, LoginDialog.class);
			i.putExtra("url", "https://exam.scores.example/mobileapp/toeic_score_new.asp");
			startActivityForResult(i, LOGIN_POPUP);
			break;
		
		// Each navigation button launches its screen and finishes this one, so this activity is
		// not left in the back stack.
		case R.id.gotimer:
			GoManager.goToeicTimer(this);
			finish();
			break;
		case R.id.goreceipt:
			GoManager.goToeicReceipt(this);
			finish();
			break;
		case R.id.gocalendar:
			GoManager.goToeicCalendar(this);
			finish();
			break;
		case R.id.gocenter:
			GoManager.goToeicCenter(this);
			finish();
			break;
		case R.id.gonotice:
			GoManager.goNotice(this, getString(R.string.toeic_notice_url), 1);
			finish();
			break;
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back first closes an open side menu and only finishes the activity when the menu is
		// already closed.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(findViewById(R.id.disable_view).getVisibility() == View.VISIBLE) {
				showOrHideMenu();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(resultCode == Activity.RESULT_OK) {
			
			if(requestCode == LOGIN_POPUP) {
				
				encName = data.getStringExtra("id");
				encPass = data.getStringExtra("passwd");
				startGetScore();
				
			} else {
				YBMUtil.loadWaitDlg(this);
				String date = data.getStringExtra("date");
				String lc = data.getStringExtra("lc");
				String rc = data.getStringExtra("rc");
				// Scores are stored encoded with ybmEncode; the adapter reverses this with
				// ybmDecode for display.
				lc = YBMUtil.ybmEncode(lc);
				rc = YBMUtil.ybmEncode(rc);
				
				SQLiteDatabase database = dbHelper.getWritableDatabase();
				// Looks up any existing row at the target date; its TYPE decides whether the write
				// is allowed.
				Cursor cur = database.query(TABLE_NAME, new String[]{DATE, TYPE}, DATE+"=?", new String[]{String.valueOf(date)}, null, null, null);
				// The cursor's row is only read when getCount() is above zero, so an empty result
				// is never dereferenced.
				cur.moveToFirst();
				
				ContentValues values = new ContentValues();
				values.put(DATE, date);
				values.put(LC, lc);
				values.put(RC, rc);
				values.put(TYPE, 0);
				
				switch(requestCode) {
				// No row means insert, a self-entered row is overwritten, and an official row
				// triggers an alert with nothing written.
				case INPUT_POPUP:
					if(cur.getCount() > 0) {
						if(cur.getInt(cur.getColumnIndex(TYPE)) == 0) {
							database.update(TABLE_NAME, values, DATE+"=?", new String[]{String.valueOf(date)});
						} else {
							AlertDialog.Builder dlg = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
							dlg.setMessage("해당 날짜의 공인 성적이 존재합니다.");
							dlg.setPositiveButton("확인", null);
							dlg.show();
						}
					} else {
						database.insert(TABLE_NAME, null, values);
					}
					break;
					
				case CHANGE_POPUP:
					// initdate is the date the row had when editing began; date may differ if the
					// user changed it in the dialog.
					String initData = data.getStringExtra("initdate");
					if(data.getBooleanExtra("delete", false)) {
						database.delete(TABLE_NAME, DATE+"=?", new String[]{String.valueOf(initData)});
					} else {
						if(cur.getCount() > 0) {
							if(cur.getInt(cur.getColumnIndex(TYPE)) == 0) {
								database.update(TABLE_NAME, values, DATE+"=?", new String[]{String.valueOf(date)});
								// Moving a row onto a date that already holds a self-entered row
								// merges them: the row at the new date takes the values and the
								// row at the original date is deleted.
								if(!String.valueOf(date).equals(initData)) database.delete(TABLE_NAME, DATE+"=? and "+TYPE+"='0'", new String[]{String.valueOf(initData)});
							} else {
								AlertDialog.Builder dlg = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
								dlg.setMessage("해당 날짜의 공인 성적이 존재합니다.");
								dlg.setPositiveButton("확인", null);
								dlg.show();
							}
						} else {
							// The new date is free, so the original row is updated in place, DATE
							// included; the type '0' condition keeps official rows untouched.
							database.update(TABLE_NAME, values, DATE+"=? and "+TYPE+"='0'", new String[]{String.valueOf(initData)});
						}
					}
					break;
				}
				YBMUtil.closeWaitDlg();
				// Same swap as showListView: the new adapter is attached before the old cursor
				// closes.
				Cursor old = cursor;
				cursor = database.query(TABLE_NAME, null, null, null, null, null, "date DESC");
				listview.setAdapter(new CursorAdapter(this, cursor));
				old.close();
				cur.close();
				database.close();
			}
		}
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		cursor.moveToPosition(position);
		// Type 1 rows are official and only get an alert; the other rows open the change dialog.
		if(cursor.getInt(cursor.getColumnIndex(TYPE)) == 1) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
			dlg.setMessage("공인성적은 수정 할 수 없습니다.");
			dlg.setPositiveButton("확인", null);
			dlg.show();
		} else {
			// displayed date is "yyyy?MM?dd"; convert back to "yyyyMMdd"
			String date = ((TextView)view.findViewById(R.id.date_text)).getText().toString().trim();
			// Characters 0 to 4, 5 to 7 and 8 to 10 pick year, month and day around single
			// separators. The lc and rc values come from the shown, already decoded text.
			goScoreChange(date.substring(0, 4)+date.substring(5, 7)+date.substring(8, 10),
					((TextView)view.findViewById(R.id.lc_text)).getText().toString().trim(),
					((TextView)view.findViewById(R.id.rc_text)).getText().toString().trim());
		}
	}
	
	/**
	 * View holder stored as each row's tag, so recycled rows skip the findViewById lookups.
	 */
	class Container {
		TextView date_text;
		TextView lc_text;
		TextView rc_text;
		TextView total_text;
		TextView msg_text;
	}
	
	/**
	 * Reads rows straight from the cursor it is given and never closes it; the activity closes the
	 * cursor when it replaces the adapter.
	 */
	private class CursorAdapter extends BaseAdapter {
		private Cursor cur;
		private LayoutInflater inflater;
		private Container container;
		
		public CursorAdapter(Context context, Cursor cur) {
			this.cur = cur;
			inflater = LayoutInflater.from(context);
		}
		
		public int getCount() {
			return cur.getCount();
		}
		
		public Object getItem(int position) {
			// Returns the Boolean from moveToPosition, not a row object.
			return cur.moveToPosition(position);
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				container = new Container();
				convertView = inflater.inflate(R.layout.score_row, null);
				
				container.date_text = (TextView)convertView.findViewById(R.id.date_text);
				container.lc_text = (TextView)convertView.findViewById(R.id.lc_text);
				container.rc_text = (TextView)convertView.findViewById(R.id.rc_text);
				container.total_text = (TextView)convertView.findViewById(R.id.total_text);
				container.msg_text = (TextView)convertView.findViewById(R.id.msg_text);
				convertView.setTag(container);
				
			} else {
				container = (Container)convertView.getTag();
			}
			
			cur.moveToPosition(position);
			container.date_text.setText(YBMUtil.makeToeicDay(cur.getString(cur.getColumnIndex(DATE))));
			// A row with a message shows only that text in place of the three score columns.
			if(cur.getString(cur.getColumnIndex(MSG)) == null) {
				container.lc_text.setText(YBMUtil.ybmDecode(cur.getString(cur.getColumnIndex(LC))));
				container.rc_text.setText(YBMUtil.ybmDecode(cur.getString(cur.getColumnIndex(RC))));
				
				try {
					// The total is computed from the decoded text, for example 400 and 350 give
					// 750; a value that is not a number shows "N/A".
					int lc = Integer.parseInt(container.lc_text.getText().toString().trim());
					int rc = Integer.parseInt(container.rc_text.getText().toString().trim());
					container.total_text.setText(String.valueOf(lc + rc));
				} catch(java.lang.NumberFormatException e) {
					container.total_text.setText("N/A");
				}
				
				// Visibility is set in both branches because a recycled row may come from the
				// other kind of row.
				container.lc_text.setVisibility(View.VISIBLE);
				container.rc_text.setVisibility(View.VISIBLE);
				container.total_text.setVisibility(View.VISIBLE);
				container.msg_text.setVisibility(View.GONE);
			} else {
				container.msg_text.setText(cur.getString(cur.getColumnIndex(MSG)));
				container.msg_text.setVisibility(View.VISIBLE);
				container.lc_text.setVisibility(View.GONE);
				container.rc_text.setVisibility(View.GONE);
				container.total_text.setVisibility(View.GONE);
			}
			
			// The date cell background tells self-entered rows (type 0) apart from official ones.
			if(cur.getInt(cur.getColumnIndex(TYPE)) == 0) container.date_text.setBackgroundResource(R.drawable.toeiczone_table_date);
			else container.date_text.setBackgroundResource(R.drawable.toeiczone_table_mydate);
			
			return convertView;
		}
	}
}
