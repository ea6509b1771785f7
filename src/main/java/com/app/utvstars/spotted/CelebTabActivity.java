/*
 * Reuses AllTabActivity with SortBy 3, the "Celeb_Position" key and its own static list, so this
 * tab pages and marks favourites the same way as the All tab.
 */
package com.app.utvstars.spotted;

import com.app.utvstars.spotted.SpottedActivity.SpottedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The Spotted screen's Celebs tab: pictures of celebrities.
 */
public class CelebTabActivity extends AllTabActivity {

	/** The list ViewPagerActivity pages through for "Celeb_Position". */
	public static List<SpottedItem> celebItemsList;

	@Override
	protected int getSortBy() {
		return 3;
	}

	@Override
	protected String getPositionKey() {
		return "Celeb_Position";
	}

	@Override
	protected List<SpottedItem> createItemList() {
		// Each onCreate replaces the list that ViewPagerActivity sees for this tab.
		celebItemsList = new ArrayList<SpottedItem>();
		return celebItemsList;
	}
}
