/*
 * Shows a vocabulary book's section list, chosen by the "kind" and "type" intent extras. On
 * create, if the local voca_table is missing and there is no network, a dialog closes the screen.
 * Otherwise a background runnable asks the server whether a newer database exists, using the last
 * saved download time. When the server returns a URL, the runnable downloads the database and
 * records the time, then reads the matching section rows into data_array. Handler message 0 then
 * runs init on the main thread, which builds the header, the menu and the list adapter over
 * data_array. Tapping a row opens BookWordSubListActivity, while menu buttons restart this
 * activity with another kind/type pair.
 */
package com.PelmeRa.Voca;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.PelmeRa.ETSbook.R;
import com.PelmeRa.Manager.MenuManager;
import com.PelmeRa.utils.BannerViewClient;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.DownloadProg;
import com.PelmeRa.utils.YBMUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The activity is its own click listener for the header and menu buttons and its own item-click
 * listener for the list rows, so onClick and onItemClick dispatch everything.
 */
public class BookWordMainListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, VocaConst{
	
	/**
	 * Written by the parser on the worker thread from the text of a voca_A element; it stays null
	 * when the response has no such element, and then no download is attempted.
	 */
	private String downloadUrl;
	private Intent intent;
	private ListView listview;
	private SharedPreferences prefs;
	
