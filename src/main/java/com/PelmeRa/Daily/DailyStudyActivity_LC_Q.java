/*
 * Shows daily listening-comprehension practice from the local SQLite table daily_study, either one
 * part as a quiz or all four parts as a read-only listing, with an MP3 play button on each item.
 * init reads the launch extras and picks the media folders, then makePartLayout clears the
 * container and builds the pages for the chosen part. Each row's Part_Val goes into array in page
 * order, so setCorrectColor can find a page's correct option by position. Picking an option saves
 * it at once through DailyManager.saveAnswer. The result button sets the part's flag in the
 * lc_status preferences and re-runs checkFinish to switch every page to graded mode; the retry
 * button clears the flag and the stored answers, then rebuilds. One MP3StreamingPlayer serves
 * every button, with playindex naming the loaded clip, and leaving the screen returns status in
 * the result intent.
 */
package com.PelmeRa.Daily;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;

import com.PelmeRa.ETSbook.R;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.MP3CompletionListener;
import com.PelmeRa.utils.MP3StreamingPlayer;
import com.PelmeRa.utils.YBMUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements OnClickListener for the title-bar buttons (back, result, retry, list) and DailyConst
 * for the default media folders. mTypeface, which is not declared in this class, is inherited and
 * applied to every text view built here.
 */
