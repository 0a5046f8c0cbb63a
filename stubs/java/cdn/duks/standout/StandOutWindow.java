/*
 * Working replacement for the floating-window library cdn.duks.standout.StandOutWindow (a
 * repackaged StandOut fork that is not published). Only what the code calls: a Service that
 * keeps one overlay window per id, shown invisible first (showInVisible), and receives data sent
 * to a window (sendData), which it hands to the subclass.
 */
package cdn.duks.standout;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.IBinder;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public abstract class StandOutWindow extends Service {
	private static final String ACTION_SHOW_INVISIBLE = "cdn.duks.standout.SHOW_INVISIBLE";
	private static final String ACTION_SEND_DATA = "cdn.duks.standout.SEND_DATA";

	private final SparseArray<FrameLayout> windows = new SparseArray<FrameLayout>();

	/** Builds the window's content into frame. */
	public abstract void createAndAttachView(int id, FrameLayout frame);

	/** Data sent to window id by sendData. */
	public void onReceiveData(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
	}

	public static void showInVisible(Context context, Class<? extends StandOutWindow> cls, int id) {
		context.startService(new Intent(context, cls).setAction(ACTION_SHOW_INVISIBLE).putExtra("id", id));
	}

	public static void sendData(Context context, Class<? extends StandOutWindow> toCls, int toId, int requestCode,
			Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
		context.startService(new Intent(context, toCls).setAction(ACTION_SEND_DATA).putExtra("id", toId)
				.putExtra("requestCode", requestCode).putExtra("data", data)
				.putExtra("fromCls", fromCls).putExtra("fromId", fromId));
	}

	@SuppressWarnings("unchecked")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null)
			return START_NOT_STICKY;
		int id = intent.getIntExtra("id", 0);
		if (ACTION_SHOW_INVISIBLE.equals(intent.getAction())) {
			getWindow(id).setVisibility(View.INVISIBLE);
		} else if (ACTION_SEND_DATA.equals(intent.getAction())) {
			getWindow(id);
			onReceiveData(id, intent.getIntExtra("requestCode", 0), intent.getBundleExtra("data"),
					(Class<? extends StandOutWindow>) intent.getSerializableExtra("fromCls"), intent.getIntExtra("fromId", 0));
		}
		return START_NOT_STICKY;
	}

	/** The window of id, made and attached on first use. */
	public FrameLayout getWindow(int id) {
		FrameLayout frame = windows.get(id);
		if (frame == null) {
			frame = new FrameLayout(this);
			createAndAttachView(id, frame);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(480, 270,
					WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
			((WindowManager) getSystemService(WINDOW_SERVICE)).addView(frame, lp);
			windows.put(id, frame);
		}
		return frame;
	}

	@Override
	public void onDestroy() {
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		for (int i = 0; i < windows.size(); i++)
			wm.removeView(windows.valueAt(i));
		windows.clear();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
