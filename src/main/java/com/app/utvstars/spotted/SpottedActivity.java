/*
 * Hosts three tabs (All, UTVStars, Celebs), each running its own activity inside a
 * LocalActivityManager, with a row of custom buttons that mirrors and drives the tab selection. A
 * search icon toggles a search bar, and the keyboard's search action URL-encodes the typed text
 * and opens SpottedJustinSearchActivity. A snapshot button starts CustomCamera for a result. The
 * returned path is turned into a bitmap, rotated and grayscaled by toGrayscale, and the results
 * are left in public static bitmap fields before SearchImage is started. Ad listener callbacks
 * mostly log, and a completed banner request reveals the ad layout.
 */
package com.app.utvstars.spotted;

import android.annotation.SuppressLint;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.ContentResolver;
import android.content.Context;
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
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.app.utvstars.CustomCamera;
import com.app.utvstars.R;
import com.app.utvstars.SearchImage;
import com.app.utvstars.SpottedJustinSearchActivity;
import com.app.utvstars.zutils.ImageDecoder;
import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdInterstitialListener;
import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdRequest.ErrorCode;
import com.inmobi.androidsdk.IMAdView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;

public class SpottedActivity extends TabActivity {
	/**
	 * Visible tab selector; the tab widget is switched through these buttons, and
	 * updateSeletedItem restyles them so the highlighted one matches the current tab.
	 */
	Button btn_All, btn_UTVStars, btn_Celebs;
	/**
	 * Static, so it is shared by every instance and refers to the layout found in the most recent
	 * onCreate.
	 */
	public static RelativeLayout search_layout;
	TextView titleTextView;
	TabHost tabHost;
	EditText textSearch;
	ImageView spottedSearch;
	Button editTextClose;
	LinearLayout types_layout;
	LocalActivityManager mlam;
	/**
	 * Passed to SearchImage as both the bundle key and its value.
	 */
	public static String ActivityName = "SpottedActivity";

	/**
	 * Each tag doubles as the tab's indicator label, and the button handlers select tabs by it, so
	 * renaming one must keep both uses in step.
	 */
	private static final String All_SPEC = "All";
	private static final String UTVStars_SPEC = "UTVStars";
	private static final String Celebs_SPEC = "Celebs";

	RelativeLayout snapSearch, adLayout;

	// Inmobi ADS
	private IMAdView mIMAdView;
	private IMAdRequest mAdRequest;

	/**
	 * Set in onActivityResult and toGrayscale; being static, they stay referenced after this
	 * activity finishes until the next capture replaces them.
	 */
	public static Bitmap sourceBitmap, grayScaleBitmap, rotatedBitmap;
	/**
	 * Path string returned by the camera screen. toGrayscale reads it again, so it must be
	 * assigned before that call.
	 */
	private String Pathimage;
	/**
	 * Request code that ties the camera launch in the snapshot handler to the branch in
	 * onActivityResult.
	 */
	protected static final int CAMERA_REQUEST = 200;

