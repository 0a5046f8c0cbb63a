/*
 * WebView client for a banner: it shows the view when a page finishes loading, hides it if that
 * load reported an error, and never lets the banner navigate by itself. http and https links
 * instead ask the user to confirm before the URL goes to an external viewer.
 */
package com.PelmeRa.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.PelmeRa.ETSbook.R;

public class BannerViewClient extends WebViewClient {

	private Context context;
	/**
	 * Cleared by onReceivedError and read by onPageFinished, which hides the banner and sets it
	 * back to true so the next load starts out visible.
	 */
	private boolean ok = true;
	public BannerViewClient(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if(ok)
			view.setVisibility(View.VISIBLE);
		else {
			view.setVisibility(View.GONE);
			ok = true;
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			linkalert(url);
		}
		// Returning true for every URL blocks in-view navigation; links with other schemes are
		// dropped.
		return true;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		ok = false;
		Log.d("Banner", "Banner load failed!!!!!");
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	public void linkalert(final String url) {
		new AlertDialog.Builder(context)
				.setMessage(R.string.message_link_event)
				.setNegativeButton(com.ixlefen.sdk.R.string.cancel, null)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						context.startActivity(intent);
					}
				})
				.show();
	}
}
