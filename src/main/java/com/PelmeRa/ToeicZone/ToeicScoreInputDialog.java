/*
 * Dialog-style screen for entering a new score (the "type" extra is 0) or editing an existing one
 * (any other value, prefilled from the "lc", "rc" and "date" extras). A TextWatcher on the LC and
 * RC fields keeps the total label equal to their sum. Save and delete write date, lc, rc and
 * total, plus initdate or a delete flag, into the launching intent and return it with RESULT_OK,
 * while cancel finishes without a result. Tapping the date opens DatePickerDialog, whose reply on
 * request code 0 replaces the date.
 */
package com.PelmeRa.ToeicZone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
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

public class ToeicScoreInputDialog extends BaseActivity implements OnClickListener{
	private EditText lc_edit, rc_edit;
	private TextView date_text, total_text;
	private Intent intent;
	/**
	 * 0 means a new entry; init() treats every other value as an edit, while returnActivity adds
	 * initdate only when it is exactly 1.
	 */
	private int TYPE;
	private String initDate;
	/**
	 * Date as year, two-digit month and two-digit day concatenated; only a null value blocks
	 * saving.
	 */
	private String date = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.toeic_score_input_layout);
		
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		intent = getIntent();
		TYPE = intent.getIntExtra("type", 0);
		
		init();
	}
	

	
	@Override
	public void onResume() {
		super.onResume();
		FCMAnalytics.FCMDefaultScreenView(this, "토익존_성적관리_성적등록");
	}



	private void init(){
		
		lc_edit = (EditText)findViewById(R.id.lc_edittext);
		lc_edit.addTextChangedListener(watcher);
		rc_edit = (EditText)findViewById(R.id.rc_edittext);
		rc_edit.addTextChangedListener(watcher);
		total_text = (TextView)findViewById(R.id.total_text);
		
		((Button)findViewById(R.id.cancel_button)).setOnClickListener(this); //취소
		Button delete = (Button)findViewById(R.id.delete_button); //삭제
		delete.setOnClickListener(this);
		Button change = (Button)findViewById(R.id.change_button); //수정
		change.setOnClickListener(this);
		date_text = (TextView)findViewById(R.id.date_text);
		date_text.setOnClickListener(this);
		
		if(TYPE == 0){ //입력일 때
			delete.setVisibility(View.GONE);
			change.setBackgroundResource(R.drawable.selector_toeiczone_popup_save);
			findViewById(R.id.top_image).setBackgroundResource(R.drawable.toeiczone_popup_text2);
			
			// Month and day are zero-padded, so month 3 becomes "03" and day 7 becomes "07",
			// keeping the stored string eight digits long.
			Calendar cal = Calendar.getInstance();
			String year = String.valueOf(cal.get(Calendar.YEAR));
			String month = "";
			int nMonth = cal.get(Calendar.MONTH) + 1;
			if(nMonth < 10)month = "0" + nMonth;
			else month = String.valueOf(nMonth);
			GregorianCalendar cd = new GregorianCalendar();
			String day = "";
			int nDay = cd.get(Calendar.DAY_OF_MONTH);
			if(nDay < 10) day = "0" + nDay;
			else day = String.valueOf(nDay);
			// The padded parts are parsed back to ints for YBMUtil.getWeekday, and the weekday
			// text from getWeek is appended to the displayed date.
			int temp = YBMUtil.getWeekday(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
			String week = YBMUtil.getWeek(temp);
			date = year+month+day; // 입력시 임시저장되는 날짜
			date_text.setText(year+"."+month+"."+day+week);
			date_text.setTextColor(Color.BLACK);
		}
		else{ //수정일 때
			lc_edit.setText(intent.getStringExtra("lc")); //LC점수
			rc_edit.setText(intent.getStringExtra("rc")); //RC점수
			initDate = intent.getStringExtra("date");
			date = initDate; //초기 날짜
			date_text.setText(YBMUtil.makeToeicDay(initDate));
			date_text.setTextColor(Color.BLACK);
		}
		
	} //init
	
	/**
	 * Only type 0 skips validation and the result; types 1 and 2 both validate and return the same
	 * extras.
	 */
	private void returnActivity(int type){ //type - (0)취소/백넘어감, (1)저장, (2)삭제
		if(type != 0){
			String lcs;
			String rcs, total;
			
			Log.i("ToeicScoreInput", date);
			// The date is checked before the scores, then LC before RC, and the first missing
			// value shows its toast and keeps the dialog open.
			if(date == null){
				Toast.makeText(this, "날짜를 입력해 주세요." , Toast.LENGTH_SHORT).show();
				return;
			}
			lcs = lc_edit.getText().toString().trim();
			rcs = rc_edit.getText().toString().trim();
			total = total_text.getText().toString().trim();
			
			if(lcs.equals("")){
				Toast.makeText(this, "LC점수를 입력해 주세요." , Toast.LENGTH_SHORT).show();
				return;
			}
			else if(rcs.equals("")){
				Toast.makeText(this, "RC점수를 입력해 주세요." , Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(lcs.length() < 0){ //LC점수
				lcs = "0";
			}
			if(rcs.length() < 0){ //RC점수
				rcs = "0";
			}
			
			if(total.length() < 0){ //총점
				total = "0";
			}

			// The extras go into the intent received from getIntent, so the result also carries
			// whatever extras the caller sent in.
			intent.putExtra("date", date);
			intent.putExtra("lc", lcs);
			intent.putExtra("rc", rcs);
			intent.putExtra("total", total);

			// In edit mode the starting date goes back as initdate alongside the possibly changed
			// date.
			if(TYPE == 1){ //수정일 때
				intent.putExtra("initdate", initDate);
			}
			// The delete flag is added only for type 2, which is reached only through the
			// confirmation dialog, and the delete button is hidden in input mode.
			if(type == 2){ // 삭제일 때
				intent.putExtra("delete", true);
			}
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){	
		case R.id.cancel_button: //취소, 백넘어감
			returnActivity(0);
			break;
		case R.id.delete_button: //삭제
			AlertDialog.Builder build = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
			build.setMessage("해당 성적을 삭제하시겠습니까?");
			build.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					returnActivity(2); //삭제 결과 반환
				}
			});
			build.setNegativeButton("취소", null);
			build.show();
			break;
		case R.id.change_button: //수정 또는 저장 결과 반환
			returnActivity(1);
			break;
		case R.id.date_text: //날짜 클릭시(달력뜸)
			// The picker receives the mode and the starting date; initDate is still null in input
			// mode.
			Intent i = new Intent(this, DatePickerDialog.class);
			i.putExtra("type", TYPE);
			i.putExtra("initDate", initDate);
			this.startActivityForResult(i, 0);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 0 is handled, and a cancelled picker leaves date and its label unchanged.
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case 0: //달력 응답
				date = data.getStringExtra("date");
				date_text.setText(YBMUtil.makeToeicDay(date));
				date_text.setTextColor(Color.BLACK);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * One watcher serves both fields and recomputes from both on every change, with an empty field
	 * counting as 0; LC "350" with RC empty shows 350, and typing RC "400" then shows 750.
	 */
	private TextWatcher watcher = new TextWatcher() {
			String lc, rc;
			int total = 0;
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			rc = rc_edit.getText().toString().trim();
			lc = lc_edit.getText().toString().trim();
			
			total = (rc.length() > 0 ? Integer.parseInt(rc) : 0) + 
					(lc.length() > 0 ? Integer.parseInt(lc) : 0);
			
			total_text.setText(String.valueOf(total));
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
}
