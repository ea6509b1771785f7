/*
 * Shows one combined list of the user's saved favourites (spotted tweets and tweet pictures,
 * videos and movies) read through DatabaseHelper on a background task. Each resume runs
 * AllJust4UTask, which converts the three stored kinds into MainActivity.JustinItem rows in that
 * order. It also collects the tweet-picture items into the static allJust4u_spottedpiclist and
 * stores each picture row's index there in _tag. The adapter picks one of four row layouts from
 * each item's Type, opens the matching detail screen on click, and deletes an item from the
 * database and the list when its favourite icon is tapped.
 */
package com.app.utvstars.just4u;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.utvstars.MainActivity;
import com.app.utvstars.R;
import com.app.utvstars.TwitterDetailActivity;
import com.app.utvstars.UTVStarsApplication;
import com.app.utvstars.movies.MovieDetailsActivity;
import com.app.utvstars.movies.MoviesActivity;
import com.app.utvstars.spotted.SpottedActivity;
import com.app.utvstars.spotted.ViewPagerActivity;
import com.app.utvstars.videos.NewVideosTabActivity;
import com.app.utvstars.videos.VideoDetails;
import com.app.utvstars.videos.VideosActivity;
import com.app.utvstars.zutils.DatabaseHelper;
import com.app.utvstars.zutils.DivumWeb;
import com.app.utvstars.zutils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AllJust4UTabActivity extends ListActivity {

	/**
	 * Rows read directly by the adapter; each task refills it in place with clear and addAll, and
	 * tapping a favourite icon shrinks it.
	 */
	public List<MainActivity.JustinItem> allJust4ulist;
	/**
	 * Holds only tweet-picture items, in the same order as the _tag values given to their rows.
	 * The _tag sent to ViewPagerActivity on a picture row click is therefore that row's index in
	 * this list.
	 */
	public static List<SpottedActivity.SpottedItem> allJust4u_spottedpiclist;
	/**
	 * Created once in onCreate; each task shows it in onPreExecute and dismisses it in
	 * onPostExecute.
	 */
	ProgressDialog dialog;
    /**
     * Visible only when there are no favourites to list.
     */
    ImageView noDataText;

	/**
	 * The dialog can be cancelled, and cancelling it finishes the whole tab activity, not just the
	 * load.
	 */
	private void initilizeProgressDialog() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("Loading...");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// If user cancels the dialog, this activity will be
						// closed.
						finish();
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_just4u);
		noDataText = (ImageView) findViewById(R.id.no_data_image);
	
		// A cache hint of 0 (transparent) and zero-height dividers give the list no dividers and a
		// plain background while scrolling.
		getListView().setCacheColorHint(0);
		getListView().setDividerHeight(0);
		// Both lists are made once here and only refilled later, so the static picture list stays
		// the same object across resumes.
		allJust4ulist = new ArrayList<MainActivity.JustinItem>();
		allJust4u_spottedpiclist = new ArrayList<SpottedActivity.SpottedItem>();
		initilizeProgressDialog();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the dialog if the tab is left while a load is still running.
		if (dialog != null)
			dialog.dismiss();
	}

	/**
	 * Each resume starts a new task, whose result replaces both lists, so a favourite removed on
	 * another screen is gone when this tab returns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		new AllJust4UTask().execute();
	}

	/**
	 * Reads allJust4ulist on every call, so any change to that list needs notifyDataSetChanged
	 * before the rows match it.
	 */
	public class AllJust4UAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;
		/**
		 * These four values are the view-type ids; view recycling needs them to stay between 0 and
		 * getViewTypeCount() - 1.
		 */
		private static final int TWEET_ITEM = 0;
		private static final int TWEET_MOVIE_ITEM = 1;
		private static final int TWEET_VIDEO_ITEM = 2;
		private static final int TWEET_PIC_ITEM = 3;

		public AllJust4UAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return allJust4ulist.size();
		}

		@Override
		public Object getItem(int arg0) {
			return allJust4ulist.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public int getItemViewType(int position) {
			// Compares Type without regard to case: "Tweet" gives 0, "Movie" 1, "Video" 2 and
			// "TweetPic" 3, and any other string gives -1.
			String type = allJust4ulist.get(position).Type;
			return type.equalsIgnoreCase("Tweet") ? TWEET_ITEM
					: type.equalsIgnoreCase("Movie") ? TWEET_MOVIE_ITEM : type
							.equalsIgnoreCase("Video") ? TWEET_VIDEO_ITEM : type
							.equalsIgnoreCase("TweetPic") ? TWEET_PIC_ITEM : -1;
		}

		@Override
		public int getViewTypeCount() {
			return 4;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			// The type also decides which holder fields exist; for example views and ratingbar are
			// set only for movie rows, and video_thumbnail only for video rows.
			final int type = getItemViewType(position);
			ViewHolder holder;

			// A recycled convertView comes from a row of the same view type, so the holder in its
			// tag has the fields this type uses.
			if (convertView == null) {
				holder = new ViewHolder();
				switch (type) {
				case TWEET_ITEM:
					convertView = mInflater.inflate(
							R.layout.just4u_tweet_item_layout, null);
					holder.title = (TextView) convertView
							.findViewById(R.id.just4u_tweet_title);
					holder.description = (TextView) convertView
							.findViewById(R.id.just4u_tweet_description);
					holder.dateText = (TextView) convertView
							.findViewById(R.id.just4u_tweet_data_text);
					holder.fav_imageview = (ImageView) convertView
							.findViewById(R.id.just4u_tweet__addFav);
					holder.retweet_image = (ImageView) convertView
							.findViewById(R.id.tweet_item_retweet);
					convertView.setTag(holder);
					break;
				case TWEET_MOVIE_ITEM:
					convertView = mInflater.inflate(
							R.layout.just4u_movie_item_layout, null);
					holder.title = (TextView) convertView
							.findViewById(R.id.just4u_movie_title);
					holder.tweet_pic = (ImageView) convertView
							.findViewById(R.id.just4u_movie_thumbnail);
					holder.views = (TextView) convertView
							.findViewById(R.id.just4u_movie_views);
					holder.fav_imageview = (ImageView) convertView
							.findViewById(R.id.just4u_movie_layout_fav);
					holder.ratingbar = (RatingBar) convertView
							.findViewById(R.id.just4u_movie_ratingBar1);
					convertView.setTag(holder);
					break;
				case TWEET_VIDEO_ITEM:
					convertView = mInflater.inflate(
							R.layout.just4u_video_layout, null);
					holder.title = (TextView) convertView
							.findViewById(R.id.just4u_video_title);
					holder.video_thumbnail = (ImageView) convertView
							.findViewById(R.id.just4u_video_image);
					holder.description = (TextView) convertView
							.findViewById(R.id.just4u_video_description);
					holder.dateText = (TextView) convertView
							.findViewById(R.id.just4u_data_video_text);
					holder.fav_imageview = (ImageView) convertView
							.findViewById(R.id.just4u_video_addFav);
					convertView.setTag(holder);
					break;
				case TWEET_PIC_ITEM:
					convertView = mInflater.inflate(
							R.layout.just4u_spotted_item_layout, null);
					holder.title = (TextView) convertView
							.findViewById(R.id.just4u_spotted_title);
					holder.tweet_pic = (ImageView) convertView
							.findViewById(R.id.just4u_spotted_image);
					holder.description = (TextView) convertView
							.findViewById(R.id.just4u_spotted_description);
					holder.dateText = (TextView) convertView
							.findViewById(R.id.just4u_spotted_date);
					holder.fav_imageview = (ImageView) convertView
							.findViewById(R.id.just4u_spotted_addFav);
					convertView.setTag(holder);
					break;
				}
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Click listeners are set again on every bind, replacing those from the view's
			// previous position, so a click always uses the current position.
			if (type == TWEET_MOVIE_ITEM) {
				UTVStarsApplication.getImageLoader_MoviePosterActivity()
						.displayImage(allJust4ulist.get(position).banner,
								holder.tweet_pic,
								UTVStarsApplication.options_moviePoster, null);
				// Movie rows never show the views count.
				holder.views.setVisibility(View.GONE);
				holder.ratingbar.setRating(allJust4ulist.get(position).rating);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent movieDetailsIntent = new Intent(
								AllJust4UTabActivity.this,
								MovieDetailsActivity.class);
						Bundle bundle = new Bundle();
						// The movie Id is passed as a string extra under the key "MovieDetails".
						bundle.putString("MovieDetails", ""
								+ allJust4ulist.get(position).Id);
						movieDetailsIntent.putExtras(bundle);
						startActivity(movieDetailsIntent);
					}
				});

			} else if (type == TWEET_VIDEO_ITEM) {
				UTVStarsApplication.getImageLoader_MainActivity()
						.displayImage(allJust4ulist.get(position).ThumbImage,
								holder.video_thumbnail,
								UTVStarsApplication.options, null);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent video_details_intent = new Intent(
								AllJust4UTabActivity.this, VideoDetails.class);
						Bundle video_details = new Bundle();
						video_details.putString(
								NewVideosTabActivity.Video_ID,
								allJust4ulist.get(position).Id);
						video_details_intent.putExtras(video_details);
						startActivity(video_details_intent);
					}
				});
			} else if (type == TWEET_PIC_ITEM) {
				UTVStarsApplication.getImageLoader_MainActivity()
						.displayImage(allJust4ulist.get(position).URL,
								holder.tweet_pic,
								UTVStarsApplication.options, null);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(AllJust4UTabActivity.this,
								ViewPagerActivity.class);
						Bundle bundle = new Bundle();
						// _tag is this picture's index in allJust4u_spottedpiclist, passed as a
						// string.
						bundle.putString("PositionFromAllJust4U",
								allJust4ulist.get(position)._tag + "");
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			} else if (type == TWEET_ITEM) {
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent tweet_details_intent = new Intent(
								AllJust4UTabActivity.this,
								TwitterDetailActivity.class);
						Bundle video_details = new Bundle();
						// ThumbImage holds the tweet id, copied from the stored Thumbimage in
						// doInBackground.
						video_details.putString("TwitterDetailId",
								allJust4ulist.get(position).ThumbImage);
						video_details.putString("TwitterDetailTitle",
								allJust4ulist.get(position).Title);
						video_details.putString("TwitterDetailDescription",
								allJust4ulist.get(position).Description);
						video_details.putString("TwitterDetailDateTime",
								allJust4ulist.get(position).DateTime);
						tweet_details_intent.putExtras(video_details);
						startActivity(tweet_details_intent);
					}
				});
				// Only the tweet layout has a retweet image, so this listener is set for tweet
				// rows only.
				holder.retweet_image
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Builds a web retweet-intent address from the tweet id in
								// ThumbImage and opens it in DivumWeb with request code 256.
								String shareUrl = "https://twitter.com/intent/retweet?tweet_id="
										+ allJust4ulist.get(position).ThumbImage
										+ "&related=twitterapi,twittermedia,twitter,support&original_referer=https://dev.twitter.com/docs/intents";
								Intent goTOTwitter = new Intent();
								Bundle twitterBundle = new Bundle();
								twitterBundle.putString("url", shareUrl);
								twitterBundle.putString("type", "Twitter");
								goTOTwitter.putExtras(twitterBundle);
								goTOTwitter.setClass(AllJust4UTabActivity.this,
										DivumWeb.class);
								startActivityForResult(goTOTwitter, 256);
							}
						});
			}
			// Movie rows have no description or date view in their holder. For them, setting the
			// description throws after the title is set, and the exception is ignored.
			try {
				holder.title.setText(allJust4ulist.get(position).Title);
				holder.description.setText(allJust4ulist.get(position).Description);
				holder.dateText.setText(Utils.changeDataFormat(allJust4ulist
						.get(position).DateTime));
			} catch (Exception e) {
			}
			// set Favourite
			holder.fav_imageview.setImageResource(R.drawable.fav_added);
			// Final copies captured by the click listener below.
			final int temp_position = position;
			final ViewHolder holder1 = holder;
			holder.fav_imageview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					allJust4ulist.get(temp_position).isFavourite = false;
					// Tweet and tweet-picture rows were both read as spotted items, so both are
					// deleted with deleteSpottedItem, using the _id copied from the stored item.
					if (type == TWEET_ITEM || type == TWEET_PIC_ITEM) {
						DatabaseHelper.getInstance(
								AllJust4UTabActivity.this).deleteSpottedItem(
								allJust4ulist.get(temp_position)._id);
					} else if (type == TWEET_MOVIE_ITEM) {
						DatabaseHelper.getInstance(
								AllJust4UTabActivity.this).deleteMovieItem(
								allJust4ulist.get(temp_position)._id);
					} else if (type == TWEET_VIDEO_ITEM) {
						DatabaseHelper.getInstance(
								AllJust4UTabActivity.this).deleteVideoItem(
								allJust4ulist.get(temp_position)._id);
					}

					// Removal shifts later rows up one position. notifyDataSetChanged rebinds the
					// rows so their listeners pick up the new positions.
					allJust4ulist.remove(temp_position);
					holder1.fav_imageview.setImageResource(R.drawable.fav_add);
					notifyDataSetChanged();
					// The adapter stays attached when the last item goes; only the no-data image
					// is shown again.
					if (allJust4ulist.isEmpty())
						noDataText.setVisibility(View.VISIBLE);
				}
			});
			return convertView;
		}
	}

	/**
	 * A fresh task and adapter are made on each resume. The task builds its own lists, which
	 * onPostExecute copies into the activity's on the UI thread.
	 */
	public class AllJust4UTask extends
			AsyncTask<Void, Void, List<MainActivity.JustinItem>> {
		/**
		 * Each task owns a new adapter, which onPostExecute sets on the list.
		 */
		AllJust4UAdapter adapter = new AllJust4UAdapter();
		/**
		 * Filled with tweet-picture items during doInBackground and copied into the static list in
		 * onPostExecute.
		 */
		List<SpottedActivity.SpottedItem> just4uPicItems = new ArrayList<SpottedActivity.SpottedItem>();

		@Override
		protected List<MainActivity.JustinItem> doInBackground(Void... params) {

			List<MainActivity.JustinItem> just4uItems = new ArrayList<MainActivity.JustinItem>();
			List<SpottedActivity.SpottedItem> just4uSpottedItems = DatabaseHelper.getInstance(
					AllJust4UTabActivity.this).getAllSpottedItems();
			// add just4U spotted items
			int CountInt = 0;
			for (int i = 0; i < just4uSpottedItems.size(); i++) {
				MainActivity.JustinItem tempItem = new MainActivity.JustinItem();
				SpottedActivity.SpottedItem tempSpottedItem = just4uSpottedItems
						.get(i);
				tempItem._id = tempSpottedItem._id;
				tempItem.Type = tempSpottedItem.type;
				tempItem.Title = tempSpottedItem.Title;
				tempItem.Description = tempSpottedItem.Description;
				tempItem.DateTime = tempSpottedItem.DateTime;
				tempItem.Id = tempSpottedItem.Id;
				// ThumbImage takes the stored Thumbimage, which holds a tweet's id. Tweet rows read
				// the tweet id from ThumbImage.
				tempItem.ThumbImage = tempSpottedItem.Thumbimage;
				tempItem.URL = tempSpottedItem.URL;
				just4uItems.add(tempItem);
				// For spotted items Type comes from the stored type; only "TweetPic" ones are
				// numbered and go into the picture list.
				if (tempItem.Type.equalsIgnoreCase("TweetPic")) {
					// get(i) is tempItem, because spotted items are added first, one per index.
					just4uItems.get(i)._tag = CountInt;
					CountInt = CountInt + 1;
					just4uPicItems.add(tempSpottedItem);
				}
			}

			// add just4U video items
			List<VideosActivity.VideosItem> just4uVideoItms = DatabaseHelper.getInstance(
					AllJust4UTabActivity.this).getAllVideoItems();
			for (int i = 0; i < just4uVideoItms.size(); i++) {
				VideosActivity.VideosItem tempVideosItem = just4uVideoItms.get(i);
				MainActivity.JustinItem tempJustinItem = new MainActivity.JustinItem();
				tempJustinItem._id = tempVideosItem._id;
				// Videos and movies get fixed Type strings that match the adapter's checks.
				tempJustinItem.Type = "Video";
				tempJustinItem.Title = tempVideosItem.Title;
				tempJustinItem.Description = tempVideosItem.Description;
				tempJustinItem.DateTime = tempVideosItem.DateTime;
				tempJustinItem.Id = tempVideosItem.Id;
				tempJustinItem.ThumbImage = tempVideosItem.ThumbImage;
				tempJustinItem.URL = tempVideosItem.URL;
				just4uItems.add(tempJustinItem);
			}
			// add just4U movie items
			List<MoviesActivity.MovieItem> just4uMovieItems = DatabaseHelper.getInstance(
					AllJust4UTabActivity.this).getAllMovieItems();
			for (int i = 0; i < just4uMovieItems.size(); i++) {
				MoviesActivity.MovieItem tempMovieItem = just4uMovieItems.get(i);
				MainActivity.JustinItem tempJustinItem = new MainActivity.JustinItem();
				tempJustinItem._id = tempMovieItem._id;
				tempJustinItem.Type = "Movie";
				tempJustinItem.Title = tempMovieItem.Title;
				tempJustinItem.Description = tempMovieItem.Description;
				// Movie rows get an empty DateTime.
				tempJustinItem.DateTime = "";
				tempJustinItem.Id = tempMovieItem.Id;
				tempJustinItem.ThumbImage = tempMovieItem.ThumbImage;
				tempJustinItem.URL = tempMovieItem.URL;
				tempJustinItem.banner = tempMovieItem.banner;
				// If Rate cannot be parsed, the exception is ignored and rating keeps whatever
				// value the new item already had.
				try {
					tempJustinItem.rating = Float
							.parseFloat(tempMovieItem.Rate);
				} catch (Exception e) {
				}
				just4uItems.add(tempJustinItem);
			}
			// Returns the task's own list; onPostExecute copies it into the shared field.
			return just4uItems;
		}

		@Override
		protected void onPostExecute(List<MainActivity.JustinItem> result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// Copies into the existing lists instead of replacing them, so the adapter and other
			// readers of the static list see the new contents.
			allJust4ulist.clear();
			allJust4ulist.addAll(result);
			allJust4u_spottedpiclist.clear();
			allJust4u_spottedpiclist.addAll(just4uPicItems);

			// With no favourites no adapter is set, and only the no-data image is shown.
			if (allJust4ulist.size() > 0 ) {
				// Sets the task's new adapter, which replaces any adapter from an earlier resume.
				setListAdapter(adapter);
				adapter.notifyDataSetChanged();
				noDataText.setVisibility(View.GONE);
			} else {
				setListAdapter(null);
				noDataText.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown on the UI thread before the database reads start.
			dialog.show();
		}

	}

	/**
	 * Which fields are filled depends on the row type chosen in getView; fields not filled stay
	 * null.
	 */
	private static class ViewHolder {
		public TextView title;
		public ImageView video_thumbnail;
		public ImageView tweet_pic;
		public TextView description;
		public TextView dateText;
		public TextView views;
		public TextView Duration;
		public ImageView fav_imageview;
		public ImageButton twitterImage;
		public ImageView retweet_image;
		public RatingBar ratingbar;

	}
}
