/*
 * Shows a three-row menu (LC, RC, VOCA) that opens the daily study screens, and on start prepares
 * this week's daily study data. makeListData builds five dates from YBMUtil.weekCalendar into
 * week_array and keeps them in the "daly_lc" preferences. The check runnable then works on a
 * worker thread. It either reuses the local daily_study database and its files, or it runs
 * getXMLData, makeDailyDB and resourceFileDown, in that order. getXMLData fills dailydata for
 * makeDailyDB, and makeDailyDB leaves dbHelper set for resourceFileDown. Download failures reach
 * the UI thread through handler messages 0 and 1.
 */
package com.PelmeRa.Daily;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.PelmeRa.ETSbook.R;
import com.PelmeRa.utils.BannerViewClient;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.DBHelper;
import com.PelmeRa.utils.DownloadProg;
import com.PelmeRa.utils.FCMAnalytics;
import com.PelmeRa.utils.YBMUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * getExternalFilesDirs, used below to pick the folder for downloaded files, needs API level 19.
 */
@TargetApi(19)
public class DailyStudyMainActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, DailyConst
{
	/**
	 * Set by checkMP3File or makeDailyDB; resourceFileDown reads it, so on every path through
	 * check one of those two runs before it.
	 */
	private DBHelper dbHelper;
	private ListView listview;
	/**
	 * Keys used here: "version" (first date of the stored week), "Restart", one key per week date
	 * holding its status, "date" (week start as an int when the DB was last built) and "down" (1
	 * once every file downloaded).
	 */
	private SharedPreferences prefs;
	
	/**
	 * title, title_bg and title_image are parallel arrays indexed by list position; getCount uses
	 * title.length, so all three must keep the same length, and onItemClick maps positions 0, 1
	 * and 2 in this same order.
	 */
	private String[] title = {"Daily LC", "Daily RC", "Daily VOCA"};
	private int[] title_bg = {R.drawable.selector_daily_main_row1,
			R.drawable.selector_daily_main_row2, R.drawable.selector_daily_main_row3};
	private int[] title_image = {
			R.drawable.daily_main_20, R.drawable.daily_main_21, R.drawable.daily_main_03};
	
