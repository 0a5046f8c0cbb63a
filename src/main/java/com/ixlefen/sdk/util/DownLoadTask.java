/*
 * Runs one download on AsyncTask's background thread and reports the outcome on the main thread.
 * doInBackground takes the resume offset from the existing file, asks for the rest with a Range
 * header, appends to or rewrites the file, stores the total size, then has CDNSystemManager
 * install the rights XML and returns a CDN code. onPostExecute sorts that code into installed or
 * failed for the queue and the listener.
 */
package com.ixlefen.sdk.util;

import android.content.Context;
import android.os.AsyncTask;

import com.ixlefen.aquasdk.AquaGlobal;
import com.ixlefen.movieplayer.CDN_ERCODE;
import com.ixlefen.movieplayer.CDN_CODE;
import com.ixlefen.player.util.Logger;
import com.ixlefen.player.util.Preferences;
import com.ixlefen.player.util.QueBase;
import com.ixlefen.sdk.dao.CDNDownloadSDK;
import com.ixlefen.sdk.manager.CDNContentManager;
import com.ixlefen.sdk.manager.CDNSystemManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads DownLoadInfo's URL into its file over HTTP, resuming a partial file, then installs the
 * rights record with the file. Progress goes to the info; the end goes to the queue and to the
 * context given to execute when it is a DownloadListener.
 */
public class DownLoadTask extends AsyncTask<Context, Integer, Integer> {

	public interface DownloadListener {
		void completeDownloadListener();

		void completeDownloadListener(int errorCode, DownLoadInfo info);

		void errorDownloadListener(int errorCode, DownLoadInfo info);
	}

	private final Context context;
	private final DownLoadInfo info;
	private final CDNContentManager contentManager;
	private final CDNSystemManager systemManager;
	private Context caller;

	public DownLoadTask(Context context, DownLoadInfo info, CDNContentManager contentManager, CDNSystemManager systemManager) {
		this.context = context;
		this.info = info;
		this.contentManager = contentManager;
		this.systemManager = systemManager;
	}

	public DownLoadInfo getInfo() {
		return info;
	}

	@Override
	protected Integer doInBackground(Context... params) {
		caller = params.length > 0 && params[0] != null ? params[0] : context;
		String path = info.toString();
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			// Resumes from the current length unless overwrite is set; a missing file or overwrite
			// starts at 0 and sends no Range header.
			long have = file.isFile() && !info.getDownloadoverWrite() ? file.length() : 0;
			HttpURLConnection conn = CDNDownloadSDK.getHttpSetURLConnection(new URL(info.getDownloadListUrl()));
			if (have > 0)
				conn.setRequestProperty("Range", "bytes=" + have + "-");
			int code = conn.getResponseCode();
			if (code == 416 && ("bytes */" + have).equals(conn.getHeaderField("Content-Range"))) {
				conn.disconnect();
				contentManager.setDownLoadFileSize(path, have);
				info.setTotalSize((int) (have / (1024 * 1024)));
				int right = systemManager.contentRenewal(path, info.getContentRightXML());
				Preferences.setSaveFilePath(context, path);
				return right;
			}
			// Any status but 200 or 206 fails here; a 404, for instance, comes back as 904.
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL)
				return code + 500; // CDN_CODE: an HTTP status is reported as status + 500
			// A 200 means the server ignored Range and is sending the whole file, so have is reset
			// and the stream opens without append, replacing the partial data.
			if (code == HttpURLConnection.HTTP_OK)
				have = 0;
			// getContentLengthLong is -1 when the length is unknown, so with no earlier bytes
			// total is -1 and both progress reports and the short-read check are skipped.
			long total = have + conn.getContentLengthLong();
			contentManager.setDownLoadFileSize(path, total);
			info.setTotalSize((int) (total / (1024 * 1024)));
			InputStream in = conn.getInputStream();
			FileOutputStream out;
			try {
				out = new FileOutputStream(file, have > 0);
			} catch (Exception e) {
				in.close();
				throw e;
			}
			byte[] buf = new byte[64 * 1024];
			long done = have;
			int n;
			try {
				while ((n = in.read(buf)) > 0) {
					// A cancelled task returns null, and AsyncTask then calls onCancelled instead
					// of onPostExecute; the finally block still closes the partial file.
					if (isCancelled())
						return null;
					out.write(buf, 0, n);
					done += n;
					// Publishes the percent and the megabytes written: 30 MiB of 120 MiB gives 25
					// and 30.
					if (total > 0)
						publishProgress((int) (100 * done / total), (int) (done / (1024 * 1024)));
				}
			} finally {
				out.close();
				in.close();
			}
			// A stream that ends before total bytes returns a failure code instead of installing a
			// short file.
			if (total > 0 && done < total)
				return CDN_CODE.CDDR_DL_FILE_NOTFOUND;
			int right = systemManager.contentRenewal(path, info.getContentRightXML());
			Preferences.setSaveFilePath(context, path);
			return right;
		} catch (Exception e) {
			Logger.e("DownLoadTask", e);
			return CDN_CODE.CDDR_DL_PROTOCOL_CUSTOMER_SERVER_NOT_FOUND;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		info.setInterval(values[0]);
		info.setWriteSize(values[1]);
	}

	@Override
	protected void onPostExecute(Integer result) {
		QueBase queue = context.getApplicationContext() instanceof AquaGlobal
				? ((AquaGlobal) context.getApplicationContext()).getQueBase() : null;
		DownloadListener listener = caller instanceof DownloadListener ? (DownloadListener) caller : null;
		// Besides success, the two header-time results also count as installed and are reported as
		// complete.
		boolean installed = result == CDN_ERCODE.CDDR_DL_RESULT_SUCCESS
				|| result == CDN_ERCODE.CDDR_DL_CONTENT_HEADER_TIME_EXPIRED
				|| result == CDN_ERCODE.CDDR_DL_CONTENT_HEADER_TIME_NOT_START;
		if (installed) {
			info.setInterval(100);
			if (queue != null)
				queue.complete(info);
			info.setState(2);
			if (listener != null)
				listener.completeDownloadListener(result, info);
		} else {
			info.setErrmsg(systemManager.cdnCodeMsg(result));
			if (queue != null)
				queue.error(info, false);
			if (listener != null)
				listener.errorDownloadListener(result, info);
		}
	}
}
