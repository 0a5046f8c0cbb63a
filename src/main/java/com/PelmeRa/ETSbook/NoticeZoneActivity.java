/*
 * Shows a board page, loaded from the "url" intent extra, in a WebView with prev and next buttons,
 * a progress bar, a slide-in menu and an exam day countdown. The int extra "type" picks one of two
 * zones: 0 selects the speaking-zone drawables, the "sw" exam date and the sw navigation targets,
 * and any other value selects the TOEIC-zone ones. onResume, init, setDDay and onClick each read
 * that extra again. The WebView clients feed page progress to the bar and refresh the prev and
 * next buttons after each page load. Menu buttons jump to the matching zone screen through
 * GoManager and then close this one.
 */
package com.PelmeRa.ETSbook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.PelmeRa.Manager.GoManager;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.FCMAnalytics;
import com.PelmeRa.utils.YBMUtil;

import java.util.Calendar;

/***
 * 게시판 activity
 */
public class NoticeZoneActivity extends BaseActivity implements View.OnClickListener{
	private ProgressBar webviewProgressBar;
	private WebView webview;
	private Button prevButton;
	private Button nextButton;
	
	/**
	 * The bar becomes visible when an update under 100 arrives while it is hidden, and it is
	 * hidden again at 100, so it shows only while a page loads.
	 */
	WebChromeClient mWebChromeClient = new WebChromeClient() {
		public void onProgressChanged(WebView view, int newProgress) {

			if (newProgress < 100 && webviewProgressBar.getVisibility() == ProgressBar.GONE) {
				webviewProgressBar.setVisibility(ProgressBar.VISIBLE);
			}

			webviewProgressBar.setProgress(newProgress);
			if (newProgress == 100) {
				webviewProgressBar.setVisibility(ProgressBar.GONE);
			}
		}
	};

	/**
	 * Navigation stays with the default behavior inside the WebView; only onPageFinished adds
	 * work, refreshing the prev and next buttons once the history may have changed.
	 */
	WebViewClient mWebviewClient = new WebViewClient() {
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		public void onPageFinished(WebView view, String url) {
			refreshWebviewControlButton();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zone_notice_layout);
		
		init();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Logs the screen view under a name chosen by the same type extra that init uses.
		if(getIntent().getIntExtra("type", 0) == 0) {
			FCMAnalytics.FCMDefaultScreenView(this, "토익스피킹존_게시판" );
		} else {
			FCMAnalytics.FCMDefaultScreenView(this, "토익존_게시판" );
		}
	}
	
	/**
	 * Hardware back steps through the web history first and leaves the screen only when there is
	 * none.
	 */
	@Override
	public void onBackPressed() {
		if (webview.canGoBack()) {
			webview.goBack();
		} else
			super.onBackPressed();
	}
	
	@Override
	protected void onPause() {
		// Drops the WebView reference once the activity is finishing; refreshWebviewControlButton
		// checks for null, so a late onPageFinished then does nothing.
		if (isFinishing() && webview != null) {
			webview = null;
		}
		super.onPause();
	}

