/*
 * Sets up a focusable popup whose content is a vertical, padded, dark LinearLayout. Subclasses
 * fill it by calling addTitle and addButton from their constructors. Rows appear in the order of
 * those calls. Each button is returned so the subclass can mark the current choice as selected.
 * show centres the popup over the anchor's window, and close dismisses it.
 */
package com.peldavo.nplayer.widget.setting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/** The common frame of the player's setting popups: a titled column of option buttons shown over the view. */
abstract class BaseSettingView extends PopupWindow {
	protected final Context mContext;
	protected final LinearLayout mLayout;

	BaseSettingView(Context context) {
		super(context);
		mContext = context;
		mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mLayout.setBackgroundColor(0xE0202020);
		mLayout.setPadding(24, 24, 24, 24);
		setContentView(mLayout);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Together with setOutsideTouchable and setFocusable, this lets a tap outside the popup
		// dismiss it. Because the drawable is transparent, mLayout's own colour shows through.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		setFocusable(true);
	}

	protected TextView addTitle(int resId) {
		TextView t = new TextView(mContext);
		t.setText(resId);
		t.setTextColor(Color.WHITE);
		mLayout.addView(t);
		return t;
	}

	/**
	 * The button is added at the bottom of the column and returned for further setup.
	 */
	protected Button addButton(CharSequence text, View.OnClickListener listener) {
		Button b = new Button(mContext);
		b.setText(text);
		b.setOnClickListener(listener);
		mLayout.addView(b);
		return b;
	}

	/**
	 * Labels come from the library's own on and off strings.
	 */
	protected String onOff(boolean on) {
		return mContext.getString(on ? com.peldavo.nplayer.sdk.R.string.on : com.peldavo.nplayer.sdk.R.string.off);
	}

	public void show(View anchor) {
		// The anchor only identifies the window; zero offsets keep the popup centred.
		showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}

	public void close() {
		dismiss();
	}
}
