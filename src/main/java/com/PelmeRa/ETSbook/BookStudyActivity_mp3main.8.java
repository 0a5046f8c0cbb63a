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
 * mp3 재생 컨트롤 액티비티
 */
public class BookStudyActivity_mp3main extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{

	/**
	 * Base folders for the three books. Each row appends its part index and "/" to one of these.
	 */
	private String ETS_NEW_TOEIC_BEGIN_RC_PATH;
	private String ETS_NEW_TOEIC_TOTAL_LC_PATH;
	private String ETS_NEW_TOEIC_TOTAL_RC_PATH;
	
	/**
	 * Older base folders, checked only as a fallback when the preference "value" is 1.
	 */
	private String OLD_ETS_NEW_TOEIC_BEGIN_RC_PATH;
	private String OLD_ETS_NEW_TOEIC_TOTAL_LC_PATH;
	private String OLD_ETS_NEW_TOEIC_TOTAL_RC_PATH;
	/**
	 * Reloaded by each list builder from its own string array and indexed by part number. Click
	 * handlers read this field at click time, so it always refers to the list built last.
	 */
	private String[] url;
	/**
	 * Compared with the loop index in every list, so the same row position is highlighted
	 * whichever list is built.
	 */
	private int currentPlayIndex = 0;
	/**
	 * Holds one row per part, in part order. Each list builder clears it before adding rows.
	 */
	private LinearLayout part_container;

