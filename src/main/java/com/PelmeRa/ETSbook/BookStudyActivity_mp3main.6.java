package com.PelmeRa.ETSbook;

import android.app.Activity;
import android.content.SharedPreferences;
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
 * Lists the audio parts of one book section as rows in part_container. Each row offers all-play
 * and per-item playback when the part's files check out, or a single download button when they do
 * not.
 */
public class BookStudyActivity_mp3main extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	//reading
	private String ETS_TOEIC_NEW_READING_PATH;
	/**
	 * Each OLD_ path is a fallback location. It is checked only when the "store" preference
	 * "value" equals 1 and the matching new path fails fileCheck.
	 */
	private String OLD_ETS_TOEIC_NEW_READING_PATH;

	//listening
	private String ETS_TOEIC_NEW_LISTENING_PATH;
	private String OLD_ETS_TOEIC_NEW_LISTENING_PATH;

	//lcrc
	private String ETS_TOEIC_NEW_LC_RC_PATH;
	private String OLD_ETS_TOEIC_NEW_LC_RC_PATH;
	
	//part1234
	private String ETS_TOEIC_PART1234_PATH;
	private String OLD_ETS_TOEIC_PART1234_PATH;

	//part7
	private String ETS_TOEIC_PART7_PATH;
	private String OLD_ETS_TOEIC_PART7_PATH;

	private LinearLayout part_container;

	/**
	 * Holds the download URLs of whichever list was built last. Download handlers read url[idx] at
	 * click time, so this array must have at least as many entries as the list has rows.
	 */
	private String[] url;
	/**
	 * Compared only by index, so the same row position is highlighted in every list, whichever
	 * list the playback came from.
	 */
	private int currentPlayIndex;

	/**
	 * Rebuilds the reading list with four rows: Part 6, Part 7, vocabulary and the extra file set.
	 * Clearing the container first keeps child index equal to row index, which the per-item
	 * handlers rely on.
	 */
	private void setNewReadingPartList()
	{
		// Value passed to fileCheck for each part, in row order. Its length must cover the loop
		// bound of 4, or fileSize[i] throws.
		int[] fileSize = {32 ,96, 11, 5};
		part_container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		url = getResources().getStringArray(R.array.ets_new_reading_mp3_url);

		for (int i = 0; i < 4; i++)
		{
			// Copy of the loop counter. The anonymous listeners cannot capture i because it
			// changes, so they capture this copy.
			int idx = i;
			final String filePath = ETS_TOEIC_NEW_READING_PATH + idx + "/";
			// Checked once while building the row. A later download does not refresh the row until
			// the list is rebuilt.
			boolean isFileCheck = fileCheck(filePath, fileSize[i]); 
			RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.mp3_row, null);
			// Sets the highlight at build time. setCurrentPlayBG updates it after a click.
			if (currentPlayIndex == idx)
				layout.setBackgroundResource(R.drawable.mp3_list_row_select);
			TextView tv = (TextView)layout.findViewById(R.id.part_text);
			tv.setTypeface(mTypeface);
			// Rows 0 and 1 are labelled Part 6 and Part 7 (i + 6).
			if (i < 2)
				tv.setText("Part " + (i+6));
			else if (i == 2)
				tv.setText("Vacabulary");
			else if (i == 3)
				tv.setText("X file");

			if (isFileCheck)
			{
				((Button)layout.findViewById(R.id.all_listen)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stops current playback before starting the whole part, so two streams
						// never overlap.
						playerStop();
						startAllPlay(filePath);
						setCurrentPlayBG(idx, filePath);
					}
				});
				((Button)layout.findViewById(R.id.each_listen)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playerStop();
						// Reads the label from the row at child idx rather than from tv. This
						// holds only while rows are added in order with nothing else in the
						// container.
						TextView tv = (TextView)part_container.getChildAt(idx).findViewById(R.id.part_text);
						goEachListening(18, idx, tv.getText().toString());
						setCurrentPlayBG(idx, filePath);
					}
				});	
			}
			else
			{
				// Without a stored "value" the default -1 applies, so the row skips the old-path
				// check and goes straight to the download button.
				SharedPreferences prefs = getSharedPreferences("store", Activity.MODE_PRIVATE);
				if (YBMUtil.getPrefs(prefs, "value", -1) == 1) {
					// The old path is tried with the same fileSize entry as the new one.
					final String old_filePath = OLD_ETS_TOEIC_NEW_READING_PATH + idx + "/";

					if (fileCheck(old_filePath,fileSize[i]) == true) {
						((Button)layout.findViewById(R.id.all_listen)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								playerStop();
								startAllPlay(old_filePath);
								setCurrentPlayBG(idx, old_filePath);
							}
						});
						((Button)layout.findViewById(R.id.each_listen)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								playerStop();
								TextView tv = (TextView)part_container.getChildAt(idx).findViewById(R.id.part_text);
								goEachListening(18, idx, tv.getText().toString());
								setCurrentPlayBG(idx, old_filePath);
							}
						});

					}
					else
					{
						// Neither path passed fileCheck, so only a download button remains.
						Button new_allBtn = ((Button)layout.findViewById(R.id.all_listen));
						new_allBtn.setVisibility(View.GONE);

						Button new_eachBtn = ((Button)layout.findViewById(R.id.each_listen));
						new_eachBtn.setBackgroundResource(R.drawable.selector_mp3_file_down);
						new_eachBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The download always targets the new filePath, even when the
								// old-path branch was taken.
								showDownloadDialog(url[idx], filePath, "temp.zip");
							}
						});
					}
				}
				else {
					((Button) layout.findViewById(R.id.all_listen)).setVisibility(View.GONE);

					Button new_eachBtn = ((Button) layout.findViewById(R.id.each_listen));
					new_eachBtn.setBackgroundResource(R.drawable.selector_mp3_file_down);
					new_eachBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showDownloadDialog(url[idx], filePath, "temp.zip");
						}
					});
				}

			}

			// Added in loop order, so child index i is row i.
			part_container.addView(layout);
		}
	}

	/**
	 * Rebuilds the listening list with six rows: an accent comparison, Parts 1 to 4 and a final
	 * test. The layout otherwise matches the reading list.
	 */
	private void setNewListeningPartList()
	{
		part_container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		url = getResources().getStringArray(R.array.ets_new_listening_mp3_url);
		// Six entries, one per row. The loop bound of 6 and the url resource must agree with this
		// length.
		int[] fileSize = {6, 55, 71, 44, 52, 60};
		for (int i = 0; i < 6; i++)
		{
			int idx = i;
			final String filePath = ETS_TOEIC_NEW_LISTENING_PATH + idx + "/"; 
			boolean isFileCheck = fileCheck(filePath, fileSize[i]);
			RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.mp3_row, null);
			if (currentPlayIndex == idx)
				layout.setBackgroundResource(R.drawable.mp3_list_row_select);
			TextView tv = (TextView)layout.findViewById(R.id.part_text);
			tv.setTypeface(mTypeface);
			// i == 0 gets the accent label, 1 to 4 show "Part i", and only i == 5 reaches the
			// final else.
			if (i == 0)
				tv.setText("American vs. British");
			else if (i > 0 && i != 5)
				tv.setText("Part " + (i));
			else
				tv.setText("ETS Final Test");
			if (isFileCheck)
			{
				((Button)layout.findViewById(R.id.all_listen)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playerStop();
						startAllPlay(filePath);
						setCurrentPlayBG(idx, filePath);
					}
				});
				((Button)layout.findViewById(R.id.each_listen)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playerStop();
						TextView tv = (TextView)part_container.getChildAt(idx).findViewById(R.id.part_text);
						// Each list passes its own first argument to goEachListening: 17 here, 18
						// for reading, 19 for LC/RC, 20 for parts 1 to 4 and 22 for part 7.
						goEachListening(17, idx, tv.getText().toString());
						setCurrentPlayBG(idx, filePath);						
					}
				});
			}
			else
			{
				SharedPreferences prefs = getSharedPreferences("store", Activity.MODE_PRIVATE);
				if (YBMUtil.getPrefs(prefs, "value", -1) == 1) {
					final String old_filePath = OLD_ETS_TOEIC_NEW_LISTENING_PATH + idx + "/";

					if (fileCheck(old_filePath,fileSize[i]) == true) {
						((Button)layout.findViewById(R.id.all_listen)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								playerStop();
								startAllPlay(old_filePath);
								setCurrentPlayBG(idx, old_filePath);
							}
						});
						((Button)layout.findViewById(R.id.each_listen)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								playerStop();
								TextView tv = (TextView)part_container.getChildAt(idx).findViewById(R.id.part_text);
								goEachListening(17, idx, tv.getText().toString());
								setCurrentPlayBG(idx, old_filePath);
							}
						});

					}
					else
					{
						Button new_allBtn = ((Button)layout.findViewById(R.id.all_listen));
						new_allBtn.setVisibility(View.GONE);

						Button new_eachBtn = ((Button)layout.findViewById(R.id.each_listen));
						new_eachBtn.setBackgroundResource(R.drawable.selector_mp3_file_down);
						new_eachBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showDownloadDialog(url[idx], filePath, "temp.zip");
							}
						});

					}
				}
				else {
					((Button) layout.findViewById(R.id.all_listen)).setVisibility(View.GONE);
					Button new_eachBtn = ((Button) layout.findViewById(R.id.each_listen));
					new_eachBtn.setBackgroundResource(R.drawable.selector_mp3_file_down);
					new_eachBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showDownloadDialog(url[idx], filePath, "temp.zip");
						}
					});
				}
			}
			part_container.addView(layout);
		}
	}	

	/**
	 * Rebuilds the combined LC/RC list of five tests, all checked with the same value of 60.
	 */
	private void setNewLcRcPartList()
	{
		part_container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		url = getResources().getStringArray(R.array.ets_new_lc_rc_mp3_url);
		int[] fileSize = {60, 60, 60, 60, 60};
		for (int i = 0; i < 5; i++)
		{
			int idx = i;
			final String filePath = ETS_TOEIC_NEW_LC_RC_PATH + idx + "/"; 
			boolean isFileCheck = fileCheck(filePath, fileSize[i]);
			RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.mp3_row, null);
			if (currentPlayIndex == idx)
				layout.setBackgroundResource(R.drawable.mp3_list_row_select);
			
			TextView tv = (TextView)layout.findViewById(R.id.part_text);
			tv.setTypeface(mTypeface);
			// Titles are 1-based: row 0 shows "Test 1".
			tv.setText("Test " + (idx + 1));
			if (isFileCheck)
			{
				((Button)layout.findViewById(R.id.all_listen)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playerStop();
						startAllPlay(filePath);
						setCurrentPlayBG(idx, filePath);
					}
				});
				((Button)layout.findViewById(R.id.each_listen)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playerStop();
						TextView tv = (TextView)part_container.getChildAt(idx).findViewById(R.id.part_text);
						goEachListening(19, idx, tv.getText().toString());
						setCurrentPlayBG(idx, filePath);
					}
				});				
			}
			else
			{
				SharedPreferences prefs = getSharedPreferences("store", Activity.MODE_PRIVATE);
				if (YBMUtil.getPrefs(prefs, "value", -1) == 1) {
					final String old_filePath = OLD_ETS_TOEIC_NEW_LC_RC_PATH + idx + "/";

					if (fileCheck(old_filePath,fileSize[i]) == true) {
						((Button)layout.findViewById(R.id.all_listen)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								playerStop();
								startAllPlay(old_filePath);
								setCurrentPlayBG(idx, old_filePath);
							}
						});
						((Button)layout.findViewById(R.id.each_listen)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								playerStop();
								TextView tv = (TextView)part_container.getChildAt(idx).findViewById(R.id.part_text);
								goEachListening(19, idx, tv.getText().toString());
								setCurrentPlayBG(idx, old_filePath);
							}
						});

					}
					else
					{
						Button new_allBtn = ((Button)layout.findViewById(R.id.all_listen));
						new_allBtn.setVisibility(View.GONE);
						Button new_eachBtn = ((Button)layout.findViewById(R.id.each_listen));
						new_eachBtn.setBackgroundResource(R.drawable.selector_mp3_file_down);
						new_eachBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showDownloadDialog(url[idx], filePath, "temp.zip");
							}
						});
					}
				}

				else
				{
					((Button)layout.findViewById(R.id.all_listen)).setVisibility(View.GONE);
					Button new_eachBtn = ((Button)layout.findViewById(R.id.each_listen));
					new_eachBtn.setBackgroundResource(R.drawable.selector_mp3_file_down);
					new_eachBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showDownloadDialog(url[idx], filePath, "temp.zip");
						}
					});
				}
			}
			part_container.addView(layout);
		}
	}

	/**
	 * Rebuilds the ten-test list. The loop bound comes from fileSize.length, so titles and the url
	 * resource must have at least that many entries.
	 */
	private void setPart1234List()
	{
		part_container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		url = getResources().getStringArray(R.array.ets_part1234_mp3_url);
		int[] fileSize = {60, 60, 60, 60, 60, 60, 60, 60, 60, 60};
		String[] titles = {"Test 1", "Test 2", "Test 3", "Test 4", "Test 5", "Test 6", "Test 7", "Test 8", "Test 9", "Test 10"};
		for (int i = 0, max = fileSize.length; i < max; i++)
		{
			int idx = i;
			final String filePath = ETS_TOEIC_PART1234_PATH + idx + "/";
			boolean isFileCheck = fileCheck(filePath, fileSize[i]);
			RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.mp3_row, null);
			if (currentPlayIndex == idx)
				layout.setBackgroundResource(R.drawable.mp3_list_row_select);
			TextView tv = (TextView)layout.findViewById(R.id.part_text);
			tv.setTypeface(mTypeface);
			tv.setText(titles[i]);
			if (isFileCheck)
			{
				((Button)layout.findViewById(R.id.all_listen)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playerStop();
						startAllPlay(filePath);
						setCurrentPlayBG(idx, filePath);
					}
				});
				((Button)layout.findViewById(R.id.each_listen)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playerStop();
						TextView tv = (TextView)part_container.getChildAt(idx).findViewById(R.id.part_text);
						goEachListening(20, idx, tv.getText().toString());
						setCurrentPlayBG(idx, filePath);
					}
				});				
			}
			else
			{
				SharedPreferences prefs = getSharedPreferences("store", Activity.MODE_PRIVATE);
				if (YBMUtil.getPrefs(prefs, "value", -1) == 1) {
					final String old_filePath = OLD_ETS_TOEIC_PART1234_PATH + idx + "/";

					if (fileCheck(old_filePath,fileSize[i]) == true) {
						((Button)layout.findViewById(R.id.all_listen)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								playerStop();
								startAllPlay(old_filePath);
								setCurrentPlayBG(idx, old_filePath);
							}
						});
						((Button)layout.findViewById(R.id.each_listen)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								playerStop();
								TextView tv = (TextView)part_container.getChildAt(idx).findViewById(R.id.part_text);
								goEachListening(20, idx, tv.getText().toString());
								setCurrentPlayBG(idx, old_filePath);
							}
						});

					}
					else
					{
						Button new_allBtn = ((Button)layout.findViewById(R.id.all_listen));
						new_allBtn.setVisibility(View.GONE);
						Button new_eachBtn = ((Button)layout.findViewById(R.id.each_listen));
						new_eachBtn.setBackgroundResource(R.drawable.selector_mp3_file_down);
						new_eachBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showDownloadDialog(url[idx], filePath, "temp.zip");
							}
						});
					}
				}

				else
				{
					((Button)layout.findViewById(R.id.all_listen)).setVisibility(View.GONE);
					Button new_eachBtn = ((Button)layout.findViewById(R.id.each_listen));
					new_eachBtn.setBackgroundResource(R.drawable.selector_mp3_file_down);
					new_eachBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showDownloadDialog(url[idx], filePath, "temp.zip");
						}
					});
				}
			}
			part_container.addView(layout);
		}
	}	

	/**
	 * Rebuilds the part 7 list of ten tests. Its per-test values differ, so each entry must stay
	 * aligned with titles and url by position.
	 */
	private void setPart7List()
	{
		part_container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		url = getResources().getStringArray(R.array.ets_part7_mp3_url);
		// Entry i belongs to "Test i+1". Reordering it without reordering titles and url would
		// pair a test with the wrong check.
		int[] fileSize = {12, 11, 13, 13, 12, 10, 12, 11, 10, 12};
		String[] titles = {"Test 1", "Test 2", "Test 3", "Test 4", "Test 5", "Test 6", "Test 7", "Test 8", "Test 9", "Test 10"};
		for (int i = 0, max = fileSize.length; i < max; i++)
		{
			int idx = i;
			final String filePath = ETS_TOEIC_PART7_PATH + idx + "/";
			boolean isFileCheck = fileCheck(filePath, fileSize[i]);
			RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.mp3_row, null);
			if (currentPlayIndex == idx)
				layout.setBackgroundResource(R.drawable.mp3_list_row_select);
			TextView tv = (TextView)layout.findViewById(R.id.part_text);
			tv.setTypeface(mTypeface);
			tv.setText(titles[i]);
			if (isFileCheck)
			{
				((Button)layout.findViewById(R.id.all_listen)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playerStop();
						startAllPlay(filePath);
						setCurrentPlayBG(idx, filePath);
					}
				});
				((Button)layout.findViewById(R.id.each_listen)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playerStop();
						TextView tv = (TextView)part_container.getChildAt(idx).findViewById(R.id.part_text);
						goEachListening(22, idx, tv.getText().toString());
						setCurrentPlayBG(idx, filePath);
					}
				});				
			}
			else
			{
				SharedPreferences prefs = getSharedPreferences("store", Activity.MODE_PRIVATE);
				if (YBMUtil.getPrefs(prefs, "value", -1) == 1) {
					final String old_filePath = OLD_ETS_TOEIC_PART7_PATH + idx + "/";

					if (fileCheck(old_filePath,fileSize[i]) == true) {
						((Button)layout.findViewById(R.id.all_listen)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								playerStop();
								startAllPlay(old_filePath);
								setCurrentPlayBG(idx, old_filePath);
							}
						});
						((Button)layout.findViewById(R.id.each_listen)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								playerStop();
								TextView tv = (TextView)part_container.getChildAt(idx).findViewById(R.id.part_text);
								goEachListening(22, idx, tv.getText().toString());
								setCurrentPlayBG(idx, old_filePath);
							}
						});
					}
					else
					{
						Button new_allBtn = ((Button)layout.findViewById(R.id.all_listen));
						new_allBtn.setVisibility(View.GONE);
						Button new_eachBtn = ((Button)layout.findViewById(R.id.each_listen));
						new_eachBtn.setBackgroundResource(R.drawable.selector_mp3_file_down);
						new_eachBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showDownloadDialog(url[idx], filePath, "temp.zip");
							}
						});
					}
				}
				else
				{
					((Button)layout.findViewById(R.id.all_listen)).setVisibility(View.GONE);
					Button new_eachBtn = ((Button)layout.findViewById(R.id.each_listen));
					new_eachBtn.setBackgroundResource(R.drawable.selector_mp3_file_down);
					new_eachBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showDownloadDialog(url[idx], filePath, "temp.zip");
						}
					});
				}
			}
			part_container.addView(layout);
		}
	}
}
