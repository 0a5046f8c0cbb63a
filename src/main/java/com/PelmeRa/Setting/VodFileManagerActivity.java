/*
 * Lists downloaded files held by VodManager in eleven categories, lets the user tick files and
 * delete them, and offers a dropdown menu of categories with a file count for each. Building the
 * list and deleting run on plain worker threads through the mkList and delete runnables. Each
 * worker then posts messages to handler, which makes every view change on the main thread.
 * currentType is the shared index that ties the title array, the handler's choice of manager list
 * and the delete call together, so all three must keep the same order. ListAdapter shows one of
 * the manager's lists and flips an entry's isCheck flag when its box is tapped.
 */
package com.PelmeRa.Setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.PelmeRa.ETSbook.R;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.FCMAnalytics;
import com.PelmeRa.utils.YBMUtil;
import com.ixlefen.aquasdk.AquaGlobal;
import com.ixlefen.sdk.manager.CDNSystemManager;

import java.util.ArrayList;

public class VodFileManagerActivity extends BaseActivity implements View.OnClickListener {
	private Button menu_button;
	private ListView listview;
	private LinearLayout container;
	private ScrollView menuListView;
	private ImageView updown;

	private VodManager manager;
	private ListAdapter adapter;
	private CDNSystemManager sysManager;

