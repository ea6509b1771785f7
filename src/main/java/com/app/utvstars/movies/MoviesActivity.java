/*
 * A TabActivity that hosts four movie-list tabs (popular, top rated, new, others), each an
 * activity started from an Intent and switched by a footer button whose highlight is set by
 * updateSeletedItem. It opens on the new movies tab. A search icon toggles a search bar; pressing
 * the keyboard's search action URL-encodes the text and starts MovieSearchActivity. Tapping the
 * search bar's root starts CustomCamera for a result. onActivityResult decodes the returned image
 * into sourceBitmap, lets toGrayscale fill grayScaleBitmap and rotatedBitmap, and then starts
 * SearchImage. An ad view is loaded in onCreate, and its listener shows the ad row only when a
 * request succeeds.
 */
package com.app.utvstars.movies;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.app.utvstars.CustomCamera;
import com.app.utvstars.NewMoviesUpdatedActivity;
import com.app.utvstars.OtherMoviesTabActivity;
import com.app.utvstars.R;
import com.app.utvstars.SearchImage;
import com.app.utvstars.zutils.ImageDecoder;
import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;

public class MoviesActivity extends TabActivity {

	/**
	 * Footer buttons, indexed 0 to 3 in updateSeletedItem in the same order as the tabs.
	 */
	Button movies_btn_mostPopular, movies_btn_topRated, movies_btn_newMovies, movies_btn_other;
	/**
	 * Being static and assigned in every onCreate, this holds the view of the most recently
	 * created instance.
	 */
	public static RelativeLayout movie_search_Layout;
	LinearLayout movies_types_Layout;
	ImageView searchView;
	EditText editText;
	Button editTextClose;
	
	/**
	 * Each of these four tags is both the tab's tag and its indicator label; the others button
	 * also uses Others_SPEC to look up that tab's activity.
	 */
	private static final String PopularMovies_SPEC = "PopularMovies";
	private static final String TopRatedMovies_SPEC = "TopRatedMovies";
	private static final String Others_SPEC = "OthersMovies";
	private static final String NewMovies_SPEC = "NewMovies";
	
	TabHost tabHost;
	
	//in-mobi ad included.
	RelativeLayout adLayout;
	/**
	 * the ad view
	 */
	private IMAdView mIMAdView;
	/**
	 * the ad request
	 */
	private IMAdRequest mAdRequest;
	/**
	 * Only a successful request changes the UI, by making adLayout visible; the other callbacks
	 * just log, so on failure adLayout keeps the visibility the layout gives it.
	 */
	private final IMAdListener mIMAdListener = new IMAdListener()
	{

		@Override
		public void onAdRequestCompleted(final IMAdView adView)
		{
			Log.i("InMobiAndroidSDK_3.6.2", "InMobiAdActivity-> " + "onAdRequestCompleted, adView: " + adView);
			adLayout.setVisibility(View.VISIBLE);

		}

		@Override
		public void onAdRequestFailed(final IMAdView adView, final IMAdRequest.ErrorCode errorCode)
		{


			Log.i("InMobiAndroidSDK_3.6.2", "InMobiAdActivity-> " + "onAdRequestFailed, adView: " + adView + " ,errorCode: "
					+ errorCode);

		}

		@Override
		public void onDismissAdScreen(final IMAdView adView)
		{

			Log.i("InMobiAndroidSDK_3.6.2", "InMobiAdActivity-> " + "onDismissAdScreen, adView: " + adView);

		}

		@Override
		public void onLeaveApplication(final IMAdView adView)
		{

			Log.i("InMobiAndroidSDK_3.6.2", "InMobiAdActivity-> " + "onLeaveApplication, adView: " + adView);

		}

		@Override
		public void onShowAdScreen(final IMAdView adView)
		{

			Log.i("InMobiAndroidSDK_3.6.2", "InMobiAdActivity-> " + "onShowAdScreen, adView: " + adView);

		}
	};

