/*
 * Activity that searches exam centers for one of two exam types and lists them; the type comes
 * from the "type" intent extra. A search runs a parsing Runnable on a new thread. That Runnable
 * sends the trimmed search box text to a web endpoint, pull-parses the XML reply into CenterInfo
 * records, closes the stream and connection, and then sends SEARCH_OK or SEARCH_FAILED to a
 * Handler that switches the screen between the list and a message. The TOEIC path hands its
 * records over through the shared schoollist, which its adapter wraps. The SW path sorts records
 * into a TreeSet, copies them to the info array and builds a new adapter. A side menu, shown over
 * a dimming view, opens the app's other screens and closes this one.
 */
package com.PelmeRa.SWZone;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.PelmeRa.ETSbook.R;
import com.PelmeRa.Manager.GoManager;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.CenterInfo;
import com.PelmeRa.utils.CenterListAdapter;
import com.PelmeRa.utils.FCMAnalytics;
import com.PelmeRa.utils.WebUtil;
import com.PelmeRa.utils.YBMUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CenterSearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Shown by the TOEIC adapter built in init, and changed only on the main thread by the
	 * Runnable that the TOEIC search posts.
	 */
	ArrayList<CenterInfo> schoollist;
	/**
	 * Array behind the adapter for SW results; it is set on the worker thread and is null after a
	 * failed SW search.
	 */
	private CenterInfo[] info;
	CenterListAdapter adapter;
	private ImageView searchButton;
	private EditText searchbox;
	private ListView listview;
	private TextView message;
	private ImageView typeselect;
	private LinearLayout typelayout;
	private Button areatypeBtn;
	private Button schooltypeBtn;
	
	/**
	 * Read once from the intent in init; it picks the title, the menu drawables, the screen name
	 * logged in onResume and which parser runs.
	 */
	private int currentType = 0;	//0 : TOEIC,   1 : SW
	public static final int TYPE_TOEIC = 0;
	public static final int TYPE_SW =1;
	
	private final int SEARCH_OK = 0;
	private final int SEARCH_FAILED = 1;
	
	/**
	 * Sent as the "kind" factor of TOEIC searches, and switched between "school" and "area" by the
	 * type picker buttons.
	 */
	private String searchtype = "school";
	
	private Handler mHandler;
	
	/**
	 * Name-ordered set, reused by every SW search and cleared before each parse.
	 */
	private TreeSet<CenterInfo> set;
	
	/**
	 * Orders centers by name with String.compareTo, so the list comes out in ascending name order.
	 * TreeSet drops an element whose compare returns 0, so of two groups with the same name only
	 * the first one parsed is kept.
	 */
	class Ascending implements Comparator<CenterInfo>{
		public int compare(CenterInfo o1, CenterInfo o2){
        	if(o1 instanceof CenterInfo && o2 instanceof CenterInfo){
        		CenterInfo c1 = (CenterInfo)o1;
        		CenterInfo c2 = (CenterInfo)o2;
            	String centername1 = c1.getCentername();
            	String centername2 = c2.getCentername();
            	return centername1.compareTo(centername2);
        	}else{
        		return -1;
        	}
		}
	}
	
	public CenterSearchActivity(){
		schoollist = new ArrayList<CenterInfo>();
		set = new TreeSet<CenterInfo>(new Ascending());
		// The Handler is created in the constructor, so it binds to the looper of the thread that
		// builds the activity, and its messages run setSearchOKState or setSearchFailedState
		// there.
		mHandler = new Handler(){
			 @Override
	          public void handleMessage(Message msg) {
	               //UI를 변경하는등의 작업
	              switch(msg.what){
	              case SEARCH_OK:
	            	  setSearchOKState();
	            	  break;
	              case SEARCH_FAILED:
	            	  setSearchFailedState();
	            	  break;
	              }
	    	 }
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.center_list_layout);
		init();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Logs a screen view named after the exam type read in init.
		if(currentType == TYPE_TOEIC)
			FCMAnalytics.FCMDefaultScreenView(this, "토익존_고사장찾기");
		else
			FCMAnalytics.FCMDefaultScreenView(this, "토익스피킹존_시험센터찾기");
	}
	
	private void init(){
		
		// Tapping the dimming overlay closes the open menu.
		findViewById(R.id.disable_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrHideMenu();
			}
		});
		
		// Defaults to 0, the TOEIC type, when the extra is absent.
		currentType = getIntent().getIntExtra("type", 0);
		
		Button home = (Button)this.findViewById(com.ixlefen.sdk.R.id.home);
		home.setOnClickListener(this);
		
		searchButton = (ImageView)this.findViewById(com.ixlefen.sdk.R.id.search_button);
		searchButton.setBackgroundResource(R.drawable.btn_searching);
		searchButton.setOnClickListener(this);
		
		Button btn = (Button)findViewById(R.id.menu_button);
		btn.setOnClickListener(this);
		
		Button goscore = (Button)findViewById(R.id.goscore);
		goscore.setOnClickListener(this);
		Button gotimer = (Button)findViewById(R.id.gotimer);
		gotimer.setOnClickListener(this);
		Button goreceipt = (Button)findViewById(R.id.goreceipt);
		goreceipt.setOnClickListener(this);
		Button gocalendar = (Button)findViewById(R.id.gocalendar);
		gocalendar.setOnClickListener(this);
		// gocenter gets no listener; it only marks the current screen in the menu.
		Button gocenter = (Button)findViewById(R.id.gocenter);
		Button gonotice = (Button)findViewById(R.id.gonotice);
		gonotice.setOnClickListener(this);
		
		searchbox = (EditText)findViewById(R.id.searchbox);
		// Any editor action starts a search, without the two-character check that the search
		// button applies.
		searchbox.setOnEditorActionListener( new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				searchCenter();
				return true;
			}
		});
		
		
		listview = (ListView)findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		// The list stays hidden until a search reports SEARCH_OK.
		listview.setVisibility(View.GONE);
		
		message = (TextView)findViewById(com.ixlefen.sdk.R.id.message);
		
		if(currentType == TYPE_TOEIC){
			TextView title = (TextView)this.findViewById(com.ixlefen.sdk.R.id.title);
			title.setText("토익 고사장 찾기");
			message.setText("지역명 또는 고사장명으로 검색할 수 있습니다.");
			message.setVisibility(View.VISIBLE);
			typeselect = (ImageView)findViewById(R.id.search_type_button);
			typeselect.setOnClickListener(this);
			typeselect.setBackgroundResource(R.drawable.sc_school);
			typelayout = (LinearLayout)findViewById(R.id.typelayout);
			schooltypeBtn = (Button)findViewById(R.id.schooltype);
			schooltypeBtn.setOnClickListener(this);
			areatypeBtn = (Button)findViewById(R.id.areatype);
			areatypeBtn.setOnClickListener(this);
			
			// Built once over the shared list, so each TOEIC search only refills schoollist and
			// never makes a new adapter.
			adapter = new CenterListAdapter(this, schoollist);
			
			goscore.setBackgroundResource(R.drawable.selector_toeiczone_menu1);
			gotimer.setBackgroundResource(R.drawable.selector_toeiczone_menu2);
			goreceipt.setBackgroundResource(R.drawable.selector_toeiczone_menu3);
			gocalendar.setBackgroundResource(R.drawable.selector_toeiczone_menu4);
			gocenter.setBackgroundResource(R.drawable.toeiczone_menu5_select);
			gonotice.setBackgroundResource(R.drawable.selector_toeiczone_menu6);
		
		}
		else{
			TextView title = (TextView)this.findViewById(com.ixlefen.sdk.R.id.title);
			title.setText("시험센터 찾기");
			
			goscore.setBackgroundResource(R.drawable.selector_swzone_menu1);
			gotimer.setBackgroundResource(R.drawable.selector_swzone_menu2);
			goreceipt.setBackgroundResource(R.drawable.selector_swzone_menu3);
			gocalendar.setBackgroundResource(R.drawable.selector_swzone_menu4);
			gocenter.setBackgroundResource(R.drawable.swzone_menu5_select);
			gonotice.setBackgroundResource(R.drawable.selector_swzone_menu6);
			
			// SW results load at once, with the search box text still as the layout sets it.
			searchCenter();
		}
	}

	
	/**
	 * Hides the keyboard, shows the wait dialog and starts a fresh thread for the current type;
	 * the Runnable's finally block closes the dialog whatever the outcome.
	 */
	private void searchCenter(){
		
		YBMUtil.hideSoftKeyboard(this, searchbox);
		Thread thread;
				
		YBMUtil.loadWaitDlg(this);
				
		if(currentType == TYPE_TOEIC)
			thread = new Thread(getToeicCenter);
		else
			thread = new Thread(getSWCenter);
		
		thread.start();
		
	}
	
	private Runnable getToeicCenter = new Runnable()
	{
		public void run()
		{
			// This variable is reset to null after each finished record, so a TEXT event outside a
			// schoolSearch element is dropped.
			CenterInfo info = null;
			final ArrayList<CenterInfo> results = new ArrayList<CenterInfo>();
			String currentTag = null;
			WebUtil web = null;
			InputStream is = null;
			try{
				web = new WebUtil();
				web.setFactor("kind", searchtype);
				web.setFactor("searchkey", searchbox.getText().toString().trim());
				is = web.getStream("https://appexam.ybmnet.co.kr/mobileapp/toeic_school_search.asp");
				
				/***** PULL 파싱 초기화 *****/
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser xpp = factory.newPullParser();
				xpp.setInput(is, "UTF-8");
				// Records are collected in a local list that the main thread copies into
				// schoollist when the search ends.
				int eventType = xpp.getEventType();
				/***** PULL 파싱 초기화 *****/
				
				while(eventType != XmlPullParser.END_DOCUMENT) {
					switch(eventType) {
						case XmlPullParser.START_DOCUMENT:
						break;
			
						case XmlPullParser.START_TAG:
							currentTag = xpp.getName();
							// Each schoolSearch element starts a new record, which its child tags
							// then fill through TEXT events.
							if(currentTag.equals("schoolSearch")) {
								info = new CenterInfo();
							}
						break;
			
						case XmlPullParser.END_TAG:
							currentTag = xpp.getName();
							if(currentTag.equals("schoolSearch") && info != null) {
								results.add(info);
								info = null;
							}
							// Clearing the tag stops whitespace text between elements from being
							// written into the field of the tag that just closed.
							currentTag = null;
						break;
			
						case XmlPullParser.TEXT:
							if(info == null || currentTag == null)
								break;
							
							// Tags are matched by exact name, and text under any other tag is
							// ignored. For example, text under schoolname becomes the center name.
							if(currentTag.equals("times")) {
								info.setTimes(xpp.getText());
							}
							else if(currentTag.equals("examdate")) {
								info.setExamdate(xpp.getText());
							}
							else if(currentTag.equals("schoolcode")) {
								info.setCentercode(xpp.getText());
							}
							else if(currentTag.equals("areaname")) {
								info.setAreaname(xpp.getText());
							}
							else if(currentTag.equals("schoolname")) {
								info.setCentername(xpp.getText());
							}
							else if(currentTag.equals("addr")){
								info.setAddr(xpp.getText());
							}
							else if(currentTag.equals("receipt")){
								info.setReceipt(xpp.getText());
							}
							else if(currentTag.equals("area")){
								// "area" is not stored
							}
						break;
			
						default:
						break;
					}
					
					eventType = xpp.next();
				};
			}
			catch(Throwable e){
				YBMUtil.printError(e);
			}
			finally{
				// Runs on success and on any Throwable, so a network or parse failure still closes
				// the resources and the dialog, and ends in SEARCH_FAILED with an empty list.
				closeConnection(is, web);
				YBMUtil.closeWaitDlg();
				// The copy is posted before the status message, and the Handler handles both in
				// order on its thread, so schoollist is refilled before setSearchOKState attaches
				// the adapter. For example, 3 parsed records leave the list holding 3 when
				// SEARCH_OK arrives.
				mHandler.post(new Runnable(){
					public void run(){
						schoollist.clear();
						schoollist.addAll(results);
					}
				});
				if(results.size() > 0)
					mHandler.sendEmptyMessage(SEARCH_OK);
				else
					mHandler.sendEmptyMessage(SEARCH_FAILED);
			}
		}
	};
	
	private Runnable getSWCenter = new Runnable()
	{
		public void run()
		{
			String currentTag = null;
			WebUtil web = null;
			InputStream is = null;
			try{
				web = new WebUtil();
				// The SW search always sends "group" as kind; searchtype only matters for TOEIC.
				web.setFactor("kind", "group");
				web.setFactor("searchkey", searchbox.getText().toString().trim());
				is = web.getStream("https://exam.pelmera.com/mobileapp/swt_group_search.asp");
				
				/***** PULL 파싱 초기화 *****/
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser xpp = factory.newPullParser();
				xpp.setInput(is, "UTF-8");
				// Clearing here, after the stream has opened, drops the previous results. If
				// opening fails, the set keeps them, but the catch sets info to null.
				set.clear();
				int eventType = xpp.getEventType();
				/***** PULL 파싱 초기화 *****/
				
				CenterInfo info = null;
				while(eventType != XmlPullParser.END_DOCUMENT) {
					switch(eventType) {
						case XmlPullParser.START_DOCUMENT:
						break;
			
						case XmlPullParser.START_TAG:
							currentTag = xpp.getName();
							if(currentTag.equals("group")) {
								info = new CenterInfo();
							}
						break;
			
						case XmlPullParser.END_TAG:
							currentTag = xpp.getName();
							if(currentTag.equals("group") && info != null) {
								// Added through the name comparator, so records stay sorted and
								// records with a duplicate name are dropped.
								set.add(info);
								info = null;
							}
							currentTag = null;
						break;
			
						case XmlPullParser.TEXT:
							if(info == null || currentTag == null)
								break;
							
							if(currentTag.equals("areaname")) {
								info.setAreaname(xpp.getText());
							}
							else if(currentTag.equals("groupid")) {
								info.setCentercode(xpp.getText());
							}
							else if(currentTag.equals("groupname")) {
								info.setCentername(xpp.getText());
							}
							else if(currentTag.equals("addr1")){
								info.setAddr(xpp.getText());
							}
						break;
			
						default:
						break;
					}
					
					eventType = xpp.next();
				};
				
				// Sized to the set, so toArray fills the array exactly, in ascending name order.
				// An empty reply gives a zero-length array and therefore SEARCH_FAILED.
				CenterSearchActivity.this.info = new CenterInfo[set.size()];
				set.toArray(CenterSearchActivity.this.info);
				
				// A new adapter is made for each SW search, and it is attached only when SEARCH_OK
				// reaches setSearchOKState.
				adapter = new CenterListAdapter(CenterSearchActivity.this, CenterSearchActivity.this.info);
			}
			catch(Throwable e){
				YBMUtil.printError(e);
				CenterSearchActivity.this.info = null;
			}
			finally{
				closeConnection(is, web);
				YBMUtil.closeWaitDlg();
				// The array is null until an SW parse completes and after any failed search, so a
				// failure always reports SEARCH_FAILED.
				if(CenterSearchActivity.this.info != null && CenterSearchActivity.this.info.length > 0)
					mHandler.sendEmptyMessage(SEARCH_OK);
				else
					mHandler.sendEmptyMessage(SEARCH_FAILED);
			}
		}
	};
	
	/**
	 * Closes the stream and then disconnects, each in its own try, so a failure on one still lets
	 * the other run. Null arguments, as when the request failed early, are skipped.
	 */
	private void closeConnection(InputStream is, WebUtil web){
		try{
			if(is != null)
				is.close();
		}
		catch(Throwable e){
			YBMUtil.printError(e);
		}
		try{
			if(web != null)
				web.disconnect();
		}
		catch(Throwable e){
			YBMUtil.printError(e);
		}
	}
	
	private void setSearchFailedState(){
		message.setText("검색결과가 없습니다.");
		message.setVisibility(View.VISIBLE);
		listview.setVisibility(View.GONE);
	}
	
	/**
	 * Attaches whatever adapter is current: for TOEIC the one made in init, for SW the one built
	 * by the last successful parse.
	 */
	private void setSearchOKState(){
		listview.setAdapter(adapter);
		
		message.setVisibility(View.GONE);
		listview.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Used only with the TOEIC layout, because typelayout is looked up only in that branch of
	 * init.
	 */
	private void showTypeSelect(boolean show){
		if(show)
			typelayout.setVisibility(View.VISIBLE);
		else
			typelayout.setVisibility(View.GONE);
	}

	public void onClick(View v) {
		switch(v.getId()){
		case com.ixlefen.sdk.R.id.search_button:
			// Requires at least two characters after trimming; otherwise a dialog asks for more
			// and no search runs.
			if(searchbox.getText().toString().trim().length() > 1){
				searchCenter();
			}
			else{
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
				builder.setMessage("검색어를 2글자 이상 입력해 주십시오.");
				builder.setPositiveButton("확인", null);
				builder.show();
			}
			break;
		case R.id.search_type_button:
			showTypeSelect(true);
			break;
		case R.id.schooltype:
			showTypeSelect(false);
			// Only changes the kind for the next search and does not search again.
			searchtype = "school";
			typeselect.setBackgroundResource(R.drawable.sc_school);
			break;
		case R.id.areatype:
			showTypeSelect(false);
			searchtype = "area";
			typeselect.setBackgroundResource(R.drawable.sc_area);
			break;
		case com.ixlefen.sdk.R.id.home:
			finish();
			break;
		case R.id.menu_button:
			showOrHideMenu();
			break;
		// Each menu target opens the screen for the current exam type and then finishes this
		// activity.
		case R.id.goscore:
			if(currentType == TYPE_TOEIC)
				GoManager.goToeicScoreManage(this);
			else
				GoManager.goSWScoreManage(this);
			finish();
			break;
		case R.id.gotimer:
			if(currentType == TYPE_TOEIC)
				GoManager.goToeicTimer(this);
			else
				GoManager.goSWTimer(this);
			finish();
			break;
		case R.id.goreceipt:
			if(currentType == TYPE_TOEIC)
				GoManager.goToeicReceipt(this);
			else
				GoManager.goSWReceipt(this);
			finish();
			break;
		case R.id.gocalendar:
			if(currentType == TYPE_TOEIC)
				GoManager.goToeicCalendar(this);
			else
				GoManager.goSWCalendar(this);
			finish();
			break;
		case R.id.gonotice:
			if(currentType == TYPE_TOEIC)
				GoManager.goNotice(this, getString(R.string.toeic_notice_url), 1);
			else
				GoManager.goNotice(this, getString(R.string.sw_notice_url), 0);
			finish();
			break;
		}
	}
	
	/**
	 * Uses the overlay's visibility as the menu state. Opening shows both views and hides the
	 * keyboard. Closing slides the menu out and makes the overlay invisible, which the next check
	 * still treats as closed.
	 */
	private void showOrHideMenu(){
		View disable = findViewById(R.id.disable_view);
		LinearLayout menulayout = (LinearLayout)findViewById(R.id.menu_layout);
		
		if(disable.getVisibility() != View.VISIBLE){
			disable.setVisibility(View.VISIBLE);
			menulayout.setVisibility(View.VISIBLE);
			
			InputMethodManager imm =  (InputMethodManager) this
					.getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchbox.getWindowToken(), 0);
		}
		else{
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
			menulayout.setAnimation(anim);
			
			disable.setVisibility(View.INVISIBLE);
			menulayout.setVisibility(View.GONE);
			
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// Back first closes an open menu, and finishes the activity only when the menu is
			// already closed.
			if(findViewById(R.id.disable_view).getVisibility() == View.VISIBLE)
				showOrHideMenu();
			else
				finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Item taps do nothing here.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {}

}
