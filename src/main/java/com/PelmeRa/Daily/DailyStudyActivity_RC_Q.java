/*
 * Shows one day's Part 5 questions from the daily_study table as radio-button rows, saves each
 * choice through DailyManager as soon as it is made, and switches between a solving state and a
 * graded state. The graded flag is kept in the "daly_rc" preferences under the day number, and
 * checkFinish reads it for every row; a second flag is written under the date string when the user
 * grades or resets. init must run first, because setPart5Layout needs prefs, dayofweek, container
 * and the three buttons it sets. The result, re-test, list and back paths lead either to a rebuild
 * of the rows or to finishActivity, which hands the current status back to the caller.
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

public class DailyStudyActivity_RC_Q extends BaseActivity implements View.OnClickListener,DailyConst {

	private LinearLayout container;
	/**
	 * One inflated row per question in cursor order; index i here matches index i in array, which
	 * setCorrectColor depends on.
	 */
	private View[] view;
	private Button list_button;
	private SharedPreferences prefs;
	/**
	 * Choice ids in order; position plus one is the 1-based answer number stored in the database,
	 * so ex1 is 1 and ex4 is 4.
	 */
	private int[] radioId ={R.id.ex1,R.id.ex2,R.id.ex3,R.id.ex4};
	private Intent intent;
	private int dayofweek;
	/**
	 * 0 while solving and 1 after grading; sent back to the caller by finishActivity.
	 */
	private int status;
	private String date;
	private Button result_button;
	private Button re_button;
	private ArrayList<Part_Val> array = new ArrayList<Part_Val>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_study_sub_layout);
		init();
	}
	
	private void init() {
		
		prefs = getSharedPreferences("daly_rc",0);
		intent = getIntent();
		String title = intent.getStringExtra("title");
		// Falls back to day 1 when the caller passes no day.
		dayofweek = intent.getIntExtra("dayofweek", 1);
		date = intent.getStringExtra("date");
		status = intent.getIntExtra("status", 0);
		((Button)findViewById(R.id.back_button)).setOnClickListener(this);
		((TextView)findViewById(R.id.title_text)).setText(title);
		result_button = (Button)findViewById(R.id.result_button);
		result_button.setOnClickListener(this);
		re_button = (Button)findViewById(R.id.re_button);
		re_button.setOnClickListener(this);
		list_button = (Button)findViewById(R.id.list_button);
		list_button.setOnClickListener(this);
		container = (LinearLayout)findViewById(R.id.container);
		setPart5Layout(); 
		
	}
		
	private void setPart5Layout() {
		
		// Cleared first so a rebuild from makePartLayout does not append a second copy of each
		// question.
		array.clear();
		SQLiteDatabase database = null;
		database = SQLiteDatabase.openDatabase("/data/data/com.PelmeRa.ETSbook/databases/DailyStudyDB.db", null,SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = database.query("daily_study", null, "part='5' and day_of_week='"+dayofweek+"'", null, null, null, "_id ASC");
		cursor.moveToFirst();
		int count = cursor.getCount();
		view = new View[count];
		if(count>0) {
			for(int i=0;i<count;i++) {
		
				final Part_Val val = new Part_Val();
				DailyManager.setValData(val, cursor);
				array.add(val);
				LayoutInflater inflater = LayoutInflater.from(DailyStudyActivity_RC_Q.this);
				view[i] = inflater.inflate(R.layout.part5_voca_layout, null);
				TextView ques = (TextView)view[i].findViewById(R.id.ques_text);
				ques.setText(val.q_num+". "+val.ques.trim());
				ques.setTypeface(mTypeface);
				RadioGroup group = (RadioGroup)view[i].findViewById(R.id.group);
				// A stored answer of 1 to 4 becomes index 0 to 3, while 0 (which reTest writes)
				// gives -1 and leaves nothing checked. The saved answer is checked before the
				// listener is attached, so restoring it does not write it back to the database.
				int answer = cursor.getInt(cursor.getColumnIndex("answer"))-1;
				if(answer>=0) {
					group.check(radioId[answer]);
				}
				group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {

						// Maps the checked id back to its answer number, for example checking ex3
						// sets answer 3, and then saves it right away under part 5.
						for(int i=0;i<radioId.length;i++) {
							if(checkedId==radioId[i]) {
								val.answer = i+1;
							}
						}		
						DailyManager.saveAnswer(5,dayofweek,val.q_num,val.answer);
					}
				});
				RadioButton ex1 = (RadioButton)view[i].findViewById(R.id.ex1);
				ex1.setText("(A) "+val.ex1.trim());
				ex1.setTypeface(mTypeface);
				RadioButton ex2 = (RadioButton)view[i].findViewById(R.id.ex2);
				ex2.setText("(B) "+val.ex2.trim());
				ex2.setTypeface(mTypeface);
				RadioButton ex3 = (RadioButton)view[i].findViewById(R.id.ex3);
				ex3.setText("(C) "+val.ex3.trim());
				ex3.setTypeface(mTypeface);
				RadioButton ex4 = (RadioButton)view[i].findViewById(R.id.ex4);
				ex4.setText("(D) "+val.ex4.trim());
				ex4.setTypeface(mTypeface);
				// A correct value outside 1 to 4 shows as "X".
				String correct = "X";
				switch(val.correct) {
					case 1: correct = "A";break;
					case 2: correct = "B";break;
					case 3: correct = "C";break;
					case 4: correct = "D";break;
						
				}
				TextView correct_text = (TextView)view[i].findViewById(R.id.correct_text);
				correct_text.setText(correct);
				correct_text.setTypeface(mTypeface);
				TextView trans_text = (TextView)view[i].findViewById(R.id.trans_text);
				trans_text.setText(val.ques_tran.trim());
				trans_text.setTypeface(mTypeface);
				
				// Empty translation, explanation or vocabulary text hides both the text and its
				// icon.
				if(val.ques_tran==null || val.ques_tran.equals("")) {
					view[i].findViewById(R.id.trans_image).setVisibility(View.GONE);
					trans_text.setVisibility(View.GONE);
				}
				
				TextView explain_text = (TextView)view[i].findViewById(R.id.explain_text);
				explain_text.setText(val.explain.trim());
				explain_text.setTypeface(mTypeface);
				
				if(val.explain==null || val.explain.equals("")) {
					view[i].findViewById(R.id.explain_image).setVisibility(View.GONE);
					explain_text.setVisibility(View.GONE);
				}
				
				TextView voca_text = (TextView)view[i].findViewById(R.id.voca_text);
				voca_text.setText(val.voca.trim());
				voca_text.setTypeface(mTypeface);
				
				if(val.voca==null || val.voca.equals("")) {
					view[i].findViewById(R.id.voca_image).setVisibility(View.GONE);
					voca_text.setVisibility(View.GONE);
				}
				
				container.addView(view[i]);
				// Separators go only between rows, so three questions get two lines.
				if(i != count-1) {
					ImageView line = new ImageView(this);
					line.setBackgroundResource(R.drawable.daily_line);
					container.addView(line);
				}
				// Each call also sets the shared buttons, but every call reads the same day flag,
				// so all rows agree.
				checkFinish(view[i],i);
				cursor.moveToNext();
			}
		} else {
			// With no rows for this day, a dialog that cannot be cancelled is the only way out,
			// and its button closes the screen.
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
			builder.setCancelable(false);
			builder.setMessage("준비중입니다.");
			builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {

					YBMUtil.setPrefs(getSharedPreferences("daly_lc", 0), "Restart", 0);
					finish();
				}
			});
			builder.show();
		}
		// Reached on both paths, after the rows are built or the dialog is shown.
		cursor.close();
		database.close();
	}

	//요일별 prefs 값이 0이면 풀이중, 그 외에는 채점완료 상태로 표시
	private void checkFinish(View view,int i) {

		// The solving branch never enables the choices again, so leaving the graded state depends
		// on reTest rebuilding the rows from fresh layouts.
		if(prefs.getInt(String.valueOf(dayofweek), 0)==0) {
			setCorrectColor(view,i,Color.BLACK);
			result_button.setVisibility(View.VISIBLE);
			re_button.setVisibility(View.GONE);
			list_button.setVisibility(View.GONE);
			view.findViewById(R.id.explain_layout).setVisibility(View.GONE);
		} else {
			setCorrectColor(view,i,Color.RED);
			result_button.setVisibility(View.GONE);
			re_button.setVisibility(View.VISIBLE);
			list_button.setVisibility(View.VISIBLE);
			view.findViewById(R.id.explain_layout).setVisibility(View.VISIBLE);
			view.findViewById(R.id.ex1).setEnabled(false);
			view.findViewById(R.id.ex2).setEnabled(false);
			view.findViewById(R.id.ex3).setEnabled(false);
			view.findViewById(R.id.ex4).setEnabled(false);
		}
		
	}

	/**
	 * Colors only the label of the correct choice, and picks O or X by comparing val.correct with
	 * val.answer, which the radio listener keeps current.
	 */
	private void setCorrectColor(View view, int i, int color) {
		Part_Val val = array.get(i);
		
		switch(val.correct) {
			case 1: 
				((RadioButton)view.findViewById(R.id.ex1)).setTextColor(color);
				break;
			case 2: 
				((RadioButton)view.findViewById(R.id.ex2)).setTextColor(color);
				break;
			case 3: 
				((RadioButton)view.findViewById(R.id.ex3)).setTextColor(color);
				break;
			case 4: 
				((RadioButton)view.findViewById(R.id.ex4)).setTextColor(color);
				break;
		}	
		ImageView ox_image = (ImageView)view.findViewById(R.id.ox_image);
		if(val.correct==val.answer) {
			ox_image.setBackgroundResource(R.drawable.daily_o);
		} else {
			ox_image.setBackgroundResource(R.drawable.daily_x);
		}
		
		// Only BLACK and RED are handled. INVISIBLE keeps the mark's space in the layout while
		// solving.
		switch(color) {
			case Color.BLACK:ox_image.setVisibility(View.INVISIBLE);break;
			case Color.RED:ox_image.setVisibility(View.VISIBLE);break;
		}
	
	}
	
	//결과보여주기
	private void showResult(int dayofweek) {
		
		// The flag is set before the rows are redrawn, so every checkFinish call sees the graded
		// state.
		YBMUtil.setPrefs(prefs, String.valueOf(dayofweek), 1);
		for(int i=0;i<view.length;i++) {
			checkFinish(view[i],i);
		}
		ScrollView scrollview = (ScrollView)findViewById(R.id.scrollview);
		scrollview.smoothScrollTo(0, 0);
		
	}

	//처음부터다시
	private void reTest(int dayofweek) {

		ScrollView scrollview = (ScrollView)findViewById(R.id.scrollview);
		scrollview.smoothScrollTo(0, 0);
		// The flag goes back to 0 so that checkFinish and the rebuilt rows show the solving state.
		YBMUtil.setPrefs(prefs, String.valueOf(dayofweek), 0);
		for(int i=0;i<view.length;i++) {
			checkFinish(view[i],i);
		}
		SQLiteDatabase database = null;
		database = SQLiteDatabase.openDatabase("/data/data/com.PelmeRa.ETSbook/databases/DailyStudyDB.db", null,SQLiteDatabase.OPEN_READWRITE);
		ContentValues values = new ContentValues();
		values.put("answer", 0);
		// Answers are cleared in the database before the rebuild, because setPart5Layout reads
		// each row's checked choice from the database.
		database.update("daily_study", values, "part='5' and day_of_week=?", new String[]{String.valueOf(dayofweek)});
		database.close();
		makePartLayout(container);
		
	}

	private void makePartLayout(LinearLayout container) {
		// Removes the old rows and separators. Without this, the rebuilt questions would be
		// appended below them.
		container.removeAllViews();
		setPart5Layout();
		
	}

	@Override
	public void onClick(View view) {
		
		switch(view.getId()) {
			
			case R.id.back_button:
				finishActivity();
				break;
			case R.id.result_button:
				showResult(dayofweek);
				// Records grading under the date as well as under the day number.
				YBMUtil.setPrefs(prefs, date, 1);
				status = 1;
				break;
			case R.id.re_button:
				reTest(dayofweek);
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

		switch(keyCode) {
		
			// The back key goes through finishActivity so the caller gets RESULT_OK and the
			// current status, not a plain cancel.
			case KeyEvent.KEYCODE_BACK:
				finishActivity();
				return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	private void finishActivity() {
		
		// Reuses the launching intent, so every extra it came with goes back along with the
		// updated status.
		intent.putExtra("status", status);
		setResult(RESULT_OK, intent);
		finish();
		
	}
	

}
