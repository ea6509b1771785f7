/*
 * Checks how UTVStarsApplication.checkNetworkType ranks the active connection. Each case makes the
 * shadowed ConnectivityManager report one connected network and the shadowed TelephonyManager
 * report a mobile subtype. It then compares the returned step with the expected one.
 */
package com.app.utvstars;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkTypeTest {

	/**
	 * Both shadows are set before the call, because the result depends on the pair. connectionType
	 * picks Wi-Fi or mobile, and mobileType is the radio technology, which is reported even while
	 * Wi-Fi is active.
	 */
	private int typeOn(int connectionType, int mobileType) {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				connectionType, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(mobileType);
		return UTVStarsApplication.checkNetworkType();
	}

	@Test
	public void wifiIsFastEdgeAndGprsAreSlowerSteps() {
		// Wi-Fi gives 0 even with a GPRS subtype, so the subtype counts only on mobile. On mobile,
		// EDGE gives 1, GPRS gives 2, and LTE gives 0 like Wi-Fi.
		assertEquals(0, typeOn(ConnectivityManager.TYPE_WIFI, TelephonyManager.NETWORK_TYPE_GPRS));
		assertEquals(1, typeOn(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
		assertEquals(2, typeOn(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_GPRS));
		assertEquals(0, typeOn(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
	}

	@Test
	public void withNoActiveNetworkItIsZero() {
		Context context = RuntimeEnvironment.getApplication();
		// With no active network at all, the call must still return 0 rather than throw.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(0, UTVStarsApplication.checkNetworkType());
	}
}
