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

import java.io.File;
import java.io.IOException;

public class BookStudyActivity_mp3main extends BaseActivity implements
												View.OnClickListener,
												SeekBar.OnSeekBarChangeListener{
	
	private String[] url;

	private String ETS_TOEIC_LISTENING_PATH; // mp3
	private String ETS_TOEIC_READING_PATH; // mp3

	private String OLD_ETS_TOEIC_LISTENING_PATH;
	private String OLD_ETS_TOEIC_READING_PATH;

	private String book_name;
	private LinearLayout part_container;

	// mediaController parameter
	private SeekBar progress;

	private Button play_pause_button;
	private Button stop_button;

	/**
	 * Set only by setCurrentPlayBG; this is the folder of the part last chosen for playback,
	 * either the current or the old path.
	 */
	private String currentFilePath;
	/**
	 * Used when a list is rebuilt, so the row at this index is highlighted again.
	 */
	private int currentPlayIndex;
	
	/************************** each part mp3 url ****************************/

	private void setList(){
		String[] array = getResources().getStringArray(R.array.book_name);
		// The first branch whose entry of R.array.book_name equals book_name wins, so the order of
		// checks matters only if two entries are equal. If no entry matches, url and
		// part_container are left as they were.
		if(book_name.equals(array[20])){
			url = getResources().getStringArray(R.array.ets_part1234_mp3_url);
			setPart1234List();
		}else if(book_name.equals(array[22])){
			url = getResources().getStringArray(R.array.ets_part7_mp3_url);
			setPart7List();
		}else if(book_name.equals(array[17])){
			url = getResources().getStringArray(R.array.ets_new_listening_mp3_url);
			setNewListeningPartList();
		}else if(book_name.equals(array[18])){
			url = getResources().getStringArray(R.array.ets_new_reading_mp3_url);
			setNewReadingPartList();
		}else if(book_name.equals(array[19])){
			url = getResources().getStringArray(R.array.ets_new_lc_rc_mp3_url);
			setNewLcRcPartList();
		}else if(book_name.equals(array[0])){
			url = getResources().getStringArray(R.array.ets_listening_mp3_url);
			setListeningPartList();
		}else if(book_name.equals(array[1])){
			url = getResources().getStringArray(R.array.ets_reading_mp3_url);
			setReadingPartList();
		}else if(book_name.equals(array[2])){
			url = getResources().getStringArray(R.array.ets_voca_mp3_url);
			setVocaList();
		}else if(book_name.equals(array[3])){
			url = getResources().getStringArray(R.array.ets_vol1_mp3_url);
			// setVolList receives the book_name index itself (3, 4, 5, 6 or 16), not a volume
			// number.
			setVolList(3);
		}else if(book_name.equals(array[4])){
			url = getResources().getStringArray(R.array.ets_vol2_mp3_url);
			setVolList(4);
		}else if(book_name.equals(array[5])){
			url = getResources().getStringArray(R.array.ets_vol3_mp3_url);
			setVolList(5);
		}else if(book_name.equals(array[6])){
			url = getResources().getStringArray(R.array.ets_vol4_mp3_url);
			setVolList(6);
		}else if(book_name.equals(array[9])){
			url = getResources().getStringArray(R.array.tactics_speaking_mp3_url);
			setTacticsSpeakingList();
		}else if(book_name.equals(array[11])){
			// Shares the same mp3 url array as the branch for array[9].
			url = getResources().getStringArray(R.array.tactics_speaking_mp3_url);
			setTOEICSpeakingList();
		}else if(book_name.equals(array[12])){
			url = getResources().getStringArray(R.array.ets_toeic_starter_lc_mp3_url);
			setTOEICStarterLCList();
		}else if(book_name.equals(array[13])){
			url = getResources().getStringArray(R.array.ets_toeic_starter_rc_mp3_url);
			setTOEICStarterRCList();
		}else if(book_name.equals(array[14])){
			url = getResources().getStringArray(R.array.ets_toeic_test_lc_mp3_url);
			setTOEICTestLCList();
		}else if(book_name.equals(array[16])){
			url = getResources().getStringArray(R.array.ets_vol5_mp3_url);
			setVolList(16);
		}else if(book_name.equals(array[23])){
			url = getResources().getStringArray(R.array.ets_600plus_mp3_url);
			setTOEIC600PlusList();
		}else if(book_name.equals(array[24])){
			url = getResources().getStringArray(R.array.ets_750plus_mp3_url);
			setTOEIC750PlusList();
		}else if(book_name.equals(array[27])){
			url = getResources().getStringArray(R.array.ets_new_toeic_guide_mp3_url); // 리얼 첫걸음 Guide
			setNewToeicGuideList();
		}else if(book_name.equals(array[33])){
			url = getResources().getStringArray(R.array.ets_new_toeic_begin_lc_mp3_url); // New Toeic Test 시작하기 Lc
			setNewToeicBeginLcList();
		}else if(book_name.equals(array[32])){
			url = getResources().getStringArray(R.array.ets_new_toeic_begin_rc_mp3_url); // New Toeic Test 시작하기 Rc
			setNewToeicBeginRcList();
		}else if(book_name.equals(array[31])){
			url = getResources().getStringArray(R.array.ets_new_toeic_total_lc_mp3_url); // Toeic Total Test Lc
			setNewToeicTotalLcList();
		}else if(book_name.equals(array[30])){
			url = getResources().getStringArray(R.array.ets_new_toeic_guide_mp3_url);
			setNewToeicTotalRcList();
		}else if(book_name.equals(array[29])){
			url = getResources().getStringArray(R.array.ets_new_toeic_guide_mp3_url); // 리얼 증후군 Lc
			setNewToeicRealLcList();
		}else if(book_name.equals(array[35])){
			url = getResources().getStringArray(R.array.ets_new_600plus_mp3_url); // 600+ test
			setNewToeic600PlusList();
		}else if(book_name.equals(array[34])){
			url = getResources().getStringArray(R.array.ets_new_750plus_mp3_url); // 750+ test
			setNewToeic750PlusList();
		}else if(book_name.equals(array[37])){
			url = getResources().getStringArray(R.array.ets_new_workbook_lc_mp3_url); // toeic lc workbook
			setNewToeicWorkBookLCList();
		}else if(book_name.equals(array[38])){
			url = getResources().getStringArray(R.array.ets_new_part7_mp3_url);	// toeic part7(rc) workbook
			setNewToeicPart7List();
		}else if(book_name.equals(array[40])){
			url = getResources().getStringArray(R.array.ets_new_toeic_lc_mp3_url); // toeic lc test
			setNewToeicTestList();
		}else if(book_name.equals(array[41])){
			url = getResources().getStringArray(R.array.ets_begin_rc_mp3_url); // ETS 시작하기 Rc
			setEtsBeginRc();
		}else if(book_name.equals(array[42])){
			url = getResources().getStringArray(R.array.ets_begin_lc_mp3_url); // ETS 시작하기 Lc
			setEtsBeginLc();
		}else if(book_name.equals(array[43])){
			url = getResources().getStringArray(R.array.ets_synthesis_rc_mp3_url); // ETS_RC 종합테스트
			setEtsSynthesisRc();
		}else if(book_name.equals(array[44])){
			url = getResources().getStringArray(R.array.ets_synthesis_lc_mp3_url); // ETS_LC 종합테스트
			setEtsSynthesisLc();
		}else if(book_name.equals(array[46])){
			url = getResources().getStringArray(R.array.ets_lc_1000_test_mp3_url); // ETS_1000제 찐LC
			setEts1000TestLc();
		}else if(book_name.equals(array[47])){
			url = getResources().getStringArray(R.array.ets_speaking_outflow_mp3_url); // ETS_SpeakingText_OutFlow
			setEtsSpeakingOutflow();
		}else if(book_name.equals(array[48])){
			url = getResources().getStringArray(R.array.ets_speaking_outflow_12_mp3_url); // ETS_SpeakingText_OutFlow1,2
			setEtsSpeakingOutflow12();
		}else if(book_name.equals(array[49])){
			url = getResources().getStringArray(R.array.ets_speaking_short_attack_mp3_url); // ETS_Speaking_Short_attack
			setEtsSpeakingShortAttack();
		}else if(book_name.equals(array[51])){
			url = getResources().getStringArray(R.array.ets_lc_1000_test_vol2_mp3_url); // ETS_1000제 찐LC vol2
			setEts1000TestVol2Lc();
		}else if(book_name.equals(array[52])){
			url = getResources().getStringArray(R.array.ets_toeic_short_550_mp3_url); // ETS_TOEIC_SHORT_550
			setEtsShort550();
		}else if(book_name.equals(array[53])){
			url = getResources().getStringArray(R.array.ets_toeic_short_650_mp3_url); // ETS_TOEIC_SHORT_650
			setEtsShort650();
		}else if(book_name.equals(array[54])){
			url = getResources().getStringArray(R.array.ets_toeic_regular_expected_lc_mp3_url); // ETS_LC_정규예상테스트
			setEtsRegularExpectedLc();
		}else if(book_name.equals(array[56])){
			url = getResources().getStringArray(R.array.ets_toeic_short_750_mp3_url); // ETS_TOEIC_SHORT_750
			setEtsShort750();
		}else if (book_name.equals(array[57])) {
			url = getResources().getStringArray(R.array.ets_speaking_begin_attack_url); // ETS_Speaking_문장학습편_Attack
			setEtsSpeakingBeginAttack();
		}
	}

	/************************** mp3 play control ****************************/
	private void mediaControllerInit(){
		play_pause_button = (Button)findViewById(R.id.play);
		play_pause_button.setOnClickListener(this);
		stop_button = (Button)findViewById(R.id.stop);
		stop_button.setOnClickListener(this);
		progress = (SeekBar)findViewById(R.id.progress);
		progress.setProgressDrawable(getResources().getDrawable(R.drawable.toeiczone_timer_progress));
		progress.setOnSeekBarChangeListener(this);
		progress.setEnabled(false); // 여기서 액션 막아러~
	}


	
	/************************** download ****************************/
	// 파일 체크
	private boolean fileCheck(String path, int count){
		// Any IOException makes the part count as not downloaded.
		boolean check = false;
		try{
			// The count must equal the expected number exactly, so both extra and missing files
			// make the part count as not downloaded. Files that are not part audio are taken off
			// first.
			int temp = YBMUtil.getFileCount(path, "dat");
			// A leftover archive from a download is not a part file.
			if(YBMUtil.isExternalFileExist(BookStudyActivity_mp3main.this, path + "temp.zip"))
				temp--;
			// Callers pass paths ending in "/", so this looks for "<part>//.nomedia", which File
			// treats the same as a single slash.
			if(new File(path+"/.nomedia").exists())
				temp--;
			// for ets toeic short
			if(new File(path + "FULL.dat").exists()){
				// In ETS_TOEIC_SHORT_ folders FULL.dat is one of the expected files. Elsewhere it
				// is extra, e.g. 70 files with FULL.dat in Listening part 0 become 69, which
				// matches.
				if(!path.contains("ETS_TOEIC_SHORT_"))
					temp--;
			}
			if(temp == count)
				check = true;
		}catch(IOException e){
			e.printStackTrace();
		}
		return check;
	}
	
	/**
	 * Row i in part_container is assumed to be part i, which holds because each list builder
	 * clears the container and adds one row per part in order.
	 */
	private void setCurrentPlayBG(int index, String path){
		currentPlayIndex = index;
		currentFilePath = path;
		
		for( int i=0, length = part_container.getChildCount(); i<length; i++ ){
			if(index == i){
				part_container.getChildAt(i).setBackgroundResource(R.drawable.mp3_list_row_select);
			}else{
				// Rows with a hidden each_listen button get a plain black background instead of
				// the normal row drawable.
				if(part_container.getChildAt(i).findViewById(R.id.each_listen).getVisibility() == View.GONE){
					part_container.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.black));
				}else{
					part_container.getChildAt(i).setBackgroundResource(R.drawable.mp3_list_row_normal);
				}
			}
		}
	}
	
	private void setListeningPartList(){
		// Expected file counts for Parts 1 to 4 and the final test. The entries line up with the
		// loop index, the folder suffix and the url index.
		int[] partFileCount = {69,84,57,65,2};

		
		// Old rows are cleared first so that child indices match part indices again.
		part_container.removeAllViews();
		
		LayoutInflater inflater = LayoutInflater.from(this);
		RelativeLayout content;
		// Reloads the same array that setList already assigned. showDownloadDialog reads
		// url[index], so url needs at least 5 entries.
		url = getResources().getStringArray(R.array.ets_listening_mp3_url);
		
		for (int i = 0; i < 5; i++) {
			final int index = i;
			
			// Each part has its own folder named after its index, e.g.
			// "<ETS_TOEIC_LISTENING_PATH>2/" for Part 3.
			final String filePath = ETS_TOEIC_LISTENING_PATH + i
					+ "/";
			boolean isExistPartFile = fileCheck(filePath, partFileCount[i]);
			// The old location is only checked when the part is missing from the current path and
			// the "store" preference "value" equals 1.
			final String old_filePath = OLD_ETS_TOEIC_LISTENING_PATH + i
					+ "/";
			
			content = (RelativeLayout) inflater.inflate(R.layout.mp3_row,null);
			if(currentPlayIndex == i)
				content.setBackgroundResource(R.drawable.mp3_list_row_select);
			
			TextView part_text = (TextView)content.findViewById(R.id.part_text);
			part_text.setTypeface(mTypeface);
			// Index 4 is the final test, so it is not labelled "Part 5".
			if(i != 4)
				part_text.setText("Part "+(i+1));
			else
				part_text.setText("ETS FINAL TEST");
			
			// all sort play
			if(isExistPartFile){
				((Button)content.findViewById(R.id.all_listen)).setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// Any current playback is stopped before a new part starts.
						playerStop();
						startAllPlay(filePath);
						setCurrentPlayBG(index, filePath);
					}});
				
				// each listen mode
				((Button)content.findViewById(R.id.each_listen)).setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						playerStop();
						
						// The title is read back from the row in the container, so this depends on
						// the row at index still being this part's row.
						String title = ((TextView)part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString();
						// 0 marks the listening book here; setReadingPartList passes 1.
						goEachListening(0, index, title);
						setCurrentPlayBG(index, filePath);
					}
				});	
			}else if(YBMUtil.getPrefs(getSharedPreferences("store", 0), "value", -1)==1){
				// When the old folder is complete, it is played from there in place, with no
				// download.
				if(fileCheck(old_filePath, partFileCount[i])){
					((Button)content.findViewById(R.id.all_listen)).setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							playerStop();
							startAllPlay(old_filePath);
							setCurrentPlayBG(index, old_filePath);
						}});
					
					// each listen mode
					((Button)content.findViewById(R.id.each_listen)).setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							playerStop();
							
							String title = ((TextView)part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString();
							goEachListening(0, index, title);
							setCurrentPlayBG(index, old_filePath);
						}
					});
				}else{
					((Button)content.findViewById(R.id.all_listen)).setVisibility(View.GONE);
					((Button)content.findViewById(R.id.each_listen)).setBackgroundResource(R.drawable.selector_mp3_file_down);
					((Button)content.findViewById(R.id.each_listen)).setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							// Downloads always go to the current path, never the old one. The
							// archive is saved as temp.zip, which fileCheck leaves out of the
							// count.
							showDownloadDialog(url[index], filePath, "temp.zip");
						}
					});
				}
			}else{
				((Button)content.findViewById(R.id.all_listen)).setVisibility(View.GONE);
				((Button)content.findViewById(R.id.each_listen)).setBackgroundResource(R.drawable.selector_mp3_file_down);
				((Button)content.findViewById(R.id.each_listen)).setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						showDownloadDialog(url[index], filePath, "temp.zip");
					}
				});
			}
			
			part_container.addView(content);
		}
	}
	
	private void setReadingPartList(){
		part_container.removeAllViews();
		
		LayoutInflater inflater = LayoutInflater.from(this);
		RelativeLayout content;
		url = getResources().getStringArray(R.array.ets_reading_mp3_url);
		// Parts 6 and 7, then Vocabulary at index 2. url needs at least 3 entries.
		int[] partFileCount = {35,74,33};
		for (int i = 0; i < partFileCount.length; i++) {
			final int index = i;
			final String filePath = ETS_TOEIC_READING_PATH + i
					+ "/";
			boolean isExistPartFile = fileCheck(filePath, partFileCount[i]);
			final String old_filePath = OLD_ETS_TOEIC_READING_PATH + i + "/";
			
			content = (RelativeLayout) inflater.inflate(R.layout.mp3_row,null);
			if(currentPlayIndex == i)
				content.setBackgroundResource(R.drawable.mp3_list_row_select);
			
			TextView part_text = (TextView)content.findViewById(R.id.part_text);
			part_text.setTypeface(mTypeface);
			// Reading parts start at 6, so index 0 is labelled "Part 6".
			if(i != 2)
				part_text.setText("Part "+(i+6));
			else
				part_text.setText("Vocabulary");
			
			// all sort play
			if(isExistPartFile){
				((Button)content.findViewById(R.id.all_listen)).setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						playerStop();
						startAllPlay(filePath);
						setCurrentPlayBG(index, filePath);
					}});
				
				// each listen mode
				((Button)content.findViewById(R.id.each_listen)).setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						playerStop();
						
						String title = ((TextView)part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString();
						// 1 marks the reading book for the each-listen screen.
						goEachListening(1, index, title);
						setCurrentPlayBG(index, filePath);
					}
				});	
			}else if(YBMUtil.getPrefs(getSharedPreferences("store", 0), "value", -1)==1){
				if(fileCheck(old_filePath, partFileCount[i])){
					((Button)content.findViewById(R.id.all_listen)).setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							playerStop();
							startAllPlay(old_filePath);
							setCurrentPlayBG(index, old_filePath);
						}});
					
					// each listen mode
					((Button)content.findViewById(R.id.each_listen)).setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							playerStop();
							
							String title = ((TextView)part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString();
							goEachListening(1, index, title);
							setCurrentPlayBG(index, old_filePath);
						}
					});
				}else{
					((Button)content.findViewById(R.id.all_listen)).setVisibility(View.GONE);
					((Button)content.findViewById(R.id.each_listen)).setBackgroundResource(R.drawable.selector_mp3_file_down);
					((Button)content.findViewById(R.id.each_listen)).setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							showDownloadDialog(url[index], filePath, "temp.zip");
						}
					});
				}
			}else{
				((Button)content.findViewById(R.id.all_listen)).setVisibility(View.GONE);
				((Button)content.findViewById(R.id.each_listen)).setBackgroundResource(R.drawable.selector_mp3_file_down);
				((Button)content.findViewById(R.id.each_listen)).setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						showDownloadDialog(url[index], filePath, "temp.zip");
					}
				});
			}
			
			part_container.addView(content);
		}
	}


}
