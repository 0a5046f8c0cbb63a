/*
 * Reads the queue anew through the listener on every call instead of keeping a copy, so rows show
 * whatever the listener's QueBase holds when the list refreshes. Each row is a single TextView,
 * and a recycled view is reused only if it is a TextView.
 */
package com.ixlefen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlefen.player.util.QueBase;
import com.ixlefen.sdk.dao.Content;
import com.ixlefen.sdk.util.DownLoadInfo;

/**
 * The download queue as list rows (content path and progress) for a screen that plays and
 * queues contents (its ContentListener).
 */
public class DownloadAdapter extends BaseAdapter {

	public interface ContentListener {
		void callPlayer(String file, Content content, long lastposition);

		QueBase getQueBase();

		boolean isContentsFileExist(DownLoadInfo info) throws Exception;
	}

	private final Context context;
	private final ContentListener listener;

	public DownloadAdapter(Context context, ContentListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null queue counts as empty, so the list shows no rows. getItem has no such check and
		// relies on getCount having returned more than zero.
		return listener.getQueBase() == null ? 0 : listener.getQueBase().size();
	}

	@Override
	public DownLoadInfo getItem(int position) {
		return listener.getQueBase().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		TextView tv = view instanceof TextView ? (TextView) view : new TextView(context);
		DownLoadInfo info = getItem(position);
		// getInterval is shown as a percentage; a path "a.mp4" with 40 gives "a.mp4  40%".
		tv.setText(info.getContentPath() + "  " + info.getInterval() + "%");
		return tv;
	}
}
