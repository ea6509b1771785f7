/*
 * Hosts a search screen with four embedded tab activities (spotted, videos, movies, all) and
 * routes text and image searches to whichever tab is showing. A text search stores the URL-encoded
 * query in Utils.AppendUrl, sets the Utils refresh flag, clears the image-search flag, then calls
 * refreshWithNewTextResults on the current tab's activity. An image search launches CustomCamera,
 * turns the returned photo into a rotated grayscale bitmap kept in static fields, then starts
 * SearchImage. A 707 result from SearchImage sets AppendUrl from its "URL" extra, enables both
 * flags and refreshes the tab recorded in currentlySelectedTab. Tab index, tag and activity class
 * must agree across both switches, updateSeletedItem and the order the tabs are added.
 */
package com.app.utvstars;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.app.utvstars.movies.MovieSearchActivity;
import com.app.utvstars.videos.VideosSearchActivity;
import com.app.utvstars.zutils.ImageDecoder;
import com.app.utvstars.zutils.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;

public class JustinSearchActivity extends TabActivity {
	
	/**
	 * Passed to SearchImage as both the key and the value of a single Bundle extra.
	 */
	public static String ActivityName = "JustinSearchActivity";
	
	/**
	 * These tags are also the ids that getLocalActivityManager().getActivity() looks tabs up by.
	 * The switches below repeat them as string literals, so renaming one means changing it in
	 * every place.
	 */
	private static final String ALL_TAB_SPEC = "all_tab";
	private static final String MOVIES_TAB_SPEC = "movies_tab";
	private static final String VIDEOS_TAB_SPEC = "videos_tab";
	private static final String SPOTTED_TAB_SPEC = "spotted_tab";
	
	private TabHost tabHost;
	
	EditText editText;
	Button editTextClose;
	RelativeLayout justInImageSearch;

	LinearLayout spottedTabButton;
	LinearLayout moviesTabButton;
	LinearLayout videosTabButton;
	LinearLayout allTabButton;
	
	/**
	 * Index in addTab order: 0 spotted, 1 videos, 2 movies, 3 all. It starts at 3 to match
	 * setCurrentTabByTag(ALL_TAB_SPEC). Only the tab buttons change this field; the text-search
	 * listener reads the TabHost instead.
	 */
	int currentlySelectedTab = 3 ; // allTab Button
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only resultCode 707 from SearchImage leads to a refresh; any other code is ignored.
		if(requestCode == SearchImageResult )
		{
	     	if(resultCode == 707 )
	      	{
	      		Utils.AppendUrl = data.getStringExtra("URL");
	      		System.out.println("kkkkkkkkkkk-->"+ Utils.AppendUrl);
	      		// The box is emptied because AppendUrl now holds the image-search URL rather than
	      		// typed text.
	      		editText.setText("");
				Utils.enableRefreshContentFlag();
				Utils.enableImageSearchFlag();
				
	      		// Unlike the text-search path, this picks the tab from the field set by the tab
	      		// buttons, not from tabHost.getCurrentTab().
	      		switch(currentlySelectedTab)
	      		{
	      			case 0 : 
	      			{
	      				String activityName = "spotted_tab";
	      				
	      				// getActivity finds the embedded activity by the tag given to newTabSpec.
	      				// The cast must match the class in that tab's Intent, or a
	      				// ClassCastException is thrown.
	      				SpottedJustinSearchActivity justinSearchActivity = (SpottedJustinSearchActivity) getLocalActivityManager().getActivity(activityName);
	      				
	      				justinSearchActivity.refreshWithNewTextResults();
	      				break;
	      			}
	      			
	      			case 1 : 
	      			{
	      				String activityName = "videos_tab";
	      				
	      				VideosSearchActivity justinSearchActivity = (VideosSearchActivity) getLocalActivityManager().getActivity(activityName);
	      				
	      				justinSearchActivity.refreshWithNewTextResults();
	      				break;
	      			}
	      			
	      			case 2 : 
	      			{
	      				String activityName = "movies_tab";
	      				
	      				MovieSearchActivity justinSearchActivity = (MovieSearchActivity) getLocalActivityManager().getActivity(activityName);
	      				
	      				justinSearchActivity.refreshWithNewTextResults();
	      				break;
	      			}
	      			
	      			case 3 : 
	      			{
	      				String activityName = "all_tab";
	      				
	      				AllJustinSearchActivity justinSearchActivity = (AllJustinSearchActivity) getLocalActivityManager().getActivity(activityName);
	      				
	      				justinSearchActivity.refreshWithNewTextResults();
	      				break;
	      			}
	      		
	      		
	      		}
	      	}
		}
		
		
		
