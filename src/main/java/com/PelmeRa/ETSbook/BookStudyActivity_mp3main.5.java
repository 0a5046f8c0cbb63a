package com.PelmeRa.ETSbook;
import android.content.SharedPreferences;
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
 * Lists the audio parts of one book as rows. A row whose files are present gets play buttons.
 * Otherwise the row falls back to the old folders when the "value" pref is 1, and finally to a
 * download button.
 */
public class BookStudyActivity_mp3main extends BaseActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Holds exactly one row per list entry, in order. Click handlers look rows up by position.
	 */
	private LinearLayout part_container;

	/**
	 * Download addresses by row position. Each list builder reloads it, and setVolList uses
	 * whatever was loaded last.
	 */
	private String[] url;

	// =============================================================== ETS
	private String ETS_TOEIC_STARTER_LC_PATH;
	private String ETS_TOEIC_STARTER_RC_PATH;
	private String ETS_TOEIC_TEST_LC_PATH;
	private String ETS_TOEIC_TEST1_PATH;
	private String ETS_TOEIC_TEST2_PATH;
	private String ETS_TOEIC_TEST3_PATH;
	private String ETS_TOEIC_TEST4_PATH;
	private String ETS_TOEIC_TEST5_PATH;
	// =============================================================== OLD_ETS
	private String OLD_ETS_TOEIC_STARTER_LC_PATH;
	private String OLD_ETS_TOEIC_STARTER_RC_PATH;
	private String OLD_ETS_TOEIC_TEST_LC_PATH;
	private String OLD_ETS_TOEIC_TEST1_PATH;
	private String OLD_ETS_TOEIC_TEST2_PATH;
	private String OLD_ETS_TOEIC_TEST3_PATH;
	private String OLD_ETS_TOEIC_TEST4_PATH;
	private String OLD_ETS_TOEIC_TEST5_PATH;

	/**
	 * The row position drawn with the selected background.
	 */
	private int currentPlayIndex;

	private void setVolList(int type) {

		part_container.removeAllViews();

		final LayoutInflater inflater = LayoutInflater.from(this);

		// There is one row per entry of url, so url must already hold the list loaded by the
		// caller. url[index] is also the download source for that row.
		final RelativeLayout[] layouts = new RelativeLayout[url.length];

		// bAllPlay lives outside the loop, but every known type overwrites it on each pass, so one
		// row's result does not carry into the next.
		boolean bAllPlay = false;

		for (int i = 0; i < layouts.length; i++) {

			final int index = i;

			// ============================================== 각각의 파일경로
			String filePath = null;

			// Only types 3, 4, 5, 6 and 16 set a folder. Any other type leaves filePath null and
			// bAllPlay false, so the row goes to the old-folder or download branch.
			switch (type) {
			case 3:

				// Each test has its own subfolder named by row index, e.g. index 2 gives
				// ETS_TOEIC_TEST1_PATH + "2/".
				filePath = ETS_TOEIC_TEST1_PATH + index + "/";

				// Types 3, 4 and 16 check for 4 files and types 5 and 6 for 1. At a count of 1 the
				// row keeps a single play button below.
				bAllPlay = fileCheck(filePath, 4);

				break;

			case 4:

				filePath = ETS_TOEIC_TEST2_PATH + index + "/";

				bAllPlay = fileCheck(filePath, 4);

				break;

			case 5:

				filePath = ETS_TOEIC_TEST3_PATH + index + "/";

				bAllPlay = fileCheck(filePath, 1);

				break;

			case 6:

				filePath = ETS_TOEIC_TEST4_PATH + index + "/";

				bAllPlay = fileCheck(filePath, 1);

				break;

			case 16:

				filePath = ETS_TOEIC_TEST5_PATH + index + "/";

				bAllPlay = fileCheck(filePath, 4);

				break;

			}

			// The row is inflated with no parent and attached by addView at the end of the pass.
			// The root's layout_* attributes are therefore not applied at inflation.
			layouts[i] = (RelativeLayout) inflater.inflate(R.layout.mp3_row,
					null);

			// currentPlayIndex is a bare row position, so the same position is highlighted
			// whichever list is built.
			if (currentPlayIndex == i) {
				layouts[i].setBackgroundResource(R.drawable.mp3_list_row_select);
			}

			// ============================================== 파트명
			TextView tv = (TextView) layouts[i].findViewById(R.id.part_text);
			tv.setTypeface(mTypeface);
			// Labels count from 1 while folders count from 0: index 0 shows "Test 1" and reads
			// "<base>0/".
			tv.setText("Test " + (index + 1));

			// ============================================== 재생
			if (bAllPlay) {

				Button btn_allListen = (Button) layouts[i]
						.findViewById(R.id.all_listen);
				// filePath is assigned inside the switch, so it is not effectively final. The
				// anonymous listeners need this final copy.
				final String filePath2 = filePath;
				btn_allListen.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						playerStop();
						startAllPlay(filePath2);
						setCurrentPlayBG(index, filePath2);
					}
				});

				// =========================================== 문항별 듣기
				Button btn_eachListen = (Button) layouts[i]
						.findViewById(R.id.each_listen);

				btn_eachListen.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playerStop();
						// The label is read back from part_container's child at index, so rows
						// must be added in loop order and the container must hold nothing else.
						// removeAllViews at the top and addView at the end of each pass keep that
						// true.
						goEachListening(type, index,
								((TextView) part_container.getChildAt(index)
										.findViewById(R.id.part_text))
										.getText().toString());
						setCurrentPlayBG(index, filePath2);
					}
				});

				// A view keeps only one click listener, so this replaces the per-question listener
				// set above. For types 5 and 6 the remaining button plays the whole folder.
				if (type == 5 || type == 6) {
					btn_allListen.setVisibility(View.GONE);
					btn_eachListen
							.setBackgroundResource(R.drawable.selector_mp3_all_listen);
					btn_eachListen
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									playerStop();
									startAllPlay(filePath2);
									setCurrentPlayBG(index, filePath2);
								}
							});
				}
			}

			else {

				// 이전 버전으로 다운로드한 사용자의 경우 >>> 이전 폴더의 파일 재생

				SharedPreferences pref = getSharedPreferences("store", 0);

				// Only a stored value of 1 sends the row to the old folders. -1 is the default
				// when the key is absent, which leads straight to the download button.
				if (YBMUtil.getPrefs(pref, "value", -1) == 1) {

					String old_filePath = null;
					// ============================================== 각각의 파일경로
					boolean old_bAllPlay = false;
					switch (type) {
					case 3:

						old_filePath = OLD_ETS_TOEIC_TEST1_PATH + index + "/";

						old_bAllPlay = fileCheck(old_filePath, 4);

						break;

					case 4:

						old_filePath = OLD_ETS_TOEIC_TEST2_PATH + index + "/";

						old_bAllPlay = fileCheck(old_filePath, 4);

						break;

					case 5:

						old_filePath = OLD_ETS_TOEIC_TEST3_PATH + index + "/";

						old_bAllPlay = fileCheck(old_filePath, 1);

						break;

					case 6:

						old_filePath = OLD_ETS_TOEIC_TEST4_PATH + index + "/";

						old_bAllPlay = fileCheck(old_filePath, 1);

						break;

					case 16:

						old_filePath = OLD_ETS_TOEIC_TEST5_PATH + index + "/";

						old_bAllPlay = fileCheck(old_filePath, 4);

						break;

					}

					// ============================================== 재생
					if (old_bAllPlay) {

						Button btn_allListen = (Button) layouts[i]
								.findViewById(R.id.all_listen);
						final String old_filePath2 = old_filePath;
						btn_allListen.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								playerStop();
								startAllPlay(old_filePath2);
								setCurrentPlayBG(index, old_filePath2);
							}
						});

						// =========================================== 문항별 듣기
						Button btn_eachListen = (Button) layouts[i]
								.findViewById(R.id.each_listen);

						btn_eachListen.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								playerStop();
								goEachListening(type, index,
										((TextView) part_container.getChildAt(
												index).findViewById(
												R.id.part_text)).getText()
												.toString());
								setCurrentPlayBG(index, old_filePath2);
							}
						});

						if (type == 5 || type == 6) {
							btn_allListen.setVisibility(View.GONE);
							btn_eachListen
									.setBackgroundResource(R.drawable.selector_mp3_all_listen);

							final String filePath3 = old_filePath;
							
							btn_eachListen
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View arg0) {
											playerStop();
											startAllPlay(filePath3);
											setCurrentPlayBG(index, filePath3);
										}
									});
						}

					}

					else {

						Button btn_allListen = (Button) layouts[i]
								.findViewById(R.id.all_listen);
						btn_allListen.setVisibility(View.GONE);

						// =========================================== 문항별 듣기
						Button btn_eachListen = (Button) layouts[i]
								.findViewById(R.id.each_listen);
						btn_eachListen
								.setBackgroundResource(R.drawable.selector_mp3_file_down);

						final String file = filePath;

						btn_eachListen.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// The download targets filePath, the current folder, even though
								// the old folder was the one just checked.
								showDownloadDialog(url[index], file, "temp.zip");
							}
						});
					}
				}

				// 일반 사용자의 경우 >>> 파일 다운로드

				else {

					// =========================================== 재생버튼 감추기
					Button btn_allListen = (Button) layouts[i]
							.findViewById(R.id.all_listen);
					btn_allListen.setVisibility(View.GONE);

					// =========================================== 파일 다운 버튼
					Button btn_eachListen = (Button) layouts[i]
							.findViewById(R.id.each_listen);
					btn_eachListen
							.setBackgroundResource(R.drawable.selector_mp3_file_down);

					final String file = filePath;

					btn_eachListen.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							showDownloadDialog(url[index], file, "temp.zip");
						}
					});
				}

			}

			part_container.addView(layouts[i]);
		}

	}

	/**
	 * Builds the Starter LC list: six parts, each in its own subfolder, with the expected file
	 * count taken from sizes.
	 */
	private void setTOEICStarterLCList() {

		part_container.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(this);

		url = getResources().getStringArray(R.array.ets_toeic_starter_lc_mp3_url);

		// sizes and partName must have the same length. url needs at least that many entries,
		// since url[index] is read when a download is started.
		int[] sizes = { 17, 25, 95, 56, 39, 1 };
		String[] partName = { "Intro", "Part 1", "Part 2", "Part 3", "Part 4", "ETS FINAL TEST" };

		final RelativeLayout[] layouts = new RelativeLayout[sizes.length];

		boolean bAllPlay = false;

		for (int i = 0; i < layouts.length; i++) {

			final int index = i;

			// ============================================== 각각의 파일경로
			final String filePath = ETS_TOEIC_STARTER_LC_PATH + index + "/";
			
			// The part offers playback only when its folder passes the check with that part's own
			// count, e.g. 95 for Part 2.
			bAllPlay = fileCheck(filePath, sizes[i]);

			layouts[i] = (RelativeLayout) inflater.inflate(R.layout.mp3_row,
					null);

			if (currentPlayIndex == i) {
				layouts[i].setBackgroundResource(R.drawable.mp3_list_row_select);
			}

			// ============================================== 파트명
			TextView tv = (TextView) layouts[i].findViewById(R.id.part_text);
			tv.setTypeface(mTypeface);
			tv.setText(partName[index]);

			// ============================================== 재생
			if (bAllPlay) {

				Button btn_allListen = (Button) layouts[i]
						.findViewById(R.id.all_listen);
				
				btn_allListen.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						playerStop();
						startAllPlay(filePath);
						setCurrentPlayBG(index, filePath);
					}
				});

				// =========================================== 문항별 듣기
				Button btn_eachListen = (Button) layouts[i]
						.findViewById(R.id.each_listen);

				btn_eachListen.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playerStop();
						// 12 is the list code passed for Starter LC. The RC list passes 13, the
						// test list 14, and setVolList passes its own type.
						goEachListening(12, index,
								((TextView) part_container.getChildAt(index)
										.findViewById(R.id.part_text))
										.getText().toString());
						setCurrentPlayBG(index, filePath);
					}
				});

				// A one-file part, such as the final test, gets a single button wired to play the
				// whole folder.
				if (sizes[i] == 1) {
					btn_allListen.setVisibility(View.GONE);
					btn_eachListen
							.setBackgroundResource(R.drawable.selector_mp3_all_listen);
					btn_eachListen
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									playerStop();
									startAllPlay(filePath);
									setCurrentPlayBG(index, filePath);
								}
							});
				}
			}
			
			else {
				
				// 이전 버전으로 다운로드한 사용자의 경우 >>> 이전 폴더의 파일 재생
				
				SharedPreferences pref = getSharedPreferences("store", 0);
				
				if (YBMUtil.getPrefs(pref, "value", -1) == 1) {

					// ============================================== 각각의 파일경로
					final String old_filePath = OLD_ETS_TOEIC_STARTER_LC_PATH + index + "/";
					
					boolean old_bAllPlay = fileCheck(old_filePath, sizes[i]);

					// ============================================== 재생
					 if (old_bAllPlay) {

						Button btn_allListen = (Button) layouts[i]
								.findViewById(R.id.all_listen);
						
						btn_allListen.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								playerStop();
								startAllPlay(old_filePath);
								setCurrentPlayBG(index, old_filePath);
							}
						});

						// =========================================== 문항별 듣기
						Button btn_eachListen = (Button) layouts[i]
								.findViewById(R.id.each_listen);

						btn_eachListen.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								playerStop();
								goEachListening(12, index,
										((TextView) part_container.getChildAt(
												index).findViewById(
												R.id.part_text)).getText()
												.toString());
								setCurrentPlayBG(index, old_filePath);
							}
						});

						if (sizes[i] == 1) {
							btn_allListen.setVisibility(View.GONE);
							btn_eachListen
									.setBackgroundResource(R.drawable.selector_mp3_all_listen);
							btn_eachListen.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									playerStop();
									startAllPlay(old_filePath);
									setCurrentPlayBG(index, old_filePath);
								}
							});
						}

					} else {

						Button btn_allListen = (Button) layouts[i]
								.findViewById(R.id.all_listen);
						btn_allListen.setVisibility(View.GONE);

						// =========================================== 문항별 듣기
						Button btn_eachListen = (Button) layouts[i]
								.findViewById(R.id.each_listen);
						btn_eachListen.setBackgroundResource(R.drawable.selector_mp3_file_down);

						btn_eachListen.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// The download goes to the current folder in filePath, not to
								// old_filePath.
								showDownloadDialog(url[index], filePath,
										"temp.zip");
							}
						});
					}
				}
				 
				 else {

					 // =========================================== 재생버튼 감추기
						Button btn_allListen = (Button) layouts[i].findViewById(R.id.all_listen);
						btn_allListen.setVisibility(View.GONE); 

						// =========================================== 파일 다운 버튼
						Button btn_eachListen = (Button) layouts[i].findViewById(R.id.each_listen);
						btn_eachListen.setBackgroundResource(R.drawable.selector_mp3_file_down);

						btn_eachListen.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								showDownloadDialog(url[index], filePath, "temp.zip");
							}
						});
				 }
			}

			part_container.addView(layouts[i]);
		}

	}

	/**
	 * Builds the Starter RC list: three parts of 18, 18 and 14 files. No part has one file, so
	 * both buttons stay when files are present.
	 */
	private void setTOEICStarterRCList() {

		part_container.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(this);
		url = getResources().getStringArray(R.array.ets_toeic_starter_rc_mp3_url);
		
		// sizes and partName must stay the same length, and url must have at least three entries.
		int[] sizes = { 18, 18, 14 };
		String[] partName = { "Grammar", "Vocabulary", "Reading" };

		final RelativeLayout[] layouts = new RelativeLayout[sizes.length];

		boolean bAllPlay = false;

		for (int i = 0; i < layouts.length; i++) {

			final int index = i;

			// ============================================== 각각의 파일경로
			final String filePath = ETS_TOEIC_STARTER_RC_PATH + index + "/";
			
			bAllPlay = fileCheck(filePath, sizes[i]);

			layouts[i] = (RelativeLayout) inflater.inflate(R.layout.mp3_row,
					null);

			if (currentPlayIndex == i) {
				layouts[i].setBackgroundResource(R.drawable.mp3_list_row_select);
			}

			// ============================================== 파트명
			TextView tv = (TextView) layouts[i].findViewById(R.id.part_text);
			tv.setTypeface(mTypeface);
			tv.setText(partName[index]);

			// ============================================== 재생
			if (bAllPlay) {

				Button btn_allListen = (Button) layouts[i]
						.findViewById(R.id.all_listen);
				btn_allListen.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						playerStop();
						startAllPlay(filePath);
						setCurrentPlayBG(index, filePath);
					}
				});

				// =========================================== 문항별 듣기
				Button btn_eachListen = (Button) layouts[i]
						.findViewById(R.id.each_listen);

				btn_eachListen.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playerStop();
						// 13 is the list code passed for Starter RC.
						goEachListening(13, index,
								((TextView) part_container.getChildAt(index)
										.findViewById(R.id.part_text))
										.getText().toString());
						setCurrentPlayBG(index, filePath);
					}
				});
			}

			else {
				
				// 이전 버전으로 다운로드한 사용자의 경우 >>> 이전 폴더의 파일 재생
				
				SharedPreferences pref = getSharedPreferences("store", 0);
				
				if (YBMUtil.getPrefs(pref, "value", -1) == 1) {

					// ============================================== 각각의 파일경로
					final String old_filePath = OLD_ETS_TOEIC_STARTER_RC_PATH + index + "/";
					
					boolean old_bAllPlay = fileCheck(old_filePath, sizes[i]);

					// ============================================== 재생
					 if (old_bAllPlay) {

						Button btn_allListen = (Button) layouts[i]
								.findViewById(R.id.all_listen);
						btn_allListen.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								playerStop();
								startAllPlay(old_filePath);
								setCurrentPlayBG(index, old_filePath);
							}
						});

						// =========================================== 문항별 듣기
						Button btn_eachListen = (Button) layouts[i]
								.findViewById(R.id.each_listen);

						btn_eachListen.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								playerStop();
								goEachListening(13, index,
										((TextView) part_container.getChildAt(
												index).findViewById(
												R.id.part_text)).getText()
												.toString());
								setCurrentPlayBG(index, old_filePath);
							}
						});

					} else {

						Button btn_allListen = (Button) layouts[i]
								.findViewById(R.id.all_listen);
						btn_allListen.setVisibility(View.GONE);

						// =========================================== 문항별 듣기
						Button btn_eachListen = (Button) layouts[i]
								.findViewById(R.id.each_listen);
						btn_eachListen.setBackgroundResource(R.drawable.selector_mp3_file_down);

						btn_eachListen.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// The download targets the current folder, not the old one just
								// checked.
								showDownloadDialog(url[index], filePath,
										"temp.zip");
							}
						});
					}
				}
				 
				 else {

					 // =========================================== 재생버튼 감추기
						Button btn_allListen = (Button) layouts[i].findViewById(R.id.all_listen);
						btn_allListen.setVisibility(View.GONE); 

						// =========================================== 파일 다운 버튼
						Button btn_eachListen = (Button) layouts[i].findViewById(R.id.each_listen);
						btn_eachListen.setBackgroundResource(R.drawable.selector_mp3_file_down);

						btn_eachListen.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								showDownloadDialog(url[index], filePath, "temp.zip");
							}
						});
				 }
			}

			part_container.addView(layouts[i]);
		}

	}

	/**
	 * Builds the test LC list: ten tests of 4 files each, then two extra sets of 60 files.
	 */
	private void setTOEICTestLCList() {

		part_container.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(this);
		
		url = getResources().getStringArray(R.array.ets_toeic_test_lc_mp3_url);
		// Twelve rows: sizes and partName must both have 12 entries, and url at least 12 for the
		// download handlers.
		int[] sizes = { 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 60, 60 };

		String[] partName = { "Test 1", "Test 2", "Test 3", "Test 4", "Test 5",
				"Test 6", "Test 7", "Test 8", "Test 9", "Test 10", "미공개 문제 1", "미공개 문제 2"};

		final RelativeLayout[] layouts = new RelativeLayout[sizes.length];

		boolean bAllPlay = false;

		for (int i = 0; i < layouts.length; i++) {

			final int index = i;

			// ============================================== 각각의 파일경로
			final String filePath = ETS_TOEIC_TEST_LC_PATH + index + "/";

			bAllPlay = fileCheck(filePath, sizes[i]);

			layouts[i] = (RelativeLayout) inflater.inflate(R.layout.mp3_row,
					null);

			if (currentPlayIndex == i) {
				layouts[i].setBackgroundResource(R.drawable.mp3_list_row_select);
			}

			// ============================================== 파트명
			TextView tv = (TextView) layouts[i].findViewById(R.id.part_text);
			tv.setTypeface(mTypeface);
			tv.setText(partName[index]);

			// ============================================== 재생
			if (bAllPlay) {

				Button btn_allListen = (Button) layouts[i]
						.findViewById(R.id.all_listen);

				btn_allListen.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						playerStop();
						startAllPlay(filePath);
						setCurrentPlayBG(index, filePath);
					}
				});

				// =========================================== 문항별 듣기
				Button btn_eachListen = (Button) layouts[i]
						.findViewById(R.id.each_listen);

				btn_eachListen.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playerStop();
						// 14 is the list code passed for the test LC list.
						goEachListening(14, index,
								((TextView) part_container.getChildAt(index)
										.findViewById(R.id.part_text))
										.getText().toString());
						setCurrentPlayBG(index, filePath);
					}
				});
			}

			else {

				// 이전 버전으로 다운로드한 사용자의 경우 >>> 이전 폴더의 파일 재생

				SharedPreferences pref = getSharedPreferences("store", 0);

				if (YBMUtil.getPrefs(pref, "value", -1) == 1) {

					// ============================================== 각각의 파일경로
					final String old_filePath = OLD_ETS_TOEIC_TEST_LC_PATH
							+ index + "/";

					boolean old_bAllPlay = fileCheck(old_filePath, sizes[i]);

					// ============================================== 재생
					if (old_bAllPlay) {

						Button btn_allListen = (Button) layouts[i]
								.findViewById(R.id.all_listen);

						btn_allListen.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								playerStop();
								startAllPlay(old_filePath);
								setCurrentPlayBG(index, old_filePath);
							}
						});

						// =========================================== 문항별 듣기
						Button btn_eachListen = (Button) layouts[i]
								.findViewById(R.id.each_listen);

						btn_eachListen
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										playerStop();
										goEachListening(
												14,
												index,
												((TextView) part_container
														.getChildAt(index)
														.findViewById(
																R.id.part_text))
														.getText().toString());
										setCurrentPlayBG(index, old_filePath);
									}
								});

					} else {

						Button btn_allListen = (Button) layouts[i]
								.findViewById(R.id.all_listen);
						btn_allListen.setVisibility(View.GONE);

						// =========================================== 문항별 듣기
						Button btn_eachListen = (Button) layouts[i]
								.findViewById(R.id.each_listen);
						btn_eachListen.setBackgroundResource(R.drawable.selector_mp3_file_down);

						btn_eachListen.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// The download targets the current folder, not the old one just
								// checked.
								showDownloadDialog(url[index], filePath,
										"temp.zip");
							}
						});
					}
				}

				else {

					// =========================================== 재생버튼 감추기
					Button btn_allListen = (Button) layouts[i]
							.findViewById(R.id.all_listen);
					btn_allListen.setVisibility(View.GONE);

					// =========================================== 파일 다운 버튼
					Button btn_eachListen = (Button) layouts[i]
							.findViewById(R.id.each_listen);
					btn_eachListen
							.setBackgroundResource(R.drawable.selector_mp3_file_down);

					btn_eachListen.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							showDownloadDialog(url[index], filePath, "temp.zip");
						}
					});
				}
			}

			part_container.addView(layouts[i]);
		}

	}

}
