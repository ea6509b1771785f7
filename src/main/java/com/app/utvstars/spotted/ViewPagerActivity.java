/*
 * Shows a swipeable pager of spotted items taken from one of several static lists, picked by
 * whichever intent extra carries the start position, and keeps the caption, header and "n of
 * total" counter in step with the selected page. A share panel slides in and out with translate
 * animations, and clickAnimBoolean records whether it is open. Page changes, the back key, taps on
 * the top layout, a second tap on the share icon and each share action all close it through
 * CallClosePopUp. The share actions use the item at current_position. A single tap on the pager
 * hides the header and bottom bars until the next page is selected.
 */
package com.app.utvstars.spotted;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.utvstars.MainActivity;
import com.app.utvstars.R;
import com.app.utvstars.SpottedJustinSearchActivity;
import com.app.utvstars.just4u.AllJust4UTabActivity;
import com.app.utvstars.just4u.SpottedJust4UTabActivity;
import com.app.utvstars.zutils.DivumWeb;
import com.app.utvstars.zutils.Utils;
import com.flurry.android.FlurryAgent;

import java.net.URLEncoder;
import java.util.List;

public class ViewPagerActivity extends Activity implements ViewPager.OnPageChangeListener {
    LinearLayout bottomLayout;
    RelativeLayout topmostLayout;
    /**
     * Static, so it keeps pointing at whichever source list the latest onCreate chose; pager
     * indexes and current_position index into it.
     */
    public static List<SpottedActivity.SpottedItem> viewPagerSpottedItems;
    boolean isFromMainActivity;
    int position;
    static TextView titleView;
    TextView descriptionView;
    TextView spottedHeader;
    RelativeLayout spottedHeaderLayout;
    RelativeLayout facebookLayout;
    RelativeLayout emailLayout;
    RelativeLayout twitterLayout;
    String positionString;
    ViewPager pager;
    ImageView share_img;
    LinearLayout linear_share_popup;
    TranslateAnimation animation;
    /**
     * True while the panel is closed or closing, false once the open animation has started; the
     * share icon, CallClosePopUp and the animation listener all read it to pick a direction.
     */
    boolean clickAnimBoolean=true;
    /**
     * Updated only in onPageSelected; the share handlers read it to choose the item.
     */
    int current_position=0;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pager);        
        pager = (ViewPager) findViewById(R.id.myfivepanelpager);
        titleView = (TextView)findViewById(R.id.viewPager_title);
        descriptionView = (TextView)findViewById(R.id.item_description);
        spottedHeader =(TextView)findViewById(R.id.spottedItemHeader);
        spottedHeaderLayout=(RelativeLayout)findViewById(R.id.spottedHeaderLayout);        
        bottomLayout = (LinearLayout)findViewById(R.id.bottom_layout);
        topmostLayout=(RelativeLayout)findViewById(R.id.viewpagr_topmostLayout);
        facebookLayout=(RelativeLayout)findViewById(R.id.facebook_layout);
        twitterLayout=(RelativeLayout)findViewById(R.id.twitter_layout);
        emailLayout=(RelativeLayout)findViewById(R.id.email_layout);		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();	
        // Keys are checked in this order and the first non-null one wins. The intent must carry
        // one of them: with none, positionString stays null and parseInt below throws.
        if(extras.getString("All_Position")!=null){
        	   positionString = extras.getString("All_Position");
        	   viewPagerSpottedItems = AllTabActivity.allSpottedItems;
           } 
        else if(extras.getString("Celeb_Position")!=null){
        	   positionString = extras.getString("Celeb_Position");
        	   viewPagerSpottedItems = CelebTabActivity.celebItemsList;
           }
        else if(extras.getString("UTVStars_Position")!=null){
        	   positionString = extras.getString("UTVStars_Position");
        	   viewPagerSpottedItems = UTVStarsTabActivity.utvStarsSpottedItems;
           }
        else if(extras.getString("PositionFromMain")!=null){
        	   positionString = extras.getString("PositionFromMain");
        	   viewPagerSpottedItems = MainActivity.tweetPicItemList;
           }
        else if(extras.getString("PositionFromSpottedJust4U")!=null){
        	   positionString = extras.getString("PositionFromSpottedJust4U");
        	   viewPagerSpottedItems = SpottedJust4UTabActivity.just4u_spottedPicList;
           }
        else if(extras.getString("PositionFromAllJust4U")!=null){
        	   positionString = extras.getString("PositionFromAllJust4U");
        	   viewPagerSpottedItems = AllJust4UTabActivity.allJust4u_spottedpiclist;
           }
        else if(extras.getString("SpottedJustinSearch")!=null){
     	   positionString = extras.getString("SpottedJustinSearch");
     	   viewPagerSpottedItems = SpottedJustinSearchActivity.spotted_justin_search_datalist;
        }
        // The extra is a decimal string, e.g. "3" opens the fourth page.
        position = Integer.parseInt(positionString);
        // These first texts come from item 0; onPageSelected replaces them whenever a page is
        // selected.
        titleView.setText("1 of "+ viewPagerSpottedItems.size());
        descriptionView.setText(viewPagerSpottedItems.get(0).Description);
        spottedHeader.setText(viewPagerSpottedItems.get(0).Title);
        ViewPagerAdapter adapter = new ViewPagerAdapter(ViewPagerActivity.this);        
        ViewPager myPager = (ViewPager) findViewById(R.id.myfivepanelpager);        
        // The listener is attached before the adapter and setCurrentItem so that page selection
        // reaches onPageSelected.
        myPager.setOnPageChangeListener(ViewPagerActivity.this);
        myPager.setAdapter(adapter);
        myPager.setCurrentItem(position);
        share_img=(ImageView)findViewById(R.id.share_img);
        linear_share_popup=(LinearLayout)findViewById(R.id.linear_share_popup);
        LinearLayout.LayoutParams layoutParms=new LinearLayout.LayoutParams(linear_share_popup.getWidth(),linear_share_popup.getHeight());
        layoutParms.setMargins(0, 0, 300, 0);
        topmostLayout.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
        		CallClosePopUp();
        	}        	
        });
        share_img.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// The panel is made visible before sliding in; if it is already open, this tap
				// closes it instead.
				linear_share_popup.setVisibility(View.VISIBLE);
				   if (clickAnimBoolean) {
				  	 // Start Button Animation
				          animation = new TranslateAnimation(0, 0, 300, 0f);
				          animation.setDuration(600);
				          animation.setFillAfter(false);
				          animation.setAnimationListener(new MyAnimationListener());
				  	       // Flipped before the animation starts, so a tap during the slide takes
				  	       // the close path.
				  	       clickAnimBoolean = !clickAnimBoolean;
				  		   linear_share_popup.startAnimation(animation);				  		  
				  	 }
				   else {
					   CallClosePopUp();
				   }
				}
			});	
        // The detector sees every touch, but onTouch returns false so the ViewPager still gets the
        // events and swiping keeps working.
        final GestureDetector myGestureDetector= new GestureDetector(this,new TapGestureListener());        
        pager.setOnTouchListener(new View.OnTouchListener() {			
			public boolean onTouch(View v, MotionEvent event) {
				myGestureDetector.onTouchEvent(event);
				return false;
			}
		});
        facebookLayout.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {        	
        		CallClosePopUp();
        		// The link goes through Utils.encodeURIComponent while the other fields use
        		// URLEncoder.encode; the resulting page opens in DivumWeb with type "Facebook".
        		String url="https://m.facebook.com/dialog/feed?link="+Utils.encodeURIComponent(viewPagerSpottedItems.get(current_position).URL)+"&description="+URLEncoder.encode(viewPagerSpottedItems.get(current_position).Description)+"&name="+URLEncoder.encode(viewPagerSpottedItems.get(current_position).Title)+"&picture="+URLEncoder.encode(viewPagerSpottedItems.get(current_position).URL)+"&app_id=YOUR_FACEBOOK_APP_ID&redirect_uri=fbconnect://success";
        		Intent intent=new Intent();
        		Bundle b=new Bundle();
        		b.putString("url", url);        		
        		b.putString("type", "Facebook");
        		intent.putExtras(b);
        		intent.setClass(ViewPagerActivity.this, DivumWeb.class);
        	 	startActivityForResult(intent,256);
        	}
        });
        twitterLayout.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
        		CallClosePopUp();
        		String url="https://twitter.com/intent/tweet?original_referer="+URLEncoder.encode(viewPagerSpottedItems.get(current_position).URL)+"&source=tweetbutton&text="+URLEncoder.encode(" @"+viewPagerSpottedItems.get(current_position).Title+":I am viewing "+viewPagerSpottedItems.get(current_position).Title)+"&url="+URLEncoder.encode(viewPagerSpottedItems.get(current_position).URL);
        		Intent intent=new Intent();
        		Bundle b=new Bundle();
        		b.putString("url", url);        		
        		b.putString("type", "Twitter");
        		intent.putExtras(b);
        		intent.setClass(ViewPagerActivity.this, DivumWeb.class);
        	 	startActivityForResult(intent,256);
        	}
        });
        emailLayout.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {        	
        		CallClosePopUp();
        		// A plain-text send intent with the item title as subject and its description as
        		// body, handed to whatever app accepts it.
        		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
        		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,viewPagerSpottedItems.get(current_position).Title);
        		emailIntent.setType("text/plain");
        		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,viewPagerSpottedItems.get(current_position).Description);   		
        		startActivity(emailIntent);
        	}
        });
    }
    class TapGestureListener extends GestureDetector.SimpleOnGestureListener{
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			bottomLayout.setVisibility(View.GONE);        		
    		spottedHeaderLayout.setVisibility(View.GONE);
			return true;
		}
    }
	public void onPageScrollStateChanged(int arg0) {
	}
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	public void onPageSelected(int arg0) {
		// Stored first so share actions after a swipe target the new item; the counter is 1-based,
		// so index 4 of 10 items shows "5 of 10".
		current_position=arg0;
		CallClosePopUp();
	 titleView.setText((arg0+1)+" of "+ viewPagerSpottedItems.size());
     descriptionView.setText(viewPagerSpottedItems.get(arg0).Description);
     spottedHeader.setText(viewPagerSpottedItems.get(arg0).Title);     
     bottomLayout.setVisibility(View.VISIBLE);
     spottedHeaderLayout.setVisibility(View.VISIBLE);
	}
	@Override
	 public boolean onKeyDown(int keycode, KeyEvent e) {
	     switch(keycode) {
	         case KeyEvent.KEYCODE_BACK:
	        	 // While the panel is visible, back starts the close and returns false without
	        	 // calling super, so the activity stays open. The panel stays VISIBLE until the
	        	 // close animation ends, so back is also held during that slide.
	        	 if(linear_share_popup.getVisibility()==View.VISIBLE){
		        	 CallClosePopUp();
		        	 return false;
	        	 }
	     }	     
	     return super.onKeyDown(keycode, e);
	 }
	// Here it will close popup window..
	protected void CallClosePopUp() {
		if (!clickAnimBoolean){
         	 clickAnimBoolean = !clickAnimBoolean;
         	 // The reverse of the open slide: from its place down 300 pixels over 600 ms.
         	 animation = new TranslateAnimation(0, 0, 0, 300f);
     		 animation.setDuration(600);
     		 animation.setFillAfter(false);
     		 animation.setAnimationListener(new MyAnimationListener());
     		 linear_share_popup.startAnimation(animation);
          }
	}
	// TranslateAnimation Listener..
	private class MyAnimationListener implements Animation.AnimationListener {
		/**
		 * One listener serves both slides and reads clickAnimBoolean to tell which ended: false
		 * means it just opened, true means it just closed and is hidden.
		 */
		public void onAnimationEnd(Animation animation) {
			// The finished animation is cleared before new layout params are applied.
			linear_share_popup.clearAnimation();
			// Sized from the panel's current measured width and height; only the margins differ
			// between the two cases.
			LinearLayout.LayoutParams layoutParms=new LinearLayout.LayoutParams(linear_share_popup.getWidth(),linear_share_popup.getHeight());
			if (!clickAnimBoolean) {
				layoutParms.setMargins(0, 0, 0, 300);			
			} else {
				layoutParms.setMargins(0, 0, 300, 0);
				linear_share_popup.setVisibility(View.GONE);
			}
			linear_share_popup.setLayoutParams(layoutParms);			
		}
		public void onAnimationRepeat(Animation animation) {			
		}
		public void onAnimationStart(Animation animation) {		
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Starts an analytics session for each visible period; onStop ends it.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}	
}
