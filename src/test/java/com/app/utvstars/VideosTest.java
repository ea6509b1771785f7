/*
 * Robolectric tests of the Videos section: the three tabs' lists and paging, a video's details,
 * player and share popup, starring from a tab, the Videos search screen and the camera search.
 * tabList waits for a tab's list to hold an exact row count. layOutBeforePage2Posts checks that a
 * page's rows reach the list only together with its adapter's notice.
 */
package com.app.utvstars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.utvstars.videos.NewVideosTabActivity;
import com.app.utvstars.videos.VideoDetails;
import com.app.utvstars.videos.VideosActivity;
import com.app.utvstars.videos.VideosActivity.VideosItem;
import com.app.utvstars.videos.VideosSearchActivity;
import com.app.utvstars.zutils.DivumVideoPlayer;
import com.app.utvstars.zutils.DivumWeb;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideosTest extends Phone {

	static VideosActivity openVideos() {
		MainActivity main = JustInFeedTest.openFeed();
		main.findViewById(R.id.justin_videos_icon_layout).performClick();
		return follow(main, VideosActivity.class);
	}

	/** The shown tab's list, once it holds n rows. */
	static ListView tabList(VideosActivity videos, int n) throws Exception {
		Activity tab = shownTab(videos);
		// Some tabs are ListActivity subclasses that hold their own list; the others hold it as
		// list_videos.
		ListView list = tab instanceof ListActivity ? ((ListActivity) tab).getListView()
				: (ListView) tab.findViewById(R.id.list_videos);
		// The count must equal n exactly, so once a list holds page 2 a wait for n=5 never
		// matches.
		waitUntil(n + " rows", () -> list.getAdapter() != null && list.getCount() == n);
		return list;
	}

	static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Every row here is a VideosItem, so Id is read directly; any other row class throws
			// ClassCastException.
			ids.add(((VideosItem) list.getItemAtPosition(i)).Id);
		}
		return ids;
	}

	/**
	 * Scrolls to the list's end with the page task's background part run at once, then lays the
	 * list out before the main thread runs the task's result: a list whose rows changed before it
	 * was told throws then.
	 */
	static void layOutBeforePage2Posts(ListView list) {
		// Runnable::run does the background part on the calling thread before onScroll returns,
		// and the result it posts waits on the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		int total = list.getCount();
		// With five rows this is onScroll(list, 3, 2, 5), which puts the last two rows on screen.
		shadowOf(list).getOnScrollListener().onScroll(list, total - 2, 2, total);
		// One pixel more of height makes the list lay out again; ListView throws
		// IllegalStateException here if the adapter's count changed without a notice.
		list.layout(0, 0, list.getWidth(), list.getHeight() + 1);
		idle();
	}

	@Test
	public void theVideosIconOpensTheNewTabWithTheNewestVideos() throws Exception {
		VideosActivity videos = openVideos();
		ListView list = tabList(videos, 5);
		assertEquals(Arrays.asList("3001", "3002", "3003", "3004", "3005"), ids(list));
		// getView builds row 0 on its own, with no layout pass, so its title can be read.
		TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.allvideos_title);
		assertEquals("Monsoon Diaries trailer", title.getText().toString());
		// SortBy=3 is what BackendStub's videos reads as newest first.
		assertEquals(1, requestsWith("video_new.php", "RequestType=Vids", "SortBy=3", "page=1"));
	}

	@Test
	public void theTabsSortByViewsAndRatingAndTopRatedLoadsPage2() throws Exception {
		VideosActivity videos = openVideos();
		// The button ids don't name the tabs' orders; the expected ids show each tab's order.
		videos.findViewById(R.id.videos_btn_utvstar).performClick();
		assertEquals(Arrays.asList("3003", "3001", "3005", "3006", "3002"), ids(tabList(videos, 5)));

		videos.findViewById(R.id.videos_btn_tweets).performClick();
		ListView topRated = tabList(videos, 5);
		assertEquals(Arrays.asList("3006", "3001", "3003", "3002", "3004"), ids(topRated));
		boolean[] told = { false };
		topRated.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				told[0] = true;
			}
		});
		AbsListView.OnScrollListener listener = shadowOf(topRated).getOnScrollListener();
		// Rows 1 to 4 of 5 visible puts the last row on screen. BackendStub's VIDEOS_PAGE of 5
		// against its 7 videos leaves two rows for page 2, at positions 5 and 6.
		listener.onScroll(topRated, 1, 4, 5);
		waitUntil("page 2 told to the list's adapter", () -> told[0]);
		assertEquals(Arrays.asList("3005", "3007"), ids(topRated).subList(5, 7));
	}

	@Test
	public void aRowOpensItsDetailsAndThePicturePlaysTheVideo() throws Exception {
		VideosActivity videos = openVideos();
		ListView list = tabList(videos, 5);
		// No view, position 1 and id 1 pick the second row, video 3002, whose details and stream
		// are checked next.
		list.performItemClick(null, 1, 1);
		VideoDetails details = follow((Activity) list.getContext(), VideoDetails.class);
		TextView title = (TextView) details.findViewById(R.id.video_detail_title);
		waitUntil("the video's details", () -> title.getText().length() > 0);
		assertEquals("Kavya Malhotra interview", title.getText().toString());
		assertEquals("Duration: 6:52 min",
				((TextView) details.findViewById(R.id.video_detail_duration)).getText().toString());

		details.findViewById(R.id.video_details_thumbnail).performClick();
		DivumVideoPlayer player = follow(details, DivumVideoPlayer.class);
		VideoView video = (VideoView) player.findViewById(R.id.videosurface_view);
		// This path is the one BackendStub's stream builds from the video's Id.
		assertEquals("http://media.example/videos/3002.mp4", shadowOf(video).getVideoPath());
	}

	@Test
	public void theSharePopupSharesTheShownVideo() throws Exception {
		// Launched directly with Video_ID 3004, without going through a list.
		VideoDetails details = launch(VideoDetails.class,
				new Intent().putExtra(NewVideosTabActivity.Video_ID, "3004"));
		TextView title = (TextView) details.findViewById(R.id.video_detail_title);
		waitUntil("the video's details", () -> title.getText().length() > 0);
		View popup = details.findViewById(R.id.linear_share_popup);
		details.findViewById(R.id.video_details_share).performClick();
		assertEquals(View.VISIBLE, popup.getVisibility());

		details.findViewById(R.id.facebook_layout).performClick();
		assertEquals(View.GONE, popup.getVisibility());
		Intent facebook = shadowOf(details).getNextStartedActivity();
		assertEquals(DivumWeb.class.getName(), facebook.getComponent().getClassName());
		// The link is percent-escaped, while the spaces in description and name become +; only the
		// start of the url is checked.
		assertTrue(facebook.getStringExtra("url"), facebook.getStringExtra("url").startsWith(
				"https://m.facebook.com/dialog/feed?link=http%3A%2F%2Fmedia.example%2Fvideos%2F3004.mp4"
						+ "&description=How+the+Desert+Song+crew+shot+in+the+dunes&name=Desert+Song+making"));

		// Picking Facebook closed the popup, so it is opened again before choosing e-mail.
		details.findViewById(R.id.video_details_share).performClick();
		details.findViewById(R.id.email_layout).performClick();
		Intent email = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("Desert Song making", email.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void eachTabAddsPage2ToItsListOnTheMainThread() throws Exception {
		// Each tab must reach 7 rows, five plus page 2's two, through a layout that runs before
		// page 2's result reaches the main thread.
		VideosActivity videos = launch(VideosActivity.class, new Intent());
		for (int button : new int[] { R.id.videos_btn_all, R.id.videos_btn_utvstar, R.id.videos_btn_tweets }) {
			videos.findViewById(button).performClick();
			ListView list = tabList(videos, 5);
			layOutBeforePage2Posts(list);
			assertEquals(7, list.getCount());
		}
	}

	@Test
	public void aVideoStarredEarlierIsRemovedByItsStarInTheNewAndTopRatedTabs() throws Exception {
		for (int button : new int[] { R.id.videos_btn_all, R.id.videos_btn_tweets }) {
			// Each tab is opened twice and row 0's star is tapped on each screen, so the second
			// tap, made on a fresh screen, must remove what the first one stored.
			for (int open = 0; open < 2; open++) {
				VideosActivity videos = launch(VideosActivity.class, new Intent());
				videos.findViewById(button).performClick();
				ListView list = tabList(videos, 5);
				list.getAdapter().getView(0, null, list).findViewById(R.id.allvideos_layout_fav).performClick();
			}
			assertTrue(FavouritesTest.store().getAllVideoItems().isEmpty());
		}
	}

	@Test
	public void aNewSearchOnTheResultsIsEncodedOnceListsOnlyItsRowsAndPagesFromItsStart() throws Exception {
		VideosSearchActivity search = launch(VideosSearchActivity.class,
				new Intent().putExtra("TextSearch", "the"));
		ListView list = (ListView) search.findViewById(R.id.vidoes_search_listview);
		EditText box = (EditText) search.findViewById(R.id.editText_search);
		waitUntil("5 results", () -> list.getCount() == 5);
		// Page 2 of "the" adds one row, for 6 in all.
		layOutBeforePage2Posts(list);
		assertEquals(6, list.getCount());
		TextSearchTest.scrollToEnd(list);

		// A new search replaces the rows with its own three and pages from 1, sending
		// monsoon+diaries, encoded once, in one request per page.
		TextSearchTest.type(box, "monsoon diaries");
		waitUntil("the new search", () -> list.getCount() == 3);
		TextSearchTest.scrollToEnd(list);
		assertEquals(1, requestsWith("SrcString=monsoon+diaries&page=1"));
		assertEquals(1, requestsWith("SrcString=monsoon+diaries&page=2"));

		TextSearchTest.type(box, "the");
		waitUntil("5 results again", () -> list.getCount() == 5);
		// Here a scroll under "the" comes just before a new search, and the list must end with
		// only the new search's rows.
		TextSearchTest.scrollToEnd(list);
		TextSearchTest.type(box, "monsoon diaries");
		idle();
		assertEquals(Arrays.asList("3001", "3005", "3007"), ids(list));
	}

	/** Native graphics, where a path that names no file decodes to nothing, as on a phone. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aCameraResultWithoutAFileSearchesThePictureTheCameraHandsBack() {
		Activity[] screens = { launch(VideosActivity.class, new Intent()),
				launch(VideosSearchActivity.class, new Intent().putExtra("TextSearch", "the")) };
		for (Activity screen : screens) {
			screen.findViewById(R.id.snapSearchLayout).performClick();
			Intent camera = shadowOf(screen).getNextStartedActivity();
			// The result holds an empty CustomCameraResultKey path and a 40x30 bitmap under data.
			// With native graphics the empty path decodes to nothing, so both screens must search
			// the bitmap and start SearchImage.
			shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent()
					.putExtra("CustomCameraResultKey", "")
					.putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
			Intent next = shadowOf(screen).getNextStartedActivity();
			assertEquals(SearchImage.class.getName(), next.getComponent().getClassName());
		}
	}
}
