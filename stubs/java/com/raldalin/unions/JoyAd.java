/*
 * Stand-in for the ad union SDK: not the real SDK. showAd shows a plain dialog that names the ad
 * point; the ad switch, switch time and coins come from the app's settings file
 * assets/joyad/default.properties, read through PropertyUtil.
 */
package com.raldalin.unions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.raldalin.unions.util.PropertyUtil;

public class JoyAd {

	// Kept from the first initAd, so that a JoyAd made without an activity still reads the settings.
	private static Context sAppContext;

	private Activity mActivity;
	private AlertDialog mDialog;

	public void initAd(Activity activity) {
		mActivity = activity;
		sAppContext = activity.getApplicationContext();
	}

	public void showAd(String adpoint) {
		if (mActivity == null || !haveSupportAd()) {
			return;
		}
		if (mDialog != null) {
			mDialog.dismiss();
		}
		mDialog = new AlertDialog.Builder(mActivity)
				.setTitle("Ad")
				.setMessage("Stand-in ad: " + adpoint)
				.setPositiveButton("Close", null)
				.show();
	}

	public void resumeAd(Activity activity) {
		mActivity = activity;
	}

	public void destroyAd() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mActivity = null;
	}

	public boolean haveSupportAd() {
		return "true".equals(PropertyUtil.getProperty(sAppContext, "ad_switch", "false"));
	}

	public int getSwitchTime() {
		return Integer.parseInt(PropertyUtil.getProperty(sAppContext, "ad_switch_time", "0"));
	}

	public int getProps() {
		return Integer.parseInt(PropertyUtil.getProperty(sAppContext, "props_coins", "0"));
	}
}
