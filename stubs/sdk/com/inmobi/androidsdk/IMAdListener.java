/*
 * The stub IMAdView only ever calls onAdRequestFailed.
 */
package com.inmobi.androidsdk;

/**
 * Stand-in for the InMobi SDK's banner callbacks, which are not served here.
 */
public interface IMAdListener {

	void onAdRequestCompleted(IMAdView adView);

	void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode errorCode);

	void onDismissAdScreen(IMAdView adView);

	void onLeaveApplication(IMAdView adView);

	void onShowAdScreen(IMAdView adView);
}
