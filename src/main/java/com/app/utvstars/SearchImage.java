/*
 * Sends a snapshot to the Ocutag image-recognition service and sends the user on to a results
 * screen. onCreate works out the calling screen from which key is present in the intent extras,
 * shows that screen's static rotated bitmap and starts SendImageTask. The task reads the same
 * screen's static grayscale bitmap, asks for the collection list, submits the image for a match
 * and fetches the matched label's metadata, parsing it into url_built and WinTicket. onPostExecute
 * then offers a new snap on failure, asks for an email when a contest ticket came back, or routes
 * on directly. A failed search sets FromActivity to "SearchImage", so after a retake through
 * CustomCamera and onActivityResult the next task uses this activity's own converted bitmap.
 */
package com.app.utvstars;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.app.utvstars.movies.MovieSearchActivity;
import com.app.utvstars.movies.MoviesActivity;
import com.app.utvstars.spotted.SpottedActivity;
import com.app.utvstars.videos.VideosActivity;
import com.app.utvstars.videos.VideosSearchActivity;
import com.app.utvstars.zutils.ImageDecoder;
import com.app.utvstars.zutils.OcutagParser;
import com.app.utvstars.zutils.Utils;
import com.talrebex.ocutaghelper.OcutagAPI;
import com.talrebex.ocutaghelper.OcutagResponse;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchImage extends Activity {

	/**
	 * Request code given to CustomCamera in callNewSnap; onActivityResult ignores results carrying
	 * any other code.
	 */
	private static final int CAMERA_REQUEST = 1888;
	private ImageView imageView;
	/**
	 * Text from the camera result, tried first as a file path and then as a content Uri.
	 */
	private String Pathimage;

	/**
	 * Rotated colour copy made by toGrayscale before the gray filter is applied; this is what the
	 * ImageView shows after a retake.
	 */
	private Bitmap rotatedBitmap;
	/**
	 * Grayscale image sent for matching once FromActivity has become "SearchImage", that is, after
	 * a failed search and a retake.
	 */
	private Bitmap grayScaleBitmap;
	private Bitmap sourceBitmap;
	ProgressDialog progressDialog;
	// -100 means no contest ticket was found in the match result
	public int WinTicket = -100;
	/**
	 * Email text typed into the contest dialog, URL-encoded and appended to url_built.
	 */
	String value = "";
	AlertDialog alertDialog;
	/**
	 * Entries parsed from the metadata response; replaced by each successful parse in
	 * doInBackground.
	 */
	List<OcutagParser.Link> OcutagResponseList = new ArrayList<OcutagParser.Link>();
	/**
	 * Static, so every instance of this class shares it and any class can read it; doInBackground
	 * resets it to null before building it from a new response.
	 */
	public static String url_built;
	/**
	 * ActivityName key of the screen that opened this one, used to pick both the source bitmap and
	 * the destination; doInBackground overwrites it with "SearchImage" on any failure.
	 */
	private String FromActivity;


	/**
	 * Shown by onPostExecute when the task returns "nodata"; any exception while building or
	 * showing the dialog is swallowed.
	 */
	public void callNewSnap() {
		try {

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					SearchImage.this);

			// set title
			alertDialogBuilder.setTitle("That did not work");
			alertDialogBuilder
					.setMessage(
							"Tap New Snap to submit a new image, or select Cancel to go back to the previous screen")
					.setCancelable(true)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Back or a tap outside the dialog closes this screen, the same as
							// Cancel.
							finish();
						}
					})

					.setPositiveButton("New Snap",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									dialog.dismiss();
									// The photo comes back through onActivityResult under
									// CAMERA_REQUEST, which starts a fresh SendImageTask.
									Intent intent = new Intent(
											SearchImage.this, CustomCamera.class);
									startActivityForResult(intent, CAMERA_REQUEST);
									

								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									dialog.dismiss();
									finish();

								}
							});

			// Kept in a field so onDestroy can dismiss it and it is not left showing over a
			// destroyed activity.
			alertDialog = alertDialogBuilder.create();
			
			alertDialog.show();

	} catch (Exception e) {
	}
	}

	/**
	 * Turns the CustomCamera result into a bitmap, converts it and searches again; a cancelled
	 * camera closes this screen.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == CAMERA_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				sourceBitmap = null;
				// The path arrives under the "CustomCameraResultKey" extra; an empty string skips
				// the file decode below.
				Pathimage = data.getExtras().getString("CustomCameraResultKey");
				if (Pathimage.length() >= 1) {
					sourceBitmap = BitmapFactory.decodeFile(Pathimage);

				}
				// If decoding as a file path yields nothing, the same text is tried as a content
				// Uri through MediaStore, then as the "data" bitmap extra.
				if (sourceBitmap == null && data != null) {

					Uri photopath = Uri.parse(Pathimage);

					ContentResolver cr = this.getContentResolver();

					if (photopath != null)
						try {
							sourceBitmap = MediaStore.Images.Media.getBitmap(
									cr, photopath);

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					if (sourceBitmap == null)
						sourceBitmap = (Bitmap) data.getExtras().get("data");

				}

				// Must run before the next line, because toGrayscale is what sets rotatedBitmap as
				// a side effect.
				grayScaleBitmap = toGrayscale(sourceBitmap);

				imageView.setImageBitmap(rotatedBitmap);
				 // Clears any ticket from an earlier result so onPostExecute does not open the
				 // contest dialog for this search unless a new ticket arrives.
				 WinTicket = -100;
				Log.v("onActivityResult() url_built", ""
						+ url_built);
				 // FromActivity is "SearchImage" at this point after a failed search, so the task
				 // picks up grayScaleBitmap from this instance.
				 new SendImageTask()
				 .execute();

			} else if (resultCode == Activity.RESULT_CANCELED) {
				Log.v("inside condition",
						"resultCode == RESULT_CANCELED");
				
				// No result is set, so a caller waiting on a result receives the default cancelled
				// code.
				finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_search_image);

		// One dialog is reused for every search: onPreExecute shows it, onPostExecute and onPause
		// dismiss it.
		progressDialog = new ProgressDialog(SearchImage.this);
		progressDialog.setCancelable(true);
		progressDialog.setMessage("Searching...");
		progressDialog.setCanceledOnTouchOutside(false);
		// Cancelling the progress dialog closes the screen. The running task still ends, but its
		// result is dropped since the screen is finishing.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				
			finish();
				
			}
		});
		imageView = (ImageView) this.findViewById(R.id.camera_pic);
		// The first key found in this order wins; if none is present FromActivity stays null and
		// the log and the task below would fail on it.
		Bundle bundle = getIntent().getExtras();
		// Each caller puts a string under its own ActivityName key; only whether it is present is
		// tested, never its value.
		if (bundle.getString(MainActivity.ActivityName) != null) {
			FromActivity = MainActivity.ActivityName;
			imageView.setImageBitmap(MainActivity.rotatedBitmap);
		} else if (bundle.getString(VideosActivity.ActivityName) != null) {
			FromActivity = VideosActivity.ActivityName;
			imageView.setImageBitmap(VideosActivity.rotatedBitmap);
		} else if (bundle.getString(MoviesActivity.ActivityName) != null) {
			FromActivity = MoviesActivity.ActivityName;
			imageView.setImageBitmap(MoviesActivity.rotatedBitmap);
		} else if (bundle.getString(SpottedActivity.ActivityName) != null) {
			FromActivity = SpottedActivity.ActivityName;
			imageView.setImageBitmap(SpottedActivity.rotatedBitmap);
		} else if (bundle.getString(VideosSearchActivity.ActivityName) != null) {
			FromActivity = VideosSearchActivity.ActivityName;
			imageView.setImageBitmap(VideosSearchActivity.rotatedBitmap);
		} else if (bundle.getString(MovieSearchActivity.ActivityName) != null) {
			FromActivity = MovieSearchActivity.ActivityName;
			imageView.setImageBitmap(MovieSearchActivity.rotatedBitmap);
		}
		else if (bundle.getString(SpottedJustinSearchActivity.ActivityName) != null) {
			FromActivity = SpottedJustinSearchActivity.ActivityName;
			imageView.setImageBitmap(SpottedJustinSearchActivity.rotatedBitmap);
		}
		else if (bundle.getString(JustinSearchActivity.ActivityName) != null) {
			FromActivity = JustinSearchActivity.ActivityName;
			imageView.setImageBitmap(JustinSearchActivity.rotatedBitmap);
		}
		
	
		Log.v("+FromActivity  before calling Ocutag server", FromActivity);
		// Runs at once on create, reading the caller's static grayScaleBitmap, so the caller must
		// have set it before starting this activity.
		new SendImageTask().execute();

	}
	
	@Override
	protected void onDestroy() {
		
		
		try {
			System.gc();

			// Both dialogs are dismissed here so neither stays attached to the window of a
			// finished activity.
			if (progressDialog != null)
				progressDialog.dismiss();
			if (alertDialog != null)
				alertDialog.dismiss();

		} catch (Exception e) {
		}
		super.onDestroy();
	  
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hiding the progress dialog here means a task that finishes after the user returns runs
		// onPostExecute with no dialog showing.
		if (progressDialog != null)
			progressDialog.dismiss();
		

	
	}

	/**
	 * Rotates the input 90 degrees clockwise and desaturates it to gray, also leaving the rotated
	 * colour copy in rotatedBitmap; the input must not be null.
	 */
	@SuppressLint("NewApi")
	private Bitmap toGrayscale(Bitmap bmpOriginal) {

		Matrix mt = new Matrix();

		// Width and height swap, so a 640 by 480 source gives a 480 by 640 result.
		mt.postRotate(90);

		Bitmap bmpGrayscale = Bitmap.createBitmap(bmpOriginal, 0, 0,
				bmpOriginal.getWidth(), bmpOriginal.getHeight(), mt, true);
		Paint paint = new Paint();
		Canvas c = new Canvas(bmpGrayscale);

		c.drawBitmap(bmpGrayscale, 0, 0, paint);
		// Copied before the gray filter is drawn, so rotatedBitmap keeps the original colours.
		rotatedBitmap = Bitmap.createBitmap(bmpGrayscale);
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 maps every pixel to its luminance, so redrawing through this filter turns
		// the image gray in place.
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		c.drawBitmap(bmpGrayscale, 0, 0, paint);
		return bmpGrayscale;
	}

	/**
	 * Runs the three Ocutag requests off the UI thread and returns the metadata text, or "nodata"
	 * when any step yields null; it reads and writes the outer activity's fields directly.
	 */
	public class SendImageTask extends AsyncTask<Void, Void, String> {

		// The Ocutag stand-in's own credentials (stubs/backend/ocutag/ocutag.json); a deployment
		// puts the ones Ocutag issued to it here.
		private static final String App_ID = "5428d99c5e76fa744656844be9199f8d435794bd";
		private static final String App_Shared_Sec = "8HrAN8yR0402WvvoCfRN/nkNUnXd+ICyiElcoJjjGJab3XGfhXW+SE1yAQ2TJ4";

		private static final String Dev_ID = "3e353c0704ed3a48ba20f40f37339d6dfa055cfc";
		private static final String Dev_Shared_Sec = "3PqRrsWpHdwgR9JnDdWw8WwcYcwEMVNgfphp3E0iSkY2Y2SFSN+H73GlPoXHBw";
		private static final String Host = "api.ocutag.com";

		/**
		 * Any failure along the chain sets FromActivity to "SearchImage" so the next search after
		 * a retake reads this activity's own bitmap.
		 */
		@SuppressLint("NewApi")
		@Override
		protected String doInBackground(Void... params) {
			Bitmap thumbnail = null;

			// Picks the bitmap the calling screen left in its static field; "SearchImage" selects
			// the one onActivityResult produced here.
			if (FromActivity.equalsIgnoreCase(MainActivity.ActivityName))
				thumbnail = MainActivity.grayScaleBitmap;
			else if (FromActivity.equalsIgnoreCase(SpottedActivity.ActivityName))
				thumbnail = SpottedActivity.grayScaleBitmap;
			else if (FromActivity.equalsIgnoreCase(VideosActivity.ActivityName))
				thumbnail = VideosActivity.grayScaleBitmap;
			else if (FromActivity.equalsIgnoreCase(MoviesActivity.ActivityName))
				thumbnail = MoviesActivity.grayScaleBitmap;
			else if (FromActivity
					.equalsIgnoreCase(SpottedJustinSearchActivity.ActivityName))
				thumbnail = SpottedJustinSearchActivity.grayScaleBitmap;
			else if (FromActivity
					.equalsIgnoreCase(VideosSearchActivity.ActivityName))
				thumbnail = VideosSearchActivity.grayScaleBitmap;
			else if (FromActivity
					.equalsIgnoreCase(MovieSearchActivity.ActivityName))
				thumbnail = MovieSearchActivity.grayScaleBitmap;
			else if (FromActivity
					.equalsIgnoreCase(JustinSearchActivity.ActivityName))
				thumbnail = JustinSearchActivity.grayScaleBitmap;
			else if (FromActivity
					.equalsIgnoreCase("SearchImage"))
				thumbnail = SearchImage.this.grayScaleBitmap;

			Log.v("size of snap sent to Ocutag ",
					"" + ImageDecoder.sizeOf(thumbnail));

			String CollectionName = null;
			String Label = null;

			String Links = null;

			try {
				// The collection name only decides whether to carry on; the match and metadata
				// calls below use the fixed store name "UTV".
				CollectionName = getCollection();
			} catch (Exception e3) {
				e3.printStackTrace();
			}

			if (CollectionName == null) {
				FromActivity = "SearchImage";
				Links = "nodata";
			} else {
				try {
					// A null label, from an empty response or a swallowed exception, ends the
					// search with "nodata".
					Label = SendingImageForMatch("UTV", thumbnail);

				} catch (Exception e) {
				}

				if (Label == null) {
					FromActivity = "SearchImage";
					Links = "nodata";
				} else {
					try {

						Links = RetrieveMetaData("UTV", Label);

					} catch (Exception e) {

					}

					if (Links != null) {
						Log.v("Links========>>>>>>>>", "" + Links);
						// The metadata text is fed to OcutagParser as bytes in the platform's
						// default charset.
						InputStream inputStream = new ByteArrayInputStream(
								Links.getBytes());
						OcutagResponseList = new OcutagParser()
								.parse(inputStream);
						Log.v("OcutagResponseList", ""
								+ OcutagResponseList.size());

						// Reset so links from an earlier search cannot leak into this one.
						url_built = null;

						// "custom 1"/"custom 2" carry result links, "custom 3"/"custom 4" a contest ticket
						for (int i = 0; i < OcutagResponseList.size(); i++) {
							Log.v("OcutagResponseList title", ""
									+ OcutagResponseList.get(i).title);
							Log.v("OcutagResponseList type", ""
									+ OcutagResponseList.get(i).type);
							Log.v("OcutagResponseList url", ""
									+ OcutagResponseList.get(i).url);

							// Link entries are joined with no separator and each new one goes in
							// front: entries with urls A then B give encoded(B) followed by
							// encoded(A).
							if (OcutagResponseList.get(i).type
									.equalsIgnoreCase("custom 1")
									|| OcutagResponseList.get(i).type
											.equalsIgnoreCase("custom 2")) {
								if (url_built != null) {

									url_built = Utils
											.encodeURIComponent(OcutagResponseList
													.get(i).url)
											+ url_built;
								} else {
									url_built = Utils
											.encodeURIComponent(OcutagResponseList
													.get(i).url);

								}
							} else if (OcutagResponseList.get(i).type
									.equalsIgnoreCase("custom 3")
									|| OcutagResponseList.get(i).type
											.equalsIgnoreCase("custom 4")) {

								// A "custom 3" entry sets 0 and "custom 4" sets 1; with several
								// ticket entries the last one parsed decides WinTicket, and each
								// appends its own parameter.
								if (OcutagResponseList.get(i).type
										.equalsIgnoreCase("custom 3")) {

									WinTicket = 0;

								} else {

									WinTicket = 1;

								}

								// A ticket entry appends "&WinTicket=0" ("custom 3") or
								// "&WinTicket=1" ("custom 4") to the link entries parsed before it.
								// Link entries after it are prepended, so the ticket stays last.
								url_built = (url_built == null ? "" : url_built) + "&WinTicket=" + WinTicket;
							}

						}

						Log.v("SendImageTask doInBackground()", ""
								+ url_built);
					} else {
						FromActivity = "SearchImage";
						Links = "nodata";
					}
				}

			}
			return Links;

		}

		/**
		 * Builds a fresh configured OcutagAPI client, lists collections and returns the first line
		 * of the response body, or the whole body when it holds no newline.
		 */
		public String getCollection() {
			OcutagAPI OcuTag = new OcutagAPI();
			OcuTag.setHost(Host);
			OcuTag.setDevIdentifier(Dev_ID);
			OcuTag.setDevSharedSecret(Dev_Shared_Sec);
			OcuTag.setAppIdentifier(App_ID);
			OcuTag.setAppSharedSecret(App_Shared_Sec);

			OcutagResponse rspObject = new OcutagResponse();

			try {
				rspObject = OcuTag.getCollections();
			} catch (InvalidKeyException e1) {
				e1.printStackTrace();
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (NullPointerException e1) {
				e1.printStackTrace();
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			// If the request threw, rspObject is still the empty response created above, so its
			// status code and headers are what get logged.
			Log.v("Code", Integer.toString(rspObject.getStatusCode()));
			Map<String, String> Headers = new HashMap<String, String>();
			Headers = rspObject.getHeaders();
			if (Headers == null) {

			} else {
				Iterator<Map.Entry<String, String>> itr = Headers
						.entrySet().iterator();
				while (itr.hasNext()) {
					Map.Entry<String, String> pair = itr
							.next();
					Log.v("TestApp", pair.getKey() + ":" + pair.getValue());
				}
			}
			String CollectionName = rspObject.getEntity();

			Log.v("+CollectionName", "CollectionName is null");

			// For example a body "UTV\nOther" gives "UTV".
			String arr[] = CollectionName.split("\n");
			return arr[0];
		}

		/**
		 * Runs on the UI thread with the text returned by doInBackground, either the metadata or
		 * "nodata".
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			progressDialog.dismiss();
			// The dialog is dismissed first so it is hidden even when the screen is finishing and
			// the result is dropped.
			if (isFinishing())
				return;
			if (result.equals("nodata")) {
				 callNewSnap();
			} else {

				// Any value other than the -100 default means a ticket entry was parsed, so the
				// user is asked for an email before moving on.
				if (WinTicket != -100)
					callContestNextActivity();
				else
					callNonContestActivity();

			}

		}

		/**
		 * Shows a dialog with an email field; both buttons route by FromActivity, but only Ok adds
		 * the email and the "ContestItem" extra.
		 */
		private void callContestNextActivity() {
			AlertDialog.Builder alert;
			final EditText input;
			alert = new AlertDialog.Builder(SearchImage.this);
			input = new EditText(SearchImage.this);
			alert.setTitle("Congrats!!!")
					.setMessage(
							"You may have won a contest!!! Please enter your Email-id ")
					.setView(input)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog1,
										int whichButton) {

									InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(input
											.getWindowToken(), 0);
									dialog1.dismiss();

									// An empty entry still appends "&Email=" with nothing after
									// it.
									value = input.getText().toString();

									url_built += "&Email="
											+ URLEncoder.encode(value);

									Log.v("url_built after encoding>>>>>>>>>>>>>>>>",
											url_built);

									Intent intent = null;

									Bundle bundle = new Bundle();
									// Top-level screens get a new search screen started with the
									// URL under "ImageSearch"; the search screens get the URL back
									// through setResult instead.
									if (FromActivity
											.equalsIgnoreCase(MainActivity.ActivityName)) {
										intent = new Intent(SearchImage.this,
												JustinSearchActivity.class);

										bundle.putString("FromActivity",
												MainActivity.ActivityName);
									} else if (FromActivity
											.equalsIgnoreCase(VideosActivity.ActivityName)) {

										intent = new Intent(SearchImage.this,
												VideosSearchActivity.class);
									} else if (FromActivity
											.equalsIgnoreCase(MoviesActivity.ActivityName)) {

										intent = new Intent(SearchImage.this,
												MovieSearchActivity.class);
									} else if (FromActivity
											.equalsIgnoreCase(SpottedActivity.ActivityName)) {

										intent = new Intent(
												SearchImage.this,
												SpottedJustinSearchActivity.class);
									} 
									else if (FromActivity
											.equalsIgnoreCase("SearchImage")) {

										intent = new Intent(SearchImage.this,
											    JustinSearchActivity.class);
								        bundle.putString("FromActivity", MainActivity.ActivityName);
									} 
									else if (FromActivity
											.equalsIgnoreCase(VideosSearchActivity.ActivityName)) {

										// Each search-screen caller gets its own result code (111,
										// 222, 555 or 707), so the screen that started this one
										// for a result can tell where it came from.
										Intent newIntent = new Intent();
										newIntent.putExtra("URL",
												url_built);
										newIntent.putExtra("ContestItem",
												"ContestItem");
										setResult(111, newIntent);
										finish();
										return;
									} else if (FromActivity
											.equalsIgnoreCase(MovieSearchActivity.ActivityName)) {

										Intent newIntent = new Intent();
										newIntent.putExtra("URL",
												url_built);
										newIntent.putExtra("ContestItem",
												"ContestItem");
										setResult(222, newIntent);
										finish();
										return;
									} else if (FromActivity
											.equalsIgnoreCase(SpottedJustinSearchActivity.ActivityName)) {

										Intent newIntent = new Intent();
										newIntent.putExtra("URL",
												url_built);
										newIntent.putExtra("ContestItem",
												"ContestItem");
										setResult(555, newIntent);
										finish();
										return;
									}

									else if (FromActivity
											.equalsIgnoreCase(JustinSearchActivity.ActivityName)) {

										Intent newIntent = new Intent();
										newIntent.putExtra("URL",
												url_built);
										newIntent.putExtra("ContestItem",
												"ContestItem");
										setResult(707, newIntent);
										finish();
										return;
									}
									// Reached only by the branches that built an intent; the
									// search-screen branches have already returned.
									bundle.putString("ImageSearch", url_built);
									bundle.putString("ContestItem",
											"ContestItem");

									intent.putExtras(bundle);

									startActivity(intent);
									finish();

								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog3,
										int whichButton) {

									InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(input
											.getWindowToken(), 0);
									dialog3.dismiss();
									Log.v("url_built after encoding>>>>>>>>>>>>>>>>",
											url_built);

									Intent intent = null;

									Bundle bundle = new Bundle();

									if (FromActivity
											.equalsIgnoreCase(MainActivity.ActivityName)) {
										intent = new Intent(SearchImage.this,
												JustinSearchActivity.class);

										bundle.putString("FromActivity",
												MainActivity.ActivityName);
									} else if (FromActivity
											.equalsIgnoreCase(VideosActivity.ActivityName)) {

										intent = new Intent(SearchImage.this,
												VideosSearchActivity.class);
									} else if (FromActivity
											.equalsIgnoreCase(MoviesActivity.ActivityName)) {

										intent = new Intent(SearchImage.this,
												MovieSearchActivity.class);
									} else if (FromActivity
											.equalsIgnoreCase(SpottedActivity.ActivityName)) {

										intent = new Intent(
												SearchImage.this,
												SpottedJustinSearchActivity.class);
									} else if (FromActivity
											.equalsIgnoreCase("SearchImage")) {

										intent = new Intent(SearchImage.this,
											    JustinSearchActivity.class);
								        bundle.putString("FromActivity", MainActivity.ActivityName);
									}

									else if (FromActivity
											.equalsIgnoreCase(VideosSearchActivity.ActivityName)) {

										Intent newIntent = new Intent();
										newIntent.putExtra("URL",
												url_built);
										setResult(111, newIntent);
										finish();
										return;
									} else if (FromActivity
											.equalsIgnoreCase(MovieSearchActivity.ActivityName)) {

										Intent newIntent = new Intent();
										newIntent.putExtra("URL",
												url_built);
										setResult(222, newIntent);
										finish();
										return;
									} else if (FromActivity
											.equalsIgnoreCase(SpottedJustinSearchActivity.ActivityName)) {

										Intent newIntent = new Intent();
										newIntent.putExtra("URL",
												url_built);
										setResult(555, newIntent);
										finish();
										return;
									}

									else if (FromActivity
											.equalsIgnoreCase(JustinSearchActivity.ActivityName)) {

										Intent newIntent = new Intent();
										newIntent.putExtra("URL",
												url_built);
										setResult(707, newIntent);
										finish();
										return;
									}
									// Unlike Ok, this path adds no "ContestItem" extra, so the
									// next screen sees a plain search.
									bundle.putString("ImageSearch", url_built);
									intent.putExtras(bundle);

									startActivity(intent);
									finish();

								}
							}).show();
		}

		/**
		 * Routes the same way as the contest dialog, but with no email and no "ContestItem" extra.
		 */
		private void callNonContestActivity() {
			Intent intent = null;

			Bundle bundle = new Bundle();
			Log.v("url_built after encoding>>>>>>>>>>>>>>>>", "" + url_built);
			if (FromActivity.equalsIgnoreCase(MainActivity.ActivityName)) {
				intent = new Intent(SearchImage.this,
						JustinSearchActivity.class);

				bundle.putString("FromActivity", MainActivity.ActivityName);
			} else if (FromActivity.equalsIgnoreCase(VideosActivity.ActivityName)) {

				intent = new Intent(SearchImage.this,
						VideosSearchActivity.class);
			} else if (FromActivity.equalsIgnoreCase(MoviesActivity.ActivityName)) {

				intent = new Intent(SearchImage.this,
						MovieSearchActivity.class);
			} else if (FromActivity.equalsIgnoreCase(SpottedActivity.ActivityName)) {

				intent = new Intent(SearchImage.this,
						SpottedJustinSearchActivity.class);
			} else if (FromActivity
					.equalsIgnoreCase("SearchImage")) {

				intent = new Intent(SearchImage.this,
					    JustinSearchActivity.class);
		        bundle.putString("FromActivity", MainActivity.ActivityName);
			}else if (FromActivity
					.equalsIgnoreCase(VideosSearchActivity.ActivityName)) {

				// Hands url_built back to the search screen that opened this one and closes,
				// instead of starting another copy of that screen.
				Intent newIntent = new Intent();
				newIntent.putExtra("URL", url_built);

				setResult(111, newIntent);
				finish();
				return;
			} else if (FromActivity
					.equalsIgnoreCase(MovieSearchActivity.ActivityName)) {

				Intent newIntent = new Intent();
				newIntent.putExtra("URL", url_built);

				setResult(222, newIntent);
				finish();
				return;
			} else if (FromActivity
					.equalsIgnoreCase(SpottedJustinSearchActivity.ActivityName)) {

				Intent newIntent = new Intent();
				newIntent.putExtra("URL", url_built);

				setResult(555, newIntent);
				finish();
				return;
			}

			else if (FromActivity
					.equalsIgnoreCase(JustinSearchActivity.ActivityName)) {

				Intent newIntent = new Intent();
				newIntent.putExtra("URL", url_built);

				setResult(707, newIntent);
				finish();
				return;
			}
			// For top-level callers the results screen reads the URL from the "ImageSearch" extra.
			bundle.putString("ImageSearch", url_built);

			intent.putExtras(bundle);

			startActivity(intent);
			finish();

		}

		/**
		 * Runs on the UI thread before doInBackground, so the dialog is visible during all three
		 * network calls.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog.show();

		}

		/**
		 * Asks for the metadata stored under the given label in the given store and returns the
		 * raw response body, which may be null when the call failed.
		 */
		public String RetrieveMetaData(String StoreName, String Label) {
			OcutagAPI OcuTag = new OcutagAPI();
			OcuTag.setHost(Host);
			OcuTag.setDevIdentifier(Dev_ID);
			OcuTag.setDevSharedSecret(Dev_Shared_Sec);
			OcuTag.setAppIdentifier(App_ID);
			OcuTag.setAppSharedSecret(App_Shared_Sec);

			OcutagResponse rspObject = new OcutagResponse();
			try {
				// The label is sent as bytes in the platform's default charset.
				rspObject = OcuTag.retriveMetaData(StoreName, Label.getBytes());
			}

			catch (InvalidKeyException e1) {
				e1.printStackTrace();
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (NullPointerException e1) {
				e1.printStackTrace();
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			Log.v("Code", Integer.toString(rspObject.getStatusCode()));
			Map<String, String> Headers = new HashMap<String, String>();
			Headers = rspObject.getHeaders();
			if (Headers == null) {

			} else {
				Iterator<Map.Entry<String, String>> itr = Headers
						.entrySet().iterator();
				while (itr.hasNext()) {
					Map.Entry<String, String> pair = itr
							.next();
					Log.v("TestApp", pair.getKey() + ":" + pair.getValue());
				}

			}
			String Links = null;
			Links = rspObject.getEntity();

			return Links;

		}

		/**
		 * Uploads the bitmap to the named collection and returns the response body as the matched
		 * label; exceptions are logged and the empty response's body is returned instead.
		 */
		public String SendingImageForMatch(String CollectionName,
				Bitmap thumbnail) {
			OcutagAPI OcuTag = new OcutagAPI();
			OcuTag.setHost(Host);
			OcuTag.setDevIdentifier(Dev_ID);
			OcuTag.setDevSharedSecret(Dev_Shared_Sec);
			OcuTag.setAppIdentifier(App_ID);
			OcuTag.setAppSharedSecret(App_Shared_Sec);

			OcutagResponse rspObject = new OcutagResponse();
			try {
				rspObject = OcuTag.sendImageForMatch(CollectionName, thumbnail);
			}

			catch (InvalidKeyException e1) {
				e1.printStackTrace();
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (NullPointerException e1) {
				e1.printStackTrace();
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			Log.v("Code", Integer.toString(rspObject.getStatusCode()));
			Map<String, String> Headers = new HashMap<String, String>();
			Headers = rspObject.getHeaders();
			if (Headers == null) {

			} else {
				Iterator<Map.Entry<String, String>> itr = Headers
						.entrySet().iterator();
				while (itr.hasNext()) {
					Map.Entry<String, String> pair = itr
							.next();
					Log.v("TestApp", pair.getKey() + ":" + pair.getValue());
				}

			}
			String Label = null;
			Label = rspObject.getEntity();

			return Label;

		}
	}

}
