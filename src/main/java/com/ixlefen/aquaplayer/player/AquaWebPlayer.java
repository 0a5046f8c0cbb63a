/*
 * onCreate runs in a fixed order. It decrypts the param string into playerInfo, picks the path,
 * and stops early on an empty path or invalid file rights. It then starts the lecture session for
 * streams, and builds the view, controller, playlist and watermark. Engine listeners are
 * registered before setVideoPath, so they are in place before preparation ends. Every exit goes
 * through finishWithError or onClose, and resultSet lets the first of them decide the answer.
 */
package com.ixlefen.aquaplayer.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.PelmeRa.ETSbook.R;
import com.ixlefen.aquasdk.AquaGlobal;
import com.ixlefen.dao.PlayerInfo;
import com.ixlefen.dao.RumInfo;
import com.ixlefen.dao.VideoInfo;
import com.ixlefen.media.dao.AquaNVideoPlayListArray;
import com.ixlefen.media.dao.AquaNVideoPlayListItem;
import com.ixlefen.media.widget.AquaNVideoExtView;
import com.ixlefen.media.widget.AquaNVideoView;
import com.ixlefen.movieplayer.CDNPlay;
import com.ixlefen.movieplayer.CDN_ERCODE;
import com.ixlefen.movieplayer.IPlayerComplete;
import com.ixlefen.moviewplayer.view.WaterMarkView;
import com.ixlefen.popup.PopupVideoWindow;
import com.ixlefen.sdk.dao.Content;
import com.ixlefen.sdk.manager.CDNLMSManager;
import com.ixlefen.sdk.manager.LectureBlockManager;
import com.peldavo.nplayer.media.MediaPlayer;

import java.util.ArrayList;

import cdn.duks.standout.StandOutWindow;

/**
 * The player's start. It reads its intent through PlayerInfo (a file with its rights, a stream
 * whose param= is decrypted, or a playlist), checks a file's rights, then plays in an
 * AquaNVideoExtView driven by a PlayerController. It answers with result code 3000 and the
 * extras lastposition (ms) and finish; an error ends with RESULT_OK and error / nplayercode.
 */
public class AquaWebPlayer extends Activity implements IPlayerComplete {
	public static final int RESULT_PLAYER = 3000;
	/** "error" of a player (engine) failure; "nplayercode" then holds the engine's code. */
	public static final int ERROR_NPLAYER = 3001;

	private PlayerInfo playerInfo;
	private AquaNVideoExtView videoView;
	private PlayerController controller;
	private RumInfo rumInfo;
	private LectureBlockManager lectureBlock;
	/**
	 * Set only by the engine's completion callback, and sent as the finish extra.
	 */
	private boolean finished = false;
	/**
	 * Guards setResult so that an error followed by onClose, or the reverse, keeps the first
	 * answer.
	 */
	private boolean resultSet = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		playerInfo = new PlayerInfo(getIntent());
		// Only streams carry the encrypted param. A null from decryptUrl leaves playerInfo as the
		// intent set it.
		if (!playerInfo.isFile() && playerInfo.getParams().length() > 0) {
			String params = CDNPlay.decryptUrl(playerInfo.getParams());
			if (params != null)
				playerInfo.playerInfoSet(params);
		}
		String path = playerInfo.isFile() ? playerInfo.getAppPlayFilepath() : streamUrl();
		// Returns before any view exists, so videoView stays null. The null checks in onClose,
		// onPause, onResume and onDestroy cover this path.
		if (path == null || path.length() == 0) {
			finishWithError(1100, 0);
			return;
		}
		// rightsValid shows a dialog and returns false. The activity stays open with no view or
		// listeners until the user confirms.
		if (playerInfo.isFile() && !rightsValid(path))
			return;
		if (!playerInfo.isFile()) {
			// Only streams get a RumInfo and a lecture session. For files both stay null, so
			// getRumInfo returns null and onDestroy skips endSession.
			rumInfo = new RumInfo(path, playerInfo.getAppCid(), playerInfo.getAppUserId());
			// the lecture's duplicate-session check (PlayTimeCheckUrl/Period in the encrypted param)
			lectureBlock = new LectureBlockManager(this, this, getIntent().getStringExtra("url"));
			lectureBlock.startSession();
		}

