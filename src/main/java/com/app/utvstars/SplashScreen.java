/*
 * Shows a splash layout and sets the shared image size in Utils from the screen width. A
 * two-second Timer then opens MainActivity. The timer task runs on the Timer's own thread, so it
 * posts the switch to the UI thread, and onDestroy cancels the timer.
 */
package com.app.utvstars;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;

import com.app.utvstars.zutils.Utils;
import com.crashlytics.android.Crashlytics;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends Activity {
	public static String imagePathString = "";
	private Timer timer;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);
		setContentView(R.layout.activity_splash_screen);
		int width = 0, height = 0;
		Display display = getWindowManager().getDefaultDisplay();
		
		// Display.getSize exists only from HONEYCOMB_MR2 (API 13), so older devices fall back to
		// the deprecated getWidth and getHeight.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2){
			Point size = new Point();
			display.getSize(size);
			width = size.x;
			height = size.y;
		} else {
			width = display.getWidth();  
			height = display.getHeight();
		}
		
		// The size is 45% of the width: a 480-pixel screen gives 216, which the cap below lowers
		// to 180, while a 320-pixel screen gives 144 and keeps it.
		Utils.REQUIRED_SIZE = (int) (width * 0.45f);
		// Cap the required image size at 180 pixels
		if(Utils.REQUIRED_SIZE > 180)
			Utils.REQUIRED_SIZE = 180;
		Log.v("Utils.REQUIRED_SIZE is initialized to", ""+Utils.REQUIRED_SIZE);
		
		TimerTask background_thread = new TimerTask() {
			@Override
			public void run() {
				// The TimerTask runs on the Timer's background thread, and starting an activity or
				// finishing must happen on the UI thread.
				SplashScreen.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent mainPageIntent = new Intent(SplashScreen.this, MainActivity.class);
						startActivity(mainPageIntent);
						// finish takes the splash off the back stack, so Back from the main screen
						// does not return here.
						finish();
					}
				});
			}
		};

		// Open the main screen after two seconds
		timer = new Timer();
		timer.schedule(background_thread, 2000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving before the two seconds end opens no main screen.
		timer.cancel();
	}
}
