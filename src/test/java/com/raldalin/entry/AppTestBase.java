/*
 * Base for Robolectric tests. It records each activity controller it opens, and closeAll tears
 * them all down after every test. idle runs queued main-looper work. waitFor also lets real time
 * pass, so background threads can finish. floatingPrize searches the window manager's root views
 * for the prize window, so tests can inspect it without holding a reference.
 */
package com.raldalin.entry;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.zennoza.promote.prize.JoyPrizeTimer;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Launches the app as the home screen does and closes what a test left open, so its singletons reset. */
public abstract class AppTestBase {

	protected final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every controller opened through open, kept so that closeAll can destroy what a test left
	 * running.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	protected Main launch() {
		return (Main) open(Robolectric.buildActivity(Main.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
	}

	protected Activity open(ActivityController<? extends Activity> controller) {
		// setup takes the activity through create, start, resume and visible. The looper is then
		// idled so posted work has run before the test sees it.
		opened.add(controller.setup());
		idle();
		return controller.get();
	}

	protected void close(Activity activity) {
		for (ActivityController<?> controller : opened) {
			// The isDestroyed check keeps an activity that a test already closed from being
			// destroyed twice when closeAll comes to it.
			if (controller.get() == activity && !activity.isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
		idle();
	}

	@After
	public void closeAll() {
		// Newest first, so Main, opened before the screens it starts, is closed last.
		for (int i = opened.size() - 1; i >= 0; i--) {
			close((Activity) opened.get(i).get());
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Polls in real time, letting the main looper run, until the condition holds or the seconds pass. */
	protected static boolean waitFor(BooleanSupplier condition, double seconds) throws InterruptedException {
		// Deadline in wall-clock time: 12 seconds becomes 12000 ms.
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(50);
			// Advances the paused looper clock by the same 50 ms as the real sleep, so delayed
			// posts such as a countdown fire.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		return true;
	}

	/** The floating prize window, or null when none is added. */
	protected static JoyPrizeTimer floatingPrize() {
		for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (view instanceof JoyPrizeTimer) {
				return (JoyPrizeTimer) view;
			}
		}
		return null;
	}
}
