/*
 * Stand-in for the ad union SDK's banner: not the real SDK. The banner is a plain view laid over
 * the activity's content at the given position; it fetches and shows no real ad.
 */
package com.raldalin.unions;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class JoyBannerAd {

	private TextView mBannerView;

	public void initBannerAd(Activity activity, JoyBannerAdPosition position) {
		destroyBannerAd();
		mBannerView = new TextView(activity);
		mBannerView.setText("Banner ad");
		mBannerView.setTextColor(Color.WHITE);
		mBannerView.setBackgroundColor(Color.rgb(0x1a, 0x4f, 0x8b));
		mBannerView.setPadding(24, 12, 24, 12);
		mBannerView.setVisibility(View.GONE);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, position.gravity);
		activity.addContentView(mBannerView, params);
	}

	public void showBannerAd() {
		if (mBannerView != null) {
			mBannerView.setVisibility(View.VISIBLE);
		}
	}

	public void closeBannerAd() {
		if (mBannerView != null) {
			mBannerView.setVisibility(View.GONE);
		}
	}

	public void destroyBannerAd() {
		if (mBannerView != null && mBannerView.getParent() != null) {
			((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
		}
		mBannerView = null;
	}
}
