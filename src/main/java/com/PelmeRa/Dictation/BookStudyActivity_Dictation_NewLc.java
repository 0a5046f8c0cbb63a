/*
 * Lists the dictation titles of one of four parts, read from a bundled SQLite file, and marks each
 * one started or finished from saved state. On every resume a worker thread makes sure the
 * database file exists. A second worker thread then loads the rows for currentPart and hands them
 * through the handler to init, which wires the header, menu, part buttons and list on the main
 * thread. Tapping a different part reloads the rows, and tapping a row opens the question screen
 * with the whole list, the position and the part. The first visible row is tracked while scrolling
 * and kept under "SCROLL" so the list can return there.
 */
package com.PelmeRa.Dictation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.PelmeRa.ETSbook.R;
import com.PelmeRa.Manager.ConstManager;
import com.PelmeRa.Manager.MenuManager;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.YBMUtil;

import java.util.ArrayList;

//받아쓰기 
public class BookStudyActivity_Dictation_NewLc extends BaseActivity implements
		AbsListView.OnScrollListener, View.OnClickListener, AdapterView.OnItemClickListener,
		ConstManager.Dictation1 {

	/**
	 * setPartButton swaps these backgrounds so that, for parts 1 to 4, exactly one of them shows
	 * the pressed image.
	 */
	private Button part1_button;
	private Button part2_button;
	private Button part3_button;
	private Button part4_button;
	private LinearLayout menu_container;
	private ListView listview;
	private String book_name;
	private String book_isbn;
	/**
	 * Index of book_name in R.array.book_name, used to pick the header image; it keeps its
	 * previous value (0 at first) when no name matches.
	 */
	private int book_num;

	/**
	 * Starts at 1; the adapter labels every row with this value, so it must name the same part the
	 * rows in list_array were loaded for.
	 */
	private int currentPart = 1;
	/**
	 * Replaced as a whole by the handler after each load; the adapter reads this field directly
	 * rather than holding its own copy.
	 */
	private ArrayList<ListInfo1> list_array = new ArrayList<ListInfo1>();

	/**
	 * Runs on a worker thread; the finally block closes the wait dialog and starts the list load
	 * even when the copy throws.
	 */
	private Runnable check = new Runnable() {
		public void run() {
			try {
				if (!YBMUtil.isLocalDBExist(BookStudyActivity_Dictation_NewLc.this, "dictation.sqlite")) {
					YBMUtil
							.installInitDBData(BookStudyActivity_Dictation_NewLc.this,
									"/data/data/com.PelmeRa.ETSbook/databases/",
									"dictation.sqlite");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				YBMUtil.closeWaitDlg();
				startGetList();
			}
		}
	};

	/**
	 * If getListDB throws, list stays null, so the handler keeps the rows already shown but still
	 * reruns init.
	 */
	private Runnable getList = new Runnable() {
		public void run() {
			ArrayList<ListInfo1> list = null;
			try {
				list = getListDB(currentPart);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				YBMUtil.closeWaitDlg();
				// Init touches views, so it is posted to the handler instead of being called from
				// this worker thread. The rows go with it and replace the shown ones there.
				handler.sendMessage(handler.obtainMessage(0, list));
			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 0) {
				// A null payload means the load failed, so the previous rows are kept instead of
				// clearing the list.
				if (msg.obj != null)
					list_array = (ArrayList<ListInfo1>) msg.obj;
				init();
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.book_study_dictation_layout);

		// Holds the saved scroll row; it must be set here before writePrefs or readPrefs run.
		prefs = getSharedPreferences("PrefName", 0);
	}

	protected void onResume() {
		super.onResume();

		// Runs on every resume, so coming back from the question screen reloads the rows and picks
		// up newly finished states.
		checkDB();
	}

	protected void onDestroy() {
		super.onDestroy();

		// Resets the saved row so the next launch starts at the top.
		writePrefs("SCROLL", 0);
	}

	private void checkDB() {
		YBMUtil.loadWaitDlg(this);
		new Thread(check).start();
	}

	private void startGetList() {
		YBMUtil.loadWaitDlg(this);
		new Thread(getList).start();
	}

	/**
	 * Reads T_Title1 rows whose Part equals the argument, in DictationID order, and looks up each
	 * row's state in "dictation_state1" under its ID as a string, defaulting to 0. Example: ID 7
	 * with key "7" stored as 1 comes back with state 1 and shows as finished. An empty result
	 * gives size 0 and an empty list.
	 */
	private ArrayList<ListInfo1> getListDB(int Part) {
		SQLiteDatabase sqlite = SQLiteDatabase.openDatabase(
				"/data/data/com.PelmeRa.ETSbook/databases/dictation.sqlite", null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = sqlite.query("T_Title1", null, "Part='" + Part + "'",
				null, null, null, "DictationID ASC");
		cursor.moveToFirst();

		ArrayList<ListInfo1> list = new ArrayList<ListInfo1>();
		int size = cursor.getCount();

		SharedPreferences state = getSharedPreferences("dictation_state1",
				MODE_PRIVATE);

		// The loop is bounded by getCount, so the result of moveToNext is never checked.
		for (int i = 0; i < size; ++i) {
			ListInfo1 info = new ListInfo1();
			info.title = cursor.getString(cursor.getColumnIndex("Title"));
			info.dictationID = cursor.getInt(cursor
					.getColumnIndex("DictationID"));
			info.state = state.getInt(String.valueOf(info.dictationID), 0);

			list.add(info);

			cursor.moveToNext();
		}
		cursor.close();
		sqlite.close();
		return list;
	}

	/**
	 * Runs again after every load, so listeners and a fresh adapter are attached each time and the
	 * saved scroll row is reapplied.
	 */
	private void init() {
		findViewById(R.id.disable_view).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						showOrHideMenu();
					}
				});

		Intent intent = getIntent();
		String[] menu = intent.getStringArrayExtra("book_menu_index");
		book_name = intent.getStringExtra("book_name");
		book_isbn = intent.getStringExtra("book_isbn");

		String[] tempString = getResources().getStringArray(R.array.book_name);
		for (int i = 0, max = tempString.length; i < max; ++i) {
			if (tempString[i].equals(book_name)) {
				book_num = i;
				break;
			}
		}

		TextView name = (TextView) findViewById(R.id.book_name);
		name.setTypeface(Typeface.createFromAsset(getAssets(),
				"font/halvettmedium.ttf"));
		name.setText(book_name);
		name.setTextSize(11);

		ImageView image = (ImageView) findViewById(R.id.book_image);
		TypedArray typedArray = getResources().obtainTypedArray(
				R.array.top_book_image);

		// Picks the header image at the same index as the matched book name.
		image.setBackgroundDrawable(typedArray.getDrawable(book_num));

		((Button) findViewById(R.id.list_button)).setOnClickListener(this);
		((Button) findViewById(R.id.menu_button)).setOnClickListener(this);
		part1_button = (Button) findViewById(R.id.part1_button);
		part1_button.setOnClickListener(this);
		part2_button = (Button) findViewById(R.id.part2_button);
		part2_button.setOnClickListener(this);
		part3_button = (Button) findViewById(R.id.part3_button);
		part3_button.setOnClickListener(this);
		part4_button = (Button) findViewById(R.id.part4_button);
		part4_button.setOnClickListener(this);

		menu_container = (LinearLayout) findViewById(R.id.menu_layout);
		MenuManager.makeIntroduceMenuButton(this, menu_container, menu, book_name, 3, book_isbn);


		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		ListAdapter adapter = new ListAdapter(this);
		listview.setAdapter(adapter);
		listview.setOnScrollListener(this);
		// This is the row saved by onItemClick, or 0 after a part switch or onDestroy.
		scroll = readPrefs("SCROLL");
		listview.setSelection(scroll);

	}

	/**
	 * The overlay and the menu are shown together and hidden together; since the overlay's click
	 * calls this method, tapping outside an open menu closes it. Hiding plays the slide-out
	 * animation on the menu.
	 */
	private void showOrHideMenu() {
		View disable_view = findViewById(R.id.disable_view);
		LinearLayout layout = (LinearLayout) findViewById(R.id.menu_layout);

		if (disable_view.getVisibility() != View.VISIBLE) {
			disable_view.setVisibility(View.VISIBLE);
			layout.setVisibility(View.VISIBLE);
		} else {
			Animation slide_out_right = AnimationUtils.loadAnimation(this,
					R.anim.slide_out_right);
			layout.setAnimation(slide_out_right);
			disable_view.setVisibility(View.INVISIBLE);
			layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.list_button:
			finish();
			break;
		case R.id.menu_button:
			showOrHideMenu();
			break;
		case R.id.part1_button:
			setPartButton(1);
			break;
		case R.id.part2_button:
			setPartButton(2);
			break;
		case R.id.part3_button:
			setPartButton(3);
			break;
		case R.id.part4_button:
			setPartButton(4);
			break;
		default:
			break;
		}
	}

	/**
	 * Reloads only when the part changes, but always resets the saved row. Example: tapping part 2
	 * while on part 2 clears "SCROLL" without a reload.
	 */
	private void setPartButton(int i) {
		if (currentPart != i) {
			currentPart = i;
			startGetList();
		}
		writePrefs("SCROLL", 0);

		switch (i) {
		case 1:
			part1_button
					.setBackgroundResource(R.drawable.dictation_top_part1_press);
			part2_button
					.setBackgroundResource(R.drawable.dictation_top_part2_normal);
			part3_button
					.setBackgroundResource(R.drawable.dictation_top_part3_normal);
			part4_button
					.setBackgroundResource(R.drawable.dictation_top_part4_normal);
			break;
		case 2:
			part1_button
					.setBackgroundResource(R.drawable.dictation_top_part1_normal);
			part2_button
					.setBackgroundResource(R.drawable.dictation_top_part2_press);
			part3_button
					.setBackgroundResource(R.drawable.dictation_top_part3_normal);
			part4_button
					.setBackgroundResource(R.drawable.dictation_top_part4_normal);
			break;
		case 3:
			part1_button
					.setBackgroundResource(R.drawable.dictation_top_part1_normal);
			part2_button
					.setBackgroundResource(R.drawable.dictation_top_part2_normal);
			part3_button
					.setBackgroundResource(R.drawable.dictation_top_part3_press);
			part4_button
					.setBackgroundResource(R.drawable.dictation_top_part4_normal);
			break;
		case 4:
			part1_button
					.setBackgroundResource(R.drawable.dictation_top_part1_normal);
			part2_button
					.setBackgroundResource(R.drawable.dictation_top_part2_normal);
			part3_button
					.setBackgroundResource(R.drawable.dictation_top_part3_normal);
			part4_button
					.setBackgroundResource(R.drawable.dictation_top_part4_press);
			break;
		default:
			break;
		}
	}

	/**
	 * Reads list_array and currentPart live, so after each load it shows the new rows under the
	 * new part label.
	 */
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Container container;
		private ListInfo1 info;

		/**
		 * Row views kept in the row's tag so recycled rows skip the findViewById lookups.
		 */
		class Container {
			ImageView check_image;

			TextView part_text;

			TextView title_text;
		}

		ListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return list_array.size();
		}

		public Object getItem(int position) {
			return list_array.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A null convertView means no recycled row exists, so a new one is inflated and its
			// holder stored; otherwise the holder comes back from the tag.
			if (null == convertView) {
				container = new Container();
				convertView = (RelativeLayout) inflater.inflate(
						R.layout.dictation_list_row, null);

				container.check_image = (ImageView) convertView
						.findViewById(R.id.check_image);

				container.part_text = (TextView) convertView
						.findViewById(R.id.part_text);
				container.part_text.setTypeface(mTypeface);
				container.title_text = (TextView) convertView
						.findViewById(R.id.title_text);
				container.title_text.setTypeface(mTypeface);

				convertView.setTag(container);
			} else {
				container = (Container) convertView.getTag();
			}

			info = list_array.get(position);
			// Every row shows the current part, for example "Part3" while part 3 is selected.
			container.part_text.setText("Part" + currentPart);
			container.title_text.setText(info.title);

			// State 1 shows the finish icon, and any other value shows the start icon.
			int drawable = R.drawable.daily_start;
			if (info.state == 1) {
				drawable = R.drawable.daily_finish;
			}
			container.check_image.setBackgroundResource(drawable);

			return convertView;
		}
	}

	private SharedPreferences prefs;

	/**
	 * commit writes synchronously, so the value is stored before the next screen starts.
	 */
	private void writePrefs(String key, int value) {
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt(key, value);
		ed.commit();
	}

	private int readPrefs(String key) {
		return prefs.getInt(key, 0);
	}

	/**
	 * Saves the current row first, so the list returns to it when this screen resumes. The whole
	 * list goes along, which requires ListInfo1 to be Parcelable.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		writePrefs("SCROLL", scroll);

		Intent intent = new Intent(this,
				BookStudyActivity_dictation_newlc_question.class);
		intent.putParcelableArrayListExtra("list", list_array);
		intent.putExtra("position", position);
		intent.putExtra("part", currentPart);
		startActivity(intent);
	}

	/**
	 * scroll is the first visible row; scroll_flag set to 1 stops onScroll from changing it.
	 */
	int scroll = 0;
	int scroll_flag = 0;

	/**
	 * Records the first visible row only while scroll_flag is 0, which includes the calls made
	 * while setSelection restores the row.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (scroll_flag == 0)
			scroll = firstVisibleItem;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// State 0 is the idle state: once scrolling stops the row is frozen, and any new scroll
		// lets it update again.
		if (scrollState == 0) {
			scroll_flag = 1;
		} else {
			scroll_flag = 0;
		}

	}
}
