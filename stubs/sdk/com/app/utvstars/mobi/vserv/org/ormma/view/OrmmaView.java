/*
 * A plain WebView with no ad logic, so it loads nothing unless its caller gives it content.
 */
package com.app.utvstars.mobi.vserv.org.ormma.view;

import android.content.Context;
import android.webkit.WebView;

/**
 * Stand-in for the ORMMA rich-media ad view of the ad SDK, which is not served here. It shows no
 * ad.
 */
public class OrmmaView extends WebView {

	public OrmmaView(Context context) {
		super(context);
	}
}
