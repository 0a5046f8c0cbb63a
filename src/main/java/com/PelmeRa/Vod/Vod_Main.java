/*
 * Lists the video lecture series as rows, each with an image and a name. Tapping a row first
 * checks for a 3G, WiFi or WiMAX connection. With none, a notice dialog is shown. Otherwise
 * Vod_Special_List opens with the row's title, menu_type 0 and a type number remapped from the row
 * position. The adapter draws rows from the parallel book_name and book_image arrays and
 * alternates the row background.
 */
package com.PelmeRa.Vod;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.PelmeRa.ETSbook.R;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.FCMAnalytics;
import com.PelmeRa.utils.YBMUtil;

public class Vod_Main extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Parallel to book_image: index i holds the name and image of row i, and getCount uses this
	 * array's length.
	 */
	public static final String[] book_name = { "정기시험 토익 예비특강", "입문자를 위한 토익기출 파트별 짤강",
			"고득점 목표자를 위한 토익기출 파트별 짤강", "ETS 토익기출 공식종합서 LC", "ETS 토익기출 공식종합서 RC",
			"ETS 토익기출 공식입문서 LC", "ETS 토익기출 공식입문서 RC", "ETS 토익 공식문제집 LC",
			"ETS 토익 공식문제집 RC" };

	/**
	 * Must have at least as many entries as book_name, since getView indexes both arrays with the
	 * same position.
	 */
	private final int[] book_image = { R.drawable.vod_main_special,
			R.drawable.vod_list60, R.drawable.vod_list61, R.drawable.list_img62,
			R.drawable.list_img61, R.drawable.list_img60, R.drawable.list_img59,
			R.drawable.vod_main_toeic_test_lc, R.drawable.vod_main_toeic_test_rc, };

	private ListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.menu_main_layout);

		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reported each time the screen resumes, not only when it is created.
		FCMAnalytics.FCMDefaultScreenView(this, "동영상 강의_main");
	}

	private void init() {

		View back_button = findViewById(R.id.back_button);
		back_button.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText("동영상 강의");

		View banner = findViewById(R.id.banner_web_layout);
		// Hidden with GONE so the banner takes no space in the shared layout.
		banner.setVisibility(View.GONE);

		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		listview.setAdapter(new ListAdapter(this));
	}

	private void goSpecialVod(int index) {

		// The dialog appears only when all three checks fail; any one of them passing opens the
		// list.
		if (!YBMUtil.check3G(Vod_Main.this)
				&& !YBMUtil.checkWIFI(Vod_Main.this)
				&& !YBMUtil.checkWIMAX(Vod_Main.this)) {
			AlertDialog.Builder alert = new AlertDialog.Builder(
					new ContextThemeWrapper(this,
							android.R.style.Theme_Holo_Light_Dialog));
			alert.setMessage("네트워크에 접속할수 없습니다.");
			alert.setPositiveButton("확인", null);
			alert.show();
		} else {

			Intent i = new Intent(Vod_Main.this, Vod_Special_List.class);
			// The title is taken before index is remapped below, so it names the row that was
			// tapped.
			i.putExtra("title", book_name[index]);
			i.putExtra("menu_type", 0);

			// map list position to the server-side lecture type
			if (index == 7)
				index = 2;
			else if (index == 8)
				index = 3;
			else if (index == 3)
				index = 4;
			else if (index == 4)
				index = 5;
			else if (index == 5)
				index = 6;
			else if (index == 6)
				index = 8;
			else if (index == 1)
				index = 9;
			else if (index == 2)
				index = 10;

			// For example, position 7 is sent as type 2, position 6 as 8 and position 2 as 10;
			// position 0 matches no branch and is sent as 0.
			i.putExtra("type", index);

			startActivity(i);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// All nine list positions, 0 through 8, lead to goSpecialVod.
		switch (position) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 13:
			goSpecialVod(position);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		}
	}

	private class ListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		class Container {
			ImageView book_image;
			TextView book_name;
		}

		private Container container;

		ListAdapter(Context c) {
			inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return book_name.length;
		}

		@Override
		public Object getItem(int position) {
			return book_name[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Views of a newly inflated row are cached in its tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				container = new Container();

				convertView = inflater.inflate(R.layout.vod_main_row, null);

				container.book_image = (ImageView) convertView
						.findViewById(R.id.book_image);

				container.book_name = (TextView) convertView
						.findViewById(R.id.book_name_text);
				// The font is loaded from assets for each newly inflated row, not for recycled
				// ones.
				container.book_name.setTypeface(Typeface.createFromAsset(
						getAssets(), "font/halvettmedium.ttf"));

				convertView.setTag(container);
			} else {
				container = (Container) convertView.getTag();
			}

			container.book_image.setBackgroundResource(book_image[position]);
			container.book_name.setText(book_name[position]);

			// Even positions get the row1 background and odd positions get row2, so the rows
			// alternate.
			if (position % 2 == 0)
				convertView
						.setBackgroundResource(R.drawable.selector_vod_main_row1);
			else
				convertView
						.setBackgroundResource(R.drawable.selector_vod_main_row2);

			return convertView;
		}
	}
}
