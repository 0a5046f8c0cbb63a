/*
 * Lists the audio parts of one book as rows and lets each row play its downloaded files, open a
 * per-item player screen, or fetch the part's archive. init resolves every book's folder under the
 * chosen storage root and under the legacy root YBMUtil.SD. setList then matches book_name to pick
 * the URL array and the row builder, and each builder uses fileCheck to decide a row's buttons. A
 * download passes its parameters through the "mp3_download" preferences to Access_Auth, which asks
 * the server; Auth_After confirms, and startDownload fetches, unzips and rebuilds the list.
 * Playback state lives in player, isPlay/isPause/isStop, localMp3 and currentPlayPosition, shared
 * by startAllPlay, the buttons and the seek bar.
 */
package com.PelmeRa.ETSbook;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.DownloadProg;
import com.PelmeRa.utils.MP3StreamingPlayer;
import com.PelmeRa.utils.MediaScanner;
import com.PelmeRa.utils.ScreenOffReceiver;
import com.PelmeRa.utils.YBMUtil;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;
import com.PelmeRa.Manager.GoManager;
import com.PelmeRa.Manager.MenuManager;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import java.io.File;
import java.io.IOException;
import android.view.View.OnClickListener;
import android.app.Activity;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import com.PelmeRa.utils.AES256Cipher;
import com.PelmeRa.utils.WebUtil;
import java.net.URL;
import java.net.URLConnection;
import org.json.JSONObject;