		// The photo is found in three steps: decode the returned string as a file path; if that
		// gives no bitmap, parse the same string as a content Uri and read it through MediaStore;
		// if that also fails, use the "data" extra.
		if (requestCode == MainActivity.CAMERA_REQUEST && resultCode==RESULT_OK)  
		{    
			sourceBitmap = null ;
			
			Pathimage=data.getExtras().getString("CustomCameraResultKey");
			
			// An empty path skips file decoding and goes straight to the Uri fallback.
			if(Pathimage.length() >= 1 )
			{
				sourceBitmap = BitmapFactory.decodeFile(Pathimage);
			}
			
			if(sourceBitmap == null )
			{
				if(data!=null)
				{
					Uri photopath = Uri.parse(Pathimage);
					
					ContentResolver cr = this.getContentResolver();
					if(photopath!= null)
					{
						try {
							sourceBitmap = MediaStore.Images.Media.getBitmap(cr, photopath);
						} catch (FileNotFoundException e)
						{
							// Load failures are only logged, leaving sourceBitmap null so the next
							// fallback runs.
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
					if(sourceBitmap == null )
					{
						// Even if this is null too, toGrayscale first tries loading Pathimage
						// through ImageDecoder before using the passed bitmap.
						sourceBitmap = (Bitmap) data.getExtras().get("data");
					}
				}	
			}
			// The processed images go into static fields rather than the Intent; only the caller
			// name travels in the Bundle.
			grayScaleBitmap = toGrayscale(sourceBitmap);
			Intent i = new Intent(this, SearchImage.class);
			Bundle b = new Bundle();
			b.putString(""+JustinSearchActivity.ActivityName, JustinSearchActivity.ActivityName);
			i.putExtras(b);
			// The answer comes back to onActivityResult under SearchImageResult, which is the 707
			// branch above.
			startActivityForResult(i,SearchImageResult);
		}	
		
		
			
		
	}
	
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_justin_search);
		
		editText = (EditText) findViewById(R.id.editText_search);
		editTextClose = (Button) findViewById(R.id.editTextClose_btn);
		justInImageSearch = (RelativeLayout) findViewById(R.id.snapSearchLayout);
		
