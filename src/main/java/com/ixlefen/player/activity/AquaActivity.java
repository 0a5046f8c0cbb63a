/*
 * Base screen for the sample playlist and setting screens. onCreate sets isERROR from the two
 * managers held by the AquaGlobal application and registers an SD card receiver that onDestroy
 * unregisters; each mount, unmount or eject event goes to onSDCardEvent for subclasses. Subclasses
 * call setCustomView to bind the header, whose tabs switch between AquaPlaylist and AquaSetting.
 * The helpers open AquaWebPlayer for a result and show dialogs built from one custom layout.
 */
package com.ixlefen.player.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.PelmeRa.ETSbook.R;
import com.ixlefen.aquaplayer.player.AquaWebPlayer;
import com.ixlefen.aquasdk.AquaGlobal;
import com.ixlefen.dao.VideoInfo;
import com.ixlefen.player.util.CustomDialog;
import com.ixlefen.sdk.manager.CDNContentManager;
import com.ixlefen.sdk.manager.CDNSystemManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Base of the SDK's sample screens (playlist and setting tabs): the header (tabs, title, edit and
 * history buttons), the managers of AquaGlobal, dialogs, SD card events and the player call.
 */
public class AquaActivity extends Activity implements View.OnClickListener {
	public enum STATE {
		CONTENT, EDIT
	}

	/**
	 * Request code used when callPlayer gets none, so onActivityResult can tell the player's
	 * result apart.
	 */
	public static final int WEB_PLAYER = 3000;

	protected ImageView PLAYLIST;
	protected ImageView CONFIG;
	protected Button EDIT;
	protected Button HISTORY;
	protected TextView TITLE;
	protected Resources res;
	/** The SDK could not start (no managers): screens show but do nothing. */
	protected boolean isERROR = false;

	private final BroadcastReceiver sdCardReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onSDCardEvent(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res = getResources();
		// A missing manager marks the screen as failed, and subclasses check isERROR before using
		// either one.
		isERROR = SystemManager() == null || ContentManager() == null;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		// Media broadcasts carry a file URI, and a filter without this data scheme would match
		// none of them.
		filter.addDataScheme("file");
		registerReceiver(sdCardReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// This pairs with the registration in onCreate, so a subclass that overrides onDestroy
		// must still call super.
		unregisterReceiver(sdCardReceiver);
		super.onDestroy();
	}

	protected void onSDCardEvent(Intent intent) {
	}

	/** Shows a screen layout that holds the header views. */
	protected void setCustomView(int layout) {
		setContentView(layout);
		// The layout must hold all five header ids; a missing tab id leaves its field null, and
		// setting its click listener then throws.
		PLAYLIST = (ImageView) findViewById(R.id.tab_playlist);
		CONFIG = (ImageView) findViewById(R.id.tab_config);
		EDIT = (Button) findViewById(R.id.edit);
		HISTORY = (Button) findViewById(R.id.history);
		TITLE = (TextView) findViewById(R.id.title);
		PLAYLIST.setOnClickListener(this);
		CONFIG.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == null)
			return;
		// A tab for the screen already shown does nothing; otherwise the other screen starts and
		// this one finishes, so tab switches do not pile up.
		if (v.getId() == R.id.tab_playlist && !(this instanceof AquaPlaylist)) {
			startActivity(new Intent(this, AquaPlaylist.class));
			finish();
		} else if (v.getId() == R.id.tab_config && !(this instanceof AquaSetting)) {
			startActivity(new Intent(this, AquaSetting.class));
			finish();
		}
	}

	/**
	 * The cast requires the application class to be AquaGlobal.
	 */
	public CDNSystemManager SystemManager() {
		return ((AquaGlobal) getApplicationContext()).getSystemMgr();
	}

	public CDNContentManager ContentManager() {
		return ((AquaGlobal) getApplicationContext()).getContentMgr();
	}

	public void callPlayer(ArrayList<VideoInfo> list) {
		callPlayer(list, null, WEB_PLAYER);
	}

	/** Plays a list in AquaWebPlayer (its selected entry first); url, when given, is the playlist's. */
	public void callPlayer(ArrayList<VideoInfo> list, String url, int requestCode) {
		Intent intent = new Intent(this, AquaWebPlayer.class);
		intent.putParcelableArrayListExtra("playlist", list);
		if (url != null)
			intent.putExtra("url", url);
		// The list travels as the parcelable extra "playlist", and the result comes back to
		// onActivityResult with requestCode.
		startActivityForResult(intent, requestCode);
	}

	private View dialogView() {
		// Each dialog inflates its own copy of the custom layout.
		return View.inflate(this, R.layout.aqua_custom_dialog, null);
	}

	public void showOkBtnDialog(int title, int message, CustomDialog.DialogListenger dl) {
		CustomDialog.showOk(this, dialogView(), title, message, dl);
	}

	public void showOkBtnDialog(int title, String message, CustomDialog.DialogListenger dl) {
		CustomDialog.showOk(this, dialogView(), getString(title), message, dl);
	}

	public void showOkCancleBtnDialog(int title, String message, CustomDialog.DialogListenger dl) {
		CustomDialog.showOkCancle(this, dialogView(), title, message, dl);
	}

	public void alertError(String title, String message, CustomDialog.DialogListenger dl) {
		CustomDialog.showOk(this, dialogView(), title, message, dl);
	}

	/** Remaining seconds as days, hours and minutes. */
	public String parseGMTtoParseTime(long restSeconds) {
		// Works in whole minutes: 90061 s is 1501 min, giving 1 day, 1 hour and 1 minute; leftover
		// seconds are dropped.
		long min = restSeconds / 60;
		return (min / 1440) + getString(R.string.day) + " " + (min / 60 % 24) + getString(R.string.hour) + " "
				+ (min % 60) + getString(R.string.minute);
	}

	/** Makes the chosen storage root usable for downloads. */
	public void SaveExternalStrogeSig(String path) {
		// mkdirs also creates missing parent folders, and it returns false instead of throwing
		// when the folder exists or cannot be made.
		new File(path).mkdirs();
	}

	public void finishApp() {
		finish();
	}
}
