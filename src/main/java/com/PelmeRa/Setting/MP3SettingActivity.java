/*
 * Shows the three-row download box menu and the choice between phone storage and an SD card. The
 * choice is kept in the "store" preferences under "value" (0 for phone, 1 for SD card), and the
 * select1/select2 markers mirror it. The rows open the video box, or MP3FileManagerActivity with a
 * type and the stored choice as its "path" extra. Changing storage asks for confirmation, then
 * writes the preference, calls YBMUtil.removeAllData and makes sure a .nomedia file exists in the
 * new location.
 */
package com.PelmeRa.Setting;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.PelmeRa.ETSbook.R;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.FCMAnalytics;
import com.PelmeRa.utils.YBMUtil;

import java.io.File;
import java.io.FileOutputStream;

public class MP3SettingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private ListView listview;
	/**
	 * Row backgrounds; the array length fixes the row count at three, and positions 0 to 2 match
	 * the cases in onItemClick.
	 */
	private int[] title = {R.drawable.selector_download_list_main_01, R.drawable.selector_download_list_main_02
						 , R.drawable.selector_download_list_main_03}; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mp3setting_main_layout);
		
	
		init();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		FCMAnalytics.FCMDefaultScreenView(this, "메인_다운로드함");
	}
	
	private void init() {
		findViewById(R.id.home_button).setOnClickListener(this);
		findViewById(R.id.phone).setOnClickListener(this);
		findViewById(R.id.sdcard).setOnClickListener(this);
		
		listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(new ListAdapter(this));
		listview.setOnItemClickListener(this);

		
		if(YBMUtil.getPrefs(getSharedPreferences("store",0), "value", 0) == 0) {
			findViewById(R.id.select1).setVisibility(View.VISIBLE);
			findViewById(R.id.select2).setVisibility(View.INVISIBLE);			
		}else {
			findViewById(R.id.select1).setVisibility(View.INVISIBLE);
			findViewById(R.id.select2).setVisibility(View.VISIBLE);	
		}
		// When checkExternalMount reports 0, the SD card button is hidden, leaving only the phone
		// choice.
		if(YBMUtil.checkExternalMount() == 0) {
			findViewById(R.id.phone).setVisibility(View.VISIBLE);
			findViewById(R.id.sdcard).setVisibility(View.INVISIBLE);				
		}


	}
	
	private void goMP3Box(int type) {
		SharedPreferences prefs = getSharedPreferences("store",0);
		Intent i = new Intent(MP3SettingActivity.this, MP3FileManagerActivity.class);
		i.putExtra("type", type);
		// The stored choice is passed through unchanged, or -1 if it was never set; MP3Manager
		// scans its older root only when this value is 1.
		i.putExtra("path", YBMUtil.getPrefs(prefs, "value", -1));
		startActivity(i);			
	}
	
	private void goVodBox() {
		startActivity(new Intent(MP3SettingActivity.this, VodFileManagerActivity.class));
	
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.home_button) {
			finish();
		}else if(id == R.id.phone) {
			// Acts only when phone storage isn't already marked, so tapping the current choice
			// does nothing.
			if(findViewById(R.id.select1).getVisibility() != View.VISIBLE) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
				builder.setTitle("저장위치 변경");
				builder.setMessage("저장위치 변경시 기존에 다운로드 된 파일은 모두 삭제됩니다.");
				builder.setPositiveButton("변경",
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								findViewById(R.id.select1).setVisibility(View.VISIBLE);
								findViewById(R.id.select2).setVisibility(View.INVISIBLE);
								// The preference is written before the data removal and the
								// .nomedia step; a failure in the .nomedia step is caught and
								// logged, so the switch itself still stands.
								YBMUtil.setPrefs(getSharedPreferences("store", 0), "value", 0);
								YBMUtil.removeAllData(MP3SettingActivity.this);
								
								
								try {
									YBMUtil.createNoMediaFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ybm/ETSBook/");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
				builder.setNegativeButton("취소", null);
				builder.show();				
				
			}
		}else if(id == R.id.sdcard) {
			if(findViewById(R.id.select2).getVisibility() != View.VISIBLE) {
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
				builder.setTitle("저장위치 변경");
				builder.setMessage("저장위치 변경시 기존에 다운로드 된 파일은 모두 삭제됩니다.");
				builder.setPositiveButton("변경",
						new DialogInterface.OnClickListener() {
							
							@TargetApi(Build.VERSION_CODES.KITKAT)
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The mount is checked again when the user confirms, since the
								// card state can change while the dialog is open; if no card is
								// mounted, only a toast is shown and nothing else changes.
								if(YBMUtil.checkExternalMount() > 0) {
									findViewById(R.id.select1).setVisibility(View.INVISIBLE);
									findViewById(R.id.select2).setVisibility(View.VISIBLE);
									YBMUtil.setPrefs(getSharedPreferences("store", 0), "value", 1);
									
									YBMUtil.removeAllData(MP3SettingActivity.this);

									try {
										File f;
										// Below API 19 the existing YBMUtil.externalSD is kept;
										// from 19 it is replaced by the second entry of
										// getExternalFilesDirs, since the first entry is primary
										// storage, and MP3Manager later reads this folder as its
										// root.
										if(Build.VERSION.SDK_INT < 19){
											f = new File(YBMUtil.externalSD);
										}else{
											YBMUtil.externalSD = getExternalFilesDirs(null)[1].toString();
											f = new File(YBMUtil.externalSD);
										}
										
										if(!f.exists())
											f.mkdirs();
										
										// An empty .nomedia file tells the Android media scanner
										// to skip this folder; it is written only if it doesn't
										// exist yet.
										f = new File(YBMUtil.externalSD + "/.nomedia");
										if(!f.exists()){
											FileOutputStream fos = new FileOutputStream(f);
											fos.write("".getBytes());
											fos.close();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									Toast.makeText(MP3SettingActivity.this, "SD카드가 마운트 되어 있지 않습니다.",Toast.LENGTH_SHORT).show(); 
								}
							}
						});
				builder.setNegativeButton("취소", null);
				builder.show();
			}
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Any position past 2 falls through with no action, matching the three rows that title
		// provides.
		switch(position) {
		case 0:
			goVodBox();
			break;
		case 1:
			goMP3Box(MP3FileManagerActivity.TYPE_MP3);
			break;
		case 2:
			goMP3Box(MP3FileManagerActivity.TYPE_MOCK);
			break;
		}
	}
	
	private class ListAdapter extends BaseAdapter {

		LayoutInflater inflater;
		Container container;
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
			View view = convertView;
			if(view == null) {
				container = new Container();
				view = inflater.inflate(R.layout.vod_main_row, null);
				// The background is taken from title only when a row is inflated; the image and
				// name views are hidden, so the background drawable is all each row shows.
				view.setBackgroundResource(title[position]);
				container.iv = (ImageView) view.findViewById(R.id.book_image);
				container.iv.setVisibility(View.GONE);
				container.tv = (TextView) view.findViewById(R.id.book_name_text);
				container.tv.setVisibility(View.GONE);
				view.setTag(container);
			}
			else {
				container = (Container) view.getTag();
			}
			
			return view;
		}
		
		class Container {
			ImageView iv;
			TextView tv;
		}

		
	}



}
