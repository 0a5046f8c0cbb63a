/*
 * FragmentActivity base that mirrors BaseActivity. After each setContentView it walks the content
 * view and applies the font cached in BaseActivity.mTypeface, loading it from assets once and
 * sharing it with BaseActivity. It holds a screen-bright wake lock from onCreate, takes it again
 * in onResume and releases it in onPause.
 */
package com.PelmeRa.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BaseFragmentActivity extends FragmentActivity {

	private PowerManager.WakeLock wl;
	public static Typeface mTypeface;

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

		
		PowerManager pm1 = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// The lock is created before super.onCreate, so onResume and onPause always find wl set.
		wl = pm1.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "ETSBookStudyActivity_mp3play");
		wl.acquire();

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if(!wl.isHeld()) {
			wl.acquire();
		}
	}

	@Override
	protected void onPause() {

		// Matches the acquire in onCreate and onResume. The lock is held only while the activity is in the foreground.
		if(wl.isHeld()) {
			wl.release();
		}
		super.onPause();
	}

	private void checkTypeface() {

			if(BaseActivity.mTypeface == null)
				BaseActivity.mTypeface = Typeface.createFromAsset(this.getAssets(), "font/lsans.ttf");

			setGlobalFont((ViewGroup)findViewById(android.R.id.content));
	}

	/**
	 * Recurses only into ViewGroups and sets the font on every TextView it meets, including
	 * subclasses such as Button.
	 */
	private void setGlobalFont(ViewGroup root) {
		for (int i = 0, len = root.getChildCount(); i < len; i++) {
			View child = root.getChildAt(i);
			if (child instanceof TextView)
				((TextView)child).setTypeface(BaseActivity.mTypeface);
			else if (child instanceof ViewGroup)
				setGlobalFont((ViewGroup)child);
		}
	}
}
