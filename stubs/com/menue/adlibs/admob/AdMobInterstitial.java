// Stand-in for the ad library com.menue.adlibs.admob (an ad service, not rebuilt here).
package com.menue.adlibs.admob;

import android.content.Context;

/**
 * An interstitial with no ad service behind it: show() reports that no ad could be shown.
 */
public class AdMobInterstitial {
	public interface OnLoadCallback {
		void onLoading();

		void onLoaded();

		void onFail();
	}

	public AdMobInterstitial(Context context, String unitId) {
	}

	public AdMobInterstitial load() {
		return this;
	}

	public void show(OnLoadCallback callback) {
		callback.onFail();
	}
}
