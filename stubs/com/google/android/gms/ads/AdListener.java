// Stand-in for the mobile ads SDK (not served with the support-library stack): the listener the
// app's ad classes hear from. No network is reached; see InterstitialAd and AdView.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}
}
