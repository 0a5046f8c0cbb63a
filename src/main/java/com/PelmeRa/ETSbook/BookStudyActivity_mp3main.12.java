package com.PelmeRa.ETSbook;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.YBMUtil;

public class BookStudyActivity_mp3main extends BaseActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {	
	
	private LinearLayout part_container;	
	
	private String ETS_SYNTHESIS_LC_PATH;
	private String ETS_SPEAKING_OUTFLOW_PATH;
	private String ETS_1000_LC_TEST_PATH;
	private String OLD_ETS_SYNTHESIS_LC_PATH;
	private String OLD_ETS_SPEAKING_OUTFLOW_PATH;
	private String OLD_ETS_1000_LC_TEST_PATH;
	
	/**
	 * Replaced each time a list is built. Click handlers read this field when clicked, so they
	 * index the list built last.
	 */
	private String[] url;
	
	private int currentPlayIndex;

	/**
	 * Rebuilds the list for the synthesis listening book: one row per part. Each row gets play
	 * buttons if its folder passes fileCheck, otherwise falls back to the old folder or a download
	 * button.
	 */
	private void setEtsSynthesisLc() {
		part_container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		url = getResources().getStringArray(R.array.ets_synthesis_lc_mp3_url);

		// counts[i] is passed to fileCheck for folder i. A count of 1 turns the row into a single
		// play-all button.
		int[] counts = {4,  45,  82,  88,  104,  1};
		String[] titles = {"Intro", "Part 1", "Part 2", "Part 3", "Part 4", "Final Test"};
		for (int i = 0, length = counts.length; i < length; i++) {
			// Final copies are needed because the click listeners capture them.
			final int index = i;
			// Row i maps to folder base + i + "/", e.g. index 2 gives base + "2/". The same i
			// indexes counts, titles and url, so these must stay aligned. url must have at least
			// counts.length entries, or url[index] throws when a download button is clicked.
			final String filePath = ETS_SYNTHESIS_LC_PATH + i + '/';
			boolean fileCheck = fileCheck(filePath, counts[i]);
			final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.mp3_row, null);
			// Only the row matching currentPlayIndex starts highlighted.
			if(currentPlayIndex == i) layout.setBackgroundResource(R.drawable.mp3_list_row_select);
			TextView tv = (TextView) layout.findViewById(R.id.part_text);
			tv.setTypeface(mTypeface);
			tv.setText(titles[i]);
		
			if(fileCheck) {
				Button allListen = (Button) layout.findViewById(R.id.all_listen);
				allListen.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View arg0) {
						// Stop current playback before starting another so two sources never play
						// at once.
						playerStop();				
						startAllPlay(filePath);						
						setCurrentPlayBG(index, filePath);
					}
				});
				
				Button partListen = (Button) layout.findViewById(R.id.part_listen);
				// Rows are freshly inflated, so visibility is set explicitly: hidden in this list,
				// shown in the 1000-test list.
				partListen.setVisibility(View.GONE);
				partListen.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View arg0) {
						playerStop();
						// The title is read back from the container child at this row's index.
						// This relies on the container holding only these rows, added in loop
						// order after removeAllViews().
						String title = ((TextView)part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString();						
						// This list always passes 44; the last argument is 1 for part listening
						// and 2 for each listening.
						goPartTypeListening(44, index, title, 1);
						setCurrentPlayBG(index, filePath);
					}
				});
				
				Button eachListen = (Button) layout.findViewById(R.id.each_listen);
				eachListen.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View arg0) {
						playerStop();
						String title = ((TextView)part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString();						
						goPartTypeListening(44, index, title, 2);
						setCurrentPlayBG(index, filePath);
					}
				});
				
				// A single-file entry hides the other buttons and reuses each_listen as play-all.
				// This replaces the listener set above.
				if(counts[i] == 1) {
					allListen.setVisibility(View.GONE);
					partListen.setVisibility(View.GONE);
					
					eachListen.setBackgroundResource(R.drawable.selector_mp3_all_listen);
					eachListen.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View arg0) {
							playerStop();				
							startAllPlay(filePath);						
							setCurrentPlayBG(index, filePath);
						}
					});
				}
			} else {
				// The old folder is tried only when the stored "value" preference is 1. A missing
				// preference reads as -1 and goes straight to the download button.
				SharedPreferences pref = getSharedPreferences("store", MODE_PRIVATE);
				int downValue = YBMUtil.getPrefs(pref, "value", -1);
				if(downValue == 1) {
					final String old_filePath = OLD_ETS_SYNTHESIS_LC_PATH + i + '/';
					if(fileCheck(old_filePath, counts[i])) {
						Button allListen = (Button) layout.findViewById(R.id.all_listen);
						allListen.setOnClickListener(new View.OnClickListener() {					
							@Override
							public void onClick(View arg0) {
								playerStop();				
								startAllPlay(old_filePath);
								setCurrentPlayBG(index, old_filePath);
							}
						});
						
						Button eachListen = (Button) layout.findViewById(R.id.each_listen);
						eachListen.setOnClickListener(new View.OnClickListener() {					
							@Override
							public void onClick(View arg0) {
								playerStop();
								String title = ((TextView)part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString();						
								goEachListening(44, index, title);
								setCurrentPlayBG(index, old_filePath);
							}
						});
						
						// Same single-file rule as the new-folder branch, here playing from the
						// old folder.
						if(counts[i] == 1) {
							allListen.setVisibility(View.GONE);							
							eachListen.setBackgroundResource(R.drawable.selector_mp3_all_listen);
							eachListen.setOnClickListener(new View.OnClickListener() {					
								@Override
								public void onClick(View arg0) {
									playerStop();				
									startAllPlay(old_filePath);						
									setCurrentPlayBG(index, old_filePath);
								}
							});
						}
					} else {
						Button allListen = (Button) layout.findViewById(R.id.all_listen);
						allListen.setVisibility(View.GONE);
						Button eachListen = (Button) layout.findViewById(R.id.each_listen);
						eachListen.setBackgroundResource(R.drawable.selector_mp3_file_down);
						eachListen.setOnClickListener(new View.OnClickListener() {					
							@Override
							public void onClick(View arg0) {
								// The download always targets the new folder (filePath), even in
								// the branch that checked the old folder.
								showDownloadDialog(url[index], filePath, "temp.zip");	
							}
						});
					}
				} else {					
					Button allListen = (Button) layout.findViewById(R.id.all_listen);
					allListen.setVisibility(View.GONE);
					Button eachListen = (Button) layout.findViewById(R.id.each_listen);
					eachListen.setBackgroundResource(R.drawable.selector_mp3_file_down);
					eachListen.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View arg0) {
							showDownloadDialog(url[index], filePath, "temp.zip");	
						}
					});
				}
			}
			
			part_container.addView(layout);
		}
	}

	/**
	 * Rebuilds the list for the ten 1000-test rows. It follows the same layout rules as
	 * setEtsSynthesisLc, but with part listening visible.
	 */
	private void setEts1000TestLc() {
		part_container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		url = getResources().getStringArray(R.array.ets_lc_1000_test_mp3_url);

		// Ten tests of 58 files each, so the counts == 1 branches below never run here.
		int[] counts = {58, 58, 58, 58, 58, 58, 58, 58, 58, 58};
		String[] titles = {"TEST 1", "TEST 2", "TEST 3", "TEST 4", "TEST 5",
				"TEST 6", "TEST 7", "TEST 8", "TEST 9", "TEST 10"};
		for (int i = 0, length = counts.length; i < length; i++) {
			final int index = i;
			final String filePath = ETS_1000_LC_TEST_PATH + i + '/';
			boolean fileCheck = fileCheck(filePath, counts[i]);
			final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.mp3_row, null);
			if(currentPlayIndex == i) layout.setBackgroundResource(R.drawable.mp3_list_row_select);
			TextView tv = (TextView) layout.findViewById(R.id.part_text);
			tv.setTypeface(mTypeface);
			tv.setText(titles[i]);
		
			if(fileCheck) {
				Button allListen = (Button) layout.findViewById(R.id.all_listen);
				allListen.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View arg0) {
						playerStop();				
						startAllPlay(filePath);						
						setCurrentPlayBG(index, filePath);
					}
				});
				
				Button partListen = (Button) layout.findViewById(R.id.part_listen);
				partListen.setVisibility(View.VISIBLE);
				partListen.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View arg0) {
						playerStop();
						String title = ((TextView)part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString();						
						// This list passes 46 where the synthesis list passes 44.
						goPartTypeListening(46, index, title, 1);
						setCurrentPlayBG(index, filePath);
					}
				});
				
				Button eachListen = (Button) layout.findViewById(R.id.each_listen);
				eachListen.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View arg0) {
						playerStop();
						String title = ((TextView)part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString();						
						goPartTypeListening(46, index, title, 2);
						setCurrentPlayBG(index, filePath);
					}
				});
				
				if(counts[i] == 1) {
					allListen.setVisibility(View.GONE);
					partListen.setVisibility(View.GONE);
					
					eachListen.setBackgroundResource(R.drawable.selector_mp3_all_listen);
					eachListen.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View arg0) {
							playerStop();				
							startAllPlay(filePath);						
							setCurrentPlayBG(index, filePath);
						}
					});
				}
			} else {
				SharedPreferences pref = getSharedPreferences("store", MODE_PRIVATE);
				int downValue = YBMUtil.getPrefs(pref, "value", -1);
				if(downValue == 1) {
					final String old_filePath = OLD_ETS_1000_LC_TEST_PATH + i + '/';
					if(fileCheck(old_filePath, counts[i])) {
						Button allListen = (Button) layout.findViewById(R.id.all_listen);
						allListen.setOnClickListener(new View.OnClickListener() {					
							@Override
							public void onClick(View arg0) {
								playerStop();				
								startAllPlay(old_filePath);
								setCurrentPlayBG(index, old_filePath);
							}
						});
						
						Button eachListen = (Button) layout.findViewById(R.id.each_listen);
						eachListen.setOnClickListener(new View.OnClickListener() {					
							@Override
							public void onClick(View arg0) {
								playerStop();
								String title = ((TextView)part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString();						
								goEachListening(46, index, title);
								setCurrentPlayBG(index, old_filePath);
							}
						});
						
						if(counts[i] == 1) {
							allListen.setVisibility(View.GONE);							
							eachListen.setBackgroundResource(R.drawable.selector_mp3_all_listen);
							eachListen.setOnClickListener(new View.OnClickListener() {					
								@Override
								public void onClick(View arg0) {
									playerStop();				
									startAllPlay(old_filePath);						
									setCurrentPlayBG(index, old_filePath);
								}
							});
						}
					} else {
						Button allListen = (Button) layout.findViewById(R.id.all_listen);
						allListen.setVisibility(View.GONE);
						Button eachListen = (Button) layout.findViewById(R.id.each_listen);
						eachListen.setBackgroundResource(R.drawable.selector_mp3_file_down);
						eachListen.setOnClickListener(new View.OnClickListener() {					
							@Override
							public void onClick(View arg0) {
								showDownloadDialog(url[index], filePath, "temp.zip");	
							}
						});
					}
				} else {					
					Button allListen = (Button) layout.findViewById(R.id.all_listen);
					allListen.setVisibility(View.GONE);
					Button eachListen = (Button) layout.findViewById(R.id.each_listen);
					eachListen.setBackgroundResource(R.drawable.selector_mp3_file_down);
					eachListen.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View arg0) {
							showDownloadDialog(url[index], filePath, "temp.zip");	
						}
					});
				}
			}
			
			part_container.addView(layout);
		}
	}

	/**
	 * Rebuilds the speaking list. It groups two editions under header rows and offers only
	 * all-play and each-listening.
	 */
	private void setEtsSpeakingOutflow() {
		part_container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		url = getResources().getStringArray(R.array.ets_speaking_outflow_mp3_url);

		// The two header rows have count 0. They never get a download button.
		int[] counts =  {0,   11,   11,   11,   11,   11,   11,   0,   11,   11,   11,   11,   11,   11};
		String[] titles = {"[2019년판 MP3]",
							"Test 1 Questions",   "Test 2 Questions",   "Test 3 Questions",   "Test 1 Responses",  "Test 2 Responses",  "Test 3 Responses",
							"[2018년판 MP3]",
							"Test 1 Questions",   "Test 2 Questions",   "Test 3 Questions",   "Test 1 Responses",  "Test 2 Responses",  "Test 3 Responses"};
		for (int i = 0, length = counts.length; i < length; i++) {
			final int index = i;
			final String filePath = ETS_SPEAKING_OUTFLOW_PATH + i + '/';
			boolean fileCheck = fileCheck(filePath, counts[i]);
			final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.mp3_row, null);
			if(currentPlayIndex == i) layout.setBackgroundResource(R.drawable.mp3_list_row_select);
			TextView tv = (TextView) layout.findViewById(R.id.part_text);
			tv.setTypeface(mTypeface);
			tv.setText(titles[i]);
			
			ImageView image = (ImageView) layout.findViewById(R.id.dot_image);
			// The dot is hidden by default and shown only on header rows.
			image.setVisibility(View.INVISIBLE);
			
			// Header rows are recognised by "[201" in the title, not by their count. A header
			// title without that text would be treated as a playable row.
			if(fileCheck && !tv.getText().toString().contains("[201")) {
				Button allListen = (Button) layout.findViewById(R.id.all_listen);
				allListen.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View arg0) {
						playerStop();				
						startAllPlay(filePath);						
						setCurrentPlayBG(index, filePath);
					}
				});				
								
				Button eachListen = (Button) layout.findViewById(R.id.each_listen);
				eachListen.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View arg0) {
						playerStop();
						String title = ((TextView)part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString();						
						// This list passes 47 and offers only each listening, with no part
						// listening.
						goEachListening(47, index, title);
						setCurrentPlayBG(index, filePath);
					}
				});				
				
			} else {
				SharedPreferences pref = getSharedPreferences("store", MODE_PRIVATE);
				int downValue = YBMUtil.getPrefs(pref, "value", -1);
				if( downValue == 1) {
					final String old_filePath = OLD_ETS_SPEAKING_OUTFLOW_PATH + i + '/';
					if(fileCheck(old_filePath, counts[i])) {
						Button allListen = (Button) layout.findViewById(R.id.all_listen);
						allListen.setOnClickListener(new View.OnClickListener() {					
							@Override
							public void onClick(View arg0) {
								playerStop();				
								startAllPlay(old_filePath);
								setCurrentPlayBG(index, old_filePath);
							}
						});
						
						Button eachListen = (Button) layout.findViewById(R.id.each_listen);
						eachListen.setOnClickListener(new View.OnClickListener() {					
							@Override
							public void onClick(View arg0) {
								playerStop();
								String title = ((TextView)part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString();						
								goEachListening(47, index, title);
								setCurrentPlayBG(index, old_filePath);
							}
						});
						
					} else {
						Button allListen = (Button) layout.findViewById(R.id.all_listen);
						allListen.setVisibility(View.GONE);
						
						// A count of 0 here hides both buttons. The header styling further down is
						// applied only when the stored value is not 1.
						if( counts[i] != 0) {
							Button eachListen = (Button) layout.findViewById(R.id.each_listen);
							eachListen.setBackgroundResource(R.drawable.selector_mp3_file_down);
							eachListen.setOnClickListener(new View.OnClickListener() {					
								@Override
								public void onClick(View arg0) {
									showDownloadDialog(url[index], filePath, "temp.zip");	
								}
							});
						} else {
							Button eachListen = (Button) layout.findViewById(R.id.each_listen);
							eachListen.setVisibility(View.GONE);
						}
					}
				} else {
					Button allListen = (Button) layout.findViewById(R.id.all_listen);
					allListen.setVisibility(View.GONE);
					
					if( counts[i] != 0 && !tv.getText().toString().contains("[201")) {
						Button eachListen = (Button) layout.findViewById(R.id.each_listen);
						eachListen.setBackgroundResource(R.drawable.selector_mp3_file_down);
						eachListen.setOnClickListener(new View.OnClickListener() {					
							@Override
							public void onClick(View arg0) {
								showDownloadDialog(url[index], filePath, "temp.zip");	
							}
						});
					} else {
						// Header row styling: white text on black with the dot shown. The dot is
						// hidden on every other row.
						tv.setTextColor(getResources().getColor(R.color.white));
						RelativeLayout back = (RelativeLayout) layout.findViewById(R.id.row_back);
						back.setBackgroundColor(getResources().getColor(R.color.black));
						image.setVisibility(View.VISIBLE);
						Button eachListen = (Button) layout.findViewById(R.id.each_listen);
						eachListen.setVisibility(View.GONE);
					}
				}
			}
			
			part_container.addView(layout);
		}
	}

}
