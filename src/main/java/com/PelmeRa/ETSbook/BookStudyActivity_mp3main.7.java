package com.PelmeRa.ETSbook;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.YBMUtil;

/**
 * Builds the MP3 part lists for the TOEIC study sets, with play and download buttons for each row.
 */
public class BookStudyActivity_mp3main extends BaseActivity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	
	/**
	 * Base folder of each set. A part's files sit in a subfolder named by its row index, so
	 * ETS_TOEIC_600_PLUS_PATH + "2/" holds Part 2 of the 600+ set.
	 */
	private String ETS_TOEIC_600_PLUS_PATH;
	private String ETS_TOEIC_750_PLUS_PATH;
	
	/* new toeic */
	private String ETS_NEW_TOEIC_REAL_LC_PATH;
	private String ETS_NEW_TOEIC_GUIDE_PATH;
	
	/**
	 * Second location, checked for a complete part only when the "store" preference "value" equals
	 * 1. Downloads in the shown handlers always go to the current folders, never to these.
	 */
	private String OLD_ETS_TOEIC_600_PLUS_PATH;
	private String OLD_ETS_TOEIC_750_PLUS_PATH;
	private String OLD_ETS_NEW_TOEIC_REAL_LC_PATH;
	private String OLD_ETS_NEW_TOEIC_GUIDE_PATH;
	
	/**
	 * Holds only the part rows, added in index order, so a child's position equals the part index
	 * that the click handlers pass to getChildAt.
	 */
	private LinearLayout part_container;
	 
	/**
	 * Download URLs of the list built last, indexed by part. Each list method replaces the array,
	 * and handlers read the field when tapped, not when the row was built.
	 */
	private String[] url;
	

	/**
	 * Part index whose row gets the selected background. The match is by index only, so the same
	 * position is highlighted in whichever list is built next.
	 */
	private int currentPlayIndex;
	
	
	/**
	 * TOEIC 600+ 리스트를 구성한다
	 */
	private void setTOEIC600PlusList(){
		// Clearing first keeps child positions equal to part indices. Without it a rebuild would
		// append a second set of rows, and getChildAt(ndx) would return a stale row.
		part_container.removeAllViews();
		
		LayoutInflater inflater = LayoutInflater.from(this);
		
		// The array needs at least totalCount.length entries, or a download tap throws
		// ArrayIndexOutOfBoundsException at url[ndx].
		url = getResources().getStringArray(R.array.ets_600plus_mp3_url);
		
		
		// File count expected per part, parallel to title; fileCheck tests each part folder
		// against it. For example, index 2 is Part 2 with 49 files.
		int[] totalCount = {5, 13, 49, 25, 25, 2};
		String[] title = {"Basic Pre-Study", "Part 1", "Part 2", "Part 3", "Part 4", "Final Test"};
		
		for(int index=0;index<totalCount.length;index++){
			
			// A final copy, so the listeners, which run later, capture this row's index and not
			// the loop variable.
			final int ndx = index;
						
			/* 파일경로 */
			final String filePath = ETS_TOEIC_600_PLUS_PATH+ndx+"/";
						
			/* 파일체크(파일 전체가 있으면 버튼, 일부만 있으면 다운로드 출력) */
			boolean fileCheck = fileCheck(filePath, totalCount[ndx]);
			
			// Inflated without a parent. The row gets its layout params only when
			// part_container.addView is called at the end of the iteration.
			RelativeLayout newRow = (RelativeLayout) inflater.inflate(R.layout.mp3_row, null);		
			
			/* 플레이중인 파트 */
			if(currentPlayIndex == ndx){
				newRow.setBackgroundResource(R.drawable.mp3_list_row_select);
			}
					
			
			TextView titleText = (TextView) newRow.findViewById(R.id.part_text);
			titleText.setTypeface(mTypeface);
			titleText.setText(title[ndx]);
			
			
			if(fileCheck == true){
				/* 버튼 */
				Button allListenBtn = (Button) newRow.findViewById(R.id.all_listen);
				// Every play handler keeps this order: stop current playback, start this folder,
				// then move the highlight to this row.
				allListenBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {	
						
						/* 재생 중단 */
						playerStop();
						
						/* 전체듣기 */
						startAllPlay(filePath);

						/* 플레이중인 파트  */
						setCurrentPlayBG(ndx, filePath);					
						
					}
				});
				
				Button eachListenBtn = (Button) newRow.findViewById(R.id.each_listen);
				// The title passed on is read back from the row at position ndx, which relies on
				// the rows being in index order. 23 is this list's fixed code.
				eachListenBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						/* 재생 중단 */
						playerStop();
						
						/* 개별듣기 페이지로 이동 */
						goEachListening(23, ndx, ((TextView) part_container.getChildAt(ndx).findViewById(R.id.part_text)).getText().toString());
						
						/* 플레이중인 파트  */
						setCurrentPlayBG(ndx, filePath);
						
					}
				});
				
				
				/* 파일이 하나인 파트는 전체, 개별듣기가 하나의 동일한 기능으로 수행 */
				if(totalCount[ndx] == 1){
					// A one-file part keeps a single button, each_listen restyled as play-all. Its
					// setOnClickListener replaces the each-listening handler set just above.
					allListenBtn.setVisibility(View.GONE);
					
					Button sumAllListenBtn = (Button) newRow.findViewById(R.id.each_listen);
					sumAllListenBtn.setBackgroundResource(R.drawable.selector_mp3_all_listen);
					sumAllListenBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							/* 재생 중단 */
							playerStop();
							
							/* 전체듣기 */
							startAllPlay(filePath);
							
							/* 플레이중인 파트  */
							setCurrentPlayBG(ndx, filePath);
							
						}
					});
				}
				
			}else{				
				// A missing preference reads as -1, so the older folder is tried only when "value"
				// is exactly 1. Otherwise an incomplete part goes straight to the download button.
				if(YBMUtil.getPrefs(getSharedPreferences("store", MODE_PRIVATE), "value", -1) == 1){
					
					// Same index scheme as filePath under the older base, so
					// OLD_ETS_TOEIC_600_PLUS_PATH + "0/" is Basic Pre-Study.
					final String old_filePath = OLD_ETS_TOEIC_600_PLUS_PATH+ndx+"/";
					
					if(fileCheck(old_filePath, totalCount[ndx])){
						
						
						
						/* 버튼 */
						Button allListenBtn = (Button) newRow.findViewById(R.id.all_listen);
						// Same handlers as for a complete current folder, but they play from and
						// mark the older folder.
						allListenBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {	
								
								/* 재생 중단 */
								playerStop();
								
								/* 전체듣기 */
								startAllPlay(old_filePath);

								/* 플레이중인 파트  */
								setCurrentPlayBG(ndx, old_filePath);					
								
							}
						});
						
						Button eachListenBtn = (Button) newRow.findViewById(R.id.each_listen);
						eachListenBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								/* 재생 중단 */
								playerStop();
								
								/* 개별듣기 페이지로 이동 */
								goEachListening(23, ndx, ((TextView) part_container.getChildAt(ndx).findViewById(R.id.part_text)).getText().toString());
								
								/* 플레이중인 파트  */
								setCurrentPlayBG(ndx, old_filePath);
								
							}
						});
						
						
						/* 파일이 하나인 파트는 전체, 개별듣기가 하나의 동일한 기능으로 수행 */
						if(totalCount[ndx] == 1){
							allListenBtn.setVisibility(View.GONE);
							
							Button sumAllListenBtn = (Button) newRow.findViewById(R.id.each_listen);
							sumAllListenBtn.setBackgroundResource(R.drawable.selector_mp3_all_listen);
							sumAllListenBtn.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									/* 재생 중단 */
									playerStop();
									
									/* 전체듣기 */
									startAllPlay(old_filePath);
									
									/* 플레이중인 파트  */
									setCurrentPlayBG(ndx, old_filePath);
									
								}
							});
						}
						
						
					}else{
						/* 버튼 */
						Button allListenBtn = (Button) newRow.findViewById(R.id.all_listen);
						// Neither folder is complete, so only the restyled each_listen button
						// remains, as a download button.
						allListenBtn.setVisibility(View.GONE);
						
						Button eachListenBtn = (Button) newRow.findViewById(R.id.each_listen);
						eachListenBtn.setBackgroundResource(R.drawable.selector_mp3_file_down);
						eachListenBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Saves temp.zip into the current filePath even when the older
								// folder was checked.
								showDownloadDialog(url[ndx], filePath, "temp.zip");
							}
						});

						
						
					}
					
				}else{
					Button allListenBtn = (Button) newRow.findViewById(R.id.all_listen);
					allListenBtn.setVisibility(View.GONE);
					
					Button eachListenBtn = (Button) newRow.findViewById(R.id.each_listen);
					eachListenBtn.setBackgroundResource(R.drawable.selector_mp3_file_down);
					eachListenBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showDownloadDialog(url[ndx], filePath, "temp.zip");
						}
					});

				}
				
			}
			
			// Appending in loop order keeps child position equal to ndx.
			part_container.addView(newRow);
			
		}
		
	}



	/**
	 * TOEIC 750+ 리스트를 구성한다
	 */
	private void setTOEIC750PlusList(){
		// Built the same way as the 600+ list, but index 0 is Part 1 because this set has no
		// pre-study part, so folder "0/" holds Part 1.
		part_container.removeAllViews();
		
		LayoutInflater inflater = LayoutInflater.from(this);
		
		url = getResources().getStringArray(R.array.ets_750plus_mp3_url);
		
	
		// Five parts, with Final Test at index 4 and 2 files.
		int[] totalCount = {13, 29, 21, 21, 2};
		String[] title = {"Part 1", "Part 2", "Part 3", "Part 4", "Final Test"};
		
		for(int index=0;index<totalCount.length;index++){
			
			final int ndx = index;
						
			/* 파일경로 */
			final String filePath = ETS_TOEIC_750_PLUS_PATH+ndx+"/";
						
			/* 파일체크(파일 전체가 있으면 버튼, 일부만 있으면 다운로드 출력) */
			boolean fileCheck = fileCheck(filePath, totalCount[ndx]);
			
			RelativeLayout newRow = (RelativeLayout) inflater.inflate(R.layout.mp3_row, null);		
			
			/* 플레이중인 파트 */
			if(currentPlayIndex == ndx){
				newRow.setBackgroundResource(R.drawable.mp3_list_row_select);
			}
					
			
			TextView titleText = (TextView) newRow.findViewById(R.id.part_text);
			titleText.setTypeface(mTypeface);
			titleText.setText(title[ndx]);
			
			
			if(fileCheck == true){
				/* 버튼 */
				Button allListenBtn = (Button) newRow.findViewById(R.id.all_listen);
				allListenBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {	
						
						/* 재생 중단 */
						playerStop();
						
						/* 전체듣기 */
						startAllPlay(filePath);

						/* 플레이중인 파트  */
						setCurrentPlayBG(ndx, filePath);					
						
					}
				});
				
				Button eachListenBtn = (Button) newRow.findViewById(R.id.each_listen);
				// This list passes code 24.
				eachListenBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						/* 재생 중단 */
						playerStop();
						
						/* 개별듣기 페이지로 이동 */
						goEachListening(24, ndx, ((TextView) part_container.getChildAt(ndx).findViewById(R.id.part_text)).getText().toString());
						
						/* 플레이중인 파트  */
						setCurrentPlayBG(ndx, filePath);
						
					}
				});
				
				
				/* 파일이 하나인 파트는 전체, 개별듣기가 하나의 동일한 기능으로 수행 */
				if(totalCount[ndx] == 1){
					allListenBtn.setVisibility(View.GONE);
					
					Button sumAllListenBtn = (Button) newRow.findViewById(R.id.each_listen);
					sumAllListenBtn.setBackgroundResource(R.drawable.selector_mp3_all_listen);
					sumAllListenBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							/* 재생 중단 */
							playerStop();
							
							/* 전체듣기 */
							startAllPlay(filePath);
							
							/* 플레이중인 파트  */
							setCurrentPlayBG(ndx, filePath);
							
						}
					});
				}
				
			}else{
				
				// The preference gate is the same as in the 600+ list; a missing value means no
				// older-folder lookup.
				if(YBMUtil.getPrefs(getSharedPreferences("store", MODE_PRIVATE), "value", -1) == 1){
					
					// For example, OLD_ETS_TOEIC_750_PLUS_PATH + "4/" is the Final Test.
					final String old_filePath = OLD_ETS_TOEIC_750_PLUS_PATH+ndx+"/";
					
					if(fileCheck(old_filePath, totalCount[ndx])){
				
					
						/* 버튼 */
						Button allListenBtn = (Button) newRow.findViewById(R.id.all_listen);
						allListenBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {	
								
								/* 재생 중단 */
								playerStop();
								
								/* 전체듣기 */
								startAllPlay(old_filePath);

								/* 플레이중인 파트  */
								setCurrentPlayBG(ndx, old_filePath);					
								
							}
						});
						
						Button eachListenBtn = (Button) newRow.findViewById(R.id.each_listen);
						eachListenBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								/* 재생 중단 */
								playerStop();
								
								/* 개별듣기 페이지로 이동 */
								goEachListening(24, ndx, ((TextView) part_container.getChildAt(ndx).findViewById(R.id.part_text)).getText().toString());
								
								/* 플레이중인 파트  */
								setCurrentPlayBG(ndx, old_filePath);
								
							}
						});
						
						
						/* 파일이 하나인 파트는 전체, 개별듣기가 하나의 동일한 기능으로 수행 */
						if(totalCount[ndx] == 1){
							allListenBtn.setVisibility(View.GONE);
							
							Button sumAllListenBtn = (Button) newRow.findViewById(R.id.each_listen);
							sumAllListenBtn.setBackgroundResource(R.drawable.selector_mp3_all_listen);
							sumAllListenBtn.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									/* 재생 중단 */
									playerStop();
									
									/* 전체듣기 */
									startAllPlay(old_filePath);
									
									/* 플레이중인 파트  */
									setCurrentPlayBG(ndx, old_filePath);
									
								}
							});
						}
						
						
					}else{
						/* 버튼 */
						Button allListenBtn = (Button) newRow.findViewById(R.id.all_listen);
						allListenBtn.setVisibility(View.GONE);
						
						Button eachListenBtn = (Button) newRow.findViewById(R.id.each_listen);
						eachListenBtn.setBackgroundResource(R.drawable.selector_mp3_file_down);
						eachListenBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The download target is the current folder here as well, not
								// old_filePath.
								showDownloadDialog(url[ndx], filePath, "temp.zip");
							}
						});

								
					}
					
				}else{
					Button allListenBtn = (Button) newRow.findViewById(R.id.all_listen);
					allListenBtn.setVisibility(View.GONE);
					
					Button eachListenBtn = (Button) newRow.findViewById(R.id.each_listen);
					eachListenBtn.setBackgroundResource(R.drawable.selector_mp3_file_down);
					eachListenBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showDownloadDialog(url[ndx], filePath, "temp.zip");
						}
					});

				}
				
			}
			
			part_container.addView(newRow);
			
		}
		
	}

	/**
	 * 새로운 토익 가이드 리스트를 구성한다
	 */
	private void setNewToeicGuideList(){
		part_container.removeAllViews();
		
		LayoutInflater inflater = LayoutInflater.from(this);
		
		url = getResources().getStringArray(R.array.ets_new_toeic_guide_mp3_url);
		
	
		// Four parts, with 6, 25, 13 and 10 files; index 3 is Part 4.
		int[] totalCount = {6, 25, 13, 10};
		String[] title = {"Part 1", "Part 2", "Part 3", "Part 4"};
		
		for(int index=0;index<totalCount.length;index++){
			
			final int ndx = index;
						
			/* 파일경로 */
			final String filePath = ETS_NEW_TOEIC_GUIDE_PATH+ndx+"/";
						
			/* 파일체크(파일 전체가 있으면 버튼, 일부만 있으면 다운로드 출력) */
			boolean fileCheck = fileCheck(filePath, totalCount[ndx]);
			
			RelativeLayout newRow = (RelativeLayout) inflater.inflate(R.layout.mp3_row, null);		
			
			/* 플레이중인 파트 */
			if(currentPlayIndex == ndx){
				newRow.setBackgroundResource(R.drawable.mp3_list_row_select);
			}
					
			
			TextView titleText = (TextView) newRow.findViewById(R.id.part_text);
			titleText.setTypeface(mTypeface);
			titleText.setText(title[ndx]);
			
			
			if(fileCheck == true){
				/* 버튼 */
				Button allListenBtn = (Button) newRow.findViewById(R.id.all_listen);
				allListenBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {	
						
						/* 재생 중단 */
						playerStop();
						
						/* 전체듣기 */
						startAllPlay(filePath);

						/* 플레이중인 파트  */
						setCurrentPlayBG(ndx, filePath);					
						
					}
				});
				
				// This list passes code 27.
				Button eachListenBtn = (Button) newRow.findViewById(R.id.each_listen);
				eachListenBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						/* 재생 중단 */
						playerStop();
						
						/* 개별듣기 페이지로 이동 */
						goEachListening(27, ndx, ((TextView) part_container.getChildAt(ndx).findViewById(R.id.part_text)).getText().toString());
						
						/* 플레이중인 파트  */
						setCurrentPlayBG(ndx, filePath);
						
					}
				});
				
				
				/* 파일이 하나인 파트는 전체, 개별듣기가 하나의 동일한 기능으로 수행 */
				if(totalCount[ndx] == 1){
					allListenBtn.setVisibility(View.GONE);
					
					Button sumAllListenBtn = (Button) newRow.findViewById(R.id.each_listen);
					sumAllListenBtn.setBackgroundResource(R.drawable.selector_mp3_all_listen);
					sumAllListenBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							/* 재생 중단 */
							playerStop();
							
							/* 전체듣기 */
							startAllPlay(filePath);
							
							/* 플레이중인 파트  */
							setCurrentPlayBG(ndx, filePath);
							
						}
					});
				}
				
			}else{
				
				// The older folder is tried only when the preference is exactly 1.
				if(YBMUtil.getPrefs(getSharedPreferences("store", MODE_PRIVATE), "value", -1) == 1){
					
					final String old_filePath = OLD_ETS_NEW_TOEIC_GUIDE_PATH+ndx+"/";
					
					if(fileCheck(old_filePath, totalCount[ndx])){
				
					
						/* 버튼 */
						Button allListenBtn = (Button) newRow.findViewById(R.id.all_listen);
						allListenBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {	
								
								/* 재생 중단 */
								playerStop();
								
								/* 전체듣기 */
								startAllPlay(old_filePath);

								/* 플레이중인 파트  */
								setCurrentPlayBG(ndx, old_filePath);					
								
							}
						});
						
						Button eachListenBtn = (Button) newRow.findViewById(R.id.each_listen);
						eachListenBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								/* 재생 중단 */
								playerStop();
								
								/* 개별듣기 페이지로 이동 */
								goEachListening(27, ndx, ((TextView) part_container.getChildAt(ndx).findViewById(R.id.part_text)).getText().toString());
								
								/* 플레이중인 파트  */
								setCurrentPlayBG(ndx, old_filePath);
								
							}
						});
						
						
						/* 파일이 하나인 파트는 전체, 개별듣기가 하나의 동일한 기능으로 수행 */
						if(totalCount[ndx] == 1){
							allListenBtn.setVisibility(View.GONE);
							
							Button sumAllListenBtn = (Button) newRow.findViewById(R.id.each_listen);
							sumAllListenBtn.setBackgroundResource(R.drawable.selector_mp3_all_listen);
							sumAllListenBtn.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									/* 재생 중단 */
									playerStop();
									
									/* 전체듣기 */
									startAllPlay(old_filePath);
									
									/* 플레이중인 파트  */
									setCurrentPlayBG(ndx, old_filePath);
									
								}
							});
						}
						
						
					}else{
						/* 버튼 */
						Button allListenBtn = (Button) newRow.findViewById(R.id.all_listen);
						allListenBtn.setVisibility(View.GONE);
						
						Button eachListenBtn = (Button) newRow.findViewById(R.id.each_listen);
						eachListenBtn.setBackgroundResource(R.drawable.selector_mp3_file_down);
						eachListenBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Downloads into the current guide folder for this part.
								showDownloadDialog(url[ndx], filePath, "temp.zip");
							}
						});

								
					}
					
				}else{
					Button allListenBtn = (Button) newRow.findViewById(R.id.all_listen);
					allListenBtn.setVisibility(View.GONE);
					
					Button eachListenBtn = (Button) newRow.findViewById(R.id.each_listen);
					eachListenBtn.setBackgroundResource(R.drawable.selector_mp3_file_down);
					eachListenBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showDownloadDialog(url[ndx], filePath, "temp.zip");
						}
					});

				}
				
			}
			
			part_container.addView(newRow);
			
		}
		
	}	

	   
	/**
	 * 새로운 토익 실전 LC 리스트
	 */
	private void setNewToeicRealLcList(){
		part_container.removeAllViews();
		
		LayoutInflater inflater = LayoutInflater.from(this);
		
		url = getResources().getStringArray(R.array.ets_new_toeic_real_lc_mp3_url);
		
	
		// Every test expects 54 files; folders "0/" to "4/" hold TEST 1 to TEST 5.
		int[] totalCount = {54, 54, 54, 54, 54};
		String[] title = {"TEST 1", "TEST 2", "TEST 3", "TEST 4", "TEST 5"};
		
		for(int index=0;index<totalCount.length;index++){
			
			final int ndx = index;
						
			/* 파일경로 */
			final String filePath = ETS_NEW_TOEIC_REAL_LC_PATH+ndx+"/";
						
			/* 파일체크(파일 전체가 있으면 버튼, 일부만 있으면 다운로드 출력) */
			boolean fileCheck = fileCheck(filePath, totalCount[ndx]);
			
			RelativeLayout newRow = (RelativeLayout) inflater.inflate(R.layout.mp3_row, null);		
			
			/* 플레이중인 파트 */
			if(currentPlayIndex == ndx){
				newRow.setBackgroundResource(R.drawable.mp3_list_row_select);
			}
					
			
			TextView titleText = (TextView) newRow.findViewById(R.id.part_text);
			titleText.setTypeface(mTypeface);
			titleText.setText(title[ndx]);
			
			
			if(fileCheck == true){
				/* 버튼 */
				Button allListenBtn = (Button) newRow.findViewById(R.id.all_listen);
				allListenBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {	
						
						/* 재생 중단 */
						playerStop();
						
						/* 전체듣기 */
						startAllPlay(filePath);

						/* 플레이중인 파트  */
						setCurrentPlayBG(ndx, filePath);					
						
					}
				});
				
				Button eachListenBtn = (Button) newRow.findViewById(R.id.each_listen);
				// This list passes code 29, and the title read from the row is "TEST n".
				eachListenBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						/* 재생 중단 */
						playerStop();
						
						/* 개별듣기 페이지로 이동 */
						goEachListening(29, ndx, ((TextView) part_container.getChildAt(ndx).findViewById(R.id.part_text)).getText().toString());
						
						/* 플레이중인 파트  */
						setCurrentPlayBG(ndx, filePath);
						
					}
				});
				
				
				/* 파일이 하나인 파트는 전체, 개별듣기가 하나의 동일한 기능으로 수행 */
				if(totalCount[ndx] == 1){
					allListenBtn.setVisibility(View.GONE);
					
					Button sumAllListenBtn = (Button) newRow.findViewById(R.id.each_listen);
					sumAllListenBtn.setBackgroundResource(R.drawable.selector_mp3_all_listen);
					sumAllListenBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							/* 재생 중단 */
							playerStop();
							
							/* 전체듣기 */
							startAllPlay(filePath);
							
							/* 플레이중인 파트  */
							setCurrentPlayBG(ndx, filePath);
							
						}
					});
				}
				
			}else{
				
				// The older folder is tried only when the preference is exactly 1.
				if(YBMUtil.getPrefs(getSharedPreferences("store", MODE_PRIVATE), "value", -1) == 1){
					
					final String old_filePath = OLD_ETS_NEW_TOEIC_REAL_LC_PATH+ndx+"/";
					
					if(fileCheck(old_filePath, totalCount[ndx])){
				
					
						/* 버튼 */
						Button allListenBtn = (Button) newRow.findViewById(R.id.all_listen);
						allListenBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {	
								
								/* 재생 중단 */
								playerStop();
								
								/* 전체듣기 */
								startAllPlay(old_filePath);

								/* 플레이중인 파트  */
								setCurrentPlayBG(ndx, old_filePath);					
								
							}
						});
						
						Button eachListenBtn = (Button) newRow.findViewById(R.id.each_listen);
						eachListenBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								/* 재생 중단 */
								playerStop();
								
								/* 개별듣기 페이지로 이동 */
								goEachListening(29, ndx, ((TextView) part_container.getChildAt(ndx).findViewById(R.id.part_text)).getText().toString());
								
								/* 플레이중인 파트  */
								setCurrentPlayBG(ndx, old_filePath);
								
							}
						});
						
						
						/* 파일이 하나인 파트는 전체, 개별듣기가 하나의 동일한 기능으로 수행 */
						if(totalCount[ndx] == 1){
							allListenBtn.setVisibility(View.GONE);
							
							Button sumAllListenBtn = (Button) newRow.findViewById(R.id.each_listen);
							sumAllListenBtn.setBackgroundResource(R.drawable.selector_mp3_all_listen);
							sumAllListenBtn.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									/* 재생 중단 */
									playerStop();
									
									/* 전체듣기 */
									startAllPlay(old_filePath);
									
									/* 플레이중인 파트  */
									setCurrentPlayBG(ndx, old_filePath);
									
								}
							});
						}
						
						
					}else{
						/* 버튼 */
						Button allListenBtn = (Button) newRow.findViewById(R.id.all_listen);
						allListenBtn.setVisibility(View.GONE);
						
						Button eachListenBtn = (Button) newRow.findViewById(R.id.each_listen);
						eachListenBtn.setBackgroundResource(R.drawable.selector_mp3_file_down);
						eachListenBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Downloads into the current folder of this test.
								showDownloadDialog(url[ndx], filePath, "temp.zip");
							}
						});

								
					}
					
				}else{
					Button allListenBtn = (Button) newRow.findViewById(R.id.all_listen);
					allListenBtn.setVisibility(View.GONE);
					
					Button eachListenBtn = (Button) newRow.findViewById(R.id.each_listen);
					eachListenBtn.setBackgroundResource(R.drawable.selector_mp3_file_down);
					eachListenBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showDownloadDialog(url[ndx], filePath, "temp.zip");
						}
					});

				}
				
			}
			
			// Appending in loop order keeps child position equal to the test index.
			part_container.addView(newRow);
			
		}
		
	}	

}
