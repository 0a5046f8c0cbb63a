/*
 * Launch screen that does startup housekeeping and then opens BookMainActivity. onCreate copies
 * the bundled cipher assets once into internal storage. It then starts a worker thread that runs
 * intro, which renames downloaded media files and drops outdated local databases and login data.
 * When a network is up and the cached exam dates are stale, intro also scrapes the store's version
 * and fetches exam schedules into the exam_date preferences. Whatever happens, the worker sends
 * one message to MyHandler, which opens the main screen on the UI thread with examDay as an extra.
 */
package com.PelmeRa.ETSbook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.WebUtil;
import com.PelmeRa.utils.YBMUtil;
import com.crashlytics.android.Crashlytics;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class IntroActivity extends BaseActivity {
	
	/**
	 * Created on the UI thread before the worker starts, so the worker's final message is handled
	 * on the main thread.
	 */
	private Handler mHandler;
	
	private SharedPreferences loginprefs;
	private SharedPreferences prefs;

	/**
	 * Filled from the version-check XML by checkVersion, as are serverTime, startDate and endDate.
	 */
	private String checkMsg = "";
	private String serverTime = "";
	private String startDate = "";
	private String endDate = "";
	
	/**
	 * Nearest exam date as yyyyMMdd, set by checkExamDate or getExamDate and passed to the main
	 * screen; it stays empty when neither sets it.
	 */
	private String examDay = "";
	
	/**
	 * Version text scraped from the store page, for example 2.1.0.
	 */
	private String VersionMarket = "";
	
	int noticeID = 0;
	String Msg = "";
	
	Context mContext;
	
	/**
	 * Set by copyFile on any IO error, so checkAssetsCopy does not record the copy as done and
	 * retries on the next launch.
	 */
	private boolean assetCopyFailed = false;
	
	/**
	 * Runs on the worker thread: local housekeeping first, then optional network work, then the
	 * hand-off message.
	 */
	private Runnable intro = new Runnable() {
		@Override
		public void run() {
			// A failure in the file and preference housekeeping is only printed and does not stop
			// the launch.
			try {
				checkChangeDCF();
				checkDBPref();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			boolean networkState = YBMUtil.checkWIFI(IntroActivity.this) || YBMUtil.check3G(IntroActivity.this);
			
			// WiMAX is checked only on API level 8 and above.
			boolean isSDK8 = Build.VERSION.SDK_INT > 7;
			
			if (isSDK8) {
				networkState |= YBMUtil.checkWIMAX(IntroActivity.this);
			}

				if (networkState) {
						// Network calls are skipped while the dates cached by an earlier run are
						// still current.
						if (!checkExamDate()) {
							try {
								getBrandAppVersion();
								Log.d("jaeun", "checkVersion : " + versionPrefs.getBoolean("CheckVersion", false));
								// Schedules are fetched only when the scraped major version is not
								// 2; a failed scrape leaves the previous flag in place.
								if(!versionPrefs.getBoolean("CheckVersion", false))
								getExamDate();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
			}
			// Sent on every path, so the main screen opens even when all network work fails.
			mHandler.sendEmptyMessage(0);
		}
	};

	private int importance = 0;
	private String message = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// mContext must be set before checkAssetsCopy, which reads the assets through it.
		Crashlytics.start(this);
		mContext = getApplicationContext();
		checkAssetsCopy();
		setContentView(R.layout.intro_layout);

		loginprefs = getSharedPreferences("login", MODE_PRIVATE);
		prefs = getSharedPreferences("exam_date", MODE_PRIVATE);

		startIntroThread();
	}

	private void startIntroThread() {
		Thread intro_thread = new Thread(intro);
		// The handler is assigned before start so run never sees a null mHandler.
		mHandler = new MyHandler();
		intro_thread.start();
	}
	
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			startMainActivity();
		}
	}
	
	/**
	 * Fetches the app's store page with jsoup and stores in versionPrefs whether the listed major
	 * version is 2; any failure is caught and leaves the preference as it was.
	 */
	public void getBrandAppVersion() {
	    try {
	        org.jsoup.nodes.Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=com.PelmeRa&hl=kr")
	                .timeout(30000)
	                .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
	                .referrer("http://www.google.com")
	                .get();

	        // Positional selector tied to the page layout; if it matches nothing, first() returns
	        // null and the catch leaves CheckVersion unchanged.
	        Elements versionElements = doc.select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)");
	        VersionMarket = versionElements.first().ownText();
	        String version[] = VersionMarket.split("\\.");

			SharedPreferences.Editor versionEdit = versionPrefs.edit();
			// Example: 2.1.0 splits into 2, 1 and 0, so CheckVersion becomes true; 3.0 gives
			// false.
			if(version[0].equalsIgnoreCase("2")) {
				versionEdit.putBoolean("CheckVersion", true);
			} else {
				versionEdit.putBoolean("CheckVersion", false);
			}
			versionEdit.commit();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * Without auto-login, the saved login keys are removed on each launch.
	 */
	private void checkDBPref() {
		Log.d("jaeun", "chk_auto : " + YBMUtil.getPrefs(loginprefs, "chk_auto", false));
		if(!YBMUtil.getPrefs(loginprefs, "chk_auto", false)) {
			YBMUtil.deletePrefs(loginprefs, "logined");
			YBMUtil.deletePrefs(loginprefs, "login_userid");
			YBMUtil.deletePrefs(loginprefs, "login_username");
		}
		
		SharedPreferences schedulePref = getSharedPreferences("db_ver", MODE_PRIVATE);
		
		// Each database has a required version; a stored value below it deletes the file once and
		// records that version. Example: mock stored as 13 is below 14, so mock_answer.sqlite is
		// deleted and 14 saved, and the next launch keeps the file.
		if (YBMUtil.getPrefs(schedulePref, "schedule", 0) < 2) {
			YBMUtil.deleteFile("/data/data/com.PelmeRa.ETSbook/databases/book_schedule.sqlite");
			YBMUtil.setPrefs(schedulePref, "schedule", 2);
		}
		
		if (YBMUtil.getPrefs(schedulePref, "vod", 0) < 4) {
			YBMUtil.deleteFile("/data/data/com.PelmeRa.ETSbook/databases/book_vod.sqlite");
			YBMUtil.setPrefs(schedulePref, "vod", 4);
		}
		
		if (YBMUtil.getPrefs(schedulePref, "dictation", 0) < 2) {
			YBMUtil.deleteFile("/data/data/com.PelmeRa.ETSbook/databases/dictation.sqlite");
			YBMUtil.setPrefs(schedulePref, "dictation", 2);
		}

		if (YBMUtil.getPrefs(schedulePref, "mock", 0) < 14) {
			YBMUtil.deleteFile("/data/data/com.PelmeRa.ETSbook/databases/mock_answer.sqlite");
			YBMUtil.setPrefs(schedulePref, "mock", 14);
		}

		if (YBMUtil.getPrefs(schedulePref, "score", 0) < 4) {
			YBMUtil.deleteFile("/data/data/com.PelmeRa.ETSbook/databases/score_table.sqlite");
			YBMUtil.setPrefs(schedulePref, "score", 4);
		}
	}
	
	/**
	 * dcf -> ycf 바꿔줌
	 */
	private void checkChangeDCF() {
		File temp;
		
		// Collects files from the same two media folders under three possible external-storage
		// roots into one list.
		ArrayList<File> fileList = new ArrayList<File>();

		String externalVodPath = Environment.getExternalStorageDirectory()
				.toString() + "/ybm/ETSbook/Study_VOD/";
		String externalVodPath2 = Environment.getExternalStorageDirectory()
				.toString() + "/external_sd/ybm/ETSbook/Study_VOD/";
		String externalVodPath3 = Environment.getExternalStorageDirectory()
				.toString() + "/sd/ybm/ETSbook/Study_VOD/";

		YBMUtil.getFileList(externalVodPath, fileList);
		YBMUtil.getFileList(externalVodPath2, fileList);
		YBMUtil.getFileList(externalVodPath3, fileList);

		externalVodPath = Environment.getExternalStorageDirectory().toString()
				+ "/ybm/ETSbook/special_vod/";
		externalVodPath2 = Environment.getExternalStorageDirectory()
				.toString() + "/external_sd/ybm/ETSbook/special_vod/";
		externalVodPath3 = Environment.getExternalStorageDirectory()
				.toString() + "/sd/ybm/ETSbook/special_vod/";

		YBMUtil.getFileList(externalVodPath, fileList);
		YBMUtil.getFileList(externalVodPath2, fileList);
		YBMUtil.getFileList(externalVodPath3, fileList);

		// replace changes every dcf in the whole path, directory parts included, so lesson.dcf
		// becomes lesson.ycf; a failed rename is only logged.
		for (int i = 0; i < fileList.size(); i++) {
			temp = fileList.get(i);
			if (temp.toString().indexOf("dcf") != -1) {
				File renameFile = new File(fileList.get(i).toString().replace(
						"dcf", "ycf"));
				if (!temp.renameTo(renameFile)) {
					Log.d("Change DCF", "change error!! - " + temp.toString());
				} else {
					Log.d("Change DCF", "change OK");
				}
			}
		}
	}
	
	/**
	 * 버전체크
	 * @return		true: 최신  false: 낮음
	 */
	private boolean checkVersion() {
		// Sends appID to the version service, parses the XML reply and fills the notice fields;
		// the result compares the installed versionCode with the served one.
		boolean isNewest = false;
		int verCode = 0;
		int maxCode = 0;
		InputStream is;
		Document doc;
		WebUtil wu;
		NodeList items;
		NodeList nodeImportance;
		NodeList nodeMsg;
		NodeList node_check_Sdate;
		NodeList node_check_Edate;
		NodeList node_check_msg;
		NodeList node_servertime;

		try {
			verCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			wu = new WebUtil();
			wu.setFactor("appID", "com.PelmeRa.ETSbook");

			is = wu.getStream("http://version.example/mobile/version_check.asp");
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(is);

			wu.disconnect();
			items = doc.getElementsByTagName("version");
			// Fields are filled only when the reply has a version element; an importance that is
			// not an integer abandons the rest of the read.
			if (items.getLength() > 0) {
				nodeImportance = doc.getElementsByTagName("importance");
				nodeMsg = doc.getElementsByTagName("msg");
				node_check_Sdate = doc.getElementsByTagName("check_Sdate");
				node_check_Edate = doc.getElementsByTagName("check_Edate");
				node_check_msg = doc.getElementsByTagName("check_msg");
				node_servertime = doc.getElementsByTagName("servertime");
				maxCode = Integer.parseInt(YBMUtil.getNodeValue(items, 0));
				importance = Integer.parseInt(YBMUtil.getNodeValue(
						nodeImportance, 0));
				message = YBMUtil.getNodeValue(nodeMsg, 0);
				startDate = YBMUtil.getNodeValue(node_check_Sdate, 0);
				endDate = YBMUtil.getNodeValue(node_check_Edate, 0);
				checkMsg = YBMUtil.getNodeValue(node_check_msg, 0);
				serverTime = YBMUtil.getNodeValue(node_servertime, 0);
			}

			is.close();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Any failure leaves maxCode at 0, so the result is then true.
		if (verCode >= maxCode) {
			isNewest = true;
		} else {
			isNewest = false;
		}
		
		return isNewest;
	}
	
	/**
	 * Current local time built by checkExamDate; only its first eight characters, yyyyMMdd, are
	 * compared.
	 */
	StringBuilder sb;
	
	/**
	 * Decides whether the cached dates are still usable by comparing them with today as yyyyMMdd
	 * numbers.
	 */
	private boolean checkExamDate() {
		String toeicDate = prefs.getString("toeic", "0000000000");
		String swDate = prefs.getString("sw", "00000000");

		sb = new StringBuilder();
		Calendar c = Calendar.getInstance();
		
		sb.append(c.get(Calendar.YEAR));
		sb.append(String.format("%02d", c.get(Calendar.MONTH) + 1));
		sb.append(String.format("%02d", c.get(Calendar.DAY_OF_MONTH)));
		// Hour and minute are appended without padding and fall outside the eight characters
		// compared below.
		sb.append(c.get(Calendar.HOUR_OF_DAY));
		sb.append(c.get(Calendar.MINUTE));
		
		boolean r = false;
		
		// The all-zero defaults parse to 0, so a first launch always returns false.
		if (Double.parseDouble(toeicDate) >= Double.parseDouble(sb.substring(0, 8))) {
			r = true;
		}
		
		// A stored sw date before today overrides the result, so true means both toeic and sw are
		// today or later.
		if (Double.parseDouble(swDate) < Double.parseDouble(sb.substring(0, 8))) {
			r = false;
		}
		
		// Only a usable cached date is published to examDay and the shared YBMUtil.toeicDay.
		if (r) YBMUtil.toeicDay = examDay = toeicDate;
		return r;
	}
	
	/**
	 * 시험날짜 받아옴
	 * @throws Exception
	 */
	private void getExamDate() throws Exception {
		// Requests two schedules for the current month and caches, for each, the earliest exam
		// date after today.
		Calendar c = Calendar.getInstance();
		String currentMonth = String.valueOf(c.get(Calendar.YEAR));
		String date = String.valueOf(c.get(Calendar.MONTH) + 1);
		
		if (date.length() < 2) {
			date = "0" + date;
		}
		
		currentMonth += date;
		String currentDay = String.valueOf(c.get(Calendar.DATE));
		
		if(currentDay.length() < 2) {
			currentDay = "0" + currentDay;
		}
		
		String s = currentMonth + currentDay;
		
		SharedPreferences.Editor edit = prefs.edit();
		
		WebUtil wu = new WebUtil();
		// The server gets yyyyMM; month 3 becomes 03 through the padding above.
		wu.setFactor("date", currentMonth);
		
		InputStream is = wu.getStream("https://exam.example/mobileapp/toeic_schedule.asp");
		
		try {
		NodeList examDate = DocumentBuilderFactory.newInstance().newDocumentBuilder()
															.parse(is)
															.getElementsByTagName("examdate");
		
		// Keeps the smallest date strictly after today; if none qualifies, the initial sentinel is
		// stored.
		if (examDate.getLength() > 0) {
			String nearestDate = "99991231";
			
			for (int i = 0; i < examDate.getLength(); i++) {
				// Each value must have at least eight digits; a shorter one throws and ends the
				// method.
				String node = YBMUtil.getNodeValue(examDate, i).substring(0, 8);
				if (Integer.parseInt(s) < Integer.parseInt(node) && Integer.parseInt(nearestDate) > Integer.parseInt(node)) {
					nearestDate = node;
				}
			}
			
			edit.putString("toeic", nearestDate);
			
			examDay = nearestDate;
			YBMUtil.toeicDay = nearestDate;
		}
		} finally {
		wu.disconnect();
		is.close();
		}
		
		Log.d("IntroActivity", "Toeic exam date received");
		
		wu = new WebUtil();
		wu.setFactor("date", currentMonth);

		is = wu.getStream("https://exam.example/mobileapp/swt_schedule.asp");

		try {
		NodeList examDate = DocumentBuilderFactory.newInstance().newDocumentBuilder()
												.parse(is)
												.getElementsByTagName("examdate");

		if (examDate.getLength() > 0) {
			String nearestDate = "99991231";
			
			for (int i = 0; i < examDate.getLength(); i++) {
				String node = YBMUtil.getNodeValue(examDate, i).substring(0, 8);
				if (Integer.parseInt(s) < Integer.parseInt(node) && Integer.parseInt(nearestDate) > Integer.parseInt(node)) {
					nearestDate = node;
				}
			}
			
			edit.putString("sw", nearestDate);
		}
		} finally {
		// Commit happens here, so the toeic and sw values are saved together, even when the second
		// parse fails.
		edit.commit();

		wu.disconnect();
		is.close();
		}
		
		Log.d("IntroActivity", "Toeic speaking exam date received");
	}
	
	/**
	 * Opens the main screen with the resolved exam day and closes the intro.
	 */
	private void startMainActivity() {
		Intent i = new Intent(this, BookMainActivity.class);
		i.putExtra("examDay", examDay);
		startActivity(i);
		
		finish();		
		// Called after finish so the fade animations replace the default exit transition.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/**
	 * Copies the cipher asset tree once; the flag becomes true only when every file copied without
	 * error.
	 */
	public void checkAssetsCopy() {
		SharedPreferences assetPref = getSharedPreferences("ASSET_COPY", MODE_PRIVATE);
		SharedPreferences.Editor edit = assetPref.edit();

		if (!assetPref.getBoolean("assetsCopy", false)) {
			String assetList[] = null;
			try {
				assetList = mContext.getAssets().list("cipher");
				for(String asset : assetList) {
					copyAssetAll(asset);
				}
				edit.putBoolean("assetsCopy", !assetCopyFailed);
			} catch (IOException e) {
				e.printStackTrace();
				edit.putBoolean("assetsCopy", false);
			} finally {
				edit.commit();
			}
		}
	}

	/**
	 * Copies one entry of the cipher asset tree to the same relative path under getFilesDir,
	 * recursing into directories.
	 */
	public void copyAssetAll(String filename) {
		AssetManager assetManager = mContext.getAssets();

		String files[] = null;
		try {
			files = assetManager.list("cipher/" + filename);
			// An empty listing is treated as a file; nested names are carried as paths relative to
			// cipher.
			if (files.length == 0) {
				copyFile(filename);
			} else {
				// The target directory is created before its children are copied into it.
				String destPath = getFilesDir().getAbsolutePath() + File.separator + filename;

				File f = new File(destPath);
				if (!f.exists()) {
					f.mkdir();
				}
				for (String file : files)
					copyAssetAll(filename + File.separator + file);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Streams one asset from cipher into internal storage in 1024-byte chunks, overwriting any
	 * existing file.
	 */
	public void copyFile(String filename) {
		AssetManager assetManager = mContext.getAssets();
		InputStream in = null;
		OutputStream out = null;
		String newFileName = null;
		try {
			String fileReplace = "cipher/" + filename;
			File dir = new File(getFilesDir().getAbsolutePath());
			if (!dir.exists()) {
				dir.mkdir();
			}
			newFileName = dir.getAbsolutePath() + File.separator + filename;

			in = assetManager.open(fileReplace);
			out = new FileOutputStream(newFileName);

			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			// Streams are nulled after closing so the finally block does not close them a second
			// time.
			in.close();
			in = null;
			out.flush();
			out.close();
			out = null;

		} catch (IOException e) {
			e.printStackTrace();
			assetCopyFailed = true;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}

	}

	/**
	 * Closes a stream that may be null, printing rather than throwing any close error.
	 */
	private void closeQuietly(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
