// Stand-in for the ad library com.menue.adlibs.admob (an ad service, not rebuilt here).
package com.menue.adlibs.admob;

import android.app.Application;

/**
 * Holds the app-wide interstitial.
 */
public class AdmobApplication extends Application {
	private AdMobInterstitial adMobInterstitial;

	public AdMobInterstitial getAdMobInterstitial() {
		return adMobInterstitial;
	}

	public void setAdMobInterstitial(AdMobInterstitial adMobInterstitial) {
		this.adMobInterstitial = adMobInterstitial;
	}
}
