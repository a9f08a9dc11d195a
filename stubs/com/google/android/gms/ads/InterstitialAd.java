/*
 * Stand-in for the ad SDK's InterstitialAd, which no registry here serves. The ad service is not
 * rebuilt: loadAd marks the ad loaded at once, and show() writes a log line in place of the ad
 * and clears it until the next loadAd.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

	private String adUnitId;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		Log.i("InterstitialAd", "interstitial shown: " + adUnitId);
		loaded = false;
	}
}
