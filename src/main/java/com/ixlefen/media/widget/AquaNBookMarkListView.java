/*
 * Shows a sorted list of bookmark positions, each row with a formatted time, an optional title and
 * a delete button. The position list and an optional position-to-bookmark map are shared with the
 * caller: setBookMarkList installs them, and add and remove edit both, re-sort and refresh the
 * adapter. After each change the array-change listener receives that same list and map. Rows carry
 * their index and value as tags, so one click handler can either report the tapped bookmark or
 * delete it.
 */
package com.ixlefen.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlefen.media.utils.AquaNUtil;
import com.ixlefen.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class AquaNBookMarkListView extends LinearLayout implements View.OnClickListener {

	private ListView mListView;
	private BookMarkAdaptor mAdapter;
	private AquaNMediaController.OnBookMarkListener mOnBookMarkListener;
	/**
	 * Bookmark positions kept in ascending order; null until a list is set or the first position
	 * is added.
	 */
	private ArrayList<Double> mBookMarkList;
	/**
	 * Optional titles and admin flags keyed by position; when null, rows hide the title view.
	 */
	private Map<Double, AdminBookMark> mBookMarkListTitle;
	private OnBookMarkItemChangeListener mOnItemChangeListener;
	private OnBookMarkArrayChangeListener mOnArrayChangListener;
	
	public final static String TAG = "BOOKMARK";

	/**
	 * Value and title taps read the row index from the tag and look the position up in the current
	 * list, while delete taps use the stored value tag instead.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.bookmark_value) {
			int pos = (Integer) v.getTag(R.id.bookmark_pos);
			Double value = (Double) v.getTag(R.id.bookmark_value);
			Log.i(TAG, "BookMark bookmark_value=" + pos);
			if (mOnItemChangeListener != null) {
				Double mediaItem = mBookMarkList.get(pos);
				// The item listener gets the stored title, or an empty string when there is no map
				// or no entry for that position.
				if(mBookMarkListTitle != null){
					AdminBookMark bm = mBookMarkListTitle.get(mediaItem);
					if(bm != null){
						mOnItemChangeListener.onItemChange(bm.getTtitle(), mediaItem);
					}else{
						mOnItemChangeListener.onItemChange("", mediaItem);
					}
				}else{
					mOnItemChangeListener.onItemChange("", mediaItem);
				}
			}
			mAdapter.notifyDataSetChanged();
			mAdapter.notifyDataSetInvalidated();

		} else if (v.getId() == R.id.bookmark_delete) {
			int pos = (Integer) v.getTag(R.id.bookmark_pos);
			Double value = (Double) v.getTag(R.id.bookmark_value);
			Log.i(TAG, "BookMark bookmark_delete=" + pos);
			Log.i(TAG, "BookMark bookmark_delete value=" + value);
			removeBookMarkPosition(value.doubleValue());
			
		} else if (v.getId() == R.id.bookmark_value_title) {
			int pos = (Integer) v.getTag(R.id.bookmark_pos);
			Double value = (Double) v.getTag(R.id.bookmark_value);
			Log.i(TAG, "BookMark bookmark_value2=" + pos);
			if (mOnItemChangeListener != null) {
				Double mediaItem = mBookMarkList.get(pos);
				if(mBookMarkListTitle != null){
					AdminBookMark bm = mBookMarkListTitle.get(mediaItem);
					if(bm != null){
						mOnItemChangeListener.onItemChange(bm.getTtitle(), mediaItem);
					}else{
						mOnItemChangeListener.onItemChange("", mediaItem);
					}
				}else{
					mOnItemChangeListener.onItemChange("", mediaItem);
				}
			}
			mAdapter.notifyDataSetChanged();
			mAdapter.notifyDataSetInvalidated();
		}
	}

	public AquaNBookMarkListView(final Context context) {
		super(context);
		init();
	}

	public AquaNBookMarkListView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.aquan_bookmark_view, this);
		mListView = (ListView) findViewById(R.id.AQUA_TAG_BOOKMARKLIST);
		mAdapter = new BookMarkAdaptor(getContext(), android.R.layout.simple_list_item_1);
		mListView.setAdapter(mAdapter);
	}

	public int getCount() {
		if (mBookMarkList == null) {
			return 0;
		} else {
			return mBookMarkList.size();
		}
	}

	public void setOnBookMarkListener(AquaNMediaController.OnBookMarkListener bookMarkListener) {
		this.mOnBookMarkListener = bookMarkListener;
	}

	/**
	 * The list and map are kept by reference, not copied, so the sort below reorders the caller's
	 * list in place.
	 */
	public void setBookMarkList(final Map<Double, AdminBookMark> bookMarkListTitle, final ArrayList<Double> bookMarkList) {
		this.mBookMarkList = bookMarkList;
		this.mBookMarkListTitle = bookMarkListTitle;
		
		Sort();
		
		mAdapter.notifyDataSetChanged();
		mAdapter.notifyDataSetInvalidated();
		mAdapter.notifyDataSetChanged();
		if (mOnArrayChangListener != null) {
			mOnArrayChangListener.onChange(mBookMarkListTitle, mBookMarkList);
		}
	}

	/**
	 * Adds a position unless one in the same whole second already exists; when a map is present
	 * the new entry gets a user-defined default title and is not marked admin.
	 */
	public void addBookMarkPositon(double value) {
		if (mBookMarkList == null) {
			mBookMarkList = new ArrayList<Double>();
		}

		if (isContainPosition(value) == false) {
			// at most 30 bookmarks are kept
			if(mBookMarkList.size() == 30){
				// When the list is full, the listener gets a report with only the last flag set
				// and nothing is added, so the report at the end of the method is skipped too.
				if (mOnBookMarkListener != null) {
					mOnBookMarkListener.onAdded("", new Double(0.0), false, true);
				}
				return;
			}
			
			mBookMarkList.add(new Double(value));
			
			if(mBookMarkListTitle != null){
				AdminBookMark dao = new AdminBookMark();
				dao.setBookMark(new Double(value), "사용자정의", false);
				mBookMarkListTitle.put(new Double(value), dao);
			}
			
			Sort();

			if (mOnBookMarkListener != null) {
				mOnBookMarkListener.onAdded("사용자정의", new Double(value), true, false);
			}

			mAdapter.notifyDataSetChanged();
			mAdapter.notifyDataSetInvalidated();
			mAdapter.notifyDataSetChanged();

			if (mOnArrayChangListener != null) {
				mOnArrayChangListener.onChange(mBookMarkListTitle, mBookMarkList);
			}
		}

		// This report runs on every call not refused as full, including right after a successful
		// add, with both flags false and the title looked up by the exact value, or null when no
		// entry is found.
		if (mOnBookMarkListener != null) {
			String title = null;
			if(mBookMarkListTitle != null){
				AdminBookMark bm = mBookMarkListTitle.get(new Double(value));
				if(bm != null){
					title = bm.getTtitle();
				}
			}
			mOnBookMarkListener.onAdded(title, new Double(value), false, false);
		}
	}

	public boolean isContainPosition(double value) {
		if (mBookMarkList == null || mBookMarkList.size() == 0) {
			return false;
		} else {
			// positions are compared at whole-second granularity
			long msecValue = (long) (value/1000);
			
			// For example 12345 and 12999 both truncate to 12 and match, while 13000 gives 13 and
			// does not; a null or empty list never matches.
			for (Double iter : mBookMarkList) {
				long msevalue = (long) (iter.doubleValue()/1000);
				if(msevalue == msecValue){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Removes a position and its map entry, re-sorts, refreshes and notifies; the presence test is
	 * by whole second, while removal from list and map uses exact Double equality.
	 */
	public void removeBookMarkPosition(double value) {
		if (mBookMarkList == null || mBookMarkList.size() == 0) {
			return;
		} else {
			if (isContainPosition(value) == true) {
				mBookMarkList.remove(new Double(value));
				if(mBookMarkListTitle != null){
					mBookMarkListTitle.remove(new Double(value));
				}
				Sort();

				if (mOnBookMarkListener != null) {
					mOnBookMarkListener.onDeleted(new Double(value), true);
				}

				mAdapter.notifyDataSetChanged();
				mAdapter.notifyDataSetInvalidated();
				mAdapter.notifyDataSetChanged();

				if (mOnArrayChangListener != null) {
					mOnArrayChangListener.onChange(mBookMarkListTitle, mBookMarkList);
				}

			}
			// Runs whenever the list is non-empty, after the success report if one was sent.
			if (mOnBookMarkListener != null) {
				mOnBookMarkListener.onDeleted(new Double(value), false);
			}
		}
	}

	/**
	 * Sorts ascending in place using Double.compare; a null or empty list is left alone.
	 */
	void Sort() {
		if (mBookMarkList == null || mBookMarkList.size() == 0) {
			return;
		}
		Collections.sort(mBookMarkList, new Comparator<Double>() {
			public int compare(Double arg1, Double arg2) {
				return Double.compare(arg1, arg2);
			}
		});
	}

	/**
	 * Clears only the position list; the title map keeps its entries, and nothing happens while
	 * the list is null.
	 */
	public void resetBooMark() {
		if (mBookMarkList != null) {
			mBookMarkList.clear();
			mAdapter.notifyDataSetChanged();
			mAdapter.notifyDataSetInvalidated();
			mAdapter.notifyDataSetChanged();
			if (mOnArrayChangListener != null) {
				mOnArrayChangListener.onChange(mBookMarkListTitle, mBookMarkList);
			}
		}
	}
	
	public void setOnMediaItemChangeListener(
			OnBookMarkItemChangeListener onMediaItemChangeListener) {
		mOnItemChangeListener = onMediaItemChangeListener;
	}

	public void setOnBookMarkArrayChangeListener(
			OnBookMarkArrayChangeListener onBookMarkArrayChangeListener) {
		mOnArrayChangListener = onBookMarkArrayChangeListener;
	}

	/**
	 * Reads the outer view's list directly instead of its own backing array, so each refresh
	 * reflects the current list.
	 */
	private class BookMarkAdaptor extends ArrayAdapter<Double> {

		public BookMarkAdaptor(Context context, int resource) {
			super(context, resource);
		}

		public int getCount() {
			if (mBookMarkList == null) {
				return 0;
			} else {
				return mBookMarkList.size();
			}

		}

		/**
		 * Every row reports the same id, 0.
		 */
		public long getItemId(int position) {
			return 0;
		}

		public Double getItem(int position) {
			if (mBookMarkList != null) {
				return mBookMarkList.get(position);
			} else {
				return null;
			}
		}

		/**
		 * Rows are reused when convertView is given; each bind re-tags the value, title and delete
		 * views with the current index and value for onClick.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater vi = LayoutInflater.from(getContext());
				convertView = vi.inflate(R.layout.aquan_bookmark_list_row,
						parent, false);
			}

			Double value = getItem(position);

			if (value == null) {
				return convertView;
			}

			TextView tvbookmark = (TextView) convertView
					.findViewById(R.id.bookmark_value);
			ImageButton btnbook = (ImageButton) convertView
					.findViewById(R.id.bookmark_delete);

			TextView tvTitle = null;

			tvbookmark.setText(AquaNUtil.timeToString(value.doubleValue()));
			tvbookmark.setClickable(true);
			tvbookmark.setOnClickListener(AquaNBookMarkListView.this);
			tvbookmark.setTag(R.id.bookmark_pos, position);
			tvbookmark.setTag(R.id.bookmark_value, value);
			
			tvTitle = (TextView) convertView.findViewById(R.id.bookmark_value_title);
			if(mBookMarkListTitle != null){
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setTag(R.id.bookmark_pos, position);
				tvTitle.setTag(R.id.bookmark_value, value);
				
				AdminBookMark bm = mBookMarkListTitle.get(value);
				// A missing entry or empty title shows blank text, which also clears text left
				// over from a recycled row.
				if(bm != null && bm.getTtitle().length() > 0){
					tvTitle.setText(bm.getTtitle());
				}else{
					tvTitle.setText("");
				}
				// admin bookmarks cannot be deleted
				if(bm != null){
					if(bm.isAdmin() == true){
						btnbook.setVisibility(View.INVISIBLE);
					}else{
						btnbook.setVisibility(View.VISIBLE);
					}
				}else{
					// A position with no map entry is treated as user-defined and keeps its delete
					// button.
					btnbook.setVisibility(View.VISIBLE);
				}
				
				tvTitle.setOnClickListener(AquaNBookMarkListView.this);
			}else{
				tvTitle.setVisibility(View.GONE);
			}

			btnbook = (ImageButton) convertView
					.findViewById(R.id.bookmark_delete);
			btnbook.setTag(R.id.bookmark_pos, position);
			btnbook.setTag(R.id.bookmark_value, value);
			btnbook.setOnClickListener(AquaNBookMarkListView.this);

			return convertView;
		}

	}

	/**
	 * Receives the title, empty when unknown, and the position of a tapped row.
	 */
	public interface OnBookMarkItemChangeListener {
		public void onItemChange(String title, Double position);
	}

	/**
	 * Receives the current map and list after each add, delete, reset or replacement.
	 */
	public interface OnBookMarkArrayChangeListener{
		public void onChange(Map<Double, AdminBookMark> bookMarkListTitle, ArrayList<Double> bookMarkList);
	}
}
