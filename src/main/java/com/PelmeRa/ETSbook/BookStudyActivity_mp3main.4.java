package com.PelmeRa.ETSbook;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.YBMUtil;

/**
 * Builds the MP3 part lists for three books. Each row either plays files already on disk or offers
 * a download for that part.
 */
public class BookStudyActivity_mp3main extends BaseActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private String ETS_TOEIC_VOCA_PATH;
	private String ETS_TACTICS_SPEAKING_PATH;
	private String ETS_TOEIC_SPEAKING_PATH;
	
	/**
	 * The row whose index equals this value gets the selected background each time a list is
	 * rebuilt.
	 */
	private int currentPlayIndex;
	
	//backup path
	private String OLD_ETS_TOEIC_VOCA_PATH;
	/**
	 * These fallback folders are consulted only when the primary folder fails its check and the
	 * "store" preference "value" equals 1.
	 */
	private String OLD_ETS_TACTICS_SPEAKING_PATH;
	private String OLD_ETS_TOEIC_SPEAKING_PATH;
	// mp3_list
	private String[] url;

	private LinearLayout part_container;

	/**
	 * Builds five vocabulary rows. Row i maps to folder ETS_TOEIC_VOCA_PATH + i + "/" and to
	 * url[i].
	 */
	private void setVocaList() {

		// Cleared first so each child's position in part_container equals its loop index, which
		// the each-listen handlers rely on.
		part_container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		TextView part_text;
		RelativeLayout each_part;
		Button all_listen;
		Button each_listen;
		boolean canPlay = true;
		boolean oldExists=false;

		String[] title = { "Version 1 어휘 및 우리말 뜻", "Version 2 어휘 및 예문",
				"Version 3 주제별 추가어휘", "Version 4 유사발음 혼동어휘", "Version 5 반출동의어" };
		
		// Entries must follow row order, since the download handler indexes this array by row.
		url = getResources().getStringArray(R.array.ets_voca_mp3_url);
		
		for (int i = 0; i < 5; i++) {
			final int index = i;
			// Final so the click listeners below capture the path for this row.
			final String filePath = ETS_TOEIC_VOCA_PATH + i + "/";
			each_part = (RelativeLayout) inflater.inflate(R.layout.mp3_row,
					null);
			if (currentPlayIndex == i) {
				each_part.setBackgroundResource(R.drawable.mp3_list_row_select);
			}
			part_text = (TextView) each_part.findViewById(R.id.part_text);
			part_text.setTypeface(mTypeface);
			// Expected file count per part is 30 for rows 0 to 2, 10 for row 3 and 17 for row 4.
			// For example, row 3 plays only when folder "3/" passes fileCheck with 10.
			if (i == 0)
				canPlay = fileCheck(filePath, 30);
			else if (i == 1)
				canPlay = fileCheck(filePath, 30);
			else if (i == 2)
				canPlay = fileCheck(filePath, 30);
			else if (i == 3)
				canPlay = fileCheck(filePath, 10);
			else if (i == 4)
				canPlay = fileCheck(filePath, 17);
			part_text.setText(title[i]);

			if (canPlay) {
				all_listen = (Button) each_part.findViewById(R.id.all_listen);
				all_listen.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						// Stops any current playback before the new part starts.
						playerStop();
						startAllPlay(filePath);
						setCurrentPlayBG(index, filePath);
					}
				});
				each_listen = (Button) each_part.findViewById(R.id.each_listen);
				each_listen.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						playerStop();
						// The label is read back from the child at position index, so rows must
						// stay in loop order.
						goEachListening(2, index, ((TextView) part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString());
						setCurrentPlayBG(index, filePath);
					}
				});

			} else if(YBMUtil.getPrefs(getSharedPreferences("store", 0), "value", -1)==1)
			{
				// The primary folder failed its check. The old folder is tried with the same
				// expected counts.
				String old_filePath=OLD_ETS_TOEIC_VOCA_PATH+i+"/";
				if (i == 0)
					oldExists = fileCheck(old_filePath, 30);
				else if (i == 1)
					oldExists = fileCheck(old_filePath, 30);
				else if (i == 2)
					oldExists = fileCheck(old_filePath, 30);
				else if (i == 3)
					oldExists = fileCheck(old_filePath, 10);
				else if (i == 4)
					oldExists = fileCheck(old_filePath, 17);
				
				if (oldExists) {
					all_listen = (Button) each_part.findViewById(R.id.all_listen);
					all_listen.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							playerStop();
							startAllPlay(old_filePath);
							setCurrentPlayBG(index, old_filePath);
						}
					});
					each_listen = (Button) each_part.findViewById(R.id.each_listen);
					each_listen.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							playerStop();
							goEachListening(2, index, ((TextView) part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString());
							setCurrentPlayBG(index, old_filePath);
						}
					});

				} else {
					// Neither folder passes, so play-all is hidden and each-listen becomes a
					// download button.
					all_listen = (Button) each_part.findViewById(R.id.all_listen);
					all_listen.setVisibility(View.GONE);
					each_listen = (Button) each_part.findViewById(R.id.each_listen);
					each_listen.setBackgroundResource(R.drawable.selector_mp3_file_down);
					each_listen.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							// The download always targets the primary filePath, never the old
							// folder, and uses "temp.zip" as the file name.
							showDownloadDialog(url[index], filePath, "temp.zip");
						}
					});
				}
			} else {
				// The primary folder fails and the fallback is not enabled, so the row only offers
				// a download.
				all_listen = (Button) each_part.findViewById(R.id.all_listen);
				all_listen.setVisibility(View.GONE);
				each_listen = (Button) each_part.findViewById(R.id.each_listen);
				each_listen.setBackgroundResource(R.drawable.selector_mp3_file_down);
				each_listen.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						showDownloadDialog(url[index], filePath, "temp.zip");
					}
				});
			}
			// Rows are added in loop order, keeping child index equal to row index.
			part_container.addView(each_part);
		}
	}

	/**
	 * Builds the Tactics Speaking rows. Row 0 is labelled "Sample Test" and later rows "Unit i".
	 * Row i expects fileCount[i] files and uses url[i].
	 */
	private void setTacticsSpeakingList() {

		part_container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		TextView part_text;
		RelativeLayout each_part;
		Button all_listen;
		Button each_listen;
		boolean canPlay = true;

		boolean oldExists=false;
		// url 담을 곳.
		url = getResources().getStringArray(R.array.tactics_speaking_mp3_url);
		// 실제 파일 갯수를 담을 곳.
		int[] fileCount = { 50, 31, 3, 5, 15, 13, 3, 13, 3, 8, 17, 13, 4 };

		// 0번은 샘플 테스트 부분이고 나머지는 Unit 부분.
		for (int i = 0; i < 12; i++) {
			final int index = i;
			final String filePath = ETS_TACTICS_SPEAKING_PATH + i + "/";
			// For example, row 1 plays only if folder "1/" passes fileCheck with 31.
			canPlay = fileCheck(filePath, fileCount[index]);
			each_part = (RelativeLayout) inflater.inflate(R.layout.mp3_row,
					null);
			if (currentPlayIndex == i) {
				each_part.setBackgroundResource(R.drawable.mp3_list_row_select);
			}
			part_text = (TextView) each_part.findViewById(R.id.part_text);
			part_text.setTypeface(mTypeface);
			if (i == 0)
				part_text.setText("Sample Test");
			else
				part_text.setText("Unit " + i);

			if (canPlay) {
				all_listen = (Button) each_part.findViewById(R.id.all_listen);
				all_listen.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						playerStop();
						startAllPlay(filePath);
						setCurrentPlayBG(index, filePath);
					}
				});
				each_listen = (Button) each_part.findViewById(R.id.each_listen);
				each_listen.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						playerStop();
						// This list passes 9 where the vocabulary list passes 2. The label again
						// comes from the child at position index.
						goEachListening(9, index, ((TextView) part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString());
						setCurrentPlayBG(index, filePath);
					}
				});

			} else if(YBMUtil.getPrefs(getSharedPreferences("store", 0), "value", -1)==1)
			{
				// Uses the same expected count as the primary check for this row.
				String old_filePath=OLD_ETS_TACTICS_SPEAKING_PATH+i+"/";
				oldExists = fileCheck(old_filePath, fileCount[i]);
				
				if (oldExists) {
					all_listen = (Button) each_part.findViewById(R.id.all_listen);
					all_listen.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							playerStop();
							startAllPlay(old_filePath);
							setCurrentPlayBG(index, old_filePath);
						}
					});
					each_listen = (Button) each_part.findViewById(R.id.each_listen);
					each_listen.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							playerStop();
							goEachListening(9, index, ((TextView) part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString());
							setCurrentPlayBG(index, old_filePath);
						}
					});

				} else {
					all_listen = (Button) each_part.findViewById(R.id.all_listen);
					all_listen.setVisibility(View.GONE);
					each_listen = (Button) each_part.findViewById(R.id.each_listen);
					each_listen.setBackgroundResource(R.drawable.selector_mp3_file_down);
					each_listen.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							showDownloadDialog(url[index], filePath, "temp.zip");
						}
					});
				}
			} else {
				all_listen = (Button) each_part.findViewById(R.id.all_listen);
				all_listen.setVisibility(View.GONE);
				each_listen = (Button) each_part.findViewById(R.id.each_listen);
				each_listen.setBackgroundResource(R.drawable.selector_mp3_file_down);
				each_listen.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						showDownloadDialog(url[index], filePath, "temp.zip");
					}
				});
			}
			part_container.addView(each_part);
		}
	}

	/**
	 * Builds the TOEIC Speaking rows. The row count comes from fileCount.length (17), so title and
	 * url need at least that many entries in the same order.
	 */
	private void setTOEICSpeakingList() {

		part_container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		TextView part_text;
		RelativeLayout each_part;
		Button all_listen;
		Button each_listen;
		boolean canPlay = true;
		boolean oldExisits=false;

		String[] title = { "Warm Up", "Part 1", "Part 2", "Part 3", "Part 4",
				"Part 5", "Part 6", "ETS Final Test 1 (실제음성)",
				"ETS Final Test 1 (성우음성)", "ETS Final Test 2 (실제음성)",
				"ETS Final Test 2 (성우음성)", "ETS Final Test 3 (실제음성)",
				"ETS Final Test 3 (성우음성)", "ETS Final Test 4 (실제음성)",
				"ETS Final Test 4 (성우음성)", "ETS Final Test 5 (실제음성)",
				"ETS Final Test 5 (성우음성)" };
		url = getResources().getStringArray(R.array.ets_toeic_speaking_mp3_url);
		// 실제 파일 갯수를 담을 곳.
		int[] fileCount = { 14, 31, 29, 32, 34, 29, 28, 11, 11, 11, 11, 11, 11,
				11, 11, 11, 11 };
		// Changing fileCount changes how many rows are built.
		int length = fileCount.length;

		for (int i = 0; i < length; i++) {
			final int index = i;
			final String filePath = ETS_TOEIC_SPEAKING_PATH + i + "/";
			// For example, row 7 expects 11 files in folder "7/".
			canPlay = fileCheck(filePath, fileCount[index]);
			each_part = (RelativeLayout) inflater.inflate(R.layout.mp3_row,
					null);
			if (currentPlayIndex == i) {
				each_part.setBackgroundResource(R.drawable.mp3_list_row_select);
			}
			part_text = (TextView) each_part.findViewById(R.id.part_text);
			part_text.setTypeface(mTypeface);
			part_text.setText(title[i]);

			if (canPlay) {
				all_listen = (Button) each_part.findViewById(R.id.all_listen);
				all_listen.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						playerStop();
						startAllPlay(filePath);
						setCurrentPlayBG(index, filePath);
					}
				});
				each_listen = (Button) each_part.findViewById(R.id.each_listen);
				each_listen.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						playerStop();
						// This list passes 11 as the first argument to goEachListening.
						goEachListening(11, index, ((TextView) part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString());
						setCurrentPlayBG(index, filePath);
					}
				});

			} else if(YBMUtil.getPrefs(getSharedPreferences("store", 0), "value", -1)==1){
				String old_filePath=OLD_ETS_TOEIC_SPEAKING_PATH+i+"/";
				// Uses the same expected count as the primary check for this row.
				oldExisits = fileCheck(old_filePath, fileCount[i]);
				
				if (oldExisits) {
					all_listen = (Button) each_part.findViewById(R.id.all_listen);
					all_listen.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							playerStop();
							startAllPlay(old_filePath);
							setCurrentPlayBG(index, old_filePath);
						}
					});
					each_listen = (Button) each_part.findViewById(R.id.each_listen);
					each_listen.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							playerStop();
							goEachListening(11, index, ((TextView) part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString());
							setCurrentPlayBG(index, old_filePath);
						}
					});

				} else {
					all_listen = (Button) each_part.findViewById(R.id.all_listen);
					all_listen.setVisibility(View.GONE);
					each_listen = (Button) each_part.findViewById(R.id.each_listen);
					each_listen.setBackgroundResource(R.drawable.selector_mp3_file_down);
					each_listen.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							showDownloadDialog(url[index], filePath, "temp.zip");
						}
					});
				}
			} else {
				all_listen = (Button) each_part.findViewById(R.id.all_listen);
				all_listen.setVisibility(View.GONE);
				each_listen = (Button) each_part.findViewById(R.id.each_listen);
				each_listen.setBackgroundResource(R.drawable.selector_mp3_file_down);
				each_listen.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						showDownloadDialog(url[index], filePath, "temp.zip");
					}
				});
			}
			part_container.addView(each_part);
		}
	}
}
