package com.app.utvstars;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.utvstars.movies.MovieDetailsActivity;
import com.app.utvstars.movies.MoviesActivity;
import com.app.utvstars.movies.MoviesActivity.MovieItem;
import com.app.utvstars.movies.PopularMoviesTabActivity;
import com.app.utvstars.movies.TopRatedMoviesTabActivity;
import com.app.utvstars.zutils.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MoviesTest extends Phone {

	/** The catalogue's 18 movies, newest first. */
	static final List<String> NEWEST = Arrays.asList("4001", "4009", "4002", "4014", "4003", "4010",
			"4015", "4004", "4005", "4011", "4006", "4016", "4012", "4017", "4007", "4013", "4008", "4018");

	/** The tab showing after a tap on one of the Movies screen's own tab buttons. */
	static <T extends Activity> T tab(MoviesActivity movies, int button, Class<T> type) {
		movies.findViewById(button).performClick();
		idle();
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
		waitUntil("the language dialog", () -> other.levelDialog != null && other.levelDialog.isShowing());
		AlertDialog dialog = other.levelDialog;
		if (index >= 0) {
			dialog.getListView().performItemClick(null, index, index);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void theMoviesIconOpensTheNewTabWithTheNewestMoviesAndScrollingLoadsTheRest() {
		MainActivity main = JustInFeedTest.openFeed();
		main.findViewById(R.id.justin_movies_icon_layout).performClick();
		MoviesActivity movies = follow(main, MoviesActivity.class);
		NewMoviesUpdatedActivity newTab = (NewMoviesUpdatedActivity) movies.getLocalActivityManager()
				.getCurrentActivity();
		waitUntil("the New grid", () -> newTab.Linear_view.getChildCount() == 7);
		assertEquals(NEWEST.subList(0, 15), ids(newTab.newMoviesList));

		newTab.scrollView.scrollTo(0, newTab.Linear_view.getHeight());
		waitUntil("the second page", () -> newTab.Linear_view.getChildCount() == 9);
		assertEquals(NEWEST, ids(newTab.newMoviesList));
		assertEquals(1, requestsWith("movie_new.php", "SortBy=1", "page=2"));
	}

	@Test
	public void popularAndTopRatedListTheirOrdersAndPopularShowsFavourites() {
		MovieItem favourite = new MovieItem();
		favourite.Id = "4009";
		DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).addMovieItem(favourite);
		MoviesActivity movies = launch(MoviesActivity.class, new Intent());
		ListView popular = loadedList(tab(movies, R.id.movies_btn_utvstar, PopularMoviesTabActivity.class));
		assertEquals(Arrays.asList("4002", "4001", "4005", "4014", "4009"), listIds(popular).subList(0, 5));
		for (int i = 0; i < 15; i++) {
			MovieItem movie = (MovieItem) popular.getAdapter().getItem(i);
			assertEquals(movie.Id, movie.Id.equals("4009"), movie.isFavourite);
		}

		ListView topRated = loadedList(tab(movies, R.id.movies_btn_tweets, TopRatedMoviesTabActivity.class));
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
		assertEquals(1, requestsWith("SortBy=1", "page=1", "&language=Tamil"));

		movies.findViewById(R.id.movies_btn_other).performClick();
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
		clipList.performItemClick(null, 1, 1);
		VideoPlayerActivity player = follow(clips, VideoPlayerActivity.class);
		assertEquals("rtsp://s.cds1.yospace.com/access/s/100/u/0/1/5102?f=5102&rtsputv100=true",
				shadowOf((VideoView) player.findViewById(R.id.videoView1)).getVideoURIString());
	}

	@Test
	public void comingBackFromADetailScreenKeepsTheOtherTabsList() {
		ActivityController<MoviesActivity> screen = Robolectric.buildActivity(MoviesActivity.class).setup();
		OtherMoviesTabActivity other = tab(screen.get(), R.id.movies_btn_other, OtherMoviesTabActivity.class);
		chooseLanguage(other, -1);
		waitUntil("the grid", () -> other.Linear_view.getChildCount() == 7);

		other.Linear_view.getChildAt(0).findViewById(R.id.image1).performClick();
		Intent opened = shadowOf(other).getNextStartedActivity();
		screen.pause();
		Robolectric.buildActivity(MovieDetailsActivity.class, opened).setup().pause().stop().destroy();
		screen.resume();
		idle();

		assertEquals(7, other.Linear_view.getChildCount());
	}

	@Test
	public void aTouchOnTheSearchBarsCameraIconOpensTheCamera() {
		MoviesActivity movies = launch(MoviesActivity.class, new Intent());
		movies.findViewById(R.id.movies_layout_search).performClick();
		idle();
		View icon = movies.findViewById(R.id.snapSearchLayout);
		int[] at = new int[2];
		icon.getLocationInWindow(at);
		float x = at[0] + icon.getWidth() / 2f, y = at[1] + icon.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		View window = movies.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		idle();
		follow(movies, CustomCamera.class);
	}
}
