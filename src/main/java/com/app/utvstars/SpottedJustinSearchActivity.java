/*
 * Runs a search for spotted items, by typed text or by a camera photo, and shows the paged results
 * in a list. A text query comes from the keyboard search action or a "TextSearch" extra. A photo
 * goes from CustomCamera through toGrayscale to SearchImage, whose result code 555 returns the
 * query. When isContentRefreshable is set, onResume calls refreshWithNewTextResults, which builds
 * the page 1 URL from Utils.AppendUrl and starts JustinSearchSpottedTask; EndlessScrollListener
 * then asks for later pages. Every page is appended to the static spotted_justin_search_datalist,
 * which the adapter reads directly.
 */
package com.app.utvstars;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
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
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.utvstars.spotted.SpottedActivity;
import com.app.utvstars.spotted.ViewPagerActivity;
import com.app.utvstars.zutils.DatabaseHelper;
import com.app.utvstars.zutils.ImageDecoder;
import com.app.utvstars.zutils.JSONParser;
import com.app.utvstars.zutils.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpottedJustinSearchActivity extends Activity {

	/**
	 * Request code used when starting SearchImage; a query is accepted from it only when the
	 * result code is 555.
	 */
	private static final int SearchImageResult = 444;
	private String urlToService;
	ProgressDialog dialog;
	ListView spotted_justin_search_listview;
	/**
	 * Static, so they outlive this instance; toGrayscale sets both just before SearchImage is
	 * started.
	 */
	static Bitmap rotatedBitmap, grayScaleBitmap;
	private Bitmap sourceBitmap;
	public int currentPage;
	private boolean isFirstTime;
	/**
	 * Shared result list: tasks append to it, the adapter reads it by position, and each new
	 * search clears it.
	 */
	public static List<SpottedActivity.SpottedItem> spotted_justin_search_datalist;
	public static String ActivityName = "SpottedJustinSearchActivity";
	public static boolean isImageSearch = false;
	/**
	 * Set when a new search is ready; onResume consumes it, so a plain return to this screen does
	 * not reload.
	 */
	public static boolean isContentRefreshable;
	LinearLayout contentLayout, nocontentLayout;
	RelativeLayout spottedSearchIconLayout, spottedTitleLayout,
			imageSearchButton;
	TextView resultsTitle;
	EditText editText;
	Button editTextClose;
	/**
	 * Filled by the task from the "Contest" object and read later by the contest row's email
	 * click.
	 */
	Utils.Contest spottedSearchContest = new Utils.Contest();
	private boolean isContestItemAvailable = false;
	Bundle bundle;
	/**
	 * Taken from the first character after "&WinTicket=" in the query; it picks the wording of the
	 * contest row.
	 */
	public boolean winTicket;
	/**
	 * Photo path returned by CustomCamera; toGrayscale decodes it again at display size.
	 */
	private String Pathimage;

	/**
	 * Created once in onCreate and shown by each task's onPreExecute. Back cancels it and finishes
	 * the activity, while touches outside it are ignored.
	 */
	private void initiateDialog() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("Loading...");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Handles two returns: the query from SearchImage, and the photo from CustomCamera, which
		// then leads on to SearchImage.
		if (requestCode == SearchImageResult) {
			// Any other result code leaves the previous query and results in place.
			if (resultCode == 555) {

				Utils.AppendUrl = data.getStringExtra("URL");
				Utils.enableImageSearchFlag();
				// onActivityResult runs before onResume, so the new query is searched as soon as
				// this screen resumes.
				isContentRefreshable = true;
				// call new image search url
				isContestItemAvailable = false;
				// The contest row is only built when SearchImage sends a "ContestItem" extra.
				if (data.getStringExtra("ContestItem") != null)
					isContestItemAvailable = true;

				if (isContestItemAvailable) {

					String tokenValue = null;
					try {
						// Example: "q1&WinTicket=1abc" splits into ["q1", "1abc"], giving "1abc".
						// If the marker is missing, index 1 throws and tokenValue stays null.
						tokenValue = Utils.AppendUrl.split("&WinTicket=")[1];
					} catch (Exception e) {
					}

					try {
						// Only the first character counts: '1' sets true and '0' sets false. Any
						// other character leaves winTicket as it was, and a null or empty token
						// throws and is only logged.
						if (tokenValue.charAt(0) == '1')
							winTicket = true;
						else if (tokenValue.charAt(0) == '0')
							winTicket = false;
					} catch (Exception ex) {
						Log.e("inside class " + getClass().getSimpleName()
								+ " method "
								+ new Exception().getStackTrace()[0], " Exception message"
								+ String.valueOf(ex.getClass()));
					}

				}
			}
		} else if (requestCode == MainActivity.CAMERA_REQUEST
				&& resultCode == Activity.RESULT_OK) {

			// Marks the screen for a reload once the image search comes back.
			isContentRefreshable = true;
			sourceBitmap = null;
			Pathimage = data.getExtras().getString(
					"CustomCameraResultKey");

			// An empty path skips the file decode and goes straight to the fallbacks below.
			if (Pathimage.length() >= 1)
				sourceBitmap = BitmapFactory.decodeFile(Pathimage);

			// Fallbacks in order: read the path as a Uri through MediaStore, then take the bitmap
			// in the "data" extra. Read errors are swallowed so that the next fallback gets its
			// turn.
			if (sourceBitmap == null && data != null) {
				Uri photopath = Uri.parse(Pathimage);
				ContentResolver cr = getContentResolver();
				if (photopath != null) {
					try {
						sourceBitmap = MediaStore.Images.Media.getBitmap(cr, photopath);
					} catch (FileNotFoundException e) {
					} catch (IOException e) {
					}
				}

				if (sourceBitmap == null)
					sourceBitmap = (Bitmap) data.getExtras().get("data");
			}

			// Both static bitmaps must be ready before SearchImage starts.
			grayScaleBitmap = toGrayscale(sourceBitmap);
			Intent searchImage = new Intent(
					SpottedJustinSearchActivity.this,
					SearchImage.class);
			Bundle bundle = new Bundle();
			// Key and value are both "SpottedJustinSearchActivity".
			bundle.putString("" + ActivityName, ActivityName);
			
			searchImage.putExtras(bundle);
			startActivityForResult(searchImage, SearchImageResult);	
			}
					
		}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spotted_just4u_search);

		contentLayout = (LinearLayout) findViewById(R.id.spotted_just4u_items);
		nocontentLayout = (LinearLayout) findViewById(R.id.spotted_just4u_no_item);
		spottedSearchIconLayout = (RelativeLayout) findViewById(R.id.searchRootLayout);
		spottedTitleLayout = (RelativeLayout) findViewById(R.id.spotted_just4u_serach_top_title_layout);
		imageSearchButton = (RelativeLayout) findViewById(R.id.snapSearchLayout);
		spotted_justin_search_datalist = new ArrayList<SpottedActivity.SpottedItem>();
		resultsTitle = (TextView) findViewById(R.id.spotted_results_title);

		/*
		 * Initialize search stuff
		 */
		editText = (EditText) findViewById(R.id.editText_search);
		editTextClose = (Button) findViewById(R.id.editTextClose_btn);
		initiateDialog();

		// Reload flag
		isContentRefreshable = true;

		// get the url to search
		Intent intent = getIntent();

		// Cleared so that only this launch's extras can set the query.
		Utils.AppendUrl = null;
		bundle = intent.getExtras();
		urlToService = null;

		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			// Only the keyboard's search action starts a search. Returning false for other actions
			// leaves them to the default handling.
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					// The one-argument encode uses the platform default charset; for example, "red
					// carpet" becomes "red+carpet".
					Utils.AppendUrl = URLEncoder.encode(editText.getText()
							.toString());
					// A typed query always switches the search back to text mode.
					Utils.disableImageSearchFlag();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

					urlToService = "http://api.example/apps/V2/imageSearch.php?RequestType=TextSearch&SrcString="
							+ Utils.AppendUrl
							+ "&page=1&DeviceType=android&SortBy=4";

					// A new text search restarts at page 1 with an empty list, which the list is
					// told of, so the first result rebinds the adapter and scroll listener. A new
					// listener waits for that result meanwhile.
					isFirstTime = true;
					currentPage = 1;
					spotted_justin_search_datalist.clear();
					if (spotted_justin_search_listview.getAdapter() != null)
						((BaseAdapter) spotted_justin_search_listview.getAdapter()).notifyDataSetChanged();
					spotted_justin_search_listview.setOnScrollListener(new EndlessScrollListener());
					new JustinSearchSpottedTask().execute(urlToService);
					handled = true;
				}
				return handled;
			}
		});

		editTextClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only empties the field; the shown results stay until the next search.
				editText.setText("");
			}
		});

		imageSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The photo comes back in onActivityResult under MainActivity.CAMERA_REQUEST.
				editText.setText("");

				Intent intent = new Intent(SpottedJustinSearchActivity.this,
						CustomCamera.class);
				startActivityForResult(intent, MainActivity.CAMERA_REQUEST);

			}
		});

		// When opened from MainActivity, the title bar and search bar are hidden, leaving only the
		// results.
		if (bundle.getString("FromActivity") != null
				&& bundle.getString("FromActivity").equalsIgnoreCase(
						MainActivity.ActivityName)) {
			spottedTitleLayout.setVisibility(View.GONE);
			findViewById(R.id.searchLayout).setVisibility(View.GONE);
		}

		if (bundle.getString("TextSearch") != null) {

			// This value goes into the URL as given, with no encoding here.
			Utils.AppendUrl = bundle.getString("TextSearch");
			Utils.disableImageSearchFlag();

		}
		Log.v("inside onCreate() of ==========>>>>>>>>>>", ""
				+ getClass().getSimpleName());
		// An image query from the launch extras is handled like the one returned by SearchImage,
		// including the same WinTicket parsing.
		if (bundle.getString("ImageSearch") != null) {
			Utils.AppendUrl = bundle.getString("ImageSearch");
			if (bundle.getString("ContestItem") != null)
				isContestItemAvailable = true;

			if (isContestItemAvailable) {

				String tokenValue = null;
				try {
					tokenValue = Utils.AppendUrl.split("&WinTicket=")[1];
				} catch (Exception e) {
				}

				try {
					if (tokenValue.charAt(0) == '1')
						winTicket = true;
					else if (tokenValue.charAt(0) == '0')
						winTicket = false;
				} catch (Exception ex) {
					Log.e("inside class " + getClass().getSimpleName()
							+ " method " + new Exception().getStackTrace()[0],
							" Exception message"
									+ String.valueOf(ex.getClass()));
				}

			}
			Utils.enableImageSearchFlag();

		}
		
		// Looked up last; the listeners above only use it later, and onResume is the first to use
		// it.
		spotted_justin_search_listview = (ListView) findViewById(R.id.justin_spotted_search_listview);

	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v("inside onPause() of ==========>>>>>>>>>>", ""
				+ getClass().getSimpleName());
		// Dismissed on pause so that the dialog is not left showing over a window that is going
		// away.
		if (dialog != null)
			dialog.dismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before searching, so each pending search runs once.
		if (isContentRefreshable) {
			isContentRefreshable = false;
			refreshWithNewTextResults();

		}
	}
	/**
	 * Builds the page 1 URL for an image or a text search and starts the first task. It is called
	 * from onResume and can also be called directly.
	 */
	public void refreshWithNewTextResults(){
		Log.v("inside onResume() of ==========>>>>>>>>>>", ""
				+ getClass().getSimpleName());

		// Cleared here as well, so that a direct call does not cause a second reload on the next
		// resume.
		isContentRefreshable = false;


		// Only RequestType differs between the two URLs. Both use SortBy=4 and start at page=1.
		if (isImageSearch)
			urlToService = "http://api.example/apps/V2/imageSearch.php?RequestType=ImageSearch&SrcString="
					+ Utils.AppendUrl
					+ "&page=1&DeviceType=android&SortBy=4";
		else
			urlToService = "http://api.example/apps/V2/imageSearch.php?RequestType=TextSearch&SrcString="
					+ Utils.AppendUrl
					+ "&page=1&DeviceType=android&SortBy=4";


		// Starting a new search resets paging and empties the shared list, which the list is told
		// of, so the first page can rebind the adapter. A new listener waits for that page meanwhile.
		isFirstTime = true;
		currentPage = 1;
		spotted_justin_search_datalist.clear();
		if (spotted_justin_search_listview.getAdapter() != null)
			((BaseAdapter) spotted_justin_search_listview.getAdapter()).notifyDataSetChanged();
		spotted_justin_search_listview.setOnScrollListener(new EndlessScrollListener());

		new JustinSearchSpottedTask().execute(urlToService);
	}

	/**
	 * The image is decoded again from Pathimage, scaled to the display size, and turned 90
	 * degrees; when the path gives no image, the passed bitmap is turned instead. A colour copy
	 * goes into rotatedBitmap, and the grayscale version is returned.
	 */
	@SuppressLint("NewApi")
	private Bitmap toGrayscale(Bitmap bmpOriginal) {

		// The display size bounds the decode, so a full camera image is not loaded at full
		// resolution.
		Display display = getWindowManager().getDefaultDisplay();
		int width_ = display.getWidth();
		int height_ = display.getHeight();

		Log.v("Pathimage in toGrayscale()======>>>>>>>>>>", "" + Pathimage);

		Bitmap bitmap = ImageDecoder.loadBitmap(Pathimage, width_, height_);
		// Falls back to the passed bitmap when the path yields nothing.
		if (bitmap == null)
			bitmap = bmpOriginal;
		Matrix mt = new Matrix();
		// Every image is turned 90 degrees, whatever its orientation.
		mt.postRotate(90);
		Bitmap bmpGrayscale = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), mt, true);

		bmpGrayscale.setHasAlpha(false);
		Paint paint = new Paint();

		Canvas c = new Canvas(bmpGrayscale);
		// Drawn without a filter, so the pixels do not change yet.
		c.drawBitmap(bmpGrayscale, 0, 0, paint);
		// The colour copy is taken before the filter is applied, so rotatedBitmap keeps its
		// colour.
		rotatedBitmap = Bitmap.createBitmap(bmpGrayscale);
		rotatedBitmap.setHasAlpha(false);

		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 maps each pixel to gray; redrawing the bitmap onto its own canvas turns it
		// gray in place.
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		c.drawBitmap(bmpGrayscale, 0, 0, paint);
		return bmpGrayscale;
	}

	/**
	 * Each run fetches one page into its own pageList, which onPostExecute appends to the static
	 * spotted_justin_search_datalist on the UI thread. The first run of a search binds the
	 * adapter; later runs only refresh it.
	 */
	public class JustinSearchSpottedTask extends AsyncTask<String, Void, Void> {
		/**
		 * Each task makes its own adapter, but only the first task of a search sets its adapter on
		 * the list. All of them read the same shared list.
		 */
		SpottedJustinSearchAdapter adapter = new SpottedJustinSearchAdapter();
		/**
		 * The background thread only fills this private list, so the shared list is changed only
		 * on the UI thread.
		 */
		List<SpottedActivity.SpottedItem> pageList = new ArrayList<SpottedActivity.SpottedItem>();

		@Override
		protected Void doInBackground(String... params) {

			JSONObject jsonObject = JSONParser.getJSONParserInstance()
					.getJSONFromUrl(params[0]);
			Log.v("jsonObject ===========>>>>>>>>", "" + jsonObject);
			JSONArray jsonArray = null;

			// The "Contest" object is only read when the query came with a "ContestItem" extra.
			if (isContestItemAvailable) {
				JSONObject contestJsonObject = null;
				try {
					contestJsonObject = jsonObject.getJSONObject("Contest");
				} catch (Exception ex) {
				}

				// An empty shared list means this is the first page, so the contest row is added
				// at most once per search.
				if (contestJsonObject != null
						&& spotted_justin_search_datalist.size() == 0) {

					try {
						spottedSearchContest.Type = contestJsonObject
								.getString("Type");
						final SpottedActivity.SpottedItem tempspottedItem = new SpottedActivity.SpottedItem();
						tempspottedItem.type = "Contest";
						spottedSearchContest.Token = contestJsonObject
								.getString("Token");
						spottedSearchContest.WinTicket = contestJsonObject
								.getString("WinTicket");
						spottedSearchContest.Email = contestJsonObject
								.getString("Email");
						Log.v("Email value while parsing",
								"" + spottedSearchContest.Email);

						// The winTicket value parsed earlier picks one of two messages, and both
						// contain the token and email.
						if (winTicket)
							tempspottedItem.Title = "You are eligible for the free ticket. Please email this token "
									+ spottedSearchContest.Token
									+ " to "
									+ spottedSearchContest.Email;
						else
							tempspottedItem.Title = "Email this token "
									+ spottedSearchContest.Token
									+ " to "
									+ spottedSearchContest.Email
									+ " to participate in the contest";

						// The contest row comes first in the page.
						pageList.add(tempspottedItem);

					} catch (Exception ex) {
						Log.e("inside class " + getClass().getSimpleName()
								+ " method "
								+ new Exception().getStackTrace()[0], " Exception message"
								+ String.valueOf(ex.getClass()));
					}
					// Marked as shown even when parsing the contest fields fails.
					spottedSearchContest.isShown = true;
				}
			}
			try {
				Log.v("inside try block of ", "jsonObject.getJSONArray(\"JustIn\")");
				jsonArray = jsonObject.getJSONArray("JustIn");
			} catch (Exception ex) {
				Log.v("inside catch block of ", "jsonObject.getJSONArray(\"JustIn\")");
				// A failed or empty later page keeps the rows already shown; only an empty list
				// switches to the no-content view.
				if (spotted_justin_search_datalist.size() == 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							contentLayout.setVisibility(View.INVISIBLE);
							nocontentLayout.setVisibility(View.VISIBLE);
						}
					});
				}
			}
			if (jsonArray != null) {
				Log.v("inside  block of ", "jsonArray != null");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						contentLayout.setVisibility(View.VISIBLE);
						nocontentLayout.setVisibility(View.INVISIBLE);

					}
				});
				
				// A bad item is logged and skipped, and the rest of the page is still read.
				for (int i = 0; i < jsonArray.length(); i++) {
					Log.v("inside for loop iteration "+i, "for (int i = 0; i < jsonArray.length(); i++) {");
					SpottedActivity.SpottedItem tempItem = new SpottedActivity.SpottedItem();

					try {
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						tempItem.Title = jsonObject2.getString("Title");
						tempItem.type = "TweetPic";
						tempItem.URL = jsonObject2.getString("URL");
						tempItem.Description = jsonObject2
								.getString("Description");

						tempItem.Id = jsonObject2.getString("Id");

						// A non-zero row id means the item is already a favourite. The id is kept
						// in _id so it can be removed later. An Id that is not numeric throws, and
						// the item is skipped.
						if (tempItem.Id != null)
							tempItem.isFavourite = (tempItem._id = DatabaseHelper.getInstance(SpottedJustinSearchActivity.this).getFavouriteRowId("TweetPic", Integer.parseInt(tempItem.Id))) != 0;

						tempItem.DateTime = jsonObject2.getString("DateTime");
						Log.e("Spotted Item adding Iteration =========>>>>>>>>>"+ i ," "+tempItem.Description);
						pageList.add(tempItem);

					} catch (Exception ex) {
						Log.e("inside class " + getClass().getSimpleName()
								+ " method "
								+ new Exception().getStackTrace()[0], " Exception message"
								+ String.valueOf(ex.getClass()));
					}
				}

			} else {
				
				if (spotted_justin_search_datalist.size() == 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.v("||||||||||||||||||||||||||||||"+ getClass().getSimpleName(), "spotted_justin_search_datalist.size() == 0");
							contentLayout.setVisibility(View.INVISIBLE);
							nocontentLayout.setVisibility(View.VISIBLE);
						}
					});
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Appended before the title is set, so the count includes this page and any contest
			// row.
			spotted_justin_search_datalist.addAll(pageList);
			dialog.dismiss();
			resultsTitle.setText("Results("
					+ spotted_justin_search_datalist.size() + ")");
			// isFirstTime is set by each new search, so the list gets a fresh adapter and scroll
			// listener then. Later pages only notify the adapter that is already set.
			if (isFirstTime) {
				spotted_justin_search_listview.setAdapter(adapter);
				isFirstTime = false;
				adapter.notifyDataSetChanged();
				// Adding scroll listener
				spotted_justin_search_listview
						.setOnScrollListener(new EndlessScrollListener());
			} else {
				((BaseAdapter) spotted_justin_search_listview.getAdapter()).notifyDataSetChanged();
				// Keeps the first visible row at the top after the list grows.
				spotted_justin_search_listview.setSelectionFromTop(
						spotted_justin_search_listview
								.getFirstVisiblePosition(), 0);
			}
		}

		@Override
		protected void onPreExecute() {
			dialog.show();
		}
	}

	/**
	 * Asks for the next page when the last row comes into view. It waits for the row count to grow
	 * before it will ask again.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener {

		/**
		 * With 0, a page is requested only when the last row is visible. Example: total 20,
		 * visible 5, first 15 gives 20 - 5 = 15 <= 15, so the next page is requested.
		 */
		private int visibleThreshold = 0;
		// The total number of items in the dataset after the last load
		private int previousTotal = 0;
		// True if we are still waiting for the last set of data to load.
		private boolean loading = true;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			if (loading) {
				// Only growth counts as loaded. An empty page leaves loading true, so paging stops
				// for this listener.
				if (totalItemCount > previousTotal) {
					// The list has now loaded
					loading = false;
					previousTotal = totalItemCount;
				}
			}

			// Near the end of the list: request the next page
			if (!loading
					&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

				// Shared with the searches, which reset it to 1; here it only goes up.
				currentPage++;

				if (isImageSearch)
					urlToService = "http://api.example/apps/V2/imageSearch.php?RequestType=ImageSearch&SrcString="
							+ Utils.AppendUrl
							+ "&page="
							+ currentPage
							+ "&DeviceType=android&SortBy=4";
				else
					urlToService = "http://api.example/apps/V2/imageSearch.php?RequestType=TextSearch&SrcString="
							+ Utils.AppendUrl
							+ "&page="
							+ currentPage
							+ "&DeviceType=android&SortBy=4";

				new JustinSearchSpottedTask().execute(urlToService);
				// Set after the request starts, so further scroll events wait for its rows.
				loading = true;
			}

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}

	/**
	 * Reads the shared list directly, so appending to it and calling notifyDataSetChanged is
	 * enough to show new rows.
	 */
	public class SpottedJustinSearchAdapter extends BaseAdapter implements
			ListAdapter {

		private static final int SpecialItem = 1;
		private static final int NormalItem = 0;
		private final LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		@Override
		public int getCount() {
			return spotted_justin_search_datalist.size();
		}

		@Override
		public Object getItem(int position) {
			return spotted_justin_search_datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// "TweetPic" rows use the normal layout and "Contest" rows use the special one; any
			// other type gives -1.
			String type = spotted_justin_search_datalist.get(position).type;
			return (type.equalsIgnoreCase("TweetPic")) ? NormalItem : (type
					.equalsIgnoreCase("Contest")) ? SpecialItem : -1;

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final int tempPosition = position;
			ViewHolder holder = null ;
			int type = getItemViewType(position);

			// A new view is inflated for its row type, and the holder caches its child views.
			// Contest rows fill only title.
			if (convertView == null) {
				holder = new ViewHolder();
				switch (type) {
				case SpecialItem:
					convertView = mInflater.inflate(R.layout.contest_item, null);
					holder.title = (TextView) convertView
							.findViewById(R.id.special_item_text);
					break;

				case NormalItem:
					convertView = mInflater.inflate(
							R.layout.tweet_pic_layout,
							null);
					holder.title = (TextView) convertView
							.findViewById(R.id.tweet_pic_title);

					holder.description = (TextView) convertView
							.findViewById(R.id.twitter_pic_description);
					holder.date_time_text = (TextView) convertView
							.findViewById(R.id.data_pic_text);
					holder.spotted_pic = (ImageView) convertView
							.findViewById(R.id.tweetpic_image);
					holder.fav_ImageView = (ImageView) convertView
							.findViewById(R.id.tweet_pic_addFav);

					break;

				default:
				}
				// Attach the view holder to the views
				convertView.setTag(holder);
			} else {
				// Recycled view: reuse its holder
				holder = (ViewHolder) convertView.getTag();
			}

			// A contest row starts an email with the token as the text, addressed to the contest
			// email.
			if (type == SpecialItem) {
				holder.title.setText(spotted_justin_search_datalist
						.get(position).Title);
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent email = new Intent(Intent.ACTION_SEND);
						email.putExtra(Intent.EXTRA_EMAIL,
								new String[] { spottedSearchContest.Email });
						Log.v("Email value while emailing",
								"" + spottedSearchContest.Email);
						email.putExtra(Intent.EXTRA_SUBJECT, "Token");
						email.putExtra(Intent.EXTRA_TEXT,
								spottedSearchContest.Token);

						email.setType("plain/text");

						startActivity(email);
					}
				});
			} else

			{

				holder.title
						.setText(spotted_justin_search_datalist.get(position).Title);
				holder.description
						.setText(spotted_justin_search_datalist.get(position).Description);
				// A DateTime that Utils.changeDataFormat cannot handle is logged, and the rest of
				// the row still shows.
				try {
					holder.date_time_text.setText(Utils
							.changeDataFormat(spotted_justin_search_datalist
									.get(position).DateTime));
				} catch (Exception ex) {
					Log.e("inside class " + getClass().getSimpleName()
							+ " method " + new Exception().getStackTrace()[0],
							" Exception message" + String.valueOf(ex.getClass()));
				}
				// The star reflects isFavourite as stored in the list, so recycled views show the
				// right state.
				if (spotted_justin_search_datalist.get(position).isFavourite)
					holder.fav_ImageView.setImageResource(R.drawable.fav_added);
				else
					holder.fav_ImageView.setImageResource(R.drawable.fav_add);
				// Final copy so the click listener can update this row's star.
				final ViewHolder holder1=holder;
				holder.fav_ImageView
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Removing a favourite uses the _id stored when it was added or
								// looked up when the list loaded.
								// Adding one stores the row id returned by addSpottedItem, cast to
								// int.
								if (spotted_justin_search_datalist.get(
										tempPosition).isFavourite) {
									spotted_justin_search_datalist.get(
											tempPosition).isFavourite = false;
									DatabaseHelper
											.getInstance(
													SpottedJustinSearchActivity.this)
											.deleteSpottedItem(
													spotted_justin_search_datalist
															.get(tempPosition)._id);
									holder1.fav_ImageView
											.setImageResource(R.drawable.fav_add);

								} else {
									spotted_justin_search_datalist.get(
											tempPosition).isFavourite = true;
									spotted_justin_search_datalist
											.get(tempPosition)._id = (int) DatabaseHelper
											.getInstance(
													SpottedJustinSearchActivity.this)
											.addSpottedItem(
													spotted_justin_search_datalist
															.get(tempPosition));
									holder1.fav_ImageView
											.setImageResource(R.drawable.fav_added);

								}
							}
						});

				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SpottedJustinSearchActivity.this,
								ViewPagerActivity.class);
						Bundle bundle = new Bundle();
						// The row position is passed as a string; it indexes the shared list.
						bundle.putString("SpottedJustinSearch",""+position);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				// The picture is loaded through the application's shared image loader and options.
				UTVStarsApplication
						.getImageLoader_MainActivity()
						.displayImage(spotted_justin_search_datalist.get(position).URL, holder.spotted_pic, UTVStarsApplication.options, null);
			}
			return convertView;
		}
	}
	
	/**
	 * Caches a row's child views. For contest rows only title is set and the other fields stay
	 * null.
	 */
	private static class ViewHolder {
		public TextView title;
		public TextView description;
		public TextView date_time_text;
		public ImageView spotted_pic;
		public ImageView fav_ImageView;
	}
}