public class DailyStudyActivity_LC_Q extends BaseActivity implements OnClickListener, DailyConst {
	/**
	 * The launching intent, kept so finishActivity can send it back as the result with status
	 * added.
	 */
	private Intent intent;
	/**
	 * The "part" extra: 1 and 2 build single-question pages, 3 and 4 build passage groups, and any
	 * other value builds the listing of all four parts. It is also the key, as a string, of this
	 * part's graded flag in the lc_status preferences.
	 */
	private int part;
	/**
	 * Key under which onClick records 1 or 0 in the "daly_lc" preferences when the part is graded
	 * or reset.
	 */
	private String date;
	private Button result_button, re_button, list_button;
	private LinearLayout container;
	private MP3StreamingPlayer player;
	private SharedPreferences prefs;
	/**
	 * Holds one inflated page per question in parts 1 and 2, or one per passage group in parts 3
	 * and 4. showResult and reTest walk this array to re-run checkFinish, so it must come from the
	 * last per-part build.
	 */
	private View view[];
	/**
	 * Radio ids indexed by answer minus one, so a stored answer of 3 selects R.id.ex3, and a check
	 * on ex3 becomes answer 3.
	 */
	private int radioId[] = { R.id.ex1, R.id.ex2, R.id.ex3, R.id.ex4 };
	/**
	 * Returned to the caller in finishActivity. It starts from the "status" extra, is set to 1
	 * after grading and to 0 after a retry.
	 */
	private int status;
	/**
	 * Passed as the second argument to every DailyManager.saveAnswer call; nothing in this class
	 * changes it from 1.
	 */
	private int dayofweek = 1;
	/**
	 * Holds rows in display order. setCorrectColor finds a page's correct option by its position
	 * in this list, so rows must be appended before checkFinish runs for their page.
	 */
	private ArrayList<Part_Val> array = new ArrayList<Part_Val>();
	/**
	 * Path plus clip number of the clip last loaded into the player, without ".mp3". It is empty
	 * at start, so the first click of any button takes the load branch.
	 */
	private String playindex = "";
	/**
	 * Set by onPause only when it paused a playing clip, and cleared by onRestart after resuming
	 * it, so a clip the user had stopped stays stopped.
	 */
	private boolean isPlay = false;
	/**
	 * Where DailyStudyMainActivity saved the media: with store value 1 and no SD card, the app's
	 * external folder (set in init); otherwise DailyConst's folders, which these fields shadow.
	 */
	private String PART1_PATH = DailyConst.PART1_PATH, PART2_PATH = DailyConst.PART2_PATH,
			PART3_PATH = DailyConst.PART3_PATH, PART4_PATH = DailyConst.PART4_PATH;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.daily_study_sub_layout);

		// The layout must be set before init, which looks up the title-bar buttons and the
		// container in it.
		init();
	}

	@Override
	protected void onPause() {
		// A finishing activity stops playback outright. Otherwise a playing clip is only paused,
		// and isPlay remembers to resume it when the activity restarts.
		if (isFinishing()) {
			if (player != null)
				player.stop();

		} else {
			if (player != null && player.isPlaying()) {
				player.pause();
				isPlay = true;
			}
		}
		super.onPause();
	}

	@Override
	protected void onRestart() {
		// Resumes only the clip that onPause paused; clearing the flag keeps a later restart from
		// starting it again.
		if (player != null && isPlay) {
			player.play();
			isPlay = false;
		}
		super.onRestart();
	}

	// 초기화
	private void init() {
		// Reads the launch extras, wires the title bar, creates the shared player, picks the media
		// folders and then builds the first layout. makePartLayout runs last because the page
		// builders read the PART folder fields and the buttons set up here.
		intent = getIntent();

		// A missing "part" defaults to 1, and a missing "status" defaults to 0, the ungraded
		// state.
		part = intent.getIntExtra("part", 1);
		String title = intent.getStringExtra("title");
		date = intent.getStringExtra("date");
		status = intent.getIntExtra("status", 0);

		// Per-part graded flags, read by checkFinish under the key String.valueOf(part).
		prefs = getSharedPreferences("lc_status", MODE_PRIVATE);

		// set Custom title
		((Button) findViewById(R.id.back_button)).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText(title);
		result_button = (Button) findViewById(R.id.result_button);
		result_button.setOnClickListener(this);
		re_button = (Button) findViewById(R.id.re_button);
		re_button.setOnClickListener(this);
		list_button = (Button) findViewById(R.id.list_button);
		list_button.setOnClickListener(this);
		container = (LinearLayout) findViewById(R.id.container);

		player = new MP3StreamingPlayer(this);
		if (YBMUtil.checkExternalMount() == 0
				&& YBMUtil.getPrefs(getSharedPreferences("store", MODE_PRIVATE), "value", -1) == 1) {
			// Uses the first entry of getExternalFilesDirs(null), so the four folders become
			// ybm/ETSBook/Daily/part1/ through part4/ under that directory.
			String root = getExternalFilesDirs(null)[0].toString() + "/ybm/ETSBook/Daily/";
			PART1_PATH = root + "part1/"; PART2_PATH = root + "part2/"; PART3_PATH = root + "part3/"; PART4_PATH = root + "part4/";
		}

		// Builds the page set for the current part into the container.
		makePartLayout(container);
	}

	// 부분별 설정
	private void setPart1Layout() {
		// Builds one page per part 1 row: a statement prompt, a scaled photo, four radio options,
		// a play button and the answer sections, with a separator between pages. Clearing array
		// first keeps list positions equal to view indexes after a rebuild.
		array.clear();
		// Each builder opens and closes its own read-only handle on the app's database file. Rows
		// come in _id order, which fixes the clip and image numbering below.
		SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/com.PelmeRa.ETSbook/databases/DailyStudyDB.db",
				null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.query("daily_study", null, "part='1'", null, null,
				null, "_id ASC");

		cursor.moveToFirst();

		// An empty part skips the page loop and shows the dialog below instead.
		int count = cursor.getCount();
		if (count > 0) {
			view = new View[count];
			for (int i = 0; i < count; i++) {
				// Media files are numbered from 1 in row order, so the third row plays 3.mp3 and
				// shows 3.jpg from PART1_PATH.
				final int mp3name = i + 1;
				final Part_Val val = new Part_Val();
				DailyManager.setValData(val, cursor);
				array.add(val);

				LayoutInflater inflater = LayoutInflater.from(this);
				view[i] = inflater.inflate(R.layout.part1_layout, null);

				// 문제
				TextView stn_text = (TextView) view[i]
						.findViewById(R.id.stn_text);
				stn_text.setText("1. Listen to the four statements.");
				stn_text.setTypeface(mTypeface);

				// 문제 이미지
				ImageView stn_image = (ImageView) view[i]
						.findViewById(R.id.stn_image);
				// Scales the photo to the screen. A landscape or square image is sized by its
				// width against the display width minus 10, and a portrait one by its height
				// against the display height minus 300; each ratio has 0.1 added. For an 800x600
				// image on a 1080-wide display, minus is 800/1070 + 0.1 = 0.848, which gives a
				// 943x707 bitmap.
				Drawable d = BitmapDrawable
						.createFromPath(PART1_PATH + mp3name + ".jpg");
				WindowManager w = (WindowManager) getSystemService(WINDOW_SERVICE);
				Display disp = w.getDefaultDisplay();
				double dwidth = disp.getWidth();
				double dheight = disp.getHeight();

				double bwidth = d.getIntrinsicWidth();
				double bheight = d.getIntrinsicHeight();

				double dim = bwidth - bheight;
				double minus = 1;

				if (dim >= 0) {
					minus = bwidth / (dwidth - 10) + 0.1;

				} else {
					if (dim < 0) {
						minus = bheight / (dheight - 300) + 0.1;
					}
				}

				int width = (int) (bwidth / minus);
				int height = (int) (bheight / minus);
				// The drawable is drawn into a new ARGB_8888 bitmap at the scaled size, so the
				// ImageView receives pixels that are already resized.
				Bitmap bitmap = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				d.setBounds(0, 0, width, height);
				d.draw(canvas);
				stn_image.setImageBitmap(bitmap);

				// 라디오 그룹
				RadioGroup radioGroup = (RadioGroup) view[i]
						.findViewById(R.id.group);
				// A stored answer of 1 to 4 preselects the matching option, while 0 gives -1 and
				// leaves the group unchecked. The check happens before the listener is attached,
				// so restoring an answer doesn't write it back to the database.
				int selindex = cursor.getInt(cursor.getColumnIndex("answer")) - 1;
				if (selindex >= 0) {
					radioGroup.check(radioId[selindex]);
				}

				radioGroup
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								// Maps the checked id back to 1 to 4. An id not in radioId leaves
								// val.answer unchanged, and the answer is saved on every change.
								for (int i = 0; i < radioId.length; i++) {
									if (checkedId == radioId[i]) {
										val.answer = i + 1;
									}
								}

								// db 수정
								DailyManager.saveAnswer(1, dayofweek,
										val.q_num, val.answer);
							}
						});

				// mp3 버튼
				final Button mp3 = (Button) view[i]
						.findViewById(R.id.stn_mp3_button);
				mp3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clicking the clip that is already loaded toggles it: stop it if it is
						// playing, otherwise load it again and start it. Clicking another clip
						// records it in playindex and starts it; this handler changes only the
						// clicked button's icon.
						if (playindex.equals(PART1_PATH + mp3name)) {
							if (player.isPlaying()) {
								player.stop();
								mp3.setBackgroundResource(R.drawable.selector_study_play);
							} else {
								player.setData(PART1_PATH + mp3name
										+ ".mp3", new MP3CompletionListener(mp3));
								player.start();
								mp3.setBackgroundResource(R.drawable.selector_study_stop);
							}
						} else {
							playindex = PART1_PATH + mp3name;
							player.setData(PART1_PATH + mp3name
									+ ".mp3", new MP3CompletionListener(mp3));
							player.start();
							mp3.setBackgroundResource(R.drawable.selector_study_stop);
						}

					}
				});

				// A correct option of 1 to 4 is shown as A to D; any other value leaves the text
				// null.
				String correctAnswer = null;
				switch (val.correct) {
				case 1:
					correctAnswer = "A";
					break;
				case 2:
					correctAnswer = "B";
					break;
				case 3:
					correctAnswer = "C";
					break;
				case 4:
					correctAnswer = "D";
					break;
				default:
					break;
				}

				TextView correct_text = (TextView) view[i]
						.findViewById(R.id.correct_text);
				correct_text.setText(correctAnswer);
				correct_text.setTypeface(mTypeface);

				TextView script_text = (TextView) view[i]
						.findViewById(R.id.script_text);
				// Each answer section (script, translation from script_tran, explanation,
				// vocabulary) hides its heading image and its text together when the field is
				// empty.
				script_text.setText(val.script.trim());
				script_text.setTypeface(mTypeface);
				if (val.script == null || val.script.equals("")) {
					view[i].findViewById(R.id.script_image).setVisibility(
							View.GONE);
					script_text.setVisibility(View.GONE);
				}

				TextView trans_text = (TextView) view[i]
						.findViewById(R.id.trans_text);
				trans_text.setText(val.script_tran.trim());
				trans_text.setTypeface(mTypeface);
				if (val.script_tran == null || val.script_tran.equals("")) {
					view[i].findViewById(R.id.trans_image).setVisibility(
							View.GONE);
					trans_text.setVisibility(View.GONE);
				}

				TextView explain_text = (TextView) view[i]
						.findViewById(R.id.explain_text);
				explain_text.setText(val.explain.trim());
				explain_text.setTypeface(mTypeface);
				if (val.explain == null || val.explain.equals("")) {
					view[i].findViewById(R.id.explain_image).setVisibility(
							View.GONE);
					explain_text.setVisibility(View.GONE);
				}

				TextView voca_text = (TextView) view[i]
						.findViewById(R.id.voca_text);
				voca_text.setText(val.voca.trim());
				voca_text.setTypeface(mTypeface);
				if (val.voca == null || val.voca.equals("")) {
					view[i].findViewById(R.id.voca_image).setVisibility(
							View.GONE);
					voca_text.setVisibility(View.GONE);
				}

				container.addView(view[i]);

				// Separators go between pages only, so count pages get count - 1 lines.
				if (i != (count - 1)) {
					ImageView line = new ImageView(this);
					line.setBackgroundResource(R.drawable.daily_line);
					container.addView(line);
				}

				// Styles the page for the current graded flag. It reads array.get(i), which the
				// add above has just filled.
				checkFinish(view[i], i);

				cursor.moveToNext();
			}
		} else {
			// No rows for this part: setCancelable(false) keeps back and outside touches from
			// dismissing the dialog, and its only button closes the activity.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(this,
							android.R.style.Theme_Holo_Light_Dialog));
			builder.setCancelable(false);
			builder.setMessage("준비중입니다.");
			builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface d, int arg1) {
					finish();
				}
			});
			builder.show();
			
			
		}

		// The cursor and the database are closed on both branches.
		cursor.close();
		db.close();
	}

	private void setPart2Layout() {
		// Follows the part 1 flow with part2_layout. It shows a question number label instead of
		// the prompt and photo, and fills the translation section from ques_tran rather than
		// script_tran.
		array.clear();
		SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/com.PelmeRa.ETSbook/databases/DailyStudyDB.db",
				null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.query("daily_study", null, "part='2'", null, null,
				null, "_id ASC");

		cursor.moveToFirst();
		// max is final because the play-button handlers loop over every page with it.
		final int max = cursor.getCount();
		if (max > 0) {
			view = new View[max];
			for (int i = 0; i < max; i++) {
				final int mp3name = i + 1;
				final Part_Val val = new Part_Val();
				DailyManager.setValData(val, cursor);
				array.add(val);

				LayoutInflater inflater = LayoutInflater.from(this);
				view[i] = inflater.inflate(R.layout.part2_layout, null);

				// 문제 번호
				TextView q_num_text = (TextView) view[i]
						.findViewById(R.id.q_num_text);
				q_num_text.setText(val.q_num + ".");
				q_num_text.setTypeface(mTypeface);

				// 라디오 그룹
				RadioGroup radioGroup = (RadioGroup) view[i]
						.findViewById(R.id.group);
				// Same restore rule as part 1: answer minus one indexes radioId, and 0 leaves
				// nothing checked, before the listener exists.
				int selindex = cursor.getInt(cursor.getColumnIndex("answer")) - 1;
				if (selindex >= 0) {
					radioGroup.check(radioId[selindex]);
				}

				radioGroup
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								for (int i = 0; i < radioId.length; i++) {
									if (checkedId == radioId[i]) {
										val.answer = i + 1;
									}
								}

								// db 수정
								DailyManager.saveAnswer(2, dayofweek,
										val.q_num, val.answer);
							}
						});

				// mp3 버튼
				final Button mp3 = (Button) view[i]
						.findViewById(R.id.stn_mp3_button);
				mp3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same toggle as part 1 for the clip already loaded.
						if (playindex.equals(PART2_PATH + mp3name)) {
							if (player.isPlaying()) {
								player.stop();
								mp3.setBackgroundResource(R.drawable.selector_study_play);
							} else {
								player.setData(PART2_PATH + mp3name
										+ ".mp3", new MP3CompletionListener(mp3));
								player.start();
								mp3.setBackgroundResource(R.drawable.selector_study_stop);
							}
						} else {
							playindex = PART2_PATH + mp3name;
							player.setData(PART2_PATH + mp3name
									+ ".mp3", new MP3CompletionListener(mp3));
							player.start();

							// Starting a different clip first returns every part 2 play button to
							// the play icon, then marks only the clicked one as stop.
							for (int i = 0; i < max; i++) {
								view[i].findViewById(R.id.stn_mp3_button)
										.setBackgroundResource(R.drawable.selector_study_play);
							}

							mp3.setBackgroundResource(R.drawable.selector_study_stop);
						}

					}
				});

				String correctAnswer = null;
				switch (val.correct) {
				case 1:
					correctAnswer = "A";
					break;
				case 2:
					correctAnswer = "B";
					break;
				case 3:
					correctAnswer = "C";
					break;
				case 4:
					correctAnswer = "D";
					break;
				default:
					break;
				}

				TextView correct_text = (TextView) view[i]
						.findViewById(R.id.correct_text);
				correct_text.setText(correctAnswer);
				correct_text.setTypeface(mTypeface);

				TextView script_text = (TextView) view[i]
						.findViewById(R.id.script_text);
				script_text.setText(val.script.trim());
				script_text.setTypeface(mTypeface);
				if (val.script == null || val.script.equals("")) {
					view[i].findViewById(R.id.script_image).setVisibility(
							View.GONE);
					script_text.setVisibility(View.GONE);
				}

				TextView trans_text = (TextView) view[i]
						.findViewById(R.id.trans_text);
				// Part 2's translation section shows the question translation.
				trans_text.setText(val.ques_tran.trim());
				trans_text.setTypeface(mTypeface);
				if (val.ques_tran == null || val.ques_tran.equals("")) {
					view[i].findViewById(R.id.trans_image).setVisibility(
							View.GONE);
					trans_text.setVisibility(View.GONE);
				}

				TextView explain_text = (TextView) view[i]
						.findViewById(R.id.explain_text);
				explain_text.setText(val.explain.trim());
				explain_text.setTypeface(mTypeface);
				if (val.explain == null || val.explain.equals("")) {
					view[i].findViewById(R.id.explain_image).setVisibility(
							View.GONE);
					explain_text.setVisibility(View.GONE);
				}

				TextView voca_text = (TextView) view[i]
						.findViewById(R.id.voca_text);
				voca_text.setText(val.voca.trim());
				voca_text.setTypeface(mTypeface);
				if (val.voca == null || val.voca.equals("")) {
					view[i].findViewById(R.id.voca_image).setVisibility(
							View.GONE);
					voca_text.setVisibility(View.GONE);
				}

				container.addView(view[i]);

				if (i != (max - 1)) {
					ImageView line = new ImageView(this);
					line.setBackgroundResource(R.drawable.daily_line);
					container.addView(line);
				}

				// Runs after array.add, so setCorrectColor finds this row at index i.
				checkFinish(view[i], i);

				cursor.moveToNext();
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(this,
							android.R.style.Theme_Holo_Light_Dialog));
			builder.setCancelable(false);
			builder.setMessage("준비중입니다.");
			builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface d, int arg1) {
					finish();
				}
			});
			builder.show();
			
			
		}

		cursor.close();
		db.close();
	}

	/**
	 * Loads path + ".jpg" and scales it the same way as the part 1 photo. For a 600x900 portrait
	 * image on a 1920-high display, minus is 900/1620 + 0.1 = 0.656, which gives a 915x1372
	 * bitmap. If the file can't be decoded, createFromPath returns null and the size calls throw;
	 * setPart34Layout catches that for the translation image.
	 */
	private Bitmap drawimage(String path) {
		Drawable d = BitmapDrawable
				.createFromPath(path + ".jpg");
		WindowManager w = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display disp = w.getDefaultDisplay();
		double dwidth = disp.getWidth();
		double dheight = disp.getHeight();

		double bwidth = d.getIntrinsicWidth();
		double bheight = d.getIntrinsicHeight();

		double dim = bwidth - bheight;
		double minus = 1;

		if (dim >= 0) {
			minus = bwidth / (dwidth - 10) + 0.1;

		} else {
			if (dim < 0) {
				minus = bheight / (dheight - 300) + 0.1;
			}
		}

		int width = (int) (bwidth / minus);
		int height = (int) (bheight / minus);
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		d.setBounds(0, 0, width, height);
		d.draw(canvas);
		return bitmap;
	}

	private void setPart34Layout(final int part) {
		// Builds one page per passage group. The first query only counts the rows with q_num 0,
		// one per group. The second reads the whole part, and each loop pass consumes four
		// consecutive rows in _id order: the passage, then three questions. The table must hold
		// exactly that row pattern for the pages to line up.
		array.clear();
		SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/com.PelmeRa.ETSbook/databases/DailyStudyDB.db",
				null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.query("daily_study", null, "part='" + part
				+ "' and q_num='0'", null, null, null, "_id ASC");

		cursor.moveToFirst();
		int count = cursor.getCount();
		if (count > 0) {
			// The counting cursor is closed before the full query replaces it; the close at the
			// end covers only the second cursor.
			cursor.close();
			cursor = db.query("daily_study", null, "part='" + part + "'", null,
					null, null, "_id ASC");

			cursor.moveToFirst();
			view = new View[count];
			for (int i = 0; i < count; i++) {
				final Part_Val val = new Part_Val();
				DailyManager.setValData(val, cursor);

				LayoutInflater inflater = LayoutInflater.from(this);
				view[i] = inflater.inflate(R.layout.part34_layout, null);

				String path;
				// Part 4 is the only other value this method is called with, so anything but 3
				// uses PART4_PATH.
				if (part == 3)
					path = PART3_PATH;
				else
					path = PART4_PATH;

				// mp3 버튼
				final int mp3name = i;
				// Clips and images here are numbered from 0 by group, so the second group plays
				// 1.mp3. Parts 1 and 2 number from 1.
				final Button mp3 = (Button) view[i]
						.findViewById(R.id.stn_mp3_button);
				// path1 is a final copy so the click handler can capture it.
				final String path1 = path;
				mp3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same toggle as part 1: it stops or reloads the loaded clip, or switches
						// to a new one, and changes only this button's icon.
						if (playindex.equals(path1 + mp3name)) {
							if (player.isPlaying()) {
								player.stop();
								mp3.setBackgroundResource(R.drawable.selector_study_play);
							} else {
								player.setData(path1 + mp3name + ".mp3",
										new MP3CompletionListener(mp3));
								player.start();
								mp3.setBackgroundResource(R.drawable.selector_study_stop);
							}
						} else {
							playindex = path1 + mp3name;
							player.setData(path1 + mp3name + ".mp3",
									new MP3CompletionListener(mp3));
							player.start();
							mp3.setBackgroundResource(R.drawable.selector_study_stop);
						}

					}
				});

				// 문제 이미지
				File file = new File(path + i + ".jpg");
				// Images are optional per group: without the group's .jpg both image views keep
				// whatever the layout gives them. When the _translation image fails to load, the
				// plain image is shown in its place.
				if (file.exists()) {
					ImageView stn_image = (ImageView) view[i]
							.findViewById(R.id.stn_image);
					ImageView stn_image_translation = (ImageView) view[i]
							.findViewById(R.id.stn_image_translation);
					stn_image.setImageBitmap(drawimage(path + i));

					try {
						stn_image_translation.setImageBitmap(drawimage(path + i
								+ "_translation"));
					} catch (Exception e) {
						stn_image_translation.setImageBitmap(drawimage(path + i));
					}
				}

				// The passage row fills the shared script, translation and vocabulary sections; it
				// has no options of its own.
				TextView script0_text = (TextView) view[i]
						.findViewById(R.id.script0_text);
				script0_text.setText(val.script.trim());
				script0_text.setTypeface(mTypeface);
				if (val.script == null || val.script.equals("")) {
					view[i].findViewById(R.id.script0_image).setVisibility(
							View.GONE);
					script0_text.setVisibility(View.GONE);
				}

				TextView trans0_text = (TextView) view[i]
						.findViewById(R.id.trans0_text);
				trans0_text.setText(val.script_tran.trim());
				trans0_text.setTypeface(mTypeface);
				if (val.script_tran == null || val.script_tran.equals("")) {
					view[i].findViewById(R.id.trans0_image).setVisibility(
							View.GONE);
					trans0_text.setVisibility(View.GONE);
				}

				TextView voca0_text = (TextView) view[i]
						.findViewById(R.id.voca0_text);
				voca0_text.setText(val.voca.trim());
				voca0_text.setTypeface(mTypeface);
				if (val.voca == null || val.voca.equals("")) {
					view[i].findViewById(R.id.voca0_image).setVisibility(
							View.GONE);
					voca0_text.setVisibility(View.GONE);
				}

				// Moves to the first question row. The three question blocks below repeat the same
				// steps on the group1 to group3 widgets.
				cursor.moveToNext();

				// 1
				final Part_Val val1 = new Part_Val();
				DailyManager.setValData(val1, cursor);
				// 문제 번호
				TextView q1_ques_text = (TextView) view[i]
						.findViewById(R.id.q1_ques_text);
				q1_ques_text.setText(val1.q_num + ". " + val1.ques);
				q1_ques_text.setTypeface(mTypeface);

				RadioButton ex1 = (RadioButton) view[i]
						.findViewById(R.id.g1_ex1);
				ex1.setText("(A) " + val1.ex1.trim());
				ex1.setTypeface(mTypeface);

				RadioButton ex2 = (RadioButton) view[i]
						.findViewById(R.id.g1_ex2);
				ex2.setText("(B) " + val1.ex2.trim());
				ex2.setTypeface(mTypeface);

				RadioButton ex3 = (RadioButton) view[i]
						.findViewById(R.id.g1_ex3);
				ex3.setText("(C) " + val1.ex3.trim());
				ex3.setTypeface(mTypeface);

				RadioButton ex4 = (RadioButton) view[i]
						.findViewById(R.id.g1_ex4);
				ex4.setText("(D) " + val1.ex4.trim());
				ex4.setTypeface(mTypeface);

				// 라디오 그룹
				RadioGroup radioGroup1 = (RadioGroup) view[i]
						.findViewById(R.id.group1);
				// Unlike parts 1 and 2, the stored answer is mapped through a switch, so any value
				// outside 1 to 4, including 0, leaves the group unchecked. The check again comes
				// before the listener, so restoring an answer isn't saved.
				int selindex = cursor.getInt(cursor.getColumnIndex("answer"));
				int selId = 0;
				switch (selindex) {
				case 1:
					selId = R.id.g1_ex1;
					break;
				case 2:
					selId = R.id.g1_ex2;
					break;
				case 3:
					selId = R.id.g1_ex3;
					break;
				case 4:
					selId = R.id.g1_ex4;
					break;
				}

				if (selId != 0)
					radioGroup1.check(selId);

				radioGroup1
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								// An unmatched id saves 0 and leaves val1.answer as it was.
								int select = 0;
								switch (checkedId) {
								case R.id.g1_ex1:
									val1.answer = select = 1;
									break;
								case R.id.g1_ex2:
									val1.answer = select = 2;
									break;
								case R.id.g1_ex3:
									val1.answer = select = 3;
									break;
								case R.id.g1_ex4:
									val1.answer = select = 4;
									break;
								}

								// db 수정
								DailyManager.saveAnswer(part, dayofweek,
										val1.q_num, select);
							}
						});

				// Same letter mapping as the single-question parts; an out-of-range value leaves
				// the first question's text null.
				String correctAnswer1 = null;
				switch (val1.correct) {
				case 1:
					correctAnswer1 = "A";
					break;
				case 2:
					correctAnswer1 = "B";
					break;
				case 3:
					correctAnswer1 = "C";
					break;
				case 4:
					correctAnswer1 = "D";
					break;
				default:
					break;
				}

				TextView correct1_text = (TextView) view[i]
						.findViewById(R.id.correct1_text);
				correct1_text.setText(correctAnswer1);
				correct1_text.setTypeface(mTypeface);

				TextView trans1_text = (TextView) view[i]
						.findViewById(R.id.trans1_text);
				trans1_text.setText(val1.ques_tran.trim());
				trans1_text.setTypeface(mTypeface);
				if (val1.ques_tran == null || val1.ques_tran.equals("")) {
					view[i].findViewById(R.id.trans1_image).setVisibility(
							View.GONE);
					trans1_text.setVisibility(View.GONE);
				}

				TextView explain1_text = (TextView) view[i]
						.findViewById(R.id.explain1_text);
				explain1_text.setText(val1.explain.trim());
				explain1_text.setTypeface(mTypeface);
				if (val1.explain == null || val1.explain.equals("")) {
					view[i].findViewById(R.id.explain1_image).setVisibility(
							View.GONE);
					explain1_text.setVisibility(View.GONE);
				}

				TextView voca1_text = (TextView) view[i]
						.findViewById(R.id.voca1_text);
				voca1_text.setText(val1.voca.trim());
				voca1_text.setTypeface(mTypeface);
				if (val1.voca == null || val1.voca.equals("")) {
					view[i].findViewById(R.id.voca1_image).setVisibility(
							View.GONE);
					voca1_text.setVisibility(View.GONE);
				}

				// Advances to the second question row of the group.
				cursor.moveToNext();

				// 2
				final Part_Val val2 = new Part_Val();
				DailyManager.setValData(val2, cursor);
				// 문제 번호
				TextView q2_ques_text = (TextView) view[i]
						.findViewById(R.id.q2_ques_text);
				q2_ques_text.setText(val2.q_num + ". " + val2.ques);
				q2_ques_text.setTypeface(mTypeface);

				RadioButton ex1_2 = (RadioButton) view[i]
						.findViewById(R.id.g2_ex1);
				ex1_2.setText("(A) " + val2.ex1.trim());
				ex1_2.setTypeface(mTypeface);

				RadioButton ex2_2 = (RadioButton) view[i]
						.findViewById(R.id.g2_ex2);
				ex2_2.setText("(B) " + val2.ex2.trim());
				ex2_2.setTypeface(mTypeface);

				RadioButton ex3_2 = (RadioButton) view[i]
						.findViewById(R.id.g2_ex3);
				ex3_2.setText("(C) " + val2.ex3.trim());
				ex3_2.setTypeface(mTypeface);

				RadioButton ex4_2 = (RadioButton) view[i]
						.findViewById(R.id.g2_ex4);
				ex4_2.setText("(D) " + val2.ex4.trim());
				ex4_2.setTypeface(mTypeface);

				// 라디오 그룹
				RadioGroup radioGroup2 = (RadioGroup) view[i]
						.findViewById(R.id.group2);
				int selindex2 = cursor
						.getInt(cursor.getColumnIndex("answer"));
				int selId2 = 0;
				switch (selindex2) {
				case 1:
					selId2 = R.id.g2_ex1;
					break;
				case 2:
					selId2 = R.id.g2_ex2;
					break;
				case 3:
					selId2 = R.id.g2_ex3;
					break;
				case 4:
					selId2 = R.id.g2_ex4;
					break;
				}

				if (selId2 != 0)
					radioGroup2.check(selId2);

				radioGroup2
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								int select = 0;
								switch (checkedId) {
								case R.id.g2_ex1:
									val2.answer = select = 1;
									break;
								case R.id.g2_ex2:
									val2.answer = select = 2;
									break;
								case R.id.g2_ex3:
									val2.answer = select = 3;
									break;
								case R.id.g2_ex4:
									val2.answer = select = 4;
									break;
								}

								// db 수정
								DailyManager.saveAnswer(part, dayofweek,
										val2.q_num, select);
							}
						});

				// keeps the previous letter when the value is out of range
				String correctAnswer2 = correctAnswer1;
				switch (val2.correct) {
				case 1:
					correctAnswer2 = "A";
					break;
				case 2:
					correctAnswer2 = "B";
					break;
				case 3:
					correctAnswer2 = "C";
					break;
				case 4:
					correctAnswer2 = "D";
					break;
				default:
					break;
				}

				TextView correct2_text = (TextView) view[i]
						.findViewById(R.id.correct2_text);
				correct2_text.setText(correctAnswer2);
				correct2_text.setTypeface(mTypeface);

				TextView trans2_text = (TextView) view[i]
						.findViewById(R.id.trans2_text);
				trans2_text.setText(val2.ques_tran.trim());
				trans2_text.setTypeface(mTypeface);
				if (val2.ques_tran == null || val2.ques_tran.equals("")) {
					view[i].findViewById(R.id.trans2_image).setVisibility(
							View.GONE);
					trans2_text.setVisibility(View.GONE);
				}

				TextView explain2_text = (TextView) view[i]
						.findViewById(R.id.explain2_text);
				explain2_text.setText(val2.explain.trim());
				explain2_text.setTypeface(mTypeface);
				if (val2.explain == null || val2.explain.equals("")) {
					view[i].findViewById(R.id.explain2_image).setVisibility(
							View.GONE);
					explain2_text.setVisibility(View.GONE);
				}

				TextView voca2_text = (TextView) view[i]
						.findViewById(R.id.voca2_text);
				voca2_text.setText(val2.voca.trim());
				voca2_text.setTypeface(mTypeface);
				if (val2.voca == null || val2.voca.equals("")) {
					view[i].findViewById(R.id.voca2_image).setVisibility(
							View.GONE);
					voca2_text.setVisibility(View.GONE);
				}

				// Advances to the third question row of the group.
				cursor.moveToNext();

				// 3
				final Part_Val val3 = new Part_Val();
				DailyManager.setValData(val3, cursor);
				// 문제 번호
				TextView q3_ques_text = (TextView) view[i]
						.findViewById(R.id.q3_ques_text);
				q3_ques_text.setText(val3.q_num + ". " + val3.ques);
				q3_ques_text.setTypeface(mTypeface);

				RadioButton ex1_3 = (RadioButton) view[i]
						.findViewById(R.id.g3_ex1);
				ex1_3.setText("(A) " + val3.ex1.trim());
				ex1_3.setTypeface(mTypeface);

				RadioButton ex2_3 = (RadioButton) view[i]
						.findViewById(R.id.g3_ex2);
				ex2_3.setText("(B) " + val3.ex2.trim());
				ex2_3.setTypeface(mTypeface);

				RadioButton ex3_3 = (RadioButton) view[i]
						.findViewById(R.id.g3_ex3);
				ex3_3.setText("(C) " + val3.ex3.trim());
				ex3_3.setTypeface(mTypeface);

				RadioButton ex4_3 = (RadioButton) view[i]
						.findViewById(R.id.g3_ex4);
				ex4_3.setText("(D) " + val3.ex4.trim());
				ex4_3.setTypeface(mTypeface);

				// 라디오 그룹
				RadioGroup radioGroup3 = (RadioGroup) view[i]
						.findViewById(R.id.group3);
				int selindex3 = cursor
						.getInt(cursor.getColumnIndex("answer"));
				int selId3 = 0;
				switch (selindex3) {
				case 1:
					selId3 = R.id.g3_ex1;
					break;
				case 2:
					selId3 = R.id.g3_ex2;
					break;
				case 3:
					selId3 = R.id.g3_ex3;
					break;
				case 4:
					selId3 = R.id.g3_ex4;
					break;
				}

				if (selId3 != 0)
					radioGroup3.check(selId3);

				radioGroup3
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								int select = 0;
								switch (checkedId) {
								case R.id.g3_ex1:
									val3.answer = select = 1;
									break;
								case R.id.g3_ex2:
									val3.answer = select = 2;
									break;
								case R.id.g3_ex3:
									val3.answer = select = 3;
									break;
								case R.id.g3_ex4:
									val3.answer = select = 4;
									break;
								}

								// db 수정
								DailyManager.saveAnswer(part, dayofweek,
										val3.q_num, select);
							}
						});

				// Same carry-over as the second question: an out-of-range value repeats the second
				// question's letter.
				String correctAnswer3 = correctAnswer2;
				switch (val3.correct) {
				case 1:
					correctAnswer3 = "A";
					break;
				case 2:
					correctAnswer3 = "B";
					break;
				case 3:
					correctAnswer3 = "C";
					break;
				case 4:
					correctAnswer3 = "D";
					break;
				default:
					break;
				}

				TextView correct3_text = (TextView) view[i]
						.findViewById(R.id.correct3_text);
				correct3_text.setText(correctAnswer3);
				correct3_text.setTypeface(mTypeface);

				TextView trans3_text = (TextView) view[i]
						.findViewById(R.id.trans3_text);
				trans3_text.setText(val3.ques_tran.trim());
				trans3_text.setTypeface(mTypeface);
				if (val3.ques_tran == null || val3.ques_tran.equals("")) {
					view[i].findViewById(R.id.trans3_image).setVisibility(
							View.GONE);
					trans3_text.setVisibility(View.GONE);
				}

				TextView explain3_text = (TextView) view[i]
						.findViewById(R.id.explain3_text);
				explain3_text.setText(val3.explain.trim());
				explain3_text.setTypeface(mTypeface);
				if (val3.explain == null || val3.explain.equals("")) {
					view[i].findViewById(R.id.explain3_image).setVisibility(
							View.GONE);
					explain3_text.setVisibility(View.GONE);
				}

				TextView voca3_text = (TextView) view[i]
						.findViewById(R.id.voca3_text);
				voca3_text.setText(val3.voca.trim());
				voca3_text.setTypeface(mTypeface);
				if (val3.voca == null || val3.voca.equals("")) {
					view[i].findViewById(R.id.voca3_image).setVisibility(
							View.GONE);
					voca3_text.setVisibility(View.GONE);
				}

				// The four rows go in as passage, q1, q2, q3, so group i occupies array positions
				// 4i to 4i+3, which is the layout setCorrectColor relies on. This must come before
				// checkFinish below.
				array.add(val);
				array.add(val1);
				array.add(val2);
				array.add(val3);

				container.addView(view[i]);
				checkFinish(view[i], i);

				// Steps past the third question to the next group's passage row.
				cursor.moveToNext();
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(this,
							android.R.style.Theme_Holo_Light_Dialog));
			builder.setCancelable(false);
			builder.setMessage("준비중입니다.");
			builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface d, int arg1) {
					finish();
				}
			});
			builder.show();
			
			
		}

		cursor.close();
		db.close();
	}

	private void setPartLayout() {
		// Review listing of all four parts: the grading buttons and part_bar are hidden, and no
		// page gets checkFinish styling.
		result_button.setVisibility(View.GONE);
		re_button.setVisibility(View.GONE);

		findViewById(R.id.part_bar).setVisibility(View.GONE);
		
		// Sections are appended in this order. setLC1Layout clears array and the other three only
		// append, so array ends with every row of parts 1 to 4.
		setLC1Layout();
		setLC2Layout();
		setLC34Layout(3);
		setLC34Layout(4);
	}

	private void mp3ButtonInit() {
		// Walks every direct child of the container and resets any play button found inside it to
		// the play icon. Headers and separators have no such button and give null, which is
		// skipped.
		int child = container.getChildCount();
		for (int i = 0; i < child; i++) {
			Button btn = (Button) container.getChildAt(i).findViewById(R.id.stn_mp3_button);
			
			if(btn != null) {
				btn.setBackgroundResource(R.drawable.selector_study_play);
			}
		}
	}
	
	private void setLC1Layout() {
		array.clear();
		// Adds a centered "Part 1" header before that part's rows.
		TextView tv = new TextView(this);
		tv.setTypeface(mTypeface);
		tv.setText("Part 1");
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tv.setBackgroundResource(R.drawable.daily_part_bg);
		tv.setGravity(Gravity.CENTER);
		container.addView(tv);

		SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/com.PelmeRa.ETSbook/databases/DailyStudyDB.db",
				null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.query("daily_study", null, "part='1'", null, null,
				null, "_id ASC");
		cursor.moveToFirst();
		
		int count = cursor.getCount();
		for (int i = 0; i < count; i++) {
			// Part 1 clips are numbered from 1, as in setPart1Layout, so both screens play the
			// same files.
			final int mp3name = i + 1;
			final Part_Val val = new Part_Val();
			DailyManager.setValData(val, cursor);
			array.add(val);

			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.part_lc_layout, null);

			// 문제 번호
			TextView q_num_text = (TextView) view.findViewById(R.id.q_num_text);
			q_num_text.setText("문제 " + val.q_num + ". ");
			q_num_text.setTypeface(mTypeface);

			// script 셋팅
			final TextView script_text = (TextView) view
					.findViewById(R.id.script_text);
			script_text.setText(val.script.trim());
			script_text.setTypeface(mTypeface);

			// mp3 버튼
			final Button mp3 = (Button) view.findViewById(R.id.stn_mp3_button);
			mp3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same toggle as the quiz pages, except that starting a new clip first resets
					// every play button in the container, across all four sections.
					if (playindex.equals(PART1_PATH + mp3name)) {
						if (player.isPlaying()) {
							player.stop();
							mp3.setBackgroundResource(R.drawable.selector_study_play);
						} else {
							player.setData(PART1_PATH + mp3name
									+ ".mp3", new MP3CompletionListener(mp3));
							player.start();
							mp3.setBackgroundResource(R.drawable.selector_study_stop);
						}
					} else {
						playindex = PART1_PATH + mp3name;
						player.setData(PART1_PATH + mp3name + ".mp3",
								new MP3CompletionListener(mp3));
						player.start();

						mp3ButtonInit();
						
						mp3.setBackgroundResource(R.drawable.selector_study_stop);
					}

				}
			});

			// 스크립트 버튼1
			final Button script_button = (Button) view.findViewById(R.id.script_button);
			script_button.setOnClickListener(new OnClickListener() {
				// Per-button toggle state, starting true. The first click shows the script and
				// swaps the button to its "invisible" drawable; the second click hides the script
				// again.
				boolean state = true;
				@Override
				public void onClick(View v) {
					if(state) {
						script_button.setBackgroundResource(R.drawable.selector_daily_script_invisible);
						script_text.setVisibility(View.VISIBLE);
					}
					else {
						script_button.setBackgroundResource(R.drawable.selector_daily_script_visible);
						script_text.setVisibility(View.GONE);
					}
					state = !state;
				}
			});
			
			container.addView(view);

			cursor.moveToNext();
		}

		cursor.close();
		db.close();
	}
	
	private void setLC2Layout() {
		// Appends to array without clearing it, after part 1's rows.
		TextView tv = new TextView(this);
		tv.setTypeface(mTypeface);
		tv.setText("Part 2");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tv.setTextColor(Color.BLACK);
		tv.setBackgroundResource(R.drawable.daily_part_bg);
		tv.setGravity(Gravity.CENTER);
		container.addView(tv);

		SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/com.PelmeRa.ETSbook/databases/DailyStudyDB.db",
				null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.query("daily_study", null, "part='2'", null, null,
				null, "_id ASC");
		cursor.moveToFirst();
		
		int count = cursor.getCount();
		for (int i = 0; i < count; i++) {
			final int mp3name = i + 1;
			final Part_Val val = new Part_Val();
			// Each row fills its own part_lc_layout page with a number label, the script and the
			// play and script buttons.
			DailyManager.setValData(val, cursor);
			array.add(val);

			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.part_lc_layout, null);

			// 문제 번호
			TextView q_num_text = (TextView) view.findViewById(R.id.q_num_text);
			q_num_text.setText("문제 " + val.q_num + ". ");
			q_num_text.setTypeface(mTypeface);

			// script 셋팅
			final TextView script_text = (TextView) view
					.findViewById(R.id.script_text);
			script_text.setText(val.script.trim());
			script_text.setTypeface(mTypeface);

			// mp3 버튼
			final Button mp3 = (Button) view.findViewById(R.id.stn_mp3_button);
			mp3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same toggle as in part 1 of the listing, with clips numbered from 1 in
					// PART2_PATH.
					if (playindex.equals(PART2_PATH + mp3name)) {
						if (player.isPlaying()) {
							player.stop();
							mp3.setBackgroundResource(R.drawable.selector_study_play);
						} else {
							player.setData(PART2_PATH + mp3name
									+ ".mp3", new MP3CompletionListener(mp3));
							player.start();
							mp3.setBackgroundResource(R.drawable.selector_study_stop);
						}
					} else {
						playindex = PART2_PATH + mp3name;
						player.setData(PART2_PATH + mp3name + ".mp3",
								new MP3CompletionListener(mp3));
						player.start();

						mp3ButtonInit();
						
						mp3.setBackgroundResource(R.drawable.selector_study_stop);
					}

				}
			});

			// 스크립트 버튼1
			final Button script_button = (Button) view.findViewById(R.id.script_button);
			script_button.setOnClickListener(new OnClickListener() {
				boolean state = true;
				@Override
				public void onClick(View v) {
					if(state) {
						script_button.setBackgroundResource(R.drawable.selector_daily_script_invisible);
						script_text.setVisibility(View.VISIBLE);
					}
					else {
						script_button.setBackgroundResource(R.drawable.selector_daily_script_visible);
						script_text.setVisibility(View.GONE);
					}
					state = !state;
				}
			});
			
			container.addView(view);

			cursor.moveToNext();
		}

		cursor.close();
		db.close();
	}

	private void setLC34Layout(final int part) {
		TextView tv = new TextView(this);
		tv.setTypeface(mTypeface);
		tv.setText("Part " + part);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tv.setTextColor(Color.BLACK);
		tv.setBackgroundResource(R.drawable.daily_part_bg);
		tv.setGravity(Gravity.CENTER);
		container.addView(tv);

		SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/com.PelmeRa.ETSbook/databases/DailyStudyDB.db",
				null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.query("daily_study", null, "part='" + part + "'",
				null, null, null, "_id ASC");
		cursor.moveToFirst();
		
		int count = cursor.getCount();
		for (int i = 0; i < count; i++) {
			final Part_Val val = new Part_Val();
			DailyManager.setValData(val, cursor);
			array.add(val);

			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.part_lc_layout, null);

			// 문제 번호
			TextView q_num_text = (TextView) view.findViewById(R.id.q_num_text);
			q_num_text.setTypeface(mTypeface);

			// script 셋팅
			final TextView script_text = (TextView) view
					.findViewById(R.id.script_text);
			script_text.setTypeface(mTypeface);

			String path = null;
			// Only 3 and 4 are passed in, so anything but 3 uses PART4_PATH.
			if (part == 3)
				path = PART3_PATH;
			else
				path = PART4_PATH;

			// mp3 버튼
			final int mp3name = i;
			// The clip number is the row's 0-based position in this part's query, counting passage
			// and question rows alike.
			final Button mp3 = (Button) view.findViewById(R.id.stn_mp3_button);
			final String path1 = path;
			mp3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (playindex.equals(path1 + mp3name)) {
						if (player.isPlaying()) {
							player.stop();
							mp3.setBackgroundResource(R.drawable.selector_study_play);
						} else {
							player.setData(path1 + mp3name + ".mp3",
									new MP3CompletionListener(mp3));
							player.start();
							mp3.setBackgroundResource(R.drawable.selector_study_stop);
						}
					} else {
						playindex = path1 + mp3name;
						player.setData(path1 + mp3name + ".mp3",
								new MP3CompletionListener(mp3));
						player.start();
						
						mp3ButtonInit();
						
						mp3.setBackgroundResource(R.drawable.selector_study_stop);
					}

				}
			});

			// 스크립트 버튼1
			final Button script_button = (Button) view.findViewById(R.id.script_button);
			script_button.setOnClickListener(new OnClickListener() {
				boolean state = true;
				@Override
				public void onClick(View v) {
					if(state) {
						script_button.setBackgroundResource(R.drawable.selector_daily_script_invisible);
						script_text.setVisibility(View.VISIBLE);
					}
					else {
						script_button.setBackgroundResource(R.drawable.selector_daily_script_visible);
						script_text.setVisibility(View.GONE);
					}
					state = !state;
				}
			});
			
			// Passage rows (q_num 0) show their script with the play button. Question rows hide
			// the button with INVISIBLE, which keeps its space, and list the question with options
			// A to D, untrimmed.
			if (val.q_num == 0) {
				q_num_text.setText("지문. ");
				script_text.setText(val.script.trim());
			} else {
				mp3.setVisibility(View.INVISIBLE);
				q_num_text.setText("문제 " + val.q_num + ". ");
				script_text.setText(val.ques + "\n" + "(A)" + val.ex1 + "\n"
						+ "(B)" + val.ex2 + "\n" + "(C)" + val.ex3 + "\n"
						+ "(D)" + val.ex4);
			}

			container.addView(view);

			cursor.moveToNext();
		}

		cursor.close();
		db.close();
	}

	private void checkFinish(View view, int i) {
		// Switches one page between answering mode (flag 0 or absent) and graded mode (any other
		// value) using the part's flag in lc_status. It also sets the title-bar buttons, which end
		// up in the same state whichever page is passed.
		int cor = prefs.getInt(String.valueOf(part), 0);
		if (cor == 0) {
			// Answering mode: the correct option is drawn black like the others, o/x marks are
			// hidden, only the result button is shown, and every explanation section is collapsed.
			setCorrectColor(view, i, Color.BLACK);

			result_button.setVisibility(View.VISIBLE);
			re_button.setVisibility(View.GONE);
			list_button.setVisibility(View.GONE);
			if (part == 3 || part == 4) {
				view.findViewById(R.id.explain0_layout).setVisibility(View.GONE);
				view.findViewById(R.id.explain1_layout).setVisibility(View.GONE);
				view.findViewById(R.id.explain2_layout).setVisibility(View.GONE);
				view.findViewById(R.id.explain3_layout).setVisibility(View.GONE);
			} else
				view.findViewById(R.id.explain_layout)
						.setVisibility(View.GONE);
		} else {
			// Graded mode: the correct option turns red and o/x marks appear. Retry and list
			// replace the result button, explanations and the translation image are shown, and the
			// options are disabled so saved answers can't change.
			setCorrectColor(view, i, Color.RED);

			result_button.setVisibility(View.GONE);
			re_button.setVisibility(View.VISIBLE);
			list_button.setVisibility(View.VISIBLE);
			if (part == 3 || part == 4) {
				view.findViewById(R.id.stn_image_translation).setVisibility(
						View.VISIBLE);
				view.findViewById(R.id.explain0_layout).setVisibility(
						View.VISIBLE);
				view.findViewById(R.id.explain1_layout).setVisibility(
						View.VISIBLE);
				view.findViewById(R.id.explain2_layout).setVisibility(
						View.VISIBLE);
				view.findViewById(R.id.explain3_layout).setVisibility(
						View.VISIBLE);

				view.findViewById(R.id.g1_ex1).setEnabled(false);
				view.findViewById(R.id.g1_ex2).setEnabled(false);
				view.findViewById(R.id.g1_ex3).setEnabled(false);
				view.findViewById(R.id.g1_ex4).setEnabled(false);
				view.findViewById(R.id.g2_ex1).setEnabled(false);
				view.findViewById(R.id.g2_ex2).setEnabled(false);
				view.findViewById(R.id.g2_ex3).setEnabled(false);
				view.findViewById(R.id.g2_ex4).setEnabled(false);
				view.findViewById(R.id.g3_ex1).setEnabled(false);
				view.findViewById(R.id.g3_ex2).setEnabled(false);
				view.findViewById(R.id.g3_ex3).setEnabled(false);
				view.findViewById(R.id.g3_ex4).setEnabled(false);
			} else {
				view.findViewById(R.id.explain_layout).setVisibility(
						View.VISIBLE);

				view.findViewById(R.id.ex1).setEnabled(false);
				view.findViewById(R.id.ex2).setEnabled(false);
				view.findViewById(R.id.ex3).setEnabled(false);

				// Part 2 leaves ex4 as it is.
				if (part != 2)
					view.findViewById(R.id.ex4).setEnabled(false);
			}
		}
	}

	private void setCorrectColor(View view, int i, int color) {
		// Parts 1 and 2 take the page's row from array index i. Parts 3 and 4 take its three
		// question rows from 4i+1 to 4i+3, which skips the passage row; for group i = 2 and k = 0
		// that is index 9, the first question of the third group.
		if (part < 3) {
			Part_Val val = array.get(i);

			switch (val.correct) {
			case 1:
				((RadioButton) view.findViewById(R.id.ex1))
						.setTextColor(color);
				break;
			case 2:
				((RadioButton) view.findViewById(R.id.ex2))
						.setTextColor(color);
				break;
			case 3:
				((RadioButton) view.findViewById(R.id.ex3))
						.setTextColor(color);
				break;
			case 4:
				((RadioButton) view.findViewById(R.id.ex4))
						.setTextColor(color);
				break;
			default:
				break;
			}

			ImageView ox_image = (ImageView) view.findViewById(R.id.ox_image);
			// Single-question pages choose the o or x image every time they are styled; BLACK then
			// hides the image and RED shows it.
			if (val.correct == val.answer)
				ox_image.setBackgroundResource(R.drawable.daily_o);
			else
				ox_image.setBackgroundResource(R.drawable.daily_x);

			switch (color) {
			case Color.BLACK:
				ox_image.setVisibility(View.INVISIBLE);
				break;
			case Color.RED:
				ox_image.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}

		} else {
			// Rows 0 to 2 hold the option ids of the three question blocks, and row 3 holds the
			// three o/x image ids; both are indexed by k.
			int radioId[][] = {
					{ R.id.g1_ex1, R.id.g1_ex2, R.id.g1_ex3, R.id.g1_ex4 },
					{ R.id.g2_ex1, R.id.g2_ex2, R.id.g2_ex3, R.id.g2_ex4 },
					{ R.id.g3_ex1, R.id.g3_ex2, R.id.g3_ex3, R.id.g3_ex4 },
					{ R.id.ox_image1, R.id.ox_image2, R.id.ox_image3 } };

			for (int k = 0; k < 3; k++) {
				Part_Val val = array.get(i * 4 + k + 1);

				switch (val.correct) {
				case 1:
					((RadioButton) view.findViewById(radioId[k][0]))
							.setTextColor(color);
					break;
				case 2:
					((RadioButton) view.findViewById(radioId[k][1]))
							.setTextColor(color);
					break;
				case 3:
					((RadioButton) view.findViewById(radioId[k][2]))
							.setTextColor(color);
					break;
				case 4:
					((RadioButton) view.findViewById(radioId[k][3]))
							.setTextColor(color);
					break;
				default:
					break;
				}

				ImageView ox_image = (ImageView) view
						.findViewById(radioId[3][k]);

				// Groups choose o or x only in graded mode; answering mode just hides the mark.
				switch (color) {
				case Color.BLACK:
					ox_image.setVisibility(View.INVISIBLE);
					break;
				case Color.RED:
					if (val.correct == val.answer)
						ox_image.setBackgroundResource(R.drawable.daily_o);
					else
						ox_image.setBackgroundResource(R.drawable.daily_x);

					ox_image.setVisibility(View.VISIBLE);
					break;

				default:
					break;
				}
			}
		}
	}

	private void showResult(int part) {
		// Sets the part's flag to 1 before restyling, because checkFinish reads it. Every page
		// then switches to graded mode, and the scroll view returns to the top.
		YBMUtil.setPrefs(prefs, String.valueOf(part), 1);

		for (int i = 0; i < view.length; i++) {
			checkFinish(view[i], i);
		}

		((ScrollView) findViewById(com.ixlefen.sdk.R.id.scrollview))
				.smoothScrollTo(0, 0);
	}

	private void reTest(int part) {
		((ScrollView) findViewById(com.ixlefen.sdk.R.id.scrollview))
				.smoothScrollTo(0, 0);

		// Clears the flag and restyles the current pages. It then sets answer to 0 for every row
		// of the part before makePartLayout rebuilds, so the new pages come up with nothing
		// checked.
		YBMUtil.setPrefs(prefs, String.valueOf(part), 0);

		for (int i = 0; i < view.length; i++) {
			checkFinish(view[i], i);
		}

		SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/com.PelmeRa.ETSbook/databases/DailyStudyDB.db",
				null, SQLiteDatabase.OPEN_READWRITE);
		ContentValues args = new ContentValues();
		args.put("answer", 0);
		// The reset must be written before the rebuild, which reads the answers from this same
		// table.
		db.update("daily_study", args, "part='" + part + "'", null);
		db.close();

		makePartLayout(container);
	}

	private void makePartLayout(LinearLayout main) {
		// Clearing first keeps a rebuild from stacking new pages under the old ones.
		main.removeAllViews();
		switch (part) {
		case 1:
			setPart1Layout();
			break;
		case 2:
			setPart2Layout();
			break;
		case 3:
		case 4:
			setPart34Layout(part);
			break;
		// Any part outside 1 to 4 selects the review listing.
		default:
			((TextView) findViewById(R.id.part_bar)).setVisibility(View.VISIBLE);
			setPartLayout();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// This local variable shadows the lc_status field. It is the "daly_lc" store keyed by
		// date, which records whether that day's exercise is graded.
		SharedPreferences prefs = getSharedPreferences("daly_lc", MODE_PRIVATE);
		switch (v.getId()) {
		case R.id.back_button:
			finishActivity();
			break;
		case R.id.result_button:
			// Playback stops before grading, and mp3ButtonInit afterwards puts every play icon
			// back.
			if (player != null)
				player.stop();

			showResult(part);
			YBMUtil.setPrefs(prefs, date, 1);
			status = 1;
			
			mp3ButtonInit();
			
			break;
		case R.id.re_button:
			// Retry stops playback; the rebuild in reTest replaces the buttons, so no icon reset
			// is needed.
			if (player != null)
				player.stop();

			reTest(part);
			YBMUtil.setPrefs(prefs, date, 0);
			status = 0;
			break;
		case R.id.list_button:
			finishActivity();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through finishActivity so the caller still receives status; returning
		// true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void finishActivity() {
		// The incoming intent is reused as the result, so its other extras go back along with
		// status.
		intent.putExtra("status", status);
		setResult(RESULT_OK, intent);

		finish();
	}
}
