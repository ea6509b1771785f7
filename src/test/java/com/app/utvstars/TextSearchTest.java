/*
 * Robolectric tests of the text search started from the Just In screen: they type into the search
 * bar, read the rows each result tab shows and count the requests sent. scrollToEnd feeds the
 * list's scroll listener so that a tab asks for its next page. The paging tests call
 * backgroundFirst first and layOut right after the scroll, so the list is laid out while the new
 * rows still wait for the main thread.
 */
package com.app.utvstars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TextSearchTest extends Phone {

	/** Types the text in the search bar's box and presses search. */
	static void type(EditText box, String text) {
		// The text is set before the action fires, so whatever handles the search key reads the
		// new words.
		box.setText(text);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** Searches from the Just In screen's search bar. */
	static JustinSearchActivity search(String text) {
		MainActivity main = JustInFeedTest.openFeed();
		main.findViewById(R.id.search_img).performClick();
		type((EditText) main.findViewById(R.id.editText_search), text);
		return follow(main, JustinSearchActivity.class);
	}

	/** The list of the tab shown, once its first page is on screen. */
	static ListView shown(JustinSearchActivity results, int listId) {
		Activity tab = shownTab(results);
		ListView list = (ListView) tab.findViewById(listId);
		// A search with no matches never passes this wait, so the no-match test watches the
		// no-item view instead.
		waitUntil("the tab's first page", () -> list.getCount() > 0);
		return list;
	}

	static List<String> ids(ListView list) throws Exception {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// Row classes differ from tab to tab, so the public field Id is read by reflection; a
			// row class without that field makes getField throw NoSuchFieldException.
			ids.add((String) item.getClass().getField("Id").get(item));
		}
		return ids;
	}

	static void scrollToEnd(ListView list) {
		int total = list.getCount();
		// Reports the last two rows as visible, for example onScroll(list, 3, 2, 5) for five rows;
		// only the listener runs, and the list itself does not move.
		shadowOf(list).getOnScrollListener().onScroll(list, total - 2, 2, total);
	}

	/**
	 * From now on each task's background part ends before the test goes on, and what it posts
	 * waits for the main thread to run.
	 */
	static void backgroundFirst() {
		// join waits for the new thread, so doInBackground has finished when execute returns,
		// while what the task posts stays queued on the main looper.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			Thread worker = new Thread(task);
			worker.start();
			try {
				worker.join();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
	}

	/**
	 * Lays the list out a pixel lower, as a change above it would, without measuring it again;
	 * a list whose rows changed untold then throws.
	 */
	static void layOut(ListView list) {
		// While laying out its children, ListView throws IllegalStateException when its adapter's
		// count changed without notifyDataSetChanged.
		list.layout(list.getLeft(), list.getTop() + 1, list.getRight(), list.getBottom() + 1);
	}

	/** Counts the times the list is told its rows changed. */
	static int[] changes(ListView list) {
		// A one-element array lets the anonymous observer change a count that the caller reads.
		int[] changes = { 0 };
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		return changes;
	}

	@Test
	public void aSearchOnTheJustInScreenShowsTheMatchesOfAllTypesInTheAllTab() throws Exception {
		JustinSearchActivity results = search("monsoon");
		ListView all = shown(results, R.id.justin_all_search_listview);

		assertTrue(shownTab(results) instanceof AllJustinSearchActivity);
		// Five rows, the size of BackendStub's SEARCH_PAGE, of four kinds and newest first;
		// SortBy=1 is what its searchType reads as all types.
		assertEquals(Arrays.asList("1001", "3001", "2003", "4001", "3005"), ids(all));
		assertEquals(1, requestsWith("RequestType=TextSearch", "SrcString=monsoon&page=1", "SortBy=1"));
	}

	@Test
	public void eachTabSendsItsOwnSortByAndShowsOnlyItsType() throws Exception {
		// With a capital M the tabs list the same rows as in lower case, while the request keeps
		// the text as typed.
		JustinSearchActivity results = search("Monsoon");
		shown(results, R.id.justin_all_search_listview);

		results.findViewById(R.id.justin_search_results_search_layout).performClick();
		assertEquals(Arrays.asList("2003"), ids(shown(results, R.id.justin_spotted_search_listview)));
		results.findViewById(R.id.justin_search_results_videos_layout).performClick();
		assertEquals(Arrays.asList("3001", "3005", "3007"), ids(shown(results, R.id.vidoes_search_listview)));
		results.findViewById(R.id.justin_search_results_movies_layout).performClick();
		assertEquals(Arrays.asList("4001"), ids(shown(results, R.id.movie_search_listview)));
		// The spotted, videos and movies tabs send SortBy 4, 3 and 2, which BackendStub's
		// searchType maps to TweetPic, Video and Movie.
		for (String sortBy : new String[] { "SortBy=4", "SortBy=3", "SortBy=2" }) {
			assertEquals(1, requestsWith("SrcString=Monsoon&page=1", sortBy));
		}
	}

	@Test
	public void scrollingToTheEndAddsTheNextPageToTheListOnScreen() throws Exception {
		JustinSearchActivity results = search("the");
		results.findViewById(R.id.justin_search_results_search_layout).performClick();
		ListView spotted = shown(results, R.id.justin_spotted_search_listview);
		int[] spottedChanges = changes(spotted);
		scrollToEnd(spotted);
		// Exactly one notice must come, and the 7 rows are page 1's five plus page 2's two.
		waitUntil("the spotted list told of page 2", () -> spottedChanges[0] == 1);
		assertEquals(7, spotted.getCount());

		results.findViewById(R.id.justin_search_results_movies_layout).performClick();
		ListView movies = shown(results, R.id.movie_search_listview);
		int[] moviesChanges = changes(movies);
		scrollToEnd(movies);
		waitUntil("the movies list told of page 2", () -> moviesChanges[0] == 1);
		assertEquals(Arrays.asList("4002", "4014", "4003", "4011", "4016", "4017", "4007", "4013",
				"4008", "4018"), ids(movies));
	}

	@Test
	public void aSearchWithoutMatchesShowsTheNoItemView() {
		JustinSearchActivity results = search("zzz");
		Activity all = shownTab(results);
		View noItem = all.findViewById(R.id.all_justin_search_no_item);
		// shown can't be used here, because the count stays at zero; the rows' container is hidden
		// as INVISIBLE, not GONE.
		waitUntil("the no-item view", () -> noItem.getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, all.findViewById(R.id.all_justin_search_items).getVisibility());
	}

	@Test
	public void aTwoWordSearchTypedOnTheResultsScreenAfterPagingToTheEndStartsOverAndPagesAgain()
			throws Exception {
		JustinSearchActivity results = search("monsoon diaries");
		ListView all = shown(results, R.id.justin_all_search_listview);
		backgroundFirst();
		scrollToEnd(all);
		layOut(all);
		waitUntil("page 2", () -> all.getCount() == 6);
		scrollToEnd(all);

		// Typing the same words again must start over: the list drops to page 1's five rows and
		// paging begins anew, so each page is asked for twice.
		type((EditText) results.findViewById(R.id.editText_search), "monsoon diaries");
		layOut(all);
		waitUntil("the new search", () -> all.getCount() == 5);
		scrollToEnd(all);
		waitUntil("its page 2", () -> all.getCount() == 6);
		assertEquals(Arrays.asList("1001", "3001", "2003", "4001", "3005", "3007"), ids(all));
		// A single + for the space means the text was form-encoded once; a second encoding would
		// send %2B.
		assertEquals(2, requestsWith("SrcString=monsoon+diaries&page=1"));
		assertEquals(2, requestsWith("SrcString=monsoon+diaries&page=2"));
	}

	@Test
	public void aSpottedPageAddedWhileTheListIsLaidOutKeepsTheTextAsTyped() throws Exception {
		JustinSearchActivity results = search("the ");
		results.findViewById(R.id.justin_search_results_search_layout).performClick();
		ListView spotted = shown(results, R.id.justin_spotted_search_listview);
		backgroundFirst();
		scrollToEnd(spotted);
		layOut(spotted);
		waitUntil("page 2", () -> spotted.getCount() == 7);
		// The trailing space survives as + on page 2's request, so the text is sent untrimmed.
		assertEquals(1, requestsWith("SrcString=the+&page=2", "SortBy=4"));
	}
}
