/*
 * Lists the dictation titles of one part for a book and opens the question screen for a tapped
 * title. On each resume, a worker thread makes sure dictation.sqlite is in the databases folder,
 * installing it from assets if absent. It then starts a second worker that reads the T_Title rows
 * of currentPart and posts them to handler, whose init wires the header, menu, part buttons and
 * list on the UI thread. Part buttons change currentPart and repeat the load. The first visible
 * row is tracked while scrolling, saved as SCROLL1 on item click, restored in init and reset in
 * onDestroy.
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

/**
 * 받아쓰기 목차
 */
public class BookStudyActivity_Dictation extends BaseActivity implements AbsListView.OnScrollListener, View.OnClickListener, AdapterView.OnItemClickListener, ConstManager.Dictation{
	
	/**
	 * The part whose titles are listed; it starts at 1 and changes only through setPartButton.
	 */
	private int currentPart = 1;
	private LinearLayout menu_container;
	private String book_name, book_isbn;
	private ArrayList<ListInfo> list_array = new ArrayList<ListInfo>();
	private ListView listview;
	private Button part1_button, part2_button, part3_button, part4_button;
	private SharedPreferences prefs;
	/**
	 * Position of book_name in R.array.book_name, used to pick the matching top image.
	 */
	private int book_num;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_study_dictation_layout);
	}
	
	@Override
	protected void onResume() {
		// Every resume reloads the list, so states changed on the question screen appear on
		// return; prefs is read before init needs it for the scroll position.
		super.onResume();
		//프리펀스 받아오기
		prefs = getSharedPreferences("PrefName", 0);
		//디비 존재하는가 오랜 시간이 걸리기때문에 쓰레드 사용
		checkDB();
	}
	
	@Override
	protected void onDestroy() {
		// Resetting SCROLL1 afterwards makes the next fresh opening start at the top of the list.
		super.onDestroy();
		
		//탈출시 해당 위치 값 0으로 초기화
		writePrefs("SCROLL1", 0);
	}
	
	/*
	 *  ===========================================================
	 *  				쓰레드 생성
	 *  ===========================================================
	 */	
	
	//DB 체크 쓰레드 생성후 즉시 실행
	private void checkDB(){
		// The wait dialog stays up while the check runs, and the worker closes it when done.
		YBMUtil.loadWaitDlg(this);
		Thread t = new Thread(check);
		t.start();
	}
	
	//해당 디비에 정보를 읽고 쓰기 위한 쓰레드 생성 후 즉시 실행
	private void startGetList(){
		YBMUtil.loadWaitDlg(this);
		Thread t = new Thread(getList);
		t.start();	
	}
	
	//디비 체크 쓰레드
	private Runnable check = new Runnable() {
		@Override
		public void run() {
			// The list load is started in finally, so it runs even when the check or install
			// throws.
			try{
				//디비 존재하는가?
				boolean bool = YBMUtil.isLocalDBExist(BookStudyActivity_Dictation.this, "dictation.sqlite");
				//디비가 존재하지 않다면
				if(!bool){
					//assets 폴더에 있는 디비 데이터를 디비 경로에 설치한다.
					YBMUtil.installInitDBData(BookStudyActivity_Dictation.this, "/data/data/com.PelmeRa.ETSbook/databases/", "dictation.sqlite");
				}
			} catch(Exception e){
				e.printStackTrace();
			} finally{
				//다이얼로그 종료
				YBMUtil.closeWaitDlg();
				//디비 정보를 가져오기 위해 쓰레드 생성
				startGetList();
			}
		}
	};
	
	//디비 값을 읽기위한 쓰레드
	private Runnable getList = new Runnable() {
		@Override
		public void run() {
			// Stays null if the query throws; the handler then keeps the old list_array but still
			// calls init.
			ArrayList<ListInfo> list = null;
			try{
				//디비 정보 읽어오기
				list = getListDB(currentPart);
			} catch(Exception e){
				e.printStackTrace();
			} finally{
				//다이얼로그 종료
				YBMUtil.closeWaitDlg();
				//핸들러로 메시지 전달 (읽은 목록은 핸들러에서 화면의 목록과 바꾼다)
				handler.sendMessage(handler.obtainMessage(0, list));
			}
		}
	};
	
	//쓰레드 후 디비에서 값을 읽었을때 Init 시키기 위한 핸들러 생성
	private Handler handler = new Handler(){
		// Built while the activity is constructed on the main thread, so it is bound to that
		// looper and init with its view work runs on the UI thread rather than the worker.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			//쓰레드로 부터 받아온 메시지가 0이라면 ( 디비 정보 가져오기 끝) 
			if(msg.what == 0) {
				if(msg.obj != null)
					list_array = (ArrayList<ListInfo>) msg.obj;
				init();
			}
		};
	};
	
	//디비 값을 읽기위한 쓰레드 끝
	
	
	/*
	 *  ===========================================================
	 *  				디비 처리
	 *  ===========================================================
	 */
	
	//디비 정보를 가져오기위한 쿼리
	@SuppressWarnings("deprecation")
	private ArrayList<ListInfo> getListDB(int part){
		//디비 오픈
		SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/com.PelmeRa.ETSbook/databases/dictation.sqlite", null, SQLiteDatabase.OPEN_READONLY);
		//쿼리 날리기
		Cursor cur = db.query("T_Title", null, "Part='"+part+"'", null, null, null, "DictationID ASC");
		// The cursor starts before the first row, so it is moved there before the loop reads count
		// rows in DictationID order.
		cur.moveToFirst();
		ListInfo info;
		
		//리스트 초기화
		ArrayList<ListInfo> list = new ArrayList<ListInfo>();
		//카운트
		int count = cur.getCount();
		
		// Completion state lives in a separate prefs file keyed by DictationID; it is 0 when
		// absent, and 1 shows the finished icon.
		SharedPreferences prefs = getSharedPreferences("dictation_state", 0);
		for(int i=0; i<count; i++){
			info = new ListInfo();
			info.title = cur.getString(cur.getColumnIndex("Title"));
			info.dictationID = cur.getInt(cur.getColumnIndex("DictationID"));
			info.state = prefs.getInt(String.valueOf(info.dictationID), 0);
			list.add(info);
			
			cur.moveToNext();
		}
		cur.close();
		db.close();
		return list;
	}
	
	@SuppressWarnings("deprecation")
	private void init() {
		//상단 메뉴리스트 보여지게 하거나 안보여지게하기위한 disable_view 클릭
		findViewById(R.id.disable_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrHideMenu();
			}
		});
		
		//인텐트를 받아옴
		Intent intent = getIntent();
		//메뉴 번호
		String[] book_menu_index = intent.getStringArrayExtra("book_menu_index");
		//진행중인 책 이름
		book_name = intent.getStringExtra("book_name");
		book_isbn = intent.getStringExtra("book_isbn");
		String[] bookarry = getResources().getStringArray(R.array.book_name);
		// On a match, book_num becomes that position; with no match it keeps its previous value,
		// which is 0 on the first load.
		for(int i=0; i<bookarry.length; i++){
			if(bookarry[i].equals(book_name)){
				book_num = i;
				break;
			}
		}
		//북네임 텍스트 셋팅
		TextView book_name_text = (TextView) findViewById(R.id.book_name);
		Typeface typeface = Typeface.createFromAsset(getAssets(), "font/halvettmedium.ttf");
		book_name_text.setTypeface(typeface);
		book_name_text.setText(book_name);
		
		//해당 책 이미지 셋팅
		ImageView imageview = (ImageView) findViewById(R.id.book_image);
		TypedArray ta = getResources().obtainTypedArray(R.array.top_book_image);
		// The image array is indexed in the same order as R.array.book_name.
		imageview.setBackgroundDrawable(ta.getDrawable(book_num));
		
		//버튼셋팅
		Button list_button = (Button) findViewById(R.id.list_button);
		list_button.setOnClickListener(this);
		
		Button menu_button = (Button) findViewById(R.id.menu_button);
		menu_button.setOnClickListener(this);
		
		part1_button = (Button) findViewById(R.id.part1_button);
		part1_button.setOnClickListener(this);
		
		part2_button = (Button) findViewById(R.id.part2_button);
		part2_button.setOnClickListener(this);
		
		part3_button = (Button) findViewById(R.id.part3_button);
		part3_button.setOnClickListener(this);
		
		part4_button = (Button) findViewById(R.id.part4_button);
		part4_button.setOnClickListener(this);
		
		//메뉴버튼셋팅
		menu_container = (LinearLayout) findViewById(R.id.menu_layout);
		MenuManager.makeIntroduceMenuButton(this, menu_container, book_menu_index, book_name, 3, book_isbn);	
		
		//리스트 뷰 셋팅
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		// A new adapter is set on each init, so a reloaded list_array shows at once.
		listview.setAdapter(new ListAdapter(this));
		listview.setOnScrollListener(this);
		// Restores the first visible row that was saved on the last item click.
		scroll = readPrefs("SCROLL1");
		listview.setSelection(scroll);
	}	

	
	/*
	 *  ===========================================================
	 *  				GETTER & SETTER
	 *  ===========================================================
	 */
	
	//프레펀스 오픈후 버튼정보 기록
	private void writePrefs(String key, int value){
		// commit writes synchronously, so the value is stored before the next screen starts or the
		// activity goes away.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	//프레펀스 오픈후 버튼정보 읽기
	private int readPrefs(String key){
		return prefs.getInt(key, 0);
	}
	
	/*
	 *  ===========================================================
	 *  				에니메이션 효과
	 *  ===========================================================
	 */	
	
	//보이거나 안보이게 하거나! 에니메이션 효과
	private void showOrHideMenu(){
		View view = findViewById(R.id.disable_view);
		LinearLayout menu_layout = (LinearLayout) findViewById(R.id.menu_layout);
		// Showing makes the shade and menu visible together. Hiding plays slide_out_right on the
		// menu, and the shade's click listener lets a tap outside close it.
		if(view.getVisibility() != View.VISIBLE){
			view.setVisibility(View.VISIBLE);
			menu_layout.setVisibility(View.VISIBLE);
		}else{
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
			menu_layout.setAnimation(animation);
			view.setVisibility(View.INVISIBLE);
			menu_layout.setVisibility(View.GONE);
		}		
	}
	
	
	
	/*
	 *  ===========================================================
	 *  				인터페이스 메소드
	 *  ===========================================================
	 */	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		//리스트로 가기
		case R.id.list_button:
			finish();
			break;
		//메뉴 보여지게 하기
		case R.id.menu_button:
			showOrHideMenu();
			break;
		//파트 1,2,3,4 판별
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
		}
	}

	//파트 셋팅
	private void setPartButton(int part){
		//기존 파트와 다를경우만
		if(currentPart != part){
			// Reloads only when the part changes: tapping part 2 while on part 1 sets 2 and starts
			// a load, while tapping the current part just repaints the buttons.
			currentPart = part;
			startGetList();
		}
		// Exactly one button gets its pressed image, the one matching part.
		switch (part) {
		case 1:
			part1_button.setBackgroundResource(R.drawable.dictation_top_part1_press);
			part2_button.setBackgroundResource(R.drawable.dictation_top_part2_normal);
			part3_button.setBackgroundResource(R.drawable.dictation_top_part3_normal);
			part4_button.setBackgroundResource(R.drawable.dictation_top_part4_normal);
			break;
		case 2:
			part1_button.setBackgroundResource(R.drawable.dictation_top_part1_normal);
			part2_button.setBackgroundResource(R.drawable.dictation_top_part2_press);
			part3_button.setBackgroundResource(R.drawable.dictation_top_part3_normal);
			part4_button.setBackgroundResource(R.drawable.dictation_top_part4_normal);
			break;
		case 3:
			part1_button.setBackgroundResource(R.drawable.dictation_top_part1_normal);
			part2_button.setBackgroundResource(R.drawable.dictation_top_part2_normal);
			part3_button.setBackgroundResource(R.drawable.dictation_top_part3_press);
			part4_button.setBackgroundResource(R.drawable.dictation_top_part4_normal);
			break;
		case 4:
			part1_button.setBackgroundResource(R.drawable.dictation_top_part1_normal);
			part2_button.setBackgroundResource(R.drawable.dictation_top_part2_normal);
			part3_button.setBackgroundResource(R.drawable.dictation_top_part3_normal);
			part4_button.setBackgroundResource(R.drawable.dictation_top_part4_press);
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		//현재 목록 위치를 기록한 뒤 문제 화면으로 이동
		writePrefs("SCROLL"+1, scroll);
		// The whole list goes to the question screen with the tapped position and the current
		// part.
		Intent intent = new Intent(this, BookStudyActivity_dictation_question.class);
		intent.putParcelableArrayListExtra("list", list_array);
		intent.putExtra("position", position);
		intent.putExtra("part", currentPart);
		startActivity(intent);
	}
	/**
	 * scroll holds the first visible row; scroll_flag is 1 while the list is idle, which freezes
	 * scroll.
	 */
	int scroll = 0, scroll_flag = 0;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		/*
		 * 스크롤 중(scroll_flag가 0)일 때 
		 * scroll = firstVisibleItem 현재 화면에 보여지는 아이템의 가장 첫번째 인덱스가 들어온다. 
		 */
		if(scroll_flag == 0)
			scroll = firstVisibleItem;
	}

	/**
	 * For example, after a fling stops with row 12 on top, the state turns idle, the flag becomes
	 * 1, and later onScroll calls no longer overwrite 12.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		/*
		 * 리스트뷰의 현재 스크롤 상태
		 *   -SCROLL_STATE_IDLE : 대기상태(0)
		 *	 -SCROLL_STATE_TOUCH_SCROLL : 터치 스크롤링인 상태(1)
		 *	 -SCROLL_STATE_FLING : 크게 움직이는 상태(2)
		 */
		if(scrollState == SCROLL_STATE_IDLE)
			//스크롤이 멈췄을때는 1이 들어온다.
			scroll_flag = 1;
		else
			scroll_flag = 0;
	}
	
	/*
	 *  ===========================================================
	 *  							Adapter
	 *  ===========================================================
	 */
	
	private class ListAdapter extends BaseAdapter{
		
		private LayoutInflater inflater;
		/**
		 * The row currently being bound, reassigned on every getView call.
		 */
		private ListInfo info;
		
		ListAdapter(Context c){
			inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return list_array.size();
		}

		@Override
		public Object getItem(int position) {
			return list_array.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Container container;
			// Views are looked up once per new row and cached in its tag, so recycled rows skip
			// findViewById.
			if(convertView == null){
				container = new Container();
				convertView = (RelativeLayout) inflater.inflate(R.layout.dictation_list_row, null);
				container.check_image = (ImageView) convertView.findViewById(R.id.check_image);
				container.part_text = (TextView) convertView.findViewById(R.id.part_text);
				container.part_text.setTypeface(mTypeface);
				container.title_text = (TextView) convertView.findViewById(R.id.title_text);
				container.title_text.setTypeface(mTypeface);
				convertView.setTag(container);
			} else{
				container = (Container) convertView.getTag();
			}
			info = list_array.get(position);
			// Every row shows the same label, the part currently selected.
			container.part_text.setText("Part"+currentPart);
			container.title_text.setText(info.title);
			// State 1 shows the finished icon, and any other value shows the start icon.
			container.check_image.setBackgroundResource(info.state == 1 ? R.drawable.daily_finish : R.drawable.daily_start );
			return convertView;
		}

		/**
		 * Holder for one row's views, stored as that row's tag.
		 */
		class Container{
			ImageView check_image;
			TextView part_text, title_text;
		}
	}

}
