package com.app.utvstars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.utvstars.videos.NewVideosTabActivity;
import com.app.utvstars.videos.VideoDetails;
import com.app.utvstars.videos.VideosActivity;
import com.app.utvstars.videos.VideosActivity.VideosItem;
import com.app.utvstars.zutils.DivumVideoPlayer;
import com.app.utvstars.zutils.DivumWeb;

import org.junit.Test;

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
		ListView list = tab instanceof ListActivity ? ((ListActivity) tab).getListView()
				: (ListView) tab.findViewById(R.id.list_videos);
		waitUntil(n + " rows", () -> list.getAdapter() != null && list.getCount() == n);
		return list;
	}

	static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			ids.add(((VideosItem) list.getItemAtPosition(i)).Id);
		}
		return ids;
	}

	@Test
	public void theVideosIconOpensTheNewTabWithTheNewestVideos() throws Exception {
		VideosActivity videos = openVideos();
		ListView list = tabList(videos, 5);
		assertEquals(Arrays.asList("3001", "3002", "3003", "3004", "3005"), ids(list));
		TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.allvideos_title);
		assertEquals("Monsoon Diaries trailer", title.getText().toString());
		assertEquals(1, requestsWith("video_new.php", "RequestType=Vids", "SortBy=3", "page=1"));
	}

	@Test
	public void theTabsSortByViewsAndRatingAndTopRatedLoadsPage2() throws Exception {
		VideosActivity videos = openVideos();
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
		listener.onScroll(topRated, 1, 4, 5);
		waitUntil("page 2 told to the list's adapter", () -> told[0]);
		assertEquals(Arrays.asList("3005", "3007"), ids(topRated).subList(5, 7));
	}

	@Test
	public void aRowOpensItsDetailsAndThePicturePlaysTheVideo() throws Exception {
		VideosActivity videos = openVideos();
		ListView list = tabList(videos, 5);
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
		assertEquals("http://media.example/videos/3002.mp4", shadowOf(video).getVideoPath());
	}

	@Test
	public void theSharePopupSharesTheShownVideo() throws Exception {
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
		assertTrue(facebook.getStringExtra("url"), facebook.getStringExtra("url").startsWith(
				"https://m.facebook.com/dialog/feed?link=http%3A%2F%2Fmedia.example%2Fvideos%2F3004.mp4"
						+ "&description=How+the+Desert+Song+crew+shot+in+the+dunes&name=Desert+Song+making"));

		details.findViewById(R.id.video_details_share).performClick();
		details.findViewById(R.id.email_layout).performClick();
		Intent email = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("Desert Song making", email.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
