/*
 * Demo Activity that wires each button in the main layout to one call on the AdunionIns singleton.
 * The buttons cover named interstitial points, banner show and close, prize frame show and close,
 * and a coin query shown as a toast. The Activity registers itself as the click listener for every
 * button and releases the ad objects when it is destroyed.
 */
package com.raldalin.entry;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zennoza.promote.prize.JoyPrizeCallback;
import com.raldalin.core.AdunionIns;
import com.raldalin.unions.JoyBannerAdPosition;

public class Main extends Activity implements View.OnClickListener {

	private static final String TAG = "Joy";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		findViewById(R.id.gamestart).setOnClickListener(this);
		findViewById(R.id.gameexit).setOnClickListener(this);
		findViewById(R.id.gamepause).setOnClickListener(this);
		findViewById(R.id.gamegift).setOnClickListener(this);
		findViewById(R.id.showbanner).setOnClickListener(this);
		findViewById(R.id.closebanner).setOnClickListener(this);
		findViewById(R.id.gamemore).setOnClickListener(this);
		findViewById(R.id.gamescore).setOnClickListener(this);
		findViewById(R.id.showPrize).setOnClickListener(this);
		findViewById(R.id.closePrize).setOnClickListener(this);
		findViewById(R.id.gainCoins).setOnClickListener(this);
		// InitAds does nothing; the GetInstance call is what builds the singleton and runs
		// JoyAd.initAd with this Activity, so ads are set up before the first click.
		AdunionIns.GetInstance(this).InitAds();
	}

	@Override
	public void onClick(View v) {
		// For the interstitial buttons, each case passes its button id's own name as the ad point
		// string.
		switch (v.getId()) {
		case R.id.gamestart:
			AdunionIns.GetInstance(this).ShowAds("gamestart");
			break;
		case R.id.gameexit:
			AdunionIns.GetInstance(this).ShowAds("gameexit");
			break;
		case R.id.gamegift:
			AdunionIns.GetInstance(this).ShowAds("gamegift");
			break;
		case R.id.gamepause:
			AdunionIns.GetInstance(this).ShowAds("gamepause");
			break;
		case R.id.showbanner:
			// Mid-bottom differs from the wrapper's POS_LEFT_TOP default, so the first tap
			// initialises the banner at this position before showing it.
			AdunionIns.GetInstance(this).ShowBannerAd(
					JoyBannerAdPosition.POS_MID_BOTTOM);
			break;
		case R.id.closebanner:
			AdunionIns.GetInstance(this).CloseBannerAd();
			break;
		case R.id.gamemore:
			AdunionIns.GetInstance(this).ShowAds("gamemore");
			break;
		case R.id.gamescore:
			AdunionIns.GetInstance(this).ShowAds("gamescore");
			break;
		case R.id.showPrize:
			// Position 4 and dragable true go straight to JoyPrizeFrame.show; the callback only
			// logs the coin count it receives.
			AdunionIns.GetInstance(this).ShowPrize(4, new JoyPrizeCallback() {
				@Override
				public void addCoin(int coins) {
					Log.e(TAG, "coins:" + coins);
				}
			}, true);

			break;
		case R.id.closePrize:
			AdunionIns.GetInstance(this).ClosePrize();
			break;
		case R.id.gainCoins:
			// getProps gives 0 when no JoyAd exists, so 0 is treated as nothing gained and no
			// toast appears.
			int coins = AdunionIns.GetInstance(this).getProps("gaincoins");
			if (coins != 0) {
				Toast.makeText(this, "+" + coins + " COINS", Toast.LENGTH_LONG).show();
			}

			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// DestroyAd clears the singleton, so a recreated Main gets a new wrapper bound to itself
		// instead of this finished Activity.
		AdunionIns.GetInstance(this).DestroyAd();
	}

}
