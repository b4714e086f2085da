// Stand-in for the ad library com.menue.adlibs.admob (an ad service, not rebuilt here).
package com.menue.adlibs.admob;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * A banner that shows no ads: every call is accepted and does nothing.
 */
public class AdMob {
	public AdMob(Activity activity) {
	}

	public void set(String unitId) {
	}

	public void buildAd() {
	}

	public void start(LinearLayout layout) {
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
