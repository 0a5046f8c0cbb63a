/*
 * Shows a day-by-day study schedule for the book chosen in the coverflow screen, read from a
 * bundled SQLite file installed into the app's databases folder. onCreate installs that file if
 * needed, then a background thread loads the rows for current_type, and the UI thread swaps them
 * into array and calls init to wire the views and a new adapter. The month buttons switch
 * current_type and reload. A day's detail activity returns a state that is written to array and
 * the database, and the clear button zeroes state for the current type. GridAdapter reads array
 * directly, so every change is followed by a grid refresh.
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
import android.graphics.drawable.Drawable;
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

public class BookStudyActivity_Vocaschedule extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ConstManager.Schedule {
	/**
	 * Read once when the activity is created; it indexes the book_name string array and the
	 * top_book_image drawables in init, and it filters every query and update.
	 */
	private int book_num = BookStudyActivity_Coverflow.CURRENT_BOOK_POSITION;
	/**
	 * Schedule type used to filter the queries; 30 is the default and matches the month1 button,
	 * 50 the month2 button.
	 */
	private int current_type = 30;
	private Button month1_button, month2_button;
	
	/**
	 * Holds only rows of current_type for book_num, sorted by day, and is replaced as a whole on
	 * each load; setState relies on day n sitting at index n-1.
	 */
	private ArrayList<Schedule> array 	= new ArrayList<Schedule>();
	private GridView schedule_grid;
	private GridAdapter adapter;

	/**
	 * One row of schedule_table: the grid shows day and schedule1, the detail activity gets all
	 * five schedule strings, and state 1 marks a finished day.
	 */
	class Schedule {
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
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_study_voca_schedule_layout);		
		startDBCheck();
	}

	private void startDBCheck() {
		SharedPreferences prefs = getSharedPreferences("schedule", Context.MODE_PRIVATE);
		// Installs when the file is missing or the "db" flag was never set, then sets the flag, so
		// later launches skip the copy as long as the file stays.
		if(!YBMUtil.isLocalDBExist(this, "book_schedule.sqlite") || !YBMUtil.getPrefs(prefs, "db", false)){
			YBMUtil.installInitDBData(this, "/data/data/com.PelmeRa.ETSbook/databases/", "book_schedule.sqlite");
			YBMUtil.setPrefs(prefs, "db", true);
		}
		startDBLoad();
	}
	
	private void startDBLoad() {
		// The wait dialog opened here is closed in the runnable's finally block, whether or not
		// the read succeeds.
		YBMUtil.loadWaitDlg(this);
		new Thread(dbload).start();
	}
	
	private Runnable dbload = new Runnable() {		
		@Override
		public void run() {
			// Rows are read into a local list and swapped into array on the UI thread, so
			// switching type replaces the rows instead of adding to them.
			final int load_type = current_type;
			final ArrayList<Schedule> loaded = new ArrayList<Schedule>();
			try {
				
				SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/com.PelmeRa.ETSbook/databases/book_schedule.sqlite", null, SQLiteDatabase.OPEN_READONLY);		
				// The where clause compares book_num and the captured load_type as quoted values;
				// the day ASC ordering is what lets setState map day n to index n-1.
				Cursor result = db.query("schedule_table", null, 
						"book_num='" + book_num + "' and " + 
						"type='" + load_type + "'",
						null, null, null, "day ASC");
				
				// The cursor is stepped once per loop for count rows; with zero rows the loop does
				// not run and loaded stays empty.
				result.moveToFirst();
				int count = result.getCount();
				for(int k=0; k<count; k++) {
					Schedule schedule = new Schedule();;
					schedule.book_num = result.getInt(result.getColumnIndex("book_num"));
					schedule.day = result.getInt(result.getColumnIndex("day"));
					schedule.type = result.getInt(result.getColumnIndex("type"));
					schedule.state = result.getInt(result.getColumnIndex("state"));
					schedule.schedule1 = result.getString(result.getColumnIndex("schedule1"));
					schedule.schedule2 = result.getString(result.getColumnIndex("schedule2"));
					schedule.schedule3 = result.getString(result.getColumnIndex("schedule3"));
					schedule.schedule4 = result.getString(result.getColumnIndex("schedule4"));
					schedule.schedule5 = result.getString(result.getColumnIndex("schedule5"));
					loaded.add(schedule);
					result.moveToNext();
				}
				result.close();
				db.close();
			}catch(Throwable e){
				// A failure is only logged; the finally block still posts whatever rows were read,
				// so array can end up empty or partial after an error.
				YBMUtil.printError(e);
			}finally{
				YBMUtil.closeWaitDlg();
				// The swap and init run on the UI thread because array backs the adapter and init
				// touches views.
				runOnUiThread(new Runnable() {
					public void run() {
						// A load for a type no longer selected is dropped.
						if(load_type != current_type)
							return;
						array.clear();
						array.addAll(loaded);
						// init runs after every accepted load, so each type switch sets the
						// listeners again and builds a new GridAdapter over array.
						init();
					}
				});
			}
		}
	};
	
	private void init(){
		// disable_view is the overlay shown together with the menu; tapping it hides the menu
		// again.
		findViewById(R.id.disable_view).setOnClickListener(new View.OnClickListener() {		//다른곳 클릭하면 메뉴가 사라지도록
			@Override
			public void onClick(View v) {
				showOrHideMenu();		
			}
		});
		
		TextView title = (TextView)findViewById(R.id.bookname_text);
		Typeface halvett_medium = Typeface.createFromAsset(getAssets(), "font/halvettmedium.ttf");
		title.setTypeface(halvett_medium);
		title.setText(getResources().getStringArray(R.array.book_name)[book_num]);
		
		//책사진
		ImageView book_img = (ImageView) findViewById(R.id.book_image);
		TypedArray ta = getResources().obtainTypedArray(R.array.top_book_image);
		Drawable book_drawable = ta.getDrawable(book_num);
		// The TypedArray is recycled once the drawable for book_num has been taken from it.
		ta.recycle();
		book_img.setBackgroundDrawable(book_drawable);
		
		((Button) findViewById(R.id.list_button)).setOnClickListener(this);
		((Button) findViewById(R.id.menu_button)).setOnClickListener(this);
		
		month1_button = (Button) findViewById(R.id.month1_button); 
		month1_button.setOnClickListener(this);
		month2_button = (Button) findViewById(R.id.month2_button);
		month2_button.setOnClickListener(this);
		((Button) findViewById(R.id.clear_button)).setOnClickListener(this);
		
		schedule_grid = (GridView) findViewById(R.id.schedule_grid);
		adapter = new GridAdapter(this);
		schedule_grid.setAdapter(adapter);
		schedule_grid.setOnItemClickListener(this);
		
		Intent i = getIntent();
		String book_name = i.getStringExtra("book_name");
		String[] book_menu = i.getStringArrayExtra("book_menu_index");
		String isbn = i.getStringExtra("book_isbn");
		LinearLayout menu_layout = (LinearLayout) findViewById(R.id.menu_layout);
		// The menu buttons are built from extras the caller put in the intent: book name, menu
		// index strings and ISBN.
		MenuManager.makeIntroduceMenuButton(this, menu_layout, book_menu, book_name, 6, isbn);
	}

	//refresh grid view
	private void refreshGrid(){
		// Needed after any in-place change to array, since the adapter holds no copy of the rows.
		adapter.notifyDataSetChanged();
	}
		
	//선택한 타입의 스케쥴을 리셋
	private void clearCurrentSchedule(int type) {
		// Sets state to 0 for every day of this book and type in the database, then mirrors that
		// in array, which holds only rows of current_type, the type passed in here.
		SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/com.PelmeRa.ETSbook/databases/book_schedule.sqlite", null, SQLiteDatabase.OPEN_READWRITE);

		ContentValues update_values = new ContentValues();
		update_values.put("state",0);
		db.update("schedule_table", update_values, "book_num='" + book_num + "' and " + "type='" + type + "'", null);
		
		db.close();
		
		int size =array.size();
		for(int k=0;k<size;k++)
			array.get(k).state = 0;
	}
	
	
	//-----------------------------------버튼 관련 처리---------------------------------------
	//버튼클릭시
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.menu_button:			//메뉴버튼 클릭시 메뉴뷰가 올라오도록 한다
			showOrHideMenu();		
			break;
		case R.id.month1_button:
			// Re-selecting the active type returns early, so no reload happens.
			if(current_type==30)
				return;
			// current_type is set before startDBLoad so the runnable captures the new type; a load
			// still running for the old type is dropped when it finishes.
			current_type = 30;
			month1_button.setBackgroundResource(R.drawable.schedule30_on);
			month2_button.setBackgroundResource(R.drawable.schedule50_off);
			startDBLoad();
			break;
		case R.id.month2_button:
			if(current_type==50)
				return;
			current_type = 50;
			month1_button.setBackgroundResource(R.drawable.schedule30_off);
			month2_button.setBackgroundResource(R.drawable.schedule50_on);
			startDBLoad();
			break;
		case R.id.list_button:			//리스트버튼 클릭시 액티비티 종료되면서 이전액티비티로 찾아든다
			finish();
			break;
		case R.id.clear_button:			//schedule 리셋
			// The reset runs only from the positive button of this confirmation dialog, and a
			// second dialog then reports that it is done.
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
			
			builder.setMessage("학습 진행이력을 초기화 하시겠습니까?");
			builder.setPositiveButton("확인",
					new DialogInterface.OnClickListener() {				
						@Override
						public void onClick(DialogInterface dialog, int which) {
							clearCurrentSchedule(current_type);		//선택한 타입의 schedule 를 리셋
							refreshGrid();		//그리드를 리프레시 한다
							
							AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(BookStudyActivity_Vocaschedule.this, android.R.style.Theme_Holo_Light_Dialog));
							builder.setMessage("초기화가 완료되었습니다.");
							builder.setPositiveButton("확인", null);
							builder.show();
						}
					});

			builder.setNegativeButton("취소", null);
			builder.show();			
			break;
		}
	}
	
	//백버튼시 메뉴창 사라지도록
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// The overlay's visibility serves as the menu's open flag: back closes an open menu,
			// otherwise it leaves the screen, and the key is consumed either way.
			if(findViewById(R.id.disable_view).getVisibility()==View.VISIBLE){
				showOrHideMenu();		
			}else{
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	//메뉴 버튼 눌렀을때의 메뉴보기/가리기 기능
	private void showOrHideMenu(){
		View disable_view = findViewById(R.id.disable_view);
		LinearLayout menu_layout = (LinearLayout)findViewById(R.id.menu_layout);
		if(disable_view.getVisibility()!=View.VISIBLE){				//현재 메뉴가 보이지 않는 경우			
			disable_view.setVisibility(View.VISIBLE);				//disable view 나옴 		
			menu_layout.setVisibility(View.VISIBLE);				//메뉴가 나옴
		}else{
			// Hiding plays a slide-out animation on the menu; showing plays none.
			menu_layout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_right));
			disable_view.setVisibility(View.INVISIBLE);				//disable view 감춤
			menu_layout.setVisibility(View.GONE);					//메뉴 감춤
		}
	}
	
	
	
	//-----------------그리드 뷰 관련------------------------------------------
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is used directly as the index into array, matching the adapter's getItem and
		// getItemId.
		Intent i = new Intent(BookStudyActivity_Vocaschedule.this, BookStudyActivity_schedule_dialog.class);
		Schedule schedule = array.get(position);
		i.putExtra("day", schedule.day);
		i.putExtra("schedule1", schedule.schedule1);
		i.putExtra("schedule2", schedule.schedule2);
		i.putExtra("schedule3", schedule.schedule3);
		i.putExtra("schedule4", schedule.schedule4);
		i.putExtra("schedule5", schedule.schedule5);
		startActivityForResult(i, SCHEDULE_DIALOG);
	}
	
	//스케쥴다이얼로그를 종료하고 돌아올때
	private final int SCHEDULE_DIALOG = 0;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK){
			switch(requestCode){
			case SCHEDULE_DIALOG:
				// Only a RESULT_OK reply is handled; day and state come back from the detail
				// activity, with state 0 when absent.
				int day = data.getIntExtra("day", -1);
				int state = data.getIntExtra("state", 0);			
				setState(day,state);
				refreshGrid();
				break;
			}		
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	//해당사항 studystate 바꾸기
	private void setState(int day, int state) {
		// Updates the in-memory row first and then writes the same state for that one day to the
		// database, so grid and file agree; for example, day 3 reads array index 2.
		Schedule schedule = array.get(day-1);
		schedule.state = state;
		
		SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/com.PelmeRa.ETSbook/databases/book_schedule.sqlite", null, SQLiteDatabase.OPEN_READWRITE);

		ContentValues update_values = new ContentValues();
		update_values.put("state",state);
		db.update("schedule_table", update_values, "book_num='" + book_num + "' and " + "type='" + current_type + "' and " + "day='" + day + "'", null);
		
		db.close();
	}
	
	
	
	/**
	 * Adapter over the activity's array; getView reuses recycled rows through the Container kept
	 * in each view's tag.
	 */
	private class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		
		GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		
		class Container {
			TextView day_text;
			TextView schedule_text;
		}
		
		private Container container;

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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A row is inflated only when no recycled view is given, and its TextViews are
				// stored as the tag so later reuses skip findViewById.
				container = new Container();
				convertView = inflater.inflate(R.layout.book_study_schedule_row, null);
				
				container.day_text = (TextView) convertView.findViewById(R.id.day_text);
				container.schedule_text = (TextView) convertView.findViewById(R.id.schedule_text);
				
				convertView.setTag(container);
			} else {
				container = (Container) convertView.getTag();
			}
			
			Schedule schedule = array.get(position);
			
			container.day_text.setText("Day " + schedule.day);
			container.schedule_text.setText(schedule.schedule1);
			
			// State 1 picks the finished background; any other value, including the 0 written by a
			// reset, picks the plain one.
			if(schedule.state==1)
				container.schedule_text.setBackgroundResource(R.drawable.schedule_row_bottom_finish);
			else
				container.schedule_text.setBackgroundResource(R.drawable.schedule_row_bottom);
			
			return convertView;
		}
	}
}
