/*
 * Robolectric tests that start from the Just In feed and check the screens it opens: the tweet
 * detail, the picture viewer, and the in-app web page used for retweeting and sharing. Static
 * helpers find a feed row, read a text view, read the last address a web view was given, and drive
 * the share popup. launch, follow, waitUntil, shownTab and the backend are inherited from Phone.
 */
package com.app.utvstars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.utvstars.spotted.ViewPagerActivity;
import com.app.utvstars.zutils.DivumWeb;

import org.junit.Test;

public class DetailScreensTest extends Phone {

	/**
	 * Prefix of the picture addresses that share links carry; the paging test expects the fourth
	 * picture under it.
	 */
	static final String IMAGES = "http://images.example/stub/";

	static View row(MainActivity main, int position) {
		ListView list = JustInFeedTest.feed(main);
		// Asks the adapter for a new row view (no convertView), so a click reaches the listeners
		// bound for that position even if the row is off screen.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String page(DivumWeb web) {
		// Reads Robolectric's record of the last address the WebView was asked to load, not a page
		// that was actually fetched.
		return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/** Taps a share button of the screen's popup and opens the web page it starts. */
	static DivumWeb share(android.app.Activity screen, int button) {
		// Order matters: the share icon must open the popup before the network button inside it
		// can be found and clicked.
		screen.findViewById(R.id.share_img).performClick();
		screen.findViewById(button).performClick();
		return follow(screen, DivumWeb.class);
	}

	/** Whether a page of the viewer shows a picture of that colour. */
	static boolean showsColour(ViewPager pager, int rgb) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			Drawable d = ((ImageView) pager.getChildAt(i)).getDrawable();
			// Samples the single pixel at (10, 10), so the bitmap must be at least 11 pixels on
			// each side. Drawables that are not bitmaps are skipped, so the check stays false
			// until a bitmap is set.
			if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getPixel(10, 10) == rgb) {
				return true;
			}
		}
		return false;
	}

	/** The feed's fifth row (2003, its third picture) opens the viewer at that picture. */
	static ViewPagerActivity openThirdPicture() {
		MainActivity main = JustInFeedTest.openFeed();
		// Index 5 of FIRST_PAGE is 2003.
		row(main, 5).performClick();
		return follow(main, ViewPagerActivity.class);
	}

	@Test
	public void aTweetRowOpensTheTweetWithItsTexts() {
		MainActivity main = JustInFeedTest.openFeed();
		row(main, 0).performClick();
		TwitterDetailActivity tweet = follow(main, TwitterDetailActivity.class);
		assertEquals("UTV Stars", text(tweet, R.id.twitter_details_title));
		assertEquals("Monsoon Diaries premiere tonight in Mumbai, the whole cast walks the red carpet",
				text(tweet, R.id.twitter_description));
		// The detail screen shows the raw backend time, while the feed row shows the same time as
		// "20 May 2013, 09:10 PM".
		assertEquals("2013-05-20 21:10:00", text(tweet, R.id.twitter_detail_date));
	}

	@Test
	public void aPictureRowOpensTheViewerAtThatPicture() {
		ViewPagerActivity viewer = openThirdPicture();
		assertEquals("3 of 5", text(viewer, R.id.viewPager_title));
		assertEquals("Monsoon Diaries cast", text(viewer, R.id.spottedItemHeader));
		assertEquals("The cast of Monsoon Diaries at the music launch", text(viewer, R.id.item_description));
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.myfivepanelpager);
		// Pager items count from 0, so the third picture is item 2, while the title counts from 1.
		assertEquals(2, pager.getCurrentItem());
		// The picture arrives asynchronously, so the colour check is polled rather than asserted
		// once.
		waitUntil("the picture", () -> showsColour(pager, Color.rgb(129, 199, 132)));
	}

	@Test
	public void aRetweetIconOpensTheRetweetPageAndBackClosesIt() {
		MainActivity main = JustInFeedTest.openFeed();
		row(main, 0).findViewById(R.id.tweet_item_retweet).performClick();
		DivumWeb web = follow(main, DivumWeb.class);
		assertEquals("ReTweet", text(web, R.id.text_newslisttitle));
		// Only the part of the address up to the tweet id is checked; the rest of the query is
		// left open.
		assertTrue(page(web).startsWith("https://twitter.com/intent/retweet?tweet_id=335012345678901248&"));
		web.findViewById(R.id.btn_webback).performClick();
		// Back finishes the web activity; it does not step back through web history.
		assertTrue(web.isFinishing());
	}

	@Test
	public void pagingMovesTheCounterAndTheShareAddressToTheShownPicture() {
		ViewPagerActivity viewer = openThirdPicture();
		((ViewPager) viewer.findViewById(R.id.myfivepanelpager)).setCurrentItem(3);
		assertEquals("4 of 5", text(viewer, R.id.viewPager_title));
		assertEquals("Early morning workout in Bandra", text(viewer, R.id.item_description));

		String picture = IMAGES + "spotted4.png";
		// Each share opens a new DivumWeb, so share() reopens the popup every time.
		// URLEncoder.encode(String) uses the platform charset, which gives the same result as
		// UTF-8 for this ASCII address.
		assertTrue(page(share(viewer, R.id.facebook_layout)).startsWith("https://m.facebook.com/dialog/feed?link="
				+ java.net.URLEncoder.encode(picture)));
		assertTrue(page(share(viewer, R.id.twitter_layout)).startsWith("https://twitter.com/intent/tweet?original_referer="
				+ java.net.URLEncoder.encode(picture)));
	}

	@Test
	public void theTweetsShareButtonsOpenItsFacebookTwitterAndRetweetAddresses() {
		MainActivity main = JustInFeedTest.openFeed();
		// Row 3 is tweet 1002 in FIRST_PAGE.
		row(main, 3).performClick();
		TwitterDetailActivity tweet = follow(main, TwitterDetailActivity.class);

		assertTrue(page(share(tweet, R.id.facebook_layout)).contains(
				"&description=Kavya+Malhotra+starts+shooting+her+next+film+in+Goa&name=UTV+Stars&"));
		// Exact match. The tweet text is prefixed with "@UTV Stars: " and form-encoded: a space
		// becomes +, @ becomes %40 and : becomes %3A.
		assertEquals("https://twitter.com/intent/tweet?original_referer=http://www.twitter.com/&source=tweetbutton"
				+ "&text=%40UTV+Stars%3A+Kavya+Malhotra+starts+shooting+her+next+film+in+Goa",
				page(share(tweet, R.id.twitter_layout)));
		DivumWeb retweet = share(tweet, R.id.retweet_layout);
		assertEquals("ReTweet", text(retweet, R.id.text_newslisttitle));
		assertTrue(page(retweet).contains("tweet_id=334598765432109568&"));
	}
}