	/**
	 * Builds the begin RC list with one row per part. A row gets play buttons when its folder
	 * passes fileCheck, and a download button otherwise.
	 */
	private void setNewToeicBeginRcList()
	{
		part_container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		url = getResources().getStringArray(R.array.ets_new_toeic_begin_rc_mp3_url);
		// partCounts and partTitles are parallel and must keep the same length. url must hold at
		// least that many entries, because url[index] is read on download.
		final int[] partCounts = new int[] { 18            };
		final String[] partTitles = new String[] { "ETS TOEIC 공식입문서 RC 음원" };

		for (int i = 0, length = partCounts.length; i < length; i++)
		{
			final int index = i;
			// Each part has its own folder named by its index. For example, part 0 here gives
			// ETS_NEW_TOEIC_BEGIN_RC_PATH + "0/".
			final String filePath = (ETS_NEW_TOEIC_BEGIN_RC_PATH + i + "/");
			// The part's file count from partCounts is passed to the check along with the folder.
			final boolean fileExists = fileCheck(filePath, partCounts[i]);

			// 리소스에서 리스트 뷰 가져옴
			RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.mp3_row, null);

			if (currentPlayIndex == i)
			{
				layout.setBackgroundResource(R.drawable.mp3_list_row_select);
			}
			TextView text = (TextView) layout.findViewById(R.id.part_text);
			text.setTypeface(mTypeface);
			text.setText(partTitles[i]);

			if (fileExists)
			{
				// 듣기
				Button all_listen = (Button) layout.findViewById(R.id.all_listen);
				all_listen.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						playerStop();
						startAllPlay(filePath);
						setCurrentPlayBG(index, filePath);
					}
				});

				// 개별 듣기
				Button each_listen = (Button) layout.findViewById(R.id.each_listen);
				each_listen.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						playerStop();
						// The child index equals the part index only because the container is
						// emptied first and the rows are added in loop order with nothing between
						// them. The title is read back from that row.
						goEachListening(32, index, ((TextView) part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString());
						setCurrentPlayBG(index, filePath);
					}
				});

				// 각파트 듣기파일이 1개인경우는 우측에 하나의 버튼만 보여준다.
				if (partCounts[i] == 1)
				{
					// With a single file, one button plays the whole part. The listener set here
					// replaces the each-listen handler registered above, so it must stay after it.
					all_listen.setVisibility(View.GONE);
					each_listen.setBackgroundResource(R.drawable.selector_mp3_all_listen);
					each_listen.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							playerStop();
							startAllPlay(filePath);
							setCurrentPlayBG(index, filePath);
						}
					});
				}
			}
			else
			{
				// 저장된 "value" 설정이 1이면 OLD 경로의 파일을 확인한다.
				if (YBMUtil.getPrefs(getSharedPreferences("store", MODE_PRIVATE), "value", -1) == 1)
				{
					// Reached only when the new folder fails the check and the "store" preference
					// "value" is exactly 1. An unset preference reads as -1 and goes straight to
					// the download button.
					final String old_filePath = (OLD_ETS_NEW_TOEIC_BEGIN_RC_PATH + i + "/");					
					if(fileCheck(old_filePath, partCounts[i]))
					{
						// 듣기
						Button all_listen = (Button) layout.findViewById(R.id.all_listen);
						all_listen.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								playerStop();
								startAllPlay(old_filePath);
								setCurrentPlayBG(index, old_filePath);
							}
						});
	
						// 개별 듣기
						Button each_listen = (Button) layout.findViewById(R.id.each_listen);
						each_listen.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								playerStop();
								goEachListening(32, index, ((TextView) part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString());
								setCurrentPlayBG(index, old_filePath);
							}
						});
	
						// 각파트 듣기파일이 1개인경우는 우측에 하나의 버튼만 보여준다.
						if (partCounts[i] == 1)
						{
							all_listen.setVisibility(View.GONE);
							each_listen.setBackgroundResource(R.drawable.selector_mp3_all_listen);
							each_listen.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									playerStop();
									startAllPlay(old_filePath);
									setCurrentPlayBG(index, old_filePath);
								}
							});
						}
					}
					//ALL mp3파일이 존재하지 않는 경우 
					else
					{
						Button all_listen = (Button) layout.findViewById(R.id.all_listen);
						all_listen.setVisibility(View.GONE);
						Button each_listen = (Button) layout.findViewById(R.id.each_listen);
						each_listen.setBackgroundResource(R.drawable.selector_mp3_file_down);
						each_listen.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// The download always targets the new-path folder, even though the
								// old-path preference is set here.
								showDownloadDialog(url[index], filePath, "temp.zip");
							}
						});
					}
				}
				// 파일이 없으면 다운로드 버튼을 보여준다.
				else
				{
					Button all_listen = (Button) layout.findViewById(R.id.all_listen);
					all_listen.setVisibility(View.GONE);
					Button each_listen = (Button) layout.findViewById(R.id.each_listen);
					each_listen.setBackgroundResource(R.drawable.selector_mp3_file_down);
					each_listen.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							showDownloadDialog(url[index], filePath, "temp.zip");
						}
					});
				}
			}
			// The row must be added before any click can run, since the each-listen handler finds
			// its title through getChildAt(index).
			part_container.addView(layout);

		}
	}

	/**
	 * Builds the total LC list the same way as the begin RC list, with ten parts.
	 */
	private void setNewToeicTotalLcList()
	{
		part_container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		url = getResources().getStringArray(R.array.ets_new_toeic_total_lc_mp3_url);
		// Ten parts with the counts passed to fileCheck. The last part has a count of 1, so it
		// gets the one-button layout when its files are present.
		final int[] partCounts = new int[] { 6    , 51, 43    , 43    , 47    , 48    , 52    , 26    , 26    , 1           };
		// Titles line up with partCounts by position. Reordering one array without the other
		// mislabels the folders.
		final String[] partTitles = new String[] { "Am vs. Br", "Part 1", "Part 2-1", "Part 2-2", "Part 3-1", "Part 3-2", "Part 4-1", "Part 4-2", "Part 4-3", "ETS Final Test" };

		for (int i = 0, length = partCounts.length; i < length; i++)
		{
			final int index = i;
			final String filePath = (ETS_NEW_TOEIC_TOTAL_LC_PATH + i + "/");
			final boolean fileExists = fileCheck(filePath, partCounts[i]);

			// 리소스에서 리스트 뷰 가져옴
			RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.mp3_row, null);

			if (currentPlayIndex == i)
			{
				layout.setBackgroundResource(R.drawable.mp3_list_row_select);
			}
			TextView text = (TextView) layout.findViewById(R.id.part_text);
			text.setTypeface(mTypeface);
			text.setText(partTitles[i]);

			if (fileExists)
			{
				// 듣기
				Button all_listen = (Button) layout.findViewById(R.id.all_listen);
				all_listen.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						playerStop();
						startAllPlay(filePath);
						setCurrentPlayBG(index, filePath);
					}
				});

				// 개별 듣기
				Button each_listen = (Button) layout.findViewById(R.id.each_listen);
				each_listen.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						playerStop();
						// This list passes 31. The begin RC list passes 32 and the total RC list
						// passes 30, so copies of this block must keep the value of their own
						// list.
						goEachListening(31, index, ((TextView) part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString());
						setCurrentPlayBG(index, filePath);
					}
				});

				// 각파트 듣기파일이 1개인경우는 우측에 하나의 버튼만 보여준다.
				if (partCounts[i] == 1)
				{
					all_listen.setVisibility(View.GONE);
					each_listen.setBackgroundResource(R.drawable.selector_mp3_all_listen);
					each_listen.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							playerStop();
							startAllPlay(filePath);
							setCurrentPlayBG(index, filePath);
						}
					});
				}
			}
			else
			{
				// Same fallback rule as the begin RC list: the old folder is checked only when
				// "value" is 1.
				if (YBMUtil.getPrefs(getSharedPreferences("store", MODE_PRIVATE), "value", -1) == 1)
				{
					final String old_filePath = (OLD_ETS_NEW_TOEIC_TOTAL_LC_PATH + i + "/");					
					if(fileCheck(old_filePath, partCounts[i]))
					{
						// 듣기
						Button all_listen = (Button) layout.findViewById(R.id.all_listen);
						all_listen.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								playerStop();
								startAllPlay(old_filePath);
								setCurrentPlayBG(index, old_filePath);
							}
						});
	
						// 개별 듣기
						Button each_listen = (Button) layout.findViewById(R.id.each_listen);
						each_listen.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								playerStop();
								goEachListening(31, index, ((TextView) part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString());
								setCurrentPlayBG(index, old_filePath);
							}
						});
	
						// 각파트 듣기파일이 1개인경우는 우측에 하나의 버튼만 보여준다.
						if (partCounts[i] == 1)
						{
							all_listen.setVisibility(View.GONE);
							each_listen.setBackgroundResource(R.drawable.selector_mp3_all_listen);
							each_listen.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									playerStop();
									startAllPlay(old_filePath);
									setCurrentPlayBG(index, old_filePath);
								}
							});
						}
					}
					else
					{
						Button all_listen = (Button) layout.findViewById(R.id.all_listen);
						all_listen.setVisibility(View.GONE);
						Button each_listen = (Button) layout.findViewById(R.id.each_listen);
						each_listen.setBackgroundResource(R.drawable.selector_mp3_file_down);
						each_listen.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								showDownloadDialog(url[index], filePath, "temp.zip");
							}
						});
					}
				}
				else
				{
					Button all_listen = (Button) layout.findViewById(R.id.all_listen);
					all_listen.setVisibility(View.GONE);
					Button each_listen = (Button) layout.findViewById(R.id.each_listen);
					each_listen.setBackgroundResource(R.drawable.selector_mp3_file_down);
					each_listen.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							showDownloadDialog(url[index], filePath, "temp.zip");
						}
					});
				}
			}
			part_container.addView(layout);
		}
	}

	/**
	 * Builds the total RC list the same way, with three parts.
	 */
	private void setNewToeicTotalRcList()
	{
		part_container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		url = getResources().getStringArray(R.array.ets_new_toeic_total_rc_mp3_url);
		// Three parts, with counts 11, 18 and 118 passed to fileCheck. None is 1, so every present
		// part shows both buttons.
		final int[] partCounts = new int[] { 11             , 18               , 118               };
		final String[] partTitles = new String[] { "공식종합서 RC VOCA", "공식종합서 Part 6 지문", "공식종합서 Part 7 지문" };

		for (int i = 0, length = partCounts.length; i < length; i++)
		{
			final int index = i;
			final String filePath = (ETS_NEW_TOEIC_TOTAL_RC_PATH + i + "/");
			final boolean fileExists = fileCheck(filePath, partCounts[i]);

			// 리소스에서 리스트 뷰 가져옴
			RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.mp3_row, null);

			if (currentPlayIndex == i)
			{
				layout.setBackgroundResource(R.drawable.mp3_list_row_select);
			}
			TextView text = (TextView) layout.findViewById(R.id.part_text);
			text.setTypeface(mTypeface);
			text.setText(partTitles[i]);

			if (fileExists)
			{
				// 듣기
				Button all_listen = (Button) layout.findViewById(R.id.all_listen);
				all_listen.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						playerStop();
						startAllPlay(filePath);
						setCurrentPlayBG(index, filePath);
					}
				});

				// 개별 듣기
				Button each_listen = (Button) layout.findViewById(R.id.each_listen);
				each_listen.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						playerStop();
						// This list passes 30 to goEachListening, distinct from the other two
						// lists.
						goEachListening(30, index, ((TextView) part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString());
						setCurrentPlayBG(index, filePath);
					}
				});

				// 각파트 듣기파일이 1개인경우는 우측에 하나의 버튼만 보여준다.
				if (partCounts[i] == 1)
				{
					all_listen.setVisibility(View.GONE);
					each_listen.setBackgroundResource(R.drawable.selector_mp3_all_listen);
					each_listen.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							playerStop();
							startAllPlay(filePath);
							setCurrentPlayBG(index, filePath);
						}
					});
				}
			}
			else 
			{
				if (YBMUtil.getPrefs(getSharedPreferences("store", MODE_PRIVATE), "value", -1) == 1)
				{
					final String old_filePath = (OLD_ETS_NEW_TOEIC_TOTAL_RC_PATH + i + "/");					
					if(fileCheck(old_filePath, partCounts[i]))
					{
						// 듣기
						Button all_listen = (Button) layout.findViewById(R.id.all_listen);
						all_listen.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								playerStop();
								startAllPlay(old_filePath);
								setCurrentPlayBG(index, old_filePath);
							}
						});
	
						// 개별 듣기
						Button each_listen = (Button) layout.findViewById(R.id.each_listen);
						each_listen.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								playerStop();
								goEachListening(30, index, ((TextView) part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString());
								setCurrentPlayBG(index, old_filePath);
							}
						});
	
						// 각파트 듣기파일이 1개인경우는 우측에 하나의 버튼만 보여준다.
						if (partCounts[i] == 1)
						{
							all_listen.setVisibility(View.GONE);
							each_listen.setBackgroundResource(R.drawable.selector_mp3_all_listen);
							each_listen.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									playerStop();
									startAllPlay(old_filePath);
									setCurrentPlayBG(index, old_filePath);
								}
							});
						}
					}
					else
					{
						Button all_listen = (Button) layout.findViewById(R.id.all_listen);
						all_listen.setVisibility(View.GONE);
						Button each_listen = (Button) layout.findViewById(R.id.each_listen);
						each_listen.setBackgroundResource(R.drawable.selector_mp3_file_down);
						each_listen.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								showDownloadDialog(url[index], filePath, "temp.zip");
							}
						});
					}
				}
				else
				{
					Button all_listen = (Button) layout.findViewById(R.id.all_listen);
					all_listen.setVisibility(View.GONE);
					Button each_listen = (Button) layout.findViewById(R.id.each_listen);
					each_listen.setBackgroundResource(R.drawable.selector_mp3_file_down);
					each_listen.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							showDownloadDialog(url[index], filePath, "temp.zip");
						}
					});
				}
			}
			part_container.addView(layout);

		}
	}
}
