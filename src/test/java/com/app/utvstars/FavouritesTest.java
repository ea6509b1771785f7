/*
 * Robolectric tests of favourites. Stars tapped in the feed, the Videos tab or the search results
 * write to the DatabaseHelper store. The Just 4 U screen's tabs list those favourites back by
 * kind, and their stars remove them. Each test checks both the list on screen and what the store
 * holds. In the seeded data, ids starting with 1 are tweets, 2 pictures, 3 videos and 4 movies.
 */
package com.app.utvstars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.app.utvstars.just4u.AllJust4UTabActivity;
import com.app.utvstars.just4u.Just4UActitvity;
import com.app.utvstars.just4u.MoviesJust4UTabActivity;
import com.app.utvstars.just4u.SpottedJust4UTabActivity;
import com.app.utvstars.just4u.VideosJust4UTabActivity;
import com.app.utvstars.movies.MoviesActivity.MovieItem;
import com.app.utvstars.spotted.SpottedActivity.SpottedItem;
import com.app.utvstars.videos.VideosActivity;
import com.app.utvstars.videos.VideosActivity.VideosItem;
import com.app.utvstars.zutils.DatabaseHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.List;

public class FavouritesTest extends Phone {

	static DatabaseHelper store() {
		// The tests both seed favourites and check them through this instance.
		return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Taps the Just 4 U icon on the Just In screen. */
	static Just4UActitvity openJust4U(MainActivity main) {
		main.findViewById(R.id.justin_just4U_icon_layout).performClick();
		return follow(main, Just4UActitvity.class);
	}

	/** Taps a Just 4 U tab button (0 for the All tab shown first) and waits for its n rows. */
	static ListView tab(Just4UActitvity just4u, int button, int n) {
		// The All tab is already showing when Just 4 U opens, so button 0 skips the click.
		if (button != 0) {
			just4u.findViewById(button).performClick();
		}
		// The current tab is a ListActivity hosted inside Just 4 U; its list is read after every
		// switch, because each tab has its own list.
		ListView list = ((ListActivity) shownTab(just4u)).getListView();
		// Polls the adapter's count, which changes as soon as rows are added. The null check
		// covers a tab whose adapter is not set yet.
		waitUntil(n + " favourites", () -> list.getAdapter() != null && list.getAdapter().getCount() == n);
		return list;
	}

	@Test
	public void aVideoStarredInTheVideosTabIsListedInJust4UsVideosTabAndItsStarRemovesIt() throws Exception {
		MainActivity main = JustInFeedTest.openFeed();
		main.findViewById(R.id.justin_videos_icon_layout).performClick();
		ListView videos = VideosTest.tabList(follow(main, VideosActivity.class), 5);
		// Position 1 of the Videos tab is video 3002, which the Just 4 U Videos tab must then
		// list.
		videos.getAdapter().getView(1, null, videos).findViewById(R.id.allvideos_layout_fav).performClick();

		Just4UActitvity just4u = openJust4U(main);
		assertTrue(shownTab(just4u) instanceof AllJust4UTabActivity);
		ListView list = tab(just4u, R.id.just4U_videos_layout, 1);
		assertTrue(shownTab(just4u) instanceof VideosJust4UTabActivity);
		assertEquals(Arrays.asList("3002"), TextSearchTest.ids(list));

		// Tapping the star of a listed favourite removes it: the row leaves the list at once and
		// the store becomes empty.
		list.getAdapter().getView(0, null, list).findViewById(R.id.just4u_video_addFav).performClick();
		assertEquals(0, list.getCount());
		assertTrue(store().getAllVideoItems().isEmpty());
	}

	@Test
	public void eachTabListsOnlyItsKindAndAllListsAllFour() throws Exception {
		// The store is filled directly before Just 4 U starts, so these favourites come from the
		// store alone, without a feed load.
		store().addSpottedItem(new SpottedItem("Tweet", "", "UTV Stars", "", "1001", "", true, "335012345678901248"));
		store().addSpottedItem(new SpottedItem("TweetPic", "", "", "", "2001", "", true, ""));
		store().addVideoItem(new VideosItem("", "", "", "", "", "", "", "", "3001", "", 0, true));
		// Only Id is set; every other field of the movie keeps its default value.
		MovieItem movie = new MovieItem();
		movie.Id = "4001";
		store().addMovieItem(movie);
		Just4UActitvity just4u = launch(Just4UActitvity.class, new Intent());

		// The row count waited for also checks the contents: All shows all 4, and each kind tab
		// shows only its own rows.
		assertEquals(Arrays.asList("1001", "2001", "3001", "4001"), TextSearchTest.ids(tab(just4u, 0, 4)));
		assertEquals(Arrays.asList("1001", "2001"),
				TextSearchTest.ids(tab(just4u, R.id.just4U_spotted_layout, 2)));
		assertTrue(shownTab(just4u) instanceof SpottedJust4UTabActivity);
		assertEquals(Arrays.asList("3001"), TextSearchTest.ids(tab(just4u, R.id.just4U_videos_layout, 1)));
		assertEquals(Arrays.asList("4001"), TextSearchTest.ids(tab(just4u, R.id.just4U_movies_layout, 1)));
		assertTrue(shownTab(just4u) instanceof MoviesJust4UTabActivity);
	}

	@Test
	public void aTweetFavouriteOpensTheTweetDetailWithItsTweetId() {
		MainActivity main = JustInFeedTest.openFeed();
		ListView feed = JustInFeedTest.feed(main);
		// Row 0 is tweet 1001, whose retweet address carries tweet id 335012345678901248; the
		// detail intent must receive the same id.
		feed.getAdapter().getView(0, null, feed).findViewById(R.id.tweet_item_addFav).performClick();

		Just4UActitvity just4u = openJust4U(main);
		ListView all = tab(just4u, 0, 1);
		all.getAdapter().getView(0, null, all).performClick();
		// The ListView's context is the hosting tab activity, so the started detail screen is
		// looked up on that activity, not on just4u.
		Intent detail = shadowOf((Activity) all.getContext()).getNextStartedActivity();
		assertEquals(TwitterDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("335012345678901248", detail.getStringExtra("TwitterDetailId"));
	}

	@Test
	public void anItemStarredEarlierIsRemovedByItsStarAfterTheListReloads() {
		ListView feed = JustInFeedTest.feed(JustInFeedTest.openFeed());
		// Row 0 is a tweet and row 1 a video (1001 and 3001 in FIRST_PAGE), which is why their
		// star views have different ids.
		feed.getAdapter().getView(0, null, feed).findViewById(R.id.tweet_item_addFav).performClick();
		feed.getAdapter().getView(1, null, feed).findViewById(R.id.tweet_video_addFav).performClick();
		assertEquals(1, store().getAllSpottedItems().size());
		assertEquals(1, store().getAllVideoItems().size());

		// A second launch builds new row objects from the backend. Removing the favourites
		// therefore shows that the star recognises a stored item, not just an object that was
		// tapped earlier.
		ListView reloaded = JustInFeedTest.feed(JustInFeedTest.openFeed());
		reloaded.getAdapter().getView(0, null, reloaded).findViewById(R.id.tweet_item_addFav).performClick();
		reloaded.getAdapter().getView(1, null, reloaded).findViewById(R.id.tweet_video_addFav).performClick();
		assertTrue(store().getAllSpottedItems().isEmpty());
		assertTrue(store().getAllVideoItems().isEmpty());
	}

	@Test
	public void aMovieStarredInTheSearchResultsIsStoredWithItsPosterAndAfterTheSearchReloadsItsStarRemovesIt()
			throws Exception {
		JustinSearchActivity results = TextSearchTest.search("monsoon");
		ListView all = TextSearchTest.shown(results, R.id.justin_all_search_listview);
		// In the All results for "monsoon", index 3 is movie 4001.
		assertEquals("4001", TextSearchTest.ids(all).get(3));
		all.getAdapter().getView(3, null, all).findViewById(R.id.allmovies_layout_fav).performClick();
		List<MovieItem> stored = store().getAllMovieItems();
		assertEquals(1, stored.size());
		assertEquals("4001", stored.get(0).Id);
		assertEquals("Monsoon Diaries", stored.get(0).Title);
		// The stored banner must equal the row's ThumbImage, so the poster is saved together with
		// the favourite.
		assertEquals(((AllJustinSearchActivity.JustinItem) all.getAdapter().getItem(3)).ThumbImage,
				stored.get(0).banner);

		// Kept so the reloaded row can be told apart from the old one. The wait ends only when
		// position 3 holds a new object, so the next tap acts on the reloaded data.
		Object before = all.getAdapter().getItem(3);
		TextSearchTest.type((EditText) results.findViewById(R.id.editText_search), "monsoon");
		waitUntil("the search again", () -> all.getAdapter().getCount() == 5 && all.getAdapter().getItem(3) != before);
		all.getAdapter().getView(3, null, all).findViewById(R.id.allmovies_layout_fav).performClick();
		assertTrue(store().getAllMovieItems().isEmpty());

		// The removal above left the store empty, so this tap adds the first Movies row, and
		// get(0) is that row.
		results.findViewById(R.id.justin_search_results_movies_layout).performClick();
		ListView movies = TextSearchTest.shown(results, R.id.movie_search_listview);
		movies.getAdapter().getView(0, null, movies).findViewById(R.id.allmovies_layout_fav).performClick();
		assertEquals(((MovieItem) movies.getAdapter().getItem(0)).ThumbImage,
				store().getAllMovieItems().get(0).banner);
	}

	/** Stores a picture, a video and a movie favourite whose ids end in n. */
	static void storeOneOfEach(int n) {
		// n is appended as text: n = 1 gives 2001, 3001 and 4001, and n = 2 gives 2002, 3002 and
		// 4002.
		store().addSpottedItem(new SpottedItem("TweetPic", "", "", "", "200" + n, "", true, ""));
		store().addVideoItem(new VideosItem("", "", "", "", "", "", "", "", "300" + n, "", 0, true));
		MovieItem movie = new MovieItem();
		movie.Id = "400" + n;
		store().addMovieItem(movie);
	}

	@Test
	public void eachTabComingBackListsWhatWasStoredMeanwhileWithoutAFrameSeeingTheLoadFirst() {
		// Each load's background part is done by the time the tab is shown; its rows come after.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// All comes last, so it reloads after each kind tab has shown the new rows.
		int[] buttons = { R.id.just4U_spotted_layout, R.id.just4U_videos_layout,
				R.id.just4U_movies_layout, R.id.just4U_all_layout };
		Just4UActitvity just4u = launch(Just4UActitvity.class, new Intent());
		for (int n = 1; n <= 2; n++) {
			storeOneOfEach(n);
			for (int button : buttons) {
				just4u.findViewById(button).performClick();
				ListView list = ((ListActivity) shownTab(just4u)).getListView();
				// If a load had filled the adapter without notifying the list, this layout would
				// throw IllegalStateException.
				list.layout(0, 0, 480, 800); // checks its rows against those it was told of
				idle();
				// After round n each kind holds n favourites, so a kind tab shows n rows and All
				// shows 3n, for example 6 in round two.
				assertEquals(button == R.id.just4U_all_layout ? 3 * n : n, list.getCount());
			}
		}
	}

	@Test
	public void theSpottedTabShowsTheNoFavouritesPictureOnlyWhileItListsNone() {
		Just4UActitvity just4u = launch(Just4UActitvity.class, new Intent());
		just4u.findViewById(R.id.just4U_spotted_layout).performClick();
		// Looked up only once and checked again later, so the test depends on the Spotted tab
		// keeping the same view across tab switches.
		View none = shownTab(just4u).findViewById(R.id.no_data_image);
		waitUntil("the no favourites picture", () -> none.getVisibility() == View.VISIBLE);

		store().addSpottedItem(new SpottedItem("TweetPic", "", "", "", "2001", "", true, ""));
		// Switching to All and back makes the Spotted tab reload and pick up the picture that was
		// stored directly.
		ListView all = tab(just4u, R.id.just4U_all_layout, 1);
		ListView spotted = tab(just4u, R.id.just4U_spotted_layout, 1);
		assertEquals(View.GONE, none.getVisibility());

		tab(just4u, R.id.just4U_all_layout, 1);
		// Removes the only favourite from the All tab, after which Spotted must show the picture
		// again and an empty list.
		all.getAdapter().getView(0, null, all).findViewById(R.id.just4u_spotted_addFav).performClick();
		just4u.findViewById(R.id.just4U_spotted_layout).performClick();
		waitUntil("the no favourites picture again", () -> none.getVisibility() == View.VISIBLE);
		assertEquals(0, spotted.getCount());
	}
}
