/*
 * An Activity shown as a borderless popup that collects a date plus speaking and writing
 * level/score text and returns them to its caller. The "type" extra picks the mode: 0 starts empty
 * with today's date and hides the delete button, while any other value pre-fills the fields and
 * date from extras. Tapping the date opens DatePickerDialog for a result, and onActivityResult
 * stores the picked date. The buttons all end in returnActivity, which validates the input, writes
 * the values back onto the launching intent and finishes.
 */
package com.PelmeRa.SWZone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.PelmeRa.ETSbook.R;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.FCMAnalytics;
import com.PelmeRa.utils.YBMUtil;
import com.PelmeRa.views.DatePickerDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class SWScoreInputDialog extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Mode read from the "type" extra; only 0 is tested for the new-entry layout, and only 1 adds
	 * "initdate" to the result.
	 */
	private int TYPE;
	/**
	 * Set only in non-zero mode; in mode 0 it stays null but is still passed to the date picker.
	 */
	private String initDate;
	
	private EditText speaking_level;
	private EditText speaking_score;
	private EditText writing_level;
	private EditText writing_score;
	private TextView date_text;
	
	/**
	 * Digits-only date string; null means no date has been chosen yet, which blocks saving.
	 */
	private String date = null;
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sw_score_input_layout);
		// Transparent window background, combined with the untitled window, lets the layout appear
		// as a floating popup.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		init();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		FCMAnalytics.FCMDefaultScreenView(this, "토익스피킹존_성적관리_성적등록");
	}
	
	private void init(){
		
		// Kept in a field because the result is sent back on this same intent, so any extras it
		// arrived with are returned too.
		intent = getIntent();
		TYPE = intent.getIntExtra("type", 0);
		
		speaking_level = (EditText)findViewById(R.id.speaking_level);
		speaking_score = (EditText)findViewById(R.id.speaking_score);
		writing_level = (EditText)findViewById(R.id.writing_level);
		writing_score = (EditText)findViewById(R.id.writing_score);
		
		Button cancel_button = (Button)findViewById(R.id.cancel_button);
		cancel_button.setOnClickListener(this);
		
		Button delete_button = (Button)findViewById(R.id.delete_button);
		delete_button.setOnClickListener(this);
		
		Button change_button = (Button)findViewById(R.id.change_button);
		change_button.setOnClickListener(this);
		
		date_text = (TextView)findViewById(R.id.date_text);
		date_text.setOnClickListener(this);
		
		if(TYPE == 0){ //입력
			delete_button.setVisibility(View.GONE);
			change_button.setBackgroundResource(R.drawable.selector_toeiczone_popup_save);
			findViewById(R.id.ex_text).setBackgroundResource(R.drawable.swzone_popup_text2);
			
			speaking_level.setText("");
			speaking_score.setText("");
			writing_level.setText("");
			writing_score.setText("");
			
			int year = Calendar.getInstance().get(Calendar.YEAR);
			String temp_year = String.valueOf(year);
			
			// Calendar.MONTH is zero-based, hence +1; single digits are zero-padded, so month 3
			// becomes "03".
			int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
			String temp_month = "";
			if(month < 10) temp_month = "0" + month;
			else temp_month = String.valueOf(month);
			
			String temp_week = "";
			
			int day = new GregorianCalendar().get(Calendar.DAY_OF_MONTH);
			String temp_day = "";
			if(day < 10) temp_day = "0" + day;
			else temp_day = String.valueOf(day);
			
			// The weekday suffix is used only in the displayed text; the stored date holds year,
			// month and day digits alone.
			int week = YBMUtil.getWeekday(year, month, day);
			temp_week = YBMUtil.getWeek(week);
			
			date = temp_year + temp_month + temp_day;
			date_text.setText(temp_year + "." + temp_month + "." + temp_day + temp_week);
			date_text.setTextColor(Color.BLACK);
			
		}else{ //수정
			
			speaking_level.setText(intent.getStringExtra("speaking_level"));
			speaking_score.setText(intent.getStringExtra("speaking_score"));
			writing_level.setText(intent.getStringExtra("writing_level"));
			writing_score.setText(intent.getStringExtra("writing_score"));
			initDate = intent.getStringExtra("date");
			// Starting from the original date means saving without opening the picker keeps it
			// unchanged.
			date = initDate;
			
			date_text.setText(YBMUtil.makeToeicDay(initDate));
			date_text.setTextColor(Color.BLACK);
		}
	}
	
	private void returnActivity(int state){
		
		// State 0 (cancel) skips validation and setResult, so the caller receives the default
		// cancelled result; 1 saves and 2 deletes.
		if(state != 0){
			
			// A null date is only possible when no "date" extra arrived and no date was picked.
			if(date == null){
				Toast.makeText(this, "날짜를 입력해 주세요.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			String speaking_level_text = speaking_level.getText().toString().trim();
			String speaking_score_text = speaking_score.getText().toString().trim();
			String writing_level_text = writing_level.getText().toString().trim();
			String writing_score_text = writing_score.getText().toString().trim();
			
			// Checks stop at the first empty field, so only one message is shown per attempt and
			// nothing is returned.
			if(speaking_level_text.equals("")){
				Toast.makeText(this, "Speaking Level을 입력해 주세요.", Toast.LENGTH_SHORT).show();
				return;
			}
			if(speaking_score_text.equals("")){
				Toast.makeText(this, "Speaking Score를 입력해 주세요.", Toast.LENGTH_SHORT).show();
				return;
			}
			if(writing_level_text.equals("")){
				Toast.makeText(this, "Writing Level을 입력해 주세요.", Toast.LENGTH_SHORT).show();
				return;
			}
			if(writing_score_text.equals("")){
				Toast.makeText(this, "Writing Score를 입력해 주세요.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			
			if(speaking_level_text.length() < 1) speaking_level_text = "-";
			if(speaking_score_text.length() < 1) speaking_score_text = "-";
			if(writing_level_text.length() < 1) writing_level_text = "-";
			if(writing_score_text.length() < 1) writing_score_text = "-";
			
			intent.putExtra("date", date);
			intent.putExtra("speaking_level", speaking_level_text);
			intent.putExtra("speaking_score", speaking_score_text);
			intent.putExtra("writing_level", writing_level_text);
			intent.putExtra("writing_score", writing_score_text);
			// Sends the date the form was opened with alongside the possibly changed "date", so
			// the caller gets both.
			if(TYPE == 1) intent.putExtra("initdate", initDate);
			// Delete goes through the same validation as save, so it also needs a date and all
			// four fields filled.
			if(state == 2) intent.putExtra("delete", true);
			
			setResult(Activity.RESULT_OK, intent);
		}
		
		finish();
	}
	
	
	
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.change_button:
			returnActivity(1);
			break;
			
		case R.id.delete_button:
			// Deletion first asks for confirmation; only the positive button calls
			// returnActivity(2), and the negative button just closes the alert.
			AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
			alert.setMessage("해당 성적을 삭제하시겠습니까?");
			alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					returnActivity(2);
				}
			});
			alert.setNegativeButton("취소", null);
			alert.show();
			break;
			
		case R.id.cancel_button:
			returnActivity(0);
			break;
			
		case R.id.date_text:
			
			// This local intent shadows the field; request code 0 matches the case handled in
			// onActivityResult.
			Intent intent = new Intent(this, DatePickerDialog.class);
			intent.putExtra("type", TYPE);
			intent.putExtra("initDate", initDate);
			startActivityForResult(intent, 0);
			
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any non-OK result, such as the picker being backed out of, leaves the current date
		// unchanged.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 0: //날짜선택 완료
				date = intent.getStringExtra("date");
				date_text.setText(YBMUtil.makeToeicDay(date));
				date_text.setTextColor(Color.BLACK);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
}
