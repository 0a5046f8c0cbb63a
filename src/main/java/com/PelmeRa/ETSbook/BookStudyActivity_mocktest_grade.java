/*
 * Grades a mock test. It resolves the book from its name, makes sure the listening MP3s exist
 * (logging in, checking access and downloading a zip when they don't), builds an answer sheet from
 * mock_answer.sqlite and scores it with score_table.sqlite. Worker threads for loading, clearing,
 * downloading and scoring post message codes to the handler, which runs the next step on the UI
 * thread: code 1 reloads, then either 0 shows the sheet, or 3 scores and 2 shows the result.
 * Answers, MP3 position and remaining RC time are saved in rows keyed by book_num and
 * current_test_num.
 */
package com.PelmeRa.ETSbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.PelmeRa.Manager.ConstManager;
import com.PelmeRa.Manager.MenuManager;
import com.PelmeRa.utils.AES256Cipher;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.DownloadProg;
import com.PelmeRa.utils.MP3StreamingPlayer;
import com.PelmeRa.utils.WebUtil;
import com.PelmeRa.utils.YBMUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Registered in init as the click listener for the header, LC/RC, reset, start, submit, retest,
 * result and Test 1/2 views, so all of those clicks arrive in onClick.
 */
public class BookStudyActivity_mocktest_grade extends BaseActivity implements OnClickListener, ConstManager.MockTest {

	// 액티비티 전환 레이아웃
	private ViewFlipper flipper;
	
	// Header
	private TextView title_text;
	
	// Test1/Test2선택 버튼
	private TextView test1_button;
	/**
	 * Used only when the book keeps the two-button Test 1/Test 2 selector; init hides both text
	 * buttons for books that get the generated row of 5 or 10 numbered buttons instead.
	 */
	private TextView test2_button;
	
	// Test선택 버튼 변경용
	private LinearLayout testButtonContainer;
	
	// 해답 미입력 시 Disable View
	private Button answer_disable;
	
	// 스크롤 뷰(Flipper의 첫번째 스크린)
	private ScrollView scrollview;
	
	// 현재 진행중인 테스트 번호
	private int current_test_num = 1;
	
	// 현재 진행중인 테스트 문제 타입
	private int current_test_type = 1;
	
	// MP3 플레이어
	private MP3StreamingPlayer mp3player;
	
	// LC/RC 타이머 텍스트 뷰
	private TextView time_text;
	
	// LC/RC 선택 버튼
	private Button lc_button;
	/**
	 * For books where init hides rc_button, time_text is hidden too, and onResume and Start skip
	 * clickRCButton for them, so no RC timer runs.
	 */
	private Button rc_button;
	
	// 초기화 버튼
	private Button reset_button;
	
	// 시작/종료 버튼
	private Button start_button;
	
	// SharedPreferences
	private SharedPreferences prefs;
	
	// SharedPreferences
	private SharedPreferences download_pref;

	// Refer SharedPreferences
	private SharedPreferences login_pref;

	// 각 MP3다운로드 시 사용할 ProgressDialog
	private ProgressDialog pDialog;

	// 책 종류
	private int book_num;

	// 새로 추가된 토익용
	private boolean isNewToeic;
	/**
	 * Tick length in milliseconds for RC_Timer. clickRCButton adds one INTERVAL to the stored time
	 * and each onTick subtracts one, so RC_TIME follows the remaining time in whole seconds.
	 */
	private final int INTERVAL = 1000;

	/**
	 * Taken from the launching intent; it is sent encrypted in the access check and passed to
	 * AuthActivity.
	 */
	private String book_isbn;

	/**
	 * Side menu entries from the intent; when they are absent, init builds no menu buttons.
	 */
	private String[] book_menu_index;
	
	// RC타이머
	private RC_Timer rc_timer;
	// RC타이머시간
	private int RC_TIME = 0;
	
	/**
	 * Created on the download thread. The pDialog cancel button and handler code 5 clear its
	 * downloadFlag, and the download thread reads that flag back as its result.
	 */
	private DownloadProg download;
	
	// 책명
	private String book_name;
	
	// 각 책 별 경로가 들어있는 문자열배열
	private String[] OLD_BOOK_FOLDER;
	/**
	 * Both arrays are indexed by book_num. init builds each entry from R.array.mp3_local_path plus
	 * a trailing test/ folder, with BOOK_FOLDER under the current storage root and OLD_BOOK_FOLDER
	 * under YBMUtil.SD. The MP3 code tries BOOK_FOLDER first and falls back to OLD_BOOK_FOLDER.
	 */
	private String[] BOOK_FOLDER;
	// 문제와 정답이 있는 문제
	private AnswerData answerData = new AnswerData();

	// OMR 답안 행이 들어갈 LinearLayout
	private LinearLayout container;

	// MP3 플레이어 관련
	private boolean isPlay = false;
	/**
	 * mp3Play, mp3Pause, mp3Stop and the completion listeners set isPlay, isPause and isStop
	 * together, each leaving one of them true. onPause and the submit warning then set isPlay back
	 * to true after pausing, so that playback resumes later.
	 */
	private boolean isPause = false;
	/**
	 * Starts true because nothing plays until clickLCButton runs; showChangeDialog saves and stops
	 * the player only when this is false.
	 */
	private boolean isStop = true;
	
	// 현재 MP3 실행 위치
	public int currentPlayPosition;
	
	// 현재 MP3 실행 파일의 최대 갯수
	private int max;
	
	/**
	 * Full paths of the playlist that clickLCButton builds for multi-file books;
	 * currentPlayPosition indexes it and max holds its length.
	 */
	private String[] localMp3;
	private String[] old_localMp3;

	// RC 타이머 일시정지 여부
	private boolean rcPause = false;
	
	// 시작/종료 여부
	private boolean isStart = false;
	
	/**
	 * Reads the book name, ISBN and menu from the intent, then sets book_num to the index of the
	 * name in R.array.book_name. Every later per-book branch keys on that index.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mock_test_layout);
		
		Intent intent = getIntent();
		book_menu_index = intent.getStringArrayExtra("book_menu_index");
		book_name = intent.getStringExtra("book_name");
		book_isbn = intent.getStringExtra("book_isbn");

		title_text = (TextView) findViewById(R.id.title);
		
		title_text = (TextView) findViewById(R.id.title);
		// Picks one of two title texts, depending on whether the book name contains the fixed
		// substring tested here.
		if (book_name.contains("기출문제집"))
			title_text.setText("기출테스트 채점");
		else
			title_text.setText("모의고사 채점");
		
		// SharedPreferences
		prefs = getSharedPreferences("mock_test", MODE_PRIVATE);
		// download_pref supplies the download key sent in the access check; login_pref holds the
		// logged-in flag and the user id.
		download_pref = getSharedPreferences("mp3_download", MODE_PRIVATE);
		login_pref = getSharedPreferences("login", MODE_PRIVATE);
		// 각 책 별 고유번호 얻기
		String[] book_name_array = getResources().getStringArray(R.array.book_name);

		// If no name matches, book_num keeps its default of 0 and the activity behaves as book 0.
		for (int i = 0; i < book_name_array.length; i++) {
			if (book_name_array[i].equals(book_name)) {
				book_num = i;
				break;
			}
		}
		
		// init must run before the storage check, because it fills BOOK_FOLDER and
		// OLD_BOOK_FOLDER, which checkMP3File indexes by book_num.
		init();
		
		// 네트워크 연결 체크
		if (YBMUtil.checkWIFI(this) || YBMUtil.check3G(this) || Build.VERSION.SDK_INT > 7 && YBMUtil.checkWIMAX(this)) {
			// With a connection, checkMP3File chooses between downloading and loading the sheet.
			// Without one, the dialog below closes the activity, even if the MP3s are already
			// stored.
			checkMP3File();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
			builder.setCancelable(false);
			builder.setMessage("네트워크 연결에 실패했습니다.");
			builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).show();
		}
	}
	
	/**
	 * Handles two cases. When the activity is only being hidden and a test is running, it pauses
	 * the audio and the RC timer and saves both as in progress (state 1), so onResume can
	 * continue. When the activity is finishing, it stops playback and saves the RC time with state
	 * 1 if time remains, or state 2 if it has run out.
	 */
	@Override
	protected void onPause() {
		if (!isFinishing()) {
			if (isStart) {
				if (isPlay) {
					saveMP3Time(mp3player.getPosition(), 1);
					mp3Pause();
					// mp3Pause clears isPlay; setting it back records that audio was playing, so
					// onResume restarts it.
					isPlay = true;
				}
				if(rc_timer != null){
					saveRCTime(RC_TIME, 1);
					rc_timer.cancel();
					rc_timer = null;
					// rcPause is set here, but onResume restarts the timer from the saved rc_time
					// whether or not this flag is set.
					rcPause = true;
				}
			}
		} else {
			// Finishing: the player is stopped rather than paused, and the saved position lets
			// clickLCButton continue from there on a later visit.
			if (mp3player.isPlaying()) {
				saveMP3Time(mp3player.getPosition(), 1);
				mp3Stop();
			}
			if (rc_timer != null) {
				// A timer that is still set but has 0 left is saved as finished (state 2).
				if (RC_TIME != 0)
					saveRCTime(RC_TIME, 1);
				else
					saveRCTime(RC_TIME, 2);
				rc_timer.cancel();
				rc_timer = null;
			}
		}
		super.onPause();
	}
	
	/**
	 * Resumes only a started test. Audio continues from the paused player, and for books outside
	 * the listed set, clickRCButton re-reads the rc_time saved by onPause and starts a fresh
	 * timer.
	 */
	@Override
	protected void onResume() {
		if (isStart) {
			if (isPlay) {
				mp3Play();
			}
			if (book_num != 0 && book_num != 12 && book_num != 14 && book_num != 17 && book_num != 19 && book_num != 20)
				clickRCButton();
		}
		super.onResume();
	}

