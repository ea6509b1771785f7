/*
 * Robolectric tests of the Just In feed on MainActivity. They cover launch from the splash screen,
 * first-page order and date text, paging by scroll, refresh, dropping unsupported row types,
 * camera search, offline retry and the live TV stream. Helpers read the feed list and count its
 * rows only once loading has ended. They also queue a marker on AsyncTask's serial executor, so a
 * test can wait for a page's background part before the main thread applies it.
 */
package com.app.utvstars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.utvstars.MainActivity.JustinItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class JustInFeedTest extends Phone {

	/** The catalogue's tweets, pictures and videos, newest first: the feed's first page. */
	static final String[] FIRST_PAGE = { "1001", "3001", "2001", "1002", "2002", "2003", "3002",
			"1003", "3003", "2004", "1004", "2005" };

	static ListView feed(MainActivity main) {
		return (ListView) main.findViewById(R.id.ListViewId);
	}

	/** The rows the feed shows once its last load has finished. */
	static int rows(MainActivity main) {
		ListView list = feed(main);
		// Returns -1 while the list, its adapter or the progress dialog shows a load in progress.
		// A wait for a count therefore never matches a half-loaded feed, and ids returns an empty
		// list.
		return list == null || list.getAdapter() == null || main.progressDialog.isShowing() ? -1
				: list.getAdapter().getCount();
	}

	static List<String> ids(MainActivity main) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < rows(main); i++) {
			ids.add(((JustinItem) feed(main).getAdapter().getItem(i)).Id);
		}
		return ids;
	}

	static MainActivity openFeed() {
		MainActivity main = launch(MainActivity.class, new Intent());
		waitUntil("the first page", () -> rows(main) == 12);
		return main;
	}

	/** Waits, without running the main thread, until the feed's background task has run. */
	static void awaitTask() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs tasks one at a time in order, so this marker runs only after
		// every task queued before it, including the page load.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		// The one-minute limit turns a stuck load into a failure instead of a hung test.
		assertTrue(done.await(60, TimeUnit.SECONDS));
	}

	static void awaitPage(MainActivity main, int rows) throws InterruptedException {
		awaitTask();
		waitUntil(rows + " rows", () -> rows(main) == rows);
	}

	/** Tells the feed's own scroll listener that its last row is on screen. */
	static void scrollToEnd(MainActivity main) {
		ListView list = feed(main);
		AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
		int total = list.getAdapter().getCount();
		// Reports the last four rows as visible; for the first page that is first visible 8, 4
		// visible, 12 in total.
		listener.onScroll(list, total - 4, 4, total);
	}

	@Test
	public void theLauncherOpensSplashThenTheJustInFeedNewestFirst() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class,
				new Intent(Intent.ACTION_MAIN)).setup().get();
		// Peeks at the next started activity without consuming it, so follow can still pick it up.
		waitUntil("the splash screen's two seconds", () -> shadowOf(splash).peekNextStartedActivity() != null);
		assertTrue(splash.isFinishing());
		MainActivity main = follow(splash, MainActivity.class);
		waitUntil("the first page", () -> rows(main) == 12);

		assertEquals(java.util.Arrays.asList(FIRST_PAGE), ids(main));
		assertEquals("Just In", ((TextView) main.findViewById(R.id.justinTitle)).getText().toString());
		TextView date = (TextView) feed(main).getAdapter().getView(0, null, feed(main))
				.findViewById(R.id.tweet_item_data_text);
		// The tweet's backend time "2013-05-20 21:10:00" as the row shows it.
		assertEquals("20 May 2013, 09:10 PM", date.getText().toString());
		// The first page is fetched exactly once.
		assertEquals(1, requestsWith("justin_new.php", "RequestType=JustIn", "page=1"));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageAndAnEmptyPageEndsPaging() throws Exception {
		MainActivity main = openFeed();
		scrollToEnd(main);
		// Page 2 adds 8 rows, bringing the feed from 12 to 20.
		awaitPage(main, 20);
		assertEquals("3007", ids(main).get(19));

		scrollToEnd(main);
		// Page 3 is requested once and adds nothing, so the feed stays at 20 rows.
		waitUntil("page 3", () -> requestsWith("page=3") == 1 && rows(main) == 20);
		scrollToEnd(main);
		// Two more scrolls after the empty page must not request page 4; idle runs anything they
		// posted before the count is checked.
		scrollToEnd(main);
		idle();
		assertEquals(20, rows(main));
		assertEquals(0, requestsWith("page=4"));
	}

	@Test
	public void theListLaysOutWhileALaterPageOrARefreshLoads() throws Exception {
		MainActivity main = openFeed();
		scrollToEnd(main);
		// Waits only for the background part, then lays the list out before the main thread
		// applies the page. A list left unnotified of new rows would throw here.
		awaitTask();
		TextSearchTest.layOut(feed(main));
		waitUntil("page 2", () -> rows(main) == 20);

		// Refresh is requested while 20 rows are shown, so the second layout happens during the
		// refresh load.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
		TextSearchTest.layOut(feed(main));
		waitUntil("the refreshed rows", () -> rows(main) == 12);
		// Page 2 was requested only once, so the layouts started no extra load.
		assertEquals(1, requestsWith("page=2"));
	}

	@Test
	public void rowsOfATypeTheFeedDoesNotShowAreLeftOut() throws Exception {
		MainActivity main = openFeed();
		// A search answers rows in the feed's shape, a movie among them.
		main.new MainActivityFeedDownloadTask().execute("http://feeds.example/apps/V2/imageSearch.php"
				+ "?RequestType=TextSearch&SrcString=monsoon&SortBy=1&page=1");
		awaitTask();
		waitUntil("the search's rows", () -> rows(main) > 12);
		// Every kept row must also build its view without failing.
		for (int i = 0; i < rows(main); i++) {
			feed(main).getAdapter().getView(i, null, feed(main));
		}
		// Of the search's rows only these four are kept; the movie row is dropped.
		assertEquals(java.util.Arrays.asList("1001", "3001", "2003", "3005"), ids(main).subList(12, rows(main)));
	}

	@Test
	public void aCameraThatGivesItsPictureButNoFileStillSearchesIt() {
		MainActivity main = openFeed();
		main.findViewById(R.id.snapSearchLayout).performClick();
		Intent camera = shadowOf(main).getNextStartedActivity();
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra(
				"CustomCameraResultKey", "content://media/external/images/media/7"));
		assertEquals(SearchImage.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refreshLoadsTheFirstPageAgainWithoutRepeatingIt() {
		MainActivity main = openFeed();
		scrollToEnd(main);
		waitUntil("page 2", () -> rows(main) == 20);

		assertTrue(main.onOptionsItemSelected(new RoboMenuItem(R.id.refresh)));
		// A second page=1 request shows that refresh fetched from the start again.
		waitUntil("the refreshed feed", () -> requestsWith("page=1") == 2);
		waitUntil("the refreshed rows", () -> rows(main) == 12);
		// The refreshed list replaces the old 20 rows instead of adding a second copy of page 1.
		assertEquals(java.util.Arrays.asList(FIRST_PAGE), ids(main));

		scrollToEnd(main);
		// After the refresh, scrolling reaches 20 rows again, so paging continues from the new
		// first page.
		waitUntil("page 2 after the refresh", () -> rows(main) == 20);
	}

	@Test
	public void withoutNetworkTheFeedAsksToRetryAndLoadsOnceConnected() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the connection can be restored before Retry is tapped.
		android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);

		MainActivity main = launch(MainActivity.class, new Intent());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		// Nothing is requested while offline; the dialog appears instead.
		assertEquals(0, requestsWith("justin_new.php"));

		shadowOf(cm).setActiveNetworkInfo(connected);
		// The network is restored before the positive button is tapped, so the retry finds a
		// connection.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the feed after Retry", () -> rows(main) == 12);

		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity second = launch(MainActivity.class, new Intent());
		// The negative button ends the feed screen instead of retrying.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(second.isFinishing());
	}

	@Test
	public void liveTvPlaysTheAddressTheBackendGives() {
		MainActivity main = openFeed();
		main.findViewById(R.id.justin_livetv_icon_layout).performClick();
		LiveTVActivity live = follow(main, LiveTVActivity.class);
		VideoView video = (VideoView) live.findViewById(R.id.videoView1);
		waitUntil("the live stream", () -> shadowOf(video).getVideoURIString() != null);
		// The address points at the local backend's port, so the stream address comes from the
		// backend's answer.
		assertEquals("http://127.0.0.1:" + backend.port() + "/live/utvstars.m3u8",
				shadowOf(video).getVideoURIString());
	}
}
