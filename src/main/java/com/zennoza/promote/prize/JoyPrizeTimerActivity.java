/*
 * Counts down to the prize time and pays out coins once that time has passed. The countdown task
 * and giveCoins both read prize_give_time from the joyfwres_prize preferences. A payout goes
 * through the callback held by JoyPrizeFrame, then asks JoyPrizeTimer for a new wait before the
 * screen closes. Gallery items open the link kept in each item view's tag. The countdown
 * reschedules itself on the main looper until onDestroy removes it.
 */
package com.zennoza.promote.prize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.raldalin.unions.util.PropertyUtil;
import com.zennoza.promote.prize.util.PrizeUtil;

/**
 * The prize screen: the time left until the prize that JoyPrizeTimer stored, the get-coins control,
 * the promoted games and a close control.
 */
public class JoyPrizeTimerActivity extends Activity {

	private SharedPreferences preferences;
	private TextView countDown;
	/**
	 * Bound to the main looper, so the countdown's repeated posts run on the thread that owns
	 * countDown.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable countDownTask = new Runnable() {
		@Override
		public void run() {
			// Milliseconds left until the stored prize time. A missing entry reads as 0, so left
			// goes negative and the screen says the prize is ready.
			long left = preferences.getLong("prize_give_time", 0) - System.currentTimeMillis();
			if (left > 0) {
				// Rounds up to whole seconds: 1500 ms left gives (1500 + 999) / 1000 = 2 s, and 1
				// ms gives 1 s, so 0 s is never shown while time remains.
				countDown.setText("Prize in " + (left + 999) / 1000 + " s");
				// Runs again each second until the time passes.
				handler.postDelayed(this, 1000);
			} else {
				countDown.setText("Prize ready");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PrizeUtil.getResourcesId(this, "joyfwres_prize_timer_activity", "layout"));
		preferences = getSharedPreferences("joyfwres_prize", Context.MODE_PRIVATE);
		countDown = findViewById(PrizeUtil.getResourcesId(this, "joyfwres_prize_count_down", "id"));

		findViewById(PrizeUtil.getResourcesId(this, "joyfwres_prize_give_coins_btn", "id")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				giveCoins();
			}
		});
		findViewById(PrizeUtil.getResourcesId(this, "joyfwres_prize_close_btn", "id")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Gallery gallery = findViewById(PrizeUtil.getResourcesId(this, "joyfwres_prize_gallery", "id"));
		gallery.setAdapter(new ImageAdapter(this));
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) view.getTag())));
			}
		});
		// Runs once at once so the text is set before the first second is up.
		countDownTask.run();
	}

	private void giveCoins() {
		// Nothing is given before the prize time that the timer stored
		if (System.currentTimeMillis() <= preferences.getLong("prize_give_time", 0)) {
			return;
		}
		// Coin count comes from the property prize_give_coins_number, and is 0 when it is unset.
		int coins = Integer.parseInt(PropertyUtil.getProperty(this, "prize_give_coins_number", "0"));
		JoyPrizeCallback callback = JoyPrizeFrame.getInstance(this).getJoyPrizeCallback();
		// Without a callback the prize stays for later instead of being used up
		if (callback != null) {
			callback.addCoin(coins);
			// Starts the next wait. PrizeTest sees prize_mid_start_second grow by 30 s per call,
			// up to 180.
			JoyPrizeTimer.getInstance(this).resumeTimer();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Drops the pending countdown post so it cannot reach the views after the screen is gone.
		handler.removeCallbacks(countDownTask);
		super.onDestroy();
	}
}
