/*
 * Shows one dictation set's questions, either with the answers masked as underscores or filled in
 * blue, and plays the set's audio. init reads the set list, start index and part from the Intent.
 * startGetQuesThread loads the set's rows from a local SQLite database on a worker thread into
 * ques_array, then posts message 0 so handler builds the views on the UI thread. Part 2 gets two
 * blocks of two questions, each block with its own audio button; other parts get one block with a
 * single button. The blank/answer toggle is saved per dictationID in shared preferences and
 * restored on every load, while isPause and the single player are shared with the audio-loading
 * threads.
 */
package com.PelmeRa.Dictation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.PelmeRa.ETSbook.R;
import com.PelmeRa.Manager.ConstManager;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.MP3CompletionListener;
import com.PelmeRa.utils.MP3StreamingPlayer;
import com.PelmeRa.utils.YBMUtil;

import java.util.ArrayList;

public class BookStudyActivity_dictation_question extends BaseActivity
		implements View.OnClickListener, ConstManager.Dictation {

	/**
	 * Sets passed in through the Intent; currentIndex picks the one shown, and prev/next keep it
	 * within 0..size-1.
	 */
	private ArrayList<ListInfo> list_array;
	private int currentIndex;
	/**
	 * Part number from the Intent, default 1; 2 selects part2Set, and other values pick the audio
	 * folder in partSet.
	 */
	private int currentPart;
	private MP3StreamingPlayer player;
	private LinearLayout container;
	private SharedPreferences prefs;
	private Button result_button;
	private TextView type_text;
	/**
	 * 0 shows masked blanks and 1 shows filled answers; getQuesSet restores it from prefs and the
	 * answer button flips it.
	 */
	private int currentType = 0;
	/**
	 * Rows of the current set in rowid order, cleared and refilled on every load.
	 */
	private ArrayList<Question> ques_array = new ArrayList<Question>();
	/**
	 * Set in onPause and cleared in onResume; the audio threads check it so audio that finishes
	 * loading while the screen is hidden does not start.
	 */
	private boolean isPause = false;
	/**
	 * Part 2 block (0 or 1) whose button was pressed last, so a second press on the same block
	 * stops playback while a press on the other block switches to it.
	 */
	int cIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dictation_question_layout);
		prefs = getSharedPreferences("dictation_state", MODE_PRIVATE);
		init();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPause = false;
		// Resumes audio that onPause paused rather than stopped.
		if (player.isPause()) {
			player.play();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPause = true;
		// When finishing, the player is stopped and released; otherwise it is only paused so
		// onResume can continue it.
		if (isFinishing()) {
			player.stop();
			player = null;
		} else {
			if (player.isPlaying()) {
				player.pause();
			}
		}
	}

	private void init() {
		Intent it = getIntent();
		list_array = it.getParcelableArrayListExtra("list");
		currentIndex = it.getIntExtra("position", 0);
		currentPart = it.getIntExtra("part", 1);
		player = new MP3StreamingPlayer(this);

		((Button) findViewById(R.id.back_button)).setOnClickListener(this);
		findViewById(R.id.next_button).setOnClickListener(this);
		findViewById(R.id.prev_button).setOnClickListener(this);
		result_button = (Button) findViewById(R.id.answer_check_button);
		result_button.setOnClickListener(this);
		type_text = (TextView) findViewById(R.id.type_text);
		container = (LinearLayout) findViewById(R.id.container);
		startGetQuesThread();
	}

	private void startGetQuesThread() {
		// The wait dialog opened here is closed in getQues's finally block, whether loading
		// succeeds or throws.
		YBMUtil.loadWaitDlg(BookStudyActivity_dictation_question.this);
		new Thread(getQues).start();
	}

	private Runnable getQues = new Runnable() {

		@Override
		public void run() {
			// finally always closes the dialog, even if loading threw; message 0 is posted only when
			// rows were loaded, as the views read the first row.
			try {
				getQuesSet();
				if (!ques_array.isEmpty()) {
					handler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				YBMUtil.closeWaitDlg();
			}
		}
	};
	/**
	 * Created with the activity on the UI thread, so handleMessage runs there and may touch views;
	 * it rebuilds the layout for the currentType that getQuesSet restored and sets the matching
	 * answer-button icon.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				if (currentPart == 2) {
					part2Set(currentType);
				} else {
					partSet(currentType);
				}
				if (currentType == 1) {
					result_button
							.setBackgroundResource(R.drawable.selector_dictation_re);
				} else {
					result_button
							.setBackgroundResource(R.drawable.selector_dictation_result);
				}
				type_text.setText("Part" + currentPart + " / "
						+ list_array.get(currentIndex).title);
			}
		};
	};

	private void getQuesSet() {
		ques_array.clear();
		// The key is the dictationID as a string; a set never toggled reads the default 0, so it
		// opens with blanks.
		currentType = prefs.getInt(
				String.valueOf(list_array.get(currentIndex).dictationID), 0);
		SQLiteDatabase sqliteDB = SQLiteDatabase.openDatabase(
				"/data/data/com.PelmeRa.ETSbook/databases/dictation.sqlite",
				null, SQLiteDatabase.OPEN_READONLY);
		// Ordering by rowid keeps the questions in table order, which the layouts rely on for
		// numbering and Part 2 pairing.
		Cursor c = sqliteDB.query("T_Dictation", null, "DictationID='"
				+ list_array.get(currentIndex).dictationID + "'", null, null,
				null, "rowid ASC");
		c.moveToFirst();
		int count = c.getCount();
		for (int i = 0; i < count; i++) {
			Question ques = new Question();
			ques.q_num = c.getInt(c.getColumnIndex("Q_num"));
			ques.dictationID = c.getInt(c.getColumnIndex("DictationID"));
			ques.audio_name = c.getString(c.getColumnIndex("Audio_name"));
			ques.ex = c.getString(c.getColumnIndex("Ex"));
			ques.question = c.getString(c.getColumnIndex("Question"));
			String answer_temp = c.getString(c.getColumnIndex("Answer"));
			// The Answer column holds one answer per "%" slot, separated by "/"; a null column
			// gives a single empty answer.
			ques.answer = answer_temp != null ? answer_temp.split("/")
					: new String[] { "" };
			ques.answer_blank = new String[ques.answer.length];
			// mask letters and apostrophes of each answer with underscores
			for (int j = 0; j < ques.answer.length; j++) {
				// Digits, spaces and other punctuation are kept, so the blank keeps the answer's
				// length and shape; for example "5 o'clock" becomes "5 _______".
				char[] char_arr = ques.answer[j].toCharArray();
				for (int k = 0; k < char_arr.length; k++) {
					if ((char_arr[k] >= 'A' && char_arr[k] <= 'Z')
							|| (char_arr[k] >= 'a' && char_arr[k] <= 'z')
							|| char_arr[k] == '’' || char_arr[k] == '\'') {
						char_arr[k] = '_';
					}
				}
				ques.answer_blank[j] = new String(char_arr);
			}
			ques.question_blank = ques.question;
			ques.question_answer = ques.question;
			// Each answer fills the next "%" in order, and quoteReplacement stops "$" or "\" in an
			// answer being read as group references; for example, "Meet at %." with answer "seven"
			// gives "Meet at _____." and "Meet at <font color='#0000ff'>seven</font>.".
			for (int j = 0; j < ques.answer_blank.length; j++) {
				ques.question_blank = ques.question_blank.replaceFirst("%",
						java.util.regex.Matcher.quoteReplacement(ques.answer_blank[j]));
				ques.question_answer = ques.question_answer.replaceFirst("%",
						java.util.regex.Matcher.quoteReplacement("<font color='#0000ff'>" + ques.answer[j] + "</font>"));
			}
			ques_array.add(ques);
			c.moveToNext();
		}
		c.close();
		sqliteDB.close();
	}

	/**
	 * Builds one block headed by the first row's number and one audio button, then adds a row per
	 * question showing the ex label (except in Part 4) and either the blank text or the HTML
	 * answer text.
	 */
	private void partSet(int type) {
		container.removeAllViews();
		LinearLayout layout_part = (LinearLayout) LayoutInflater.from(
				BookStudyActivity_dictation_question.this).inflate(
				R.layout.dictation_part_layout, null);
		LinearLayout layout_ex = (LinearLayout) layout_part
				.findViewById(R.id.ex_layout);
		TextView number_text = (TextView) layout_part
				.findViewById(R.id.number_text);
		number_text.setTypeface(mTypeface);
		number_text.setText(ques_array.get(0).q_num + ". ");
		final Button audio = (Button) layout_part
				.findViewById(R.id.listen_button);
		audio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = null;
				// The folder is chosen by part; the file name is the first row's audio_name plus
				// ".mp3".
				switch (currentPart) {
				case 1:
					url = "http://media.example/mobile/ETS_TOEIC/dictation/Part1/";
					break;
				case 3:
					url = "http://media.example/mobile/ETS_TOEIC/dictation/Part3/";
					break;
				case 4:
					url = "http://media.example/mobile/ETS_TOEIC/dictation/Part4/";
					break;
				default:
					break;
				}
				final String src = url + ques_array.get(0).audio_name + ".mp3";
				// The button toggles: while playing it stops and shows the play icon; otherwise it
				// shows the wait dialog and loads the audio off the UI thread.
				if (player.isPlaying()) {
					player.stop();
					audio.setBackgroundResource(R.drawable.selector_study_play);
				} else {
					YBMUtil.loadWaitDlg(BookStudyActivity_dictation_question.this);
					new Thread() {
						public void run() {
							// An array, so the posted Runnable can read a flag that is set only
							// after setData returns; it stays false if setData threw.
							final boolean[] loaded = { false };
							try {
								player.setData(src, new MP3CompletionListener(
										audio));
								loaded[0] = true;
								super.run();
							} catch (Throwable e) {
								YBMUtil.printError(e);
							} finally {
								YBMUtil.closeWaitDlg();
								// player.start and the icon change are posted to the UI thread,
								// and only after the dialog closes.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Skips auto-start if the activity went to the background
										// while the audio was loading, or if loading failed.
										if (!isPause && loaded[0]) {
											player.start();
											audio.setBackgroundResource(R.drawable.selector_study_stop);
										}
									}
								});
							}
						}
					}.start();
				}
			}
		});

		for (int i = 0, ii = ques_array.size(); i < ii; i++) {
			Question ques = ques_array.get(i);
			View layout_ques = LayoutInflater.from(
					BookStudyActivity_dictation_question.this).inflate(
					R.layout.dictation_question_row, null);
			TextView ex_text = (TextView) layout_ques
					.findViewById(R.id.ex_text);
			ex_text.setTypeface(mTypeface);
			TextView ques_text = (TextView) layout_ques
					.findViewById(R.id.ques_text);
			ques_text.setTypeface(mTypeface);
			if (currentPart != 4) {
				ex_text.setText(ques.ex + " : ");
			}
			if (type == 0) {
				ques_text.setText(ques.question_blank);
			} else {
				ques_text.setText(Html.fromHtml(ques.question_answer));
			}
			layout_ex.addView(layout_ques);
		}
		container.addView(layout_part);
	}

	/**
	 * Builds two blocks: block i shows rows 2i and 2i+1 and plays row 2i's audio, so rows 0 to 3
	 * are read.
	 */
	private void part2Set(int type) {
		container.removeAllViews();
		for (int i = 0; i < 2; i++) {
			LinearLayout layout_part = (LinearLayout) LayoutInflater.from(
					BookStudyActivity_dictation_question.this).inflate(
					R.layout.dictation_part_layout, null);
			LinearLayout layout_ex = (LinearLayout) layout_part
					.findViewById(R.id.ex_layout);
			TextView number_text = (TextView) layout_part
					.findViewById(R.id.number_text);
			number_text.setText(ques_array.get(i * 2).q_num + ". ");
			final Button audio = (Button) layout_part
					.findViewById(R.id.listen_button);
			// Copies i for the listener, because the loop variable is not effectively final.
			final int count = i;
			audio.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final String src = "http://media.example/mobile/ETS_TOEIC/dictation/Part2/"
							+ ques_array.get(count * 2).audio_name + ".mp3";
					if (player.isPlaying() && cIndex == count) {
						player.stop();
						audio.setBackgroundResource(R.drawable.selector_study_play);
					} else {
						// Resets both blocks' icons to play before the new audio loads, so at most
						// one button shows stop.
						setStopButton();
						YBMUtil.loadWaitDlg(BookStudyActivity_dictation_question.this);
						new Thread() {
							public void run() {
								final boolean[] loaded = { false };
								try {
									player.setData(src,
											new MP3CompletionListener(audio));
									loaded[0] = true;
									super.run();
								} catch (Throwable e) {
									YBMUtil.printError(e);
								} finally {
									YBMUtil.closeWaitDlg();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (!isPause && loaded[0]) {
												player.start();
												audio.setBackgroundResource(R.drawable.selector_study_stop);
											}
										}
									});
								}
							}
						}.start();
					}
					// Recorded on both stop and start, so the next press compares against this
					// block.
					cIndex = count;
				}
			});
			for (int j = i * 2, jj = i * 2 + 2; j < jj; j++) {
				Question ques = ques_array.get(j);
				View layout_ques = LayoutInflater.from(
						BookStudyActivity_dictation_question.this).inflate(
						R.layout.dictation_question_row, null);
				TextView ex_text = (TextView) layout_ques
						.findViewById(R.id.ex_text);
				ex_text.setTypeface(mTypeface);
				TextView ques_text = (TextView) layout_ques
						.findViewById(R.id.ques_text);
				ques_text.setTypeface(mTypeface);
				if (currentPart != 4) {
					ex_text.setText(ques.ex + " : ");
				}
				if (type == 0) {
					ques_text.setText(ques.question_blank);
				} else {
					ques_text.setText(Html.fromHtml(ques.question_answer));
				}
				layout_ex.addView(layout_ques);
			}
			container.addView(layout_part);
		}
	}

	/**
	 * Walks the container's block views and resets each listen_button found to the play icon.
	 */
	private void setStopButton() {
		int count = container.getChildCount();
		for (int i = 0; i < count; i++) {
			View part_layout = container.getChildAt(i);
			Button audio = (Button) part_layout.findViewById(R.id.listen_button);
			if (audio != null) {
				audio.setBackgroundResource(R.drawable.selector_study_play);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Prev and next stop the audio and reload within the list bounds; the answer button flips
		// currentType, rebuilds from ques_array without reading the database, and saves the
		// choice.
		switch (v.getId()) {
		case R.id.prev_button:
			if (player.isPlaying()) {
				player.stop();
			}
			if (currentIndex == 0) {
				Toast.makeText(this, "첫번째 입니다.", Toast.LENGTH_SHORT).show();
			} else {
				currentIndex -= 1;
				startGetQuesThread();
			}
			break;
		case R.id.next_button:
			if (player.isPlaying()) {
				player.stop();
			}
			// At the last set a toast is shown and nothing reloads.
			if (currentIndex + 1 == list_array.size()) {
				Toast.makeText(this, "마지막 입니다.", Toast.LENGTH_SHORT).show();
			} else {
				currentIndex += 1;
				startGetQuesThread();
			}
			break;
		case R.id.back_button:
			finish();
			break;
		case R.id.answer_check_button:
			if (player.isPlaying()) {
				player.stop();
			}
			if (currentType == 0) {
				currentType = 1;
				result_button
						.setBackgroundResource(R.drawable.selector_dictation_re);
			} else {
				currentType = 0;
				result_button
						.setBackgroundResource(R.drawable.selector_dictation_result);
			}
			if (currentPart == 2) {
				part2Set(currentType);
			} else {
				partSet(currentType);
			}
			SharedPreferences.Editor editor;
			editor = prefs.edit();
			editor.putInt(String.valueOf(list_array.get(currentIndex).dictationID), currentType);
			// commit writes synchronously, so the next getQuesSet for this set reads the new
			// value.
			editor.commit();
			break;
		default:
			break;
		}
	}

	/**
	 * One database row; getQuesSet derives question_blank and question_answer, and answer and
	 * answer_blank always have the same length.
	 */
	class Question {
		int q_num;
		int dictationID;
		String audio_name = "";
		String ex = "";
		String question = "";
		String question_blank = "";
		String question_answer = "";
		String[] answer;
		String[] answer_blank;
	}
}