	/**
	 * Message codes for handler: SET_LIST picks the adapter for currentType, REFRESH_LIST drops
	 * deleted rows, and SET_COUNT rebuilds the menu buttons.
	 */
	private final int SET_LIST = 0, REFRESH_LIST = 1, SET_COUNT = 2;
	/**
	 * Menu labels indexed by category. Position i must match case i in handler's SET_LIST switch
	 * and the i passed to manager.getCount.
	 */
	private final String[] title = {
			"토익 스피킹 특강",
			"ETS TOEIC® Listening Prep Book  최신개정판",
			"ETS TOEIC® Reading Prep Book  최신개정판",
			"ETS TOEIC® Starter Listening",
			"ETS TOEIC® Starter Reading",
			"ETS TOEIC® Listening",
			"ETS TOEIC® Reading",
			"ETS 신토익 공식입문서 LC",
			"ETS 신토익 공식입문서 RC",
			"ETS 신토익 공식종합서 LC",
			"ETS 신토익 공식종합서 RC"};
	/**
	 * Category now on screen. clickType writes it on the main thread, and both the delete thread
	 * and handler read it.
	 */
	private int currentType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_manager_layout_vod);
		// Must be set before init, because the list thread reads the root path from it.
		sysManager = ((AquaGlobal) this.getApplicationContext()).getSystemMgr();
		init();

	}

	@Override
	public void onResume() {
		super.onResume();
		FCMAnalytics.FCMDefaultScreenView(this, "메인_다운로드함_동영상강의");
	}

	private void init() {
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.delete_button).setOnClickListener(this);

		SharedPreferences pref = getSharedPreferences("store", MODE_PRIVATE);
		// The value is -1 when the "store" preferences hold no "value" entry.
		int store = YBMUtil.getPrefs(pref, "value", -1);
		manager = new VodManager(this, store);
		// The views below are looked up after the thread starts. This works because handler only
		// touches them when its messages are processed on the main thread, after onCreate returns.
		startMakeListThread();

		updown = (ImageView) findViewById(R.id.up_down);
		menu_button = ((Button)findViewById(R.id.menu_button));
		// Starts on category 0, matching the initial value of currentType.
		menu_button.setText(title[0]);
		menu_button.setTypeface(Typeface.createFromAsset(getAssets(), "font/halvettmedium.ttf"));
		menu_button.setOnClickListener(this);
		
		listview = (ListView) findViewById(R.id.listview);

		menuListView = (ScrollView)findViewById(R.id.menu_listview);
		container = (LinearLayout)findViewById(R.id.container);

		// Each touch-down toggles the menu. Returning false leaves the event unconsumed, so
		// scrolling still works.
		menuListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					showOrHideMenu();
					break;
				}
				}
				return false;
			}
		});
	}


	private void startMakeListThread() {
		// The worker closes this wait dialog in its finally block.
		YBMUtil.loadWaitDlg(this);
		new Thread(mkList).start();
	}

	private Runnable mkList = new Runnable() {
		public void run() {
			try {
				String mainPath = sysManager.getRootPath() + "/ybm/";
				SharedPreferences pref = getSharedPreferences("store", MODE_PRIVATE);
				// Reads the store preference again on the worker thread instead of reusing the
				// value from init.
				manager.makeList(YBMUtil.getPrefs(pref, "value", -1), mainPath);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// These run in finally, so the list and menu are filled even when makeList throws.
				// SET_LIST is queued first, so an adapter exists before any later REFRESH_LIST.
				handler.sendEmptyMessage(SET_LIST);
				handler.sendEmptyMessage(SET_COUNT);
				YBMUtil.closeWaitDlg();
			}
		}
	};
	


	private void showOrHideMenu() {
		// Toggles between VISIBLE and INVISIBLE, so the menu keeps its layout space, and swaps the
		// arrow icon to match.
		if (menuListView.getVisibility() != View.VISIBLE) {
			menuListView.setVisibility(ScrollView.VISIBLE);
			updown.setBackgroundResource(R.drawable.up_icon);
		} else {
			menuListView.setVisibility(ScrollView.INVISIBLE);
			updown.setBackgroundResource(R.drawable.down_icon);
		}
	}

	private void startDelete() {
		YBMUtil.loadWaitDlg(this);
		new Thread(delete).start();
	}

	private Runnable delete = new Runnable() {
		@Override
		public void run() {
			try {
				// Deletes the checked files of whichever category is shown when the thread runs.
				manager.deleteSelectFile(currentType);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				YBMUtil.closeWaitDlg();
				// REFRESH_LIST is queued before SET_COUNT, so the rows update first and then the
				// menu counts.
				handler.sendEmptyMessage(REFRESH_LIST);
				handler.sendEmptyMessage(SET_COUNT);
			}
		}
	};




	private void clickType(int position) {
		// Only SET_LIST is sent. The new adapter wraps the same manager list, so checks made
		// earlier in this category are still on its FileInfo objects.
		currentType = position;
		menu_button.setText(title[position]);
		handler.sendEmptyMessage(SET_LIST);
	}

	/**
	 * Created during activity construction on the main thread, so it is bound to the main looper
	 * and runs every view update there.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case SET_LIST:
				// A currentType outside 0 to 10 leaves the previous adapter in place.
				switch(currentType){
				case 0:
					adapter = new ListAdapter(VodFileManagerActivity.this, manager.speaking_array);
					break;
				case 1:
					adapter = new ListAdapter(VodFileManagerActivity.this, manager.new_lc_array);
					break;
				case 2:
					adapter = new ListAdapter(VodFileManagerActivity.this, manager.new_rc_array);
					break;
				case 3:
					adapter = new ListAdapter(VodFileManagerActivity.this, manager.starter_lc_array);
					break;
				case 4:
					adapter = new ListAdapter(VodFileManagerActivity.this, manager.starter_rc_array);
					break;
				case 5:
					adapter = new ListAdapter(VodFileManagerActivity.this, manager.lc_array);
					break;
				case 6:
					adapter = new ListAdapter(VodFileManagerActivity.this, manager.rc_array);
					break;
				case 7:
					adapter = new ListAdapter(VodFileManagerActivity.this, manager.begin_lc_array);
					break;
				case 8:
					adapter = new ListAdapter(VodFileManagerActivity.this, manager.begin_rc_array);
					break;
				case 9:
					adapter = new ListAdapter(VodFileManagerActivity.this, manager.total_lc_array);
					break;
				case 10:
					adapter = new ListAdapter(VodFileManagerActivity.this, manager.total_rc_array);
					break;
				}
				listview.setAdapter(adapter);
				break;
			case REFRESH_LIST:
				// Relies on an adapter set by an earlier SET_LIST. The deleted items leave the list
				// here, together with the redraw, which keeps getCount in step with the files left
				// on storage.
				for(int i = adapter.array.size() - 1; i >= 0; i--) {
					if(adapter.array.get(i).isCheck && !adapter.array.get(i).file.exists())
						adapter.array.remove(i);
				}
				adapter.notifyDataSetChanged();
				break;
			case SET_COUNT:
				// Rebuilds the menu with one button per book, showing its file count
				container.removeAllViews();
				for(int i=0; i<title.length; i++){
					Button bt = new Button(VodFileManagerActivity.this);
					// A count of 0 shows the bare title. With 3 files the label becomes the title
					// followed by " (3)".
					bt.setText(title[i] + (manager.getCount(i) != 0 ? " ("+manager.getCount(i)+")" : ""));
					bt.setTextColor(Color.WHITE);
					bt.setTextSize(15);
					bt.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					bt.setBackgroundResource(R.drawable.menu_list_bg);
					// Copied to a final local so each button's listener keeps its own index.
					final int position = i;
					bt.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							clickType(position);
							showOrHideMenu();
						}
					});
					container.addView(bt);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.delete_button:
			// The themed wrapper styles the dialog as light Holo; the null negative listener just
			// dismisses it.
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
			builder.setMessage("선택한 파일을 삭제하시겠습니까?");
			builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					startDelete();
				}
			});
			builder.setNegativeButton("취소", null);
			builder.show();
			break;
		case R.id.menu_button:
			showOrHideMenu();
			break;
		}
	}

	private class ListAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		/**
		 * Holds the manager's own list, not a copy, so removals in REFRESH_LIST and check toggles
		 * change VodManager's data.
		 */
		private ArrayList<VodManager.FileInfo> array;
		/**
		 * Scratch fields reused across getView calls; the holder stored by setTag is what stays
		 * with each row.
		 */
		private Container container;
		private VodManager.FileInfo info;

		ListAdapter(Context context, ArrayList<VodManager.FileInfo> array){
			inflater = LayoutInflater.from(context);
			this.array = array;
		}

		@Override
		public int getCount() {
			return array.size();
		}

		@Override
		public Object getItem(int position) {
			return array.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids shift after rows are removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Inflation and font loading happen only for a new row view; a recycled view brings
			// its holder back through the tag.
			if (convertView == null){
				container = new Container();
				convertView = inflater.inflate(R.layout.file_manager_row, null);
				convertView.setBackgroundResource(R.drawable.download_vod_row);
				container.text = (TextView) convertView.findViewById(R.id.name_text);
				container.text.setTypeface(Typeface.createFromAsset(getAssets(), "font/halvettmedium.ttf"));
				container.check = (CheckBox) convertView.findViewById(com.ixlefen.sdk.R.id.check_box);
				convertView.setTag(container);
			}else{
				container = (Container) convertView.getTag();
			}

			info = array.get(position);

			container.text.setText(info.title);
			// Set from the model on every bind, because a recycled row may still show another
			// item's state.
			container.check.setChecked(info.isCheck);

			// A new listener on each bind captures the current position, so a recycled box toggles
			// the item it now shows. The flag flips in the model, which the delete reads.
			container.check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					array.get(position).isCheck = !array.get(position).isCheck;
				}
			});

			return convertView;
		}
		private class Container{
			TextView text;
			CheckBox check;
		}

	}

}
