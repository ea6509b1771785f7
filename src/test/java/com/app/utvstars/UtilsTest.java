/*
 * Checks three helpers: Utils.encodeURIComponent against what JavaScript's encodeURIComponent
 * escapes or leaves, Utils.changeDataFormat on backend dates and on text it can't parse, and
 * Installation.id kept in memory and on disk.
 */
package com.app.utvstars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.app.utvstars.zutils.Installation;
import com.app.utvstars.zutils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

public class UtilsTest extends Phone {

	@Test
	public void encodeURIComponentEncodesAsJavaScriptDoes() {
		assertEquals("Monsoon%20Diaries%20%26%20more", Utils.encodeURIComponent("Monsoon Diaries & more"));
		assertEquals("http%3A%2F%2Fmedia.example%2Fa%3Fb%3D1", Utils.encodeURIComponent("http://media.example/a?b=1"));
		// Apart from letters and digits, these are the marks that JavaScript's encodeURIComponent
		// leaves unescaped.
		assertEquals("-_.!~*'()", Utils.encodeURIComponent("-_.!~*'()"));
		assertEquals("%C3%A9%2B", Utils.encodeURIComponent("é+"));
	}

	@Test
	public void changeDataFormatShowsTheBackendsDateReadablyAndKeepsWhatItCantRead() {
		assertEquals("20 May 2013, 02:30 PM", Utils.changeDataFormat("2013-05-20 14:30:00"));
		assertEquals("01 Jan 2013, 12:05 AM", Utils.changeDataFormat("2013-01-01 00:05:00"));
		assertEquals("yesterday", Utils.changeDataFormat("yesterday"));
	}

	@Test
	public void theInstallationIdStaysTheSameAcrossCallsAndRestarts() throws Exception {
		String id = Installation.id(RuntimeEnvironment.getApplication());
		assertEquals(36, id.length());
		assertEquals(id, Installation.id(RuntimeEnvironment.getApplication()));

		// Clearing the private static sID by reflection forces id to read again. The same id comes
		// back from the INSTALLATION file, and a new one appears only once that file is deleted.
		Field cached = Installation.class.getDeclaredField("sID");
		cached.setAccessible(true);
		cached.set(null, null);
		assertEquals(id, Installation.id(RuntimeEnvironment.getApplication()));

		RuntimeEnvironment.getApplication().getFileStreamPath("INSTALLATION").delete();
		cached.set(null, null);
		assertNotEquals(id, Installation.id(RuntimeEnvironment.getApplication()));
	}
}