	/**
	 * Decides whether the MP3 folder for book_num still needs downloading. A book not in the first
	 * list needs a download when the file count of BOOK_FOLDER[book_num] matches none of the
	 * listed counts; book 12 needs one when that count is not 1. For a book that needs one,
	 * storage type 1 first checks OLD_BOOK_FOLDER the same way. Otherwise a logged-in user gets
	 * the access check, and anyone else goes to LoginActivity with request code 300.
	 */
	private void checkMP3File() {
		try {
			if (book_num != 1
				&& book_num != 12
				&& book_num != 13
				&& book_num != 15
				&& book_num != 18
				&& book_num != 21
				&& book_num != 22
				&& book_num != 28
				&& book_num != 30
				&& book_num != 32
				&& book_num != 36
				&& book_num != 39
				&& book_num != 41
				&& book_num != 43
				&& book_num != 45
				&& book_num != 50
				&& book_num != 55
				&& book_num != 59
				&& book_num != 61
				&& book_num != 63
				&& YBMUtil.getFileCount(BOOK_FOLDER[book_num]) != 2
				&& YBMUtil.getFileCount(BOOK_FOLDER[book_num]) != 5
				&& YBMUtil.getFileCount(BOOK_FOLDER[book_num]) != 10
				&& YBMUtil.getFileCount(BOOK_FOLDER[book_num]) != 60
				&& YBMUtil.getFileCount(BOOK_FOLDER[book_num]) != 300
				&& YBMUtil.getFileCount(BOOK_FOLDER[book_num]) != 1 || 
				book_num == 12 && YBMUtil.getFileCount(BOOK_FOLDER[book_num]) != 1) {

				// The store "value" selects the storage; only value 1 makes it worth checking the
				// old-root folder before downloading.
				SharedPreferences store_pref = getSharedPreferences("store", MODE_PRIVATE);

				if (YBMUtil.getPrefs(store_pref, "value", -1) == 1) { // 저장소가 외장메모리인 경우

					// 이전 경로에도 받아둔 MP3 파일이 없으면 인증 후 다운로드, 있으면 바로 채점 시작
					if (book_num != 1
						&& book_num != 12
						&& book_num != 13
						&& book_num != 15
						&& book_num != 18
						&& book_num != 21
						&& book_num != 22
						&& book_num != 28
						&& book_num != 30
						&& book_num != 32
						&& book_num != 36
						&& book_num != 39
						&& book_num != 41
						&& book_num != 43
						&& book_num != 45
						&& book_num != 50
						&& book_num != 55
						&& book_num != 59
						&& book_num != 61
						&& book_num != 63
						&& YBMUtil.getFileCount(OLD_BOOK_FOLDER[book_num]) != 2
						&& YBMUtil.getFileCount(OLD_BOOK_FOLDER[book_num]) != 5
						&& YBMUtil.getFileCount(OLD_BOOK_FOLDER[book_num]) != 10
						&& YBMUtil.getFileCount(OLD_BOOK_FOLDER[book_num]) != 60
						&& YBMUtil.getFileCount(OLD_BOOK_FOLDER[book_num]) != 300
						&& YBMUtil.getFileCount(OLD_BOOK_FOLDER[book_num]) != 1 || 
						book_num == 12 && YBMUtil.getFileCount(OLD_BOOK_FOLDER[book_num]) != 1) {

						// Logged in: the access check runs and may lead to the auth screen or the
						// download dialog. Not logged in: LoginActivity returns through
						// onActivityResult with request 300.
						if (YBMUtil.getPrefs(login_pref, "logined", false)) {
							new Access_Auth().execute();
						} else {
							startActivityForResult(new Intent(this, LoginActivity.class), 300);
						}
					} else {
						// Files found under the old root: code 2 shows the result page at once,
						// and code 1 then reloads the answers. When the flag is set, that reload
						// leads to scoring and a second, filled result page.
						if(YBMUtil.getPrefs(store_pref, book_name + current_test_num, false))
							handler.sendEmptyMessage(2);
						handler.sendEmptyMessage(1);
					}
				} else {

					if (YBMUtil.getPrefs(login_pref, "logined", false)) {
						new Access_Auth().execute();
					} else {
						startActivityForResult(new Intent(this, LoginActivity.class), 300);
					}
				}
			} else {
				// MP3s already present: the sheet is reloaded, and a test whose submitted flag in
				// prefs is true first shows the result page through code 2.
				if(YBMUtil.getPrefs(prefs, book_name + current_test_num, false))
					handler.sendEmptyMessage(2);
				handler.sendEmptyMessage(1);
			}
		} catch (IOException e) {
			// getFileCount threw, so there is no way to tell whether files exist; the load-failure
			// dialog's only button closes the activity.
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
			builder.setCancelable(false);
			builder.setMessage("로드실패");
			builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
					
				}
			});
			builder.show();
			e.printStackTrace();
		}
	}
	
	// MP3 다운로드 함수
	private void downloadMP3() {
		// Runs the download off the UI thread. pDialog must already be showing, since both callers
		// call pDialog.show() first and the thread updates it.
		new Thread(down).start();
	}
	// MP3 다운로드 쓰레드
	private Runnable down = new Runnable() {

		// Kept as fields of this Runnable. result ends as the download flag after downloading, and
		// isOK becomes true only after the zip was checked and unzipped.
		boolean result = false;
		boolean isOK = false;

		@Override
		public void run() {
			try {
				// Downloads DOWN_PATH[book_num] into BOOK_FOLDER[book_num] as temp.zip. getMax is
				// compared with the free space and used as the progress maximum.
				download = new DownloadProg(BookStudyActivity_mocktest_grade.this, DOWN_PATH[book_num], BOOK_FOLDER[book_num], "temp.zip");
				SharedPreferences store_pref = getSharedPreferences("store", MODE_PRIVATE);
				int id = YBMUtil.getPrefs(store_pref, "value", -1);
				// 다운로드 받을 용량이 여유 용량보다 큰 경우 실행
				if(YBMUtil.getAvailableExternalMemorySize(BookStudyActivity_mocktest_grade.this, id) < download.getMax()) {
					YBMUtil.closeWaitDlg();
					if(YBMUtil.getAvailableExternalMemorySize(BookStudyActivity_mocktest_grade.this, id) == -2) {
						handler.sendEmptyMessage(8);
					} else {
						handler.sendEmptyMessage(4);
					}
					return;
				}
				if (download.connection()) {
					pDialog.setMax(download.getMax());
					pDialog.setProgress(0);
					// downloadFlag is raised before downloading and read back afterwards, so a
					// cancel from pDialog or code 5, which clears it, turns a finished transfer
					// into a failure.
					download.downloadFlag = true;
					result = download.downloading(pDialog);
					result = download.downloadFlag;
					if (result) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pDialog.dismiss();
								YBMUtil.loadWaitDlg(BookStudyActivity_mocktest_grade.this);
							}
						});
						// The zip is unzipped only when it exists and its length equals
						// download.max; a short or missing file leaves isOK false.
						File tempFile = new File(BOOK_FOLDER[book_num] + "temp.zip");
						if (tempFile.exists() && download.max == YBMUtil.getFileLength(BOOK_FOLDER[book_num] + "temp.zip")) {
							YBMUtil.unzip(BookStudyActivity_mocktest_grade.this, BOOK_FOLDER[book_num] + "temp.zip", true);
							isOK = true;
						}
					}
				}
			} catch (Throwable e) {
				YBMUtil.printError(e);
			} finally {
				YBMUtil.closeWaitDlg();
				// Outcome codes: success reloads the sheet with code 1. A completed but unusable
				// zip shows the download error (7) and deletes temp.zip. Any other failure,
				// including a cancel or an exception before the download finished, posts code 5,
				// which dismisses pDialog and finishes.
				if (result) {
					if (isOK) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(7);
						YBMUtil.closeWaitDlg();
						YBMUtil.deleteFile(BOOK_FOLDER[book_num], "temp.zip");
					}
				} else {
					handler.sendEmptyMessage(5);
				}
			}
		}
	};
	
	// 데이터 초기화 쓰레드
	private Runnable initRun = new Runnable() {
		// Loads the current test on a worker thread. It installs both databases on first use,
		// reads every row of mock_answer_table for book_num and current_test_num ordered by q_num
		// into answerData's parallel arrays, and reads the saved rc_time into RC_TIME. It finishes
		// by posting 3 (score) when the submitted flag is set, or otherwise 0 (draw the sheet)
		// after 100 ms.
		@Override
		public void run() {
			boolean result = false;
			SQLiteDatabase mock_answer_db = null;
			Cursor answer_cursor = null;
			try {
				// Copies the bundled databases into the app database folder the first time, so the
				// read-write opens elsewhere in this class find them.
				if (!YBMUtil.isLocalDBExist(BookStudyActivity_mocktest_grade.this, "mock_answer.sqlite"))
					YBMUtil.installInitDBData(BookStudyActivity_mocktest_grade.this, "/data/data/com.PelmeRa.ETSbook/databases/", "mock_answer.sqlite");
				if (!YBMUtil.isLocalDBExist(BookStudyActivity_mocktest_grade.this, "score_table.sqlite"))
					YBMUtil.installInitDBData(BookStudyActivity_mocktest_grade.this, "/data/data/com.PelmeRa.ETSbook/databases/", "score_table.sqlite");
				// Read before the queries, so a failing query still leaves the flag for the
				// finally branch.
				result = YBMUtil.getPrefs(prefs, book_name + current_test_num, false);
				mock_answer_db = SQLiteDatabase.openDatabase("/data/data/com.PelmeRa.ETSbook/databases/mock_answer.sqlite", null, SQLiteDatabase.OPEN_READONLY);
				answer_cursor = mock_answer_db.query("mock_answer_table", null, "book_num='" + book_num + "' and test_num='" + current_test_num + "'", null, null, null, "q_num ASC");
				answer_cursor.moveToFirst();
					
				// All four arrays are sized from the cursor count, so a test with no rows yields
				// empty arrays and an empty sheet.
				answerData.answer = new String[answer_cursor.getCount()];
				answerData.correct = new String[answer_cursor.getCount()];
				answerData.part = new int[answer_cursor.getCount()];
				answerData.q_number = new int[answer_cursor.getCount()];
				for (int i = 0; i < answerData.answer.length; i++) {
					answerData.answer[i] = answer_cursor.getString(answer_cursor.getColumnIndex("answer"));
					// correct is trimmed here, and both sides are trimmed again when scoring, so
					// stray spaces in stored values don't make a match fail.
					answerData.correct[i] = answer_cursor.getString(answer_cursor.getColumnIndex("correct")).trim();
					answerData.part[i] = answer_cursor.getInt(answer_cursor.getColumnIndex("part"));
					answerData.q_number[i] = answer_cursor.getInt(answer_cursor.getColumnIndex("q_num"));
					answer_cursor.moveToNext();
				}

				Cursor progress_cursor = mock_answer_db.query("test_progress_info", null,
					"book_num='" + book_num + "' and test_num='" + current_test_num + "'", null, null, null, null);
				progress_cursor.moveToFirst();
				// RC_TIME is in milliseconds; code 0 shows it through setTimeText before any timer
				// starts.
				RC_TIME = progress_cursor.getInt(progress_cursor.getColumnIndex("rc_time"));
				progress_cursor.close();
				mock_answer_db.close();
			} catch (Throwable e) {
				YBMUtil.printError(e);
			} finally {
				if (answer_cursor != null)
					answer_cursor.close();
				if (mock_answer_db != null && mock_answer_db.isOpen())
					mock_answer_db.close();
				// Runs even after an exception, so the handler always gets a next step; with the
				// delayed code 0, the sheet is drawn from the arrays as they stand.
				if (result)
					handler.sendEmptyMessage(3);
				else
					handler.sendEmptyMessageDelayed(0, 100);
			}
		}
	};
	
	// 쓰레드 시작하게 하는 함수
	private void startInitThread() {
		// The wait dialog opened here is closed by code 0 or by the finally block of the result
		// thread.
		YBMUtil.loadWaitDlg(BookStudyActivity_mocktest_grade.this);
		new Thread(initRun).start();
	}
	
	// 테스트 초기화 쓰레드
	private Runnable clear = new Runnable() {
		// Resets the current test on a worker thread. It empties every saved answer, sets the MP3
		// position and lc_state to 0, and writes a fresh RC time chosen by book group. It then
		// posts 1 to reload the empty sheet and 6 to confirm. The full times are 4,500,000 ms
		// (75:00), 1,800,000 ms (30:00), 2,700,000 ms (45:00) and otherwise 7,200,000 ms (120:00).
		@Override
		public void run() {
			try {
				SQLiteDatabase mock_answer_db = SQLiteDatabase.openDatabase("/data/data/com.PelmeRa.ETSbook/databases/mock_answer.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
				ContentValues cv = new ContentValues();
				cv.put("answer", "");
				mock_answer_db.update("mock_answer_table", cv, "book_num='" + book_num + "' and test_num='" + current_test_num + "'", null);
				mock_answer_db.close();
				saveMP3Time(0, 0);
				switch (book_num) {
					case 0:
					case 1:
					case 12:
					case 13:
					case 15:
					case 17:
					case 28:
					case 30:
					case 39:
					case 41:
					case 43:
					case 45:
					case 50:
					case 55:
						saveRCTime(4500000, 0);
						break;
					case 21:
						saveRCTime(1800000, 0);
						break;
					case 22:
						saveRCTime(2700000, 0);
						break;
					default:
						saveRCTime(7200000, 0);
						break;
				}
				
				// Also resets the LC/RC position and the counts and ranges that makeResultPage
				// reads, so earlier scores are not shown after a reset.
				current_test_type = 1;
				
				lc_correct = 0;
				rc_correct = 0;
				lc_min = 0;
				lc_max = 0;
				rc_min = 0;
				rc_max = 0;

				// Code 1 is queued before 6, so the reload is started before the confirmation
				// dialog appears.
				handler.sendEmptyMessage(1);
				handler.sendEmptyMessage(6);
			} catch (Throwable e) {
				YBMUtil.printError(e);
			}
		}
	};
	
	// 테스트 초기화 쓰레드 실행
	private void startClearData() {
		// The reload that clear queues ends with code 0, which calls closeWaitDlg.
		YBMUtil.loadWaitDlg(BookStudyActivity_mocktest_grade.this);
		new Thread(clear).start();
	}
	
	// 메인 컨포넌트들 초기화
	private void init() {
		
		// A store "value" of 0 makes the device external storage directory the root, and any other
		// value YBMUtil.externalSD; OLD_BOOK_FOLDER always uses YBMUtil.SD. Example: with root R
		// and array entry E, BOOK_FOLDER[i] is R + E + "test/".
		SharedPreferences store_pref = getSharedPreferences("store", MODE_PRIVATE);
		String exist = null;
		// 내장 메모리인 경우
		if (YBMUtil.getPrefs(store_pref, "value", 0) == 0) {
			exist = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		// 외부 메모리인 경우
		else {
			exist = YBMUtil.externalSD;
		}
		
		String oldExist = YBMUtil.SD;
		
		String[] book_folder_array = getResources().getStringArray(R.array.mp3_local_path);
		BOOK_FOLDER = new String[book_folder_array.length];
		for (int i = 0; i < BOOK_FOLDER.length; i++) {
			BOOK_FOLDER[i] = exist + book_folder_array[i] + "test/";
		}
		
		OLD_BOOK_FOLDER = new String[book_folder_array.length];
		for (int i = 0; i < OLD_BOOK_FOLDER.length; i++) {
			OLD_BOOK_FOLDER[i] = oldExist + book_folder_array[i] + "test/";
		}
		
		// Tapping the dimmed overlay behind the side menu closes the menu.
		findViewById(R.id.disable_view).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrHideMenu();
			}
		});
		
		// answer_disable covers the sheet until Start is pressed; tapping it only explains that
		// answers can be chosen after starting.
		answer_disable = (Button)findViewById(R.id.answer_disable_view);
		answer_disable.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(BookStudyActivity_mocktest_grade.this, android.R.style.Theme_Holo_Light_Dialog));
				builder.setMessage("Start후에 답안 선택을 할 수 있습니다.");
				builder.setPositiveButton("확인", null);
				builder.show();
			}
		});
		
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		// Header
		TextView top_book_text = (TextView) findViewById(R.id.top_book_text);
		top_book_text.setTypeface(Typeface.createFromAsset(getAssets(), "font/halvettmedium.ttf"));
		top_book_text.setText(book_name);
		// 책 표지 이미지
		ImageView top_book_image = (ImageView) findViewById(R.id.top_book_image);
		// The cover image is picked by book_num from R.array.top_book_image, so that array's order
		// has to match R.array.book_name.
		TypedArray book_image_array = getResources().obtainTypedArray(R.array.top_book_image);
		top_book_image.setBackgroundDrawable(book_image_array.getDrawable(book_num));
		
		// A few long titles get a smaller header font.
		if (book_name.equals("ETS TOEIC® Listening Prep Book 최신개정판")
				|| book_name.equals("ETS TOEIC® Reading Prep Book 최신개정판")) {
			top_book_text.setTextSize(11);
		} else if (book_name.equals("ETS TOEIC® 공식실전서 LC+RC 1000 최신경향")) {
			top_book_text.setTextSize(10);
		} else if (book_name.equals("ETS TOEIC® Test LC 공식실전서 1000")
				|| book_name.equals("ETS TOEIC® Test RC 공식실전서 1000")) {
			top_book_text.setTextSize(11);
		}
		
		findViewById(R.id.list_button).setOnClickListener(this);
		findViewById(R.id.menu_button).setOnClickListener(this);

		// 메뉴
		LinearLayout menu_container = (LinearLayout) findViewById(R.id.menu_layout);
		// Menu buttons need book_menu_index; without it the side menu stays empty.
		if (book_menu_index != null)
			MenuManager.makeIntroduceMenuButton(this, menu_container, book_menu_index, book_name, 4, book_isbn);
		
		// LC/RC 버튼
		lc_button = (Button) findViewById(R.id.lc_button);
		lc_button.setOnClickListener(this);
		rc_button = (Button) findViewById(R.id.rc_button);
		rc_button.setOnClickListener(this);
		// 초기화 버튼
		reset_button = (Button) findViewById(R.id.reset_button);
		reset_button.setOnClickListener(this);
		// 시작/정지 버튼
		start_button = (Button) findViewById(R.id.start_button);
		start_button.setOnClickListener(this);
		
		// LC/RC 버튼 이미지
		isNewToeic = false;
		if (book_num < 2 || (book_num > 11 && book_num < 16)) {
			lc_button.setBackgroundResource(R.drawable.mock_lc_l_normal);
			rc_button.setBackgroundResource(R.drawable.mock_rc_l_normal);
		}
		if (book_num == 20) {
			lc_button.setBackgroundResource(R.drawable.selector_mock_part1234_s);
		} else {
			lc_button.setBackgroundResource(R.drawable.selector_mock_lc_s);
		}
		if (book_num == 21) {
			rc_button.setBackgroundResource(R.drawable.selector_mock_part56_s);
		} else if (book_num == 22) {
			rc_button.setBackgroundResource(R.drawable.selector_mock_part7_s);
		} else if (book_num == 28 || book_num == 29 || book_num == 30 || book_num == 31 || book_num == 32
				|| book_num == 33 || book_num == 34 || book_num == 35 || book_num == 36 || book_num == 37
				|| book_num == 39 || book_num == 40 || book_num == 41 || book_num == 42 || book_num == 43
				|| book_num == 44 || book_num == 45 || book_num == 46 || book_num == 50 || book_num == 51
				|| book_num == 52 || book_num == 53 || book_num == 54 || book_num == 55 || book_num == 56) {
			// isNewToeic is read only when it is passed to the result screen. For these books
			// rc_button keeps its layout background.
			isNewToeic = true;
		} else {
			rc_button.setBackgroundResource(R.drawable.selector_mock_rc_s);
			
		}
		
		// RC 타이머
		time_text = (TextView) findViewById(R.id.time_text);
		
		// 다시풀기/정답확인 버튼
		findViewById(R.id.retest_button).setOnClickListener(this);
		findViewById(R.id.correct_result_button).setOnClickListener(this);
		
		// 액티비티 전환 레이아웃
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		
		// 답안 제출 버튼
		findViewById(R.id.submit_button).setOnClickListener(this);
		
		// Test 버튼
		test1_button = (TextView) findViewById(R.id.test1_button);
		test1_button.setTypeface(Typeface.createFromAsset(getAssets(), "font/halvettmedium.ttf"));
		test1_button.setOnClickListener(this);
		test2_button = (TextView) findViewById(R.id.test2_button);
		test2_button.setTypeface(Typeface.createFromAsset(getAssets(), "font/halvettmedium.ttf"));
		test2_button.setOnClickListener(this);
		
		// Test가 변경되는 부분
		if (book_num == 14 || book_num == 15 || book_num == 20 || book_num == 21 || book_num == 22 || book_num == 45
				|| book_num == 46 || book_num == 50 || book_num == 51) {
			// These books get ten generated numbered buttons in test_select_container instead of
			// the Test 1/Test 2 pair. Each tag holds the zero-based index, and the active test's
			// button reads "Test n" on the "on" background.
			test1_button.setVisibility(View.GONE);
			test2_button.setVisibility(View.GONE);
			testButtonContainer = (LinearLayout) findViewById(R.id.test_select_container);
			testButtonContainer.removeAllViews();
			for (int i = 0; i < 10; i++) {
				Button button = new Button(this);
				button.setGravity(Gravity.CENTER);
				button.setTypeface(Typeface.createFromAsset(getAssets(), "font/halvettmedium.ttf"));
				button.setTag(i);
				if ((current_test_num - 1) == i) {
					button.setText("Test " + (i + 1));
					button.setTextColor(Color.WHITE);
					button.setBackgroundResource(R.drawable.mock_test_bg_on);
				} else {
					button.setText((i + 1) + "");
					button.setTextColor(Color.BLACK);
					button.setBackgroundResource(R.drawable.mock_test_bg_off);
				}
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tag i maps to test i + 1; for example, the fourth button (tag 3) asks to
						// switch to test 4. Clicking the current test does nothing.
						if (current_test_num != Integer.parseInt(v.getTag().toString()) + 1)
							showChangeDialog(String.valueOf(Integer.parseInt(v.getTag().toString()) + 1));
					}
				});
				testButtonContainer.addView(button, i);
			}
			testButtonContainer.setVisibility(View.VISIBLE);
		} else if (book_num == 19 || book_num == 28 || book_num == 29 || book_num == 36 || book_num == 37
				|| book_num == 39 || book_num == 40 || book_num == 54 || book_num == 55) {
			// The same generated selector, with five buttons, for this group of books.
			test1_button.setVisibility(View.GONE);
			test2_button.setVisibility(View.GONE);
			testButtonContainer = (LinearLayout) findViewById(R.id.test_select_container);
			testButtonContainer.removeAllViews();
			for (int i = 0; i < 5; i++) {
				Button button = new Button(this);
				button.setGravity(Gravity.CENTER);
				button.setTypeface(Typeface.createFromAsset(getAssets(), "font/halvettmedium.ttf"));
				button.setTag(i);
				if ((current_test_num - 1) == i) {
					button.setText("Test " + (i + 1));
					button.setTextColor(Color.WHITE);
					button.setBackgroundResource(R.drawable.mock_test_bg_on);
				} else {
					button.setText((i + 1) + "");
					button.setTextColor(Color.BLACK);
					button.setBackgroundResource(R.drawable.mock_test_bg_off);
				}
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (current_test_num != Integer.parseInt(v.getTag().toString()) + 1)
							showChangeDialog(String.valueOf(Integer.parseInt(v.getTag().toString()) + 1));
					}
				});
				testButtonContainer.addView(button, i);
			}
			testButtonContainer.setVisibility(View.VISIBLE);
		} else {
			// The remaining books keep the two text buttons. For the groups with a single test,
			// test1_button loses its click listener and test2_button is hidden, so the test number
			// stays 1.
			switch (book_num) {
				case 0:
				case 1:
				case 43:
					test1_button.setText("ETS FINAL TEST 1회");
					break;
				case 12:
				case 13:
				case 17:
				case 18:
				case 30:
				case 31:
				case 32:
				case 33:
				case 34:
				case 35:
					test1_button.setText("ETS TOEIC® FINAL TEST");
					test1_button.setOnClickListener(null);
					test1_button.setBackgroundResource(R.drawable.mock_one);
					test2_button.setVisibility(View.GONE);
					break;
				case 41:
				case 42:
				case 44:
					test1_button.setText("ETS FINAL TEST 1회");
					test2_button.setVisibility(View.GONE);
					break;
				case 52:
				case 53:
				case 56:
					test1_button.setText("실전 모의고사");
					test1_button.setOnClickListener(null);
					test1_button.setBackgroundResource(R.drawable.mock_one);
					test2_button.setVisibility(View.GONE);
					break;
				default:
					test1_button.setText("실전 테스트 1회");
					break;
			}
		}
		
		// LC/RC버튼 클릭 이동을 위한 부분
		container = (LinearLayout) findViewById(R.id.list_container);
		
		// 다운로드 프로그래스바 설정
		pDialog = new ProgressDialog(this, R.style.Theme_AppCompat_Light_Dialog);
		// 다운로드 도중 취소를 못하도록 하는 용도
		pDialog.setCancelable(false);
		pDialog.setMessage(getResources().getString(R.string.mp3_each_download));
		pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// 다운로드 도중 취소 버튼을 눌렀을 경우 다운로드 쓰레드를 종료한다.
		pDialog.setButton("취소", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling the download clears downloadFlag so that the download thread reports
				// failure, and leaves the activity.
				pDialog.dismiss();
				download.downloadFlag = false;
				finish();
			}
		});
		
		// One player instance serves every test; clickLCButton replaces its data source for each
		// test.
		mp3player = new MP3StreamingPlayer(this);
		
		// Hides the RC half (button and timer) for the first group and the LC button for the
		// second. The second group starts on current_test_type 2, the RC position.
		switch (book_num) {
			case 0:
			case 12:
			case 14:
			case 17:
			case 20:
			case 29:
			case 31:
			case 33:
			case 37:
			case 40:
			case 42:
			case 44:
			case 46:
			case 51:
			case 54:
				rc_button.setVisibility(View.GONE);
				time_text.setVisibility(View.GONE);
				break;
			case 1:
			case 13:
			case 15:
			case 18:
			case 21:
			case 22:
			case 28:
			case 30:
			case 32:
			case 36:
			case 39:
			case 41:
			case 43:
			case 45:
			case 50:
			case 55:
				lc_button.setVisibility(View.GONE);
				current_test_type = 2;
				break;
			default:
				break;
		}
	}
	
	// 답안을 입력할 OMR카드를 만드는 함수
	private void makeOMRCard(int number) {
		// Builds one OMR row per question, restoring any saved choice and saving each new choice
		// to the database at once. The child at index 0 of container is kept as the header, and
		// removeViews(1, number) clears earlier rows. It ends by showing the sheet at the top with
		// Start reset, so a reload always returns to the stopped state.
		LayoutInflater inflater = LayoutInflater.from(BookStudyActivity_mocktest_grade.this);
		// Example: a header plus 200 existing rows (201 children) and number 200 removes children
		// 1 to 200 and keeps the header. On the first build there is only the header, so nothing
		// is removed.
		if (container.getChildCount() > number)
			container.removeViews(1, number);
		for (int i = 0; i < number; i++) {
			final int index = i;
			View v = inflater.inflate(R.layout.omr_row, null);
			((TextView) v.findViewById(R.id.no_text)).setText(String.valueOf(answerData.q_number[i]));
			RadioGroup group = (RadioGroup) v.findViewById(R.id.group);
			// Only A to D restore a checked button; null or an empty string leaves the row
			// unanswered.
			if (answerData.answer[i] != null) {
				if (answerData.answer[i].equals("A"))
					group.check(R.id.ex1_button);
				else if (answerData.answer[i].equals("B"))
					group.check(R.id.ex2_button);
				else if (answerData.answer[i].equals("C"))
					group.check(R.id.ex3_button);
				else if (answerData.answer[i].equals("D"))
					group.check(R.id.ex4_button);
			}
			group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.ex1_button:
						answerData.answer[index] = "A";
						break;
					case R.id.ex2_button:
						answerData.answer[index] = "B";
						break;
					case R.id.ex3_button:
						answerData.answer[index] = "C";
						break;
					case R.id.ex4_button:
						answerData.answer[index] = "D";
						break;
					}
					// Each tap writes the single row matched by book, test and q_num, so answers
					// survive leaving the activity without submitting.
					SQLiteDatabase mock_answer_db = SQLiteDatabase.openDatabase("/data/data/com.PelmeRa.ETSbook/databases/mock_answer.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
					ContentValues cv = new ContentValues();
					cv.put("answer", answerData.answer[index]);
					mock_answer_db.update("mock_answer_table", cv, "book_num='" + book_num + "' and test_num='" + current_test_num + "' and q_num='" + answerData.q_number[index] + "'", null);
					mock_answer_db.close();
				}
			});
			// Rows whose part is 2 get only three choices: the fourth button is made invisible but
			// still takes up its space.
			if (answerData.part[i] == 2) {
				View ex4_button = group.findViewById(R.id.ex4_button);
				ex4_button.setVisibility(View.INVISIBLE);
			}
			container.addView(v);
		}
		flipper.setDisplayedChild(0);
		scrollview.smoothScrollTo(0, 0);
		start_button.setBackgroundResource(R.drawable.selector_mock_start);
		isStart = false;
	}
	
	// LC/RC 정답 개수와 환산 점수 범위
	private int lc_correct = 0;
	/**
	 * Counts and score ranges that the result thread writes and makeResultPage reads after code 2;
	 * clear resets them as well.
	 */
	private int rc_correct = 0;
	private int lc_min;
	private int lc_max;
	private int rc_min;
	private int rc_max;
	
	// 해답 제출 쓰레드
	private Runnable result = new Runnable() {
		// Scores the current test on a worker thread. Each answer equal to the key after trimming
		// counts toward LC when q_number is 100 or less, and toward RC otherwise; for example,
		// correct answers on questions 5 and 150 give lc_correct 1 and rc_correct 1. It then looks
		// up the score range whose count bounds contain each count and always posts code 2 to show
		// the page.
		@Override
		public void run() {
			try {
				lc_correct = 0;
				rc_correct = 0;
				lc_min = 0;
				lc_max = 0;
				rc_min = 0;
				rc_max = 0;
				// LC/RC별 정답 개수를 계산한다.
				int length = answerData.q_number.length;
				for (int i = 0; i < length; i++) {
					if (answerData.answer[i].trim().equals(answerData.correct[i].trim()) || answerData.answer[i].trim() == answerData.correct[i].trim()) {
						if (answerData.q_number[i] <= 100) {
							lc_correct++;
						} else {
							rc_correct++;
						}
					}
				}
				
				// Books 2 to 5 look up their own rows for each test; every other book uses the
				// rows stored under book 6 with sub_num 0. Example: book 7, test 2 queries
				// book_num 6, sub_num 0.
				int book_sql_no = book_num;
				int test_sql_no = current_test_num;
				
				// 2~5번 책이 아니면 6번 점수표를 회차 구분 없이 사용
				if (book_num < 2 || book_num > 5) {
					book_sql_no = 6;
					test_sql_no = 0;
				}
				
				SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/com.PelmeRa.ETSbook/databases/score_table.sqlite", null, SQLiteDatabase.OPEN_READONLY);
				String query = null;
				Cursor score_table_cursor = null;
				// The LC lookup is skipped for the RC-only books, whose lc_min and lc_max stay 0,
				// and the RC lookup below is skipped for the LC-only books. Example: lc_correct 85
				// selects the row where lc_min ≤ 85 ≤ lc_max and reads its lc_min_score and
				// lc_max_score.
				if (!(book_num == 1 || book_num == 13 || book_num == 15 || book_num == 18 || book_num == 21 || book_num == 22)) {
					query = "book_num='" + book_sql_no + "' and sub_num='" + test_sql_no + "' and lc_min<='" + lc_correct + "' and lc_max>='" + lc_correct + "'";
					score_table_cursor = db.query("score_table", null, query, null, null, null, null);
					score_table_cursor.moveToFirst();
					lc_min = score_table_cursor.getInt(score_table_cursor.getColumnIndex("lc_min_score"));
					lc_max = score_table_cursor.getInt(score_table_cursor.getColumnIndex("lc_max_score"));
				}
				if (!(book_num == 0 || book_num == 12 || book_num == 14 || book_num == 17 || book_num == 20)) {
					if (score_table_cursor != null)
						score_table_cursor.close();
					query = "book_num='" + book_sql_no + "' and sub_num='" + test_sql_no + "' and rc_min<='" + rc_correct + "' and rc_max>='" + rc_correct + "'";
					score_table_cursor = db.query("score_table", null, query, null, null, null, null);
					score_table_cursor.moveToFirst();
					rc_min = score_table_cursor.getInt(score_table_cursor.getColumnIndex("rc_min_score"));
					rc_max = score_table_cursor.getInt(score_table_cursor.getColumnIndex("rc_max_score"));
				}
				db.close();
				score_table_cursor.close();
			} catch (Throwable e) {
				YBMUtil.printError(e);
			} finally {
				// Runs after errors as well, so the result page appears with whatever counts were
				// reached.
				YBMUtil.closeWaitDlg();
				handler.sendEmptyMessage(2);
			}
		}
	};
	
	// 해답 제출 쓰레드 수행
	private void startResultThread() {
		if(!YBMUtil.getPrefs(prefs, book_name + current_test_num, false))
			YBMUtil.loadWaitDlg(BookStudyActivity_mocktest_grade.this);
		new Thread(result).start();
	}
	
	// 해답 제출 결과를 표시해주는 함수
	private void makeResultPage() {
		
		((TextView) findViewById(R.id.result_top_text)).setText(current_test_num + "회 모의고사 답안 제출이 완료되었습니다.");
		
		// Shows only the sections that exist for the book: RC unless the book is LC-only, LC
		// unless it is RC-only, and the total only when both exist. A book with a single section
		// gets the wide background variants.
		if ((book_num != 0 && book_num != 12 && book_num != 14 && book_num != 17 && book_num != 20)) {
			// RC 레이아웃
			findViewById(R.id.table_top_rc).setVisibility(View.VISIBLE);
			rc_count = (TextView) findViewById(R.id.rc_count);
			rc_count.setVisibility(View.VISIBLE);
			rc_score = (TextView) findViewById(R.id.rc_score);
			rc_score.setVisibility(View.VISIBLE);

			if (book_num == 1 || book_num == 13 || book_num == 15 || book_num == 18 || book_num == 21 || book_num == 22) {
				findViewById(R.id.table_top_rc).setBackgroundResource(R.drawable.mock_table_top_rc_l);
				rc_count.setBackgroundResource(R.drawable.mock_lrc_correct_bg_l);
				rc_score.setBackgroundResource(R.drawable.mock_lrc_score_bg_l);
			}

			
			rc_count.setText(String.valueOf(rc_correct) + "개");
			rc_score.setText(String.valueOf(rc_min) + "점 ~ " + String.valueOf(rc_max) + "점");
		}
		
		if (!(book_num == 1 || book_num == 13 || book_num == 15 || book_num == 18 || book_num == 21 || book_num == 22)) {
			// LC 레이아웃
			findViewById(R.id.table_top_lc).setVisibility(View.VISIBLE);
			lc_count = (TextView) findViewById(R.id.lc_count);
			lc_count.setVisibility(View.VISIBLE);
			lc_score = (TextView) findViewById(R.id.lc_score);
			lc_score.setVisibility(View.VISIBLE);

			if (book_num == 0 || book_num == 12 || book_num == 14 || book_num == 17 || book_num == 20) {
				findViewById(R.id.table_top_lc).setBackgroundResource(R.drawable.mock_table_top_lc_l);
				lc_count.setBackgroundResource(R.drawable.mock_lrc_correct_bg_l);
				lc_score.setBackgroundResource(R.drawable.mock_lrc_score_bg_l);
			}

			
			lc_count.setText(String.valueOf(lc_correct) + "개");
			lc_score.setText(String.valueOf(lc_min) + "점 ~ " + String.valueOf(lc_max) + "점");
		}
		
		// The total sums the ranges: LC 400–420 and RC 350–370 show 750 ~ 790. The LC and RC score
		// texts are rewritten here with a line break.
		if (!(book_num == 0 || book_num == 1 || book_num == 12 || book_num == 13 || book_num == 14 || book_num == 15
			|| book_num == 17 || book_num == 18 || book_num == 20 || book_num == 21 || book_num == 22)) {
			findViewById(R.id.table_top_total).setVisibility(View.VISIBLE);
			total_count = (TextView) findViewById(R.id.total_count);
			total_score = (TextView) findViewById(R.id.total_score);
			total_count.setVisibility(View.VISIBLE);
			total_score.setVisibility(View.VISIBLE);
			total_count.setText(String.valueOf(lc_correct + rc_correct) + "개");
			rc_score.setText(String.valueOf(rc_min) + "점 \n ~ " + String.valueOf(rc_max) + "점");
			lc_score.setText(String.valueOf(lc_min) + "점 \n ~ " + String.valueOf(lc_max) + "점");
			total_score.setText(String.valueOf(lc_min + rc_min) + "점 \n ~" + String.valueOf(lc_max + rc_max) + "점");
		}
		
		// Child 1 of the flipper is the score page.
		flipper.setDisplayedChild(1);
	}
	
	// LC결과 텍스트 뷰
	private TextView lc_count;
	private TextView lc_score;
	
	// RC결과 텍스트 뷰 
	private TextView rc_count;
	private TextView rc_score;
	
	// LC+RC총 결과 텍스트 뷰
	private TextView total_count;
	private TextView total_score;
	
	/**
	 * Central click handler. Every dialog it builds shares one non-cancelable builder unless a
	 * case changes that, as retest does.
	 */
	@Override
	public void onClick(View v) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
		builder.setCancelable(false);
		switch (v.getId()) {
		case R.id.list_button: {
			finish();
		}
			break;
		case R.id.menu_button: {
			showOrHideMenu();
		}
			break;
		case R.id.lc_button: {
			if (current_test_type != 1) {
				// Scrolls the sheet back to the first question and marks the LC position.
				scrollview.smoothScrollTo(0, 0);
				current_test_type = 1;
			}
		}
			break;
		case R.id.rc_button: {
			if (current_test_type != 2) {
				current_test_type = 2;
				// Jumps to the vertical midpoint of the sheet; for example, a container 8000 px
				// high scrolls to 4000. The listed books scroll to the top instead.
				if (!(book_num == 1 || book_num == 13 || book_num == 15 || book_num == 18)) {
					scrollview.smoothScrollTo(0, container.getHeight() / 2);
				} else {
					scrollview.smoothScrollTo(0, 0);
				}
			}
		}
			break;
		case R.id.reset_button: {
			builder.setMessage("현재까지 입력한 답안이 모두 초기화 됩니다.");
			builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Reset stops the audio and the timer and clears the submitted flag, so the
					// next reload draws an empty sheet rather than scores. It then wipes the
					// stored answers and progress.
					if (mp3player != null) {
						mp3Stop();
					}
					// 진행 중인 RC 타이머 종료
					if (rc_timer != null) {
						rc_timer.cancel();
					}
					YBMUtil.setPrefs(prefs, book_name + current_test_num, false);
					startClearData();
					answer_disable.setVisibility(View.VISIBLE);
				}
				
			});
			builder.setNegativeButton("취소", null);
			builder.show();
		}
			break;
		case R.id.start_button: {
			// Start/Pause toggle. Pausing stops the audio and saves the remaining RC time as in
			// progress; the timer is dropped and rebuilt from the saved time on the next start.
			if (isStart) {
				answer_disable.setVisibility(View.VISIBLE);
				if (mp3player.isPlaying()) {
					mp3Pause();
				}
				if(rc_timer != null){
					saveRCTime(RC_TIME, 1);
					rc_timer.cancel();
					rc_timer = null;
				}
				start_button.setBackgroundResource(R.drawable.selector_mock_start);
				isStart = false;
				
			} else {
				answer_disable.setVisibility(View.GONE);
				// A paused player resumes in place; otherwise clickLCButton loads the test's audio
				// and seeks to the saved position.
				if (isPause) {
					mp3Play();
				} else {
					clickLCButton();
				}
				// For every book with an RC half, the timer starts on each Start from the rc_time
				// saved in the database.
				if (book_num != 0 && book_num != 12 && book_num != 14 && book_num != 17 && book_num != 20) {
					clickRCButton();
				}
				start_button.setBackgroundResource(R.drawable.selector_mock_pause);
				isStart = true;
			}
		}
			break;
		case R.id.retest_button: {
			
			// Retest is cancelable and, unlike reset, doesn't touch the player or the timer. It
			// clears the submitted flag and the stored answers.
			builder.setCancelable(true);
			builder.setMessage("다시풀기 시 이전 결과는 초기화됩니다. 진행하시겠습니까?");
			builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					YBMUtil.setPrefs(prefs, book_name + current_test_num, false);
					startClearData();
					answer_disable.setVisibility(View.VISIBLE);
				}
			});
			builder.setNegativeButton("취소", null);
			builder.show();
		}
			break;
		case R.id.submit_button: {
			// Refuses to submit while any answer is null or empty. It pauses the audio and the RC
			// timer, shows a warning, then scrolls to the first blank row and resumes whatever it
			// paused.
			int length = answerData.answer.length;
			for (int i = 0; i < length; i++) {
				if (answerData.answer[i] == null || answerData.answer[i].equals("")) {
					// Mp3 멈춤
					if (mp3player.isPlaying()) {
						mp3Pause();
						isPlay = true;
					}
					// RC 타이머 멈춤
					if(rc_timer != null){
						saveRCTime(RC_TIME, 1);
						rc_timer.cancel();
						rc_timer = null;
						rcPause = true;
					}

					builder.setMessage("모든 문제의 답안을 입력한 후에 정답을 제출해 주세요.");
					final int index = i;
					builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The scroll target is the header height plus one row height per
							// earlier row; for example, a 120 px header, 80 px rows and the first
							// blank at index 5 give 120 + 80 × 5 = 520. The height of row 1 stands
							// for all rows.
							int top_height = container.getChildAt(0).getHeight();
							int once_scroll_move = container.getChildAt(1).getHeight();
							int total_scroll_move = top_height + once_scroll_move * index;
							scrollview.smoothScrollTo(0, total_scroll_move);
							if (isPlay) {
								mp3Play();
							}

							if(rcPause){
								rcPause = false;
								clickRCButton();
							}
						}
					});
					builder.show();
					return;
				}
			}
			builder.setMessage("답안을 제출하시겠습니까?");
			builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A confirmed submission marks the audio as done (lc_state 2) and the RC time
					// as 0 with state 2, sets the submitted flag, and scores in the background.
					if (mp3player.isPlaying()) {
						saveMP3Time(mp3player.getPosition(), 2);
						mp3Stop();
					}
					// 진행 중인 RC 타이머 종료
					if (rc_timer != null) {
						saveRCTime(0, 2);
						rc_timer.cancel();
						rc_timer = null;
					}
					YBMUtil.setPrefs(prefs, book_name + current_test_num, true);
					startResultThread();
				}
			});
			builder.setNegativeButton("취소", null);
			builder.show();
		}
			break;
		case R.id.correct_result_button: {
			goCorrectResult();
		}
			break;
		case R.id.test1_button: {
			if (current_test_num != 1)
				showChangeDialog("1");
		}
			break;
		case R.id.test2_button: {
			if (current_test_num != 2)
				showChangeDialog("2");
		}
			break;
		}
	}
	
	/**
	 * Hands the three answer arrays to the review screen; position i in each refers to the same
	 * question, and "title" carries the test number.
	 */
	private void goCorrectResult() {
		Intent correctResultActivity = new Intent(this, BookStudyActivity_mocktest_result.class);
		correctResultActivity.putExtra("correct", answerData.correct);
		correctResultActivity.putExtra("answer", answerData.answer);
		correctResultActivity.putExtra("q_number", answerData.q_number);
		correctResultActivity.putExtra("title", current_test_num);
		correctResultActivity.putExtra("isNewToeic", isNewToeic);
		startActivity(correctResultActivity);
		overridePendingTransition(R.anim.slide_in_down, R.anim.delay_keep);
	}
	
	// 테스트 변경을 확인하는 다이얼로그
	private void showChangeDialog(final String num) {
		// Asks before switching to test num. Confirming first saves and stops the current test's
		// audio and timer (only while the sheet is visible), then moves the highlight, sets
		// current_test_num and reloads through code 1. As a result, the saves land on the old test
		// and the reload reads the new one.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
		String msg;
		if (book_num == 14 || book_num == 15 || book_num == 20 || book_num == 21 || book_num == 22 || book_num == 45
				|| book_num == 46 || book_num == 50 || book_num == 51) {
			msg = "Test " + num;
		} else if (book_num == 28 || book_num == 29 || book_num == 36 || book_num == 37 || book_num == 39
				|| book_num == 40 || book_num == 54 || book_num == 55) {
			msg = "Test " + num;
		} else if (book_num == 19) {
			msg = "ETS TOEIC® 공식실전서 LC+RC 1000 최신경향";
		} else {
			if (num.equals("1"))
				switch (book_num) {
					case 0:
					case 1:
					case 17:
					case 18:
					case 43:
						msg = "ETS FINAL TEST 1회";
						break;
					default:
						msg = "실전 테스트 1회";
						break;
				}
			
			else
				switch (book_num) {
					case 0:
					case 1:
					case 17:
					case 18:
					case 43:
						msg = "ETS FINAL TEST 2회";
						break;
					default:
						msg = "실전 테스트 2회";
						break;
				}
		}
		
		builder.setMessage(msg + "을(를) 진행하시겠습니까?");
		builder.setPositiveButton("진행", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (flipper.getDisplayedChild() == 0) {
					// 테스트 변경 시 진행 중인 MP3와 RC 타이머를 멈춤
					if (!isStop) {
						saveMP3Time(mp3player.getPosition(), 1);
						mp3Stop();
					}
					if (rc_timer != null) {
						saveRCTime(RC_TIME, 1);
						rc_timer.cancel();
						rc_timer = null;
					}
				}
				
				// Books with generated buttons: the old button goes back to a plain number and the
				// new one reads "Test n". Both lookups use the test number minus 1 as the child
				// index.
				if (book_num == 14 || book_num == 15 || book_num == 20 || book_num == 21 || book_num == 22 || book_num == 28 || book_num == 29 || book_num == 36 || book_num == 37 || book_num == 39 || book_num == 40
						|| book_num == 45 || book_num == 46 || book_num == 50 || book_num == 51 || book_num == 54 || book_num == 55) {
					Button button = (Button) testButtonContainer.getChildAt(current_test_num - 1);
					button.setText((current_test_num) + "");
					button.setBackgroundResource(R.drawable.mock_test_bg_off);
					button.setTextColor(Color.BLACK);
					Button button2 = (Button) testButtonContainer.getChildAt(Integer.parseInt(num) - 1);
					button2.setText("Test " + num);
					button2.setBackgroundResource(R.drawable.mock_test_bg_on);
					button2.setTextColor(Color.WHITE);
					
				} else if (book_num == 19) {
					Button button = (Button) testButtonContainer.getChildAt(current_test_num - 1);
					button.setText((current_test_num) + "");
					button.setBackgroundResource(R.drawable.mock_test_bg_off);
					button.setTextColor(Color.BLACK);
					Button button2 = (Button) testButtonContainer.getChildAt(Integer.parseInt(num) - 1);
					button2.setText("Test " + num);
					button2.setBackgroundResource(R.drawable.mock_test_bg_on);
					button2.setTextColor(Color.WHITE);
				} else {
					// Two-button books swap the highlight and labels and return to the LC
					// position.
					if (num.equals("1")) {
						test1_button.setBackgroundResource(R.drawable.mock_select);
						test1_button.setTextColor(Color.WHITE);
						test2_button.setBackgroundResource(R.drawable.mock_normal);
						test2_button.setTextColor(Color.BLACK);
						
						switch (book_num) {
							case 0:
							case 1:
							case 43:
								test1_button.setText("ETS FINAL TEST 1회");
								test2_button.setText("2회");
								break;
							case 17:
								test1_button.setText("ETS TOEIC® Listening Prep Book 최신개정판");
								break;
							case 18:
								test1_button.setText("ETS TOEIC® Reading Prep Book 최신개정판");
								break;
							default:
								test1_button.setText("실전 테스트 1회");
								test2_button.setText("2회");
								break;
						}
					} else {
						test1_button.setBackgroundResource(R.drawable.mock_normal);
						test1_button.setTextColor(Color.BLACK);
						test2_button.setBackgroundResource(R.drawable.mock_select);
						test2_button.setTextColor(Color.WHITE);
						
						switch (book_num) {
							case 0:
							case 1:
							case 43:
								test1_button.setText("1회");
								test2_button.setText("ETS FINAL TEST 2회");
								break;
							case 17:
								test1_button.setText("ETS TOEIC® Listening Prep Book 최신개정판");
								break;
							case 18:
								test1_button.setText("ETS TOEIC® Reading Prep Book 최신개정판");
								break;
							default:
								test1_button.setText("1회");
								test2_button.setText("실전 테스트 2회");
								break;
						}
					}
					current_test_type = 1;
				}
				
				// Must come after the saves above, because saveMP3Time and saveRCTime key on
				// current_test_num.
				current_test_num = Integer.parseInt(num);
				handler.sendEmptyMessage(1);
				answer_disable.setVisibility(View.VISIBLE);
			}
		});
		builder.setNegativeButton("취소", null);
		builder.show();
	}
	
	// LC Button to Play MP3
	private void clickLCButton() {
		// Starts the listening audio for the current test from the mp3_position saved in
		// test_progress_info; an lc_state of 2 means the audio already finished, and only a toast
		// is shown. The file layout differs by book: a playlist for 17 and 19, zero-padded "Test
		// NN.mp3" for 20, 46, 51 and 54, "Test n.mp3" for 23 and 24, and "n.mp3" or a fixed name
		// for the rest. Each branch prefers BOOK_FOLDER and falls back to OLD_BOOK_FOLDER.
		String init_db_exist = "/data/data/com.PelmeRa.ETSbook/databases/mock_answer.sqlite";

		SQLiteDatabase mock_answer_db = SQLiteDatabase.openDatabase(init_db_exist, null, SQLiteDatabase.OPEN_READONLY);
		Cursor progress_cursor = mock_answer_db.query("test_progress_info", null, "book_num='" + book_num + "' and test_num='" + current_test_num + "'", null, null, null, null);
		progress_cursor.moveToFirst();
		if (progress_cursor.getInt(progress_cursor.getColumnIndex("lc_state")) == 2) {
			Toast.makeText(this, "LC는 완료되었습니다.", Toast.LENGTH_SHORT).show();
		} else if (book_num == 17) {
			try {
				if (new File(BOOK_FOLDER[book_num]).exists()) {
					// A playlist of every mp3 in the folder, made absolute. Playback starts at
					// currentPlayPosition, and the seek applies the saved offset within that file.
					localMp3 = YBMUtil.getListFile(BOOK_FOLDER[book_num], "mp3");
					max = localMp3.length;
					for (int i = 0; i < max; i++) {
						localMp3[i] = BOOK_FOLDER[book_num] + localMp3[i];
					}
				} else {
					localMp3 = YBMUtil.getListFile(OLD_BOOK_FOLDER[book_num], "mp3");
					max = localMp3.length;
					for (int i = 0; i < max; i++) {
						localMp3[i] = OLD_BOOK_FOLDER[book_num] + localMp3[i];
					}
				}
				
				mp3player.setData(localMp3[currentPlayPosition], new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer arg0) {
						// Chained playback: each completion moves to the next file with this same
						// listener. After the last file, the index returns to 0, the audio is
						// marked finished (state 2), and Start goes back to idle.
						if (++currentPlayPosition < max) {
							mp3player.setData(localMp3[currentPlayPosition], this);
							mp3player.play();
							saveMP3Time(mp3player.getPosition(), 1);
						} else {
							currentPlayPosition = 0;
							saveMP3Time(mp3player.getPosition(), 2);
							isPlay = false;
							isPause = false;
							isStop = true;
							start_button.setBackgroundResource(R.drawable.selector_mock_start);
							isStart = false;
						}
					}
				});
				mp3player.start();
				mp3player.seek(progress_cursor.getInt(progress_cursor.getColumnIndex("mp3_position")));
				isPlay = true;
				isPause = false;
				isStop = false;
				start_button.setBackgroundResource(R.drawable.selector_mock_pause);
				isStart = true;
			} catch (Exception e) {
				// 재생 준비에 실패하면 재생하지 않는다
			}
		} else if (book_num == 19) {
			try {
				// Book 19 keeps one subfolder per test; for example, test 3 reads BOOK_FOLDER[19]
				// + "3/".
				if (new File(BOOK_FOLDER[book_num] + current_test_num + "/").exists()) {
					localMp3 = YBMUtil.getListFile(BOOK_FOLDER[book_num] + current_test_num + "/", "mp3");
					max = localMp3.length;
					for (int i = 0; i < max; i++) {
						localMp3[i] = BOOK_FOLDER[book_num] + current_test_num + "/" + localMp3[i];
					}
				} else {
					localMp3 = YBMUtil.getListFile(OLD_BOOK_FOLDER[book_num] + current_test_num + "/", "mp3");
					max = localMp3.length;
					for (int i = 0; i < max; i++) {
						localMp3[i] = OLD_BOOK_FOLDER[book_num] + current_test_num + "/" + localMp3[i];
					}
				}
				mp3player.setData(localMp3[currentPlayPosition], new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer arg0) {
						if (++currentPlayPosition < max) {
							mp3player.setData(localMp3[currentPlayPosition], this);
							mp3player.start();
							saveMP3Time(mp3player.getPosition(), 1);
						} else {
							currentPlayPosition = 0;
							mp3player.stop();
							saveMP3Time(mp3player.getPosition(), 2);
							isPlay = false;
							isPause = false;
							isStop = true;
							start_button.setBackgroundResource(R.drawable.selector_mock_start);
							isStart = false;
						}
					}
				});
				mp3player.start();
				mp3player.seek(progress_cursor.getInt(progress_cursor.getColumnIndex("mp3_position")));
				isPlay = true;
				isPause = false;
				isStop = false;
				start_button.setBackgroundResource(R.drawable.selector_mock_pause);
				isStart = true;
			} catch (Exception e) {
				// 재생 준비에 실패하면 재생하지 않는다
			}
		} else if (book_num == 20) {
			try {
				String title;
				// Zero-pads single-digit test numbers: test 3 plays "Test 03.mp3" and test 10
				// plays "Test 10.mp3".
				title = current_test_num < 10 ? "Test 0" : "Test ";

				if (new File(BOOK_FOLDER[book_num]).exists()) {
					mp3player.setData(BOOK_FOLDER[book_num] + title + current_test_num + ".mp3", new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							saveMP3Time(mp3player.getPosition(), 2);
							isPlay = false;
							isPause = false;
							isStop = true;
							start_button.setBackgroundResource(R.drawable.selector_mock_start);
							isStart = false;
						}
					});
				} else {
					mp3player.setData(OLD_BOOK_FOLDER[book_num] + title + current_test_num + ".mp3", new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							saveMP3Time(mp3player.getPosition(), 2);
							isPlay = false;
							isPause = false;
							isStop = true;
							start_button.setBackgroundResource(R.drawable.selector_mock_start);
							isStart = false;
						}
					});
				}
				
				mp3player.start();
				mp3player.seek(progress_cursor.getInt(progress_cursor.getColumnIndex("mp3_position")));
				isPlay = true;
				isPause = false;
				isStop = false;
				start_button.setBackgroundResource(R.drawable.selector_mock_pause);
				isStart = true;
			} catch (Exception e) {
				// Used when preparing from the folder above throws: it retries under
				// OLD_BOOK_FOLDER, with no space after "Test" in the name.
				String title;
				title = current_test_num < 10 ? "Test0" : "Test";

				mp3player.setData(OLD_BOOK_FOLDER[book_num] + title + current_test_num + ".mp3", new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						saveMP3Time(mp3player.getPosition(), 2);
						isPlay = false;
						isPause = false;
						isStop = true;
						start_button.setBackgroundResource(R.drawable.selector_mock_start);
						isStart = false;
					}
				});
				mp3player.start();
				mp3player.seek(progress_cursor.getInt(progress_cursor.getColumnIndex("mp3_position")));
				isPlay = true;
				isPause = false;
				isStop = false;
				start_button.setBackgroundResource(R.drawable.selector_mock_pause);
				isStart = true;
			}
		} else if (book_num == 23 || book_num == 24) {
			try {
				// Checks the exact file here, not just the folder, before choosing the new root.
				File file = new File(BOOK_FOLDER[book_num] + "Test " + current_test_num + ".mp3");
				if(file.exists()) {
					mp3player.setData(BOOK_FOLDER[book_num] + "Test " + current_test_num + ".mp3", new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							saveMP3Time(mp3player.getPosition(), 2);
							isPlay = false;
							isPause = false;
							isStop = true;
							start_button.setBackgroundResource(R.drawable.selector_mock_start);
							isStart = false;
						}
					});
				} else {
					mp3player.setData(OLD_BOOK_FOLDER[book_num] + "Test " + current_test_num + ".mp3", new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							saveMP3Time(mp3player.getPosition(), 2);
							isPlay = false;
							isPause = false;
							isStop = true;
							start_button.setBackgroundResource(R.drawable.selector_mock_start);
							isStart = false;
						}
					});
				}
				mp3player.start();
				mp3player.seek(progress_cursor.getInt(progress_cursor.getColumnIndex("mp3_position")));
				isPlay = true;
				isPause = false;
				isStop = false;
				start_button.setBackgroundResource(R.drawable.selector_mock_pause);
				isStart = true;
			} catch (Exception e) {
				mp3player.setData(OLD_BOOK_FOLDER[book_num] + "Test " + current_test_num + ".mp3", new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						saveMP3Time(mp3player.getPosition(), 2);
						isPlay = false;
						isPause = false;
						isStop = true;
						start_button.setBackgroundResource(R.drawable.selector_mock_start);
						isStart = false;
					}
				});
				mp3player.start();
				mp3player.seek(progress_cursor.getInt(progress_cursor.getColumnIndex("mp3_position")));
				isPlay = true;
				isPause = false;
				isStop = false;
				start_button.setBackgroundResource(R.drawable.selector_mock_pause);
				isStart = true;
			}
		} else if (book_num == 29 || book_num == 37) {
			try {
				// Only the folder's existence is checked here; test n plays "n.mp3".
				if (new File(BOOK_FOLDER[book_num]).exists()) {
					mp3player.setData(BOOK_FOLDER[book_num] + current_test_num + ".mp3", new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							saveMP3Time(mp3player.getPosition(), 2);
							isPlay = false;
							isPause = false;
							isStop = true;
							start_button.setBackgroundResource(R.drawable.selector_mock_start);
							isStart = false;
						}
					});
				} else {
					mp3player.setData(OLD_BOOK_FOLDER[book_num] + current_test_num + ".mp3", new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							saveMP3Time(mp3player.getPosition(), 2);
							isPlay = false;
							isPause = false;
							isStop = true;
							start_button.setBackgroundResource(R.drawable.selector_mock_start);
							isStart = false;
						}
					});
				}
				mp3player.start();
				mp3player.seek(progress_cursor.getInt(progress_cursor.getColumnIndex("mp3_position")));
				isPlay = true;
				isPause = false;
				isStop = false;
				start_button.setBackgroundResource(R.drawable.selector_mock_pause);
				isStart = true;
			} catch (Exception e) {
				// This retry uses the zero-padded "TestNN.mp3" form rather than "n.mp3".
				String title = current_test_num < 10 ? "Test0" : "Test";
				mp3player.setData(OLD_BOOK_FOLDER[book_num] + title + current_test_num + ".mp3", new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						saveMP3Time(mp3player.getPosition(), 2);
						isPlay = false;
						isPause = false;
						isStop = true;
						start_button.setBackgroundResource(R.drawable.selector_mock_start);
						isStart = false;
					}
				});
				mp3player.start();
				mp3player.seek(progress_cursor.getInt(progress_cursor.getColumnIndex("mp3_position")));
				isPlay = true;
				isPause = false;
				isStop = false;
				start_button.setBackgroundResource(R.drawable.selector_mock_pause);
				isStart = true;
			}
		} else if (book_num == 46 || book_num == 51 || book_num == 54) {
			try {
				String title = "";
				title = current_test_num < 10 ? "Test 0" : "Test ";
				if (new File(BOOK_FOLDER[book_num]).exists()) {
					mp3player.setData(BOOK_FOLDER[book_num] + title + current_test_num + ".mp3", new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							saveMP3Time(mp3player.getPosition(), 2);
							isPlay = false;
							isPause = false;
							isStop = true;
							start_button.setBackgroundResource(R.drawable.selector_mock_start);
							isStart = false;
						}
					});
				} else {
					mp3player.setData(OLD_BOOK_FOLDER[book_num] + title + current_test_num + ".mp3", new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							saveMP3Time(mp3player.getPosition(), 2);
							isPlay = false;
							isPause = false;
							isStop = true;
							start_button.setBackgroundResource(R.drawable.selector_mock_start);
							isStart = false;
						}
					});
				}
				
				mp3player.start();
				mp3player.seek(progress_cursor.getInt(progress_cursor.getColumnIndex("mp3_position")));
				isPlay = true;
				isPause = false;
				isStop = false;
				start_button.setBackgroundResource(R.drawable.selector_mock_pause);
				isStart = true;
			} catch (Exception e) {
				String title = "";
				title = current_test_num < 10 ? "Test 0" : "Test ";
				mp3player.setData(OLD_BOOK_FOLDER[book_num] + title + current_test_num + ".mp3", new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						saveMP3Time(mp3player.getPosition(), 2);
						isPlay = false;
						isPause = false;
						isStop = true;
						start_button.setBackgroundResource(R.drawable.selector_mock_start);
						isStart = false;
					}
				});
				mp3player.start();
				mp3player.seek(progress_cursor.getInt(progress_cursor.getColumnIndex("mp3_position")));
				isPlay = true;
				isPause = false;
				isStop = false;
				start_button.setBackgroundResource(R.drawable.selector_mock_pause);
				isStart = true;
			}
		} else {
			try {
				String baseName;
				File file;
				// Books 42 and 44 play "Final Test.mp3", books 52, 53 and 56 play "Full.mp3", and
				// all others play the test number; for example, test 2 plays "2.mp3". The
				// existence check on that file picks the root.
				if (book_num == 42 || book_num == 44) {
					file = new File(BOOK_FOLDER[book_num] + "Final Test.mp3");
					baseName = "Final Test";
				} else if (book_num == 52 || book_num == 53 || book_num == 56) {
					// MP3가 여러 파트로 나뉜 경우 Full 파일이 있는지 확인
					file = new File(BOOK_FOLDER[book_num] + "Full.mp3");
					baseName = "Full";
				} else {
					file = new File(BOOK_FOLDER[book_num] + current_test_num + ".mp3");
					baseName = String.valueOf(current_test_num);
				}
				
				if (file.exists()) {
					mp3player.setData(BOOK_FOLDER[book_num] + baseName + ".mp3", new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							saveMP3Time(mp3player.getPosition(), 2);
							isPlay = false;
							isPause = false;
							isStop = true;
							start_button.setBackgroundResource(R.drawable.selector_mock_start);
							isStart = false;
						}
					});
				} else {
					mp3player.setData(OLD_BOOK_FOLDER[book_num] + baseName + ".mp3", new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							saveMP3Time(mp3player.getPosition(), 2);
							isPlay = false;
							isPause = false;
							isStop = true;
							start_button.setBackgroundResource(R.drawable.selector_mock_start);
							isStart = false;
						}
					});
				}
				mp3player.start();
				mp3player.seek(progress_cursor.getInt(progress_cursor.getColumnIndex("mp3_position")));
				isPlay = true;
				isPause = false;
				isStop = false;
				start_button.setBackgroundResource(R.drawable.selector_mock_pause);
				isStart = true;
			} catch (Exception e) {
				// The same name choice as above, rebuilt inline for the OLD_BOOK_FOLDER retry.
				mp3player.setData(OLD_BOOK_FOLDER[book_num] + (book_num == 42 || book_num == 44 ? "Final Test" : book_num == 52 || book_num == 53 || book_num == 56 ? "Full" : String.valueOf(current_test_num)) + ".mp3", new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						saveMP3Time(mp3player.getPosition(), 2);
						isPlay = false;
						isPause = false;
						isStop = true;
						start_button.setBackgroundResource(R.drawable.selector_mock_start);
						isStart = false;
					}
				});
				mp3player.start();
				mp3player.seek(progress_cursor.getInt(progress_cursor.getColumnIndex("mp3_position")));
				isPlay = true;
				isPause = false;
				isStop = false;
				start_button.setBackgroundResource(R.drawable.selector_mock_pause);
				isStart = true;
			}
		}
		// Closed only after playback is set up, since every branch reads mp3_position from this
		// cursor.
		progress_cursor.close();
		
		mock_answer_db.close();
	}

	// RC Button to Start Timer
	private void clickRCButton() {
		// Starts the RC countdown from the rc_time saved for this test plus one INTERVAL. Example:
		// a saved 4,500,000 ms gives a 4,501,000 ms timer, and the first onTick brings RC_TIME
		// down to 4,500,000 (75:00). Book 19 keeps RC_TIME as last loaded instead. No timer starts
		// when the time is 0 or less.
		String init_db_exist = "/data/data/com.PelmeRa.ETSbook/databases/mock_answer.sqlite";

		SQLiteDatabase mock_answer_db = SQLiteDatabase.openDatabase(init_db_exist, null, SQLiteDatabase.OPEN_READONLY);
		Cursor progress_cursor = mock_answer_db.query("test_progress_info", null, "book_num='" + book_num + "' and test_num='" + current_test_num + "'", null, null, null, null);
		progress_cursor.moveToFirst();
		if(book_num != 19)
			RC_TIME = progress_cursor.getInt(progress_cursor.getColumnIndex("rc_time")) + INTERVAL;
		if (RC_TIME > 0) {
			rc_timer = new RC_Timer(RC_TIME, INTERVAL);
			rc_timer.start();
		}
		progress_cursor.close();
		mock_answer_db.close();
	}

	// RC Timer Function
	class RC_Timer extends CountDownTimer {
		/**
		 * A CountDownTimer whose ticks lower RC_TIME by INTERVAL and redraw the clock. RC_TIME is
		 * counted apart from millisUntilFinished, so it drops by one second for each tick
		 * delivered.
		 */
		public RC_Timer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			RC_TIME = RC_TIME - INTERVAL;
			setTimeText(RC_TIME);
		}
		@Override
		public void onFinish() {
			// Time is up: stores 0 with state 2, clears rc_timer so later pauses skip saving, and
			// returns Start to its idle look.
			RC_TIME = 0;
			saveRCTime(RC_TIME, 2);
			setTimeText(RC_TIME);
			Toast.makeText(BookStudyActivity_mocktest_grade.this, "RC시간이 종료되었습니다.", Toast.LENGTH_SHORT).show();
			rc_timer = null;
			start_button.setBackgroundResource(R.drawable.selector_mock_start);
			isStart = false;
		}

	}

	/**
	 * Formats milliseconds as MM:SS with two-digit padding, without rolling minutes into hours.
	 * Example: 4,500,000 gives 75:00 and 65,000 gives 01:05.
	 */
	private void setTimeText(int millisecond) {
		int min_one = millisecond / 1000 / 60;
		int sec_one = millisecond / 1000 % 60;

		String min_two = String.valueOf(min_one);
		String sec_two = String.valueOf(sec_one);

		if (min_one < 10) { // 분이 10보다 작으면 0을 붙입니다.
			min_two = "0" + min_two;
		}

		if (sec_one < 10) { // 초가 10보다 작으면 0을 붙입니다.
			sec_two = "0" + sec_two;
		}
		time_text.setText(min_two + ":" + sec_two);

	}
	
	// MP3 Play Start
	private void mp3Play() {
		// Book 1 is among the books init hides the LC button for; play, pause and stop are skipped
		// for it.
		if (book_num != 1) {
			mp3player.play();
			isPlay = true;
			isPause = false;
			isStop = false;
		}
	}
	
	// MP3 Play Pause
	private void mp3Pause() {
		if (book_num != 1) {
			mp3player.pause();
			isPlay = false;
			isPause = true;
			isStop = false;
			// Each pause also stores the position with lc_state 1, so a later clickLCButton seeks
			// back to that point.
			saveMP3Time(mp3player.getPosition(), 1);
		}
	}
	
	// MP3 Play Stop
	private void mp3Stop() {
		if (book_num != 1) {
			mp3player.stop();
			isPlay = false;
			isPause = false;
			isStop = true;
		}
	}
	
	// MP3 Play Time Save to SQLite3
	private void saveMP3Time(int mp3_position, int lc_state) {
		// Updates mp3_position and lc_state on the progress row of the current book and test.
		// Reset writes lc_state 0, play and pause write 1, and the end of the audio or a
		// submission writes 2, after which clickLCButton won't replay.
		String init_db_exist = "/data/data/com.PelmeRa.ETSbook/databases/mock_answer.sqlite";

		SQLiteDatabase mock_answer_db = SQLiteDatabase.openDatabase(init_db_exist, null, SQLiteDatabase.OPEN_READWRITE);
		ContentValues cv = new ContentValues();
		
		cv.put("mp3_position", mp3_position);
		cv.put("lc_state", lc_state);
		
		mock_answer_db.update("test_progress_info", cv, "book_num='" + book_num + "' and test_num='" + current_test_num + "'", null);
		mock_answer_db.close();
	}

	// RC Timer Time Save to SQLite
	private void saveRCTime(int rc_time, int rc_state) {
		// The same row, for the RC clock: rc_time in milliseconds, with rc_state 0 after reset, 1
		// when paused or interrupted, and 2 once time ran out or the test was submitted.
		String init_db_exist = "/data/data/com.PelmeRa.ETSbook/databases/mock_answer.sqlite";
		
		SQLiteDatabase mock_answer_db = SQLiteDatabase.openDatabase(init_db_exist, null, SQLiteDatabase.OPEN_READWRITE);
		ContentValues cv = new ContentValues();
		
		cv.put("rc_time", rc_time);
		cv.put("rc_state", rc_state);
		
		mock_answer_db.update("test_progress_info", cv, "book_num='" + book_num + "' and test_num='" + current_test_num + "'", null);
		mock_answer_db.close();
	}
	
	// Data List Class(정답, 질문)
	class AnswerData {
		/**
		 * Parallel arrays in q_num order, filled by initRun. answer holds the user's letter A to
		 * D, or null or empty when unanswered; correct holds the key; part marks the three-choice
		 * rows; q_number is the printed number and also the LC/RC boundary at 100.
		 */
		String[] answer;
		String[] correct;
		int[] part;
		int[] q_number;
	}
	
	/**
	 * Created with the no-argument constructor on the thread that builds the activity, so every
	 * message runs on the UI thread; worker threads only post codes here. Codes: 0 draw the sheet,
	 * 1 reload, 2 result page, 3 score, 4 low storage, 5 cancel the download and finish, 6 reset
	 * done, 7 download error, 8 no card.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AlertDialog.Builder builder = new AlertDialog.Builder(BookStudyActivity_mocktest_grade.this, android.R.style.Theme_Dialog);
			builder.setCancelable(false);
			switch (msg.what) {
			case 0: {
				setTimeText(RC_TIME);
				// Builds one row per entry of q_number, whose length initRun set from the query.
				makeOMRCard(answerData.q_number.length);
				YBMUtil.closeWaitDlg();
			}
				break;
			case 1: {
				startInitThread();
			}
				break;
			case 2: {
				makeResultPage();
			}
				break;
			case 3: {
				startResultThread();
			}
				break;
			case 4: {
				Toast.makeText(BookStudyActivity_mocktest_grade.this, "저장공간이 부족합니다. 메모리 확보후 다시 실행해 주세요.", Toast.LENGTH_LONG).show();
			}
				break;
			case 5: {
				pDialog.dismiss();
				download.downloadFlag = false;
				finish();
			}
				break;
			case 6: {
				builder.setMessage("초기화가 완료되었습니다.");
				builder.setPositiveButton("확인", null);
				builder.show();
			}
				break;
			case 7: {
				builder.setMessage("다운로드중 문제가 발생했습니다. 네트워크 상태를 확인해 주세요.");
				builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				builder.show();
			}
				break;
			case 8: {
				Toast.makeText(BookStudyActivity_mocktest_grade.this, "SD카드가 마운트 되어 있지 않습니다.", Toast.LENGTH_LONG).show();
			}
				break;
			}
		}
	};
	
	/**
	 * Back closes the side menu when it is open and otherwise finishes; the key is always
	 * consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (findViewById(R.id.disable_view).getVisibility() == View.VISIBLE) {
				showOrHideMenu();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Request 200 comes from the auth screen and 300 from the login screen. A successful auth asks
	 * to download, and a successful login runs the access check when the login flag is set. Any
	 * other result, including cancelling either screen, closes the activity.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == 200) {// 인증 성공
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(BookStudyActivity_mocktest_grade.this, android.R.style.Theme_Holo_Light_Dialog));
			builder.setCancelable(false);
			builder.setMessage("LC MP3파일을 다운로드 합니다.");
			builder.setPositiveButton("다운로드", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					pDialog.show();
					downloadMP3();
				}
			});
			builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.show();
		} else if (resultCode == Activity.RESULT_OK && requestCode == 300) {// 로그인 Activity로 부터의 회신
			if (YBMUtil.getPrefs(login_pref, "logined", false)) {
				new Access_Auth().execute();
			}
		} else {
			finish();
		}
	}

	/**
	 * Asks the server whether this user may download the book's MP3s. doInBackground sends the
	 * user id, ISBN and stored download key, each encrypted with AES256Cipher, and returns the raw
	 * response or null. onPostExecute reads "isok" and "auth": isok "0" shows the server's
	 * message, auth "0" opens AuthActivity with request 200, and anything else offers the
	 * download.
	 */
	private class Access_Auth extends AsyncTask<Void, Void, String> {

		int file_size;

		@Override
		protected String doInBackground(Void... params) {
			try {
				WebUtil webutil = new WebUtil();

				// The key and IV bytes come from keyFile and ivFile, and the same pair encrypts
				// all three values.
				webutil.setFactor("userid",
					AES256Cipher.AES_Encode(YBMUtil.getPrefs(login_pref, "login_userid", ""), getFileBytes(keyFile), getFileBytes(ivFile)));
				webutil.setFactor("isbn", AES256Cipher.AES_Encode(book_isbn, getFileBytes(keyFile), getFileBytes(ivFile)));
				webutil.setFactor("downloadKey", AES256Cipher.AES_Encode(YBMUtil.getPrefs(download_pref, "download_fileName", ""), getFileBytes(keyFile), getFileBytes(ivFile)));
				return webutil.getStreamDataU("https://books.example/etstoeic/access_auth/?");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String req_data) {
			super.onPostExecute(req_data);
			// A null response ends here without any message, leaving the activity on its empty
			// sheet.
			if (req_data != null) {
				try {
					JSONObject jo = new JSONObject(req_data);
					// Both keys are read before branching, so a reply without "auth" throws into
					// the catch below even when isok is "0".
					String isok = jo.getString("isok");
					String auth = jo.getString("auth");

					if (isok.equals("0")) { // 서버가 거부한 경우 전달된 메시지 표시
						String msg = jo.getString("msg");
						AlertDialog.Builder builder = new AlertDialog.Builder(BookStudyActivity_mocktest_grade.this);
						builder.setMessage(msg);
						builder.create();
						builder.show();
					} else {
						if (auth.equals("0")) {
							Intent authActivity = new Intent(BookStudyActivity_mocktest_grade.this, AuthActivity.class);
							authActivity.putExtra("userid", YBMUtil.getPrefs(login_pref, "login_userid", ""));
							authActivity.putExtra("isbn", book_isbn);
							authActivity.putExtra("bookname", book_name);
							startActivityForResult(authActivity, 200);
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(BookStudyActivity_mocktest_grade.this, android.R.style.Theme_Holo_Light_Dialog));
							builder.setCancelable(false);
							builder.setMessage("LC MP3파일을 다운로드 합니다.");
							builder.setPositiveButton("다운로드", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									pDialog.show();
									downloadMP3();
								}
							});
							builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});

							builder.show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Menu Button Click's Function(Show or Hide)
	private void showOrHideMenu() {
		// disable_view's visibility doubles as the menu-open flag, which onKeyDown also reads;
		// hiding plays the slide-out animation on the menu layout.
		View disable_view = findViewById(R.id.disable_view);
		LinearLayout layout = (LinearLayout) findViewById(R.id.menu_layout);

		if (disable_view.getVisibility() != View.VISIBLE) {
			disable_view.setVisibility(View.VISIBLE);
			layout.setVisibility(View.VISIBLE);
		} else {
			layout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_right));
			disable_view.setVisibility(View.INVISIBLE);
			layout.setVisibility(View.GONE);
		}
	}
}
