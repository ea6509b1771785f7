/*
 * Tests the snap-to-search flow. snap drives the Just In screen's camera button through
 * CustomCamera and hands the result back to MainActivity, which starts SearchImage. results and
 * dialogAfterSearch then poll until the background search either starts JustinSearchActivity or
 * shows a dialog. Photos are built with ImageIO from the reference pictures under
 * stubs/backend/ocutag, or as a checkerboard that matches none of them. Backend request counts
 * confirm which calls were made. Smaller tests cover CustomCamera's result, UTF-8 decoding in
 * HttpConnection and OcutagParser.
 */
package com.app.utvstars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.utvstars.AllJustinSearchActivity.JustinItem;
import android.view.KeyEvent;

import com.app.utvstars.zutils.OcutagParser;
import com.talrebex.ocutaghelper.HttpConnection;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * NATIVE graphics mode makes bitmaps decoded from these JPEGs carry real pixels, which the search
 * sends.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnapSearchTest extends Phone {

	/** A JPEG of one of the Ocutag stand-in's reference pictures, as a camera would take it. */
	static byte[] photoOf(String picture) throws Exception {
		BufferedImage original = ImageIO.read(new File("stubs/backend/ocutag/" + picture));
		// Redraws onto an RGB image with no alpha, because ImageIO has no JPEG writer for images
		// with an alpha channel and would write nothing for such a PNG.
		BufferedImage photo = new BufferedImage(original.getWidth(), original.getHeight(),
				BufferedImage.TYPE_INT_RGB);
		photo.getGraphics().drawImage(original, 0, 0, null);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(photo, "jpg", jpeg);
		return jpeg.toByteArray();
	}

	/** A JPEG that looks like none of the reference pictures. */
	static byte[] photoOfNothing() throws Exception {
		BufferedImage photo = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 96; y++) {
			for (int x = 0; x < 96; x++) {
				// Draws a checkerboard of 12-pixel squares. The parity of x/12 + y/12 picks black
				// (0) or white (0xFFFFFF). For example, (13, 0) gives 1 × 0xFFFFFF, which is
				// white.
				photo.setRGB(x, y, ((x / 12 + y / 12) % 2) * 0xFFFFFF);
			}
		}
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(photo, "jpg", jpeg);
		return jpeg.toByteArray();
	}

	/** The Just In screen's camera button, the camera handing over the photo, and the search. */
	static SearchImage snap(MainActivity main, byte[] photo) {
		main.findViewById(R.id.snapSearchLayout).performClick();
		// The same intent is passed to receiveResult later, because receiveResult finds the
		// request code MainActivity used through it.
		Intent cameraIntent = shadowOf(main).getNextStartedActivity();
		CustomCamera camera = launch(CustomCamera.class, cameraIntent);
		// Calls the camera's picture callback directly with the JPEG, as the hardware would. The
		// activity then finishes with its result set.
		camera.mPicture.onPictureTaken(photo, null);
		shadowOf(main).receiveResult(cameraIntent, shadowOf(camera).getResultCode(),
				shadowOf(camera).getResultIntent());
		return follow(main, SearchImage.class);
	}

	static AlertDialog dialogAfterSearch(SearchImage search) {
		// A ProgressDialog shown during the search is itself an AlertDialog, so it is skipped.
		// Otherwise the wait would end before the real answer appears.
		waitUntil("the search's answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The ids of the shown tab's rows, once the snap's search results are on screen. */
	static List<String> results(SearchImage search, int rows) throws Exception {
		// Uses peek rather than get, so that follow can still consume the intent.
		waitUntil("the search results screen", () -> shadowOf(search).peekNextStartedActivity() != null);
		JustinSearchActivity results = follow(search, JustinSearchActivity.class);
		ListView all = (ListView) shownTab(results).findViewById(R.id.justin_all_search_listview);
		// Waits for exactly rows rows. Any other count times out after 60 seconds rather than
		// failing at once.
		waitUntil(rows + " results", () -> all.getCount() == rows);
		return TextSearchTest.ids(all);
	}

	@Test
	public void aSnapOnTheJustInScreenShowsTheItemsItsPictureIsLinkedTo() throws Exception {
		SearchImage search = snap(JustInFeedTest.openFeed(), photoOf("monsoon-diaries.png"));
		assertEquals(Arrays.asList("3001", "2003", "4001"), results(search, 3));
		// One picture-match request to the store is expected, followed by one image-search request
		// for page 1, sorted by 1.
		assertEquals(1, requestsWith("/v1/stores/UTV?match"));
		assertEquals(1, requestsWith("RequestType=ImageSearch", "SortBy=1", "page=1"));
	}

	@Test
	public void aContestLinkAsksForTheEmailAndShowsTheContestRowWithItsEmailAction() throws Exception {
		SearchImage search = snap(JustInFeedTest.openFeed(), photoOf("desert-song.png"));
		AlertDialog askEmail = dialogAfterSearch(search);
		assertEquals("Congrats!!!", shadowOf(askEmail).getTitle().toString());
		((EditText) shadowOf(askEmail).getView()).setText("fan@example.com");
		askEmail.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		waitUntil("the search results screen", () -> shadowOf(search).peekNextStartedActivity() != null);
		TextSearchTest.backgroundFirst();
		JustinSearchActivity results = follow(search, JustinSearchActivity.class);
		AllJustinSearchActivity all = shownTab(results);
		ListView list = (ListView) all.findViewById(R.id.justin_all_search_listview);
		waitUntil("the contest row and the two linked items", () -> list.getCount() == 3);
		// The entered address reaches the search request percent-encoded, with WinTicket=0.
		assertEquals(1, requestsWith("RequestType=ImageSearch", "WinTicket=0", "Email=fan%40example.com"));
		// Finds the first row whose Type is Contest, then asserts that it sits at the top.
		int contest = 0;
		while (!((JustinItem) list.getItemAtPosition(contest)).Type.equals("Contest")) {
			contest++;
		}
		assertEquals(0, contest);
		// The token is the fourth space-separated word of the rendered row text. It is read once,
		// so the row's title and the email intent can both be checked against the same value.
		String token = ((TextView) list.getAdapter().getView(contest, null, list)
				.findViewById(R.id.special_item_text)).getText().toString().split(" ")[3];
		assertEquals("Email this token " + token
				+ " to contest@utvstars.example to participate in the contest", ((JustinItem) list
				.getItemAtPosition(contest)).Title);

		// Tapping the contest row must start ACTION_SEND, with the contest address as the first
		// recipient and the token alone as the text.
		list.getAdapter().getView(contest, null, list).performClick();
		Intent email = shadowOf(all).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("contest@utvstars.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(token, email.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theCameraSavesThePictureAndReturnsItsPathAndBackCancels() throws Exception {
		CustomCamera camera = launch(CustomCamera.class, new Intent());
		byte[] photo = photoOf("monsoon-diaries.png");
		camera.mPicture.onPictureTaken(photo, null);
		// onPictureTaken alone must finish the camera with RESULT_OK. The saved file's path comes
		// back under CustomCameraResultKey, and the file's bytes must equal the JPEG unchanged.
		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		String path = shadowOf(camera).getResultIntent().getStringExtra("CustomCameraResultKey");
		assertArrayEquals(photo, Files.readAllBytes(new File(path).toPath()));

		CustomCamera cancelled = launch(CustomCamera.class, new Intent());
		// The back key must finish the camera with RESULT_CANCELED.
		cancelled.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
	}

	@Test
	public void aPictureThatMatchesNothingEndsInThatDidNotWorkAndNewSnapTriesAgain() throws Exception {
		SearchImage search = snap(JustInFeedTest.openFeed(), photoOfNothing());
		AlertDialog dialog = dialogAfterSearch(search);
		assertEquals("That did not work", shadowOf(dialog).getTitle().toString());
		// When nothing matches, only the collection match request is made and no store request, so
		// the flow stops before any store lookup.
		assertEquals(1, requestsWith("/v1/collections/UTV?match"));
		assertEquals(0, requestsWith("/v1/stores/"));

		// The failure dialog's positive button restarts the camera from SearchImage itself. A
		// second picture taken from that same screen then leads to the normal results.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent cameraIntent = shadowOf(search).getNextStartedActivity();
		CustomCamera camera = launch(CustomCamera.class, cameraIntent);
		camera.mPicture.onPictureTaken(photoOf("monsoon-diaries.png"), null);
		shadowOf(search).receiveResult(cameraIntent, shadowOf(camera).getResultCode(),
				shadowOf(camera).getResultIntent());
		assertEquals(Arrays.asList("3001", "2003", "4001"), results(search, 3));
	}

	@Test
	public void aPictureTheCameraHandsBackAsAContentUriIsSentFromTheResultsScreen() throws Exception {
		Activity results = TextSearchTest.search("monsoon");
		results.findViewById(R.id.snapSearchLayout).performClick();
		// Hands back a content URI instead of a file path. The test requires only that the search
		// still sends one match request and ends in a dialog.
		shadowOf(results).receiveResult(shadowOf(results).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("CustomCameraResultKey", "content://media/external/images/media/7"));
		dialogAfterSearch(follow(results, SearchImage.class));
		assertEquals(1, requestsWith("/v1/collections/UTV?match"));
	}

	@Test
	public void anOcutagAnswerIsReadAsUtf8() throws Exception {
		String title = "<title>Kavya\u2019s Goa</title>";
		// A minimal connection whose body is the title's UTF-8 bytes. The right single quote takes
		// three bytes, so decoding with a single-byte charset would change the string.
		HttpURLConnection answer = new HttpURLConnection(new URL("http://api.ocutag.com/")) {
			@Override
			public InputStream getInputStream() {
				return new ByteArrayInputStream(title.getBytes(StandardCharsets.UTF_8));
			}

			@Override
			public void connect() {
			}

			@Override
			public void disconnect() {
			}

			@Override
			public boolean usingProxy() {
				return false;
			}
		};
		assertEquals(title, HttpConnection.getContentString(answer));
	}

	@Test
	public void aWrongSecretIsRefusedAndEndsTheSameWay() throws Exception {
		String issued = backend.ocutag.applicationSecret;
		// The issued secret is altered for this test and restored in finally, so the backend is
		// left as it was found even when an assertion fails.
		backend.ocutag.applicationSecret = issued.replace('8', '9');
		try {
			SearchImage search = snap(JustInFeedTest.openFeed(), photoOf("monsoon-diaries.png"));
			AlertDialog dialog = dialogAfterSearch(search);
			assertEquals("That did not work", shadowOf(dialog).getTitle().toString());
			// A refused secret ends after a single collections request, with no match request at
			// all.
			assertEquals(1, requestsWith("/v1/collections"));
			assertEquals(0, requestsWith("?match"));
		} finally {
			backend.ocutag.applicationSecret = issued;
		}
	}

	@Test
	public void theParserReadsEveryLinkInOrder() {
		// The parser must keep the links in document order, accept an empty url element, and
		// unescape &amp; inside a url.
		List<OcutagParser.Link> links = new OcutagParser().parse(new ByteArrayInputStream((
				"<links><link><title>Monsoon Diaries</title><type>custom 1</type>"
						+ "<url>http://media.example/movies/4001.mp4</url></link>"
						+ "<link><title>Ticket</title><type>custom 4</type><url></url></link>"
						+ "<link><title>Trailer</title><type>custom 2</type>"
						+ "<url>http://media.example/videos/3001.mp4?a=1&amp;b=2</url></link></links>")
				.getBytes()));
		assertEquals(3, links.size());
		assertEquals("Monsoon Diaries", links.get(0).title);
		assertEquals("custom 4", links.get(1).type);
		assertEquals("http://media.example/videos/3001.mp4?a=1&b=2", links.get(2).url);
		assertNotNull(links.get(1).title);
	}
}
