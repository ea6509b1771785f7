/*
 * Runs a paged search against a web service and lists the mixed results (tweets, tweet pictures,
 * videos, movies and an optional contest row) in one ListView. onCreate reads the search string
 * and flags from the launching intent into Utils.AppendUrl. onResume then calls
 * refreshWithNewTextResults, which clears the shared data list and starts AllJustinSearchTask for
 * page 1. The task parses the JSON on a background thread, looks up each item's favourite row in
 * the local database, and appends the page to data in onPostExecute, where JustinAdapter picks a
 * row layout per item type. EndlessScrollListener raises currentPage and starts the next task when
 * the list is scrolled to its end, while favourite toggles in a row write straight to
 * DatabaseHelper.
 */
package com.app.utvstars;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.utvstars.movies.MovieDetailsActivity;
import com.app.utvstars.movies.MoviesActivity;
import com.app.utvstars.spotted.SpottedActivity;
import com.app.utvstars.videos.NewVideosTabActivity;
import com.app.utvstars.videos.VideoDetails;
import com.app.utvstars.videos.VideosActivity;
import com.app.utvstars.zutils.DatabaseHelper;
import com.app.utvstars.zutils.DivumWeb;
import com.app.utvstars.zutils.JSONParser;
import com.app.utvstars.zutils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllJustinSearchActivity extends Activity {
	ListView lv;
	/**
	 * contentLayout and nocontentLayout are swapped by the task: the second is shown when a
	 * response brings no JustIn array and nothing is listed yet.
	 */
	LinearLayout contentLayout, nocontentLayout;
	RelativeLayout allTitleLayout;
	/**
	 * Read when each page URL is built, to choose ImageSearch or TextSearch as the request type;
	 * it is static, so one value is shared by every instance.
	 */
	public static boolean isImageSearch = false;
	JustinAdapter adapter;
	/**
	 * Filled from the Contest object of the response and read when the contest row is tapped, to
	 * address the email.
	 */
	Utils.Contest allSearchContest = new Utils.Contest();
	/**
	 * True until the first page arrives; onPostExecute attaches the adapter to the list only then.
	 */
	private boolean isFirstTime = true;
	/**
	 * Static URL of the last requested page, rebuilt before each task starts.
	 */
	private static String urlToService;
	ProgressDialog progressDialog;
	/**
	 * Page number of the last request; reset to 1 on refresh and raised by one per
	 * scroll-triggered load.
	 */
	private int currentPage = 1;
	/**
	 * Backing list of the adapter. It is emptied on refresh and grown only in onPostExecute; the
	 * task also reads its size to tell an empty list from a filled one.
	 */
	private List<JustinItem> data = null;

	/**
	 * Static flag that makes the next onResume reload page 1; onCreate sets it so the first resume
	 * runs the search, and it is cleared once the reload starts.
	 */
	public static boolean isContentRefreshable = false;
	/**
	 * Set only when an image search intent also carries ContestItem; it makes the task look for a
	 * Contest object in each response.
	 */
	private boolean isContestItemAvailable = false;
	/**
	 * Picks the wording of the contest row; stays false unless the WinTicket value starts with 1.
	 */
	boolean winTicket;

	/**
	 * Wires the views and the progress dialog and reads the search parameters from the extras; no
	 * request is sent here, because the first load starts in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new JustinAdapter();
		setContentView(R.layout.activity_all_justin_search);
		this.lv = (ListView) findViewById(R.id.justin_all_search_listview);
		this.lv.setOnScrollListener(new EndlessScrollListener());
		contentLayout = (LinearLayout) findViewById(R.id.all_justin_search_items);
		nocontentLayout = (LinearLayout) findViewById(R.id.all_justin_search_no_item);
		
		allTitleLayout = (RelativeLayout) findViewById(R.id.all_just4u_serach_top_title_layout); 	
		

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading...");
		// Back cancels the dialog but touches outside it do not; the cancel listener below calls
		// finish, so backing out of a load leaves the screen.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		// Makes the first onResume start the page 1 search.
		isContentRefreshable = true;
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				finish();
			}
		});
		// When the caller passes MainActivity.ActivityName as FromActivity, this screen's own
		// title bar is hidden.
		Bundle bundle = getIntent().getExtras();
		if (bundle.getString("FromActivity") != null
				&& bundle.getString("FromActivity").equalsIgnoreCase(MainActivity.ActivityName)) {
			allTitleLayout.setVisibility(View.GONE);
		}

		// Cleared here; refreshWithNewTextResults builds the real page 1 URL.
		urlToService = null;
		// Check which type of search should be done
		if (bundle.getString("TextSearch") != null) {
			// A text search stores its string as AppendUrl, which every page request sends, and
			// turns the image search flag off.
			Utils.AppendUrl = bundle.getString("TextSearch");
			Utils.disableImageSearchFlag();
		}
		// Checked after TextSearch, so if both extras are present the image search string and flag
		// win.
		if (bundle.getString("ImageSearch") != null) {
			Utils.AppendUrl = bundle.getString("ImageSearch");
			if(bundle.getString("ContestItem") != null)
				isContestItemAvailable = true;
			
			if(isContestItemAvailable){
				String token = null;
				try {
					// The WinTicket value is whatever follows "&WinTicket=" in the search string;
					// for "x&WinTicket=1" the token is "1". Without that marker, index 1 does not
					// exist, the exception is swallowed and token stays null.
					token = Utils.AppendUrl.split("&WinTicket=")[1];
				}catch (Exception e) {
				}
				
				try {
					// Only the first character counts: '1' sets winTicket and '0' clears it. Any
					// other character, or a null token (whose NullPointerException is logged
					// below), leaves it at its default of false.
					if (token.charAt(0) == '1') {
						winTicket = true;
					} else if (token.charAt(0) == '0') {
						winTicket = false;
					}
				} catch (Exception e) {
					Log.e("inside class "+ getClass().getSimpleName() +" method " + new Exception().getStackTrace()[0], " Exception message" + e.getClass());
				}
			}
			// AppendUrl is not trimmed, so page requests still send the WinTicket part along with
			// the search string.
			Utils.enableImageSearchFlag();
		}
		Log.v("inside onCreate() of ==========>>>>>>>>>>", "" + getClass().getSimpleName());
		// The adapter reads this field on every call, so the list must exist before any task
		// result or adapter callback arrives.
		data = new ArrayList<JustinItem>();
	}

	/**
	 * Dismisses the dialog while the screen is paused; a task still running calls dismiss again
	 * when it finishes.
	 */
	protected void onPause() {
		super.onPause();
		Log.v("inside onPause() of ==========>>>>>>>>>>", "" + getClass().getSimpleName());
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	protected void onResume() {
		super.onResume();

		// Loads page 1 only when the static flag is set, so returning from a detail screen keeps
		// the current list unless the flag was set again.
		if (isContentRefreshable) {
			refreshWithNewTextResults();
			isContentRefreshable = false;
		}
	}

	/**
	 * Restarts the search at page 1. Paging state is reset and the list is emptied, and told so,
	 * before the task starts, so the contest row can be added again: the task only adds it to an
	 * empty list. A new scroll listener then waits for the new page 1. Page 1 sends AppendUrl as
	 * stored, for both search types.
	 */
	public void refreshWithNewTextResults() {
		Log.v("inside onResume() of ==========>>>>>>>>>>", "" + getClass().getSimpleName());

		// Cleared inside the method as well, so a direct caller also consumes a pending refresh.
		isContentRefreshable = false;
		// check which type of search requested and update the request
		if (isImageSearch) {

			// Page 1 URL for an image search; the sort order and device type are fixed.
			urlToService = "http://utvstars.example/apps/V2/imageSearch.php?RequestType=ImageSearch&SrcString=" + Utils.AppendUrl
					+ "&page=" + 1 + "&DeviceType=android&SortBy=1";
		} else {
			urlToService = "http://utvstars.example/apps/V2/imageSearch.php?RequestType=TextSearch&SrcString=" + Utils.AppendUrl + "&page=" + 1
					+ "&DeviceType=android&SortBy=1";
		}

		// Makes onPostExecute attach the adapter again once the new page 1 arrives.
		this.isFirstTime = true;
		this.currentPage = 1;
		this.data.clear();
		adapter.notifyDataSetChanged();
		// A new listener starts its counters at zero, so the old previousTotal cannot block paging
		// through the new results.
		this.lv.setOnScrollListener(new EndlessScrollListener());
		new AllJustinSearchTask().execute(urlToService);
	}

	/**
	 * Maps each item's Type to one of five row layouts and binds it, wiring taps to the detail
	 * screens, the contest email and the favourite toggle.
	 */
	public class JustinAdapter extends BaseAdapter {

		/**
		 * The Constant TWEET_ITEM.
		 */
		private static final int TWEET_ITEM = 0;

		/**
		 * The Constant TWEET_PIC_ITEM.
		 */
		private static final int TWEET_PIC_ITEM = 1;

		/**
		 * The Constant TWEET_VIDEO_ITEM.
		 */
		private static final int TWEET_VIDEO_ITEM = 2;
		/**
		 * The Constant TWEET_MOVIE_ITEM.
		 */
		private static final int TWEET_MOVIE_ITEM = 3;
		/**
		 * The Constant SpecialItem.
		 */
		private static final int SpecialItem = 4;

		/**
		 * The m inflater.
		 */
		private final LayoutInflater mInflater;

		/**
		 * Instantiates a new adapter.
		 */
		public JustinAdapter() {
			mInflater = (LayoutInflater) AllJustinSearchActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {

			return data.size();

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(final int position) {

			return data.get(position);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(final int position) {

			return position;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItemViewType(int)
		 */
		@Override
		public int getItemViewType(final int position) {

			// Type is matched ignoring case, so "video" and "VIDEO" both give the video layout.
			// Types outside the five yield -1, but the task keeps only items whose Type names one
			// of them.
			String type = data.get(position).Type;

			if (type.equalsIgnoreCase("Tweet")) {

				return TWEET_ITEM;
			} else if (type.equalsIgnoreCase("TweetPic")) {
				return TWEET_PIC_ITEM;
			} else if (type.equalsIgnoreCase("Video")) {
				return TWEET_VIDEO_ITEM;
			} else if (type.equalsIgnoreCase("Movie")) {
				return TWEET_MOVIE_ITEM;
			} else if (type.equalsIgnoreCase("Contest")) {
				return SpecialItem;
			} else {

				return -1;
			}

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.BaseAdapter#getViewTypeCount()
		 */
		@Override
		public int getViewTypeCount() {

			// Must match the five type constants, 0 to 4, so the ListView recycles each row only
			// into a view of the same type.
			return 5;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder holder;
			final int type = getItemViewType(position);

			// A row view is inflated only when none is recycled; the holder caches its children in
			// the view's tag, so recycled rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();

				switch (type) {
				case TWEET_ITEM:
					// Plain tweet rows are the only layout with a retweet button; the other
					// layouts leave retweet_imageview null.
					convertView = mInflater.inflate(R.layout.tweet_item_layout, null);
					holder.title = ((TextView) convertView.findViewById(R.id.tweet_item_title));
					holder.description = ((TextView) convertView.findViewById(R.id.tweet_item_description));
					holder.dateText = ((TextView) convertView.findViewById(R.id.tweet_item_data_text));
					holder.fav_imageview = (ImageView) convertView.findViewById(R.id.tweet_item_addFav);
					holder.retweet_imageview = (ImageView) convertView.findViewById(R.id.tweet_item_retweet);

					break;

				case TWEET_PIC_ITEM:
					convertView = mInflater.inflate(R.layout.tweet_pic_layout, null);

					holder.title = (TextView) convertView.findViewById(R.id.tweet_pic_title);
					holder.tweet_pic = (ImageView) convertView.findViewById(R.id.tweetpic_image);
					holder.twitterImage = (ImageButton) convertView.findViewById(R.id.twitter_pic_id);
					holder.description = (TextView) convertView.findViewById(R.id.twitter_pic_description);
					holder.dateText = ((TextView) convertView.findViewById(R.id.data_pic_text));
					holder.fav_imageview = (ImageView) convertView.findViewById(R.id.tweet_pic_addFav);

					break;
				case TWEET_VIDEO_ITEM:
					convertView = mInflater.inflate(R.layout.tweet_video_layout, null);

					holder.title = (TextView) convertView.findViewById(R.id.tweet_video_title);
					holder.video_thumbnail = (ImageView) convertView.findViewById(R.id.tweet_video_image);
					holder.twitterImage = (ImageButton) convertView.findViewById(R.id.twitter_video_id);
					holder.description = (TextView) convertView.findViewById(R.id.twitter_video_description);
					holder.dateText = ((TextView) convertView.findViewById(R.id.data_video_text));
					holder.fav_imageview = (ImageView) convertView.findViewById(R.id.tweet_video_addFav);

					break;
				case TWEET_MOVIE_ITEM:
					// Movie rows have no description or date views, so those holder fields stay
					// null and the setText calls below fail inside their try blocks without
					// effect.
					convertView = mInflater.inflate(R.layout.allmovies_layout, null);
					holder.title = (TextView) convertView.findViewById(R.id.allmovies_title);
					holder.video_thumbnail = (ImageView) convertView.findViewById(R.id.allmovies_thumbnail);
					holder.fav_imageview = (ImageView) convertView.findViewById(R.id.allmovies_layout_fav);
					break;
				case SpecialItem:
					// The contest row holds only a text view, so it is bound apart from the shared
					// code below.
					convertView = mInflater.inflate(R.layout.contest_item, null);
					holder.title = (TextView) convertView.findViewById(R.id.special_item_text);
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Listeners are set again on every bind, because a recycled view would otherwise keep
			// the listener, and the captured position, of the row it last showed.
			if (type == SpecialItem) {
				holder.title.setText(data.get(position).Title);
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens a send intent prefilled with the contest address, the subject
						// Token and the token as body, all taken from allSearchContest as the task
						// filled it.
						Intent email = new Intent(Intent.ACTION_SEND);
						email.putExtra(Intent.EXTRA_EMAIL, new String[] { allSearchContest.Email });
						email.putExtra(Intent.EXTRA_SUBJECT, "Token");
						email.putExtra(Intent.EXTRA_TEXT, allSearchContest.Token);

						email.setType("plain/text");
						startActivity(email);
					}
				});
			}

			else if (type == TWEET_PIC_ITEM) {// Tweet_pic

				// Tweet picture rows only load their image here; no tap handler is attached to the
				// row itself.
				UTVStarsApplication.getImageLoader_MainActivity().displayImage(data.get(position).URL, holder.tweet_pic,
						UTVStarsApplication.options, null);

			} else if (type == TWEET_VIDEO_ITEM) {

				// Video rows show the thumbnail and open VideoDetails with the item's Id under the
				// NewVideosTabActivity.Video_ID key.
				UTVStarsApplication.getImageLoader_MainActivity().displayImage(data.get(position).ThumbImage,
						holder.video_thumbnail, UTVStarsApplication.options, null);
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(AllJustinSearchActivity.this, VideoDetails.class);
						Bundle bundle = new Bundle();
						bundle.putString(NewVideosTabActivity.Video_ID, "" + data.get(position).Id);
						intent.putExtras(bundle);
						startActivity(intent);

					}
				});
			} else if (type == TWEET_MOVIE_ITEM) {// movie

				// Movie posters use a separate image loader and separate display options from the
				// other rows.
				UTVStarsApplication.getImageLoader_MoviePosterActivity().displayImage(data.get(position).ThumbImage,
						holder.video_thumbnail, UTVStarsApplication.options_moviePoster, null);

				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(AllJustinSearchActivity.this, MovieDetailsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("MovieDetails", "" + data.get(position).Id);
						intent.putExtras(bundle);
						startActivity(intent);

					}
				});

			} else if (type == TWEET_ITEM) {

				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A tweet row opens the detail screen with the item's text fields; its
						// ThumbImage is passed as the detail id.
						Intent tweet_details_intent = new Intent(AllJustinSearchActivity.this,
								TwitterDetailActivity.class);
						Bundle video_details = new Bundle();
						video_details.putString("TwitterDetailId", data.get(position).ThumbImage);
						video_details.putString("TwitterDetailTitle", data.get(position).Title);
						video_details.putString("TwitterDetailDescription", data.get(position).Description);
						video_details.putString("TwitterDetailDateTime", data.get(position).DateTime);

						tweet_details_intent.putExtras(video_details);
						startActivity(tweet_details_intent);
					}
				});
				holder.retweet_imageview.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The retweet page is built with ThumbImage as the tweet id and opened in
						// DivumWeb with type Twitter, started for a result with request code 256.
						String url = "https://twitter.com/intent/retweet?tweet_id=" + data.get(position).ThumbImage
								+ "&related=twitterapi,twittermedia,twitter,support" + "&original_referer="
								+ "https://dev.twitter.com/docs/intents";
						Intent in = new Intent();
						Bundle bn = new Bundle();
						bn.putString("url", url);
						bn.putString("type", "Twitter");
						in.putExtras(bn);
						in.setClass(AllJustinSearchActivity.this, DivumWeb.class);
						AllJustinSearchActivity.this.startActivityForResult(in, 256);
					}
				});

			}

			// Binding shared by the four content types; each step sits in its own try, so a view
			// missing from a layout skips only that field.
			if (type != SpecialItem) {
				try {
					holder.title.setText(data.get(position).Title);

				} catch (Exception e) {
					Log.e("inside class "+ getClass().getSimpleName() +" method " + new Exception().getStackTrace()[0], " Exception message" + e.getClass());
				}

				try {

					holder.description.setText(data.get(position).Description);
				} catch (Exception e) {
				}
				try {
					// The raw DateTime string is converted by Utils.changeDataFormat before it is
					// shown.
					holder.dateText.setText(Utils.changeDataFormat(data.get(position).DateTime));
				} catch (Exception e) {
				}
				// The icon reflects isFavourite, which the task set from the database when the
				// page loaded.
				if (data.get(position).isFavourite) {
					holder.fav_imageview.setImageResource(R.drawable.fav_added);
				} else
					holder.fav_imageview.setImageResource(R.drawable.fav_add);

				// Final copies let the listener toggle the item and icon of the row this bind
				// showed.
				final int temp_position = position;
				final ViewHolder holder1 = holder;
				holder.fav_imageview.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The toggle changes the item in memory and in the database. For removal,
						// _id is the row id read when the list loaded or returned when it was added.
						if (data.get(temp_position).isFavourite) {

							data.get(temp_position).isFavourite = false;
							holder1.fav_imageview.setImageResource(R.drawable.fav_add);
							// Tweets and tweet pictures are removed through the spotted-item call,
							// videos and movies through their own calls, each with the saved row
							// id.
							if (type == TWEET_ITEM) {

								DatabaseHelper.getInstance(AllJustinSearchActivity.this)
										.deleteSpottedItem(data.get(temp_position)._id);

							} else if (type == TWEET_PIC_ITEM) {
								DatabaseHelper.getInstance(AllJustinSearchActivity.this)
										.deleteSpottedItem(data.get(temp_position)._id);

							} else if (type == TWEET_VIDEO_ITEM) {
								DatabaseHelper.getInstance(AllJustinSearchActivity.this)
										.deleteVideoItem(data.get(temp_position)._id);

							} else if (type == TWEET_MOVIE_ITEM) {
								DatabaseHelper.getInstance(AllJustinSearchActivity.this)
										.deleteMovieItem(data.get(temp_position)._id);

							}
						} else {
							data.get(temp_position).isFavourite = true;
							holder1.fav_imageview.setImageResource(R.drawable.fav_added);

							if (type == TWEET_ITEM) {

								// The returned row id is cast to int and saved in _id, so a later
								// toggle can delete this row.
								data.get(temp_position)._id = (int) DatabaseHelper.getInstance(AllJustinSearchActivity.this)
										.addSpottedItem(new SpottedActivity.SpottedItem(data.get(temp_position).Type,
												data.get(temp_position).URL, data.get(temp_position).Title,
												data.get(temp_position).Description, data.get(temp_position).Id,
												data.get(temp_position).DateTime, true,
												data.get(temp_position).ThumbImage));
							} else if (type == TWEET_PIC_ITEM) {
								data.get(temp_position)._id = (int) DatabaseHelper.getInstance(AllJustinSearchActivity.this)
										.addSpottedItem(new SpottedActivity.SpottedItem(data.get(temp_position).Type,
												data.get(temp_position).URL, data.get(temp_position).Title,
												data.get(temp_position).Description, data.get(temp_position).Id,
												data.get(temp_position).DateTime, true,
												data.get(temp_position).ThumbImage));
							} else if (type == TWEET_VIDEO_ITEM) {
								// Video favourites fill the unused VideosItem fields with single
								// spaces and pass 0 and true as the last two arguments.
								data.get(temp_position)._id = (int) DatabaseHelper.getInstance(AllJustinSearchActivity.this)
										.addVideoItem(new VideosActivity.VideosItem(data.get(temp_position).Title,
												data.get(temp_position).URL, " ", data.get(temp_position).Description,
												" ", data.get(temp_position).ThumbImage, " ", " ",
												data.get(temp_position).Id, data.get(temp_position).DateTime, 0, true));
							} else if (type == TWEET_MOVIE_ITEM) {
								MoviesActivity.MovieItem movie = new MoviesActivity.MovieItem();
								movie.Id = data.get(temp_position).Id;
								movie.Title = data.get(temp_position).Title;
								movie.Description = data.get(temp_position).Description;
								movie.ThumbImage = data.get(temp_position).ThumbImage;
								// The movie record reuses the thumbnail as its banner.
								movie.banner = movie.ThumbImage;
								movie.URL = data.get(temp_position).URL;
								data.get(temp_position)._id = (int) DatabaseHelper.getInstance(AllJustinSearchActivity.this)
										.addMovieItem(movie);
							}

						}

					}
				});

			}
			return convertView;

		}
	}

	/**
	 * The Class ViewHolder.
	 * 
	 * @description Holds the views of one list row
	 */
	private static class ViewHolder {

		/** The title. */
		public TextView title;
		/**
		 * Each layout sets only the views it has; fields a layout leaves unset stay null.
		 */
		public TextView dateText;
		public TextView description;

		/** The video_thumbnail. */
		public ImageView video_thumbnail;
		public ImageView tweet_pic;
		public ImageButton twitterImage;
		public ImageView fav_imageview;
		public ImageView retweet_imageview;
	}

	/**
	 * One result row as parsed from the JustIn array, or the synthetic Contest row. Strings
	 * default to empty, and _id holds the local favourite row id, 0 when the lookup found none.
	 */
	public static class JustinItem {
		public int _id;
		public String Type = "";
		public String Title = "";
		public String URL = "";
		public String ThumbImage = "";
		public String Description = "";
		public String Id = "";
		public String DateTime = "";
		public boolean isFavourite = false;
	}

	/**
	 * Fetches one page into a new list and returns it. onPostExecute appends it to the shared data
	 * list on the UI thread.
	 */
	public class AllJustinSearchTask extends AsyncTask<String, Void, List<JustinItem>> {
		String urlString;

		/**
		 * Runs off the UI thread, so every view change goes through runOnUiThread; data is read
		 * here only for its size.
		 */
		@Override
		protected List<JustinItem> doInBackground(String... params) {
			List<JustinItem> result = new ArrayList<JustinItem>();

			// Get the webservice response in Json format
			JSONObject json = JSONParser.getJSONParserInstance().getJSONFromUrl(params[0]);

			// With no response, each json call throws and is caught, so the task returns an empty
			// page and may show the empty view.
			if (isContestItemAvailable) {

				JSONObject contestObject = null;
				try {
					contestObject = json.getJSONObject("Contest");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The data.size() check means a page arriving after rows are listed never adds a
				// second contest row.
				if (contestObject != null && data.size() == 0) {
					try {
						allSearchContest.Type = contestObject.getString("Type");

						final JustinItem item = new JustinItem();
						item.Type = "Contest";
						allSearchContest.Token = contestObject.getString("Token");
						allSearchContest.WinTicket = contestObject.getString("WinTicket");
						allSearchContest.Email = contestObject.getString("Email");
						// winTicket was taken from the search string in onCreate; the response's
						// WinTicket value is only stored.
						if (winTicket) {
							item.Title = "You are eligible for the free ticket. Please email this token "
									+ allSearchContest.Token + " to " + allSearchContest.Email;
						} else {

							item.Title = "Email this token " + allSearchContest.Token + " to "
									+ allSearchContest.Email + " to participate in the contest";
						}
						// The contest row comes first in the page, before the result items below.
						result.add(item);
					} catch (Exception e) {
					}

					// Marked shown even if a field above was missing and no row was added.
					allSearchContest.isShown = true;

				}
			}

			JSONArray justInArray = null;
			try {
				// A response without a JustIn array counts as no results; the empty view is shown
				// only if nothing is listed yet, so a failed later page keeps the earlier rows.
				justInArray = json.getJSONArray("JustIn");
			} catch (Exception e) {
				if (data.size() == 0) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							contentLayout.setVisibility(View.INVISIBLE);

							nocontentLayout.setVisibility(View.VISIBLE);
						}
					});

				}

			}
			// Any page that has the array, even an empty one, switches back to the content view.
			if (justInArray != null) {// Main data array is not null
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						contentLayout.setVisibility(View.VISIBLE);

						nocontentLayout.setVisibility(View.INVISIBLE);

					}
				});

				for (int k = 0; k < justInArray.length(); k++) {

					JustinItem item = null;

					// The item is added only when every field was read and its type has a row
					// layout. A non-numeric Id makes parseInt throw, so the item is left out.
					try {
						item = new JustinItem();

						// Add the parsed data to list object
						JSONObject tempObj = justInArray.getJSONObject(k);
						item.DateTime = tempObj.getString("DateTime");
						item.Description = tempObj.getString("Description");
						item.Id = tempObj.getString("Id");
						item.ThumbImage = tempObj.getString("ThumbImage");
						item.Title = tempObj.getString("Title");
						item.Type = tempObj.getString("Type");
						// For the four content types the result of getFavouriteRowId is stored as
						// _id and a nonzero value marks a favourite; a returned 12 gives _id 12
						// and isFavourite true.
						if (item.Type.equalsIgnoreCase("Tweet")) {
							// Favourite state comes from the local database.
							if (item.Id != null)
								item.isFavourite = (item._id = DatabaseHelper.getInstance(AllJustinSearchActivity.this).getFavouriteRowId("Tweet", Integer.parseInt(item.Id))) != 0;
						} else if (item.Type.equalsIgnoreCase("TweetPic")) {
							if (item.Id != null)
								item.isFavourite = (item._id = DatabaseHelper.getInstance(AllJustinSearchActivity.this).getFavouriteRowId("TweetPic", Integer.parseInt(item.Id))) != 0;
						} else if (item.Type.equalsIgnoreCase("Video")) {
							if (item.Id != null)
								item.isFavourite = (item._id = DatabaseHelper.getInstance(AllJustinSearchActivity.this).getFavouriteRowId("Video", Integer.parseInt(item.Id))) != 0;
						} else if (item.Type.equalsIgnoreCase("Movie")) {
							if (item.Id != null)
								item.isFavourite = (item._id = DatabaseHelper.getInstance(AllJustinSearchActivity.this).getFavouriteRowId("Movie", Integer.parseInt(item.Id))) != 0;
						} else
							item.isFavourite = false;

						// URL is read after the favourite lookup, so a missing URL still drops the
						// item even though the database was already queried.
						item.URL = tempObj.getString("URL");
						// matches needs the whole Type to be one of the five names, ignoring case,
						// so "Videos" would not match.
						if (item.Type.matches("(?i)Tweet|TweetPic|Video|Movie|Contest"))
							result.add(item);

					} catch (Exception e) {
					}
					Log.v("+AllJustinSearchActivity=========>>>>>>", "adding data  item size " + result.size());

				}

			} else {// main data array is null and list data is empty then show,
				// no data item
				if (data.size() == 0) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							contentLayout.setVisibility(View.INVISIBLE);

							nocontentLayout.setVisibility(View.VISIBLE);
						}
					});

				}

			}

			Log.v("+AllJustinSearchActivity=========>>>>>>", "parser returning data size " + result.size());
			return result;

		}

		protected void onPostExecute(final List<JustinItem> result) {
			super.onPostExecute(result);
			// Runs on the UI thread, where the adapter also reads data.
			data.addAll(result);

			// Check on the first time to set the adapter
			if (isFirstTime) {

				isFirstTime = false;
				adapter.notifyDataSetChanged();
				// The adapter is set on the list only after page 1; later pages only notify it.
				lv.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
				// After new rows are appended, the list is held at its first visible row, aligned
				// to the top.
				lv.setSelectionFromTop(lv.getFirstVisiblePosition(), 0);
			}
			Log.e("lv size in onPostExecute()=================>>>>>>>>>>>>>", "" + data.size());

			// dismiss the progressDialog
			progressDialog.dismiss();

		};

		protected void onPreExecute() {

			// Every page shows the dialog; cancelling it finishes the screen.
			progressDialog.show();

		}

	}

	/**
	 * Starts the next page when the last row comes into view. loading blocks new requests until
	 * the list has grown past previousTotal, so one page is requested at a time.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener {
		private int visibleThreshold = 0;
		private int previousTotal = 0;
		private boolean loading = true;

		public EndlessScrollListener() {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// After page 1 gives 20 rows, totalItemCount 20 exceeds previousTotal 0, so loading
			// clears and previousTotal becomes 20.
			if (loading) {
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;

				}
			}
			// With visibleThreshold 0 the load fires once the last row is visible: with 20 rows, 8
			// visible and the first visible at 12, 20 - 8 = 12 is not above 12, so page 2 is
			// requested. If a page adds no rows, the total never passes previousTotal and loading
			// stays true, so no further page is requested.
			if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

				// Load the next page
				currentPage = currentPage + 1;

				if (isImageSearch) {

					urlToService = "http://utvstars.example/apps/V2/imageSearch.php?RequestType=ImageSearch&SrcString="
							+ Utils.AppendUrl + "&page=" + currentPage + "&DeviceType=android&SortBy=1";
				} else {
					// Text searches too send AppendUrl as stored, since it holds the typed text
					// already encoded.
					urlToService = "http://utvstars.example/apps/V2/imageSearch.php?RequestType=TextSearch&SrcString="
							+ Utils.AppendUrl + "&page=" + currentPage
							+ "&DeviceType=android&SortBy=1";
				}
				Log.v("inside onscrolllistener ", "is true method of AllJustSearchActivity current page is " + currentPage);
				// Same task as for page 1; its rows are appended to the list, not swapped in.
				new AllJustinSearchTask().execute(urlToService);

				// Set after the request, so later scroll events wait until the new rows arrive.
				loading = true;

			}

		}

		/**
		 * Paging is driven from onScroll alone.
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}

}
