package com.app.utvstars;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * A TabActivity's LocalActivityManager on the phone: Robolectric can't launch activities through
 * ActivityThread, so each tab's activity is built with Robolectric's controller and taken through
 * the states the real manager gives it (created with the host, resumed while its tab is shown).
 * With the nested shadows, which take the place of Robolectric's stand-ins for them, the TabHost
 * and TabActivity run their own code and show the tab's window as on a device. Test-side code:
 * {@code @Config(shadows = { LocalTabs.class, LocalTabs.Host.class, LocalTabs.Spec.class,
 * LocalTabs.Tabs.class })}.
 */
@Implements(LocalActivityManager.class)
public class LocalTabs {

	private final Map<String, ActivityController<? extends Activity>> tabs = new HashMap<>();
	private String current;
	private boolean resumed;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		ActivityController<? extends Activity> tab = tabs.get(id);
		if (current != null && !id.equals(current) && resumed) {
			tabs.get(current).pause();
		}
		current = id;
		if (tab == null) {
			tab = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).create().start().postCreate(null);
			tabs.put(id, tab);
		}
		if (resumed) {
			tab.resume();
		}
		return tab.get().getWindow();
	}

	@Implementation
	protected Activity getActivity(String id) {
		return tabs.containsKey(id) ? tabs.get(id).get() : null;
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return getActivity(current);
	}

	@Implementation
	protected String getCurrentId() {
		return current;
	}

	@Implementation
	protected void dispatchResume() {
		resumed = true;
		if (current != null) {
			tabs.get(current).resume();
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		resumed = false;
		if (current != null) {
			tabs.get(current).pause();
		}
	}

	@Implements(android.widget.TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(android.widget.TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(android.app.TabActivity.class)
	public static class Tabs extends ShadowActivity {
	}
}
