/*
 * Shows the user's saved spotted items in one list that mixes picture posts and text tweets, and
 * can show an interstitial ad before a picture opens. Each resume runs SpottedJust4UDatafeed,
 * which shows the progress dialog, reads all saved items from DatabaseHelper off the main thread
 * and numbers the pictures. It then fills the static lists and sets a fresh SpottedJust4UAdapter,
 * or shows the no-data image. The adapter reads spottedList by position, and the favourite icon
 * deletes a row from both the database and the list. The onAdRequestFailed flag decides whether a
 * picture tap opens ViewPagerActivity at once or after the ad is dismissed.
 */
package com.app.utvstars.just4u;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.app.utvstars.R;
import com.app.utvstars.TwitterDetailActivity;
import com.app.utvstars.UTVStarsApplication;
import com.app.utvstars.spotted.SpottedActivity;
import com.app.utvstars.spotted.ViewPagerActivity;
import com.app.utvstars.zutils.DatabaseHelper;
import com.app.utvstars.zutils.DivumWeb;
import com.app.utvstars.zutils.Utils;
import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdInterstitialListener;
import com.inmobi.androidsdk.IMAdRequest;

import java.util.ArrayList;
import java.util.List;

public class SpottedJust4UTabActivity extends ListActivity {
	ProgressDialog progressDialog;
	/**
	 * Static, so these are reachable through the class; onCreate replaces both with new empty
	 * lists, and the loader refills them in place with clear and addAll rather than by
	 * reassignment.
	 */
	public static List<SpottedActivity.SpottedItem> spottedList;
	/**
	 * Holds only the picture items, in list order; each one's _tag is its index in this list.
	 */
	public static List<SpottedActivity.SpottedItem> just4u_spottedPicList;
	/**
	 * View type codes returned by getItemViewType; they must stay within 0 to getViewTypeCount() -
	 * 1, so 0 and 1 here.
	 */
	private static final int Tweet_Pic = 0;
	private static final int Tweets = 1;

	/**
	 * Plain record of one saved item; the second constructor leaves _tag and _id at 0.
	 */
	public static class SpottedItem {
		public String type = "";
		public int _tag = 0;
		public int _id = 0;
		public String URL = "";
		public String Title = "";
		public String Description = "";
		public String Id = "";
		public String DateTime = "";
		public boolean isFavourite = false;

		public SpottedItem() {

		}

		public SpottedItem(String type, String uRL, String title,
				String description, String Id, String dateTime,
				boolean isFavourite) {
			super();
			this.type = type;
			URL = uRL;
			Title = title;
			Description = description;
			this.Id = Id;
			DateTime = dateTime;
			this.isFavourite = isFavourite;
		}

	}

	private ImageView noDataText;

