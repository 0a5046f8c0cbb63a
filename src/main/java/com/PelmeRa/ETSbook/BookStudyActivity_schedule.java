/*
 * Shows a grid of day-by-day study goals for the book selected in BookStudyActivity_Coverflow,
 * read from a bundled SQLite database, and tracks which days are done. onCreate makes sure the
 * database file is installed. startDBLoad then reads the rows for book_num and current_type on a
 * background thread and hands them to the UI thread, which replaces array and calls init to wire
 * the views and the GridAdapter. The plan buttons switch current_type between 20, 40 and 30 and
 * reload. Tapping a day opens BookStudyActivity_schedule_dialog, and setState writes its result to
 * both array and the database. The adapter reads array directly, so the list and the grid must be
 * refreshed together.
 */
package com.PelmeRa.ETSbook;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.PelmeRa.Manager.ConstManager;
import com.PelmeRa.Manager.MenuManager;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.YBMUtil;

import java.util.ArrayList;

public class BookStudyActivity_schedule extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ConstManager.Schedule
{
	// 교재 학습 스케쥴 Activity (스케줄 학습방법제시)
	
	private Button month1_button, month2_button, month3_button;
	private GridView schedule_grid;
	
	/**
	 * Copied once when the activity is constructed from a static field, so later changes to that
	 * field do not affect this screen.
	 */
	private int book_num = BookStudyActivity_Coverflow.CURRENT_BOOK_POSITION;
	/**
	 * Value matched against the type column of schedule_table, with 20 matching the first plan
	 * button, which is the one selected at start.
	 */
	private int current_type = 20;
	
	private ArrayList<Schedule> array = new ArrayList<Schedule>();
	private GridAdapter adapter;
	
