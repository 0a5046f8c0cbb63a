/*
 * onCreate sets the picker to initDate, or to today when initDate is missing or shorter than eight
 * characters. Either button finishes the activity: OK with the picked date, the other with
 * RESULT_CANCELED.
 */
package com.PelmeRa.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;

import com.PelmeRa.ETSbook.R;

import java.util.Calendar;

/**
 * Popup-style date picker for the score input dialogs. Extras: "type" (0 new entry, 1 edit) and
 * "initDate" (yyyyMMdd, or null for today). On OK it returns RESULT_OK with "date" as yyyyMMdd.
 */
public class DatePickerDialog extends Activity implements View.OnClickListener {

	private DatePicker picker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.date_picker_layout);

		picker = (DatePicker) findViewById(R.id.date_picker);
		Calendar cal = Calendar.getInstance();
		String initDate = getIntent().getStringExtra("initDate");
		if (initDate != null && initDate.length() >= 8) {
			// Calendar months are zero-based, so the middle two digits lose one: "MM" of 03
			// becomes month index 2. Non-digit characters make parseInt throw
			// NumberFormatException inside onCreate.
			cal.set(Integer.parseInt(initDate.substring(0, 4)), Integer.parseInt(initDate.substring(4, 6)) - 1,
					Integer.parseInt(initDate.substring(6, 8)));
		}
		picker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

		findViewById(R.id.ok_button).setOnClickListener(this);
		findViewById(R.id.cancel_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ok_button) {
			Intent data = new Intent();
			// getMonth is zero-based, so one is added back. %02d pads, so month index 2 and day 5
			// give "0305" after the four-digit year.
			data.putExtra("date", String.format("%04d%02d%02d", picker.getYear(), picker.getMonth() + 1,
					picker.getDayOfMonth()));
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
