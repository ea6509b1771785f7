/*
 * Shows one video's details from the backend and plays the video when its picture is tapped.
 * onCreate binds the views and the share popup, then runs VideoDetailsTask with the Id stored
 * under NewVideosTabActivity.Video_ID. The task fetches Video[0] into a VideosItem on a background
 * thread, then on the UI thread stores it in video and fills the views. Tapping the picture hands
 * video.URL to DivumVideoPlayer, and Back closes an open share popup before leaving.
 */
package com.app.utvstars.videos;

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

import com.app.utvstars.R;
import com.app.utvstars.UTVStarsApplication;
import com.app.utvstars.videos.VideosActivity.VideosItem;
import com.app.utvstars.zutils.DivumVideoPlayer;
import com.app.utvstars.zutils.Installation;
import com.app.utvstars.zutils.JSONParser;
import com.app.utvstars.zutils.SharePopup;

import org.json.JSONObject;

/**
 * One video, fetched by the Id in the "Video_ID" extra: its picture, title, duration, views,
 * rating and description. Tapping the picture plays it; the share button opens the share popup.
 */
public class VideoDetails extends Activity {

	ImageView thumbnail;
	TextView title, duration, views, description;
	RatingBar ratingBar;
	ProgressDialog progressDialog;
	SharePopup sharePopup;
	/**
	 * Stays null until the task succeeds, so taps on the picture before then do nothing.
	 */
	VideosItem video;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_details);

		thumbnail = (ImageView) findViewById(R.id.video_details_thumbnail);
		title = (TextView) findViewById(R.id.video_detail_title);
		duration = (TextView) findViewById(R.id.video_detail_duration);
		views = (TextView) findViewById(R.id.video_detail_views);
		ratingBar = (RatingBar) findViewById(R.id.video_detail_ratingbar_small);
		description = (TextView) findViewById(R.id.video_detail_description);
		sharePopup = new SharePopup(this, R.id.video_details_share);

		thumbnail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (video != null) {
					Intent player = new Intent(VideoDetails.this, DivumVideoPlayer.class);
					player.putExtra("url", video.URL);
					// The player gets only the video's address, under "url".
					startActivity(player);
				}
			}
		});

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading...");
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		// Cancelling the load with Back leaves the screen; a touch outside doesn't cancel it.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		new VideoDetailsTask().execute("http://media-host.example/apps/V2/video_new.php?RequestType=VideoDetails&VideoId="
				+ getIntent().getExtras().getString(NewVideosTabActivity.Video_ID) + "&udid="
				+ Installation.id(this) + "&DeviceType=android");
	}

	public class VideoDetailsTask extends AsyncTask<String, Void, VideosItem> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected VideosItem doInBackground(String... params) {
			try {
				// getString throws on any missing key, and a null answer throws on getJSONArray,
				// so a partial record is never shown.
				JSONObject obj = JSONParser.getJSONParserInstance().getJSONFromUrl(params[0])
						.getJSONArray("Video").getJSONObject(0);
				VideosItem item = new VideosItem();
				item.Title = obj.getString("Title");
				item.URL = obj.getString("URL");
				item.Description = obj.getString("Description");
				item.Duration = obj.getString("Duration");
				item.ThumbImage = obj.getString("ThumbImage");
				item.View = obj.getString("View");
				item.Rate = obj.getString("Rate");
				item.Id = obj.getString("Id");
				return item;
			} catch (Exception e) {
				// A failed fetch or a malformed answer leaves the screen empty.
				return null;
			}
		}

		@Override
		protected void onPostExecute(VideosItem result) {
			super.onPostExecute(result);
			// onPause may already have dismissed the dialog.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (result == null) {
				return;
			}
			video = result;
			UTVStarsApplication.getImageLoader_VideoTabActivity().displayImage(video.ThumbImage,
					thumbnail, UTVStarsApplication.options, null);
			title.setText(video.Title);
			// Shows minutes and seconds within the hour, unpadded: 754 seconds gives 754 % 3600 /
			// 60 = 12 and 754 % 60 = 34, so the text reads "Duration: 12:34 min".
			int totalSecs = Integer.parseInt(video.Duration);
			duration.setText("Duration: " + (totalSecs % 3600) / 60 + ":" + totalSecs % 60 + " min");
			views.setText("Views: " + video.View);
			// Rate arrives as text and is trimmed so surrounding spaces don't break the parse.
			ratingBar.setRating(Float.parseFloat(video.Rate.trim()));
			description.setText(video.Description);
			// The share buttons carry this video's details only from this point on.
			sharePopup.setItem(video.Title, video.Description, video.URL, video.ThumbImage);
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
		// Dismissed whether or not it shows, so a load still running leaves no dialog behind.
		progressDialog.dismiss();
	}
}
