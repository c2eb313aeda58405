/*
 * Wraps one JoyAd helper, one JoyBannerAd and the JoyPrizeFrame behind a process-wide singleton
 * tied to the Activity that first asks for it. GetInstance builds the singleton, which initialises
 * JoyAd with that Activity. The show, close and resume calls then forward to these SDK objects.
 * DestroyAd tears them all down and clears the singleton, so the next GetInstance starts over.
 */
package com.raldalin.core;

import android.app.Activity;

import com.zennoza.promote.prize.JoyPrizeCallback;
import com.zennoza.promote.prize.JoyPrizeFrame;
import com.raldalin.unions.JoyAd;
import com.raldalin.unions.JoyBannerAd;
import com.raldalin.unions.JoyBannerAdPosition;

public class AdunionIns {


	/**
	 * Static, so it outlives any single Activity until DestroyAd sets it back to null.
	 */
	private static AdunionIns	instance = null;
	private Activity			mAdAct = null;
	
	private boolean 			mIsBannerInited = false;
	private JoyBannerAd 		mBanner = null;
	private boolean 			mIsAdInit = false;
	/**
	 * ShowBannerAd compares each requested position with this value to decide whether the banner
	 * must be initialised again; DestroyAd resets it to the same default.
	 */
	private JoyBannerAdPosition mShowPosition = JoyBannerAdPosition.POS_LEFT_TOP;
	private boolean 			mInitBanner = false;	
	
	/**
	 * joyAd is still null here because its field has no initializer, so each new instance makes a
	 * fresh JoyAd and calls initAd once.
	 */
	private AdunionIns(Activity act){	
		if(mIsAdInit == true) return;
		mIsAdInit = true;
		if(joyAd == null)
			joyAd = new JoyAd();
		mAdAct = act;
		joyAd.initAd(mAdAct);
		if(mBanner == null)
			mBanner = new JoyBannerAd();
	}

	/**
	 * act is used only when no instance exists; later calls return the existing instance tied to
	 * the first Activity, even if a different one is passed.
	 */
	public static AdunionIns GetInstance(Activity act){
		if (instance == null){
			instance = new AdunionIns(act);
		}		
		return instance;
	}

	
	public void InitAds(){

	}

	


	
	/**
	 * A position change sets mInitBanner so the UI-thread task initialises the banner again.
	 * Example: a first call with POS_MID_BOTTOM differs from the POS_LEFT_TOP default, and the
	 * banner is not yet inited, so initBannerAd runs; a second call with POS_MID_BOTTOM only shows
	 * the banner.
	 */
	public void ShowBannerAd(JoyBannerAdPosition pos){
		if(mShowPosition.equals(pos) == false){
			mInitBanner = true;
		}
		mShowPosition = pos;
		// Setup and display touch views, so they are posted to the UI thread; mShowPosition is
		// read when the task runs, so a later call may change it first.
		mAdAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(!mIsBannerInited || mInitBanner == true){
					mBanner.initBannerAd(mAdAct, mShowPosition);
					mIsBannerInited = true;
					mInitBanner = false;
				}
				if (mBanner != null && instance != null){
					mBanner.showBannerAd();
				}		
			}
		});		
	}
	
	
    public void ShowPrize(int position, final JoyPrizeCallback callback, boolean dragable){
    	JoyPrizeFrame.getInstance(mAdAct).show(position, callback, dragable);
	}
	
	public void ClosePrize(){
		JoyPrizeFrame.getInstance(mAdAct).destroy();	
	}
	
	
	
	public void CloseBannerAd(){
		if (mBanner != null && instance != null){
			mBanner.closeBannerAd();
		}
	}
	
	private JoyAd joyAd;
	/**
	 * 展示广告
	 * @param adpoint
	 *            广告点位(gamestart/gameexit/gamegift/gamepause/gamescore/gamemore)
	 */
	public void ShowAds(String adpoint){
		if (instance != null) {
			if (joyAd != null) {
				joyAd.showAd(adpoint);
			}
		}
	}


	public void ResumeAd(){
		if (instance != null) {
			if (joyAd != null) {
				joyAd.resumeAd(mAdAct);
			}
		}
	}
	
	public void DestroyAd(){
		if (instance != null) {
			if (joyAd != null) {
				joyAd.destroyAd();
			}
		}

		if (instance != null) {
			if (mBanner != null) {
				mBanner.destroyBannerAd();
			}
		}

		// Uses mAdAct before it is nulled below, so this call must stay ahead of the reset.
		JoyPrizeFrame.getInstance(mAdAct).destroy();

		// With the static instance cleared, the next GetInstance constructs a new wrapper and
		// calls initAd again.
		instance = null;
		mAdAct = null;
		mIsBannerInited = false;
		mShowPosition = JoyBannerAdPosition.POS_LEFT_TOP;
		mBanner = null;
        joyAd = null;
		mIsAdInit = false;
	}

	/**
	 * 获取广告可用开关
	 */
	public boolean haveSupportAd(){
        // joyAd is null only after DestroyAd; in that case a new JoyAd is created here without
        // initAd.
        if(joyAd == null)
            joyAd = new JoyAd();
	    return joyAd.haveSupportAd();
	}

	public int getSwitchTime(){
        // Same lazy creation as in haveSupportAd, also without initAd.
        if(joyAd == null)
            joyAd = new JoyAd();
        return joyAd.getSwitchTime();
	}

    public int getProps(String key) {
        // key must be non-null. Only the exact key "gaincoins" returns props, and only while
        // joyAd exists; anything else gives 0.
        if(key.equals("gaincoins") && joyAd != null){
            return joyAd.getProps();
        }
		return 0;
    }
}
