package com.PelmeRa.ETSbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.YBMUtil;

/*
 * Builds the MP3 part lists for the ETS TOEIC regular, short 550 and short 650 books,
 * with play and download buttons for each part.
 */
public class BookStudyActivity_mp3main extends BaseActivity
		implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Base folders for the current download location; each part lives in base + part index + "/".
	 */
	private String ETS_TOEIC_SHORT_550_PATH;
	private String ETS_TOEIC_SHORT_650_PATH;
	private String ETS_TOEIC_REGULAR_EXPECTED_PATH;

	// 기존에
	// 경로
	private String OLD_ETS_TOEIC_SHORT_550_PATH;
	/**
	 * Base folders from the older layout, checked only when the "store" preference flags an old
	 * install.
	 */
	private String OLD_ETS_TOEIC_SHORT_650_PATH;
	private String OLD_ETS_TOEIC_REGULAR_EXPECTED_PATH;

	/**
	 * Holds one row per part in loop order. Click handlers find a row's title by child index, so
	 * row i must stay child i.
	 */
	private LinearLayout part_container;
	/**
	 * Download URLs for whichever list was built last, indexed by row. Handlers read it at click
	 * time, so it must match the rows currently shown.
	 */
	private String[] url;

	/**
	 * Row drawn with the selected background. The same index is used for every book's list.
	 */
	private int currentPlayIndex;

	/**
	 * Rebuilds the five-test list for the regular expected book. Click handlers here pass 54 as
	 * the first argument to the listening screens.
	 */
	private void setEtsRegularExpectedLc() {
		part_container.removeAllViews();
		LayoutInflater lin = LayoutInflater.from(this);

		url = getResources().getStringArray(
				R.array.ets_toeic_regular_expected_lc_mp3_url);
		// Expected file count per test, which fileCheck compares against. Its length drives the
		// loop, so titles and url need at least as many entries.
		int[] fileNum1 = { 58, 58, 58, 58, 58 };
		String[] titles = new String[] { "TEST 1", "TEST 2", "TEST 3", "TEST 4",
				"TEST 5" };

		for (int i = 0, j = fileNum1.length; i < j; i++) {
			// For test index 2 this is ETS_TOEIC_REGULAR_EXPECTED_PATH + "2/".
			final String filePath = ETS_TOEIC_REGULAR_EXPECTED_PATH + i + "/";
			final boolean checkFile = fileCheck(filePath, fileNum1[i]);
			RelativeLayout row = (RelativeLayout) lin.inflate(R.layout.mp3_row,
					null);

			// Final copy of i so the click handlers keep this row's index.
			final int index = i;
			if (currentPlayIndex == i) {
				row.setBackgroundResource(R.drawable.mp3_list_row_select);
			}
			TextView partText = (TextView) row.findViewById(R.id.part_text);
			partText.setTypeface(mTypeface);
			partText.setText(titles[i]);
			if (checkFile) {
				Button play_btn = (Button) row.findViewById(R.id.all_listen);
				play_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						playerStop();
						startAllPlay(filePath);
						setCurrentPlayBG(index, filePath);
					}
				});

				Button part_btn = (Button) row.findViewById(R.id.part_listen);
				part_btn.setVisibility(View.VISIBLE);
				part_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						playerStop();
						// Both listening buttons pass the same book id, index and title. They
						// differ only in the last argument: 1 here and 2 for each_listen.
						goPartTypeListening(
								54,
								index,
								((TextView) part_container.getChildAt(index)
										.findViewById(R.id.part_text))
										.getText().toString(),
								1);
						setCurrentPlayBG(index, filePath);

					}
				});

				// 파일별 듣기 버튼
				Button each_listen = (Button) row.findViewById(R.id.each_listen);
				each_listen.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						playerStop();
						goPartTypeListening(
								54,
								index,
								((TextView) part_container.getChildAt(index)
										.findViewById(R.id.part_text))
										.getText().toString(),
								2);
						setCurrentPlayBG(index, filePath);
					}
				});

				// Intro처럼 파일이 하나인 경우.
				if (fileNum1[i] == 1) {
					// Single-file part: the play-all button is hidden and each_listen's earlier
					// listener is replaced, so the row plays the whole folder.
					play_btn.setVisibility(View.GONE);
					part_btn.setVisibility(View.GONE);
					each_listen
							.setBackgroundResource(R.drawable.selector_mp3_all_listen);
					each_listen.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							playerStop();
							startAllPlay(filePath);
							setCurrentPlayBG(index, filePath);
						}
					});
				}
			} else {
				// Reads the "value" flag from the "store" preferences (default -1). Only 1 leads
				// to a check of the old folders; anything else goes straight to download.
				int oldVersion = YBMUtil.getPrefs(
						getSharedPreferences("store", Context.MODE_PRIVATE),
						"value", -1);
				if (oldVersion == 1) {
					// Same layout as the new path: old base + index + "/".
					final String old_filePath = OLD_ETS_TOEIC_REGULAR_EXPECTED_PATH
							+ i + "/";
					final boolean old_checkFile = fileCheck(old_filePath,
							fileNum1[i]);
					if (old_checkFile) {

						// Rows found in the old folder play from old_filePath. In this branch
						// each_listen opens goEachListening, and part_listen is made visible only
						// in the new-path branch.
						Button play_btn = (Button) row.findViewById(R.id.all_listen);
						play_btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								playerStop();
								startAllPlay(old_filePath);
								setCurrentPlayBG(index, old_filePath);
							}
						});

						Button each_listen = (Button) row
								.findViewById(R.id.each_listen);
						each_listen
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										playerStop();
										goEachListening(
												54,
												index,
												((TextView) part_container
														.getChildAt(index)
														.findViewById(
																R.id.part_text))
														.getText().toString());
										setCurrentPlayBG(index, old_filePath);
									}
								});
						// Intro처럼 파일이 하나인 경우.
						if (fileNum1[i] == 1) {
							play_btn.setVisibility(View.GONE);
							each_listen
									.setBackgroundResource(R.drawable.selector_mp3_all_listen);
							each_listen
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											playerStop();
											startAllPlay(old_filePath);
											setCurrentPlayBG(index,
													old_filePath);
										}
									});
						}
					} else { // old 파일도 없을 경우
						
						// Neither location has the files. The download is written to the new
						// filePath, not the old one, so the next rebuild finds it through the
						// first check.
						Button play_btn = (Button) row.findViewById(R.id.all_listen);
						play_btn.setVisibility(View.GONE);						
						
						Button each_listen = (Button) row.findViewById(R.id.each_listen);
						each_listen.setBackgroundResource(R.drawable.selector_mp3_file_down);
						each_listen.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								showDownloadDialog(url[index], filePath, "temp.zip");
							}
						});
					}
				} else { // 신버젼
					// Not an old install: missing files only offer a download, and the old folders
					// are never checked.
					Button play_btn = (Button) row.findViewById(R.id.all_listen);
					play_btn.setVisibility(View.GONE);
					Button each_listen = (Button) row.findViewById( R.id.each_listen);
					each_listen.setBackgroundResource(R.drawable.selector_mp3_file_down);
					each_listen.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							showDownloadDialog(url[index], filePath, "temp.zip");
						}
					});
				}
			}
			// Rows are added in index order after removeAllViews, which keeps getChildAt(index)
			// pointing at this row.
			part_container.addView(row);
		}
	}

	/**
	 * Rebuilds the six-row list for the short 550 book. Click handlers here pass 52 as the first
	 * argument to goEachListening.
	 */
	private void setEtsShort550() {
		part_container.removeAllViews();
		LayoutInflater lin = LayoutInflater.from(this);

		url = getResources().getStringArray(R.array.ets_toeic_short_550_mp3_url);
		String[] titles = new String[] { "INTRO", "Part 1", "Part 2", "Part 3", "Part 4",
				"실전모의고사" };
		// Files per row: INTRO has 2 and the practice test row has 1, so only the last row takes
		// the single-file layout.
		int[] fileNum = { 2, 10, 36, 21, 21, 1 };

		for (int i = 0, j = fileNum.length; i < j; i++) {
			// Folder index equals row index, so INTRO is folder 0 and Part 1 is folder 1.
			final String filePath = ETS_TOEIC_SHORT_550_PATH + i + "/";
			final boolean checkFile = fileCheck(filePath, fileNum[i]);
			RelativeLayout row = (RelativeLayout) lin.inflate(R.layout.mp3_row,
					null);

			final int index = i;
			if (currentPlayIndex == i) {
				row.setBackgroundResource(R.drawable.mp3_list_row_select);
			}
			TextView partText = (TextView) row.findViewById(R.id.part_text);
			partText.setTypeface(mTypeface);
			partText.setText(titles[i]);
			if (checkFile) {
				Button play_btn = (Button) row.findViewById(R.id.all_listen);
				play_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						playerStop();
						startAllPlay(filePath);
						setCurrentPlayBG(index, filePath);
					}
				});

				// 파일별 듣기 버튼
				Button each_listen = (Button) row.findViewById(R.id.each_listen);
				each_listen.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						playerStop();
						goEachListening(
								52,
								index,
								((TextView) part_container.getChildAt(index)
										.findViewById(R.id.part_text))
										.getText().toString());
						setCurrentPlayBG(index, filePath);
					}
				});

				// Intro처럼 파일이 하나인 경우.
				if (fileNum[i] == 1) {
					play_btn.setVisibility(View.GONE);
					each_listen
							.setBackgroundResource(R.drawable.selector_mp3_all_listen);
					each_listen.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							playerStop();
							startAllPlay(filePath);
							setCurrentPlayBG(index, filePath);
						}
					});
				}
			} else {
				int oldVersion = YBMUtil.getPrefs(
						getSharedPreferences("store", Context.MODE_PRIVATE),
						"value", -1);
				if (oldVersion == 1) {
					final String old_filePath = OLD_ETS_TOEIC_SHORT_550_PATH
							+ i + "/";
					final boolean old_checkFile = fileCheck(old_filePath,
							fileNum[i]);
					if (old_checkFile) {
						Button play_btn = (Button) row.findViewById(R.id.all_listen);
						play_btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								playerStop();
								startAllPlay(old_filePath);
								setCurrentPlayBG(index, old_filePath);
							}
						});

						Button each_listen = (Button) row
								.findViewById(R.id.each_listen);
						each_listen
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										playerStop();
										goEachListening(
												52,
												index,
												((TextView) part_container
														.getChildAt(index)
														.findViewById(
																R.id.part_text))
														.getText().toString());
										setCurrentPlayBG(index, old_filePath);
									}
								});
						// Intro처럼 파일이 하나인 경우.
						if (fileNum[i] == 1) {
							play_btn.setVisibility(View.GONE);
							each_listen
									.setBackgroundResource(R.drawable.selector_mp3_all_listen);
							each_listen
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											playerStop();
											startAllPlay(old_filePath);
											setCurrentPlayBG(index,
													old_filePath);
										}
									});
						}
					} else { // old 파일도 없을 경우
						
						Button play_btn = (Button) row.findViewById(R.id.all_listen);
						play_btn.setVisibility(View.GONE);						
						
						Button each_listen = (Button) row.findViewById( R.id.each_listen);
						each_listen.setBackgroundResource(R.drawable.selector_mp3_file_down);
						each_listen.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Downloads go to the new filePath even when the user is on the
								// old-version path.
								showDownloadDialog(url[index], filePath, "temp.zip");
							}
						});
					}
				} else { // 신버젼
					Button play_btn = (Button) row.findViewById(R.id.all_listen);
					play_btn.setVisibility(View.GONE);
					Button each_listen = (Button) row.findViewById( R.id.each_listen);
					each_listen.setBackgroundResource(R.drawable.selector_mp3_file_down);
					each_listen.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							showDownloadDialog(url[index], filePath, "temp.zip");
						}
					});
				}
			}
			part_container.addView(row);
		}
	}

	/**
	 * Rebuilds the five-row list for the short 650 book, using 53 as the first argument to
	 * goEachListening.
	 */
	private void setEtsShort650() {
		part_container.removeAllViews();
		LayoutInflater lin = LayoutInflater.from(this);
		
		url = getResources().getStringArray(R.array.ets_toeic_short_650_mp3_url);
		String[] titles = new String[] { "Part 1", "Part 2", "Part 3", "Part 4",
				"실전모의고사" };
		// No INTRO row here, so Part 1 is folder 0, unlike the 550 book where Part 1 is folder 1.
		int[] fileNum = { 5, 24, 20, 15, 1 };

		for (int i = 0, j = fileNum.length; i < j; i++) {
			// For Part 3 (index 2) this is ETS_TOEIC_SHORT_650_PATH + "2/".
			final String filePath = ETS_TOEIC_SHORT_650_PATH + i + "/";
			final boolean checkFile = fileCheck(filePath, fileNum[i]);
			
			RelativeLayout row = (RelativeLayout) lin.inflate(R.layout.mp3_row, null);
			
			final int index = i;
			if (currentPlayIndex == i) {
				row.setBackgroundResource(R.drawable.mp3_list_row_select);
			}
			TextView partText = (TextView) row.findViewById(R.id.part_text);
			partText.setTypeface(mTypeface);
			partText.setText(titles[i]);
			if (checkFile) {
				Button play_btn = (Button) row.findViewById(R.id.all_listen);
				play_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						playerStop();
						startAllPlay(filePath);
						setCurrentPlayBG(index, filePath);
					}
				});

				// 파일별 듣기 버튼
				Button each_listen = (Button) row.findViewById(R.id.each_listen);
				each_listen.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						playerStop();
						goEachListening(
								53,
								index,
								((TextView) part_container.getChildAt(index)
										.findViewById(R.id.part_text))
										.getText().toString());
						setCurrentPlayBG(index, filePath);
					}
				});

				// Intro처럼 파일이 하나인 경우.
				if (fileNum[i] == 1) {
					play_btn.setVisibility(View.GONE);
					each_listen
							.setBackgroundResource(R.drawable.selector_mp3_all_listen);
					each_listen.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							playerStop();
							startAllPlay(filePath);
							setCurrentPlayBG(index, filePath);
						}
					});
				}
			} else {
				int oldVersion = YBMUtil.getPrefs(
						getSharedPreferences("store", Context.MODE_PRIVATE),
						"value", -1);
				if (oldVersion == 1) {
					final String old_filePath = OLD_ETS_TOEIC_SHORT_650_PATH
							+ i + "/";
					final boolean old_checkFile = fileCheck(old_filePath,
							fileNum[i]);
					if (old_checkFile) {

						Button play_btn = (Button) row.findViewById(R.id.all_listen);
						play_btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								playerStop();
								startAllPlay(old_filePath);
								setCurrentPlayBG(index, old_filePath);
							}
						});

						Button each_listen = (Button) row
								.findViewById(R.id.each_listen);
						each_listen
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										playerStop();
										goEachListening(
												53,
												index,
												((TextView) part_container
														.getChildAt(index)
														.findViewById(
																R.id.part_text))
														.getText().toString());
										setCurrentPlayBG(index, old_filePath);
									}
								});
						// Intro처럼 파일이 하나인 경우.
						if (fileNum[i] == 1) {
							play_btn.setVisibility(View.GONE);
							each_listen
									.setBackgroundResource(R.drawable.selector_mp3_all_listen);
							each_listen
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											playerStop();
											startAllPlay(old_filePath);
											setCurrentPlayBG(index, old_filePath);
										}
									});
						}
					} else { // old 파일도 없을 경우
						
						Button play_btn = (Button) row.findViewById(R.id.all_listen);
						play_btn.setVisibility(View.GONE);						
						
						Button each_listen = (Button) row.findViewById( R.id.each_listen);
						each_listen.setBackgroundResource(R.drawable.selector_mp3_file_down);
						each_listen.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Same download target rule as the other books: always the new
								// filePath with "temp.zip".
								showDownloadDialog(url[index], filePath, "temp.zip");
							}
						});
					}
				} else { // 신버젼
					Button play_btn = (Button) row.findViewById(R.id.all_listen);
					play_btn.setVisibility(View.GONE);
					Button each_listen = (Button) row.findViewById( R.id.each_listen);
					each_listen.setBackgroundResource(R.drawable.selector_mp3_file_down);
					each_listen.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							showDownloadDialog(url[index], filePath, "temp.zip");
						}
					});
				}
			}
			part_container.addView(row);
		}
	}
}
