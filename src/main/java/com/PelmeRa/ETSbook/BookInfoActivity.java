/*
 * Shows a fixed layout whose only control is the close button, and logs a screen view each time it
 * comes to the front.
 */
package com.PelmeRa.ETSbook;

import android.os.Bundle;
import android.view.View;

import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.FCMAnalytics;
import com.PelmeRa.utils.FCMKey;

/**
 * App guide behind the main screen's info button: what each main-menu entry opens.
 */
public class BookInfoActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_info_layout);

		findViewById(R.id.close_button).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs in onResume rather than onCreate, so each return to this screen logs another view.
		FCMAnalytics.FCMDefaultScreenView(this, FCMKey.VIEW_MAIN_APP_GUIDE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.close_button)
			finish();
	}
}
