/*
 * Runs the paged "Just In" feed screen. Pages are fetched off the UI thread by
 * MainActivityFeedDownloadTask, parsed into JustinItem rows and appended to the shared list data.
 * JustinAdapter renders that list with one layout per item type, and EndlessScrollListener bumps
 * onScrollCalled and asks callMoreData for the next page once the end of the list is visible. The
 * same screen toggles a text search bar, toggles favourites in DatabaseHelper, resets the feed on
 * the refresh menu item, and turns a camera capture into static greyscale and rotated bitmaps
 * before opening SearchImage.
 */
package com.app.utvstars;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.utvstars.just4u.Just4UActitvity;
import com.app.utvstars.movies.MoviesActivity;
import com.app.utvstars.spotted.SpottedActivity;
import com.app.utvstars.spotted.SpottedActivity.SpottedItem;
import com.app.utvstars.spotted.ViewPagerActivity;
import com.app.utvstars.videos.NewVideosTabActivity;
import com.app.utvstars.videos.VideoDetails;
import com.app.utvstars.videos.VideosActivity;
import com.app.utvstars.videos.VideosActivity.VideosItem;
import com.app.utvstars.zutils.ConnectionDetector;
import com.app.utvstars.zutils.DatabaseHelper;
import com.app.utvstars.zutils.DivumWeb;
import com.app.utvstars.zutils.ImageDecoder;
import com.app.utvstars.zutils.Installation;
import com.app.utvstars.zutils.JSONParser;
import com.app.utvstars.zutils.Utils;
import com.flurry.android.FlurryAgent;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdRequest.ErrorCode;
import com.inmobi.androidsdk.IMAdView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * onCreate must find every view before downloadData runs, because the task's callbacks touch
 * contentLayout, nocontentLayout and the list view. Fields shared with the task and the adapter
 * are only read and written on the UI thread, except cntAdded and tweetPicItemList, which
 * doInBackground changes.
 */
public class MainActivity extends Activity {

	/**
	 * Request code given to CustomCamera and matched in onActivityResult; other request codes
	 * started here reach onActivityResult but are not acted on.
	 */
	public static final int CAMERA_REQUEST = 1888;

	/**
	 * Static, so a capture's bitmaps outlive this activity instance; each capture replaces all
	 * three. sourceBitmap comes from the camera result, while grayScaleBitmap and rotatedBitmap
	 * are both produced by toGrayscale.
	 */
	public static Bitmap rotatedBitmap, sourceBitmap, grayScaleBitmap;

	/**
	 * Holds one SpottedItem per TweetPic row, in load order, so an item's index equals its _tag.
	 * It is recreated in onCreate and cleared on refresh.
	 */
	public static List<SpottedItem> tweetPicItemList;

	/**
	 * Sent as the "FromActivity" extra to the search screens, and for SearchImage also as a key of
	 * the same name.
	 */
	public static String ActivityName = "MainActivity";
	ListView lv;
	/**
	 * Stays true until a finished task attaches the list view's adapter and scroll listener.
	 * Refresh sets it back.
	 */
	private boolean isFirstTime = true;
	/**
	 * Backing list for JustinAdapter. onPostExecute appends each page to it on the UI thread, and
	 * refresh clears it.
	 */
	private List<JustinItem> data = null;
	/**
	 * Number of the last page asked for by scrolling. It starts at 1 because downloadData loads
	 * page 1, and the scroll listener raises it before each callMoreData.
	 */
	private int onScrollCalled = 1;
	/**
	 * Next free index in tweetPicItemList, raised in doInBackground for every TweetPic item kept.
	 */
	int cntAdded = 0;

	ProgressDialog progressDialog;
	private EditText editText;
	Button editTextClose;
	RelativeLayout justin_search_layout, snapSearch;
	public ImageView SearchIcon;
	public ImageView liveTvIcon;
	TextView titleTextView;

	AdMobAdapter adapter;
	LinearLayout just4UIcon_layout, spottedIcon_layout, videosIcon_layout,
			moviesIcon_layout;

	LinearLayout justin_type_layout, liveTvIcon_layout, contentLayout,
			nocontentLayout;
	/**
	 * Image path returned by CustomCamera. toGrayscale reads it again, so it must be set before
	 * that call.
	 */
	String Pathimage;

	/**
	 * Container of the InMobi view. The completion callback shows it, and nothing in this class
	 * hides it again.
	 */
	RelativeLayout adLayout;

	// This is the InMobi Ad View which will be added to your
	// layout.
	private IMAdView mIMAdView;
	// This is the IMAdRequest object which will be sent to
	// InMobi Ad Networks to fetch ads.
	private IMAdRequest mAdRequest;