public class BookStudyActivity_mp3main extends BaseActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Book type codes. Each value is the book's position in R.array.book_name and
	 * R.array.mp3_local_path, and also the type number handed to the item screen. For example, 16
	 * is tableNames[16] in init, array[16] in setList, and setVolList(16), which passes 16 on to
	 * goEachListening. Some numbers in the range, such as 7, 8, 10, 15 and 21, have no constant
	 * here.
	 */
	public static final int ETS_TOEIC_LISTENING = 0;
	public static final int ETS_TOEIC_READING = 1;
	public static final int ETS_TOEIC_VOCA = 2;
	public static final int ETS_TOEIC_TEST1 = 3;
	public static final int ETS_TOEIC_TEST2 = 4;
	public static final int ETS_TOEIC_TEST3 = 5;
	public static final int ETS_TOEIC_TEST4 = 6;
	public static final int ETS_TOEIC_TEST5 = 16;
	public static final int ETS_TOEIC_NEW_LISTENING = 17;
	public static final int ETS_TOEIC_NEW_READING = 18;
	public static final int ETS_TOEIC_NEW_LC_RC = 19;
	public static final int ETS_TOEIC_PART1234 = 20;
	public static final int ETS_TOEIC_PART7 = 22;
	public static final int ETS_TOEIC_600_PLUS = 23;
	public static final int ETS_TOEIC_750_PLUS = 24;
	public static final int ETS_NEW_TOEIC_GUIDE = 27;
	public static final int ETS_NEW_TOEIC_REAL_RC = 28;
	public static final int ETS_NEW_TOEIC_REAL_LC = 29;
	public static final int ETS_NEW_TOEIC_TOTAL_RC = 30;
	public static final int ETS_NEW_TOEIC_TOTAL_LC = 31;
	public static final int ETS_NEW_TOEIC_BEGIN_RC = 32;
	public static final int ETS_NEW_TOEIC_BEGIN_LC = 33;
	public static final int ETS_NEW_TOEIC_750_PLUS = 34;
	public static final int ETS_NEW_TOEIC_600_PLUS = 35;
	public static final int ETS_NEW_TOEIC_WORKBOOK_RC = 36;
	public static final int ETS_NEW_TOEIC_WORKBOOK_LC = 37;
	public static final int ETS_NEW_TOEIC_LC = 40;
	public static final int ETS_NEW_TOEIC_RC = 39;
	public static final int ETS_NEW_TOEIC_PART7 = 38;

	/**
	 * Codes 41 to 57 follow the same pairing: init reads tableNames at these indexes and setList
	 * compares book_name with array at the same positions. For example, 51 ties
	 * ETS_LC_TEST_1000_2_PATH to R.array.ets_lc_1000_test_vol2_mp3_url and to
	 * setEts1000TestVol2Lc.
	 */
	public static final int ETS_BEGIN_RC = 41;
	public static final int ETS_BEGIN_LC = 42;
	public static final int ETS_SYNTHESIS_RC = 43;
	public static final int ETS_SYNTHESIS_LC = 44;
	public static final int ETS_1000_LC_TEST = 46;
	public static final int ETS_SPEAKING_OUTFLOW = 47;
	public static final int ETS_SPEAKING_OUTFLOW_12 = 48;
	public static final int ETS_SPEAKING_SHORT_ATTACK = 49;
	public static final int ETS_LC_TEST_1000_2 = 51;

	/**
	 * Lower codes listed apart from the block above. Code 9 builds the tactics list and 11 the
	 * speaking list, and 12 and 13 are the two starter books. Each reaches its own builder through
	 * setList.
	 */
	public static final int ETS_TACTICS_SPEAKING = 9;
	public static final int ETS_TOEIC_SPEAKING = 11;
	public static final int ETS_TOEIC_STARTER_LC = 12;
	public static final int ETS_TOEIC_STARTER_RC = 13;

	/**
	 * The values are not in numeric order: 56 belongs to SHORT_750 and 54 to REGULAR_EXPECTED.
	 * init and setList use the same pairing, so tableNames[56] is the SHORT_750 folder.
	 */
	public static final int ETS_TOEIC_SHORT_550 = 52;
	public static final int ETS_TOEIC_SHORT_650 = 53;
	public static final int ETS_TOEIC_SHORT_750 = 56;
	public static final int ETS_TOEIC_REGULAR_EXPECTED = 54;
	public static final int ETS_SPEAKING_BEGIN_ATTACK = 57;

	/**
	 * Code 14 is the list built by setTOEICTestLCList; its current and legacy folder fields follow
	 * directly.
	 */
	public static final int ETS_TOEIC_TEST_LC = 14;
	/**
	 * Folder of book 14 under the current storage root, filled in init as SD_PATH +
	 * tableNames[14]. A part folder adds the part index and a slash, so part 3 is this folder
	 * followed by "3/".
	 */
	private String ETS_TOEIC_TEST_LC_PATH;
	private String OLD_ETS_TOEIC_TEST_LC_PATH;

	/**
	 * Current-root folders, one per book, built in init as SD_PATH plus tableNames[code]. Row
	 * builders play from these first, and every download writes into them, even when playback
	 * falls back to the OLD_ twin.
	 */
	private String ETS_TOEIC_LISTENING_PATH;
	private String ETS_TOEIC_READING_PATH;
	private String ETS_TOEIC_VOCA_PATH;
	private String ETS_TOEIC_TEST1_PATH;
	private String ETS_TOEIC_TEST2_PATH;
	private String ETS_TOEIC_TEST3_PATH;
	private String ETS_TOEIC_TEST4_PATH;
	private String ETS_TOEIC_TEST5_PATH;
	private String ETS_TOEIC_NEW_LISTENING_PATH;
	private String ETS_TOEIC_NEW_READING_PATH;
	private String ETS_TOEIC_NEW_LC_RC_PATH;
	private String ETS_TOEIC_PART1234_PATH;
	private String ETS_TOEIC_PART7_PATH;
	private String ETS_TOEIC_600_PLUS_PATH;
	private String ETS_TOEIC_750_PLUS_PATH;
	private String ETS_NEW_TOEIC_GUIDE_PATH;
	private String ETS_NEW_TOEIC_REAL_LC_PATH;
	private String ETS_NEW_TOEIC_REAL_RC_PATH;
	private String ETS_NEW_TOEIC_TOTAL_LC_PATH;
	private String ETS_NEW_TOEIC_TOTAL_RC_PATH;
	private String ETS_NEW_TOEIC_BEGIN_LC_PATH;
	private String ETS_NEW_TOEIC_BEGIN_RC_PATH;
	private String ETS_NEW_TOEIC_750_PLUS_PATH;
	private String ETS_NEW_TOEIC_600_PLUS_PATH;
	private String ETS_TACTICS_SPEAKING_PATH;
	private String ETS_TOEIC_SPEAKING_PATH;
	private String ETS_TOEIC_STARTER_LC_PATH;
	private String ETS_TOEIC_STARTER_RC_PATH;
	private String ETS_NEW_TOEIC_LC_PATH;
	private String ETS_NEW_TOEIC_RC_PATH;
	private String ETS_NEW_TOEIC_PART7_PATH;
	private String ETS_NEW_TOEIC_WORKBOOK_RC_PATH;
	private String ETS_NEW_TOEIC_WORKBOOK_LC_PATH;
	private String ETS_BEGIN_RC_PATH;
	private String ETS_BEGIN_LC_PATH;
	private String ETS_SYNTHESIS_RC_PATH;
	private String ETS_SYNTHESIS_LC_PATH;
	private String ETS_1000_LC_TEST_PATH;
	private String ETS_SPEAKING_OUTFLOW_PATH;
	private String ETS_SPEAKING_OUTFLOW_12_PATH;
	private String ETS_SPEAKING_SHORT_ATTACK_PATH;
	private String ETS_LC_TEST_1000_2_PATH;
	private String ETS_TOEIC_SHORT_550_PATH;
	private String ETS_TOEIC_SHORT_650_PATH;
	private String ETS_TOEIC_SHORT_750_PATH;
	private String ETS_TOEIC_REGULAR_EXPECTED_PATH;
	private String ETS_SPEAKING_BEGIN_ATTACK_PATH;

	/**
	 * Legacy-root twins of the fields above, built on YBMUtil.SD. They are only read for playback,
	 * and only when the current folder fails fileCheck and the "store" preference equals 1.
	 */
	private String OLD_ETS_TOEIC_LISTENING_PATH;
	private String OLD_ETS_TOEIC_READING_PATH;
	private String OLD_ETS_TOEIC_VOCA_PATH;
	private String OLD_ETS_TOEIC_TEST1_PATH;
	private String OLD_ETS_TOEIC_TEST2_PATH;
	private String OLD_ETS_TOEIC_TEST3_PATH;
	private String OLD_ETS_TOEIC_TEST4_PATH;
	private String OLD_ETS_TOEIC_TEST5_PATH;
	private String OLD_ETS_TOEIC_NEW_LISTENING_PATH;
	private String OLD_ETS_TOEIC_NEW_READING_PATH;
	private String OLD_ETS_TOEIC_NEW_LC_RC_PATH;
	private String OLD_ETS_TOEIC_PART1234_PATH;
	private String OLD_ETS_TOEIC_PART7_PATH;
	private String OLD_ETS_TOEIC_600_PLUS_PATH;
	private String OLD_ETS_TOEIC_750_PLUS_PATH;
	private String OLD_ETS_NEW_TOEIC_GUIDE_PATH;
	private String OLD_ETS_NEW_TOEIC_REAL_LC_PATH;
	private String OLD_ETS_NEW_TOEIC_REAL_RC_PATH;
	private String OLD_ETS_NEW_TOEIC_TOTAL_LC_PATH;
	private String OLD_ETS_NEW_TOEIC_TOTAL_RC_PATH;
	private String OLD_ETS_NEW_TOEIC_BEGIN_LC_PATH;
	private String OLD_ETS_NEW_TOEIC_BEGIN_RC_PATH;
	private String OLD_ETS_NEW_TOEIC_750_PLUS_PATH;
	private String OLD_ETS_NEW_TOEIC_600_PLUS_PATH;
	private String OLD_ETS_TACTICS_SPEAKING_PATH;
	private String OLD_ETS_TOEIC_SPEAKING_PATH;
	private String OLD_ETS_TOEIC_STARTER_LC_PATH;
	private String OLD_ETS_TOEIC_STARTER_RC_PATH;
	private String OLD_ETS_NEW_TOEIC_LC_PATH;
	private String OLD_ETS_NEW_TOEIC_RC_PATH;
	private String OLD_ETS_NEW_TOEIC_PART7_PATH;
	private String OLD_ETS_NEW_TOEIC_WORKBOOK_RC_PATH;
	private String OLD_ETS_NEW_TOEIC_WORKBOOK_LC_PATH;
	private String OLD_ETS_BEGIN_RC_PATH;
	private String OLD_ETS_BEGIN_LC_PATH;
	private String OLD_ETS_SYNTHESIS_RC_PATH;
	private String OLD_ETS_SYNTHESIS_LC_PATH;
	private String OLD_ETS_1000_LC_TEST_PATH;
	private String OLD_ETS_SPEAKING_OUTFLOW_PATH;
	private String OLD_ETS_SPEAKING_OUTFLOW_12_PATH;
	private String OLD_ETS_SPEAKING_SHORT_ATTACK_PATH;
	private String OLD_ETS_LC_TEST_1000_2_PATH;
	private String OLD_ETS_TOEIC_SHORT_550_PATH;
	private String OLD_ETS_TOEIC_SHORT_650_PATH;
	private String OLD_ETS_TOEIC_SHORT_750_PATH;
	private String OLD_ETS_TOEIC_REGULAR_EXPECTED_PATH;
	private String OLD_ETS_SPEAKING_BEGIN_ATTACK_PATH;

	/**
	 * Name of the archive a download writes into the part folder. The builders pass the literal
	 * "temp.zip" to showDownloadDialog, and fileCheck discounts a leftover archive of that name
	 * when counting a folder.
	 */
	private final String TEMP_FILE = "temp.zip";

	/**
	 * Both come from the launching intent in init. book_name selects the list in setList and the
	 * index in getBookIndex, so it must equal an entry of R.array.book_name exactly. book_isbn is
	 * encoded into the server request and the purchase page address.
	 */
	private String book_isbn;
	private String book_name;

	/**
	 * Current storage root, chosen in init from the "store" preference. A value of 0, which is
	 * also the default when the key is absent, picks the platform external storage directory; any
	 * other value picks YBMUtil.externalSD. OLD_SD_PATH is set once in init to YBMUtil.SD.
	 */
	private String SD_PATH;
	private String OLD_SD_PATH;

	/**
	 * Indexes into state[], read and written by stop().
	 */
	private int PLAY = 0, PAUSE = 1, STOP = 2;

	/**
	 * Row index of the part last chosen for playback, -1 until a row button is pressed. A rebuilt
	 * list paints the row with this index as selected. The play button restarts currentFilePath
	 * only when this is not -1.
	 */
	private int currentPlayIndex = -1;
	/**
	 * Index into localMp3 of the file now playing in multi-file mode. playerStop resets it to 0,
	 * so a row's all-listen button, which stops first, starts with the first file. The completion
	 * listener and the seek bar advance or set it.
	 */
	private int currentPlayPosition = 0;
	/**
	 * Folder, current or legacy, that setCurrentPlayBG recorded for the chosen row. The play
	 * button hands it back to startAllPlay when nothing is playing or paused.
	 */
	private String currentFilePath = null;

	/**
	 * True when the folder being played holds a file named full.dat, in any letter case. It
	 * changes what the seek bar means. In full mode the player drives the bar and a drag seeks
	 * inside that one file; otherwise the bar holds a 1-based file number and a drag jumps to
	 * another file.
	 */
	private Boolean isFullmp3 = false;

	/**
	 * Holds one inflated mp3_row per part, added in part order. Click handlers read a row's title
	 * back with getChildAt(index), and setCurrentPlayBG walks the children by index. Both depend
	 * on the child at position i being part i.
	 */
	private LinearLayout part_container;
	private LinearLayout menu_container;

	private ImageButton btn_notice;

	/**
	 * Shows "n/max" during multi-file playback. It is hidden by playerStop and when the last file
	 * of a run finishes.
	 */
	private TextView count_text;

	/**
	 * url holds the current book's download addresses, one per row index, so url[i] downloads part
	 * i. It is loaded by setList or by the builder itself. localMp3 holds the listing of the
	 * folder being played, and fullMp3 the full.dat path when the folder has one.
	 */
	private String[] url, localMp3;
	private String fullMp3;

	private Button menu_button, list_button, play_pause_button, stop_button;
	private SeekBar progress;
	/**
	 * Player for the current folder, or null when nothing is loaded. startAllPlay creates a new
	 * one on every start. playerStop and the end of a multi-file run set it back to null.
	 */
	private MP3StreamingPlayer player;
	private TextView current_time, full_time;

	/**
	 * Completion listener of the current run, kept so that onStopTrackingTouch can reattach it
	 * when a drag loads a different file.
	 */
	private MediaPlayer.OnCompletionListener mediaListener;
	/**
	 * Progress dialog of the running download. Auth_After creates and shows it before calling
	 * startDownload, whose worker reads it. The worker sets the dialog's max and uses isShowing()
	 * to tell a user cancel from a real failure.
	 */
	private ProgressDialog pDialog;
	/**
	 * DownloadProg of the current download, replaced for each download; the progress dialog's
	 * cancel button clears its downloadFlag.
	 */
	private DownloadProg prog;

	/**
	 * The "mp3_download" preferences carry downloadPath, localPath, fileName, download_fileName
	 * and download_type. showDownloadDialog or showTotalDownloadDialog writes them, and
	 * Access_Auth and Auth_After read them back, so each step works on the values of the latest
	 * request.
	 */
	private SharedPreferences download_pref;

	/**
	 * Flags indexed by PLAY, PAUSE and STOP for stop(). Because STOP starts true, stop() does
	 * nothing until something sets that entry to false.
	 */
	private boolean[] state = { false, false, true };
	/**
	 * Set by the download worker. It is true only when the transfer completed and the saved file's
	 * length equals the server's; while it stays false, the worker deletes the partial archive.
	 */
	boolean download;
	/**
	 * Holds "logined", checked before every download, and "login_userid", which Access_Auth
	 * encodes into its request.
	 */
	private SharedPreferences login_pref;

	// Shows an error dialog: 0 = not enough storage, 1 = connection failed, 2 = SD card not mounted
	private Handler mHandler = new Handler() {
		// The handler is created on the main thread, so this runs there; startDownload sends the
		// code from a runOnUiThread block. The dialog is built first and its message is set per
		// code. A code other than 0, 1 or 2 shows a dialog with only the OK button.
		public void handleMessage(android.os.Message msg) {

			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(BookStudyActivity_mp3main.this,
							android.R.style.Theme_Holo_Light_Dialog));
			builder.setPositiveButton("확인", null);

			super.handleMessage(msg);
			switch (msg.what) {
			case 0:

				builder.setMessage("외장 메모리 용량을 확보하신후 다시 시도해주세요.");
				break;
			case 1:
				builder.setMessage("연결에 실패했습니다.");
				break;
			case 2:
				builder.setMessage("SD 카드가 마운트 되어 있지 않습니다.");
				break;
			}
			builder.show();
		};
	};

	/**
	 * Media scanner created after a whole-book ("total") download, to scan the folder the archive
	 * was unzipped into.
	 */
	private MediaScanner ms;

	/**
	 * Set by the download worker from the external storage state. When storage is not mounted, the
	 * worker reports code 2.
	 */
	boolean isSDOK = false;

	/**
	 * Opens the login and download preferences, registers the screen-off receiver, then builds the
	 * screen in init. The receiver is unregistered in onPause when the activity is finishing, or
	 * else in onDestroy. Clearing the field after either unregister keeps the two from
	 * unregistering it twice, which the platform rejects with IllegalArgumentException.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mp3main_layout);

		login_pref = getSharedPreferences("login", MODE_PRIVATE);

		download_pref = getSharedPreferences("mp3_download",
				MODE_PRIVATE);

		receiver = new ScreenOffReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(receiver, filter);

		init();
	}

	/**
	 * Playback state read by the buttons and lifecycle methods. Stopped is (false, false, true)
	 * and playing is (true, false, false). playerPause and the play button leave (false, true,
	 * false). The menu and mail buttons pause without clearing isPlay, leaving (true, true,
	 * false), which onResume, onRestart, the menu button and Back treat as resumable.
	 */
	private boolean isPlay = false;
	private boolean isPause = false;
	private boolean isStop = true;
	/**
	 * Set by the mail button. On return, onResume resumes the paused player and onRestart leaves
	 * it alone.
	 */
	private boolean goMp3Mail = false;

	/**
	 * Unregisters the receiver and stops playback only when the activity is finishing. A plain
	 * pause, such as another screen opening on top, leaves the player as it is.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (isFinishing()) {
			unregisterReceiver(receiver);
			receiver = null;
			playerStop();
		}
	};

	@Override
	protected void onDestroy() {
		// Covers an instance destroyed without finishing, such as on a configuration change.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	/**
	 * Receiver registered for ACTION_SCREEN_OFF in onCreate; null once it has been unregistered.
	 */
	ScreenOffReceiver receiver;

	@Override
	protected void onResume() {
		super.onResume();

		// Resume playback paused when leaving for the mail screen
		if (goMp3Mail) {
			// Clears the shared YBMUtil.isPowerOff flag on return from the mail screen; onRestart
			// clears it on every restart.
			YBMUtil.isPowerOff = false;
			// Resumes only the (true, true, false) state the mail button leaves. goMp3Mail is then
			// cleared so later resumes do nothing here.
			if (isPlay && isPause && !isStop) {
				player.play();
				progress.setEnabled(true);
				isPause = false;
			}
			goMp3Mail = false;
		}
	};

	/**
	 * Runs before onStart and onResume when the activity comes back into view. It resumes the
	 * state the menu button leaves unless goMp3Mail is set, because onResume runs next and handles
	 * that case. In any state that is not playing, it disables the seek bar instead.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		YBMUtil.isPowerOff = false;
		if (isPlay && isPause && !isStop&&!goMp3Mail) {
			player.play();
			progress.setEnabled(true);
			isPause = false;
		} else if (!isPlay || isPause || isStop) {
			progress.setEnabled(false);
		}
	}


    
    /**
     * Runs once from onCreate. It must fill the path fields and find part_container before setList
     * runs, because every row builder derives its part folders from those fields and adds its rows
     * to that container.
     */
    private void init() {

        // storage root: internal storage unless the "store" preference selects the external SD card
        SD_PATH = YBMUtil.getPrefs(getSharedPreferences("store", MODE_PRIVATE), "value", 0) == 0 ? Environment
                .getExternalStorageDirectory().getAbsolutePath() : YBMUtil.externalSD;
                
        getSharedPreferences("store", MODE_PRIVATE);
        // Entries of R.array.mp3_local_path are indexed by book code, so tableNames[n] is the
        // sub-folder of the book whose constant is n. Only the indexes assigned below are read.
        String[] tableNames = getResources().getStringArray(R.array.mp3_local_path);
        ETS_TOEIC_LISTENING_PATH = SD_PATH + tableNames[0];
        ETS_TOEIC_READING_PATH = SD_PATH + tableNames[1];
        ETS_TOEIC_VOCA_PATH = SD_PATH + tableNames[2];
        ETS_TOEIC_TEST1_PATH = SD_PATH + tableNames[3];
        ETS_TOEIC_TEST2_PATH = SD_PATH + tableNames[4];
        ETS_TOEIC_TEST3_PATH = SD_PATH + tableNames[5];
        ETS_TOEIC_TEST4_PATH = SD_PATH + tableNames[6];
        ETS_TACTICS_SPEAKING_PATH = SD_PATH + tableNames[9];
        ETS_TOEIC_SPEAKING_PATH = SD_PATH + tableNames[11];
        ETS_TOEIC_STARTER_LC_PATH = SD_PATH + tableNames[12];
        ETS_TOEIC_STARTER_RC_PATH = SD_PATH + tableNames[13];
        ETS_TOEIC_TEST_LC_PATH = SD_PATH + tableNames[14];
        ETS_TOEIC_TEST5_PATH = SD_PATH + tableNames[16];
        
        
        ETS_TOEIC_NEW_LISTENING_PATH = SD_PATH + tableNames[17];
        ETS_TOEIC_NEW_READING_PATH = SD_PATH + tableNames[18];
        ETS_TOEIC_NEW_LC_RC_PATH = SD_PATH + tableNames[19];
        ETS_TOEIC_PART1234_PATH = SD_PATH + tableNames[20];
        ETS_TOEIC_PART7_PATH = SD_PATH + tableNames[22];
        ETS_TOEIC_600_PLUS_PATH = SD_PATH + tableNames[23];
        ETS_TOEIC_750_PLUS_PATH = SD_PATH + tableNames[24];
        ETS_NEW_TOEIC_GUIDE_PATH = SD_PATH + tableNames[27];
        ETS_NEW_TOEIC_REAL_LC_PATH = SD_PATH + tableNames[29];
        ETS_NEW_TOEIC_TOTAL_RC_PATH = SD_PATH + tableNames[30];
        ETS_NEW_TOEIC_TOTAL_LC_PATH = SD_PATH + tableNames[31];
        ETS_NEW_TOEIC_BEGIN_RC_PATH = SD_PATH + tableNames[32];
        ETS_NEW_TOEIC_BEGIN_LC_PATH = SD_PATH + tableNames[33];
        // Index 35 is the 600 plus book and 34 the 750 plus book, matching ETS_NEW_TOEIC_600_PLUS
        // and ETS_NEW_TOEIC_750_PLUS and the builders setList calls for array[35] and array[34].
        ETS_NEW_TOEIC_600_PLUS_PATH = SD_PATH + tableNames[35];
        ETS_NEW_TOEIC_750_PLUS_PATH = SD_PATH + tableNames[34];
        ETS_NEW_TOEIC_WORKBOOK_RC_PATH = SD_PATH + tableNames[36];
        ETS_NEW_TOEIC_WORKBOOK_LC_PATH = SD_PATH + tableNames[37];
        ETS_NEW_TOEIC_PART7_PATH = SD_PATH + tableNames[38];
        ETS_NEW_TOEIC_RC_PATH = SD_PATH + tableNames[39];
        ETS_NEW_TOEIC_LC_PATH = SD_PATH + tableNames[40];
        ETS_BEGIN_RC_PATH = SD_PATH + tableNames[41];
        ETS_BEGIN_LC_PATH = SD_PATH + tableNames[42];
        ETS_SYNTHESIS_RC_PATH = SD_PATH + tableNames[43];
        ETS_SYNTHESIS_LC_PATH = SD_PATH + tableNames[44];
        ETS_1000_LC_TEST_PATH = SD_PATH + tableNames[46];
        ETS_SPEAKING_OUTFLOW_PATH = SD_PATH + tableNames[47];
        ETS_SPEAKING_OUTFLOW_12_PATH = SD_PATH + tableNames[48];
        ETS_SPEAKING_SHORT_ATTACK_PATH = SD_PATH + tableNames[49];
        ETS_LC_TEST_1000_2_PATH = SD_PATH + tableNames[51];
        ETS_TOEIC_SHORT_550_PATH = SD_PATH + tableNames[52];
        ETS_TOEIC_SHORT_650_PATH = SD_PATH + tableNames[53];
        ETS_TOEIC_SHORT_750_PATH = SD_PATH + tableNames[56];
        ETS_TOEIC_REGULAR_EXPECTED_PATH = SD_PATH + tableNames[54];
        ETS_SPEAKING_BEGIN_ATTACK_PATH = SD_PATH + tableNames[57];

        // old 토익
        OLD_SD_PATH = YBMUtil.SD;
        // The same sub-folders under the legacy root. The builders look here only when a current
        // folder is incomplete and the "store" preference is 1.
        OLD_ETS_TOEIC_LISTENING_PATH = OLD_SD_PATH + tableNames[0];
        OLD_ETS_TOEIC_READING_PATH = OLD_SD_PATH + tableNames[1];
        OLD_ETS_TOEIC_VOCA_PATH = OLD_SD_PATH + tableNames[2];
        OLD_ETS_TOEIC_TEST1_PATH = OLD_SD_PATH + tableNames[3];
        OLD_ETS_TOEIC_TEST2_PATH = OLD_SD_PATH + tableNames[4];
        OLD_ETS_TOEIC_TEST3_PATH = OLD_SD_PATH + tableNames[5];
        OLD_ETS_TOEIC_TEST4_PATH = OLD_SD_PATH + tableNames[6];                               
        OLD_ETS_TACTICS_SPEAKING_PATH = OLD_SD_PATH + tableNames[9];
        OLD_ETS_TOEIC_SPEAKING_PATH = OLD_SD_PATH + tableNames[11];
        OLD_ETS_TOEIC_STARTER_LC_PATH = OLD_SD_PATH + tableNames[12];
        OLD_ETS_TOEIC_STARTER_RC_PATH = OLD_SD_PATH + tableNames[13];
        OLD_ETS_TOEIC_TEST_LC_PATH = OLD_SD_PATH + tableNames[14];
        OLD_ETS_TOEIC_TEST5_PATH = OLD_SD_PATH + tableNames[16];
        OLD_ETS_TOEIC_NEW_LISTENING_PATH = OLD_SD_PATH + tableNames[17];
        OLD_ETS_TOEIC_NEW_READING_PATH = OLD_SD_PATH + tableNames[18];
        OLD_ETS_TOEIC_NEW_LC_RC_PATH = OLD_SD_PATH + tableNames[19];
        OLD_ETS_TOEIC_PART1234_PATH = OLD_SD_PATH + tableNames[20];
        OLD_ETS_TOEIC_PART7_PATH = OLD_SD_PATH + tableNames[22];
        OLD_ETS_TOEIC_600_PLUS_PATH = OLD_SD_PATH + tableNames[23];
        OLD_ETS_TOEIC_750_PLUS_PATH = OLD_SD_PATH + tableNames[24];
        OLD_ETS_NEW_TOEIC_GUIDE_PATH = OLD_SD_PATH + tableNames[27];
        OLD_ETS_NEW_TOEIC_REAL_LC_PATH = OLD_SD_PATH + tableNames[29];
        OLD_ETS_NEW_TOEIC_TOTAL_RC_PATH = OLD_SD_PATH + tableNames[30];
        OLD_ETS_NEW_TOEIC_TOTAL_LC_PATH = OLD_SD_PATH + tableNames[31];
        OLD_ETS_NEW_TOEIC_BEGIN_RC_PATH = OLD_SD_PATH + tableNames[32];
        OLD_ETS_NEW_TOEIC_BEGIN_LC_PATH = OLD_SD_PATH + tableNames[33];
        OLD_ETS_NEW_TOEIC_600_PLUS_PATH = OLD_SD_PATH + tableNames[35];
        OLD_ETS_NEW_TOEIC_750_PLUS_PATH = OLD_SD_PATH + tableNames[34];
        OLD_ETS_NEW_TOEIC_WORKBOOK_RC_PATH = OLD_SD_PATH + tableNames[36];
        OLD_ETS_NEW_TOEIC_WORKBOOK_LC_PATH = OLD_SD_PATH + tableNames[37];
        OLD_ETS_NEW_TOEIC_PART7_PATH = OLD_SD_PATH + tableNames[38];
        OLD_ETS_NEW_TOEIC_LC_PATH = OLD_SD_PATH + tableNames[40];
        OLD_ETS_BEGIN_RC_PATH = OLD_SD_PATH + tableNames[41];
        OLD_ETS_BEGIN_LC_PATH = OLD_SD_PATH + tableNames[42];
        OLD_ETS_SYNTHESIS_RC_PATH = OLD_SD_PATH + tableNames[43];
        OLD_ETS_SYNTHESIS_LC_PATH = OLD_SD_PATH + tableNames[44];
        OLD_ETS_1000_LC_TEST_PATH = OLD_SD_PATH + tableNames[46];
        OLD_ETS_SPEAKING_OUTFLOW_PATH = OLD_SD_PATH + tableNames[47];
        OLD_ETS_SPEAKING_OUTFLOW_12_PATH = OLD_SD_PATH + tableNames[48];
        OLD_ETS_SPEAKING_SHORT_ATTACK_PATH = OLD_SD_PATH + tableNames[49];
        OLD_ETS_LC_TEST_1000_2_PATH = OLD_SD_PATH + tableNames[51];
        OLD_ETS_LC_TEST_1000_2_PATH = OLD_SD_PATH + tableNames[51];
        OLD_ETS_TOEIC_SHORT_550_PATH = OLD_SD_PATH + tableNames[52];
        OLD_ETS_TOEIC_SHORT_650_PATH = OLD_SD_PATH + tableNames[53];
        OLD_ETS_TOEIC_SHORT_750_PATH = OLD_SD_PATH + tableNames[56];
        OLD_ETS_TOEIC_REGULAR_EXPECTED_PATH = OLD_SD_PATH + tableNames[54];
        OLD_ETS_SPEAKING_BEGIN_ATTACK_PATH = OLD_SD_PATH + tableNames[57];


        
        // part 맨왼쪽 딤처리용 버튼
        View dim = findViewById(R.id.disable_view);
        // disable_view is visible only while the side menu is open (see showOrHideMenu), so
        // tapping the dimmed area closes the menu.
        dim.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showOrHideMenu();
            }
        });
        
        // The caller supplies the menu labels, book name and ISBN. If book_name matches no entry
        // of R.array.book_name, setList builds no rows and leaves url unset.
        Intent intent = getIntent();
        String[] menuNameArray = intent.getStringArrayExtra("book_menu_index");
        book_name = intent.getStringExtra("book_name");
        book_isbn = intent.getStringExtra("book_isbn");

        list_button = (Button) findViewById(R.id.list_button);
        list_button.setOnClickListener(this);

        // The menu button pauses or resumes playback and toggles the side menu; see its case in
        // onClick.
        menu_button = (Button) findViewById(R.id.menu_button);
        menu_button.setOnClickListener(this);
        

        current_time = (TextView) findViewById(R.id.current_time);
        current_time.setText("00:00");
        full_time = (TextView) findViewById(R.id.full_time);
        full_time.setText("00:00");
        
        btn_notice = (ImageButton) findViewById(R.id.notice_button);
        btn_notice.setOnClickListener(this);

        // This button requests the whole-book archive through showTotalDownloadDialog. Per-part
        // downloads start from the row buttons instead.
        Button btn_downmp3 = (Button) findViewById(R.id.mp3down_button);
        btn_downmp3.setOnClickListener(this);
        findViewById(R.id.mp3mail_button).setOnClickListener(this);
        
        String tmpsubBookName = book_name;
        TextView book_name_text = (TextView) findViewById(R.id.bookname_text);
        // The book title uses a font loaded from assets/font/halvettmedium.ttf.
        Typeface bookNameFont = Typeface.createFromAsset(getAssets(), "font/halvettmedium.ttf");
        book_name_text.setTypeface(bookNameFont);
        book_name_text.setText(tmpsubBookName);
        
        // The cover drawable is chosen by the static
        // BookStudyActivity_Coverflow.CURRENT_BOOK_POSITION, not by book_name, so it is whatever
        // entry of R.array.book_cover_img that index selects.
        ImageView book_image = (ImageView) findViewById(R.id.book_image);
        TypedArray book_cover_img = getResources().obtainTypedArray(R.array.book_cover_img);
        int book_cover_img_index = BookStudyActivity_Coverflow.CURRENT_BOOK_POSITION;
        Drawable drawable = book_cover_img.getDrawable(book_cover_img_index);
        book_image.setBackgroundDrawable(drawable);

        count_text = (TextView) findViewById(R.id.count_text);
        // Wires play, stop and the seek bar and leaves the bar disabled, so nothing can be dragged
        // before playback starts.
        mediaControllerInit();

        // Must be found before setList, which clears this container and adds the rows to it.
        part_container = (LinearLayout) findViewById(R.id.part_container);

        // Builds the part rows for book_name. The same call runs again after each download to
        // refresh the rows.
        setList();

        // menu_layout is the panel that showOrHideMenu slides in and out; MenuManager fills it
        // from the labels passed in book_menu_index.
        menu_container = (LinearLayout) findViewById(R.id.menu_layout);
        // making menu
        MenuManager.makeIntroduceMenuButton(this, menu_container, menuNameArray, book_name, 2,
                book_isbn);

        mediaControllerInit();
        
    }

    /**
     * Position of book_name in R.array.book_name, found by a linear search with exact equals, or
     * -1 when the name is absent. showTotalDownloadDialog uses the result to index
     * R.array.mp3_local_path, which is laid out in the same order.
     */
    private int getBookIndex() {
        String[] booknames = getResources().getStringArray(R.array.book_name);
        for (int i = 0; i < booknames.length; i++){
            if (book_name.equals(booknames[i])){
                return i;
            }
        }
        return -1;
    }
	
	/************************** each part mp3 url ****************************/

	private void setList(){
		// Chooses the book's URL array and row builder by comparing book_name with
		// R.array.book_name at each book's code, and the first equal entry wins. setVolList, used
		// for codes 3 to 6 and 16, sizes its list from url.length, so the array loaded here
		// decides its row count. Every other builder reloads url itself, and its rows download
		// from that array.
		String[] array = getResources().getStringArray(R.array.book_name);
		if(book_name.equals(array[20])){
			url = getResources().getStringArray(R.array.ets_part1234_mp3_url);
			setPart1234List();
		}else if(book_name.equals(array[22])){
			url = getResources().getStringArray(R.array.ets_part7_mp3_url);
			setPart7List();
		}else if(book_name.equals(array[17])){
			url = getResources().getStringArray(R.array.ets_new_listening_mp3_url);
			setNewListeningPartList();
		}else if(book_name.equals(array[18])){
			url = getResources().getStringArray(R.array.ets_new_reading_mp3_url);
			setNewReadingPartList();
		}else if(book_name.equals(array[19])){
			url = getResources().getStringArray(R.array.ets_new_lc_rc_mp3_url);
			setNewLcRcPartList();
		}else if(book_name.equals(array[0])){
			url = getResources().getStringArray(R.array.ets_listening_mp3_url);
			setListeningPartList();
		}else if(book_name.equals(array[1])){
			url = getResources().getStringArray(R.array.ets_reading_mp3_url);
			setReadingPartList();
		}else if(book_name.equals(array[2])){
			url = getResources().getStringArray(R.array.ets_voca_mp3_url);
			setVocaList();
		}else if(book_name.equals(array[3])){
			url = getResources().getStringArray(R.array.ets_vol1_mp3_url);
			// setVolList(3) reads both its folder and its required file count from the type passed
			// here.
			setVolList(3);
		}else if(book_name.equals(array[4])){
			url = getResources().getStringArray(R.array.ets_vol2_mp3_url);
			setVolList(4);
		}else if(book_name.equals(array[5])){
			url = getResources().getStringArray(R.array.ets_vol3_mp3_url);
			setVolList(5);
		}else if(book_name.equals(array[6])){
			url = getResources().getStringArray(R.array.ets_vol4_mp3_url);
			setVolList(6);
		}else if(book_name.equals(array[9])){
			url = getResources().getStringArray(R.array.tactics_speaking_mp3_url);
			setTacticsSpeakingList();
		}else if(book_name.equals(array[11])){
			// Inside setTOEICSpeakingList this array is replaced by
			// R.array.ets_toeic_speaking_mp3_url, which is the array its rows download from.
			url = getResources().getStringArray(R.array.tactics_speaking_mp3_url);
			setTOEICSpeakingList();
		}else if(book_name.equals(array[12])){
			url = getResources().getStringArray(R.array.ets_toeic_starter_lc_mp3_url);
			setTOEICStarterLCList();
		}else if(book_name.equals(array[13])){
			url = getResources().getStringArray(R.array.ets_toeic_starter_rc_mp3_url);
			setTOEICStarterRCList();
		}else if(book_name.equals(array[14])){
			url = getResources().getStringArray(R.array.ets_toeic_test_lc_mp3_url);
			setTOEICTestLCList();
		}else if(book_name.equals(array[16])){
			url = getResources().getStringArray(R.array.ets_vol5_mp3_url);
			setVolList(16);
		}else if(book_name.equals(array[23])){
			url = getResources().getStringArray(R.array.ets_600plus_mp3_url);
			setTOEIC600PlusList();
		}else if(book_name.equals(array[24])){
			url = getResources().getStringArray(R.array.ets_750plus_mp3_url);
			setTOEIC750PlusList();
		}else if(book_name.equals(array[27])){
			url = getResources().getStringArray(R.array.ets_new_toeic_guide_mp3_url); // 리얼 첫걸음 Guide
			setNewToeicGuideList();
		}else if(book_name.equals(array[33])){
			url = getResources().getStringArray(R.array.ets_new_toeic_begin_lc_mp3_url); // New Toeic Test 시작하기 Lc
			setNewToeicBeginLcList();
		}else if(book_name.equals(array[32])){
			url = getResources().getStringArray(R.array.ets_new_toeic_begin_rc_mp3_url); // New Toeic Test 시작하기 Rc
			setNewToeicBeginRcList();
		}else if(book_name.equals(array[31])){
			url = getResources().getStringArray(R.array.ets_new_toeic_total_lc_mp3_url); // Toeic Total Test Lc
			setNewToeicTotalLcList();
		}else if(book_name.equals(array[30])){
			// setNewToeicTotalRcList reloads url from R.array.ets_new_toeic_total_rc_mp3_url, so
			// its rows download from that array.
			url = getResources().getStringArray(R.array.ets_new_toeic_guide_mp3_url);
			setNewToeicTotalRcList();
		}else if(book_name.equals(array[29])){
			// setNewToeicRealLcList likewise reloads url from
			// R.array.ets_new_toeic_real_lc_mp3_url.
			url = getResources().getStringArray(R.array.ets_new_toeic_guide_mp3_url); // 리얼 증후군 Lc
			setNewToeicRealLcList();
		}else if(book_name.equals(array[35])){
			url = getResources().getStringArray(R.array.ets_new_600plus_mp3_url); // 600+ test
			setNewToeic600PlusList();
		}else if(book_name.equals(array[34])){
			url = getResources().getStringArray(R.array.ets_new_750plus_mp3_url); // 750+ test
			setNewToeic750PlusList();
		}else if(book_name.equals(array[37])){
			url = getResources().getStringArray(R.array.ets_new_workbook_lc_mp3_url); // toeic lc workbook
			setNewToeicWorkBookLCList();
		}else if(book_name.equals(array[38])){
			url = getResources().getStringArray(R.array.ets_new_part7_mp3_url);	// toeic part7(rc) workbook
			setNewToeicPart7List();
		}else if(book_name.equals(array[40])){
			url = getResources().getStringArray(R.array.ets_new_toeic_lc_mp3_url); // toeic lc test
			setNewToeicTestList();
		}else if(book_name.equals(array[41])){
			url = getResources().getStringArray(R.array.ets_begin_rc_mp3_url); // ETS 시작하기 Rc
			setEtsBeginRc();
		}else if(book_name.equals(array[42])){
			url = getResources().getStringArray(R.array.ets_begin_lc_mp3_url); // ETS 시작하기 Lc
			setEtsBeginLc();
		}else if(book_name.equals(array[43])){
			url = getResources().getStringArray(R.array.ets_synthesis_rc_mp3_url); // ETS_RC 종합테스트
			setEtsSynthesisRc();
		}else if(book_name.equals(array[44])){
			url = getResources().getStringArray(R.array.ets_synthesis_lc_mp3_url); // ETS_LC 종합테스트
			setEtsSynthesisLc();
		}else if(book_name.equals(array[46])){
			url = getResources().getStringArray(R.array.ets_lc_1000_test_mp3_url); // ETS_1000제 찐LC
			setEts1000TestLc();
		}else if(book_name.equals(array[47])){
			url = getResources().getStringArray(R.array.ets_speaking_outflow_mp3_url); // ETS_SpeakingText_OutFlow
			setEtsSpeakingOutflow();
		}else if(book_name.equals(array[48])){
			url = getResources().getStringArray(R.array.ets_speaking_outflow_12_mp3_url); // ETS_SpeakingText_OutFlow1,2
			setEtsSpeakingOutflow12();
		}else if(book_name.equals(array[49])){
			url = getResources().getStringArray(R.array.ets_speaking_short_attack_mp3_url); // ETS_Speaking_Short_attack
			setEtsSpeakingShortAttack();
		}else if(book_name.equals(array[51])){
			url = getResources().getStringArray(R.array.ets_lc_1000_test_vol2_mp3_url); // ETS_1000제 찐LC vol2
			setEts1000TestVol2Lc();
		}else if(book_name.equals(array[52])){
			url = getResources().getStringArray(R.array.ets_toeic_short_550_mp3_url); // ETS_TOEIC_SHORT_550
			setEtsShort550();
		}else if(book_name.equals(array[53])){
			url = getResources().getStringArray(R.array.ets_toeic_short_650_mp3_url); // ETS_TOEIC_SHORT_650
			setEtsShort650();
		}else if(book_name.equals(array[54])){
			url = getResources().getStringArray(R.array.ets_toeic_regular_expected_lc_mp3_url); // ETS_LC_정규예상테스트
			setEtsRegularExpectedLc();
		}else if(book_name.equals(array[56])){
			url = getResources().getStringArray(R.array.ets_toeic_short_750_mp3_url); // ETS_TOEIC_SHORT_750
			setEtsShort750();
		}else if (book_name.equals(array[57])) {
			url = getResources().getStringArray(R.array.ets_speaking_begin_attack_url); // ETS_Speaking_문장학습편_Attack
			setEtsSpeakingBeginAttack();
		}
	}

	/************************** mp3 play control ****************************/
	private void mediaControllerInit(){
		// The activity itself receives the play and stop clicks (onClick) and the seek-bar
		// callbacks. startAllPlay enables the bar once a player exists.
		play_pause_button = (Button)findViewById(R.id.play);
		play_pause_button.setOnClickListener(this);
		stop_button = (Button)findViewById(R.id.stop);
		stop_button.setOnClickListener(this);
		progress = (SeekBar)findViewById(R.id.progress);
		progress.setProgressDrawable(getResources().getDrawable(R.drawable.toeiczone_timer_progress));
		progress.setOnSeekBarChangeListener(this);
		progress.setEnabled(false); // 여기서 액션 막아러~
	}


	
	/************************** download ****************************/
	// 파일 체크
	private boolean fileCheck(String path, int count){
		// Decides whether a part folder is complete. It takes the count YBMUtil.getFileCount
		// returns for path and "dat", removes one for a leftover temp.zip, one for .nomedia, and
		// one for FULL.dat unless the path contains "ETS_TOEIC_SHORT_". The result must equal
		// count exactly. Example: a raw count of 13 with temp.zip and .nomedia present becomes 11,
		// so count 11 passes and 12 fails. An IOException while counting gives false.
		boolean check = false;
		try{
			int temp = YBMUtil.getFileCount(path, "dat");
			if(YBMUtil.isExternalFileExist(BookStudyActivity_mp3main.this, path + "temp.zip"))
				temp--;
			if(new File(path+"/.nomedia").exists())
				temp--;
			// for ets toeic short
			if(new File(path + "FULL.dat").exists()){
				if(!path.contains("ETS_TOEIC_SHORT_"))
					temp--;
			}
			if(temp == count)
				check = true;
		}catch(IOException e){
			e.printStackTrace();
		}
		return check;
	}
	
	/**
	 * Records the chosen row and folder, then repaints every row. The chosen row gets
	 * mp3_list_row_select. Rows whose each_listen button is GONE, which are the header and
	 * separator rows of the speaking lists, become black, and all others get mp3_list_row_normal.
	 * Example: choosing row 2 of five repaints rows 0, 1, 3 and 4 as normal.
	 */
	private void setCurrentPlayBG(int index, String path){
		currentPlayIndex = index;
		currentFilePath = path;
		
		for( int i=0, length = part_container.getChildCount(); i<length; i++ ){
			if(index == i){
				part_container.getChildAt(i).setBackgroundResource(R.drawable.mp3_list_row_select);
			}else{
				if(part_container.getChildAt(i).findViewById(R.id.each_listen).getVisibility() == View.GONE){
					part_container.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.black));
				}else{
					part_container.getChildAt(i).setBackgroundResource(R.drawable.mp3_list_row_normal);
				}
			}
		}
	}
	
	/**
	 * Five rows: Parts 1 to 4 and a final test, each needing partFileCount[i] files. A complete
	 * current folder gets all-listen (stop, play the folder, mark the row) and each-listen, which
	 * opens the item screen with type 0. Otherwise, when "store" is 1, a complete legacy folder
	 * gets the same buttons; any other row hides all-listen and turns each-listen into a download
	 * of url[i] into the current folder.
	 */
	private void setListeningPartList(){
		int[] partFileCount = {69,84,57,65,2};

		
		// The old rows are discarded and rebuilt, so this method can run again after a download.
		part_container.removeAllViews();
		
		LayoutInflater inflater = LayoutInflater.from(this);
		RelativeLayout content;
		url = getResources().getStringArray(R.array.ets_listening_mp3_url);
		
		// The loop bound 5 matches the length of partFileCount and the title rule below.
		for (int i = 0; i < 5; i++) {
			// The loop variable changes each pass, so the row index is copied into a final local
			// that the click listeners capture.
			final int index = i;
			
			final String filePath = ETS_TOEIC_LISTENING_PATH + i
					+ "/";
			// The current folder is checked first; the legacy folder is checked only when this
			// fails.
			boolean isExistPartFile = fileCheck(filePath, partFileCount[i]);
			final String old_filePath = OLD_ETS_TOEIC_LISTENING_PATH + i
					+ "/";
			
			// Inflated with a null parent; addView below attaches the row to part_container.
			content = (RelativeLayout) inflater.inflate(R.layout.mp3_row,null);
			// Keeps the selected look across rebuilds, since removeAllViews dropped the previously
			// painted row.
			if(currentPlayIndex == i)
				content.setBackgroundResource(R.drawable.mp3_list_row_select);
			
			TextView part_text = (TextView)content.findViewById(R.id.part_text);
			// Row 4 is titled as the final test; rows 0 to 3 become "Part 1" to "Part 4".
			part_text.setTypeface(mTypeface);
			if(i != 4)
				part_text.setText("Part "+(i+1));
			else
				part_text.setText("ETS FINAL TEST");
			
			// all sort play
			if(isExistPartFile){
				((Button)content.findViewById(R.id.all_listen)).setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// Stopping first stops and releases the previous player before
						// startAllPlay replaces it, and resets currentPlayPosition to 0 so the new
						// run starts at the first file.
						playerStop();
						startAllPlay(filePath);
						setCurrentPlayBG(index, filePath);
					}});
				
				// each listen mode
				((Button)content.findViewById(R.id.each_listen)).setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						playerStop();
						
						// The title is read back from the row at this index in part_container,
						// which is this row because rows are added in index order.
						String title = ((TextView)part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString();
						goEachListening(0, index, title);
						setCurrentPlayBG(index, filePath);
					}
				});	
			}else if(YBMUtil.getPrefs(getSharedPreferences("store", 0), "value", -1)==1){
				// The legacy folder must hold the same number of files as the current one would.
				if(fileCheck(old_filePath, partFileCount[i])){
					((Button)content.findViewById(R.id.all_listen)).setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							playerStop();
							startAllPlay(old_filePath);
							setCurrentPlayBG(index, old_filePath);
						}});
					
					// each listen mode
					((Button)content.findViewById(R.id.each_listen)).setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							playerStop();
							
							String title = ((TextView)part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString();
							goEachListening(0, index, title);
							setCurrentPlayBG(index, old_filePath);
						}
					});
				}else{
					((Button)content.findViewById(R.id.all_listen)).setVisibility(View.GONE);
					((Button)content.findViewById(R.id.each_listen)).setBackgroundResource(R.drawable.selector_mp3_file_down);
					((Button)content.findViewById(R.id.each_listen)).setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							// The download target is the current-root filePath even inside the
							// legacy branch, so fresh downloads never go to the legacy root.
							showDownloadDialog(url[index], filePath, "temp.zip");
						}
					});
				}
			}else{
				((Button)content.findViewById(R.id.all_listen)).setVisibility(View.GONE);
				((Button)content.findViewById(R.id.each_listen)).setBackgroundResource(R.drawable.selector_mp3_file_down);
				((Button)content.findViewById(R.id.each_listen)).setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						showDownloadDialog(url[index], filePath, "temp.zip");
					}
				});
			}
			
			// The row is added only after its buttons are set, at position i, which the title
			// lookups and setCurrentPlayBG rely on.
			part_container.addView(content);
		}
	}
	
	/**
	 * Three rows, Part 6, Part 7 and a vocabulary row, needing 35, 74 and 33 files. Complete rows
	 * open the item screen with type 1. The current, legacy and download branches follow the same
	 * rule as the listening list.
	 */
	private void setReadingPartList(){
		part_container.removeAllViews();
		
		LayoutInflater inflater = LayoutInflater.from(this);
		RelativeLayout content;
		url = getResources().getStringArray(R.array.ets_reading_mp3_url);
		// The loop length comes from this array, so adding a part means adding its count here and
		// a title case below.
		int[] partFileCount = {35,74,33};
		for (int i = 0; i < partFileCount.length; i++) {
			final int index = i;
			final String filePath = ETS_TOEIC_READING_PATH + i
					+ "/";
			// True only when the current folder holds exactly partFileCount[i] files after
			// fileCheck's adjustments.
			boolean isExistPartFile = fileCheck(filePath, partFileCount[i]);
			final String old_filePath = OLD_ETS_TOEIC_READING_PATH + i + "/";
			
			content = (RelativeLayout) inflater.inflate(R.layout.mp3_row,null);
			if(currentPlayIndex == i)
				content.setBackgroundResource(R.drawable.mp3_list_row_select);
			
			TextView part_text = (TextView)content.findViewById(R.id.part_text);
			part_text.setTypeface(mTypeface);
			// Example: i = 0 gives "Part 6" and i = 1 gives "Part 7"; i = 2 is the vocabulary row.
			if(i != 2)
				part_text.setText("Part "+(i+6));
			else
				part_text.setText("Vocabulary");
			
			// all sort play
			if(isExistPartFile){
				((Button)content.findViewById(R.id.all_listen)).setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						playerStop();
						startAllPlay(filePath);
						setCurrentPlayBG(index, filePath);
					}});
				
				// each listen mode
				((Button)content.findViewById(R.id.each_listen)).setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						playerStop();
						
						String title = ((TextView)part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString();
						// Type 1 tells the item screen which book this is; the row index picks the
						// part.
						goEachListening(1, index, title);
						setCurrentPlayBG(index, filePath);
					}
				});	
			}else if(YBMUtil.getPrefs(getSharedPreferences("store", 0), "value", -1)==1){
				// A complete legacy folder is played in place; nothing is copied into the current
				// root.
				if(fileCheck(old_filePath, partFileCount[i])){
					((Button)content.findViewById(R.id.all_listen)).setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							playerStop();
							startAllPlay(old_filePath);
							setCurrentPlayBG(index, old_filePath);
						}});
					
					// each listen mode
					((Button)content.findViewById(R.id.each_listen)).setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							playerStop();
							
							String title = ((TextView)part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString();
							goEachListening(1, index, title);
							setCurrentPlayBG(index, old_filePath);
						}
					});
				}else{
					((Button)content.findViewById(R.id.all_listen)).setVisibility(View.GONE);
					((Button)content.findViewById(R.id.each_listen)).setBackgroundResource(R.drawable.selector_mp3_file_down);
					((Button)content.findViewById(R.id.each_listen)).setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							showDownloadDialog(url[index], filePath, "temp.zip");
						}
					});
				}
			}else{
				((Button)content.findViewById(R.id.all_listen)).setVisibility(View.GONE);
				((Button)content.findViewById(R.id.each_listen)).setBackgroundResource(R.drawable.selector_mp3_file_down);
				((Button)content.findViewById(R.id.each_listen)).setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// A missing or incomplete part downloads url[index] as temp.zip into the
						// current folder.
						showDownloadDialog(url[index], filePath, "temp.zip");
					}
				});
			}
			
			part_container.addView(content);
		}
	}

	/**
	 * Five rows titled from title[]. Rows 0 to 2 need 30 files, row 3 needs 10 and row 4 needs 17,
	 * and the item screen gets type 2. canPlay is assigned on every pass, so a row never inherits
	 * the previous row's result.
	 */
	private void setVocaList() {

		part_container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		TextView part_text;
		RelativeLayout each_part;
		Button all_listen;
		Button each_listen;
		boolean canPlay = true;
		boolean oldExists=false;

		// One title per row index; the loop bound 5 matches this array.
		String[] title = { "Version 1 어휘 및 우리말 뜻", "Version 2 어휘 및 예문",
				"Version 3 주제별 추가어휘", "Version 4 유사발음 혼동어휘", "Version 5 반출동의어" };
		
		url = getResources().getStringArray(R.array.ets_voca_mp3_url);
		
		for (int i = 0; i < 5; i++) {
			final int index = i;
			final String filePath = ETS_TOEIC_VOCA_PATH + i + "/";
			each_part = (RelativeLayout) inflater.inflate(R.layout.mp3_row,
					null);
			if (currentPlayIndex == i) {
				each_part.setBackgroundResource(R.drawable.mp3_list_row_select);
			}
			part_text = (TextView) each_part.findViewById(R.id.part_text);
			part_text.setTypeface(mTypeface);
			// The required counts are written twice, here and again for the legacy folder below,
			// so a count change must be made in both chains.
			if (i == 0)
				canPlay = fileCheck(filePath, 30);
			else if (i == 1)
				canPlay = fileCheck(filePath, 30);
			else if (i == 2)
				canPlay = fileCheck(filePath, 30);
			else if (i == 3)
				canPlay = fileCheck(filePath, 10);
			else if (i == 4)
				canPlay = fileCheck(filePath, 17);
			part_text.setText(title[i]);

			// A complete current folder gets both play buttons.
			if (canPlay) {
				all_listen = (Button) each_part.findViewById(R.id.all_listen);
				all_listen.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						playerStop();
						startAllPlay(filePath);
						setCurrentPlayBG(index, filePath);
					}
				});
				each_listen = (Button) each_part.findViewById(R.id.each_listen);
				each_listen.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						playerStop();
						// Type 2 identifies this book to the item screen.
						goEachListening(2, index, ((TextView) part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString());
						setCurrentPlayBG(index, filePath);
					}
				});

			} else if(YBMUtil.getPrefs(getSharedPreferences("store", 0), "value", -1)==1)
			{
				// The legacy folder path is built inline, and the listeners capture it because it
				// is never reassigned.
				String old_filePath=OLD_ETS_TOEIC_VOCA_PATH+i+"/";
				// Same counts as the current-folder chain: 30, 30, 30, 10 and 17.
				if (i == 0)
					oldExists = fileCheck(old_filePath, 30);
				else if (i == 1)
					oldExists = fileCheck(old_filePath, 30);
				else if (i == 2)
					oldExists = fileCheck(old_filePath, 30);
				else if (i == 3)
					oldExists = fileCheck(old_filePath, 10);
				else if (i == 4)
					oldExists = fileCheck(old_filePath, 17);
				
				// A complete legacy folder is played in place with the same two buttons.
				if (oldExists) {
					all_listen = (Button) each_part.findViewById(R.id.all_listen);
					all_listen.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							playerStop();
							startAllPlay(old_filePath);
							setCurrentPlayBG(index, old_filePath);
						}
					});
					each_listen = (Button) each_part.findViewById(R.id.each_listen);
					each_listen.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							playerStop();
							goEachListening(2, index, ((TextView) part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString());
							setCurrentPlayBG(index, old_filePath);
						}
					});

				} else {
					// Legacy folder incomplete as well: the row becomes a download into the
					// current folder.
					all_listen = (Button) each_part.findViewById(R.id.all_listen);
					all_listen.setVisibility(View.GONE);
					each_listen = (Button) each_part.findViewById(R.id.each_listen);
					each_listen.setBackgroundResource(R.drawable.selector_mp3_file_down);
					each_listen.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							showDownloadDialog(url[index], filePath, "temp.zip");
						}
					});
				}
			} else {
				// "store" is not 1, so no legacy lookup is made and the row offers only the
				// download.
				all_listen = (Button) each_part.findViewById(R.id.all_listen);
				all_listen.setVisibility(View.GONE);
				each_listen = (Button) each_part.findViewById(R.id.each_listen);
				each_listen.setBackgroundResource(R.drawable.selector_mp3_file_down);
				each_listen.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						showDownloadDialog(url[index], filePath, "temp.zip");
					}
				});
			}
			part_container.addView(each_part);
		}
	}

	/**
	 * Thirteen rows: row 0 is the sample test and rows 1 to 12 are units. fileCount gives each
	 * folder's required number; for example, row 0 needs 50 and row 5 needs 15. Complete rows open
	 * the item screen with type 9.
	 */
	private void setTacticsSpeakingList() {

		part_container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		TextView part_text;
		RelativeLayout each_part;
		Button all_listen;
		Button each_listen;
		boolean canPlay = true;

		boolean oldExists=false;
		// url 담을 곳.
		url = getResources().getStringArray(R.array.tactics_speaking_mp3_url);
		// 실제 파일 갯수를 담을 곳.
		int[] fileCount = { 50, 31, 3, 5, 15, 13, 3, 13, 3, 8, 17, 13, 4 };

		// 0번은 샘플 테스트 부분이고 나머지는 Unit 부분.
		for (int i = 0; i < 13; i++) {
			// Index copy for the listeners; it is also used to read fileCount.
			final int index = i;
			final String filePath = ETS_TACTICS_SPEAKING_PATH + i + "/";
			// fileCount[index] equals fileCount[i] here because index is a copy of i.
			canPlay = fileCheck(filePath, fileCount[index]);
			each_part = (RelativeLayout) inflater.inflate(R.layout.mp3_row,
					null);
			if (currentPlayIndex == i) {
				each_part.setBackgroundResource(R.drawable.mp3_list_row_select);
			}
			part_text = (TextView) each_part.findViewById(R.id.part_text);
			part_text.setTypeface(mTypeface);
			// Row 0 is titled as the sample test; row i otherwise becomes "Unit i".
			if (i == 0)
				part_text.setText("Sample Test");
			else
				part_text.setText("Unit " + i);

			if (canPlay) {
				all_listen = (Button) each_part.findViewById(R.id.all_listen);
				all_listen.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						playerStop();
						startAllPlay(filePath);
						setCurrentPlayBG(index, filePath);
					}
				});
				each_listen = (Button) each_part.findViewById(R.id.each_listen);
				each_listen.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						playerStop();
						// Type 9 identifies this book to the item screen.
						goEachListening(9, index, ((TextView) part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString());
						setCurrentPlayBG(index, filePath);
					}
				});

			} else if(YBMUtil.getPrefs(getSharedPreferences("store", 0), "value", -1)==1)
			{
				String old_filePath=OLD_ETS_TACTICS_SPEAKING_PATH+i+"/";
				// The legacy folder needs the same count as the current one.
				oldExists = fileCheck(old_filePath, fileCount[i]);
				
				if (oldExists) {
					all_listen = (Button) each_part.findViewById(R.id.all_listen);
					all_listen.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							playerStop();
							startAllPlay(old_filePath);
							setCurrentPlayBG(index, old_filePath);
						}
					});
					each_listen = (Button) each_part.findViewById(R.id.each_listen);
					each_listen.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							playerStop();
							goEachListening(9, index, ((TextView) part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString());
							setCurrentPlayBG(index, old_filePath);
						}
					});

				} else {
					all_listen = (Button) each_part.findViewById(R.id.all_listen);
					all_listen.setVisibility(View.GONE);
					each_listen = (Button) each_part.findViewById(R.id.each_listen);
					each_listen.setBackgroundResource(R.drawable.selector_mp3_file_down);
					each_listen.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							showDownloadDialog(url[index], filePath, "temp.zip");
						}
					});
				}
			} else {
				// No legacy lookup when "store" is not 1: hide all-listen and offer the download.
				all_listen = (Button) each_part.findViewById(R.id.all_listen);
				all_listen.setVisibility(View.GONE);
				each_listen = (Button) each_part.findViewById(R.id.each_listen);
				each_listen.setBackgroundResource(R.drawable.selector_mp3_file_down);
				each_listen.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						showDownloadDialog(url[index], filePath, "temp.zip");
					}
				});
			}
			part_container.addView(each_part);
		}
	}

	/**
	 * Seventeen rows: a warm-up, Parts 1 to 6, and ten final-test rows, two for each test; every
	 * final-test folder needs 11 files. Complete rows open the item screen with type 11. The loop
	 * length comes from fileCount, so title[] needs at least that many entries.
	 */
	private void setTOEICSpeakingList() {

		part_container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		TextView part_text;
		RelativeLayout each_part;
		Button all_listen;
		Button each_listen;
		boolean canPlay = true;
		boolean oldExisits=false;

		// Seventeen titles, one per row, in the same order as fileCount.
		String[] title = { "Warm Up", "Part 1", "Part 2", "Part 3", "Part 4",
				"Part 5", "Part 6", "ETS Final Test 1 (실제음성)",
				"ETS Final Test 1 (성우음성)", "ETS Final Test 2 (실제음성)",
				"ETS Final Test 2 (성우음성)", "ETS Final Test 3 (실제음성)",
				"ETS Final Test 3 (성우음성)", "ETS Final Test 4 (실제음성)",
				"ETS Final Test 4 (성우음성)", "ETS Final Test 5 (실제음성)",
				"ETS Final Test 5 (성우음성)" };
		// This replaces the array setList loaded, so the rows download from
		// R.array.ets_toeic_speaking_mp3_url.
		url = getResources().getStringArray(R.array.ets_toeic_speaking_mp3_url);
		// 실제 파일 갯수를 담을 곳.
		int[] fileCount = { 14, 31, 29, 32, 34, 29, 28, 11, 11, 11, 11, 11, 11,
				11, 11, 11, 11 };
		// Example counts: the warm-up needs 14 files, Part 4 needs 34, and each final-test row
		// needs 11.
		int length = fileCount.length;

		for (int i = 0; i < length; i++) {
			final int index = i;
			final String filePath = ETS_TOEIC_SPEAKING_PATH + i + "/";
			// Checked per row against fileCount[index].
			canPlay = fileCheck(filePath, fileCount[index]);
			each_part = (RelativeLayout) inflater.inflate(R.layout.mp3_row,
					null);
			if (currentPlayIndex == i) {
				each_part.setBackgroundResource(R.drawable.mp3_list_row_select);
			}
			part_text = (TextView) each_part.findViewById(R.id.part_text);
			part_text.setTypeface(mTypeface);
			part_text.setText(title[i]);

			if (canPlay) {
				all_listen = (Button) each_part.findViewById(R.id.all_listen);
				all_listen.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						playerStop();
						startAllPlay(filePath);
						setCurrentPlayBG(index, filePath);
					}
				});
				each_listen = (Button) each_part.findViewById(R.id.each_listen);
				each_listen.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						playerStop();
						// Type 11 identifies this book to the item screen.
						goEachListening(11, index, ((TextView) part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString());
						setCurrentPlayBG(index, filePath);
					}
				});

			} else if(YBMUtil.getPrefs(getSharedPreferences("store", 0), "value", -1)==1){
				// Legacy folder with the same required count.
				String old_filePath=OLD_ETS_TOEIC_SPEAKING_PATH+i+"/";
				oldExisits = fileCheck(old_filePath, fileCount[i]);
				
				if (oldExisits) {
					all_listen = (Button) each_part.findViewById(R.id.all_listen);
					all_listen.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							playerStop();
							startAllPlay(old_filePath);
							setCurrentPlayBG(index, old_filePath);
						}
					});
					each_listen = (Button) each_part.findViewById(R.id.each_listen);
					each_listen.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							playerStop();
							goEachListening(11, index, ((TextView) part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString());
							setCurrentPlayBG(index, old_filePath);
						}
					});

				} else {
					all_listen = (Button) each_part.findViewById(R.id.all_listen);
					all_listen.setVisibility(View.GONE);
					each_listen = (Button) each_part.findViewById(R.id.each_listen);
					each_listen.setBackgroundResource(R.drawable.selector_mp3_file_down);
					each_listen.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							showDownloadDialog(url[index], filePath, "temp.zip");
						}
					});
				}
			} else {
				// Download-only row: all-listen hidden, each-listen restyled as a download button.
				all_listen = (Button) each_part.findViewById(R.id.all_listen);
				all_listen.setVisibility(View.GONE);
				each_listen = (Button) each_part.findViewById(R.id.each_listen);
				each_listen.setBackgroundResource(R.drawable.selector_mp3_file_down);
				each_listen.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						showDownloadDialog(url[index], filePath, "temp.zip");
					}
				});
			}
			part_container.addView(each_part);
		}
	}

	/**
	 * Builds one "Test n" row per entry of url, so the array setList loaded decides the row count.
	 * The folder and required count depend on type: 3, 4 and 16 need 4 files, while 5 and 6 need
	 * 1. For types 5 and 6, a complete row shows a single all-listen button because the
	 * each-listen handler is replaced. Complete rows otherwise open the item screen with the
	 * book's own type.
	 */
	private void setVolList(int type) {

		part_container.removeAllViews();

		final LayoutInflater inflater = LayoutInflater.from(this);

		// The rows are also kept in this array, one per URL.
		final RelativeLayout[] layouts = new RelativeLayout[url.length];

		// Reassigned in every switch case below, so each row's result comes from its own folder.
		boolean bAllPlay = false;

		for (int i = 0; i < layouts.length; i++) {

			final int index = i;

			// ============================================== 각각의 파일경로
			String filePath = null;

			// setList calls this only with 3, 4, 5, 6 and 16, and each has a case here.
			switch (type) {
			case 3:

				filePath = ETS_TOEIC_TEST1_PATH + index + "/";

				// Types 3 and 4 need 4 files per test folder.
				bAllPlay = fileCheck(filePath, 4);

				break;

			case 4:

				filePath = ETS_TOEIC_TEST2_PATH + index + "/";

				bAllPlay = fileCheck(filePath, 4);

				break;

			case 5:

				filePath = ETS_TOEIC_TEST3_PATH + index + "/";

				// Types 5 and 6 need a single file per test folder.
				bAllPlay = fileCheck(filePath, 1);

				break;

			case 6:

				filePath = ETS_TOEIC_TEST4_PATH + index + "/";

				bAllPlay = fileCheck(filePath, 1);

				break;

			case 16:

				filePath = ETS_TOEIC_TEST5_PATH + index + "/";

				// Type 16 needs 4 files, like types 3 and 4.
				bAllPlay = fileCheck(filePath, 4);

				break;

			}

			// Rows are inflated without a parent and added in index order at the end of the loop.
			layouts[i] = (RelativeLayout) inflater.inflate(R.layout.mp3_row,
					null);

			if (currentPlayIndex == i) {
				layouts[i].setBackgroundResource(R.drawable.mp3_list_row_select);
			}

			// ============================================== 파트명
			TextView tv = (TextView) layouts[i].findViewById(R.id.part_text);
			tv.setTypeface(mTypeface);
			// Example: index 0 is titled "Test 1".
			tv.setText("Test " + (index + 1));

			// ============================================== 재생
			if (bAllPlay) {

				Button btn_allListen = (Button) layouts[i]
						.findViewById(R.id.all_listen);
				// filePath is reassigned in the switch, so it is copied into a final local for the
				// listeners.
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
						// The book type passed in is forwarded to the item screen.
						goEachListening(type, index,
								((TextView) part_container.getChildAt(index)
										.findViewById(R.id.part_text))
										.getText().toString());
						setCurrentPlayBG(index, filePath2);
					}
				});

				// One-file folders get a single button: all-listen is hidden, and each-listen is
				// restyled and rebound to play the folder instead of opening the item screen.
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

				// Legacy branch: the same type switch is repeated against the OLD_ fields with the
				// same counts.
				if (YBMUtil.getPrefs(pref, "value", -1) == 1) {

					String old_filePath = null;
					// ============================================== 각각의 파일경로
					boolean old_bAllPlay = false;
					// Any type without a case leaves old_bAllPlay false, which leads to the
					// download branch.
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
						// Final copy of the legacy folder for the listeners.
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

							// Same single-button collapse for one-file legacy folders.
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

						// Neither folder is complete: the row becomes a download into the
						// current-root folder.
						Button btn_allListen = (Button) layouts[i]
								.findViewById(R.id.all_listen);
						btn_allListen.setVisibility(View.GONE);

						// =========================================== 문항별 듣기
						Button btn_eachListen = (Button) layouts[i]
								.findViewById(R.id.each_listen);
						btn_eachListen
								.setBackgroundResource(R.drawable.selector_mp3_file_down);

						// file copies the current-root filePath, so the download never lands in
						// the legacy root.
						final String file = filePath;

						btn_eachListen.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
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
					// Outside the legacy case the row is download-only.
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

			// Rows are added in index order, matching layouts[i].
			part_container.addView(layouts[i]);
		}

	}

	/**
	 * Six rows: Intro, Parts 1 to 4 and a final test, needing 17, 25, 95, 56, 39 and 1 files.
	 * Complete rows open the item screen with type 12.
	 */
	private void setTOEICStarterLCList() {

		part_container.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(this);

		url = getResources().getStringArray(R.array.ets_toeic_starter_lc_mp3_url);

		// sizes[i] is both the required count and the test for the one-button collapse.
		int[] sizes = { 17, 25, 95, 56, 39, 1 };
		String[] partName = { "Intro", "Part 1", "Part 2", "Part 3", "Part 4", "ETS FINAL TEST" };

		// The row count comes from sizes, so partName needs the same length.
		final RelativeLayout[] layouts = new RelativeLayout[sizes.length];

		boolean bAllPlay = false;

		for (int i = 0; i < layouts.length; i++) {

			final int index = i;

			// ============================================== 각각의 파일경로
			final String filePath = ETS_TOEIC_STARTER_LC_PATH + index + "/";
			
			// The current folder is tried first for every row.
			bAllPlay = fileCheck(filePath, sizes[i]);

			layouts[i] = (RelativeLayout) inflater.inflate(R.layout.mp3_row,
					null);

			if (currentPlayIndex == i) {
				layouts[i].setBackgroundResource(R.drawable.mp3_list_row_select);
			}

			// ============================================== 파트명
			TextView tv = (TextView) layouts[i].findViewById(R.id.part_text);
			tv.setTypeface(mTypeface);
			// The title comes from partName at the same index as sizes.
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
						// Type 12 identifies this book to the item screen.
						goEachListening(12, index,
								((TextView) part_container.getChildAt(index)
										.findViewById(R.id.part_text))
										.getText().toString());
						setCurrentPlayBG(index, filePath);
					}
				});

				// Only index 5 has a size of 1, so only the final-test row collapses to a single
				// all-listen button.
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
				
				// "store" equal to 1 enables the legacy lookup; any other value, or an absent key,
				// means download only.
				if (YBMUtil.getPrefs(pref, "value", -1) == 1) {

					// ============================================== 각각의 파일경로
					final String old_filePath = OLD_ETS_TOEIC_STARTER_LC_PATH + index + "/";
					
					// The legacy folder needs the same count as the current one.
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

						// Same collapse for a one-file legacy folder.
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
								// The download still targets the current-root filePath.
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

			// Added last so the row's index in part_container equals i.
			part_container.addView(layouts[i]);
		}

	}

	/**
	 * Three rows, Grammar, Vocabulary and Reading, needing 18, 18 and 14 files; complete rows open
	 * the item screen with type 13. No size is 1, and this builder has no one-button collapse.
	 */
	private void setTOEICStarterRCList() {

		part_container.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(this);
		url = getResources().getStringArray(R.array.ets_toeic_starter_rc_mp3_url);
		
		// Required counts per row, also used for the legacy check.
		int[] sizes = { 18, 18, 14 };
		String[] partName = { "Grammar", "Vocabulary", "Reading" };

		final RelativeLayout[] layouts = new RelativeLayout[sizes.length];

		boolean bAllPlay = false;

		for (int i = 0; i < layouts.length; i++) {

			final int index = i;

			// ============================================== 각각의 파일경로
			final String filePath = ETS_TOEIC_STARTER_RC_PATH + index + "/";
			
			// Current-folder check for each row.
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
						// Type 13 identifies this book to the item screen.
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
				
				// Legacy lookup only when "store" is 1.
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
								// Download into the current-root folder.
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
	 * Twelve rows: ten tests of 4 files each and two extra sets of 60 files, titled from partName.
	 * Complete rows open the item screen with type 14.
	 */
	private void setTOEICTestLCList() {

		part_container.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(this);
		
		url = getResources().getStringArray(R.array.ets_toeic_test_lc_mp3_url);
		// Rows 10 and 11 need 60 files; all other rows need 4.
		int[] sizes = { 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 60, 60 };

		// Twelve titles in the same order as sizes.
		String[] partName = { "Test 1", "Test 2", "Test 3", "Test 4", "Test 5",
				"Test 6", "Test 7", "Test 8", "Test 9", "Test 10", "미공개 문제 1", "미공개 문제 2"};

		final RelativeLayout[] layouts = new RelativeLayout[sizes.length];

		boolean bAllPlay = false;

		for (int i = 0; i < layouts.length; i++) {

			final int index = i;

			// ============================================== 각각의 파일경로
			final String filePath = ETS_TOEIC_TEST_LC_PATH + index + "/";

			// A complete current folder enables both play buttons.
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
						// Type 14 identifies this book to the item screen.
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

				// Legacy lookup only when "store" is 1.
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
								// The download targets the current-root folder.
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

	/**
	 * Four rows, Part 6, Part 7, a vocabulary row and an extra row, needing 32, 96, 11 and 5
	 * files. Complete rows open the item screen with type 18. The loop bound 4 matches fileSize
	 * and the title chain.
	 */
	private void setNewReadingPartList()
	{
		// Required counts in row order.
		int[] fileSize = {32 ,96, 11, 5};
		part_container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		url = getResources().getStringArray(R.array.ets_new_reading_mp3_url);

		for (int i = 0; i < 4; i++)
		{
			// idx is a fresh variable on each pass and is never reassigned, so the listeners can
			// capture it.
			int idx = i;
			final String filePath = ETS_TOEIC_NEW_READING_PATH + idx + "/";
			boolean isFileCheck = fileCheck(filePath, fileSize[i]); 
			RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.mp3_row, null);
			if (currentPlayIndex == idx)
				layout.setBackgroundResource(R.drawable.mp3_list_row_select);
			TextView tv = (TextView)layout.findViewById(R.id.part_text);
			tv.setTypeface(mTypeface);
			// Example: i = 1 gives "Part 7"; i = 2 and i = 3 get fixed titles.
			if (i < 2)
				tv.setText("Part " + (i+6));
			else if (i == 2)
				tv.setText("Vacabulary");
			else if (i == 3)
				tv.setText("X file");

			if (isFileCheck)
			{
				((Button)layout.findViewById(R.id.all_listen)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playerStop();
						startAllPlay(filePath);
						setCurrentPlayBG(idx, filePath);
					}
				});
				((Button)layout.findViewById(R.id.each_listen)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playerStop();
						TextView tv = (TextView)part_container.getChildAt(idx).findViewById(R.id.part_text);
						// Type 18 identifies this book to the item screen.
						goEachListening(18, idx, tv.getText().toString());
						setCurrentPlayBG(idx, filePath);
					}
				});	
			}
			else
			{
				// The preference is reopened for each incomplete row.
				SharedPreferences prefs = getSharedPreferences("store", Activity.MODE_PRIVATE);
				if (YBMUtil.getPrefs(prefs, "value", -1) == 1) {
					final String old_filePath = OLD_ETS_TOEIC_NEW_READING_PATH + idx + "/";

					// Same required count for the legacy folder.
					if (fileCheck(old_filePath,fileSize[i]) == true) {
						((Button)layout.findViewById(R.id.all_listen)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								playerStop();
								startAllPlay(old_filePath);
								setCurrentPlayBG(idx, old_filePath);
							}
						});
						((Button)layout.findViewById(R.id.each_listen)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								playerStop();
								TextView tv = (TextView)part_container.getChildAt(idx).findViewById(R.id.part_text);
								goEachListening(18, idx, tv.getText().toString());
								setCurrentPlayBG(idx, old_filePath);
							}
						});

					}
					else
					{
						// Neither folder is complete: hide all-listen and turn each-listen into a
						// download.
						Button new_allBtn = ((Button)layout.findViewById(R.id.all_listen));
						new_allBtn.setVisibility(View.GONE);

						Button new_eachBtn = ((Button)layout.findViewById(R.id.each_listen));
						new_eachBtn.setBackgroundResource(R.drawable.selector_mp3_file_down);
						new_eachBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Downloads url[idx] into the current-root folder.
								showDownloadDialog(url[idx], filePath, "temp.zip");
							}
						});
					}
				}
				else {
					((Button) layout.findViewById(R.id.all_listen)).setVisibility(View.GONE);

					Button new_eachBtn = ((Button) layout.findViewById(R.id.each_listen));
					new_eachBtn.setBackgroundResource(R.drawable.selector_mp3_file_down);
					new_eachBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showDownloadDialog(url[idx], filePath, "temp.zip");
						}
					});
				}

			}

			part_container.addView(layout);
		}
	}

	/**
	 * Six rows: an accent-comparison row, Parts 1 to 4 and a final test, needing 6, 55, 71, 44, 52
	 * and 60 files. Complete rows open the item screen with type 17.
	 */
	private void setNewListeningPartList()
	{
		part_container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		url = getResources().getStringArray(R.array.ets_new_listening_mp3_url);
		// Required counts in row order; the loop bound 6 matches.
		int[] fileSize = {6, 55, 71, 44, 52, 60};
		for (int i = 0; i < 6; i++)
		{
			int idx = i;
			final String filePath = ETS_TOEIC_NEW_LISTENING_PATH + idx + "/"; 
			boolean isFileCheck = fileCheck(filePath, fileSize[i]);
			RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.mp3_row, null);
			if (currentPlayIndex == idx)
				layout.setBackgroundResource(R.drawable.mp3_list_row_select);
			TextView tv = (TextView)layout.findViewById(R.id.part_text);
			tv.setTypeface(mTypeface);
			// i = 0 and i = 5 get fixed titles, and 1 to 4 become "Part i".
			if (i == 0)
				tv.setText("American vs. British");
			else if (i > 0 && i != 5)
				tv.setText("Part " + (i));
			else
				tv.setText("ETS Final Test");
			if (isFileCheck)
			{
				((Button)layout.findViewById(R.id.all_listen)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playerStop();
						startAllPlay(filePath);
						setCurrentPlayBG(idx, filePath);
					}
				});
				((Button)layout.findViewById(R.id.each_listen)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playerStop();
						TextView tv = (TextView)part_container.getChildAt(idx).findViewById(R.id.part_text);
						// Type 17 identifies this book to the item screen.
						goEachListening(17, idx, tv.getText().toString());
						setCurrentPlayBG(idx, filePath);						
					}
				});
			}
			else
			{
				// Legacy lookup only when "store" is 1.
				SharedPreferences prefs = getSharedPreferences("store", Activity.MODE_PRIVATE);
				if (YBMUtil.getPrefs(prefs, "value", -1) == 1) {
					final String old_filePath = OLD_ETS_TOEIC_NEW_LISTENING_PATH + idx + "/";

					if (fileCheck(old_filePath,fileSize[i]) == true) {
						((Button)layout.findViewById(R.id.all_listen)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								playerStop();
								startAllPlay(old_filePath);
								setCurrentPlayBG(idx, old_filePath);
							}
						});
						((Button)layout.findViewById(R.id.each_listen)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								playerStop();
								TextView tv = (TextView)part_container.getChildAt(idx).findViewById(R.id.part_text);
								goEachListening(17, idx, tv.getText().toString());
								setCurrentPlayBG(idx, old_filePath);
							}
						});

					}
					else
					{
						Button new_allBtn = ((Button)layout.findViewById(R.id.all_listen));
						new_allBtn.setVisibility(View.GONE);

						Button new_eachBtn = ((Button)layout.findViewById(R.id.each_listen));
						new_eachBtn.setBackgroundResource(R.drawable.selector_mp3_file_down);
						new_eachBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Download into the current-root folder.
								showDownloadDialog(url[idx], filePath, "temp.zip");
							}
						});

					}
				}
				else {
					((Button) layout.findViewById(R.id.all_listen)).setVisibility(View.GONE);
					Button new_eachBtn = ((Button) layout.findViewById(R.id.each_listen));
					new_eachBtn.setBackgroundResource(R.drawable.selector_mp3_file_down);
					new_eachBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showDownloadDialog(url[idx], filePath, "temp.zip");
						}
					});
				}
			}
			part_container.addView(layout);
		}
	}	

	/**
	 * Five "Test n" rows of 60 files each; complete rows open the item screen with type 19.
	 */
	private void setNewLcRcPartList()
	{
		part_container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		url = getResources().getStringArray(R.array.ets_new_lc_rc_mp3_url);
		// Every test folder needs 60 files.
		int[] fileSize = {60, 60, 60, 60, 60};
		for (int i = 0; i < 5; i++)
		{
			int idx = i;
			final String filePath = ETS_TOEIC_NEW_LC_RC_PATH + idx + "/"; 
			boolean isFileCheck = fileCheck(filePath, fileSize[i]);
			RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.mp3_row, null);
			if (currentPlayIndex == idx)
				layout.setBackgroundResource(R.drawable.mp3_list_row_select);
			
			TextView tv = (TextView)layout.findViewById(R.id.part_text);
			tv.setTypeface(mTypeface);
			// Example: idx 4 is titled "Test 5".
			tv.setText("Test " + (idx + 1));
			if (isFileCheck)
			{
				((Button)layout.findViewById(R.id.all_listen)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playerStop();
						startAllPlay(filePath);
						setCurrentPlayBG(idx, filePath);
					}
				});
				((Button)layout.findViewById(R.id.each_listen)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playerStop();
						TextView tv = (TextView)part_container.getChildAt(idx).findViewById(R.id.part_text);
						// Type 19 identifies this book to the item screen.
						goEachListening(19, idx, tv.getText().toString());
						setCurrentPlayBG(idx, filePath);
					}
				});				
			}
			else
			{
				SharedPreferences prefs = getSharedPreferences("store", Activity.MODE_PRIVATE);
				if (YBMUtil.getPrefs(prefs, "value", -1) == 1) {
					final String old_filePath = OLD_ETS_TOEIC_NEW_LC_RC_PATH + idx + "/";

					if (fileCheck(old_filePath,fileSize[i]) == true) {
						((Button)layout.findViewById(R.id.all_listen)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								playerStop();
								startAllPlay(old_filePath);
								setCurrentPlayBG(idx, old_filePath);
							}
						});
						((Button)layout.findViewById(R.id.each_listen)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								playerStop();
								TextView tv = (TextView)part_container.getChildAt(idx).findViewById(R.id.part_text);
								goEachListening(19, idx, tv.getText().toString());
								setCurrentPlayBG(idx, old_filePath);
							}
						});

					}
					else
					{
						Button new_allBtn = ((Button)layout.findViewById(R.id.all_listen));
						new_allBtn.setVisibility(View.GONE);
						Button new_eachBtn = ((Button)layout.findViewById(R.id.each_listen));
						new_eachBtn.setBackgroundResource(R.drawable.selector_mp3_file_down);
						new_eachBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Download into the current-root folder even when the legacy
								// lookup ran.
								showDownloadDialog(url[idx], filePath, "temp.zip");
							}
						});
					}
				}

				else
				{
					((Button)layout.findViewById(R.id.all_listen)).setVisibility(View.GONE);
					Button new_eachBtn = ((Button)layout.findViewById(R.id.each_listen));
					new_eachBtn.setBackgroundResource(R.drawable.selector_mp3_file_down);
					new_eachBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showDownloadDialog(url[idx], filePath, "temp.zip");
						}
					});
				}
			}
			part_container.addView(layout);
		}
	}

	/**
	 * Ten test rows of 60 files each, titled from titles[]; complete rows open the item screen
	 * with type 20.
	 */
	private void setPart1234List()
	{
		part_container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		url = getResources().getStringArray(R.array.ets_part1234_mp3_url);
		// One count per test row.
		int[] fileSize = {60, 60, 60, 60, 60, 60, 60, 60, 60, 60};
		String[] titles = {"Test 1", "Test 2", "Test 3", "Test 4", "Test 5", "Test 6", "Test 7", "Test 8", "Test 9", "Test 10"};
		// The bound comes from fileSize, so titles needs at least as many entries.
		for (int i = 0, max = fileSize.length; i < max; i++)
		{
			int idx = i;
			final String filePath = ETS_TOEIC_PART1234_PATH + idx + "/";
			boolean isFileCheck = fileCheck(filePath, fileSize[i]);
			RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.mp3_row, null);
			if (currentPlayIndex == idx)
				layout.setBackgroundResource(R.drawable.mp3_list_row_select);
			TextView tv = (TextView)layout.findViewById(R.id.part_text);
			tv.setTypeface(mTypeface);
			tv.setText(titles[i]);
			if (isFileCheck)
			{
				((Button)layout.findViewById(R.id.all_listen)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playerStop();
						startAllPlay(filePath);
						setCurrentPlayBG(idx, filePath);
					}
				});
				((Button)layout.findViewById(R.id.each_listen)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playerStop();
						TextView tv = (TextView)part_container.getChildAt(idx).findViewById(R.id.part_text);
						// Type 20 identifies this book to the item screen.
						goEachListening(20, idx, tv.getText().toString());
						setCurrentPlayBG(idx, filePath);
					}
				});				
			}
			else
			{
				SharedPreferences prefs = getSharedPreferences("store", Activity.MODE_PRIVATE);
				if (YBMUtil.getPrefs(prefs, "value", -1) == 1) {
					final String old_filePath = OLD_ETS_TOEIC_PART1234_PATH + idx + "/";

					if (fileCheck(old_filePath,fileSize[i]) == true) {
						((Button)layout.findViewById(R.id.all_listen)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								playerStop();
								startAllPlay(old_filePath);
								setCurrentPlayBG(idx, old_filePath);
							}
						});
						((Button)layout.findViewById(R.id.each_listen)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								playerStop();
								TextView tv = (TextView)part_container.getChildAt(idx).findViewById(R.id.part_text);
								goEachListening(20, idx, tv.getText().toString());
								setCurrentPlayBG(idx, old_filePath);
							}
						});

					}
					else
					{
						Button new_allBtn = ((Button)layout.findViewById(R.id.all_listen));
						new_allBtn.setVisibility(View.GONE);
						Button new_eachBtn = ((Button)layout.findViewById(R.id.each_listen));
						new_eachBtn.setBackgroundResource(R.drawable.selector_mp3_file_down);
						new_eachBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Neither folder complete: download into the current root.
								showDownloadDialog(url[idx], filePath, "temp.zip");
							}
						});
					}
				}

				else
				{
					((Button)layout.findViewById(R.id.all_listen)).setVisibility(View.GONE);
					Button new_eachBtn = ((Button)layout.findViewById(R.id.each_listen));
					new_eachBtn.setBackgroundResource(R.drawable.selector_mp3_file_down);
					new_eachBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showDownloadDialog(url[idx], filePath, "temp.zip");
						}
					});
				}
			}
			part_container.addView(layout);
		}
	}	

	/**
	 * Ten test rows needing 10 to 13 files each; for example, Tests 3 and 4 need 13. Complete rows
	 * open the item screen with type 22.
	 */
	private void setPart7List()
	{
		part_container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		url = getResources().getStringArray(R.array.ets_part7_mp3_url);
		// Per-test required counts, also used for the legacy check.
		int[] fileSize = {12, 11, 13, 13, 12, 10, 12, 11, 10, 12};
		String[] titles = {"Test 1", "Test 2", "Test 3", "Test 4", "Test 5", "Test 6", "Test 7", "Test 8", "Test 9", "Test 10"};
		for (int i = 0, max = fileSize.length; i < max; i++)
		{
			int idx = i;
			final String filePath = ETS_TOEIC_PART7_PATH + idx + "/";
			boolean isFileCheck = fileCheck(filePath, fileSize[i]);
			RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.mp3_row, null);
			if (currentPlayIndex == idx)
				layout.setBackgroundResource(R.drawable.mp3_list_row_select);
			TextView tv = (TextView)layout.findViewById(R.id.part_text);
			tv.setTypeface(mTypeface);
			tv.setText(titles[i]);
			if (isFileCheck)
			{
				((Button)layout.findViewById(R.id.all_listen)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playerStop();
						startAllPlay(filePath);
						setCurrentPlayBG(idx, filePath);
					}
				});
				((Button)layout.findViewById(R.id.each_listen)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playerStop();
						TextView tv = (TextView)part_container.getChildAt(idx).findViewById(R.id.part_text);
						// Type 22 identifies this book to the item screen.
						goEachListening(22, idx, tv.getText().toString());
						setCurrentPlayBG(idx, filePath);
					}
				});				
			}
			else
			{
				SharedPreferences prefs = getSharedPreferences("store", Activity.MODE_PRIVATE);
				if (YBMUtil.getPrefs(prefs, "value", -1) == 1) {
					final String old_filePath = OLD_ETS_TOEIC_PART7_PATH + idx + "/";

					if (fileCheck(old_filePath,fileSize[i]) == true) {
						((Button)layout.findViewById(R.id.all_listen)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								playerStop();
								startAllPlay(old_filePath);
								setCurrentPlayBG(idx, old_filePath);
							}
						});
						((Button)layout.findViewById(R.id.each_listen)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								playerStop();
								TextView tv = (TextView)part_container.getChildAt(idx).findViewById(R.id.part_text);
								goEachListening(22, idx, tv.getText().toString());
								setCurrentPlayBG(idx, old_filePath);
							}
						});
					}
					else
					{
						Button new_allBtn = ((Button)layout.findViewById(R.id.all_listen));
						new_allBtn.setVisibility(View.GONE);
						Button new_eachBtn = ((Button)layout.findViewById(R.id.each_listen));
						new_eachBtn.setBackgroundResource(R.drawable.selector_mp3_file_down);
						new_eachBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showDownloadDialog(url[idx], filePath, "temp.zip");
							}
						});
					}
				}
				else
				{
					((Button)layout.findViewById(R.id.all_listen)).setVisibility(View.GONE);
					Button new_eachBtn = ((Button)layout.findViewById(R.id.each_listen));
					new_eachBtn.setBackgroundResource(R.drawable.selector_mp3_file_down);
					new_eachBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showDownloadDialog(url[idx], filePath, "temp.zip");
						}
					});
				}
			}
			part_container.addView(layout);
		}
	}
	
	
	/**
	 * TOEIC 600+ 리스트를 구성한다
	 */
	private void setTOEIC600PlusList(){
		// Six rows: a pre-study row, Parts 1 to 4 and a final test, needing 5, 13, 49, 25, 25 and
		// 2 files. Complete rows open the item screen with type 23. Any part whose count is 1
		// would collapse to a single all-listen button.
		part_container.removeAllViews();
		
		LayoutInflater inflater = LayoutInflater.from(this);
		
		url = getResources().getStringArray(R.array.ets_600plus_mp3_url);
		
		
		// Required counts in row order; the loop bound is this array's length.
		int[] totalCount = {5, 13, 49, 25, 25, 2};
		String[] title = {"Basic Pre-Study", "Part 1", "Part 2", "Part 3", "Part 4", "Final Test"};
		
		for(int index=0;index<totalCount.length;index++){
			
			final int ndx = index;
						
			/* 파일경로 */
			final String filePath = ETS_TOEIC_600_PLUS_PATH+ndx+"/";
						
			/* 파일체크(파일 전체가 있으면 버튼, 일부만 있으면 다운로드 출력) */
			boolean fileCheck = fileCheck(filePath, totalCount[ndx]);
			
			RelativeLayout newRow = (RelativeLayout) inflater.inflate(R.layout.mp3_row, null);		
			
			/* 플레이중인 파트 */
			if(currentPlayIndex == ndx){
				newRow.setBackgroundResource(R.drawable.mp3_list_row_select);
			}
					
			
			TextView titleText = (TextView) newRow.findViewById(R.id.part_text);
			titleText.setTypeface(mTypeface);
			titleText.setText(title[ndx]);
			
			
			// Full current folder: all-listen and each-listen both act on filePath.
			if(fileCheck == true){
				/* 버튼 */
				Button allListenBtn = (Button) newRow.findViewById(R.id.all_listen);
				allListenBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {	
						
						/* 재생 중단 */
						playerStop();
						
						/* 전체듣기 */
						startAllPlay(filePath);

						/* 플레이중인 파트  */
						setCurrentPlayBG(ndx, filePath);					
						
					}
				});
				
				Button eachListenBtn = (Button) newRow.findViewById(R.id.each_listen);
				eachListenBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						/* 재생 중단 */
						playerStop();
						
						/* 개별듣기 페이지로 이동 */
						goEachListening(23, ndx, ((TextView) part_container.getChildAt(ndx).findViewById(R.id.part_text)).getText().toString());
						
						/* 플레이중인 파트  */
						setCurrentPlayBG(ndx, filePath);
						
					}
				});
				
				
				/* 파일이 하나인 파트는 전체, 개별듣기가 하나의 동일한 기능으로 수행 */
				if(totalCount[ndx] == 1){
					// The one-button collapse applies only to parts whose count is 1.
					allListenBtn.setVisibility(View.GONE);
					
					Button sumAllListenBtn = (Button) newRow.findViewById(R.id.each_listen);
					sumAllListenBtn.setBackgroundResource(R.drawable.selector_mp3_all_listen);
					sumAllListenBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							/* 재생 중단 */
							playerStop();
							
							/* 전체듣기 */
							startAllPlay(filePath);
							
							/* 플레이중인 파트  */
							setCurrentPlayBG(ndx, filePath);
							
						}
					});
				}
				
			}else{				
				// Legacy branch, entered only when "store" equals 1.
				if(YBMUtil.getPrefs(getSharedPreferences("store", MODE_PRIVATE), "value", -1) == 1){
					
					// Legacy folder for this part, checked with the same count.
					final String old_filePath = OLD_ETS_TOEIC_600_PLUS_PATH+ndx+"/";
					
					if(fileCheck(old_filePath, totalCount[ndx])){
						
						
						
						/* 버튼 */
						Button allListenBtn = (Button) newRow.findViewById(R.id.all_listen);
						allListenBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {	
								
								/* 재생 중단 */
								playerStop();
								
								/* 전체듣기 */
								startAllPlay(old_filePath);

								/* 플레이중인 파트  */
								setCurrentPlayBG(ndx, old_filePath);					
								
							}
						});
						
						Button eachListenBtn = (Button) newRow.findViewById(R.id.each_listen);
						eachListenBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								/* 재생 중단 */
								playerStop();
								
								/* 개별듣기 페이지로 이동 */
								goEachListening(23, ndx, ((TextView) part_container.getChildAt(ndx).findViewById(R.id.part_text)).getText().toString());
								
								/* 플레이중인 파트  */
								setCurrentPlayBG(ndx, old_filePath);
								
							}
						});
						
						
						/* 파일이 하나인 파트는 전체, 개별듣기가 하나의 동일한 기능으로 수행 */
						if(totalCount[ndx] == 1){
							allListenBtn.setVisibility(View.GONE);
							
							Button sumAllListenBtn = (Button) newRow.findViewById(R.id.each_listen);
							sumAllListenBtn.setBackgroundResource(R.drawable.selector_mp3_all_listen);
							sumAllListenBtn.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									/* 재생 중단 */
									playerStop();
									
									/* 전체듣기 */
									startAllPlay(old_filePath);
									
									/* 플레이중인 파트  */
									setCurrentPlayBG(ndx, old_filePath);
									
								}
							});
						}
						
						
					}else{
						/* 버튼 */
						Button allListenBtn = (Button) newRow.findViewById(R.id.all_listen);
						allListenBtn.setVisibility(View.GONE);
						
						Button eachListenBtn = (Button) newRow.findViewById(R.id.each_listen);
						eachListenBtn.setBackgroundResource(R.drawable.selector_mp3_file_down);
						eachListenBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The download lands in the current-root folder.
								showDownloadDialog(url[ndx], filePath, "temp.zip");
							}
						});

						
						
					}
					
				}else{
					Button allListenBtn = (Button) newRow.findViewById(R.id.all_listen);
					allListenBtn.setVisibility(View.GONE);
					
					Button eachListenBtn = (Button) newRow.findViewById(R.id.each_listen);
					eachListenBtn.setBackgroundResource(R.drawable.selector_mp3_file_down);
					eachListenBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showDownloadDialog(url[ndx], filePath, "temp.zip");
						}
					});

				}
				
			}
			
			part_container.addView(newRow);
			
		}
		
	}



	/**
	 * TOEIC 750+ 리스트를 구성한다
	 */
	private void setTOEIC750PlusList(){
		// Five rows, Parts 1 to 4 and a final test, needing 13, 29, 21, 21 and 2 files; complete
		// rows open the item screen with type 24.
		part_container.removeAllViews();
		
		LayoutInflater inflater = LayoutInflater.from(this);
		
		url = getResources().getStringArray(R.array.ets_750plus_mp3_url);
		
	
		// Required counts in row order.
		int[] totalCount = {13, 29, 21, 21, 2};
		String[] title = {"Part 1", "Part 2", "Part 3", "Part 4", "Final Test"};
		
		for(int index=0;index<totalCount.length;index++){
			
			final int ndx = index;
						
			/* 파일경로 */
			final String filePath = ETS_TOEIC_750_PLUS_PATH+ndx+"/";
						
			/* 파일체크(파일 전체가 있으면 버튼, 일부만 있으면 다운로드 출력) */
			boolean fileCheck = fileCheck(filePath, totalCount[ndx]);
			
			RelativeLayout newRow = (RelativeLayout) inflater.inflate(R.layout.mp3_row, null);		
			
			/* 플레이중인 파트 */
			if(currentPlayIndex == ndx){
				newRow.setBackgroundResource(R.drawable.mp3_list_row_select);
			}
					
			
			TextView titleText = (TextView) newRow.findViewById(R.id.part_text);
			titleText.setTypeface(mTypeface);
			titleText.setText(title[ndx]);
			
			
			if(fileCheck == true){
				/* 버튼 */
				Button allListenBtn = (Button) newRow.findViewById(R.id.all_listen);
				allListenBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {	
						
						/* 재생 중단 */
						playerStop();
						
						/* 전체듣기 */
						startAllPlay(filePath);

						/* 플레이중인 파트  */
						setCurrentPlayBG(ndx, filePath);					
						
					}
				});
				
				Button eachListenBtn = (Button) newRow.findViewById(R.id.each_listen);
				eachListenBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						/* 재생 중단 */
						playerStop();
						
						/* 개별듣기 페이지로 이동 */
						goEachListening(24, ndx, ((TextView) part_container.getChildAt(ndx).findViewById(R.id.part_text)).getText().toString());
						
						/* 플레이중인 파트  */
						setCurrentPlayBG(ndx, filePath);
						
					}
				});
				
				
				/* 파일이 하나인 파트는 전체, 개별듣기가 하나의 동일한 기능으로 수행 */
				if(totalCount[ndx] == 1){
					allListenBtn.setVisibility(View.GONE);
					
					Button sumAllListenBtn = (Button) newRow.findViewById(R.id.each_listen);
					sumAllListenBtn.setBackgroundResource(R.drawable.selector_mp3_all_listen);
					sumAllListenBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							/* 재생 중단 */
							playerStop();
							
							/* 전체듣기 */
							startAllPlay(filePath);
							
							/* 플레이중인 파트  */
							setCurrentPlayBG(ndx, filePath);
							
						}
					});
				}
				
			}else{
				
				// Legacy lookup only when "store" is 1.
				if(YBMUtil.getPrefs(getSharedPreferences("store", MODE_PRIVATE), "value", -1) == 1){
					
					final String old_filePath = OLD_ETS_TOEIC_750_PLUS_PATH+ndx+"/";
					
					if(fileCheck(old_filePath, totalCount[ndx])){
				
					
						/* 버튼 */
						Button allListenBtn = (Button) newRow.findViewById(R.id.all_listen);
						allListenBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {	
								
								/* 재생 중단 */
								playerStop();
								
								/* 전체듣기 */
								startAllPlay(old_filePath);

								/* 플레이중인 파트  */
								setCurrentPlayBG(ndx, old_filePath);					
								
							}
						});
						
						Button eachListenBtn = (Button) newRow.findViewById(R.id.each_listen);
						eachListenBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								/* 재생 중단 */
								playerStop();
								
								/* 개별듣기 페이지로 이동 */
								goEachListening(24, ndx, ((TextView) part_container.getChildAt(ndx).findViewById(R.id.part_text)).getText().toString());
								
								/* 플레이중인 파트  */
								setCurrentPlayBG(ndx, old_filePath);
								
							}
						});
						
						
						/* 파일이 하나인 파트는 전체, 개별듣기가 하나의 동일한 기능으로 수행 */
						if(totalCount[ndx] == 1){
							allListenBtn.setVisibility(View.GONE);
							
							Button sumAllListenBtn = (Button) newRow.findViewById(R.id.each_listen);
							sumAllListenBtn.setBackgroundResource(R.drawable.selector_mp3_all_listen);
							sumAllListenBtn.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									/* 재생 중단 */
									playerStop();
									
									/* 전체듣기 */
									startAllPlay(old_filePath);
									
									/* 플레이중인 파트  */
									setCurrentPlayBG(ndx, old_filePath);
									
								}
							});
						}
						
						
					}else{
						/* 버튼 */
						Button allListenBtn = (Button) newRow.findViewById(R.id.all_listen);
						allListenBtn.setVisibility(View.GONE);
						
						Button eachListenBtn = (Button) newRow.findViewById(R.id.each_listen);
						eachListenBtn.setBackgroundResource(R.drawable.selector_mp3_file_down);
						eachListenBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Download into the current-root folder.
								showDownloadDialog(url[ndx], filePath, "temp.zip");
							}
						});

								
					}
					
				}else{
					Button allListenBtn = (Button) newRow.findViewById(R.id.all_listen);
					allListenBtn.setVisibility(View.GONE);
					
					Button eachListenBtn = (Button) newRow.findViewById(R.id.each_listen);
					eachListenBtn.setBackgroundResource(R.drawable.selector_mp3_file_down);
					eachListenBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showDownloadDialog(url[ndx], filePath, "temp.zip");
						}
					});

				}
				
			}
			
			part_container.addView(newRow);
			
		}
		
	}

	/**
	 * 새로운 토익 가이드 리스트를 구성한다
	 */
	private void setNewToeicGuideList(){
		// Four rows, Parts 1 to 4, needing 6, 25, 13 and 10 files; complete rows open the item
		// screen with type 27.
		part_container.removeAllViews();
		
		LayoutInflater inflater = LayoutInflater.from(this);
		
		url = getResources().getStringArray(R.array.ets_new_toeic_guide_mp3_url);
		
	
		// Required counts per part.
		int[] totalCount = {6, 25, 13, 10};
		String[] title = {"Part 1", "Part 2", "Part 3", "Part 4"};
		
		for(int index=0;index<totalCount.length;index++){
			
			final int ndx = index;
						
			/* 파일경로 */
			final String filePath = ETS_NEW_TOEIC_GUIDE_PATH+ndx+"/";
						
			/* 파일체크(파일 전체가 있으면 버튼, 일부만 있으면 다운로드 출력) */
			boolean fileCheck = fileCheck(filePath, totalCount[ndx]);
			
			RelativeLayout newRow = (RelativeLayout) inflater.inflate(R.layout.mp3_row, null);		
			
			/* 플레이중인 파트 */
			if(currentPlayIndex == ndx){
				newRow.setBackgroundResource(R.drawable.mp3_list_row_select);
			}
					
			
			TextView titleText = (TextView) newRow.findViewById(R.id.part_text);
			titleText.setTypeface(mTypeface);
			titleText.setText(title[ndx]);
			
			
			if(fileCheck == true){
				/* 버튼 */
				Button allListenBtn = (Button) newRow.findViewById(R.id.all_listen);
				allListenBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {	
						
						/* 재생 중단 */
						playerStop();
						
						/* 전체듣기 */
						startAllPlay(filePath);

						/* 플레이중인 파트  */
						setCurrentPlayBG(ndx, filePath);					
						
					}
				});
				
				Button eachListenBtn = (Button) newRow.findViewById(R.id.each_listen);
				eachListenBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						/* 재생 중단 */
						playerStop();
						
						/* 개별듣기 페이지로 이동 */
						goEachListening(27, ndx, ((TextView) part_container.getChildAt(ndx).findViewById(R.id.part_text)).getText().toString());
						
						/* 플레이중인 파트  */
						setCurrentPlayBG(ndx, filePath);
						
					}
				});
				
				
				/* 파일이 하나인 파트는 전체, 개별듣기가 하나의 동일한 기능으로 수행 */
				if(totalCount[ndx] == 1){
					allListenBtn.setVisibility(View.GONE);
					
					Button sumAllListenBtn = (Button) newRow.findViewById(R.id.each_listen);
					sumAllListenBtn.setBackgroundResource(R.drawable.selector_mp3_all_listen);
					sumAllListenBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							/* 재생 중단 */
							playerStop();
							
							/* 전체듣기 */
							startAllPlay(filePath);
							
							/* 플레이중인 파트  */
							setCurrentPlayBG(ndx, filePath);
							
						}
					});
				}
				
			}else{
				
				// Legacy lookup only when "store" is 1.
				if(YBMUtil.getPrefs(getSharedPreferences("store", MODE_PRIVATE), "value", -1) == 1){
					
					final String old_filePath = OLD_ETS_NEW_TOEIC_GUIDE_PATH+ndx+"/";
					
					if(fileCheck(old_filePath, totalCount[ndx])){
				
					
						/* 버튼 */
						Button allListenBtn = (Button) newRow.findViewById(R.id.all_listen);
						allListenBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {	
								
								/* 재생 중단 */
								playerStop();
								
								/* 전체듣기 */
								startAllPlay(old_filePath);

								/* 플레이중인 파트  */
								setCurrentPlayBG(ndx, old_filePath);					
								
							}
						});
						
						Button eachListenBtn = (Button) newRow.findViewById(R.id.each_listen);
						eachListenBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								/* 재생 중단 */
								playerStop();
								
								/* 개별듣기 페이지로 이동 */
								goEachListening(27, ndx, ((TextView) part_container.getChildAt(ndx).findViewById(R.id.part_text)).getText().toString());
								
								/* 플레이중인 파트  */
								setCurrentPlayBG(ndx, old_filePath);
								
							}
						});
						
						
						/* 파일이 하나인 파트는 전체, 개별듣기가 하나의 동일한 기능으로 수행 */
						if(totalCount[ndx] == 1){
							allListenBtn.setVisibility(View.GONE);
							
							Button sumAllListenBtn = (Button) newRow.findViewById(R.id.each_listen);
							sumAllListenBtn.setBackgroundResource(R.drawable.selector_mp3_all_listen);
							sumAllListenBtn.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									/* 재생 중단 */
									playerStop();
									
									/* 전체듣기 */
									startAllPlay(old_filePath);
									
									/* 플레이중인 파트  */
									setCurrentPlayBG(ndx, old_filePath);
									
								}
							});
						}
						
						
					}else{
						/* 버튼 */
						Button allListenBtn = (Button) newRow.findViewById(R.id.all_listen);
						allListenBtn.setVisibility(View.GONE);
						
						Button eachListenBtn = (Button) newRow.findViewById(R.id.each_listen);
						eachListenBtn.setBackgroundResource(R.drawable.selector_mp3_file_down);
						eachListenBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Download into the current-root folder.
								showDownloadDialog(url[ndx], filePath, "temp.zip");
							}
						});

								
					}
					
				}else{
					Button allListenBtn = (Button) newRow.findViewById(R.id.all_listen);
					allListenBtn.setVisibility(View.GONE);
					
					Button eachListenBtn = (Button) newRow.findViewById(R.id.each_listen);
					eachListenBtn.setBackgroundResource(R.drawable.selector_mp3_file_down);
					eachListenBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showDownloadDialog(url[ndx], filePath, "temp.zip");
						}
					});

				}
				
			}
			
			part_container.addView(newRow);
			
		}
		
	}	

	   
	/**
	 * 새로운 토익 실전 LC 리스트
	 */
	private void setNewToeicRealLcList(){
		// Five test rows of 54 files each; complete rows open the item screen with type 29.
		part_container.removeAllViews();
		
		LayoutInflater inflater = LayoutInflater.from(this);
		
		// Replaces the array setList loaded, so the rows download from
		// R.array.ets_new_toeic_real_lc_mp3_url.
		url = getResources().getStringArray(R.array.ets_new_toeic_real_lc_mp3_url);
		
	
		// Every test folder needs 54 files.
		int[] totalCount = {54, 54, 54, 54, 54};
		String[] title = {"TEST 1", "TEST 2", "TEST 3", "TEST 4", "TEST 5"};
		
		for(int index=0;index<totalCount.length;index++){
			
			final int ndx = index;
						
			/* 파일경로 */
			final String filePath = ETS_NEW_TOEIC_REAL_LC_PATH+ndx+"/";
						
			/* 파일체크(파일 전체가 있으면 버튼, 일부만 있으면 다운로드 출력) */
			boolean fileCheck = fileCheck(filePath, totalCount[ndx]);
			
			RelativeLayout newRow = (RelativeLayout) inflater.inflate(R.layout.mp3_row, null);		
			
			/* 플레이중인 파트 */
			if(currentPlayIndex == ndx){
				newRow.setBackgroundResource(R.drawable.mp3_list_row_select);
			}
					
			
			TextView titleText = (TextView) newRow.findViewById(R.id.part_text);
			titleText.setTypeface(mTypeface);
			titleText.setText(title[ndx]);
			
			
			if(fileCheck == true){
				/* 버튼 */
				Button allListenBtn = (Button) newRow.findViewById(R.id.all_listen);
				allListenBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {	
						
						/* 재생 중단 */
						playerStop();
						
						/* 전체듣기 */
						startAllPlay(filePath);

						/* 플레이중인 파트  */
						setCurrentPlayBG(ndx, filePath);					
						
					}
				});
				
				Button eachListenBtn = (Button) newRow.findViewById(R.id.each_listen);
				eachListenBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						/* 재생 중단 */
						playerStop();
						
						/* 개별듣기 페이지로 이동 */
						goEachListening(29, ndx, ((TextView) part_container.getChildAt(ndx).findViewById(R.id.part_text)).getText().toString());
						
						/* 플레이중인 파트  */
						setCurrentPlayBG(ndx, filePath);
						
					}
				});
				
				
				/* 파일이 하나인 파트는 전체, 개별듣기가 하나의 동일한 기능으로 수행 */
				if(totalCount[ndx] == 1){
					allListenBtn.setVisibility(View.GONE);
					
					Button sumAllListenBtn = (Button) newRow.findViewById(R.id.each_listen);
					sumAllListenBtn.setBackgroundResource(R.drawable.selector_mp3_all_listen);
					sumAllListenBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							/* 재생 중단 */
							playerStop();
							
							/* 전체듣기 */
							startAllPlay(filePath);
							
							/* 플레이중인 파트  */
							setCurrentPlayBG(ndx, filePath);
							
						}
					});
				}
				
			}else{
				
				// Legacy lookup only when "store" is 1.
				if(YBMUtil.getPrefs(getSharedPreferences("store", MODE_PRIVATE), "value", -1) == 1){
					
					final String old_filePath = OLD_ETS_NEW_TOEIC_REAL_LC_PATH+ndx+"/";
					
					if(fileCheck(old_filePath, totalCount[ndx])){
				
					
						/* 버튼 */
						Button allListenBtn = (Button) newRow.findViewById(R.id.all_listen);
						allListenBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {	
								
								/* 재생 중단 */
								playerStop();
								
								/* 전체듣기 */
								startAllPlay(old_filePath);

								/* 플레이중인 파트  */
								setCurrentPlayBG(ndx, old_filePath);					
								
							}
						});
						
						Button eachListenBtn = (Button) newRow.findViewById(R.id.each_listen);
						eachListenBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								/* 재생 중단 */
								playerStop();
								
								/* 개별듣기 페이지로 이동 */
								goEachListening(29, ndx, ((TextView) part_container.getChildAt(ndx).findViewById(R.id.part_text)).getText().toString());
								
								/* 플레이중인 파트  */
								setCurrentPlayBG(ndx, old_filePath);
								
							}
						});
						
						
						/* 파일이 하나인 파트는 전체, 개별듣기가 하나의 동일한 기능으로 수행 */
						if(totalCount[ndx] == 1){
							allListenBtn.setVisibility(View.GONE);
							
							Button sumAllListenBtn = (Button) newRow.findViewById(R.id.each_listen);
							sumAllListenBtn.setBackgroundResource(R.drawable.selector_mp3_all_listen);
							sumAllListenBtn.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									/* 재생 중단 */
									playerStop();
									
									/* 전체듣기 */
									startAllPlay(old_filePath);
									
									/* 플레이중인 파트  */
									setCurrentPlayBG(ndx, old_filePath);
									
								}
							});
						}
						
						
					}else{
						/* 버튼 */
						Button allListenBtn = (Button) newRow.findViewById(R.id.all_listen);
						allListenBtn.setVisibility(View.GONE);
						
						Button eachListenBtn = (Button) newRow.findViewById(R.id.each_listen);
						eachListenBtn.setBackgroundResource(R.drawable.selector_mp3_file_down);
						eachListenBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								showDownloadDialog(url[ndx], filePath, "temp.zip");
							}
						});

								
					}
					
				}else{
					Button allListenBtn = (Button) newRow.findViewById(R.id.all_listen);
					allListenBtn.setVisibility(View.GONE);
					
					Button eachListenBtn = (Button) newRow.findViewById(R.id.each_listen);
					eachListenBtn.setBackgroundResource(R.drawable.selector_mp3_file_down);
					eachListenBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showDownloadDialog(url[ndx], filePath, "temp.zip");
						}
					});

				}
				
			}
			
			part_container.addView(newRow);
			
		}
		
	}

	/**
	 * A single row needing 18 files; a complete row opens the item screen with type 32. With one
	 * row, the only index is 0.
	 */
	private void setNewToeicBeginRcList()
	{
		part_container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		url = getResources().getStringArray(R.array.ets_new_toeic_begin_rc_mp3_url);
		// One count and one title, so the loop runs once.
		final int[] partCounts = new int[] { 18            };
		final String[] partTitles = new String[] { "ETS TOEIC 공식입문서 RC 음원" };

		for (int i = 0, length = partCounts.length; i < length; i++)
		{
			final int index = i;
			// The folder is the book folder plus "0/".
			final String filePath = (ETS_NEW_TOEIC_BEGIN_RC_PATH + i + "/");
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

			// A complete current folder gets both play buttons.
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
						goEachListening(32, index, ((TextView) part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString());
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
				// 저장된 "value" 설정이 1이면 OLD 경로의 파일을 확인한다.
				if (YBMUtil.getPrefs(getSharedPreferences("store", MODE_PRIVATE), "value", -1) == 1)
				{
					// The legacy folder is checked with the same count of 18.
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
			part_container.addView(layout);

		}
	}

	/**
	 * Ten rows: an accent row, Part 1, Parts 2 to 4 split into sub-parts, and a final test, with
	 * counts from partCounts. The final test needs one file and collapses to a single all-listen
	 * button. Complete rows open the item screen with type 31.
	 */
	private void setNewToeicTotalLcList()
	{
		part_container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		url = getResources().getStringArray(R.array.ets_new_toeic_total_lc_mp3_url);
		// Required counts in row order; the last entry, 1, is the final test.
		final int[] partCounts = new int[] { 6    , 51, 43    , 43    , 47    , 48    , 52    , 26    , 26    , 1           };
		// Ten titles in the same order as partCounts.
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
						// Type 31 identifies this book to the item screen.
						goEachListening(31, index, ((TextView) part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString());
						setCurrentPlayBG(index, filePath);
					}
				});

				// 각파트 듣기파일이 1개인경우는 우측에 하나의 버튼만 보여준다.
				if (partCounts[i] == 1)
				{
					// Reached only for the final test, the row whose count is 1.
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
	 * Three rows, for vocabulary, Part 6 passages and Part 7 passages, needing 11, 18 and 118
	 * files; complete rows open the item screen with type 30.
	 */
	private void setNewToeicTotalRcList()
	{
		part_container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		url = getResources().getStringArray(R.array.ets_new_toeic_total_rc_mp3_url);
		// Required counts; Part 7 needs 118 files.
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
						// Type 30 identifies this book to the item screen.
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

    // 새 토익 Begin LC 목록: 파일이 있으면 듣기 버튼, 없으면 다운로드 버튼
    private void setNewToeicBeginLcList(){
        // Nine rows from Intro to the final test. The final test needs 5 files and the others 19
        // to 48, and complete rows open the item screen with type 33.
        part_container.removeAllViews();

        LayoutInflater li = LayoutInflater.from(this);
        url = getResources().getStringArray(R.array.ets_new_toeic_begin_lc_mp3_url);

        // Required counts in row order; none is 1.
        int[] file_number = {19, 27, 48, 47, 29, 30, 19, 19, 5};
        String[] title_str = {"Intro","Part 1","Part 2-1","Part 2-2","Part 3-1","Part 3-2","Part 4-1","Part 4-2","ETS Final Test"};

        // Row count taken from file_number; title_str has the same nine entries.
        int COUNT = file_number.length;

        for(int i=0; i<COUNT; i++){
            final int index = i;
            final String filePath = ETS_NEW_TOEIC_BEGIN_LC_PATH+i+"/";
            boolean file_down = fileCheck(filePath,file_number[i]);

            RelativeLayout mp3_row = (RelativeLayout)li.inflate(R.layout.mp3_row, null);

            if(currentPlayIndex==index){
                mp3_row.setBackgroundResource(R.drawable.mp3_list_row_select);
            }

            TextView numView = (TextView)mp3_row.findViewById(R.id.part_text);
            numView.setTypeface(mTypeface);
            numView.setText(title_str[i]);

            if(file_down){
                Button all_listen = (Button)mp3_row.findViewById(R.id.all_listen);
                all_listen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        playerStop();
                        startAllPlay(filePath);
                        setCurrentPlayBG(index,filePath);
                    }
                });

                Button each_listen = (Button)mp3_row.findViewById(R.id.each_listen);
                each_listen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        playerStop();
                        // The title is read back from the row at this index.
                        View item = part_container.getChildAt(index);
                        TextView view = (TextView)item.findViewById(R.id.part_text);
                        String string = view.getText().toString();

                        goEachListening(33,index,string);
                        setCurrentPlayBG(index,filePath);
                    }
                });

                //파일이 하나뿐이면 개별 듣기 없이 전체 듣기만
                if(file_number[i]==1){
                    all_listen.setVisibility(View.GONE);
                    each_listen.setBackgroundResource(R.drawable.selector_mp3_all_listen);
                    each_listen.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v){
                            playerStop();
                            startAllPlay(filePath);
                            setCurrentPlayBG(index, filePath);
                        }
                    });
                }

            }else{
                // The preference is read once for each incomplete row.
                SharedPreferences pref = getSharedPreferences("store",MODE_PRIVATE);
                int value = YBMUtil.getPrefs(pref, "value", -1);
                // Only 1 enables the legacy lookup.
                if(value==1){
                    final String old_filePath = OLD_ETS_NEW_TOEIC_BEGIN_LC_PATH+i+"/";
                    boolean isOldFile = fileCheck(old_filePath,file_number[i]);

                    if(isOldFile){
                        Button all_listen = (Button)mp3_row.findViewById(R.id.all_listen);
                        all_listen.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playerStop();
                                startAllPlay(old_filePath);
                                setCurrentPlayBG(index, old_filePath);
                            }
                        });

                        Button each_listen = (Button) mp3_row.findViewById(R.id.each_listen);
                        each_listen.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playerStop();
                                View item = part_container.getChildAt(index);
                                TextView view = (TextView) item.findViewById(R.id.part_text);
                                String string = view.getText().toString();

                                goEachListening(33, index, string);
                                setCurrentPlayBG(index, old_filePath);
                            }
                        });

                        //파일이 하나뿐이면 개별 듣기 없이 전체 듣기만
                        if (file_number[i] == 1) {
                            all_listen.setVisibility(View.GONE);
                            each_listen.setBackgroundResource(R.drawable.selector_mp3_all_listen);
                            each_listen.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    playerStop();
                                    startAllPlay(old_filePath);
                                    setCurrentPlayBG(index, old_filePath);
                                }
                            });
                        }

                    }else{
                        Button all_listen = (Button)mp3_row.findViewById(R.id.all_listen);
                        all_listen.setVisibility(View.GONE);

                        Button each_listen = (Button)mp3_row.findViewById(R.id.each_listen);
                        each_listen.setBackgroundResource(R.drawable.selector_mp3_file_down);
                        each_listen.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v){
                                showDownloadDialog(url[index], filePath, "temp.zip");
                            }
                        });
                    }

                }else{
                    Button all_listen = (Button)mp3_row.findViewById(R.id.all_listen);
                    all_listen.setVisibility(View.GONE);

                    Button each_listen = (Button)mp3_row.findViewById(R.id.each_listen);
                    each_listen.setBackgroundResource(R.drawable.selector_mp3_file_down);
                    each_listen.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v){
                            showDownloadDialog(url[index], filePath, "temp.zip");
                        }
                    });
                }
            }
            part_container.addView(mp3_row);
        }
    }

    /**
     * Five rows, Parts 1 to 4 and a final test, needing 14, 37, 17, 17 and 1 files. The final test
     * collapses to a single all-listen button, and complete rows open the item screen with type
     * 35, which init pairs with tableNames[35].
     */
    private void setNewToeic600PlusList(){
        part_container.removeAllViews();

        LayoutInflater li = LayoutInflater.from(this);
        url = getResources().getStringArray(R.array.ets_new_600plus_mp3_url);

        // The last count, 1, is what collapses the final-test row.
        int[] file_number = {14, 37, 17, 17, 1};
        String[] title_str = {"Part 1","Part 2","Part 3","Part 4","Final Test"};

        int COUNT = file_number.length;

        for(int i=0; i<COUNT; i++){
            final int index = i;
            final String filePath = ETS_NEW_TOEIC_600_PLUS_PATH+i+"/";
            boolean file_down = fileCheck(filePath,file_number[i]);

            RelativeLayout mp3_row = (RelativeLayout)li.inflate(R.layout.mp3_row, null);

            if(currentPlayIndex==index){
                mp3_row.setBackgroundResource(R.drawable.mp3_list_row_select);
            }

            TextView numView = (TextView)mp3_row.findViewById(R.id.part_text);
            numView.setTypeface(mTypeface);
            numView.setText(title_str[i]);

            if(file_down){
                Button all_listen = (Button)mp3_row.findViewById(R.id.all_listen);
                all_listen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        playerStop();
                        startAllPlay(filePath);
                        setCurrentPlayBG(index, filePath);
                    }
                });

                Button each_listen = (Button)mp3_row.findViewById(R.id.each_listen);
                each_listen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        playerStop();
                        View item = part_container.getChildAt(index);
                        TextView view = (TextView)item.findViewById(R.id.part_text);
                        String string = view.getText().toString();

                        goEachListening(35,index,string);
                        setCurrentPlayBG(index, filePath);
                    }
                });

                //파일이 하나뿐이면 개별 듣기 없이 전체 듣기만
                if(file_number[i]==1){
                    // The single-file final test is played directly instead of opening the item
                    // screen.
                    all_listen.setVisibility(View.GONE);
                    each_listen.setBackgroundResource(R.drawable.selector_mp3_all_listen);
                    each_listen.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v){
                            playerStop();
                            startAllPlay(filePath);
                            setCurrentPlayBG(index, filePath);
                        }
                    });
                }

            }else{
                SharedPreferences pref = getSharedPreferences("store",MODE_PRIVATE);
                int value = YBMUtil.getPrefs(pref, "value", -1);
                if(value==1){
                    final String old_filePath = OLD_ETS_NEW_TOEIC_600_PLUS_PATH+i+"/";
                    boolean isOldFile = fileCheck(old_filePath,file_number[i]);

                    if(isOldFile){
                        Button all_listen = (Button)mp3_row.findViewById(R.id.all_listen);
                        all_listen.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playerStop();
                                startAllPlay(old_filePath);
                                setCurrentPlayBG(index, old_filePath);
                            }
                        });

                        Button each_listen = (Button) mp3_row.findViewById(R.id.each_listen);
                        each_listen.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playerStop();
                                View item = part_container.getChildAt(index);
                                TextView view = (TextView) item.findViewById(R.id.part_text);
                                String string = view.getText().toString();

                                goEachListening(35, index, string);
                                setCurrentPlayBG(index, old_filePath);
                            }
                        });

                        //파일이 하나뿐이면 개별 듣기 없이 전체 듣기만
                        if (file_number[i] == 1) {
                            all_listen.setVisibility(View.GONE);
                            each_listen.setBackgroundResource(R.drawable.selector_mp3_all_listen);
                            each_listen.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    playerStop();
                                    startAllPlay(old_filePath);
                                    setCurrentPlayBG(index, old_filePath);
                                }
                            });
                        }

                    }else{
                        Button all_listen = (Button)mp3_row.findViewById(R.id.all_listen);
                        all_listen.setVisibility(View.GONE);

                        Button each_listen = (Button)mp3_row.findViewById(R.id.each_listen);
                        each_listen.setBackgroundResource(R.drawable.selector_mp3_file_down);
                        each_listen.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v){
                                showDownloadDialog(url[index], filePath, "temp.zip");
                            }
                        });
                    }

                }else{
                    Button all_listen = (Button)mp3_row.findViewById(R.id.all_listen);
                    all_listen.setVisibility(View.GONE);

                    Button each_listen = (Button)mp3_row.findViewById(R.id.each_listen);
                    each_listen.setBackgroundResource(R.drawable.selector_mp3_file_down);
                    each_listen.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v){
                            showDownloadDialog(url[index], filePath, "temp.zip");
                        }
                    });
                }
            }
            part_container.addView(mp3_row);
        }
    }

    /**
     * Same layout as the 600 plus list, with 11, 25, 21, 17 and 1 files and type 34.
     */
    private void setNewToeic750PlusList(){
        part_container.removeAllViews();

        LayoutInflater li = LayoutInflater.from(this);
        url = getResources().getStringArray(R.array.ets_new_750plus_mp3_url);

        // Required counts; the final test has one file.
        int[] file_number = {11, 25, 21, 17, 1};
        String[] title_str = {"Part 1","Part 2","Part 3","Part 4","Final Test"};

        int COUNT = file_number.length;

        for(int i=0; i<COUNT; i++){
            final int index = i;
            final String filePath = ETS_NEW_TOEIC_750_PLUS_PATH+i+"/";
            boolean file_down = fileCheck(filePath,file_number[i]);

            RelativeLayout mp3_row = (RelativeLayout)li.inflate(R.layout.mp3_row, null);

            if(currentPlayIndex==index){
                mp3_row.setBackgroundResource(R.drawable.mp3_list_row_select);
            }

            TextView numView = (TextView)mp3_row.findViewById(R.id.part_text);
            numView.setTypeface(mTypeface);
            numView.setText(title_str[i]);

            if(file_down){
                Button all_listen = (Button)mp3_row.findViewById(R.id.all_listen);
                all_listen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        playerStop();
                        startAllPlay(filePath);
                        setCurrentPlayBG(index, filePath);
                    }
                });

                Button each_listen = (Button)mp3_row.findViewById(R.id.each_listen);
                each_listen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        playerStop();
                        View item = part_container.getChildAt(index);
                        TextView view = (TextView)item.findViewById(R.id.part_text);
                        String string = view.getText().toString();

                        goEachListening(34,index,string);
                        setCurrentPlayBG(index, filePath);
                    }
                });

                //파일이 하나뿐이면 개별 듣기 없이 전체 듣기만
                if(file_number[i]==1){
                    all_listen.setVisibility(View.GONE);
                    each_listen.setBackgroundResource(R.drawable.selector_mp3_all_listen);
                    each_listen.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v){
                            playerStop();
                            startAllPlay(filePath);
                            setCurrentPlayBG(index, filePath);
                        }
                    });
                }

            }else{
                SharedPreferences pref = getSharedPreferences("store",MODE_PRIVATE);
                int value = YBMUtil.getPrefs(pref, "value", -1);
                if(value==1){
                    final String old_filePath = OLD_ETS_NEW_TOEIC_750_PLUS_PATH+i+"/";
                    boolean isOldFile = fileCheck(old_filePath,file_number[i]);

                    if(isOldFile){
                        Button all_listen = (Button)mp3_row.findViewById(R.id.all_listen);
                        all_listen.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playerStop();
                                startAllPlay(old_filePath);
                                setCurrentPlayBG(index, old_filePath);
                            }
                        });

                        Button each_listen = (Button) mp3_row.findViewById(R.id.each_listen);
                        each_listen.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playerStop();
                                View item = part_container.getChildAt(index);
                                TextView view = (TextView) item.findViewById(R.id.part_text);
                                String string = view.getText().toString();

                                goEachListening(34, index, string);
                                setCurrentPlayBG(index, old_filePath);
                            }
                        });

                        //파일이 하나뿐이면 개별 듣기 없이 전체 듣기만
                        if (file_number[i] == 1) {
                            all_listen.setVisibility(View.GONE);
                            each_listen.setBackgroundResource(R.drawable.selector_mp3_all_listen);
                            each_listen.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    playerStop();
                                    startAllPlay(old_filePath);
                                    setCurrentPlayBG(index, old_filePath);
                                }
                            });
                        }

                    }else{
                        Button all_listen = (Button)mp3_row.findViewById(R.id.all_listen);
                        all_listen.setVisibility(View.GONE);

                        Button each_listen = (Button)mp3_row.findViewById(R.id.each_listen);
                        each_listen.setBackgroundResource(R.drawable.selector_mp3_file_down);
                        each_listen.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v){
                                showDownloadDialog(url[index], filePath, "temp.zip");
                            }
                        });
                    }

                }else{
                    Button all_listen = (Button)mp3_row.findViewById(R.id.all_listen);
                    all_listen.setVisibility(View.GONE);

                    Button each_listen = (Button)mp3_row.findViewById(R.id.each_listen);
                    each_listen.setBackgroundResource(R.drawable.selector_mp3_file_down);
                    each_listen.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v){
                            showDownloadDialog(url[index], filePath, "temp.zip");
                        }
                    });
                }
            }
            part_container.addView(mp3_row);
        }
    }

    /**
     * 신토익 워크북 리스트 만들기
     */
    private void setNewToeicWorkBookLCList() {
        // Five test rows of 54 files each; complete rows open the item screen with type 37.
        part_container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        url = this.getResources().getStringArray(R.array.ets_new_workbook_lc_mp3_url);

        // Every workbook test needs 54 files.
        int fileCount[] = {54, 54, 54, 54, 54};
        String part_txt[] = {"TEST 1", "TEST 2", "TEST 3", "TEST 4", "TEST 5"};
        for (int i = 0, size = fileCount.length; i < size; i++) {
            final int index = i;
            final String filePath = ETS_NEW_TOEIC_WORKBOOK_LC_PATH + index + "/";
            // Current-folder check; the listeners capture filePath and index.
            final boolean fileCheckFlag = fileCheck(filePath, fileCount[index]);

            RelativeLayout mediaLayout = (RelativeLayout) inflater.inflate(R.layout.mp3_row, null);

            if(currentPlayIndex == index )
                mediaLayout.setBackgroundResource(R.drawable.mp3_list_row_select);

            TextView text = (TextView)mediaLayout.findViewById(R.id.part_text);
            text.setTypeface(mTypeface);
            text.setText(part_txt[index]);

            if (fileCheckFlag) {
                Button allListen = (Button)mediaLayout.findViewById(R.id.all_listen);
                allListen.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        playerStop();
                        startAllPlay(filePath);
                        setCurrentPlayBG(index, filePath);
                    }
                });

                Button eachListen = (Button)mediaLayout.findViewById(R.id.each_listen);
                eachListen.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playerStop();
                        TextView text = (TextView) part_container.getChildAt(index).findViewById(R.id.part_text);
                        // Type 37 identifies this book to the item screen.
                        goEachListening(37, index, text.getText().toString());
                        setCurrentPlayBG(index, filePath);
                    }
                });

                if(fileCount[index] == 1) {
                    allListen.setVisibility(View.GONE);
                    eachListen.setBackgroundResource(R.drawable.selector_mp3_all_listen);
                    eachListen.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playerStop();
                            startAllPlay(filePath);
                            setCurrentPlayBG(index, filePath);
                        }
                    });
                }

            } else {
                SharedPreferences store = getSharedPreferences("store", MODE_PRIVATE);
                // "store" value read once per incomplete row; only 1 enables the legacy lookup.
                int fberase = YBMUtil.getPrefs(store, "value", -1);
                if (fberase == 1) {
                    final String mp3oldpath = OLD_ETS_NEW_TOEIC_WORKBOOK_LC_PATH + index + "/";
                    boolean oldfileCheckFlag = fileCheck(mp3oldpath, fileCount[index]);
                    if (oldfileCheckFlag) {
                        Button allListen = (Button)mediaLayout.findViewById(R.id.all_listen);
                        allListen.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playerStop();
                                startAllPlay(mp3oldpath);
                                setCurrentPlayBG(index, mp3oldpath);
                            }
                        });

                        Button eachListen = (Button) mediaLayout.findViewById(R.id.each_listen);
                        eachListen.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playerStop();
                                TextView text = (TextView) part_container.getChildAt(index).findViewById(R.id.part_text);
                                goEachListening(37, index, text.getText().toString());
                                setCurrentPlayBG(index, mp3oldpath);
                            }
                        });

                        if(fileCount[index] == 1) {
                            allListen.setVisibility(View.GONE);
                            eachListen.setBackgroundResource(R.drawable.selector_mp3_all_listen);
                            eachListen.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    playerStop();
                                    startAllPlay(mp3oldpath);
                                    setCurrentPlayBG(index, mp3oldpath);
                                }
                            });
                        }
                    } else {
                        Button allListen = (Button)mediaLayout.findViewById(R.id.all_listen);
                        allListen.setVisibility(View.GONE);

                        Button eachListen = (Button)mediaLayout.findViewById(R.id.each_listen);
                        eachListen.setBackgroundResource(R.drawable.selector_mp3_file_down);
                        eachListen.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showDownloadDialog(url[index],filePath, "temp.zip");
                            }
                        });
                    }
                } else {
                    Button allListen = (Button)mediaLayout.findViewById(R.id.all_listen);
                    allListen.setVisibility(View.GONE);

                    Button eachListen = (Button)mediaLayout.findViewById(R.id.each_listen);
                    eachListen.setBackgroundResource(R.drawable.selector_mp3_file_down);
                    eachListen.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDownloadDialog(url[index],filePath, "temp.zip");
                        }
                    });
                }
            }

            part_container.addView(mediaLayout);
        }
    }

    /**
     * PART7리스트 만들기
     */
    private void setNewToeicPart7List() {
        // Four section rows needing 21, 69, 40 and 75 files; complete rows open the item screen
        // with type 38.
        part_container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        url = this.getResources().getStringArray(R.array.ets_new_part7_mp3_url);

        // Required counts per section.
        int fileCount[] = {21, 69, 40, 75};
        String part_txt[] = {"Section 1", "Section 2", "Section 3", "Section 4"};
        for (int i = 0, size = fileCount.length; i < size; i++) {
            final int index = i;
            final String filePath = ETS_NEW_TOEIC_PART7_PATH + index + "/";
            final boolean fileCheckFlag = fileCheck(filePath, fileCount[index]);

            RelativeLayout mediaLayout = (RelativeLayout) inflater.inflate(R.layout.mp3_row, null);

            if(currentPlayIndex == index )
                mediaLayout.setBackgroundResource(R.drawable.mp3_list_row_select);

            TextView text = (TextView)mediaLayout.findViewById(R.id.part_text);
            text.setTypeface(mTypeface);
            text.setText(part_txt[index]);

            if (fileCheckFlag) {
                Button allListen = (Button)mediaLayout.findViewById(R.id.all_listen);
                allListen.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        playerStop();
                        startAllPlay(filePath);
                        setCurrentPlayBG(index, filePath);
                    }
                });

                Button eachListen = (Button)mediaLayout.findViewById(R.id.each_listen);
                eachListen.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playerStop();
                        TextView text = (TextView) part_container.getChildAt(index).findViewById(R.id.part_text);
                        // Type 38 identifies this book to the item screen.
                        goEachListening(38, index, text.getText().toString());
                        setCurrentPlayBG(index, filePath);
                    }
                });

                if(fileCount[index] == 1) {
                    allListen.setVisibility(View.GONE);
                    eachListen.setBackgroundResource(R.drawable.selector_mp3_all_listen);
                    eachListen.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playerStop();
                            startAllPlay(filePath);
                            setCurrentPlayBG(index, filePath);
                        }
                    });
                }

            } else {
                SharedPreferences store = getSharedPreferences("store", MODE_PRIVATE);
                int fberase = YBMUtil.getPrefs(store, "value", -1);
                if (fberase == 1) {
                    final String mp3oldpath = OLD_ETS_NEW_TOEIC_PART7_PATH + index + "/";
                    boolean oldfileCheckFlag = fileCheck(mp3oldpath, fileCount[index]);
                    if (oldfileCheckFlag) {
                        Button allListen = (Button)mediaLayout.findViewById(R.id.all_listen);
                        allListen.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playerStop();
                                startAllPlay(mp3oldpath);
                                setCurrentPlayBG(index, mp3oldpath);
                            }
                        });

                        Button eachListen = (Button) mediaLayout.findViewById(R.id.each_listen);
                        eachListen.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playerStop();
                                TextView text = (TextView) part_container.getChildAt(index).findViewById(R.id.part_text);
                                goEachListening(38, index, text.getText().toString());
                                setCurrentPlayBG(index, mp3oldpath);
                            }
                        });

                        if(fileCount[index] == 1) {
                            allListen.setVisibility(View.GONE);
                            eachListen.setBackgroundResource(R.drawable.selector_mp3_all_listen);
                            eachListen.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    playerStop();
                                    startAllPlay(mp3oldpath);
                                    setCurrentPlayBG(index, mp3oldpath);
                                }
                            });
                        }
                    } else {
                        Button allListen = (Button)mediaLayout.findViewById(R.id.all_listen);
                        allListen.setVisibility(View.GONE);

                        Button eachListen = (Button)mediaLayout.findViewById(R.id.each_listen);
                        eachListen.setBackgroundResource(R.drawable.selector_mp3_file_down);
                        eachListen.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showDownloadDialog(url[index],filePath, "temp.zip");
                            }
                        });
                    }
                } else {
                    Button allListen = (Button)mediaLayout.findViewById(R.id.all_listen);
                    allListen.setVisibility(View.GONE);

                    Button eachListen = (Button)mediaLayout.findViewById(R.id.each_listen);
                    eachListen.setBackgroundResource(R.drawable.selector_mp3_file_down);
                    eachListen.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDownloadDialog(url[index],filePath, "temp.zip");
                        }
                    });
                }
            }

            part_container.addView(mediaLayout);
        }
    }

    /**
     * 신토익실전
     */
    private void setNewToeicTestList() {
        // Five test rows of 58 files each, type 40. A complete current folder also shows
        // part_listen, which opens the item screen with part_type 1, while each_listen uses
        // part_type 2, both through goPartTypeListening. A complete legacy folder opens the item
        // screen through goEachListening, without a part_type.
        part_container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        url = this.getResources().getStringArray(R.array.ets_new_toeic_lc_mp3_url);

        // Every test needs 58 files.
        int fileCount[] = {58, 58, 58, 58, 58};
        String part_txt[] = {"TEST 1", "TEST 2", "TEST 3", "TEST 4", "TEST 5"};
        for (int i = 0, size = fileCount.length; i < size; i++) {
            final int index = i;
            final String filePath = ETS_NEW_TOEIC_LC_PATH + index + "/";
            final boolean fileCheckFlag = fileCheck(filePath, fileCount[index]);

            RelativeLayout mediaLayout = (RelativeLayout) inflater.inflate(R.layout.mp3_row, null);

            if(currentPlayIndex == index )
                mediaLayout.setBackgroundResource(R.drawable.mp3_list_row_select);

            TextView text = (TextView)mediaLayout.findViewById(R.id.part_text);
            text.setTypeface(mTypeface);
            text.setText(part_txt[index]);

            if (fileCheckFlag) {
                Button allListen = (Button)mediaLayout.findViewById(R.id.all_listen);
                allListen.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        playerStop();
                        startAllPlay(filePath);
                        setCurrentPlayBG(index, filePath);
                    }
                });

                Button partListen = (Button)mediaLayout.findViewById(R.id.part_listen);
                // part_listen is made visible only in this branch; the legacy and download
                // branches leave it as the layout defines it.
                partListen.setVisibility(View.VISIBLE);
                partListen.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playerStop();
                        TextView text = (TextView) part_container.getChildAt(index).findViewById(R.id.part_text);
                        goPartTypeListening(40, index, text.getText().toString(), 1);
                        setCurrentPlayBG(index, filePath);
                    }
                });

                Button eachListen = (Button)mediaLayout.findViewById(R.id.each_listen);
                eachListen.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playerStop();
                        TextView text = (TextView) part_container.getChildAt(index).findViewById(R.id.part_text);
                        // part_type 2 distinguishes this button from part_listen's 1.
                        goPartTypeListening(40, index, text.getText().toString(), 2);
                        setCurrentPlayBG(index, filePath);
                    }
                });

                // A count of 1 would hide both all-listen and part_listen and leave one play
                // button.
                if(fileCount[index] == 1) {
                    allListen.setVisibility(View.GONE);
                    partListen.setVisibility(View.GONE);
                    eachListen.setBackgroundResource(R.drawable.selector_mp3_all_listen);
                    eachListen.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playerStop();
                            startAllPlay(filePath);
                            setCurrentPlayBG(index, filePath);
                        }
                    });
                }
            } else {
                SharedPreferences store = getSharedPreferences("store", MODE_PRIVATE);
                int fberase = YBMUtil.getPrefs(store, "value", -1);
                if (fberase == 1) {
                    final String mp3oldpath = OLD_ETS_NEW_TOEIC_LC_PATH + index + "/";
                    boolean oldfileCheckFlag = fileCheck(mp3oldpath, fileCount[index]);
                    if (oldfileCheckFlag) {
                        Button allListen = (Button)mediaLayout.findViewById(R.id.all_listen);
                        allListen.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                playerStop();
                                startAllPlay(mp3oldpath);
                                setCurrentPlayBG(index, mp3oldpath);
                            }
                        });

                        Button eachListen = (Button)mediaLayout.findViewById(R.id.each_listen);
                        eachListen.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playerStop();
                                TextView text = (TextView) part_container.getChildAt(index).findViewById(R.id.part_text);
                                // The legacy branch opens the item screen without a part_type
                                // extra.
                                goEachListening(40, index, text.getText().toString());
                                setCurrentPlayBG(index, mp3oldpath);
                            }
                        });

                        if(fileCount[index] == 1) {
                            allListen.setVisibility(View.GONE);
                            eachListen.setBackgroundResource(R.drawable.selector_mp3_all_listen);
                            eachListen.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    playerStop();
                                    startAllPlay(mp3oldpath);
                                    setCurrentPlayBG(index, mp3oldpath);
                                }
                            });
                        }
                    } else {
                        Button allListen = (Button)mediaLayout.findViewById(R.id.all_listen);
                        allListen.setVisibility(View.GONE);

                        Button eachListen = (Button)mediaLayout.findViewById(R.id.each_listen);
                        eachListen.setBackgroundResource(R.drawable.selector_mp3_file_down);
                        eachListen.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showDownloadDialog(url[index],filePath, "temp.zip");
                            }
                        });
                    }
                } else {
                    Button allListen = (Button)mediaLayout.findViewById(R.id.all_listen);
                    allListen.setVisibility(View.GONE);

                    Button eachListen = (Button)mediaLayout.findViewById(R.id.each_listen);
                    eachListen.setBackgroundResource(R.drawable.selector_mp3_file_down);
                    eachListen.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDownloadDialog(url[index],filePath, "temp.zip");
                        }
                    });
                }
            }

            part_container.addView(mediaLayout);
        }
    }

	/**
	 * One vocabulary row needing 16 files; the type is 41. For a complete current folder,
	 * part_listen is set GONE, so the row shows all-listen and each-listen, and each-listen opens
	 * the item screen with part_type 2.
	 */
	private void setEtsBeginRc(){

		part_container.removeAllViews();

		LayoutInflater layoutInflater = LayoutInflater.from(this);
		url = getResources().getStringArray(R.array.ets_begin_rc_mp3_url);
		// A single count, so the loop runs once.
		int [] etsFileCount = {
				16,
		};
		String [] etsFileTitle = {
				"필수어휘",
		};
		int len=etsFileCount.length;
		for(int i=0; i<len; i++) {
			final int index = i;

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
						playerStop();

						startAllPlay(filePath);

						setCurrentPlayBG(index, filePath);
					}
				});

				Button button1 = (Button) newLayout.findViewById(R.id.part_listen);
				// Hidden right away, so its listener below has no visible button to fire from.
				button1.setVisibility(View.GONE);
				button1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						playerStop();

						LinearLayout etsListContainer = part_container;
						View etsPartView = etsListContainer.getChildAt(index);
						String currentPartTitle = ((TextView) etsPartView.findViewById(R.id.part_text)).getText().toString();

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

						// part_type 2 for the each-listen button.
						goPartTypeListening(41, index, currentPartTitle, 2);

						setCurrentPlayBG(index, filePath);
					}
				});

				// A one-file part would hide both other buttons and play directly.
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
					final String filePath_old = OLD_ETS_BEGIN_RC_PATH + i + "/";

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

								// A complete legacy folder opens the item screen through
								// goEachListening.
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
	 * Six rows, Intro, Parts 1 to 4 and a final test, needing 19, 19, 95, 53, 35 and 1 files; the
	 * type is 42. The final test collapses to a single all-listen button, and part_listen is
	 * hidden for complete current folders.
	 */
	private void setEtsBeginLc(){

		part_container.removeAllViews();

		LayoutInflater layoutInflater = LayoutInflater.from(this);
		url = getResources().getStringArray(R.array.ets_begin_lc_mp3_url);
		// The last count, 1, triggers the collapse for the final-test row.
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

				// part_listen is set GONE as soon as it is found.
				Button button1 = (Button) newLayout.findViewById(R.id.part_listen);
                button1.setVisibility(View.GONE);
				button1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						playerStop();
						
						LinearLayout etsListContainer = part_container;
						View etsPartView = etsListContainer.getChildAt(index);
						String currentPartTitle = ((TextView) etsPartView.findViewById(R.id.part_text)).getText().toString();
						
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
                // Only the final test, with count 1, reaches this block.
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

								// The legacy branch opens the item screen without a part_type.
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
	 * Three rows, VOCA, Part 6 and Part 7, needing 11, 30 and 88 files; the type is 43, and
	 * each-listen uses part_type 2 for current folders.
	 */
	private void setEtsSynthesisRc(){

		part_container.removeAllViews();

		LayoutInflater layoutInflater = LayoutInflater.from(this);
		url = getResources().getStringArray(R.array.ets_synthesis_rc_mp3_url);

		// Required counts per row.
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

				// Hidden part_listen, as in the other beginner and synthesis lists.
				Button button1 = (Button) newLayout.findViewById(R.id.part_listen);
                button1.setVisibility(View.GONE);

				button1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						playerStop();
						
						LinearLayout etsListContainer = part_container;
						View etsPartView = etsListContainer.getChildAt(index);
						String currentPartTitle = ((TextView) etsPartView.findViewById(R.id.part_text)).getText().toString();
						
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

								// The legacy branch opens the item screen through goEachListening.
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

	/**
	 * Six rows needing 4, 45, 82, 88, 104 and 1 files; the type is 44, and the final test
	 * collapses to one button.
	 */
	private void setEtsSynthesisLc() {
		part_container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		url = getResources().getStringArray(R.array.ets_synthesis_lc_mp3_url);

		// The last count, 1, marks the single-file final test.
		int[] counts = {4,  45,  82,  88,  104,  1};
		String[] titles = {"Intro", "Part 1", "Part 2", "Part 3", "Part 4", "Final Test"};
		for (int i = 0, length = counts.length; i < length; i++) {
			final int index = i;
			// The char '/' is appended as "/" by string concatenation, giving the same folder form
			// as the other lists.
			final String filePath = ETS_SYNTHESIS_LC_PATH + i + '/';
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
				partListen.setVisibility(View.GONE);
				partListen.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View arg0) {
						playerStop();
						String title = ((TextView)part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString();						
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
						// part_type 2 for each-listen; part_listen is hidden above.
						goPartTypeListening(44, index, title, 2);
						setCurrentPlayBG(index, filePath);
					}
				});
				
				// For the final test, all-listen and part_listen are hidden and each-listen plays
				// the folder.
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
								// The legacy branch uses goEachListening without a part_type.
								goEachListening(44, index, title);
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
	 * Ten test rows of 58 files each; the type is 46. Complete current folders show part_listen
	 * with part_type 1 next to each-listen with part_type 2.
	 */
	private void setEts1000TestLc() {
		part_container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		url = getResources().getStringArray(R.array.ets_lc_1000_test_mp3_url);

		// Every test needs 58 files.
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
				// Visible in this list, unlike in the synthesis lists.
				partListen.setVisibility(View.VISIBLE);
				partListen.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View arg0) {
						playerStop();
						String title = ((TextView)part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString();						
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
								// The legacy branch opens the item screen through goEachListening.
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
	 * Fourteen rows in two groups. Each group starts with a header row whose title starts with
	 * "[201" and whose count is 0, followed by three question rows and three response rows of 11
	 * files each. The title test keeps header rows out of the play branch. When "store" is not 1,
	 * headers are painted with a white title, black row_back, a visible dot and no each-listen.
	 * Complete rows open the item screen with type 47.
	 */
	private void setEtsSpeakingOutflow() {
		part_container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		url = getResources().getStringArray(R.array.ets_speaking_outflow_mp3_url);

		// Indexes 0 and 7 are the header rows with count 0.
		int[] counts =  {0,   11,   11,   11,   11,   11,   11,   0,   11,   11,   11,   11,   11,   11};
		// Header titles contain "[201", which the tests below use to recognise them.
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
			// The dot is hidden on every row first and shown again only on header rows.
			image.setVisibility(View.INVISIBLE);
			
			// Both a complete folder and a non-header title are needed for play buttons.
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
						// Type 47 identifies this book to the item screen.
						goEachListening(47, index, title);
						setCurrentPlayBG(index, filePath);
					}
				});				
				
			} else {
				SharedPreferences pref = getSharedPreferences("store", MODE_PRIVATE);
				int downValue = YBMUtil.getPrefs(pref, "value", -1);
				if( downValue == 1) {
					final String old_filePath = OLD_ETS_SPEAKING_OUTFLOW_PATH + i + '/';
					// Legacy check with the row's count, which is 0 for header rows.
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
						
						// A count of 0 marks a header row, which has nothing to download, so its
						// button is hidden.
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
					
					// Only counted, non-header rows get a download button here.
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
						// Header painting: white title, black row_back, visible dot and no
						// each-listen. setCurrentPlayBG later keeps such rows black because their
						// each-listen is GONE.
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
	//////////////////////////////////////////////////////////////
	
	
	
	private void setEtsSpeakingOutflow12()
	{
		// Twenty-five rows: Questions for tests 1 to 12, a blank separator at index 12 with count
		// 0, then Responses for tests 1 to 12, each needing 11 files; the type is 48. The
		// separator is painted before any file check, and its blank title keeps it out of the play
		// branch.
		part_container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(BookStudyActivity_mp3main.this);
		
		url = getResources().getStringArray(R.array.ets_speaking_outflow_12_mp3_url);
		// Index 12 is the separator, with count 0.
		final int[] fileSize = { 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 0, 11, 11, 
				11, 11, 11, 11, 11, 11, 11, 11, 11, 11};
		// The empty string at index 12 marks the separator.
		final String[] part_txt = { "Test 1 Questions", "Test 2 Questions", "Test 3 Questions", "Test 4 Questions", "Test 5 Questions", 
				"Test 6 Questions", "Test 7 Questions", "Test 8 Questions", "Test 9 Questions", "Test 10 Questions", 
				"Test 11 Questions", "Test 12 Questions", "", "Test 1 Responses", "Test 2 Responses", 
				"Test 3 Responses", "Test 4 Responses", "Test 5 Responses", "Test 6 Responses",  "Test 7 Responses", 
				"Test 8 Responses", "Test 9 Responses", "Test 10 Responses", "Test 11 Responses", "Test 12 Responses"};

		int i_size = fileSize.length;
		
		for (int i=0; i< i_size; i++)
		{
			final String filePath = ETS_SPEAKING_OUTFLOW_12_PATH+i+"/";
			final int index = i;
			boolean file_exist = fileCheck(filePath, fileSize[i]);
			// 리스트 row 생성
			RelativeLayout row = (RelativeLayout)inflater.inflate(R.layout.mp3_row, null);
			// 현재 재생중인 폴더면 선택 배경으로 바꿔줌
			if (currentPlayIndex == i) 
				row.setBackgroundResource(R.drawable.mp3_list_row_select);
			TextView text = (TextView)row.findViewById(R.id.part_text);
			text.setTypeface(mTypeface);
			text.setText(part_txt[i]);
			
			// The separator is painted up front: white text, black row_back, and each-listen
			// hidden.
			if(part_txt[i].equals(""))
			{
				text.setTextColor(getResources().getColor(R.color.white));
				RelativeLayout back_layout = (RelativeLayout)row.findViewById(R.id.row_back);
				back_layout.setBackgroundColor(getResources().getColor(R.color.black));
				Button download_btn = (Button)row.findViewById(R.id.each_listen);
				download_btn.setVisibility(View.GONE);
			}
			// dot 숨김
			ImageView dot = (ImageView)row.findViewById(R.id.dot_image);
			// The dot is hidden on every row in this list.
			dot.setVisibility(View.INVISIBLE);
			
			// 파일이 존재할 경우
			if (file_exist && !text.getText().toString().equals("")) {
				// 전체재생버튼
				Button all = (Button)row.findViewById(R.id.all_listen);
				all.setOnClickListener(new OnClickListener() {
					public void onClick(View v){
						// 듣기 눌러치면 모든 재생중인 플레이어는 멈춘다.
						playerStop();
						// 모든 파일 플레이
						startAllPlay(filePath);
						// 현재 재생중인 파트 배경
						setCurrentPlayBG(index, filePath);
					}
				});
				// 부분재생버튼
				Button part = (Button)row.findViewById(R.id.each_listen);
				
				part.setOnClickListener(new OnClickListener() {
					public void onClick(View v){
						playerStop();
						// Type 48 identifies this book to the item screen.
						goEachListening(48, index, ((TextView)part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString());
						setCurrentPlayBG(index, filePath);
					}
				});
			}
			else// 파일이 없을 경우
			{
				if(YBMUtil.getPrefs(getSharedPreferences("store", Activity.MODE_PRIVATE), "value", -1) == 1)
				{
					final String old_filePath = OLD_ETS_SPEAKING_OUTFLOW_12_PATH+i+"/";
					boolean old_file_exist = fileCheck(old_filePath, fileSize[i]);
					if(old_file_exist)
					{
						 // 전체재생버튼
						Button all = (Button)row.findViewById(R.id.all_listen);
						all.setOnClickListener(new OnClickListener() {
							public void onClick(View v){
								// 듣기 눌러치면 모든 재생중인 플레이어는 멈춘다.
								playerStop();
								// 모든 파일 플레이
								startAllPlay(old_filePath);
								// 현재 재생중인 파트 배경
								setCurrentPlayBG(index, old_filePath);
							}
						});
						// 부분재생버튼
						Button part = (Button)row.findViewById(R.id.each_listen);
						
						part.setOnClickListener(new OnClickListener() {
							public void onClick(View v){
								playerStop();
								goEachListening(48, index, ((TextView)part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString());
								setCurrentPlayBG(index, old_filePath);
							}
						});
						 
						
					}
					else
					{
						Button all = (Button)row.findViewById(R.id.all_listen);
						all.setVisibility(View.GONE);
						// A count of 0 means nothing to download, so the button is hidden.
						if(fileSize[i] != 0)
						{
							Button part = (Button)row.findViewById(R.id.each_listen);
							part.setBackgroundResource(R.drawable.selector_mp3_file_down);
							
							part.setOnClickListener(new OnClickListener() {
								public void onClick(View v){
									showDownloadDialog(url[index], filePath, "temp.zip");
								}
							});
						}
						else
						{
							Button part = (Button)row.findViewById(R.id.each_listen);
							part.setVisibility(View.GONE);
						}
					}
					
				}
				else
				{
					Button all = (Button)row.findViewById(R.id.all_listen);
					all.setVisibility(View.GONE);
					
					
					// Rows with a count of 0 or a blank title are painted as separators instead of
					// getting a download button.
					if(fileSize[i] != 0 && !text.getText().toString().equals("") )
					{
						Button part = (Button)row.findViewById(R.id.each_listen);
						part.setBackgroundResource(R.drawable.selector_mp3_file_down);
						
						part.setOnClickListener(new OnClickListener() {
							public void onClick(View v){
								showDownloadDialog(url[index], filePath, "temp.zip");
							}
						});
					}
					else
					{
						text.setTextColor(getResources().getColor(R.color.white));
						RelativeLayout back_layout = (RelativeLayout)row.findViewById(R.id.row_back);
						back_layout.setBackgroundColor(getResources().getColor(R.color.black));
						Button download_btn = (Button)row.findViewById(R.id.each_listen);
						download_btn.setVisibility(View.GONE);
					}
				}
			}
			
			part_container.addView(row);
		}
	}
	
	/**
	 * Twenty-six rows mixing parts, answer samples, five final tests and an appendix. Header rows
	 * have count 0, at indexes 6, 9, 12, 15, 18 and 21 and the blank row 24; the appendix needs 9
	 * files. Complete rows open the item screen with type 49.
	 */
	private void setEtsSpeakingShortAttack()
	{
		part_container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(BookStudyActivity_mp3main.this);
		
		url = getResources().getStringArray(R.array.ets_speaking_short_attack_mp3_url);
		// Counts in row order; zeros are header or separator rows.
		final int[] fileSize = { 21, 19, 20, 25, 26, 22, 0, 8, 33, 0, 11, 11,
				0, 11, 11, 0, 11, 11, 0, 11, 11, 0, 11, 11, 0, 9};
		// Titles in the same order; index 24 is blank.
		final String[] part_txt = { "Part1", "Part2", "Part3", "Part4", "Part5", "Part6", "수험자 답변 및 ETS 평가",
					"- 기출문제", "- 수험자 답변", "ETS Final Test 1", "Question", "Response", "ETS Final Test 2", 
				"Question", "Response", "ETS Final Test 3", "Question", "Response", 
				"ETS Final Test 4", "Question", "Response",  "ETS Final Test 5", 
				"Question", "Response", "","Appendix"};

		int i_size = fileSize.length;
		
		for (int i=0; i< i_size; i++)
		{
			final String filePath = ETS_SPEAKING_SHORT_ATTACK_PATH+i+"/";
			final int index = i;
			boolean file_exist = fileCheck(filePath, fileSize[i]);
			// 리스트 row 생성
			RelativeLayout row = (RelativeLayout)inflater.inflate(R.layout.mp3_row, null);
			// 현재 재생중인 폴더면 선택 배경으로 바꿔줌
			if (currentPlayIndex == i) 
				row.setBackgroundResource(R.drawable.mp3_list_row_select);
			TextView text = (TextView)row.findViewById(R.id.part_text);
			text.setTypeface(mTypeface);
			text.setText(part_txt[i]);
			
			// Only the blank title is painted here; named headers are painted further down when
			// nothing is found for them.
			if(part_txt[i].equals(""))
			{
				text.setTextColor(getResources().getColor(R.color.white));
				RelativeLayout back_layout = (RelativeLayout)row.findViewById(R.id.row_back);
				back_layout.setBackgroundColor(getResources().getColor(R.color.black));
				Button download_btn = (Button)row.findViewById(R.id.each_listen);
				download_btn.setVisibility(View.GONE);
			}
			// dot 숨김
			ImageView dot = (ImageView)row.findViewById(R.id.dot_image);
			dot.setVisibility(View.INVISIBLE);
			
			// 파일이 존재할 경우
			if (file_exist && !text.getText().toString().equals("")) {
				// 전체재생버튼
				Button all = (Button)row.findViewById(R.id.all_listen);
				all.setOnClickListener(new OnClickListener() {
					public void onClick(View v){
						// 듣기 눌러치면 모든 재생중인 플레이어는 멈춘다.
						playerStop();
						// 모든 파일 플레이
						startAllPlay(filePath);
						// 현재 재생중인 파트 배경
						setCurrentPlayBG(index, filePath);
					}
				});
				// 부분재생버튼
				Button part = (Button)row.findViewById(R.id.each_listen);
				
				part.setOnClickListener(new OnClickListener() {
					public void onClick(View v){
						playerStop();
						// Type 49 identifies this book to the item screen.
						goEachListening(49, index, ((TextView)part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString());
						setCurrentPlayBG(index, filePath);
					}
				});
			}
			else// 파일이 없을 경우
			{
				
				if(YBMUtil.getPrefs(getSharedPreferences("store", Activity.MODE_PRIVATE), "value", -1) == 1)
				{
					final String old_filePath = OLD_ETS_SPEAKING_SHORT_ATTACK_PATH+i+"/";
					boolean old_file_exist = fileCheck(old_filePath, fileSize[i]);
					if(old_file_exist)
					{
						 // 전체재생버튼
						Button all = (Button)row.findViewById(R.id.all_listen);
						all.setOnClickListener(new OnClickListener() {
							public void onClick(View v){
								// 듣기 눌러치면 모든 재생중인 플레이어는 멈춘다.
								playerStop();
								// 모든 파일 플레이
								startAllPlay(old_filePath);
								// 현재 재생중인 파트 배경
								setCurrentPlayBG(index, old_filePath);
							}
						});
						// 부분재생버튼
						Button part = (Button)row.findViewById(R.id.each_listen);
						
						part.setOnClickListener(new OnClickListener() {
							public void onClick(View v){
								playerStop();
								goEachListening(49, index, ((TextView)part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString());
								setCurrentPlayBG(index, old_filePath);
							}
						});
						 
						
					}
					else
					{
						Button all = (Button)row.findViewById(R.id.all_listen);
						all.setVisibility(View.GONE);
						// In the legacy branch a zero count hides the button without black
						// painting.
						if(fileSize[i] != 0)
						{
							Button part = (Button)row.findViewById(R.id.each_listen);
							part.setBackgroundResource(R.drawable.selector_mp3_file_down);
							
							part.setOnClickListener(new OnClickListener() {
								public void onClick(View v){
									showDownloadDialog(url[index], filePath, "temp.zip");
								}
							});
						}
						else
						{
							Button part = (Button)row.findViewById(R.id.each_listen);
							part.setVisibility(View.GONE);
						}
					}
					
				}
				else
				{
					Button all = (Button)row.findViewById(R.id.all_listen);
					all.setVisibility(View.GONE);
					
					
					// Named header rows fail the count test too, so they are painted black like
					// the blank row.
					if(fileSize[i] != 0 && !text.getText().toString().equals("") )
					{
						Button part = (Button)row.findViewById(R.id.each_listen);
						part.setBackgroundResource(R.drawable.selector_mp3_file_down);
						
						part.setOnClickListener(new OnClickListener() {
							public void onClick(View v){
								showDownloadDialog(url[index], filePath, "temp.zip");
							}
						});
					}
					else
					{
						text.setTextColor(getResources().getColor(R.color.white));
						RelativeLayout back_layout = (RelativeLayout)row.findViewById(R.id.row_back);
						back_layout.setBackgroundColor(getResources().getColor(R.color.black));
						Button download_btn = (Button)row.findViewById(R.id.each_listen);
						download_btn.setVisibility(View.GONE);
					}
				}
			}
			
			part_container.addView(row);
		}
	}
	
	/**
	 * Ten test rows of 58 files each; the type is 51. Complete current folders show part_listen
	 * (part_type 1) and each-listen (part_type 2), while complete legacy folders use
	 * goEachListening.
	 */
	private void setEts1000TestVol2Lc()
	{
		part_container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(BookStudyActivity_mp3main.this);
		
		url = getResources().getStringArray(R.array.ets_lc_1000_test_vol2_mp3_url);
		// Every test needs 58 files.
		final int[] fileSize = {58, 58, 58, 58, 58, 58, 58, 58, 58, 58};
		final String[] part_txt = {"TEST 1","TEST 2","TEST 3","TEST 4","TEST 5","TEST 6","TEST 7","TEST 8","TEST 9","TEST 10"};

		int i_size = fileSize.length;
		
		for (int i=0; i< i_size; i++)
		{
			final String filePath = ETS_LC_TEST_1000_2_PATH+i+"/";
			final int index = i;
			boolean file_exist = fileCheck(filePath, fileSize[i]);
			// 리스트 row 생성
			RelativeLayout row = (RelativeLayout)inflater.inflate(R.layout.mp3_row, null);
			// 현재 재생중인 폴더면 선택 배경으로 바꿔줌
			if (currentPlayIndex == i) 
				row.setBackgroundResource(R.drawable.mp3_list_row_select);
			TextView text = (TextView)row.findViewById(R.id.part_text);
			text.setTypeface(mTypeface);
			text.setText(part_txt[i]);
			
			// 파일이 존재할 경우
			if (file_exist) {
				// 전체재생버튼
				Button all = (Button)row.findViewById(R.id.all_listen);
				all.setOnClickListener(new OnClickListener() {
					public void onClick(View v){
						// 듣기 눌러치면 모든 재생중인 플레이어는 멈춘다.
						playerStop();
						// 모든 파일 플레이
						startAllPlay(filePath);
						// 현재 재생중인 파트 배경
						setCurrentPlayBG(index, filePath);
					}
				});
				// 부분재생버튼
				Button part = (Button)row.findViewById(R.id.part_listen);
				// part_listen is shown only for a complete current folder.
				part.setVisibility(View.VISIBLE);
				part.setOnClickListener(new OnClickListener() {
					public void onClick(View v){
						playerStop();
						goPartTypeListening(51, index, ((TextView)part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString(),1);
						setCurrentPlayBG(index, filePath);
					}
				});
				
				Button each = (Button)row.findViewById(R.id.each_listen);
				
				each.setOnClickListener(new OnClickListener() {
					public void onClick(View v){
						playerStop();
						goPartTypeListening(51, index, ((TextView)part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString(),2);
						setCurrentPlayBG(index, filePath);
					}
				});
				
				// A count of 1 would hide both other buttons and make each-listen play the folder.
				if(fileSize[i] == 1)
				{
					all.setVisibility(View.GONE);
					part.setVisibility(View.GONE);
					
					each.setBackgroundResource(R.drawable.selector_mp3_all_listen);
					 // 전체재생버튼
					each.setOnClickListener(new OnClickListener() {
						public void onClick(View v){
							// 듣기 눌러치면 모든 재생중인 플레이어는 멈춘다.
							playerStop();
							// 모든 파일 플레이
							startAllPlay(filePath);
							// 현재 재생중인 파트 배경
							setCurrentPlayBG(index, filePath);
						}
					});
				}
			}
			else// 파일이 없을 경우
			{
				if(YBMUtil.getPrefs(getSharedPreferences("store", Activity.MODE_PRIVATE), "value", -1) == 1)
				{
					final String old_filePath = OLD_ETS_LC_TEST_1000_2_PATH+i+"/";
					
					boolean old_file_exist = fileCheck(old_filePath, fileSize[i]);
					if(old_file_exist)
					{
						Button all = (Button)row.findViewById(R.id.all_listen);
						all.setOnClickListener(new OnClickListener() {
							public void onClick(View v){
								// 듣기 눌러치면 모든 재생중인 플레이어는 멈춘다.
								playerStop();
								// 모든 파일 플레이
								startAllPlay(old_filePath);
								// 현재 재생중인 파트 배경
								setCurrentPlayBG(index, old_filePath);
							}
						});
						
						Button each = (Button)row.findViewById(R.id.each_listen);
						
						each.setOnClickListener(new OnClickListener() {
							public void onClick(View v){
								playerStop();
								// The legacy branch passes no part_type.
								goEachListening(51, index, ((TextView)part_container.getChildAt(index).findViewById(R.id.part_text)).getText().toString());
								setCurrentPlayBG(index, old_filePath);
							}
						});
						
						if(fileSize[i] == 1)
						{
							all.setVisibility(View.GONE);
							each.setBackgroundResource(R.drawable.selector_mp3_all_listen);
							 // 전체재생버튼
							each.setOnClickListener(new OnClickListener() {
								public void onClick(View v){
									// 듣기 눌러치면 모든 재생중인 플레이어는 멈춘다.
									playerStop();
									// 모든 파일 플레이
									startAllPlay(old_filePath);
									// 현재 재생중인 파트 배경
									setCurrentPlayBG(index, old_filePath);
								}
							});
						}
					}
					else
					{
						Button all = (Button)row.findViewById(R.id.all_listen);
						all.setVisibility(View.GONE);
						
						Button each = (Button)row.findViewById(R.id.each_listen);
						each.setBackgroundResource(R.drawable.selector_mp3_file_down);
						
						each.setOnClickListener(new OnClickListener() {
							public void onClick(View v){
								showDownloadDialog(url[index], filePath, "temp.zip");
							}
						});
					}
					
				}
				else
				{
					Button all = (Button)row.findViewById(R.id.all_listen);
					all.setVisibility(View.GONE);
					
					Button each = (Button)row.findViewById(R.id.each_listen);
					each.setBackgroundResource(R.drawable.selector_mp3_file_down);
					
					each.setOnClickListener(new OnClickListener() {
						public void onClick(View v){
							showDownloadDialog(url[index], filePath, "temp.zip");
						}
					});
				}
			}
			
			part_container.addView(row);
		}
	}

	/**
	 * Five test rows of 58 files each; the type is 54. Complete current folders split listening
	 * into part_listen (part_type 1) and each-listen (part_type 2).
	 */
	private void setEtsRegularExpectedLc() {
		part_container.removeAllViews();
		LayoutInflater lin = LayoutInflater.from(this);

		url = getResources().getStringArray(
				R.array.ets_toeic_regular_expected_lc_mp3_url);
		// Required counts per test.
		int[] fileNum1 = { 58, 58, 58, 58, 58 };
		String[] titles = new String[] { "TEST 1", "TEST 2", "TEST 3", "TEST 4",
				"TEST 5" };

		for (int i = 0, j = fileNum1.length; i < j; i++) {
			final String filePath = ETS_TOEIC_REGULAR_EXPECTED_PATH + i + "/";
			final boolean checkFile = fileCheck(filePath, fileNum1[i]);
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

				Button part_btn = (Button) row.findViewById(R.id.part_listen);
				// Shown only for a complete current folder.
				part_btn.setVisibility(View.VISIBLE);
				part_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						playerStop();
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
					// A one-file part keeps only the restyled each-listen button.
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
				int oldVersion = YBMUtil.getPrefs(
						getSharedPreferences("store", Context.MODE_PRIVATE),
						"value", -1);
				if (oldVersion == 1) {
					final String old_filePath = OLD_ETS_TOEIC_REGULAR_EXPECTED_PATH
							+ i + "/";
					final boolean old_checkFile = fileCheck(old_filePath,
							fileNum1[i]);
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
										// The legacy branch opens the item screen without a
										// part_type.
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
	 * Six rows, INTRO, Parts 1 to 4 and a mock test, needing 2, 10, 36, 21, 21 and 1 files; the
	 * type is 52. fileCheck counts a FULL.dat file toward these numbers when the resolved folder
	 * path contains "ETS_TOEIC_SHORT_".
	 */
	private void setEtsShort550() {
		part_container.removeAllViews();
		LayoutInflater lin = LayoutInflater.from(this);

		url = getResources().getStringArray(R.array.ets_toeic_short_550_mp3_url);
		String[] titles = new String[] { "INTRO", "Part 1", "Part 2", "Part 3", "Part 4",
				"실전모의고사" };
		// The last count, 1, collapses the mock-test row to one button.
		int[] fileNum = { 2, 10, 36, 21, 21, 1 };

		for (int i = 0, j = fileNum.length; i < j; i++) {
			final String filePath = ETS_TOEIC_SHORT_550_PATH + i + "/";
			// The check is final and captured by nothing; it only picks the branch.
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
						// Type 52 identifies this book to the item screen.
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
	 * Parts 1 to 4 and a mock test, needing 5, 24, 20, 15 and 1 files; the type is 53, and the
	 * mock test collapses to one button.
	 */
	private void setEtsShort650() {
		part_container.removeAllViews();
		LayoutInflater lin = LayoutInflater.from(this);
		
		url = getResources().getStringArray(R.array.ets_toeic_short_650_mp3_url);
		String[] titles = new String[] { "Part 1", "Part 2", "Part 3", "Part 4",
				"실전모의고사" };
		// Required counts in row order.
		int[] fileNum = { 5, 24, 20, 15, 1 };

		for (int i = 0, j = fileNum.length; i < j; i++) {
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
						// Type 53 identifies this book to the item screen.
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
	 * Same shape as the 650 list, with 5, 21, 21, 13 and 1 files and type 56. index is declared
	 * inside each branch that attaches listeners.
	 */
	private void setEtsShort750 ()
	{
		part_container.removeAllViews();  

		LayoutInflater li = LayoutInflater.from(BookStudyActivity_mp3main.this); 

		url = getResources().getStringArray(R.array.ets_toeic_short_750_mp3_url);

		// Required counts; the mock test has one file.
		int [] file_num = { 5, 21, 21, 13, 1 };
		String [] part = { "Part 1", "Part 2", "Part 3", "Part 4", "실전모의고사" };
		
		for(int i=0; i<file_num.length; i++)
		{
			final String filePath = ETS_TOEIC_SHORT_750_PATH+i+"/";
			boolean fileCheck = fileCheck(filePath, file_num[i]);
			
			RelativeLayout row = (RelativeLayout) li.inflate(R.layout.mp3_row, null);
			
			if(currentPlayIndex == i)
			{
				row.setBackgroundResource(R.drawable.mp3_list_row_select);
			}
			
			TextView label = (TextView) row.findViewById(R.id.part_text);
			label.setTypeface(mTypeface);
			label.setText(part[i]);
			
			if(fileCheck)
			{
				// Final copy of i for the listeners in this branch.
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
						// Type 56 identifies this book to the item screen.
						goEachListening(56, index, ((TextView) temp.findViewById(R.id.part_text)).getText().toString());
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
	 * Sixteen rows: a warm-up, Parts 1 to 6, then for each of three final tests a header (count
	 * 0), a Question row of 1 file and a Response row of 11; the type is 57. Question rows
	 * collapse to a single all-listen button.
	 */
	private void setEtsSpeakingBeginAttack () {
		
		part_container.removeAllViews();  

		LayoutInflater li = LayoutInflater.from(BookStudyActivity_mp3main.this); 
		
		url = getResources().getStringArray(R.array.ets_speaking_begin_attack_url);

		// Zeros at indexes 7, 10 and 13 are the final-test header rows.
		int [] file_num = { 20, 23, 15, 25, 24, 17, 17, 0, 1, 11, 0, 1, 11, 0, 1, 11 };
		// Titles in the same order as file_num.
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
			
			// A blank title would be painted as a separator here.
			if(part[i].equals(""))
			{
				label.setTextColor(getResources().getColor(R.color.white));
				((RelativeLayout) row.findViewById(R.id.row_back)).setBackgroundColor(getResources().getColor(R.color.black));
				Button each_listen_btn = (Button) row.findViewById(R.id.each_listen);
				each_listen_btn.setVisibility(View.GONE);
			}

			// The dot is hidden on every row.
			ImageView dot_image = (ImageView) row.findViewById(R.id.dot_image);
			dot_image.setVisibility(View.INVISIBLE);
			
			// Play buttons need a complete folder and a non-blank title.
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
				
				// Question rows, with count 1, play directly instead of opening the item screen.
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
						
						// Header rows (count 0) have nothing to download; in this branch their
						// button is hidden without black painting.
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
					
					// Header rows fail the count test and are painted as headers.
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
	 * Prepares a whole-book download. The last URL of the book's array is the archive, and the
	 * target is a folder in the public Music directory named after the last segment of the book's
	 * R.array.mp3_local_path entry. Example: an entry "/books/Sample/" splits into "", "books" and
	 * "Sample", because String.split drops the trailing empty string, so the folder is
	 * <Music>/Sample/. The values are saved with download_type "total".
	 */
	private void showTotalDownloadDialog ()
	{

		String download_path = url[url.length-1];
		String [] splited_download_path = download_path.split("/"); 

		int bookIndex = getBookIndex();

		String [] local_path = getResources().getStringArray(R.array.mp3_local_path);
		String [] local_path_split = local_path[bookIndex].split("/");

		// Everything Access_Auth and Auth_After need goes into the preferences first.
		YBMUtil.setPrefs( download_pref, "downloadPath", download_path);
		YBMUtil.setPrefs( download_pref, "localPath", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).toString()+"/"+local_path_split[local_path_split.length-1]+"/");
		YBMUtil.setPrefs( download_pref, "fileName", "temp.zip");
		// download_fileName is the last path segment of the URL; Access_Auth sends it as
		// downloadKey.
		YBMUtil.setPrefs( download_pref, "download_fileName", splited_download_path[splited_download_path.length-1]);
		YBMUtil.setPrefs( download_pref, "download_type", "total");

		// Logged-in users go straight to the server check; others are sent to LoginActivity, and
		// the saved parameters remain in the preferences.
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
	 * Per-part download request from a row's download button. Playback is paused first, so that
	 * Auth_After's cancel and error buttons can resume it with playerRestart. The parameters are
	 * saved with download_type "each" before the login check, because Access_Auth and Auth_After
	 * read them back from the preferences.
	 */
	private void showDownloadDialog( final String downloadPath, final String localPath, final String fileName)
	{
		playerPause();
		
		YBMUtil.setPrefs( download_pref, "download_type", "each");
		YBMUtil.setPrefs( download_pref, "downloadPath", downloadPath);
		YBMUtil.setPrefs( download_pref, "localPath", localPath);
		YBMUtil.setPrefs( download_pref, "fileName", fileName);

		String [] splited_downloadPath = downloadPath.split("/");
		// The file name sent as downloadKey is the last segment of the URL.
		YBMUtil.setPrefs( download_pref, "download_fileName", splited_downloadPath[splited_downloadPath.length-1] );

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
	 * Last step before a download, called from Access_Auth with the size in MB. With no Wi-Fi, 3G
	 * or (on API levels above 7) WiMAX connection, it shows an error whose OK button resumes
	 * playback. Otherwise an "each" request asks with a data-charge warning, and a "total" request
	 * shows mp3Popup_dialog with the size. Confirming stops playback, shows a non-cancelable
	 * progress dialog and calls startDownload.
	 */
	private void Auth_After( final String downloadPath, final String localPath, final String fileName, int showConfirmTotalData )
	{
		if( !(YBMUtil.checkWIFI(BookStudyActivity_mp3main.this) || YBMUtil.check3G(BookStudyActivity_mp3main.this) || (android.os.Build.VERSION.SDK_INT > 7 && YBMUtil.checkWIMAX(BookStudyActivity_mp3main.this))) )
		{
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
			// Adds thousands separators, so a size of 1234 becomes "1,234"; only the "total"
			// message uses it.
			String toal_size = String.format("%,d", showConfirmTotalData);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(BookStudyActivity_mp3main.this, android.R.style.Theme_Holo_Light_Dialog));

			builder.setTitle("다운로드");

			// The type saved by the requesting method chooses the dialog.
			if( YBMUtil.getPrefs(download_pref, "download_type", "").equals("each") )
			{
				builder.setMessage("WIFI 환경이 아니면 데이터 요금이 발생할 수 있습니다.");
				builder.setPositiveButton("다운로드", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						playerStop();
						// The dialog must exist and be showing before startDownload, whose worker
						// reads it. Its cancel button clears prog.downloadFlag and, like any
						// dialog button, dismisses it. The worker then sees isShowing() false and
						// reports no error.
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
						// Declining resumes the playback that showDownloadDialog paused.
						playerRestart();
					}
				});

				builder.show();
			}
			else
			{
				final String message = "전체 듣기 파일("+toal_size+"MB)이 휴대폰 내장 메모리로 다운로드 되며, 다운로드 된 파일은 휴대폰 파일 앱에서 별도 재생해야 합니다.\n\n"
									 + " 파일 용량과 사용자 네트워크 환경에 따라 데이터와 시간이 많이 소요될 수 있으며, 다운로드 도중 화면 전환 시 다운로드가 취소 됩니다.\n\n 지금 다운로드 하시겠습니까?";

				// Confirmation for the whole-book download; its two buttons are looked up by id
				// after show().
				final mp3Popup_dialog mp3dialog = new mp3Popup_dialog(BookStudyActivity_mp3main.this, message);
				mp3dialog.show();
				
				mp3dialog.findViewById(R.id.popup_negative_btn).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mp3dialog.dismiss();
						// Declining resumes playback.
						playerRestart();
					}
				});

				mp3dialog.findViewById(R.id.popup_positive_btn).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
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

	/**
	 * Downloads downloadPath to localPath + fileName on a worker thread, checks its length against
	 * the server's, unzips it in place and rebuilds the part list on the UI thread. The progress
	 * dialog's cancel button clears prog.downloadFlag, which stops the transfer.
	 */
	private void startDownload(final String downloadPath, final String localPath, final String fileName) {
		// A new DownloadProg for each download. download starts false, so any early exit counts as
		// a failure and the partial file is removed.
		prog = new DownloadProg(this, downloadPath, localPath, fileName);
		download = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// -1 means no error; 0, 1 and 2 are the codes mHandler turns into messages.
				int error = -1;
				try {
					// Storage that is not mounted skips the connection entirely and reports code
					// 2.
					isSDOK = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
					if (!isSDOK) {
						error = 2;
					} else if (prog.connection() && prog.getMax() > 0) {
						// The "store" choice (0 if absent) tells checkExternal which storage to
						// test; a refusal reports code 0.
						int location = YBMUtil.getPrefs(getSharedPreferences("store", MODE_PRIVATE), "value", 0);
						if (!prog.checkExternal(BookStudyActivity_mp3main.this, location)) {
							error = 0;
						} else {
							pDialog.setMax(prog.getMax());
							// Success needs both a completed transfer and a saved file whose
							// length equals the server's. For example, a 5,000,000-byte length
							// with 4,999,000 bytes on disk counts as a failure.
							download = prog.downloading(pDialog) && prog.getMax() == YBMUtil.getFileLength(localPath + fileName);
							if (download) {
								// The archive is unzipped where it was saved; for "total"
								// downloads the folder is then scanned.
								YBMUtil.unzip(BookStudyActivity_mp3main.this, localPath + fileName, true);
								if (YBMUtil.getPrefs(download_pref, "download_type", "").equals("total")) {
									ms = new MediaScanner(BookStudyActivity_mp3main.this);
									ms.scan(localPath);
								}
							} else if (pDialog.isShowing()) {
								error = 1;
							}
						}
					} else {
						error = 1;
					}
				} catch (Throwable e) {
					// Throwable also catches Errors, so the list is still refreshed after any
					// failure.
					YBMUtil.printError(e);
					error = 1;
				}
				// Only an unsuccessful download deletes localPath + fileName; after success,
				// fileCheck discounts a leftover temp.zip.
				if (!download) {
					new File(localPath + fileName).delete();
				}
				final int result = error;
				// UI work is posted to the main thread: the dialog is dismissed, any error is
				// shown through mHandler, and the rows are rebuilt so a now-complete part gets
				// play buttons.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (pDialog.isShowing()) {
							pDialog.dismiss();
						}
						if (result >= 0) {
							mHandler.sendEmptyMessage(result);
						}
						setList();
					}
				});
			}
		}).start();
	}

	/**
	 * Plays a part folder. The listing from YBMUtil.getListFileCheck is scanned once: a full.dat
	 * entry becomes fullMp3 and selects single-file mode, and every other name becomes a full
	 * path. Single-file mode hands the seek bar to the player. Multi-file mode plays localMp3 from
	 * currentPlayPosition, chains the files through the completion listener, and shows the 1-based
	 * file number on the bar.
	 */
	private void startAllPlay(final String filePath) {
		// Flags are set to playing before the work, so that a failure below can set them back to
		// stopped.
		isPlay = true;
		isPause = false;
		isStop = false;

		try {
			localMp3 = YBMUtil.getListFileCheck(filePath, "dat");
			final int max = localMp3.length;

			// Reset on each call, so a folder without full.dat is never played in full mode
			// because of an earlier folder.
			isFullmp3 = false;

			for (int i = 0; i < max; i++) {
				// The full.dat entry keeps its bare name in localMp3; only fullMp3 gets the folder
				// prefix.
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
				// Single-file mode does nothing on completion.
				mediaListener = new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
					}
				};
				player.setData(fullMp3, mediaListener);
				player.start();
				progress.setEnabled(true);
				play_pause_button
						.setBackgroundResource(R.drawable.selector_mp3_pause);
			} else {
				// Stream or local mp3s player
				progress.setMax(max);
				// The bar counts files: its max is the number of listed files and progress 1 means
				// the first. Example: a folder of 12 files shows "1/12".
				progress.setProgress(1);
				count_text.setText("1/" + max);
				count_text.setVisibility(View.VISIBLE);
				player = new MP3StreamingPlayer(this, full_time, current_time);
				mediaListener = new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Advances while files remain. With max = 3, finishing file 0 loads file 1
						// ("2/3"), finishing file 1 loads file 2 ("3/3"), and finishing file 2
						// takes the else branch.
						if (currentPlayPosition < max - 1) {
							currentPlayPosition++;
							progress.setProgress(currentPlayPosition + 1);
							count_text
									.setText((currentPlayPosition + 1) + "/"
											+ max);
							Log.d("kang", "currentPosition : "
									+ currentPlayPosition);
							// this is the listener itself, so the next file keeps the chain going.
							player.setData(localMp3[currentPlayPosition], this);
							player.play();
						} else {
							// 플레이 종료 -> 처음으로...
							currentPlayPosition = 0;
							// End of the run: the position returns to 0, the player is released
							// and all flags are false, so the play button's last branch restarts
							// the folder.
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

				// currentPlayPosition is 0 here when the call follows playerStop, which every row
				// button calls first.
				player.setData(localMp3[currentPlayPosition], mediaListener);
				player.start();
				progress.setEnabled(true);
				play_pause_button
						.setBackgroundResource(R.drawable.selector_mp3_pause);
			}
		} catch (Exception e) {
			// Any exception, including an empty listing where localMp3[0] does not exist, leaves
			// the state stopped with no player.
			isPlay = false;
			isPause = false;
			isStop = true;

			player = null;
		}
	}

	/**
	 * Stops through the state[] record. It does nothing if state[STOP] is already true; otherwise
	 * it stops the player, resets and disables the bar, and marks STOP. It changes neither isPlay,
	 * isPause and isStop nor the player reference.
	 */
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

	/**
	 * Multi-file playback over the "mp3" listing from YBMUtil.getListFile. Only the first length −
	 * 4 names are counted and prefixed, so 10 files give max 6 and play localMp3[0] through
	 * localMp3[5]. The player is created without the time views, and at the end count_text becomes
	 * INVISIBLE rather than GONE.
	 */
	private void startAllPlayWithoutPart(String filePath) {
		isPlay = true;
		isPause = false;
		isStop = false;

		try {
			localMp3 = YBMUtil.getListFile(filePath, "mp3");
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
					// Same advance rule as startAllPlay: move to the next file until position max
					// − 1 has finished.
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

	/**
	 * Stops and releases the player and returns to the stopped state: position 0, both times
	 * "00:00", counter hidden, seek bar disabled and the play icon shown. Row buttons call it
	 * first, so the previous player is stopped before a new one is made.
	 */
	private void playerStop() {
		if (isPlay || player != null) {
			player.stop();
			player = null;

			isPlay = false;
			isPause = false;
			isStop = true;

			currentPlayPosition = 0;
			current_time.setText("00:00");
			full_time.setText("00:00");
			count_text.setVisibility(View.GONE);

			progress.setEnabled(false);
			play_pause_button.setBackgroundResource(R.drawable.selector_mp3_play);
		}
	}

	/**
	 * Pauses and records (false, true, false), the state the play button resumes from.
	 * showDownloadDialog uses it so the download prompt is not drowned out by playback.
	 */
	private void playerPause() {
		if (isPlay || player != null) {
			player.pause();
			isPlay = false;
			isPause = true;
			isStop = false;
			play_pause_button.setBackgroundResource(R.drawable.selector_mp3_play);
		}
	}

	/**
	 * Resumes after a download prompt is declined or fails its network check; it proceeds when
	 * isPause is set or a player exists.
	 */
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

	/**
	 * Opens BookStudyActivity_mp3play with the book type, row index and row title as extras.
	 * Callers stop playback first, and the icon is reset here to match.
	 */
	private void goEachListening(int type, int index, String parttext) {
		play_pause_button.setBackgroundResource(R.drawable.selector_mp3_play);
		Intent it = new Intent(this, BookStudyActivity_mp3play.class);
		it.putExtra("type", type);
		it.putExtra("index", index);
		it.putExtra("parttext", parttext);
		startActivity(it);
	}

	/**
	 * Same as goEachListening plus a part_type extra; the lists pass 1 from part_listen and 2 from
	 * each-listen.
	 */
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

	/**
	 * Toggles the side menu and the dimming view together. Opening shows both; closing attaches
	 * slide_out_right to the menu and hides both. The dimming view's visibility therefore records
	 * whether the menu is open, and onKeyDown tests it.
	 */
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
	
	/**
	 * Handles the header buttons and the transport controls; row buttons have their own listeners.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/* 맨위쪽 버튼들 이벤트 */
		case R.id.list_button: // 전체보기
			// Returning to the full list stops playback before the activity finishes.
			playerStop();
			finish();
			break;

		case R.id.menu_button: // 하위 메뉴 보여주기 or 사라지게 하기
			// Opening the menu pauses a playing player and leaves isPlay true; pressing again
			// resumes only that paused-with-isPlay state.
			if (player != null) {
				if (player.isPlaying()) {
					player.pause();
					isPause = true;
				} else if (isPause && isPlay) {
					player.play();
					isPause = false;
				}
			}
			showOrHideMenu();

			break;

		case R.id.mp3down_button: // mp3 다운로드
			// Whole-book download; per-part downloads come from the rows.
			showTotalDownloadDialog();
			break;

		case R.id.mp3mail_button: // mp3 메일로 받기: playback pauses here and onResume resumes it
			if (player != null && player.isPlaying()) {
				player.pause();
				isPause = true;
			}
			goMp3Mail = true;
			// GoManager receives this activity with the book name and ISBN.
			GoManager.goMp3Down(this, book_name, book_isbn);
			break;

		case R.id.notice_button: // 도서 안내
			// Information popup shown with mp3Popup_dialog's one-argument constructor.
			new mp3Popup_dialog(BookStudyActivity_mp3main.this).show();
			break;

		/******************* 하단에 재생바 이벤트 **************************/
		case R.id.play:
			// Three cases. A playing player pauses. A player paused by this button or by
			// playerPause resumes. Any other state calls startAllPlay on the last chosen folder,
			// provided a row was ever chosen.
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
			// playerStop has already set currentPlayPosition to 0, so the bar returns to the start
			// and the counter text is cleared.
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
		// Back closes an open menu first, resuming playback if it is paused; otherwise it stops
		// playback and finishes. Returning true consumes the key, so the default handling does not
		// run as well.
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
		// In single-file mode the bar's value goes straight to the player's seek.
		if (isFullmp3) {
			int curr = seekBar.getProgress();
			player.toSeek(curr);
		} else {
			// Multi-file mode: the current file is stopped and the dropped value selects the next
			// file.
			if (player != null) {
				player.stop();
			}
			try {
				// The dropped value is used directly as the 0-based index into localMp3, and the
				// bar is then set to that index + 1. Example with max 5: dropping at 3 plays
				// localMp3[3] and shows "4/5"; dropping at 5 is moved to 4 and shows "5/5".
				int curr = seekBar.getProgress();
				int max = seekBar.getMax();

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
	 * Server check before a download, run off the main thread. doInBackground sends the user id,
	 * the ISBN and download_fileName, each encoded with AES256Cipher.AES_Encode using bytes read
	 * from keyFile and ivFile, and reads the archive's size. onPostExecute routes the JSON answer
	 * to a message, a purchase page or Auth_After.
	 */
	private class Access_Auth extends AsyncTask<Void, Void, String>{
		/**
		 * Archive size in whole MB from integer division: 52,428,800 bytes gives 50, anything
		 * under 1,048,576 bytes gives 0, and an unknown length of -1 also gives 0.
		 */
		int file_size;
		@Override
		protected String doInBackground(Void... arg0) {
			// Any exception returns null, and onPostExecute then does nothing.
			String result = null;
			try {
				WebUtil wu = new WebUtil();
				wu.setFactor("userid", AES256Cipher.AES_Encode(YBMUtil.getPrefs(login_pref, "login_userid", ""), getFileBytes(keyFile), getFileBytes(ivFile)));
				wu.setFactor("isbn", AES256Cipher.AES_Encode(book_isbn, getFileBytes(keyFile), getFileBytes(ivFile)));
				wu.setFactor("downloadKey",  AES256Cipher.AES_Encode(YBMUtil.getPrefs(download_pref, "download_fileName", ""), getFileBytes(keyFile), getFileBytes(ivFile)));
				
				result = wu.getStreamDataU("https://www.publisher.example/etstoeic/access_auth/?");
				
				// Opens a connection to the saved downloadPath only to read its content length.
				URL url = new URL(YBMUtil.getPrefs(download_pref, "downloadPath", ""));
				URLConnection ucon = url.openConnection();
				ucon.connect();
				file_size = ucon.getContentLength()/1024/1024;
			}
			catch (Exception e){e.printStackTrace(); return null;}
			return result;
		}
		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			// Expects isok and auth, plus msg when isok is "0". isok "0" shows msg. auth "0" opens
			// the purchase page in a browser, with the encoded user id, ISBN and title as query
			// values. Any other answer continues to Auth_After. Parse errors, including a missing
			// key, are printed and end the flow.
			if(result != null){
				try{
					JSONObject json = new JSONObject(result);
					String isok = json.getString("isok");
					String auth = json.getString("auth");
					
					if (isok.equals("0")) {
						String alertMsg = json.getString("msg");
						AlertDialog.Builder alert = new AlertDialog.Builder(
								BookStudyActivity_mp3main.this);
						alert.setMessage(alertMsg);
						alert.create();
						alert.show();
					} 
					else {
						if (auth.equals("0")) { // 현재 로그인 계정으로 구매하지 않음
							// The query values are encoded the same way as the request's
							// parameters.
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
							// The parameters come back from "mp3_download" as stored by the
							// request that started this task, with the size computed above.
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
