/*
 * Shows a paged list of top-rated movies read from a remote JSON feed, and lets the user open a
 * movie's details or mark it as a favourite in a local database. onCreate requests page 1, and the
 * scroll listener requests each later page once the last row is on screen. Each
 * TopRatedMoviesFeedTask parses one page off the UI thread, then in onPostExecute appends it to
 * topRatedMovieslistdata, the one list that the adapter, item clicks and favourite toggles all
 * index by position. isFirstTime decides whether a result installs the adapter or only notifies
 * it. A progress dialog covers every fetch, and cancelling it closes the activity.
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

public class TopRatedMoviesTabActivity extends ListActivity {

	ListView listView;
/**
 * Only onPostExecute changes this list, and it only appends, so a row's position keeps pointing at
 * the same movie.
 */
List<MovieItem> topRatedMovieslistdata;
ProgressDialog progressDialog;
/**
 * Page number sent in the feed URL; it starts at 1 and goes up by one for each fetch the scroll
 * listener starts.
 */
private int currentPage=1;
/**
 * Stays true until the first result has installed the adapter.
 */
public boolean isFirstTime=true;

	/**
	 * Must run before any task starts, because onPreExecute calls show() on this dialog. Back
	 * cancels the dialog and finishes the activity, but a touch outside the dialog does nothing.
	 */
	private void initializeDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading...");
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				TopRatedMoviesTabActivity.this.finish();
			}

		});

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Logs the current method, read from the top frame of a throwaway exception's stack trace.
		Log.e("inside class ========>>>>"+getClass().getSimpleName(), "method #################### "+new Exception().getStackTrace()[0]);
		
		topRatedMovieslistdata=new ArrayList<MovieItem>();
		listView = getListView();
		listView.setCacheColorHint(0);
		
		getListView().setDividerHeight(0);

		// The listener starts with loading set, so it requests nothing until the first page has
		// filled the list.
		listView.setOnScrollListener(new EndlessScrollListener());
		initializeDialog();
		// Resets the paging state so that the first result installs the adapter and the feed
		// starts at page 1.
		isFirstTime=true;
		currentPage=1;
		topRatedMovieslistdata.clear();
		new TopRatedMoviesFeedTask()
		.execute("http://api.example/apps/V2/movie_new.php?RequestType=SearchMovie&SortBy=3&udid="
				+ Installation.id(TopRatedMoviesTabActivity.this) + "&DeviceType=android&page="+currentPage);
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the search layout, held statically on MoviesActivity, is visible, Back only hides
		// it and returns true, so the activity stays open.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (MoviesActivity.movie_search_Layout.getVisibility() == View.VISIBLE)) {

			MoviesActivity.movie_search_Layout.setVisibility(View.INVISIBLE);

			return true;

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent mIntent = new Intent(TopRatedMoviesTabActivity.this,MovieDetailsActivity.class);
		Bundle mBundle = new Bundle();
				// The position indexes the same list the adapter draws from; the movie's Id goes
				// to the details screen as a string under "MovieDetails".
				mBundle.putString("MovieDetails", ""+topRatedMovieslistdata.get(position).Id);
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
	}

	public class TopRatedMoviesFeedTask extends
	AsyncTask<String, Void, List<MovieItem>> {
		/**
		 * Every task builds an adapter, but only the first task's is installed. Later tasks notify
		 * the installed one, which reads the same outer list.
		 */
		TopRatedMoviesFragmentAdapter adapter = new TopRatedMoviesFragmentAdapter(
				TopRatedMoviesTabActivity.this);

		@Override
		protected List<MovieItem> doInBackground(String... urls) {

			// If this yields null, or the response has no Movies[0].Movie array, the outer catch
			// swallows the exception and an empty page is returned.
			JSONObject jsonobj = JSONParser.getJSONParserInstance()
					.getJSONFromUrl(urls[0]);

			// The page is read into its own list; onPostExecute adds it to the one the adapter reads.
			List<MovieItem> pageItems = new ArrayList<MovieItem>();
			try {

				JSONArray MovieArray = jsonobj.getJSONArray("Movies")
						.getJSONObject(0).getJSONArray("Movie");

				JSONObject tempJsonObject;
				MovieItem tempMovieItem;
				
				for (int i = 0; MovieArray != null && i < MovieArray.length(); i++) {

					// A movie whose fields can't all be read is left out; the rest of the page is
					// still read.
					try {
						tempJsonObject = MovieArray.getJSONObject(i);
						tempMovieItem = new MovieItem();
						tempMovieItem.banner = tempJsonObject.getString("banner");
						tempMovieItem.Cost = tempJsonObject.getString("Cost");
						tempMovieItem.Description = tempJsonObject.getString("Description");
						tempMovieItem.Duration = tempJsonObject.getString("Duration");
						tempMovieItem.Guid = tempJsonObject.getString("Guid");
						tempMovieItem.Id = tempJsonObject.getString("Id");
						// A nonzero favourite row id for ("Movie", numeric Id) marks the movie as
						// a favourite; the id is kept in _id so a later toggle can delete that
						// row. An Id that isn't numeric throws, and the movie is dropped.
						tempMovieItem.isFavourite = (tempMovieItem._id = DatabaseHelper.getInstance(TopRatedMoviesTabActivity.this).getFavouriteRowId("Movie", Integer.parseInt(tempMovieItem.Id))) != 0;
					
						// isRate is read as an int, so a missing or non-numeric value drops this
						// movie through the inner catch.
						tempMovieItem.isRate = tempJsonObject.getInt("isRate");
						tempMovieItem.Title = tempJsonObject.getString("Title");
						tempMovieItem.ItunesProduct = tempJsonObject.getString("ItunesProduct");
						tempMovieItem.MovieCategory = tempJsonObject.getString("MovieCategory");
						tempMovieItem.Rate = tempJsonObject.getString("Rate");
						tempMovieItem.ReleaseDate = tempJsonObject.getString("ReleaseDate");
						tempMovieItem.ThumbImage = tempJsonObject.getString("ThumbImage");
						tempMovieItem.URL = tempJsonObject.getString("Url");

						pageItems.add(tempMovieItem);
					} catch (Exception e) {
					}

				}
			} catch (Exception e) {

			}
			return pageItems;
		}

		/**
		 * Runs on the UI thread after doInBackground, so the shared list is never changed while
		 * the adapter reads it.
		 */
		protected void onPostExecute(List<MovieItem> list) {
			super.onPostExecute(list);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			topRatedMovieslistdata.addAll(list);
			if (isFirstTime) {
				TopRatedMoviesTabActivity.this.setListAdapter(adapter);
				isFirstTime = false;
			} else {
				// Notify the adapter that is attached to the list
				((BaseAdapter) TopRatedMoviesTabActivity.this.getListAdapter()).notifyDataSetChanged();
				// Re-anchors the list at its first visible row after the new rows are added.
				listView.setSelectionFromTop(listView.getFirstVisiblePosition(), 0);
			}

		};

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Every fetch shows the dialog, including the ones started by scrolling.
			progressDialog.show();
		}

	}

	public class TopRatedMoviesFragmentAdapter extends BaseAdapter {

		private final LayoutInflater mInflater;
		Context context;

		public TopRatedMoviesFragmentAdapter(Context context) {
			this.context = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Count and items come straight from the shared list, so a notify after an append is
			// enough to show new rows.
			return topRatedMovieslistdata.size();
		}

		@Override
		public Object getItem(int position) {
			return topRatedMovieslistdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				/* There is no view at this position, we create a new one. */
				/*
				 * This will pre-inflate the layout from XML, describing what and
				 * how views are created.
				 */
				convertView = mInflater
						.inflate(R.layout.allmovies_layout, null);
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
				/*
				 * Since we're recycling a view that was previously
				 * constructed, we need to get the reference to the wrapper in
				 * order to change the data in it.
				 */
				holder = (ViewHolder) convertView.getTag();
			}

			UTVStarsApplication.getImageLoader_VideoTabActivity()
					.displayImage(
							topRatedMovieslistdata.get(position).banner,
							holder.video_item_thumbnail,
							UTVStarsApplication.options_moviePoster, null);

			holder.title.setText(topRatedMovieslistdata.get(position).Title);

			// Duration is in seconds: 5400 gives hr = 1 and min = (5400 % 3600) / 60 = 30, shown
			// as "Duration: 1hr :30 min". Leftover seconds are dropped.
			int sec  = Integer.parseInt(topRatedMovieslistdata.get(position).Duration);
			int hr = 0, min= 0;
			hr = sec / 3600;
			min = (sec % 3600 ) /60;
			holder.duration.setText("Duration: "+hr+"hr :"+min+" min");
			holder.views.setVisibility(View.GONE);
			// Rate is parsed as a float and shown as the star rating.
			holder.ratingbar
					.setRating(Float.parseFloat(topRatedMovieslistdata
							.get(position).Rate));

			// The icon is set on every bind because recycled rows still carry the previous movie's
			// icon.
			if (topRatedMovieslistdata.get(position).isFavourite) {
				holder.fav_ImageView
						.setImageResource(R.drawable.fav_added);
			} else {
				holder.fav_ImageView
						.setImageResource(R.drawable.fav_add);
			}
			// The listener is replaced on every bind so that a recycled row toggles the movie now
			// at this position, not the one it first showed.
			final int tempPosition=position;
			final ViewHolder holderRef=holder;
			holder.fav_ImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Removing deletes the database row by the stored _id. Adding stores the new
					// row id, cast to int, in _id so the next removal deletes that row. The icon
					// is updated straight away, without a notify.
					if (topRatedMovieslistdata.get(tempPosition).isFavourite) {
						topRatedMovieslistdata.get(tempPosition).isFavourite = false;
						DatabaseHelper.getInstance(
		TopRatedMoviesTabActivity.this).deleteMovieItem(
		topRatedMovieslistdata.get(tempPosition)._id);
					holderRef.fav_ImageView
		.setImageResource(R.drawable.fav_add);
					} else {
						topRatedMovieslistdata.get(tempPosition).isFavourite = true;
						topRatedMovieslistdata.get(tempPosition)._id = (int) DatabaseHelper
								.getInstance(TopRatedMoviesTabActivity.this).addMovieItem(
		topRatedMovieslistdata.get(tempPosition));
					holderRef.fav_ImageView
	.setImageResource(R.drawable.fav_added);
					}
				}
			});

			return convertView;
		}

	}

	/**
	 * Holds a row's child views. It is stored as the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {

		public TextView duration;
		public ImageView video_item_thumbnail;
		public TextView title;
		public TextView views;
		public RatingBar ratingbar;

		public ImageView fav_ImageView;

	}

public class EndlessScrollListener implements AbsListView.OnScrollListener {

	/**
	 * Both constructors leave this at 0, so the next page is requested only when the last row is
	 * visible.
	 */
	private int visibleThreshold = 0;
	private int previousTotal = 0;
	/**
	 * Set while a page is awaited; it clears only when the item count grows past previousTotal.
	 */
	private boolean loading = true;

	public EndlessScrollListener() {
	}

	public EndlessScrollListener(int visibleThreshold) {
		this.visibleThreshold = 0;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (loading) {
			// Example: previousTotal 0, the first page brings 10 rows, so 10 > 0 clears loading
			// and records 10. A page that comes back empty never raises the count, so loading
			// stays set and no later page is requested.
			if (totalItemCount > previousTotal) {
				loading = false;
				previousTotal = totalItemCount;
			}
		}
		// Load the next page once the end of the list is reached
		if (!loading
				&& (totalItemCount - visibleItemCount) <= (visibleThreshold + firstVisibleItem)) {

			// Example with 10 rows, 6 visible and the first visible at 4: 10 - 6 = 4 <= 0 + 4, so
			// page 2 is requested and loading is set until more than 10 rows exist.
			TopRatedMoviesTabActivity.this.currentPage = TopRatedMoviesTabActivity.this.currentPage + 1;
			
			new TopRatedMoviesFeedTask()
			.execute("http://api.example/apps/V2/movie_new.php?RequestType=SearchMovie&SortBy=3&udid="
					+ Installation.id(TopRatedMoviesTabActivity.this) + "&DeviceType=android&page="+TopRatedMoviesTabActivity.this.currentPage);
			
			loading = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

}

@Override
protected void onPause() {
	super.onPause();
	Log.e("inside class ========>>>>"+getClass().getSimpleName(), "method #################### "+new Exception().getStackTrace()[0]);
	// Dismisses the dialog when the activity leaves the foreground. onPostExecute checks
	// isShowing, so a task that finishes later skips its own dismiss.
	if (progressDialog != null) {
		progressDialog.dismiss();
	}
	
}

@Override
protected void onResume() {
	super.onResume();
	Log.e("inside class ========>>>>"+getClass().getSimpleName(), "method #################### "+new Exception().getStackTrace()[0]);
	// Clears the application-wide isBackFromMovieDetailsActivity flag on every resume.
	UTVStarsApplication.isBackFromMovieDetailsActivity=false;
}


}