	/**
	 * Handles only a successful CAMERA_REQUEST. It tries three sources in order until one yields a
	 * bitmap: decoding Pathimage as a file, opening it as a Uri through the ContentResolver, then
	 * the Bitmap under the "data" extra. It then grayscales the image and opens SearchImage.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
			sourceBitmap = null;

			Pathimage = data.getExtras().getString("CustomCameraResultKey");

			// An empty path skips file decoding and leaves sourceBitmap null, so the fallbacks
			// below run.
			if (Pathimage.length() >= 1) {
				sourceBitmap = BitmapFactory.decodeFile(Pathimage);
			}

			if (sourceBitmap == null && data != null) {
				// MediaStore.Images.Media.getBitmap opens the Uri through the ContentResolver, so
				// this branch covers paths that do not decode as plain files.
				Uri photopath = Uri.parse(Pathimage);
				ContentResolver cr = this.getContentResolver();
				if (photopath != null) {
					try {
						sourceBitmap = MediaStore.Images.Media
								.getBitmap(cr, photopath);
					} catch (FileNotFoundException e) {
						// Failures are only logged; sourceBitmap stays null and the "data" extra
						// fallback is tried next.
						Log.e("inside class "
								+ this.getClass().getSimpleName()
								+ " method "
								+ new Exception().getStackTrace()[0],
								" Exception message"
										+ String.valueOf(e.getClass()));
					} catch (IOException e) {
						Log.e("inside class "
								+ this.getClass().getSimpleName()
								+ " method "
								+ new Exception().getStackTrace()[0],
								" Exception message"
										+ String.valueOf(e.getClass()));
					}

				}
				// Last resort: whatever Bitmap the result intent carries under the "data" extra.
				if (sourceBitmap == null) {
					sourceBitmap = (Bitmap) data.getExtras().get("data");
				}
			}
			// toGrayscale reloads from Pathimage first, so the sourceBitmap gathered above is only
			// used when that reload returns null.
			grayScaleBitmap = toGrayscale(sourceBitmap);
			Intent searchImage = new Intent(this, SearchImage.class);

			Bundle bundle = new Bundle();
			// "" + ActivityName is just "SpottedActivity", so key and value are the same string.
			bundle.putString("" + ActivityName, ActivityName);
			searchImage.putExtras(bundle);

			startActivity(searchImage);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.spotted_activity);

		btn_All = (Button) findViewById(R.id.btn_spottedAll);
		btn_UTVStars = (Button) findViewById(R.id.btn_spottedUtvstars);
		btn_Celebs = (Button) findViewById(R.id.btn_spottedCelebs);

		titleTextView = (TextView) findViewById(R.id.spotted_titleView);

		snapSearch = (RelativeLayout) findViewById(R.id.snapSearchLayout);
		adLayout = (RelativeLayout) findViewById(R.id.ad_rel);
		// These exceptions are swallowed, which leaves mAdRequest null if construction fails.
		try {
			mAdRequest = new IMAdRequest();
		} catch (InflateException e) {

		} catch (IllegalArgumentException e) {

		} catch (NullPointerException e) {

		}

		tabHost = getTabHost();

		// Tab for All
		TabSpec inboxSpec = tabHost.newTabSpec(All_SPEC);
		// setting Title and Icon for the Tab
		inboxSpec.setIndicator(All_SPEC,
				getResources().getDrawable(R.drawable.allspotted_tab_selector));
		Intent inboxIntent = new Intent(this, AllTabActivity.class);
		inboxSpec.setContent(inboxIntent);

		// Tab for UTVStars
		TabSpec outboxSpec = tabHost.newTabSpec(UTVStars_SPEC);
		outboxSpec.setIndicator(UTVStars_SPEC,
				getResources().getDrawable(R.drawable.allspotted_tab_selector));
		Intent outboxIntent = new Intent(this, UTVStarsTabActivity.class);
		outboxSpec.setContent(outboxIntent);

		// Tab for Celebs
		TabSpec profileSpec = tabHost.newTabSpec(Celebs_SPEC);
		// setting Title and Icon for the Tab
		profileSpec.setIndicator(Celebs_SPEC,
				getResources().getDrawable(R.drawable.allspotted_tab_selector));
		Intent profileIntent = new Intent(this, CelebTabActivity.class);
		profileSpec.setContent(profileIntent);

		// The second argument puts the manager in single-activity mode. dispatchCreate must run
		// before setup(mlam) so the embedded tab activities can be created from the saved state.
		mlam = new LocalActivityManager(this, true);
		mlam.dispatchCreate(savedInstanceState);

		// setup with the manager must come before addTab, because tabs whose content is an Intent
		// need a LocalActivityManager to start their activities.
		tabHost.setup(mlam);
		tabHost.addTab(inboxSpec); // Adding All tab

		tabHost.addTab(outboxSpec); // Adding UTVStars tab

		tabHost.addTab(profileSpec); // Adding Celebs tab

		// initially select tab
		tabHost.setCurrentTabByTag(All_SPEC);
		// Indexes map 0 to All, 1 to UTVStars and 2 to Celebs, matching the button handlers below.
		updateSeletedItem(0);
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Resumes the manager on every tab switch so the newly shown embedded activity is
				// brought to the resumed state.
				mlam.dispatchResume();

			}
		});

		snapSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The chosen image path comes back in onActivityResult under
				// "CustomCameraResultKey".
				Intent intent = new Intent(SpottedActivity.this,
						CustomCamera.class);
				startActivityForResult(intent, CAMERA_REQUEST);

			}
		});

		// The search button toggles the search bar
		types_layout = (LinearLayout) findViewById(R.id.spotted_activity_types_layout);
		search_layout = (RelativeLayout) findViewById(R.id.searchRootLayout);
		textSearch = (EditText) findViewById(R.id.editText_search);
		spottedSearch = (ImageView) findViewById(R.id.spotted_search);
		spottedSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the bar and sets the title when hidden. Otherwise it hides the bar,
				// re-shows the type buttons, dismisses the keyboard and restores the title.
				// Opening the bar does not touch types_layout here.
				if (search_layout.getVisibility() == View.INVISIBLE) {
					search_layout.setVisibility(View.VISIBLE);
					titleTextView.setText("Search");
				} else {
					search_layout.setVisibility(View.INVISIBLE);
					types_layout.setVisibility(View.VISIBLE);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(textSearch.getWindowToken(), 0);

					titleTextView.setText("Spotted");
				}

			}
		});

		editTextClose = (Button) findViewById(R.id.editTextClose_btn);
		editTextClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only empties the field; the bar stays open.
				textSearch.setText("");

			}
		});

		textSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean result = false;
				// Only the search action is consumed. Any other action returns false, so the
				// default editor handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String appendUrl = textSearch.getText().toString();
					// The one-argument encode uses the platform default charset and turns spaces
					// into '+', e.g. "star news" becomes "star+news".
					String encodedText = URLEncoder.encode(appendUrl);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(textSearch.getWindowToken(), 0);
					Intent intent = new Intent(SpottedActivity.this,
							SpottedJustinSearchActivity.class);
					Bundle bundle = new Bundle();
					// The encoded query travels under the "TextSearch" key.
					bundle.putString("TextSearch", "" + encodedText);
					intent.putExtras(bundle);
					startActivity(intent);
					result = true;
				}
				return result;
			}
		});

		btn_All.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				updateSeletedItem(0);
				tabHost.setCurrentTabByTag(All_SPEC);
			}
		});

		btn_UTVStars.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				updateSeletedItem(1);
				tabHost.setCurrentTabByTag(UTVStars_SPEC);
			}
		});

		btn_Celebs.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				updateSeletedItem(2);
				tabHost.setCurrentTabByTag(Celebs_SPEC);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwards the host's resume to the embedded tab activity. The search UI is then reset to
		// closed with empty text each time the screen returns, for example after coming back from
		// a search or the camera.
		mlam.dispatchResume();
		if (search_layout.getVisibility() == View.VISIBLE) {
			textSearch.setText("");
			search_layout.setVisibility(View.INVISIBLE);
		}
		if (types_layout.getVisibility() == View.INVISIBLE)
			types_layout.setVisibility(View.VISIBLE);

		titleTextView.setText("Spotted");

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Of these callbacks, only a completed banner request changes the UI, by making adLayout
	 * visible; the rest just log.
	 */
	private final IMAdListener mIMAdListener = new IMAdListener() {

		@Override
		public void onAdRequestCompleted(IMAdView adView) {
			Log.i("InMobiAndroidSDK_3.6.2",
					"InMobiAdActivity-> onAdRequestCompleted, adView: "
							+ adView);
			adLayout.setVisibility(View.VISIBLE);

		}

		@Override
		public void onAdRequestFailed(IMAdView adView, ErrorCode errorCode) {
			Log.i("InMobiAndroidSDK_3.6.2",
					"InMobiAdActivity-> onAdRequestFailed, adView: " + adView
							+ " ," + "errorCode: " + errorCode);

		}

		@Override
		public void onDismissAdScreen(IMAdView adView) {
			Log.i("InMobiAndroidSDK_3.6.2",
					"InMobiAdActivity-> onDismissAdScreen, adView: " + adView);
		}

		@Override
		public void onLeaveApplication(IMAdView adView) {
			Log.i("InMobiAndroidSDK_3.6.2",
					"InMobiAdActivity-> onLeaveApplication, adView: " + adView);
		}

		@Override
		public void onShowAdScreen(IMAdView adView) {
			Log.i("InMobiAndroidSDK_3.6.2",
					"InMobiAdActivity-> onShowAdScreen, adView: " + adView);
		}
	};

