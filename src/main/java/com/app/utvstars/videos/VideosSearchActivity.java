/*
 * Runs video search by typed text or by a camera picture, and shows the results page by page in a
 * list that grows as the user scrolls. Every search goes through `Utils.AppendUrl`, which is
 * filled from the launch extras, the search box or the `SearchImage` result, and is then put into
 * a request URL. `VideosSearchTask` fetches one page in the background and returns its rows. Its
 * `onPostExecute` appends them to `videosItemsList`, which `NewVideosSearchAdapter` reads
 * directly. `EndlessScrollListener` asks for the next page when the last row comes into view. The
 * camera path goes through `CustomCamera`, `toGrayscale` and `SearchImage`, and comes back through
 * `onActivityResult`.
 */
package com.app.utvstars.videos;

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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.utvstars.CustomCamera;
import com.app.utvstars.MainActivity;
import com.app.utvstars.R;
import com.app.utvstars.SearchImage;
import com.app.utvstars.UTVStarsApplication;
import com.app.utvstars.zutils.DatabaseHelper;
import com.app.utvstars.zutils.ImageDecoder;
import com.app.utvstars.zutils.JSONParser;
import com.app.utvstars.zutils.Utils;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideosSearchActivity extends Activity{

	/**
	 * Sent to `SearchImage` as both the key and the value of a bundle extra.
	 */
	public static String ActivityName = "VideoSearchActivity";
	/**
	 * Request code for `SearchImage`; its result is handled in `onActivityResult`.
	 */
	public static final int SearchImageResult = 123;

	/**
	 * Static flag that makes `onResume` run a new page-1 search; `onCreate` and both result
	 * branches set it.
	 */
	public static boolean isContentRefreshable = false;

	RelativeLayout videosSearchIconLayout;
	ProgressDialog progressDialog;
	ListView listView;
	NewVideosSearchAdapter adapter;
	/** The page task started last; a new search cancels it so its rows don't join the new list. */
	VideosSearchTask searchTask;
	EditText editText;
	Button editTextClose;
	List<VideosActivity.VideosItem> videosItemsList;
	RelativeLayout videosTitleLayout;
	private String urlToService;
	/**
	 * Static; chooses between the ImageSearch and TextSearch request types in
	 * `refreshWithNewTextResults` and when paging. No code in this class sets it.
	 */
	public static boolean isImageSearch = false;
	/**
	 * Keeps the token and email from the last Contest object; the contest row's click reads them
	 * to build the email.
	 */
	Utils.Contest videoSearchContest = new Utils.Contest();
	/**
	 * Page number of the last request; it is reset to 1 by each new search and raised by the
	 * scroll listener.
	 */
	private int currentPage = 1;
	/**
	 * Set when the caller passed a `ContestItem` extra; only then does the task look for a Contest
	 * object in the response.
	 */
	private boolean isContestItemAvailable = false;
	/**
	 * Taken from the first character after `&WinTicket=` in `AppendUrl`; it chooses the text of
	 * the contest row.
	 */
	boolean winTicket = false ;

	/**
	 * Picture returned by the camera, read from a file, through `MediaStore`, or from the `data`
	 * extra.
	 */
	public Bitmap sourceBitmap;
	/**
	 * Static; `toGrayscale` fills this and `rotatedBitmap` before `SearchImage` is started.
	 */
	public static Bitmap grayScaleBitmap;
	public static Bitmap rotatedBitmap;
	
	LinearLayout nocontentLayout,contentLayout ;

	RelativeLayout snapSearchLayout ;

	private static final int CAMERA_PIC_REQUEST = 1888;
	/**
	 * Path or Uri string from the camera result; `toGrayscale` also reads it, so it must be set
	 * before that call.
	 */
	private String Pathimage;

	/**
	 * True until the first page of a search arrives; that page attaches the adapter to the list.
	 */
	public boolean isFirstTime ;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Two request codes are handled: the `SearchImage` result, and the camera picture that
		// leads to it.
		if(requestCode == SearchImageResult)
		{
			// Only result code 111 is acted on; any other code leaves the current search
			// unchanged.
			if( resultCode == 111)  // on activity result of SearchImage
			{
				// Used as-is as `SrcString` when `onResume` runs the refresh.
				Utils.AppendUrl = data.getStringExtra("URL");

				Utils.enableImageSearchFlag();

				// `onResume` runs after `onActivityResult`, so this flag makes it search again
				// with the new string.
				isContentRefreshable = true;


				// Reset so that a contest flag from an earlier result doesn't carry over.
				isContestItemAvailable = false;

				if(data.getStringExtra("ContestItem") != null )
				{
					isContestItemAvailable = true;
				}

				if(isContestItemAvailable)
				{
					String tokenValue = null;
					try{
						// Example: for "x&WinTicket=1y" the second part is "1y". If the marker is
						// missing, index 1 is out of range, the exception is swallowed and
						// `tokenValue` stays null.
						tokenValue = Utils.AppendUrl.split("&WinTicket=")[1];
					}catch(Exception e)
					{

					}

					try {
						// A null or empty token throws and is logged, and any first character
						// other than '1' or '0' matches neither branch; in both cases `winTicket`
						// keeps its earlier value.
						if (tokenValue.charAt(0) == '1') 
						{
							winTicket = true;
						}
						else if (tokenValue.charAt(0) == '0') 
						{
							winTicket = false;
						}
					} catch (Exception e) {
						Log.e( "inside class " + getClass().getSimpleName() + " method " + new Exception().getStackTrace()[0], " Exception message" + e.getClass());
					}
				}

			}

		}
		else if(requestCode == CAMERA_PIC_REQUEST)
		{
			if (resultCode == RESULT_OK) 
			{
				// Cleared so a picture from an earlier shot is never reused.
				sourceBitmap = null;
				isContentRefreshable = true;
				Pathimage = data.getExtras().getString("CustomCameraResultKey");
				// An empty path skips the file decode and goes to the fallbacks below.
				if (Pathimage.length() >= 1) {
					sourceBitmap  = BitmapFactory.decodeFile(Pathimage);
				}

				if (sourceBitmap == null&&data!=null) {
					// Second try: the same string is read as a content Uri and loaded through
					// `MediaStore`.
					Uri u = Uri.parse(Pathimage);
					ContentResolver cr = this.getContentResolver();

					if (u != null) {
						try {
							sourceBitmap = MediaStore.Images.Media.getBitmap(cr, u);
						} catch (FileNotFoundException e) {
							Log.e( "inside class " + getClass().getSimpleName() + " method " + new Exception().getStackTrace()[0], " Exception message" + e.getClass());
						} catch (IOException e) {
							Log.e( "inside class " + getClass().getSimpleName() + " method " + new Exception().getStackTrace()[0], " Exception message" + e.getClass());
						}
					}

					if (sourceBitmap == null) {
						// Last fallback: the bitmap in the `data` extra.
						sourceBitmap = (Bitmap) data.getExtras().get("data");
					}
				}
				// Runs before `SearchImage` starts, so the static bitmaps already hold this
				// picture when that screen opens.
				grayScaleBitmap = toGrayscale(sourceBitmap);

				Intent intent = new Intent(VideosSearchActivity.this,SearchImage.class);
				Bundle bn = new Bundle();
				bn.putString(ActivityName + "", ActivityName);
				intent.putExtras(bn);
				startActivityForResult(intent, SearchImageResult);
			}
		}
	}


	/**
	 * Builds the dialog that `onPreExecute` shows for every page. Back cancels it, and cancelling
	 * finishes the whole activity; touching outside does not cancel it.
	 */
	private void intializeDialog() 
	{
		progressDialog = new ProgressDialog(VideosSearchActivity.this);
		progressDialog.setMessage("Loading...");	
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);

		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				VideosSearchActivity.this.finish();
			}
		});
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videos_search);

		// Created now, but attached to the list only when the first page arrives in
		// `onPostExecute`.
		adapter = new NewVideosSearchAdapter(this);

		contentLayout = (LinearLayout)findViewById(R.id.videos_search_item);
		nocontentLayout = (LinearLayout)findViewById(R.id.videos_search_no_item);
		videosSearchIconLayout = (RelativeLayout)findViewById(R.id.searchRootLayout);
		editText = (EditText)findViewById(R.id.editText_search);
		// Makes the first `onResume` run a search with whatever string the extras supplied.
		isContentRefreshable = true;


		editTextClose = (Button)findViewById(R.id.editTextClose_btn);

		videosItemsList = new ArrayList<VideosActivity.VideosItem>();


		videosTitleLayout = (RelativeLayout)findViewById(R.id.topLayout);
		listView = (ListView)findViewById(R.id.vidoes_search_listview);

		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				// Any other editor action returns false, so the keyboard's default handling still
				// runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					// Encoded once here; the URLs take AppendUrl as it is, as they do the encoded
					// text a search screen passes in.
					Utils.AppendUrl =URLEncoder.encode(editText.getText().toString());
					Utils.disableImageSearchFlag();
					InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); 

					urlToService = "http://media-portal.example/apps/V2/imageSearch.php?RequestType=TextSearch&SrcString=" + Utils.AppendUrl
							+ "&page=1&DeviceType=android&SortBy=3";

					// Starts a fresh search: page 1, the old task cancelled, and old rows cleared
					// and redrawn. A new scroll listener restarts its count at 0, so it doesn't
					// wait for the old total.
					isFirstTime = true;
					currentPage = 1;
					if (searchTask != null) searchTask.cancel(false);
					videosItemsList.clear();
					adapter.notifyDataSetChanged();
					listView.setOnScrollListener(new EndlessScrollListener());
					(searchTask = new VideosSearchTask()).execute(urlToService);
					return true;
				}
				return flag;
			}
		});

		editTextClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears only the text; the rows on screen stay.
				editText.setText("");
			}
		});

		snapSearchLayout = (RelativeLayout) findViewById(R.id.snapSearchLayout);
		// Starts the camera; the picture comes back through `onActivityResult` under
		// `CAMERA_PIC_REQUEST`.
		snapSearchLayout.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editText.setText("");
				Intent cameraIntent = new Intent(VideosSearchActivity.this, CustomCamera.class);
				startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
			}
		});

		listView.setCacheColorHint(0);
		// Replaced by a new listener as soon as `refreshWithNewTextResults` runs.
		listView.setOnScrollListener(new EndlessScrollListener());

		intializeDialog();
		Intent intent = getIntent();
		Bundle bn = intent.getExtras();

		// Cleared before reading the extras, so a string left by an earlier screen isn't searched
		// when neither extra is given.
		Utils.AppendUrl = null;
		urlToService = null;

		String immediate_function = "onCreate()";
		Log.v("inside " + immediate_function + " of ==========>>>>>>>>>>", "" + getClass().getSimpleName());

		isFirstTime = true;

		// When opened from `MainActivity`, the title bar and the search bar are hidden.
		if( bn.getString("FromActivity") != null && bn.getString("FromActivity").equalsIgnoreCase(MainActivity.ActivityName))
		{
			videosTitleLayout.setVisibility(View.GONE);
			findViewById(R.id.searchLayout).setVisibility(View.GONE);
		}

		if( bn.getString("TextSearch") != null )
		{
			Utils.AppendUrl = bn.getString("TextSearch");
			Utils.disableImageSearchFlag();
		}

		// Read after `TextSearch`, so if both extras are present the image search string and flag
		// win.
		if( bn.getString("ImageSearch") != null )
		{
			Utils.AppendUrl = bn.getString("ImageSearch");

			if(bn.getString("ContestItem") != null)
			{
				isContestItemAvailable = true;
			}

			// Same `WinTicket` parsing as in `onActivityResult`, applied to the launch string.
			if(isContestItemAvailable)
			{
				String tokenValue = null;
				try{
					tokenValue = Utils.AppendUrl.split("&WinTicket=")[1];
				}catch(Exception e)
				{
					Log.e( "inside class " + getClass().getSimpleName() + " method " + new Exception().getStackTrace()[0], " Exception message" + e.getClass());
				}

				try {
					if (tokenValue.charAt(0) == '1') 
					{
						winTicket = true;
					}
					else if (tokenValue.charAt(0) == '0') 
					{
						winTicket = false;
					}
				} catch (Exception e) {
					Log.e("inside class " + getClass().getSimpleName() + " method " + new Exception().getStackTrace()[0], " Exception message" + e.getClass());
				}
			}
			Utils.enableImageSearchFlag();
		}
	}


	@Override
	protected void onPause() {
		super.onPause();

		String immediate_function = "onPause()";

		Log.v("inside "+ immediate_function + " of ==========>>>>>>>>>>", "" + getClass().getSimpleName());
		// Only the dialog is dismissed; a running task still delivers its rows.
		if(progressDialog!=null)
			progressDialog.dismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if(isContentRefreshable)
		{
			refreshWithNewTextResults();
			isContentRefreshable = false;
		}
	}

	/**
	 * Builds the page-1 URL from `AppendUrl` as-is, resets the paging state and the list, and
	 * starts a new task.
	 */
	public void refreshWithNewTextResults()
	{
		String immediate_function = "onResume()";

		isContentRefreshable = false;

		Log.v("inside "+ immediate_function + " of ==========>>>>>>>>>>", "" + getClass().getSimpleName());

		// The static `isImageSearch` chooses the request type here and in `EndlessScrollListener`.
		if(isImageSearch)
		{
			urlToService = "http://media-portal.example/apps/V2/imageSearch.php?RequestType=ImageSearch&SrcString=" + Utils.AppendUrl 
					+ "&page=1&DeviceType=android&SortBy=3";
		}
		else
		{
			urlToService = "http://media-portal.example/apps/V2/imageSearch.php?RequestType=TextSearch&SrcString=" + Utils.AppendUrl 
					+ "&page=1&DeviceType=android&SortBy=3";
		}

		isFirstTime = true;
		currentPage = 1;
		if (searchTask != null) searchTask.cancel(false);
		videosItemsList.clear();
		adapter.notifyDataSetChanged();
		listView.setOnScrollListener(new EndlessScrollListener());
		(searchTask = new VideosSearchTask()).execute(urlToService);
	}


	/**
	 * Fetches and parses one page off the UI thread and returns its rows. Visibility changes are
	 * posted with `runOnUiThread`, and the rows are appended to the shared list only in
	 * `onPostExecute`.
	 */
	public class VideosSearchTask extends AsyncTask<String, Void, List<VideosActivity.VideosItem>> {
		@Override
		protected List<VideosActivity.VideosItem> doInBackground(String... params) {
			String encodedurl = params[0];

			// `params[0]` is the full request URL, used exactly as built by the caller.
			JSONObject jsonObject  = JSONParser.getJSONParserInstance().getJSONFromUrl(encodedurl);
			JSONArray newvideosArray = null;
			JSONObject contestJsonObject = null ;
			// The page is read into its own list; onPostExecute adds it to the one the adapter reads.
			List<VideosActivity.VideosItem> pageItems = new ArrayList<VideosActivity.VideosItem>();
			if(isContestItemAvailable)
			{
				try {
					contestJsonObject = jsonObject.getJSONObject("Contest");
				} catch (Exception e) {
					e.printStackTrace();
				}

				if(contestJsonObject != null)	// If the response has a contest item
				{
					// The list is cleared before page 1 and grows after every page, so the contest
					// row only appears at the top of the first page.
					if(videosItemsList.size() == 0)	// only to add once in the listing
					{
						try {
							// Any missing key throws and is logged, the row isn't added, and
							// `isShown` is still set below.
							videoSearchContest.Type = contestJsonObject.getString("Type");

							VideosActivity.VideosItem tempVideosItem = new VideosActivity.VideosItem();
							tempVideosItem.Type = "Contest";

							videoSearchContest.Token = contestJsonObject.getString("Token");
							videoSearchContest.WinTicket =  contestJsonObject.getString("WinTicket");
							videoSearchContest.Email = contestJsonObject.getString("Email");

							// Example: with `winTicket` true the row offers the free ticket;
							// otherwise it invites the user to join the contest. Both messages
							// show the token and the email.
							if(winTicket)
							{
								tempVideosItem.Title = "You are eligible for the free ticket. Please email this token " + videoSearchContest.Token +" to "+ videoSearchContest.Email;
							}
							else 
							{
								tempVideosItem.Title = "Email this token  " + videoSearchContest.Token +" to "+videoSearchContest.Email + " to participate in the contest";
							}

							pageItems.add(tempVideosItem);

						} catch (Exception e) {
							Log.e( "inside class " + getClass().getSimpleName() + " method " + new Exception().getStackTrace()[0], " Exception message" + e.getClass());
						}
						videoSearchContest.isShown = true;
					}
				}
			}

			try {
				// A response without a JustIn array shows the no-content layout, but only when no
				// rows are on screen yet.
				newvideosArray  = jsonObject.getJSONArray("JustIn");
			} catch (Exception e) {
				Log.e( "inside class " + getClass().getSimpleName() + " method " + new Exception().getStackTrace()[0], " Exception message" + e.getClass());

				if(videosItemsList.size() == 0)
				{
					runOnUiThread(new Runnable() 
					{   
						@Override
						public void run() 
						{
							contentLayout.setVisibility(View.INVISIBLE);	
							nocontentLayout.setVisibility(View.VISIBLE);
						}  
					});  
				}		

			}

			if (newvideosArray != null) 
			{
				runOnUiThread(new Runnable() 
				{   
					@Override
					public void run() 
					{
						contentLayout.setVisibility(View.VISIBLE);	
						nocontentLayout.setVisibility(View.INVISIBLE);
					}  
				});

				// A missing field, or an Id that isn't a number, throws for that item only; the
				// item is skipped and the loop goes on.
				for (int i = 0; i < newvideosArray.length(); i++) {
					VideosActivity.VideosItem tempVideosItem = new VideosActivity.VideosItem();

					JSONObject videoItemObject  = null;
					try {
						videoItemObject = newvideosArray.getJSONObject(i);

						tempVideosItem.Type = "Video";
						tempVideosItem.Title =videoItemObject.getString("Title");
						tempVideosItem.URL = videoItemObject.getString("URL");
						tempVideosItem.Description = videoItemObject.getString("Description");
						tempVideosItem.ThumbImage =  videoItemObject.getString("ThumbImage");
						tempVideosItem.Id =  videoItemObject.getString("Id");
						tempVideosItem.DateTime =  videoItemObject.getString("DateTime");

						if(tempVideosItem.Id!=null)
							tempVideosItem.isFavourite = (tempVideosItem._id = DatabaseHelper.getInstance(VideosSearchActivity.this).getFavouriteRowId("Video", Integer.parseInt(tempVideosItem.Id))) != 0;

						pageItems.add(tempVideosItem);

					} catch (Exception e) {
						Log.e( "inside class " + getClass().getSimpleName() + " method " + new Exception().getStackTrace()[0], " Exception message" + e.getClass());
					}

				}
			}
			else if(videosItemsList.size() == 0)
			{
				runOnUiThread(new Runnable() 
				{   
					@Override
					public void run() 
					{
						contentLayout.setVisibility(View.INVISIBLE);	
						nocontentLayout.setVisibility(View.VISIBLE);
					}  
				});  
			}		

			// May be empty; `onPostExecute` then appends nothing.
			return pageItems;
		}

		@Override
		protected void onPostExecute(List<VideosActivity.VideosItem> result) {
			super.onPostExecute(result);

			if (progressDialog!= null&& progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Runs on the UI thread, so the list the adapter reads only changes here and in the
			// search resets.
			videosItemsList.addAll(result);
			if(isFirstTime)
			{
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				isFirstTime = false;
			}
			else
			{
				adapter.notifyDataSetChanged();
				// Keeps the current first visible row at the top after new rows are added below
				// it.
				listView.setSelectionFromTop((listView.getFirstVisiblePosition()), 0);
			}

		}



		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Shown for every page, including the pages started by scrolling.
			progressDialog.show();
		}

	}



	/**
	 * Starts the next page when the last row comes into view. It then waits until the row count
	 * grows before it can start another page.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener {
		/**
		 * 0 means the request waits until the last row is on screen.
		 */
		private final int visibleThreshold = 0;
		private int previousTotal = 0;
		private boolean loading = true;

		public EndlessScrollListener() {
		}



		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (loading) {
				// Example: the first page gives 10 rows, 10 > 0, so `loading` turns false and
				// `previousTotal` becomes 10. An empty list never clears `loading`, so no page is
				// requested from it.
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
				}
			}

			// Example: 10 rows with 5 visible from row 5 gives 10 - 5 <= 5 + 0, so page
			// `currentPage` + 1 is requested.
			if (!loading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + visibleThreshold)) {
				// Reached the end of the list: load the next page of results
				currentPage++;
				if(isImageSearch)
				{	
					urlToService = "http://media-portal.example/apps/V2/imageSearch.php?RequestType=ImageSearch&SrcString=" 
							+ Utils.AppendUrl +  "&page=" + currentPage + "&DeviceType=android&SortBy=3";
				}
				else
				{
					urlToService = "http://media-portal.example/apps/V2/imageSearch.php?RequestType=TextSearch&SrcString=" 
						+ Utils.AppendUrl + "&page=" + currentPage + "&DeviceType=android&SortBy=3";
				}
				(searchTask = new VideosSearchTask()).execute(urlToService);
				// Blocks more requests until the next page raises the row count above
				// `previousTotal`.
				loading = true;
			}
		}


		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

	}


	/**
	 * Reads `videosItemsList` directly, so every change to that list needs `notifyDataSetChanged`
	 * on the UI thread.
	 */
	public class NewVideosSearchAdapter extends BaseAdapter {
		Context context;
		private final ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		private static final int NormalItem = 0;
		private static final int SpecialItem = 1;


		private final LayoutInflater mInflater;


		public NewVideosSearchAdapter(Context context2){
			this.context = context2;
			mInflater = (LayoutInflater) context2.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}


		@Override
		public int getCount() {
			return videosItemsList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return videosItemsList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Two types let the list recycle contest rows and video rows apart, so a recycled view
		 * always matches the layout of its type.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// "Video" and "Contest" are the only two values the task gives to `Type`.
			String type = videosItemsList.get(position).Type ;

			if(type.equalsIgnoreCase("Video"))
			{
				return NormalItem;
			}
			else if(type.equalsIgnoreCase("Contest"))
			{
				return SpecialItem;
			}

			return -1;
		}

		/**
		 * Inflates a layout and fills a holder only when there is no view to recycle. It then
		 * binds the row's data and sets new click listeners on every call, because recycled views
		 * keep the listeners of their last row.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			int type = getItemViewType(position);

			if (convertView == null) {
				holder = new ViewHolder();

				switch (type) {
				case NormalItem:
					convertView = mInflater.inflate(R.layout.video_search_item, null);

					holder.title = (TextView)convertView.findViewById(R.id.video_search_item_title );
					holder.video_item_thumbnail = (ImageView)convertView.findViewById(R.id.video_search_item_Thumbimage);
					holder.description = (TextView)convertView.findViewById(R.id.video_search_item_description);
					holder.datetime = (TextView)convertView.findViewById(R.id.video_search_item_dateTime);
					holder.duration = (TextView)convertView.findViewById(R.id.video_search_item_description);
					holder.fav_ImageView = (ImageView)convertView.findViewById(R.id.video_search_item_addFav);

					break;
				case SpecialItem:
					convertView = mInflater.inflate(R.layout.contest_item, null);

					// Contest rows fill only `title`; the other holder fields stay null.
					holder.title = (TextView)convertView.findViewById(R.id.special_item_text);
					break;

				default:
					break;
				}

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			int tempInt = position;

			if(type == SpecialItem)
			{
				holder.title.setText(videosItemsList.get(position).Title);

				// Opens a send intent addressed to the contest email, with the token as the body.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {videoSearchContest.Email});
						emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Token");
						emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, videoSearchContest.Token);

						emailIntent.setType("plain/text");
						startActivity(emailIntent);

					}
				});
			}

			else
			{
				// The icon is set on every bind, because a recycled view keeps the icon of the row
				// it showed before.
				if(videosItemsList.get(position).isFavourite)
				{
					holder.fav_ImageView.setImageResource(R.drawable.fav_added);
				}
				else
				{
					holder.fav_ImageView.setImageResource(R.drawable.fav_add);
				}
				UTVStarsApplication.getImageLoader_MainActivity().displayImage(videosItemsList.get(position).ThumbImage,
						holder.video_item_thumbnail, UTVStarsApplication.options, animateFirstListener);

				holder.title.setText(videosItemsList.get(position).Title);
				holder.duration.setText("Duration: "+ videosItemsList.get(position).Duration);
				holder.description.setText(videosItemsList.get(position).Description);

				try {
					// A date that `Utils.changeDataFormat` can't handle throws; it is logged, and
					// the view keeps its earlier text.
					holder.datetime.setText(Utils.changeDataFormat(videosItemsList.get(position).DateTime));		
				} catch (Exception e) {
					Log.e( "inside class " + getClass().getSimpleName() + " method " + new Exception().getStackTrace()[0], " Exception message" + e.getClass());
				}

				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent video_details_intent = new Intent(VideosSearchActivity.this, VideoDetails.class);
						Bundle video_details = new Bundle();
						// Passes only the item's Id, under the `NewVideosTabActivity.Video_ID`
						// key.
						video_details.putString(NewVideosTabActivity.Video_ID, videosItemsList.get(position).Id );
						video_details_intent.putExtras(video_details);
						startActivity(video_details_intent);
					}
				});

				final ViewHolder holder1 = holder;

				holder.fav_ImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Toggles the favourite. Removing it deletes the row whose id is stored in
						// `_id`; adding it stores the new row id so a later click can delete that
						// row.
						if(videosItemsList.get(tempInt).isFavourite)
						{
							videosItemsList.get(tempInt).isFavourite = false;
							holder1.fav_ImageView.setImageResource(R.drawable.fav_add);

							DatabaseHelper.getInstance(VideosSearchActivity.this).deleteVideoItem(videosItemsList.get(tempInt)._id);
						}
						else
						{
							videosItemsList.get(tempInt).isFavourite = true;
							videosItemsList.get(tempInt)._id  = (int) DatabaseHelper.getInstance(VideosSearchActivity.this).addVideoItem(videosItemsList.get(tempInt));

							holder1.fav_ImageView.setImageResource(R.drawable.fav_added);
						}
					}
				});
			}
			return convertView;
		}
	}
	/**
	 * Caches a row's child views in the view's tag, so recycled rows skip `findViewById`.
	 */
	static class ViewHolder {
		public TextView description;
		public TextView title;
		public TextView duration;
		public TextView datetime;
		public ImageView fav_ImageView;
		public ImageView video_item_thumbnail;
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so all instances share one set of URIs. Each image fades in
		 * only on its first successful load in the process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades in over 500 milliseconds.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Loads the picture from `Pathimage`, falling back to `bmpOriginal`, and rotates it 90
	 * degrees. It stores a colour copy in `rotatedBitmap`, then redraws the bitmap with zero
	 * saturation and returns it.
	 */
	@SuppressLint("NewApi")
	private Bitmap toGrayscale(Bitmap bmpOriginal)
	{
		Display display = getWindowManager().getDefaultDisplay();
		// The display size is passed to `ImageDecoder.loadBitmap` along with the path.
		int width_ = display.getWidth();
		int height_ = display.getHeight();

		Bitmap bitmap = null;
		Log.v("Pathimage in toGrayscale()======>>>>>>>>>>","" + Pathimage);
		bitmap = ImageDecoder.loadBitmap(Pathimage, width_, height_) ;
		// An empty or content-Uri path decodes to nothing; the bitmap passed in is used then.
		if (bitmap == null) bitmap = bmpOriginal;

		Matrix mt = new Matrix();
		mt.postRotate(90);

		// Rotating by 90 degrees swaps the sides; a 640x480 source gives a 480x640 result.
		Bitmap bmpGrayscale = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mt,true);
		bmpGrayscale.setHasAlpha(false);
		Paint paint = new Paint();
		Canvas c = new Canvas(bmpGrayscale);

		c.drawBitmap(bmpGrayscale, 0, 0, paint);
		// Copied before the gray filter is applied, so `rotatedBitmap` keeps its colours.
		rotatedBitmap =  Bitmap.createBitmap(bmpGrayscale);
		rotatedBitmap.setHasAlpha(false);

		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 turns every pixel into a shade of gray.
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);

		paint.setColorFilter(f);

		// Drawing the bitmap onto its own canvas through the filter turns it gray in place.
		c.drawBitmap(bmpGrayscale, 0, 0, paint);
		return  bmpGrayscale;
	}


}