		videoView = new AquaNVideoExtView(this, true);
		setContentView(videoView);
		controller = new PlayerController(this, R.layout.aqua_player_controller);
		videoView.setMediaController(controller);
		videoView.setMediaPlayerPlayList(playList(path));
		if (playerInfo.hasWaterMark() && playerInfo.isWmText()) {
			WaterMarkView wm = new WaterMarkView(this);
			wm.warterMarkString(playerInfo.getWmText(), playerInfo.getWmPos(), playerInfo.getWmColor(),
					playerInfo.getWmSize(), playerInfo.getWmPaddingX(), playerInfo.getWmPaddingY(),
					playerInfo.getWmShadeColor());
			videoView.addView(wm, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			wm.StartHandler();
		}
		videoView.getEngine().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// An explicit position from the intent wins over the playlist's start position.
				// Zero or less starts from the beginning.
				int start = playerInfo.hasPos() ? playerInfo.getPos() : playerInfo.getPlayListStartPos();
				if (start > 0)
					videoView.seekTo(start);
				videoView.start();
				videoView.showUI();
			}
		});
		videoView.getEngine().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Set before onClose so the answer reports the play as finished.
				finished = true;
				onClose();
			}
		});
		videoView.getEngine().setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// The engine's what code is passed back as nplayercode, with error ERROR_NPLAYER.
				finishWithError(ERROR_NPLAYER, what);
				return true;
			}
		});
		controller.setTitle(playerInfo.getContentName() != null ? playerInfo.getContentName() : path);
		try {
			// Starts loading with the listeners already set. An exception here answers
			// ERROR_NPLAYER with code 1.
			videoView.setVideoPath(path);
		} catch (Exception e) {
			finishWithError(ERROR_NPLAYER, 1);
		}
	}

	private String streamUrl() {
		// A current playlist entry with a path wins over the plain play URL. Its getStreamPath
		// falls back to the file path when the entry has no url.
		VideoInfo current = playerInfo.getCurentPlayerInfo();
		if (current != null && current.getStreamPath() != null)
			return current.isFile() ? current.getFilePath() : current.getStreamPath();
		return playerInfo.getPlayUrl();
	}

	/** A file's rights: out of their window (or plays) the code's message is shown and the player ends. */
	private boolean rightsValid(String path) {
		// A null from the system manager counts as valid, so playback goes on with no rights
		// record. With success, any play count other than zero passes, negative included.
		Content rights = ((AquaGlobal) getApplicationContext()).getSystemMgr().contentInfo(path);
		if (rights == null || (rights.getErrCode() == CDN_ERCODE.CDDR_DL_RESULT_SUCCESS && rights.getRest_play_count() != 0))
			return true;
		// Example: a success code with zero plays left is reported as
		// CDDR_DL_CONTENT_PLAY_COUNT_EXPIRED. Any other error code is shown and returned as it is.
		final int code = rights.getErrCode() == CDN_ERCODE.CDDR_DL_RESULT_SUCCESS
				? CDN_ERCODE.CDDR_DL_CONTENT_PLAY_COUNT_EXPIRED : rights.getErrCode();
		new AlertDialog.Builder(this).setTitle(R.string.notice_title)
				.setMessage(CDN_ERCODE.alertErrocode(code, getResources(), getPackageName()))
				.setCancelable(false)
				.setPositiveButton(R.string.aqua_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog cannot be cancelled, so the result is set only once the user
						// confirms.
						finishWithError(code, 0);
					}
				}).show();
		return false;
	}

	private AquaNVideoPlayListArray playList(String path) {
		AquaNVideoPlayListArray list = new AquaNVideoPlayListArray();
		ArrayList<VideoInfo> infos = playerInfo.getPlayList();
		// Without a playlist, one item is built from path, with the subtitle when present, and
		// made current.
		if (infos == null || infos.isEmpty()) {
			AquaNVideoPlayListItem item = new AquaNVideoPlayListItem(path, playerInfo.getContentName());
			if (playerInfo.hasSMIUrl())
				item.addSubtitle(playerInfo.getSmiUrl(), playerInfo.getContentName());
			list.addItem(item);
			list.setCurrentItem(item);
			return list;
		}
		for (VideoInfo v : infos) {
			AquaNVideoPlayListItem item = new AquaNVideoPlayListItem(v.isFile() ? v.getFilePath() : v.getStreamPath(),
					v.getContentName());
			if (v.getSubtitleUrl() != null)
				item.addSubtitle(v.getSubtitleUrl(), v.getContentName());
			list.addItem(item);
			// If several entries are selected, the last one becomes current. If none is selected,
			// setCurrentItem is never called.
			if (v.isSelected())
				list.setCurrentItem(item);
		}
		return list;
	}

	private void finishWithError(int error, int nplayerCode) {
		// Only the first answer is kept; finish is still called every time.
		if (!resultSet) {
			resultSet = true;
			setResult(RESULT_OK, new Intent().putExtra("error", error).putExtra("nplayercode", nplayerCode));
		}
		finish();
	}

	/** Ends the player and answers its position. */
	public void onClose() {
		if (!resultSet) {
			resultSet = true;
			// The position is the view's current position in milliseconds, or zero when the view
			// was never created.
			long position = videoView == null ? 0 : (long) videoView.getCurrentPosition();
			setResult(RESULT_PLAYER, new Intent().putExtra("lastposition", position).putExtra("finish", finished)
					.putExtra("error", 0));
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// Does not call super, so onClose sets the answer before finishing.
		onClose();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoView != null)
			videoView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (videoView != null)
			videoView.onResume();
	}

	@Override
	protected void onDestroy() {
		// Files never start a session, hence the null check.
		if (lectureBlock != null)
			lectureBlock.endSession();
		if (videoView != null)
			videoView.stopPlayback();
		super.onDestroy();
	}

	@Override
	public void setLMSData() {
	}

	@Override
	public String getLMSData() {
		// The same position the answer uses, as a decimal string, or "0" before the view exists.
		return videoView == null ? "0" : String.valueOf((long) videoView.getCurrentPosition());
	}

	/** A blocking code (18: the lecture is blocked) ends the player with that error. */
	@Override
	public void onCompletionHandler(final int code, String lmsData) {
		// Posted with runOnUiThread so that setResult and finish run on the UI thread, whichever
		// thread calls this.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finishWithError(code, 0);
			}
		});
	}

	public RumInfo getRumInfo() {
		return rumInfo;
	}

	public CDNLMSManager getLMSManager() {
		return ((AquaGlobal) getApplicationContext()).getLmsMgr();
	}

	public boolean isFile() {
		return playerInfo.isFile();
	}

	public AquaNVideoView getVideoView() {
		return videoView;
	}

	/** Adds a bookmark at the present position (through the controller's add button). */
	public void CreateBookMarkDialog() {
		// A no-op when the controller layout has no such button.
		View add = controller.findViewById(R.id.AQUA_TAG_BTN_ADD_BOOKMARK);
		if (add != null)
			add.performClick();
	}

	/** Shows the controller's bookmark list. */
	public void ShowBookMarkDialog() {
		View list = controller.findViewById(R.id.AQUA_TAG_BOOKMARKVIEW);
		if (list != null)
			list.setVisibility(View.VISIBLE);
	}

	/** With custom gestures on, the view's gestures are left to this player (none are taken over). */
	public void setCustomGestureAction(boolean custom) {
		videoView.setGestureCallBack(null);
	}

	/** Goes on playing in the popup window from the present position. */
	public void StartPopupVideo() {
		Bundle data = new Bundle();
		// The URL and position are read before onClose ends this activity. The popup is created
		// invisible with id 0 and then receives them through sendData, while onClose answers with
		// the same position.
		data.putString("url", videoView.getMediaPlayerPlayList().getCurrentItem().getUrl());
		data.putDouble("position", videoView.getCurrentPosition());
		StandOutWindow.showInVisible(this, PopupVideoWindow.class, 0);
		StandOutWindow.sendData(this, PopupVideoWindow.class, 0, 0, data, null, 0);
		onClose();
	}
}
