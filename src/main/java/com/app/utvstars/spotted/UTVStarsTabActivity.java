/*
 * Reuses AllTabActivity with SortBy 2, the "UTVStars_Position" key and its own static list; only
 * the request and the list ViewPagerActivity reads are different.
 */
package com.app.utvstars.spotted;

import com.app.utvstars.spotted.SpottedActivity.SpottedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The Spotted screen's UTV Stars tab: the UTV stars' own pictures.
 */
public class UTVStarsTabActivity extends AllTabActivity {

	/** The list ViewPagerActivity pages through for "UTVStars_Position". */
	public static List<SpottedItem> utvStarsSpottedItems;

	@Override
	protected int getSortBy() {
		return 2;
	}

	@Override
	protected String getPositionKey() {
		return "UTVStars_Position";
	}

	@Override
	protected List<SpottedItem> createItemList() {
		// Each onCreate replaces the list that ViewPagerActivity sees for this tab.
		utvStarsSpottedItems = new ArrayList<SpottedItem>();
		return utvStarsSpottedItems;
	}
}
