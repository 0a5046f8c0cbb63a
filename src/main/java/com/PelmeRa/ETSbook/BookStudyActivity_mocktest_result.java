/*
 * Shows a mock-test answer sheet: for each test part, a grid of question numbers and the user's
 * answers, colored by whether each answer equals the correct one. The starting intent supplies the
 * parallel arrays correct, answer and q_number, plus a flag that chooses between two part boundary
 * tables. makeResultTable works out which parts the question set covers, builds one Report with a
 * pre-inflated row per question, and sizes each grid's height from its row count. GridAdapter then
 * returns those prebuilt rows.
 */
package com.PelmeRa.ETSbook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.YBMUtil;

import java.util.ArrayList;

public class BookStudyActivity_mocktest_result extends BaseActivity implements View.OnClickListener{
	
	private String correct[];
	private String answer[];
	
	private int q_number[];
	
	/**
	 * Index boundaries per part: part k+1 covers indices partCount[k] to partCount[k+1]-1, so
	 * under this table part 1 is indices 0 to 9, and the last entry closes part 7.
	 */
	private int[] partCount 	= {0,10,40,70,100,140,152,200};
	private int[] new_partCount = {0,6, 31,70,100,130,146,200};
	
	private boolean isNewToeic = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer_sheet_layout);		
		
		init();
		
        Handler handler = new Handler(){
        	@Override
        	public void handleMessage(Message msg) {
        		ScrollView sv = (ScrollView) findViewById(R.id.scrollview);
            	sv.scrollTo(0, 0);
        		super.handleMessage(msg);
        	}
        };
        // Posted 200 ms ahead, so the scroll to the top runs after onCreate has returned and
        // makeResultTable has filled the grids.
        handler.sendEmptyMessageDelayed(0,200);
        
        makeResultTable();
	}
	
	

	private GridView[] gridview = new GridView[7];
	@SuppressWarnings("unchecked")
	private ArrayList<Report>[] list = new ArrayList[7];
	
	
	
	private void init(){
		Intent intent = getIntent();
		correct = intent.getStringArrayExtra("correct");
		answer = intent.getStringArrayExtra("answer");
		q_number= intent.getIntArrayExtra("q_number");
		isNewToeic = intent.getBooleanExtra("isNewToeic", false);
		if(isNewToeic)
			partCount = new_partCount;
		
		((Button)findViewById(R.id.back_button)).setOnClickListener(this);
		((TextView)findViewById(R.id.title_text)).setText(intent.getIntExtra("title", 1)+"회 모의고사 정오답 결과");
		
		gridview[0] = (GridView)findViewById(R.id.part1_grid);
		gridview[1] = (GridView)findViewById(R.id.part2_grid);
		gridview[2] = (GridView)findViewById(R.id.part3_grid);
		gridview[3] = (GridView)findViewById(R.id.part4_grid);
		gridview[4] = (GridView)findViewById(R.id.part5_grid);
		gridview[5] = (GridView)findViewById(R.id.part6_grid);
		gridview[6] = (GridView)findViewById(R.id.part7_grid);		
	}
	
	//type 0:Part 1~7, 1:Part 1~4, 2:Part 5~7, 3:Part 7, 4:Part 5,6
	private void makeResultTable() {
		LayoutInflater inflater = LayoutInflater.from(this);
		
		int t = 0;
		int count = q_number.length;
		
		// A 100-question set is a half test: the first four parts when its first number is below
		// 100, the last three otherwise. With the first table, a set starting at 153 is past
		// partCount[6]=152 and is part 7 only, a set ending at 152 is parts 5 and 6, and anything
		// else stays t=0, the full test.
		if(count==100){
			if(q_number[0]<100)		//Part 1,2,3,4
				t = 1;
			else					//Part 5,6,7
				t = 2;
		}else if(q_number[0]>partCount[6]){	//Part 7
			t = 3;
		}else if(q_number[count-1]==partCount[6]){	//Part 5,6
			t = 4;
		}
			
		
		for(int k=0; k<gridview.length;k++){
			list[k] = new ArrayList<Report>();
			
			int flag = 0;
			// Parts outside the chosen set keep an empty list and a grid that is never made
			// visible here.
			if(t==1 && k>3)
				continue;
			if(t==2 && k<4)
				continue;
			if(t==3 && k<6)
				continue;
			if(t==4 && k<4)
				continue;
			if(t==4 && k>=6)
				break;
			
			// flag turns the absolute index i into a position in q_number, answer and correct.
			// Half-test sets start at 100 and the part 7 set at partCount[6], so i=partCount[6] with t=3 gives 0.
			for(int i=partCount[k];i<partCount[k+1];i++){
				// Example for t=4: part 5 starts at i=100, so flag is 0 and the row shows
				// q_number[0].
				if(t==2 || t==4)
					flag = i-100;
				else
					flag = i;
				
				if(t==3)
					flag = i-partCount[6];
				
				LinearLayout row = (LinearLayout)inflater.inflate(R.layout.answer_sheet_row, null);
				ImageView img = null;
				
				((TextView)row.findViewById(R.id.q_number_text)).setText("Q."+q_number[flag]);
								
				// A part's header image is made visible when the question with its listed opening
				// number is reached.
				switch(q_number[flag]){
				case 1:
					img = (ImageView) findViewById(R.id.part1_img);
					img.setVisibility(View.VISIBLE);
					break;
				case 11:
					img = (ImageView) findViewById(R.id.part2_img);
					img.setVisibility(View.VISIBLE);
					break;
				case 41:
					img = (ImageView) findViewById(R.id.part3_img);
					img.setVisibility(View.VISIBLE);
					break;
				case 71:
					img = (ImageView) findViewById(R.id.part4_img);
					img.setVisibility(View.VISIBLE);
					break;
				case 101:
					img = (ImageView) findViewById(R.id.part5_img);
					img.setVisibility(View.VISIBLE);
					break;
				case 141:
					img = (ImageView) findViewById(R.id.part6_img);
					img.setVisibility(View.VISIBLE);
					break;
				case 153:
					img = (ImageView) findViewById(R.id.part7_img);
					img.setVisibility(View.VISIBLE);
					break;
				}				
				
				Report report = new Report();
				report.view = row;
				report.answer = answer[flag];
				report.correct = correct[flag];
				report.q_number = q_number[flag];
				list[k].add(report);
			}
			
			// Each grid gets its own adapter bound to part index k, so it reads only list[k].
			gridview[k].setAdapter(new GridAdapter(k));
			gridview[k].setVisibility(View.VISIBLE);
			
			int row = 0;
			// Rows assume five questions per grid row, rounded up, and a display width over 1000
			// adds about half again. Example: 30 questions give 6 rows on a narrow screen and
			// 6+3=9 on a wide one; 12 questions give 3, or 3+2=5 when wide.
			if((partCount[k+1]-partCount[k])%5==0){
				if(YBMUtil.getDisplayWidth(this)>1000){
					row = (partCount[k+1]-partCount[k])/5;
					if(row %2==0)
						row += Math.round(((partCount[k+1]-partCount[k])/5)/2);
					else
						row += Math.round(((partCount[k+1]-partCount[k])/5+1)/2);					
				}else
					row = (partCount[k+1]-partCount[k])/5;
			}else{
				if(YBMUtil.getDisplayWidth(this)>1000){
					row = (partCount[k+1]-partCount[k])/5+1;
					if(row %2==0)
						row += Math.round(((partCount[k+1]-partCount[k])/5+1)/2);
					else
						row += Math.round(((partCount[k+1]-partCount[k])/5+2)/2);					
				}
				else 
					row = (partCount[k+1]-partCount[k])/5+1;
			}
			
			// Row height steps up with display width: 100 by default, 140 above 600, 180 from
			// 1440; for example, 6 rows at 140 make a grid 840 high.
			int viewHeight = 100;
			
			if(YBMUtil.getDisplayWidth(this)>600){
				viewHeight = 140;
			}
			if(YBMUtil.getDisplayWidth(this)>=1440){
				viewHeight = 180;
			}
			
			if(YBMUtil.getDisplayWidth(this)>1000){
			}
			
			gridview[k].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, row*viewHeight));
		}
		
	}

	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_button:
			finish();
			// The slide-down exit animation is applied right after finish.
			overridePendingTransition(0, R.anim.slide_out_down);
			break;
		}
	}

	
	/**
	 * view is the row inflated in makeResultTable; the two TextViews are looked up on first
	 * display in getView and cached here.
	 */
	class Report {
		int q_number;
		View view;
		String correct;
		String answer;
		TextView q_number_text;
		TextView answer_text;
	}
	
	private class GridAdapter extends BaseAdapter {		
		
		int part = 0;
		
		public  GridAdapter(int part){
			this.part = part; 
		}

		@Override
		public int getCount() {
			return list[part].size();
		}

		@Override
		public Object getItem(int position) {
			return list[part].get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Report report = list[part].get(position);
			// Each Report keeps its pre-inflated row. That row is always used, and its TextViews
			// are cached on the Report on first use.
			convertView = report.view;
			if(report.q_number_text==null){
				report.q_number_text = (TextView)convertView.findViewById(R.id.q_number_text);
				report.answer_text = (TextView)convertView.findViewById(R.id.answer_text);
			}
			
			report.q_number_text.setText("Q. "+report.q_number);
			report.answer_text.setText(report.answer);
			
			// An exact string match between answer and correct picks the first color; any mismatch
			// picks the second.
			if(report.answer.equals(report.correct)){
				report.answer_text.setTextColor(0xFF213CDE);
			}else{
				report.answer_text.setTextColor(0xFFDE2121);
			}
			
			return convertView;
		}
	}
}
