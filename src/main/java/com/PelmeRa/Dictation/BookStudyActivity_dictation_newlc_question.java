/*
 * Shows one dictation exercise at a time from a list passed in the Intent, loading its questions
 * from a local SQLite table on a background thread. The loader fills ques_array and then posts
 * message 0 to the handler, which builds the screen on the main thread with partSet or part2Set,
 * depending on the part number. Each exercise's show-answers state is kept in SharedPreferences
 * under its dictationID and read again on every load, so a toggle survives navigation. One
 * MP3StreamingPlayer is shared by every listen button, and it is paused and resumed with the
 * activity lifecycle.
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.PelmeRa.ETSbook.R;
import com.PelmeRa.Manager.ConstManager;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.MP3CompletionListener;
import com.PelmeRa.utils.MP3StreamingPlayer;
import com.PelmeRa.utils.YBMUtil;

import java.util.ArrayList;

public class BookStudyActivity_dictation_newlc_question extends BaseActivity implements View.OnClickListener, ConstManager.Dictation1 {

	/**
	 * Holds the blocks built by partSet or part2Set; it is cleared on every rebuild, and
	 * setStopButton walks its children.
	 */
	private LinearLayout container;
	private ScrollView scrollview;
	/**
	 * Exercises received in the "list" extra; currentIndex selects the one shown and moves with
	 * prev/next.
	 */
	private ArrayList<ListInfo1> list_array;
	private Button result_button;
	private TextView type_text;
	
	/**
	 * 0 shows answers masked as underscores, 1 shows them filled in blue; restored per dictationID
	 * on each load.
	 */
	private int currentType = 0;
	/**
	 * Read from the "part" extra (default 1); 2 switches to the two-block layout and every value
	 * picks an audio folder.
	 */
	private int currentIndex,currentPart;
	
	/**
	 * Written by the loader thread and read on the main thread only after the handler message it
	 * sends.
	 */
	private ArrayList<Question> ques_array = new ArrayList<Question>();
	
	private SharedPreferences prefs;
	private MP3StreamingPlayer player;
	/**
	 * Checked by the audio threads' UI callbacks so a clip that finishes loading while the
	 * activity is paused is not started.
	 */
	private boolean isPause = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dictation_question_layout);
		
		// Maps String.valueOf(dictationID) to the currentType last chosen for that exercise.
		prefs = getSharedPreferences("dictation_state1", MODE_PRIVATE);
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isPause = false;
		if(player.isPause()) {
			player.play();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isPause = true;
		// When finishing, the player is stopped and dropped. Otherwise it is only paused so
		// onResume can resume it.
		if(isFinishing()) {
			player.stop();
			player = null;
		} else {
			if(player.isPlaying()) {
				player.pause();
			}
		}
	}
	
	private void init() {
		Intent intent = getIntent();
		list_array = intent.getParcelableArrayListExtra("list");
		currentIndex = intent.getIntExtra("position", 0);
		currentPart = intent.getIntExtra("part", 1);
		
		player = new MP3StreamingPlayer(this);
		
		Button button = (Button)findViewById(R.id.back_button);
		button.setOnClickListener(this);
		findViewById(R.id.next_button).setOnClickListener(this);
		findViewById(R.id.prev_button).setOnClickListener(this);
		result_button = (Button)findViewById(R.id.answer_check_button);
		result_button.setOnClickListener(this);
		
		type_text = (TextView)findViewById(R.id.type_text);
		
		scrollview = (ScrollView)findViewById(com.ixlefen.sdk.R.id.scrollview);
		scrollview.smoothScrollTo(0, 0);
		container = (LinearLayout)findViewById(R.id.container);
		
		// Loads the exercise at the starting position; prev/next reuse the same path.
		startGetQuesThread();
	}
	
	/**
	 * The wait dialog opened here is closed by the loader's finally block.
	 */
	private void startGetQuesThread() {
		YBMUtil.loadWaitDlg(this);
		new Thread(getQues).start();
	}
	
	private Runnable getQues = new Runnable() {
		@Override
		public void run() {
			try {
				getQuesSet();
				// With no rows the handler is not told, so the previous screen stays as it was.
				if(!ques_array.isEmpty()) {
					handler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// This runs even when loading throws, so the wait dialog always closes.
				YBMUtil.closeWaitDlg();
			}
		}
	};
	
	private void getQuesSet() {
		ques_array.clear();
		
		// Defaults to 0, so an exercise never toggled opens with blanks.
		currentType = prefs.getInt(String.valueOf(list_array.get(currentIndex).dictationID), 0);
		
		SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/com.PelmeRa.ETSbook/databases/dictation.sqlite", null, SQLiteDatabase.OPEN_READONLY);
		String sql = "'"+list_array.get(currentIndex).dictationID+"'";
		// Rows for this DictationID come back in rowid order, which fixes the question order on
		// screen.
		Cursor c = db.query("T_Dictation1", null, "DictationID="+sql, null, null, null, "rowid ASC");
		c.moveToFirst();
		
		int size = c.getCount();
		
		for(int i=0;i<size;i++) {
			Question question = new Question(); 
			question.q_num = c.getString(c.getColumnIndex("Q_num"));
			question.dictationID = c.getInt(c.getColumnIndex("DictationID"));
			question.audio_name = c.getString(c.getColumnIndex("Audio_name"));
			question.ex = c.getString(c.getColumnIndex("Ex"));
			question.question = c.getString(c.getColumnIndex("Question"));
			
			String aswTmp = c.getString(c.getColumnIndex("Answer"));
			// One answer per "%" blank, split on "/", e.g. "went/school" gives ["went","school"];
			// a null column gives a single empty answer.
			question.answer = aswTmp != null ? aswTmp.split("/") : new String[]{""};
			
			// letters and apostrophes of each answer are masked with underscores
			question.answer_blank = new String[question.answer.length];
			// Only ASCII letters and the two apostrophe forms are masked; digits, spaces and
			// punctuation stay visible, e.g. "it's 5" becomes "____ 5".
			for(int j=0;j<question.answer.length;j++) {
				char blak[] = question.answer[j].toCharArray();
				for(int k=0;k<blak.length;k++) {
					if((blak[k]>='A' && blak[k]<='Z') || (blak[k]>='a' && blak[k]<='z') || blak[k]=='’' || blak[k]=='\'') {
						blak[k] = '_';
					}
				}
				question.answer_blank[j] = new String(blak);
			}
			
			question.question_blank = question.question;
			question.question_answer = question.question;
			// Each answer fills the next "%" in order; quoteReplacement keeps "$" or "\" in
			// answers literal. For "I % to %." with the answers above, the blank form is "I ____
			// to ______." and the answer form wraps each word in a blue font tag for
			// Html.fromHtml. Answers beyond the number of "%" leave the text unchanged.
			for(int m=0;m<question.answer_blank.length;m++) {
				question.question_blank = question.question_blank.replaceFirst("%", java.util.regex.Matcher.quoteReplacement(question.answer_blank[m]));
				question.question_answer = question.question_answer.replaceFirst("%", java.util.regex.Matcher.quoteReplacement("<font color='#0000ff'>"+question.answer[m]+"</font>"));
			}
			
			ques_array.add(question);
			c.moveToNext();
		}
		
		c.close();
		db.close();
	}
	
	/**
	 * Created while the activity is built, so it handles messages on the main thread, where views
	 * may be touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0) {
				if(currentPart == 2) {
					part2Set(currentType);
				} else {
					partSet(currentType);
				}
				// The result button shows the action opposite to the current state.
				if(currentType == 1) {
					result_button.setBackgroundResource(R.drawable.selector_dictation_re);
				} else {
					result_button.setBackgroundResource(R.drawable.selector_dictation_result);
				}
				type_text.setText("Part"+currentPart+" / "+list_array.get(currentIndex).title);
			}
		};
	};
	
	/**
	 * Builds one block whose number and audio come from the first question, with one row for every
	 * question.
	 */
	private void partSet(int type) {
		container.removeAllViews();
		
		LinearLayout itemLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.dictation_part_layout, null);
		LinearLayout rowContainer = (LinearLayout)itemLayout.findViewById(R.id.ex_layout);
		
		TextView numText = (TextView)itemLayout.findViewById(R.id.number_text);
		numText.setTypeface(mTypeface);
		numText.setText(ques_array.get(0).q_num+". ");
		
		final Button audio = (Button)itemLayout.findViewById(R.id.listen_button);
		audio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String data = null;
				switch (currentPart) {
				case 1:
					data = "http://media-host.example/mobile/ETS_TOEIC/dictation_new/Part1/";
					break;
				case 3:
					data = "http://media-host.example/mobile/ETS_TOEIC/dictation_new/Part3/";
					break;
				case 4:
					data = "http://media-host.example/mobile/ETS_TOEIC/dictation_new/Part4/";
					break;
				default:
					break;
				}
				
				final String src = data+ques_array.get(0).audio_name+".mp3";
				
				// A tap while audio plays stops it; otherwise setData runs on a new thread behind
				// the wait dialog.
				if(player.isPlaying()) {
					player.stop();
					audio.setBackgroundResource(R.drawable.selector_study_play);
				} else {
					YBMUtil.loadWaitDlg(BookStudyActivity_dictation_newlc_question.this);
					new Thread() {
						boolean loaded = false;
						public void run() {
							try {
								player.setData(src, new MP3CompletionListener(audio));
								loaded = true;
								super.run();
							} catch (Throwable e) {
								YBMUtil.printError(e);
							} finally {

								YBMUtil.closeWaitDlg();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// loaded is set only when setData returned without
										// throwing, so a failed load never starts playback.
										if(!isPause && loaded) {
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
		
		int size = ques_array.size();
		for(int i=0;i<size;i++) {
			Question question = ques_array.get(i);
			
			View row = LayoutInflater.from(this).inflate(R.layout.dictation_question_row, null);
			
			TextView exText = (TextView)row.findViewById(R.id.ex_text);
			exText.setTypeface(mTypeface);
			TextView quesText = (TextView)row.findViewById(R.id.ques_text);
			quesText.setTypeface(mTypeface);
			
			// Part 4 rows leave the label text empty.
			if(currentPart != 4) {
				exText.setText(question.ex+" : ");
			}
			if(type == 0) {
				quesText.setText(question.question_blank);
			} else {
				quesText.setText(Html.fromHtml(question.question_answer));
			}
			
			rowContainer.addView(row);
		}
		
		container.addView(itemLayout);
		
		
	}
	
	/**
	 * Builds two blocks of two consecutive questions each (indices 0-1 and 2-3), each with its own
	 * audio from the first question of its pair; it reads up to index 3, so it expects at least
	 * four questions.
	 */
	private void part2Set(int type) {
		container.removeAllViews();
		
		
		for(int i=0;i<2;i++) {
			LinearLayout itemLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.dictation_part_layout, null);
			LinearLayout rowContainer = (LinearLayout)itemLayout.findViewById(R.id.ex_layout);
			
			TextView numText = (TextView)itemLayout.findViewById(R.id.number_text);
			numText.setText(ques_array.get(i*2).q_num+". ");
			
			final Button audio = (Button)itemLayout.findViewById(R.id.listen_button);
			final int index = i;
			audio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String src = "http://media-host.example/mobile/ETS_TOEIC/dictation_new/Part2/"+ques_array.get(index*2).audio_name+".mp3";
					
					// A tap on the block that is playing stops it; a tap on the other block first
					// resets every button to play, then loads that block's clip.
					if(player.isPlaying() && cIndex == index) {
						player.stop();
						audio.setBackgroundResource(R.drawable.selector_study_play);
					} else {
						setStopButton();
						YBMUtil.loadWaitDlg(BookStudyActivity_dictation_newlc_question.this);
						new Thread() {
							boolean loaded = false;
							public void run() {
								try {
									player.setData(src, new MP3CompletionListener(audio));
									loaded = true;
									super.run();
								} catch (Throwable e) {
									YBMUtil.printError(e);
								} finally {

									YBMUtil.closeWaitDlg();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if(!isPause && loaded) {
												player.start();
												audio.setBackgroundResource(R.drawable.selector_study_stop);
											}
										}
									});
									
								}
							}
						}.start();
					}
					// Recorded on every tap, so the next tap can tell whether it hit the block
					// that last started audio.
					cIndex = index;
				}
			});
			
			for(int j=i*2;j<(i*2)+2;j++) {
				Question question = ques_array.get(j);
				
				View row = LayoutInflater.from(this).inflate(R.layout.dictation_question_row, null);
				
				TextView exText = (TextView)row.findViewById(R.id.ex_text);
				exText.setTypeface(mTypeface);
				TextView quesText = (TextView)row.findViewById(R.id.ques_text);
				quesText.setTypeface(mTypeface);
				
				if(currentPart != 4) {
					exText.setText(question.ex+" : ");
				}
				
				
				if(type == 0) {
					quesText.setText(question.question_blank);
				} else {
					quesText.setText(Html.fromHtml(question.question_answer));
				}
				
				rowContainer.addView(row);
			}
			
			container.addView(itemLayout);
			
		}
		
	}
	/**
	 * Index, 0 or 1, of the Part 2 block whose listen button was tapped last.
	 */
	int cIndex = 0;
	/**
	 * Resets the listen button of every block in container to the play image; children without
	 * that button are skipped.
	 */
	private void setStopButton() {
		int cCount = container.getChildCount();
		for(int i=0;i<cCount;i++) {
			View view = container.getChildAt(i);
			
			Button button = (Button)view.findViewById(R.id.listen_button);
			if(button != null) {
				button.setBackgroundResource(R.drawable.selector_study_play);
			}
			
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		// Stops audio, flips between blanks and answers, rebuilds the current layout and saves the
		// new state with a synchronous commit.
		case R.id.answer_check_button:
			if(player.isPlaying()) {
				player.stop();
			}
			
			if(currentType == 0) {
				currentType = 1;
				result_button.setBackgroundResource(R.drawable.selector_dictation_re);
			} else {
				currentType = 0;
				result_button.setBackgroundResource(R.drawable.selector_dictation_result);
			}
			
			if(currentPart == 2){
				part2Set(currentType);
			} else {
				partSet(currentType);
			}
			
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt(String.valueOf(list_array.get(currentIndex).dictationID), currentType);
			edit.commit();
			
			break;
			
		// Scrolls to the top and stops audio; at the first exercise it shows a toast, otherwise it
		// steps back and reloads.
		case R.id.prev_button:
			scrollview.smoothScrollTo(0, 0);
			if(player.isPlaying()) {
				player.stop();
			}
			
			if(currentIndex == 0) {
				Toast.makeText(this, "첫번째 입니다.", Toast.LENGTH_SHORT).show();
			} else {
				currentIndex--;
				startGetQuesThread();
			}
			break;
		case R.id.next_button:
			scrollview.smoothScrollTo(0, 0);
			if(player.isPlaying()) {
				player.stop();
			}
			
			// The last exercise is at size - 1, so a further step shows a toast instead of
			// loading.
			if(currentIndex+1 == list_array.size()) {
				Toast.makeText(this, "마지막 입니다.", Toast.LENGTH_SHORT).show();
			} else {
				currentIndex++;
				startGetQuesThread();
			}
			break;
		}
	}
	
	/**
	 * One T_Dictation1 row plus its derived forms; answer and answer_blank have the same length
	 * and match index for index with the "%" marks in question.
	 */
	class Question {
		String q_num;
		String audio_name = "";
		String ex = "";
		String question = "";
		String question_blank = "";
		String question_answer = "";
		String[] answer;
		String[] answer_blank;
		int dictationID;
	}
}
