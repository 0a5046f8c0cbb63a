/*
 * Converts a test taker's LC and RC correct-answer counts into estimated score ranges by looking
 * them up in a local SQLite score table. onCreate wires the buttons and then starts a worker
 * thread that installs the database file if it is missing, with a wait dialog shown meanwhile. The
 * result button checks the input, runs one range lookup for LC and one for RC, and shows both
 * ranges plus their summed total. The reset button hides the result and clears the fields, and the
 * close button leaves the screen.
 */
package com.PelmeRa.ToeicZone;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.PelmeRa.ETSbook.R;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.FCMAnalytics;
import com.PelmeRa.utils.YBMUtil;

public class ToeicZoneActivity_ScoreChange extends BaseActivity implements View.OnClickListener {
	private EditText lc_edit;
	private EditText rc_edit;
	private Button re_button;
	/**
	 * Installing the file and opening it later both use this folder joined with SCORE_DB_NAME, so
	 * both values must point at the same file.
	 */
	private final String DB_PATH = "/data/data/com.PelmeRa.ETSbook/databases/";
	private final String SCORE_DB_NAME = "score_table.sqlite";
	private final String SCORE_DB_TABLE = "score_table";
	private final String SCORE_COL_BOOK_NUM = "book_num";
	private final String SCORE_COL_SUB_NUM = "sub_num";
	private final String SCORE_COL_LC_MIN = "lc_min";
	private final String SCORE_COL_LC_MAX = "lc_max";
	private final String SCORE_COL_LC_MIN_SCORE = "lc_min_score";
	private final String SCORE_COL_LC_MAX_SCORE = "lc_max_score";
	private final String SCORE_COL_RC_MIN = "rc_min";
	private final String SCORE_COL_RC_MAX = "rc_max";
	private final String SCORE_COL_RC_MIN_SCORE = "rc_min_score";
	private final String SCORE_COL_RC_MAX_SCORE = "rc_max_score";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toeic_score_change_layout);
		init();
		// The lookup in getResult assumes the file is in place, so the install has to finish
		// before the user asks for a result.
		checkDB();
	}

	@Override
	public void onResume() {
		super.onResume();
		FCMAnalytics.FCMDefaultScreenView(this, "토익존_성적관리_점수환산기");
	}

	private void init() {
		((Button) findViewById(R.id.close_button)).setOnClickListener(this);
		lc_edit = (EditText) findViewById(R.id.lc_edittext);
		rc_edit = (EditText) findViewById(R.id.rc_edittext);
		((Button) findViewById(R.id.result_button)).setOnClickListener(this);
		re_button = (Button) findViewById(R.id.re_button);
		re_button.setOnClickListener(this);
	}

	private void checkDB() {
		YBMUtil.loadWaitDlg(this);
		new Thread(check).start();
	}

	/**
	 * Runs off the main thread and copies the database only when no local copy exists. The wait
	 * dialog is closed in finally, so it goes away even when the install throws.
	 */
	private Runnable check = new Runnable() {
		public void run() {
			try {
				if (!YBMUtil.isLocalDBExist(ToeicZoneActivity_ScoreChange.this, SCORE_DB_NAME)) {
					YBMUtil.installInitDBData(ToeicZoneActivity_ScoreChange.this, DB_PATH, SCORE_DB_NAME);
				}
			} catch (Throwable e) {
				YBMUtil.printError(e);
			} finally {
				YBMUtil.closeWaitDlg();
			}
		}
	};

	private void checkEditText() {
		String lc = lc_edit.getText().toString().trim();
		String rc = rc_edit.getText().toString().trim();

		// A blank field counts as 0. For example, a blank LC with RC 50 looks up the LC row whose
		// range holds 0.
		if (lc == null || lc.length() < 1) {
			lc = "0";
		}

		if (rc == null || rc.length() < 1) {
			rc = "0";
		}

		// If either value is above 100, the alert is shown and no lookup runs. For example, 101
		// and 50 shows the alert, while 90 and 50 goes on to getResult.
		if (Integer.parseInt(lc) > 100 || Integer.parseInt(rc) > 100) {
			AlertDialog.Builder ad = new AlertDialog.Builder(new ContextThemeWrapper(this,
					android.R.style.Theme_Holo_Light_Dialog));
			ad.setMessage("0~100범위 내에서 입력해 주세요.");
			ad.setPositiveButton("확인", null);
			ad.show();
		} else {
			getResult(lc, rc);
			YBMUtil.hideSoftKeyboard(this, lc_edit);
		}
	}

	// 성적 검색
	private void getResult(String lc, String rc) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + SCORE_DB_NAME, null, SQLiteDatabase.OPEN_READONLY);

		// Filters to book 6, sub 0 and the row whose lc_min..lc_max range holds the entered count.
		// The values are read from the first matching row.
		Cursor slc = db.query(SCORE_DB_TABLE, null, SCORE_COL_BOOK_NUM + "='6' and " + SCORE_COL_SUB_NUM + "='0' and "
				+ SCORE_COL_LC_MIN + "<='" + lc + "' and " + SCORE_COL_LC_MAX + ">='" + lc + "'", null, null, null,
				null);
		slc.moveToFirst();
		int lc_min = slc.getInt(slc.getColumnIndex(SCORE_COL_LC_MIN_SCORE));
		int lc_max = slc.getInt(slc.getColumnIndex(SCORE_COL_LC_MAX_SCORE));
		// Same lookup for RC, using the rc_min/rc_max bounds and the RC score columns.
		Cursor src = db.query(SCORE_DB_TABLE, null, SCORE_COL_BOOK_NUM + "='6' and " + SCORE_COL_SUB_NUM + "='0' and "
				+ SCORE_COL_RC_MIN + "<='" + rc + "' and " + SCORE_COL_RC_MAX + ">='" + rc + "'", null, null, null,
				null);
		src.moveToFirst();
		int rc_min = src.getInt(src.getColumnIndex(SCORE_COL_RC_MIN_SCORE));
		int rc_max = src.getInt(src.getColumnIndex(SCORE_COL_RC_MAX_SCORE));

		db.close();
		slc.close();
		src.close();

		// All four ints are read before the cursors are closed, so only plain values reach the
		// view.
		setScoreView(lc_min, lc_max, rc_min, rc_max);
	}

	// 검색한 성적 화면 보여주기
	private void setScoreView(int lc_min, int lc_max, int rc_min, int rc_max) {
		// The total runs from the sum of the minima to the sum of the maxima. For example, LC
		// 300~350 and RC 250~300 gives 550~650.
		findViewById(R.id.score_layout).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.lc_score_text)).setText(String.valueOf(lc_min) + "~" + String.valueOf(lc_max)
				+ "점");
		((TextView) findViewById(R.id.rc_score_text)).setText(String.valueOf(rc_min) + "~" + String.valueOf(rc_max)
				+ "점");
		((TextView) findViewById(R.id.total_score_text)).setText(String.valueOf(lc_min + rc_min) + "~"
				+ String.valueOf(lc_max + rc_max) + "점");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.result_button:
			checkEditText();
			break;
		case R.id.re_button:
			// Resets the screen to its input state and puts the keyboard back on the LC field for
			// the next entry.
			findViewById(R.id.score_layout).setVisibility(View.GONE);
			lc_edit.setText("");
			rc_edit.setText("");
			YBMUtil.showSoftKeyboard(this, lc_edit);
			break;
		case R.id.close_button:
			YBMUtil.hideSoftKeyboard(this, lc_edit);
			finish();
			// Replaces the default closing transition with a slide-down exit and no enter
			// animation.
			overridePendingTransition(0, R.anim.slide_out_down);
		default:
			break;
		}
	}
}
