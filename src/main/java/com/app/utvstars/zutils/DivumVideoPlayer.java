/*
 * Full-screen player that streams the URL passed in the starting intent's "url" extra through a
 * VideoView with a media controller. A cancelable buffering dialog covers playback until the
 * player reports that it is prepared or has an error. An error shows a toast and closes the
 * screen, and so do completion and the back key.
 */
package com.app.utvstars.zutils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.app.utvstars.R;

public class DivumVideoPlayer extends Activity {

	final String TAG = "Divum Video Player";
	ProgressDialog progressDialog;
	String url = "";
	Button back;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.videoplayer);

		// The starting intent must carry extras; without any, getExtras() returns null and this
		// line throws.
		url = getIntent().getExtras().getString("url");

		System.out.println("urllll--->" + url);

		StartVideoPlay();
	}

	@Override
	protected void onDestroy() {
		// A buffering dialog still showing would leak its window with this activity.
		if (progressDialog != null)
			progressDialog.dismiss();
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.gc();

			finish();
			// The activity is finished here directly; returning false reports the key as not
			// handled.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void ProgressCancel() {
		progressDialog.dismiss();
	}

	public void ProgressShow(String title, String msg) {

		// The message is msg followed by "Please wait...", so the empty msg from StartVideoPlay
		// shows just that phrase.
		progressDialog = ProgressDialog.show(DivumVideoPlayer.this, title, msg
				+ "Please wait...");
		progressDialog.setCancelable(true);
	}

	protected void StartVideoPlay() {

		try {
			ProgressShow("Buffering...", "");

			VideoView v = (VideoView) findViewById(R.id.videosurface_view);
			v.setVideoPath(url);

			MediaController ctrl = new MediaController(this);
			ctrl.setMediaPlayer(v);
			v.setMediaController(ctrl);

			v.requestFocus();

			v.start();

			v.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer arg0) {
					ProgressCancel();
				}
			});
			v.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
					ProgressCancel();
					Log.i("Video", "Play Error");
					Toast.makeText(
							DivumVideoPlayer.this,
							"Your phone does not support this feature since it is an earlier version. Please upgrade to enjoy our services",
							Toast.LENGTH_LONG).show();

					finish();
					// Returning true marks the error as handled, so MediaPlayer does not also call
					// the completion listener.
					return true;
				}
			});

			v.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer arg0) {

					finish();
				}
			});
		} catch (Exception e) {

			ProgressCancel();
			Log.e(TAG, "error in loading divum video player" + e);
			finish();
		}
	}

}
