/*
 * Runs a full-screen camera capture that hands a saved JPEG's path back to the activity that
 * started it. onResume opens the camera and puts a fresh CameraPreview into the layout, and that
 * view's surface callback starts the preview. A tap turns further taps off and calls takePicture,
 * and mPicture writes the bytes, then finishes with RESULT_OK or RESULT_CANCELED. onPause stops
 * and releases the camera and nulls mCamera, so every resume must open it again.
 */
package com.app.utvstars;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The snap search camera: shows the camera's preview, takes a picture on a tap and returns the
 * JPEG file's path under "CustomCameraResultKey". Back returns RESULT_CANCELED.
 */
public class CustomCamera extends Activity {

	/**
	 * Open only between onResume and onPause; it stays null when the open failed, and then taps do
	 * nothing.
	 */
	private Camera mCamera;
	private FrameLayout previewLayout;

	/**
	 * Saves the JPEG the camera hands over and returns its path to the caller.
	 */
	final Camera.PictureCallback mPicture = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// Files go to a UTVStars folder under the public Pictures directory, named snap_ plus
			// the current milliseconds; mkdirs just returns false when the folder already exists.
			File dir = new File(Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES), "UTVStars");
			dir.mkdirs();
			File pictureFile = new File(dir, "snap_" + System.currentTimeMillis() + ".jpg");
			try {
				FileOutputStream fos = new FileOutputStream(pictureFile);
				fos.write(data);
				fos.close();
			} catch (IOException e) {
				Log.e("CustomCamera", "Can't save the picture: " + e);
				// A failed write still ends the screen, so the caller always gets a result.
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
			Intent result = new Intent();
			result.putExtra("CustomCameraResultKey", pictureFile.getAbsolutePath());
			setResult(RESULT_OK, result);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		previewLayout = (FrameLayout) findViewById(R.id.camera_preview);
		previewLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCamera != null) {
					// A second tap while the picture is taken is ignored.
					previewLayout.setClickable(false);
					mCamera.takePicture(null, null, mPicture);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			Log.e("CustomCamera", "Camera not available: " + e);
			return;
		}
		// The preview from the previous resume was built on the camera that onPause released, so
		// it is replaced rather than added to.
		previewLayout.removeAllViews();
		previewLayout.addView(new CameraPreview(this, mCamera));
		// Turns taps back on after the click listener turned them off.
		previewLayout.setClickable(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows the camera's live picture.
	 */
	private static class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

		private final Camera camera;

		CameraPreview(Context context, Camera camera) {
			super(context);
			this.camera = camera;
			getHolder().addCallback(this);
		}

		/**
		 * The preview can start only once the surface exists; each resume builds a new
		 * CameraPreview, so each resume gets a new surface and a fresh start.
		 */
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (IOException e) {
				Log.e("CustomCamera", "Can't start the preview: " + e);
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		/**
		 * Stopping and releasing the camera is left to the activity's onPause.
		 */
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	}
}
