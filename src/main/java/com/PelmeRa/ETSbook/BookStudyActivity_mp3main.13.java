package com.PelmeRa.ETSbook;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.YBMUtil;

/**
 * Activity listing mp3 folders for three books. Row i of each list is backed by folder <root>i/
 * and by url[i] for its download.
 */
public class BookStudyActivity_mp3main extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
	/**
	 * Index of the row to highlight. It is compared against raw row positions, so divider and
	 * heading rows count too.
	 */
	private int				currentPlayIndex;

	private LinearLayout	part_container;

	/**
	 * Each list builder reloads this before making its rows. Download listeners read url[index]
	 * from this field when clicked, so it needs at least as many entries as the list on screen.
	 */
	private String[]		url;
	
	//////////////////////////////////////////////////////////////
	//ETS 스피킹
	//아웃플로우 12회
	//ETS_SPEAKING_OUTFLOW_12_PATH
	//숏어택
	//ETS_SPEAKING_SHORT_ATTACK_PATH
	
	/////////////////////////////////////////////////////////////
	//ETS 1000 TEST
	//ets_1000_test_vol2_lc
	//ETS_LC_TEST_1000_2_PATH;
	
	
	
	private String ETS_SPEAKING_OUTFLOW_12_PATH;
	private String ETS_SPEAKING_SHORT_ATTACK_PATH;
	private String ETS_LC_TEST_1000_2_PATH;
	//////////////////////////////////////////////////////////////////
	private String OLD_ETS_SPEAKING_OUTFLOW_12_PATH;
	private String OLD_ETS_SPEAKING_SHORT_ATTACK_PATH;
	private String OLD_ETS_LC_TEST_1000_2_PATH;
	//////////////////////////////////////////////////////////////
	
	
	
	private void setEtsSpeakingOutflow12()
	{
		// Builds the Speaking Outflow list. Clearing first keeps child positions equal to row
		// indexes, which the play listeners rely on through getChildAt(index).
		part_container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(BookStudyActivity_mp3main.this);
		
		url = getResources().getStringArray(R.array.ets_speaking_outflow_12_mp3_url);
		// Must stay the same length as part_txt, because the loop runs over this array and indexes
		// part_txt with the same i. Entry 12 is 0 with an empty label: a black divider between
		// Questions (0-11) and Responses (13-24). So "Test 1 Responses" lives in folder 13.
		final int[] fileSize = { 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 0, 11, 11, 
				11, 11, 11, 11, 11, 11, 11, 11, 11, 11};
		final String[] part_txt = { "Test 1 Questions", "Test 2 Questions", "Test 3 Questions", "Test 4 Questions", "Test 5 Questions", 
				"Test 6 Questions", "Test 7 Questions", "Test 8 Questions", "Test 9 Questions", "Test 10 Questions", 
				"Test 11 Questions", "Test 12 Questions", "", "Test 1 Responses", "Test 2 Responses", 
				"Test 3 Responses", "Test 4 Responses", "Test 5 Responses", "Test 6 Responses",  "Test 7 Responses", 
				"Test 8 Responses", "Test 9 Responses", "Test 10 Responses", "Test 11 Responses", "Test 12 Responses"};

		int i_size = fileSize.length;
		
		for (int i=0; i< i_size; i++)
		{
			final String filePath = ETS_SPEAKING_OUTFLOW_12_PATH+i+"/";
			final int index = i;
			// fileSize[i] is handed to fileCheck together with the folder path.
			boolean file_exist = fileCheck(filePath, fileSize[i]);
			// 리스트 row 생성
			RelativeLayout row = (RelativeLayout)inflater.inflate(R.layout.mp3_row, null);
			// 현재 재생중인 폴더면 선택 배경으로 바꿔줌
			if (currentPlayIndex == i) 
				row.setBackgroundResource(R.drawable.mp3_list_row_select);
			TextView text = (TextView)row.findViewById(R.id.part_text);
			text.setTypeface(mTypeface);
			text.setText(part_txt[i]);
			
			// An empty label marks a divider row. It is drawn black and has no each_listen,
			// whatever the file check returns.
			if(part_txt[i].equals(""))
			{
				text.setTextColor(getResources().getColor(R.color.white));
				RelativeLayout back_layout = (RelativeLayout)row.findViewById(R.id.row_back);
				back_layout.setBackgroundColor(getResources().getColor(R.color.black));
				Button download_btn = (Button)row.findViewById(R.id.each_listen);
				download_btn.setVisibility(View.GONE);
			}
			// dot 숨김
			ImageView dot = (ImageView)row.findViewById(R.id.dot_image);
			dot.setVisibility(View.INVISIBLE);
			
			// 파일이 존재할 경우
			if (file_exist && !text.getText().toString().equals("")) {
				// 전체재생버튼
				Button all = (Button)row.findViewById(R.id.all_listen);
				all.setOnClickListener(new OnClickListener() {
					public void onClick(View v){
						// 듣기 눌러치면 모든 재생중인 플레이어는 멈춘다.
						playerStop();
						// 모든 파일 플레이
						startAllPlay(filePath);
						// 현재 재생중인 파트 배경
						setCurrentPlayBG(index, filePath);
					}
				});
				// 부분재생버튼
				Button part = (Button)row.findViewById(R.id.each_listen);
				
				part.setOnClickListener(new OnClickListener() {
					public void onClick(View v){
						playerStop();
						// The label is read back from the child at this position, so
						// part_container must hold only these rows, in order.
						goEachListening(48, index, ((TextView)part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString());
						setCurrentPlayBG(index, filePath);
					}
				});
			}
			else// 파일이 없을 경우
			{
				// With the preference at 1, a missing folder is looked for under the old root
				// before a download is offered.
				if(YBMUtil.getPrefs(getSharedPreferences("store", Activity.MODE_PRIVATE), "value", -1) == 1)
				{
					final String old_filePath = OLD_ETS_SPEAKING_OUTFLOW_12_PATH+i+"/";
					boolean old_file_exist = fileCheck(old_filePath, fileSize[i]);
					if(old_file_exist)
					{
						 // 전체재생버튼
						Button all = (Button)row.findViewById(R.id.all_listen);
						all.setOnClickListener(new OnClickListener() {
							public void onClick(View v){
								// 듣기 눌러치면 모든 재생중인 플레이어는 멈춘다.
								playerStop();
								// 모든 파일 플레이
								startAllPlay(old_filePath);
								// 현재 재생중인 파트 배경
								setCurrentPlayBG(index, old_filePath);
							}
						});
						// 부분재생버튼
						Button part = (Button)row.findViewById(R.id.each_listen);
						
						part.setOnClickListener(new OnClickListener() {
							public void onClick(View v){
								playerStop();
								goEachListening(48, index, ((TextView)part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString());
								setCurrentPlayBG(index, old_filePath);
							}
						});
						 
						
					}
					else
					{
						Button all = (Button)row.findViewById(R.id.all_listen);
						all.setVisibility(View.GONE);
						// Only fileSize decides here. Divider rows already lost each_listen above.
						if(fileSize[i] != 0)
						{
							Button part = (Button)row.findViewById(R.id.each_listen);
							part.setBackgroundResource(R.drawable.selector_mp3_file_down);
							
							part.setOnClickListener(new OnClickListener() {
								public void onClick(View v){
									// Downloads always target the current root as temp.zip, even
									// when the old root was consulted.
									showDownloadDialog(url[index], filePath, "temp.zip");
								}
							});
						}
						else
						{
							Button part = (Button)row.findViewById(R.id.each_listen);
							part.setVisibility(View.GONE);
						}
					}
					
				}
				else
				{
					Button all = (Button)row.findViewById(R.id.all_listen);
					all.setVisibility(View.GONE);
					
					
					// Rows with size 0 or an empty label get the black divider style instead of a
					// download button.
					if(fileSize[i] != 0 && !text.getText().toString().equals("") )
					{
						Button part = (Button)row.findViewById(R.id.each_listen);
						part.setBackgroundResource(R.drawable.selector_mp3_file_down);
						
						part.setOnClickListener(new OnClickListener() {
							public void onClick(View v){
								showDownloadDialog(url[index], filePath, "temp.zip");
							}
						});
					}
					else
					{
						text.setTextColor(getResources().getColor(R.color.white));
						RelativeLayout back_layout = (RelativeLayout)row.findViewById(R.id.row_back);
						back_layout.setBackgroundColor(getResources().getColor(R.color.black));
						Button download_btn = (Button)row.findViewById(R.id.each_listen);
						download_btn.setVisibility(View.GONE);
					}
				}
			}
			
			part_container.addView(row);
		}
	}
	
	private void setEtsSpeakingShortAttack()
	{
		// Builds the Speaking Short Attack list with the same row rules as the Outflow list.
		part_container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(BookStudyActivity_mp3main.this);
		
		url = getResources().getStringArray(R.array.ets_speaking_short_attack_mp3_url);
		// Zero entries are heading rows such as "ETS Final Test 1", plus the blank row at 24. None
		// of them gets a download. Folder numbers count these rows, so "Appendix" is folder 25.
		// Keep the length equal to part_txt (26).
		final int[] fileSize = { 21, 19, 20, 25, 26, 22, 0, 8, 33, 0, 11, 11,
				0, 11, 11, 0, 11, 11, 0, 11, 11, 0, 11, 11, 0, 9};
		final String[] part_txt = { "Part1", "Part2", "Part3", "Part4", "Part5", "Part6", "수험자 답변 및 ETS 평가",
					"- 기출문제", "- 수험자 답변", "ETS Final Test 1", "Question", "Response", "ETS Final Test 2", 
				"Question", "Response", "ETS Final Test 3", "Question", "Response", 
				"ETS Final Test 4", "Question", "Response",  "ETS Final Test 5", 
				"Question", "Response", "","Appendix"};

		int i_size = fileSize.length;
		
		for (int i=0; i< i_size; i++)
		{
			final String filePath = ETS_SPEAKING_SHORT_ATTACK_PATH+i+"/";
			final int index = i;
			boolean file_exist = fileCheck(filePath, fileSize[i]);
			// 리스트 row 생성
			RelativeLayout row = (RelativeLayout)inflater.inflate(R.layout.mp3_row, null);
			// 현재 재생중인 폴더면 선택 배경으로 바꿔줌
			if (currentPlayIndex == i) 
				row.setBackgroundResource(R.drawable.mp3_list_row_select);
			TextView text = (TextView)row.findViewById(R.id.part_text);
			text.setTypeface(mTypeface);
			text.setText(part_txt[i]);
			
			if(part_txt[i].equals(""))
			{
				text.setTextColor(getResources().getColor(R.color.white));
				RelativeLayout back_layout = (RelativeLayout)row.findViewById(R.id.row_back);
				back_layout.setBackgroundColor(getResources().getColor(R.color.black));
				Button download_btn = (Button)row.findViewById(R.id.each_listen);
				download_btn.setVisibility(View.GONE);
			}
			// dot 숨김
			ImageView dot = (ImageView)row.findViewById(R.id.dot_image);
			dot.setVisibility(View.INVISIBLE);
			
			// 파일이 존재할 경우
			if (file_exist && !text.getText().toString().equals("")) {
				// 전체재생버튼
				Button all = (Button)row.findViewById(R.id.all_listen);
				all.setOnClickListener(new OnClickListener() {
					public void onClick(View v){
						// 듣기 눌러치면 모든 재생중인 플레이어는 멈춘다.
						playerStop();
						// 모든 파일 플레이
						startAllPlay(filePath);
						// 현재 재생중인 파트 배경
						setCurrentPlayBG(index, filePath);
					}
				});
				// 부분재생버튼
				Button part = (Button)row.findViewById(R.id.each_listen);
				
				part.setOnClickListener(new OnClickListener() {
					public void onClick(View v){
						playerStop();
						goEachListening(49, index, ((TextView)part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString());
						setCurrentPlayBG(index, filePath);
					}
				});
			}
			else// 파일이 없을 경우
			{
				
				if(YBMUtil.getPrefs(getSharedPreferences("store", Activity.MODE_PRIVATE), "value", -1) == 1)
				{
					final String old_filePath = OLD_ETS_SPEAKING_SHORT_ATTACK_PATH+i+"/";
					boolean old_file_exist = fileCheck(old_filePath, fileSize[i]);
					if(old_file_exist)
					{
						 // 전체재생버튼
						Button all = (Button)row.findViewById(R.id.all_listen);
						all.setOnClickListener(new OnClickListener() {
							public void onClick(View v){
								// 듣기 눌러치면 모든 재생중인 플레이어는 멈춘다.
								playerStop();
								// 모든 파일 플레이
								startAllPlay(old_filePath);
								// 현재 재생중인 파트 배경
								setCurrentPlayBG(index, old_filePath);
							}
						});
						// 부분재생버튼
						Button part = (Button)row.findViewById(R.id.each_listen);
						
						part.setOnClickListener(new OnClickListener() {
							public void onClick(View v){
								playerStop();
								goEachListening(49, index, ((TextView)part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString());
								setCurrentPlayBG(index, old_filePath);
							}
						});
						 
						
					}
					else
					{
						Button all = (Button)row.findViewById(R.id.all_listen);
						all.setVisibility(View.GONE);
						// Here a heading row only loses its button and keeps normal colours. In
						// the branch without the preference it is drawn black.
						if(fileSize[i] != 0)
						{
							Button part = (Button)row.findViewById(R.id.each_listen);
							part.setBackgroundResource(R.drawable.selector_mp3_file_down);
							
							part.setOnClickListener(new OnClickListener() {
								public void onClick(View v){
									showDownloadDialog(url[index], filePath, "temp.zip");
								}
							});
						}
						else
						{
							Button part = (Button)row.findViewById(R.id.each_listen);
							part.setVisibility(View.GONE);
						}
					}
					
				}
				else
				{
					Button all = (Button)row.findViewById(R.id.all_listen);
					all.setVisibility(View.GONE);
					
					
					if(fileSize[i] != 0 && !text.getText().toString().equals("") )
					{
						Button part = (Button)row.findViewById(R.id.each_listen);
						part.setBackgroundResource(R.drawable.selector_mp3_file_down);
						
						part.setOnClickListener(new OnClickListener() {
							public void onClick(View v){
								showDownloadDialog(url[index], filePath, "temp.zip");
							}
						});
					}
					else
					{
						text.setTextColor(getResources().getColor(R.color.white));
						RelativeLayout back_layout = (RelativeLayout)row.findViewById(R.id.row_back);
						back_layout.setBackgroundColor(getResources().getColor(R.color.black));
						Button download_btn = (Button)row.findViewById(R.id.each_listen);
						download_btn.setVisibility(View.GONE);
					}
				}
			}
			
			part_container.addView(row);
		}
	}
	
	private void setEts1000TestVol2Lc()
	{
		// Builds the LC 1000 Test Vol. 2 list. Labels are never empty, so there is no divider
		// handling, and the dot keeps its layout visibility.
		part_container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(BookStudyActivity_mp3main.this);
		
		url = getResources().getStringArray(R.array.ets_lc_1000_test_vol2_mp3_url);
		final int[] fileSize = {58, 58, 58, 58, 58, 58, 58, 58, 58, 58};
		final String[] part_txt = {"TEST 1","TEST 2","TEST 3","TEST 4","TEST 5","TEST 6","TEST 7","TEST 8","TEST 9","TEST 10"};

		int i_size = fileSize.length;
		
		for (int i=0; i< i_size; i++)
		{
			final String filePath = ETS_LC_TEST_1000_2_PATH+i+"/";
			final int index = i;
			boolean file_exist = fileCheck(filePath, fileSize[i]);
			// 리스트 row 생성
			RelativeLayout row = (RelativeLayout)inflater.inflate(R.layout.mp3_row, null);
			// 현재 재생중인 폴더면 선택 배경으로 바꿔줌
			if (currentPlayIndex == i) 
				row.setBackgroundResource(R.drawable.mp3_list_row_select);
			TextView text = (TextView)row.findViewById(R.id.part_text);
			text.setTypeface(mTypeface);
			text.setText(part_txt[i]);
			
			// 파일이 존재할 경우
			if (file_exist) {
				// 전체재생버튼
				Button all = (Button)row.findViewById(R.id.all_listen);
				all.setOnClickListener(new OnClickListener() {
					public void onClick(View v){
						// 듣기 눌러치면 모든 재생중인 플레이어는 멈춘다.
						playerStop();
						// 모든 파일 플레이
						startAllPlay(filePath);
						// 현재 재생중인 파트 배경
						setCurrentPlayBG(index, filePath);
					}
				});
				// 부분재생버튼
				Button part = (Button)row.findViewById(R.id.part_listen);
				// part_listen is shown only for rows whose folder exists under the current root.
				part.setVisibility(View.VISIBLE);
				part.setOnClickListener(new OnClickListener() {
					public void onClick(View v){
						playerStop();
						// part_listen and each_listen both call goPartTypeListening with the same
						// arguments except the last, 1 here and 2 below.
						goPartTypeListening(51, index, ((TextView)part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString(),1);
						setCurrentPlayBG(index, filePath);
					}
				});
				
				Button each = (Button)row.findViewById(R.id.each_listen);
				
				each.setOnClickListener(new OnClickListener() {
					public void onClick(View v){
						playerStop();
						goPartTypeListening(51, index, ((TextView)part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString(),2);
						setCurrentPlayBG(index, filePath);
					}
				});
				
				// A size of 1 collapses the row to a single button. each_listen is restyled and
				// rebound to play the whole folder, replacing the listener set just above.
				if(fileSize[i] == 1)
				{
					all.setVisibility(View.GONE);
					part.setVisibility(View.GONE);
					
					each.setBackgroundResource(R.drawable.selector_mp3_all_listen);
					 // 전체재생버튼
					each.setOnClickListener(new OnClickListener() {
						public void onClick(View v){
							// 듣기 눌러치면 모든 재생중인 플레이어는 멈춘다.
							playerStop();
							// 모든 파일 플레이
							startAllPlay(filePath);
							// 현재 재생중인 파트 배경
							setCurrentPlayBG(index, filePath);
						}
					});
				}
			}
			else// 파일이 없을 경우
			{
				if(YBMUtil.getPrefs(getSharedPreferences("store", Activity.MODE_PRIVATE), "value", -1) == 1)
				{
					final String old_filePath = OLD_ETS_LC_TEST_1000_2_PATH+i+"/";
					
					boolean old_file_exist = fileCheck(old_filePath, fileSize[i]);
					if(old_file_exist)
					{
						Button all = (Button)row.findViewById(R.id.all_listen);
						all.setOnClickListener(new OnClickListener() {
							public void onClick(View v){
								// 듣기 눌러치면 모든 재생중인 플레이어는 멈춘다.
								playerStop();
								// 모든 파일 플레이
								startAllPlay(old_filePath);
								// 현재 재생중인 파트 배경
								setCurrentPlayBG(index, old_filePath);
							}
						});
						
						// From the old root, each_listen goes through goEachListening rather than
						// goPartTypeListening. part_listen keeps its layout visibility.
						Button each = (Button)row.findViewById(R.id.each_listen);
						
						each.setOnClickListener(new OnClickListener() {
							public void onClick(View v){
								playerStop();
								goEachListening(51, index, ((TextView)part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString());
								setCurrentPlayBG(index, old_filePath);
							}
						});
						
						if(fileSize[i] == 1)
						{
							all.setVisibility(View.GONE);
							each.setBackgroundResource(R.drawable.selector_mp3_all_listen);
							 // 전체재생버튼
							each.setOnClickListener(new OnClickListener() {
								public void onClick(View v){
									// 듣기 눌러치면 모든 재생중인 플레이어는 멈춘다.
									playerStop();
									// 모든 파일 플레이
									startAllPlay(old_filePath);
									// 현재 재생중인 파트 배경
									setCurrentPlayBG(index, old_filePath);
								}
							});
						}
					}
					else
					{
						Button all = (Button)row.findViewById(R.id.all_listen);
						all.setVisibility(View.GONE);
						
						Button each = (Button)row.findViewById(R.id.each_listen);
						each.setBackgroundResource(R.drawable.selector_mp3_file_down);
						
						each.setOnClickListener(new OnClickListener() {
							public void onClick(View v){
								showDownloadDialog(url[index], filePath, "temp.zip");
							}
						});
					}
					
				}
				else
				{
					Button all = (Button)row.findViewById(R.id.all_listen);
					all.setVisibility(View.GONE);
					
					Button each = (Button)row.findViewById(R.id.each_listen);
					each.setBackgroundResource(R.drawable.selector_mp3_file_down);
					
					each.setOnClickListener(new OnClickListener() {
						public void onClick(View v){
							showDownloadDialog(url[index], filePath, "temp.zip");
						}
					});
				}
			}
			
			part_container.addView(row);
		}
	}
	
}
