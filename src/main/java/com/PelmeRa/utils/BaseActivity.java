package com.PelmeRa.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileInputStream;

/**
 * Base for activities. It applies the shared font after every setContentView, holds a
 * screen-bright wake lock while the activity is in the foreground, and builds the key and IV file paths.
 */
public class BaseActivity extends Activity {

	private PowerManager.WakeLock wl;
	public static Typeface mTypeface;
	public SharedPreferences versionPrefs;

	// 베이스 어댑티비티 파일암호화용 Key, IV 저장용 변수 선언
	public File keyFile;
	public File ivFile;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);

		checkTypeface();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);

		checkTypeface();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);

		checkTypeface();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		FCMAnalytics.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		versionPrefs = getSharedPreferences("brandApp_ver", MODE_PRIVATE);

		PowerManager pm1 = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Keeps the screen on and bright until onPause; onResume acquires it again.
		wl = pm1.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "ETSBookStudyActivity_mp3play");
		wl.acquire();

		// Both files sit in the app's private files directory and are read with getFileBytes.
		keyFile = new File(getFilesDir().getAbsolutePath() + File.separator + "Key.dat");
		ivFile = new File(getFilesDir().getAbsolutePath() + File.separator + "IV.dat");

		super.onCreate(savedInstanceState);
	}

	/**
	 * The buffer is sized from file.length(), so a missing file gives an empty array. On an
	 * exception the buffer is returned as it stands.
	 */
	public byte[] getFileBytes(File file){
		byte[] data = new byte[(int) file.length()];
		try {
			FileInputStream fis = new FileInputStream(file);
			fis.read(data);
			fis.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return data;
	}
	

	@Override
	protected void onPause() {

		if(wl.isHeld()) {
			// Released on every pause; onResume acquires it again.
			wl.release();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(!wl.isHeld())
			wl.acquire();
	}

	private void checkTypeface() {

			// Loaded once from assets. The field is static, so every instance shares it.
			if(mTypeface == null)
				mTypeface = Typeface.createFromAsset(this.getAssets(), "font/lsans.ttf");

			setGlobalFont((ViewGroup)findViewById(android.R.id.content));
	}

	/**
	 * Depth-first walk. TextView subclasses such as Button get the font too, and the walk does not
	 * descend into them.
	 */
	private void setGlobalFont(ViewGroup root) {
		for (int i = 0, len = root.getChildCount(); i < len; i++) {
			View child = root.getChildAt(i);
			if (child instanceof TextView)
				((TextView)child).setTypeface(mTypeface);
			else if (child instanceof ViewGroup)
				setGlobalFont((ViewGroup)child);
		}
   }
}
