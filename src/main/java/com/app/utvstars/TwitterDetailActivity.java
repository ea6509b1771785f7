/*
 * Shows one tweet's title, text and date, taken from Intent extras, with a share popup that slides
 * up from below. Tapping the share icon opens or closes the popup. The Facebook, Twitter and
 * retweet rows open DivumWeb with a share URL built from the tweet, and the email row sends a
 * plain-text ACTION_SEND. clickAnimBoolean holds the popup state: each open or close animation
 * flips it as it starts, and MyAnimationListener reads it when the animation ends to set the final
 * margins and visibility.
 */
package com.app.utvstars;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.utvstars.zutils.DivumWeb;

import java.net.URLEncoder;

public class TwitterDetailActivity extends Activity{
	
	TextView twitter_title, twitter_description, twitter_dateTime;
	TranslateAnimation animation;
	/**
	 * True means the next share tap opens the popup. False means the popup is open and the next
	 * close call will animate it away.
	 */
	boolean clickAnimBoolean = true;
	ImageView share_img;
	RelativeLayout topmostLayout, facebookLayout, twitterLayout, emailLayout, retweetLayout;
	LinearLayout linear_share_popup;
	String shareTitle, shareID, shareDescription, sharePic;

	
//------------------- Called whenever Hide popup of Share ------------------------
		protected void CallClosePopUp() {

			// Does nothing while the flag is true, so repeated calls from the rows or from Back
			// start no second close animation.
			if(!clickAnimBoolean){
			    
			    // Slides the popup down 300 pixels over 600 ms. With fillAfter false the view
			    // snaps back at the end, and the listener then hides it.
			    animation = new TranslateAnimation(0, 0, 0, 300);
			    animation.setDuration(600);
			    animation.setFillAfter(false);
			    animation.setAnimationListener(new MyAnimationListener());	    
			    // The ternary only negates the flag. Here it turns false into true before the
			    // animation starts, so the listener takes its closing branch.
			    clickAnimBoolean = !clickAnimBoolean? true: false;
			    linear_share_popup.startAnimation(animation);
			}
		}

		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_twitter_detail);
			
			facebookLayout = (RelativeLayout) findViewById(R.id.facebook_layout);
			share_img = (ImageView) findViewById(R.id.share_img);
			retweetLayout = (RelativeLayout) findViewById(R.id.retweet_layout);
			emailLayout = (RelativeLayout) findViewById(R.id.email_layout);
			twitterLayout = (RelativeLayout) findViewById(R.id.twitter_layout);
			twitter_title = (TextView) findViewById(R.id.twitter_details_title);
			twitter_description = (TextView) findViewById(R.id.twitter_description);
			twitter_dateTime = (TextView) findViewById(R.id.twitter_detail_date);
			linear_share_popup = (LinearLayout) findViewById(R.id.linear_share_popup);

			// The title, description, id and date are all read from these extras, and getExtras
			// returns null when the starting Intent carries none.
			Bundle mIntent = getIntent().getExtras();

			shareTitle = mIntent.getString("TwitterDetailTitle");
			shareDescription = mIntent.getString("TwitterDetailDescription");
			shareID = mIntent.getString("TwitterDetailId");
			
			twitter_title.setText(mIntent.getString("TwitterDetailTitle"));
			twitter_description.setText(mIntent.getString("TwitterDetailDescription"));
			twitter_dateTime.setText(mIntent.getString("TwitterDetailDateTime"));
			
			share_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Set visible before either branch runs, so on the closing branch the popup
					// stays visible until the listener sets it to GONE.
					linear_share_popup.setVisibility(View.VISIBLE);
					if(clickAnimBoolean){
					    
					    // The opening animation starts 300 pixels below the popup's layout
					    // position and slides up into place.
					    animation = new TranslateAnimation(0, 0, 300, 0);
					    animation.setDuration(600);
					    animation.setFillAfter(false);
					    animation.setAnimationListener(new MyAnimationListener());	    
					    clickAnimBoolean = !clickAnimBoolean? true: false;
					    linear_share_popup.startAnimation(animation);
					}else{
						CallClosePopUp();
					}
				}
			});
			
			
			facebookLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CallClosePopUp();
					
					// The one-argument URLEncoder.encode uses the platform default charset, so
					// spaces and '&' in the title or description stay inside their own query
					// parameters.
					String str_url = "https://m.facebook.com/dialog/feed?link=http://www.app-site.example&description="+URLEncoder.encode(shareDescription)+"&name="+URLEncoder.encode(shareTitle)+"&app_id=YOUR_FACEBOOK_APP_ID&redirect_uri=fbconnect://success";
						
					Intent i = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("url", str_url);
					mBundle.putString("type", "Facebook");
					i.putExtras(mBundle);
					i.setClass(TwitterDetailActivity.this, DivumWeb.class);
					// Request code 256 is shared by all three rows that open DivumWeb.
					startActivityForResult(i, 256);
				}
			});
			
			twitterLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CallClosePopUp();
					
					// '#' characters are removed from the description before it goes into the
					// tweet text, which is URL-encoded so '&' or '+' cannot split or alter it.
					String str_url = "https://twitter.com/intent/tweet?original_referer=http://www.twitter.com/&source=tweetbutton&text="+URLEncoder.encode("@"+shareTitle+": "+shareDescription.replaceAll("#", ""));
					Intent i = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("url", str_url);
					mBundle.putString("type", "Twitter");
					i.putExtras(mBundle);
					i.setClass(TwitterDetailActivity.this, DivumWeb.class);
					startActivityForResult(i, 256);
				}
			});
			
			emailLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CallClosePopUp();
					
					final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareTitle);
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareDescription);
                    startActivity(emailIntent);	
				}
			});
			
			retweetLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The retweet URL carries only the tweet id from TwitterDetailId, and the page
					// is labelled Twitter like the tweet row.
					String str_url ="https://twitter.com/intent/retweet?tweet_id="+ shareID + "&related=twitterapi,twittermedia,twitter,support&original_referer=https://dev.twitter.com/docs/intents";
					Intent i = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("url", str_url);
					mBundle.putString("type", "Twitter");
					i.putExtras(mBundle);
					i.setClass(TwitterDetailActivity.this, DivumWeb.class);
					startActivityForResult(i, 256);				}
			});

		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if ((keyCode == KeyEvent.KEYCODE_BACK)) {

				// While the popup is visible, Back only starts the close animation and returns
				// false without calling super.onKeyDown. If a close is already running, the flag
				// is true and the call does nothing.
				if(linear_share_popup.getVisibility() == View.VISIBLE){
					
					CallClosePopUp();
					return false;
				}
			}
			return super.onKeyDown(keyCode, event);
		}
		
		private class MyAnimationListener implements Animation.AnimationListener {

			@Override
			public void onAnimationEnd(Animation animation) {
				// Drops the finished animation before the layout params are replaced.
				linear_share_popup.clearAnimation();
				// The new params keep the popup's current pixel size, so the margins set below are
				// the only change.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(linear_share_popup.getWidth(),
						    linear_share_popup.getHeight());
				
				// The flag was flipped when the animation began. False here means an open just
				// ended: the popup gets a 300-pixel bottom margin and stays visible. True means a
				// close just ended: it gets a 300-pixel right margin and goes GONE, taking no
				// space.
				if(!clickAnimBoolean){
					lp.setMargins(0, 0, 0, 300);
				}else{
					lp.setMargins(0, 0, 300, 0);
					linear_share_popup.setVisibility(View.GONE);
				}
				
				linear_share_popup.setLayoutParams(lp);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
	
		}
}
