/*
 * Shows the page named by the starting intent's "url" extra in a JavaScript-enabled WebView, with
 * a back button and a progress bar that hides once loading reaches 100. Every navigation passes
 * through HelloWebViewClient, which recognises the Facebook and Twitter post-completion redirects
 * to confirm the post and close the screen, and loads any other URL in the same view. A load error
 * replaces the page with a message and shows an alert whose Ok button closes the screen.
 */
package com.app.utvstars.zutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.utvstars.R;

public class DivumWeb extends Activity implements View.OnClickListener {

	WebView mWebView;
	String URL = "";
	String type = "";
	Button backto;
	ProgressBar loadingProgressBar;
	ProgressBar loadingTitle;

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_webback)
		{
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weblayout);

		URL = getIntent().getExtras().getString("url");
		// A URL containing "retweet" retitles the screen "ReTweet"; any other URL keeps the
		// layout's title.
		if(URL.contains("retweet"))
		{
			TextView newslist_search = (TextView) findViewById(R.id.text_newslisttitle);
			newslist_search.setText("ReTweet");  
		}
		
		backto = (Button) findViewById(R.id.btn_webback);

		backto.setOnClickListener(this);

		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.setBackgroundColor(Color.WHITE);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setFocusableInTouchMode(true);
		mWebView.loadUrl(URL);
		mWebView.setWebViewClient(new HelloWebViewClient());

		loadingProgressBar = (ProgressBar) findViewById(R.id.progressbar_Horizontal);

		loadingTitle = (ProgressBar) findViewById(R.id.progressbar_title);

		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				super.onProgressChanged(view, newProgress);

				loadingProgressBar.setProgress(newProgress);

				// At 100 both indicators hide; any lower value shows them again, so starting a new
				// page load brings them back.
				if (newProgress == 100) {
					loadingProgressBar.setVisibility(View.GONE);
					loadingTitle.setVisibility(View.INVISIBLE);

				} else {
					loadingProgressBar.setVisibility(View.VISIBLE);
					loadingTitle.setVisibility(View.VISIBLE);
				}

			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();

		}
		return super.onKeyDown(keyCode, event);

	}

	private class HelloWebViewClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			// handle received error
			if (!failingUrl.contains("fbconnect://success")) {

				// The text is shown as a plain HTML body in place of the page that failed.
				mWebView.loadData("Unable to connect Server. Plaese try again later", "text/html", "utf-8");

				AlertDialog.Builder alertbox = new AlertDialog.Builder(
						com.app.utvstars.zutils.DivumWeb.this);
				alertbox.setTitle("Error");
				alertbox.setIcon(android.R.drawable.ic_dialog_alert);
				alertbox.setMessage(description);
				alertbox.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {

								finish();
							}
						});
				alertbox.show();
			}
		}

		@Override
		public boolean
		shouldOverrideUrlLoading(WebView view, String url) 
		{
			if(url.contains("fbconnect://success?post_id="))
			{
				AlertDialog.Builder alertbox1 = new AlertDialog.Builder(com.app.utvstars.zutils.DivumWeb.this);
				alertbox1.setTitle("Facebook");
				alertbox1.setMessage("Message posted successfully");
				alertbox1.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

						finish();
					}
				});
				alertbox1.show();
			}
			
			else if (url.contains("fbconnect://success"))
			{
				// A Facebook redirect without a post id closes the screen without any message.
				finish();
			}
			
			else if (url.contains("twitter.com/intent/tweet/complete"))
			{
				AlertDialog.Builder alertbox1 = new AlertDialog.Builder(com.app.utvstars.zutils.DivumWeb.this);
				alertbox1.setTitle("Twitter");
				alertbox1.setMessage("Message posted successfully");
				alertbox1.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
	
						finish();
					}
				});
				alertbox1.show();
			}

			else
			{			
				view.loadUrl(url);
			}
			// Returning true stops the WebView from loading the URL itself; the else branch loads
			// ordinary links explicitly, while the matched redirects are never loaded.
			return true;
		}

	}
}
