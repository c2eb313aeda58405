/*
 * Plays the host's part by hand. After each step, show runs the looper and builds every activity
 * the app started, since Robolectric does not do this itself. It then destroys those the app
 * finished, and prints new logs, the latest toast and dialog, the texts of the top screen and the
 * floating icon's position. screens keeps the built activities in start order. Both the final
 * teardown and the top-screen report rely on that order.
 */
package com.raldalin.entry;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.raldalin.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: does the host's part for the app under Robolectric. It starts the stand-in server from
 * stubs/, launches Main as the home screen does, then carries out the steps in -Dsteps, in order:
 *   tap:ID      a tap on the view with that id, in whatever the app shows
 *   drag:DX,DY  a drag of the floating prize icon by DX, DY pixels
 *   wait:S      a wait of S seconds
 * After each step it prints what the app shows; at the end it closes the app's screens, Main last.
 * Not a test: mvn test skips it. Run: mvn -q test -Dtest=Launch -Dsteps="tap:showPrize wait:11"
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Activities built so far, oldest first; the last one is treated as the screen on top.
	 */
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * Counts of log lines and toasts already handled, so each show prints only new ones.
	 */
	private int logsShown, toastsShown;

	@Test
	public void run() throws Exception {
		StandInServer.start();
		// Marks external storage as mounted so the app can save pictures there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		show("start");
		// Splits on runs of whitespace; an empty property gives one empty string, which is
		// skipped.
		for (String step : System.getProperty("steps", "").trim().split("\\s+")) {
			if (step.isEmpty()) {
				continue;
			}
			// Limit 2 keeps any later colons in the argument: tap:a:b gives tap and a:b.
			String[] parts = step.split(":", 2);
			if (parts[0].equals("tap")) {
				tap(parts[1]);
			} else if (parts[0].equals("drag")) {
				String[] by = parts[1].split(",");
				drag(Float.parseFloat(by[0]), Float.parseFloat(by[1]));
			} else if (parts[0].equals("wait")) {
				// wait:1.5 waits 1500 ms of real time. The looper is advanced 100 ms after each
				// 100 ms sleep, so timers inside the app keep pace with the clock.
				long end = System.currentTimeMillis() + (long) (Double.parseDouble(parts[1]) * 1000);
				while (System.currentTimeMillis() < end) {
					Thread.sleep(100);
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				}
			} else {
				System.out.println("unknown step " + step);
			}
			show(step);
		}
		// Newest first, so Main, the launch screen, is destroyed last.
		for (int i = screens.size() - 1; i >= 0; i--) {
			screens.get(i).pause().stop().destroy();
		}
		screens.clear();
		show("closing the app");
	}

	private void open(Intent intent) throws Exception {
		// A target in another package, or no target at all, is only printed, never built.
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
			System.out.println("opens outside the app: " + intent.getAction() + " " + intent.getDataString());
			return;
		}
		// Builds the resolved class with the started intent, so the activity sees that intent's
		// extras and data.
		Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		screens.add(Robolectric.buildActivity(cls, intent).setup());
	}

	private View find(String name) {
		List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
		// An app id of that name is tried before a platform id of the same name.
		for (String pkg : new String[] { app.getPackageName(), "android" }) {
			int id = app.getResources().getIdentifier(name, "id", pkg);
			// Windows are searched newest first, so a dialog or floating window over a screen
			// wins. A name with no id (0) skips the search.
			for (int i = roots.size() - 1; id != 0 && i >= 0; i--) {
				View view = roots.get(i).findViewById(id);
				// Hidden matches are passed over, so a step reaches only what is shown.
				if (view != null && view.isShown()) {
					return view;
				}
			}
		}
		return null;
	}

	private void tap(String name) {
		View view = find(name);
		if (view == null) {
			System.out.println("no view " + name + " is shown");
		} else if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			// A list gets an item click on its selected item, which is how a tap reaches a
			// gallery's item listener.
			list.performItemClick(list.getSelectedView(), list.getSelectedItemPosition(), list.getSelectedItemId());
		} else {
			// Climbs from a view that is not clickable to its nearest clickable ancestor. The
			// topmost view is clicked if none is clickable.
			while (!view.isClickable() && view.getParent() instanceof View) {
				view = (View) view.getParent();
			}
			view.performClick();
		}
	}

	private void drag(float dx, float dy) throws InterruptedException {
		View icon = find("joyfwres_prize_timer");
		if (icon == null) {
			System.out.println("no floating prize icon is shown");
			return;
		}
		long down = SystemClock.uptimeMillis();
		// Press at 10,10 in the icon's own coordinates, then one move by the given offset.
		icon.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		icon.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy, 0));
		// The release comes 200 ms of real time after the press.
		Thread.sleep(200);
		icon.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
	}

	/** Lets the app run, opens the screens it started, drops those it finished, and prints what it shows. */
	private void show(String step) throws Exception {
		// Runs pending work first, so activities started by the last step are queued before they
		// are collected.
		shadowOf(Looper.getMainLooper()).idle();
		// Drains every intent the app started since the last call; each is built or printed.
		for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null;) {
			open(started);
		}
		// Backwards, so removing index i leaves the lower indexes still to visit in place.
		for (int i = screens.size() - 1; i >= 0; i--) {
			if (screens.get(i).get().isFinishing()) {
				screens.remove(i).pause().stop().destroy();
			}
		}
		// Idles again so work posted by screens just built or destroyed has run before printing.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== after " + step);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; logsShown < logs.size(); logsShown++) {
			// Only INFO and above is printed, but every item moves logsShown on.
			if (logs.get(logsShown).type >= Log.INFO) {
				System.out.println("  log " + logs.get(logsShown).tag + ": " + logs.get(logsShown).msg);
			}
		}
		// Only the latest toast is printed, even if several appeared during the step.
		if (ShadowToast.shownToastCount() > toastsShown) {
			toastsShown = ShadowToast.shownToastCount();
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof AlertDialog && dialog.isShowing()) {
			System.out.println("  dialog: " + shadowOf((AlertDialog) dialog).getMessage());
		}
		if (!screens.isEmpty()) {
			Activity top = screens.get(screens.size() - 1).get();
			System.out.println("  screen on top: " + top.getClass().getSimpleName() + texts(top.getWindow().getDecorView()));
		}
		View icon = find("joyfwres_prize_timer");
		if (icon != null) {
			// The icon's parent is the floating window root, whose layout params hold the window's
			// x and y.
			WindowManager.LayoutParams at = (WindowManager.LayoutParams) ((View) icon.getParent()).getLayoutParams();
			System.out.println("  floating prize icon at " + at.x + "," + at.y
					+ (find("joyfwres_prize_icon_tip") != null ? ", showing the prize tip" : ""));
		}
	}

	private String texts(View view) {
		// Collects the shown texts depth first. A TextView ends the descent, and buttons are left
		// out.
		if (view instanceof TextView && !(view instanceof Button) && view.isShown()) {
			return " [" + ((TextView) view).getText() + "]";
		}
		String texts = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts += texts(((ViewGroup) view).getChildAt(i));
		}
		return texts;
	}
}
