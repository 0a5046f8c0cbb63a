/*
 * Shows an exam introduction screen with three tab buttons over a ViewFlipper and a WebView; the
 * boolean extra "toeic" picks one of two setups. With the extra set, onCreate swaps in other
 * backgrounds and button drawables, and each tab flips to child 0, 1 or 2. Without it, the flipper
 * stays on child 2 and each tab loads a different page into the WebView. In both setups, the
 * pressed tab gets its "on" drawable and the others get their selector drawables.
 */
package com.PelmeRa.SWZone;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.PelmeRa.ETSbook.R;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.YBMUtil;

public class ExamIntroduceActivity extends BaseActivity implements View.OnClickListener {

	private ViewFlipper flipper;
	private Button intro1, intro2, intro3, back;
	/**
	 * Selector drawables for tabs that are not pressed. onCreate replaces them in the "toeic"
	 * setup, so onClick always uses the set that matches the extra.
	 */
	private int intro1id = R.drawable.intro1_selector, intro2id = R.drawable.intro2_selector, intro3id = R.drawable.intro3_selector;
	/**
	 * Drawables for the pressed tab, replaced together with the selectors above.
	 */
	private int intro1on = R.drawable.btn_sw01_on, intro2on = R.drawable.btn_sw02_on, intro3on = R.drawable.btn_sw03_on;
	private WebView web;
	/**
	 * Starting page. It is replaced in onCreate for the "toeic" setup and by each tab click in the
	 * other setup.
	 */
	private String url = "https://exam.example/mobileapp/web/toeicsw_info.asp";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_introduce_layout);

		flipper = (ViewFlipper) findViewById(R.id.flipper);

		intro1 = (Button) findViewById(R.id.intro1);
		intro1.setOnClickListener(this);
		intro2 = (Button) findViewById(R.id.intro2);
		intro2.setOnClickListener(this);
		intro3 = (Button) findViewById(R.id.intro3);
		intro3.setOnClickListener(this);

		if (getIntent().getBooleanExtra("toeic", false)) {

			RelativeLayout l = (RelativeLayout) findViewById(R.id.intro_top_layout);
			l.setBackgroundResource(R.drawable.toeic_introduce_top_bg);

			ImageView introduce1 = (ImageView) findViewById(R.id.introduce1);
			introduce1.setBackgroundResource(R.drawable.toeicintro1);

			ImageView introduce2 = (ImageView) findViewById(R.id.introduce2);
			introduce2.setBackgroundResource(R.drawable.toeicintro2);

			TextView title = (TextView) findViewById(R.id.title_text);
			title.setText("토익 시험소개");

			intro1id = R.drawable.selector_toeic_intro1;
			intro2id = R.drawable.selector_toeic_intro2;
			intro3id = R.drawable.selector_toeic_intro3;

			intro1on = R.drawable.toeic_btn_intro01_on;
			intro2on = R.drawable.toeic_btn_intro02_on;
			intro3on = R.drawable.toeic_btn_intro03_on;

			url = "https://exam.example/mobileapp/web/toeic_info.asp";
			// In this setup the first tab starts out marked as pressed.
			intro1.setBackgroundResource(intro1on);
			intro2.setBackgroundResource(intro2id);
			intro3.setBackgroundResource(intro3id);

		} else {
			// The default setup shows flipper child 2 from the start and keeps it for every tab.
			flipper.setDisplayedChild(2);
			TextView title = (TextView) findViewById(R.id.title_text);
			title.setText("토익 스피킹 시험소개");
		}

		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);

		web = (WebView) findViewById(com.ixlefen.sdk.R.id.webview);
		web.setHorizontalScrollBarEnabled(false);
		web.setVerticalScrollBarEnabled(false);
		// Overview mode together with a wide viewport fits the page width to the view;
		// setInitialScale below then sets the starting zoom.
		web.getSettings().setLoadWithOverviewMode(true);
		web.getSettings().setUseWideViewPort(true);
		web.getSettings().setJavaScriptEnabled(true);
		web.setBackgroundColor(getResources().getColor(R.color.cdn_menu_background_color));
		// Attaches WebViewCallBack so that tapped links open inside this WebView.
		web.setWebViewClient(new WebViewCallBack());
		web.loadUrl(url);

		// Initial zoom percent chosen by the width value YBMUtil reports: 480 gives 73, 600 gives
		// 91, and any other value gives 60.
		switch (YBMUtil.checkWidthSize(ExamIntroduceActivity.this)) {
		case 480:
			web.setInitialScale(73);
			break;
		case 600:
			web.setInitialScale(91);
			break;
		default:
			web.setInitialScale(60);
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.intro1:
			// The extra is read again on every click rather than stored, so each branch follows
			// the setup that onCreate chose.
			if (getIntent().getBooleanExtra("toeic", false)) {
				intro1.setBackgroundResource(intro1on);
				intro2.setBackgroundResource(intro2id);
				intro3.setBackgroundResource(intro3id);
				flipper.setDisplayedChild(0);
			} else {
				intro1.setBackgroundResource(intro1on);
				intro2.setBackgroundResource(intro2id);
				intro3.setBackgroundResource(intro3id);
				// In the default setup a tab only changes the loaded page; the flipper stays on
				// child 2.
				url = "https://exam.example/mobileapp/web/toeicsw_info.asp";
				web.loadUrl(url);
				flipper.setDisplayedChild(2);
			}
			break;
		case R.id.intro2:
			if (getIntent().getBooleanExtra("toeic", false)) {
				intro1.setBackgroundResource(intro1id);
				intro2.setBackgroundResource(intro2on);
				intro3.setBackgroundResource(intro3id);
				flipper.setDisplayedChild(1);
			} else {
				intro1.setBackgroundResource(intro1id);
				intro2.setBackgroundResource(intro2on);
				intro3.setBackgroundResource(intro3id);
				url = "https://exam.example/mobileapp/web/toeicsw_field.asp";
				web.loadUrl(url);
				flipper.setDisplayedChild(2);
			}
			break;

		case R.id.intro3:
			if (getIntent().getBooleanExtra("toeic", false)) {
				intro1.setBackgroundResource(intro1id);
				intro2.setBackgroundResource(intro2id);
				intro3.setBackgroundResource(intro3on);
				flipper.setDisplayedChild(2);
			} else {
				intro1.setBackgroundResource(intro1id);
				intro2.setBackgroundResource(intro2id);
				intro3.setBackgroundResource(intro3on);
				url = "http://exam-info.example/toeicswt/app_sw_company.html";
				web.loadUrl(url);
				flipper.setDisplayedChild(2);
			}
			break;

		case R.id.back:
			finish();
			break;
		}
	}

	/**
	 * Navigation handler that loads every requested URL in the same view.
	 */
	private class WebViewCallBack extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return false;
		}
	}
}
