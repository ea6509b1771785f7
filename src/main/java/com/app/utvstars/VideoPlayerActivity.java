/*
 * Plays the video at the VideoUrl extra in a VideoView with standard media controls, showing a
 * loading dialog until the player is prepared. The dialog is dismissed and set to null on prepare,
 * on error or on a setup exception, and dismissed in onDestroy. Each of these checks for null
 * first, since more than one can run.
 */
package com.app.utvstars;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoPlayerActivity extends Activity {
	String url;
	VideoView videoView;
	ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		videoView = (VideoView) findViewById(R.id.videoView1);
		dialog = new ProgressDialog(VideoPlayerActivity.this);
		dialog.setMessage("Loading");
		// The dialog can be cancelled with Back but not by a touch outside it.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		
		Intent intent = getIntent();
		url = intent.getExtras().getString("VideoUrl");
		PlayVideo();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		videoView.stopPlayback();
		finish();
	}

	@Override
	protected void onDestroy() {
		// A loading dialog still showing would leak its window with this activity.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	private void PlayVideo() {
		try {
			dialog.show();
			MediaController mediaController = new MediaController(this);
			// Links the controller's play, pause and seek buttons to the VideoView.
			mediaController.setMediaPlayer(videoView);
			videoView.setMediaController(mediaController);
			Log.v("videoplayer url before playing", ""+ url);
			videoView.setVideoURI(Uri.parse(url));
			videoView.requestFocus();
			videoView
			.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {

					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
					// Playback starts only once preparation has finished.
					videoView.start();
				}
			});

			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mediaPlayer, int arg1,
						int arg2) {
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
					// Returning false lets VideoView run its default error handling, which then
					// calls the completion listener, empty here.
					return false;
				}
			});

			videoView
			.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {

				}
			});
		} catch (Exception e) {
			// Any exception while setting up playback closes the dialog and finishes the activity.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			finish();
		}
	}
}
