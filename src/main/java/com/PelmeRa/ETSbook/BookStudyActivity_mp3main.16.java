package com.PelmeRa.ETSbook;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.PelmeRa.utils.AES256Cipher;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.MP3StreamingPlayer;
import com.PelmeRa.utils.WebUtil;
import com.PelmeRa.utils.YBMUtil;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class BookStudyActivity_mp3main extends BaseActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private Button play_pause_button;
	private TextView current_time, full_time;
	private TextView count_text;
	private SeekBar progress;
	private MediaPlayer.OnCompletionListener mediaListener;
	private String book_name, book_isbn;

	private int PLAY, PAUSE, STOP;
	private boolean isPlay = false, isPause = false, isStop = false;
	private MP3StreamingPlayer player;
	private int currentPlayIndex, currentPlayPosition;
	private Boolean isFullmp3;
	private boolean[] state;

	private String[] localMp3;
	private String fullMp3;

	private String currentFilePath;

	private SharedPreferences login_pref, download_pref;

	/**
	 * Plays every .dat file under filePath. A file named full.dat (any letter case) switches to
	 * single-file mode with time seeking. Otherwise the files play in list order, starting at
	 * currentPlayPosition.
	 */
	private void startAllPlay(final String filePath) {
		isPlay = true;
		isPause = false;
		isStop = false;

		try {
			localMp3 = YBMUtil.getListFileCheck(filePath, "dat");
			final int max = localMp3.length;

			isFullmp3 = false;

			// Only the non-full entries get the directory prefix, so localMp3 holds full paths for
			// the tracks and a bare name for full.dat.
			for (int i = 0; i < max; i++) {
				if (localMp3[i].equalsIgnoreCase("full.dat")) {
					isFullmp3 = true;
					fullMp3 = filePath + localMp3[i];
				} else {
					localMp3[i] = filePath + localMp3[i];
				}
			}

			if (isFullmp3) {
				// full.mp3 플레이어
				player = new MP3StreamingPlayer(this, progress, full_time,
						current_time);
				mediaListener = new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
					}
				};
				player.setData(filePath + "FULL.dat", mediaListener);
				player.start();
				progress.setEnabled(true);
				play_pause_button
						.setBackgroundResource(R.drawable.selector_mp3_pause);
			} else {
				// Stream or local mp3s player
				progress.setMax(max);
				progress.setProgress(1);
				count_text.setText("1/" + max);
				count_text.setVisibility(View.VISIBLE);
				player = new MP3StreamingPlayer(this, full_time, current_time);
				mediaListener = new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Advances through indexes 0..max-1. After the last one (index 4 of 5) it
						// resets to 0 and drops the player, so the next play press starts over.
						// Passing this re-registers the same listener on the next file.
						if (currentPlayPosition < max - 1) {
							currentPlayPosition++;
							progress.setProgress(currentPlayPosition + 1);
							count_text
									.setText((currentPlayPosition + 1) + "/"
											+ max);
							Log.d("kang", "currentPosition : "
									+ currentPlayPosition);
							player.setData(localMp3[currentPlayPosition], this);
							player.play();
						} else {
							// 플레이 종료 -> 처음으로...
							currentPlayPosition = 0;
							progress.setProgress(currentPlayPosition);
							count_text
									.setText(currentPlayPosition + "/" + max);
							player.stop();
							player = null;
							count_text.setVisibility(View.GONE);
							isPlay = false;
							isPause = false;
							isStop = false;
							play_pause_button
									.setBackgroundResource(R.drawable.selector_mp3_play);
						}
					}
				};

				player.setData(localMp3[currentPlayPosition], mediaListener);
				player.start();
				progress.setEnabled(true);
				play_pause_button
						.setBackgroundResource(R.drawable.selector_mp3_pause);
			}
		} catch (Exception e) {
			isPlay = false;
			isPause = false;
			isStop = true;

			player = null;
		}
	}

	private void stop() {
		if (!state[STOP]) {
			player.stop();
			progress.setProgress(0);
			progress.setEnabled(false);
			play_pause_button.setBackgroundResource(R.drawable.selector_mp3_play);
			state[PAUSE] = false;
			state[PLAY] = false;
			state[STOP] = true;
		}
	}

	private void startAllPlayWithoutPart(String filePath) {
		isPlay = true;
		isPause = false;
		isStop = false;

		try {
			localMp3 = YBMUtil.getListFile(filePath, "mp3");
			// The last four entries of the returned list are never played or prefixed. For
			// example, 24 files give 20 tracks.
			final int max = localMp3.length - 4;

			for (int i = 0; i < max; i++) {
				localMp3[i] = filePath + localMp3[i];
			}

			// Stream or local mp3s player
			progress.setMax(max);
			progress.setProgress(1);
			count_text.setText("1/" + max);
			count_text.setVisibility(View.VISIBLE);
			player = new MP3StreamingPlayer(this);
			mediaListener = new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (currentPlayPosition < max - 1) {
						currentPlayPosition++;
						progress.setProgress(currentPlayPosition + 1);
						count_text
								.setText((currentPlayPosition + 1) + "/" + max);
						Log.d("kang", "currentPosition : " + currentPlayPosition);
						player.setData(localMp3[currentPlayPosition], this);
						player.play();
					} else {
						// 플레이 종료 -> 처음으로...
						currentPlayPosition = 0;
						progress.setProgress(currentPlayPosition);
						count_text.setText(currentPlayPosition + "/" + max);
						player.stop();
						player = null;
						count_text.setVisibility(View.INVISIBLE);
						isPlay = false;
						isPause = false;
						isStop = false;
						play_pause_button
								.setBackgroundResource(R.drawable.selector_mp3_play);
					}
				}
			};

			player.setData(localMp3[currentPlayPosition], mediaListener);
			player.start();
			progress.setEnabled(true);
			play_pause_button
					.setBackgroundResource(R.drawable.selector_mp3_pause);

		} catch (Exception e) {
			isPlay = false;
			isPause = false;
			isStop = true;

			player = null;
		}
	}

	private void playerStop() {
		if (isPlay || player != null) {
			player.stop();
			player = null;

			isPlay = false;
			isPause = false;
			isStop = true;

			// Resetting the index makes the next start begin at the first file; the stop button
			// then puts the bar back to 0 from this value.
			currentPlayPosition = 0;
			current_time.setText("00:00");
			full_time.setText("00:00");
			count_text.setVisibility(View.GONE);

			progress.setEnabled(false);
			play_pause_button.setBackgroundResource(R.drawable.selector_mp3_play);
		}
	}

	private void playerPause() {
		if (isPlay || player != null) {
			player.pause();
			isPlay = false;
			isPause = true;
			isStop = false;
			play_pause_button.setBackgroundResource(R.drawable.selector_mp3_play);
		}
	}

	private void playerRestart() {
		if (isPause || player != null) {
			player.play();
			isPlay = true;
			isPause = false;
			isStop = false;
			play_pause_button
					.setBackgroundResource(R.drawable.selector_mp3_pause);
		}
	}

	private void goEachListening(int type, int index, String parttext) {
		play_pause_button.setBackgroundResource(R.drawable.selector_mp3_play);
		Intent it = new Intent(this, BookStudyActivity_mp3play.class);
		it.putExtra("type", type);
		it.putExtra("index", index);
		it.putExtra("parttext", parttext);
		startActivity(it);
	}

	private void goPartTypeListening(int type, int index, String parttext,
			int part_type) {
		play_pause_button.setBackgroundResource(R.drawable.selector_mp3_play);
		Intent it = new Intent(this, BookStudyActivity_mp3play.class);
		it.putExtra("type", type);
		it.putExtra("part_type", part_type);
		it.putExtra("index", index);
		it.putExtra("parttext", parttext);
		startActivity(it);
	}

	private void showOrHideMenu() {
		final View disable = findViewById(R.id.disable_view);
		final LinearLayout menu = (LinearLayout) findViewById(R.id.menu_layout);

		if (disable.getVisibility() != View.VISIBLE) {
			disable.setVisibility(View.VISIBLE);
			menu.setVisibility(View.VISIBLE);
		} else {
			Animation slide = AnimationUtils.loadAnimation(this,
					R.anim.slide_out_right);
			menu.setAnimation(slide);
			disable.setVisibility(View.INVISIBLE);
			menu.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/* 맨위쪽 버튼들 이벤트 */
		case R.id.list_button: // 전체보기
			playerStop();
			finish();
			break;

		case R.id.menu_button: // 하위 메뉴 보여주기 or 사라지게 하기
			// Opening the menu pauses playback and closing it resumes. Only isPause changes here;
			// isPlay keeps its earlier value.
			if (player != null) {
				if (player.isPlaying()) {
					player.pause();
					isPause = true;
				} else if (isPause) {
					player.play();
					isPause = false;
				}
			}
			showOrHideMenu();

			break;

		case R.id.mp3down_button: // mp3 다운로드
			showTotalDownloadDialog();
			break;

		case R.id.notice_button: // 도서 안내
			new mp3Popup_dialog(BookStudyActivity_mp3main.this).show();
			break;

		/******************* 하단에 재생바 이벤트 **************************/
		case R.id.play:
			if (isPlay && !isPause && !isStop) {// 음악이 재생중인경우
				player.pause();
				play_pause_button
						.setBackgroundResource(R.drawable.selector_mp3_play);
				isPlay = false;
				isPause = true;
				isStop = false;
			} else if (!isPlay && isPause && !isStop) {// 일시정지 상태에서 클릭처리
				player.play();
				progress.setEnabled(true);
				play_pause_button
						.setBackgroundResource(R.drawable.selector_mp3_pause);
				isPlay = true;
				isPause = false;
				isStop = false;
			} else {// 처음 플레이 상태에서 클릭처리 -> stop 누름
				if (currentPlayIndex != -1)
					startAllPlay(currentFilePath);
			}
			break;

		case R.id.stop:
			if (player != null) {
				playerStop();
				progress.setProgress(currentPlayPosition);
				count_text.setText("");
			}
			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open menu first, resuming paused playback. It leaves the screen only when
		// no menu is shown. The key is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (findViewById(R.id.disable_view).getVisibility() == View.VISIBLE) {
				showOrHideMenu();
				if (isPause) {
					player.play();
					isPause = false;
				}
			} else {
				playerStop();
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// In single-file mode the bar value is passed to toSeek as a position. In multi-file mode
		// it is used as a track index.
		if (isFullmp3) {
			int curr = seekBar.getProgress();
			player.toSeek(curr);
		} else {
			if (player != null) {
				player.stop();
			}
			// A null player or a bad index ends up in this catch, leaving playback stopped.
			try {
				int curr = seekBar.getProgress();
				int max = seekBar.getMax();

				// Dropping the bar at value k plays localMp3[k], so with 5 tracks a drop at 2
				// plays the third file and shows "3/5".
				if (curr == max) {
					curr--; // 최대값은 인덱스 범위 밖이므로 마지막 파일로 보정
					player.setData(localMp3[curr], mediaListener);
					player.play();
					currentPlayPosition = curr;
					progress.setProgress(currentPlayPosition + 1);
					count_text.setText((currentPlayPosition + 1) + "/" + max);
				} else {
					player.setData(localMp3[curr], mediaListener);
					player.play();
					currentPlayPosition = curr;
					progress.setProgress(currentPlayPosition + 1);
					count_text.setText((currentPlayPosition + 1) + "/" + max);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	
	/**
	 * Checks with the server whether the logged-in account may download this book. It also reads
	 * the download size so the next step can use it.
	 */
	private class Access_Auth extends AsyncTask<Void, Void, String>{
		int file_size;
		@Override
		protected String doInBackground(Void... arg0) {
			String result = null;
			try {
				WebUtil wu = new WebUtil();
				// Each identifier is encrypted with the key and IV read from keyFile and ivFile
				// before it is sent.
				wu.setFactor("userid", AES256Cipher.AES_Encode(YBMUtil.getPrefs(login_pref, "login_userid", ""), getFileBytes(keyFile), getFileBytes(ivFile)));
				wu.setFactor("isbn", AES256Cipher.AES_Encode(book_isbn, getFileBytes(keyFile), getFileBytes(ivFile)));
				wu.setFactor("downloadKey",  AES256Cipher.AES_Encode(YBMUtil.getPrefs(download_pref, "download_fileName", ""), getFileBytes(keyFile), getFileBytes(ivFile)));
				
				result = wu.getStreamDataU("https://www.publisher.example/etstoeic/access_auth/?");
				
				URL url = new URL(YBMUtil.getPrefs(download_pref, "downloadPath", ""));
				URLConnection ucon = url.openConnection();
				ucon.connect();
				// Size in whole MiB, truncated: 5,500,000 bytes gives 5, and an unknown length
				// (-1) gives 0.
				file_size = ucon.getContentLength()/1024/1024;
			}
			catch (Exception e){e.printStackTrace(); return null;}
			return result;
		}
		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			if(result != null){
				try{
					JSONObject json = new JSONObject(result);
					// Both keys must be present. A missing one throws, is caught below, and
					// nothing is shown.
					String isok = json.getString("isok");
					String auth = json.getString("auth");
					
					// An isok of "0" means the server refused; its msg is shown as is.
					if (isok.equals("0")) {
						String alertMsg = json.getString("msg");
						AlertDialog.Builder alert = new AlertDialog.Builder(
								BookStudyActivity_mp3main.this);
						alert.setMessage(alertMsg);
						alert.create();
						alert.show();
					} 
					else {
						// An auth of "0" sends the user to the web page with the encrypted user
						// id, ISBN and title.
						if (auth.equals("0")) { // 현재 로그인 계정으로 구매하지 않음
							Intent intent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("https://www.publisher.example/etstoeic/unAuth/?userid="
											+ AES256Cipher.AES_Encode(YBMUtil.getPrefs(login_pref, "login_userid", ""), getFileBytes(keyFile), getFileBytes(ivFile))
											+ "&isbn="
											+ AES256Cipher.AES_Encode(book_isbn, getFileBytes(keyFile), getFileBytes(ivFile))
											+ "&bookTitle="
											+ AES256Cipher.AES_Encode(book_name, getFileBytes(keyFile), getFileBytes(ivFile))));
							startActivity(intent);
						} 
						else { // 계정 검사 후, 다운로드 검사 시작.
							Auth_After(YBMUtil.getPrefs(download_pref, "downloadPath", ""),
									   YBMUtil.getPrefs(download_pref, "localPath", ""),
									   YBMUtil.getPrefs(download_pref, "fileName", ""),
									   file_size);
						}
					}
				}catch (Exception e){e.printStackTrace();}
			}
		}
	}
	
	
}
