/*
 * Checks what Main sets up. Each ad-point button shows an alert naming its point. The banner is a
 * TextView over the content whose gravity follows its position. Closing the banner hides it.
 * Leaving Main detaches the banner and removes the floating prize, so the next launch gets a new
 * AdunionIns. Each test launches Main afresh through AppTestBase, whose closeAll resets things
 * between tests.
 */
package com.raldalin.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.raldalin.core.AdunionIns;
import com.raldalin.unions.JoyBannerAdPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest extends AppTestBase {

	/**
	 * Every control Main must show with a click listener attached.
	 */
	private static final int[] BUTTONS = { R.id.gamestart, R.id.gameexit, R.id.gamepause, R.id.gamegift,
			R.id.showbanner, R.id.closebanner, R.id.gamemore, R.id.gamescore, R.id.showPrize, R.id.closePrize,
			R.id.gainCoins };

	private static void click(Main main, int id) {
		main.findViewById(id).performClick();
		// Idles after the click so posted work, such as showing a dialog, is done before the
		// asserts.
		idle();
	}

	private static String shownAd() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Null when no dialog was shown or the latest one is no longer showing.
		return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
	}

	/** The banner view laid over Main's content, or null. */
	private static TextView banner(Main main) {
		ViewGroup content = main.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			View child = content.getChildAt(i);
			// Only direct children of the content frame are searched, matched by their text.
			if (child instanceof TextView && "Banner ad".contentEquals(((TextView) child).getText())) {
				return (TextView) child;
			}
		}
		return null;
	}

	@Test
	public void startShowsTheButtonsAndReadiesAds() {
		Main main = launch();
		for (int id : BUTTONS) {
			assertTrue(main.findViewById(id).isShown());
			assertTrue(main.findViewById(id).hasOnClickListeners());
		}
		// The instance Main created already holds its activity: no new one is needed to show an ad
		AdunionIns.GetInstance(null).ShowAds("gamestart");
		assertEquals("Stand-in ad: gamestart", shownAd());
	}

	@Test
	public void eachAdPointButtonShowsItsAd() {
		Main main = launch();
		// Points and ids are paired by index; reordering one array means reordering the other.
		String[] points = { "gamestart", "gameexit", "gamegift", "gamepause", "gamemore", "gamescore" };
		int[] ids = { R.id.gamestart, R.id.gameexit, R.id.gamegift, R.id.gamepause, R.id.gamemore, R.id.gamescore };
		for (int i = 0; i < ids.length; i++) {
			click(main, ids[i]);
			assertEquals("Stand-in ad: " + points[i], shownAd());
		}
	}

	@Test
	public void showBannerBuildsItAtTheMidBottomAndReusesIt() {
		Main main = launch();
		click(main, R.id.showbanner);
		TextView banner = banner(main);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		// A second show at the same position must keep the same view rather than add another.
		click(main, R.id.showbanner);
		assertSame(banner, banner(main));
	}

	@Test
	public void bannerAtANewPositionIsRebuiltThere() {
		Main main = launch();
		click(main, R.id.showbanner);
		TextView old = banner(main);
		// A new position replaces the view: the old one must be detached and the new one carry
		// left-top gravity.
		AdunionIns.GetInstance(main).ShowBannerAd(JoyBannerAdPosition.POS_LEFT_TOP);
		idle();
		TextView moved = banner(main);
		assertNotSame(old, moved);
		assertNull(old.getParent());
		assertEquals(Gravity.LEFT | Gravity.TOP, ((FrameLayout.LayoutParams) moved.getLayoutParams()).gravity);
		assertEquals(View.VISIBLE, moved.getVisibility());
	}

	@Test
	public void closeBannerHidesIt() {
		Main main = launch();
		click(main, R.id.showbanner);
		click(main, R.id.closebanner);
		// Hidden as GONE but still attached, so banner() still finds it.
		assertEquals(View.GONE, banner(main).getVisibility());
	}

	@Test
	public void gainCoinsToastsTheCoinsFromTheSettings() {
		Main main = launch();
		click(main, R.id.gainCoins);
		// The toast pairs a plus sign with the coin count of 100 from the settings.
		assertEquals("+100 COINS", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void getPropsGivesNothingForOtherKeysOrAfterDestroy() {
		launch();
		AdunionIns ads = AdunionIns.GetInstance(null);
		// Both lookups must answer 0: this key before DestroyAd, and the lower-case key after it.
		assertEquals(0, ads.getProps("gainCoins"));
		ads.DestroyAd();
		assertEquals(0, ads.getProps("gaincoins"));
	}

	@Test
	public void adSwitchAndSwitchTimeAnswerAlsoAfterDestroy() {
		launch();
		AdunionIns ads = AdunionIns.GetInstance(null);
		// ResumeAd comes before each check, and both answers must be the same after DestroyAd as
		// before.
		ads.ResumeAd();
		assertTrue(ads.haveSupportAd());
		assertEquals(30, ads.getSwitchTime());
		ads.DestroyAd();
		ads.ResumeAd();
		assertTrue(ads.haveSupportAd());
		assertEquals(30, ads.getSwitchTime());
	}

	@Test
	public void leavingReleasesEverythingAndTheNextMainGetsANewInstance() {
		Main main = launch();
		click(main, R.id.showbanner);
		click(main, R.id.showPrize);
		TextView banner = banner(main);
		// Captured before closing, so the instance after the next launch can be compared with it.
		AdunionIns first = AdunionIns.GetInstance(main);
		assertNotNull(floatingPrize());
		close(main);
		// close runs pause, stop and destroy. After that the banner must be detached and the
		// floating window gone.
		assertNull(banner.getParent());
		assertNull(floatingPrize());

		Main next = launch();
		// The next Main must get a different instance from the one released with the first.
		assertNotSame(first, AdunionIns.GetInstance(next));
		click(next, R.id.showbanner);
		assertNotNull(banner(next));
	}
}