	/**
	 * Interstitial callbacks only log, and none of them touches the layout.
	 */
	private final IMAdInterstitialListener mIMAdInListener = new IMAdInterstitialListener() {

		@Override
		public void onAdRequestFailed(IMAdInterstitial adInterstitial, ErrorCode errorCode) {
			Log.i("InMobiAndroidSDK_3.6.2",
					"InMobiAdActivity-> onAdRequestFailed, adInterstitial: "
							+ adInterstitial + " ," + "errorCode: " + errorCode);

		}

		@Override
		public void onAdRequestLoaded(IMAdInterstitial adInterstitial) {
			Log.i("InMobiAndroidSDK_3.6.2",
					"InMobiAdActivity-> onAdRequestLoaded, adInterstitial: "
							+ adInterstitial);

		}

		@Override
		public void onDismissAdScreen(IMAdInterstitial adInterstitial) {
			Log.i("InMobiAndroidSDK_3.6.2",
					"InMobiAdActivity-> onDismissAdScreen, adInterstitial: "
							+ adInterstitial);

		}

		@Override
		public void onLeaveApplication(IMAdInterstitial adInterstitial) {
			Log.i("InMobiAndroidSDK_3.6.2",
					"InMobiAdActivity-> onLeaveApplication, adInterstitial: "
							+ adInterstitial);

		}

		@Override
		public void onShowAdScreen(IMAdInterstitial adInterstitial) {
			Log.i("InMobiAndroidSDK_3.6.2",
					"InMobiAdActivity-> onShowAdScreen, adInterstitial: "
							+ adInterstitial);

		}
	};

