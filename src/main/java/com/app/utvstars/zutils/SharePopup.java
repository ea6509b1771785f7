/*
 * Drives a share panel that is already in the activity's layout. The constructor finds the panel,
 * wires the share button to toggle it, and wires the Facebook, Twitter and e-mail rows to share
 * the current item. setItem must be given the loaded item before sharing, and each share row
 * closes the panel first. close reports whether the panel was open, which both toggle and the
 * screens' Back handling rely on.
 */
package com.app.utvstars.zutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.app.utvstars.R;

import java.net.URLEncoder;

/**
 * The share popup of the detail screens (linear_share_popup with facebook_layout, twitter_layout
 * and email_layout): it slides up from the bottom, Facebook and Twitter open their share page in
 * DivumWeb and e-mail sends ACTION_SEND.
 */
public class SharePopup {

	private final Activity activity;
	private final LinearLayout popup;
	private String title = "", description = "", link = "", picture = "";

	/** The popup of the activity's layout, opened and closed by its share button. */
	public SharePopup(Activity activity, int shareButton) {
		this.activity = activity;
		popup = (LinearLayout) activity.findViewById(R.id.linear_share_popup);
		activity.findViewById(shareButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		activity.findViewById(R.id.facebook_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
				// Each field is encoded before the query is joined, so an & or = inside a field
				// can't split the query.
				openWeb("https://m.facebook.com/dialog/feed?link=" + Utils.encodeURIComponent(link)
						+ "&description=" + URLEncoder.encode(description) + "&name="
						+ URLEncoder.encode(title) + "&picture=" + URLEncoder.encode(picture)
						+ "&app_id=YOUR_FACEBOOK_APP_ID&redirect_uri=fbconnect://success", "Facebook");
			}
		});
		activity.findViewById(R.id.twitter_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
				openWeb("https://twitter.com/intent/tweet?original_referer=" + Utils.encodeURIComponent(link)
						+ "&source=tweetbutton&text=" + URLEncoder.encode("I am viewing " + title)
						+ "&url=" + Utils.encodeURIComponent(link), "Twitter");
			}
		});
		activity.findViewById(R.id.email_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
				emailIntent.setType("plain/text");
				emailIntent.putExtra(Intent.EXTRA_TEXT, description + "\n" + link);
				// Started from the activity, since SharePopup is not a Context.
				SharePopup.this.activity.startActivity(emailIntent);
			}
		});
	}

	/** What the buttons share: the shown item's title, description, address and picture. */
	public void setItem(String title, String description, String link, String picture) {
		// Called once the detail task has loaded; until then the buttons share the starting
		// values.
		this.title = title;
		this.description = description;
		this.link = link;
		this.picture = picture;
	}

	/** Opens the popup, or closes it when it shows. */
	private void toggle() {
		// close does the closing and reports whether it did, so the popup is opened here only when
		// it was hidden.
		if (!close()) {
			popup.setVisibility(View.VISIBLE);
			// Slides up from 300 px below its place over 600 ms.
			TranslateAnimation animation = new TranslateAnimation(0, 0, 300, 0);
			animation.setDuration(600);
			popup.startAnimation(animation);
		}
	}

	/** Slides the popup out; false when it wasn't showing. */
	public boolean close() {
		if (popup.getVisibility() != View.VISIBLE) {
			return false;
		}
		// Hidden before the slide-down starts, so getVisibility already reports the popup as
		// closed.
		popup.setVisibility(View.GONE);
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 300);
		animation.setDuration(600);
		popup.startAnimation(animation);
		return true;
	}

	private void openWeb(String url, String type) {
		// DivumWeb gets the page address under "url" and the network's name under "type".
		Intent intent = new Intent(activity, DivumWeb.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("type", type);
		intent.putExtras(bundle);
		// Started for a result with request code 256, which the calling activity's
		// onActivityResult receives.
		activity.startActivityForResult(intent, 256);
	}
}
