/*
 * Plays a live stream whose URL is fetched from a JSON endpoint. onCreate builds a cancellable
 * progress dialog and starts downloadUrl. Its onPreExecute shows the dialog, doInBackground stores
 * the "LiveTV" string in url, and onPostExecute attaches a MediaController to the VideoView and
 * sets the URI. The dialog closes when playback is prepared, on a player error, or in onPause, and
 * cancelling it finishes the activity.
 */
package com.app.utvstars;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import com.app.utvstars.zutils.JSONParser;

import org.json.JSONObject;

public class LiveTVActivity extends Activity {

	VideoView videoView;
	private String url;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_tv_activity);

		dialog = new ProgressDialog(this);
		dialog.setMessage("Loading...");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		// The back key cancels the dialog, since touch-outside is off, and that closes the whole
		// screen.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				LiveTVActivity.this.finish();
			}
		});

		new downloadUrl().execute();

	}

	public class downloadUrl extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {

			JSONParser jsonParser = JSONParser.getJSONParserInstance();
			JSONObject jsonObject = jsonParser.getJSONFromUrl("http://media-host.example/apps/V2/livetv.php?RequestType=LiveTV&DeviceType=android");

			
			try {
				// Any failure here, including a null jsonObject, is swallowed and leaves url null.
				url = jsonObject.getString("LiveTV");
				Log.v("LiveTv Url is=========>>>>>>>>", "" + url);
			} catch (Exception ex) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			 videoView = (VideoView) findViewById(R.id.videoView1);
			
		try
		{
			MediaController mediaController = new MediaController(
					LiveTVActivity.this);
			
			videoView.setSoundEffectsEnabled(true);
			
			mediaController.setSoundEffectsEnabled(true);
			
			mediaController.setMediaPlayer(videoView);
			videoView.setMediaController(mediaController);

			// onPostExecute runs on the UI thread after doInBackground, so url is already set or
			// null by this point.
			videoView.setVideoURI(Uri.parse(url));
			videoView.requestFocus();

			
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					dialog.dismiss();
					mp.start();
				}
			});
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					dialog.dismiss();
					// Returning false lets VideoView show its own error dialog.
					return false;
				}
			});
		}
			catch (Exception ex)
			{
				System.out.println("Video Play Error :"+ex.toString());
				LiveTVActivity.this.finish();
			}

		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		dialog.dismiss();
	}

}
