/*
 * Tests the Spotted screen reached from the Just In feed. SpottedActivity hosts the All, UTV Stars
 * and Celebs tabs, each an AllTabActivity that loads pages from spotted_new.php with its own
 * SortBy. The tests also cover favourites storage, the picture viewer, paging, the camera fallback
 * and the tweet link. The helpers read rows from the tab's list adapter and poll until a page
 * arrives, because pages load in background work.
 */
package com.app.utvstars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.utvstars.just4u.Just4UActitvity;
import com.app.utvstars.spotted.AllTabActivity;
import com.app.utvstars.spotted.CelebTabActivity;
import com.app.utvstars.spotted.SpottedActivity;
import com.app.utvstars.spotted.SpottedActivity.SpottedItem;
import com.app.utvstars.spotted.UTVStarsTabActivity;
import com.app.utvstars.spotted.ViewPagerActivity;
import com.app.utvstars.zutils.DatabaseHelper;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpottedTest extends Phone {

	static SpottedActivity openSpotted() {
		MainActivity main = JustInFeedTest.openFeed();
		main.findViewById(R.id.justin_spotted_icon_layout).performClick();
		return follow(main, SpottedActivity.class);
	}

	/** The activity of the tab shown (SpottedActivity runs its tabs in a manager of its own). */
	static AllTabActivity shownTab(SpottedActivity spotted) {
		// Takes the context of android.R.id.list inside the current tab view, which is the tab's
		// activity. The cast fails if the tab holds some other activity.
		return (AllTabActivity) spotted.getTabHost().getCurrentView().findViewById(android.R.id.list)
				.getContext();
	}

	/** Taps a tab button and waits for the tab's first page. */
	static AllTabActivity openTab(SpottedActivity spotted, int button, int rows) {
		spotted.findViewById(button).performClick();
		AllTabActivity tab = shownTab(spotted);
		// Waits for an exact row count, so the caller must know the size of the tab's first page.
		waitUntil("the tab's first page", () -> ids(tab).size() == rows);
		return tab;
	}

	static List<String> ids(AllTabActivity tab) {
		List<String> ids = new ArrayList<String>();
		// The adapter can be null before the first page arrives; ids then returns an empty list.
		for (int i = 0; tab.getListAdapter() != null && i < tab.getListAdapter().getCount(); i++) {
			ids.add(((SpottedItem) tab.getListAdapter().getItem(i)).Id);
		}
		return ids;
	}

	@Test
	public void theSpottedIconOpensTheAllTabWithTheCataloguesPicturesNewestFirst() {
		SpottedActivity spotted = openSpotted();
		AllTabActivity all = shownTab(spotted);
		waitUntil("the first page", () -> ids(all).size() == 5);

		assertEquals(AllTabActivity.class, all.getClass());
		// The All tab asks for SortBy=1, and its first page holds five pictures.
		assertEquals(Arrays.asList("2001", "2002", "2003", "2004", "2005"), ids(all));
		ListView list = all.getListView();
		TextView date = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.allspotted_date);
		// The first row's date is shown as day, month name, year and a 12-hour time.
		assertEquals("20 May 2013, 12:00 PM", date.getText().toString());
		assertEquals(1, requestsWith("spotted_new.php", "RequestType=Spotted", "SortBy=1", "page=1"));
	}

	@Test
	public void eachTabAsksForItsOwnSortByAndShowsOnlyItsGroup() {
		SpottedActivity spotted = openSpotted();
		// The UTV Stars tab asks for SortBy=2 and shows ids 2001, 2003, 2005 and 2007. The Celebs
		// tab below asks for SortBy=3 and shows the even ids.
		AllTabActivity utv = openTab(spotted, R.id.btn_spottedUtvstars, 4);
		assertEquals(UTVStarsTabActivity.class, utv.getClass());
		assertEquals(Arrays.asList("2001", "2003", "2005", "2007"), ids(utv));
		assertEquals(1, requestsWith("spotted_new.php", "SortBy=2", "page=1"));

		AllTabActivity celebs = openTab(spotted, R.id.btn_spottedCelebs, 4);
		assertEquals(CelebTabActivity.class, celebs.getClass());
		assertEquals(Arrays.asList("2002", "2004", "2006", "2008"), ids(celebs));
		assertEquals(1, requestsWith("spotted_new.php", "SortBy=3", "page=1"));
	}

	@Test
	public void aRowOpensThePictureViewerAtThatPictureInItsTabsList() {
		SpottedActivity spotted = openSpotted();
		int[] buttons = { R.id.btn_spottedAll, R.id.btn_spottedUtvstars, R.id.btn_spottedCelebs };
		String[] keys = { "All_Position", "UTVStars_Position", "Celeb_Position" };
		String[] thirdPictures = { "2003", "2005", "2006" };
		for (int t = 0; t < 3; t++) {
			// The All tab's first page has 5 rows and the other two tabs have 4.
			AllTabActivity tab = openTab(spotted, buttons[t], t == 0 ? 5 : 4);
			ListView list = tab.getListView();
			// Clicks position 2, the third row. The viewer must get "2" as a string under the
			// tab's own key, and that tab's static list must hold the same picture at index 2,
			// since the viewer indexes into it.
			list.performItemClick(null, 2, 2);
			Intent viewer = shadowOf(tab).getNextStartedActivity();
			assertEquals(ViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
			assertEquals("2", viewer.getStringExtra(keys[t]));
			List<SpottedItem> pictures = t == 0 ? AllTabActivity.allSpottedItems
					: t == 1 ? UTVStarsTabActivity.utvStarsSpottedItems : CelebTabActivity.celebItemsList;
			assertEquals(thirdPictures[t], pictures.get(2).Id);
		}
	}

	@Test
	public void theStarStoresThePictureAsAFavouriteAndRemovesIt() {
		AllTabActivity all = shownTab(openSpotted());
		waitUntil("the first page", () -> ids(all).size() == 5);
		ListView list = all.getListView();
		View star = list.getAdapter().getView(1, null, list).findViewById(R.id.allspotted_addFav);

		// The first tap stores the row's item in DatabaseHelper with its id, type and URL. The
		// second tap on the same star removes it again, so the star toggles.
		star.performClick();
		List<SpottedItem> stored = DatabaseHelper.getInstance(all).getAllSpottedItems();
		assertEquals(1, stored.size());
		assertEquals("2002", stored.get(0).Id);
		assertEquals("TweetPic", stored.get(0).type);
		assertEquals("http://images.example/stub/spotted2.png", stored.get(0).URL);

		star.performClick();
		assertTrue(DatabaseHelper.getInstance(all).getAllSpottedItems().isEmpty());
	}

	@Test
	public void scrollingToTheEndLoadsPage2AndAnEmptyPageEndsPaging() {
		AllTabActivity all = shownTab(openSpotted());
		waitUntil("the first page", () -> ids(all).size() == 5);
		scrollToEnd(all);
		// Page 2 adds three rows, taking the total from 5 to 8.
		waitUntil("page 2", () -> ids(all).size() == 8);
		assertEquals(Arrays.asList("2006", "2007", "2008"), ids(all).subList(5, 8));

		scrollToEnd(all);
		// The page 3 request is made exactly once and adds nothing. Another scroll after it sends
		// no page=4 request and the row count stays at 8, so an empty page stops paging.
		waitUntil("page 3", () -> requestsWith("spotted_new.php", "SortBy=1", "page=3") == 1);
		idle();
		scrollToEnd(all);
		idle();
		assertEquals(8, ids(all).size());
		assertEquals(0, requestsWith("spotted_new.php", "page=4"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aCameraResultWithNoPathIsSearchedWithTheBitmapItFallsBackTo() {
		Activity spotted = openSpotted();
		spotted.findViewById(R.id.snapSearchLayout).performClick();
		Intent camera = shadowOf(spotted).getNextStartedActivity();
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		// An empty path together with a "data" Bitmap extra makes SpottedActivity fall back to the
		// bitmap.
		shadowOf(spotted).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("CustomCameraResultKey", "").putExtra("data", photo));

		assertEquals(SearchImage.class.getName(),
				shadowOf(spotted).getNextStartedActivity().getComponent().getClassName());
		// The grayscale bitmap has the source's width and height swapped. For example, a 64 by 48
		// source gives a 48 by 64 grayscale bitmap.
		assertEquals(SpottedActivity.sourceBitmap.getHeight(), SpottedActivity.grayScaleBitmap.getWidth());
		assertEquals(SpottedActivity.sourceBitmap.getWidth(), SpottedActivity.grayScaleBitmap.getHeight());
	}

	@Test
	public void theTweetOfAPictureWhoseTitleHoldsAnAmpersandAndAHashCarriesItWhole() {
		// Stores the favourite directly in the database, then opens it through Just4UActitvity's
		// spotted tab, which has one row.
		FavouritesTest.store().addSpottedItem(new SpottedItem("TweetPic", "http://images.example/stub/spotted1.png",
				"Kavya & Arjun #Goa", "", "2001", "", true, ""));
		ListView list = FavouritesTest.tab(launch(Just4UActitvity.class, new Intent()), R.id.just4U_spotted_layout, 1);
		list.getAdapter().getView(0, null, list).performClick();
		ViewPagerActivity viewer = follow((Activity) list.getContext(), ViewPagerActivity.class);

		viewer.findViewById(R.id.twitter_layout).performClick();
		Uri tweet = Uri.parse(shadowOf(viewer).getNextStartedActivity().getStringExtra("url"));
		// Uri decodes the text parameter, so & and # survive whole only if the app percent-encoded
		// them when building the link.
		assertEquals(" @Kavya & Arjun #Goa:I am viewing Kavya & Arjun #Goa", tweet.getQueryParameter("text"));
		assertEquals("http://images.example/stub/spotted1.png", tweet.getQueryParameter("url"));
	}

	/** Tells the tab's own scroll listener that its last row is on screen. */
	static void scrollToEnd(AllTabActivity tab) {
		ListView list = tab.getListView();
		AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
		int total = list.getAdapter().getCount();
		// Calls the listener with the first visible row at total − 3 and 3 rows visible, so first
		// + visible equals total. With 8 rows this passes (5, 3, 8).
		listener.onScroll(list, total - 3, 3, total);
	}
}
