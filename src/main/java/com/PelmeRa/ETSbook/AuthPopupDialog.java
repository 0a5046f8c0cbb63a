/*
 * Tapping confirm asks for all four permissions in one request. When the system answers, each one
 * is checked again with checkSelfPermission rather than through grantResults. Only when all four
 * are granted is BookMainActivity started and this popup closed; otherwise it stays open for
 * another try or for cancel.
 */
package com.PelmeRa.ETSbook;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.PelmeRa.utils.BaseActivity;

/**
 * Shown by BookMainActivity when one of the four runtime permissions is refused. It explains why
 * they are needed, asks for them again and, once all are granted, reopens the main screen.
 */
public class AuthPopupDialog extends BaseActivity implements View.OnClickListener {

	private static final int REQUEST_PERMISSIONS = 100;
	private static final String[] PERMISSIONS = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, RECORD_AUDIO, READ_PHONE_STATE};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_popup_dialog);
		setFinishOnTouchOutside(false);

		findViewById(R.id.auth_confirm_button).setOnClickListener(this);
		findViewById(R.id.auth_cancel_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.auth_confirm_button:
			// requestCode is not checked in onRequestPermissionsResult, so any permission answer
			// reaching this activity runs the same check.
			requestPermissions(PERMISSIONS, REQUEST_PERMISSIONS);
			break;
		case R.id.auth_cancel_button:
			finish();
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The check covers the whole list, including permissions granted earlier. One still
		// missing returns and leaves the popup open.
		for (String permission : PERMISSIONS) {
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
				return;
		}
		startActivity(new Intent(this, BookMainActivity.class));
		finish();
	}
}
