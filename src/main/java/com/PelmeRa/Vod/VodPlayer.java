/*
 * Plays a lecture video in a full-screen VideoView that streams from a local DRM server. onCreate
 * registers a uLearningDRMTimer receiver, broadcasts the refresh action once and loads the server.
 * After a delay, mHandler builds the local URL and starts at the intent's "position". On
 * completion the activity returns finish=true, and on back it returns the current position.
 * onPause saves position and play state, and onRestart restores them.
 */
package com.PelmeRa.Vod;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.MediaController;
import android.widget.VideoView;

import com.PelmeRa.DRM.uLearningDRMLocalServerInterface;
import com.PelmeRa.DRM.uLearningDRMTimer;

public class VodPlayer extends Activity {
	private VideoView videoview;
	String path;
	String port;
	private int pausePosition = 0;
	/**
	 * Recorded in onPause and read in onRestart to decide whether to resume playback after
	 * seeking.
	 */
	private int pauseStatus = 0; // 0: playing 1: stop

	private uLearningDRMLocalServerInterface uLearningDLS;
	BroadcastReceiver br;

	private Intent intent;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		videoview = new VideoView(this);
		setContentView(videoview);

		br = new uLearningDRMTimer();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.service.action.REFRESH_MODE");
		this.registerReceiver(br, intentFilter);

		uLearningDLS = new uLearningDRMLocalServerInterface();
		// Loaded here and unloaded in onPause only when the activity is finishing.
		uLearningDLS.loadDRMLocalServer("/data/data/com.PelmeRa.ETSbook");

		new Thread(new Runnable() {

			public void run() {
				Intent intent = new Intent("android.service.action.REFRESH_MODE");
				sendBroadcast(intent);
			}
		}).start();

		intent = getIntent();
		path = intent.getStringExtra("path");
		port = String.valueOf((uLearningDLS.getPort()));

		// The first playback attempt is delayed 2000 ms; mHandler then retries every 200 ms until
		// setting the path succeeds.
		mHandler.sendEmptyMessageDelayed(0, 2000);

		videoview.setMediaController(new MediaController(this));
		videoview
			.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				public void onCompletion(MediaPlayer mp) {
					
					// The launching intent is reused as the result, so it still carries its
					// original extras.
					intent.putExtra("finish", true);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(br);
	}

	@Override
	protected void onPause() {
		// A finishing activity releases the DRM server; otherwise the position is kept, e.g. 93000
		// ms while playing gives pauseStatus 0, so onRestart seeks there and starts again.
		if (isFinishing() == true) {
			uLearningDLS.unloadDRMLocalServer();
		} else {
			if (videoview.isPlaying() == true) {
				pauseStatus = 0;
			} else {
				pauseStatus = 1;
			}
			pausePosition = videoview.getCurrentPosition();
		}
		super.onPause();
	}

	@Override
	protected void onRestart() {
		videoview.seekTo(pausePosition);
		if (pauseStatus == 0)
			videoview.start();
		super.onRestart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			videoview.pause();
			// The position in milliseconds is stored on the result intent before playback stops,
			// then the default back handling proceeds.
			intent.putExtra("position", videoview.getCurrentPosition());
			setResult(RESULT_OK, intent);

			videoview.stopPlayback();
		}
		return super.onKeyDown(keyCode, event);
	}

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			try {

				videoview.setVideoPath("http://127.0.0.1:" + port + "/" + uLearningDLS.getAccessKey() + "/L" + path);
				videoview.seekTo(intent.getIntExtra("position", 0));

				videoview.start();

			} catch (Exception e) {

				// Any exception schedules another attempt 200 ms later, and this repeats until one
				// succeeds.
				mHandler.sendEmptyMessageDelayed(0, 200);

			}
			super.handleMessage(msg);
		}
	};

}
