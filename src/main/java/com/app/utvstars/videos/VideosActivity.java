/*
 * A tabbed Android screen that hosts three video-list tab activities, switched by three buttons,
 * and offers a text search and a camera-based image search, plus an InMobi banner ad. onCreate
 * wires the views, the ad and the tabs, and opens on the "New" tab. The snap-search layout starts
 * CustomCamera for a result. onActivityResult turns the returned image into a rotated grayscale
 * bitmap, stores it in public static fields, and then starts SearchImage. Text search URL-encodes
 * the query and passes it to VideosSearchActivity.
 */
package com.app.utvstars.videos;

import android.annotation.SuppressLint;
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
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.app.utvstars.CustomCamera;
import com.app.utvstars.R;
import com.app.utvstars.SearchImage;
import com.app.utvstars.zutils.ImageDecoder;
import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;

public class VideosActivity extends TabActivity {
	TabHost tabHost;
	private static final String PopularVideos_SPEC = "Most Popular";
	private static final String TopRatedVidoes_SPEC = "Top Rated";
	private static final String NewVideos_SPEC = "New";
	Button btn_utvstars, btn_tweets, btn_all;
	LinearLayout videos_types_Layout;
	EditText edit_search;
	/**
	 * Public static, so other classes can reach the search bar of the current instance; each
	 * onCreate overwrites it.
	 */
	public static RelativeLayout videos_search_Layout;
	ImageView searchImageView;
	/**
	 * Request code for the CustomCamera launch; onActivityResult only reacts to this code with
	 * RESULT_OK.
	 */
	protected static final int CAMERA_REQUEST = 555;
	RelativeLayout snapSearch;
	/**
	 * Results of the image search live in these static fields rather than the intent, and
	 * SearchImage is started right after they are set.
	 */
	public static Bitmap sourceBitmap, rotatedBitmap;
	public static Bitmap grayScaleBitmap;
	private String Pathimage;
	/**
	 * Sent to SearchImage as both the bundle key and its value, so the receiver can tell which
	 * screen started it.
	 */
	public static String ActivityName = "VideosActivity";
	RelativeLayout adLayout;
	TextView titleText;
	Button editTextClose;
	private IMAdView mIMAdView;

	private IMAdRequest mAdRequest;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
			if (resultCode == RESULT_OK) {
				sourceBitmap = null;
				Pathimage = data.getExtras().getString("CustomCameraResultKey");
				// An empty path skips decodeFile and goes straight to the Uri fallback.
				if (Pathimage.length() >= 1)
					sourceBitmap = BitmapFactory.decodeFile(Pathimage);
				if (sourceBitmap == null && data != null) {
					Uri photopath = Uri.parse(Pathimage);
					ContentResolver cr = this.getContentResolver();
					if (photopath != null) {
						try {
							sourceBitmap = MediaStore.Images.Media.getBitmap(cr, photopath);

						} catch (FileNotFoundException e) {
							Log.e("inside class " + getClass().getSimpleName() + " method "
									+ new Exception().getStackTrace()[0], " Exception message"
									+ String.valueOf(e.getClass()));

						} catch (IOException e) {
							Log.e("inside class " + getClass().getSimpleName() + " method "
									+ new Exception().getStackTrace()[0], " Exception message"
									+ String.valueOf(e.getClass()));

						}
					}
					if (sourceBitmap == null)
						sourceBitmap = (Bitmap) data.getExtras().get("data");
				}
				// toGrayscale reads Pathimage as well as the bitmap passed in, so Pathimage must
				// be assigned before this call.
				grayScaleBitmap = toGrayscale(sourceBitmap);
				Intent searchImage = new Intent(this, SearchImage.class);
				Bundle sendBundle = new Bundle();
				sendBundle.putString(ActivityName + "", ActivityName);
				searchImage.putExtras(sendBundle);
				startActivity(searchImage);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videos_activity);

