/*
 * Runs a mock speaking test screen for one book. Five test buttons pick a test set, and eleven
 * list rows each offer question audio, a timed recording, playback and deletion of that recording,
 * and two model answers. A record tap plays a beep and posts handler message 0 a second later;
 * that message starts the recorder and a TimerTask that counts down recordTime and stops the
 * recording when it runs out. The rows are redrawn from shared state: selectQuestionPosition,
 * selectFinalTestPosition and isRecord. On creation the screen checks the network and the count of
 * audio files, and offers a zip download on a worker thread, which reports back through handler
 * message codes.
 */
package com.PelmeRa.ETSbook;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.PelmeRa.Manager.ConstManager;
import com.PelmeRa.Manager.MenuManager;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.DownloadProg;
import com.PelmeRa.utils.MP3StreamingPlayer;
import com.PelmeRa.utils.VoiceRecorder;
import com.PelmeRa.utils.YBMUtil;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class BookStudyActivity_mock_exp extends BaseActivity implements OnClickListener, ConstManager.MockTest {

	private ProgressDialog pDialog;
	private ListAdapter adapter;
	private DownloadProg download;
	private SoundPool pool;
	private VoiceRecorder voiceRecorder;
	private MP3StreamingPlayer player = null;

	private Timer timer;
	private Button test_button[] = new Button[5];
	private ListView listview;

	/**
	 * Used as the index into the label array in startMedia, so it must be 0 to 3 whenever
	 * startMedia runs; each play listener sets it just before that call.
	 */
	private int mp3type = -1;    // 0 : question mp3, 1 : my record mp3, 2 : answer 1 mp3, 3 : answer 2 mp3

	private int pool_src;
	/**
	 * -1 means no row is selected. setTestButton resets it to -1, and the timer task cancels
	 * recording when it reads -1.
	 */
	private int selectQuestionPosition = -1;
	/**
	 * Ranges 0 to 4 from the test buttons. Plus one, it names the audio subfolder and prefixes
	 * record files: test 2, question 3 gives "2_3.3gp".
	 */
	private int selectFinalTestPosition = 0;
	/**
	 * Set in onCreate by matching book_name against R.array.book_name; if nothing matches it keeps
	 * the default 0.
	 */
	private int book_num;

	/**
	 * Set for the duration of timerStart's body so a nested call does nothing; startTimer stays
	 * true while a Timer is scheduled.
	 */
	private boolean isTimerStart = false;
	private boolean startTimer = false;
	/**
	 * True from the beep until recording stops or is cancelled; getView uses it to show a disabled
	 * record button on the selected row.
	 */
	private boolean isRecord = false;

	private TextView time_text;
	private TextView time_ment_text;
	private LinearLayout menu_container;

	private String download_url[] = { "http://downloads.example/mobile/ets_toeic/mp3/ETS_TOEIC_Speaking_Final.zip" };

	/**
	 * One-element arrays holding this book's test folder under the chosen storage root (path) and
	 * under YBMUtil.SD (old_path). Reads try path first and fall back to old_path.
	 */
	private String[] path;
	private String[] old_path;
	private String[] OLD_BOOK_FOLDER;
	private String record_path;
	private String old_record_path;
	private String[] BOOK_FOLDER;
	private String book_name;
	private String[] book_menu_index;
	private String book_isbn;

	/**
	 * Milliseconds per timer tick; setTimerText divides by it to get whole seconds.
	 */
	private final int INTERVAL = 1000;
	/**
	 * Response time in ms for each question. Its length of 11 sets the row count, and 45000 is
	 * shown as 00:45.
	 */
	private final int[] recordTime = { 45000, 45000, 45000, 15000, 15000, 30000, 15000, 15000, 30000, 60000, 60000 };

	private class ListAdapter extends BaseAdapter {

		/**
		 * View holder kept in each row view's tag, so findViewById runs only when a row is first
		 * inflated.
		 */
		private class Container {
			FrameLayout sel1;
			LinearLayout sel2;
			LinearLayout sel3;
			LinearLayout sel4;
			Button q_play;
			Button my_play;
			Button record;
			Button delete;
			Button a1_play;
			Button a2_play;
		}

		/**
		 * Part labels parallel to recordTime; row index 3 shows "Part3-4".
		 */
		private final String[] part = { "Part1", "Part1", "Part2", "Part3", "Part3", "Part3", "Part4", "Part4", "Part4", "Part5","Part6" };
		private LayoutInflater inflater;
		/**
		 * A single field reassigned on every getView call; it is valid only inside that call, and
		 * the listeners capture position rather than this holder.
		 */
		private Container container;

		ListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return recordTime.length;
		}

		@Override
		public Object getItem(int position) {
			return recordTime[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A null convertView means no recycled row is available, so a new row is inflated and
			// its holder is stored as the tag.
			if (convertView == null) {
				container = new Container();
				convertView = inflater.inflate(R.layout.book_study_mock_exp_row, null);
				container.sel1 = (FrameLayout) convertView.findViewById(R.id.sel1);
				container.sel2 = (LinearLayout) convertView.findViewById(R.id.sel2);
				container.sel3 = (LinearLayout) convertView.findViewById(R.id.sel3);
				container.sel4 = (LinearLayout) convertView.findViewById(R.id.sel4);
				container.q_play = (Button) convertView.findViewById(R.id.question_play_button);
				container.my_play = (Button) convertView.findViewById(R.id.my_play_button);
				container.record = (Button) convertView.findViewById(R.id.record_button);
				container.delete = (Button) convertView.findViewById(R.id.delete_button);
				container.a1_play = (Button) convertView.findViewById(R.id.answer1_play_button);
				container.a2_play = (Button) convertView.findViewById(R.id.answer2_play_button);

				if (mTypeface != null) {
					container.q_play.setTypeface(mTypeface);
				}

				convertView.setTag(container);
			} else {
				container = (Container) convertView.getTag();
			}
			
			// Only the selected row gets the highlighted backgrounds; all others are reset,
			// because recycled views may carry the old highlight.
			if (selectQuestionPosition == position) {
				container.sel1.setBackgroundResource(R.drawable.mock_exp_row_sel1_select);
				container.sel2.setBackgroundResource(R.drawable.mock_exp_row_sel2_select);
				container.sel3.setBackgroundResource(R.drawable.mock_exp_row_sel3_select);
				container.sel4.setBackgroundResource(R.drawable.mock_exp_row_sel4_select);
			} else {
				container.sel1.setBackgroundResource(R.drawable.mock_exp_row_sel1_normal);
				container.sel2.setBackgroundResource(R.drawable.mock_exp_row_sel2_normal);
				container.sel3.setBackgroundResource(R.drawable.mock_exp_row_sel3_normal);
				container.sel4.setBackgroundResource(R.drawable.mock_exp_row_sel4_normal);
			}

			container.q_play.setText(part[position] + "-" + (position + 1));
			// While the selected row is recording, its record button is shown but disabled.
			// Otherwise the existence of the record file under record_path decides between the
			// record button and the play/delete pair.
			if (selectQuestionPosition == position && isRecord) {
				container.record.setBackgroundResource(R.drawable.mock_exp_record_disable);
				container.record.setEnabled(false);
				container.record.setVisibility(View.VISIBLE);
				container.my_play.setVisibility(View.GONE);
				container.delete.setVisibility(View.GONE);
			} else {
				container.record.setBackgroundResource(R.drawable.selector_mock_exmp_record);
				container.record.setEnabled(true);
				if (YBMUtil.isExternalFileExist(BookStudyActivity_mock_exp.this, record_path + (selectFinalTestPosition + 1) + "_" + (position + 1) + ".3gp")) {
					container.record.setVisibility(View.GONE);
					container.my_play.setVisibility(View.VISIBLE);
					container.delete.setVisibility(View.VISIBLE);
				} else {
					container.record.setVisibility(View.VISIBLE);
					container.my_play.setVisibility(View.GONE);
					container.delete.setVisibility(View.GONE);
				}
			}
				
			container.q_play.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					selectQuestionPosition = position;
					mp3type = 0;
					try{
						// Builds test folder + "/Q/" + a two-digit question number: test 1,
						// question 3 gives path[0] + "1/Q/03.mp3", and question 10 gives "10.mp3".
						// When that file is missing, old_path is used without a check, and any
						// exception stops playback and shows a toast.
						if (new File(path[0] + (selectFinalTestPosition + 1) + "/Q/" + ((position + 1 < 10) ? "0" : "") + (position + 1) + ".mp3").exists()) {
							startMedia(path[0] + (selectFinalTestPosition + 1) + "/Q/" + ((position + 1 < 10) ? "0" : "") + (position + 1) + ".mp3");
						} else {
							startMedia(old_path[0] + (selectFinalTestPosition + 1) + "/Q/" + ((position + 1 < 10) ? "0" : "") + (position + 1) + ".mp3");
						}
					}catch(Exception e){
						stopMedia();
						Toast.makeText(BookStudyActivity_mock_exp.this, "재생에 실패했습니다.", Toast.LENGTH_SHORT).show();
					}
				}
			});

			container.record.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Plays the beep (playAlarm sets isRecord), redraws so the row shows the
					// disabled record button, and shows the full response time. Message 0,
					// carrying the row in arg1, starts recording one second later.
					selectQuestionPosition = position;
					playAlarm(0);
					adapter.notifyDataSetChanged();
					setTimerText(recordTime[position]);
					Message msg = new Message();
					msg.what = 0;
					msg.arg1 = position;
					handler.sendMessageDelayed(msg, 1000); // 1초 뒤에 녹음을 시작한다.
				}
			});

			container.my_play.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					selectQuestionPosition = position;
					mp3type = 1;
					try{
						if (new File(record_path + (selectFinalTestPosition + 1) + "_" + (position + 1) + ".3gp").exists()) {
							startMedia(record_path + (selectFinalTestPosition + 1) + "_" + (position + 1) + ".3gp");
						} else {
							startMedia(old_record_path + (selectFinalTestPosition + 1) + "_" + (position + 1) + ".3gp");
						}
					}catch(Exception e) {
						stopMedia();
						Toast.makeText(BookStudyActivity_mock_exp.this, "재생에 실패했습니다.", Toast.LENGTH_SHORT).show();
					}
				}
			});

			container.delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Playback, recording and the timer are stopped before the dialog opens.
					// Confirming removes the file from both the new and the old record folder,
					// then redraws so the record button returns.
					stopMedia();
					cancelRecord();
					timerStop();
					AlertDialog.Builder b = new AlertDialog.Builder(new ContextThemeWrapper(BookStudyActivity_mock_exp.this, android.R.style.Theme_Holo_Light_Dialog));
					b.setMessage("녹음된 파일을 삭제하시겠습니까?");
					b.setPositiveButton("예", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							selectQuestionPosition = position;
							YBMUtil.deleteFile(record_path + (selectFinalTestPosition + 1) + "_" + (position + 1) + ".3gp");
							YBMUtil.deleteFile(old_record_path + (selectFinalTestPosition + 1) + "_" + (position + 1) + ".3gp");
							setTimerText(0);
							adapter.notifyDataSetChanged();
						}
					});
					b.setNegativeButton("아니오", null);
					b.show();
				}
			});

			container.a1_play.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					selectQuestionPosition = position;
					mp3type = 2;
					try{
						// Same naming and fallback as the question audio, but in the "ETS"
						// subfolder.
						if (new File(path[0] + (selectFinalTestPosition + 1) + "/ETS/" + ((position + 1 < 10) ? "0" : "") + (position + 1) + ".mp3").exists()) {
							startMedia(path[0] + (selectFinalTestPosition + 1) + "/ETS/" + ((position + 1 < 10) ? "0" : "") + (position + 1) + ".mp3");
						} else {
							startMedia(old_path[0] + (selectFinalTestPosition + 1) + "/ETS/" + ((position + 1 < 10) ? "0" : "") + (position + 1) + ".mp3");
						}
					} catch(Exception e){
						stopMedia();
						Toast.makeText(BookStudyActivity_mock_exp.this, "재생에 실패했습니다.", Toast.LENGTH_SHORT).show();
					}
				}
			});

			container.a2_play.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					selectQuestionPosition = position;
					mp3type = 3;
					try{
						// Same naming and fallback again, in the "Nar" subfolder.
						if (new File(path[0] + (selectFinalTestPosition + 1) + "/Nar/" + ((position + 1 < 10) ? "0" : "") + (position + 1) + ".mp3").exists()) {
							startMedia(path[0] + (selectFinalTestPosition + 1) + "/Nar/" + ((position + 1 < 10) ? "0" : "") + (position + 1) + ".mp3");
						} else {
							startMedia(old_path[0] + (selectFinalTestPosition + 1) + "/Nar/" + ((position + 1 < 10) ? "0" : "") + (position + 1) + ".mp3");
						}
					}catch(Exception e){
						stopMedia();
						Toast.makeText(BookStudyActivity_mock_exp.this, "재생에 실패했습니다.", Toast.LENGTH_SHORT).show();
					}
				}
			});

			return convertView;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_study_mock_exp_layout);
		Intent intent = getIntent();
		// The intent must carry book_name; init calls equals on it and would fail if it were
		// absent.
		book_name = intent.getStringExtra("book_name");
		book_menu_index = intent.getStringArrayExtra("book_menu_index");
		book_isbn = intent.getStringExtra("book_isbn");

		String book_names[] = getResources().getStringArray(R.array.book_name);
		for (int i = 0; i < book_names.length; i++) {
			if (book_names[i].equals(book_name)) {
				book_num = i;
				break;
			}
		}

		// init must run before checkMP3File, because it builds BOOK_FOLDER, path and record_path,
		// which the check and the download read.
		init();

		// The network counts as usable when Wi-Fi, 3G, or WiMAX (checked only when SDK_INT is
		// above 7) is available. With none of them, a non-cancelable dialog closes the screen.
		if (!YBMUtil.checkWIFI(this) && !YBMUtil.check3G(this) && !((Build.VERSION.SDK_INT >7) && YBMUtil.checkWIMAX(this))) {
			AlertDialog.Builder b = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
			b.setCancelable(false);
			b.setMessage("네트워크 연결에 실패했습니다.");
			b.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).show();
		} else {
			checkMP3File();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removing pending messages stops a delayed message 0 from starting a recording after the
		// screen is left. The SoundPool is released only when the activity is finishing.
		clearHandler();
		if (isFinishing()) {
			if (pool != null) {
				pool.release();
			}
		}

		cancelRecord();
		stopMedia();
		timerStop();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Record files may have changed while the screen was stopped, so rows are redrawn to show
		// the right buttons.
		adapter.notifyDataSetChanged();
	}

	private void clearHandler() {
		// Removes pending messages with codes 0 through 6.
		for (int i = 0; i < 7; i++) {
			handler.removeMessages(i);
		}
	}

	/**
	 * Created without a Looper argument during construction on the main thread, so messages run on
	 * the main thread. Codes: 0 start recording for row arg1, 4 low storage, 5 close, 6 reset
	 * done, 7 download failure, 8 no SD card.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// A builder is made for every message, but only codes 6 and 7 show it.
			AlertDialog.Builder b = new AlertDialog.Builder(BookStudyActivity_mock_exp.this);
			b.setCancelable(false);
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				try {
					// If starting with record_path throws, recording is retried with
					// old_record_path.
					startRecord(record_path, (selectFinalTestPosition + 1) + "_" + (msg.arg1 + 1) + ".3gp");
				} catch (Exception e) {
					startRecord(old_record_path, (selectFinalTestPosition + 1) + "_" + (msg.arg1 + 1) + ".3gp");
				}
				// timerStart schedules its task with INTERVAL as both first delay and period; the
				// countdown length comes from recordTime inside the task.
				timerStart(recordTime[msg.arg1] + 15000, 1000);
				adapter.notifyDataSetChanged();
				break;
			case 4:
				Toast.makeText(BookStudyActivity_mock_exp.this, "저장공간이 부족합니다. 메모리 확보후 다시 실행해 주세요.", Toast.LENGTH_LONG).show();
				finish();
				break;
			case 5:
				finish();
				break;
			case 6:
				b.setMessage("초기화가 완료되었습니다.");
				b.setPositiveButton("확인", null);
				b.show();
				break;
			case 7:
				b.setMessage("다운로드중 문제가 발생했습니다. 네트워크 상태를 확인해 주세요.");
				b.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				b.show();
				break;
			case 8:
				Toast.makeText(BookStudyActivity_mock_exp.this, "SD카드가 마운트 되어 있지 않습니다.", Toast.LENGTH_LONG).show();
				finish();
				break;
			}
		}
	};

	private void init() {
		String externalDir = "";
		int dirType;
		// The "store" preference picks the storage root: 0, or no stored value, uses the primary
		// external storage directory; any other value uses YBMUtil.externalSD.
		dirType = YBMUtil.getPrefs(getSharedPreferences("store", 0), "value", 0);
		if (dirType == 0) {
			externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			externalDir = YBMUtil.externalSD;
		}

		String mp3_LocalPathDir = YBMUtil.SD;
		String mp3_local_path[] = getResources().getStringArray(R.array.mp3_local_path);

		// Folder for book i is root + mp3_local_path[i] + "test/"; OLD_BOOK_FOLDER builds the same
		// path under YBMUtil.SD.
		BOOK_FOLDER = new String[mp3_local_path.length];
		for (int i = 0; i < BOOK_FOLDER.length; i++) {
			BOOK_FOLDER[i] = externalDir + mp3_local_path[i] + "test/";
		}

		OLD_BOOK_FOLDER = new String[mp3_local_path.length];
		for (int i = 0; i < OLD_BOOK_FOLDER.length; i++) {
			OLD_BOOK_FOLDER[i] = mp3_LocalPathDir + mp3_local_path[i] + "test/";
		}

		// Record files live beside the test folder in "record/", again in both locations.
		record_path = externalDir + mp3_local_path[book_num] + "record/";
		old_record_path = mp3_LocalPathDir + mp3_local_path[book_num] + "record/";

		path = new String[] { BOOK_FOLDER[book_num] };
		old_path = new String[] { OLD_BOOK_FOLDER[book_num] };

		TextView book_name = (TextView) findViewById(R.id.bookname_text);
		book_name.setTypeface(Typeface.SANS_SERIF);
		book_name.setText(getResources().getStringArray(R.array.book_name)[book_num]);
		// The title text size is chosen by exact book name; the names listed here shrink it.
		if (this.book_name.equals("ETS TOEIC® Listening Prep Book 최신개정판") || this.book_name.equals("ETS TOEIC® Reading Prep Book 최신개정판")) {
			book_name.setTextSize(12);
		} else if (this.book_name.equals("ETS TOEIC® 공식실전서 LC+RC 1000 최신개향")) {
			book_name.setTextSize(10);
		} else if (this.book_name.equals("ETS TOEIC® Test LC 공식실전서 1000") && this.book_name.equals("ETS TOEIC® Test RC 공식실전서 1000")) {
			book_name.setTextSize(11);
		} else {
			book_name.setTextSize(11);
		}
		((ImageView) findViewById(R.id.book_image)).setBackgroundDrawable(getResources().obtainTypedArray(R.array.top_book_image).getDrawable(book_num));
		findViewById(R.id.disable_view).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showOrHideMenu();
			}
		});
		findViewById(R.id.list_button).setOnClickListener(this);
		findViewById(R.id.menu_button).setOnClickListener(this);
		menu_container = (LinearLayout) findViewById(R.id.menu_layout);
		// Builds the slide-in menu, passing 4 and this book's menu index, name and ISBN.
		MenuManager.makeIntroduceMenuButton(this, menu_container, book_menu_index, this.book_name, 4, book_isbn);

		int button_ids[] = { R.id.test1_button, R.id.test2_button, R.id.test3_button, R.id.test4_button, R.id.test5_button };
		for (int i = 0; i < button_ids.length; i++) {
			test_button[i] = (Button) findViewById(button_ids[i]);
			final int index = i;
			test_button[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the test already shown does nothing; otherwise setTestButton resets
					// media, recording and selection before the rows redraw for the new test.
					if (selectFinalTestPosition != index) {
						selectFinalTestPosition = index;
						setTestButton(selectFinalTestPosition);
						adapter.notifyDataSetChanged();
					}
				}
			});
		}

		time_text = (TextView) findViewById(R.id.time_text);
		time_ment_text = (TextView) findViewById(R.id.time_ment);
		adapter = new ListAdapter(this);
		listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(adapter);
		// One stream is enough for the single beep; pool_src is the id that playAlarm passes to
		// play.
		pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		pool_src = pool.load(this, R.raw.beep, 1);
		pDialog = new ProgressDialog(this, R.style.Theme_AppCompat_Light_Dialog);
		pDialog.setCancelable(false);
		pDialog.setMessage(getResources().getString(R.string.mp3_each_download));
		pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Cancel clears downloadFlag on the active DownloadProg, if one exists, and closes the
		// screen.
		pDialog.setButton("취소", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (BookStudyActivity_mock_exp.this.download != null) {
					BookStudyActivity_mock_exp.this.download.downloadFlag = false;
				}
				finish();
			}
		});

		// Starts the clock display at 00:00.
		setTimerText(0);
	}

	/**
	 * Stops playback, recording and the timer, and clears the row selection. The chosen button
	 * reads "FINAL TEST n" on the selected style; the others show just their number.
	 */
	private void setTestButton(int selectFinalTest) {
		stopMedia();
		cancelRecord();
		timerStop();
		setTimerText(0);
		selectQuestionPosition = -1;
		for (int i = 0, length = test_button.length; i < length; i++) {
			if (selectFinalTest == i) {
				test_button[i].setText("FINAL TEST " + (i + 1));
				test_button[i].setTextColor(Color.WHITE);
				test_button[i].setBackgroundResource(R.drawable.mock_exp_select);
			} else {
				test_button[i].setText(String.valueOf(i + 1));
				test_button[i].setTextColor(getResources().getColor(R.color.mock_exp_text_color));
				test_button[i].setBackgroundResource(R.drawable.mock_exp_normal);
			}
		}
		listview.smoothScrollToPosition(0);
	}

	private void checkMP3File() {
		try {
			// Book index 1 skips the check. Any other book needs exactly 165 files in its test
			// folder.
			if (book_num != 1) {
				if (!fileCheck(BOOK_FOLDER[book_num], 165)) {
					// Here a missing preference reads as -1, not the 0 used in init, so it takes
					// the else branch. Only value 1 also accepts a complete old folder before
					// asking to download.
					int dirType = YBMUtil.getPrefs(getSharedPreferences("store", 0), "value", -1);
					if (dirType == 1) { //외부SD
						if (book_num != 1 && !fileCheck(OLD_BOOK_FOLDER[book_num], 165)) {
							AlertDialog.Builder b;
							b = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
							b.setCancelable(false);
							b.setMessage("MP3파일을 다운로드 합니다.");
							b.setPositiveButton("다운로드", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									downloadMP3(0);
								}
							});
							b.setNegativeButton("취소", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});
							b.show();
						}
					} else {
						AlertDialog.Builder b;
						b = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
						b.setCancelable(false);
						b.setMessage("MP3파일을 다운로드 합니다.");
						b.setPositiveButton("다운로드", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								downloadMP3(0);
							}
						});
						b.setNegativeButton("취소", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
						b.show();
					}
				}
			}
		} catch (Exception e) {
			AlertDialog.Builder b = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
			b.setCancelable(false);
			b.setMessage("로드실패");
			b.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			b.show();
			e.printStackTrace();
		}
	}

	/***
	 * 파일 갯수를 확인해 준다.
	 */
	private boolean fileCheck(String folder, int count) {
		// Counts entries through YBMUtil.getFileCount and ignores a leftover temp.zip: 166 entries
		// including temp.zip count as 165 and pass. An IOException counts as a failed check.
		int file_num = 0;
		try {
			file_num = YBMUtil.getFileCount(folder);
			if (YBMUtil.isExternalFileExist(BookStudyActivity_mock_exp.this, folder + "temp.zip")) file_num--;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return (file_num == count);
	}

	/**
	 * Runs on a worker thread. It deletes both copies of the folder, connects, checks free space,
	 * downloads temp.zip into path[index], verifies its length and unzips it. The only caller
	 * passes 0.
	 */
	private void downloadMP3(final int index) {
		pDialog.show();
		new Thread(new Runnable() {

			boolean result = false;
			boolean isOK = false;

			@Override
			public void run() {
				try {
					YBMUtil.deleteFolder(path[index]);
					YBMUtil.deleteFolder(old_path[index]);

					download = new DownloadProg(BookStudyActivity_mock_exp.this, download_url[index], path[index], "temp.zip");
					// A failed connection sends code 5, which closes the screen.
					if (!download.connection()) {
						YBMUtil.closeWaitDlg();
						handler.sendEmptyMessage(5);
						return;
					}
					int dirType = YBMUtil.getPrefs(getSharedPreferences("store", 0), "value", -1);
					// When free space is below the download size, code 8 is sent if the size query
					// returned -2; otherwise code 4 (low storage) is sent. Both close the screen.
					if (YBMUtil.getAvailableExternalMemorySize(BookStudyActivity_mock_exp.this, dirType) < download.getMax()) {
						YBMUtil.closeWaitDlg();
						if (YBMUtil.getAvailableExternalMemorySize(BookStudyActivity_mock_exp.this, dirType) == -2) {
							handler.sendEmptyMessage(8);
						} else {
							handler.sendEmptyMessage(4);
						}
						return;
					}

					// Progress starts at 0 with the download size as the maximum; downloading then
					// drives pDialog while downloadFlag stays true.
					pDialog.setMax(download.getMax());
					pDialog.setProgress(0);
					download.downloadFlag = true;
					result = download.downloading(pDialog);

					if (result) {

						// Replaces the progress dialog with a wait dialog on the UI thread while
						// the zip is checked and unzipped.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								pDialog.dismiss();
								YBMUtil.loadWaitDlg(BookStudyActivity_mock_exp.this);
							}
						});

						if (new File(path[index] + "temp.zip").exists()) {
							// The zip is unzipped only when its length on disk equals
							// download.max, so a truncated file is never unpacked.
							if (download.max == YBMUtil.getFileLength(path[index] + "temp.zip")) {
								YBMUtil.unzip(BookStudyActivity_mock_exp.this, path[index] + "temp.zip", true);
								isOK = true;
							} else {
								isOK = false;
							}
						}
					}
				} catch (Throwable e) {
					YBMUtil.printError(e);
				} finally {
					// Closed through the UI thread, so it always follows the wait dialog opened there above:
					// closed from here, it could come first and leave the dialog up.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pDialog.dismiss();
							YBMUtil.closeWaitDlg();
						}
					});
					// A failed download sends code 5 (close). A download that finished but failed
					// the length check or unzip sends code 7 and deletes temp.zip. Only a verified
					// unzip keeps the screen open.
					if (result) {
						if (!isOK) {
							handler.sendEmptyMessage(7);
							YBMUtil.closeWaitDlg();
							YBMUtil.deleteFile(BOOK_FOLDER[book_num], "temp.zip");
						}
					} else {
						handler.sendEmptyMessage(5);
					}
				}
			}
		}).start();
	}

	private void showOrHideMenu() {
		// disable_view is the overlay behind the menu; its visibility is the open/closed state.
		// The slide-out animation runs only when hiding.
		View disable_view = findViewById(R.id.disable_view);
		LinearLayout menu_layout = (LinearLayout) findViewById(R.id.menu_layout);
		if (disable_view.getVisibility() != View.VISIBLE) {
			disable_view.setVisibility(View.VISIBLE);
			menu_layout.setVisibility(View.VISIBLE);
		} else {
			menu_layout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_right));
			disable_view.setVisibility(View.INVISIBLE);
			menu_layout.setVisibility(View.GONE);
		}
	}

	private void setTimerText(int currentTime) {
		// Converts milliseconds to zero-padded mm:ss: 45000 gives "00:45", 60000 gives "01:00",
		// and 75000 gives "01:15".
		int zeroCheckMinute = (currentTime / INTERVAL) / 60;
		int zeroCheckSecond = (currentTime / INTERVAL) % 60;

		String minute = zeroCheckMinute < 10 ? "0" + zeroCheckMinute : zeroCheckMinute + "";
		String second = zeroCheckSecond < 10 ? "0" + zeroCheckSecond : zeroCheckSecond + "";

		time_text.setText(minute + ":" + second);
	}

	private void timerStart(long delay, long interval) {
		// An existing timer is cancelled first, so only one countdown task runs at a time.
		if (!isTimerStart) {
			isTimerStart = true;
			if (startTimer) {
				timerStop();
			}
			TimerTask timerTask = new TimerTask() {
				private int count = 0;

				@Override
				public void run() {
					// Reads the selection fresh on every tick from the timer thread, so clearing
					// it stops the countdown on the next tick.
					final int position = selectQuestionPosition;
					if (position != -1) {
						// For 15000 ms the ticks show 15000 down to 1000 while count goes from 0
						// to 14000. At count 15000 the recording is stopped on the UI thread, and
						// count moves past recordTime so neither branch runs again.
						if (count < recordTime[position]) {
							final int remain = recordTime[position] - count;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									setTimerText(remain);
								}
							});
							count += INTERVAL;
						} else if (count == recordTime[position]) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									stopRecord();
									timerStop();
									setTimerText(0);
									adapter.notifyDataSetChanged();
								}
							});
							count += INTERVAL;
						}
					} else { // 선택된 문항이 없으면 녹음과 타이머를 모두 정지시킨다.
						// All view and recorder work is posted to the UI thread because this runs
						// on the Timer thread.
						if (timer != null) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									cancelRecord();
									timerStop();
									adapter.notifyDataSetChanged();
								}
							});
						}
					}
				}
			};
			// After timerStop the field is null, so a new Timer is made; a cancelled Timer cannot
			// take new tasks.
			if (timer == null) {
				timer = new Timer();
			}
			startTimer = true;
			time_ment_text.setText("Response Time");
			time_ment_text.setVisibility(View.VISIBLE);

			try {
				// The first tick comes one INTERVAL after scheduling, matching the one-second gap
				// before recording.
				timer.scheduleAtFixedRate(timerTask, INTERVAL, INTERVAL);
			} catch (Exception e) {
				e.printStackTrace();
			}
			isTimerStart = false;
		}
	}

	private void timerStop() {
		// cancel discards the scheduled task, and nulling the field lets the next timerStart
		// create a fresh Timer.
		if (timer != null) {
			timer.cancel();
			timer = null;
			startTimer = false;
		}
	}

	private void startMedia(String fileName) {
		// Any playback, recording and countdown are stopped first, so only one audio action is
		// active. The player is given time_text to show its own time, and on completion stopMedia
		// hides the label.
		stopMedia();
		cancelRecord();
		timerStop();
		adapter.notifyDataSetChanged();
		player = new MP3StreamingPlayer(this, time_text, false);

		player.setData(fileName, new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
				stopMedia();
			}
		});
		String texts[] = { "문제듣기", "녹음듣기", "모범답안1(실제)", "모범답안2(성우)" };
		// The label comes from mp3type: 0 question, 1 own recording, 2 and 3 the two model
		// answers.
		time_ment_text.setText(texts[mp3type]);
		time_ment_text.setVisibility(View.VISIBLE);
		player.start();
	}

	private void stopMedia() {
		// Can be called repeatedly: it does nothing to the player once the field is null, and it
		// always clears the label.
		if (player != null) {
			player.stop();
			player = null;
		}
		time_ment_text.setText("");
		time_ment_text.setVisibility(View.INVISIBLE);
	}

	private void startRecord(String dirPath, String fileName) {
		// Any playback and any earlier recording are stopped before isRecord is set. The recorder
		// is made once and reused. Init is tried with record_path, then old_record_path if that
		// throws.
		stopMedia();
		cancelRecord();
		isRecord = true;
		if (voiceRecorder == null) {
			voiceRecorder = new VoiceRecorder(this);
		}

		try {
			voiceRecorder.Init(record_path, fileName);
		} catch (Exception e) {
			voiceRecorder.Init(old_record_path, fileName);
		}
		voiceRecorder.record();
	}

	private void stopRecord() {
		// Calls stopRecord whenever a recorder exists, whereas cancelRecord calls cancelRecord
		// only when the recorder reports it is recording. Both clear isRecord and hide the label.
		time_ment_text.setVisibility(View.INVISIBLE);
		if (voiceRecorder != null) {
			voiceRecorder.stopRecord();
		}
		isRecord = false;
	}

	private void cancelRecord() {
		time_ment_text.setVisibility(View.INVISIBLE);
		if (voiceRecorder != null && voiceRecorder.isRecord()) {
			voiceRecorder.cancelRecord();
		}
		isRecord = false;
	}

	private void playAlarm(int type) {
		// Type 0 stops all audio and the timer, sets isRecord so the row shows recording during
		// the one-second gap, and plays the beep once at full volume and normal rate.
		switch (type) {
		case 0: // 삐~ 소리
			stopMedia();
			cancelRecord();
			timerStop();
			isRecord = true;
			pool.play(pool_src, 1, 1, 1, 0, 1);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the menu when its overlay is visible; otherwise it stops the timer and
		// closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 메뉴 레이아웃이 보여진다면 팝업창을 내려주고, 아니라면 종료해준다.
			if (findViewById(R.id.disable_view).getVisibility() == View.VISIBLE) {
				showOrHideMenu();
			} else {
				timerStop();
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_button:
			finish();
			break;
		case R.id.menu_button:
			showOrHideMenu();
			break;
		}
	}
}