	/**
	 * Filled by getXMLData on the worker thread and written to the database by makeDailyDB.
	 */
	private ArrayList<Part_Val> dailydata = new ArrayList<Part_Val>();
	/**
	 * Holds the five WeekInfo entries of the current week; the worker reads entry 0's date, so
	 * makeListData must fill it before checkData starts.
	 */
	private ArrayList<WeekInfo> week_array = new ArrayList<WeekInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.menu_main_layout);
		
		((ImageView)findViewById(R.id.youtube_ment)).setVisibility(View.GONE);
		
		init();
	}
	
	public void onDestory()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Logs a screen view each time the screen comes to the front, not only on first creation.
		FCMAnalytics.FCMDefaultScreenView(this, "데일리학습_main");
		
		// Each onResume builds a fresh banner, so the WebViews from earlier visits are collected
		// first and destroyed only after they are detached from the layout.
		LinearLayout layout = (LinearLayout)findViewById(R.id.banner_web_layout);
		ArrayList<WebView> oldViews = new ArrayList<WebView>();
		for(int i = 0; i < layout.getChildCount(); i++)
			if(layout.getChildAt(i) instanceof WebView) oldViews.add((WebView)layout.getChildAt(i));
		layout.removeAllViews();
		for(WebView old : oldViews) old.destroy();
		// The new banner fills the layout, runs JavaScript, shows no scroll bars or zoom, and
		// starts at 100% scale.
		WebView view = new WebView(this);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		view.setWebViewClient(new BannerViewClient(this));
		view.getSettings().setJavaScriptEnabled(true);
		view.setHorizontalScrollBarEnabled(false);
        view.setVerticalScrollBarEnabled(false);
        view.getSettings().setSupportZoom(false);
		view.loadUrl("http://www.study-server.example/mobile/ets_toeic/eslsad/banner/ETS_bannerA_dailylist.asp");// 배너처리 
		view.setInitialScale(100);
		layout.addView(view);
	}
	
	private void init()
	{
		findViewById(R.id.back_button).setOnClickListener(this);
		((TextView)findViewById(R.id.title_text)).setText("데일리 학습");
		
		// The adapter needs nothing from prefs, so it can be set before the data is prepared.
		listview = (ListView)findViewById(R.id.listview);
		listview.setVerticalScrollBarEnabled(false);
		listview.setAdapter(new ListAdapter(this));
		listview.setOnItemClickListener(this);
		
		// prefs must be loaded before makeListData; makeListData must finish before checkData,
		// because the worker reads week_array.get(0).
		prefs = getSharedPreferences("daly_lc",0);
		makeListData();
		checkData();
	}
	
	private void makeListData()
	{
		// Defaults to "0", so on first run it never equals a real first date and the full reset
		// branch runs.
		String version = prefs.getString("version", "0");
		String[] weekArr = null;
		
		// If weekCalendar throws, a dialog that finishes the activity is shown and week_array
		// stays empty.
		try{
			weekArr = YBMUtil.weekCalendar(null);
		}catch(Exception e){
			AlertDialog.Builder dlg = new AlertDialog.Builder(new ContextThemeWrapper(this,
	    			android.R.style.Theme_Holo_Light_Dialog));
	        dlg.setCancelable(false);
	    	dlg.setMessage("데이터 로드에 실패했습니다. 다시시도해 주세요.");
	    	dlg.setPositiveButton("확인",
	    			new DialogInterface.OnClickListener() 
	        	{
	        		@Override
	        		public void onClick(DialogInterface dialog, int which)
	        		{
	        			finish();
	        		}
	        	});
	        	dlg.show();
	        	return;
		}
		
		if(weekArr != null){
			week_array.clear();
			
			//버전비교해서 결과값을 넣어줄것 name : YYYYMMDD
			if(version.equals(weekArr[0])){
				if(prefs.getInt("Restart", 0) 
						!= 0){
					for(int i=0; i<5; i++){
						WeekInfo info = new WeekInfo();
						info.date = weekArr[i];
						info.day_of_week = YBMUtil.getWeekday2(info.date);
						info.status = YBMUtil.getPrefs(prefs, info.date, 0);
						week_array.add(info);
					}
				}else{
					// Clearing prefs also removes "date" and "down", so the worker then sees date
					// 0 and down 0 and rebuilds everything.
					prefs.edit().clear().commit();
					for(int i=0; i<5; i++){
						WeekInfo info = new WeekInfo();
						info.date = weekArr[i];
						info.day_of_week = YBMUtil.getWeekday2(info.date);
						week_array.add(info);
						YBMUtil.setPrefs(prefs, info.date, info.status);
						if(i == 0)
							YBMUtil.setPrefs(prefs, "version", info.date);
					}
					YBMUtil.setPrefs(prefs, "Restart", 1);
				}
			}else{
				// New week (or first run): wipe prefs, save each of the five dates with the status
				// a new WeekInfo starts with, store the first date as "version" and mark
				// "Restart". weekArr must hold at least five entries.
				prefs.edit().clear().commit();
				for(int i=0; i<5; i++){
					WeekInfo info = new WeekInfo();
					info.date = weekArr[i];
					info.day_of_week = YBMUtil.getWeekday2(info.date);
					week_array.add(info);
					YBMUtil.setPrefs(prefs, info.date, info.status);
					if(i == 0)
						YBMUtil.setPrefs(prefs, "version", info.date);
					YBMUtil.setPrefs(prefs, "Restart", 1);
				}
			}
		}else{
			// A null array shows a dialog with no button, and week_array keeps whatever it held
			// before.
			AlertDialog.Builder dlg = new AlertDialog.Builder(new ContextThemeWrapper(this,
	    			android.R.style.Theme_Holo_Light_Dialog));
    		dlg.setCancelable(false);
        	dlg.setMessage("데이터 구성에 실패했습니다.");
        	dlg.show();
		}
	}
	
	private void checkData()
	{
		// The wait dialog is shown here on the UI thread and closed in check's finally block, so
		// it closes on success, on early returns and on any exception.
		YBMUtil.loadWaitDlg(this);
		
		Thread thread = new Thread(check);
		thread.start();
	}
	
	private Runnable check = new Runnable()
	{
		public void run()
		{
			try
			{
				SharedPreferences pref[] = {
						getSharedPreferences("lc_status",0),
						getSharedPreferences("rc_status",0),
						getSharedPreferences("voca_status",0),
				};
				
				// a new week started: drop the old DB and the study status
				if(prefs.getInt("date",0)<Integer.parseInt(
						week_array.get(0).date))
				{
					Log.i("Daily","DB delete = "+YBMUtil.deleteFile("/data/data/com.PelmeRa.ETSbook/databases/", DBHelper.DB_NAME[3]));
					
					for(int i=0; i<pref.length; i++)
					{
						SharedPreferences.Editor edit = pref[i].edit();
						edit.clear();
						edit.commit();
					}
				}
				
				// Reuse needs the DB file, a finished download ("down" == 1) and no error flag.
				// The && order matters: checkError, which resets the flag when it reads true, runs
				// only when the first two checks pass.
				if(YBMUtil.isLocalDBExist(DailyStudyMainActivity.this, DBHelper.DB_NAME[3]) && prefs.getInt("down", 0) == 1 && !checkError())
				{
					// Rows are present, so only missing files are fetched again; with no rows for
					// parts 0 to 4, the data is rebuilt from the server if a network is available.
					if(checkSQLite()){
						if(!checkMP3File())
						{
							resourceFileDown();
						}
					}else{
						// Any one of Wi-Fi, mobile or WiMAX counts as connected; otherwise a
						// dialog is posted to the UI thread, because this code runs on the worker
						// thread, and its button finishes the activity.
						if(YBMUtil.checkWIFI(DailyStudyMainActivity.this)
								|| YBMUtil.check3G(DailyStudyMainActivity.this) 
								|| YBMUtil.checkWIMAX(DailyStudyMainActivity.this))
						{
							// Order is required: getXMLData fills dailydata, makeDailyDB writes it
							// and sets dbHelper, and resourceFileDown reads the new rows.
							getXMLData();
							makeDailyDB();
							resourceFileDown();
						}else{
							runOnUiThread(new Runnable()
							{
								public void run()
								{
									AlertDialog.Builder dlg = new AlertDialog.Builder(new ContextThemeWrapper(
											DailyStudyMainActivity.this, android.R.style.Theme_Holo_Light_Dialog));
									dlg.setMessage("네트워크에 연결 할 수 없습니다.");
									dlg.setCancelable(false);
									dlg.setPositiveButton("확인",
											new DialogInterface.OnClickListener() 
									{
										public void onClick(DialogInterface dialog,
												int which)
										{
											finish();
										}
									});
									dlg.show();
								}
							});
						}
					}
				}else{
					if(YBMUtil.checkWIFI(DailyStudyMainActivity.this)
							|| YBMUtil.check3G(DailyStudyMainActivity.this) 
							|| YBMUtil.checkWIMAX(DailyStudyMainActivity.this))
					{
						getXMLData();
						makeDailyDB();
						resourceFileDown();
					}else{
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								AlertDialog.Builder dlg = new AlertDialog.Builder(new ContextThemeWrapper(
										DailyStudyMainActivity.this, android.R.style.Theme_Holo_Light_Dialog));
								dlg.setMessage("네트워크에 연결 할 수 없습니다.");
								dlg.setCancelable(false);
								dlg.setPositiveButton("확인",
										new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog,
											int which)
									{
										finish();
									}
								});
								dlg.show();
							}
						});
					}
				}
			}
			catch(Throwable e)
			{
				// Any Throwable, including parse, I/O or SQLite errors, is only logged; the wait
				// dialog still closes in finally.
				YBMUtil.printError(e);
			}
			finally
			{
				YBMUtil.closeWaitDlg();
			}
		}
	};
	
	// true if at least one of the parts 0..4 has rows in the local DB
	private boolean checkSQLite()
	{
		// The database is opened and closed once for each part 0 to 4; part 5 is not checked. The
		// caller has already checked that the DB file exists.
		int flag = 0;
		
		for(int i = 0; i<5; i++)
		{
			SQLiteDatabase sd = SQLiteDatabase.openDatabase("/data/data/com.PelmeRa.ETSbook/databases/DailyStudyDB.db",
					null, SQLiteDatabase.OPEN_READONLY);
			Cursor cs = sd.query("daily_study", null, "part='"+i+"'", null,
					null, null, "_id ASC");
			cs.moveToFirst();
			
			if(cs.getCount()>0)
			{
				flag++;
			}
			cs.close();
			sd.close();
		}
		
		boolean result = flag>0?true:false;
		
		return result;
	}
	
	private boolean checkError()
	{
		// "error" defaults to true, so a missing key counts as an error and forces a rebuild on
		// first run.
		SharedPreferences 
		pref = getSharedPreferences("daily_error", Context.MODE_PRIVATE);
		
		boolean flag = pref.getBoolean("error", true);
		
		// Reading a true flag resets it to false, so one failed fetch forces only one rebuild.
		if(flag) setErrorValue(false);
		
		return flag;
	}
	
	private void setErrorValue(boolean bool)
	{
		SharedPreferences pref =
				getSharedPreferences("daily_error", Context.MODE_PRIVATE);
		
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("error", bool);
		edit.commit();
	}
	
	/**
	 * Returns false as soon as any expected file is missing, and true for an empty result. Each
	 * row's folder is chosen the same way as in resourceFileDown, so the two methods must stay in
	 * step.
	 */
	private boolean checkMP3File()
	{
		boolean flag = true;
		
		dbHelper = new DBHelper(this, 3);
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		
		// Only part 1 to 4 rows with an audio URL are checked; each needs q_num.mp3 in its folder.
		final Cursor cursor = database.query("daily_study", null,
				"part<'5' and part>'0' and audio_path!=''", null, null, null, "_id ASC");
		cursor.moveToFirst();
		
		String path = null;
		
		for(int i = 0; i<cursor.getCount(); i++)
		{
			SharedPreferences sh_Pref = getSharedPreferences("store", Context.MODE_PRIVATE);
			
			// External files folder when mount state is 0 and the "store" choice is 1; otherwise
			// the PART*_PATH constants.
			if(YBMUtil.checkExternalMount() == 0 && 
					YBMUtil.getPrefs(sh_Pref, "value", -1) == 1)
			{
				File path1 = getExternalFilesDirs(null)[0];
			
				switch(cursor.getInt(cursor.getColumnIndex("part")))
				{
				
				// In this branch only part 1 rows also need a .jpg.
				case 1:
					path = path1.toString()+"/ybm/ETSBook/Daily/part1/";
					if(!YBMUtil.isExternalFileExist(DailyStudyMainActivity.this, path+cursor.getInt(
		 					cursor.getColumnIndex("q_num"))+".jpg"))
		 			{
		 				flag = false;
		 			}
					break;
				
				case 2:
					path = path1.toString()+"/ybm/ETSBook/Daily/part2/";
					break;
					
				case 3:
					path = path1.toString()+"/ybm/ETSBook/Daily/part3/";
					break;
					
				case 4:
					path = path1.toString()+"/ybm/ETSBook/Daily/part4/";
					break;
				}
				
			}else{
			
				switch(cursor.getInt(cursor.getColumnIndex("part")))
				{
				
				// In this branch part 1, 3 and 4 rows also need a .jpg. For example, a part 3 row
				// with q_num 7 needs PART3_PATH+"7.jpg" and "7.mp3".
				case 1:
					path = PART1_PATH;
					if(!YBMUtil.isExternalFileExist(DailyStudyMainActivity.this, path+cursor.getInt(
		 					cursor.getColumnIndex("q_num"))+".jpg"))
		 			{
		 				flag = false;
		 			}
					break;
				
				case 2:
					path = PART2_PATH;
					break;
					
				case 3:
					path = PART3_PATH;
					if(!YBMUtil.isExternalFileExist(DailyStudyMainActivity.this, path+cursor.getInt(
		 					cursor.getColumnIndex("q_num"))+".jpg"))
		 			{
		 				flag = false;
		 			}
					break;
					
				case 4:
					path = PART4_PATH;
					if(!YBMUtil.isExternalFileExist(DailyStudyMainActivity.this, path+cursor.getInt(
		 					cursor.getColumnIndex("q_num"))+".jpg"))
		 			{
		 				flag = false;
		 			}
					break;
				}
			}
				
		 	if(!YBMUtil.isExternalFileExist(DailyStudyMainActivity.this, path+cursor.getInt(
		 			cursor.getColumnIndex("q_num"))+".mp3"))
		 	{
		 		flag = false;
		 	}
		 	
		 	cursor.moveToNext();
		}
		
		dbHelper.close();
		database.close();
		cursor.close();
		
		return flag;
	}
	
	private void getXMLData() throws Exception
	{
		// Clears the error flag first, so it ends true only if a request in this run fails.
		setErrorValue(false);
		
		// Pages per endpoint, by the same index as Xml_path: index 0 (voca) and 5 (part5) are
		// fetched five times with day=1..5, the others once with no query, 5+1+1+1+1+5 = 14
		// requests.
		int part_page_Int[] =
			{
				5,
				1,
				1,
				1,
				1,
				5
			};
		
		String Xml_path[] =
			{
	    		"http://www.study-server.example/mobile/ETS_TOEIC/student/XML/daily_voca.asp",
	    		"http://www.study-server.example/mobile/ETS_TOEIC/student/XML/daily_part1.asp",
	    		"http://www.study-server.example/mobile/ETS_TOEIC/student/XML/daily_part2.asp",
	    		"http://www.study-server.example/mobile/ETS_TOEIC/student/XML/daily_part3.asp",
	    		"http://www.study-server.example/mobile/ETS_TOEIC/student/XML/daily_part4.asp",
	    		"http://www.study-server.example/mobile/ETS_TOEIC/student/XML/daily_part5.asp",
			};
		
		InputStream is = null;
 		
 		// dailydata is rebuilt from scratch each run, so an earlier run's rows are never written
 		// twice.
 		dailydata.clear();
 		
 		for(int i = 0; i<Xml_path.length; i++)
 		{
 			for(int j = 0; j<part_page_Int[i]; j++)
 			{
 		 		// Each request has its own try block: a failure sets the error flag and the loop
 		 		// goes on, so the rows that did parse are still written.
 		 		try
 		 		{
 		 			String mUrl;
 		 			
 		 			if(part_page_Int[i] != 1)
 			 		{
 		 				mUrl = Xml_path[i]+"?day="+(j+1);
 			 		}
 			 		else
 			 		{
 			 			mUrl = Xml_path[i];
 			 		}
 		 			
 		 			URL updateURL = new URL(mUrl);
 		 			is = updateURL.openStream();
 		 			
 		 			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
 		 			XmlPullParser xpp = factory.newPullParser();
 		 			
 		 			xpp.setInput(is, "utf-8");
 		 			int eventType = xpp.getEventType();
 		 			
 		 			String tag_name = null;
 		 			Part_Val pv = null;
 		 			
 		 			// START_TAG records the current tag and opens a new Part_Val on "question";
 		 			// TEXT stores text into the field named by the current tag; END_TAG of
 		 			// "question" appends the entry.
 		 			while(eventType != XmlPullParser.END_DOCUMENT)
 		 			{
 		 				switch(eventType)
 		 				{
 		 				
 		 				case XmlPullParser.START_TAG:
 		 					tag_name = xpp.getName();
 		 					
 		 						if(tag_name.equals("question"))
 		 						{
 		 							pv = new Part_Val();
 		 						}
 		 						
 		 					break;
 		 					
 		 				case XmlPullParser.TEXT:
 		 					
 		 					if(tag_name != null)
 		 					{
 		 						if(tag_name.equals("num"))
 		 						{
 		 							// "num" and "correct" must be integer text; anything else
 		 							// throws, and that request is counted as failed.
 		 							pv.q_num = Integer.parseInt(xpp.getText());
 		 						}
 		 						
 		 						else if(tag_name.equals("stn_mp3"))
 		 						{
 		 							pv.audio_path = xpp.getText();
 		 						}
 		 						
 		 						else if(tag_name.equals("stn_img"))
 		 						{
 		 							pv.image_para_path = xpp.getText();
 		 						}
 		 						else if(tag_name.equals("stn_img_translation"))
 		 						{
 		 							pv.image_translation_para_path = xpp.getText();
 		 						}
 		 						
 		 						else if(tag_name.equals("correct"))
 		 						{
 		 							pv.correct = Integer.parseInt(xpp.getText());
 		 						}
 		 						
 		 						else if(tag_name.equals("stn_script"))
 		 						{
 		 							pv.script = xpp.getText();
 		 						}
 		 						
 		 						else if(tag_name.equals("stn_translation"))
 		 						{
 		 							pv.script_tran = xpp.getText();
 		 						}
 		 						
 		 						else if(tag_name.equals("stn_question"))
 		 						{
 		 							pv.ques = xpp.getText();
 		 						}
 		 						
 		 						else if(tag_name.equals("translation"))
 		 						{
 		 							pv.ques_tran = xpp.getText();
 		 						}
 		 						
 		 						else if(tag_name.equals("explain"))
 		 						{
 		 							pv.explain = xpp.getText();
 		 						}
 		 						
 		 						else if(tag_name.equals("stn_voca"))
 		 						{
 		 							// Both "stn_voca" and "voca" fill the same voca field.
 		 							pv.voca = xpp.getText();
 		 						}
 		 						
 		 						else if(tag_name.equals("voca"))
 		 						{
 		 							pv.voca = xpp.getText();
 		 						}
 		 						
 		 						else if(tag_name.equals("ex1"))
 		 						{
 		 							pv.ex1 = xpp.getText();
 		 						}
 		 						
 		 						else if(tag_name.equals("ex2"))
 		 						{
 		 							pv.ex2 = xpp.getText();
 		 						}
 		 						
 		 						else if(tag_name.equals("ex3"))
 		 						{
 		 							pv.ex3 = xpp.getText();
 		 						}
 		 						
 		 						else if(tag_name.equals("ex4"))
 		 						{
 		 							pv.ex4 = xpp.getText();
 		 						}
 		 					}
 		 					
 		 					break;
 		 					
 		 				case XmlPullParser.END_TAG:
 		 					
 		 					tag_name = xpp.getName();
 		 					
 		 					if(tag_name.equals("question"))
 		 					{
 		 						if(pv != null)
 		 						{
 		 							// part is the endpoint index (0 voca, 1 to 5 parts), and
 		 							// day_of_week is the page number, always 1 for single-page
 		 							// endpoints.
 		 							pv.part = i;
 		 							pv.day_of_week = j+1;
 		 							dailydata.add(pv);
 		 							pv = null;
 		 						}
 		 					}
 		 					
 		 					else
 		 					{
 		 						// text after a closing field tag belongs to no field
 		 						tag_name = null;
 		 					}
 		 					
 		 					break;
 		 				}
 		 				
 		 				eventType = xpp.next();
 		 			}
 					      
 		    		is.close();
 		 		}
 		 		catch(Exception e)
 		 		{
 		 			setErrorValue(true);
 		 			e.printStackTrace();
 		 		}
 		 		finally
 		 		{
 		 			if(is != null) try { is.close(); } catch(Exception e) {}
 		 		}
 			}
     	}
	}
	
	
	private void makeDailyDB() 
	{
		// Deleting the file first means the helper starts from an empty database, so the inserts
		// never sit next to old rows.
		Log.i("Daily","DB delete = "+YBMUtil.deleteFile("/data/data/com.PelmeRa.ETSbook/databases/", DBHelper.DB_NAME[3]));
		dbHelper = new DBHelper(this, 3);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		ContentValues value = new ContentValues();
		Part_Val temp;
		
		for(int i = 0; i<dailydata.size(); i++)
		{
			temp = dailydata.get(i);
			value.clear();
			
			value.put("q_num", temp.q_num);
			value.put("day_of_week", temp.day_of_week);
			value.put("part", temp.part);
			value.put("script", temp.script);
			value.put("script_tran", temp.script_tran);
			value.put("audio_path", temp.audio_path);
			value.put("image_para_path", temp.image_para_path);
			value.put("image_translation_para_path", temp.image_translation_para_path);
			// para and answer are never set by getXMLData, so they keep the values a new Part_Val
			// starts with.
			value.put("para", temp.para);
			value.put("voca", temp.voca);
			value.put("ques", temp.ques);
			value.put("ques_tran", temp.ques_tran);
			value.put("ex1", temp.ex1);
			value.put("ex2", temp.ex2);
			value.put("ex3", temp.ex3);
			value.put("ex4", temp.ex4);
			value.put("explain", temp.explain);
			value.put("correct", temp.correct);
			value.put("answer", temp.answer);
			
			database.insert("daily_study", null, value);
		}
		
		// Marks the DB as current for this week; the worker's date check reads this value.
		YBMUtil.setPrefs(prefs, "date", Integer.parseInt(week_array.get(0).date));
	}

	/**
	 * Downloads the audio, image and translation image of every part 1 to 4 row. It stops at the
	 * first shortage of space (message 0) or at a size mismatch (message 1).
	 */
	private void resourceFileDown() 
	{
		SharedPreferences.Editor editor = prefs.edit();
		// "down" is 0 while files are being downloaded and becomes 1 only after every row is done,
		// so an interrupted run fails the reuse check next time.
		editor.putInt("down", 0);
		editor.commit();

		// Removes earlier files so that only this week's downloads remain.
		YBMUtil.deleteFolder(SD_PATH);//잔재남지않게끔 폴더 삭제
		
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		
		Cursor cursor = database.query("daily_study", null, "part<'5' and part>'0'", null, null, null, "_id ASC");
		cursor.moveToFirst();
		
		String path = null;

		int count = cursor.getCount();
		for(int i = 0; i<count; i++)
		{
			SharedPreferences sh_Pref = getSharedPreferences("store", Context.MODE_PRIVATE);
			
			if(YBMUtil.checkExternalMount() == 0 && 
					YBMUtil.getPrefs(sh_Pref, "value", -1) == 1)
			{
				File path1 = getExternalFilesDirs(null)[0];
			
				switch(cursor.getInt(cursor.getColumnIndex("part")))
				{
				
				case 1:
					path = path1.toString()+"/ybm/ETSBook/Daily/part1/";
					break;
				
				case 2:
					path = path1.toString()+"/ybm/ETSBook/Daily/part2/";
					break;
					
				case 3:
					path = path1.toString()+"/ybm/ETSBook/Daily/part3/";
					break;
					
				case 4:
					path = path1.toString()+"/ybm/ETSBook/Daily/part4/";
					break;
				}
				
			}else{
			
				switch(cursor.getInt(cursor.getColumnIndex("part")))
				{
				case 1:
					path = PART1_PATH;
					break;
					
				case 2:
					path = PART2_PATH;
					break;
					
				case 3:
					path = PART3_PATH;
					break;
					
				case 4:
					path = PART4_PATH;
					break;
				}
			}
			
			String CheckNull = cursor.getString(cursor.getColumnIndex("audio_path"));
			
			// Each file is fetched only when its URL is non-empty; images must also end with
			// "jpg". For a part 2 row with q_num 12 that has only audio, the only file is
			// path+"12.mp3".
			if(CheckNull != null && !CheckNull.equals(""))
			{
				String save = cursor.getInt(cursor.getColumnIndex("q_num"))+".mp3";
				DownloadProg down = new DownloadProg(this, CheckNull, path, save);
				down.connection();
				
				// Free space is checked after connecting and before transferring; a negative
				// result stops the whole run, and "down" stays 0.
				if(YBMUtil.getAvailableExternalMemorySize(this,
						YBMUtil.getPrefs(getSharedPreferences("store", Context.MODE_PRIVATE), "value", -1)) < 0)
				{
					handler.sendEmptyMessage(0);
					
					cursor.close();
					database.close();
					dbHelper.close();
					return;
				}
				
				down.downloadFlag = true;
				down.downloading(null);
				
				// down.max is compared with the saved file's length; a mismatch means a partial
				// download, and the run stops.
				if(down.max != YBMUtil.getFileLength(path+save))
				{
					handler.sendEmptyMessage(1);
					
					cursor.close();
					database.close();
					dbHelper.close();
					return;
				}
			}
			
			CheckNull = cursor.getString(cursor.getColumnIndex("image_para_path"));
			
			if(CheckNull != null && !CheckNull.equals("") && CheckNull.endsWith("jpg"))
			{
				String save = cursor.getInt(cursor.getColumnIndex("q_num"))+".jpg";
				DownloadProg down = new DownloadProg(this, CheckNull, path, save);
				down.connection();
				
				if(YBMUtil.getAvailableExternalMemorySize(this,
						YBMUtil.getPrefs(getSharedPreferences("store", Context.MODE_PRIVATE), "value", -1)) < 0)
				{
					handler.sendEmptyMessage(0);
					
					cursor.close();
					database.close();
					dbHelper.close();
					return;
				}
				
				down.downloadFlag = true;
				down.downloading(null);
				
				if(down.max != YBMUtil.getFileLength(path+save))
				{
					handler.sendEmptyMessage(1);
					
					cursor.close();
					database.close();
					dbHelper.close();
					return;
				}
			}
			
			CheckNull = cursor.getString(cursor.getColumnIndex("image_translation_para_path"));
			
			if(CheckNull != null && !CheckNull.equals("") && CheckNull.endsWith("jpg"))
			{
				// The translation image is saved beside the main image as q_num_translation.jpg.
				String save = cursor.getInt(cursor.getColumnIndex("q_num"))+"_translation.jpg";
				DownloadProg down = new DownloadProg(this, CheckNull, path, save);
				down.connection();
				
				if(YBMUtil.getAvailableExternalMemorySize(this,
						YBMUtil.getPrefs(getSharedPreferences("store", Context.MODE_PRIVATE), "value", -1)) < 0)
				{
					handler.sendEmptyMessage(0);
					
					cursor.close();
					database.close();
					dbHelper.close();
					return;
				}
				
				down.downloadFlag = true;
				down.downloading(null);
				
				if(down.max != YBMUtil.getFileLength(path+save))
				{
					handler.sendEmptyMessage(1);
					
					cursor.close();
					database.close();
					dbHelper.close();
					return;
				}
			}
			cursor.moveToNext();
		}
		
		// Reached only when no row returned early.
		editor.putInt("down", 1);
		editor.commit();
		
		cursor.close();
		database.close();
		dbHelper.close();
	}
	
	private void goLC()
	{
		Intent intent = new Intent(this, DailyStudyActivity_LC_Main.class);
		startActivity(intent);
	}
	
	private void goRC()
	{
		Intent intent = new Intent(this, DailyStudyActivity_RC_Main.class);
		startActivity(intent);
	}

	private void goVOCA()
	{
		Intent intent = new Intent(this, DailyStudyActivity_VOCA_Main.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.back_button:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Positions follow the order of the title array.
		switch(position)
		{
		case 0:
			goLC();
			break;
		case 1:
			goRC();
			break;
		case 2:
			goVOCA();
			break;
		}
	}
	
	/**
	 * Builds the three menu rows from the parallel arrays and reuses inflated rows through a
	 * holder kept in each view's tag.
	 */
	private class ListAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private Container container;
		
		ListAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}
		
		public int getCount()
		{
			return title.length;
		}

		public Object getItem(int position)
		{
			return title[position];
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			if(convertView == null)
			{
				container = new Container();
				convertView = inflater.inflate(R.layout.vod_main_row, null);
				
				container.iv = (ImageView)convertView.findViewById(R.id.book_image);
				container.tv = (TextView)convertView.findViewById(R.id.book_name_text);
				container.tv.setTypeface(mTypeface);
                container.tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                
				convertView.setTag(container);
			}
			else
			{
				container = (Container)convertView.getTag();
			}
			
			// Background, icon and text are set on every call, because a recycled row may still
			// show another position's resources.
			convertView.setBackgroundResource(title_bg[position]);
			container.iv.setBackgroundResource(title_image[position]);
			container.tv.setText(title[position]);
			
			return convertView;
		}
		
		class Container
		{
			ImageView iv;
			TextView tv;
		}
	}
	
	/**
	 * Created with the activity on the main thread, so messages sent from the worker are handled
	 * there, where dialogs can be shown. what 0 means low storage and what 1 means a failed
	 * download; any other value gets no message text.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			AlertDialog.Builder dlg = new AlertDialog.Builder(new ContextThemeWrapper(
					DailyStudyMainActivity.this, android.R.style.Theme_Holo_Light_Dialog));
			dlg.setCancelable(false);
			dlg.setPositiveButton("확인", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					try
					{
						// Deleting the files and setting "date" to 0 makes the next launch treat
						// the DB as stale, delete it and the study statuses, and rebuild
						// everything.
						YBMUtil.deleteFolder(DailyConst.SD_PATH);
						YBMUtil.setPrefs(prefs, "date", 0);
					}
					catch(Exception e){}
					
					finish();
				}
			});
			
			switch(msg.what)
			{
			case 0:
				dlg.setMessage("SD카드 용량이 부족합니다. 용량 확보후 다시 시도해 주세요.");
				break;
			
			case 1:
				dlg.setMessage("다운로드 도중 문제가 발생했습니다. 네트워크 상태를 확인해 주세요.");
				break;
			}
			
			dlg.show();
		};
	};
}