	private IMAdInterstitial mIMAdInterstitial;
	private IMAdRequest mAdRequest;
	/**
	 * Starts true, so picture taps open the viewer directly until onAdRequestLoaded reports a
	 * ready ad; a tap that shows the ad sets it back to true, and since loadNewAd runs only in
	 * onCreate, later taps go straight to the viewer.
	 */
	boolean onAdRequestFailed = true;
	/**
	 * Position of the picture tap that showed the ad, read by onDismissAdScreen to choose which
	 * item the viewer opens.
	 */
	int positionClicked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_just4u);

		// If building the request throws one of these, mAdRequest stays null and that null is
		// still passed to loadNewAd below.
		try {
			mAdRequest = new IMAdRequest();
		} catch (InflateException e) {

		} catch (IllegalArgumentException e) {

		} catch (NullPointerException e) {

		}
		mIMAdInterstitial = new IMAdInterstitial(this,
				"YOUR_INMOBI_APP_ID");
		mIMAdInterstitial.loadNewAd(mAdRequest);
		mIMAdInterstitial.setIMAdInterstitialListener(mIMAdInListener);

		noDataText = (ImageView) findViewById(R.id.no_data_image);
		// The lists are created before the first onResume starts the loader, whose onPostExecute
		// clears and refills them.
		spottedList = new ArrayList<SpottedActivity.SpottedItem>();
		just4u_spottedPicList = new ArrayList<SpottedActivity.SpottedItem>();
		getListView().setCacheColorHint(0);
		getListView().setDividerHeight(0);

		initializeProgressDialog();
	}

	/**
	 * InitializeProgressDialog
	 */
	private void initializeProgressDialog() {
		// Progress Dialog
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading...");
		// Back cancels the dialog and finishes the activity, while taps outside it are ignored.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				finish();
			}
		});

	}

	private final IMAdInterstitialListener mIMAdInListener = new IMAdInterstitialListener() {
		public void onAdRequestFailed(IMAdInterstitial adInterstitial,
				IMAdRequest.ErrorCode errorCode) {
			Log.i("InMobiAndroidSDK_3.6.2", "InMobiAdActivity-> "
					+ "onAdRequestFailed" + ", adInterstitial: "
					+ adInterstitial + " ,errorCode: " + errorCode);
			onAdRequestFailed = true;
		}

		public void onAdRequestLoaded(IMAdInterstitial adInterstitial) {
			Log.i("InMobiAndroidSDK_3.6.2", "InMobiAdActivity-> "
					+ "onAdRequestLoaded" + ", adInterstitial: "
					+ adInterstitial);
			onAdRequestFailed = false;
		}

		public void onDismissAdScreen(IMAdInterstitial adInterstitial) {
			Log.i("InMobiAndroidSDK_3.6.2", "InMobiAdActivity-> "
					+ "onDismissAdScreen" + ", adInterstitial: "
					+ adInterstitial);
			// Runs after the user closes the ad: opens the viewer for the row saved in
			// positionClicked, passing its _tag as a string, the same extra a direct tap sends.
			Intent intent = new Intent(SpottedJust4UTabActivity.this,
					ViewPagerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(
					"PositionFromSpottedJust4U",
					spottedList.get(positionClicked)._tag + "");
			intent.putExtras(bundle);
			startActivity(intent);
		}

		public void onLeaveApplication(IMAdInterstitial adInterstitial) {
			Log.i("InMobiAndroidSDK_3.6.2", "InMobiAdActivity-> "
					+ "onLeaveApplication" + ", adInterstitial: "
					+ adInterstitial);
		}

		public void onShowAdScreen(IMAdInterstitial adInterstitial) {
			Log.i("InMobiAndroidSDK_3.6.2", "InMobiAdActivity-> "
					+ "onShowAdScreen" + ", adInterstitial: " + adInterstitial);
		}
	};

	public class SpottedJust4UAdapter extends BaseAdapter implements ListAdapter {

		private final LayoutInflater mInflater;

		public SpottedJust4UAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Two view types make ListView recycle a row only into a row of the same type, so the
		 * ViewHolder read from a recycled view matches its layout.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// The match ignores case, and any type other than TweetPic, including an empty one, is
			// shown as a tweet.
			return spottedList.get(position).type
					.equalsIgnoreCase("TweetPic") ? Tweet_Pic : Tweets;
		}

		public int getCount() {
			return spottedList.size();
		}

		public Object getItem(int position) {
			return spottedList.get(position);
		}

		/**
		 * The id is just the position, so it shifts when rows are removed.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			int type = getItemViewType(position);
			ViewHolder holder;
			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to re-inflate it. We only inflate a new View when the
			// convertView supplied
			// by ListView is null.
			if (convertView == null) {
				holder = new ViewHolder();
				// Each layout fills only its own holder fields: picture rows leave retweet_image
				// null and tweet rows leave spotted_pic null, so each of those fields is used only
				// in the branch for its type below.
				switch (type) {
				case Tweet_Pic:
					convertView = mInflater.inflate(
							R.layout.just4u_spotted_item_layout, null);
					holder.title = (TextView) convertView
							.findViewById(R.id.just4u_spotted_title);
					holder.spotted_pic = (ImageView) convertView
							.findViewById(R.id.just4u_spotted_image);
					holder.description = (TextView) convertView
							.findViewById(R.id.just4u_spotted_description);
					holder.date_time_text = (TextView) convertView
							.findViewById(R.id.just4u_spotted_date);
					holder.spotted_id_pic = (ImageView) convertView
							.findViewById(R.id.just4u_spotted_pic_id);
					holder.fav_ImageView = (ImageView) convertView
							.findViewById(R.id.just4u_spotted_addFav);
					break;
				case Tweets:
					convertView = mInflater.inflate(
							R.layout.just4u_tweet_item_layout, null);

					holder.title = (TextView) convertView
							.findViewById(R.id.just4u_tweet_title);
					holder.description = (TextView) convertView
							.findViewById(R.id.just4u_tweet_description);
					holder.date_time_text = (TextView) convertView
							.findViewById(R.id.just4u_tweet_data_text);
					holder.spotted_id_pic = (ImageView) convertView
							.findViewById(R.id.just4u_tweet__id);
					holder.fav_ImageView = (ImageView) convertView
							.findViewById(R.id.just4u_tweet__addFav);
					holder.retweet_image = (ImageView) convertView
							.findViewById(R.id.tweet_item_retweet);
					break;
				}
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}
			if (type == Tweet_Pic) {
				UTVStarsApplication.getImageLoader_MainActivity()
						.displayImage(spottedList.get(position).URL,
								holder.spotted_pic,
								UTVStarsApplication.options, null);
				// The click listener is set again on every bind, so a recycled row opens the item
				// that is now at this position.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.v("type == Tweet_Pic ", " clicked at "
								+ positionClicked);
						// With no ad ready the viewer opens at once; otherwise the flag is reset,
						// the position stored and the ad shown, and onDismissAdScreen opens the
						// viewer later.
						if (onAdRequestFailed) {
							Intent intent = new Intent(
									SpottedJust4UTabActivity.this,
									ViewPagerActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("PositionFromSpottedJust4U",
									spottedList.get(position)._tag + "");
							intent.putExtras(bundle);
							startActivity(intent);
						} else {
							onAdRequestFailed = true;
							positionClicked = position;
							mIMAdInterstitial.show();
						}
					}
				});
			} else if (type == Tweets) {

				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent tweet_details_intent = new Intent(
								SpottedJust4UTabActivity.this,
								TwitterDetailActivity.class);
						Bundle video_details = new Bundle();
						// The tweet id is read from the Thumbimage field and sent as
						// TwitterDetailId.
						video_details.putString("TwitterDetailId",
								spottedList.get(position).Thumbimage);
						video_details.putString("TwitterDetailTitle",
								spottedList.get(position).Title);
						video_details.putString("TwitterDetailDescription",
								spottedList.get(position).Description);
						video_details.putString("TwitterDetailDateTime",
								spottedList.get(position).DateTime);
						tweet_details_intent.putExtras(video_details);
						startActivity(tweet_details_intent);
					}
				});

				holder.retweet_image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The retweet page opens in DivumWeb with the tweet id taken from
						// Thumbimage; request code 256 tags the result.
						String shareUrl = "https://twitter.com/intent/retweet?tweet_id="
								+ spottedList.get(position).Thumbimage
								+ "&related=twitterapi,twittermedia,twitter,support&original_referer=https://dev.twitter.com/docs/intents";

						Intent shareIntent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("url", shareUrl);
						bundle.putString("type", "Twitter");
						shareIntent.putExtras(bundle);
						shareIntent.setClass(SpottedJust4UTabActivity.this,
								DivumWeb.class);
						startActivityForResult(shareIntent, 256);

					}
				});
			}

			// Every row here is a saved favourite, so the icon is always shown as added.
			holder.fav_ImageView.setImageResource(R.drawable.fav_added);
			holder.title.setText(spottedList.get(position).Title);
			holder.description.setText(spottedList.get(position).Description);
			holder.date_time_text.setText(Utils
					.changeDataFormat(spottedList.get(position).DateTime));
			// The position is captured at bind time; after a removal, notifyDataSetChanged rebinds
			// the remaining rows so their listeners get the new positions.
			final int tempPosition = position;
			holder.fav_ImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					spottedList.get(tempPosition).isFavourite = false;
					DatabaseHelper.getInstance(SpottedJust4UTabActivity.this)
							.deleteSpottedItem(
									spottedList.get(tempPosition)._id);
					// Example: with three rows, tapping row 1 deletes it by its database _id and
					// removes index 1, and the old row 2 is rebound as row 1; when the last row
					// goes, the no-data image appears.
					spottedList.remove(tempPosition);
					notifyDataSetChanged();
					if (spottedList.isEmpty())
						noDataText.setVisibility(View.VISIBLE);
				}
			});

			return convertView;
		}
	}

	public static class ViewHolder {
		public TextView title;
		public ImageView spotted_pic;
		public ImageView retweet_image;
		public ImageView spotted_id_pic;
		public TextView description;
		public TextView date_time_text;
		public ImageView fav_ImageView;
	}

	public class SpottedJust4UDatafeed extends AsyncTask<Void, Void, Void> {
		List<SpottedActivity.SpottedItem> loadedItems = new ArrayList<SpottedActivity.SpottedItem>();
		List<SpottedActivity.SpottedItem> loadedPicItems = new ArrayList<SpottedActivity.SpottedItem>();

		@Override
		protected Void doInBackground(Void... arg0) {
			// The task reads into its own lists, which onPostExecute copies into the ones the
			// adapter and the viewer read. If the database read throws, they stay empty, and the
			// no-data image is shown.
			try {
				loadedItems = DatabaseHelper.getInstance(
						SpottedJust4UTabActivity.this).getAllSpottedItems();
				// i walks every item while j counts only pictures, so each picture's _tag is its
				// rank among the pictures: for types Tweet, TweetPic, Tweet, TweetPic the items at
				// indexes 1 and 3 get _tag 0 and 1.
				for (int i = 0, j = 0; i < loadedItems.size(); i++) {
					if (loadedItems.get(i).type
							.equalsIgnoreCase("TweetPic")) {
						loadedItems.get(i)._tag = j++;
						// This appends to the task's own list, which starts empty, so pictures
						// line up with their _tag values.
						loadedPicItems.add(loadedItems.get(i));
					}
				}

			} catch (Exception e) {

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// This runs on the main thread, so the lists the adapter reads are swapped only here
			// and not while the background read is in progress.
			spottedList.clear();
			spottedList.addAll(loadedItems);
			just4u_spottedPicList.clear();
			just4u_spottedPicList.addAll(loadedPicItems);
			// A new adapter is set on each load; an empty result clears the adapter and shows the
			// no-data image instead.
			if (spottedList.size() > 0) {
				setListAdapter(new SpottedJust4UAdapter(
						SpottedJust4UTabActivity.this));
				noDataText.setVisibility(View.GONE);
			} else {
				setListAdapter(null);
				noDataText.setVisibility(View.VISIBLE);

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing on pause keeps the dialog from staying up over a hidden screen; the next
		// onResume shows it again through the new loader's onPreExecute.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both lists are reloaded on every resume; the loader replaces their contents once it is
		// done.
		new SpottedJust4UDatafeed().execute();
	}
}
