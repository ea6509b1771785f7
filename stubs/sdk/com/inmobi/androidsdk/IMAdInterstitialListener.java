/*
 * Of these callbacks, the stub interstitial only ever calls onAdRequestFailed.
 */
package com.inmobi.androidsdk;

/**
 * Stand-in for the InMobi SDK's interstitial callbacks, which are not served here.
 */
public interface IMAdInterstitialListener {

	void onAdRequestFailed(IMAdInterstitial adInterstitial, IMAdRequest.ErrorCode errorCode);

	void onAdRequestLoaded(IMAdInterstitial adInterstitial);

	void onDismissAdScreen(IMAdInterstitial adInterstitial);

	void onLeaveApplication(IMAdInterstitial adInterstitial);

	void onShowAdScreen(IMAdInterstitial adInterstitial);
}
