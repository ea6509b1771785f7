/*
 * The constructor ignores its activity and app id, and show does nothing, unlike InMobi, which
 * displays the loaded ad.
 */
package com.inmobi.androidsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the InMobi SDK's full-screen ad, which is not served here. It shows no ad: every
 * load reports onAdRequestFailed to the listener once the caller has set it.
 */
public class IMAdInterstitial {

	private IMAdInterstitialListener listener;

	public IMAdInterstitial(Activity activity, String appId) {
	}

	public void setIMAdInterstitialListener(IMAdInterstitialListener listener) {
		this.listener = listener;
	}

	public void loadNewAd(IMAdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onAdRequestFailed(IMAdInterstitial.this, IMAdRequest.ErrorCode.NO_FILL);
				}
			}
		});
	}

	public void show() {
	}
}
