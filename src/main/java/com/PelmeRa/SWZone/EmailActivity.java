/*
 * Shows an exam center's name, address and, for the "toeic" type, its date and area, next to a map
 * bitmap taken from YBMUtil.bitmap, and lets the user mail them to an address they type. onCreate
 * reads the intent extras, then initView binds and styles the views and setData fills them and
 * wires the buttons. Send runs sendEmail on a worker thread, which writes the map to a private
 * PNG, shares it through a FileProvider Uri and opens compose with startActivityForResult. A
 * RESULT_OK return shows a dialog that closes the screen; a failed start routes through mHandler
 * to an account prompt.
 */
package com.PelmeRa.SWZone;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.PelmeRa.ETSbook.R;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.YBMUtil;

import java.io.FileOutputStream;

public class EmailActivity extends BaseActivity {

	/**
	 * Request code passed to startActivityForResult in sendEmail and checked again in
	 * onActivityResult.
	 */
	final int EMAIL_SEND = 1;

	private String centername;
	private String centerarea;
	private String centeraddr;
	private String examdate;
	/**
	 * Layout mode. "sw" hides the date, area and map-title rows in initView, while "toeic" fills
	 * them in setData. onCreate overwrites this default with the "type" extra, so that extra
	 * decides the mode.
	 */
	private String TYPE = "sw";

	private TextView title;
	private TextView area;
	private TextView center;
	private TextView school;
	private TextView examday;
	private TextView areatitle;
	private TextView examdaytitle;
	private TextView centeraddrtitle;
	private TextView maptitle;
	private TextView centeraddrText;
	private EditText mailto;
	/**
	 * Set true just before the compose intent is started and reset to false if starting it throws.
	 * onActivityResult shows the sent dialog only while it is true.
	 */
	private boolean bLoadCompose;
	private Intent parentIntent;
	/**
	 * Trimmed recipient, read on the UI thread when send is pressed and then used by sendEmail on
	 * the worker thread.
	 */
	private String strEmail = null;
	
	Handler handler = new Handler();
	/**
	 * Map bitmap shared through YBMUtil, read when the activity is constructed. A null value makes
	 * setData show an error dialog and return before the buttons get listeners.
	 */
	private Bitmap mapBmp = YBMUtil.bitmap;

	/**
	 * Run on a new thread by the send button: it sends, then closes the wait dialog that the click
	 * handler opened.
	 */
	private Runnable send = new Runnable() {
		@Override
		public void run() {

			sendEmail();
			YBMUtil.closeWaitDlg();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_layout);
		parentIntent = getIntent();
		centername = parentIntent.getStringExtra("centername");
		centerarea = parentIntent.getStringExtra("areaname");
		centeraddr = parentIntent.getStringExtra("centeraddr");
		examdate = parentIntent.getStringExtra("examdate");
		TYPE = parentIntent.getStringExtra("type");

		// initView must run before setData, because setData writes into the views that initView
		// looks up.
		initView();
		setData();
	}

	@Override
	protected void onPause() {

		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// The keyboard is hidden only when the recipient field holds focus, so leaving the screen
		// does not leave it open.
		if (mailto.isFocused()) {
			inputManager.hideSoftInputFromWindow(mailto.getWindowToken(), 0);
		}
		super.onPause();
	};