	private void init() {
		// disable_view covers the page while the menu is open, so a tap outside the menu closes
		// it.
		findViewById(R.id.disable_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrHideMenu();
			}
		});
		
		((Button)findViewById(R.id.menu_button)).setOnClickListener(this);
		findViewById(R.id.back_button).setOnClickListener(this);
		
		prevButton = (Button)findViewById(R.id.prev_button);
		prevButton.setOnClickListener(this);
		
		nextButton = (Button)findViewById(R.id.next_button);
		nextButton.setOnClickListener(this);
		
		findViewById(R.id.web_button).setOnClickListener(this);
		
		// Both branches wire the same five buttons and differ only in drawables; the notice button
		// gets a fixed selected drawable and no listener, since this screen is the notice board.
		if(getIntent().getIntExtra("type", 0) == 0) {
			Button goScore = (Button)findViewById(R.id.goscore);
			goScore.setOnClickListener(this);
			
			//토익스피킹존
			goScore.setBackgroundResource(R.drawable.selector_swzone_menu1);
			
			Button goTimer = (Button)findViewById(R.id.gotimer);
			goTimer.setOnClickListener(this);
			goTimer.setBackgroundResource(R.drawable.selector_swzone_menu2);
			
			Button goReceipt = (Button)findViewById(R.id.goreceipt);
			goReceipt.setOnClickListener(this);
			goReceipt.setBackgroundResource(R.drawable.selector_swzone_menu3);
			
			Button goCalendar = (Button)findViewById(R.id.gocalendar);
			goCalendar.setOnClickListener(this);
			goCalendar.setBackgroundResource(R.drawable.selector_swzone_menu4);
			
			Button goCenter = (Button)findViewById(R.id.gocenter);
			goCenter.setOnClickListener(this);
			goCenter.setBackgroundResource(R.drawable.selector_swzone_menu5);
			
			// 하이라이트 된 버튼
			Button highLightBtn = (Button)findViewById(R.id.gonotice);
			highLightBtn.setBackgroundResource(R.drawable.swzone_menu6_select);
			
		} else {
			Button goScore = (Button)findViewById(R.id.goscore);
			goScore.setOnClickListener(this);
			
			//토익존
			goScore.setBackgroundResource(R.drawable.selector_toeiczone_menu1);
			
			Button goTimer = (Button)findViewById(R.id.gotimer);
			goTimer.setOnClickListener(this);
			goTimer.setBackgroundResource(R.drawable.selector_toeiczone_menu2);
			
	
			
			Button goReceipt = (Button)findViewById(R.id.goreceipt);
			goReceipt.setOnClickListener(this);
			goReceipt.setBackgroundResource(R.drawable.selector_toeiczone_menu3);
			
			Button goCalendar = (Button)findViewById(R.id.gocalendar);
			goCalendar.setOnClickListener(this);
			goCalendar.setBackgroundResource(R.drawable.selector_toeiczone_menu4);
			
			Button goCenter = (Button)findViewById(R.id.gocenter);
			goCenter.setOnClickListener(this);
			goCenter.setBackgroundResource(R.drawable.selector_toeiczone_menu5);
			
			// 하이라이트 된 버튼
			Button highLightBtn = (Button)findViewById(R.id.gonotice);
			highLightBtn.setBackgroundResource(R.drawable.toeiczone_menu6_select);
		}
		
		webviewProgressBar = (ProgressBar)findViewById(R.id.webview_progressbar);
		
		// Zoom is off and JavaScript is on; the "url" extra loaded here is the same URL the web
		// button later hands to GoManager.openWeb.
		webview = (WebView)findViewById(R.id.webview);
		webview.getSettings().setSupportZoom(false);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(mWebviewClient);
		webview.setWebChromeClient(mWebChromeClient);
		webview.loadUrl(getIntent().getStringExtra("url"));
		
		setDDay();
	}
	
	/**
	 * Shows prev or next only when the WebView has history in that direction; INVISIBLE rather
	 * than GONE keeps each button's space in the layout.
	 */
	private void refreshWebviewControlButton() {
		if(webview != null) {
			if(webview.canGoBack()) {
				prevButton.setVisibility(View.VISIBLE);
			} else {
				prevButton.setVisibility(View.INVISIBLE);
			}
			
			if(webview.canGoForward()) {
				nextButton.setVisibility(View.VISIBLE);
			} else {
				nextButton.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Passes the stored exam date and today to YBMUtil.diffDate, then shows the exam's month and
	 * day and splits the resulting count over two text fields.
	 */
	private void setDDay() {
		String today = "";
		// Builds today as yyyyMMdd. Calendar.MONTH is zero-based, hence the +1, and month and day
		// are zero-padded, so month index 2 gives "03" and day 7 gives "07".
		Calendar todayTime = Calendar.getInstance();
		today += todayTime.get(Calendar.YEAR);
		today += (todayTime.get(Calendar.MONTH) + 1 < 10) ?  ("0" + (todayTime.get(Calendar.MONTH) + 1)) : (todayTime.get(Calendar.MONTH) + 1);
		today += (todayTime.get(Calendar.DAY_OF_MONTH) < 10) ? "0" + todayTime.get(Calendar.DAY_OF_MONTH) : todayTime.get(Calendar.DAY_OF_MONTH);
		
		String diffDateBefore = "";
		// The exam date comes from the "exam_date" preferences under "sw" or "toeic", chosen by
		// type. The label below takes characters 4–5 as the month and 6–7 as the day, so the
		// stored string needs at least eight characters.
		if(getIntent().getIntExtra("type", 0) == 0) {
			diffDateBefore = getSharedPreferences("exam_date", MODE_PRIVATE).getString("sw", "00000000");
		} else {
			diffDateBefore = getSharedPreferences("exam_date", MODE_PRIVATE).getString("toeic", "000000000000");
		}
		
		String diffDate = String.valueOf(YBMUtil.diffDate(diffDateBefore, today));
		
		String day1 = "0";
		String day2 = "0";
		// Splits the day count across the two display fields, the last digit in the second. For
		// example, 27 gives "2" and "7", and 5 gives "0" and "5".
		if(diffDate.length() > 1) {
			day1 = diffDate.substring(0, diffDate.length() - 1);
			day2 = diffDate.substring(diffDate.length() - 1);
		} else {
			day2 = diffDate;
		}
		
		((TextView) findViewById(R.id.examdate_text)).setText(diffDateBefore.substring(4, 6) + "월 " + diffDateBefore.substring(6, 8) + "일 시행");
		((TextView) findViewById(R.id.day1_text)).setText(day1);
		((TextView) findViewById(R.id.day2_text)).setText(day2);
	}
	
	/* ---------------------------------- Menu section ------------------------------ */
	private void showOrHideMenu() {
		// The overlay's visibility serves as the open or closed state. If the overlay is not
		// visible, both overlay and menu are shown; otherwise the menu slides out to the right and
		// both are hidden.
		View disableView =  findViewById(R.id.disable_view);
		LinearLayout menuLayout = (LinearLayout) findViewById(R.id.menu_layout); 
		
		if(disableView.getVisibility() != View.VISIBLE) {
			disableView.setVisibility(View.VISIBLE);
			menuLayout.setVisibility(View.VISIBLE);
		} else {
			menuLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_right));
			disableView.setVisibility(View.INVISIBLE);
			menuLayout.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Acts like hardware back, but with no history it finishes directly instead of calling
		// super.onBackPressed.
		case R.id.back_button:
			if (webview.canGoBack()) {
				webview.goBack();
			} else {
				finish();
			}
			break;
		case R.id.menu_button:
			showOrHideMenu();
			break;
		// Prev and next move only when history exists in that direction, so a tap does nothing
		// otherwise.
		case R.id.prev_button:
			if(webview.canGoBack()) {
				webview.goBack();
			}
			break;
		case R.id.next_button:
			if(webview.canGoForward()) {
				webview.goForward();
			}
			break;
		// Opens the starting URL from the intent through GoManager.openWeb, not the page currently
		// shown.
		case R.id.web_button:
			GoManager.openWeb(this, getIntent().getStringExtra("url"));
			break;
		// Each zone button calls the sw or TOEIC variant of its GoManager method depending on
		// type, then finishes so this board does not remain in the back stack.
		case R.id.goscore:
			if(getIntent().getIntExtra("type", 0) == 0) {
				GoManager.goSWScoreManage(this);
			} else {
				GoManager.goToeicScoreManage(this);
			}
			finish();
			break;
		case R.id.gotimer:
			if(getIntent().getIntExtra("type", 0) == 0) {
				GoManager.goSWTimer(this);
			} else {
				GoManager.goToeicTimer(this);
			}
			finish();
			break;
		case R.id.goreceipt:
			if(getIntent().getIntExtra("type", 0) == 0) {
				GoManager.goSWReceipt(this);
			} else {
				GoManager.goToeicReceipt(this);
			}
			finish();
			break;
		case R.id.gocalendar:
			if(getIntent().getIntExtra("type", 0) == 0) {
				GoManager.goSWCalendar(this);
			} else {
				GoManager.goToeicCalendar(this);
			}
			finish();
			break;
		case R.id.gocenter:
			if(getIntent().getIntExtra("type", 0) == 0) {
				GoManager.goSWCenter(this);
			} else {
				GoManager.goToeicCenter(this);
			}
			finish();
			break;
		default:
			break;
		}
	}
}
