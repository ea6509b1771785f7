/*
 * Supplies ViewPagerActivity's pages straight from its static list. Each page is a new ImageView
 * that the shared image loader fills with the picture, and the view itself serves as the page's
 * key.
 */
package com.app.utvstars.spotted;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.utvstars.UTVStarsApplication;

/**
 * One page per item of ViewPagerActivity.viewPagerSpottedItems, each showing the item's picture.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private final Context context;

	public ViewPagerAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// Reads the static list on every call, so the list must be set before the pager asks.
		return ViewPagerActivity.viewPagerSpottedItems.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView picture = new ImageView(context);
		picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Added first: the image loader sizes the picture from the view's layout params.
		container.addView(picture, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		UTVStarsApplication.getImageLoader_ViewPagerActivity().displayImage(
				ViewPagerActivity.viewPagerSpottedItems.get(position).URL, picture,
				UTVStarsApplication.options);
		// Returned as the key that isViewFromObject and destroyItem get back.
		return picture;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pages are not reused; leaving a page discards its view.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