	private void initView() {

		TextView temp = (TextView) findViewById(R.id.toaddr);
		temp.setTypeface(Typeface.createFromAsset(getAssets(), "font/halvettmedium.ttf"));

		mailto = (EditText) findViewById(R.id.mailto);
		mailto.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter closes the keyboard and is consumed by returning true, so it adds no line
				// break. Every other key returns false and keeps its default handling.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (mailto.isFocused()) {
						inputManager.hideSoftInputFromWindow(mailto.getWindowToken(), 0);
					}
					return true;
				}
				return false;
			}
		});

		title = (TextView) findViewById(com.ixlefen.sdk.R.id.title);
		title.setTypeface(Typeface.createFromAsset(getAssets(), "font/halvettmedium.ttf"));

		examdaytitle = (TextView) findViewById(R.id.examdaytitle);
		examdaytitle.setTypeface(Typeface.createFromAsset(getAssets(), "font/halvettmedium.ttf"));

		examday = (TextView) findViewById(R.id.examday);
		examday.setTypeface(Typeface.createFromAsset(getAssets(), "font/halvettmedium.ttf"));

		areatitle = (TextView) findViewById(R.id.area_title);
		areatitle.setTypeface(Typeface.createFromAsset(getAssets(), "font/halvettmedium.ttf"));

		area = (TextView) findViewById(R.id.area);
		area.setTypeface(Typeface.createFromAsset(getAssets(), "font/halvettmedium.ttf"));

		center = (TextView) findViewById(com.ixlefen.sdk.R.id.center);
		center.setTypeface(Typeface.createFromAsset(getAssets(), "font/halvettmedium.ttf"));

		school = (TextView) findViewById(R.id.school);
		school.setTypeface(Typeface.createFromAsset(getAssets(), "font/halvettmedium.ttf"));

		centeraddrtitle = (TextView) findViewById(R.id.center_addr);
		centeraddrtitle.setTypeface(Typeface.createFromAsset(getAssets(), "font/halvettmedium.ttf"));

		centeraddrText = (TextView) findViewById(R.id.address);
		centeraddrText.setTypeface(Typeface.createFromAsset(getAssets(), "font/halvettmedium.ttf"));

		// Rows l7 and l4 are shown and l1 and l2 hidden for both types; only the rows inside the
		// check below depend on TYPE.
		findViewById(R.id.l7).setVisibility(View.VISIBLE);
		maptitle = (TextView) findViewById(R.id.center_loc);
		maptitle.setTypeface(Typeface.createFromAsset(getAssets(), "font/halvettmedium.ttf"));

		if (TYPE.equals("sw")) {
			title.setText("시험센터 위치");
			examdaytitle.setVisibility(View.GONE);
			examday.setVisibility(View.GONE);
			areatitle.setVisibility(View.GONE);
			area.setVisibility(View.GONE);
			maptitle.setVisibility(View.GONE);
		}
		findViewById(R.id.l1).setVisibility(View.GONE);
		findViewById(R.id.l2).setVisibility(View.GONE);
		findViewById(R.id.l4).setVisibility(View.VISIBLE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK result for the mail request, while compose was started, shows the
		// message. Any other result is ignored and the screen stays open.
		if (requestCode == EMAIL_SEND && bLoadCompose) {

			if (Activity.RESULT_OK == resultCode) {
				loadDialog("고사장 위치메일을 전송하였습니다.");
			}
		}
	}

	/**
	 * Non-cancelable dialog whose single button finishes the activity. It serves both the success
	 * message and the missing-map error.
	 */
	private void loadDialog(String msg) {
		Builder dlg = null;
		dlg = new Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
		dlg.setMessage(msg);
		dlg.setNeutralButton("확인", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		dlg.setCancelable(false);
		dlg.show();
	}

	private void setData() {
		// Without a map there is nothing to attach, so the dialog only offers leaving, and the
		// send and cancel buttons get no listeners.
		if (mapBmp == null) {
			loadDialog("맵이미지 제작오류\n다시 시도해 주십시요.");
			return;
		}
		if (TYPE.equals("toeic")) {
			examdaytitle.setText("1. 시험일시 : ");
			examday.setText(YBMUtil.makeToeicDay(examdate));
			areatitle.setText("2. 시험지역 : ");
			area.setText(centerarea);

			center.setText("3. 고사장명 : ");
			// Keeps only the text after the first hyphen, so "A-B" shows "B". With no hyphen,
			// indexOf gives -1, the start index becomes 0 and the whole name is kept.
			school.setText(centername.substring(centername.indexOf("-") + 1));
			centeraddrtitle.setText("4. 고사장주소 : ");
			centeraddrText.setText(centeraddr);
			maptitle.setText("5. 고사장위치 :");

			TextView labelView = (TextView) findViewById(R.id.top_title);
			labelView.setText("고사장 위치");

		} else {
			center.setText("1. 시험센터 : ");
			school.setText(centername);
			centeraddrtitle.setText("2. 센터주소 : ");
			centeraddrText.setText(centeraddr);
		}

		if (mapBmp != null) {
			ImageView ivMap = (ImageView) findViewById(R.id.map_image);
			ivMap.setImageBitmap(mapBmp);
		}

		findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.send).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				strEmail = mailto.getText().toString().trim();

				// An empty or all-space entry shows a prompt and sends nothing. Otherwise the wait
				// dialog opens and the send runnable runs off the UI thread.
				if (strEmail == null || strEmail.equals("")) {
					Builder dlg = null;
					dlg = new Builder(new ContextThemeWrapper(EmailActivity.this, android.R.style.Theme_Holo_Light_Dialog));
					dlg.setMessage("받는 메일 주소를 입력해주세요.");
					dlg.setPositiveButton("확인", null);
					dlg.show();
				} else {
					YBMUtil.loadWaitDlg(EmailActivity.this);
					Thread t = new Thread(send);
					t.start();
				}
			}
		});
	}

	private void loadEmailAccount() {
		try {
			Intent i = new Intent();
			// Opens the main screen of the mail app package so the user can add an account. If it
			// cannot be started, a short toast reports the missing app instead.
			i.setPackage("com.android.email");
			i.setAction(Intent.ACTION_MAIN);
			startActivity(i);
		} catch (Throwable e) {
			YBMUtil.printError(e);
			Toast.makeText(EmailActivity.this, "이메일 어플이 설치되어 있지 않습니다.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Created with the activity on the UI thread, so a message sent from the worker thread in
	 * sendEmail runs confirmAccount on the UI thread, where dialogs can be shown.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			confirmAccount();
		}
	};

	private void confirmAccount() {

		Builder dlg = null;
		dlg = new Builder(new ContextThemeWrapper(EmailActivity.this, android.R.style.Theme_Holo_Light_Dialog));
		dlg.setMessage("이메일계정이 등록되어 있지 않습니다.\n지금 등록하시겠습니까?");
		// The positive button only dismisses. The negative button calls loadEmailAccount to open
		// the mail app.
		dlg.setPositiveButton("취소", null);
		dlg.setNegativeButton("확인", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				loadEmailAccount();
			}
		});
		dlg.setCancelable(false);
		dlg.show();
	}

	private void sendEmail() {
		// Set before startActivityForResult so that a result arriving for EMAIL_SEND is accepted.
		bLoadCompose = true;
		try {

			// 컨텐트 구성
			FileOutputStream fos = openFileOutput("map_image.png", MODE_PRIVATE);
			// PNG is lossless, so the quality argument of 80 does not change the written image.
			mapBmp.compress(Bitmap.CompressFormat.PNG, 80, fos);
			
			

			// The stream is closed before the Uri is built, so the mail app reads a complete file.
			fos.flush();
			fos.close();

			// The file stays private; the mail app gets a read grant on its content Uri.
			Uri attach = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", getFileStreamPath("map_image.png"));

			String contents = null;

			// The body always lists all five fields, including date and area that the "sw" layout
			// hides. A missing extra is concatenated as the text "null".
			contents = "1. 시험일시 : " + examdate + "\n";
			contents += "2. 시험지역 : " + centerarea + "\n";
			contents += "3. 고사장명 : " + centername + "\n";
			contents += "4. 고사장주소 : " + centeraddr + "\n";
			contents += "5. 고사장위치 :";

			// EXTRA_EMAIL expects an array of recipients; here it holds the single typed address.
			String[] strTo = { strEmail };

			Intent i = new Intent();
			i.setPackage("com.android.email");
			i.setAction(Intent.ACTION_SEND);
			i.setType("image/png");
			i.putExtra(Intent.EXTRA_EMAIL, strTo);
			i.putExtra(Intent.EXTRA_SUBJECT, "고사장 위치");
			i.putExtra(Intent.EXTRA_TEXT, contents);
			i.putExtra(Intent.EXTRA_STREAM, attach);
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivityForResult(i, EMAIL_SEND);

		} catch (Throwable e) {
			// no mail app or account available: offer to set one up
			bLoadCompose = false;
			// The send runnable still closes the wait dialog after this method returns.
			mHandler.sendEmptyMessage(0);
		}
	}
}
