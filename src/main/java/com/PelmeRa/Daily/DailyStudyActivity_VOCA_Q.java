/*
 * Shows one day's vocabulary quiz. The part 0 rows for dayofweek are read from DailyStudyDB.db,
 * and each one becomes an inflated row in container with three lettered choices, the correct
 * letter, and translation, explanation and vocabulary blocks. Picking a choice stores its 1-based
 * number through DailyManager.saveAnswer. A per-day flag in the daly_voca prefs switches every row
 * between test mode and result mode; in result mode the correct choice turns red, an O or X mark
 * appears and the choices lock. The result button sets that flag, and retest clears it, zeroes the
 * day's stored answers and rebuilds the rows.
 */
package com.PelmeRa.Daily;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.PelmeRa.ETSbook.R;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.YBMUtil;

import java.util.ArrayList;

public class DailyStudyActivity_VOCA_Q extends BaseActivity implements View.OnClickListener, DailyConst {

	private SharedPreferences prefs;
	private Intent intent;
	private LinearLayout container;
	/**
	 * Day key from the intent, default 1; it is used in the DB query, in the saveAnswer calls and
	 * as the prefs key of the finished flag.
	 */
	private int dayofweek;
	/**
	 * Choice ids in order, so index i maps to answer number i+1 and back.
	 */
	private int[] radioId = {R.id.ex1, R.id.ex2, R.id.ex3, R.id.ex4};
	private Button re_button ,result_button, list_button;
	/**
	 * Status sent back by finishActivity: 1 after results are shown, 0 after a retest, otherwise
	 * the value the intent carried (default 0).
	 */
	private int status;
	private String date;
	/**
	 * One inflated row per question, where view[i] pairs with array.get(i); showResult and reTest
	 * rely on this when they rerun checkFinish by index.
	 */
	private View[] view;
	private ArrayList<Part_Val> array = new ArrayList<Part_Val>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.daily_study_sub_layout);
		init();
	}

	
	private void init() {
		// The same prefs file holds per-day finished flags under the day number and per-date flags
		// under the date string.
		prefs = getSharedPreferences("daly_voca", 0);
		
		intent = getIntent();
		String title = intent.getStringExtra("title");		//타이틀
		dayofweek = intent.getIntExtra("dayofweek", 1);		//요일
		date = intent.getStringExtra("date");				//날짜
		status = intent.getIntExtra("status", 0);			//상태
		
		//버튼셋팅
		Button back_button = (Button) findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
		
		//타이틀 셋팅
		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(title);
		
		//정답 보기 버튼
		result_button = (Button) findViewById(R.id.result_button);
		result_button.setOnClickListener(this);
		
		//재시험 버튼
		re_button = (Button) findViewById(R.id.re_button);
		re_button.setOnClickListener(this);
		
		//목록 버튼
		list_button = (Button) findViewById(R.id.list_button);
		list_button.setOnClickListener(this);
		
		container = (LinearLayout) findViewById(R.id.container);
		setVocaLayout();
	}

	//보캡채우기
	@SuppressWarnings("deprecation")
	private void setVocaLayout() {
		// Cleared first because reTest rebuilds the rows through this method, and setCorrectColor
		// reads array by row index.
		array.clear();
		//디비 오픈
		SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/com.PelmeRa.ETSbook/databases/DailyStudyDB.db", null, SQLiteDatabase.OPEN_READONLY);
		//리스트 디비
		Cursor cur = db.query("daily_study", null, "part='0' and day_of_week='"+dayofweek+"'", null, null, null, "_id ASC");
		cur.moveToFirst();
		int count = cur.getCount();
		if(count > 0){
			view = new View[count];
			for(int i=0;i<count;i++){
				final Part_Val val = new Part_Val();
				//데이터를 셋팅
				DailyManager.setValData(val, cur);
				array.add(val);
				//인플레이터
				LayoutInflater flater = LayoutInflater.from(this);
				view[i] = flater.inflate(R.layout.part5_voca_layout, null);
				//문제
				TextView ques_text = (TextView) view[i].findViewById(R.id.ques_text);
				ques_text.setText(val.ques.trim());
				ques_text.setTypeface(mTypeface);
				
				//그룹
				RadioGroup group = (RadioGroup) view[i].findViewById(R.id.group);
				// The stored answer is 1-based and 0 means none, which gives -1 here so no choice
				// is checked. The check happens before the listener below is attached, so
				// restoring an answer does not save it again.
				int ans = cur.getInt(cur.getColumnIndex("answer")) -1;
				if(ans >= 0)
					group.check(radioId[ans]);
				
				//선택한 보기를 답으로 저장
				group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Maps the checked id back to its 1-based number, so R.id.ex2 gives 2. An
						// id that matches none leaves val.answer unchanged, but that value is
						// still saved.
						for(int i=0;i<radioId.length;i++){
							if(checkedId == radioId[i]){
								val.answer = (i+1);
							}
						}
						DailyManager.saveAnswer(0, dayofweek, val.q_num, val.answer);
					}
				});
				//예제 1~3
				RadioButton radio1 = (RadioButton) view[i].findViewById(R.id.ex1);
				radio1.setText("(A) "+val.ex1.trim());
				radio1.setTypeface(mTypeface);
				RadioButton radio2 = (RadioButton) view[i].findViewById(R.id.ex2);
				radio2.setText("(B) "+val.ex2.trim());
				radio2.setTypeface(mTypeface);
				
				RadioButton radio3 = (RadioButton) view[i].findViewById(R.id.ex3);
				radio3.setText("(C) "+val.ex3.trim());
				radio3.setTypeface(mTypeface);
				// Only choices A to C are offered, so the fourth button is hidden.
				view[i].findViewById(R.id.ex4).setVisibility(View.GONE);
				
				// Letter of the correct choice for the answer panel; a correct value outside 1 to
				// 3 shows X.
				String solt = "X";
				switch (val.correct) {
				case 1:
					solt = "A";
					break;
				case 2:
					solt = "B";
					break;
				case 3:
					solt = "C";
					break;
				default:
					break;
				}
				//정답
				TextView correct_text = (TextView) view[i].findViewById(R.id.correct_text);
				correct_text.setText(solt);
				correct_text.setTypeface(mTypeface);
				
				//해석
				TextView trans_text = (TextView) view[i].findViewById(R.id.trans_text);
				trans_text.setText(val.ques_tran.trim());
				trans_text.setTypeface(mTypeface);
				// With no translation, its icon and text are hidden so no empty section shows; the
				// explanation and vocabulary blocks below follow the same rule.
				if(val.ques_tran == null || val.ques_tran.equals("")){
					view[i].findViewById(R.id.trans_image).setVisibility(View.GONE);
					trans_text.setVisibility(View.GONE);
				}
				
				//해설
				TextView explain_text = (TextView) view[i].findViewById(R.id.explain_text);
				explain_text.setText(val.explain.trim());
				explain_text.setTypeface(mTypeface);
				if(val.explain == null || val.explain.equals("")){
					view[i].findViewById(R.id.explain_image).setVisibility(View.GONE);
					explain_text.setVisibility(View.GONE);
				}
				
				//어휘
				TextView voca_text = (TextView) view[i].findViewById(R.id.voca_text);
				voca_text.setText(val.voca.trim());
				voca_text.setTypeface(mTypeface);
				if(val.voca == null || val.voca.equals("")){
					view[i].findViewById(R.id.voca_image).setVisibility(View.GONE);
					voca_text.setVisibility(View.GONE);
				}
				
				//뷰 추가
				container.addView(view[i]);
				
				//라인추가
				if(i != count-1){
					ImageView imageview = new ImageView(this);
					imageview.setBackgroundResource(R.drawable.daily_line);
					container.addView(imageview);
				}
				
				// Applies test or result styling to this row as soon as it is added, using the
				// same index as array.
				checkFinish(view[i], i);
				cur.moveToNext();
			}
		} else{
			// With no rows for this day, a notice that cannot be cancelled is shown, and
			// confirming it closes the activity.
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
			builder.setCancelable(false);
			builder.setMessage("준비중입니다.");
			builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.show();
		}
		cur.close();
		db.close();
	}
	
	//시험종료 체크 완료일때 오답체크, 색상표시
	private void checkFinish(View v, int color){
		// A value of 0 means the test is still open, and any other value means results are shown.
		// Button visibility is set again for every row, with the same outcome each time.
		int s = prefs.getInt(String.valueOf(dayofweek), 0);
		if(s == 0){
			setCorrectColor(v, color, Color.BLACK);
			
			result_button.setVisibility(View.VISIBLE);
			re_button.setVisibility(View.GONE);
			list_button.setVisibility(View.GONE);
		} else{
			setCorrectColor(v, color, Color.RED);
			result_button.setVisibility(View.GONE);
			re_button.setVisibility(View.VISIBLE);
			list_button.setVisibility(View.VISIBLE);
			// Result mode reveals the explanation block and disables the three visible choices so
			// answers cannot change after grading.
			v.findViewById(R.id.explain_layout).setVisibility(View.VISIBLE);
			v.findViewById(R.id.ex1).setEnabled(false);
			v.findViewById(R.id.ex2).setEnabled(false);
			v.findViewById(R.id.ex3).setEnabled(false);		
		}
	}
	
	//정답이 어디인지 색상으로 체크
	private void setCorrectColor(View v, int color, int col){
		// The color argument is used as the row index into array; col is the text color given to
		// the correct choice only.
		Part_Val val = array.get(color);
		switch (val.correct) {
		case 1:
			((RadioButton)v.findViewById(R.id.ex1)).setTextColor(col);
			break;
		case 2:
			((RadioButton)v.findViewById(R.id.ex2)).setTextColor(col);
			break;
		case 3:
			((RadioButton)v.findViewById(R.id.ex3)).setTextColor(col);
			break;
		case 4:
			((RadioButton)v.findViewById(R.id.ex4)).setTextColor(col);
			break;
		default:
			break;
		}
		
		//OX표시
		ImageView image = (ImageView) v.findViewById(R.id.ox_image);
		// O when the chosen number equals the correct one, X otherwise.
		if(val.correct == val.answer)
			image.setBackgroundResource(R.drawable.daily_o);
		else
			image.setBackgroundResource(R.drawable.daily_x);	
		
		// The mark stays invisible in test mode and appears in result mode.
		switch (col) {
		case Color.BLACK:
			image.setVisibility(View.INVISIBLE);
			break;
		case Color.RED:
			image.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * 시험 결과 버튼 클릭
	 * @param title 요일 키
	 */
	private void showResult(int title) {
		// Sets the day's flag before restyling so checkFinish reads the new value for every row.
		YBMUtil.setPrefs(prefs, String.valueOf(title), 1);
		for(int i=0; i < view.length; i++){
			checkFinish(view[i], i);
		}
		((ScrollView)findViewById(com.ixlefen.sdk.R.id.scrollview)).smoothScrollTo(0, 0);
	}
	
	/**
	 * 재시험 버튼 클릭
	 * @param title 요일 키
	 */
	private void reTest(int title) {
		((ScrollView)findViewById(com.ixlefen.sdk.R.id.scrollview)).smoothScrollTo(0, 0);
		// Clears the finished flag; the rows restyled below are replaced by the rebuild at the
		// end.
		YBMUtil.setPrefs(prefs, String.valueOf(title), 0);
		for(int i=0; i < view.length; i++){
			checkFinish(view[i], i);
		}

		// Opened read-write to reset every stored answer of this day to 0, so the rebuilt rows
		// start with nothing checked.
		SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/com.PelmeRa.ETSbook/databases/DailyStudyDB.db", null, SQLiteDatabase.OPEN_READWRITE);
		ContentValues cv = new ContentValues();
		cv.put("answer", 0);
		// The where clause matches the part-0 rows of this day_of_week.
		db.update("daily_study", cv, "part='0' and day_of_week=?", new String[]{String.valueOf(dayofweek)});
		db.close();
		// Rebuilds from the DB so the cleared answers and test-mode styling show.
		makePartLayout(container);
	}
	
	//파트레이아웃 만들기
	private void makePartLayout(LinearLayout container){
		// Old rows and dividers are removed first; otherwise setVocaLayout would append a second
		// copy.
		container.removeAllViews();
		setVocaLayout();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_button:
			finishActivity();
			break;
		//정답보기 버튼 클릭
		case R.id.result_button:
			showResult(dayofweek);
			// Also records 1 under this date's key in the same prefs file.
			YBMUtil.setPrefs(prefs, date, 1);
			status = 1;
			break;
		//다시 테스트
		case R.id.re_button:
			reTest(dayofweek);
			// Also records 0 under this date's key.
			YBMUtil.setPrefs(prefs, date, 0);
			status = 0;
			break;
		case R.id.list_button:
			finishActivity();
			break;			
		}		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		// The back key goes through finishActivity so the status result is still set.
		case KeyEvent.KEYCODE_BACK:
			finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void finishActivity(){
		intent.putExtra("status", status);
		// -1 is Activity.RESULT_OK, and the intent carries the current status back.
		setResult(-1, intent);
		finish();
	}
}
