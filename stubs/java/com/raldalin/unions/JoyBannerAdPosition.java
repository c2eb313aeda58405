/*
 * Stand-in for the ad union SDK's banner position: not the real SDK, only the positions this app
 * names, each with the gravity the stand-in banner is placed at.
 */
package com.raldalin.unions;

import android.view.Gravity;

public enum JoyBannerAdPosition {
	POS_LEFT_TOP(Gravity.LEFT | Gravity.TOP),
	POS_MID_BOTTOM(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

	final int gravity;

	JoyBannerAdPosition(int gravity) {
		this.gravity = gravity;
	}
}
