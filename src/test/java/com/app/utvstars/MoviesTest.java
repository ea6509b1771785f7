/*
 * Robolectric tests of the Movies screen: its New, Popular, Top Rated and Other tabs, movie
 * details and clips, movie search results, and the camera search from both. Tabs are hosted by the
 * screen's LocalActivityManager, so tab() clicks a button, idles and casts the current activity.
 * loadedList waits for a first page of 15 rows. networkDown makes requests fail until
 * BackendStub.start is called again. Several tests override the AsyncTask executor to control when
 * a page's background part runs relative to layout.
 */
package com.app.utvstars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.utvstars.movies.MovieDetailsActivity;
import com.app.utvstars.movies.MovieSearchActivity;
import com.app.utvstars.movies.MoviesActivity;
import com.app.utvstars.movies.MoviesActivity.MovieItem;
import com.app.utvstars.movies.PopularMoviesTabActivity;
import com.app.utvstars.movies.TopRatedMoviesTabActivity;
import com.app.utvstars.zutils.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.BackendStub;

public class MoviesTest extends Phone {

	/** The catalogue's 18 movies, newest first. */
	static final List<String> NEWEST = Arrays.asList("4001", "4009", "4002", "4014", "4003", "4010",
			"4015", "4004", "4005", "4011", "4006", "4016", "4012", "4017", "4007", "4013", "4008", "4018");

	/** The tab showing after a tap on one of the Movies screen's own tab buttons. */
	static <T extends Activity> T tab(MoviesActivity movies, int button, Class<T> type) {
		movies.findViewById(button).performClick();
		idle();
		// The cast fails if the button shows a tab of a different type.
		return type.cast(movies.getLocalActivityManager().getCurrentActivity());
	}

	static List<String> ids(List<MovieItem> movies) {
		List<String> ids = new ArrayList<String>();
		for (MovieItem movie : movies) {
			ids.add(movie.Id);
		}
		return ids;
	}