		editTextClose.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				editText.setText("");
			}
		});

		tabHost = getTabHost();

		spottedTabButton = (LinearLayout) findViewById(R.id.justin_search_results_search_layout);
		moviesTabButton = (LinearLayout) findViewById(R.id.justin_search_results_movies_layout);
		videosTabButton = (LinearLayout) findViewById(R.id.justin_search_results_videos_layout);
		allTabButton = (LinearLayout) findViewById(R.id.justin_search_results__all_layout);

		// Each tab button runs the same steps: hide the keyboard, record its index, repaint the
		// highlights, then switch the TabHost. The index must match the tab's position in addTab
		// order.
		spottedTabButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				
				currentlySelectedTab = 0;
				updateSeletedItem(currentlySelectedTab);
				tabHost.setCurrentTab(currentlySelectedTab);
			}
		});

		videosTabButton.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v)
			{
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				
				currentlySelectedTab = 1;
				updateSeletedItem(currentlySelectedTab);
				tabHost.setCurrentTab(currentlySelectedTab);

			}
		});

		moviesTabButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				currentlySelectedTab = 2;
				updateSeletedItem(currentlySelectedTab);
				tabHost.setCurrentTab(currentlySelectedTab);

			}
		});

		allTabButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				
				currentlySelectedTab= 3;
				updateSeletedItem(currentlySelectedTab);
				tabHost.setCurrentTab(currentlySelectedTab);

			}
		});
		
		
		// Starts the image-search flow. Its result is handled in onActivityResult under
		// MainActivity.CAMERA_REQUEST.
		justInImageSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editText.setText("");
				Intent intent = new Intent(JustinSearchActivity.this , CustomCamera.class);
				startActivityForResult(intent, MainActivity.CAMERA_REQUEST);
			}
		});
		
		Intent i = getIntent();
		// The launching Intent's extras are copied into all four tab Intents, so every tab starts
		// with the same arguments.
		Bundle b = i.getExtras();
		
		TabHost.TabSpec spottedTab = tabHost.newTabSpec(SPOTTED_TAB_SPEC);
		spottedTab.setIndicator(SPOTTED_TAB_SPEC, getResources().getDrawable(R.drawable.allspotted_tab_selector));
		Intent spottedtabIntent = new Intent(this, SpottedJustinSearchActivity.class);
		spottedtabIntent.putExtras(b);
		spottedTab.setContent(spottedtabIntent);

		TabHost.TabSpec videosTab = tabHost.newTabSpec(VIDEOS_TAB_SPEC);
		videosTab.setIndicator(VIDEOS_TAB_SPEC, getResources().getDrawable(R.drawable.allspotted_tab_selector));
		Intent videosTabIntent = new Intent(this, VideosSearchActivity.class);
		videosTabIntent.putExtras(b);
		videosTab.setContent(videosTabIntent);

		TabHost.TabSpec moviesTab = tabHost.newTabSpec(MOVIES_TAB_SPEC);
		moviesTab.setIndicator(MOVIES_TAB_SPEC,getResources().getDrawable(R.drawable.allspotted_tab_selector));
		Intent moviesListsTabIntent = new Intent(this, MovieSearchActivity.class);
		moviesListsTabIntent.putExtras(b);
		moviesTab.setContent(moviesListsTabIntent);

		TabHost.TabSpec allTab = tabHost.newTabSpec(ALL_TAB_SPEC);
		allTab.setIndicator(ALL_TAB_SPEC, getResources().getDrawable(R.drawable.allspotted_tab_selector));
		Intent allTabIntent = new Intent(this, AllJustinSearchActivity.class);
		allTabIntent.putExtras(b);
		allTab.setContent(allTabIntent);

		// Add all the tabs to TabHost
		tabHost.addTab(spottedTab);
		tabHost.addTab(videosTab);
		tabHost.addTab(moviesTab);
		tabHost.addTab(allTab);

		// Selects index 3, which matches the initial value of currentlySelectedTab.
		tabHost.setCurrentTabByTag(ALL_TAB_SPEC);
		
		
		
		
		
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {

				boolean returnValue = false;

				// Only the keyboard's search action is handled; any other action returns false so
				// default handling continues.
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
		        {
					// The one-argument encode uses the platform default charset; for example "tom
					// hanks" becomes "tom+hanks".
					Utils.AppendUrl = URLEncoder.encode(v.getText().toString());
					
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					Utils.enableRefreshContentFlag();
					// The image-search flag is cleared here and set in the 707 path, so it records
					// which path last wrote AppendUrl.
					Utils.disableImageSearchFlag();
					// This local shadows the field and reads the TabHost directly, so text search
					// follows the visible tab even if the field is stale.
					int currentlySelectedTab = tabHost.getCurrentTab();

					switch(currentlySelectedTab)
					{
						case 0 : 
						{
							String activityName = "spotted_tab";
		      				
		      				SpottedJustinSearchActivity justinSearchActivity = (SpottedJustinSearchActivity) getLocalActivityManager().getActivity(activityName);
		      				
		      				justinSearchActivity.refreshWithNewTextResults();
		      				break;
		      			}
		      			
		      			case 1 : 
		      			{
		      				String activityName = "videos_tab";
		      				
		      				VideosSearchActivity justinSearchActivity = (VideosSearchActivity) getLocalActivityManager().getActivity(activityName);
		      				
		      				justinSearchActivity.refreshWithNewTextResults();
		      				break;
		      			}
		      			
		      			case 2 : 
		      			{
		      				String activityName = "movies_tab";
		      				
		      				MovieSearchActivity justinSearchActivity = (MovieSearchActivity) getLocalActivityManager().getActivity(activityName);
		      				
		      				justinSearchActivity.refreshWithNewTextResults();
		      				break;
		      			}
		      			
		      			case 3 : 
		      			{
		      				String activityName = "all_tab";
		      				
		      				AllJustinSearchActivity justinSearchActivity = (AllJustinSearchActivity) getLocalActivityManager().getActivity(activityName);
		      				
		      				justinSearchActivity.refreshWithNewTextResults();
		      				break;
		      			}
		      		
		      		
					}
					// Returning true consumes the search action.
					returnValue = true;
		        }
				return returnValue;
			}
		});
		
	}
	
	//Image 
	private Bitmap sourceBitmap;
	private String Pathimage;
	private static final int SearchImageResult = 444;
	static Bitmap grayScaleBitmap;
	static Bitmap rotatedBitmap;
	

	/**
	 * Decodes Pathimage scaled to the screen size, or takes the passed bitmap when the path gives
	 * no image, and rotates it 90 degrees, so width and height swap: 480x640 becomes 640x480.
	 * Returns the rotated image desaturated. rotatedBitmap keeps a colour copy of the same
	 * rotation.
	 */
	@SuppressLint("NewApi")
	private Bitmap toGrayscale(Bitmap bmpOriginal) 
	{
		Display display = getWindowManager().getDefaultDisplay();
		
		// Get Screen Width 
		@SuppressWarnings("deprecation")
		int width_ = display.getWidth();
		
		// Get Screen Height 
		@SuppressWarnings("deprecation")
		int height_ = display.getHeight();
		
		Log.v("Pathimage in toGrayscale()======>>>>>>>>>>", "" + Pathimage);
				
		//load  Bitmap Properly 
		Bitmap bitmap = ImageDecoder.loadBitmap(Pathimage, width_, height_);		
		// Falls back to the passed bitmap only when ImageDecoder cannot load the path.
		if (bitmap == null)
			bitmap = bmpOriginal;
		
		Matrix mt = new Matrix();
		mt.postRotate(90);
		
		Bitmap bmpGrayscale = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),mt,true);
		
		bmpGrayscale.setHasAlpha(false);

		Paint paint = new Paint();
		Canvas c = new Canvas(bmpGrayscale);
		c.drawBitmap(bmpGrayscale, 0, 0, paint);
		
		// The colour copy is taken before the saturation filter is drawn; moving this line below
		// the second drawBitmap would turn rotatedBitmap gray as well.
		rotatedBitmap = Bitmap.createBitmap(bmpGrayscale);
		rotatedBitmap.setHasAlpha(false);
		
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 maps each pixel to gray. Drawing the bitmap onto its own canvas with this
		// paint converts bmpGrayscale in place.
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		c.drawBitmap(bmpGrayscale, 0, 0, paint);

		return bmpGrayscale;
	}
	
	
	
	/**
	 * Resets all four buttons to not_selected, then highlights the one for selectedTab; a value
	 * outside 0 to 3 leaves none highlighted.
	 */
	protected void updateSeletedItem(int selectedTab)
	{
		spottedTabButton.setBackgroundResource(R.drawable.not_selected);
		moviesTabButton.setBackgroundResource(R.drawable.not_selected);
		videosTabButton.setBackgroundResource(R.drawable.not_selected);
		allTabButton.setBackgroundResource(R.drawable.not_selected);
		
		
		if(selectedTab == 0 )
		{
			spottedTabButton.setBackgroundResource(R.drawable.selected);
		}
		else if(selectedTab == 1 )
		{
			videosTabButton.setBackgroundResource(R.drawable.selected);
		}
		
		else if(selectedTab == 2 )
		{
			moviesTabButton.setBackgroundResource(R.drawable.selected);
		}
		
		else if(selectedTab == 3 )
		{
			allTabButton.setBackgroundResource(R.drawable.selected);
		}
		
		
	}

	
}
