package com.PelmeRa.ETSbook;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.DownloadProg;
import com.PelmeRa.utils.YBMUtil;

/**
 * Lists a book's MP3 parts, plays the parts already on the device and offers a download for the
 * rest, either per part or as one full package.
 */
public class BookStudyActivity_mp3main extends BaseActivity implements	View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private String ETS_TOEIC_SHORT_750_PATH;
	private String OLD_ETS_TOEIC_SHORT_750_PATH;

	private String ETS_SPEAKING_BEGIN_ATTACK_PATH;
	private String OLD_ETS_SPEAKING_BEGIN_ATTACK_PATH;

	private ProgressDialog pDialog;

	private LinearLayout part_container;

	private int currentPlayIndex;


	private SharedPreferences login_pref,
							  download_pref;

	private DownloadProg prog;

	private String[] url;
	
	
	/**
	 * Rebuilds the part list for this book. A part whose files pass fileCheck gets play buttons,
	 * and otherwise gets a download button.
	 */
	private void setEtsShort750 ()
	{
		part_container.removeAllViews();  

		LayoutInflater li = LayoutInflater.from(BookStudyActivity_mp3main.this); 

		url = getResources().getStringArray(R.array.ets_toeic_short_750_mp3_url);

		// file_num, part and the url resource array are all indexed by the same i, so they must
		// stay in step. file_num is the file count fileCheck is given for each part folder.
		int [] file_num = { 5, 21, 21, 13, 1 };
		String [] part = { "Part 1", "Part 2", "Part 3", "Part 4", "실전모의고사" };
		
		for(int i=0; i<file_num.length; i++)
		{
			// One folder per part, named by index: part 2 resolves to ETS_TOEIC_SHORT_750_PATH +
			// "2/".
			final String filePath = ETS_TOEIC_SHORT_750_PATH+i+"/";
			boolean fileCheck = fileCheck(filePath, file_num[i]);
			
			RelativeLayout row = (RelativeLayout) li.inflate(R.layout.mp3_row, null);
			
			// The part marked as currently playing keeps its highlight when the list is rebuilt.
			if(currentPlayIndex == i)
			{
				row.setBackgroundResource(R.drawable.mp3_list_row_select);
			}
			
			TextView label = (TextView) row.findViewById(R.id.part_text);
			label.setTypeface(mTypeface);
			label.setText(part[i]);
			
			if(fileCheck)
			{
				final int index = i;
				
				Button all_listen_btn = (Button) row.findViewById(R.id.all_listen);
				
				all_listen_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playerStop();
						startAllPlay(filePath);
						setCurrentPlayBG(index, filePath);
					}
				});
				
				Button each_listen_btn = (Button) row.findViewById(R.id.each_listen);
				each_listen_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playerStop();
						// Rows are added in part order right after removeAllViews, so child index
						// equals part index, and the label is read back from the row at that
						// index.
						View temp = part_container.getChildAt(index);
						goEachListening(56, index, ((TextView) temp.findViewById(R.id.part_text)).getText().toString());
						setCurrentPlayBG(index, filePath);
					}
				});
				
				// A part with one file has nothing to list. The all-listen button is hidden, and
				// the each-listen button takes its look and its play-all action, replacing the
				// listener set above.
				if(file_num[i] == 1)
				{
					all_listen_btn.setVisibility(View.GONE);
					each_listen_btn.setBackgroundResource(R.drawable.selector_mp3_all_listen);
					each_listen_btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							playerStop();
							startAllPlay(filePath);
							setCurrentPlayBG(index, filePath);
						}
					});
				}
			}
			else
			{
				// The old location is only checked when the "store" pref "value" is exactly 1. A
				// missing key reads as -1 and goes straight to the download button.
				if(YBMUtil.getPrefs(getSharedPreferences("store", Context.MODE_PRIVATE), "value", -1) == 1)
				{
					final String old_filePath = OLD_ETS_TOEIC_SHORT_750_PATH+i+"/";
					boolean old_fileCheck = fileCheck(old_filePath, file_num[i]);
					
					if(old_fileCheck)
					{
						final int index = i;
						
						Button all_listen_btn = (Button) row.findViewById(R.id.all_listen);
						all_listen_btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								playerStop();
								startAllPlay(old_filePath);
								setCurrentPlayBG(index, old_filePath);
							}
						});
						
						Button each_listen_btn = (Button) row.findViewById(R.id.each_listen);
						each_listen_btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								playerStop();
								View temp = part_container.getChildAt(index);
								goEachListening(56, index, ((TextView) temp.findViewById(R.id.part_text)).getText().toString());
								setCurrentPlayBG(index, old_filePath);
							}
						});
						
						if(file_num[i] == 1)
						{
							all_listen_btn.setVisibility(View.GONE);
							each_listen_btn.setBackgroundResource(R.drawable.selector_mp3_all_listen);
							each_listen_btn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									playerStop();
									startAllPlay(old_filePath);
									setCurrentPlayBG(index, old_filePath);
								}
							});
						}
					}
					else
					{
						Button all_listen_btn = (Button) row.findViewById(R.id.all_listen);
						all_listen_btn.setVisibility(View.GONE);
						
						final int index = i;
						Button each_listen_btn = (Button) row.findViewById(R.id.each_listen);
						each_listen_btn.setBackgroundResource(R.drawable.selector_mp3_file_down);
						each_listen_btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The download always goes to filePath, the current location, not
								// to old_filePath, even when the old location was checked.
								showDownloadDialog(url[index], filePath, "temp.zip");
							}
						});
					}
				}
				else
				{
					Button all_listen_btn = (Button) row.findViewById(R.id.all_listen);
					all_listen_btn.setVisibility(View.GONE);
					
					final int index = i;
					Button each_listen_btn = (Button) row.findViewById(R.id.each_listen);
					each_listen_btn.setBackgroundResource(R.drawable.selector_mp3_file_down);
					each_listen_btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showDownloadDialog(url[index], filePath, "temp.zip");
						}
					});
				}
			}
			
			part_container.addView(row);
		}
	}
	
	/**
	 * Builds the list the same way for the speaking book, plus title rows that carry no files.
	 */
	private void setEtsSpeakingBeginAttack () {
		
		part_container.removeAllViews();  

		LayoutInflater li = LayoutInflater.from(BookStudyActivity_mp3main.this); 
		
		url = getResources().getStringArray(R.array.ets_speaking_begin_attack_url);

		// A count of 0 marks a title row such as "ETS Final Test 1", which never gets a download
		// button. The rows after it hold that test's question and response files.
		int [] file_num = { 20, 23, 15, 25, 24, 17, 17, 0, 1, 11, 0, 1, 11, 0, 1, 11 };
		String [] part = { "Warm Up", "Part1", "Part2", "Part3", "Part4", "Part5", "Part6",
						   "ETS Final Test 1", "Question", "Response", "ETS Final Test 2",
						   "Question", "Response", "ETS Final Test 3", "Question", "Response" };

		for(int i=0; i<file_num.length; i++)
		{
			final String filePath = ETS_SPEAKING_BEGIN_ATTACK_PATH+i+"/";
			boolean fileCheck = fileCheck(filePath, file_num[i]);
			
			RelativeLayout row = (RelativeLayout) li.inflate(R.layout.mp3_row, null);

			if(currentPlayIndex == i)
			{
				row.setBackgroundResource(R.drawable.mp3_list_row_select);
			}
			
			TextView label = (TextView) row.findViewById(R.id.part_text);
			label.setTypeface(mTypeface);
			label.setText(part[i]);
			
			if(part[i].equals(""))
			{
				label.setTextColor(getResources().getColor(R.color.white));
				((RelativeLayout) row.findViewById(R.id.row_back)).setBackgroundColor(getResources().getColor(R.color.black));
				Button each_listen_btn = (Button) row.findViewById(R.id.each_listen);
				each_listen_btn.setVisibility(View.GONE);
			}

			ImageView dot_image = (ImageView) row.findViewById(R.id.dot_image);
			// This book's rows never show the dot image.
			dot_image.setVisibility(View.INVISIBLE);
			
			if(fileCheck && !label.getText().toString().equals(""))
			{
				final int index = i;
				
				Button all_listen_btn = (Button) row.findViewById(R.id.all_listen);
				all_listen_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playerStop();
						startAllPlay(filePath);
						setCurrentPlayBG(index, filePath);
					}
				});
				
				Button each_listen_btn = (Button) row.findViewById(R.id.each_listen);
				each_listen_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playerStop();
						View temp = part_container.getChildAt(index);
						goEachListening(57, index, ((TextView) temp.findViewById(R.id.part_text)).getText().toString());
						setCurrentPlayBG(index, filePath);
					}
				});
				
				if(file_num[i] == 1)
				{
					all_listen_btn.setVisibility(View.GONE);
					each_listen_btn.setBackgroundResource(R.drawable.selector_mp3_all_listen);
					each_listen_btn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							playerStop();
							startAllPlay(filePath);
							setCurrentPlayBG(index, filePath);
						}
					});
				}
			}
			else
			{
				if(YBMUtil.getPrefs(getSharedPreferences("store", Context.MODE_PRIVATE), "value", -1) == 1)
				{
					final String old_filePath = OLD_ETS_SPEAKING_BEGIN_ATTACK_PATH+i+"/";
					boolean old_fileCheck = fileCheck(old_filePath, file_num[i]);
					
					if(old_fileCheck)
					{
						final int index = i;
						
						Button all_listen_btn = (Button) row.findViewById(R.id.all_listen);
						all_listen_btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								playerStop();
								startAllPlay(old_filePath);
								setCurrentPlayBG(index, old_filePath);
							}
						});
						
						Button each_listen_btn = (Button) row.findViewById(R.id.each_listen);
						each_listen_btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								playerStop();
								View temp = part_container.getChildAt(index);
								goEachListening(57, index, ((TextView) temp.findViewById(R.id.part_text)).getText().toString());
								setCurrentPlayBG(index, old_filePath);
							}
						});
						
						if(file_num[i] == 1)
						{
							all_listen_btn.setVisibility(View.GONE);
							each_listen_btn.setBackgroundResource(R.drawable.selector_mp3_all_listen);
							each_listen_btn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									playerStop();
									startAllPlay(old_filePath);
									setCurrentPlayBG(index, old_filePath);
								}
							});
						}
					}
					else
					{
						Button all_listen_btn = (Button) row.findViewById(R.id.all_listen);
						all_listen_btn.setVisibility(View.GONE);
						
						// Zero-count title rows get no download button here either.
						if(file_num[i] != 0)
						{
							final int index = i;
							Button each_listen_btn = (Button) row.findViewById(R.id.each_listen);
							each_listen_btn.setBackgroundResource(R.drawable.selector_mp3_file_down);
							each_listen_btn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showDownloadDialog(url[index], filePath, "temp.zip");
								}
							});
						}
						else
						{
							
							Button each_listen_btn = (Button) row.findViewById(R.id.each_listen);
							each_listen_btn.setVisibility(View.GONE);
						}
					}
				}
				else
				{
					Button all_listen_btn = (Button) row.findViewById(R.id.all_listen);
					all_listen_btn.setVisibility(View.GONE);
					
					// Zero-count rows are drawn white on black as headings, with both buttons
					// hidden.
					if(file_num[i] != 0 && !label.getText().toString().equals(""))
					{
						final int index = i;
						Button each_listen_btn = (Button) row.findViewById(R.id.each_listen);
						each_listen_btn.setBackgroundResource(R.drawable.selector_mp3_file_down);
						each_listen_btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showDownloadDialog(url[index], filePath, "temp.zip");
							}
						});
					}
					else
					{
						label.setTextColor(getResources().getColor(R.color.white));
						((RelativeLayout) row.findViewById(R.id.row_back)).setBackgroundColor(getResources().getColor(R.color.black));
						Button each_listen_btn = (Button) row.findViewById(R.id.each_listen);
						each_listen_btn.setVisibility(View.GONE);
					}
				}
			}
			
			part_container.addView(row);
		}
	}
	
	/**
	 * Prepares a download of the book's full package, then authenticates or sends the user to
	 * login.
	 */
	private void showTotalDownloadDialog ()
	{

		// The last url entry is used as the full package. url is whatever the last setEts... call
		// loaded, and it is null before one has run.
		String download_path = url[url.length-1];
		String [] splited_download_path = download_path.split("/"); 

		int bookIndex = getBookIndex();

		String [] local_path = getResources().getStringArray(R.array.mp3_local_path);
		String [] local_path_split = local_path[bookIndex].split("/");

		// The download parameters go into download_pref before auth or login starts, so they are
		// in place whichever path runs next.
		YBMUtil.setPrefs( download_pref, "downloadPath", download_path);
		// Saves to a folder under the public Music directory, named after the last segment of this
		// book's mp3_local_path entry. An entry ending in "/Book" gives ".../Music/Book/".
		YBMUtil.setPrefs( download_pref, "localPath", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).toString()+"/"+local_path_split[local_path_split.length-1]+"/");
		YBMUtil.setPrefs( download_pref, "fileName", "temp.zip");
		// Only the last URL segment is kept as the file name: ".../mp3/all.zip" gives "all.zip".
		YBMUtil.setPrefs( download_pref, "download_fileName", splited_download_path[splited_download_path.length-1]);
		YBMUtil.setPrefs( download_pref, "download_type", "total");

		if( YBMUtil.getPrefs(login_pref, "logined", false) )
		{
			new Access_Auth().execute();
		}
		else
		{
			Intent intent = new Intent( BookStudyActivity_mp3main.this , LoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Pauses rather than stops, so the cancel paths in Auth_After can resume with playerRestart.
	 * Confirming a download stops the player instead.
	 */
	private void showDownloadDialog( final String downloadPath, final String localPath, final String fileName)
	{
		playerPause();
		
		YBMUtil.setPrefs( download_pref, "download_type", "each");
		YBMUtil.setPrefs( download_pref, "downloadPath", downloadPath);
		YBMUtil.setPrefs( download_pref, "localPath", localPath);
		YBMUtil.setPrefs( download_pref, "fileName", fileName);

		String [] splited_downloadPath = downloadPath.split("/");
		YBMUtil.setPrefs( download_pref, "download_fileName", splited_downloadPath[splited_downloadPath.length-1] );

		// When not logged in, LoginActivity opens and no download starts from here.
		if( YBMUtil.getPrefs(login_pref, "logined", false) )
		{
			new Access_Auth().execute();
		}
		else
		{
			Intent intent = new Intent( BookStudyActivity_mp3main.this , LoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Shows a network-failure notice or a download confirmation. Only confirming stops the player
	 * and calls startDownload.
	 */
	private void Auth_After( final String downloadPath, final String localPath, final String fileName, int showConfirmTotalData )
	{
		// Wi-Fi, mobile or WiMAX each count as online. WiMAX is only checked above API level 7.
		if( !(YBMUtil.checkWIFI(BookStudyActivity_mp3main.this) || YBMUtil.check3G(BookStudyActivity_mp3main.this) || (android.os.Build.VERSION.SDK_INT > 7 && YBMUtil.checkWIMAX(BookStudyActivity_mp3main.this))) )
		{
			// Not cancelable, so OK is the only way out, and it resumes playback.
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(BookStudyActivity_mp3main.this, android.R.style.Theme_Holo_Light_Dialog));
			builder.setCancelable(false);
			builder.setMessage("네트워크 연결에 실패했습니다.");
			builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					playerRestart();
				}
			}).show();
		}
		else
		{
			// Adds grouping separators for the popup, e.g. 1234 becomes "1,234" in an English
			// locale. The each-download prompt does not use it.
			String toal_size = String.format("%,d", showConfirmTotalData);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(BookStudyActivity_mp3main.this, android.R.style.Theme_Holo_Light_Dialog));

			builder.setTitle("다운로드");

			// Only "each" gets the short data-charge prompt. Any other value, including "total" or
			// a missing key read as "", gets the full-size popup.
			if( YBMUtil.getPrefs(download_pref, "download_type", "").equals("each") )
			{
				builder.setMessage("WIFI 환경이 아니면 데이터 요금이 발생할 수 있습니다.");
				builder.setPositiveButton("다운로드", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						playerStop();
						// Back cannot close the progress dialog. Its cancel button dismisses it
						// and sets prog.downloadFlag to false.
						pDialog = new ProgressDialog(BookStudyActivity_mp3main.this,  R.style.Theme_AppCompat_Light_Dialog);
						pDialog.setCancelable(false);
						pDialog.setMessage(getResources().getText(R.string.mp3_each_download));
						pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						pDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "취소", new DialogInterface.OnClickListener() {
				    		@Override
							public void onClick(DialogInterface dialog, int which) {
				    			prog.downloadFlag = false;
							}
						});
						pDialog.show();
						
						startDownload(downloadPath, localPath, fileName);
					}
				});
				builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						playerRestart();
					}
				});

				builder.show();
			}
			else
			{
				final String message = "전체 듣기 파일("+toal_size+"MB)이 휴대폰 내장 메모리로 다운로드 되며, 다운로드 된 파일은 휴대폰 파일 앱에서 별도 재생해야 합니다.\n\n"
									 + " 파일 용량과 사용자 네트워크 환경에 따라 데이터와 시간이 많이 소요될 수 있으며, 다운로드 도중 화면 전환 시 다운로드가 취소 됩니다.\n\n 지금 다운로드 하시겠습니까?";

				final mp3Popup_dialog mp3dialog = new mp3Popup_dialog(BookStudyActivity_mp3main.this, message);
				mp3dialog.show();
				
				mp3dialog.findViewById(R.id.popup_negative_btn).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mp3dialog.dismiss();
						playerRestart();
					}
				});

				mp3dialog.findViewById(R.id.popup_positive_btn).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The popup is dismissed before the progress dialog opens, so only one
						// dialog is on screen.
						mp3dialog.dismiss();
						playerStop();
						pDialog = new ProgressDialog(BookStudyActivity_mp3main.this,  R.style.Theme_AppCompat_Light_Dialog);
						pDialog.setCancelable(false);
						pDialog.setMessage(getResources().getText(R.string.mp3_total_download));
						pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						pDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "취소", new DialogInterface.OnClickListener() {
				    		@Override
							public void onClick(DialogInterface dialog, int which) {
				    			prog.downloadFlag = false;
							}
						});
						pDialog.show();
						
						startDownload(downloadPath, localPath, fileName);
					}
				});
			}
		}
	}
}
