package com.app.utvstars;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

/**
 * Robolectric fakes TabHost and TabActivity, so no tab's activity is ever started. These empty
 * shadows (name them in the test class's @Config(shadows = ...)) let the framework's own TabHost,
 * TabActivity and LocalActivityManager run, so each tab's activity starts inside its screen as on
 * a phone; call {@link #allowLocalActivities()} before the screen starts.
 */
public class RealTabs {

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends Group {
	}

	/**
	 * ActivityThread.startActivityNow, which LocalActivityManager uses, asks the package manager
	 * about the SDK sandbox when the sandbox's activity flag is on, which Robolectric's package
	 * manager can't answer: the flag is turned off.
	 */
	public static void allowLocalActivities() throws Exception {
		Field field = com.android.sdksandbox.flags.Flags.class.getDeclaredField("FEATURE_FLAGS");
		field.setAccessible(true);
		Object flags = field.get(null);
		if (Proxy.isProxyClass(flags.getClass())) {
			return;
		}
		field.set(null, Proxy.newProxyInstance(flags.getClass().getClassLoader(),
				new Class<?>[] { com.android.sdksandbox.flags.FeatureFlags.class },
				(proxy, method, args) -> method.getName().equals("sandboxActivitySdkBasedContext") ? Boolean.FALSE
						: method.invoke(flags, args)));
	}
}
