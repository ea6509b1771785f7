/*
 * Shows new movies in a two-column grid that grows as the user scrolls, with a favourite toggle on
 * each movie saved to a local database. onCreate prepares the progress dialog and starts a
 * FeedTask for page 1. FeedTask reads the page's JSON on a background thread into newMoviesList,
 * then on the UI thread calls updateView to add rows for the movies that have no row yet.
 * onScrollChanged asks for the next page when the bottom of the content is reached and no task is
 * running. The tasks and the row builders share newMoviesList, itemsOffset, isEvenIteration,
 * pagecount and isParsingstarted.
 */
package com.app.utvstars;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.utvstars.movies.MovieDetailsActivity;
import com.app.utvstars.movies.MoviesActivity;
import com.app.utvstars.zutils.DatabaseHelper;
import com.app.utvstars.zutils.Installation;
import com.app.utvstars.zutils.JSONParser;
import com.app.utvstars.zutils.ObservableScrollView;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewMoviesUpdatedActivity extends Activity implements
		ObservableScrollView.ScrollViewListener {
	/**
	 * Reassigned for every inflated row; the click listeners capture the list index, not these
	 * fields.
	 */
	ImageView image1, image2, image1_fav, image2_fav;
	LinearLayout Linear_view;
	LayoutInflater myInflater;
	List<MoviesActivity.MovieItem> newMoviesList;
	/**
	 * Index in newMoviesList of the first movie that has no row yet; only the row builders advance
	 * it.
	 */
	private int itemsOffset;
	/**
	 * Number of the last page requested, starting at 1; FeedTask lowers it again when a page can't
	 * be read.
	 */
	private int pagecount;
	int pageEndcheck_;
	/**
	 * True from a FeedTask's onPreExecute until its onPostExecute, so scrolling starts at most one
	 * request at a time.
	 */
	public boolean isParsingstarted = false;

	/**
	 * Chooses which row builder updateView runs next; flipped after every page.
	 */
	private boolean isEvenIteration;
	ObservableScrollView scrollView;
	ProgressDialog dialog;
	/**
	 * The Total value of the last page read.
	 */
	private int totalNoOfMovies;
	private ImageLoadingListener animateFirstListener;

	int width, height, bitmapWidth, bitmapHeight;
	int pageEndcheck;
	RelativeLayout layoutLeft, layoutRight;

	/**
	 * Cancelling the dialog with back finishes the activity, while a touch outside it is ignored.
	 */
	private void initializeDialog() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("Loading...");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_movies_updated);
		Log.e("inside class ========>>>>" + getClass().getSimpleName(), "method #################### "
				+ new Exception().getStackTrace()[0]);

		myInflater = LayoutInflater.from(this);
		newMoviesList = new ArrayList<MoviesActivity.MovieItem>();
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		initializeDialog();
		Log.v("height of relative ", (0.67f * width) + "");
		Log.v("+pageEndcheck", pageEndcheck + "");
		// Posters are sized to 65% of the screen width, e.g. 312 pixels on a 480-pixel-wide
		// screen.
		bitmapWidth = (int) (0.65f * width);
		Log.v("inside +NewMoviesUpdatedActivity", "+bitmapWidth========>>>>>>>>>" + bitmapWidth);
		Linear_view = (LinearLayout) findViewById(R.id.Linear_view);
		scrollView = (ObservableScrollView) findViewById(R.id.scrollview);
		scrollView.setScrollViewListener(this);

		itemsOffset = 0;
		pagecount = 1;
		// Scroll threshold in pixels from the screen size, e.g. width 480 and height 800 give 2251
		// - 100 - 800 = 1351.
		pageEndcheck = (int) (4.69f * width) - 100 - height;

		isEvenIteration = true;

		newMoviesList.clear();

		// Page 1 is requested with the device's installation id as udid; later pages differ only
		// in the page number.
		new FeedTask().execute(new String[] { "http://movies.example/apps/V2/" +
				"movie_new.php?RequestType=SearchMovie&SortBy=" + "1"
				+ "&udid=" + Installation.id(NewMoviesUpdatedActivity.this) + "&DeviceType=android&page=1" });

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the search panel if it is open
			if (MoviesActivity.movie_search_Layout.getVisibility() == View.VISIBLE) {
				MoviesActivity.movie_search_Layout.setVisibility(View.INVISIBLE);
				return true;
			}
		}
		// Any other key, or back with the panel hidden, gets the default handling, which for back
		// finishes the activity.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("inside class ========>>>>" + getClass().getSimpleName(), "method #################### "
				+ new Exception().getStackTrace()[0]);
		// Dismissing here keeps the dialog from staying attached to a paused activity;
		// onPostExecute dismisses it again harmlessly.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("inside class ========>>>>" + getClass().getSimpleName(), "method #################### "
				+ new Exception().getStackTrace()[0]);
		// Resets a flag shared through the application class each time this screen returns to the
		// foreground.
		UTVStarsApplication.isBackFromMovieDetailsActivity = false;

	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
		// The scroll view's bottom plus the scroll offset reaching the content height means the
		// last row is in view; the flag check stops a second request while one is running.
		if (scrollView.getBottom() + y >= Linear_view.getHeight() && isParsingstarted == false) {
			if (isEvenIteration) {
				// The threshold grows by a different width-based amount for even and odd pages,
				// e.g. 2151 more on a 480-pixel screen for an even page.
				pageEndcheck += (4.69f * width) - 100;
			} else {
				pageEndcheck += (5.36f * width) - 100;
			}

			pagecount++;
			Log.v("pagecount new movies screen is========================>>>>>>>>>>>", "" + pagecount);
			new FeedTask().execute(new String[] { "http://movies.example/apps/V2/" +
					"movie_new.php?RequestType=SearchMovie&SortBy=" + "1"
					+ "&udid=" + Installation.id(NewMoviesUpdatedActivity.this) + "&DeviceType=android&page=" + pagecount });
		}
	}

	// Loaded pages alternate between the even and odd row builders
	private void updateView() {
		if (isEvenIteration) {
			updateViewEven();
		} else {
			updateViewOdd();
		}
		isEvenIteration = !isEvenIteration;
	}

	private void updateViewEven() {
		// The bound stops one short of the end so every row started here has a second movie; the
		// extra i++ in the body together with the loop's own increment steps two movies per row.
		for (int i = 0; (itemsOffset + i) < (newMoviesList.size()) - 1; i++) {
			View vi = myInflater.inflate(R.layout.grid_view, null);
			image1 = ((ImageView) vi.findViewById(R.id.image1));
			image2 = ((ImageView) vi.findViewById(R.id.image2));
			image1_fav = ((ImageView) vi.findViewById(R.id.image1_fav));
			image2_fav = ((ImageView) vi.findViewById(R.id.image2_fav));

			int k = itemsOffset + i;
			if (k == newMoviesList.size()) {
				break;
			}
			if (newMoviesList.get(k).isFavourite) {
				image1_fav.setImageResource(R.drawable.m_rem_fav);
			} else {
				image1_fav.setImageResource(R.drawable.m_add_fav);
			}
			image1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent movieDetailsIntent = new Intent(NewMoviesUpdatedActivity.this,
							MovieDetailsActivity.class);
					Bundle bundle = new Bundle();
					// The movie's Id string goes to the details screen under the key MovieDetails;
					// k is fixed per row, so each listener opens its own movie.
					bundle.putString("MovieDetails", "" + newMoviesList.get(k).Id);
					movieDetailsIntent.putExtras(bundle);
					startActivity(movieDetailsIntent);
				}
			});
			image1_fav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (newMoviesList.get(k).isFavourite) {
						Log.v("inside condition", "newMoviesList.get(k).isFavourite");
						newMoviesList.get(k).isFavourite = false;

						// The row id saved in _id when the movie was added or read is what the
						// delete uses.
						DatabaseHelper.getInstance(NewMoviesUpdatedActivity.this).deleteMovieItem(
								newMoviesList.get(k)._id);
						((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.m_add_fav));

					} else {
						Log.v("inside condition", "newMoviesList.get(k).isFavourite is false");
						newMoviesList.get(k).isFavourite = true;
						// The row id returned by the insert is kept in _id so a later tap can
						// delete that row.
						newMoviesList.get(k)._id = (int) DatabaseHelper
								.getInstance(NewMoviesUpdatedActivity.this).addMovieItem(newMoviesList.get(k));
						((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.m_rem_fav));
					}
				}
			});
			// The banner loads asynchronously into the left cell with the shared poster options.
			UTVStarsApplication.getImageLoader_VideoTabActivity().displayImage(newMoviesList.get(k).banner, image1,
					UTVStarsApplication.options_moviePoster, animateFirstListener);
			// The right cell takes the movie right after the left one.
			i++;
			int k1 = itemsOffset + i;
			if (k1 != newMoviesList.size() || k1 != totalNoOfMovies) {
				if (newMoviesList.get(k1).isFavourite) {
					image2_fav.setImageResource(R.drawable.m_rem_fav);
				} else {
					image2_fav.setImageResource(R.drawable.m_add_fav);
				}
				image2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent movieDetailsIntent = new Intent(NewMoviesUpdatedActivity.this,
								MovieDetailsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("MovieDetails", "" + newMoviesList.get(k1).Id);
						movieDetailsIntent.putExtras(bundle);
						startActivity(movieDetailsIntent);
					}
				});
				image2_fav.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (newMoviesList.get(k1).isFavourite) {
							newMoviesList.get(k1).isFavourite = false;
							DatabaseHelper.getInstance(NewMoviesUpdatedActivity.this).deleteMovieItem(
									newMoviesList.get(k1)._id);
							((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.m_add_fav));
						} else {
							newMoviesList.get(k1).isFavourite = true;
							newMoviesList.get(k1)._id = (int) DatabaseHelper
									.getInstance(NewMoviesUpdatedActivity.this).addMovieItem(newMoviesList.get(k1));
							((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.m_rem_fav));
						}
					}
				});
				UTVStarsApplication.getImageLoader_VideoTabActivity().displayImage(newMoviesList.get(k1).banner,
						image2, UTVStarsApplication.options_moviePoster, animateFirstListener);
				// The row is added only after both cells are bound.
				Linear_view.addView(vi, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			} else {
				Log.v("+OtherMoviesTabActivity======>>>>>>>>>>>>", "+updateViewEven()&&k1 == newMoviesList.size()");
				// INVISIBLE rather than GONE keeps the empty cell's space, so the lone movie stays
				// the width of a left cell.
				image2.setVisibility(View.INVISIBLE);
				image2_fav.setVisibility(View.INVISIBLE);
				Linear_view.addView(vi, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				break;
			}
		}
		// The next pass starts after the pairs drawn; an odd movie left over waits for it.
		itemsOffset += (newMoviesList.size() - itemsOffset) / 2 * 2;
	}

	/**
	 * Unlike the even builder, this loop runs to the last movie, so a movie left over by the even
	 * pass is drawn here. E.g. offset 10 with 21 movies gives rows 10-11 to 18-19, then 20 alone.
	 */
	private void updateViewOdd() {
		for (int i = 0; (itemsOffset + i) < (newMoviesList.size()); i++) {
			View vi = myInflater.inflate(R.layout.grid_view, null);
			image1 = ((ImageView) vi.findViewById(R.id.image1));
			image2 = ((ImageView) vi.findViewById(R.id.image2));
			image1_fav = ((ImageView) vi.findViewById(R.id.image1_fav));
			image2_fav = ((ImageView) vi.findViewById(R.id.image2_fav));

			int k = itemsOffset + i;
			if (k == newMoviesList.size()) {
				break;
			}
			if (newMoviesList.get(k).isFavourite) {
				image1_fav.setImageResource(R.drawable.m_rem_fav);
			} else {
				image1_fav.setImageResource(R.drawable.m_add_fav);
			}
			image1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent movieDetailsIntent = new Intent(NewMoviesUpdatedActivity.this,
							MovieDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("MovieDetails", "" + newMoviesList.get(k).Id);
					movieDetailsIntent.putExtras(bundle);
					startActivity(movieDetailsIntent);
				}
			});
			image1_fav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (newMoviesList.get(k).isFavourite) {
						newMoviesList.get(k).isFavourite = false;
						DatabaseHelper.getInstance(NewMoviesUpdatedActivity.this).deleteMovieItem(
								newMoviesList.get(k)._id);
						((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.m_add_fav));

					} else {
						newMoviesList.get(k).isFavourite = true;
						newMoviesList.get(k)._id = (int) DatabaseHelper
								.getInstance(NewMoviesUpdatedActivity.this).addMovieItem(newMoviesList.get(k));
						((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.m_rem_fav));
					}
				}
			});
			UTVStarsApplication.getImageLoader_VideoTabActivity().displayImage(newMoviesList.get(k).banner, image1,
					UTVStarsApplication.options_moviePoster, animateFirstListener);
			i++;
			int k1 = itemsOffset + i;
			// The bound check catches the last movie when the count from the offset is odd.
			if (k1 < newMoviesList.size()) {
				if (newMoviesList.get(k1).isFavourite) {
					image2_fav.setImageResource(R.drawable.m_rem_fav);
				} else {
					image2_fav.setImageResource(R.drawable.m_add_fav);
				}
				image2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent movieDetailsIntent = new Intent(NewMoviesUpdatedActivity.this,
								MovieDetailsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("MovieDetails", "" + newMoviesList.get(k1).Id);
						movieDetailsIntent.putExtras(bundle);
						startActivity(movieDetailsIntent);
					}
				});
				image2_fav.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (newMoviesList.get(k1).isFavourite) {
							Log.v("inside condition", "newMoviesList.get(" + k1 + ").isFavourite");
							newMoviesList.get(k1).isFavourite = false;
							DatabaseHelper.getInstance(NewMoviesUpdatedActivity.this).deleteMovieItem(
									newMoviesList.get(k1)._id);
							((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.m_add_fav));
						} else {
							Log.v("inside condition", "newMoviesList.get(" + k1 + ").isFavourite");
							newMoviesList.get(k1).isFavourite = true;
							newMoviesList.get(k1)._id = (int) DatabaseHelper
									.getInstance(NewMoviesUpdatedActivity.this).addMovieItem(newMoviesList.get(k1));
							((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.m_rem_fav));
						}
					}
				});
				UTVStarsApplication.getImageLoader_VideoTabActivity().displayImage(newMoviesList.get(k1).banner,
						image2, UTVStarsApplication.options_moviePoster, animateFirstListener);
				Linear_view.addView(vi, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			} else {
				Log.v("+OtherMoviesTabActivity======>>>>>>>>>>>>", "+updateViewEven()&&k1 == newMoviesList.size()");
				image2.setVisibility(View.INVISIBLE);
				image2_fav.setVisibility(View.INVISIBLE);
				Linear_view.addView(vi, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				break;
			}
		}
		// Every loaded movie is drawn, the last one alone when none follows it.
		itemsOffset = newMoviesList.size();
	}

	
	/**
	 * Fetches one page of movies; the URL is the only parameter. The parsing runs off the UI
	 * thread and only onPostExecute touches views.
	 */
	public class FeedTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {

			// If json is null or has no Movies array, the outer catch runs and the page is
			// dropped.
			JSONObject json = JSONParser.getJSONParserInstance().getJSONFromUrl(params[0]);

			try {
				// Movies are read from the Movie array of the first element of Movies.
				JSONArray movie_array = json.getJSONArray("Movies").getJSONObject(0).getJSONArray("Movie");

				totalNoOfMovies = json.getJSONArray("Movies").getJSONObject(0).getInt("Total");

				for (int i = 0; movie_array != null && i < movie_array.length(); i++) {
					// A movie whose fields can't all be read is left out; the rest of the page is
					// still read.
					try {
						JSONObject movie_obj = movie_array.getJSONObject(i);

						MoviesActivity.MovieItem tempMovieItem = new MoviesActivity.MovieItem();
						tempMovieItem.banner = movie_obj.getString("banner");
						tempMovieItem.Cost = movie_obj.getString("Cost");
						tempMovieItem.Description = movie_obj.getString("Description");
						tempMovieItem.Duration = movie_obj.getString("Duration");
						tempMovieItem.Guid = movie_obj.getString("Guid");
						tempMovieItem.Id = movie_obj.getString("Id");
						// A movie is a favourite when the database holds a nonzero row id for it;
						// that id is kept in _id for later deletes. A non-numeric Id makes
						// parseInt throw, so the inner catch drops that movie.
						tempMovieItem.isFavourite = (tempMovieItem._id = DatabaseHelper.getInstance(NewMoviesUpdatedActivity.this).getFavouriteRowId("Movie", Integer.parseInt(tempMovieItem.Id))) != 0;
						tempMovieItem.isRate = movie_obj.getInt("isRate");
						tempMovieItem.Title = movie_obj.getString("Title");
						tempMovieItem.ItunesProduct = movie_obj.getString("ItunesProduct");
						tempMovieItem.MovieCategory = movie_obj.getString("MovieCategory");
						tempMovieItem.Rate = movie_obj.getString("Rate");
						tempMovieItem.ReleaseDate = movie_obj.getString("ReleaseDate");
						tempMovieItem.ThumbImage = movie_obj.getString("ThumbImage");
						tempMovieItem.URL = movie_obj.getString("Url");

						// Movies are appended in server order, so indices already drawn stay valid
						// for their listeners.
						newMoviesList.add(tempMovieItem);
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
				// The page was not read, so the next scroll asks for it again.
				pagecount--;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			// Clearing the flag first lets the next bottom-reached scroll start another request.
			isParsingstarted = false;
			// If the page failed, nothing new was added and no rows are built, but the even/odd
			// choice still flips.
			updateView();
			dialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set on the UI thread before the background work starts, so a scroll event can't
			// start a second task meanwhile.
			isParsingstarted = true;
			dialog.show();
		}

	}
}
