/*
 * Each wait idles Robolectric's main looper every 50 ms until a wall-clock deadline: ten seconds
 * for SplashScreen to start an activity, twenty for the feed adapter to fill, then about two more
 * seconds for pictures. Only the splash wait throws when its time runs out. Each row's title and
 * date views are chosen by the item's Type, and any type other than Tweet or TweetPic is read as
 * video.
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.utvstars.MainActivity;
import com.app.utvstars.MainActivity.JustinItem;
import com.app.utvstars.R;
import com.app.utvstars.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: does the phone's part under Robolectric and no more. It starts the backend
 * stand-in, launches SplashScreen as the launcher would, lets its two seconds pass, follows it
 * into MainActivity, waits for the Just In feed, prints what the screen shows and saves a
 * screenshot to target/start-screen.png. Run with `mvn -q test -Dtest=StartApp`; not part of the
 * test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendStub.start();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		Intent next = null;
		for (long end = System.currentTimeMillis() + 10000; next == null
				&& System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		if (next == null) {
			throw new AssertionError("SplashScreen opened nothing");
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ListView feed = (ListView) main.findViewById(R.id.ListViewId);
		for (long end = System.currentTimeMillis() + 20000; (feed.getAdapter() == null
				|| feed.getAdapter().isEmpty()) && System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Gives the pictures of the rows on screen a moment to arrive.
		for (int i = 0; i < 40; i++, Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}

		System.out.println("== " + ((TextView) main.findViewById(R.id.justinTitle)).getText());
		ListAdapter rows = feed.getAdapter();
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			View row = rows.getView(i, null, feed);
			String type = ((JustinItem) rows.getItem(i)).Type;
			int title = type.equals("Tweet") ? R.id.tweet_item_title
					: type.equals("TweetPic") ? R.id.tweet_pic_title : R.id.tweet_video_title;
			int date = type.equals("Tweet") ? R.id.tweet_item_data_text
					: type.equals("TweetPic") ? R.id.data_pic_text : R.id.data_video_text;
			System.out.println(String.format("%-9s %-40s %s", type,
					((TextView) row.findViewById(title)).getText(),
					((TextView) row.findViewById(date)).getText()));
		}

		View screen = main.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream("target/start-screen.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/start-screen.png");
	}
}
