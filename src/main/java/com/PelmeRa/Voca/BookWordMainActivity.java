/*
 * Builds a vocabulary menu of seven entries, each opening BookWordMainListActivity with "kind" and
 * "type" extras. The adapter pairs title_image and title by position and alternates the row
 * backgrounds. onItemClick maps the same position to one of the go helpers. The LC-suffixed
 * helpers pass kind 1, the RC-suffixed ones kind 2 and goSpeaking kind 3, and each pair selects
 * its book through type. Position order in both arrays and in the switch must agree, or a row will
 * show one book and open another.
 */
package com.PelmeRa.Voca;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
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

public class BookWordMainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private ListView listview;
	/**
	 * Read in parallel with title; getCount uses title.length, so this array needs at least as
	 * many entries.
	 */
	private int[] title_image = {
			R.drawable.voca_main_35,
			R.drawable.voca_main_33,
			R.drawable.voca_main_31,
			R.drawable.voca_main_34,
			R.drawable.voca_main_30,
			R.drawable.voca_main_01,
			R.drawable.voca_main_02, };
	
	/**
	 * Its length is the row count, and its order matches the cases in onItemClick.
	 */
	private String[] title = {
			"입문자를 위한 LC 기출보카",
			"입문자를 위한 RC 기출보카",	
			"중급자를 위한 LC 기출보카",
			"중급자를 위한 RC 기출보카",
			"토익스피킹 표현",
			"시험장 어휘 LC",
			"시험장 어휘 RC"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_main_layout);	
		init();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		FCMAnalytics.FCMDefaultScreenView(this, "단어장_main");
	}
	
	private void init(){
		findViewById(R.id.back_button).setOnClickListener(this);
		// The shared menu layout's banner and note views are hidden on this screen.
		findViewById(R.id.banner_web_layout).setVisibility(View.GONE);
		findViewById(R.id.youtube_ment).setVisibility(View.GONE);
		((TextView)findViewById(R.id.title_text)).setText("단어장");
		
		listview = (ListView)findViewById(R.id.listview);
		listview.setAdapter(new ListAdapter(this));
		listview.setOnItemClickListener(this);
	}
	
	/**
	 * Both intermediate entries use type 4 and differ only in kind.
	 */
	private void goIntermediateLC(){
		Intent i = new Intent(this, BookWordMainListActivity.class);
		i.putExtra("kind", 1);
		i.putExtra("type", 4);
		startActivity(i);
	}
	
	private void goIntermediateRC(){
		Intent i = new Intent(this, BookWordMainListActivity.class);
		i.putExtra("kind", 2);
		i.putExtra("type", 4);
		startActivity(i);
	}
	
	/**
	 * The starter entries do not share a type: LC passes 5, while goStarterRC passes 3.
	 */
	private void goStarterLC(){
		Intent i = new Intent(this, BookWordMainListActivity.class);
		i.putExtra("kind", 1);
		i.putExtra("type", 5);
		startActivity(i);
	}
	
	private void goStarterRC(){
		Intent i = new Intent(this, BookWordMainListActivity.class);
		i.putExtra("kind", 2);
		i.putExtra("type", 3);
		startActivity(i);
	}
	
	/**
	 * Both exam entries use type 1 and differ only in kind.
	 */
	private void goExamLC(){
		Intent i = new Intent(this, BookWordMainListActivity.class);
		i.putExtra("kind", 1);
		i.putExtra("type", 1);
		startActivity(i);
	}
	private void goExamRC(){
		Intent i = new Intent(this, BookWordMainListActivity.class);
		i.putExtra("kind", 2);
		i.putExtra("type", 1);
		startActivity(i);
	}
	/**
	 * The only entry with kind 3; it is paired with type 2.
	 */
	private void goSpeaking(){
		Intent i = new Intent(this, BookWordMainListActivity.class);
		i.putExtra("kind", 3);
		i.putExtra("type", 2);
		startActivity(i);
	}
	
	private class ListAdapter extends BaseAdapter{
		
		private LayoutInflater inflater;
		private Container container;

		ListAdapter(Context context){
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return title.length;
		}

		@Override
		public Object getItem(int position) {
			return title[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				container = new Container();
				convertView = inflater.inflate(R.layout.vod_main_row, null);
				
				container.iv = (ImageView)convertView.findViewById(R.id.book_image);
				container.tv = (TextView)convertView.findViewById(R.id.book_name_text);
				// The typeface is loaded from assets only when a row is inflated, so recycled rows
				// reuse it instead of reloading it on each bind.
				container.tv.setTypeface(Typeface.createFromAsset(getAssets(), "font/halvettmedium.ttf"));
				convertView.setTag(container);
			}else{
				container = (Container)convertView.getTag();
			}
			
			// Even positions get the first row background and odd ones the second; for example,
			// position 3 gets row2.
			if(position%2 == 0){
				convertView.setBackgroundResource(R.drawable.selector_vod_main_row1);
			}else{
				convertView.setBackgroundResource(R.drawable.selector_vod_main_row2);
			}
			
			// The image and the title are set on every bind, because a recycled view still holds
			// the previous row's content.
			container.iv.setBackgroundResource(title_image[position]);
			container.tv.setText(title[position]);
			
			return convertView;
		}
		
		class Container{
			ImageView iv;
			TextView tv;
		}
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_button:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions 0 to 1 are starter, 2 to 3 intermediate, 4 speaking and 5 to 6 exam, matching
		// the title order.
		switch(position){
		case 0:
			goStarterLC();
			break;
		case 1:
			goStarterRC();
			break;
		case 2:
			goIntermediateLC();
			break;
		case 3:
			goIntermediateRC();
			break;
		case 4:
			goSpeaking();
			break;
		case 5:
			goExamLC();
			break;
		case 6:
			goExamRC();
			break;
		}
	}
}
