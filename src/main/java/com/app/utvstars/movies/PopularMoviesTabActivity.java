/*
 * Shows a paged list of movies fetched as JSON from a catalog endpoint sorted by popularity, and
 * loads further pages as the user scrolls to the bottom. onCreate requests page 1 through
 * PopularMoviesFeedTask, which parses each page on a background thread; its onPostExecute then
 * appends the page to mostpopularmovielistdata. That one list is read by the adapter, the row
 * click handler and the favourite toggle. EndlessScrollListener raises currentPage and starts
 * another task once the last row is visible. Its loading flag blocks a new request until the list
 * has grown.
 */
package com.app.utvstars.movies;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.utvstars.R;
import com.app.utvstars.UTVStarsApplication;
import com.app.utvstars.movies.MoviesActivity.MovieItem;
import com.app.utvstars.zutils.DatabaseHelper;
import com.app.utvstars.zutils.Installation;
import com.app.utvstars.zutils.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopularMoviesTabActivity extends ListActivity {
	/**
	 * Stays true until the first page arrives; onPostExecute then attaches the adapter once and
	 * afterwards only notifies it of new rows.
	 */
	public boolean isFirstTime = true;
	public PopularVideosFragmentAdapter adapter;
	/**
	 * Page number sent in the request URL; starts at 1 and grows by one for each load started by
	 * scrolling.
	 */
	private int currentPage = 1;
	ListView listView;
	ProgressDialog progressDialog;

	/**
	 * One dialog is reused by every feed task; cancelling it with back finishes the whole
	 * activity, while a touch outside it does nothing.
	 */
	private void initializeProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading...");
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.e("inside class ========>>>>" + this.getClass().getSimpleName(),
				"method #################### "

                        + new Exception().getStackTrace()[0]);

		// The adapter reads the list only in getCount and getView, which run after setListAdapter,
		// so the list can be created on the next line.
		adapter = new PopularVideosFragmentAdapter(this);
		mostpopularmovielistdata = new ArrayList<MovieItem>();
		listView = getListView();
		listView.setCacheColorHint(0);
		// The listener's loading flag starts true, so scroll callbacks that come before page 1
		// arrives cannot request page 2.
		listView.setOnScrollListener(new EndlessScrollListener());
		getListView().setDividerHeight(0);

		initializeProgressDialog();
		currentPage = 1;
		isFirstTime = true;
		mostpopularmovielistdata.clear();
		new PopularMoviesFeedTask()
				.execute("http://catalog.example/apps/V2/movie_new.php?RequestType=SearchMovie&SortBy=2&udid="
						+ Installation.id(PopularMoviesTabActivity.this)
						+ "&DeviceType=android&page=" + currentPage);
	}

	/**
	 * Pages are appended in order and nothing is removed, so a list position always equals the
	 * adapter position and the clicked row position.
	 */
	List<MovieItem> mostpopularmovielistdata;

	public class PopularMoviesFeedTask extends
			AsyncTask<String, Void, List<MovieItem>> {
		@Override
		protected List<MovieItem> doInBackground(String... params) {

			JSONObject jObj = JSONParser.getJSONParserInstance()
					.getJSONFromUrl(params[0]);

			JSONArray MediaJSONArray, media_array;
			// The page is read into its own list; onPostExecute adds it to the one the adapter reads.
			List<MovieItem> pageItems = new ArrayList<MovieItem>();
			// A null response or an unreadable "Movies" gives an empty page.
			try {
				// The response is expected as {"Movies":[{"Movie":[...]}]}; only the first element
				// of Movies is read.
				MediaJSONArray = jObj.getJSONArray("Movies");
				media_array = MediaJSONArray.getJSONObject(0).getJSONArray(
						"Movie");
				for (int i = 0; media_array != null && i < media_array.length(); i++) {

					// A movie whose fields can't all be read is left out; the rest of the page is
					// still read.
					try {
						JSONObject e = media_array.getJSONObject(i);

						MovieItem tempMovieItem = new MovieItem();

						// getString and getInt throw when a key is absent, which sends the movie
						// to the inner catch.
						tempMovieItem.banner = e.getString("banner");
						tempMovieItem.Cost = e.getString("Cost");
						tempMovieItem.Description = e.getString("Description");
						tempMovieItem.Duration = e.getString("Duration");
						tempMovieItem.Guid = e.getString("Guid");
						tempMovieItem.Id = e.getString("Id");

						// Id must parse as an int; a non-numeric Id throws and leaves the movie out.
						tempMovieItem.isFavourite = (tempMovieItem._id = DatabaseHelper.getInstance(PopularMoviesTabActivity.this).getFavouriteRowId("Movie", Integer.parseInt(tempMovieItem.Id))) != 0;
						// isRate is read as an int, while every other field is kept as a string.
						tempMovieItem.isRate = e.getInt("isRate");
						tempMovieItem.Title = e.getString("Title");
						tempMovieItem.ItunesProduct = e.getString("ItunesProduct");
						tempMovieItem.MovieCategory = e.getString("MovieCategory");
						tempMovieItem.Rate = e.getString("Rate");
						tempMovieItem.ReleaseDate = e.getString("ReleaseDate");
						tempMovieItem.ThumbImage = e.getString("ThumbImage");
						tempMovieItem.URL = e.getString("Url");

						pageItems.add(tempMovieItem);
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
			}
			return pageItems;
		}

		@Override
		protected void onPostExecute(List<MovieItem> result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// onPostExecute runs on the UI thread, so this append never overlaps the adapter's
			// reads.
			mostpopularmovielistdata.addAll(result);
			if (isFirstTime) {
				// An empty first page still attaches the adapter, which then shows an empty list.
				setListAdapter(adapter);
				isFirstTime = false;
			} else {
				adapter.notifyDataSetChanged();
				// Keeps the first visible row pinned to the top after new rows are added below it.
				listView.setSelectionFromTop(
						listView.getFirstVisiblePosition(), 0);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog shows for every page, including pages loaded by scrolling.
			progressDialog.show();
		}
	}

	public class PopularVideosFragmentAdapter extends BaseAdapter {

		Context context;
		private final LayoutInflater mInflater;

		public PopularVideosFragmentAdapter(final Context context) {
			this.context = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mostpopularmovielistdata.size();
		}

		@Override
		public Object getItem(int position) {
			return mostpopularmovielistdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Using the position as the id works because items are only ever appended.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;

			// A recycled row reuses the holder stored in its tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.allmovies_layout, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.allmovies_title);

				holder.video_item_thumbnail = (ImageView) convertView
						.findViewById(R.id.allmovies_thumbnail);
				holder.duration = (TextView) convertView
						.findViewById(R.id.allmovies_duration);
				holder.views = (TextView) convertView
						.findViewById(R.id.allmovies_views);
				holder.ratingbar = (RatingBar) convertView
						.findViewById(R.id.allmovies_ratingBar1);
				holder.fav_ImageView = (ImageView) convertView
						.findViewById(R.id.allmovies_layout_fav);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			UTVStarsApplication
					.getImageLoader_VideoTabActivity()
					.displayImage(
							mostpopularmovielistdata.get(position).banner,
							holder.video_item_thumbnail,
							UTVStarsApplication.options_moviePoster, null);
			holder.title.setText(mostpopularmovielistdata.get(position).Title);
			holder.views.setVisibility(View.GONE);
			// Duration holds seconds; for example "5400" gives 1 hour and 30 minutes, shown as
			// "Duration: 1hr :30 min", and leftover seconds are dropped.
			int secs = Integer.parseInt(mostpopularmovielistdata.get(position).Duration);

			int hours = secs / 3600;
			int minutes = (secs % 3600) / 60;
			holder.duration.setText("Duration: " + hours + "hr :" + minutes
					+ " min");
			// Rate is used directly as the star count; for example "3.5" shows three and a half
			// stars.
			holder.ratingbar.setRating(Float
					.parseFloat(mostpopularmovielistdata.get(position).Rate));

			// The icon is set on every bind because a recycled row may still show another movie's
			// icon.
			if (mostpopularmovielistdata.get(position).isFavourite) {
				holder.fav_ImageView.setImageResource(R.drawable.fav_added);
			} else {
				holder.fav_ImageView.setImageResource(R.drawable.fav_add);
			}



			// The listener is replaced on every bind, so these captured values always refer to the
			// movie the row currently shows.
			final int tempPosition = position;
			final ViewHolder holder1 = holder;
			// Toggles the favourite state and keeps the database in sync
			holder.fav_ImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (mostpopularmovielistdata.get(tempPosition).isFavourite) {
						mostpopularmovielistdata.get(tempPosition).isFavourite = false;

						// Deletes by the row id kept in _id, which was set either by the lookup
						// during parsing or by addMovieItem below.
						DatabaseHelper.getInstance(
								PopularMoviesTabActivity.this)
								.deleteMovieItem(
										mostpopularmovielistdata.get(
												tempPosition)._id);
						holder1.fav_ImageView
								.setImageResource(R.drawable.fav_add);

					} else {
						mostpopularmovielistdata.get(tempPosition).isFavourite = true;

						// The row id returned by addMovieItem is kept, so a later un-favourite
						// deletes exactly this row.
						mostpopularmovielistdata.get(tempPosition)._id = (int) DatabaseHelper
								.getInstance(PopularMoviesTabActivity.this)
								.addMovieItem(
										mostpopularmovielistdata.get(
												tempPosition));

						holder1.fav_ImageView
								.setImageResource(R.drawable.fav_added);
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * Holds a row's child views and is stored as the row's tag by getView.
	 */
	static class ViewHolder {
		public TextView title;
		public ImageView video_item_thumbnail, fav_ImageView;
		public TextView views, duration;
		public RatingBar ratingbar;
	}

	public class EndlessScrollListener implements AbsListView.OnScrollListener {

		private int previousTotal = 0; // The total number of items in the
		// dataset after the
		// last load

		private boolean loading = true; // True if we are still waiting for the
		// last set of data to load.
		private int visibleThreshold = 0; // The minimum amount of items to have
		// below your current scroll position before loading more.

		public EndlessScrollListener() {
		}

		public EndlessScrollListener(int visibleThreshold) {
			this.visibleThreshold = 0;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// loading clears only when totalItemCount grows past the count from the last load. An
			// empty page leaves the count unchanged, so loading stays true and no further page is
			// requested.
			if (loading) {
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
				}
			}
			// With the threshold at 0, a load starts when the last row becomes visible; for
			// example, with 20 items, 8 visible and the first visible at 12, 20 - 8 = 12 <= 12
			// triggers it.
			if (!loading
					&& totalItemCount - visibleItemCount <= (firstVisibleItem + visibleThreshold)) {

				// Load the next page in the background.
				currentPage++;
				new PopularMoviesFeedTask()
						.execute("http://catalog.example/apps/V2/movie_new.php?RequestType=SearchMovie&SortBy=2&udid="
								+ Installation
										.id(PopularMoviesTabActivity.this)
								+ "&DeviceType=android&page="
								+ currentPage);
				// Set right after starting the task, so further scroll events at the same position
				// do not start duplicate requests.
				loading = true;

			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		// When MoviesActivity's static search layout is visible, back only hides it and the
		// activity stays open.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (MoviesActivity.movie_search_Layout.getVisibility() == View.VISIBLE)) {
			MoviesActivity.movie_search_Layout.setVisibility(View.INVISIBLE);
			returnValue = true;
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}

		return returnValue;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// MovieDetailsActivity receives the movie's Id as a string under the key "MovieDetails".
		Intent i = new Intent(this, MovieDetailsActivity.class);

		Bundle mBundle = new Bundle();
		mBundle.putString("MovieDetails",
				"" + mostpopularmovielistdata.get(position).Id);
		i.putExtras(mBundle);
		startActivity(i);

	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("inside class ========>>>>" + this.getClass().getSimpleName(),
				"method #################### "

                        + new Exception().getStackTrace()[0]);

		// Dismissed here so the dialog is not left showing once the activity is paused; a task
		// that finishes later dismisses it only if it is showing.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.e("inside class ========>>>>" + this.getClass().getSimpleName(),
				"method #################### "

                        + new Exception().getStackTrace()[0]);

		// Clears this static application flag each time the tab comes back to the foreground.
		UTVStarsApplication.isBackFromMovieDetailsActivity = false;
	}
}