	/**
	 * Request code for the day dialog, checked in onActivityResult.
	 */
	private final int SCHEDULE_DIALOG = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_study_schedule_layout);
		startDBCheck();
	}
	
	/**
	 * Copies the database from the app's initial data when the file is missing or the db flag in
	 * the schedule preferences is false. The flag is set afterwards, so later launches skip the
	 * copy. The install runs before loading starts, so the query always opens an installed file.
	 */
	private void startDBCheck()
	{
		SharedPreferences db_pref = getSharedPreferences("schedule", MODE_PRIVATE);
		if(!YBMUtil.isLocalDBExist(this, "book_schedule.sqlite") || !YBMUtil.getPrefs(db_pref, "db", false))
		{
			YBMUtil.installInitDBData(this, "/data/data/com.PelmeRa.ETSbook/databases/", "book_schedule.sqlite");
			YBMUtil.setPrefs(db_pref, "db", true);
		}
		startDBLoad();
	}
	
	private void startDBLoad()
	{
		YBMUtil.loadWaitDlg(this);
		new Thread(dbload).start();
	}
	
	/**
	 * Builds a fresh list off the UI thread, one Schedule per row of the current book and plan,
	 * ordered by day. Any error is logged, and the list may then be partial or empty. The finally
	 * block always closes the wait dialog and posts the list to the UI thread.
	 */
	private Runnable dbload = new Runnable() 
	{
		@Override
		public void run() 
		{
			final ArrayList<Schedule> loaded = new ArrayList<Schedule>();
			try
			{

				SQLiteDatabase sql = SQLiteDatabase.openDatabase("/data/data/com.PelmeRa.ETSbook/databases/book_schedule.sqlite",null,SQLiteDatabase.OPEN_READONLY);
				Cursor cursor = sql.query("schedule_table", null, "book_num='"+book_num+"' and type='"+current_type+"'", null, null, null, "day ASC");
				// Rows are read by position from the first row through getCount, stepping with
				// moveToNext.
				cursor.moveToFirst();
				
				int cnt = cursor.getCount();
				for(int i=0 ; i<cnt ; i++)
				{
					Schedule s = new Schedule();
					
					s.book_num 		= cursor.getInt(cursor.getColumnIndex("book_num"));
					s.day 			= cursor.getInt(cursor.getColumnIndex("day"));
					s.type 			= cursor.getInt(cursor.getColumnIndex("type"));
					s.state 		= cursor.getInt(cursor.getColumnIndex("state"));
					s.schedule1 	= cursor.getString(cursor.getColumnIndex("schedule1"));
					s.schedule2 	= cursor.getString(cursor.getColumnIndex("schedule2"));
					s.schedule3 	= cursor.getString(cursor.getColumnIndex("schedule3"));
					s.schedule4 	= cursor.getString(cursor.getColumnIndex("schedule4"));
					s.schedule5 	= cursor.getString(cursor.getColumnIndex("schedule5"));
					
					loaded.add(s);
					
					cursor.moveToNext();
				}
				
				cursor.close();
				sql.close();
			}
			catch (Throwable e) 
			{
				YBMUtil.printError(e);
			}
			finally
			{
				YBMUtil.closeWaitDlg();
				runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						// The shared list is replaced only on the UI thread, so the adapter never
						// sees it change during a draw. init runs after every load, including plan
						// switches, and builds a new adapter each time.
						array = loaded;
						init();
					}
				});
			}
		}
	};
	
	private void init()
	{
		findViewById(R.id.disable_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrHideMenu();
			}
		});
		
		Intent intent = getIntent();
		final String book_name = intent.getStringExtra("book_name");
		final String[] book_menu_index = intent.getStringArrayExtra("book_menu_index");
		final String book_isbn = intent.getStringExtra("book_isbn"); 
		
		TextView bookname_text = (TextView)findViewById(R.id.bookname_text);
		Typeface tf = Typeface.createFromAsset(getAssets(), "font/halvettmedium.ttf");
		bookname_text.setTypeface(tf);
		bookname_text.setText(book_name);
		
		ImageView book_image = (ImageView)findViewById(R.id.book_image);
		TypedArray ta = getResources().obtainTypedArray(R.array.top_book_image);
		book_image.setBackgroundDrawable(ta.getDrawable(book_num));
		ta.recycle();

		if(book_num == 17 || book_num == 18)
		{
			bookname_text.setTextSize(11);
		}
		
		Button list_button = (Button)findViewById(R.id.list_button);
		list_button.setOnClickListener(this);
		
		Button menu_button = (Button)findViewById(R.id.menu_button);
		menu_button.setOnClickListener(this);
		
		month1_button = (Button)findViewById(R.id.month1_button);
		month1_button.setOnClickListener(this);
		
		month2_button = (Button)findViewById(R.id.month2_button);
		month2_button.setOnClickListener(this);
		
		month3_button = (Button)findViewById(R.id.month3_button);
		month3_button.setOnClickListener(this);
		// The third plan button is made visible only for book position 11, and other books keep
		// the layout's setting.
		if(book_num == 11)
			month3_button.setVisibility(View.VISIBLE);
		
		Button clear_button = (Button)findViewById(R.id.clear_button);
		clear_button.setOnClickListener(this);
		
		schedule_grid = (GridView)findViewById(R.id.schedule_grid);
		adapter = new GridAdapter(this);
		schedule_grid.setAdapter(adapter);
		schedule_grid.setOnItemClickListener(this);
		
		LinearLayout ll = (LinearLayout)findViewById(R.id.menu_layout);
		MenuManager.makeIntroduceMenuButton(this, ll, book_menu_index, book_name, 6, book_isbn);
	}
	
	private void refreshGrid()
	{
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Sets state to 0 for every row of this book and plan type in the database, then zeroes the
	 * in-memory list. array holds only the rows of current_type, and the only caller passes
	 * current_type, so both stay matched.
	 */
	private void clearCurrentSchedule(int sc_type)
	{
		SQLiteDatabase sql = SQLiteDatabase.openDatabase("/data/data/com.PelmeRa.ETSbook/databases/book_schedule.sqlite",null,SQLiteDatabase.OPEN_READWRITE);
		ContentValues value = new ContentValues();
		value.put("state", 0);
		sql.update("schedule_table", value, "book_num='"+book_num+"' and type='"+sc_type+"'", null);
		sql.close();
		
		int size = array.size();
		for(int i=0 ; i<size ; i++)
		{
			array.get(i).state=0;
		}
	}
	
	/**
	 * The visibility of disable_view serves as the menu-open flag. When it is visible, the overlay
	 * covers the screen and a tap on it closes the menu. The slide-out animation plays only when
	 * closing.
	 */
	private void showOrHideMenu()
	{
		View view = findViewById(R.id.disable_view);
		LinearLayout ll = (LinearLayout)findViewById(R.id.menu_layout);

		if(view.getVisibility()!=View.VISIBLE)
		{
			view.setVisibility(View.VISIBLE);
			ll.setVisibility(View.VISIBLE);
		}
		else
		{
			ll.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_right));
			view.setVisibility(View.INVISIBLE);
			ll.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
			case R.id.list_button:
				finish();
				break;
			case R.id.menu_button:
				showOrHideMenu();
				break;
			case R.id.month1_button:
				// Each plan button reloads only when its type is not already selected, and it
				// lights its own background while turning the other two off.
				if(current_type != 20)
				{
					current_type = 20;
					month1_button.setBackgroundResource(R.drawable.schedule20_on);
					month2_button.setBackgroundResource(R.drawable.schedule40_off);
					month3_button.setBackgroundResource(R.drawable.schedule30_off);
					startDBLoad();
				}
				break;
			case R.id.month2_button:
				if(current_type != 40)
				{
					current_type = 40;
					month1_button.setBackgroundResource(R.drawable.schedule20_off);
					month2_button.setBackgroundResource(R.drawable.schedule40_on);
					month3_button.setBackgroundResource(R.drawable.schedule30_off);
					startDBLoad();
				}
				break;
			case R.id.month3_button:
				if(current_type != 30)
				{
					current_type = 30;
					month1_button.setBackgroundResource(R.drawable.schedule20_off);
					month2_button.setBackgroundResource(R.drawable.schedule40_off);
					month3_button.setBackgroundResource(R.drawable.schedule30_on);
					startDBLoad();
				}
				break;
			case R.id.clear_button:
				
				// The reset runs only after the user confirms. refreshGrid then redraws the grid
				// from the zeroed list, and a second dialog reports completion.
				AlertDialog.Builder ad = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
				ad.setMessage("학습 진행이력을 초기화 하시겠습니까?");
				ad.setPositiveButton("확인", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						clearCurrentSchedule(current_type);
						refreshGrid();
						
						AlertDialog.Builder ad2 = new AlertDialog.Builder(new ContextThemeWrapper(BookStudyActivity_schedule.this, android.R.style.Theme_Holo_Light_Dialog));
						ad2.setMessage("초기화가 완료되었습니다.");
						ad2.setPositiveButton("확인", null);
						ad2.show();
					}
				});
				ad.setNegativeButton("취소", null);
				ad.show();
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes the open menu first and leaves the screen only when the menu is hidden,
		// returning true so the system does not handle the key again.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(findViewById(R.id.disable_view).getVisibility()==View.VISIBLE)
			{
				showOrHideMenu();
			}
			else
			{
				finish();
			}
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// position indexes array directly, and the day number plus all five goal texts travel to
		// the dialog as extras.
		Intent intent = new Intent(this, BookStudyActivity_schedule_dialog.class);
		
		Schedule s = array.get(position);
		intent.putExtra("day", s.day);
		intent.putExtra("schedule1", s.schedule1);
		intent.putExtra("schedule2", s.schedule2);
		intent.putExtra("schedule3", s.schedule3);
		intent.putExtra("schedule4", s.schedule4);
		intent.putExtra("schedule5", s.schedule5);
		
		startActivityForResult(intent, SCHEDULE_DIALOG);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only RESULT_OK changes state, so the dialog's close button, which finishes without a
		// result, leaves the day unchanged. The dialog returns its launch intent, so the day extra
		// comes back with the state.
		if(resultCode == RESULT_OK)
		{
			switch (requestCode) 
			{
				case SCHEDULE_DIALOG:
					int day = data.getIntExtra("day", -1);
					int state = data.getIntExtra("state", 0);
					
					setState(day, state);
					
					refreshGrid();
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * day is 1-based and must equal its position plus one in the day-sorted list, so day 3 updates
	 * array index 2. The database row is then updated by book, current plan type and day.
	 */
	private void setState(int day, int state)
	{
		array.get(day-1).state=state;
		
		SQLiteDatabase sql = SQLiteDatabase.openDatabase("/data/data/com.PelmeRa.ETSbook/databases/book_schedule.sqlite",null,SQLiteDatabase.OPEN_READWRITE);
		ContentValues value = new ContentValues();
		value.put("state", state);
		sql.update("schedule_table", value, "book_num='"+book_num+"' and type='"+current_type+"' and day='"+day+"'", null);
		sql.close();
	}

	/**
	 * Recycles row views through the Container holder kept in each view's tag. The container field
	 * is reassigned on every getView call, so it holds no per-row state between calls.
	 */
	private class GridAdapter extends BaseAdapter
	{
		private Container container;
		private LayoutInflater inflater;
		
		GridAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() 
		{
			return array.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return array.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if(convertView == null)
			{
				container = new Container();
				convertView = inflater.inflate(R.layout.book_study_schedule_row, null);
				container.day_text = (TextView)convertView.findViewById(R.id.day_text);
				container.schedule_text = (TextView)convertView.findViewById(R.id.schedule_text);
				convertView.setTag(container);
			}
			else
			{
				container = (Container)convertView.getTag();
			}
			
			Schedule s = array.get(position);
			container.day_text.setText("Day "+s.day);
			container.schedule_text.setText(s.schedule1);
			
			// A state of 1, set by the dialog's OK button, uses the finished background, and any
			// other value uses the normal one.
			if(s.state==1)
			{
				container.schedule_text.setBackgroundResource(R.drawable.schedule_row_bottom_finish);
			}
			else
			{
				container.schedule_text.setBackgroundResource(R.drawable.schedule_row_bottom);
			}
			
			return convertView;
		}
		
		class Container
		{
			TextView day_text;
			TextView schedule_text;
		}
	}
	
	/**
	 * One schedule_table row. The grid shows only schedule1, while the dialog lists all five
	 * texts.
	 */
	class Schedule
	{
		int book_num;
		int day;
		int type;
		int state;
		String schedule1;
		String schedule2;
		String schedule3;
		String schedule4;
		String schedule5;
	}
}
