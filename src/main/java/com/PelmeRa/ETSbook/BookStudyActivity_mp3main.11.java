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
 * Lists the audio parts of one book, one row per part. Each row can play the part, open a
 * listening screen or download the part's files.
 */
public class BookStudyActivity_mp3main extends BaseActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Row position that gets the selected background when a list is rebuilt. Only the row index is
	 * compared, so the same position is highlighted whichever book is listed.
	 */
	private int currentPlayIndex=0;

	private String ETS_BEGIN_LC_PATH;
	private String ETS_BEGIN_RC_PATH;
	private String ETS_SYNTHESIS_RC_PATH;

	private String OLD_ETS_BEGIN_LC_PATH;
	private String OLD_ETS_BEGIN_RC_PATH;
	private String OLD_ETS_SYNTHESIS_RC_PATH;

	private LinearLayout part_container;
	/**
	 * Download addresses of the list built last. Rows read it by their index when clicked, so each
	 * rebuild assigns it before adding any row.
	 */
	private String [] url;

	/**
	 * Builds the rows for the beginner RC book and replaces whatever list was shown.
	 */
	private void setEtsBeginRc(){

		// Clicks look rows up with getChildAt(index), so the old rows must be removed before the
		// new ones are added in order.
		part_container.removeAllViews();

		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// Needs at least as many entries as etsFileCount, or a download click on a later row reads
		// past the end of the array.
		url = getResources().getStringArray(R.array.ets_begin_rc_mp3_url);
		// Expected file count per part, paired by position with the titles below. Both arrays need
		// the same length.
		int [] etsFileCount = {
				16,
		};
		String [] etsFileTitle = {
				"필수어휘",
		};
		int len=etsFileCount.length;
		for(int i=0; i<len; i++) {
			final int index = i;

			// Each part has its own folder named by its position. For example, part 0 lives in
			// ETS_BEGIN_RC_PATH + "0/".
			final String filePath = ETS_BEGIN_RC_PATH + i + "/";
			boolean exist = fileCheck(filePath, etsFileCount[i]);
			RelativeLayout newLayout = (RelativeLayout) layoutInflater.inflate(R.layout.mp3_row, null);

			if (currentPlayIndex == index) {
				newLayout.setBackgroundResource(R.drawable.mp3_list_row_select);
			}

			TextView textView = (TextView) newLayout.findViewById(R.id.part_text);
			textView.setTypeface(mTypeface);
			textView.setText(etsFileTitle[i]);

			if(exist){

				Button button = (Button) newLayout.findViewById(R.id.all_listen);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Playback is stopped before this part starts.
						playerStop();

						startAllPlay(filePath);

						setCurrentPlayBG(index, filePath);
					}
				});

				// The part button is always hidden here, though it still gets a listener.
				Button button1 = (Button) newLayout.findViewById(R.id.part_listen);
				button1.setVisibility(View.GONE);
				button1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						playerStop();

						LinearLayout etsListContainer = part_container;
						View etsPartView = etsListContainer.getChildAt(index);
						// The title is read back from the row at click time. It matches
						// etsFileTitle[index] because rows are added in loop order.
						String currentPartTitle = ((TextView) etsPartView.findViewById(R.id.part_text)).getText().toString();

						// 41 tags this book in listening calls; the LC list uses 42 and the
						// synthesis RC list 43. The last argument is 1 from the part button and 2
						// from the each button.
						goPartTypeListening(41, index, currentPartTitle, 1);

						setCurrentPlayBG(index, filePath);
					}
				});

				Button button2 = (Button) newLayout.findViewById(R.id.each_listen);
				button2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						playerStop();

						LinearLayout etsListContainer = part_container;
						View etsPartView = etsListContainer.getChildAt(index);
						String currentPartTitle = ((TextView) etsPartView.findViewById(R.id.part_text)).getText().toString();

						goPartTypeListening(41, index, currentPartTitle, 2);

						setCurrentPlayBG(index, filePath);
					}
				});

				// A part with a single file has nothing to pick from. Only the each button stays,
				// and its listener is replaced so it plays that file straight away.
				if (etsFileCount[i] == 1) {
					button.setVisibility(View.GONE);
					button1.setVisibility(View.GONE);
					button2.setBackgroundResource(R.drawable.selector_mp3_all_listen);

					button2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							playerStop();

							startAllPlay(filePath);

							setCurrentPlayBG(index, filePath);
						}
					});
				}
			}else{
				// The older folder is tried only when the stored "value" is 1. A missing entry
				// reads as -1 and leads straight to the download button.
				SharedPreferences prefs = getSharedPreferences("store", Activity.MODE_PRIVATE);
				int value = YBMUtil.getPrefs(prefs, "value", -1);

				if(value==1){
					final String filePath_old = OLD_ETS_BEGIN_RC_PATH + i + "/";

					// The older folder is checked against the same file count as the new one.
					if(fileCheck(filePath_old, etsFileCount[i])) {
						//전체듣기
						Button button = (Button) newLayout.findViewById(R.id.all_listen);
						button.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								playerStop();
								startAllPlay(filePath_old);
								setCurrentPlayBG(index, filePath_old);
							}
						});

						Button button2 = (Button) newLayout.findViewById(R.id.each_listen);
						button2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								playerStop();

								LinearLayout etsListContainer = part_container;
								View etsPartView = etsListContainer.getChildAt(index);
								String currentPartTitle = ((TextView) etsPartView.findViewById(R.id.part_text)).getText().toString();

								// Rows found in the older folder open goEachListening instead of
								// goPartTypeListening.
								goEachListening(41, index, currentPartTitle);
								setCurrentPlayBG(index, filePath_old);
							}
						});

						//만약 음원파일이 1일 경우
						if (etsFileCount[i] == 1) {
							button.setVisibility(View.GONE);
							button2.setBackgroundResource(R.drawable.selector_mp3_all_listen);
							button2.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									playerStop();
									startAllPlay(filePath_old);
									setCurrentPlayBG(index, filePath_old);
								}
							});
						}
					}else{
						((Button)newLayout.findViewById(R.id.all_listen)).setVisibility(View.GONE);
						Button down = (Button)newLayout.findViewById(R.id.each_listen);
						// Without usable files, all-listen is hidden and the each button becomes a
						// download button.
						down.setBackgroundResource(R.drawable.selector_mp3_file_down);
						down.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The download targets the new folder, not the older one, so the
								// next rebuild finds it under filePath.
								showDownloadDialog(url[index], filePath, "temp.zip");
							}
						});
					}
				}else{
					((Button)newLayout.findViewById(R.id.all_listen)).setVisibility(View.GONE);
					Button down = (Button)newLayout.findViewById(R.id.each_listen);
					down.setBackgroundResource(R.drawable.selector_mp3_file_down);
					down.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showDownloadDialog(url[index], filePath, "temp.zip");
						}
					});
				}
			}

			// Rows are added in loop order, so a row's child position equals its index.
			part_container.addView(newLayout);
		}
	}

	/**
	 * Builds the rows for the beginner LC book, with the same rules as the RC list but its own
	 * folders, counts and titles.
	 */
	private void setEtsBeginLc(){

		part_container.removeAllViews();

		LayoutInflater layoutInflater = LayoutInflater.from(this);
		url = getResources().getStringArray(R.array.ets_begin_lc_mp3_url);
		// With these counts, "Final Test" at position 5 holds one file and so gets the single play
		// button.
		int [] etsFileCount = {19, 19, 95, 53, 35, 1};
		String[] title = {"Intro", "Part 1", "Part 2", "Part 3", "Part 4","Final Test"};

		int len=etsFileCount.length;
		for(int i=0; i<len; i++) {
			final int index = i;

			final String filePath = ETS_BEGIN_LC_PATH + i + "/";

			boolean exist = fileCheck(filePath, etsFileCount[i]);
			RelativeLayout newLayout = (RelativeLayout) layoutInflater.inflate(R.layout.mp3_row, null);

			if (currentPlayIndex == index) {
				newLayout.setBackgroundResource(R.drawable.mp3_list_row_select);
			}

			TextView textView = (TextView) newLayout.findViewById(R.id.part_text);
			textView.setTypeface(mTypeface);
			textView.setText(title[i]);

			if(exist){

				Button button = (Button) newLayout.findViewById(R.id.all_listen);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						playerStop();

						startAllPlay(filePath);

						setCurrentPlayBG(index, filePath);
					}
				});

				Button button1 = (Button) newLayout.findViewById(R.id.part_listen);
                button1.setVisibility(View.GONE);
				button1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						playerStop();
						
						LinearLayout etsListContainer = part_container;
						View etsPartView = etsListContainer.getChildAt(index);
						String currentPartTitle = ((TextView) etsPartView.findViewById(R.id.part_text)).getText().toString();
						
						// 42 tags this book; the part button passes 1 and the each button 2.
						goPartTypeListening(42, index, currentPartTitle, 1);

						setCurrentPlayBG(index, filePath);
					}
				});
				Button button2 = (Button) newLayout.findViewById(R.id.each_listen);
				button2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						playerStop();
						
						LinearLayout etsListContainer = part_container;
						View etsPartView = etsListContainer.getChildAt(index);
						String currentPartTitle = ((TextView) etsPartView.findViewById(R.id.part_text)).getText().toString();
						
						goPartTypeListening(42, index, currentPartTitle, 2);

						setCurrentPlayBG(index, filePath);
					}
				});
                if (etsFileCount[i] == 1) {
                    button.setVisibility(View.GONE);
                    button1.setVisibility(View.GONE);

                    button2.setBackgroundResource(R.drawable.selector_mp3_all_listen);
					button2.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							playerStop();
							
							startAllPlay(filePath);

							setCurrentPlayBG(index, filePath);
						}
					});
                }
			}else{
				SharedPreferences prefs = getSharedPreferences("store", Activity.MODE_PRIVATE);
				int value = YBMUtil.getPrefs(prefs, "value", -1);

				if(value==1){
					final String filePath_old = OLD_ETS_BEGIN_LC_PATH + i + "/";
					if(fileCheck(filePath_old, etsFileCount[i])) {
						Button button = (Button) newLayout.findViewById(R.id.all_listen);
						button.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								playerStop();

								startAllPlay(filePath_old);

								setCurrentPlayBG(index, filePath_old);
							}
						});

						Button button2 = (Button) newLayout.findViewById(R.id.each_listen);
						button2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								playerStop();

								LinearLayout etsListContainer = part_container;
								View etsPartView = etsListContainer.getChildAt(index);
								String currentPartTitle = ((TextView) etsPartView.findViewById(R.id.part_text)).getText().toString();

								goEachListening(42, index, currentPartTitle);

								setCurrentPlayBG(index, filePath_old);
							}
						});
						if (etsFileCount[i] == 1) {
							button.setVisibility(View.GONE);

							button2.setBackgroundResource(R.drawable.selector_mp3_all_listen);

							button2.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									playerStop();

									startAllPlay(filePath_old);

									setCurrentPlayBG(index, filePath_old);
								}
							});
						}
					}else{
						((Button)newLayout.findViewById(R.id.all_listen)).setVisibility(View.GONE);
						Button down = (Button)newLayout.findViewById(R.id.each_listen);
						down.setBackgroundResource(R.drawable.selector_mp3_file_down);
						down.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								showDownloadDialog(url[index], filePath, "temp.zip");
							}
						});
					}

				}else{
					((Button)newLayout.findViewById(R.id.all_listen)).setVisibility(View.GONE);
					Button down = (Button)newLayout.findViewById(R.id.each_listen);
					down.setBackgroundResource(R.drawable.selector_mp3_file_down);
					down.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showDownloadDialog(url[index], filePath, "temp.zip");
						}
					});
				}
			}

			part_container.addView(newLayout);
		}

	}

	/**
	 * Builds the rows for the synthesis RC book, with the same rules as the other two lists.
	 */
	private void setEtsSynthesisRc(){

		part_container.removeAllViews();

		LayoutInflater layoutInflater = LayoutInflater.from(this);
		url = getResources().getStringArray(R.array.ets_synthesis_rc_mp3_url);

		// None of these counts is 1, so every row with files keeps both all-listen and each
		// buttons.
		int [] etsFileCount = {11, 30, 88};
		String[] title = {"VOCA", "Part 6", "Part 7"};

		int len=etsFileCount.length;
		for(int i=0; i<len; i++) {
			final int index = i;

			final String filePath = ETS_SYNTHESIS_RC_PATH + i + "/";

			boolean exist = fileCheck(filePath, etsFileCount[i]);
			RelativeLayout newLayout = (RelativeLayout) layoutInflater.inflate(R.layout.mp3_row, null);

			if (currentPlayIndex == index) {
				newLayout.setBackgroundResource(R.drawable.mp3_list_row_select);
			}

			TextView textView = (TextView) newLayout.findViewById(R.id.part_text);
			textView.setTypeface(mTypeface);
			textView.setText(title[i]);

			if(exist){
				Button button = (Button) newLayout.findViewById(R.id.all_listen);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						playerStop();

						startAllPlay(filePath);

						setCurrentPlayBG(index, filePath);
					}
				});

				Button button1 = (Button) newLayout.findViewById(R.id.part_listen);
                button1.setVisibility(View.GONE);

				button1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						playerStop();
						
						LinearLayout etsListContainer = part_container;
						View etsPartView = etsListContainer.getChildAt(index);
						String currentPartTitle = ((TextView) etsPartView.findViewById(R.id.part_text)).getText().toString();
						
						// 43 tags this book; the part button passes 1 and the each button 2.
						goPartTypeListening(43, index, currentPartTitle, 1);
						setCurrentPlayBG(index, filePath);
					}
				});
				Button button2 = (Button) newLayout.findViewById(R.id.each_listen);
				button2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						playerStop();
						
						LinearLayout etsListContainer = part_container;
						View etsPartView = etsListContainer.getChildAt(index);
						String currentPartTitle = ((TextView) etsPartView.findViewById(R.id.part_text)).getText().toString();
						
						goPartTypeListening(43, index, currentPartTitle, 2);

						setCurrentPlayBG(index, filePath);
					}
				});

				if (etsFileCount[i] == 1) {
					button.setVisibility(View.GONE);
                    button1.setVisibility(View.GONE);

                    button2.setBackgroundResource(R.drawable.selector_mp3_all_listen);
					button2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							playerStop();
							startAllPlay(filePath);
							setCurrentPlayBG(index, filePath);
						}
					});
				}
			}else{
				SharedPreferences prefs = getSharedPreferences("store", Activity.MODE_PRIVATE);
				int value = YBMUtil.getPrefs(prefs, "value", -1);

				if(value==1){
					
					final String filePath_old = OLD_ETS_SYNTHESIS_RC_PATH + i + "/";

					if(fileCheck(filePath_old, etsFileCount[i])) {

						Button button = (Button) newLayout.findViewById(R.id.all_listen);
						button.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								playerStop();

								startAllPlay(filePath_old);

								setCurrentPlayBG(index, filePath_old);
							}
						});

						Button button2 = (Button) newLayout.findViewById(R.id.each_listen);
						button2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								playerStop();

								LinearLayout etsListContainer = part_container;
								View etsPartView = etsListContainer.getChildAt(index);

								String currentPartTitle = ((TextView) etsPartView.findViewById(R.id.part_text)).getText().toString();

								goEachListening(43, index, currentPartTitle);

								setCurrentPlayBG(index, filePath_old);
							}
						});
						if (etsFileCount[i] == 1) {
							button.setVisibility(View.GONE);
							button2.setBackgroundResource(R.drawable.selector_mp3_all_listen);
							button2.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									playerStop();
									startAllPlay(filePath_old);
									setCurrentPlayBG(index, filePath_old);
								}
							});
						}
					}else{
						((Button)newLayout.findViewById(R.id.all_listen)).setVisibility(View.GONE);
						Button down = (Button)newLayout.findViewById(R.id.each_listen);
						down.setBackgroundResource(R.drawable.selector_mp3_file_down);
						down.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								showDownloadDialog(url[index], filePath, "temp.zip");
							}
						});
					}
				}else{
					((Button)newLayout.findViewById(R.id.all_listen)).setVisibility(View.GONE);
					Button down = (Button)newLayout.findViewById(R.id.each_listen);
					down.setBackgroundResource(R.drawable.selector_mp3_file_down);
					down.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showDownloadDialog(url[index], filePath, "temp.zip");
						}
					});
				}
			}

			part_container.addView(newLayout);
		}

	}

}
