/*
 * Drives the app's activities under Robolectric like a launcher and a task stack. run starts the
 * launcher or a named activity, then alternates two calls: settle, which lets the app run and
 * follows the activities it starts and finishes, and step, which applies one command from
 * launch.steps. stack holds the running activities in start order. open pauses and stops the
 * caller; settle resumes the task below a finished top, delivering a result when a request code
 * was given. After each settle, show prints the top screen's texts and tappable ids and writes a
 * numbered PNG per screen and dialog.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.TextView;
import android.widget.Toast;
import com.PelmeRa.AppHost;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The README start: runs the app from its launcher under Robolectric, as a phone would.
 *   mvn -q test -Dtest=Launch
 *     [-Dlaunch.steps=id,id=text,back,...]       tap a view by id name (or by its text; list item: id#n), type into a field, press back;
 *                                               id@n[@child] taps child n of a group (or the view child inside it), id~n selects
 *                                               item n of an AdapterView, wait~ms lets ms of the app's clock pass
 *     [-Dlaunch.component=<Activity class> [-Dlaunch.extras=k=v,k:i=1,k:l=1,k:b=true,k:sa=a|b]]  start a registered activity, as am start -n
 * Prints each screen's visible texts (with a checked state and the app drawable a background shows) and writes its PNG
 * to target/screens/. Skipped by the plain `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {
	private static final File SCREENS = new File("target/screens");

	/** an activity the harness runs, and the request code its caller waits on (-1: none) */
	private static final class Task {
		/**
		 * Controller that builds and drives this activity through its lifecycle.
		 */
		final ActivityController<? extends Activity> c;
		/**
		 * Request code of startActivityForResult, or -1 for a plain start or the first activity.
		 */
		final int requestCode;
		/**
		 * These flags make pause and stop happen once each: open sets paused and stopped on a
		 * caller, and settle clears them when the caller is back on top. shown marks a task whose
		 * screen show has already written.
		 */
		boolean paused, stopped, shown;

		Task(ActivityController<? extends Activity> c, int requestCode) {
			this.c = c;
			this.requestCode = requestCode;
		}
	}

	/**
	 * Last element is the top activity. open appends tasks, and settle removes finished tasks from
	 * anywhere in the list.
	 */
	private final List<Task> stack = new ArrayList<>();
	/**
	 * screens numbers the PNG files in order; toasts counts the shown toasts already printed, so
	 * each toast is printed once.
	 */
	private int screens, toasts;

	@Test
	public void run() throws Exception {
		// The host is set up before any activity is built, since activities may use the stub
		// server, permissions and storage it prepares.
		AppHost.setUp();
		SCREENS.mkdirs();
		// Old PNGs are removed so numbering from 01 is not mixed with an earlier run's files.
		for (File f : SCREENS.listFiles()) f.delete();
		Application app = RuntimeEnvironment.getApplication();
		String component = System.getProperty("launch.component", "").trim();
		Intent intent;
		if (component.isEmpty()) {
			// Asks the package manager for the launcher activity; when the manifest offers none, a
			// fixed class is named instead.
			intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			if (intent == null)
				intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
						.setClassName(app, "com.PelmeRa.ETSbook.IntroActivity");
		} else {
			// A name starting with a dot is taken relative to the app's package, so .Foo becomes
			// <package>.Foo.
			intent = new Intent().setClassName(app, component.startsWith(".") ? app.getPackageName() + component : component);
			// Fails early for a class that is not registered, before any lifecycle call is made.
			app.getPackageManager().getActivityInfo(intent.getComponent(), 0); // registered, or NameNotFoundException
			extras(intent, System.getProperty("launch.extras", ""));
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// -1: the first activity has no caller waiting for a result.
		open(intent, -1);
		settle();
		// Steps are split on commas, so typed text cannot contain one. Blank entries, such as
		// those from an empty property, are skipped.
		for (String step : System.getProperty("launch.steps", "").split(",")) {
			if (step.trim().isEmpty()) continue;
			// Once every activity has finished there is no screen to act on, so the remaining
			// steps are reported and dropped.
			if (top() == null) {
				System.out.println("-- the app has closed: step " + step.trim() + " and the rest are not run");
				break;
			}
			System.out.println("-- step " + step.trim());
			step(step.trim());
			settle();
		}
		AppHost.tearDown();
	}

	/**
	 * Parses comma-separated key[:type]=value pairs. Type i, l or b parses an int, long or
	 * boolean, and sa splits on | into a string array, keeping empty parts, so a|| gives three. No
	 * type or an unknown one puts the raw, untrimmed string. Entries without = are skipped, and an
	 * unparsable number throws.
	 */
	private static void extras(Intent intent, String spec) {
		for (String kv : spec.split(",")) {
			int eq = kv.indexOf('=');
			if (eq < 0) continue;
			String key = kv.substring(0, eq).trim(), v = kv.substring(eq + 1), type = "";
			if (key.contains(":")) {
				type = key.substring(key.indexOf(':') + 1);
				key = key.substring(0, key.indexOf(':'));
			}
			switch (type) {
				case "i": intent.putExtra(key, Integer.parseInt(v.trim())); break;
				case "l": intent.putExtra(key, Long.parseLong(v.trim())); break;
				case "b": intent.putExtra(key, Boolean.parseBoolean(v.trim())); break;
				case "sa": intent.putExtra(key, v.split("\\|", -1)); break;
				default: intent.putExtra(key, v);
			}
		}
	}

	private Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).c.get();
	}

	/**
	 * Follows a phone's order for a start: pause the caller, create and resume the new activity
	 * through setup, then stop the caller unless it is finishing. A finishing caller is left for
	 * settle to stop and destroy.
	 */
	private void open(Intent intent, int requestCode) throws Exception {
		// Needs the component set; settle only calls open for intents it has resolved to this app.
		Class<?> cls = Class.forName(intent.getComponent().getClassName());
		Task caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		// paused stops a second pause when one caller starts two activities in the same round.
		if (caller != null && !caller.paused) {
			caller.c.pause();
			caller.paused = true;
		}
		System.out.println("-> " + cls.getName() + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
		@SuppressWarnings("unchecked")
		ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup();
		// Checked after setup because the caller may call finish right after starting the new
		// activity.
		if (caller != null && !caller.c.get().isFinishing()) {
			caller.c.stop();
			caller.stopped = true;
		}
		stack.add(new Task(c, requestCode));
	}

	/** runs the app until it is quiet: follows the activities it starts and closes the ones it finishes */
	private void settle() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Bounded to 50 rounds so an app that keeps starting or finishing activities cannot loop
		// forever; a round with no change ends early.
		for (int round = 0; round < 50; round++) {
			AppHost.idle();
			boolean changed = false;
			ShadowActivity.IntentForResult started;
			// Drains every start recorded since the last round, in the order the app made them.
			while ((started = next(app)) != null) {
				Intent intent = started.intent;
				// An implicit intent is resolved and kept only if it lands in this app's package.
				if (intent.getComponent() == null) {
					ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
					if (ri != null && ri.activityInfo != null && ri.activityInfo.packageName.equals(app.getPackageName()))
						intent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
				}
				// Starts to other packages, or intents that stay unresolved, are logged and
				// dropped, since no such activity can be built here.
				if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
					System.out.println("-> outside the app: " + intent);
					continue;
				}
				open(intent, started.requestCode);
				changed = true;
			}
			// Walks from the top down, so removing index i does not shift the tasks still to be
			// visited.
			for (int i = stack.size() - 1; i >= 0; i--) {
				Task t = stack.get(i);
				if (!t.c.get().isFinishing()) continue;
				boolean wasTop = i == stack.size() - 1;
				// A task that finished before its screen was ever shown gets one PNG first, so a
				// short-lived screen still appears.
				if (!t.shown) screen(t.c.get().getClass().getSimpleName(), t.c.get().getWindow().getDecorView());
				stack.remove(i);
				if (!t.paused) t.c.pause();
				// Only a finishing top brings the task below back; a finished task lower down is
				// removed without touching the top.
				if (wasTop && !stack.isEmpty()) {
					Task back = stack.get(stack.size() - 1);
					// restart is only valid after stop, so a caller that was never stopped is
					// simply resumed.
					if (back.stopped) back.c.restart();
					back.paused = back.stopped = false;
					// A code of 0 or more means a start for result. onActivityResult is protected,
					// hence the reflective call, made before resume as on a phone.
					if (t.requestCode >= 0) {
						ReflectionHelpers.callInstanceMethod(Activity.class, back.c.get(), "onActivityResult",
								ClassParameter.from(int.class, t.requestCode),
								ClassParameter.from(int.class, shadowOf(t.c.get()).getResultCode()),
								ClassParameter.from(Intent.class, shadowOf(t.c.get()).getResultIntent()));
					}
					back.c.resume();
				}
				// A top that finishes was never stopped by open; each finished task is stopped at
				// most once and then destroyed.
				if (!t.stopped) t.c.stop();
				t.c.destroy();
				System.out.println("<- " + t.c.get().getClass().getName() + " finished");
				changed = true;
			}
			if (!changed) break;
		}
		show();
	}

	/* the next activity the app asked to start: every start is logged by the one instrumentation, in two lists */
	private static ShadowActivity.IntentForResult next(Application app) {
		// The shadow of the activity thread's instrumentation holds the recorded starts.
		Object instrumentation = Shadow.extract(ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getActivityThread(), "getInstrumentation"));
		// The return value is dropped; the call only removes the same start from the plain list,
		// so the next round does not see it there.
		ReflectionHelpers.callInstanceMethod(instrumentation, "getNextStartedActivity");
		return ReflectionHelpers.callInstanceMethod(instrumentation, "getNextStartedActivityForResult");
	}

	/** prints the visible texts of the top screen (and of a dialog over it) and writes their PNGs */
	private void show() throws Exception {
		// Prints only the toasts shown since the last call, advancing the toasts counter.
		List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toasts < shown.size(); toasts++)
			System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
		Activity top = top();
		if (top == null) {
			System.out.println("== the app has closed");
			return;
		}
		// Marks the top as shown, so settle does not write its screen again when it finishes.
		stack.get(stack.size() - 1).shown = true;
		screen(top.getClass().getSimpleName(), top.getWindow().getDecorView());
		Dialog d = dialog();
		// A showing dialog gets its own PNG, named with a -dialog suffix.
		if (d != null) screen(top.getClass().getSimpleName() + "-dialog", d.getWindow().getDecorView());
	}

	private static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only the latest dialog is checked; a dismissed one counts as none, so steps then go to
		// the activity.
		return d != null && d.isShowing() ? d : null;
	}

	private void screen(String name, View root) throws Exception {
		screens++;
		// Two-digit counter first, so files sort in the order shown, e.g. 03-<name>.png.
		File png = new File(SCREENS, String.format("%02d-%s.png", screens, name));
		System.out.println("== screen " + screens + ": " + name + " (" + png + ")");
		List<String> ids = new ArrayList<>();
		texts(root, ids);
		if (!ids.isEmpty()) System.out.println("   tappable: " + String.join(", ", ids));
		int w = root.getWidth(), h = root.getHeight();
		// A window with no size yet is measured at most the display size and laid out at the
		// origin.
		if (w == 0 || h == 0) {
			android.util.DisplayMetrics dm = root.getResources().getDisplayMetrics();
			root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
			root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
			w = root.getWidth();
			h = root.getHeight();
		}
		// A view that still has no size has its texts printed but gets no PNG.
		if (w == 0 || h == 0) return;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void texts(View v, List<String> ids) {
		// Hidden views and everything under them are skipped, both for printing and for tappable
		// ids.
		if (!v.isShown()) return;
		String id = idName(v), background = background(v);
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("   " + (id == null ? "" : "[" + id + "] ") + ((TextView) v).getText().toString().replace("\n", " / ")
					+ (v instanceof Checkable && ((Checkable) v).isChecked() ? " (checked)" : "") + background);
		else if (v instanceof WebView && ((WebView) v).getUrl() != null)
			System.out.println("   " + (id == null ? "" : "[" + id + "] ") + "web page " + ((WebView) v).getUrl());
		else if (id != null && v.isClickable() && !background.isEmpty()) System.out.println("   [" + id + "]" + background); // a button without words
		// Clickable views and lists are listed by id. A group whose first child is clickable and
		// has no id of its own is offered as id@0..last; three children give id@0..2, the form
		// step's @ accepts.
		if (id != null && (v.isClickable() || v instanceof AdapterView)) ids.add(id);
		else if (id != null && v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0
				&& ((ViewGroup) v).getChildAt(0).isClickable() && idName(((ViewGroup) v).getChildAt(0)) == null)
			ids.add(id + "@0.." + (((ViewGroup) v).getChildCount() - 1)); // tappable children without an id of their own
		// Children are visited even under a listed id, so nested ids and texts appear too.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), ids);
	}

	/* the app's drawable resource a view's background was made from, where the code sets it to show a state (done, chosen) */
	private static String background(View v) {
		// A background not made from a resource, or made from another package's resource, gives an
		// empty string, so framework backgrounds print nothing.
		int res = v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
		return res <= 0 || !v.getResources().getResourcePackageName(res).equals(v.getContext().getPackageName()) ? ""
				: " {" + v.getResources().getResourceEntryName(res) + "}";
	}

	private static String idName(View v) {
		// A view without an id, or whose id has no resource entry, is reported as nameless.
		if (v.getId() == View.NO_ID) return null;
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	private void step(String step) throws Exception {
		Activity top = top();
		Dialog d = dialog();
		if (step.equals("back")) {
			// With a dialog showing, back goes to the dialog, not to the activity.
			if (d != null) d.onBackPressed();
			else {
				// Sends down then up, as one key press, so activities that act on either event see
				// the back key.
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
			return;
		}
		if (step.startsWith("wait~")) { // the looper's clock and the real one (java.util.Timer, sleeping threads) pass together
			// Passes the time in slices of at most 100 ms, sleeping and advancing the looper by
			// the same slice; wait~250 gives slices of 100, 100 and 50.
			for (long left = Long.parseLong(step.substring(5)), slice; left > 0; left -= slice) {
				Thread.sleep(slice = Math.min(100, left));
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(slice));
				AppHost.idle();
			}
			return;
		}
		// Only the first = splits, so the typed text may itself contain =.
		int eq = step.indexOf('=');
		String name = eq < 0 ? step : step.substring(0, eq), child = null;
		char form = ' ';
		int n = -1;
		// Only the first of #, ~ and @, tried in that order, is parsed. list#3 gives form # with n
		// 3, and grid@2@title gives form @ with n 2 and child title.
		for (char c : new char[] { '#', '~', '@' }) {
			int at = name.indexOf(c);
			if (at < 0) continue;
			String[] parts = name.substring(at + 1).split("@", 2);
			// A non-numeric n throws NumberFormatException.
			n = Integer.parseInt(parts[0]);
			child = parts.length > 1 ? parts[1] : null;
			name = name.substring(0, at);
			form = c;
			break;
		}
		List<View> found = new ArrayList<>();
		// Dialog views are searched first, so found.get(0) prefers a dialog over the activity
		// behind it.
		if (d != null) find(d.getWindow().getDecorView(), name, found);
		find(top.getWindow().getDecorView(), name, found);
		if (found.isEmpty()) throw new IllegalArgumentException("no view '" + name + "' on " + top.getClass().getSimpleName());
		View v = found.get(0);
		for (View f : found) // where several shown views share the id, the one that can act on the step
			if (eq >= 0 ? f instanceof TextView : form == '@' ? f instanceof ViewGroup && ((ViewGroup) f).getChildCount() > n
					: form == ' ' ? f.isClickable() : f instanceof AdapterView && ((AdapterView<?>) f).getAdapter() != null
							&& ((AdapterView<?>) f).getAdapter().getCount() > n) {
				v = f;
				break;
			}
		// Typing replaces the field's whole text and does not tap it.
		if (eq >= 0) ((TextView) v).setText(step.substring(eq + 1));
		else if (form == '#') {
			AdapterView<?> list = (AdapterView<?>) v;
			// getChildAt counts only visible rows, so the position is shifted by the first visible
			// one. A row scrolled out gives null as the row view.
			View row = list.getChildAt(n - list.getFirstVisiblePosition());
			list.performItemClick(row, n, list.getAdapter().getItemId(n));
		} else if (form == '~') ((AdapterView<?>) v).setSelection(n);
		else if (form == '@') {
			// With @n@child, the tap goes to the view found inside child n, by id or by text.
			v = ((ViewGroup) v).getChildAt(n);
			if (child != null) {
				found.clear();
				find(v, child, found);
				if (found.isEmpty()) throw new IllegalArgumentException("no view '" + child + "' in " + name + "@" + n);
				v = found.get(0);
			}
			v.performClick();
		} else v.performClick();
	}

	/* the shown views with this id name (the app's, then android's), else a shown view whose text is this */
	private static void find(View root, String name, List<View> found) {
		Resources res = root.getResources();
		int size = found.size();
		// App ids are tried before android's, and matches from both are collected.
		for (String pkg : new String[] {RuntimeEnvironment.getApplication().getPackageName(), "android"}) {
			int id = res.getIdentifier(name, "id", pkg);
			if (id != 0) withId(root, id, found);
		}
		// Text is matched only when no id matched, and yields at most the first shown view whose
		// trimmed text equals the name.
		View v = found.size() > size ? null : byText(root, name);
		if (v != null) found.add(v);
	}

	private static void withId(View v, int id, List<View> found) {
		if (!v.isShown()) return;
		if (v.getId() == id) found.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) withId(((ViewGroup) v).getChildAt(i), id, found);
	}

	private static View byText(View v, String text) {
		if (!v.isShown()) return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = byText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}
}
