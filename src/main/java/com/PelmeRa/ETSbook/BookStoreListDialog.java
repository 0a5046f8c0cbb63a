/*
 * Shows a title-less dialog with three store buttons and a cancel button. Each store button opens
 * a browser at the URL found at index book_num in that store's string-array resource, and cancel
 * dismisses the dialog. The arrays are loaded when the dialog is created.
 */
package com.PelmeRa.ETSbook;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class BookStoreListDialog extends Dialog implements View.OnClickListener {

	private Context context;
	/**
	 * Index used for all three URL arrays; it must be below each array's length or the click
	 * throws.
	 */
	private int book_num;
	private String[] yes24, interpark, kyobo;
	
	public BookStoreListDialog(Context context, int num) {
		super(context);
		this.context = context;
		this.book_num = num;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.book_store_list_dialog);
		// A color value of 0 makes the window background transparent, so only the layout's own
		// shape shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		init();
	}

	private void init() {
		yes24 = context.getResources().getStringArray(R.array.bookstore_url_yes24);
		interpark = context.getResources().getStringArray(R.array.bookstore_url_interpark);
		kyobo = context.getResources().getStringArray(R.array.bookstore_url_kyobo);
		findViewById(R.id.yes24).setOnClickListener(this);
		findViewById(R.id.interpark).setOnClickListener(this);
		findViewById(R.id.kyobo).setOnClickListener(this);
		findViewById(R.id.cancel_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_button:
			dismiss();
			break;
		case R.id.interpark:
			Intent inter = new Intent(Intent.ACTION_VIEW, Uri.parse(interpark[book_num]));
			context.startActivity(inter);
			break;
		case R.id.kyobo:
			Intent kyo = new Intent(Intent.ACTION_VIEW, Uri.parse(kyobo[book_num]));
			context.startActivity(kyo);
			break;
		case R.id.yes24:
			Intent yes = new Intent(Intent.ACTION_VIEW, Uri.parse(yes24[book_num]));
			context.startActivity(yes);
			break;
		}
	}
}
