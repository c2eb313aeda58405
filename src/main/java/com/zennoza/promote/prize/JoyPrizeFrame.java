/*
 * Process-wide entry point that stores a position and a coin callback and hands showing and
 * teardown to the JoyPrizeTimer singleton. Creating the instance sends a game-launch notice with
 * phone info through PrizeUtil. show posts to a Handler, so the timer is created and shown on that
 * handler's thread. destroy clears both singletons, so the next getInstance starts over.
 */
package com.zennoza.promote.prize;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.zennoza.promote.prize.util.PrizeUtil;

public class JoyPrizeFrame {

	private int mPosition = 0;
	private JoyPrizeTimer mJoyPrizeTimer;
	private JoyPrizeCallback mJoyPrizeCallback;

	private Context context;

	private static JoyPrizeFrame joyPrizeFrame = null;

	private JoyPrizeFrame(Context context) {
		this.context = context;
		String url = "http://" + PrizeUtil.NOTICE_HOST + ":8003/index.php?b=game_launch&";
		PrizeUtil.noticeServer(url + PrizeUtil.getPhoneInfo(context), "GET");
	}

	/**
	 * Only the first call's context is kept; later calls ignore theirs until destroy resets the
	 * instance.
	 */
	public static JoyPrizeFrame getInstance(Context context) {
		if (null == joyPrizeFrame) {
			joyPrizeFrame = new JoyPrizeFrame(context);
		}
		return joyPrizeFrame;
	}

	public void show() {
		// new Handler() binds to the calling thread's looper, so show must be called from a thread
		// that has one.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (mJoyPrizeTimer == null) {
					mJoyPrizeTimer = JoyPrizeTimer.getInstance(context);
				}
				// mPosition is read when the runnable runs, so a setPosition made before then
				// still takes effect.
				mJoyPrizeTimer.show(mPosition);
			}
		});
	}

	public void destroy() {
		if (mJoyPrizeTimer != null) {
			mJoyPrizeTimer.destroy();
			mJoyPrizeTimer = null;
		}

		joyPrizeFrame = null;
		context = null;
		mPosition = 0;
		mJoyPrizeCallback = null;
		Log.i("JoyPrizeFrame", "Destory complete");
	}

	public void show(int position, JoyPrizeCallback callback, boolean dragable) {
		mPosition = position;
		mJoyPrizeCallback = callback;
		show();
	}

	public JoyPrizeCallback getJoyPrizeCallback() {
		return mJoyPrizeCallback;
	}

	public JoyPrizeFrame setPosition(int position) {
		mPosition = position;
		return joyPrizeFrame;
	}

	public JoyPrizeFrame setPrizeCallback(JoyPrizeCallback callback) {
		mJoyPrizeCallback = callback;
		return joyPrizeFrame;
	}

	public JoyPrizeFrame setDragable(boolean dragable) {
		return joyPrizeFrame;
	}
}
