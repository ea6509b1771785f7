/*
 * Hosts four tabs (spotted, videos, movies and all favourites) in a TabHost, each tab backed by
 * its own activity, and uses four custom layouts as the tab buttons. The host opens on the all
 * tab. Each button click highlights that button through updateSeletedItem and then switches to its
 * tab by tag, and the index passed matches the order in which the tabs are added.
 */
package com.app.utvstars.just4u;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.app.utvstars.R;

public class Just4UActitvity extends TabActivity {

	public static String ActivityName = "Just4UActitvity";
	private TabHost tabHost;
	LinearLayout spottedLayout;
	LinearLayout videosLayout;
	LinearLayout moviesLayout;
	LinearLayout allLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_just4_uactitvity);

		
		spottedLayout	 = (LinearLayout) findViewById(R.id.just4U_spotted_layout);	
		moviesLayout	 = (LinearLayout) findViewById(R.id.just4U_movies_layout);
		videosLayout 	= (LinearLayout) findViewById(R.id.just4U_videos_layout);
		allLayout 		= (LinearLayout) findViewById(R.id.just4U_all_layout);
		
		 
		// TabActivity finds the TabHost in the content view; the layout must contain a TabHost
		// with the standard tabhost id.
		tabHost = getTabHost();

		// Tab for spotted
		TabHost.TabSpec SpottedSpec = tabHost.newTabSpec("spotted_tab");
		// Each indicator uses its tag as the label, and all four share the same selector drawable.
		SpottedSpec.setIndicator("spotted_tab", getResources().getDrawable(
				R.drawable.allspotted_tab_selector));
		// Each tab's content is a separate activity started from this intent inside the host.
		Intent SpottedIntent = new Intent(this, SpottedJust4UTabActivity.class);
		SpottedSpec.setContent(SpottedIntent);

		// Tab for videos
		TabHost.TabSpec videosSpec = tabHost.newTabSpec("videos_tab");
		videosSpec.setIndicator("videos_tab", getResources().getDrawable(
				R.drawable.allspotted_tab_selector));
		Intent videosIntent = new Intent(this, VideosJust4UTabActivity.class);
		videosSpec.setContent(videosIntent);

		// Tab for movies
		TabHost.TabSpec moviesSpec = tabHost.newTabSpec("movies_tab");
		moviesSpec.setIndicator("movies_tab", getResources().getDrawable(
				R.drawable.allspotted_tab_selector));
		Intent moviesIntent = new Intent(this, MoviesJust4UTabActivity.class);
		moviesSpec.setContent(moviesIntent);

		// Tab for all
		TabHost.TabSpec allspec = tabHost.newTabSpec("all_tab");
		allspec.setIndicator("all_tab", getResources().getDrawable(
				R.drawable.allspotted_tab_selector));
		Intent AllIntent = new Intent(this, AllJust4UTabActivity.class);
		allspec.setContent(AllIntent);

		// Adding all TabSpec to TabHost
		tabHost.addTab(SpottedSpec); 
		tabHost.addTab(videosSpec);
		tabHost.addTab(moviesSpec);
		tabHost.addTab(allspec); 
		// Index 3 is the all tab.
		tabHost.setCurrentTab(3);

		
		spottedLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateSeletedItem(0);
				tabHost.setCurrentTabByTag("spotted_tab");
			}
		});
		
		
		videosLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateSeletedItem(1);
				tabHost.setCurrentTabByTag("videos_tab");
			}
		});
		moviesLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateSeletedItem(2);
				tabHost.setCurrentTabByTag("movies_tab");
			}
		});
		allLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateSeletedItem(3);
				tabHost.setCurrentTabByTag("all_tab");
			}
		});
	}
	
	/**
	 * Resets all four buttons to the not-selected background, then highlights the one for i; a
	 * value outside 0 to 3 leaves all four unselected.
	 */
	protected void updateSeletedItem(int i) {
		
		spottedLayout.setBackgroundResource(R.drawable.not_selected_green);
		videosLayout.setBackgroundResource(R.drawable.not_selected_green);
		moviesLayout.setBackgroundResource(R.drawable.not_selected_green);
		allLayout.setBackgroundResource(R.drawable.not_selected_green);
		if (i == 0) {
			spottedLayout.setBackgroundResource(R.drawable.selected_green);
		} else if (i == 1) {
			videosLayout.setBackgroundResource(R.drawable.selected_green);
		} else if (i == 2) {
			moviesLayout.setBackgroundResource(R.drawable.selected_green);
		} else if (i == 3) {
			allLayout.setBackgroundResource(R.drawable.selected_green);
		}
	}
}
