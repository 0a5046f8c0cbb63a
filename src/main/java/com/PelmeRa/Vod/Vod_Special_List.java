/*
 * Shows one list of special lecture videos, chosen by the integer "type" extra, and lets the user
 * open, download, play or resume each entry. onCreate picks the layout and init wires the header,
 * links and side menu; getVodList then runs a worker that fetches an XML list for the type, parses
 * it into array and reconciles it with stored files before handler message 0 attaches ListAdapter.
 * For link-only types a tap opens the entry's link; for the others a per-entry status kept in
 * preferences under CID + "status" (0 to 3) decides whether a tap offers a download, plays,
 * resumes or asks to replay. Two download paths exist: the SDK's DownLoadTask, whose listener
 * callbacks update status and post a dialog through hShowReListAlertDialog, and downloadVod on a
 * worker thread whose progress the handler polls. Player results return through onActivityResult,
 * which credits status and position to currentCID, so a tap must set that field before any player
 * starts.
 */
package com.PelmeRa.Vod;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.PelmeRa.DRM.Cryptographer;
import com.PelmeRa.ETSbook.BookStudyActivity_Coverflow;
import com.PelmeRa.ETSbook.R;
import com.PelmeRa.Manager.GoManager;
import com.PelmeRa.Manager.MenuManager;
import com.PelmeRa.utils.BannerViewClient;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.YBMUtil;
import com.ixlefen.adapter.DownloadAdapter;
import com.ixlefen.aquaplayer.player.AquaWebPlayer;
import com.ixlefen.aquasdk.AquaGlobal;
import com.ixlefen.player.util.Logger;
import com.ixlefen.player.util.Preferences;
import com.ixlefen.player.util.QueBase;
import com.ixlefen.sdk.dao.Content;
import com.ixlefen.sdk.dao.Customer;
import com.ixlefen.sdk.dao.DownLoadContext;
import com.ixlefen.sdk.manager.CDNContentManager;
import com.ixlefen.sdk.manager.CDNLMSManager;
import com.ixlefen.sdk.manager.CDNSystemManager;
import com.ixlefen.sdk.util.DownLoadInfo;
import com.ixlefen.sdk.util.DownLoadTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Vod_Special_List extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, DownloadAdapter.ContentListener,DownLoadTask.DownloadListener{

	/**
	 * Set to the most recently created instance in onCreate and handed out by getContentActivity,
	 * so other code can reach the activity without holding a reference.
	 */
	protected static Vod_Special_List contentActivity;
	private Context context;
	protected Resources res;

	private CDNSystemManager sysManager;
	private CDNContentManager conManager;
	private CDNLMSManager lmsManager;
	private QueBase queBase;

	DownLoadTask myTask;
	/**
	 * Holds the last DownLoadInfo built by sample_download or sample_download2.
	 */
	public DownLoadInfo info;

	int curDownIndex;
	int totalCheck;

	protected String ERROR_TAG = "<so>CDN</so>";
	protected int DOWNLOAD_ACTIVITY = 1;
	protected int WEB_PLAYER = 2;
	protected int CONTENT_ACTIVITY = 3;
	protected int DEVICE_ACTIVITY = 4;
	protected int APP_PLAYER = 5;
	protected int CONTENT_INFO = 6;
	protected int APP_LUNCHER = 7;
	protected int APP_SCHEME = 8;
	protected int PLAYLIST_ACTIVITY = 9;

	protected boolean isERROR = false;
	/**
	 * onCreate points this at "PrefName", but init reassigns it to "vod_info" before any list
	 * load, so every status key (CID + "status") and position key (bare CID) read or written later
	 * lives in "vod_info".
	 */
	private SharedPreferences prefs;
	private ProgressDialog pDialog;
	private DownloadAdapter DLadapter;
	private int vod_type;
	private int menu_type;
	private Content conInfo;
	private ListView listview;
	/**
	 * Entries of the current list, filled by getlist on a worker thread and read by ListAdapter
	 * and onItemClick on the main thread; a list view position is the index into this list.
	 */
	private ArrayList<VODList> array = new ArrayList<VODList>();
	private ListAdapter adapter;
	private String book_isbn;
	AlertDialog alertDialog;

	public static Vod_Special_List getContentActivity() {
		return contentActivity;
	}

	/**
	 * Called when an SDK download finishes: marks the content as downloaded (status 1), posts the
	 * completion dialog through hShowReListAlertDialog so it is built on the main thread, and
	 * removes the entry from the shared queue. Pressing OK in that dialog reloads the list, which
	 * redraws the status icons.
	 */
	public void completeDownloadListener(int arg0, DownLoadInfo info) {
		setStatus(info.getcId(), 1);
		Message msg = new Message();
		msg.obj = "다운로드가 완료되었습니다.";
		msg.arg1 = 0;
		hShowReListAlertDialog.sendMessage(msg);
		getQueBase().cancel(info);

	}

	public void completeDownloadListener() {
	}

	/**
	 * Failure callback: removes the file at the path given by info.toString() when it is a regular
	 * file, takes the entry out of the queue and posts a failure dialog whose OK button reloads
	 * the list. Errors while deleting are swallowed so the queue cleanup and the dialog still
	 * happen.
	 */
	public void errorDownloadListener(int arg0, DownLoadInfo info) {

		String sdp = info.toString();
		File file = new File(sdp);
		try {
			if (file.isFile() && file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
		}

		getQueBase().cancel(info);
		Message msg = new Message();
		msg.obj = "다운로드에 실패했습니다.";
		msg.arg1 = 0;
		hShowReListAlertDialog.sendMessage(msg);
	}

	/**
	 * Keeps at most one list dialog on screen; a null or already hidden dialog is left alone.
	 */
	private void closeAlertDialog() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}

	/**
	 * Shows the message in a title-less dialog whose single OK button calls getVodList, so each
	 * completion, failure or load error is followed by a fresh fetch once the user confirms.
	 */
	private void ShowReListAlertDialog(String msg, boolean isDownload) {
		closeAlertDialog();
		alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog)).create();

		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setMessage(msg);
		alertDialog.setButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				getVodList();
			}
		});
		alertDialog.show();
	}

	/**
	 * Created with the activity, so it is bound to the main thread's looper; worker threads and
	 * SDK callbacks send it a message whose obj is the text to show.
	 */
	private Handler hShowReListAlertDialog = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean isDownload = (msg.arg1 == 1);
			ShowReListAlertDialog((String) msg.obj, isDownload);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls onNewIntent first so getIntent() holds the launching intent before type and the
		// other extras are read.
		onNewIntent(getIntent());
		contentActivity = this;
		context = this.getApplicationContext();
		prefs = getSharedPreferences("PrefName", Context.MODE_PRIVATE);

		Preferences.setNetworkAvailable(this, true);

		// The application object must be an AquaGlobal, which owns the shared managers and the
		// download queue; the cast throws for any other application class.
		AquaGlobal initDB = (AquaGlobal) getApplicationContext();
		sysManager = initDB.getSystemMgr();
		conManager = initDB.getContentMgr();
		lmsManager = initDB.getLmsMgr();
		queBase = initDB.getQueBase();

		try {
			sysManager.init(this, "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Types 2–6 and 8–10 use the second layout and every other type, including 0, 1 and 7, the
		// first; init branches on the same group of types.
		vod_type = getIntent().getIntExtra("type", 0);

		if(vod_type == 2 || vod_type == 3 || vod_type == 4 || vod_type == 5 || vod_type == 6 || vod_type == 8 || vod_type == 9 || vod_type == 10){
			setContentView(R.layout.vod_special_layout2);
		}else{
			setContentView(R.layout.vod_special_layout);
		}

		init();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		this.setIntent(intent);

		String action = intent.getAction();
		Intent.ACTION_VIEW.equals(action);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.finish();
	}

	private String VOD_PATH;
	private String OLD_VOD_PATH;

	private void init() {

		// A "value" of 0 in the "store" preferences selects primary external storage, any other
		// value YBMUtil.externalSD. OLD_VOD_PATH is always rooted at YBMUtil.SD and is read as a
		// fallback by checkVODFile, playVod and downloadVod.
		if(YBMUtil.getPrefs(getSharedPreferences("store", 0), "value", 0)==0){
			VOD_PATH= Environment.getExternalStorageDirectory().getAbsolutePath() + "/ybm/ETSBook/special_vod/";	

		} else {
			VOD_PATH= YBMUtil.externalSD + "/ybm/ETSBook/special_vod/";
		}

		OLD_VOD_PATH=YBMUtil.SD+ "/ybm/ETSBook/special_vod/";

		// Tapping the dimmed overlay behind the side menu closes the menu.
		findViewById(R.id.disable_view).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showOrHideMenu();
			}
		});

		prefs = getSharedPreferences("vod_info", MODE_PRIVATE);
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		book_isbn = intent.getStringExtra("book_isbn");
		vod_type = intent.getIntExtra("type", 0);
		menu_type = intent.getIntExtra("menu_type", 0);
		
		
		// Header artwork depends on type: 0 and the group 2–6/8–10 also turn the bottom image into
		// a link to an external page, 7 clears the bottom image, and types such as 1 or 11 keep
		// the layout's defaults.
		if (vod_type == 0) {
			((ImageView)findViewById(R.id.top_text)).setBackgroundResource(R.drawable.vod_special_1);
			((ImageView)findViewById(R.id.table_top_image)).setBackgroundResource(R.drawable.special_vod_table_top2);
			ImageView bottom_mentImage=(ImageView)findViewById(R.id.bottom_text);
			
			bottom_mentImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("https://m.cafe.naver.com/MenuList.nhn?search.clubid=10000001"));
					startActivity(i);
				}
			});
		
		} else if (vod_type == 7) {
			((ImageView)findViewById(R.id.top_text)).setBackgroundResource(R.drawable.vod_special_2);
			((ImageView)findViewById(R.id.table_top_image)).setBackgroundResource(R.drawable.special_vod_table_top);
			((ImageView)findViewById(R.id.bottom_text)).setBackgroundColor(Color.TRANSPARENT);
		} else if(vod_type == 2 || vod_type == 3 || vod_type == 4 || vod_type == 5 || vod_type == 6 || vod_type == 8 || vod_type == 9 || vod_type == 10){
			((ImageView)findViewById(R.id.top_text)).setBackgroundResource(R.drawable.vod_special_3);
			((ImageView)findViewById(R.id.table_top_image)).setBackgroundResource(R.drawable.special_vod_table_top2);
			ImageView bottom_mentImage=(ImageView)findViewById(R.id.bottom_text);
			bottom_mentImage.setBackgroundResource(R.drawable.vod_special_bottom_text_3);
			bottom_mentImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("https://m.cafe.naver.com/studycafe"));
					startActivity(i);
				}
			});
		}
		findViewById(R.id.back_button).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText(title);

		// menu_type 1 shows menu_button; any other value, including the default 0 that
		// goSpecialVod leaves, shows list_button; both toggle the side menu through onClick.
		if (menu_type == 1) {
			final Button menu = (Button) findViewById(R.id.menu_button);
			menu.setOnClickListener(this);
			menu.setVisibility(View.VISIBLE);
		} else {
			final Button list = (Button) findViewById(R.id.list_button);
			list.setVisibility(View.VISIBLE);
			list.setOnClickListener(this);
		}

		LinearLayout menu_layout = (LinearLayout)findViewById( R.id.menu_layout );
		String [] bookMenuIndex = getIntent().getStringArrayExtra("book_menu_index");
		// With a "book_menu_index" array the side menu is built by MenuManager; otherwise the
		// layout's fixed buttons are wired here, and for type 0 the first button is drawn pressed
		// and gets no listener, since it stands for the list already shown.
		if( bookMenuIndex != null ) {

			MenuManager.makeIntroduceMenuButton(this, menu_layout, bookMenuIndex, title, 1, book_isbn);
		}else{

			if (vod_type != 0) {
				Button menu1 = (Button) findViewById(R.id.menu1);
				menu1.setOnClickListener(this);
			}else{
				findViewById(R.id.menu1).setBackgroundResource(R.drawable.vod_menu1_press);
			}

			Button menu13 = (Button) findViewById(R.id.menu13);
			menu13.setOnClickListener(this);
			
			Button menu14 = (Button) findViewById(R.id.menu14);
			menu14.setOnClickListener(this);
			
			Button menu15 = (Button) findViewById(R.id.menu15);
			menu15.setOnClickListener(this);
			
			Button menu16 = (Button) findViewById(R.id.menu16);
			menu16.setOnClickListener(this);
			
			Button menu17 = (Button) findViewById(R.id.menu17);
			menu17.setOnClickListener(this);
			
			Button menu18 = (Button) findViewById(R.id.menu18);
			menu18.setOnClickListener(this);
			
			Button menu19 = (Button) findViewById(R.id.menu19);
			menu19.setOnClickListener(this);
			
			Button menu20 = (Button) findViewById(R.id.menu20);
			menu20.setOnClickListener(this);
		}

		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		
		// For the grouped types two images link out: vod_ment to a board page chosen by type (2
		// and 3 have their own, the rest share a default) and vod_ment2 to a video channel page.
		if (vod_type == 2 || vod_type == 3 || vod_type == 4 || vod_type == 5 || vod_type == 6 || vod_type == 8 || vod_type == 9 || vod_type == 10) {
			ImageView vod_ment=(ImageView)findViewById(R.id.vod_ment);

			String listUrl = "https://m.cafe.naver.com/studycafe";

			if( vod_type == 2 ) {
				listUrl = "https://m.cafe.naver.com/ArticleList.nhn?search.clubid=10000001&search.menuid=272&search.boardtype=L";
			}else if(vod_type == 3){
				listUrl = "https://m.cafe.naver.com/ArticleList.nhn?search.clubid=10000001&search.menuid=273&search.boardtype=L";
			}

			final String LIST_URL = listUrl;

			vod_ment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(LIST_URL));
					startActivity(i);
				}
			});
			
			ImageView youtube_ment=(ImageView)findViewById(R.id.vod_ment2);			

			final String YOUTUBE_URL = "http://www.youtube.com/user/samplechannel";
			
			youtube_ment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(YOUTUBE_URL));
					startActivity(i);
				}
			});
			
		}

		// Loading comes last so the header, menu and list view exist before the worker's result
		// arrives.
		getVodList();
	}

	@Override
	@SuppressLint("JavascriptInterface")
	protected void onResume() {
		super.onResume();

		//배너 - vod1 start
		WebView web_root = new WebView(this);
		LinearLayout rootLayout = (LinearLayout) findViewById(R.id.banner_web_layout);
		destroyBannerWebViews(rootLayout);
		rootLayout.removeAllViews();

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		web_root.setLayoutParams(layoutParams);

		web_root.setWebViewClient(new BannerViewClient(this));
		web_root.getSettings().setJavaScriptEnabled(true);
		web_root.setHorizontalScrollBarEnabled(false);
		web_root.setVerticalScrollBarEnabled(false);
		web_root.getSettings().setSupportZoom(false);
		web_root.loadUrl("http://www.learning-portal.example/mobile/ets_toeic/eslsad/banner/ets_bannera_vod1.asp");
		web_root.setInitialScale(100);

		rootLayout.addView(web_root);
		//배너 - vod1 end

		//배너 - vod2 start
		LinearLayout rootLayout_bottom = (LinearLayout) findViewById(R.id.banner_web_layout_bottom);
		destroyBannerWebViews(rootLayout_bottom);
		rootLayout_bottom.removeAllViews();
		if( vod_type == 1 ){
			WebView web_root_bottom = new WebView(this);
			rootLayout_bottom.setVisibility(View.VISIBLE);
			web_root_bottom.setLayoutParams(layoutParams);

			web_root_bottom.setWebViewClient(new BannerViewClient(this));
			web_root_bottom.getSettings().setJavaScriptEnabled(true);
			web_root_bottom.setHorizontalScrollBarEnabled(false);
			web_root_bottom.setVerticalScrollBarEnabled(false);
			web_root_bottom.getSettings().setSupportZoom(false);
			web_root_bottom.loadUrl("http://www.learning-portal.example/mobile/ets_toeic/eslsad/banner/ets_bannera_vod2.asp");
			web_root_bottom.setInitialScale(100);

			rootLayout_bottom.addView(web_root_bottom);
		}else{
			rootLayout_bottom.setVisibility(View.GONE);
		}
		//배너 - vod2 end
	}

	/**
	 * Always takes index 0 and detaches it before destroying it, so the loop ends exactly when the
	 * layout is empty; children that are not WebViews are only removed.
	 */
	private void destroyBannerWebViews(ViewGroup layout) {
		while (layout.getChildCount() > 0) {
			View child = layout.getChildAt(0);
			layout.removeViewAt(0);
			if (child instanceof WebView) {
				((WebView) child).destroy();
			}
		}
	}

	/**
	 * Shows the wait dialog and detaches the adapter before starting the worker, so the list does
	 * not read array while getlist clears and refills it; getlist's finally closes the wait dialog
	 * and sends message 0, which attaches a fresh adapter whether loading succeeded or not.
	 */
	private void getVodList() {
		YBMUtil.loadWaitDlg(this);
		listview.setAdapter(null);
		Thread t = new Thread(getlist);
		t.start();
	}

	/**
	 * Set by downloadVod and read by the down runnable's finally to decide whether to send message
	 * 1.
	 */
	private boolean success = false;

	/**
	 * Worker body: picks the list address by type (the final else covers 1, 7 and any other
	 * value), parses the XML stream, then reconciles with disk. Any exception posts a load-error
	 * dialog, and the finally still sends message 0, so the adapter shows whatever entries were
	 * parsed before the error.
	 */
	private Runnable getlist = new Runnable() {
		@Override
		public void run() {
			InputStream is = null;
			try {
				array.clear();
				URL url = null;
				if(vod_type==0){
					url = new URL("http://www.learning-portal.example/mobile/ETS_TOEIC/student/XML/vod_list_new_2015.asp?kind=4");
				}else if(vod_type == 2){
					url = new URL("http://www.learning-portal.example/mobile/ETS_TOEIC/student/XML/vod_list_new_2015.asp?kind=5");
				}else if(vod_type == 3){
					url = new URL("http://www.learning-portal.example/mobile/ETS_TOEIC/student/XML/vod_list_new_2015.asp?kind=6");
				}else if(vod_type == 4){
					url = new URL("http://www.learning-portal.example/mobile/ETS_TOEIC/student/XML/vod_list_youtube.asp?kind=7");
				}else if(vod_type == 5){
					url = new URL("http://www.learning-portal.example/mobile/ETS_TOEIC/student/XML/vod_list_youtube.asp?kind=8");
				}else if(vod_type == 6){
					url = new URL("http://www.learning-portal.example/mobile/ETS_TOEIC/student/XML/vod_list_youtube.asp?kind=9");
				}else if(vod_type == 8){
					url = new URL("http://www.learning-portal.example/mobile/ETS_TOEIC/student/XML/vod_list_youtube.asp?kind=10");
				}else if(vod_type == 9){
					url = new URL("http://www.learning-portal.example/mobile/ETS_TOEIC/student/XML/vod_list_youtube.asp?kind=12");
				}else if(vod_type == 10){
					url = new URL("http://www.learning-portal.example/mobile/ETS_TOEIC/student/XML/vod_list_youtube.asp?kind=13");
				}else{
					url = new URL("http://www.learning-portal.example/mobile/ETS_TOEIC/student/XML/vod_list_new.asp?kind=3");
				}
				is = url.openStream();
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(is, "utf-8");
				int eventType = parser.getEventType();
				String tag = null;
				VODList currentItem = null;
				// Each vod_list element starts a new VODList, and text inside stn_title, vod_CID
				// and vod_url fills title, CID and linkUrl. Example: a vod_list holding stn_title
				// "A" and vod_CID "C1" gives one entry with title "A", CID "C1" and a null
				// linkUrl, which onItemClick answers with the not-ready dialog.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							tag = parser.getName();
							if (tag.equals("vod_list")) {
								currentItem = new VODList();
							}
							break;
						case XmlPullParser.TEXT:
							if (tag != null) {
								if (tag.equals("stn_title")) {
									currentItem.title = parser.getText();
								} else if (tag.equals("vod_CID")) {
									currentItem.CID = parser.getText();
								} else if (tag.equals("vod_url")) {
									currentItem.linkUrl = parser.getText();
								}
							}
							break;
						case XmlPullParser.END_TAG:
							tag = parser.getName();
							if (tag.equals("vod_list")) {
								if (currentItem != null) {
									array.add(currentItem);
									currentItem = null;
								}
							} else {
								// Clearing tag at every other end tag keeps the whitespace text
								// between elements from overwriting the field just read.
								tag = null;
							}
							break;
					}
					eventType = parser.next();
				}
				is.close();
				// Runs after the stream is closed and before message 0, so the status keys it
				// writes are in place when the adapter first draws icons.
				checkVODFile();
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.obj = "목록을 불러오지 못했습니다.";
				msg.arg1 = 0;
				hShowReListAlertDialog.sendMessage(msg);
			} finally {
				try {
					if (is != null)
						is.close();
				} catch (IOException e) {
				}
				YBMUtil.closeWaitDlg();
				handler.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * Shared state of the file-based flow: onItemClick fills these for the tapped entry,
	 * checkVODFile also rewrites path and ext, and downloadVod and onActivityResult read
	 * currentCID, so a download or player result is credited to the entry tapped last.
	 */
	String path;
	String fileName;
	String ext;
	String fullPath;
	String currentCID;

	/**
	 * One list row; vodExist is set only by checkVODFile when a matching stored file is found, and
	 * CID keys the status and position preferences.
	 */
	class VODList {
		boolean vodExist = false;
		String CID;
		String linkUrl;
		String title;
	}

	/**
	 * Lists .mp4 files under the SDK root's /ybm/ folder and looks only at names containing
	 * "SPEAKING": a name equal to CID + ".mp4" marks that entry present, while an unmatched file
	 * is deleted from both folders along with its two preference keys. The older per-type .ycf
	 * folder is scanned the same way only when the .mp4 listing is null.
	 */
	private void checkVODFile() throws Exception {
		path = sysManager.getRootPath() + "/ybm/";
		ext = ".mp4";
		String[] files = YBMUtil.getListFile(path, "mp4");
		String[] files_old = YBMUtil.getListFile(OLD_VOD_PATH + vod_type + "/", "ycf");
		boolean fileExist = false;
		int size;

		if (files != null) {
			int leng = files.length;
			for (int i = 0; i < leng; i++) {
				fileExist = false;
				if (files[i].contains("SPEAKING")) {
					size = array.size();
					for (int j = 0; j < size; j++) {
						if ((array.get(j).CID + ".mp4").equals(files[i])) {
							array.get(j).vodExist = true;
							fileExist = true;
							break;
						}
					}
					if (!fileExist) {
						YBMUtil.deleteFile(path, files[i]);
						YBMUtil.deleteFile(OLD_VOD_PATH + vod_type + "/", files[i]);
						// The key is the file name up to its first dot, so "C1.mp4" clears "C1"
						// (saved position) and "C1status".
						YBMUtil.deletePrefs(prefs, files[i].substring(0, files[i].indexOf(".")));
						YBMUtil.deletePrefs(prefs, files[i].substring(0, files[i].indexOf(".")) + "status");
					}
				}
			}
		} else if(files_old != null){
			int leng = files_old.length;
			for (int i = 0; i < leng; i++) {
				fileExist = false;
				if (files_old[i].contains("SPEAKING")) {
					size = array.size();
					for (int j = 0; j < size; j++) {
						if ((array.get(j).CID + ".ycf").equals(files_old[i])) {
							array.get(j).vodExist = true;
							fileExist = true;
							break;
						}
					}
					if (!fileExist) {
						YBMUtil.deleteFile(path, files_old[i]);
						YBMUtil.deleteFile(OLD_VOD_PATH + vod_type + "/", files_old[i]);
						YBMUtil.deletePrefs(prefs, files_old[i].substring(0, files_old[i].indexOf(".")));
						YBMUtil.deletePrefs(prefs, files_old[i].substring(0, files_old[i].indexOf(".")) + "status");
					}
				}
			}
		}
		// Final pass: an entry with no file is reset to status 0, and an entry with a file keeps
		// its stored status, or gets 1 when none was stored. Example: a present file stored as 2
		// stays 2 and still resumes; a missing one stored as 3 drops to 0 and shows the download
		// icon.
		size = array.size();
		for (int i = 0; i < size; i++) {
			if (!array.get(i).vodExist) {
				YBMUtil.setPrefs(prefs, array.get(i).CID + "status", 0);
			} else {
				YBMUtil.setPrefs(prefs, array.get(i).CID + "status", YBMUtil.getPrefs(prefs, array.get(i).CID + "status", 1));
			}
		}
	}

	/**
	 * Main-thread handler: 0 attaches a new ListAdapter, 1 redraws rows after a status change, 2
	 * and 4 report too little space and an unmounted card, and any other code (downloadVod sends
	 * 100) drives the progress dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					adapter = new ListAdapter(Vod_Special_List.this);
					listview.setAdapter(adapter);
					break;
				case 1:
					adapter.notifyDataSetChanged();
					break;
				case 2: {
					AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Vod_Special_List.this, android.R.style.Theme_Holo_Light_Dialog));
					builder.setMessage("외장 메모리 용량이 부족 합니다. 용량확보후 다시 시도해 주세요.");
					builder.setPositiveButton("확인", null);
					builder.show();
					break;
				}
				case 4: {
					AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Vod_Special_List.this, android.R.style.Theme_Holo_Light_Dialog));
					builder.setMessage("SD카드가 마운트 되어 있지 않습니다.");
					builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();
					break;
				}
				default:
					// Polling step: dismisses the dialog once totalSize reaches length, otherwise
					// shows the byte count and, while downloadFlag is set, re-posts itself 100 ms
					// later. Example: length 2,000,000 and totalSize 750,000 set the bar to
					// 750,000 of 2,000,000.
					if (totalSize >= length) {
						pDialog.dismiss();
						return;
					}
					pDialog.setProgress(totalSize);
					if (downloadFlag) {
						handler.sendEmptyMessageDelayed(100, 100);
					}
					break;
			}
		}
	};

	/**
	 * Written by the download thread and read by the polling step; downloadFlag is also cleared by
	 * the progress dialog's cancel button, which ends both the copy loop and the polling.
	 */
	int length;
	private boolean downloadFlag;
	/**
	 * Runs downloadVod off the main thread; only when success ends true does it send message 1 so
	 * the row's icon changes to the downloaded state.
	 */
	private Runnable down = new Runnable() {

		@Override
		public void run() {
			try {

				downloadVod();

			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				if (pDialog != null && !pDialog.isShowing())
					pDialog.dismiss();

				if (success)
					handler.sendEmptyMessage(1);

			}
		}
	};

	/**
	 * Builds the new and old per-type paths for cid; when no file exists at the new path it starts
	 * VodPlayer on the old path at start_time with request code 0, which onActivityResult handles
	 * when the result is RESULT_OK. When the new path exists nothing is started.
	 */
	private void playVod(String cid, int start_time) {
		File f;

		String path = VOD_PATH + vod_type + "/" + cid;
		String path_old = OLD_VOD_PATH + vod_type + "/" + cid;

		f = new File(path);

		if (!f.exists()) {
			Intent videoPlayer = new Intent(this, VodPlayer.class);
			videoPlayer.putExtra("path", path_old);
			videoPlayer.putExtra("position", start_time);
			startActivityForResult(videoPlayer, 0);
		}
	}

	/**
	 * Records playback for currentCID from two sources: request 0 with RESULT_OK reads an int
	 * "position", while result code 3000 reads a long "lastposition". A true "finish" sets status
	 * 3, otherwise 2, and the position is stored under the bare CID key that the status-2 branch
	 * of onItemClick resumes from. Message 1 is sent for every result so icons refresh.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("vodlist", "requestCode : " + requestCode);
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				long lastposition = data.getIntExtra("position", 0);
				boolean finish = data.getBooleanExtra("finish", false);
				if (finish)
					YBMUtil.setPrefs(prefs, currentCID + "status", 3);
				else
					YBMUtil.setPrefs(prefs, currentCID + "status", 2);
				YBMUtil.setPrefs(prefs, currentCID, lastposition);
			}
		}
		
		// This branch keys on a result code of 3000, the same number callPlayer passes as its
		// request code.
		if (resultCode == 3000 ) {
			long lastposition = data.getLongExtra("lastposition", 0);
			boolean finish = data.getBooleanExtra("finish", false);
			if (finish)
				YBMUtil.setPrefs(prefs, currentCID + "status", 3);
			else
				YBMUtil.setPrefs(prefs, currentCID + "status", 2);
			YBMUtil.setPrefs(prefs, currentCID, lastposition);
		}
		handler.sendEmptyMessage(1);
		
	}

	/**
	 * Copies one .ycf file for currentCID into VOD_PATH/<type>/ on the calling thread;
	 * startDownload must create pDialog first because every path here uses it. Flow: build the
	 * request, compare its content length with free space, skip the copy when a file of exactly
	 * that length exists, otherwise stream and verify it, then set status 1 on success.
	 */
	@TargetApi(19)
	private void downloadVod() {
		URLConnection urlConnection;
		InputStream inputStream = null;
		BufferedInputStream bufferedInputStream = null;
		FileOutputStream fileOutputStream = null;
		BufferedOutputStream bufferedOutputStream = null;

		URL url;
		int n=1;
		try {
			pDialog.setProgress(0);

			// 1 when not on Wi-Fi and 0 on Wi-Fi; it goes into the encrypted request parameters.
			n=(!YBMUtil.checkWIFI(this))?1:0; 
			// expiry date three months ahead, as yyyyMMdd
			StringBuilder p = new StringBuilder();
			Calendar cal = Calendar.getInstance();
			cal.add(cal.MONTH, 03);
			p.append(cal.get(cal.YEAR));
			int a = cal.get(cal.MONTH)+1;
			if(a<10) p.append(0);
			p.append(a);
			int b = cal.get(cal.DATE);
			if(b<10) p.append(0);
			p.append(b);

			String dUid = (YBMUtil.YBM_DRM_KEY != null) ? YBMUtil.YBM_DRM_KEY : YBMUtil.YBM_DRM_KEY;
			// The key is normalised by string replacement, and replace acts on every occurrence,
			// not only the prefix: "+8210…" and "82+10…" both become "010…", and "8210…" becomes
			// "010…" with any '+' removed. A key too short for these substring calls throws and
			// ends in the outer catch without a download.
			if (dUid.substring(0, 2).equals("+8")) {
				dUid = dUid.replace("+82", "0");
			} else if (dUid.substring(0, 3).equals("82+")) {
				dUid = dUid.replace("82+", "0");
			} else if (dUid.substring(0, 2).equals("82")) {
				dUid = dUid.replace("82", "0").replaceAll("\\+", "");
			}

			// The host comes from the "server" preferences key "drm_host", with a built-in
			// default, and the encrypted parameter string follows "param=".
			String nUrl="http://"+YBMUtil.getPrefs(getSharedPreferences("server", 0), "drm_host", "203.0.113.8:10036")+"/DownloadRequest?param="+Cryptographer.EncryptParams("UserID", dUid, "ND", currentCID, p.toString(), n, "321")+ "&ak=321";
			url = new URL(nUrl);
			urlConnection = url.openConnection();
			// getContentLength gives -1 when the server sends no length; such a copy then fails
			// the final length check and is discarded.
			length=urlConnection.getContentLength();

			SharedPreferences sp = getSharedPreferences("store", 0);
			// Free space below length aborts before any file is created; a result of -2 is
			// reported as an unmounted card (message 4) and any other shortfall as low space
			// (message 2).
			if (YBMUtil.getAvailableExternalMemorySize(this, YBMUtil.getPrefs(sp, "value", -1)) < length){
				downloadFlag = false;
				pDialog.dismiss();

				long spareSize = YBMUtil.getAvailableExternalMemorySize(this, YBMUtil.getPrefs(sp, "value", -1));

				if (spareSize == -2) {
					handler.sendEmptyMessage(4);
				} else {
					handler.sendEmptyMessage(2);
				}
				return;
			} else {
				pDialog.setMax(length);
			} 

			success = false;

			inputStream = urlConnection.getInputStream();
			bufferedInputStream = new BufferedInputStream(inputStream);

			int filelength1 = urlConnection.getContentLength();
			// A file of exactly the announced size and over 10000 bytes in either the new or the
			// old folder counts as already downloaded, so nothing is copied and status goes
			// straight to 1.
			if((filelength1 == YBMUtil.getFileLength(VOD_PATH+ vod_type +"/"+ currentCID+".ycf")) && (filelength1 > 10000)){
				success = true;
			} else if ((filelength1 == YBMUtil.getFileLength(OLD_VOD_PATH+ vod_type +"/"+ currentCID+".ycf")) && (filelength1 > 10000)){
				success = true;
			}

			if (!success) {
				/** 저장매체가 외장SD이면 외장SD로 변경해 주어야함 */
				File directory;
				// With store value 1 on API 19 and up, the folder created is under the second
				// entry of getExternalFilesDirs; otherwise it is VOD_PATH/<type>/. The target file
				// below is opened under VOD_PATH in both cases.
				if (YBMUtil.getPrefs(sp, "value", -1) == 1){
					if (Build.VERSION.SDK_INT < 19) {
						directory = new File(VOD_PATH+ vod_type +"/");
					}else{
						directory = new File(getExternalFilesDirs(null)[1].toString() + "/ybm/ETSBook/special_vod/"+ vod_type +"/");
					}
				} else {

					directory= new File(VOD_PATH+ vod_type +"/");
				}
				if (!directory.exists()) {
					directory.mkdirs();
				}

				File file;
				file = new File(VOD_PATH+ vod_type +"/"+ currentCID+".ycf");
				// The resolved target must lie inside the canonical type folder, so a content id
				// such as "../x" throws IOException here and ends in the outer catch with nothing
				// written.
				File vodDir = new File(VOD_PATH+ vod_type +"/").getCanonicalFile();
				if (!file.getCanonicalPath().startsWith(vodDir.getPath() + File.separator)) {
					throw new IOException("Invalid content id: " + currentCID);
				}
				// An older file at the target is deleted and recreated, so bytes from an earlier
				// partial copy never mix with the new ones.
				if (!file.exists()) {
					file.createNewFile();
				} else {
					file.delete();
					file.createNewFile();
				}

				fileOutputStream = new FileOutputStream(file);
				bufferedOutputStream = new BufferedOutputStream(fileOutputStream);

				// 다운로드 시작
				downloadFlag = true;
				// Message 100 starts the polling step, which re-posts only while downloadFlag is
				// true, so the flag is set first.
				handler.sendEmptyMessage(100);
				byte[] buffer = new byte[1024];
				int bytesRead = 0;
				totalSize = 0;
				// Copies in 1 KB chunks, adding each read to totalSize for the polling step; a
				// cleared downloadFlag (cancel button) or a hidden progress dialog deletes the
				// partial file and leaves the loop.
				while (((bytesRead = bufferedInputStream.read(buffer)) > 0 ) || (totalSize <length )) {
					if (!downloadFlag) {
						file.delete();
						break;
					}
					if (pDialog != null && !pDialog.isShowing()) {
						file.delete();
						break;
					}
					totalSize += bytesRead;
					bufferedOutputStream.write(buffer, 0, bytesRead);
				}
				if (downloadFlag) {
					bufferedOutputStream.flush();
					success = true;
				}
				// The saved file must equal the announced length and be at least 10000 bytes;
				// otherwise success is reset and the file is removed from both folders. Example:
				// 3,000,000 bytes announced but 2,999,000 written fails, and both copies are
				// deleted.
				if (!((filelength1 == YBMUtil.getFileLength(VOD_PATH+ vod_type +"/"+ currentCID+".ycf")) && (filelength1 >= 10000))) {
					success = false;
					YBMUtil.deleteFile(VOD_PATH+ vod_type +"/", currentCID+".ycf");
					YBMUtil.deleteFile(OLD_VOD_PATH+vod_type +"/", currentCID+".ycf");
				}
			}
			if(success){
				setStatus(currentCID, 1);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Each stream is closed in its own try, so one failing close does not skip the others.
			try {
				if (bufferedOutputStream != null)
					bufferedOutputStream.close();
			} catch (Exception ex) {}
			try {
				if (fileOutputStream != null)
					fileOutputStream.close();
			} catch (Exception ex) {}
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (Exception ex) {}
			try {
				if (bufferedInputStream != null)
					bufferedInputStream.close();
			} catch (Exception ex) {}
		}
	}

	/**
	 * Queues an SDK download for mCID. Only types 1 and 11 get an address, a fixed base plus the
	 * CID with a fixed prefix replaced plus ".mp4"; other types pass an empty address. When the
	 * download context is null nothing is queued; results come back through
	 * completeDownloadListener and errorDownloadListener.
	 */
	private void sample_download2(int vod_type, String mCID, boolean isForPostDown) {

		String download_url = ""; // 다운로드 받으려는 URL

		if (vod_type == 11 || vod_type == 1)
		{
			download_url = "http://media-cdn.example/ybmvod/ets_toeic/speaking/" + mCID.replace("YBM_VOD_ETS", "ETS_") + ".mp4";
		}

		// The device's ANDROID_ID serves as the user id in the download context.
		String android_id = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);

		boolean isWaterMark = Preferences.getUseInterface(this);
		DownLoadContext downloadContext = sysManager.InitDownloadContext(
				isWaterMark, // 워터마크 사용 유무
				"ybm", // 사업자 코드
				android_id, // 유저id
				"ybmip", // 아이피
				"", // http get 일 경우 입력값 없음
				"-1", // http get 일 경우 일경우 입력값 없음
				"", // http get 일 경우 일경우 입력값 없음
				"http://" + YBMUtil.getPrefs(getSharedPreferences("server", 0), "vod_image_host", "203.0.113.73") + "/appreview/mobile_qa/demo.html?a=b", // 동영상 이미지를 서비스 하는 서버 URL (동영상 img 및 플레이어의 css를 저장하여 있어야 함!)
				"0", // realplayer 전환 체크(0:html5,js) 설정값
				"0", // 저장모드 설정 0 : 일반해상도 1 :  고해상도설정값
				"0", // 저장위치  [ 0:외부저장  1:내부저장 ] [값은   0 또는   1 만  적용됨]
				"0", // HLS/HPP 모드 구분 (0:HLS, 1:HPP 값설정) 설정 값
				"", // 색상이나 글자가 보여지어야 함 (미입력시 default 값이 표시됨 예: 글자색상FFAABB ,투명도:
				"7", // 동영상 이미지를 재생하는 브라우저의 전체메모리(메가단위 ) 설정(기본값 5 일 경우 적용됨)
				"FFFFFAAA", // 폰트 색상
				"FFAABBCC", // 글자 그림자 색상
				"", // 글자 크기 및 투명도 지정 (입력을 안할경우 초기 값 적용)
				"5,5", // 글자 그림자의 거리(기본값 2로 지정)
				"9", // 동영상의 해상도 설정(기본값 9로 지정  0~9까지 값을 지정 가능)
				"0", // 다운로드 시 덮어쓰기 권한 유무(0:안됨 :1 됨)
				"0", // 다운로드  동영상 업데이트 권한 유무( 0:안됨 1: 허용)
				"0", // 워터마킹 적용시 외부로 배포를 원하는 경우 사용됨(0:다운로드 불가 1: 다운로드 가능)
				"", // 프로젝트 이름으로  해당 동영상 다운로드시 디렉토리이름으로  생성됨  * 주의 특수문자 사용시 디렉토리 생성안됨 또는 의도하지 않은 위치에 디렉토리 및 파일 생성(예: ALL )
				"" // URy 타입 (예: UyType2 ) 현재 사용 불가 추후 기능 제공시 사용 예정
		);
		if (downloadContext != null) {

			sysManager.parseWaterMarkInfo(downloadContext, conManager);

			try {
				info = sysManager.MakeDownloadInfo(
						downloadContext, // 고객사 얻어지는 정보값  isWaterMark, customerId,mUid,Ipaddr,usrAttr
						"/Apple/교육학/문제풀이", // 폴더명 설정
						download_url, // 다운로드 받으려는 URL (ckp 포함)
						mCID,
						"");
				// Start, end and play-count limits are fixed values here, not taken from the
				// fetched list.
				info.setStartDate("20150507012900");
				// DATE if expired or overwrite_date error
				info.setEndDate("20250507012900");
				// contents play available times
				info.setPlayCount(1000);
				info.setRootPath(getQueBase().getDownloadRootPath());
				// The task below runs whatever addQueBase returns; false only means the queue was
				// not extended because the file exists or the entry is already queued.
				addQueBase(info);

				if (isForPostDown) {
					myTask = new DownLoadTask(this, info, conManager,
							sysManager);
				} else {
					myTask = new DownLoadTask(this, info, conManager,
							sysManager);
				}

				if (myTask != null) {
					// execute receives this activity as its Context.
					myTask.execute(new Context[] { this });
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same queueing path as sample_download2, but for a given address and content id. The address
	 * is first rewritten by host substitutions and then set to a fixed file address, and that
	 * fixed address is what MakeDownloadInfo receives.
	 */
	private void sample_download(String downloadUrl,String content_id, boolean isForPostDown) {

		String android_id = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);

		boolean isWaterMark = Preferences.getUseInterface(this);
		DownLoadContext downloadContext = sysManager.InitDownloadContext(
				isWaterMark, // 워터마크 사용 유무
				"ybm", // 사업자 코드
				android_id, // 유저id
				"ybmip", // 아이피
				"", // http get 일 경우 입력값 없음
				"-1", // http get 일 경우 일경우 입력값 없음
				"", // http get 일 경우 일경우 입력값 없음
				"http://" + YBMUtil.getPrefs(getSharedPreferences("server", 0), "vod_image_host", "203.0.113.73") + "/appreview/mobile_qa/demo.html?a=b", // 동영상 이미지를 서비스 하는 서버 URL (동영상 img 및 플레이어의 css를 저장하여 있어야 함!)
				"0", // realplayer 전환 체크(0:html5,js) 설정값
				"0", // 저장모드 설정 0 : 일반해상도 1 :  고해상도설정값
				"0", // 저장위치  [ 0:외부저장  1:내부저장 ] [값은   0 또는   1 만  적용됨]
				"0", // HLS/HPP 모드 구분 (0:HLS, 1:HPP 값설정) 설정 값
				"", // 색상이나 글자가 보여지어야 함 (미입력시 default 값이 표시됨 예: 글자색상FFAABB ,투명도:
				"7", // 동영상 이미지를 재생하는 브라우저의 전체메모리(메가단위 ) 설정(기본값 5 일 경우 적용됨)
				"FFFFFAAA", // 폰트 색상
				"FFAABBCC", // 글자 그림자 색상
				"", // 글자 크기 및 투명도 지정 (입력을 안할경우 초기 값 적용)
				"5,5", // 글자 그림자의 거리(기본값 2로 지정)
				"9", // 동영상의 해상도 설정(기본값 9로 지정  0~9까지 값을 지정 가능)
				"0", // 다운로드 시 덮어쓰기 권한 유무(0:안됨 :1 됨)
				"0", // 다운로드  동영상 업데이트 권한 유무( 0:안됨 1: 허용)
				"0", // 워터마킹 적용시 외부로 배포를 원하는 경우 사용됨(0:다운로드 불가 1: 다운로드 가능)
				"", // 프로젝트 이름으로  해당 동영상 다운로드시 디렉토리이름으로  생성됨  * 주의 특수문자 사용시 디렉토리 생성안됨 또는 의도하지 않은 위치에 디렉토리 및 파일 생성(예: ALL )
				"" // URy 타입 (예: UyType2 ) 현재 사용 불가 추후 기능 제공시 사용 예정
		);
		if (downloadContext != null) {

			sysManager.parseWaterMarkInfo(downloadContext, conManager);

			try {
				String download_url = downloadUrl;
				download_url=download_url.replace("mobile-vod.example", "http://media-cdn.example");


				if (download_url.contains("ybmext-mobile"))	download_url=download_url.replace("ybmext-mobile", "ybmext");
				else if (download_url.contains("ybmvod-mobile")) download_url=download_url.replace("ybmvod-mobile", "ybmvod");

                download_url="http://media-cdn.example/ybmvod/ets_toeic/speaking/ETS_TOEIC_SPEAKING_01.mp4";

				info = sysManager.MakeDownloadInfo(
						downloadContext, // 고객사 얻어지는 정보값  isWaterMark, customerId,mUid,Ipaddr,usrAttr
						"/Apple/교육학/문제풀이", // 폴더명 설정
						download_url, // 다운로드 받으려는 URL (ckp 포함)
						content_id,
						"");
				info.setStartDate("20150507012900");
				// DATE if expired or overwrite_date error
				info.setEndDate("20250507012900");
				// contents play available times
				info.setPlayCount(1000);

				info.setRootPath(getQueBase().getDownloadRootPath());
				addQueBase(info);

				if (isForPostDown) {
					myTask = new DownLoadTask(this, info, conManager,
							sysManager);
				} else {
					myTask = new DownLoadTask(this, info, conManager,
							sysManager);
				}

				if (myTask != null) {
					myTask.execute(new Context[] { this });
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds info to the shared queue unless the content file already exists or an entry with the
	 * same customer and content id is queued, in which case isContainList refreshes that entry in
	 * place. A file already at root + info is deleted first unless the info allows overwriting.
	 * Returns true only when the entry was added.
	 */
	protected boolean addQueBase(DownLoadInfo info) throws Exception {

		boolean isSuccess = false;
		String fullpath = getQueBase().getDownloadRootPath() + info.toString();
		Logger.i("addQueBase download fullpath:" + fullpath);

		// 이미 컨텐츠 파일이 존재하면 false 를 리턴한다
		if (isContentsFileExist(info)) {
			return false;
		}

		// 해당 큐에 같은 항목이 이미 들어가 있는 경우 더이상 큐에 추가를 하지 않는다
		if (isContainList(info)) {
			return false;
		}

		if (sysManager.isFileExists(fullpath)) {
			if (!info.getDownloadoverWrite()) {
				Logger.i("File Exist / delete File [" + fullpath + "]");
				sysManager.deleteFile(this, fullpath);
			} else {
				Logger.i("File OverWrite TRUE [" + fullpath + "]");
			}
		}

		Logger.i("getDownloadRootPath :" + getQueBase().getDownloadRootPath());

		info.setRootPath(getQueBase().getDownloadRootPath());

		Logger.i("FILE : [" + info.toString() + "]");

		getQueBase().add(info);
		isSuccess = true;
		return isSuccess;
	}

	public QueBase getQueBase() {
		return (((AquaGlobal) this.getApplicationContext()).getQueBase());
	}

	/**
	 * Tests the path returned by Preferences.getDownLoad1, while info's own content path is only
	 * transformed and logged; when that path exists, info is flagged for stack deletion and true
	 * is returned.
	 */
	public boolean isContentsFileExist(DownLoadInfo info) throws Exception {

		boolean result = false;

		String filename = info.getContentPath();
		filename = filename.replaceAll("\\\\/", "<sp>");

		Logger.e("CONTENTS PARSE : " + filename);

		String path = Preferences.getDownLoad1(this);
		Logger.e("CONTENTS path : " + filename);

		Logger.i("########## [ Content  존재합니다 " + path
				+ " ] ##########");
		if (sysManager.isFileExists(path)) {
			Logger.i("########## [DROP Download Item] ##########");
			info.setDeleteStack(true);
			result = true;
		}
		return result;
	}

	/**
	 * Looks for a queued entry with the same customer id and content id; when found it refreshes
	 * that entry and returns true, and an exception is logged and returns false. Status-1 entries
	 * are only logged; a different list address is handled by resolution; the same address just
	 * resets state to 0. Every match then gets the current root path, interval 0 and no error
	 * message.
	 */
	private boolean isContainList(DownLoadInfo info) {
		boolean result = false;
		try {
			if (queBase != null) {
				for (int i = 0; i < getQueBase().size(); i++) {
					DownLoadInfo cacheItem = getQueBase().get(i);
					if (cacheItem.getCustomerId().equals(info.getCustomerId()) && cacheItem.getcId().equals(info.getcId())) {
						Logger.i("########## [ isContainList: TRUE] ##########");
						if (cacheItem.getStatus() == 1) {
							Logger.i("########## [ isContainList: TRUE] ##### PATH[" + cacheItem.getContentPath() + "] STATUS[" + cacheItem.getStatus() + "]");
						} else if (!cacheItem.getDownloadListUrl().equals(info.getDownloadListUrl()) && info.getDownloadResolution() > cacheItem.getDownloadResolution()) {
							Logger.i("########## [ isContainList: TRUE] ##### Resolution High Update Content PATH[" + cacheItem.getContentPath() + "] STATUS READY CHANGED");
							cacheItem.setState(0);
							Logger.i("########## [ isContainList: TRUE] ##### PATH[" + cacheItem.getContentPath() + "] STATUS READY CHANGED");
							cacheItem.setDownloadListUrl(info.getDownloadListUrl());
							cacheItem.setDownloadResolution(info.getDownloadResolution());
							cacheItem.setDownloadoverWrite(info.getDownloadoverWrite());
							cacheItem.setDownloadupdateRight(info.getDownloadupdateRight());
							if (sysManager.isFileExists(cacheItem.toString())) {
								Logger.i("########## [ isContainList: TRUE]  File Existing do Delete");
								sysManager.deleteFilePath(cacheItem.toString());
								conManager.resetDownLoadModify(cacheItem.toString());
							}
						} else if (!cacheItem.getDownloadListUrl().equals(info.getDownloadListUrl()) && info.getDownloadResolution() <= cacheItem.getDownloadResolution()) {
							if (!sysManager.isFileExists(cacheItem.toString())) {
								Logger.i("########## [ isContainList:  low resolution file not found]");
								cacheItem.setState(0);
								cacheItem.setDownloadListUrl(info.getDownloadListUrl());
								cacheItem.setDownloadResolution(info.getDownloadResolution());
								cacheItem.setDownloadoverWrite(info.getDownloadoverWrite());
								cacheItem.setDownloadupdateRight(info.getDownloadupdateRight());
								conManager.resetDownLoadModify(cacheItem.toString());
							}
						} else {
							cacheItem.setState(0);
						}
						Logger.i("########## [ isContainList: Root changed] ##########=>" + getQueBase().getDownloadRootPath());
						cacheItem.setRootPath(getQueBase().getDownloadRootPath());
						cacheItem.setInterval(0);
						cacheItem.setErrmsg(null);
						result = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			Logger.e("isContainList", e);
		}
		return result;
	}

	/**
	 * Status codes per content id: 0 no file, 1 downloaded, 2 player returned unfinished, 3
	 * finished; ListAdapter uses the code as an index into its four icons.
	 */
	private void setStatus(String cid, int status) {
		YBMUtil.setPrefs(prefs, cid + "status", status);
	}

	@Override
	public void onClick(View v) {
		// Side-menu buttons open another list through goSpecialVod with a title from
		// Vod_Main.book_name and a type, e.g. menu15 opens book_name[6] as type 8; menu9–menu12
		// instead set the cover-flow book position and open a book video list.
		switch (v.getId()) {
			case R.id.back_button:
				finish();
				break;

			case R.id.list_button:
			case R.id.menu_button:
				showOrHideMenu();
				break;

			case R.id.menu1:
				goSpecialVod(Vod_Main.book_name[0], 0);
				break;

			case R.id.menu2:
				goSpecialVod(Vod_Main.book_name[13], 1);
				break;

			case R.id.menu9:
				BookStudyActivity_Coverflow.CURRENT_BOOK_POSITION = 33;
				GoManager.goBookVod(this, true, Vod_Main.book_name[9], null, 1, book_isbn);
				break;

			case R.id.menu10:
				BookStudyActivity_Coverflow.CURRENT_BOOK_POSITION = 32;
				GoManager.goBookVod(this, true, Vod_Main.book_name[10], null, 1, book_isbn);
				break;

			case R.id.menu11:
				BookStudyActivity_Coverflow.CURRENT_BOOK_POSITION = 31;
				GoManager.goBookVod(this, true, Vod_Main.book_name[11], null, 1, book_isbn);
				break;

			case R.id.menu12:
				BookStudyActivity_Coverflow.CURRENT_BOOK_POSITION = 30;
				GoManager.goBookVod(this, true, Vod_Main.book_name[12], null, 1, book_isbn);
				break;

			case R.id.menu13:
				goSpecialVod(Vod_Main.book_name[7], 2);
				break;

			case R.id.menu14:
				goSpecialVod(Vod_Main.book_name[8], 3);
				break;
				
			case R.id.menu15:
				goSpecialVod(Vod_Main.book_name[6], 8);
				break;

			case R.id.menu16:
				goSpecialVod(Vod_Main.book_name[5], 6);
				break;

			case R.id.menu17:
				goSpecialVod(Vod_Main.book_name[4], 5);
				break;

			case R.id.menu18:
				goSpecialVod(Vod_Main.book_name[3], 4);
				break;

			case R.id.menu19:
				goSpecialVod(Vod_Main.book_name[1], 9);
				break;
				
			case R.id.menu20:
				goSpecialVod(Vod_Main.book_name[2], 10);
				break;
				

			default:


				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the side menu while its overlay is visible and only otherwise finishes;
		// returning true consumes the key in both cases.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (findViewById(R.id.disable_view).getVisibility() == View.VISIBLE) {
				showOrHideMenu();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * disable_view's visibility is the menu's open state: opening shows both views, while closing
	 * plays the slide-out animation, makes the overlay invisible and removes the menu from layout.
	 */
	private void showOrHideMenu() {
		View v = findViewById(R.id.disable_view);
		LinearLayout ll = (LinearLayout) findViewById(R.id.menu_layout);
		if (v.getVisibility() != View.VISIBLE) {
			v.setVisibility(View.VISIBLE);
			ll.setVisibility(View.VISIBLE);
		} else {
			ll.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_right));
			v.setVisibility(View.INVISIBLE);
			ll.setVisibility(View.GONE);
		}
	}

    /**
     * Bytes copied so far by downloadVod, reset to 0 at each copy and read by the polling step.
     */
    private int totalSize=0;

	/**
	 * Entries without linkUrl get a not-ready dialog. For types 0, 2–6 and 8–10 a data-charge
	 * warning opens the link externally, with the confirm action on the negative button. For other
	 * types the stored status decides: 0 offers a download when any network is up, 1 plays from
	 * the start, 2 resumes from the saved position, 3 asks before replaying; 1 and 2 fall back to
	 * the download offer when the file is missing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		final VODList vod = array.get(position);
		if(vod.linkUrl != null){
			if (vod_type == 0 || vod_type == 2 || vod_type == 3 || vod_type == 4 || vod_type == 5 || vod_type == 6 || vod_type == 8 || vod_type == 9 || vod_type == 10) {
				AlertDialog.Builder youtube = new AlertDialog.Builder(new ContextThemeWrapper(Vod_Special_List.this, android.R.style.Theme_Holo_Light_Dialog));

				youtube.setMessage("데이터 네트워크를 이용하실 경우 통신 요금이 부과될 수 있습니다. Wi-Fi 연결을 확인하고 이용하시기 바랍니다. 계속 이용하시겠습니까?");
				youtube.setNegativeButton("확인", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						showYoutubeVideo(vod.linkUrl);
					}
				});
				youtube.setPositiveButton("취소", null);
				youtube.show();
			}else{
			
				// Set before any dialog, because the download button, the player result in
				// onActivityResult and the status-3 replay all read currentCID or fullPath.
				// Example: CID "C1" gives fullPath <root>/ybm/C1.mp4.
				currentCID = vod.CID;
				path = sysManager.getRootPath() + "/ybm/";
				ext = ".mp4";
				fileName = currentCID + ext;
				fullPath = path + fileName;
				
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Vod_Special_List.this, android.R.style.Theme_Holo_Light_Dialog));
				
				builder.setMessage("WIFI환경이 아니면 데이터 요금이 발생 할 수 있습니다.");
				builder.setPositiveButton("다운", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sample_download2(vod_type, currentCID, false);
					}
				});
				builder.setNegativeButton("취소", null);
				
				Log.d("vodlist", "vod.CID : " + vod.CID);
				Log.d("vodlist", "prefs.getInt(vod.CID,0) : " + prefs.getInt(vod.CID + "status", 0));
				// A stored status outside 0–3 matches no case, and the tap does nothing.
				switch (prefs.getInt(vod.CID + "status", 0)) {
					case 0:
						if (YBMUtil.checkWIFI(this) || YBMUtil.check3G(this) || YBMUtil.checkWIMAX(this)) {
							builder.show();
						} else {
							AlertDialog.Builder builder1 = new AlertDialog.Builder(new ContextThemeWrapper(Vod_Special_List.this, android.R.style.Theme_Holo_Light_Dialog));
							builder1.setMessage("네트워크에 연결 할 수 없습니다.");
							builder1.setPositiveButton("확인", null);
							builder1.show();
						}
						break;
					case 1:
						if (YBMUtil.isExternalFileExist(this, fullPath)) {
							
							
							conInfo = sysManager.contentInfo(fullPath);
							conInfo.setPlay_count(1000);
							Content content = new Content();
							content.setCustomerid("ybm");
							content.setUserid("CDNTest");
							content.setCid(currentCID);
							
							callPlayer(fullPath, content, 0);		
						} else {
							builder.show();
						}
						break;
					case 2:
						if (YBMUtil.isExternalFileExist(this, fullPath)) {
							
							
							conInfo = sysManager.contentInfo(fullPath);
							conInfo.setPlay_count(1000);
							Content content = new Content();
							content.setCustomerid("ybm");
							content.setUserid("CDNTest");
							content.setCid(currentCID);
							
							// Resumes from the long that onActivityResult stored under the bare
							// CID key, or 0 when none is stored.
							callPlayer(fullPath, content, prefs.getLong(vod.CID, 0));
						} else {
							builder.show();
						}
						break;
					case 3:
						// Status 3 reuses builder and replaces its message and both buttons, so
						// the download offer set above is not shown.
						builder.setMessage("완료된 강의 입니다. 처음부터 재생하시겠습니까?");
						builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								

								conInfo = sysManager.contentInfo(fullPath);
								conInfo.setPlay_count(1000);
								Content content = new Content();
								content.setCustomerid("ybm");
								content.setUserid("CDNTest");
								content.setCid(currentCID);
								
								callPlayer(fullPath, content, 0);
								
							}
						});
						builder.setNegativeButton("아니오", null);
						builder.show();
						break;
				}
			
			}
		}else {
			/** 링크가 없는 항목 */
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Vod_Special_List.this, android.R.style.Theme_Holo_Light_Dialog));
			builder.setMessage("준비중입니다.");
			builder.setCancelable(false);
			builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			builder.show();
		}
	}

	/**
	 * Creates the non-cancelable progress dialog before starting the down thread, since
	 * downloadVod and the polling step both use pDialog. The dialog's cancel button clears
	 * downloadFlag, which ends the copy loop, deleting the partial file, and stops polling.
	 */
	private void startDownload() {
		pDialog = new ProgressDialog(this);
		pDialog.setCancelable(false);
		pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pDialog.setTitle("다운로드");
		pDialog.setMessage("다운로드가 진행 중입니다.");
		pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "취소", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downloadFlag = false;
				pDialog.setProgress(0);
			}
		});
		pDialog.show();

		Thread t = new Thread(down);
		t.start();
	}

	private void showYoutubeVideo(String Url) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Url));
		this.startActivity(i);
	}

	/**
	 * Reads array directly; a new instance is made after each reload, and message 1 redraws rows
	 * after a status change. Rows are recycled through the Container stored as each view's tag.
	 */
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Container container;
		/**
		 * Icons indexed by status code 0–3 (download, start, in progress, finished); a stored
		 * status outside that range throws when a row is drawn.
		 */
		private int[] status_image = { R.drawable.down,
				R.drawable.vod_start_image,
				R.drawable.vod_proceed_image,
				R.drawable.vod_finish_image};

		public ListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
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
			if (convertView == null) {
				container = new Container();
				convertView = inflater.inflate(R.layout.vodlist_row, null);
				container.title_text = (TextView) convertView.findViewById(R.id.type_text);
				container.title_text.setTypeface(mTypeface);
				container.status_image = (ImageView) convertView.findViewById(R.id.status_image);
				convertView.setTag(container);
			} else {
				container = (Container) convertView.getTag();
			}
			VODList item = array.get(position);
			// Link-only types hide the status icon, since onItemClick never consults status for
			// them.
			if (vod_type == 0 || vod_type == 2 || vod_type == 3 || vod_type == 4 || vod_type == 5 || vod_type == 6 || vod_type == 8 || vod_type == 9 || vod_type == 10) {
				container.title_text.setText(item.title);
				container.status_image.setVisibility(View.INVISIBLE);
			}else{
				container.title_text.setText(item.title);
				container.status_image.setVisibility(View.VISIBLE);
				container.status_image.setBackgroundResource(status_image[prefs.getInt(item.CID + "status", 0)]);
				
			}
			return convertView;
		}

		class Container {
			TextView title_text;
			ImageView status_image;
		}
	}

	/**
	 * Opens a new instance of this activity with only a title and a type, then finishes this one;
	 * without menu_type or book_menu_index the new screen shows list_button and the fixed menu
	 * buttons.
	 */
	private void goSpecialVod(String json_path, int vod_type) {
		Intent intent = new Intent( this, Vod_Special_List.class );
		
		intent.putExtra("title", json_path);
		intent.putExtra("type", vod_type);
		
		startActivity( intent );

		finish();
	}
	
	

	/**
	 * Short form used by onItemClick: web player, no forced native media player.
	 */
	public void callPlayer(String fullPath, Content cont , long lastPosition) {
		callPlayer(fullPath, cont, lastPosition, false, false);
	}

	/**
	 * Starts AquaWebPlayer for a local file with request code 3000, carrying the file path, the
	 * player URL from sysManager.cdnPlayerUrl, user, customer and content ids and the start
	 * position. An LMS record is added first when the customer's option is positive, then
	 * native-play and watermark extras are set; any exception is logged and no player starts.
	 */
	public void callPlayer(String path, Content param, long lastPosition, boolean isConlinePlayer, boolean isMediaPlayer) {
		String fullPath = path;
		Logger.i("CALLPLAY : [" + fullPath + "]");
		try {
			Intent intent = new Intent(this, AquaWebPlayer.class);
			intent.putExtra("file", true);
			intent.putExtra("filepath", fullPath);
			intent.putExtra("url", sysManager.cdnPlayerUrl(fullPath));

			String userId = param.getUserid();
			intent.putExtra("userId", userId);
			String customerId = param.getCustomerid();
			intent.putExtra("customerid", customerId);
			String cid = param.getCid();

			intent.putExtra("cid", cid);
			intent.putExtra("lastposition", lastPosition);

			if (isLMSOption(customerId) && lmsManager != null) {
				lmsManager.addLmsData(customerId, userId, cid, 0, 0, 0,
						sysManager.getGMTStartTime());
			}
			intent.putExtra("lmsoption", false);

			setNativePlay(intent, isMediaPlayer);

			waterMarkSet(intent, customerId);

			// If a player is already in this task, the activities above it are cleared and it
			// receives this intent instead of a second copy being created.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 3000);

		} catch (Exception e) {
			Logger.e("DB ERROR ", e);
		}
	}




	/**
	 * True only when a customer record exists for the id and its option is above 0; a missing
	 * record gives false.
	 */
	@SuppressWarnings("static-access")
	private boolean isLMSOption(String caustomerId) throws Exception {
		boolean result = false;

		@SuppressWarnings("static-access")
		Customer info = sysManager.getCustommerId(caustomerId);

		if (null != info) {
			Logger.i("Option : [ " + info.getOption() + " ]");
			if (info.getOption() > 0) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * An explicit media-player request wins, then the stored preference; otherwise API levels
	 * below 10 and 11–13 are forced to native and the choice is saved, while 10 and 14 or higher
	 * get false. Example: on API 12 native is stored, so later calls take the preference branch.
	 */
	private void setNativePlay(Intent intent, boolean isMediaPlayer) {
		if (isMediaPlayer) {
			intent.putExtra("Native", isMediaPlayer);
		} else if (Preferences.isUseNative(this)) {
			intent.putExtra("Native", true);
		} else {
			if (android.os.Build.VERSION.SDK_INT < 10) {
				Preferences.setUseNative(this, true);
				intent.putExtra("Native", true);
			} else if (android.os.Build.VERSION.SDK_INT > 10
					&& android.os.Build.VERSION.SDK_INT < 14) {
				Preferences.setUseNative(this, true);
				intent.putExtra("Native", true);
			} else {
				intent.putExtra("Native", isMediaPlayer);
			}
		}

	}

	/**
	 * Uses only the first watermark row for the customer; with no rows or no "isText" value, no
	 * watermark extras are added. isText 0 selects a text watermark (text, color, size defaulting
	 * to 0, shade color) and any other number an image; padding is passed as a string and position
	 * as an int defaulting to 0. A non-numeric isText, size or position throws
	 * NumberFormatException, which callPlayer catches, so no player starts.
	 */
	private void waterMarkSet(Intent intent, String customerId) throws Exception {

		ArrayList<HashMap<String, String>> tempArrList;
		tempArrList = conManager.getWaterMarkList(customerId);

		if (null != tempArrList && tempArrList.size() > 0) {

			Logger.i("DB_WATERMARK_LIST_COUNT : [ " + tempArrList.size() + " ]");

			HashMap<String, String> tempArr = tempArrList.get(0);

			Logger.i("IS_TEXT : [ " + tempArr.get("isText") + " ]");
			String isText = (tempArr.get("isText"));
			if (null != isText) {

				Logger.i("#########################################################");
				int check = (Integer.parseInt(isText));
				intent.putExtra("waterMark", true);

				if (check == 0) {
					intent.putExtra("isText", true);
					String t = tempArr.get("wmText");
					String c = (tempArr.get("wmColor"));
					String s = (tempArr.get("wmSize"));
					if (s == null) {
						s = "0";
					}
					int si = Integer.parseInt(s);
					String shadeColor = (tempArr.get("shadeColor"));
					intent.putExtra("wmText", t);
					intent.putExtra("wmColor", c);
					intent.putExtra("wmSize", si);
					intent.putExtra("shadeColor", shadeColor);
					Logger.i("DownLoadContext_WATERMARK_WMTEXT : [ " + t + " ]");
					Logger.i("DownLoadContext_WATERMARK_WMCOLOR : [ " + c + " ]");
					Logger.i("DownLoadContext_WATERMARK_WMSIZE : [ " + si + " ]");
					Logger.i("DownLoadContext_WATERMARK_SHADECOLOR : [ " + shadeColor + " ]");
				} else {
					intent.putExtra("isText", false);
					String wmImage = (tempArr.get("wmImage"));
					intent.putExtra("wmImage", wmImage);

					Logger.i("DownLoadContext_WATERMARK_WMIMAGE : [ " + wmImage + " ]");
				}
				String s = (tempArr.get("wmPadding"));
				String wmPos = (tempArr.get("wmPos"));
				if (wmPos == null) {
					wmPos = "0";
				}
				int wp = Integer.parseInt(wmPos);
				intent.putExtra("wmPadding", s);
				intent.putExtra("wmPos", wp);

				Logger.i("DownLoadContext_WATERMARK_WMPADDING : [ " + s + " ]");
				Logger.i("DownLoadContext_WATERMARK_WMPOS : [ " + wp + " ]");
				Logger.i("#########################################################");
			}
		}
	}
}
