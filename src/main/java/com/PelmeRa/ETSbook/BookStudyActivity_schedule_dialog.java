/*
 * Shows one day's study goals from the extras sent by BookStudyActivity_schedule and returns a
 * completion state to it. init joins the non-null goal texts into one line each. OK returns state
 * 1 and cancel returns 0, both as RESULT_OK on the launch intent so the caller also gets the day
 * back. Close finishes with no result.
 */
package com.PelmeRa.ETSbook;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.PelmeRa.utils.BaseActivity;

public class BookStudyActivity_schedule_dialog extends BaseActivity implements View.OnClickListener 
{
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.book_study_schedule_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		init();
	}
	
	private void init()
	{
		intent = getIntent();

		String[] sArr = new String[5];
		sArr[0] = intent.getStringExtra("schedule1");
		sArr[1] = intent.getStringExtra("schedule2");
		sArr[2] = intent.getStringExtra("schedule3");
		sArr[3] = intent.getStringExtra("schedule4");
		sArr[4] = intent.getStringExtra("schedule5");
		
		StringBuilder sb = new StringBuilder("");
		int length = sArr.length;
		for(int i=0 ; i<length ; i++)
		{
			if(sArr[i]!=null)
			{
				// A text starting with * is shown as is, and any other gets a "- " prefix. For
				// example, "*Review" stays unchanged while "Part 1" becomes "- Part 1". A newline
				// follows each non-null text except the fifth.
				if(sArr[i].substring(0, 1).equals("*"))
				{
					sb.append(sArr[i]);
				}
				else
				{
					sb.append("- ").append(sArr[i]);
				}
				if(i<length-1)
					sb.append("\n");
			}
		}
		
		TextView day_text = (TextView)findViewById(R.id.day_text);
		// The day defaults to 0 when the extra is missing.
		day_text.setText("Day"+intent.getIntExtra("day", 0)+" "+"학습목표");
		
		TextView schedule_text = (TextView)findViewById(R.id.schedule_text);
		schedule_text.setText(sb);
		
		Button close_button = (Button)findViewById(R.id.close_button);
		close_button.setOnClickListener(this);
		
		Button ok_button = (Button)findViewById(R.id.ok_button);
		ok_button.setOnClickListener(this);
		
		Button cancel_button = (Button)findViewById(R.id.cancel_button);
		cancel_button.setOnClickListener(this);
	}
	
	/**
	 * Reuses the launch intent so the day extra rides back with state, which the caller needs to
	 * pick the row to update.
	 */
	private void finishPOPUP(int state)
	{
		intent.putExtra("state", state);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.close_button:
				finish();
				break;
			case R.id.ok_button:
				finishPOPUP(1);
				break;
			case R.id.cancel_button:
				finishPOPUP(0);
				break;
		}
	}

	
}
