/*
 * Shows one movie's details loaded from the backend. onCreate reads the movie Id, binds the views
 * and the share popup, and wires the trailer button to MovieClipsActivity. It then starts
 * MovieDetailsTask, which shows the progress dialog and fetches Movies[0].Movie[0] on a background
 * thread. On the UI thread the task fills the views and gives the item to the popup. Cancelling
 * the dialog finishes the screen, and Back closes an open share popup before leaving.
 */
package com.app.utvstars.movies;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.utvstars.MovieClipsActivity;
import com.app.utvstars.R;
import com.app.utvstars.UTVStarsApplication;
import com.app.utvstars.zutils.Installation;
import com.app.utvstars.zutils.JSONParser;
import com.app.utvstars.zutils.SharePopup;

import org.json.JSONObject;

/**
 * One movie, fetched by the Id in the "MovieDetails" extra: its poster, title, duration, rating,
 * description, actors and director. The trailer button lists its clips; the share button opens the
 * share popup.
 */
public class MovieDetailsActivity extends Activity {

	ImageView poster;
	TextView title, duration, description, actors, director;
	RatingBar ratingBar;
	ProgressDialog progressDialog;
	SharePopup sharePopup;
	String movieId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_detail);

		// Throws if the intent carries no extras; the Id is used again for the trailer intent and
		// for the request.
		movieId = getIntent().getExtras().getString("MovieDetails");
		poster = (ImageView) findViewById(R.id.movie_details_Thumbnail);
		title = (TextView) findViewById(R.id.movie_details_title);
		duration = (TextView) findViewById(R.id.movie_details_duration);
		ratingBar = (RatingBar) findViewById(R.id.movie_details_ratingbar_small);
		description = (TextView) findViewById(R.id.movie_details_description);
		actors = (TextView) findViewById(R.id.movie_details_Actors);
		director = (TextView) findViewById(R.id.movie_details_director);
		sharePopup = new SharePopup(this, R.id.movie_detail_share);

		findViewById(R.id.movie_detail_trailer_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent clips = new Intent(MovieDetailsActivity.this, MovieClipsActivity.class);
				clips.putExtra("MovieID", movieId);
				startActivity(clips);
			}
		});

		// Back can cancel it to abandon a slow load, and the listener then leaves the screen; a
		// touch outside does nothing.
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

		new MovieDetailsTask().execute("http://media-host.example/apps/V2/movie_new.php?RequestType=MovieDetails&MovieId="
				+ movieId + "&udid=" + Installation.id(this) + "&DeviceType=android");
	}

	public class MovieDetailsTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				// A null answer from getJSONFromUrl throws here too, so every failure ends in the
				// catch below.
				return JSONParser.getJSONParserInstance().getJSONFromUrl(params[0])
						.getJSONArray("Movies").getJSONObject(0).getJSONArray("Movie")
						.getJSONObject(0);
			} catch (Exception e) {
				// A failed fetch or a malformed answer leaves the screen empty.
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject movie) {
			super.onPostExecute(movie);
			// onPause may already have dismissed the dialog.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (movie == null) {
				return;
			}
			// optString and optInt give empty text and 0 for missing keys, so a partial answer
			// still fills the screen.
			UTVStarsApplication.getImageLoader_MoviePosterActivity().displayImage(
					movie.optString("ThumbImage"), poster, UTVStarsApplication.options_moviePoster,
					null);
			title.setText(movie.optString("Title"));
			int totalSecs = movie.optInt("Duration");
			// Shows whole hours and the leftover minutes, unpadded: 7384 seconds gives 7384 / 3600
			// = 2 and 184 / 60 = 3, so the text reads "Duration: 2:3 hrs".
			duration.setText("Duration: " + totalSecs / 3600 + ":" + (totalSecs % 3600) / 60 + " hrs");
			ratingBar.setRating((float) movie.optDouble("Rate", 0));
			description.setText(movie.optString("Description"));
			actors.setText("Actors: " + movie.optString("Actors"));
			director.setText("Director: " + movie.optString("Director"));
			// The share buttons carry this movie only from this point on.
			sharePopup.setItem(movie.optString("Title"), movie.optString("Description"),
					movie.optString("Url"), movie.optString("ThumbImage"));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the share popup shows, Back only closes it.
		if (keyCode == KeyEvent.KEYCODE_BACK && sharePopup.close()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissed whether or not it shows, so a load still running leaves no dialog over the
		// next screen.
		progressDialog.dismiss();
		// OtherMoviesTabActivity keeps its list when it comes back from here.
		UTVStarsApplication.isBackFromMovieDetailsActivity = true;
	}
}
