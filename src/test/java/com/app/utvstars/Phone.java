/*
 * Base class for the app's Robolectric tests. Before each test it starts BackendStub, empties its
 * request log and nulls the static singletons that hold a context, so nothing from an earlier
 * test's app survives. The static helpers then drive the app as a user would: they launch or
 * follow started activities, run work posted to the main looper, and poll until background work
 * shows up. requestsWith counts the logged backend requests, so tests can check which calls were
 * made.
 */
package com.app.utvstars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.app.utvstars.zutils.ConnectionDetector;
import com.app.utvstars.zutils.DatabaseHelper;
import com.app.utvstars.zutils.Installation;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stub.BackendStub;

/**
 * The phone the tests run the app on: Robolectric, with the backend stand-in behind the HTTP
 * proxy. Each test gets a fresh app, so the app's singletons that keep a context are dropped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Activity.class,
		RealTabs.NoSandbox.class })
public class Phone {

	protected BackendStub backend;

	@Before
	public void resetPhone() throws Exception {
		backend = BackendStub.start();
		// The log is emptied after start, so requestsWith counts only this test's requests.
		backend.requests.clear();
		ConnectionDetector.connectionDetector = null;
		// These private statics are reset by reflection. Renaming either field makes
		// getDeclaredField throw NoSuchFieldException, which fails every test in setup.
		clearStatic(DatabaseHelper.class, "mInstance");
		clearStatic(Installation.class, "sID");
	}

	// Passing null as the target to Field.set works only because the named fields are static.
	private static void clearStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Runs what the app posted to the main thread. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main thread until the condition holds, for background work that posts back. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		// Allows a 60 second limit. Each pass idles first, so the condition is read only after
		// posted work has run. The 20 ms sleep gives background threads time to post more work.
		// fail throws AssertionError, which ends the loop.
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, resume and visible, so its views exist
		// when this returns.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Follows the activity the screen started last, as the system would. */
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		// getNextStartedActivity consumes the intent, so each started screen can be followed only
		// once. The class-name check fails early if a different screen was started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started from " + from.getClass().getSimpleName(), intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return launch(type, intent);
	}

	/** The activity of the tab a TabActivity shows. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T shownTab(TabActivity screen) {
		// The tab's activity window is found inside the current tab view. Its first child's
		// context is that activity only when tabs really run in a LocalActivityManager, as the
		// RealTabs shadows arrange. A wrong T shows up as a ClassCastException at the caller.
		ViewGroup content = (ViewGroup) screen.getTabHost().getCurrentView()
				.findViewById(android.R.id.content);
		return (T) content.getChildAt(0).getContext();
	}

	/** How many requests the stand-in had whose path and query contain all the parts. */
	public int requestsWith(String... parts) {
		int n = 0;
		// Locks the list while walking it, because requests arrive from the app's background work.
		// Parts match by substring, so an empty parts array counts every request.
		synchronized (backend.requests) {
			for (String request : backend.requests) {
				boolean all = true;
				for (String part : parts) {
					all &= request.contains(part);
				}
				n += all ? 1 : 0;
			}
		}
		return n;
	}
}
