/*
 * Application class extending the ad library's base, holding the ad unit keys the activities read.
 */
package com.sollanix.HistoryClean;

import com.menue.adlibs.admob.AdmobApplication;

public class AdcApplication extends AdmobApplication {
	public static final String adMobKey = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
	public static final String AdmobInterstitialKey = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
}
