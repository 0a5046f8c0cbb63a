/*
 * Shows the lecture videos for one book as a list and lets the user download or play them. The row
 * data lives in a bundled SQLite file that is copied into the app's database folder. A worker
 * thread installs or refreshes that file, checks each row's status against the video files on
 * disk, and fills vod_array. Handler message 0 then builds the screen. Tapping a row either queues
 * a download through the SDK task or starts the player. The player's result writes status 2 or 3
 * and the stop position back through cid and currentPosition, which the last tap set.
 */
package com.PelmeRa.ETSbook;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.PelmeRa.DRM.Cryptographer;
import com.PelmeRa.Manager.GoManager;
import com.PelmeRa.Manager.MenuManager;
import com.PelmeRa.Vod.Vod_Main;
import com.PelmeRa.Vod.Vod_Special_List;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.YBMUtil;
import com.ixlefen.adapter.DownloadAdapter;
import com.ixlefen.adapter.DownloadAdapter.ContentListener;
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
import com.ixlefen.sdk.util.DownLoadTask.DownloadListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity is its own button and row click listener, and also receives callbacks from the SDK
 * download task and content listener.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class BookStudyActivity_Vod extends BaseActivity implements OnClickListener, OnItemClickListener, DownloadListener, ContentListener{
	/**
	 * One name for both the bundled asset and the database file copied from it.
	 */
	private final String DB_NAME = "book_vod.sqlite";
	private final String TABLE_NAME = "book_vod_info_table";
	private final String COL_ID = "_id";
	private final String COL_BOOKNAME = "book_name";
	private final String COL_INDEX = "index";
	private final String COL_TYPE = "type";
	private final String COL_CID = "CID";
	private final String COL_STATUS = "status";
	private final String COL_POSITION = "position";
	private final String COL_D_URL = "d_url";
	/**
	 * Fixed app-private database folder; installInitData writes here and every query opens
	 * DB_PATH+DB_NAME.
	 */
	private final String DB_PATH = "/data/data/com.PelmeRa.ETSbook/databases/";
	/**
	 * Lecture rows alternate these two backgrounds by index parity.
	 */
	private final int[] list_bg= {R.drawable.vod_list_gbg, R.drawable.vod_list_wbg};
	/**
	 * List position of the row tapped last; setStatus uses it to find the vod_array entry after a
	 * download or player result.
	 */
	private int currentPosition = 0;
	private String book_name, book_isbn, CDN_PATH;
	private ListView listview;
	private ListAdapter adapter;
	/**
	 * Set by downloadVod when the file on disk matches the expected length; the download runnable
	 * refreshes the list only when it is true.
	 */
	private boolean success = false;
	/**
	 * Filled on the worker thread by checkVODFile before the adapter exists, then read by
	 * ListAdapter on the main thread.
	 */
	private ArrayList<VODList> vod_array = new ArrayList<VODList>();
	private Content conInfo;
	/**
	 * Folder for downloaded .ycf files; the storage preference decides whether it sits on primary
	 * or removable storage.
	 */
	private String VOD_PATH, OLD_VOD_PATH;
	private ProgressDialog pDialog;
	private Context context;
	protected Resources res;
	private DownloadAdapter DLadapter;
	public DownLoadInfo info;

	private CDNSystemManager sysManager;
	private CDNContentManager conManager;
	private CDNLMSManager lmsManager;
	private QueBase queBase;

	/**
	 * CID and download path of the row tapped last, shared with the dialog callbacks, the download
	 * code and onActivityResult.
	 */
	private String cid, d_url;
	/**
	 * Keeps the copy loop in downloadVod and the progress polling in mHandler running; the
	 * dialog's cancel button clears it.
	 */
	private boolean downloadFlag;

	@Override
	@SuppressLint("SdCardPath")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_study_vod_layout);
		context = getApplicationContext();

		// The application object holds the shared SDK managers and queue, so this activity uses
		// the same instances as the rest of the app.
		AquaGlobal global = (AquaGlobal) getApplicationContext();
		sysManager = global.getSystemMgr();
		conManager = global.getContentMgr();
		lmsManager = global.getLmsMgr();
		queBase = global.getQueBase();
		// A failed init is only logged, and getRootPath is still called on the manager below.
		try {
			sysManager.init(BookStudyActivity_Vod.this, "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		book_name = getIntent().getStringExtra("book_name");
		book_isbn = getIntent().getStringExtra("book_isbn");
		// Folder where playable .mp4 files are expected; onItemClick and checkVODFile look for
		// <CID>.mp4 here.
		CDN_PATH = sysManager.getRootPath()+ "/ybm/";
		// A "value" preference of 0 (also the default) picks primary external storage, and any
		// other value picks YBMUtil.externalSD. Example: 0 gives <external
		// root>/ybm/ETSBook/Study_VOD/.
		VOD_PATH = (YBMUtil.getPrefs(getSharedPreferences("store", 0), "value", 0) == 0 ? Environment.getExternalStorageDirectory().getAbsolutePath() : YBMUtil.externalSD) + "/ybm/ETSBook/Study_VOD/";
		OLD_VOD_PATH = YBMUtil.SD + "/ybm/ETSBook/Study_VOD/";
		// Runs last because the worker thread needs book_name and the paths set above.
		startDBSetThread();
	}

	/**
	 * Runs initVodDB off the main thread. The finally block always closes the wait dialog and
	 * posts message 0, so the screen is built even when setup throws, possibly with an empty or
	 * partial vod_array.
	 */
	private final Runnable dbSet = new Runnable() {
		public void run() {
			try {
				initVodDB();
			} catch(Throwable e) {
				YBMUtil.printError(e);
			} finally {
				YBMUtil.closeWaitDlg();
				mHandler.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * Message codes: 0 builds the screen, 1 refreshes the list, 2, 3 and 4 show fixed alerts, 5
	 * refreshes and shows the text in msg.obj, and any other code (downloadVod sends 100) drives
	 * the progress dialog.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				init();
				break;
			case 1:
				((BaseAdapter)adapter).notifyDataSetChanged();
				break;
			case 2:
				AlertDialog.Builder builder2 = new AlertDialog.Builder(new ContextThemeWrapper(BookStudyActivity_Vod.this, android.R.style.Theme_Holo_Light_Dialog));
				builder2.setMessage("외장 메모리 용량이 부족 합니다. 용량확보후 다시 시도해 주세요.");
				builder2.setPositiveButton("확인", null);
				builder2.show();
				break;
			case 3:
				AlertDialog.Builder builder3 = new AlertDialog.Builder(new ContextThemeWrapper(BookStudyActivity_Vod.this, android.R.style.Theme_Holo_Light_Dialog));
				builder3.setMessage("준비 중입니다.");
				builder3.setPositiveButton("확인", null);
				builder3.show();
				break;
			case 5:
				((BaseAdapter)adapter).notifyDataSetChanged();
				AlertDialog.Builder builder5 = new AlertDialog.Builder(new ContextThemeWrapper(BookStudyActivity_Vod.this, android.R.style.Theme_Holo_Light_Dialog));
				builder5.setMessage((String) msg.obj);
				builder5.setPositiveButton("확인", null);
				builder5.show();
				break;
			case 4:
				AlertDialog.Builder builderURL = new AlertDialog.Builder(new ContextThemeWrapper(BookStudyActivity_Vod.this, android.R.style.Theme_Holo_Light_Dialog));
				builderURL.setMessage("SD카드가 마운트 되어 있지 않습니다.");
				builderURL.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builderURL.show();
				break;
			default:
				// Progress polling: when totalSize reaches the dialog maximum the dialog closes
				// and resets; otherwise it shows totalSize and polls again after 100 ms while
				// downloadFlag is set. Example: max 5000 and totalSize 3000 shows 3000 and polls
				// again.
				if (totalSize >= pDialog.getMax()) {
					pDialog.dismiss();
					pDialog.setProgress(0);
					break;
				}
				pDialog.setProgress(totalSize);
				if(downloadFlag)
					mHandler.sendEmptyMessageDelayed(100, 100);
				break;
			}
		}
	};

	/**
	 * Runs on the main thread after the database work, so vod_array is ready when the adapter is
	 * attached.
	 */
	private void init() {
		// The dim overlay behind the side menu closes the menu when tapped.
		findViewById(R.id.disable_view).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrHideMenu();
			}
		});
		TextView topTv = (TextView) findViewById(R.id.book_name);
		Typeface typeface = Typeface.createFromAsset(getAssets(), "font/halvettmedium.ttf");
		topTv.setTypeface(typeface);
		topTv.setText(book_name);
		// These two long titles get a smaller text size so they fit in the header.
		if(book_name.equals("ETS TOEIC\u00AE Listening Prep Book 최신개정판") || book_name.equals("ETS TOEIC\u00AE Reading Prep Book 최신개정판"))
			topTv.setTextSize(11);

		ImageView imageView = (ImageView) findViewById(R.id.book_image);
		TypedArray bookImageArray = getResources().obtainTypedArray(R.array.top_book_image);
		// The header image is taken from a static position that the cover-flow screen or the menu
		// handlers below set before this screen opens.
		imageView.setBackgroundDrawable(bookImageArray.getDrawable(BookStudyActivity_Coverflow.CURRENT_BOOK_POSITION));

		Button listButton = (Button) findViewById(R.id.list_button);
		listButton.setOnClickListener(this);
		Button menuButton = (Button) findViewById(R.id.menu_button);
		menuButton.setOnClickListener(this);
		// Intent type 1 swaps the backgrounds of the two header buttons.
		if(getIntent().getIntExtra("type", 0) == 1) {
			menuButton.setBackgroundResource(R.drawable.selector_top_list);
			listButton.setBackgroundResource(R.drawable.selector_top_back);
		}
		listButton.setVisibility(View.VISIBLE);
		menuButton.setVisibility(View.VISIBLE);

		listview = (ListView) findViewById(R.id.listview);
		setVodList();

		// Progress dialog for downloadVod and the handler's polling branch; it cannot be cancelled
		// by back or outside touch, only by its button.
		pDialog = new ProgressDialog(BookStudyActivity_Vod.this);
		pDialog.setCancelable(false);
		pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pDialog.setTitle("다운로드");
		pDialog.setMessage("다운로드가 진행 중입니다.");
		pDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "취소", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clearing the flag makes the copy loop delete the partial file and stop, and
				// stops the handler from posting more progress polls.
				downloadFlag = false;
				pDialog.setProgress(0);
			}
		});
		LinearLayout layout = (LinearLayout) findViewById(R.id.menu_layout);
		// When the caller passes menu entries, MenuManager builds the menu; otherwise the fixed
		// menu buttons in the layout are wired below.
		String[] book_menu_index = getIntent().getStringArrayExtra("book_menu_index");
		if(book_menu_index != null) {
			MenuManager.makeIntroduceMenuButton(this, layout, book_menu_index, book_name, 1, book_isbn);
		} else {
			((Button)findViewById(R.id.menu1)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BookStudyActivity_Vod.this, Vod_Special_List.class);
					intent.putExtra("title", Vod_Main.book_name[0]);
					intent.putExtra("type", 0);
					startActivity(intent);
					finish();
				}
			});
			((Button)findViewById(R.id.menu2)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BookStudyActivity_Vod.this, Vod_Special_List.class);
					intent.putExtra("title", Vod_Main.book_name[11]);
					intent.putExtra("type", 1);
					startActivity(intent);
					finish();
				}
			});
			
			// Every book button below follows one rule: the button for the book shown now gets its
			// pressed drawable and no listener, and every other button opens its target.
			if(!book_name.equals(Vod_Main.book_name[4])) {
				((Button)findViewById(R.id.menu15)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						goSpecialVod(Vod_Main.book_name[4], 8);
					}
				});
			} else {
				findViewById(R.id.menu15).setBackgroundResource(R.drawable.vod_menu15_press);
			}
			if(!book_name.equals(Vod_Main.book_name[3])) {
				((Button)findViewById(R.id.menu16)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						goSpecialVod(Vod_Main.book_name[3], 6);
					}
				});
			} else {
				findViewById(R.id.menu16).setBackgroundResource(R.drawable.vod_menu16_press);
			}
			if(!book_name.equals(Vod_Main.book_name[2])) {
				((Button)findViewById(R.id.menu17)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						goSpecialVod(Vod_Main.book_name[2], 5);
					}
				});
			} else {
				findViewById(R.id.menu17).setBackgroundResource(R.drawable.vod_menu17_press);
			}
			if(!book_name.equals(Vod_Main.book_name[1])) {
				((Button)findViewById(R.id.menu18)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						goSpecialVod(Vod_Main.book_name[1], 5);
					}
				});
			} else {
				findViewById(R.id.menu18).setBackgroundResource(R.drawable.vod_menu18_press);
			}
			
			if(!book_name.equals(Vod_Main.book_name[5])) {
				((Button)findViewById(R.id.menu13)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						goSpecialVod(Vod_Main.book_name[5], 2);
					}
				});
			} else {
				findViewById(R.id.menu13).setBackgroundResource(R.drawable.vod_menu13_press);
			}
			
			if(!book_name.equals(Vod_Main.book_name[6])) {
				((Button)findViewById(R.id.menu14)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						goSpecialVod(Vod_Main.book_name[6], 3);
					}
				});
			} else {
				findViewById(R.id.menu14).setBackgroundResource(R.drawable.vod_menu14_press);
			}
			
			if(!book_name.equals(Vod_Main.book_name[7])) {
				((Button)findViewById(R.id.menu9)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The static position is set before GoManager.goBookVod so that code
						// reading it, such as the header image lookup in init, sees the target
						// book.
						BookStudyActivity_Coverflow.CURRENT_BOOK_POSITION = 33;
						GoManager.goBookVod(BookStudyActivity_Vod.this, true, Vod_Main.book_name[7], null, 1, book_isbn);
					}
				});
			} else {
				findViewById(R.id.menu9).setBackgroundResource(R.drawable.vod_menu9_press);
			}
			
			if(!book_name.equals(Vod_Main.book_name[8])) {
				((Button)findViewById(R.id.menu10)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						BookStudyActivity_Coverflow.CURRENT_BOOK_POSITION = 32;
						GoManager.goBookVod(BookStudyActivity_Vod.this, true, Vod_Main.book_name[8], null, 1, book_isbn);
					}
				});
			} else {
				findViewById(R.id.menu10).setBackgroundResource(R.drawable.vod_menu10_press);
			}
			
			if(!book_name.equals(Vod_Main.book_name[9])) {
				((Button)findViewById(R.id.menu11)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						BookStudyActivity_Coverflow.CURRENT_BOOK_POSITION = 31;
						GoManager.goBookVod(BookStudyActivity_Vod.this, true, Vod_Main.book_name[9], null, 1, book_isbn);
					}
				});
			} else {
				findViewById(R.id.menu11).setBackgroundResource(R.drawable.vod_menu11_press);
			}
			
			if(!book_name.equals(Vod_Main.book_name[10])) {
				((Button)findViewById(R.id.menu12)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						BookStudyActivity_Coverflow.CURRENT_BOOK_POSITION = 30;
						GoManager.goBookVod(BookStudyActivity_Vod.this, true, Vod_Main.book_name[10], null, 1, book_isbn);
					}
				});
			} else {
				findViewById(R.id.menu12).setBackgroundResource(R.drawable.vod_menu12_press);
			}
			
		}
		findViewById(R.id.vod_ment).setOnClickListener(this);
		findViewById(R.id.vod_ment2).setOnClickListener(this);
	}

	/**
	 * Opens the special list with the given title and type, then finishes so this screen is not
	 * left on the back stack.
	 */
	private void goSpecialVod(String title, int type) {
		Intent intent = new Intent(BookStudyActivity_Vod.this, Vod_Special_List.class);
		intent.putExtra("title", title);
		intent.putExtra("type", type);
		startActivity(intent);
		finish();
	}

	private void setVodList() {
		adapter = new ListAdapter(BookStudyActivity_Vod.this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}

	//초기 DB박스작업
	private void startDBSetThread() {
		// The wait dialog opened here is closed in the finally block of dbSet.
		YBMUtil.loadWaitDlg(this);
		new Thread(dbSet).start();
	}

	/**
	 * The asset is copied again when the file is missing or the stored "vod_db_ver" is not 4. This
	 * overwrites every saved status and position. The version is written only after
	 * installInitData returns, and it throws on I/O errors, so a failed copy is tried again on the
	 * next open.
	 */
	private void initVodDB() throws Exception {
		SharedPreferences share = getSharedPreferences("store", 0);
		if(!YBMUtil.isLocalDBExist(this, DB_NAME) || YBMUtil.getPrefs(share, "vod_db_ver", 0) != 4) {
			installInitData();
			YBMUtil.setPrefs(share, "vod_db_ver", 4);
		}
		checkVODFile();
	}

	/**
	 * Rebuilds vod_array from this book's rows in cursor order and corrects each stored status
	 * against the files on disk. Statuses 2 and 3 survive only while a playable file is found; a
	 * row whose file is missing drops to 0. Example: a row at status 2 keeps 2 while <CID>.mp4
	 * exists, and becomes 0 once it is gone and the storage preference is not 1.
	 */
	private void checkVODFile() throws Exception {
		SQLiteDatabase sdb = SQLiteDatabase.openDatabase(DB_PATH+DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		Cursor c = sdb.query(TABLE_NAME, null, "book_name=?", new String[]{String.valueOf(book_name)}, null, null, null);
		c.moveToFirst();
		int cnt = c.getCount();
		vod_array.clear();
		for(int i=0; i<cnt; i++) {
			VODList vodList = new VODList();
			vodList.title = c.getString(c.getColumnIndex(COL_TYPE));
			vodList.CID = c.getString(c.getColumnIndex(COL_CID));
			vodList.status = c.getInt(c.getColumnIndex(COL_STATUS));
			vodList.index = c.getInt(c.getColumnIndex(COL_INDEX));
			vodList.d_url = c.getString(c.getColumnIndex(COL_D_URL));
			if(!YBMUtil.isExternalFileExist(this, CDN_PATH+vodList.CID+".mp4")) {
				// Preference value 1 selects removable storage, where a .ycf file in VOD_PATH also
				// counts as downloaded when no .mp4 is present.
				if(YBMUtil.getPrefs(getSharedPreferences("store", 0), "value", -1) == 1) {
					if(!YBMUtil.isExternalFileExist(this, VOD_PATH+vodList.CID+".ycf")) {
						ContentValues values = new ContentValues();
						values.put("status", 0);
						sdb.update(TABLE_NAME, values, "CID=?", new String[]{String.valueOf(vodList.CID)});
						vodList.status = 0;
					} else { 
						// Reads the stored status, so a row already at 2 or 3 is not pulled back
						// to 1.
						int status = c.getInt(c.getColumnIndex("status"));
						if(status != 2 && status != 3) {
							ContentValues values = new ContentValues();
							values.put("status", 1);
							sdb.update(TABLE_NAME, values, "CID=?", new String[]{String.valueOf(vodList.CID)});
							vodList.status = 1;
						}
					}
				} else {
					ContentValues values = new ContentValues();
					values.put("status", 0);
					sdb.update(TABLE_NAME, values, "CID=?", new String[]{String.valueOf(vodList.CID)});
					vodList.status = 0;
				}
			} else {
				int status = c.getInt(c.getColumnIndex("status"));
				if(status != 2 && status != 3) {
					ContentValues values = new ContentValues();
					values.put("status", 1);
					sdb.update(TABLE_NAME, values, "CID=?", new String[]{String.valueOf(vodList.CID)});
					vodList.status = 1;
				}
			}
			vod_array.add(vodList);
			c.moveToNext();
		}
		c.close();
		sdb.close();
	}

	/**
	 * This overwrites the local database file with the bundled asset. A read or write error is
	 * logged and rethrown unchecked, so the stored version is not updated, and close failures
	 * are ignored.
	 */
	private void installInitData() {
		File file = new File(DB_PATH);
		// Creates the database folder on first run, before the copy opens a file inside it.
		if (!file.exists())
			file.mkdirs();
		AssetManager assetMgr = this.getResources().getAssets();
		file = new File(DB_PATH + "/" + DB_NAME);
		InputStream in = null;
		BufferedInputStream bin = null;
		FileOutputStream out = null;
		BufferedOutputStream bout = null;
		try {
			in = assetMgr.open(DB_NAME);
			bin = new BufferedInputStream(in);
			out = new FileOutputStream(file);
			bout = new BufferedOutputStream(out);
			// Copies in 1 KB chunks until read returns -1 at the end of the asset.
			byte[] buffer = new byte[1024];
			while (true) {
				int len = bin.read(buffer, 0, buffer.length);
				if (len == -1)
					break;
				bout.write(buffer, 0, len);
			}
			bout.flush();
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			// Each stream is closed in its own try, so a stream left null by a failed open, or a
			// failing close, does not stop the others from closing.
			try {
				in.close();
			} catch (Exception e) {
			}
			try {
				bin.close();
			} catch (Exception e) {
			}
			try {
				out.close();
			} catch (Exception e) {
			}
			try {
				bout.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The visibility of the overlay is the menu's only open or closed state. Opening shows both
	 * views at once; closing plays the slide-out animation on the menu.
	 */
	private void showOrHideMenu() {
		View menuBg = findViewById(R.id.disable_view);
		LinearLayout menuLayout = (LinearLayout) findViewById(R.id.menu_layout);
		if (menuBg.getVisibility() != View.VISIBLE) {
			menuBg.setVisibility(View.VISIBLE);
			menuLayout.setVisibility(View.VISIBLE);
		} else {
			Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
			menuLayout.setAnimation(slideOut);
			menuBg.setVisibility(View.INVISIBLE);
			menuLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_button:
			finish();
			break;
		case R.id.menu_button:
			showOrHideMenu();
			break;
		// The community board opened depends on which book is shown; any other book gets the
		// general board.
		case R.id.vod_ment:
			String url = "";
			if(book_name.equals(Vod_Main.book_name[5]))
				url = "http://m.cafe.naver.com/ArticleList.nhn?search.clubid=22858198&search.menuid=236&search.boardtype=L";
			else if(book_name.equals(Vod_Main.book_name[6]))
				url = "http://m.cafe.naver.com/ArticleList.nhn?search.clubid=22858198&search.menuid=237&search.boardtype=L";
			else if(book_name.equals(Vod_Main.book_name[7]))
				url = "http://m.cafe.naver.com/ArticleList.nhn?search.clubid=22858198&search.menuid=126&search.boardtype=L";
			else if(book_name.equals(Vod_Main.book_name[3]))
				url = "http://m.cafe.naver.com/ArticleList.nhn?search.clubid=22858198&search.menuid=234&search.boardtype=L";
			else if(book_name.equals(Vod_Main.book_name[4]))
				url = "http://m.cafe.naver.com/ArticleList.nhn?search.clubid=22858198&search.menuid=235&search.boardtype=L";
			else
				url = "http://m.cafe.naver.com/etstoeic2011";
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			break;
		case R.id.vod_ment2:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/user/examplebooks")));
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open side menu first and finishes only when it is closed; returning true
		// consumes the key in both cases.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(findViewById(R.id.disable_view).getVisibility() == View.VISIBLE)
				showOrHideMenu();
			else
				finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * One list row. title comes from the type column, and a title under two characters marks a
	 * section header. status is 0 before download, 1 after a download or a found file, 2 after the
	 * player returns unfinished, and 3 after it returns finished.
	 */
	class VODList {
		String title;
		String CID;
		int status = 0;
		String d_url;
		int index;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		currentPosition = position;
		// The row is looked up again from the database rather than vod_array, by book name and _id
		// = position+1. The list position must therefore match _id minus one for this book's rows.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH+DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.query(TABLE_NAME, null, "book_name=? and _id=?", new String[]{String.valueOf(book_name), String.valueOf(position+1)}, null, null, null);
		c.moveToFirst();
		
		// A CID of "temp" marks a lecture not yet available; a notice is shown and the database is
		// closed before returning.
		if(c.getString(c.getColumnIndex(COL_CID)) != null && c.getString(c.getColumnIndex(COL_CID)).equals("temp")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(BookStudyActivity_Vod.this, android.R.style.Theme_Holo_Light_Dialog));
			builder.setMessage("강의 준비중입니다. 6월중에 좋은 강의로 찾아뵙겠습니다!");
			builder.setPositiveButton("확인", null);
			builder.setCancelable(false);
			builder.show();
			c.close();
			db.close();
			return;
		}
		
		// Only rows whose type text is longer than one character are lectures; taps on section
		// headers do nothing.
		if(c.getString(c.getColumnIndex(COL_TYPE)).trim().length() > 1) {
			cid = c.getString(c.getColumnIndex(COL_CID));
			d_url = c.getString(c.getColumnIndex(COL_D_URL));
			AlertDialog.Builder builder5 = new AlertDialog.Builder(new ContextThemeWrapper(BookStudyActivity_Vod.this, android.R.style.Theme_Holo_Light_Dialog));
			// Default dialog: a mobile-data warning whose positive button queues the download with
			// the stored d_url and cid.
			builder5.setMessage("WIFI환경이 아니면 데이터 요금이 발생 할 수 있습니다.");
			builder5.setPositiveButton("다운", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sample_download2(d_url, cid, false);
				}
			});
			builder5.setNegativeButton("취소", null);

			// Status 0 offers the download only when some network (Wi-Fi, 3G or WiMAX) is up.
			// Statuses 1 to 3 play the local .mp4 when it exists and otherwise offer the download
			// again.
			switch(c.getInt(c.getColumnIndex("status"))) {
			case 0:
				if(YBMUtil.checkWIFI(BookStudyActivity_Vod.this) || YBMUtil.check3G(BookStudyActivity_Vod.this) || YBMUtil.checkWIMAX(BookStudyActivity_Vod.this))
					builder5.show();
				else {
					AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
					builder.setMessage("네트워크에 연결 할 수 없습니다.");
					builder.setPositiveButton("확인", null);
					builder.show();
				}
				break;
			case 1:
				if(YBMUtil.isExternalFileExist(BookStudyActivity_Vod.this ,CDN_PATH+cid+".mp4")) {
					conInfo = sysManager.contentInfo(CDN_PATH+cid+".mp4");
					// Play count 1000 is set on the content record before playback.
					conInfo.setPlay_count(1000);
					Content con = new Content();
					con.setCustomerid("ybm"); //cdn 접속코드
					con.setUserid("CDNTest");
					con.setCid(cid);
					callPlayer(CDN_PATH+""+cid+".mp4", con, 0l);
				} else
					builder5.show();
				break;
			case 2:
				if(YBMUtil.isExternalFileExist(BookStudyActivity_Vod.this ,CDN_PATH+cid+".mp4")) {
					conInfo = sysManager.contentInfo(CDN_PATH+cid+".mp4");
					conInfo.setPlay_count(1000);
					Content con = new Content();
					con.setCustomerid("ybm"); //cdn 접속코드
					con.setUserid("CDNTest");
					con.setCid(cid);
					// Status 2 resumes from the position saved by setPosition when the player last
					// returned.
					callPlayer(CDN_PATH+""+cid+".mp4", con, c.getInt(c.getColumnIndex("position")));
				} else
					builder5.show();
				break;
			case 3:
				if(YBMUtil.isExternalFileExist(BookStudyActivity_Vod.this ,CDN_PATH+cid+".mp4")) {
					// Status 3 reuses the same dialog with new text and buttons, and restarts
					// playback from position 0.
					builder5.setMessage("완료된 강의 입니다. 처음부터 재생하시겠습니까?");
					builder5.setPositiveButton("예", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							conInfo = sysManager.contentInfo(CDN_PATH+cid+".mp4");
							conInfo.setPlay_count(1000);
							Content con = new Content();
							con.setCustomerid("ybm"); //cdn 접속코드
							con.setUserid("CDNTest");
							con.setCid(cid);
							callPlayer(CDN_PATH+""+cid+".mp4", con, 0l);
						}
					});
					builder5.setNegativeButton("아니오", null);
					builder5.show();
				} else
					builder5.show();
				break;
			}
		}
		c.close();
		db.close();
	}


	private void sample_download2(String downloadUrl, String contentCid,
			boolean boolAdditionalInfo) {

		// The download address is a fixed host, then the row's d_url, then the CID with its prefix
		// shortened and lowercased, then ".mp4". Example: d_url "/a/" and CID
		// "YBM_VOD_ETSTOEIC_01" give ".../a/etstoeic_01.mp4".
		downloadUrl = "http://vod-cdn.example/vod"+downloadUrl+contentCid.replace("YBM_VOD_ETSTOEIC", "etstoeic").toLowerCase()+".mp4";

		// The device's ANDROID_ID is passed to the SDK as the device identifier.
		String mDeviceId = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		
		// The image host comes from the "server" preferences, with a built-in default when it is
		// not set.
		DownLoadContext dlc = sysManager.InitDownloadContext(Preferences.getUseInterface(this), "ybm", mDeviceId, "ybmip", "", "-1", "",
		"http://" + YBMUtil.getPrefs(getSharedPreferences("server", 0), "vod_image_host", "203.0.113.73") + "/appreview/mobile_qa/demo.html?a=b", "0", "0", "0", "0", "",
		"7", "FFFFFAAA", "FFAABBCC", "", "5,5", "9", "0", "0", "0", "", "");

		// When the SDK returns no context, nothing is queued and the user gets no message.
		if (dlc != null) {

			sysManager.parseWaterMarkInfo(dlc, conManager);

			try {

				info = sysManager.MakeDownloadInfo(dlc,
						"/Apple/교육학/문제풀이", downloadUrl, contentCid, "");

				int playcount = 1000;

				// Fixed validity window and play count written into the download info.
				info.setStartDate("20150507012900");
				info.setEndDate("20250507012900");

				info.setPlayCount(playcount);

				info.setRootPath(getQueBase().getDownloadRootPath());

				// The result of addQueBase is not checked, so the task is created and executed
				// whether or not a queue entry was added.
				addQueBase(info);
				
				if (boolAdditionalInfo) {
					
					myTask = new DownLoadTask(this, info, conManager, sysManager);
					
				} else {
					
					myTask = new DownLoadTask(this, info, conManager, sysManager);
					
				}
				
				if (myTask != null) {
					
					// The activity is passed as the listener, so completion arrives in
					// completeDownloadListener(int, DownLoadInfo).
					myTask.execute(this);
				}

			} catch (Exception ex) {

				ex.printStackTrace();
			}
		}
	}

	DownLoadTask myTask;

	/**
	 * Fetches the queue from the application object on every call, while the queueBase field keeps
	 * the instance cached in onCreate.
	 */
	public QueBase getQueBase() {
		AquaGlobal global = (AquaGlobal) this.getApplicationContext();
		return global.getQueBase();
	}

	/**
	 * Steps in order: stop if the content file exists, stop if the queue already holds the item
	 * (isContainList may update that entry), delete an existing file at the target unless
	 * overwrite is allowed, then set the root path and append.
	 */
	protected boolean addQueBase(DownLoadInfo info) throws Exception {
		// 파일이 이미 존재하면 List에 추가하지 않는다
		String fullpath = getQueBase().getDownloadRootPath()
				+ info.toString();
		Logger.i("addQueBase download fullpath:" + fullpath);

		if (isContentsFileExist(info)) {
			return false;
		}

		if (isContainList(info)) {
			return false;
		}

		if (sysManager.isFileExists(fullpath)) {
			if (info.getDownloadoverWrite() == false) {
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
		return true;
	}

	/**
	 * The file checked is the path from Preferences.getDownLoad1, not the path in info. info is
	 * only logged and, when that file exists, marked with setDeleteStack(true).
	 */
	public boolean isContentsFileExist(DownLoadInfo info) throws Exception {

		String fullpath;

		String tmp = info.getContentPath();
		// The "\/" sequences are replaced only for the log lines below.
		String orginPath = tmp.replaceAll("\\\\/", "<sp>");
		 Logger.e("CONTENTS PARSE : " + orginPath);
		 Logger.e("CONTENTS path : " + orginPath);

		fullpath = Preferences.getDownLoad1(this);
		Logger.i("########## [ Content  존재합니다 " + fullpath + " ] ##########");
		if (sysManager.isFileExists(fullpath)) {
	        Logger.i("########## [DROP Download Item] ##########");
			
			info.setDeleteStack(true);
			return true;
		}


		return false;
	}

	/**
	 * A queue entry matches on customer id and CID. A match always gets the current root path,
	 * interval 0 and no error, and the method returns true. Any exception is logged and the method
	 * returns false.
	 */
	private boolean isContainList(DownLoadInfo info) {
		try {
			if (queBase != null) {
				for (int i = 0; i < getQueBase().size(); i++) {
					DownLoadInfo obj = (DownLoadInfo) getQueBase().get(i);
					if (obj.getCustomerId().equals(info.getCustomerId())
							&& obj.getcId().equals(info.getcId())) {
						Logger.i("########## [ isContainList: TRUE] ##########");

						// An entry with status 1 is left as it is, apart from the root path reset
						// below.
						if (obj.getStatus() == 1) {
							Logger.i("########## [ isContainList: TRUE] ##### PATH["
									+ obj.getContentPath()
									+ "] STATUS["
									+ obj.getStatus() + "]");
						} else {

							// A different URL at a higher resolution upgrades the entry. Example:
							// queued at 480 with a new request at 720, the entry is reset to state
							// 0, takes the new URL and settings, and its existing file and
							// download record are removed.
							if (!obj.getDownloadListUrl().equals(
									info.getDownloadListUrl())
									&& info.getDownloadResolution() > obj
											.getDownloadResolution()) {

								Logger.i("########## [ isContainList: TRUE] ##### Resolution High Update Content PATH["
										+ obj.getContentPath()
										+ "] STATUS READY CHANGED");
								obj.setState(0);
								Logger.i("########## [ isContainList: TRUE] ##### PATH["
										+ obj.getContentPath()
										+ "] STATUS READY CHANGED");

								obj.setDownloadListUrl(info.getDownloadListUrl());
								obj.setDownloadResolution(info
										.getDownloadResolution());
								obj.setDownloadoverWrite(info
										.getDownloadoverWrite());
								obj.setDownloadupdateRight(info
										.getDownloadupdateRight());

								if (sysManager.isFileExists(obj.toString())) {
									Logger.i("########## [ isContainList: TRUE]  File Existing do Delete");
									sysManager.deleteFilePath(obj.toString());

									conManager.resetDownLoadModify(obj
											.toString());
								}
							} else if (!obj.getDownloadListUrl().equals(
									info.getDownloadListUrl())
									&& info.getDownloadResolution() <= obj
									.getDownloadResolution()) {
								// 화질이 낮지만 파일이 없는 경우
								if (!sysManager.isFileExists(obj.toString())) {
									Logger.i("########## [ isContainList:  low resolution file not found]");
									obj.setState(0);
									obj.setDownloadListUrl(info.getDownloadListUrl());
									obj.setDownloadResolution(info
											.getDownloadResolution());
									obj.setDownloadoverWrite(info.getDownloadoverWrite());
									obj.setDownloadupdateRight(info.getDownloadupdateRight());
									conManager.resetDownLoadModify(obj.toString());
								}

							} else {
								// Same URL: the entry is only set back to state 0.
								obj.setState(0);
							}
						}

						Logger.i("########## [ isContainList: Root changed] ##########"
								+ "=>"
								+ getQueBase().getDownloadRootPath());
						obj.setRootPath(getQueBase().getDownloadRootPath());
						obj.setInterval(0);
						obj.setErrmsg(null);
						return true;
					}
				}
			}
		} catch (Exception e) {
			Logger.e("isContainList", e);
		}
		return false;
	}

	/**
	 * max is the content length from the connection, and totalSize is the number of bytes written
	 * so far. totalSize is written by the download thread and read by the handler's polling
	 * branch.
	 */
	int max;
	private int totalSize;
	int wirelessStatus;
	String DeviceId;
	String randomKey = "321";
	
	/**
	 * Shows the progress dialog before the thread starts, because downloadVod sets its maximum and
	 * the copy loop stops when it is not showing.
	 */
	private void startDownload() {
		pDialog.show();
		new Thread(down).start();
	}

	/**
	 * The list refreshes through message 1 only when downloadVod set success.
	 */
	private final Runnable down = new Runnable() {
		public void run() {
			try {
				downloadVod();
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				if (pDialog != null && !pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                if (success) {
                    mHandler.sendEmptyMessage(1);
                }
			}
		}
	};

	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void downloadVod() {
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		InputStream is = null;
		BufferedInputStream bis = null;
		try {
			pDialog.setProgress(0);
			// The request host comes from the "server" preferences, and the parameters are
			// encrypted with randomKey, which is also sent as "ak".
			String request = "http://" + YBMUtil.getPrefs(getSharedPreferences("server", 0), "drm_host", "203.0.113.8:10036") + "/DownloadRequest?param="
					+ Cryptographer.EncryptParams("UserID", DeviceId, "ND",
					cid, "29991031", wirelessStatus, randomKey)
					+ "&ak=" + randomKey;
			URL vodURL = new URL(request);
			URLConnection conn = vodURL.openConnection();
			// URLConnection reports -1 when the length is unknown. The length checks below then
			// treat the result as failed, because max is never above 10000.
			max = conn.getContentLength();
			SharedPreferences share = getSharedPreferences("store", 0);
			long available = YBMUtil.getAvailableExternalMemorySize(this,
					YBMUtil.getPrefs(share, "value", -1));
			// The free-space check runs only for removable storage (preference 1). Available size
			// -2 shows the alert for storage that is not mounted, and any other shortfall shows
			// the low-space alert.
			if(YBMUtil.getPrefs(share, "value", -1) == 1 && available < max) {
				downloadFlag = false;
				pDialog.dismiss();
				if(available == -2)
					mHandler.sendEmptyMessage(4);
				else
					mHandler.sendEmptyMessage(2);
				return;
			}
    		pDialog.setMax(max);
    		success = false;
    		is = conn.getInputStream();
    		bis = new BufferedInputStream(is);
			// An existing .ycf file whose length equals max, with max above 10000, counts as
			// already downloaded and skips the transfer.
			if(max == YBMUtil.getFileLength(VOD_PATH+cid+".ycf") && max > 10000)
	            success = true;
	        if(!success) {
	            File contentLoc = null;
	            if(YBMUtil.getPrefs(share, "value", -1) == 1) {
	        		if(Build.VERSION.SDK_INT < 19) {
	        			contentLoc = new File(VOD_PATH);
		        	} else {
		        		// On API 19 and later the folder is created under the second entry of
		        		// getExternalFilesDirs, which is removable storage when present.
		        		File[] paths = getExternalFilesDirs(null);
		        		String sdRoot = paths[1].toString();
		        		contentLoc = new File(sdRoot+"/ybm/ETSBook/Study_VOD/");
		        	}
	            } else {
	            	contentLoc = new File(VOD_PATH);
	            }
	            if (!contentLoc.exists()) {
	                contentLoc.mkdirs();
	            }
	            File aquaFIle = new File((VOD_PATH+cid+".ycf").toString());
	            if(!aquaFIle.exists()) {
	            	if(YBMUtil.getPrefs(share, "value", -1) == 1)
	            		new File((VOD_PATH+cid+".ycf").toString()).createNewFile();
	            	else
	            		aquaFIle.createNewFile();
	            } else {
	            	// An existing file is deleted and recreated, so every transfer starts from an
	            	// empty file.
	            	aquaFIle.delete();
	            	aquaFIle.createNewFile();
	            }
	            fos = new FileOutputStream(aquaFIle);
	            bos = new BufferedOutputStream(fos);
	            downloadFlag = true;
	            // Starts the handler's progress polling, which keeps posting itself while
	            // downloadFlag is set.
	            mHandler.sendEmptyMessage(100);
	            byte data[] = new byte[1024];
	            totalSize = 0;
	            int current = 0;
	            while ((current = bis.read(data)) > 0 || totalSize < max) {
	            	// Cancelling or closing the dialog deletes the partial file and leaves the
	            	// loop.
	            	if(!downloadFlag) {
	            		aquaFIle.delete();
	            		break;
	            	}
	            	if(pDialog != null && !pDialog.isShowing()) {
	            		aquaFIle.delete();
	            		break;
	            	}
                    totalSize += current;
                    bos.write(data, 0, current);
                }
	            if(downloadFlag) {
	            	bos.flush();
	            	success = true;
	            }
	            // The file must end at exactly max bytes and at least 10000 bytes; otherwise it is
	            // deleted and success is cleared. Example: max 9000 fails even when all 9000 bytes
	            // arrived.
	            if(max != YBMUtil.getFileLength(VOD_PATH+cid+".ycf") || max < 10000) {
					success = false;
					YBMUtil.deleteFile(VOD_PATH, cid+".ycf");
				}
	        }
	        if(success) {
				// Runs on the download thread and updates both vod_array and the database; the
				// list is redrawn when the runnable posts message 1.
				setStatus(cid, 1, currentPosition);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each stream is closed in its own try, so streams that were never opened do not stop
			// the others from closing.
			try {
				bos.close();
			} catch (Exception e) {}
			try {
				fos.close();
			} catch (Exception e) {}
			try {
				is.close();
			} catch (Exception e) {}
			try {
				bis.close();
			} catch (Exception e) {}
		}
	}

	
	/**
	 * Updates the in-memory row at position, which must be a valid vod_array index, and every
	 * database row carrying that CID.
	 */
	private void setStatus(String CID, int status, int position) {
		vod_array.get(position).status = status;

		SQLiteDatabase sdb = SQLiteDatabase.openDatabase(DB_PATH+DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		ContentValues values = new ContentValues();
		values.put("status", status);
		sdb.update(TABLE_NAME, values, "CID=?", new String[]{String.valueOf(CID)});
		sdb.close();
	}

	/**
	 * Stores the playback position that onItemClick later uses to resume a status 2 row.
	 */
	private void setPosition(String CID, long position) {
		SQLiteDatabase sdb = SQLiteDatabase.openDatabase(DB_PATH+DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		ContentValues values = new ContentValues();
		values.put("position", position);
		sdb.update(TABLE_NAME, values, "CID=?", new String[]{String.valueOf(CID)});
		sdb.close();
	}

	/**
	 * Adapter over vod_array that reuses row views through a Container holder kept in each view's
	 * tag.
	 */
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Container container;

		public ListAdapter(Context context) {
			super();
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return vod_array.size();
		}

		public Object getItem(int position) {
			return vod_array.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			if(convertView == null) {
				container = new Container();
				convertView = inflater.inflate(R.layout.vodlist_row, null);
				container.type_text = (TextView) convertView.findViewById(R.id.type_text);
				container.type_text.setTypeface(mTypeface);
				container.status_image = (ImageView) convertView.findViewById(R.id.status_image);
				convertView.setTag(container);
			} else {
				container = (Container) convertView.getTag();
			}
			VODList vod = vod_array.get(position);
			// Header rows show the part bar, hide the status icon, and read "Part N". Title "0"
			// reads "Lesson" for the Reading Prep book and "Intro" for any other book.
			if(vod.title == null || vod.title.length() < 2) {
				convertView.setBackgroundResource(R.drawable.vod_part_bar);
				container.status_image.setVisibility(View.GONE);
				if(vod.title.equals("0")) {
					if(book_name.equals("ETS TOEIC\u00AE Reading Prep Book 최신개정판") || book_name == "ETS TOEIC\u00AE Reading Prep Book 최신개정판")
						container.type_text.setText("Lesson");
					else
						container.type_text.setText("Intro");
				} else
					container.type_text.setText("Part "+vod.title);
				container.type_text.setTextColor(Color.WHITE);
			} else {
				// Lecture rows alternate backgrounds by index parity. Example: index 3 gives
				// list_bg[1].
				convertView.setBackgroundResource(list_bg[vod.index%2]);
				container.status_image.setVisibility(View.VISIBLE);
				container.type_text.setText(vod.title);
				container.type_text.setTextColor(Color.BLACK);
			}
			int status = 0;
			// Status 1, 2 and 3 show start, in-progress and finished icons; 0 and any other value
			// show the download icon.
			switch(vod.status) {
			case 1:
				status = R.drawable.vod_start_image;
				break;
			case 2:
				status = R.drawable.vod_proceed_image;
				break;
			case 3:
				status = R.drawable.vod_finish_image;
				break;
			default:
				status = R.drawable.down;
				break;
			}
			container.status_image.setBackgroundResource(status);

			return convertView;
		}

		class Container {
			TextView type_text;
			ImageView status_image;
		}
	}

	@Override
	protected void onActivityResult(int rCode, int resCode, Intent data) {
		// Two result paths write the same data: RESULT_OK with request code 0 reads lastposition
		// as an int, and result code 3000 reads it as a long. "finish" selects status 3, otherwise
		// 2, and the position is stored for the CID of the last tapped row.
		if(resCode == Activity.RESULT_OK) {
			if(rCode == 0) {
				long position = data.getIntExtra("lastposition", 0);
				boolean finish = data.getBooleanExtra("finish", false);
				if(finish)
					setStatus(cid, 3, currentPosition);
				else
					setStatus(cid, 2, currentPosition);
				setPosition(cid, position);
			}
		} else if(resCode == 3000) {
			long position = data.getLongExtra("lastposition", 0);
			boolean finish = data.getBooleanExtra("finish", false);
			if(finish)
				setStatus(cid, 3, currentPosition);
			else
				setStatus(cid, 2, currentPosition);
			setPosition(cid, position);
		}
		// The list is redrawn after every result, including a cancelled one that changed nothing.
		mHandler.sendEmptyMessage(1);
	}

	/**
	 * Convenience overload that passes false for the LMS option and the native flag.
	 */
	public void callPlayer(String file, Content req, long lastposition) {
		callPlayer(file, req, lastposition, false, false);
	}

	/**
	 * Builds the player intent with the file path, the player URL, user, customer, CID and resume
	 * position. It adds an LMS record when the customer option allows, then applies the native and
	 * watermark extras. The request code 3000 brings the result back to onActivityResult. Any
	 * exception, for example a bad watermark number, is logged and the player is not started.
	 */
	public void callPlayer(String file, Content req, long lastposition, boolean lmsOption, boolean isNative) {

		Logger.i("CALLPLAY : [" + file + "]");
		Intent playIntent = null;

		try {

			playIntent = new Intent(this, AquaWebPlayer.class);
			playIntent.putExtra("file", true);
			playIntent.putExtra("filepath", file);

			String playUrl = sysManager.cdnPlayerUrl(file);
			playIntent.putExtra("url", playUrl);

			String userId = req.getUserid();
			playIntent.putExtra("userId", userId);
			String customerId = req.getCustomerid();
			playIntent.putExtra("customerid", customerId);

			String cid = req.getCid();
			playIntent.putExtra("cid", cid);
			playIntent.putExtra("lastposition", lastposition);
			if (isLMSOption(customerId) && lmsManager != null) {
				lmsManager.addLmsData(customerId, userId, cid, 0, 0, 0,
						sysManager.getGMTStartTime());

			}

			playIntent.putExtra("lmsoption", false);
			setNativePlay(playIntent, isNative);
			waterMarkSet(playIntent, customerId);
			playIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(playIntent, 3000);


		} catch (Exception e) {
			Logger.e("DB ERROR ", e);
		}

	}

	/**
	 * True only when the SDK has a record for the customer and its option is above 0.
	 */
	private boolean isLMSOption(String ID) throws Exception {

		boolean isLog = false;
		Customer cust = sysManager.getCustommerId(ID);
		if (cust != null) {
			Logger.i("Option : [ " + cust.getOption() + " ]");
			if (cust.getOption() > 0) {
				isLog = true;
			}
		}

		return isLog;
	}

	private void setNativePlay(Intent intent, boolean isNative) {

		// An explicit native request wins, then a saved preference. Otherwise SDK versions below
		// 10, and 11 to 13, force native playback and save that choice. Example: SDK 12 passes
		// true and stores it, while SDK 10 or 14 and later pass the given flag.
		if (isNative) {
			intent.putExtra("Native", isNative);
		} else if (Preferences.isUseNative(this)) {
			intent.putExtra("Native", true);
		} else {

			if (Build.VERSION.SDK_INT < 10) {
				Preferences.setUseNative(this, true);
				intent.putExtra("Native", true);
			} else if (Build.VERSION.SDK_INT > 10 && Build.VERSION.SDK_INT < 14) {
				Preferences.setUseNative(this, true);
				intent.putExtra("Native", true);
			} else {
				intent.putExtra("Native", isNative);
			}
		}

	}

	private void waterMarkSet(Intent intent, String customerId)
			throws Exception {

		ArrayList<HashMap<String, String>> list = conManager
				.getWaterMarkList(customerId);

		// Only the first watermark entry is used. No extras are added when the list is empty or
		// its isText value is null.
		if (list != null && list.size() > 0) {
			Logger.i("DB_WATERMARK_LIST_COUNT : [ " + list.size() + " ]");

			HashMap<String, String> hmDb = (HashMap<String, String>) list.get(0);
			Logger.i("IS_TEXT : [ " + hmDb.get("isText") + " ]");

			String db_isText = ((String) hmDb.get("isText"));
			if (db_isText != null) {
				Logger.i("#########################################################");
				int textImage = Integer.parseInt(db_isText);

				intent.putExtra("waterMark", true);

				// isText "0" selects a text watermark with text, colour, size and shade; any other
				// number selects an image watermark.
				if (textImage == 0) {
					intent.putExtra("isText", true);
					String wmText = hmDb.get("wmText");
					String wmColor = hmDb.get("wmColor");
					String dbSize = hmDb.get("wmSize");
					String shadeColor = hmDb.get("shadeColor");
					int wmSize = 0;
					// A missing size or position defaults to "0". A non-numeric value throws
					// NumberFormatException, which reaches the catch in callPlayer.
					if (dbSize == null) {
						dbSize = "0";
					}

					wmSize = Integer.parseInt(dbSize);

					intent.putExtra("wmText", wmText);
					intent.putExtra("wmColor", wmColor);
					intent.putExtra("wmSize", wmSize);
					intent.putExtra("shadeColor", shadeColor);

					Logger.i("DownLoadContext_WATERMARK_WMTEXT : [ " + wmText + " ]");
					Logger.i("DownLoadContext_WATERMARK_WMCOLOR : [ " + wmColor + " ]");
					Logger.i("DownLoadContext_WATERMARK_WMSIZE : [ " + wmSize + " ]");
					Logger.i("DownLoadContext_WATERMARK_SHADECOLOR : [ " + shadeColor + " ]");

				} else {
					intent.putExtra("isText", false);
					String wmImage = hmDb.get("wmImage");
					intent.putExtra("wmImage", wmImage);

					Logger.i("DownLoadContext_WATERMARK_WMIMAGE : [ " + wmImage + " ]");

				}

				String wmPadding = hmDb.get("wmPadding");
				int wmPos = 0;
				String dbPos = hmDb.get("wmPos");
				if (dbPos == null) {
					dbPos = "0";
				}

				wmPos = Integer.parseInt(dbPos);
				intent.putExtra("wmPadding", wmPadding);
				intent.putExtra("wmPos", wmPos);


				Logger.i("DownLoadContext_WATERMARK_WMPADDING : [ " + wmPadding + " ]");
				Logger.i("DownLoadContext_WATERMARK_WMPOS : [ " + wmPos + " ]");
				Logger.i("#########################################################");

			}

		}
	}

	@Override
	public void completeDownloadListener() {
		
	}

	/**
	 * When a queued download finishes, the row with the finished content's CID is marked as
	 * downloaded and the entry is cancelled in the queue.
	 */
	@Override
	public void completeDownloadListener(int errorCode, DownLoadInfo info) {

		// Only the first vod_array entry with the finished CID is updated.
		for (int i = 0; i < vod_array.size(); i++) {
			if (info.getcId().equals(vod_array.get(i).CID)) {
				setStatus(info.getcId(), 1, i);
				break;
			}
		}
        
        
        // The refresh and the completion notice go through mHandler so they run on the main
        // thread, whichever thread delivers this callback.
        Message mMsg = new Message();
        mMsg.what = 5;
        mMsg.obj = "다운로드가 완료되었습니다.";
        mMsg.arg1 = 0;
        mHandler.sendMessage(mMsg);
		
		getQueBase().cancel(info);

	}

	/**
	 * Errors are not handled here, so the row keeps its previous status.
	 */
	@Override
	public void errorDownloadListener(int errorCode, DownLoadInfo info) {

		
	}
}
