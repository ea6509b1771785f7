/*
 * A WebChromeClient that keeps a reference to an OrmmaView; its onJsAlert returns false, so the
 * WebView falls back to its default alert handling.
 */
package com.app.utvstars.mobi.vserv.org.ormma.view;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class OrmmaWebChromeClient extends WebChromeClient {

	final OrmmaView ormmaView;

	OrmmaWebChromeClient(OrmmaView ormmaView) {
		this.ormmaView = ormmaView;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		return false;
	}
}
