/*
 * Stand-in for the Google Ads SDK (an ad service that can't be had here): a banner view that,
 * on loadAd, tells its listener that no ad came; once destroyed it reports nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View implements Ad {
	private AdListener listener;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		if (listener != null) {
			listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
		}
	}

	public void destroy() {
		listener = null;
	}
}