	/**
	 * Reloads the image from Pathimage scaled against the display size, falling back to
	 * bmpOriginal. It rotates the result 90 degrees into a new bitmap, e.g. 1280x720 becomes
	 * 720x1280, stores a colour copy in rotatedBitmap, then repaints the rotated bitmap over
	 * itself through a zero-saturation filter and returns it.
	 */
	@SuppressLint("NewApi")
	private Bitmap toGrayscale(Bitmap bmpOriginal) {

		// The display's pixel size is the target ImageDecoder.loadBitmap scales against.
		Display display = getWindowManager().getDefaultDisplay();
		int width_ = display.getWidth();
		int height_ = display.getHeight();
		Log.v("Pathimage in toGrayscale()======>>>>>>>>>>", "" + Pathimage);
		// the image is reloaded from Pathimage, scaled to the display size; when the path does not
		// decode, the bitmap passed in is used
		Bitmap bitmap = ImageDecoder.loadBitmap(Pathimage, width_, height_);
		if (bitmap == null) bitmap = bmpOriginal;

		Matrix mt = new Matrix();
		mt.postRotate(90);
		// create a rotated bitmap for the result
		Bitmap bmpGrayscale = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), mt, true);

		// Marks the rotated bitmap opaque.
		bmpGrayscale.setHasAlpha(false);

		// create a canvas where we can draw on
		Paint paint = new Paint();
		Canvas c = new Canvas(bmpGrayscale);
		// Drawing with an unfiltered paint leaves the pixels unchanged; it only puts the canvas in
		// place for the filtered draw below.
		c.drawBitmap(bmpGrayscale, 0, 0, paint);
		// keep a colour copy of the rotated image
		rotatedBitmap = Bitmap.createBitmap(bmpGrayscale);
		rotatedBitmap.setHasAlpha(false);
		ColorMatrix cm = new ColorMatrix();
		// Zero saturation maps every pixel to a gray of its luminance while keeping brightness.
		cm.setSaturation(0f);

		// create filter that converts colors to gray scale
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);

		// draw the bitmap onto itself with the gray scale color filter
		c.drawBitmap(bmpGrayscale, 0, 0, paint);

		return bmpGrayscale;
	}

	/**
	 * Resets all three buttons to the unselected background and default font, then highlights the
	 * one whose index is 0, 1 or 2. Any other index leaves all three unselected.
	 */
	protected void updateSeletedItem(int selectedIndex) {

		// normal is not selected background
		btn_All.setBackgroundResource(R.drawable.not_selected);
		btn_UTVStars.setBackgroundResource(R.drawable.not_selected);
		btn_Celebs.setBackgroundResource(R.drawable.not_selected);

		// clear fonts
		btn_All.setTypeface(Typeface.DEFAULT);
		btn_UTVStars.setTypeface(Typeface.DEFAULT);
		btn_Celebs.setTypeface(Typeface.DEFAULT);

		// set selected item,color and font
		if (selectedIndex == 0) {
			btn_All.setBackgroundResource(R.drawable.selected);
			btn_All.setTextColor(Color.WHITE);
			btn_All.setTypeface(Typeface.DEFAULT_BOLD);
		} else if (selectedIndex == 1) {
			btn_UTVStars.setBackgroundResource(R.drawable.selected);
			btn_UTVStars.setTextColor(Color.WHITE);
			btn_UTVStars.setTypeface(Typeface.DEFAULT_BOLD);

		} else if (selectedIndex == 2) {
			btn_Celebs.setBackgroundResource(R.drawable.selected);
			btn_Celebs.setTextColor(Color.WHITE);
			btn_Celebs.setTypeface(Typeface.DEFAULT_BOLD);
		}
	}

	/**
	 * Plain data holder with public fields. The no-argument constructor leaves every field at its
	 * default, and the full constructor sets all fields except _id and _tag, which stay 0.
	 */
	public static class SpottedItem {

		public String type;
		public String URL;
		public String Title;
		public String Description;
		public boolean isFavourite;
		public int _id;
		public String Id, DateTime, Thumbimage;
		public int _tag;

		public SpottedItem() {

		}

		public SpottedItem(String type, String URL, String Title,
				String Description, String Id, String DateTime, boolean isFav,
				String ThumbImage) {

			this.type = type;
			this.URL = URL;
			this.Title = Title;
			this.Description = Description;
			this.Id = Id;
			this.DateTime = DateTime;
			this.Thumbimage = ThumbImage;
			this.isFavourite = isFav;
		}

	}
}
