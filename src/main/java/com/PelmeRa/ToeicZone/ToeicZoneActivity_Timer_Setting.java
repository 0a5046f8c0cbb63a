/*
 * Lets the user edit per-part minute allotments for a timer and returns them to the caller as an
 * activity result. The caller passes a "type" int and a "time" int array; init fills three edit
 * fields from array slots 2 to 4 and shows slot 0 as the total. One shared TextWatcher recomputes
 * a live total from slot 1 plus the three fields on every edit. Save validates the fields, writes
 * them back into the same array, recomputes slot 0 and returns the array on the launching intent
 * with RESULT_OK, while cancel finishes without setting a result.
 */
package com.PelmeRa.ToeicZone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.PelmeRa.ETSbook.R;

public class ToeicZoneActivity_Timer_Setting extends Activity implements View.OnClickListener{
	/**
	 * Read from the "type" extra with a default of 2; in onClick, 1 selects the smaller reset
	 * values and any other value selects the larger ones.
	 */
	private int TYPE;
	/**
	 * Kept so that returnActivity can send the edited array back on the same intent.
	 */
	private Intent intent;
	private EditText part5, part6, part7;
	private TextView total_text;
	// index 0: total, 1: base minutes, 2~4: parts 5~7
	private int[] minuteList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.toeic_timer_setting_layout);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		init();
	}
	
	private void init(){
		intent = getIntent();
		TYPE = intent.getIntExtra("type", 2);
		// The caller's array is edited in place and returned, and it needs at least five entries
		// because indices 0 to 4 are read.
		minuteList = intent.getIntArrayExtra("time");
		
		((TextView) findViewById(R.id.title_text)).setText(intent.getIntExtra("type", 2)==2?"RC 타이머 설정(200문제)":"RC 타이머 설정(100문제)");
		
		part5 = (EditText)findViewById(R.id.part5_edit);
		part5.setText(String.valueOf(minuteList[2]));
		// Each watcher is attached after its field's initial setText, so filling the fields does
		// not recompute the total; the starting total comes from slot 0 instead.
		part5.addTextChangedListener(watcher);
		part6 = (EditText)findViewById(R.id.part6_edit);
		part6.setText(String.valueOf(minuteList[3]));
		part6.addTextChangedListener(watcher);
		part7 = (EditText)findViewById(R.id.part7_edit);
		part7.setText(String.valueOf(minuteList[4]));
		part7.addTextChangedListener(watcher);
		total_text = (TextView)findViewById(R.id.total_text);
		total_text.setText(String.valueOf(minuteList[0])+"분");
		
		findViewById(R.id.initialize_button).setOnClickListener(this);
		findViewById(R.id.save_button).setOnClickListener(this);
		findViewById(R.id.cancel_button).setOnClickListener(this);
	}
	
	private void returnActivity(){
		String minute5 = part5.getText().toString().trim();
		String minute6 = part6.getText().toString().trim();
		String minute7 = part7.getText().toString().trim();
		
		// A blank field aborts the save with a toast, and no result is set.
		if("".equals(minute5) || "".equals(minute6) || "".equals(minute7)){
			Toast.makeText(this, "시간을 입력해 주세요.", Toast.LENGTH_SHORT).show();
			
			return ;
		}
		// The parsed values are stored before the range check, so a save rejected for a value over
		// 75 still leaves them in minuteList.
		minuteList[2] = Integer.parseInt(minute5);
		minuteList[3] = Integer.parseInt(minute6);
		minuteList[4] = Integer.parseInt(minute7);
		
		if(minuteList[2] > 75 || minuteList[3] > 75 || minuteList[4] > 75){
			Toast.makeText(this, "0~75 범위의 값을 입력해 주세요.", Toast.LENGTH_SHORT).show();
			return ;
		}
		// The total is the base plus the three parts; for example, base 10 with parts 20, 7 and 48
		// stores 85.
		minuteList[0] = minuteList[1] + minuteList[2] + minuteList[3] + minuteList[4];
		intent.putExtra("time", minuteList);
		setResult(RESULT_OK, intent); 
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Reset only rewrites the fields, and each setText fires the watcher so the shown total
		// follows; nothing is stored until save.
		case R.id.initialize_button:
			if(TYPE == 1){
				part5.setText("10");	
				part6.setText("3");	
				part7.setText("24");	
			}else{
				part5.setText("20");	
				part6.setText("7");	
				part7.setText("48");	
			}
			break;
		case R.id.save_button:
			returnActivity();
			break;
		case R.id.cancel_button:
			finish();
			break;
		}
	}
	
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The sum starts from the base in slot 1, and all three fields are re-read on every
			// change, whichever one was edited.
			int sum = minuteList[1];
			String minute5 = part5.getText().toString().trim();
			String minute6 = part6.getText().toString().trim();
			String minute7 = part7.getText().toString().trim();
			
			// A blank field counts as zero; a value over 75 shows a toast and returns before the
			// total is updated, so the previous total stays on screen.
			if("".equals(minute5)){
			}else if(Integer.parseInt(minute5) > 75){
				Toast.makeText(ToeicZoneActivity_Timer_Setting.this, "0~75 범위의 값을 입력해 주세요.", Toast.LENGTH_SHORT).show();
				return ;
			}else{
				sum += Integer.parseInt(minute5);
			}
			
			if("".equals(minute6)){
			}else if(Integer.parseInt(minute6) > 75){
				Toast.makeText(ToeicZoneActivity_Timer_Setting.this, "0~75 범위의 값을 입력해 주세요.", Toast.LENGTH_SHORT).show();
				return ;
			}else{
				sum += Integer.parseInt(minute6);
			}
			
			if("".equals(minute7)){
			}else if(Integer.parseInt(minute7) > 75){
				Toast.makeText(ToeicZoneActivity_Timer_Setting.this, "0~75 범위의 값을 입력해 주세요.", Toast.LENGTH_SHORT).show();
				return ;
			}else{
				sum += Integer.parseInt(minute7);
			}
			
			total_text.setText(String.valueOf(sum) + "분");
		}
	};

}
