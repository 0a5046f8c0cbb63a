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

public class BookStudyActivity_mp3main extends BaseActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Book identifiers are neither contiguous nor in declaration order; for example,
	 * NEW_TOEIC_PART7 is 38 while NEW_TOEIC_LC is 40. A new title needs a number that is not
	 * already taken.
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

	public static final int ETS_BEGIN_RC = 41;
	public static final int ETS_BEGIN_LC = 42;
	public static final int ETS_SYNTHESIS_RC = 43;
	public static final int ETS_SYNTHESIS_LC = 44;
	public static final int ETS_1000_LC_TEST = 46;
	public static final int ETS_SPEAKING_OUTFLOW = 47;
	public static final int ETS_SPEAKING_OUTFLOW_12 = 48;
	public static final int ETS_SPEAKING_SHORT_ATTACK = 49;
	public static final int ETS_LC_TEST_1000_2 = 51;

	public static final int ETS_TACTICS_SPEAKING = 9;
	public static final int ETS_TOEIC_SPEAKING = 11;
	public static final int ETS_TOEIC_STARTER_LC = 12;
	public static final int ETS_TOEIC_STARTER_RC = 13;

	public static final int ETS_TOEIC_SHORT_550 = 52;
	public static final int ETS_TOEIC_SHORT_650 = 53;
	public static final int ETS_TOEIC_SHORT_750 = 56;
	public static final int ETS_TOEIC_REGULAR_EXPECTED = 54;
	public static final int ETS_SPEAKING_BEGIN_ATTACK = 57;

	public static final int ETS_TOEIC_TEST_LC = 14;
	/**
	 * Each title keeps a current path and an OLD_ counterpart, mirroring the SD_PATH and
	 * OLD_SD_PATH pair.
	 */
	private String ETS_TOEIC_TEST_LC_PATH;
	private String OLD_ETS_TOEIC_TEST_LC_PATH;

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

	private final String TEMP_FILE = "temp.zip";

	private String book_isbn;
	private String book_name;

	private String SD_PATH;
	private String OLD_SD_PATH;

	private int PLAY = 0, PAUSE = 1, STOP = 2;

	/**
	 * -1 while no track has been chosen, so it can never collide with a real array index.
	 */
	private int currentPlayIndex = -1;
	private int currentPlayPosition = 0;
	private String currentFilePath = null;

	private Boolean isFullmp3 = false;

	private LinearLayout part_container;
	private LinearLayout menu_container;

	private ImageButton btn_notice;

	private TextView count_text;

	private String[] url, localMp3;
	private String fullMp3;

	private Button menu_button, list_button, play_pause_button, stop_button;
	private SeekBar progress;
	private MP3StreamingPlayer player;
	private TextView current_time, full_time;

	private MediaPlayer.OnCompletionListener mediaListener;
	private ProgressDialog pDialog;
	private DownloadProg prog;

	private SharedPreferences download_pref;

	/**
	 * Three entries, the same count as the PLAY, PAUSE and STOP indices. Only the last starts
	 * true, matching isStop.
	 */
	private boolean[] state = { false, false, true };
	boolean download;
	private SharedPreferences login_pref;

	// Shows an error dialog: 0 = not enough storage, 1 = connection failed, 2 = SD card not mounted
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// The Holo light dialog theme is applied through a wrapper, so the dialog looks the
			// same whatever theme the activity uses.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(BookStudyActivity_mp3main.this,
							android.R.style.Theme_Holo_Light_Dialog));
			builder.setPositiveButton("확인", null);

			super.handleMessage(msg);
			// Any other msg.what still shows the dialog, with only the confirm button and no
			// message.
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

	private MediaScanner ms;

	boolean isSDOK = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mp3main_layout);

		login_pref = getSharedPreferences("login", MODE_PRIVATE);

		download_pref = getSharedPreferences("mp3_download",
				MODE_PRIVATE);

		// Registered before init() so the receiver is already listening once the screen is set up.
		// Its matching unregister is only in onPause when finishing.
		receiver = new ScreenOffReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(receiver, filter);

		init();
	}

	/**
	 * Playback state flags start as stopped, with nothing playing or paused. The resume checks in
	 * onResume and onRestart read all three together, so they must be updated as a set.
	 */
	private boolean isPlay = false;
	private boolean isPause = false;
	private boolean isStop = true;
	private boolean goMp3Mail = false;

	@Override
	protected void onPause() {
		super.onPause();
		if (isFinishing()) {
			// Unregistering and stopping only when the activity is finishing keeps the screen-off
			// receiver and playback alive while the screen is merely covered or in the background.
			// This pairs with the single registration in onCreate, so the receiver is registered
			// exactly once per instance.
			unregisterReceiver(receiver);
			playerStop();
		}
	};

	ScreenOffReceiver receiver;

	@Override
	protected void onResume() {
		super.onResume();

		// Resume playback paused when leaving for the mail screen
		if (goMp3Mail) {
			// Reset on every return to the foreground. onRestart does the same, so either path
			// leaves it false.
			YBMUtil.isPowerOff = false;
			// Playback resumes only from a mid-track pause: playing, paused and not stopped must
			// all hold, so a stopped or never-started player stays silent.
			if (isPlay && isPause && !isStop) {
				player.play();
				progress.setEnabled(true);
				isPause = false;
			}
			// Cleared even when nothing was resumed, so a later ordinary resume does not repeat
			// this path.
			goMp3Mail = false;
		}
	};

	@Override
	protected void onRestart() {
		super.onRestart();
		YBMUtil.isPowerOff = false;
		// onRestart runs before onResume, so when goMp3Mail is set the seek bar is first disabled
		// here and then re-enabled by onResume if playback resumes. Skipping goMp3Mail here keeps
		// player.play() from being called twice on the same return.
		if (isPlay && isPause && !isStop&&!goMp3Mail) {
			player.play();
			progress.setEnabled(true);
			isPause = false;
		} else {
			progress.setEnabled(false);
		}
	}


}
