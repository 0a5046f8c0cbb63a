/*
 * Shows three tab buttons above a WebView that displays exam information pages. Pressing a tab
 * gives it its "on" image, resets the other two to their selector drawables and loads that tab's
 * page into the same WebView. The back button closes the activity. The WebView's starting zoom is
 * chosen from the screen width reported by YBMUtil.checkWidthSize.
 */
package com.PelmeRa.ToeicZone;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.PelmeRa.ETSbook.R;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.YBMUtil;

public class ToeicExamIntroduceActivity extends BaseActivity implements OnClickListener{
	
	private WebView web;
	
	private Button intro1, intro2, intro3, back;
	
	/**
	 * Selector drawables used while a tab is not the chosen one; the three fields below hold the
	 * matching chosen-state images.
	 */
	private int intro1id = R.drawable.selector_toeic_intro1;
	private int intro2id = R.drawable.selector_toeic_intro2;
	private int intro3id = R.drawable.selector_toeic_intro3;
	
	private int intro1on = R.drawable.toeic_btn_intro01_on; // on 상태 이미지
	private int intro2on = R.drawable.toeic_btn_intro02_on; // on 상태 이미지
	private int intro3on = R.drawable.toeic_btn_intro03_on; // on 상태 이미지
	
	//웹뷰 url
	private String url = "https://exam.vendor-net.example/mobileapp/web/toeic_info.asp";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toeic_exam_introduce_layout);
		
		intro1 = (Button)findViewById(R.id.intro1);
		intro1.setOnClickListener(this);
		intro2 = (Button)findViewById(R.id.intro2);
		intro2.setOnClickListener(this);
		intro3 = (Button)findViewById(R.id.intro3);
		intro3.setOnClickListener(this);
		
		back = (Button)findViewById(R.id.back);
		back.setOnClickListener(this);
		
		web = (WebView)findViewById(com.ixlefen.sdk.R.id.webview);
		
		//스크롤바 감춤
		web.setHorizontalScrollBarEnabled(false);
		web.setVerticalScrollBarEnabled(false);
		// Overview mode with a wide viewport makes the page lay out at its own viewport width and
		// then zoom out to fit the screen.
		web.getSettings().setLoadWithOverviewMode(true);
		web.getSettings().setUseWideViewPort(true);
		web.getSettings().setJavaScriptEnabled(true);
		// 웹뷰 배경색 지정하기
		web.setBackgroundColor(getResources().getColor(R.color.cdn_menu_background_color));
		
		// 링크를 웹뷰 안에서 열기
		web.setWebViewClient(new WebViewCallBack());
		// 시작 URL 로딩
		web.loadUrl(url);

		//px사이즈로 화면전체에 비율 맞게 퍼센트 지정하기
		switch(YBMUtil.checkWidthSize(this)){
		// The width result maps to an initial scale in percent: 480 gives 73, 600 gives 91, and
		// any other width gives 60.
		case 480:
			web.setInitialScale(73);
			break;
		case 600:
			web.setInitialScale(91);
			break;
		default:
			web.setInitialScale(60);
			break;
		}
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Each tab case sets all three backgrounds, so exactly one button shows its chosen image
		// after any tab press.
		case R.id.intro1:
			//intro1on
			intro1.setBackgroundResource(intro1on);
			intro2.setBackgroundResource(intro2id);
			intro3.setBackgroundResource(intro3id);
			//웹 Reload
			url = "https://exam.vendor-net.example/mobileapp/web/toeic_info.asp";
			web.loadUrl(url);
			break;
		case R.id.intro2:
			//intro2on
			intro1.setBackgroundResource(intro1id);
			intro2.setBackgroundResource(intro2on);
			intro3.setBackgroundResource(intro3id);
			//웹 Reload
			url = "https://exam.vendor-net.example/mobileapp/web/toeic_field.asp";
			web.loadUrl(url);
			break;
		case R.id.intro3:
			//intro3on
			intro1.setBackgroundResource(intro1id);
			intro2.setBackgroundResource(intro2id);
			intro3.setBackgroundResource(intro3on);
			//웹 Reload
			url = "https://exam.vendor-net.example/mobileapp/web/app_toeic_cp.asp";
			web.loadUrl(url);
			break;
		case R.id.back:
			finish();
			break;
		}
		
	}


	/**
	 * Loads every requested link in the same view, so navigation stays inside this WebView instead
	 * of going to another app.
	 */
	private class WebViewCallBack extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			view.loadUrl( url );
			return false;
		}
	}


}
