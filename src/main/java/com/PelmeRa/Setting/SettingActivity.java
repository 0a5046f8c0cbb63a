/*
 * Shows the settings screen with three parts: the login state from the "login" preferences, the
 * installed version next to the one read from the store page, and links to downloads, terms and
 * the store listing. init runs in both onCreate and onResume. Each return to the screen therefore
 * re-reads the login state, rebinds the click listeners and starts a new versionCheck.
 * versionCheck loads the store page off the main thread, and its onPostExecute fills the version
 * text and chooses which of the two version buttons is visible. Logging out in onClick clears
 * three preference keys and restores the logged-out views directly, without calling init.
 */
package com.PelmeRa.Setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.PelmeRa.ETSbook.LoginActivity;
import com.PelmeRa.ETSbook.R;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.YBMUtil;

import java.io.IOException;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Opened in onCreate before init runs, so init and onClick can both read the login flag and
	 * user name from it.
	 */
	private SharedPreferences pref;
	private final String APP_PACKAGE_NAME = "com.PelmeRa.ETSbook";
	/**
	 * Set by init from the installed package's versionName, then compared with latestVer by exact
	 * string equality.
	 */
	private String currentVer;
	/**
	 * Set on the main thread in onPostExecute; it is null when the page could not be read or had
	 * no version-like text.
	 */
	private String latestVer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_main_layout);
		// Must be assigned before init, which reads it straight away.
		pref = getSharedPreferences("login", MODE_PRIVATE);
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		// On first launch init has already run in onCreate, so two version checks start and each
		// result rewrites the same views. Returning from LoginActivity also comes through here, so
		// the label reflects a login made there.
		init();
	}
	private void init() {
		PackageInfo info = null;
		try {
			// Flag 0 asks for no extra package details, because only versionName is read.
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		currentVer = info.versionName;
		
		((ImageButton) findViewById(R.id.setting_home_btn)).setOnClickListener(this);
		((Button) findViewById(R.id.login_btn)).setOnClickListener(this);
		((Button) findViewById(R.id.update_btn)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.layout_download)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.layout_Privacy)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.layout_Caluse)).setOnClickListener(this);
		
		// The "logined" flag picks the layout. When it is set, the stored user name plus a fixed
		// suffix replaces the login image.
		if(YBMUtil.getPrefs(pref, "logined", false)){
			((ImageView)findViewById(R.id.login_txt)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.txt_login)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.txt_login)).setText(""+YBMUtil.getPrefs(pref, "login_username", "")+"님");
			((Button) findViewById(R.id.login_btn)).setText("로그아웃");
		}else{
			((Button) findViewById(R.id.login_btn)).setText("로그인");
			((TextView)findViewById(R.id.txt_login)).setVisibility(View.GONE);
		}
		
		// An AsyncTask can run only once, so each init builds a new task; its result reaches the
		// views later, on the main thread.
		new versionCheck().execute();
	}
	
	/**
	 * doInBackground runs on a worker thread and hands a version string or null to onPostExecute,
	 * which updates the views on the main thread.
	 */
	private class versionCheck extends AsyncTask<Void, Void, String> {
		
		private final String STORE_URL = "https://play.google.com/store/apps/details?id=com.PelmeRa.ETSbook";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Void... params) {
			
			try {
				// Reads the store page and returns the first text that looks like a version number
				Document doc = Jsoup.connect(STORE_URL).get();
				// Candidate cells are found by the .htlgb class. If none matches the version
				// pattern, the loop ends and null is returned.
				Elements mElements = doc.select(".htlgb");
				
				for(int i=0; i<mElements.size(); i++){
					String element = mElements.get(i).text();
					// Each part is one or more digits, so "1.2.3" and "1.10.0" both match. The
					// first matching element wins.
					if(Pattern.matches("^[0-9]+\\.[0-9]+\\.[0-9]+$", element)){
						return element;
					}
				}
				
			} catch (IOException e) {
				// Network and parse failures fall through to the null return, so the screen shows
				// only the installed version.
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// With a null result only the current version is shown and both buttons are hidden.
			latestVer = result;
			if(latestVer == null){
				((TextView)findViewById(R.id.version_txt)).setText("현재 v" + currentVer);
				((Button) findViewById(R.id.update_btn)).setVisibility(View.GONE);
				((Button) findViewById(R.id.latest_ver_btn)).setVisibility(View.GONE);
				return;
			}
			// Example: with currentVer "1.2.0" and result "1.3.0", the text is the current label,
			// then " / ", then the latest label.
			String latestV = "최신 v" + latestVer;
			String currentV = "현재 v" + currentVer;

			SpannableStringBuilder sb = new SpannableStringBuilder();

			SpannableString spannableStringA = new SpannableString(currentV);
			// The current part is drawn gray and the latest part black, so the two halves differ
			// on screen.
			spannableStringA.setSpan(new ForegroundColorSpan(Color.GRAY), 0, spannableStringA.length(), 0);
			sb.append(spannableStringA);

			sb.append(" / ");

			SpannableString spannableStringB = new SpannableString(latestV);
			spannableStringB.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannableStringB.length(), 0);
			sb.append(spannableStringB);

			((TextView)findViewById(R.id.version_txt)).setText(sb, TextView.BufferType.SPANNABLE);
			
			// The match is exact: "1.2.0" against "1.2.0" shows the latest-version button, while
			// "1.2" against "1.2.0" counts as different and shows the update button.
			if(currentVer.equals(latestVer)){
				((Button) findViewById(R.id.update_btn)).setVisibility(View.GONE);
				((Button) findViewById(R.id.latest_ver_btn)).setVisibility(View.VISIBLE);
			}else{
				((Button) findViewById(R.id.update_btn)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.latest_ver_btn)).setVisibility(View.GONE);
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_home_btn:
			finish();
			break;
		case R.id.login_btn:
			// The flag is read again at click time rather than taken from the button label.
			if(YBMUtil.getPrefs(pref, "logined", false)){
				AlertDialog.Builder builder = new AlertDialog.Builder(this,android.R.style.Theme_DeviceDefault_Dialog).setMessage("로그아웃 하시겠습니까?");
				// Not cancelable, so only the two buttons close the dialog.
				builder.setCancelable(false);
				builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// With these three keys removed, getPrefs falls back to its defaults, so
						// the next init sees a logged-out user.
						YBMUtil.deletePrefs(pref, "logined");
						YBMUtil.deletePrefs(pref, "login_userid");
						YBMUtil.deletePrefs(pref, "login_username");;
						((Button) findViewById(R.id.login_btn)).setText("로그인");
						((ImageView)findViewById(R.id.login_txt)).setVisibility(View.VISIBLE);
						((TextView)findViewById(R.id.txt_login)).setVisibility(View.GONE);
					}
				});
				builder.setNegativeButton("취소", null);
				builder.create();
				builder.show();
			}else{
				// When LoginActivity returns, onResume runs init again and picks up the new login
				// state.
				startActivity(new Intent(SettingActivity.this, LoginActivity.class));
			}
			break;
		case R.id.update_btn:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PACKAGE_NAME)));
			break;
		case R.id.layout_download:
			startActivity(new Intent(this, MP3SettingActivity.class));
			break;
		case R.id.layout_Privacy:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://member.vendor.example/join/terms/indiv.html")));
			break;
		case R.id.layout_Caluse:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://member.vendor.example/join/terms/agree.html")));
			break;
		default:
			break;
		}
	}
}
