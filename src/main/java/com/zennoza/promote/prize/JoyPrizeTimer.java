/*
 * Floating 60x60 dp window that counts down to a prize and then swaps its icon for an animated
 * tip. getInstance builds the view once and adds it, hidden, to the WindowManager. show acts once
 * per instance: it pays out pending notice coins through the frame's callback, places the window
 * and starts the countdown. resumeTimer lengthens the next wait and restarts it. Wait lengths,
 * reset times and the prize time persist in the "joyfwres_prize" preferences. A java.util.Timer
 * polls every 200 ms on its own thread and posts view changes to a main-looper Handler.
 */
package com.zennoza.promote.prize;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.raldalin.unions.util.PropertyUtil;
import com.zennoza.promote.prize.util.PrizeUtil;

import java.util.Timer;
import java.util.TimerTask;

public class JoyPrizeTimer extends RelativeLayout {
	private static final String TAG = "JoyPrizeTimer";

	private Context context;
	private RelativeLayout mainLayout;
	private ImageView prizeIcon, prizeIconTip;
	private WindowManager wm;
	private WindowManager.LayoutParams wmlp;
	/**
	 * Read from config in init; when false the touch listener is never attached.
	 */
	private boolean dragable = true;

	/**
	 * Sizes in dp, multiplied by density both for the window size and for clamping its position.
	 */
	private final int width = 60;
	private final int height = 60;

	/**
	 * Wall-clock milliseconds at which the prize becomes due; read by the timer task and by the
	 * click handler.
	 */
	private long givePrizeTime;

	/**
	 * All in seconds; midSecond is the current wait, grown by resumeTimer and capped at maxSecond.
	 */
	private int minSecond = 10, midSecond = 10, maxSecond = 180, delaySecond = 20;

	private final String preferencesFile = "joyfwres_prize";
	private SharedPreferences preferences;

	private DisplayMetrics displayMetrics;
	private static JoyPrizeTimer instance = null;

	/**
	 * Never set back to false, so repeated show calls on one instance only log; destroy discards
	 * the instance instead.
	 */
	private boolean hasShow;

	private Timer timer;

	private Handler handler;

	private JoyPrizeTimer(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public static JoyPrizeTimer getInstance(Context context) {
		if (null == instance) {
			instance = new JoyPrizeTimer(context);
		}

		return instance;
	}

	private void init() {
		displayMetrics = context.getResources().getDisplayMetrics();
		preferences = context.getSharedPreferences(preferencesFile, Context.MODE_PRIVATE);
		handler = new Handler(Looper.getMainLooper());

		// A non-numeric config value makes parseInt throw out of the constructor and getInstance.
		minSecond = Integer.parseInt(PropertyUtil.getProperty(context, "prize_min_start_second", "10"));
		maxSecond = Integer.parseInt(PropertyUtil.getProperty(context, "prize_max_start_second", "180"));
		delaySecond = Integer.parseInt(PropertyUtil.getProperty(context, "prize_each_delay_second", "20"));

		mainLayout = (RelativeLayout) RelativeLayout.inflate(context, PrizeUtil.getResourcesId(context, "joyfwres_prize_timer", "layout"), null);
		mainLayout.setOnClickListener(clickHandler);

		String drag = PropertyUtil.getProperty(context, "prize_dragable", "true");
		dragable = "true".equals(drag);

		if (dragable) {
			mainLayout.setOnTouchListener(touchHandler);
		}

		addView(mainLayout, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		prizeIcon = findViewById(PrizeUtil.getResourcesId(context, "joyfwres_prize_icon", "id"));
		prizeIconTip = findViewById(PrizeUtil.getResourcesId(context, "joyfwres_prize_icon_tip", "id"));

		// The tip's background must be an AnimationDrawable; it stays stopped and hidden until the
		// prize is due.
		AnimationDrawable prizeIconTipBgDrawable = (AnimationDrawable) prizeIconTip.getBackground();
		prizeIconTipBgDrawable.stop();
		prizeIconTip.setVisibility(View.GONE);

		// Floating window anchored at the top-left corner
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wmlp = new WindowManager.LayoutParams();
		wmlp.width = (int) (width * displayMetrics.density);
		wmlp.height = (int) (height * displayMetrics.density);

		// Not focusable and not touch-modal, so touches outside the small window reach the windows
		// beneath and it never takes key focus.
		wmlp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		// An application-type window needs an activity's window token, so addView succeeds only
		// with an Activity context.
		wmlp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		wmlp.format = PixelFormat.RGBA_8888;
		wmlp.gravity = Gravity.LEFT | Gravity.TOP;
		// Added hidden here, so show only has to make it visible and reposition it with
		// updateViewLayout.
		wm.addView(this, wmlp);
		setVisibility(View.GONE);
	}

	public void show(int pos) {
		if (hasShow) {
			Log.i(TAG, "has show");
		} else {
			hasShow = true;
			preferences.edit().putLong("joyprize_last_boot_timestamp", System.currentTimeMillis()).commit();
			final int noticeGiveCoins = preferences.getInt("notice_give_coins_number", 0);
			// The stored count is paid only when a callback is set, and is zeroed before addCoin
			// so the amount is handed out once; without a callback it waits for a later instance's
			// show.
			if (noticeGiveCoins > 0) {
				JoyPrizeCallback callback = JoyPrizeFrame.getInstance(context).getJoyPrizeCallback();
				if (callback != null) {
					preferences.edit().putInt("notice_give_coins_number", 0).commit();
					callback.addCoin(noticeGiveCoins);

					// This local Handler shadows the field and binds to the calling thread's
					// looper.
					Handler handler = new Handler();
					handler.post(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(context, "+ " + noticeGiveCoins + " COINS", Toast.LENGTH_LONG).show();
						}
					});

					String url = "http://" + PrizeUtil.NOTICE_HOST + ":8004/index.php?a=get_notice_coins";
					PrizeUtil.noticeServer(url + "&" + PrizeUtil.getPhoneInfo(context), "GET");
				}
			}
			setVisibility(View.VISIBLE);
			initPosition(pos);
			startTimer();
			if (PrizeUtil.isNetworkAvailable(context)) {
				// Refresh the preload timestamp at most once a day
				long requestTime = preferences.getLong("webview_preload_moregame_timestamp", 0);
				if (System.currentTimeMillis() - requestTime > DateUtils.DAY_IN_MILLIS) {
					requestTime = System.currentTimeMillis();
					preferences.edit().putLong("webview_preload_moregame_timestamp", requestTime).commit();
				}
				// requestTime stays fixed within a day, so the same URL is preloaded until the day
				// has passed.
				String moreUrl = "http://moregames.example/index.html?timestamp=" + requestTime;
				PrizeUtil.preloadWebpage(context, moreUrl);
			}
		}
	}

