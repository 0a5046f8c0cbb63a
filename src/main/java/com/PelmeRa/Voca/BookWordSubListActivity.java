/*
 * Shows the vocabulary words for one kind, type and id from the local SQLite table, and lets the
 * user mark words as checked. Loading runs on a background thread through the get or getCheck
 * runnables, which post the rows to handler. The handler swaps them into array and attaches a new
 * ListAdapter. Tapping a row flips its isCheck flag in memory, writes it back with saveCheck and
 * updates the "(checked/total)" counter. The all and checked buttons reload the full or the
 * checked-only list, and clear resets every flag both in the table and in memory.
 */
package com.PelmeRa.Voca;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.PelmeRa.ETSbook.R;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.YBMUtil;

import java.util.ArrayList;

public class BookWordSubListActivity extends BaseActivity implements
		View.OnClickListener, VocaConst {

	/**
	 * Read from the launching intent (defaults 1, 1 and 0); together they select the rows this
	 * screen reads and updates.
	 */
	private int kind, type, id;

	private Button all_button;

	private Button checked_button;

	private TextView count_text;

	/**
	 * Number of checked words: counted during a full load, raised or lowered by each row tap, and
	 * set to 0 by clearCheck.
	 */
	private int checkCount = 0;

	/**
	 * Row count of the last full load; only get sets it, so the counter's total stays the same
	 * while the checked-only list is shown.
	 */
	private int vocaMax = 0;

	private ListAdapter adapter;

	private ListView listview;

	/**
	 * One word row, where isCheck is 1 for a checked word and 0 otherwise, matching the value
	 * stored in COL_CHECK.
	 */
	class VOCA {
		String voca_eng;
		String voca_kor;
		int isCheck = 0;
	}

	/**
	 * The adapter reads this field directly, so the handler replaces it as a whole; the loaders
	 * fill their own lists instead.
	 */
	private ArrayList<VOCA> array = new ArrayList<VOCA>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.book_word_list_layout);

		// init must run first because the query uses kind, type and id, and the handler needs
		// listview and count_text.
		init();

		getWordData();

	}

	private void init() {

		Intent i = getIntent();

		kind = i.getIntExtra("kind", 1);
		type = i.getIntExtra("type", 1);
		id = i.getIntExtra("id", 0);

		Button back_button = (Button) findViewById(R.id.back_button);
		back_button.setOnClickListener(this);

		all_button = (Button) findViewById(R.id.all_button);
		all_button.setOnClickListener(this);

		checked_button = (Button) findViewById(R.id.checked_button);
		checked_button.setOnClickListener(this);

		Button clear_button = (Button) findViewById(R.id.clear_button);
		clear_button.setOnClickListener(this);

		count_text = (TextView) findViewById(R.id.count_text);

		listview = (ListView) findViewById(R.id.listview);
	}

	/**
	 * The query runs off the UI thread; YBMUtil.closeWaitDlg is called in the handler once the
	 * rows arrive.
	 */
	private void getWordData() {
		YBMUtil.loadWaitDlg(this);
		new Thread(get).start();
	}

	private Runnable get = new Runnable() {

		@Override
		public void run() {
			ArrayList<VOCA> list = new ArrayList<VOCA>();
			try {
				SQLiteDatabase db = openOrCreateDatabase(DB_NAME,
						SQLiteDatabase.CREATE_IF_NECESSARY, null);

				// Matches this screen's kind, type and id and leaves out rows whose num is -1;
				// with kind 2, type 1 and id 5 it reads kind='2' and type='1' and _id='5' and
				// num!='-1'.
				String where = COL_KIND + "=" + "'" + kind + "' and " +
						COL_TYPE + "=" + "'" + type + "' and " + COL_ID + "="
						+ "'" + id + "' and " + COL_NUM + "!='-1'";

				// Ordered by num descending, so the highest-numbered word is listed first.
				Cursor c = db.query(DB_TABLE, null, where, null, null, null,
						COL_NUM + " " + "DESC");

				// The loop runs exactly getCount times and steps once per pass, so every read
				// stays on a valid row, including when there are zero rows.
				c.moveToFirst();
				vocaMax = c.getCount();

				list.clear();
				// Reset here so the tally counts only the rows of this load.
				checkCount = 0;

				for (int i = 0; i < vocaMax; i++) {
					VOCA voca = new VOCA();
					voca.voca_eng = c.getString(c.getColumnIndex(COL_VOCA_ENG));
					voca.voca_kor = c.getString(c.getColumnIndex(COL_VOCA_KOR));
					voca.isCheck = c.getInt(c.getColumnIndex(COL_CHECK));

					if (voca.isCheck == 1) {
						checkCount++;
					}

					list.add(voca);

					c.moveToNext();
				}

				c.close();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Sent from finally so the handler always gets a message; if the query throws, the
				// list holds only the rows read so far, possibly none.
				handler.obtainMessage(0, list).sendToTarget();
			}

		}
	};

	private void getCheckWordData() {
		YBMUtil.loadWaitDlg(this);
		new Thread(getCheck).start();
	}

	/**
	 * Same as get, but only rows with isCheck 1, in ascending num order; it leaves checkCount and
	 * vocaMax as they are.
	 */
	private Runnable getCheck = new Runnable() {

		@Override
		public void run() {
			ArrayList<VOCA> list = new ArrayList<VOCA>();
			try {
				SQLiteDatabase db = openOrCreateDatabase(DB_NAME,
						SQLiteDatabase.CREATE_IF_NECESSARY, null);

				String where = COL_KIND + "=" + "'" + kind + "' and " +
						COL_TYPE + "=" + "'" + type + "' and " + COL_ID + "="
						+ "'" + id + "' and " + COL_NUM + "!='-1' and "
						+ COL_CHECK + "='" + 1 + "'";

				Cursor c = db.query(DB_TABLE, null, where, null, null, null,
						COL_NUM + " " + "ASC");

				c.moveToFirst();
				int max = c.getCount();

				list.clear();

				for (int i = 0; i < max; i++) {
					VOCA voca = new VOCA();
					voca.voca_eng = c.getString(c.getColumnIndex(COL_VOCA_ENG));
					voca.voca_kor = c.getString(c.getColumnIndex(COL_VOCA_KOR));
					voca.isCheck = c.getInt(c.getColumnIndex(COL_CHECK));

					list.add(voca);

					c.moveToNext();
				}

				c.close();
				db.close();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				handler.obtainMessage(0, list).sendToTarget();
			}

		}
	};

	/**
	 * Sets isCheck to 0 for every row of this kind, type and id, then does the same in memory so
	 * the list redraws without a reload; in the checked-only view the rows stay listed but
	 * unchecked. The counter becomes "(0/vocaMax)".
	 */
	private void clearCheck() {
		SQLiteDatabase db = openOrCreateDatabase(DB_NAME,
				SQLiteDatabase.CREATE_IF_NECESSARY, null);

		ContentValues values = new ContentValues();

		values.put(COL_CHECK, 0);

		String where = COL_KIND + "=" + "'" + kind + "' and " +
				COL_TYPE + "=" + "'" + type + "' and " + COL_ID + "=" + "'"
				+ id + "' and " + COL_NUM + "!='-1'";

		db.update(DB_TABLE, values, where, null);

		db.close();

		int max = array.size();
		for (int i = 0; i < max; i++) {
			array.get(i).isCheck = 0;
		}

		adapter.notifyDataSetChanged();

		checkCount = 0;

		count_text.setText("(" + checkCount + "/" + vocaMax + ")");
	}

	/**
	 * Updates every row in this kind, type and id whose English text equals eng, so duplicate
	 * words change together.
	 */
	private void saveCheck(String eng, int isCheck) {

		SQLiteDatabase db = openOrCreateDatabase(DB_NAME,
				SQLiteDatabase.CREATE_IF_NECESSARY, null);

		ContentValues values = new ContentValues();

		values.put(COL_CHECK, isCheck);

		// Single quotes are doubled to stay valid inside the SQL literal, e.g. don't becomes
		// 'don''t'.
		String where = COL_KIND + "=" + "'" + kind + "' and " +
				COL_TYPE + "=" + "'" + type + "' and " + COL_ID + "=" + "'"
				+ id + "' and " + COL_NUM + "!='-1' and " + COL_VOCA_ENG
				+ "='" + eng.replaceAll("'", "''") + "'";

		db.update(DB_TABLE, values, where, null);

		db.close();
	}

	/**
	 * Created on the UI thread, so handleMessage runs there and may touch views; both loaders send
	 * what 0.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				@SuppressWarnings("unchecked")
				ArrayList<VOCA> loaded = (ArrayList<VOCA>) msg.obj;
				array = loaded;
				adapter = new ListAdapter(BookWordSubListActivity.this);
				listview.setAdapter(adapter);

				// E.g. 12 checked out of 120 shows "(12/120)".
				count_text.setText("(" + checkCount + "/" + vocaMax + ")");

				YBMUtil.closeWaitDlg();
			}
		}
	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;

		// Reloads the full list and shows the all button as selected; the checked case does the
		// reverse.
		case R.id.all_button:
			getWordData();
			all_button.setBackgroundResource(R.drawable.selector_voca_all_btn_on);
			checked_button
					.setBackgroundResource(R.drawable.selector_voca_checked_btn_off);
			break;

		case R.id.checked_button:
			getCheckWordData();
			all_button.setBackgroundResource(R.drawable.selector_voca_all_btn_off);
			checked_button
					.setBackgroundResource(R.drawable.selector_voca_checked_btn_on);
			break;

		case R.id.clear_button:
			clearCheck();

			break;

		default:
			break;
		}

	}

	/**
	 * Reads the outer array, checkCount and vocaMax directly, so it always shows whatever list the
	 * handler last installed.
	 */
	class ListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		ListAdapter(Context c) {
			inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return array.size();
		}

		@Override
		public Object getItem(int position) {
			return array.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Holds the view holder of the row most recently bound; only getView uses it.
		 */
		private Container container;

		class Container {
			TextView word_eng;
			TextView word_kor;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated and its text views cached in the tag; a recycled row takes
			// them from the tag instead.
			if (convertView == null) {
				container = new Container();

				convertView = inflater.inflate(R.layout.voca_list_row, null);
				container.word_eng = (TextView) convertView
						.findViewById(R.id.voca_eng);
				container.word_eng.setTypeface(mTypeface, Typeface.BOLD);
				container.word_kor = (TextView) convertView
						.findViewById(R.id.voca_kor);
				container.word_kor.setTypeface(mTypeface);
				convertView.setTag(container);
			} else {
				container = (Container) convertView.getTag();
			}

			final VOCA voca = array.get(position);

			container.word_eng.setText(voca.voca_eng);
			container.word_kor.setText(voca.voca_kor);

			// Unchecked rows use the normal background with black text, and checked rows use the
			// select background with white text.
			if (voca.isCheck == 0) {
				convertView.setBackgroundResource(R.drawable.voca_list_normal);
				container.word_eng.setTextColor(Color.BLACK);
				container.word_kor.setTextColor(Color.BLACK);

			} else {
				convertView.setBackgroundResource(R.drawable.voca_list_select);
				container.word_eng.setTextColor(Color.WHITE);
				container.word_kor.setTextColor(Color.WHITE);
			}

			// Attached on every bind because a recycled row may now show another word; the
			// captured voca ties the tap to the row as it is displayed.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (voca.isCheck == 0) {
						voca.isCheck = 1;
						checkCount++;
					} else {
						voca.isCheck = 0;
						checkCount--;
					}

					// The flag is toggled in memory first, so the value stored and the counter
					// both match what the redraw shows.
					saveCheck(voca.voca_eng, voca.isCheck);

					count_text
							.setText("(" + checkCount + "/" + vocaMax + ")");

					adapter.notifyDataSetChanged();

				}
			});

			return convertView;
		}

	}

}
