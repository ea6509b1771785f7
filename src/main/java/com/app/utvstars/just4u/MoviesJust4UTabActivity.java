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
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.utvstars.R;
import com.app.utvstars.UTVStarsApplication;
import com.app.utvstars.movies.MovieDetailsActivity;
import com.app.utvstars.movies.MoviesActivity;
import com.app.utvstars.zutils.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists a user's saved movies from the local database. The list is reloaded in every onResume, and
 * tapping a row's favourite icon deletes that row from the database and from the list.
 */
public class MoviesJust4UTabActivity extends ListActivity {
	ProgressDialog progressDialog;
	List<MoviesActivity.MovieItem> moviesJust4Ulist;
	private ImageView noDataText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_just4u);
		noDataText = (ImageView) findViewById(R.id.no_data_image);
		// A zero cache colour hint keeps the list's background visible while scrolling, and zero
		// divider height removes the lines between rows.
		getListView().setCacheColorHint(0);
		getListView().setDividerHeight(0);
		moviesJust4Ulist = new ArrayList<MoviesActivity.MovieItem>();
		initializeprogressDialog();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent movieDetailsIntent = new Intent(MoviesJust4UTabActivity.this,
				MovieDetailsActivity.class);
		Bundle bundle = new Bundle();
		// The list has no header rows, so the clicked position is the index into moviesJust4Ulist.
		// The movie's Id goes to the details screen as a string.
		bundle.putString("MovieDetails", moviesJust4Ulist.get(position).Id + "");
		movieDetailsIntent.putExtras(bundle);
		startActivity(movieDetailsIntent);
	}

	private void initializeprogressDialog() {
		// Progress Dialog
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading...");
		// The dialog can be cancelled with Back but not by touching outside it. Cancelling closes
		// the whole tab instead of leaving an empty list behind.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				finish();
			}
		});
	}

	public class MoviesJust4UAdapter extends BaseAdapter implements ListAdapter {

		private final LayoutInflater mInflater;

		public MoviesJust4UAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return moviesJust4Ulist.size();
		}

		public Object getItem(int position) {
			return moviesJust4Ulist.get(position);
		}

		/**
		 * The row position doubles as the id, so ids are not stable once a row is removed.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;
			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to re-inflate it. We only inflate a new View when the
			// convertView supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.just4u_movie_item_layout, null);
				// Creates a ViewHolder and store references to the children
				// views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.just4u_movie_title);
				holder.video_item_thumbnail = (ImageView) convertView
						.findViewById(R.id.just4u_movie_thumbnail);
				holder.duration = (TextView) convertView
						.findViewById(R.id.just4u_movie_duration);
				holder.views = (TextView) convertView
						.findViewById(R.id.just4u_movie_views);
				holder.ratingbar = (RatingBar) convertView
						.findViewById(R.id.just4u_movie_ratingBar1);
				holder.fav_ImageView = (ImageView) convertView
						.findViewById(R.id.just4u_movie_layout_fav);
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}
			// Bind the data efficiently with the holder.
			holder.fav_ImageView.setImageResource(R.drawable.fav_added);
			UTVStarsApplication
					.getImageLoader_MoviePosterActivity()
					.displayImage(moviesJust4Ulist.get(position).banner,
							holder.video_item_thumbnail,
							UTVStarsApplication.options_moviePoster, null);
			holder.title.setText(moviesJust4Ulist.get(position).Title);
			// A Duration that is missing or not an integer falls back to 0 and shows as "0hr :0
			// min". For example, 5400 seconds gives 1 hour and (5400 % 3600) / 60 = 30 minutes,
			// with leftover seconds dropped.
			int totalSecs = 0;
			try {
				totalSecs = Integer
						.parseInt(moviesJust4Ulist.get(position).Duration);
			} catch (Exception e) {

			}
			int hours = totalSecs / 3600;
			int minutes = (totalSecs % 3600) / 60;
			holder.duration.setText("Duration: " + hours + "hr :" + minutes
					+ " min");
			holder.views.setVisibility(View.GONE);
			// A Rate that does not parse leaves the rating bar at whatever value it already held.
			try {
				holder.ratingbar.setRating(Float
						.parseFloat(moviesJust4Ulist.get(position).Rate));
			} catch (Exception e) {

			}
			// The position is captured when the row is bound. This stays correct because removing
			// an item calls notifyDataSetChanged, which rebinds every visible row with its new
			// position.
			final int tempPosition = position;
			final ViewHolder holderForClick = holder;
			holder.fav_ImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					moviesJust4Ulist.get(tempPosition).isFavourite = false;
					// The row is deleted from the database by its _id before it leaves the
					// in-memory list, so it stays gone after the next onResume reload.
					DatabaseHelper
							.getInstance(MoviesJust4UTabActivity.this)
							.deleteMovieItem(
									moviesJust4Ulist.get(tempPosition)._id);
					holderForClick.fav_ImageView
							.setImageResource(R.drawable.fav_added);
					moviesJust4Ulist.remove(tempPosition);
					notifyDataSetChanged();
					if (moviesJust4Ulist.isEmpty())
						noDataText.setVisibility(View.VISIBLE);
				}
			});
			return convertView;
		}
	}

	static class ViewHolder {
		public TextView title;
		public ImageView video_item_thumbnail;
		public TextView views;
		public TextView duration;
		public RatingBar ratingbar;
		public ImageView fav_ImageView;
	}

	public class moviesJust4UFeedTask extends AsyncTask<Void, Void, Void> {
		List<MoviesActivity.MovieItem> loadedMovies;

		@Override
		protected Void doInBackground(Void... arg0) {
			// This reads into the task's own list on the background thread. onPostExecute copies
			// it into the list the adapter reads, then creates the adapter.
			loadedMovies = DatabaseHelper.getInstance(
					MoviesJust4UTabActivity.this).getAllMovieItems();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			moviesJust4Ulist.clear();
			moviesJust4Ulist.addAll(loadedMovies);
			// An empty result shows the no-data image and leaves no adapter set.
			if (moviesJust4Ulist.size() > 0) {
				setListAdapter(new MoviesJust4UAdapter(
						MoviesJust4UTabActivity.this));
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
		// Dismissing here keeps the dialog from outliving the visible window when the tab is left
		// while loading.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is reloaded each time the tab comes back, so removals made on other screens
		// show up.
		new moviesJust4UFeedTask().execute();
	}
}
