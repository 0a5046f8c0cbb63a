/*
 * Builds one download from the launching intent's extras when it carries download=true: a download
 * context with watermark settings, then a DownLoadInfo placed in the app-wide queue and started.
 * The single TextView shows the content path while the download runs, then the result or error
 * message the task reports through DownloadListener.
 */
package com.ixlefen.player.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ixlefen.aquasdk.AquaGlobal;
import com.ixlefen.player.util.QueBase;
import com.ixlefen.sdk.dao.DownLoadContext;
import com.ixlefen.sdk.util.DownLoadInfo;
import com.ixlefen.sdk.util.DownLoadTask;

/**
 * The sample download: queues the extras' content (customer_id, user_id, cid, contentpath,
 * downloadurl, wm_*) and downloads it, showing the result.
 */
public class AquaDownload extends AquaActivity implements DownLoadTask.DownloadListener {
	private TextView status;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		status = new TextView(this);
		setContentView(status);
		// Without the SDK managers or the download flag, the screen stays blank.
		if (isERROR || !getIntent().getBooleanExtra("download", false))
			return;
		// The watermark is on only when wm_text is present; the remaining positional values are
		// fixed here.
		DownLoadContext dlc = SystemManager().InitDownloadContext(getIntent().getStringExtra("wm_text") != null,
				getIntent().getStringExtra("customer_id"), getIntent().getStringExtra("user_id"), "", "", "-1", "", "",
				"0", "0", "0", "0", getIntent().getStringExtra("wm_text"), "7", getIntent().getStringExtra("wm_color"),
				getIntent().getStringExtra("wm_shade_color"), "", getIntent().getStringExtra("wm_padding"), "9", "1",
				"0", "0", "", "");
		SystemManager().parseWaterMarkInfo(dlc, ContentManager());
		DownLoadInfo info = SystemManager().MakeDownloadInfo(dlc, getIntent().getStringExtra("contentpath"),
				getIntent().getStringExtra("downloadurl"), getIntent().getStringExtra("cid"),
				getIntent().getStringExtra("subtitle"));
		QueBase queue = ((AquaGlobal) getApplicationContext()).getQueBase();
		// The info takes the queue's download root before it is queued and started.
		info.setRootPath(queue.getDownloadRootPath());
		queue.add(info);
		DownLoadTask task = queue.start(info);
		// start may return null, and then no task runs and the status stays empty.
		if (task != null) {
			status.setText(info.getContentPath());
			task.execute(this);
		}
	}

	@Override
	public void completeDownloadListener() {
	}

	@Override
	public void completeDownloadListener(int errorCode, DownLoadInfo info) {
		status.setText(info.toString());
	}

	@Override
	public void errorDownloadListener(int errorCode, DownLoadInfo info) {
		status.setText(info.getErrmsg());
	}
}
