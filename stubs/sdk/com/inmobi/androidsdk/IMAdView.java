/*
 * setIMAdRequest and loadNewAd's request are both ignored, and the failure is posted through the
 * view's own queue, not delivered during the call.
 */
package com.inmobi.androidsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the InMobi SDK's banner view, which is not served here. It shows no ad: every load
 * reports onAdRequestFailed to the listener once the caller has set it.
 */
public class IMAdView extends View {

	private IMAdListener listener;

	public IMAdView(Context context) {
		super(context);
	}

	public IMAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIMAdRequest(IMAdRequest request) {
	}

	public void setIMAdListener(IMAdListener listener) {
		this.listener = listener;
	}

	public void loadNewAd(IMAdRequest request) {
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onAdRequestFailed(IMAdView.this, IMAdRequest.ErrorCode.NO_FILL);
				}
			}
		});
	}
}