		btn_utvstars = (Button) findViewById(R.id.videos_btn_utvstar);
		btn_tweets = (Button) findViewById(R.id.videos_btn_tweets);
		btn_all = (Button) findViewById(R.id.videos_btn_all);
		titleText = (TextView) findViewById(R.id.videos_titleText);
		snapSearch = (RelativeLayout) findViewById(R.id.snapSearchLayout);
		adLayout = (RelativeLayout) findViewById(R.id.ad_rel);
		/***************** For InMobi Ad ***************************/
		try {
			mIMAdView = (IMAdView) findViewById(R.id.imAdview);
			mAdRequest = new IMAdRequest();
			mIMAdView.setIMAdRequest(mAdRequest);
			mIMAdView.loadNewAd(mAdRequest);
			/***************** For InMobi Ad ***************************/
			mIMAdView.setIMAdListener(mIMAdListener);
		} catch (InflateException e) {
		} catch (IllegalArgumentException e) {
		} catch (NullPointerException e) {
		}

		videos_search_Layout = (RelativeLayout) findViewById(R.id.searchRootLayout);
		videos_types_Layout = (LinearLayout) findViewById(R.id.video_types_layout);
		searchImageView = (ImageView) findViewById(R.id.videos_search);
		snapSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VideosActivity.this, CustomCamera.class);

				startActivityForResult(intent, CAMERA_REQUEST);

			}
		});
		searchImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Toggles the search bar. Closing it also hides the keyboard and restores the
				// "Videos" title. edit_search is assigned further down in onCreate, but this
				// handler only runs on a click, after onCreate has finished.
				if (videos_search_Layout.getVisibility() == View.INVISIBLE) {
					videos_search_Layout.setVisibility(View.VISIBLE);

					titleText.setText("Search");

				} else {
					videos_search_Layout.setVisibility(View.INVISIBLE);
					// hide keyboard
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edit_search.getWindowToken(), 0);
					videos_types_Layout.setVisibility(View.VISIBLE);
					titleText.setText("Videos");

				}

			}
		});
		edit_search = (EditText) findViewById(R.id.editText_search);
		edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action is handled. Returning false for other actions
				// leaves them to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// The trimmed text is form-encoded, so "  top songs " becomes "top+songs"
					// before it is passed under "TextSearch".
					String appendUrl = URLEncoder.encode(edit_search.getText().toString().trim());

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edit_search.getWindowToken(), 0);
					Intent searchinfo = new Intent(VideosActivity.this, VideosSearchActivity.class);
					Bundle SearchBundle = new Bundle();
					SearchBundle.putString("TextSearch", "" + appendUrl);
					searchinfo.putExtras(SearchBundle);

					startActivity(searchinfo);
					return true;

				}

				return false;
			}
		});
		editTextClose = (Button) findViewById(R.id.editTextClose_btn);
		editTextClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				edit_search.setText("");

			}
		});
		// Each tab tag string doubles as its label. Buttons select tabs by tag, so the order of
		// addTab calls does not affect which tab a button opens.
		tabHost = getTabHost();

		// Most Popular Videos Tab
		TabSpec PopularVideosSpec = tabHost.newTabSpec(PopularVideos_SPEC);
		PopularVideosSpec.setIndicator(PopularVideos_SPEC, getResources().getDrawable(R.drawable.allspotted_tab_selector));
		Intent inboxIntent = new Intent(this, PopularVideosTabActivity.class);
		PopularVideosSpec.setContent(inboxIntent);

		// Top Rate Videos Tab
		TabSpec TopRatedVidoesSpec = tabHost.newTabSpec(TopRatedVidoes_SPEC);
		TopRatedVidoesSpec.setIndicator(TopRatedVidoes_SPEC, getResources().getDrawable(R.drawable.allspotted_tab_selector));
		Intent outboxIntent = new Intent(this, TopRatedVidoesTabActivity.class);
		TopRatedVidoesSpec.setContent(outboxIntent);

		// New Videos Tab
		TabSpec NewVideosSpec = tabHost.newTabSpec(NewVideos_SPEC);
		NewVideosSpec.setIndicator(NewVideos_SPEC, getResources().getDrawable(R.drawable.allspotted_tab_selector));
		Intent profileIntent = new Intent(this, NewVideosTabActivity.class);
		NewVideosSpec.setContent(profileIntent);

		tabHost.addTab(NewVideosSpec);
		tabHost.addTab(PopularVideosSpec);
		tabHost.addTab(TopRatedVidoesSpec);
		// Opens on "New", and index 2 highlights btn_all to match.
		tabHost.setCurrentTabByTag(NewVideos_SPEC);
		updateSeletedItem(2);

		btn_utvstars.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each button pairs a highlight index with a tab tag: 0 is Most Popular, 1 is Top
				// Rated, 2 is New.
				updateSeletedItem(0);
				tabHost.setCurrentTabByTag(PopularVideos_SPEC);
			}
		});
		btn_tweets.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				updateSeletedItem(1);
				tabHost.setCurrentTabByTag(TopRatedVidoes_SPEC);
			}
		});
		btn_all.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				updateSeletedItem(2);
				tabHost.setCurrentTabByTag(NewVideos_SPEC);
			}
		});

	}

	@Override
	protected void onResume() {

		super.onResume();
		if (videos_search_Layout.getVisibility() == View.VISIBLE) {
			edit_search.setText("");
			videos_search_Layout.setVisibility(View.INVISIBLE);
		}
		if (videos_types_Layout.getVisibility() == View.INVISIBLE) {
			videos_types_Layout.setVisibility(View.VISIBLE);

		}
		titleText.setText("Videos");

	}

	@Override
	protected void onStop() {

		super.onStop();

	}

	/**
	 * Rotates the image by 90 degrees and paints it through a zero-saturation colour matrix, so a
	 * 640x480 capture comes out 480x640 with each pixel's red, green and blue set to the same
	 * weighted brightness. As a side effect it sets rotatedBitmap from the rotated image before
	 * the colour filter is applied. The screen size read here bounds the decode size.
	 */
	@SuppressLint("NewApi")
	private Bitmap toGrayscale(Bitmap bmpOriginal) {
		Display display = getWindowManager().getDefaultDisplay();
		int width_ = display.getWidth();// deprecated
		int height_ = display.getHeight();// deprecated
		Log.v("Pathimage in toGrayscale()======>>>>>>>>>>", Pathimage + "");
		// The method reloads the captured image from Pathimage, scaled to the screen width and
		// height, so Pathimage must be set before this is called. An empty or content-Uri path
		// decodes to nothing, and then the bitmap passed in is used.
		Bitmap MutableBitmap = ImageDecoder.loadBitmap(Pathimage, width_, height_);
		if (MutableBitmap == null)
			MutableBitmap = bmpOriginal;

		Matrix mt = new Matrix();
		mt.postRotate(90);

		// The true flag turns on filtering, which smooths the pixels during the rotate transform.
		Bitmap bmpGrayscale = Bitmap
				.createBitmap(MutableBitmap, 0, 0, MutableBitmap.getWidth(), MutableBitmap.getHeight(), mt, true);
		// Marks the result as opaque, so any alpha in the source is not kept.
		bmpGrayscale.setHasAlpha(false);
		Paint p = new Paint();
		Canvas c = new Canvas(bmpGrayscale);
		c.drawBitmap(bmpGrayscale, 0, 0, p);
		rotatedBitmap = Bitmap.createBitmap(bmpGrayscale);
		rotatedBitmap.setHasAlpha(false);

		// Saturation 0 maps each colour to its luminance. Drawing the bitmap onto its own canvas
		// with this filter converts it in place.
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);

		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		p.setColorFilter(f);
		c.drawBitmap(bmpGrayscale, 0, 0, p);
		return bmpGrayscale;
	}

	/**
	 * Clears all three buttons to the unselected look, then highlights the one matching i in white
	 * bold on the "selected" background. Any value other than 0, 1 or 2 leaves every button
	 * unselected.
	 */
	protected void updateSeletedItem(int i) {
		btn_utvstars.setBackgroundResource(R.drawable.not_selected);
		btn_tweets.setBackgroundResource(R.drawable.not_selected);
		btn_all.setBackgroundResource(R.drawable.not_selected);

		btn_utvstars.setTypeface(Typeface.DEFAULT);
		btn_tweets.setTypeface(Typeface.DEFAULT);
		btn_all.setTypeface(Typeface.DEFAULT);

		// The layout's text colour of a button not selected.
		btn_utvstars.setTextColor(Color.parseColor("#212121"));
		btn_tweets.setTextColor(Color.parseColor("#212121"));
		btn_all.setTextColor(Color.parseColor("#212121"));

		if (i == 0) {
			btn_utvstars.setBackgroundResource(R.drawable.selected);
			btn_utvstars.setTextColor(Color.WHITE);

			btn_utvstars.setTypeface(Typeface.DEFAULT_BOLD);

		} else if (i == 1) {
			btn_tweets.setBackgroundResource(R.drawable.selected);
			btn_tweets.setTextColor(Color.WHITE);
			btn_tweets.setTypeface(Typeface.DEFAULT_BOLD);

		} else if (i == 2) {
			btn_all.setBackgroundResource(R.drawable.selected);
			btn_all.setTextColor(Color.WHITE);
			btn_all.setTypeface(Typeface.DEFAULT_BOLD);
		}

	}

	/***************** For InMobi Ad ***************************/
	/** Creating an instance of {@link IMAdListener} for listening ad events. */
	private final IMAdListener mIMAdListener = new IMAdListener() {

		// Only a completed request reveals the ad container; the failure and screen callbacks just
		// log.
		@Override
		public void onAdRequestCompleted(IMAdView adView) {
			Log.i("InMobiAndroidSDK_3.6.2", "InMobiAdActivity-> onAdRequestCompleted, adView: " + adView);
			adLayout.setVisibility(View.VISIBLE);

		}

		@Override
		public void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode errorCode) {
			Log.i("InMobiAndroidSDK_3.6.2", "InMobiAdActivity-> onAdRequestFailed, adView: " + adView + " ,errorCode: " + errorCode);

		}

		@Override
		public void onDismissAdScreen(IMAdView adView) {
			Log.i("InMobiAndroidSDK_3.6.2", "InMobiAdActivity-> onDismissAdScreen, adView: " + adView);

		}

		@Override
		public void onLeaveApplication(IMAdView adView) {
			Log.i("InMobiAndroidSDK_3.6.2", "InMobiAdActivity-> onLeaveApplication, adView: " + adView);

		}

		@Override
		public void onShowAdScreen(IMAdView adView) {
			Log.i("InMobiAndroidSDK_3.6.2", "InMobiAdActivity-> onShowAdScreen, adView: " + adView);

		}
	};
	/**
	 * Plain data holder for one video entry, with public fields filled either directly or through
	 * the full constructor. String fields start as empty strings, so they are never null unless
	 * null is passed in.
	 */
	public static class VideosItem {

		public int _id = 0;
		public String Title = "";
		public String Type = "";
		public String URL = "";
		public String Guid = "";
		public String Description = "";
		public String Duration = "";
		public String ThumbImage = "";
		public String View = "";
		public String Rate = "";
		public String Id = "";
		public String DateTime = "";
		public int isRate = 0;

		public boolean isFavourite = false;

		public VideosItem() {

		}

		/**
		 * Sets every field except _id and Type, which keep their defaults of 0 and "". The
		 * parameters follow title, URL, guid, description, duration, thumbnail, view, rate, id,
		 * date-time, rating flag and favourite flag, not the order of the field declarations.
		 */
		public VideosItem(String title2, String uRL2, String guid2, String description2, String duration2, String thumbImage2,
				String view2, String rate2, String id2, String dateTime, int isRate2, boolean isFavourite2) {
			Title = title2;
			URL = uRL2;
			Guid = guid2;
			Description = description2;
			Duration = duration2;
			ThumbImage = thumbImage2;
			DateTime = dateTime;
			View = view2;
			Rate = rate2;
			Id = id2;
			isRate = isRate2;
			isFavourite = isFavourite2;
		}

	}

}