	/**
	 * Removes the window before dropping wm; with instance cleared, the next getInstance builds
	 * and adds a fresh view.
	 */
	public void destroy() {
		if (wm != null) {
			wm.removeView(this);
			wm = null;
			wmlp = null;
		}

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		context = null;
		mainLayout = null;
		prizeIcon = null;
		prizeIconTip = null;
		givePrizeTime = 0;
		dragable = true;
		handler = null;
		preferences = null;
		instance = null;
		Log.i(TAG, "Destory complete");
	}

	private void startTimer() {
		prizeIcon.setVisibility(View.VISIBLE);
		prizeIconTip.setVisibility(View.GONE);
		// The grown wait saved by resumeTimer is used unless the reset below replaces it with
		// minSecond.
		midSecond = preferences.getInt("prize_mid_start_second", minSecond);
		long resumeTime = preferences.getLong("prize_midstartsecond_resume_time", 0);
		// Reset the wait time to the minimum once the stored reset time has passed; the next reset is a day
		// later, counted from now when the stored one is more than a day old
		if (System.currentTimeMillis() - resumeTime > 0) {
			midSecond = minSecond;
			if (System.currentTimeMillis() - resumeTime > DateUtils.DAY_IN_MILLIS) {
				resumeTime = System.currentTimeMillis();
			}
			preferences.edit().putLong("prize_midstartsecond_resume_time", DateUtils.DAY_IN_MILLIS + resumeTime).commit();
		}
		// With midSecond 30 the prize is due 30000 ms from now; the value is also saved for later
		// reads.
		givePrizeTime = System.currentTimeMillis() + midSecond * 1000;
		preferences.edit().putLong("prize_give_time", givePrizeTime).commit();
		timer = new Timer();

		// The task cancels its own timer after firing, so each start creates a fresh Timer. View
		// changes go through the main-looper handler because the Timer thread must not touch
		// views.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (System.currentTimeMillis() > givePrizeTime) {
					timer.cancel();
					handler.post(new Runnable() {
						@Override
						public void run() {
							prizeIcon.setVisibility(View.GONE);
							prizeIconTip.setVisibility(View.VISIBLE);
							((AnimationDrawable) prizeIconTip.getBackground()).start();
						}
					});
				}
			}
		}, 0, 200);

	}

	/**
	 * Wait growth with minSecond 10 and delaySecond 20: the first resume goes 10 to 30, then 30 is
	 * added each time: 60, 90, 120, 150, then 180, capped at maxSecond. The value is persisted for
	 * the next startTimer.
	 */
	public void resumeTimer() {
		int addSecond;
		if (midSecond == minSecond) {
			addSecond = delaySecond;
		} else {
			addSecond = delaySecond + 10;
		}
		midSecond = midSecond + addSecond;
		midSecond = midSecond > maxSecond ? maxSecond : midSecond;
		preferences.edit().putInt("prize_mid_start_second", midSecond).commit();
		startTimer();
	}

	private void initPosition(int pos) {
		try {
			// A configured position from 0 to 8 overrides pos; the default 9 is out of range, so
			// the caller's pos is kept, and a non-numeric value is logged and ignored.
			int confPos = Integer.parseInt(PropertyUtil.getProperty(context, "prize_position", "9"));
			if (confPos <= 8 && confPos >= 0) {
				pos = confPos;
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception: Config file set position error");
		}

		// The window's travel range keeps it fully on screen. pos indexes a 3x3 grid row by row,
		// with 0 top-left, 4 center and 8 bottom-right; at 1080 px wide and density 3, fullWidth
		// is 900 and the center x is 450.
		float fullWidth = displayMetrics.widthPixels - width * displayMetrics.density;
		float fullHeight = displayMetrics.heightPixels - height * displayMetrics.density;
		// A pos outside 0 to 8 leaves x and y unchanged.
		switch (pos) {
		case 0:
			wmlp.x = 0;
			wmlp.y = 0;
			break;
		case 1:
			wmlp.x = (int) (fullWidth / 2);
			wmlp.y = 0;
			break;
		case 2:
			wmlp.x = (int) fullWidth;
			wmlp.y = 0;
			break;
		case 3:
			wmlp.x = 0;
			wmlp.y = (int) (fullHeight / 2);
			break;
		case 4:
			wmlp.x = (int) (fullWidth / 2);
			wmlp.y = (int) (fullHeight / 2);
			break;
		case 5:
			wmlp.x = (int) fullWidth;
			wmlp.y = (int) (fullHeight / 2);
			break;
		case 6:
			wmlp.x = 0;
			wmlp.y = (int) fullHeight;
			break;
		case 7:
			wmlp.x = (int) (fullWidth / 2);
			wmlp.y = (int) fullHeight;
			break;
		case 8:
			wmlp.x = (int) fullWidth;
			wmlp.y = (int) fullHeight;
			break;
		}
		wm.updateViewLayout(this, wmlp);
	}

	private View.OnClickListener clickHandler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A click always opens the activity, then reports t=0 before the prize is due and the
			// current midSecond after it.
			Intent intent = new Intent(context, JoyPrizeTimerActivity.class);
			context.startActivity(intent);
			String url = "http://" + PrizeUtil.NOTICE_HOST + ":8003/index.php?b=click_window&t=0";
			if (System.currentTimeMillis() > givePrizeTime) {
				url = "http://" + PrizeUtil.NOTICE_HOST + ":8003/index.php?b=click_window&t=" + midSecond;
			}
			PrizeUtil.noticeServer(url + "&" + PrizeUtil.getPhoneInfo(context), "GET");
		}
	};

	private View.OnTouchListener touchHandler = new View.OnTouchListener() {

		float viewX, viewY;
		float viewStartX, viewStartY;
		long startTime, endTime;
		int limit;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Coordinates are relative to the view, which moves with the window, so each move
				// offset is measured from the grab point.
				viewStartX = event.getX();
				viewStartY = event.getY();
				startTime = System.currentTimeMillis();
				break;
			case MotionEvent.ACTION_MOVE:
				viewX = event.getX();
				viewY = event.getY();
				updateViewPosition();
				break;
			case MotionEvent.ACTION_UP:
				endTime = System.currentTimeMillis();
				// A long press counts as a drag and swallows the click
				if ((endTime - startTime) > 150) {
					return true;
				}
				break;
			}
			// Returning false for a short press lets the view's own click handling fire
			// clickHandler.
			return false;
		}

		private void updateViewPosition() {
			// Grabbed at (20,20) with a move to (35,12), the window shifts by +15 in x and -8 in
			// y, then is clamped to between 0 and the screen size minus the window size.
			wmlp.x = (int) (wmlp.x + (viewX - viewStartX));
			wmlp.y = (int) (wmlp.y + (viewY - viewStartY));
			if (wmlp.x < 0) {
				wmlp.x = 0;
			}
			if (wmlp.y < 0) {
				wmlp.y = 0;
			}

			limit = (int) (displayMetrics.widthPixels - width * displayMetrics.density);
			if (wmlp.x > limit) {
				wmlp.x = limit;
			}
			limit = (int) (displayMetrics.heightPixels - height * displayMetrics.density);
			if (wmlp.y > limit) {
				wmlp.y = limit;
			}
			wm.updateViewLayout(JoyPrizeTimer.this, wmlp);
		}

	};

}