	// These are the IMAdListener callbacks, which notify you
	// on the current state of the Ad
	private final IMAdListener mIMAdListener = new IMAdListener() {

		@Override
		public void onAdRequestCompleted(IMAdView adView) {
			Log.i("InMobiAndroidSDK_3.6.2",
					"InMobiAdActivity-> onAdRequestCompleted, adView: "
							+ adView);

			// The container is shown only once an ad has loaded. A failed request is only logged,
			// so the container keeps its layout visibility.
			adLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAdRequestFailed(IMAdView adView, ErrorCode errorCode) {
			Log.i("InMobiAndroidSDK_3.6.2",
					"InMobiAdActivity-> onAdRequestFailed, adView: " + adView
							+ " ,errorCode: " + errorCode);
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
	 * Requests the page held in onScrollCalled. While offline, Retry calls this method again with
	 * the same page number, so it can loop until a connection appears. Cancel finishes the whole
	 * activity, even with earlier pages already on screen.
	 */
	private void callMoreData() {
		if (ConnectionDetector.getInstance(this).isConnectingToInternet()) {
			MainActivityFeedDownloadTask task = new MainActivityFeedDownloadTask();
			// The query carries the installation id and the page number, so scrolling to page 2
			// sends page=2.
			task.execute("http://feeds.example/apps/V2/justin_new.php?RequestType=JustIn&DeviceType=android&udid="
					+ Installation.id(this)
					+ "&page="
					+ onScrollCalled);
		} else {

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
			alertDialogBuilder.setTitle("Netwotk");
			alertDialogBuilder
					.setMessage("Please connect to internet!!!")
					.setCancelable(false)
					.setPositiveButton("Retry",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									callMoreData();

								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									finish();
								}
							});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();

		}
	}

	/**
	 * Always requests page 1. It is used at creation and after refresh, both of which start with
	 * an empty data list.
	 */
	private void downloadData() {

		if (ConnectionDetector.getInstance(this).isConnectingToInternet()) {
			Log.v("Network connection test==========>>>>>>>>>>", "Sucessful");

			MainActivityFeedDownloadTask task = new MainActivityFeedDownloadTask();
			task.execute("http://feeds.example/apps/V2/justin_new.php?RequestType=JustIn&DeviceType=android&udid="
					+ Installation.id(this) + "&page=" + 1);
		} else {

			Log.v("Network connection test=================>>>>>>>>>>",
					"not sucessful");

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
			alertDialogBuilder.setTitle("Network");
			alertDialogBuilder
					.setMessage(
							"Please connect to a wireless internet or Wifi to access content")
					.setCancelable(false)
					.setPositiveButton("Retry",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									// Retry repeats the same connectivity check, so the dialog can
									// be shown again and again until the device is online or the
									// user cancels.
									downloadData();

								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									finish();
								}
							});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Three attempts give sourceBitmap. The first decodes the returned path as a file. The
		// second treats the same string as a URI through the content resolver. The last falls back
		// to the "data" extra bitmap.
		if (requestCode == CAMERA_REQUEST) {

			if (resultCode == Activity.RESULT_OK) {

				sourceBitmap = null;
				Pathimage = data.getExtras().getString("CustomCameraResultKey");

				// An empty path skips the file decode and goes straight to the URI and extra
				// fallbacks.
				if (Pathimage.length() >= 1) {
					sourceBitmap = BitmapFactory.decodeFile(Pathimage);
				}

				if (sourceBitmap == null && data != null) {

					// This covers strings that name a URI rather than a file. For a content URI
					// string, decodeFile returns null, and the media store reads it here instead.
					Uri photopath = Uri.parse(Pathimage);

					ContentResolver cr = getContentResolver();

					if (photopath != null) {
						try {

							sourceBitmap = MediaStore.Images.Media.getBitmap(
									cr, photopath);

							if (sourceBitmap != null) {
								Log.v("photopath != null===========>>>>>>>>>>",
										"sourceBitmap!=null");
							}

						} catch (FileNotFoundException e) {

							// Both failure branches only log the exception class and the calling
							// frame, then fall through to the extra-bitmap fallback below.
							Log.e("inside class " + getClass().getSimpleName()
									+ " method " + new Exception()

									.getStackTrace()[0],

									" Exception message"
											+ String.valueOf(e.getClass()));

						} catch (IOException e) {

							Log.e("inside class " + getClass().getSimpleName()
									+ " method " + new Exception()

									.getStackTrace()[0],

									" Exception message"
											+ String.valueOf(e.getClass()));

						}

					}

					if (sourceBitmap == null) {

						Log.v("inside onActivityResult()=========>>>>>>>>>>",
								"sourceBitmap == null");

						// Last resort: the bitmap stored under "data" in the result extras, when
						// one is there.
						sourceBitmap = (Bitmap) data.getExtras().get("data");

					}

				}

				// toGrayscale decodes Pathimage again and uses sourceBitmap only when that decode
				// fails. It also fills rotatedBitmap as a side effect.
				grayScaleBitmap = toGrayscale(sourceBitmap);

				Intent searchImage = new Intent(this, SearchImage.class);

				Bundle bundle = new Bundle();

				// The key is ActivityName itself, so the bundle holds "MainActivity" under the key
				// "MainActivity" as well as under "FromActivity".
				bundle.putString(ActivityName + "", ActivityName);
				bundle.putString("FromActivity", ActivityName);

				searchImage.putExtras(bundle);

				startActivity(searchImage);

			} else if (resultCode == Activity.RESULT_CANCELED) {

				Log.v("inside condition", "resultCode == RESULT_CANCELED");
			}

		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.v("Runtime.getRuntime().maxMemory()============>>>>>>>>>>>>",
				Runtime.getRuntime().maxMemory() + "");

		// One dialog is shared by every page load. onPreExecute shows it, while onPostExecute and
		// onPause dismiss it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading...");
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		// Cancelling the loading dialog, for example with back, closes the screen instead of
		// leaving a half-loaded list.
		progressDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		FlurryAgent.logEvent("JustIn View");
		setContentView(R.layout.activity_main);

		adLayout = (RelativeLayout) findViewById(R.id.ad_rel);

		// If the ad view is missing or its setup throws one of these exceptions, the exception is
		// dropped and the rest of onCreate still runs.
		try {

			mIMAdView = (IMAdView) findViewById(R.id.imAdview);

			// Set the request and load new ad
			mAdRequest = new IMAdRequest();
			mIMAdView.setIMAdRequest(mAdRequest);
			mIMAdView.loadNewAd(mAdRequest);

			// Set the InMobi Ad Listener
			mIMAdView.setIMAdListener(mIMAdListener);

		} catch (InflateException ie) {

		} catch (IllegalArgumentException e) {

		} catch (NullPointerException npe) {

		}

		titleTextView = (TextView) this.findViewById(R.id.justinTitle);
		contentLayout = (LinearLayout) findViewById(R.id.listview_layout);
		nocontentLayout = (LinearLayout) findViewById(R.id.main_activity_no_items);

		SearchIcon = (ImageView) findViewById(R.id.search_img);
		editTextClose = (Button) findViewById(R.id.editTextClose_btn);

		just4UIcon_layout = (LinearLayout) findViewById(R.id.justin_just4U_icon_layout);
		spottedIcon_layout = (LinearLayout) findViewById(R.id.justin_spotted_icon_layout);
		videosIcon_layout = (LinearLayout) findViewById(R.id.justin_videos_icon_layout);
		moviesIcon_layout = (LinearLayout) findViewById(R.id.justin_movies_icon_layout);
		liveTvIcon_layout = (LinearLayout) findViewById(R.id.justin_livetv_icon_layout);

		justin_search_layout = (RelativeLayout) findViewById(R.id.searchRootLayout);
		justin_type_layout = (LinearLayout) findViewById(R.id.just_in_types_layout);
		snapSearch = (RelativeLayout) findViewById(R.id.snapSearchLayout);

		editText = (EditText) findViewById(R.id.editText_search);

		// Clears only the query text; the search bar stays open.
		editTextClose.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				editText.setText("");

			}
		});

		// The snap search opens the custom camera, and its result comes back to onActivityResult
		// under CAMERA_REQUEST.
		snapSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MainActivity.this,
						CustomCamera.class);

				startActivityForResult(intent, CAMERA_REQUEST);
			}
		});

		// Toggles between the search bar and the category row. When closing, it also hides the
		// keyboard and restores the "Just In" title.
		SearchIcon.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (justin_search_layout.getVisibility() == View.VISIBLE) {

					justin_search_layout.setVisibility(View.GONE);

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

					justin_type_layout.setVisibility(View.VISIBLE);
					titleTextView.setText("Just In");
				} else {

					justin_type_layout.setVisibility(View.GONE);
					justin_search_layout.setVisibility(View.VISIBLE);
					titleTextView.setText("Search");
				}

			}
		});

		// Only the keyboard's search action is handled. Other actions return false so default
		// handling goes on. The query is URL-encoded before it is passed, so "a b" arrives as
		// "a+b". An empty query still opens the search screen.
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				boolean handled = false;

				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					// The single-argument encode uses the platform default charset.
					String appendUrl = URLEncoder.encode(editText.getText()
							.toString());
					Log.v("String enterend for text search", appendUrl);

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

					Intent intent = new Intent(MainActivity.this,
							JustinSearchActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("TextSearch", appendUrl + "");
					bundle.putString("FromActivity", ActivityName);
					intent.putExtras(bundle);
					startActivity(intent);
					handled = true;
				}

				return handled;
			}
		});

		// The Spotted, Videos and Movies shortcuts log an analytics event before opening their
		// screen. The Live TV and Just4U shortcuts below log none.
		spottedIcon_layout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				FlurryAgent.logEvent("Spotted View");
				Intent spottedIntent = new Intent(MainActivity.this,
						SpottedActivity.class);
				startActivity(spottedIntent);

			}
		});

		videosIcon_layout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				FlurryAgent.logEvent("Videos View");
				Intent videosIntent = new Intent(MainActivity.this,
						VideosActivity.class);
				startActivity(videosIntent);

			}
		});

		moviesIcon_layout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				FlurryAgent.logEvent("Movies View");
				Intent moviesIntent = new Intent(MainActivity.this,
						MoviesActivity.class);
				startActivity(moviesIntent);

			}
		});

		liveTvIcon_layout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, LiveTVActivity.class));
			}
		});

		just4UIcon_layout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent just4UIntent = new Intent(MainActivity.this,
						Just4UActitvity.class);
				startActivity(just4UIntent);

			}
		});

		// Both lists must exist before downloadData, because the task and the adapter read them.
		// tweetPicItemList is static, so this also drops entries left by an earlier instance.
		data = new ArrayList<JustinItem>();
		tweetPicItemList = new ArrayList<SpottedItem>();
		downloadData();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main_activity_menu, menu);
		return true;
	}

	/**
	 * For the back key super.onKeyDown is not called. Back either closes an open search bar or
	 * asks whether to exit. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (justin_search_layout.getVisibility() == View.VISIBLE) {
				// The bar is made INVISIBLE here, while the search icon and onResume use GONE. The
				// visibility checks elsewhere compare with VISIBLE or GONE, so this state counts
				// as closed for them.
				justin_search_layout.setVisibility(View.INVISIBLE);
				justin_type_layout.setVisibility(View.VISIBLE);
				titleTextView.setText("Just In");
			} else {
				AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
				alertbox.setMessage("Are you sure you want to exit?");
				alertbox.setPositiveButton("Exit",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								finish();

								// Ends the process after finishing, which also drops the static
								// bitmaps and tweetPicItemList.
								System.exit(0);

							}
						});

				alertbox.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				alertbox.show();
			}
		} else {

			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	/**
	 * Adapter over the outer data list. Each row type has its own layout, and click, favourite and
	 * image handling depend on the type.
	 */
	public class JustinAdapter extends BaseAdapter {

		private static final int TWEET_ITEM = 0;
		private static final int TWEET_VIDEO_ITEM = 2;
		private static final int TWEET_PIC_ITEM = 1;

		private final LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		@Override
		public int getViewTypeCount() {
			// Three types, matching the constants 0 to 2 that getItemViewType returns for known
			// items.
			return 3;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {

			String type = data.get(position).Type;

			// Matching ignores case: "Tweet" gives 0, "TweetPic" gives 1 and "Video" gives 2. Any
			// other type gives -1, but doInBackground drops such items, so downloaded rows never
			// reach that case.
			return (type.equalsIgnoreCase("Tweet")) ? TWEET_ITEM
					: (type.equalsIgnoreCase("TweetPic")) ? TWEET_PIC_ITEM
							: type.equalsIgnoreCase("Video") ? TWEET_VIDEO_ITEM
									: -1;
		}

		/**
		 * Only the fields found for a row's type are set. retweet_image exists only for tweets,
		 * tweet_pic only for pictures, video_thumbnail only for videos, and twitterImage for
		 * pictures and videos.
		 */
		private class ViewHolder {
			public TextView title;
			public TextView description;
			public TextView dateText;
			public ImageView fav_imageview;
			public ImageView retweet_image;
			public ImageView tweet_pic;
			public ImageButton twitterImage;
			public ImageView video_thumbnail;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final ViewHolder holder;

			int type = getItemViewType(position);

			// The list recycles only views of the same view type, so a reused convertView already
			// carries a holder for this type's layout.
			if (convertView == null) {
				holder = new ViewHolder();
				switch (type) {
				case TWEET_ITEM:
					convertView = mInflater.inflate(
							R.layout.tweet_item_layout, null);
					holder.title = (TextView) convertView
							.findViewById(R.id.tweet_item_title);
					holder.description = (TextView) convertView
							.findViewById(R.id.tweet_item_description);
					holder.dateText = (TextView) convertView
							.findViewById(R.id.tweet_item_data_text);
					holder.fav_imageview = (ImageView) convertView
							.findViewById(R.id.tweet_item_addFav);
					holder.retweet_image = (ImageView) convertView
							.findViewById(R.id.tweet_item_retweet);
					break;
				case TWEET_PIC_ITEM:
					convertView = mInflater.inflate(R.layout.tweet_pic_layout,
							null);
					holder.title = (TextView) convertView
							.findViewById(R.id.tweet_pic_title);
					holder.tweet_pic = (ImageView) convertView
							.findViewById(R.id.tweetpic_image);
					holder.twitterImage = (ImageButton) convertView
							.findViewById(R.id.twitter_pic_id);
					holder.description = (TextView) convertView
							.findViewById(R.id.twitter_pic_description);
					holder.dateText = (TextView) convertView
							.findViewById(R.id.data_pic_text);
					holder.fav_imageview = (ImageView) convertView
							.findViewById(R.id.tweet_pic_addFav);
					break;
				case TWEET_VIDEO_ITEM:
					convertView = mInflater.inflate(
							R.layout.tweet_video_layout, null);
					holder.title = (TextView) convertView
							.findViewById(R.id.tweet_video_title);
					holder.video_thumbnail = (ImageView) convertView
							.findViewById(R.id.tweet_video_image);
					holder.twitterImage = (ImageButton) convertView
							.findViewById(R.id.twitter_video_id);
					holder.description = (TextView) convertView
							.findViewById(R.id.twitter_video_description);
					holder.dateText = (TextView) convertView
							.findViewById(R.id.data_video_text);
					holder.fav_imageview = (ImageView) convertView
							.findViewById(R.id.tweet_video_addFav);
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// To set onClick on Listview whether it is video or picture
			if (type == TWEET_PIC_ITEM) {

				convertView.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						Intent intent = new Intent(MainActivity.this,
								ViewPagerActivity.class);
						Bundle bundle = new Bundle();

						// The picture's index in tweetPicItemList is passed as a string under
						// "PositionFromMain".
						bundle.putString("PositionFromMain", data
								.get(position)._tag
								+ "");

						intent.putExtras(bundle);

						startActivity(intent);
					}
				});

			}

			else if (type == TWEET_VIDEO_ITEM) {

				convertView.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Intent video_details_intent = new Intent(
								MainActivity.this, VideoDetails.class);

						Bundle video_details = new Bundle();
						// The key is the constant NewVideosTabActivity.Video_ID, and its value is
						// the feed item's Id.
						video_details.putString(
								NewVideosTabActivity.Video_ID,
								data.get(position).Id);
						video_details_intent.putExtras(video_details);

						startActivity(video_details_intent);

					}
				});

			} else if (type == TWEET_ITEM) {

				convertView.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {

						Intent tweet_details_intent = new Intent(
								MainActivity.this, TwitterDetailActivity.class);

						// The detail screen gets the title, description and raw DateTime of the
						// row along with its id.
						Bundle video_details = new Bundle();
						video_details.putString("TwitterDetailId",
								data.get(position).ThumbImage);
						video_details.putString("TwitterDetailTitle",
								data.get(position).Title);
						video_details.putString("TwitterDetailDescription",
								data.get(position).Description);
						video_details.putString("TwitterDetailDateTime",
								data.get(position).DateTime);
						tweet_details_intent.putExtras(video_details);

						startActivity(tweet_details_intent);
					}
				});

				holder.retweet_image.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {

						// For Tweet rows, ThumbImage carries the tweet id. It is used the same way
						// as TwitterDetailId in the row's click handler.
						String shareUrl = "https://twitter.com/intent/retweet?tweet_id="
								+ data.get(position).ThumbImage
								+ "&related=twitterapi,twittermedia,twitter,support&original_referer=https://dev.twitter.com/docs/intents";

						Intent i = new Intent();
						Bundle bundle1 = new Bundle();
						bundle1.putString("url", shareUrl);
						bundle1.putString("type", "Twitter");

						i.putExtras(bundle1);
						i.setClass(MainActivity.this, DivumWeb.class);
						// onActivityResult acts only on CAMERA_REQUEST, so whatever this request
						// returns is not used.
						startActivityForResult(i, 256);

					}
				});
			}

			// Picture rows load the item's URL and video rows load its ThumbImage through the
			// shared image loader. Tweet rows have no image to load.
			if (type == TWEET_PIC_ITEM) {

				UTVStarsApplication
						.getImageLoader_MainActivity()
						.displayImage(data.get(position).URL, holder.tweet_pic,
								UTVStarsApplication.options, null);

			} else if (type == TWEET_VIDEO_ITEM)
				UTVStarsApplication.getImageLoader_MainActivity().displayImage(
						data.get(position).ThumbImage, holder.video_thumbnail,
						UTVStarsApplication.options, null);

			holder.title.setText(data.get(position).Title);
			holder.description.setText(data.get(position).Description);

			// The raw DateTime from the feed is reformatted by Utils.changeDataFormat for display.
			holder.dateText.setText(Utils.changeDataFormat(data.get(position).DateTime));

			// The icon is set on every bind, because a recycled row would otherwise show the
			// favourite state of its previous item.
			if (data.get(position).isFavourite) {
				holder.fav_imageview.setImageResource(R.drawable.fav_added);
			} else {
				holder.fav_imageview.setImageResource(R.drawable.fav_add);
			}

			final int temp_position = position;

			holder.fav_imageview.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					// The in-memory flag and the icon change at once, before the database call.
					// Removal uses the row _id read when the list loaded or kept when it was added.
					if (data.get(temp_position).isFavourite) {

						data.get(temp_position).isFavourite = false;

						holder.fav_imageview
								.setImageResource(R.drawable.fav_add);

						// Tweets and pictures are removed from the spotted store by
						// deleteSpottedItem, and videos from the video store by deleteVideoItem.
						if (type == TWEET_ITEM) {
							DatabaseHelper
									.getInstance(MainActivity.this)
									.deleteSpottedItem(data.get(temp_position)._id);
						}

						else if (type == TWEET_PIC_ITEM) {

							DatabaseHelper
									.getInstance(MainActivity.this)
									.deleteSpottedItem(data.get(temp_position)._id);

						}

						else if (type == TWEET_VIDEO_ITEM) {

							DatabaseHelper
									.getInstance(MainActivity.this)
									.deleteVideoItem(
											data.get(temp_position)._id);

						}

					}

					else {

						data.get(temp_position).isFavourite = true;

						holder.fav_imageview
								.setImageResource(R.drawable.fav_added);

						if (type == TWEET_ITEM) {

							// The returned row id is a long; it is narrowed to int to fit
							// JustinItem._id for a later removal.
							final long id = DatabaseHelper.getInstance(
									MainActivity.this).addSpottedItem(
									new SpottedItem("Tweet", data
											.get(temp_position).URL, data
											.get(temp_position).Title, data
											.get(temp_position).Description,
											data.get(temp_position).Id, data
													.get(temp_position).DateTime, true, data
													.get(temp_position).ThumbImage));
							data.get(temp_position)._id = (int) id;
						} else if (type == TWEET_PIC_ITEM) {

							final long id = DatabaseHelper.getInstance(
									MainActivity.this).addSpottedItem(
									new SpottedItem("TweetPic", data
											.get(temp_position).URL, data
											.get(temp_position).Title, data
											.get(temp_position).Description,
											data.get(temp_position).Id, data
													.get(temp_position).DateTime, true, data
													.get(temp_position).ThumbImage));
							data.get(temp_position)._id = (int) id;

						} else if (type == TWEET_VIDEO_ITEM) {

							// The single spaces and 0 fill the VideosItem positions for which a
							// JustinItem holds no value. The final true marks the item as a
							// favourite.
							final long id = DatabaseHelper
									.getInstance(MainActivity.this)
									.addVideoItem(
											new VideosItem(
													data.get(temp_position).Title,
													data.get(temp_position).URL,
													" ",
													data.get(temp_position).Description,
													" ",
													data.get(temp_position).ThumbImage,
													" ", " ",
													data.get(temp_position).Id,
													data.get(temp_position).DateTime,
													0, true));

							data.get(temp_position)._id = (int) id;
						}

					}

				}

			});

			return convertView;
		}
	}

	/**
	 * One feed row. _id is the favourite row id and is 0 when the item is not a favourite. _tag is
	 * set only for TweetPic rows.
	 */
	public static class JustinItem {
		public boolean isFavourite = false;
		public String Id;
		public String Type;
		public String Title;
		public String ThumbImage;
		public String Description;
		public String DateTime;
		public float rating;
		public String URL;
		public String banner;
		public int _id;
		public int _tag;
	}

	/**
	 * Fetches one page and parses it in the background, then appends it on the UI thread in
	 * onPostExecute.
	 */
	public class MainActivityFeedDownloadTask extends
			AsyncTask<String, Void, List<JustinItem>> {

		String urlString;

		/**
		 * Each task creates an adapter, but only the first one, and the first after a refresh, is
		 * set on the list.
		 */
		JustinAdapter adapter = new JustinAdapter();

		@Override
		protected List<JustinItem> doInBackground(String... params) {

			// The network call runs on the background thread. If it yields no object, getJSONArray
			// below throws, and the outer catch handles it.
			JSONParser parser = JSONParser.getJSONParserInstance();
			JSONObject jsonObject = parser
					.getJSONFromUrl(params[0]);
			List<JustinItem> result = new ArrayList<JustinItem>();

			try {
				// A missing or non-array "JustIn" key also lands in the outer catch and leaves the
				// result empty.
				JSONArray jsonArray = jsonObject.getJSONArray("JustIn");

				// Each element has its own try, so one bad element doesn't lose the rest of the
				// page.
				for (int i = 0; i < jsonArray.length(); i++) {
					JustinItem item = new JustinItem();
					try {
						JSONObject jsonobject = jsonArray.getJSONObject(i);
						// getString throws when a key is missing, which skips this element in the
						// inner catch.
						item.DateTime = jsonobject.getString("DateTime");
						item.Description = jsonobject.getString("Description");
						item.Id = jsonobject.getString("Id");
						item.ThumbImage = jsonobject.getString("ThumbImage");
						item.Title = jsonobject.getString("Title");
						item.Type = jsonobject.getString("Type");
						item.URL = jsonobject.getString("URL");

						if (item.Type.equalsIgnoreCase("Tweet")) {

							// A non-numeric Id makes parseInt throw, and the inner catch skips
							// the item.
							item.isFavourite = (item._id = DatabaseHelper.getInstance(MainActivity.this).getFavouriteRowId("Tweet", Integer.parseInt(item.Id))) != 0;

						} else if (item.Type.equalsIgnoreCase("TweetPic")) {

							// Picture rows look up their favourite state the same way, under the
							// "TweetPic" type.
							item.isFavourite = (item._id = DatabaseHelper.getInstance(MainActivity.this).getFavouriteRowId("TweetPic", Integer.parseInt(item.Id))) != 0;

							// The spotted copy carries only URL, Description, Title and _tag for
							// the screen that opens on a picture.
							SpottedItem spottedItem = new SpottedItem();
							spottedItem.URL = item.URL;
							spottedItem.Description = item.Description;
							spottedItem.Title = item.Title;
							// cntAdded grows together with tweetPicItemList, and a refresh resets
							// both. As a result, _tag is the index of this picture in that list,
							// and the row's click handler passes it on as PositionFromMain.
							item._tag = cntAdded;
							spottedItem._tag = cntAdded;
							tweetPicItemList.add(spottedItem);
							cntAdded++;

						} else if (item.Type.equalsIgnoreCase("Video")) {

							item.isFavourite = (item._id = DatabaseHelper.getInstance(MainActivity.this).getFavouriteRowId("Video", Integer.parseInt(item.Id))) != 0;

						} else {
							// The list has a row layout for the three types above only.
							continue;
						}

						// Appended only once every field was read; an element whose parsing
						// threw part way through is skipped.
						result.add(item);
					} catch (Exception e) {

					}
				}
			} catch (Exception ex) {
				// Views may only be changed on the UI thread, so the switch to the empty-state
				// layout is posted there. If earlier pages are already in data, onPostExecute then
				// makes the content layout visible again.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						contentLayout.setVisibility(View.GONE);
						nocontentLayout.setVisibility(View.VISIBLE);
					}
				});
			}

			return result;
		}

		@Override
		protected void onPostExecute(List<JustinItem> result) {

			// The dialog can already be closed by onPause or by a cancel, so dismiss runs only
			// while it is showing.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// The page's rows join the list here, on the UI thread, right before the list is told.
			data.addAll(result);

			// When data is still empty, the layouts keep their state, for instance the empty-state
			// view set after a failed parse.
			if (data.size() != 0) {
				contentLayout.setVisibility(View.VISIBLE);
				nocontentLayout.setVisibility(View.GONE);
			}

			// Only the first completed task, and the first after a refresh, attaches the list
			// view, its adapter and the scroll listener. Later tasks reuse that adapter, which
			// reads the same shared data list, and only notify it.
			if (isFirstTime) {

				// lv is assigned here rather than in onCreate, so it stays null until the first
				// page is delivered. The refresh branch checks for that.
				lv = (ListView) findViewById(R.id.ListViewId);
				lv.setOnScrollListener(new EndlessScrollListener());
				lv.setAdapter(adapter);
				isFirstTime = false;

			} else {

				// Notify the adapter the list actually shows
				((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
				// After the notify, the first visible row is scrolled to the top of the list, with
				// a zero offset.
				lv.setSelectionFromTop(lv.getFirstVisiblePosition(), 0);

			}

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Shown for every page, scroll loads included, and a cancel finishes the activity.
			progressDialog.show();
		}

	}

	// Loads the next page once the list is scrolled to its end
	public class EndlessScrollListener implements OnScrollListener {

		/**
		 * With 0, a load starts only once the last row is visible.
		 */
		private int visibleThreshold = 0;
		private int previousTotal = 0;
		/**
		 * Starts true, so nothing is requested until the first rise in the item count is seen.
		 */
		private boolean loading = true;

		public EndlessScrollListener(int visibleThreshold) {
			this.visibleThreshold = 0;
		}

		public EndlessScrollListener() {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// Example: page 1 brings 10 rows, so loading clears and previousTotal becomes 10. With
			// 5 rows visible from index 5, the check 10 - 5 <= 5 holds, so page 2 is requested and
			// loading is set again. If page 2 adds nothing, the total stays 10, loading stays
			// true, and no further page is asked for until refresh installs a new listener.
			if (loading) {
				if (totalItemCount > previousTotal) {
					loading = false;

					previousTotal = totalItemCount;
				}
			}
			if (!loading
					&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

				// The page number is raised before callMoreData reads it. A Retry after going
				// offline asks for the same number again.
				onScrollCalled++;

				callMoreData();

				loading = true;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = false;

		switch (item.getItemId()) {
		case R.id.refresh:
			// Starts the feed over, so the first page isn't shown twice.
			data.clear();
			// The list is told at once, so it shows no rows until the first page comes again. A new
			// scroll listener starts paging over, so the emptied list asks for no page meanwhile.
			if (lv != null) {
				((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
				lv.setOnScrollListener(new EndlessScrollListener());
			}
			// The picture list and its counter are reset together, so the _tag indices start again
			// at 0.
			tweetPicItemList.clear();
			cntAdded = 0;
			onScrollCalled = 1;
			isFirstTime = true;
			// Asks for page 1 again. Its result re-attaches the adapter because isFirstTime is
			// true.
			downloadData();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Closing the dialog here leaves a running task alone; its onPostExecute dismisses only
		// while the dialog is showing.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Coming back from another screen always shows the category row and the "Just In" title
		// with an empty, closed search bar.
		if (justin_search_layout.getVisibility() == View.VISIBLE) {

			editText.setText("");

			justin_search_layout.setVisibility(View.GONE);
		}

		if (justin_type_layout.getVisibility() == View.GONE) {

			justin_type_layout.setVisibility(View.VISIBLE);
			titleTextView.setText("Just In");
		}

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session starts in onStart and ends in onStop, so each visible period
		// counts as one session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(MainActivity.this);
		
	}

	/**
	 * Decodes the captured image, rotates it by 90 degrees and desaturates it in place. The return
	 * value is the grey bitmap, and the rotated colour copy is kept in rotatedBitmap.
	 */
	@SuppressLint("NewApi")
	private Bitmap toGrayscale(Bitmap bmpOriginal) {

		Display display = getWindowManager().getDefaultDisplay();
		// The display size bounds the decoded image.
		int width_ = display.getWidth();
		int height_ = display.getHeight();

		Log.v("Pathimage in toGrayscale()======>>>>>>>>>>", Pathimage + "");

		// The pixels come from Pathimage, bounded by the display width and height, so Pathimage
		// must be set before this method runs. A path that doesn't decode as a file (empty, or a
		// content URI) falls back to the bitmap passed in.
		Bitmap bitmap = ImageDecoder.loadBitmap(Pathimage, width_, height_);
		if (bitmap == null) bitmap = bmpOriginal;

		Matrix mt = new Matrix();

		// A 90 degree turn swaps the sides, so a 640 by 480 image becomes 480 by 640.
		mt.postRotate(90);

		Bitmap bmpGrayscale = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), mt, true);

		// Marks the bitmap as opaque, and the same is done for the rotated copy below.
		bmpGrayscale.setHasAlpha(false);

		Paint paint = new Paint();

		Canvas c = new Canvas(bmpGrayscale);

		c.drawBitmap(bmpGrayscale, 0, 0, paint);

		// Taken after the rotation but before the saturation filter is drawn below, so
		// rotatedBitmap is meant to keep the rotated colour pixels. Moving this below that draw
		// would capture the grey version instead.
		rotatedBitmap = Bitmap.createBitmap(bmpGrayscale);

		rotatedBitmap.setHasAlpha(false);

		ColorMatrix cm = new ColorMatrix();

		// With saturation 0, each output channel becomes the same weighted sum of red, green and
		// blue, so every pixel ends up a shade of grey.
		cm.setSaturation(0);

		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);

		paint.setColorFilter(f);

		// Drawing the bitmap onto its own canvas through the filter replaces its pixels with the
		// grey version.
		c.drawBitmap(bmpGrayscale, 0, 0, paint);

		return bmpGrayscale;
	}

}
