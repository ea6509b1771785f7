/*
 * ErrorCode holds only NO_FILL, the one failure the stub ad classes report.
 */
package com.inmobi.androidsdk;

/**
 * Stand-in for the InMobi SDK's ad request, which is not served here. It carries nothing.
 */
public class IMAdRequest {

	/** Why a stand-in ad load failed. */
	public enum ErrorCode {
		NO_FILL
	}
}