	/**
	 * kind and type together select the queried rows, the header text and image, which menu button
	 * is disabled, and the row layout.
	 */
	private int kind;
	private int type;
	/**
	 * Filled by loadListData on the worker thread before handler message 0 is sent; the adapter
	 * reads this list directly, so it is complete before init attaches the adapter.
	 */
	private ArrayList<Data> data_array 	= new ArrayList<Data>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_word_main_list_layout);
		
		intent = getIntent();
		// Both extras default to 1, so an intent without them shows the kind 1, type 1 list.
		kind = intent.getIntExtra("kind", 1);
		type = intent.getIntExtra("type", 1);
		
		// This store keeps "date" as twelve digits, yyyyMMddHHmm, of the last successful download.
		prefs = getSharedPreferences("voca_date", MODE_PRIVATE);
		boolean checkTable = YBMUtil.isTableCheck(this, "voca_table");
		
		// The screen is blocked only when the table is missing and there is also no network. With
		// a table already present offline, checkVocaDB still runs, the server request throws, the
		// exception is caught, and the existing table is listed.
		if(!checkTable && !YBMUtil.checkNetwork(this)){
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
			builder.setMessage("인터넷 연결 후 재접속하여 단어장 데이터를 다운로드 해주세요.");
			builder.setPositiveButton("확인",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.show();
		}else{
			checkVocaDB();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		LinearLayout banner_web_layout = (LinearLayout)findViewById(R.id.banner_web_layout);
		// The old banner is removed first, so each return to this screen replaces the banner
		// instead of stacking another WebView.
		banner_web_layout.removeAllViews();
		
		WebView bannerWebView = new WebView(this);
		bannerWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		BannerViewClient bannerClient= new BannerViewClient(this);
		bannerWebView.setWebViewClient(bannerClient);
		WebSettings webpage_set = bannerWebView.getSettings();
		webpage_set.setJavaScriptEnabled(true);	
		
		bannerWebView.setHorizontalScrollBarEnabled(false);
		bannerWebView.setVerticalScrollBarEnabled(false);
		webpage_set.setSupportZoom(false);
		bannerWebView.loadUrl("http://www.publisher.example/mobile/ets_toeic/ad/banner/ets_bannera_voca.asp");
		bannerWebView.setInitialScale(100);
		
		banner_web_layout.addView(bannerWebView);
	}
	
	private void checkVocaDB(){
		// The wait dialog opened here is closed at the end of the runnable's finally block, after
		// the data has loaded.
		YBMUtil.loadWaitDlg(this);
		new Thread(vocaCheck).start();
	}
	
	private Runnable vocaCheck = new Runnable() {
		@Override
		public void run() {
			InputStream is = null;
			try {
				// The substrings assume exactly twelve digits, cut at offsets 4, 6, 8 and 10 into
				// the date and time query parameters. The default value is used when no download
				// has been recorded yet.
				String date = prefs.getString("date", "190001010000");
				String year = date.substring(0, 4);
				String month = date.substring(4, 6);
				String day = date.substring(6, 8);
				String hour = date.substring(8, 10);
				String min = date.substring(10);
				String getDateUrl = "https://www.publisher.example/mobile/ets_toeic/student/xml/voca_check.asp"+"?date="+year+"-"+month+"-"+day+"&time="+hour+":"+min;
				
				is = new URL(getDateUrl).openStream();
				XmlPullParserFactory factory  = XmlPullParserFactory.newInstance();
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(is, "utf-8");
				
				String tagName = null;
				int eventType = parser.getEventType();
				// The last start tag seen is remembered, and text is taken only while inside
				// voca_A. END_TAG clears the tag, so whitespace between elements is ignored. If
				// several voca_A elements appear, the last one wins.
				while (eventType != XmlPullParser.END_DOCUMENT) { //파일의 끝을 만나기 전까지
					switch(eventType) {
						case XmlPullParser.START_TAG: //시작태그인지 확인
							tagName = parser.getName(); //태그 이름 얻어오기
							break;
						case XmlPullParser.TEXT: //내용
							if(tagName != null && tagName.equals("voca_A")){
								downloadUrl = parser.getText();
							}
							break;
						case XmlPullParser.END_TAG: 
							tagName = null;
							break; 
					}//end switch
					
					eventType = parser.next(); //다음 이벤트로 이동
				}//while 끝.
				
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				if(is != null){
					try { is.close(); } catch (Exception ce) { ce.printStackTrace(); }
				}
				if(downloadUrl != null && !downloadUrl.equals("")){
					// The download is written as VocaDB.db in the app's databases directory, which
					// is the same name that loadListData opens.
					DownloadProg progressDialog = new DownloadProg(BookWordMainListActivity.this, downloadUrl, "/data/data/com.PelmeRa.ETSbook/databases/", "VocaDB.db");
					progressDialog.downloadFlag = true;
					// The timestamp is saved only after connection() succeeds, so a failed attempt
					// checks again next time with the older date.
					if(progressDialog.connection()){
						progressDialog.downloading(null);
						
						saveCurrentDBDate();
					}
				}
				
				// The table is checked again because the download may have just created it. If it
				// is still missing, data_array stays empty and the list shows no rows.
				if(YBMUtil.isTableCheck(BookWordMainListActivity.this, "voca_table")){
					loadListData();
				}
				YBMUtil.closeWaitDlg();
				// Message 0 makes the handler run init on the main thread once the data is ready.
				handler.sendEmptyMessage(0);
			}
		}
	};
	
	/**
	 * Reads rows with num -1 for the current kind and type into data_array, keeping only section,
	 * title and _id.
	 */
	private void loadListData(){
		Cursor cursor = null;
		String query;
		SQLiteDatabase db = openOrCreateDatabase("VocaDB.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		query = "select * from voca_table where kind='"+kind+"' and type='"+type+"' and num='-1' order by section ";

		// The sort order depends on the pair, for example kind 1, type 1 ends in "order by section
		// desc". Pairs matched by no branch, such as kind 3 with type 1 or kind 2 with type 5,
		// leave cursor null, so data_array keeps its previous contents.
		if(kind == 1 && type == 1){
			query += "desc";	
			cursor = db.rawQuery(query, null);
		}else if(kind == 2 && type == 1) {
			query += "desc";
			cursor = db.rawQuery(query, null);
		} else if (type == 2) { // kinds 1, 2 (read backwards below) and 3
			query += "asc";
			cursor = db.rawQuery(query, null);
		} else if (type == 3) { // kinds 1 and 2
			query += "asc";
			query += ", entrydate ";
			cursor = db.rawQuery(query, null);
		} else if (kind == 1 && type == 4) {
			// 섹션 안에서는 등록일 순으로 정렬
			query = "select * from (select * from voca_table where kind='"+kind+"' and type='"+type+"' and num='-1'";
			query += " order by entrydate asc)";
			query += " order by section asc";
			cursor = db.rawQuery(query, null);
		} else if (kind == 2 && type == 4) {
			query += "asc";
			query += ", entrydate ";
			cursor = db.rawQuery(query, null);
		} else if (kind == 1 && type == 5) {
			query = "select * from (select * from voca_table where kind='"+kind+"' and type='"+type+"' and num='-1'";
			query += " order by entrydate asc)";
			query += " order by section asc";
			cursor = db.rawQuery(query, null);
		}

		if(cursor != null){
			// For kind 2, type 2 the query sorts ascending but the cursor is read from the last
			// row backward, so the list appears in descending section order.
			if(kind == 2 && type == 2)
				cursor.moveToLast();
			else
				cursor.moveToFirst();

			// The loop runs exactly getCount times, moving one row per step in the chosen
			// direction. data_array is cleared first, so a reload does not duplicate rows.
			int cnt = cursor.getCount();
			data_array.clear();
			for(int i=0; i < cnt; i++){
				Data data = new Data();
				data.section = cursor.getString(cursor.getColumnIndex("section"));
				data.title = cursor.getString(cursor.getColumnIndex("title"));
				data.id = cursor.getInt(cursor.getColumnIndex("_id"));
				data_array.add(data);

				if(kind == 2 && type == 2)
					cursor.moveToPrevious();
				else
					cursor.moveToNext();
			}
			cursor.close();
		}

		db.close();
	
	}
	
	/**
	 * Builds the same twelve-digit yyyyMMddHHmm form that vocaCheck parses. Calendar.MONTH is
	 * zero-based, so index 2 becomes 3 and is padded to "03". An hour of 9 becomes "09", and a
	 * minute of 45 stays "45".
	 */
	private void saveCurrentDBDate() {
		Calendar calendar = Calendar.getInstance();
		String date = "";
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH)+1;
		date = String.valueOf(year)+(month<10?"0"+month:month);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		date += day<10?"0"+day:day;
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		date += hour<10?"0"+hour:hour;
		int min = calendar.get(Calendar.MINUTE);
		date += min<10?"0"+min:min;
		
		YBMUtil.setPrefs(prefs, "date", date);
	}
	
	/**
	 * Runs once on the main thread after the data load, wiring the buttons, header, menu and list.
	 */
	private void init(){
		findViewById(R.id.disable_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrHideMenu();
			}
		});
		// 리스트 버튼
		Button btn_voca_book_list = (Button)findViewById(R.id.list_button);
		btn_voca_book_list.setOnClickListener(this);
		// 메뉴 버튼
		Button btn_menu = (Button) findViewById(R.id.menu_button);
		btn_menu.setOnClickListener(this);
		// When gotype is 0, the list button gets the highlighted style and MenuManager builds the
		// menu from the passed index and book info. Otherwise the fixed menu0 to menu6 buttons are
		// used. goMenu passes no gotype, so restarted screens take the default of 1 and use the
		// fixed menu.
		if(intent.getIntExtra("gotype", 1) == 0){
			btn_voca_book_list.setBackgroundResource(R.drawable.selector_top_list);
			String[] voca_book_menu_index = intent.getStringArrayExtra("book_menu_index");

			String[] book_name= getResources().getStringArray(R.array.book_name);
			// One index selects from both book_name and book_isbn. Pairs not listed, such as kind
			// 1 with type 1, fall back to index 0.
			int book_name_index = 0;
			
			if(kind == 1 && type == 2){
				book_name_index = 0;
			}else if(kind == 2 && type == 2) {
				book_name_index = 1;
			}else if(kind == 1 && type == 5) {
				book_name_index = 33;
			}else if(kind == 2 && type == 3) {
				book_name_index = 13;
			}else if(kind == 1 && type == 4) {
				book_name_index = 17;
			}else if(kind == 2 && type == 4) {
				book_name_index = 18;
			}else if(kind == 3 && type == 2){
				book_name_index = 11; 
			}else if(kind == 1 && type == 3) {
				book_name_index = 12;
			}
			MenuManager.makeIntroduceMenuButton(this, (LinearLayout)findViewById(R.id.menu_layout), voca_book_menu_index, book_name[book_name_index], 5, getResources().getStringArray(R.array.book_isbn)[book_name_index]);
		}else{
			btn_menu.setBackgroundResource(R.drawable.selector_top_list);
			mailMenuStyle();
		}
		// 두개의 버튼이 생기는 부분. 
		btn_menu.setVisibility(View.VISIBLE);
		btn_voca_book_list.setVisibility(View.VISIBLE);
		
		TextView sub_title = (TextView)findViewById(R.id.sub_title);
		sub_title.setTypeface(Typeface.createFromAsset(getAssets(), "font/halvettmedium.ttf"));
		ImageView book_image = (ImageView)findViewById(R.id.book_image);
		// When the kind does not match inside a type branch, the header keeps the text and image
		// from the layout.
		if(type == 1){ // 시험장 어휘 일때 LC, RC
			if(kind == 1){
				sub_title.setText("시험장 어휘 LC");
				book_image.setBackgroundResource(R.drawable.book_12);
			}else {
				sub_title.setText("시험장 어휘 RC");
				book_image.setBackgroundResource(R.drawable.book_13);
			}
		}else if(type == 2){ // 토익스피킹 표현 단어장.
			findViewById(R.id.list_title).setBackgroundResource(R.drawable.ets_voca_main_table_top);
			if(kind == 3){
				book_image.setBackgroundResource(R.drawable.book_42);
				sub_title.setText("토익스피킹 표현");
			}
		}else if(type == 3){ //입문자를 위한 RC 기출보카
			findViewById(R.id.list_title).setBackgroundResource(R.drawable.ets_voca_main_table_top);
			if(kind == 2){
				sub_title.setText("입문자를 위한 RC 기출보카");
				book_image.setBackgroundResource(R.drawable.book_59_s_01);
			}
		}else if(type == 4){ // 중급자를 위한 RC, LC 기출보카
			findViewById(R.id.list_title).setBackgroundResource(R.drawable.ets_voca_main_table_top);
			if(kind == 1){
				sub_title.setText("중급자를 위한 LC 기출보카");
				book_image.setBackgroundResource(R.drawable.book_62_s_01);
			}else {
				sub_title.setText("중급자를 위한 RC 기출보카");
				book_image.setBackgroundResource(R.drawable.book_61_s_01);
			}
		}else if(type == 5){ // 입문자를 위한 LC 기출보카
			findViewById(R.id.list_title).setBackgroundResource(R.drawable.ets_voca_main_table_top);
			if(kind == 1){
				sub_title.setText("입문자를 위한 LC 기출보카");
				book_image.setBackgroundResource(R.drawable.book_60_s_01);
			}
		}
		book_image.setVisibility(View.VISIBLE);
		// For kind 4 and above, no adapter is set and the list stays empty.
		if (kind < 4) {
			listview = (ListView)findViewById(R.id.listview);
			listview.setOnItemClickListener(this);
			ListAdapter adapter = new ListAdapter(this, type);
			listview.setAdapter(adapter);
		}
	}
	
	/**
	 * Disables the button for the current kind/type pair and gives it the pressed image, using the
	 * same mapping as onClick. For example, menu0 restarts with kind 1, type 5, and on that screen
	 * menu0 is the disabled button, so the current book cannot be reopened.
	 */
	private void mailMenuStyle(){
		
		Button menu_btn0 = (Button)findViewById(R.id.menu0);
		menu_btn0.setOnClickListener(this);
		Button menu_btn1 = (Button)findViewById(R.id.menu1);
		menu_btn1.setOnClickListener(this);
		Button menu_btn2 = (Button)findViewById(R.id.menu2);
		menu_btn2.setOnClickListener(this);
		Button menu_btn3 = (Button)findViewById(R.id.menu3);
		menu_btn3.setOnClickListener(this);
		Button menu_btn4 = (Button)findViewById(R.id.menu4);
		menu_btn4.setOnClickListener(this);
		Button menu_btn5 = (Button)findViewById(R.id.menu5);
		menu_btn5.setOnClickListener(this);
		Button menu_btn6 = (Button)findViewById(R.id.menu6);
		menu_btn6.setOnClickListener(this);
		
		if(type == 1){ 
			if(kind == 1){
				menu_btn5.setBackgroundResource(R.drawable.voca_menu35_press);
				menu_btn5.setEnabled(false);
			}else{
				menu_btn6.setBackgroundResource(R.drawable.voca_menu36_press);
				menu_btn6.setEnabled(false);
			}
		}else if(type == 3){ 
			if(kind == 2){
				menu_btn1.setBackgroundResource(R.drawable.voca_menu30_press);
				menu_btn1.setEnabled(false);
			}
		}else{
			findViewById(R.id.list_title).setBackgroundResource(R.drawable.ets_voca_main_table_top);
			findViewById(R.id.book_image).setVisibility(View.VISIBLE);
			if(type == 4){
				if(kind == 2){
					menu_btn3.setBackgroundResource(R.drawable.voca_menu32_press);
					menu_btn3.setEnabled(false);
				}else{
					menu_btn2.setBackgroundResource(R.drawable.voca_menu33_press);
					menu_btn2.setEnabled(false);
				}
			}else if(type == 5){ 
				if(kind == 1){
					menu_btn0.setBackgroundResource(R.drawable.voca_menu31_press);
					menu_btn0.setEnabled(false);
				}
			}else {
				if(kind == 3){
					menu_btn4.setBackgroundResource(R.drawable.voca_menu34_press);
					menu_btn4.setEnabled(false);
				}
			}
		}
	}
	
	/**
	 * disable_view's visibility serves as the open or closed flag. When open, it covers the
	 * content and a tap on it closes the menu. The slide-out animation plays only on close.
	 */
	private void showOrHideMenu() {		
		View disable_view = (View)findViewById(R.id.disable_view);
		LinearLayout menu_layout = (LinearLayout)findViewById(R.id.menu_layout);		
		if(disable_view.getVisibility() != View.VISIBLE){
			disable_view.setVisibility(View.VISIBLE);
			menu_layout.setVisibility(View.VISIBLE);
		}else {
			menu_layout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_right));
			disable_view.setVisibility(View.INVISIBLE);
			menu_layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The current screen finishes so that menu switches replace it instead of stacking. The new
	 * instance runs the whole database check again.
	 */
	private void goMenu(int kind, int type){
		Intent intent = new Intent(this, BookWordMainListActivity.class);
		intent.putExtra("kind", kind);
		intent.putExtra("type", type);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.menu0:
				goMenu(1, 5);
				break;
			case R.id.menu1:
				goMenu(2, 3);
				break;
			case R.id.menu2:
				goMenu(1, 4);
				break;
			case R.id.menu3:
				goMenu(2, 4);
				break;
			case R.id.menu4:
				goMenu(3, 2);
				break;
			case R.id.menu5:
				goMenu(1, 1);
				break;
			case R.id.menu6:
				goMenu(2, 1);
				break;
			case R.id.menu_button:
				showOrHideMenu();
				break;
			// The list button only finishes this screen, returning to the previous one.
			case R.id.list_button:
				finish();
				break;
		}
	}

	/**
	 * The adapter uses a view holder stored as the view tag. The container field points at the
	 * holder of whichever row was built or recycled last.
	 */
	private class ListAdapter extends BaseAdapter{
		
		private LayoutInflater inflater;
		private Container container;
		private int type;
		
		ListAdapter(Context context, int type){
			inflater = LayoutInflater.from(context);
			this.type = type;
		}
		@Override
		public int getCount() {
			return data_array.size();
		}

		@Override
		public Object getItem(int position) {
			return data_array.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			if(convertView == null){
				container = new Container();
	
				// Type 1 uses the type1 row layout and every other type uses type2. num_text is
				// looked up only for type 2 and above, so the type1 layout needs no num_text view.
				v = inflater.inflate(this.type==1?R.layout.voca_main_list_type1_row:R.layout.voca_main_list_type2_row, null);
				container.section_text = (TextView)v.findViewById(R.id.section_text);
				container.section_text.setTypeface(mTypeface);
				container.title_text = (TextView)v.findViewById(R.id.title_text);
				container.title_text.setTypeface(mTypeface);
				if(this.type >= 2){
					container.num_text = (TextView)v.findViewById(R.id.num_text);
					container.num_text.setTypeface(mTypeface);
				}
				
				v.setTag(container);
			}else{
				v = convertView;
				container = (Container)v.getTag();
			}
			
			Data data = data_array.get(position);
			container.section_text.setText(data.section);
			container.title_text.setText(data.title);
			if(this.type >= 2){
				// The shown number is position+1, so the first row reads "1" whatever its section
				// value is.
				container.num_text.setText(String.valueOf(position+1));
			}
			
			return v;
		}			
		
		class Container{
			TextView section_text;
			TextView title_text;
			TextView num_text;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, BookWordSubListActivity.class);
		intent.putExtra("kind", kind);
		intent.putExtra("type", type);
		// The position indexes data_array directly, the same list the adapter displays. The "id"
		// extra carries the row's _id column.
		Data data = data_array.get(position);
		intent.putExtra("id", data.id);
		intent.putExtra("title", data.title);
		startActivity(intent);
	}
	
	/**
	 * The Handler is created as a field while the activity is constructed on the main thread, so
	 * handleMessage and init run there.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				init();
			}
		};
	};
	
	/**
	 * loadListData fills only section, title and id. The other fields keep their defaults.
	 */
	class Data{
		String section = "";
		String title = "";
		int id;
		int kind;
		int type;
		int num;
		String voca_eng = "";
		String voca_kor = "";
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the menu if it is open and otherwise finishes the screen. Returning true
		// consumes the key either way.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(findViewById(R.id.disable_view).getVisibility() == View.VISIBLE){
				showOrHideMenu();	
			}else
				finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
