/*
 * Apart from NoSandbox, these shadow classes declare no @Implementation methods. That leaves the
 * real framework code running for TabHost, TabSpec and TabActivity, replacing Robolectric's faked
 * versions.
 */
package com.app.utvstars;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows fake TabHost, its TabSpec and TabActivity.getTabHost(), so tabs never
 * start their activities. Phone's @Config(shadows) lists all four, which put the real classes
 * back: a TabActivity's tabs then run in its LocalActivityManager as on a phone.
 */
public class RealTabs {

	/**
	 * Extends ShadowViewGroup, so the view-group shadowing that other layouts get still applies to
	 * TabHost.
	 */
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(TabActivity.class)
	public static class Activity extends ShadowActivityGroup {
	}

	/**
	 * ActivityThread asks this about every activity it starts itself (a tab's) and needs the
	 * system context Robolectric leaves null; no app activity is an SDK sandbox one.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
			isInAndroidSdk = false)
	public static class NoSandbox {

		/**
		 * Always answers false, so every activity that ActivityThread starts for a tab takes the
		 * ordinary launch path without touching the null system context.
		 */
		@Implementation
		public static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