	/**
	 * Used as both the key and the value of the one extra handed to SearchImage.
	 */
	public static String ActivityName = "MoviesActivity";
	RelativeLayout snapSearch;
	TextView titleTextView;
	/**
	 * sourceBitmap is the decoded camera image, grayScaleBitmap is toGrayscale's result, and
	 * rotatedBitmap is the rotated colour copy that toGrayscale takes before desaturating.
	 */
	public static Bitmap sourceBitmap = null, grayScaleBitmap = null ,rotatedBitmap = null;
	/**
	 * Request code passed to startActivityForResult for CustomCamera and matched again in
	 * onActivityResult.
	 */
	protected static final int CAMERA_REQUEST = 333;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movies_layout);
		// Logs the class name and the current stack frame, which names this method.
		Log.e("inside class ========>>>>" + this.getClass().getSimpleName(),
				"method #################### "
						+ new Exception().getStackTrace()[0]);

		movies_btn_mostPopular = (Button) findViewById(R.id.movies_btn_utvstar);
		movies_btn_topRated = (Button) findViewById(R.id.movies_btn_tweets);
		movies_btn_newMovies = (Button)findViewById(R.id.movies_btn_all);
		movies_btn_other = (Button)findViewById(R.id.movies_btn_other);
		titleTextView = (TextView) findViewById(R.id.movies_titleView);
		snapSearch = (RelativeLayout) findViewById(R.id.searchRootLayout);
		adLayout = (RelativeLayout) findViewById(R.id.ad_rel);
		
		/*
		 * Ad's loading code
		 * 
		 */
		try
		{
			// The three caught exception types are swallowed, so a missing or broken ad view
			// leaves the ad unloaded while the rest of onCreate still runs.
			this.mIMAdView = (IMAdView) findViewById(R.id.imAdview);

			/* Get an ad request */
			this.mAdRequest = new IMAdRequest();

			/* Set the request for the AdView */
			this.mIMAdView.setIMAdRequest(this.mAdRequest);

			/*
			 * Starts fetching an ad from InMobi. If ad request is successful,
			 * the ad view should start displaying ads.
			 */
			this.mIMAdView.loadNewAd(this.mAdRequest);

			/* Set the listener for the AdView */
			this.mIMAdView.setIMAdListener(this.mIMAdListener);
		}
		catch(android.view.InflateException exp){

		}catch(IllegalArgumentException exp){

		}catch(NullPointerException exp){

		}
		// Same id as snapSearch, so both fields refer to one view.
		movie_search_Layout = (RelativeLayout) findViewById(R.id.searchRootLayout);
		movies_types_Layout = (LinearLayout) findViewById(R.id.movie_types_layout);
		searchView = (ImageView) findViewById(R.id.movies_layout_search);
		editText = (EditText) findViewById(R.id.editText_search);
		editTextClose = (Button) findViewById(R.id.editTextClose_btn);
		
		// TabActivity requires the content view, set above, to hold the TabHost before this call.
		tabHost = getTabHost();
		// Tab for popular movies
		TabHost.TabSpec inboxspec = tabHost
				.newTabSpec(PopularMovies_SPEC);
		// setting Title and Icon for the Tab
		inboxspec.setIndicator(PopularMovies_SPEC, null);

		Intent popularMoviesIntent = new Intent(this, PopularMoviesTabActivity.class);
		
		
		
		// The click handling here belongs to the search bar's root view; the camera result comes
		// back through onActivityResult with CAMERA_REQUEST.
		snapSearch.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent cameraIntent = new Intent(
						MoviesActivity.this,
						CustomCamera.class);
				MoviesActivity.this.startActivityForResult(cameraIntent,
						CAMERA_REQUEST);
			}
		});
		
		// Only clears the query text; the search bar stays open.
		editTextClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});
		inboxspec.setContent(popularMoviesIntent);

		// Tab for top rated movies
		TabHost.TabSpec outboxspec = tabHost
				.newTabSpec(TopRatedMovies_SPEC);
		outboxspec.setIndicator(TopRatedMovies_SPEC, null);
		Intent topRatedMoviesIntent = new Intent(this, TopRatedMoviesTabActivity.class);
		outboxspec.setContent(topRatedMoviesIntent);

		// Tab for New Movies
		TabHost.TabSpec profilespec = tabHost.newTabSpec(NewMovies_SPEC);
		profilespec.setIndicator(NewMovies_SPEC, null);
		Intent newMoviesIntent = new Intent(MoviesActivity.this, NewMoviesUpdatedActivity.class);
		profilespec.setContent(newMoviesIntent);
		
		
		//Tab for other movies
		TabHost.TabSpec otherMoviesSpec = tabHost.newTabSpec(Others_SPEC);
		otherMoviesSpec.setIndicator(Others_SPEC, null);
		Intent othermoviesIntent = new Intent(MoviesActivity.this, OtherMoviesTabActivity.class);
		otherMoviesSpec.setContent(othermoviesIntent);
		
		// Adding all TabSpec to TabHost
		tabHost.addTab(inboxspec); // Adding popular movies tab
		// Tabs get indices in the order they are added (popular 0, top rated 1, new 2, others 3).
		// The footer indices match this order, and the others button's index check relies on that
		// tab being added fourth.
		tabHost.addTab(outboxspec); // Adding top rated movies tab
		tabHost.addTab(profilespec); // Adding new movies tab
		tabHost.addTab(otherMoviesSpec); //Adding Others tab
		// Changing the tab does not touch the footer buttons, so the matching button is
		// highlighted by hand.
		tabHost.setCurrentTabByTag(NewMovies_SPEC);
		updateSeletedItem(2);
		/** Toggles the search bar **/
		searchView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				

				// Any visibility other than INVISIBLE, including GONE, counts as open. That branch
				// hides the keyboard, restores the types row and sets the bar INVISIBLE; opening
				// the bar leaves the types row as it was.
				if (movie_search_Layout.getVisibility() == View.INVISIBLE) {
					movie_search_Layout.setVisibility(View.VISIBLE);
					titleTextView.setText("Search");
					
				} else {
					movies_types_Layout.setVisibility(View.VISIBLE);
					 InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					movie_search_Layout.setVisibility(View.INVISIBLE);
					titleTextView.setText("Movies");
				}
			}
		});

		
		/** Defining on click listener for search editText */
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action is consumed. Any other action returns false,
				// so the default editor handling still runs, and an empty query still starts a
				// search.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String urlString = editText.getText().toString().trim();
					// The one-argument encode uses the platform default charset and turns spaces
					// into '+', so "  new york " is trimmed and becomes "new+york".
					String appendUrl = URLEncoder.encode(urlString);
					 InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					Intent intent = new Intent(MoviesActivity.this,
							MovieSearchActivity.class);

					Bundle bundle = new Bundle();
					bundle.putString("TextSearch", "" + appendUrl);
					intent.putExtras(bundle);
					startActivity(intent);
					return true;
				}
				return false;
			}
		});
		
		
		/** Defining onClickListener for all footer buttons **/
		movies_btn_mostPopular.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each footer listener highlights its button before switching to the tab with the
				// same index.
				updateSeletedItem(0);
				tabHost.setCurrentTabByTag(PopularMovies_SPEC);
			}
		});
		
		/** Defining onClickListener for all footer buttons **/
		movies_btn_topRated.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				updateSeletedItem(1);
				tabHost.setCurrentTabByTag(TopRatedMovies_SPEC);

			}
		});
		
		/** Defining onClickListener for all footer buttons **/
		movies_btn_newMovies.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				updateSeletedItem(2);
				tabHost.setCurrentTabByTag(NewMovies_SPEC);

			}
		});
		
		
		/** Defining onClickListener for all footer others Tab **/
		movies_btn_other.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				updateSeletedItem(3);
				// Already on the others tab: refresh its list instead of switching
				if(tabHost.getCurrentTab()==3){
					// The local activity manager keys each tab's activity by its tag; the cast
					// holds because this tab's intent starts OtherMoviesTabActivity.
					OtherMoviesTabActivity otherTab =  (OtherMoviesTabActivity) MoviesActivity.this.getLocalActivityManager().getActivity(Others_SPEC);
			      			otherTab.refreshMoviesList();
				}else{
					tabHost.setCurrentTabByTag(Others_SPEC);
				}
				

			}
		});
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		Log.e("inside class ========>>>>" + this.getClass().getSimpleName(),
				"method #################### "
						+ new Exception().getStackTrace()[0]);
		// Each time the activity returns to the front, for example back from a search or from
		// SearchImage, the search bar is closed and emptied and the types row and title are
		// restored.
		if (movie_search_Layout.getVisibility() == View.VISIBLE) {
			movie_search_Layout.setVisibility(View.INVISIBLE);
			editText.setText("");
		}
		
		if (movies_types_Layout.getVisibility() == View.INVISIBLE) {
			movies_types_Layout.setVisibility(View.VISIBLE);
		}
		titleTextView.setText("Movies");
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for the camera request is handled; a cancelled capture does nothing.
		if (requestCode == CAMERA_REQUEST) {
			if (resultCode == RESULT_OK) {

				if (resultCode == RESULT_OK) {

					// use the data here to decode get the sourceBitmap
					sourceBitmap = null;
					// Pathimage must be set here before toGrayscale runs, because toGrayscale
					// reads the image from this field rather than from its argument.
					Pathimage = data.getExtras().getString(
							"CustomCameraResultKey");

					// decodeFile returns null when the path cannot be decoded, which sends control
					// to the fallbacks below.
					if (Pathimage.length() >= 1) {
						sourceBitmap = BitmapFactory.decodeFile(Pathimage);
					}

					// Fallbacks run in order: first the path parsed as a Uri and read through
					// MediaStore, where file and IO failures are only logged, then a Bitmap stored
					// under the "data" extra.
					if (sourceBitmap == null) {
						if (data != null) {
							Uri photopath = Uri.parse(Pathimage);

							ContentResolver cr = getContentResolver();

							if (photopath != null) {
								try {

									sourceBitmap = MediaStore.Images.Media
											.getBitmap(cr, photopath);
								} catch (FileNotFoundException e) {
									Log.e("inside class "
											+ this.getClass().getSimpleName()
											+ " method "
											+ new Exception().getStackTrace()[0],
											" Exception message"
													+ e.getClass());
								} catch (IOException e) {
									Log.e("inside class "
											+ this.getClass().getSimpleName()
											+ " method "
											+ new Exception().getStackTrace()[0],
											" Exception message"
													+ e.getClass());
								}
							}

							if (sourceBitmap == null) {

								sourceBitmap = (Bitmap) data.getExtras().get(
										"data");
							}

						}
					}
					// toGrayscale decodes Pathimage again by itself and uses sourceBitmap only if
					// that decode gives null.
					grayScaleBitmap = toGrayscale(sourceBitmap);

			        // The images travel to SearchImage through the static bitmap fields; the
			        // bundle only carries the "MoviesActivity" key and value.
			        Intent i = new Intent(MoviesActivity.this,
			                SearchImage.class);
			        Bundle b = new Bundle();
			        b.putString("" + ActivityName, ActivityName);
			        i.putExtras(b);
			        MoviesActivity.this.startActivity(i);

			    }

			}
		}
	}

		
	
	   /**
	    * Set in onActivityResult and read in toGrayscale.
	    */
	   private String Pathimage;
	// Loads the image at Pathimage, rotates it by 90 degrees and desaturates it
	@SuppressLint("NewApi")
	private Bitmap toGrayscale(Bitmap bmpOriginal)
	    { 
	        // Screen size in pixels from the Display's getWidth and getHeight, passed with the
	        // path to ImageDecoder.loadBitmap.
	        Display display = getWindowManager().getDefaultDisplay();
	        int width_ = display.getWidth();
	        int height_ = display.getHeight();  
	        Log.v("Pathimage in toGrayscale()======>>>>>>>>>>",""+Pathimage);
	             
	        Bitmap bitmap = null;
	        bitmap = ImageDecoder.loadBitmap(Pathimage, width_, height_);
	        // An empty or content-Uri path decodes to nothing; the bitmap passed in is used then.
	        if (bitmap == null) bitmap = bmpOriginal;
	        Matrix mt = new Matrix();
	        // A 90 degree rotation swaps the dimensions, so a 640x480 image comes out 480x640; the
	        // final true asks for filtered sampling.
	        mt.postRotate(90);
	          bmpOriginal =    Bitmap.createBitmap( bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mt, true);
	          
	          // Marks the bitmap as opaque, so its alpha channel is ignored when it is drawn.
	          bmpOriginal.setHasAlpha(false);
	          
	          Paint paint = new Paint();
	          
	          Canvas c = new Canvas(bmpOriginal);
	        	 c.drawBitmap(bmpOriginal,0,0, paint);
	          
	          // This copy is taken before the saturation filter is drawn, so rotatedBitmap keeps
	          // the rotated colour image.
	          rotatedBitmap = Bitmap.createBitmap(bmpOriginal);
	      	rotatedBitmap.setHasAlpha(false);
	        
	       ColorMatrix cm = new ColorMatrix();
	       // Saturation 0 maps each pixel to its weighted luminance (0.213 R + 0.715 G + 0.072 B),
	       // so pure red (255,0,0) becomes about (54,54,54).
	       cm.setSaturation(0);
	       ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
	        paint.setColorFilter(f);
	        // Drawing the bitmap onto its own canvas through the filter turns it to grey in place,
	        // and that bitmap is what the method returns.
	        c.drawBitmap(bmpOriginal, 0, 0, paint);  
		return bmpOriginal;  
	        
	    }  
	   
	/**
	 * Every button is first reset to the unselected drawable, default typeface and dark text, then
	 * only index i (0 to 3) is highlighted; any other value leaves all four unselected.
	 */
	protected void updateSeletedItem(int i) {
		movies_btn_mostPopular.setBackgroundResource(R.drawable.not_selected);
		movies_btn_topRated.setBackgroundResource(R.drawable.not_selected);
		movies_btn_newMovies.setBackgroundResource(R.drawable.not_selected);
		movies_btn_other.setBackgroundResource(R.drawable.not_selected);
		movies_btn_mostPopular.setTypeface(Typeface.DEFAULT);
		movies_btn_topRated.setTypeface(Typeface.DEFAULT);
		movies_btn_newMovies.setTypeface(Typeface.DEFAULT);
		movies_btn_other.setTypeface(Typeface.DEFAULT);
		// The layout's text colour of a button not selected.
		movies_btn_mostPopular.setTextColor(Color.parseColor("#212121"));
		movies_btn_topRated.setTextColor(Color.parseColor("#212121"));
		movies_btn_newMovies.setTextColor(Color.parseColor("#212121"));
		movies_btn_other.setTextColor(Color.parseColor("#212121"));
		if(i == 0){
			movies_btn_mostPopular.setBackgroundResource(R.drawable.selected);
			movies_btn_mostPopular.setTextColor(Color.WHITE);
			movies_btn_mostPopular.setTypeface(Typeface.DEFAULT_BOLD);
		}else if(i == 1){
			movies_btn_topRated.setBackgroundResource(R.drawable.selected);
			movies_btn_topRated.setTextColor(Color.WHITE);
			movies_btn_topRated.setTypeface(Typeface.DEFAULT_BOLD);
		}else if(i == 2){
			movies_btn_newMovies.setBackgroundResource(R.drawable.selected);
			movies_btn_newMovies.setTextColor(Color.WHITE);
			movies_btn_newMovies.setTypeface(Typeface.DEFAULT_BOLD);
		}else if(i == 3){
			movies_btn_other.setBackgroundResource(R.drawable.selected);
			movies_btn_other.setTextColor(Color.WHITE);
			movies_btn_other.setTypeface(Typeface.DEFAULT_BOLD);
		}
	}

	/**
	 * Plain holder for one movie's fields. Strings start as "" and numbers and flags as 0 or
	 * false, so a field that is never assigned reads as empty rather than null.
	 */
	public static class MovieItem {
		public int _id = 0;
		public String Title = "";;
		public String Type = "";;
		public String URL = "";;
		public String Description = "";;
		public String Guid = "";
		public String Duration = "";
		public String ThumbImage = "";
		public String Id = "";
		public String Cost = "";
		public String Rate = "";
		public String ReleaseDate = "";
		public String banner = "";
		public String ItunesProduct = "";
		public String MovieCategory = "";
		public int isRate =0;

		public boolean isFavourite = false;
	}
	
}