	static List<String> listIds(ListView list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids.add(((MovieItem) list.getAdapter().getItem(i)).Id);
		}
		return ids;
	}

	static ListView loadedList(Activity tab) {
		ListView list = ((ListActivity) tab).getListView();
		waitUntil("the first page of " + tab.getClass().getSimpleName(),
				() -> list.getAdapter() != null && list.getAdapter().getCount() == 15);
		return list;
	}

	/** Chooses a language in the Other tab's dialog and confirms it. */
	static void chooseLanguage(OtherMoviesTabActivity other, int index) {
		// levelDialog is read from the tab's field, so the wait lasts until the tab has built and
		// shown its dialog.
		waitUntil("the language dialog", () -> other.levelDialog != null && other.levelDialog.isShowing());
		AlertDialog dialog = other.levelDialog;
		// A negative index leaves the current choice as it is and only confirms it.
		if (index >= 0) {
			// Index 2 is Tamil in the list All, Hindi, Tamil, Telugu.
			dialog.getListView().performItemClick(null, index, index);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Scrolls to the list's end with the page task's background part run at once, then lays the
	 * list out before the main thread runs the task's result: a list whose rows changed before it
	 * was told throws then.
	 */
	static void layOutBeforePage2Posts(ListView list) {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		TextSearchTest.scrollToEnd(list);
		// Laying out one pixel taller forces a new layout pass. idle then delivers the page
		// result, and resetting the executor brings back background threads for later steps.
		list.layout(0, 0, list.getWidth(), list.getHeight() + 1);
		idle();
		ShadowPausedAsyncTask.overrideExecutor(null);
	}

	/** The network drops: every request fails until the stand-in is reached again. */
	static void networkDown() {
		// The property is process-wide, so it affects every later request in the test.
		System.setProperty("http.proxyPort", "1");
	}

	static MovieSearchActivity searchThe() {
		MovieSearchActivity search = launch(MovieSearchActivity.class,
				new Intent().putExtra("TextSearch", "the"));
		ListView list = (ListView) search.findViewById(R.id.movie_search_listview);
		// The first page of results for "the" has 5 rows; page 2 makes it 10.
		waitUntil("5 results", () -> list.getCount() == 5);
		return search;
	}

	@Test
	public void theMoviesIconOpensTheNewTabWithTheNewestMoviesAndScrollingLoadsTheRest() {
		MainActivity main = JustInFeedTest.openFeed();
		main.findViewById(R.id.justin_movies_icon_layout).performClick();
		MoviesActivity movies = follow(main, MoviesActivity.class);
		NewMoviesUpdatedActivity newTab = (NewMoviesUpdatedActivity) movies.getLocalActivityManager()
				.getCurrentActivity();
		// The grid has 7 children after page 1 and 9 after page 2; the count shows each page has
		// been drawn.
		waitUntil("the New grid", () -> newTab.Linear_view.getChildCount() == 7);
		assertEquals(NEWEST.subList(0, 15), ids(newTab.newMoviesList));

		// Scrolling to the bottom of the grid is what requests page 2.
		newTab.scrollView.scrollTo(0, newTab.Linear_view.getHeight());
		waitUntil("the second page", () -> newTab.Linear_view.getChildCount() == 9);
		assertEquals(NEWEST, ids(newTab.newMoviesList));
		assertEquals(1, requestsWith("movie_new.php", "SortBy=1", "page=2"));
	}

	@Test
	public void popularAndTopRatedListTheirOrdersAndPopularShowsFavourites() {
		MovieItem favourite = new MovieItem();
		favourite.Id = "4009";
		// 4009 is stored before the screen opens, so Popular must mark it as a favourite when its
		// rows load.
		DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).addMovieItem(favourite);
		MoviesActivity movies = launch(MoviesActivity.class, new Intent());
		ListView popular = loadedList(tab(movies, R.id.movies_btn_utvstar, PopularMoviesTabActivity.class));
		assertEquals(Arrays.asList("4002", "4001", "4005", "4014", "4009"), listIds(popular).subList(0, 5));
		for (int i = 0; i < 15; i++) {
			MovieItem movie = (MovieItem) popular.getAdapter().getItem(i);
			// The message is the id, so a failure names the wrong row; only 4009 should be marked.
			assertEquals(movie.Id, movie.Id.equals("4009"), movie.isFavourite);
		}

		ListView topRated = loadedList(tab(movies, R.id.movies_btn_tweets, TopRatedMoviesTabActivity.class));
		// Top Rated orders the same catalogue differently from Popular.
		assertEquals(Arrays.asList("4011", "4001", "4010", "4016", "4002"), listIds(topRated).subList(0, 5));
	}

	@Test
	public void theOtherTabAsksOnlyForTheChosenLanguageAndKeepsTheChoice() {
		MoviesActivity movies = launch(MoviesActivity.class, new Intent());
		OtherMoviesTabActivity other = tab(movies, R.id.movies_btn_other, OtherMoviesTabActivity.class);
		chooseLanguage(other, 2);
		assertEquals(Arrays.asList("All", "Hindi", "Tamil", "Telugu"), other.movieLanguageList);
		waitUntil("the Tamil grid", () -> other.Linear_view.getChildCount() == 3);
		assertEquals(Arrays.asList("4009", "4010", "4011", "4012", "4013"), ids(other.newMoviesList));
		// Only the Tamil page is requested, with the language passed as its own query parameter.
		assertEquals(1, requestsWith("SortBy=1", "page=1", "&language=Tamil"));

		movies.findViewById(R.id.movies_btn_other).performClick();
		// Reopening the dialog and confirming without choosing keeps Tamil, so a second Tamil
		// request is made and no Hindi one.
		chooseLanguage(other, -1);
		waitUntil("Tamil again", () -> requestsWith("SortBy=1", "page=1", "&language=Tamil") == 2);
		assertEquals(0, requestsWith("&language=Hindi"));
	}

	@Test
	public void aMovieShowsItsDetailsAndItsTrailerButtonPlaysARewrittenClip() {
		MoviesActivity movies = launch(MoviesActivity.class, new Intent());
		TopRatedMoviesTabActivity topRated = tab(movies, R.id.movies_btn_tweets, TopRatedMoviesTabActivity.class);
		ListView list = loadedList(topRated);
		list.performItemClick(null, 0, 0);
		MovieDetailsActivity details = follow(topRated, MovieDetailsActivity.class);
		TextView title = (TextView) details.findViewById(R.id.movie_details_title);
		// Details load asynchronously; an empty title means they have not arrived yet.
		waitUntil("the movie", () -> title.getText().length() > 0);
		assertEquals("The Chess Club", title.getText().toString());
		assertEquals("Actors: Surya Kumar, Karthik Raja",
				((TextView) details.findViewById(R.id.movie_details_Actors)).getText().toString());
		assertEquals("Director: Prakash Menon",
				((TextView) details.findViewById(R.id.movie_details_director)).getText().toString());

		details.findViewById(R.id.movie_detail_trailer_button).performClick();
		MovieClipsActivity clips = follow(details, MovieClipsActivity.class);
		ListView clipList = (ListView) clips.findViewById(R.id.list);
		waitUntil("the clips", () -> clipList.getAdapter() != null && clipList.getAdapter().getCount() == 2);
		// Plays clip index 1, the second of the two clips.
		clipList.performItemClick(null, 1, 1);
		VideoPlayerActivity player = follow(clips, VideoPlayerActivity.class);
		assertEquals("rtsp://s.cds1.yospace.com/access/s/100/u/0/1/5102?f=5102&rtsputv100=true",
				shadowOf((VideoView) player.findViewById(R.id.videoView1)).getVideoURIString());
	}

	@Test
	public void comingBackFromADetailScreenKeepsTheOtherTabsList() {
		// Built with a controller so the test can pause and resume the screen around the detail
		// screen's lifecycle.
		ActivityController<MoviesActivity> screen = Robolectric.buildActivity(MoviesActivity.class).setup();
		OtherMoviesTabActivity other = tab(screen.get(), R.id.movies_btn_other, OtherMoviesTabActivity.class);
		chooseLanguage(other, -1);
		waitUntil("the grid", () -> other.Linear_view.getChildCount() == 7);

		other.Linear_view.getChildAt(0).findViewById(R.id.image1).performClick();
		Intent opened = shadowOf(other).getNextStartedActivity();
		screen.pause();
		// The detail screen runs its whole lifecycle and is destroyed while Movies is paused, as
		// when the user goes back.
		Robolectric.buildActivity(MovieDetailsActivity.class, opened).setup().pause().stop().destroy();
		screen.resume();
		idle();

		// Still 7 children: coming back neither empties the grid nor fills it twice.
		assertEquals(7, other.Linear_view.getChildCount());
	}

	@Test
	public void aTouchOnTheSearchBarsCameraIconOpensTheCamera() {
		MoviesActivity movies = launch(MoviesActivity.class, new Intent());
		// The search bar must be open before its camera icon can be found and touched.
		movies.findViewById(R.id.movies_layout_search).performClick();
		idle();
		View icon = movies.findViewById(R.id.snapSearchLayout);
		int[] at = new int[2];
		icon.getLocationInWindow(at);
		// Touches the centre of the icon in window coordinates, so the event goes through real
		// touch dispatch rather than performClick.
		float x = at[0] + icon.getWidth() / 2f, y = at[1] + icon.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		View window = movies.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// A down and an up at the same time and place make a tap.
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		idle();
		// follow fails unless CustomCamera was started.
		follow(movies, CustomCamera.class);
	}

	@Test
	public void aPageThatFailsIsAskedForAgainAndTheGridDrawsItsMovies() {
		MoviesActivity movies = launch(MoviesActivity.class, new Intent());
		NewMoviesUpdatedActivity newTab = (NewMoviesUpdatedActivity) movies.getLocalActivityManager()
				.getCurrentActivity();
		waitUntil("the New grid", () -> newTab.Linear_view.getChildCount() == 7);
		// The network goes down after page 1, so the page 2 request fails.
		networkDown();
		newTab.scrollView.scrollTo(0, newTab.Linear_view.getHeight());
		// The failed page leaves the grid with 8 children.
		waitUntil("the failed page", () -> newTab.Linear_view.getChildCount() == 8);

		BackendStub.start();
		newTab.scrollView.scrollTo(0, newTab.Linear_view.getHeight());
		// The failed request never reached the backend, so the two requests counted are page 1 and
		// the retried page 2. isParsingstarted being false means the retry's parse has finished.
		waitUntil("the page again", () -> requestsWith("SortBy=1", "page=") == 2 && !newTab.isParsingstarted);
		assertEquals(1, requestsWith("SortBy=1", "page=2"));
		assertEquals(NEWEST, ids(newTab.newMoviesList));
		assertEquals(9, newTab.Linear_view.getChildCount());
	}

	@Test
	public void theOtherTabOffersAllWhenTheSavedLanguageIsNoLongerListed() {
		// Tamil, chosen on an earlier run; the languages don't come now.
		RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).edit().putInt("selectedItem", 2).commit();
		networkDown();
		OtherMoviesTabActivity other = tab(launch(MoviesActivity.class, new Intent()), R.id.movies_btn_other,
				OtherMoviesTabActivity.class);
		chooseLanguage(other, -1);
		// With no languages loaded only All is offered, and the saved index 2 falls back to All.
		assertEquals(Arrays.asList("All"), other.movieLanguageList);
		assertEquals("All", other.mSelectedItem);
	}

	@Test
	public void popularTopRatedAndSearchResultsAddPage2OnTheMainThread() {
		MoviesActivity movies = launch(MoviesActivity.class, new Intent());
		for (int button : new int[] { R.id.movies_btn_utvstar, R.id.movies_btn_tweets }) {
			// Both tabs are ListActivity, so this common type is enough for the cast.
			ListView list = loadedList(tab(movies, button, ListActivity.class));
			layOutBeforePage2Posts(list);
			// 15 rows plus page 2's 3 rows make 18.
			assertEquals(18, list.getCount());
		}
		ListView results = (ListView) searchThe().findViewById(R.id.movie_search_listview);
		layOutBeforePage2Posts(results);
		// 5 results plus page 2's 5 make 10.
		assertEquals(10, results.getCount());
	}

	@Test
	public void aSearchTypedOnTheResultsIsEncodedOnceAndPagesFromItsOwnStart() {
		MovieSearchActivity search = searchThe();
		ListView list = (ListView) search.findViewById(R.id.movie_search_listview);
		TextSearchTest.scrollToEnd(list);
		waitUntil("page 2", () -> list.getCount() == 10);
		// The user scrolls to the end of the results, where page 3 is empty.
		list.setSelection(9);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(0, 0, list.getWidth(), list.getHeight());
		// Page 3 is requested once and is empty, so the list stays at 10.
		waitUntil("the end of the results", () -> requestsWith("SrcString=the&page=3") == 1);

		// The new query replaces the old results. Its page 2 must carry the space encoded once as
		// +; encoding twice would turn it into %2B.
		TextSearchTest.type((EditText) search.findViewById(R.id.editText_search), "monsoon diaries");
		TextSearchTest.layOut(list);
		// "monsoon diaries" matches a single movie.
		waitUntil("the new search", () -> list.getCount() == 1);
		TextSearchTest.scrollToEnd(list);
		waitUntil("its page 2, encoded once", () -> requestsWith("SrcString=monsoon+diaries&page=2") == 1);
	}

	/** Native graphics, where a path that names no file decodes to nothing, as on a phone. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aCameraResultWithoutAFileSearchesThePictureTheCameraHandsBack() {
		MoviesActivity movies = launch(MoviesActivity.class, new Intent());
		// Two screens whose camera icons have different ids; searchThe opens the search results on
		// top of Movies.
		Activity[] screens = { movies, searchThe() };
		int[] icons = { R.id.searchRootLayout, R.id.snapSearchLayout };
		for (int i = 0; i < 2; i++) {
			screens[i].findViewById(icons[i]).performClick();
			Intent camera = shadowOf(screens[i]).getNextStartedActivity();
			// The empty path decodes to nothing, so the only picture left to search is the bitmap
			// under "data".
			shadowOf(screens[i]).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra(
					"CustomCameraResultKey", "").putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
			assertEquals(SearchImage.class.getName(),
					shadowOf(screens[i]).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void theClipsScreenLetsGoOfItsDialogWhenDestroyedWhileLoading() {
		// A no-op executor keeps the clips load pending, so the dialog is still showing when the
		// screen is destroyed.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		ActivityController<MovieClipsActivity> clips = Robolectric.buildActivity(MovieClipsActivity.class,
				new Intent().putExtra("MovieID", "4001")).setup();
		assertTrue(clips.get().dialog.isShowing());
		clips.pause().stop().destroy();
		// Destroying the screen must dismiss the dialog, because a dialog left showing would
		// outlive its window.
		assertFalse(clips.get().dialog.isShowing());
	}

	@Test
	public void aMovieStarredEarlierIsRemovedByItsStarInTopRatedAndTheSearchResults() {
		// Opens 0 and 1 use Top Rated, opens 2 and 3 the search results. Even opens star the first
		// row; odd opens find that row stored and their tap removes it. The store therefore holds
		// one movie after even opens and none after odd ones.
		for (int open = 0; open < 4; open++) {
			ListView list = open < 2 ? loadedList(tab(launch(MoviesActivity.class, new Intent()),
					R.id.movies_btn_tweets, TopRatedMoviesTabActivity.class))
					: (ListView) searchThe().findViewById(R.id.movie_search_listview);
			list.getAdapter().getView(0, null, list).findViewById(R.id.allmovies_layout_fav).performClick();
			assertEquals(open % 2 == 0, FavouritesTest.store().getAllMovieItems().size() == 1);
		}
	}
}
