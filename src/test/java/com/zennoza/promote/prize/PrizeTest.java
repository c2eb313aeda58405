/*
 * Tests the floating prize end to end. They cover the icon window Main shows and its drag and tap
 * handling. They also cover the prize screen's payout rule, the wait that resumeTimer lengthens,
 * the gallery pictures, and how a new picture version is downloaded and kept. Every test starts
 * StandInServer, whose notice list noticed polls, and marks external storage mounted. Prize state
 * lives in the joyfwres_prize and joyprize_scroll_image preference files, which the tests read and
 * write directly to set up and check each case.
 */
package com.zennoza.promote.prize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Gallery;

import com.raldalin.entry.AppTestBase;
import com.raldalin.entry.Main;
import com.raldalin.entry.R;
import com.raldalin.stubs.StandInServer;
import com.zennoza.promote.prize.util.PrizeUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class PrizeTest extends AppTestBase {

	/**
	 * Started afresh before each test; its notices are what noticed polls.
	 */
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private Main showPrize() {
		Main main = launch();
		main.findViewById(R.id.showPrize).performClick();
		idle();
		return main;
	}

	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private View part(String name) {
		// Finds a part of the floating window by resource name. It needs a window to be shown,
		// since floatingPrize is otherwise null.
		return floatingPrize().findViewById(PrizeUtil.getResourcesId(app, name, "id"));
	}

	private static WindowManager.LayoutParams window() {
		// The floating window's own layout params, whose x and y are its place on screen.
		return (WindowManager.LayoutParams) floatingPrize().getLayoutParams();
	}

	private boolean noticed(String what) throws InterruptedException {
		// Matches notices that begin with the prefix built from what. It polls for up to 5 seconds
		// so that a notice sent in the background can arrive.
		return waitFor(() -> server.notices().stream().anyMatch(n -> n.startsWith("8003 b=" + what + "&")), 5);
	}

	private void touch(int action, float x, float y) {
		// Press time and event time are both now; the looper is idled after each event.
		long now = SystemClock.uptimeMillis();
		part("joyfwres_prize_timer").dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		idle();
	}

	private JoyPrizeTimerActivity openPrizeScreen() {
		// Builds the screen from the intent the tap started, as the host would.
		Intent started = shadowOf(app).getNextStartedActivity();
		return (JoyPrizeTimerActivity) open(Robolectric.buildActivity(JoyPrizeTimerActivity.class, started));
	}

	@Test
	public void showPrizeFloatsTheIconAndTurnsItIntoTheTipWhenDue() throws Exception {
		showPrize();
		DisplayMetrics metrics = app.getResources().getDisplayMetrics();
		// The window starts centred, with a 60 dp icon. For example, 480 px wide at density 1.5
		// gives (480 - 90) / 2 = 195.
		assertEquals((int) ((metrics.widthPixels - 60 * metrics.density) / 2), window().x);
		assertEquals((int) ((metrics.heightPixels - 60 * metrics.density) / 2), window().y);
		assertTrue(part("joyfwres_prize_icon").isShown());
		assertTrue(noticed("game_launch"));

		View tip = part("joyfwres_prize_icon_tip");
		// Waits up to 12 real seconds for the tip to take the icon's place.
		assertTrue(waitFor(tip::isShown, 12));
		assertFalse(part("joyfwres_prize_icon").isShown());
		// The tip's background is an animation that must be running once the tip shows.
		assertTrue(((AnimationDrawable) tip.getBackground()).isRunning());
	}

	@Test
	public void coinsWaitForAPrizeCallback() {
		Main main = launch();
		SharedPreferences prefs = prefs("joyfwres_prize");
		// 30 coins already owed; showing must leave them untouched while no callback is set.
		prefs.edit().putInt("notice_give_coins_number", 30).commit();
		// Shown directly, not through Main's button, so no callback is set.
		JoyPrizeFrame.getInstance(main).show();
		idle();
		assertEquals(30, prefs.getInt("notice_give_coins_number", 0));
		part("joyfwres_prize_timer").performClick();
		JoyPrizeTimerActivity screen = openPrizeScreen();
		// Moves the prize time 1 ms into the past so giveCoins passes its time check.
		prefs.edit().putLong("prize_give_time", System.currentTimeMillis() - 1).commit();
		screen.findViewById(PrizeUtil.getResourcesId(app, "joyfwres_prize_give_coins_btn", "id")).performClick();
		// Without a callback giveCoins returns early. The screen stays, and resumeTimer never ran,
		// so the wait entry is unset and reads as the default 10.
		assertFalse(screen.isFinishing());
		assertEquals(10, prefs.getInt("prize_mid_start_second", 10));

		// Showing through Main supplies the callback. It must now be given the 30 owed coins, and
		// the count must be cleared to 0.
		main.findViewById(R.id.closePrize).performClick();
		main.findViewById(R.id.showPrize).performClick();
		idle();
		assertTrue(ShadowLog.getLogsForTag("Joy").stream().anyMatch(log -> log.msg.equals("coins:30")));
		assertEquals(0, prefs.getInt("notice_give_coins_number", 0));
	}

	@Test
	public void draggingKeepsTheIconOnScreenAndSwallowsTheClick() throws Exception {
		showPrize();
		DisplayMetrics metrics = app.getResources().getDisplayMetrics();
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		// 5000 px towards the bottom-right is clamped to the screen size minus the 60 dp icon.
		touch(MotionEvent.ACTION_MOVE, 5000, 5000);
		assertEquals((int) (metrics.widthPixels - 60 * metrics.density), window().x);
		assertEquals((int) (metrics.heightPixels - 60 * metrics.density), window().y);
		// Far past the top-left is clamped to 0, 0.
		touch(MotionEvent.ACTION_MOVE, -5000, -5000);
		assertEquals(0, window().x);
		assertEquals(0, window().y);
		Thread.sleep(200);
		touch(MotionEvent.ACTION_UP, -5000, -5000);
		// A drag ends without starting the prize screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void tapOpensThePrizeScreenAndNotices() throws Exception {
		showPrize();
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		// A press and release at the same point count as a tap.
		touch(MotionEvent.ACTION_UP, 10, 10);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(JoyPrizeTimerActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(noticed("click_window"));
	}

	@Test
	public void getCoinsGivesNothingBeforeThePrizeTimeThenGivesAndWaitsLonger() throws Exception {
		showPrize();
		part("joyfwres_prize_timer").performClick();
		JoyPrizeTimerActivity screen = openPrizeScreen();
		View getCoins = screen.findViewById(PrizeUtil.getResourcesId(app, "joyfwres_prize_give_coins_btn", "id"));
		// The first click comes before the prize time, so no coins are logged and the screen
		// stays.
		getCoins.performClick();
		assertTrue(ShadowLog.getLogsForTag("Joy").stream().noneMatch(log -> log.msg.startsWith("coins:")));
		assertFalse(screen.isFinishing());

		SharedPreferences prefs = prefs("joyfwres_prize");
		prefs.edit().putLong("prize_give_time", System.currentTimeMillis() - 1).commit();
		getCoins.performClick();
		// 50 is the configured coin count, and the coins:50 line under tag Joy marks the payout.
		assertTrue(ShadowLog.getLogsForTag("Joy").stream().anyMatch(log -> log.msg.equals("coins:50")));
		assertTrue(screen.isFinishing());
		// After the payout the wait is 30 s, the next prize time lies more than 25 s ahead, and
		// the icon is back in place of the tip.
		assertEquals(30, prefs.getInt("prize_mid_start_second", 0));
		assertTrue(prefs.getLong("prize_give_time", 0) > System.currentTimeMillis() + 25000);
		assertTrue(part("joyfwres_prize_icon").isShown());
	}

	@Test
	public void resumeTimerLengthensTheWaitUpToTheMaximum() {
		Main main = showPrize();
		// Each resumeTimer call adds 30 s to the wait until it reaches 180; the seventh call stays
		// at 180.
		int[] waits = { 30, 60, 90, 120, 150, 180, 180 };
		for (int wait : waits) {
			JoyPrizeTimer.getInstance(main).resumeTimer();
			assertEquals(wait, prefs("joyfwres_prize").getInt("prize_mid_start_second", 0));
		}
	}

	@Test
	public void galleryShowsTheBundledGamesAndOpensTheirMarketLinks() {
		showPrize();
		part("joyfwres_prize_timer").performClick();
		JoyPrizeTimerActivity screen = openPrizeScreen();
		Gallery gallery = screen.findViewById(PrizeUtil.getResourcesId(app, "joyfwres_prize_gallery", "id"));
		View first = gallery.getSelectedView();
		// The first bundled picture's tag holds its market link, and an item click opens it as
		// ACTION_VIEW.
		assertEquals("market://details?id=com.example.puzzle", first.getTag());
		gallery.performItemClick(first, 0, 0);
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.example.puzzle", market.getDataString());
	}

	@Test
	public void storedPicturesWithoutMarketLinksLeaveTheGalleryEmpty() throws Exception {
		launch();
		// Writes one picture file and version 2 entries pointing at it, with no img_market_0
		// entry.
		File picture = new File(Environment.getExternalStorageDirectory(), "Download/Joyprize/img_2_0.png");
		picture.getParentFile().mkdirs();
		picture.createNewFile();
		prefs("joyprize_scroll_image").edit().putString("version", "2").putString("position", "sdcard")
				.putInt("img_length", 1).putString("img_url_0", "Download/Joyprize/img_2_0.png").commit();
		// Built without an intent. The stored picture has no market link, so the gallery shows no
		// item.
		JoyPrizeTimerActivity screen = (JoyPrizeTimerActivity) open(Robolectric.buildActivity(JoyPrizeTimerActivity.class));
		Gallery gallery = screen.findViewById(PrizeUtil.getResourcesId(app, "joyfwres_prize_gallery", "id"));
		assertEquals(0, gallery.getChildCount());
	}

	@Test
	public void picturesOfANewVersionAreSavedAndUsedFromThenOn() throws Exception {
		Main main = showPrize();
		part("joyfwres_prize_timer").performClick();
		openPrizeScreen();
		SharedPreferences prefs = prefs("joyprize_scroll_image");
		// the last of the saved entries
		assertTrue(waitFor(() -> "market://details?id=com.example.tennis".equals(prefs.getString("img_market_2", "")), 10));
		// After the download the entries switch to sdcard and version 2, and the first file is
		// saved under Download/Joyprize.
		assertEquals("sdcard", prefs.getString("position", ""));
		assertEquals("2", prefs.getString("version", ""));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Download/Joyprize/img_2_0.png").isFile());
		// A new adapter now reads the saved pictures, whose first market link differs from the
		// bundled first one.
		assertEquals("market://details?id=com.example.chess", new ImageAdapter(main).getView(0, null, null).getTag());
	}

	@Test
	public void anIncompleteDownloadKeepsTheBundledPictures() throws Exception {
		AtomicBoolean asked = new AtomicBoolean();
		// Port 0 lets the system pick a free port; base uses the port actually bound.
		HttpServer updates = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		String base = "http://127.0.0.1:" + updates.getAddress().getPort();
		updates.createContext("/", exchange -> {
			// Every path other than /gone.png gets the same update list, including the first
			// picture's path; /gone.png answers 404.
			byte[] body = ("<update><version>3</version><image url=\"" + base + "/a.png\" market=\"m:a\"/>"
					+ "<image url=\"" + base + "/gone.png\" market=\"m:b\"/></update>").getBytes();
			boolean gone = exchange.getRequestURI().getPath().equals("/gone.png");
			// asked records that the download reached the missing picture.
			asked.set(asked.get() || gone);
			// Length -1 sends the 404 with no body.
			exchange.sendResponseHeaders(gone ? 404 : 200, gone ? -1 : body.length);
			if (!gone) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		updates.start();
		String url = System.getProperty("joyprize.update.url");
		// Points the update code at this server for this test only; the old value is put back in
		// finally.
		System.setProperty("joyprize.update.url", base + "/update.xml");
		try {
			new ImageAdapter(launch());
			assertTrue(waitFor(asked::get, 5));
			// An extra 300 ms so whatever the failed download does afterwards is done before the
			// checks.
			Thread.sleep(300);
		} finally {
			System.setProperty("joyprize.update.url", url);
			updates.stop(0);
		}
		SharedPreferences prefs = prefs("joyprize_scroll_image");
		// The failed picture leaves the entries at the bundled assets and version 1.
		assertEquals("assets", prefs.getString("position", ""));
		assertEquals("1", prefs.getString("version", ""));
	}

	@Test
	public void closePrizeRemovesTheIconAndResetsTheFrame() {
		Main main = showPrize();
		main.findViewById(R.id.closePrize).performClick();
		idle();
		assertNull(floatingPrize());
		// Closing also clears the frame's callback, and showing again must add a new window.
		assertNull(JoyPrizeFrame.getInstance(main).getJoyPrizeCallback());
		main.findViewById(R.id.showPrize).performClick();
		idle();
		assertNotNull(floatingPrize());
	}
}
