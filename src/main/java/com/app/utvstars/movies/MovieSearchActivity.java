/*
 * Searches movies by typed text or by a camera photo and shows paged results in a list, with an
 * optional contest row on top. A query comes from the launching intent's extras, from the keyboard
 * search action, or from the SearchImage result after a CustomCamera capture. Each of these sets
 * Utils.AppendUrl and the static isContentRefreshable flag, so onResume builds the page-1 URL and
 * starts a fresh MoviesSearchFeedTask. EndlessScrollListener requests later pages as the list
 * nears its end. Each task's onPostExecute appends its page to moviesSearchlist, the one list that
 * MoviesSearchAdapter reads.
 */
package com.app.utvstars.movies;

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
import android.widget.RatingBar;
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

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MovieSearchActivity extends Activity{
    
    /**
     * Set by every path that chooses a new query; onResume consumes it and resets it, so a query
     * starts at most one reload per resume.
     */
    public static boolean isContentRefreshable = false;
    private String urlToService;
    
    EditText editText;
    List<MoviesActivity.MovieItem> moviesSearchlist;
    private Bitmap sourceBitmap;
    ListView listView;
    TextView movieTitle;
    RelativeLayout moviesTitleLayout;
    Button editTextClose;
    RelativeLayout searchLayout;
    ProgressDialog progressDialog;
    /**
     * Filled from the "Contest" JSON object on the first page; its Email and Token supply the
     * contest row's text and its email intent.
     */
    Utils.Contest movieSearchContest = new Utils.Contest();
    public static Bitmap rotatedBitmap, grayScaleBitmap;
    /**
     * One-based page number; reset to 1 for each new query and incremented before each further
     * page request.
     */
    private int currentPage = 1;
    LinearLayout contentLayout, nocontentLayout;
    RelativeLayout movieSearchIconLayout;
    public static final int SearchImageResult = 1234;
    private String Pathimage;
    public static boolean isImageSearch = false;
    /**
     * True until the first page of a query arrives, telling onPostExecute to attach a fresh
     * adapter rather than only notify the current one.
     */
    public boolean isFirstTime = true;
    public static String ActivityName = "MovieSearchActivity";
    /**
     * When true, each feed task looks for a "Contest" object and, while the list is still empty,
     * puts a contest row first.
     */
    boolean isContestItemAvailable = false;
    /**
     * Read from the first character after "&WinTicket=" in AppendUrl: '1' sets it, '0' clears it,
     * and anything else leaves it as it was; it picks which contest message is shown.
     */
    boolean winTicket;
    private void intializeDialog() {
	progressDialog = new ProgressDialog(this);
	progressDialog.setMessage("Loading...");
	progressDialog.setCancelable(true);
	progressDialog.setCanceledOnTouchOutside(false);
	// Cancelling the loading dialog with back closes the whole activity, not only the dialog.
	progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

	    public void onCancel(DialogInterface dialog) {
		finish();
	    }
	});
    }
    protected void onActivityResult(int requestCode, int resultCode,
	    Intent data) {
	// Two results are handled: the SearchImage result carrying the query fragment, and the camera
	// result carrying a photo path, which is processed and then passed on to SearchImage.
	if (requestCode == SearchImageResult) {
	    // Only result code 222 is acted on; any other code from SearchImage leaves the previous
	    // query in place.
	    if (resultCode == 222) {
		Utils.AppendUrl = data.getStringExtra("URL");
		// Marks a reload so that onResume, which runs after this callback, fetches page 1 of the
		// image query.
		isContentRefreshable = true;
		Utils.enableImageSearchFlag();
		isContestItemAvailable = false;
		if(data.getStringExtra("ContestItem") != null) {
		    isContestItemAvailable = true;
		}
		if (isContestItemAvailable) {
		    // Example: an AppendUrl ending "&WinTicket=1" splits into two parts, and part [1]
		    // starts with '1'. Without the marker, the index throws, tokenValue stays null, and
		    // the charAt below throws into the second catch, so winTicket keeps its earlier value.
		    String tokenValue = null;
		    try{
			tokenValue = Utils.AppendUrl.split("&WinTicket=")[1];
		    }catch (Exception e) {
			
		    }
		    
		    try {
			    if (tokenValue.charAt(0) == '1') {
				winTicket = true;
			    } else if (tokenValue.charAt(0) == '0') {
				winTicket= false;
			    }
		    }catch (Exception e) {
			Log.e("inside class "+ getClass().getSimpleName()+ " method "+ new Exception().getStackTrace()[0], " Exception message"+ String.valueOf(e.getClass()));
		    }
		}
	    }
	} else if (requestCode == MainActivity.CAMERA_REQUEST) {
	    if (resultCode == RESULT_OK) {

		sourceBitmap = null;
		isContentRefreshable = true;
		// The path is tried in three ways: first decoded as a file, then opened as a content Uri
		// through MediaStore, and last taken from the "data" bitmap extra.
		Pathimage = data.getExtras().getString("CustomCameraResultKey");
		if (Pathimage.length() >= 1) {
		    sourceBitmap = BitmapFactory.decodeFile(Pathimage);
		}
		if (sourceBitmap == null && data != null) {
		    // Reached when the path did not decode as a file; the same string is parsed as a Uri
		    // for the content resolver.
		    Uri photopath = Uri.parse(Pathimage);
		    ContentResolver cr = getContentResolver();
		    if (photopath != null) {
			try {
			    sourceBitmap = MediaStore.Images.Media
				    .getBitmap(cr, photopath);
			} catch (FileNotFoundException e) {
			    Log.e("inside class "+ getClass().getSimpleName()+ " method "+ new Exception().getStackTrace()[0], " Exception message"+ String.valueOf(e.getClass()));
			} catch (IOException e) {
			    Log.e("inside class "+ getClass().getSimpleName()+ " method "+ new Exception().getStackTrace()[0], " Exception message"+ String.valueOf(e.getClass()));
			}
		    }
		    if (sourceBitmap == null) {
			// Last resort: the small bitmap that a camera intent can put under the "data" extra.
			sourceBitmap = (Bitmap) data.getExtras().get("data");
		    }

		}

		// Besides returning the grayscale image, toGrayscale leaves a colour copy in
		// rotatedBitmap; both are static, so they outlive this activity instance.
		grayScaleBitmap = toGrayscale(sourceBitmap);

		 Intent searchImage=new Intent(this,SearchImage.class);
		 Bundle bundle=new Bundle();
		 // The bundle key and value are both ActivityName, so SearchImage can tell which screen
		 // launched it.
		 bundle.putString(""+ActivityName, ActivityName);
		 searchImage.putExtras(bundle);
		 startActivityForResult(searchImage,SearchImageResult);
	    }
	}
    }
    @SuppressLint("NewApi")
    private Bitmap toGrayscale(Bitmap bmpOriginal) {

	// The display size is passed to ImageDecoder.loadBitmap as the decode bounds for the reloaded
	// photo.
	Display display = getWindowManager().getDefaultDisplay();
	int width_ = display.getWidth();
	int height_ = display.getHeight();
	Log.v("Pathimage in toGrayscale()======>>>>>>>>>>", "" + Pathimage);
	// The image is reloaded from Pathimage and rotated by 90 degrees
	Bitmap bitmap = ImageDecoder.loadBitmap(Pathimage, width_, height_);
	// An empty or content-Uri path decodes to nothing; the bitmap passed in is used then.
	if (bitmap == null) bitmap = bmpOriginal;
	Matrix mt = new Matrix();
	// Rotating by 90 degrees swaps the sides: a 1600x1200 input gives a 1200x1600 result.
	mt.postRotate(90f);
	Bitmap bmpGrayscale = Bitmap.createBitmap(bitmap, 0, 0,
		bitmap.getWidth(), bitmap.getHeight(), mt, true);

	bmpGrayscale.setHasAlpha(false);

	Paint paint = new Paint();
	Canvas c = new Canvas(bmpGrayscale);
	c.drawBitmap(bmpGrayscale, 0, 0, paint);
	// The copy is taken before the saturation filter is applied, so rotatedBitmap stays in colour
	// while bmpGrayscale is then redrawn in gray.
	rotatedBitmap = Bitmap.createBitmap(bmpGrayscale);
	rotatedBitmap.setHasAlpha(false);
	ColorMatrix cm = new ColorMatrix();
	// Saturation 0 maps every pixel to its gray level; drawing the bitmap onto its own canvas
	// through this filter rewrites the pixels of bmpGrayscale.
	cm.setSaturation(0);
	ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
	paint.setColorFilter(f);
	c.drawBitmap(bmpGrayscale, 0, 0, paint);
	return bmpGrayscale;
    }

    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_movie_search);
	contentLayout = (LinearLayout) findViewById(R.id.movies_search_item);
	nocontentLayout = (LinearLayout) findViewById(R.id.movies_search_no_item);
	movieSearchIconLayout = (RelativeLayout)findViewById(R.id.searchRootLayout);
	// Set so that the first onResume loads page 1 of whatever query the extras below place in
	// Utils.AppendUrl.
	isContentRefreshable = true;
	movieTitle = (TextView) this.findViewById(R.id.movie_search_title);
	moviesTitleLayout = (RelativeLayout) this
		.findViewById(R.id.movie_search_topLayout);
	searchLayout = (RelativeLayout) this
		.findViewById(R.id.snapSearchLayout);

	// Cleared so that a query from an earlier visit does not carry over; the extras below may set
	// it again.
	Utils.AppendUrl = null;
	editText = (EditText) findViewById(R.id.editText_search);

	Intent intent = getIntent();
	// The bundle is used below without a null check, so this activity expects to be started with
	// extras.
	Bundle bundle = intent.getExtras();

	moviesSearchlist = new ArrayList<MoviesActivity.MovieItem>();
	listView = (ListView) findViewById(R.id.movie_search_listview);
	listView.setCacheColorHint(0);
	intializeDialog();

	listView.setOnScrollListener(new EndlessScrollListener());
	editTextClose = (Button) findViewById(R.id.editTextClose_btn);
	editTextClose.setOnClickListener(new View.OnClickListener() {

	    public void onClick(View v) {
		editText.setText("");
	    }
	});
	// When opened from MainActivity, the title bar and the search bar are hidden and only the
	// results list shows.
	if (bundle.getString("FromActivity") != null
		&& bundle.getString("FromActivity").equalsIgnoreCase(
			MainActivity.ActivityName)) {
	    moviesTitleLayout.setVisibility(View.GONE);
	    findViewById(R.id.searchLayout).setVisibility(View.GONE); 
	}

	editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

	    public boolean onEditorAction(TextView v, int actionId,
		    KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		    // The typed text is URL-encoded once here and kept in AppendUrl, which every later
		    // page URL reuses as it is.
		    Utils.AppendUrl = URLEncoder.encode(editText.getText()
			    .toString());
		    Utils.disableImageSearchFlag();
		    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		    urlToService = "http://moviesearch.example/apps/V2/imageSearch.php?RequestType=TextSearch&SrcString=" + Utils.AppendUrl
			    + "&page=1&DeviceType=android&SortBy=2";
		    // This is the same reset as in refreshWithNewTextResults. The page goes back to 1 and
		    // the old rows are dropped. A fresh scroll listener is also set, so its previousTotal
		    // starts again at 0.
		    isFirstTime = true;
		    currentPage = 1;
		    moviesSearchlist.clear();
		    // The list is told it is empty, then a new listener waits for the new page 1.
		    if (listView.getAdapter() != null)
			((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
		    listView.setOnScrollListener(new EndlessScrollListener());
		    new MoviesSearchFeedTask().execute(urlToService);
		    return true;
		}
		return false;
	    }
	});
	searchLayout.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		editText.setText("");
		Intent intent = new Intent(MovieSearchActivity.this,
			CustomCamera.class);
		startActivityForResult(intent, MainActivity.CAMERA_REQUEST);

	    }
	});
	Log.v("inside onCreate() of ==========>>>>>>>>>>", "" + getClass().getSimpleName());
	// A text query from the launcher; onResume, which follows onCreate, sends its first request.
	if (bundle.getString("TextSearch") != null) {
	    Utils.AppendUrl = bundle.getString("TextSearch");
	    Utils.disableImageSearchFlag();

	}

	// An image query from the launcher; like the SearchImage result, it may carry a contest marker
	// and a WinTicket value in the fragment.
	if (bundle.getString("ImageSearch") != null) {
	    Utils.AppendUrl = bundle.getString("ImageSearch");
	    if (bundle.getString("ContestItem") != null) {
		isContestItemAvailable = true;
	    }

	    if (isContestItemAvailable) {
		String tokenValue = null;
		try{
		tokenValue = Utils.AppendUrl.split("&WinTicket=")[1];
		}catch (Exception e) {
		    Log.e("inside class "+ getClass().getSimpleName()+ " method "+ new Exception().getStackTrace()[0], " Exception message"+ String.valueOf(e.getClass()));
		}
		try {
		    if (tokenValue.charAt(0) == '1') {
			winTicket = true;
		    } else if (tokenValue.charAt(0) == '0') {
			winTicket = false;
		    }
		} catch (Exception e) {
		    Log.e("inside class "+ getClass().getSimpleName()+ " method "+ new Exception().getStackTrace()[0], " Exception message"+ String.valueOf(e.getClass()));
		}
	    }
	    Utils.enableImageSearchFlag();
	}

    }
    
    /**
     * Requests the next page when the last row comes into view. The loading field blocks further
     * requests until totalItemCount grows past previousTotal, that is, until a page has added
     * rows. A page that adds no rows keeps it blocked.
     */
    public class EndlessScrollListener implements AbsListView.OnScrollListener {

	/**
	 * With a threshold of 0, the next page is requested only once the last row is on screen.
	 */
	private int visibleThreshold = 0; /*
					 * Number of items before the end of the
					 * list at which the next page is loaded
					 */
	private int previousTotal = 0;
	private boolean loading = true;

	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	public void onScroll(AbsListView view, int firstVisibleItem,
		int visibleItemCount, int totalItemCount) {

	    // Example: previousTotal is 0 and a first page of 20 rows arrives; 20 > 0, so loading
	    // clears and previousTotal becomes 20.
	    if (loading) {
		if (totalItemCount > previousTotal) {
		    loading = false;
		    previousTotal = totalItemCount;
		}
	    }

	    // Example: with 20 rows, 8 visible and the first visible at 12, 20-8=12 is at most 12+0,
	    // so page currentPage+1 is requested.
	    if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

		currentPage++;
		// isImageSearch is not assigned in this class; it picks which request type the page URL
		// uses.
		if (isImageSearch) {
		    urlToService = "http://moviesearch.example/apps/V2/imageSearch.php?RequestType=ImageSearch&SrcString=" + Utils.AppendUrl
			    + "&page=" + currentPage + "&DeviceType=android&SortBy=2";
		} else {
		    // AppendUrl holds the text encoded once already, as page 1 sends it.
		    urlToService = "http://moviesearch.example/apps/V2/imageSearch.php?RequestType=TextSearch&SrcString=" + Utils.AppendUrl +"&page="+ currentPage + "&DeviceType=android&SortBy=2";
		}
		new MoviesSearchFeedTask().execute(urlToService);
		// Set right after the task starts, so further scroll callbacks do not request the same
		// page again.
		loading = true;
	    }
	}

    }
    @Override
    protected void onPause() {
	super.onPause();
	Log.v("inside onPause() of ==========>>>>>>>>>>", "" + getClass().getSimpleName());
	// The dialog is dismissed with the paused window; a task that finishes later checks isShowing
	// before dismissing it.
	if(progressDialog != null) {
	    progressDialog.dismiss();
	}
    }
    @Override
    protected void onResume() {
	super.onResume();
	// The flag is consumed here, so returning to this screen without a new query does not reload.
	if(isContentRefreshable) {
	    isContentRefreshable = false;
	    refreshWithNewTextResults();
	}
	
    }
    /**
     * Starts page 1 of the current query, using the image or text request type according to
     * isImageSearch.
     */
    public void refreshWithNewTextResults() {
 	Log.v("inside onResume() of ==========>>>>>>>>>>", "" + getClass().getSimpleName());
 	isContentRefreshable = false;
 	if (isImageSearch) {
	    urlToService = "http://moviesearch.example/apps/V2/imageSearch.php?RequestType=ImageSearch&SrcString=" + Utils.AppendUrl
		    + "&page=1&DeviceType=android&SortBy=2";
	} else {
	    urlToService = "http://moviesearch.example/apps/V2/imageSearch.php?RequestType=TextSearch&SrcString=" + Utils.AppendUrl + "&page=1&DeviceType=android&SortBy=2";
	}
	isFirstTime = true;
	currentPage = 1;
	moviesSearchlist.clear();
	if (listView.getAdapter() != null)
	    ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
	// A new listener resets its previousTotal and loading state for the new list.
	listView.setOnScrollListener(new EndlessScrollListener());
	new MoviesSearchFeedTask().execute(urlToService);

    }
    /**
     * Fetches one result page off the UI thread and appends it on the UI thread. Only the task for
     * a query's first page attaches its own adapter; later tasks notify the adapter already on the
     * list.
     */
    public class MoviesSearchFeedTask extends
	    AsyncTask<String, Void, List<MoviesActivity.MovieItem>> {
	MoviesSearchAdapter adapter = new MoviesSearchAdapter(MovieSearchActivity.this);

	protected List<MoviesActivity.MovieItem> doInBackground(String... params) {

	    JSONParser jsonParserObj = JSONParser.getJSONParserInstance();

	    // A null or malformed response makes the lookups below throw into their catches, which
	    // ends with no rows for this page.
	    JSONObject jsonObject = jsonParserObj.getJSONFromUrl(params[0]);
	    // The page is read into its own list; onPostExecute adds it to the one the adapter reads.
	    List<MoviesActivity.MovieItem> pageItems = new ArrayList<MoviesActivity.MovieItem>();
	    
	    if(isContestItemAvailable) {
		JSONObject contestJsonObject = null;
		 try {
		     contestJsonObject = jsonObject.getJSONObject("Contest");
		 } catch(Exception e) {
		e.printStackTrace();
		 }
		
		 if(contestJsonObject != null) {
		     // The contest row is added only while the list is empty, that is, on page 1, so it
		     // sits at the top and is not repeated on later pages.
		     if(moviesSearchlist.size() == 0) {
			 try {
			     movieSearchContest.Type = contestJsonObject.getString("Type");
			     MoviesActivity.MovieItem tempVideosItem = new MoviesActivity.MovieItem();
			     tempVideosItem.Type = "Contest";
			     movieSearchContest.Token = contestJsonObject.getString("Token");
			     movieSearchContest.WinTicket = contestJsonObject.getString("WinTicket");
			     movieSearchContest.Email = contestJsonObject.getString("Email");
			     if(winTicket) {
				 tempVideosItem.Title = "You are eligible for the free ticket. Please email this token "+movieSearchContest.Token +" to "+movieSearchContest.Email;
			     } else {
				 tempVideosItem.Title = "Email this token  "+ movieSearchContest.Token +" to "+movieSearchContest.Email+" to participate in the contest";
			     }
			     pageItems.add(tempVideosItem);
			     
			 }catch (Exception e) {
			     Log.e("inside class "+ getClass().getSimpleName()+ " method "+ new Exception().getStackTrace()[0], " Exception message"+ String.valueOf(e.getClass()));
			 }
			
			 movieSearchContest.isShown = true;
			 
		     }
		 }
	    }
	    JSONArray jsonArray = null;
	    try {
		jsonArray = jsonObject.getJSONArray("JustIn");
	    } catch(Exception e) {
		// When the first page has no "JustIn" array, the no-results layout replaces the list; on
		// later pages the existing rows stay.
		if(moviesSearchlist.size() == 0) {
		    MovieSearchActivity.this.runOnUiThread(new Runnable() {
			
			public void run() {
			    contentLayout.setVisibility(View.INVISIBLE);
			    nocontentLayout.setVisibility(View.VISIBLE);
			}
		    });
		}
	    }
	    if(jsonArray != null) {
		// Layout changes go through runOnUiThread because doInBackground runs off the UI thread.
		MovieSearchActivity.this.runOnUiThread(new Runnable() {
		    
		    public void run() {
			contentLayout.setVisibility(View.VISIBLE);
			nocontentLayout.setVisibility(View.INVISIBLE);
		    }
		});
	    for (int i = 0; i < jsonArray.length(); i++) {
		try {
		    JSONObject jsonMovieObject = jsonArray.getJSONObject(i);
		    MoviesActivity.MovieItem tempMovieItem = new MoviesActivity.MovieItem();
		    tempMovieItem.Description = jsonMovieObject
			    .getString("Description");
		    tempMovieItem.Type = "Movie";
		    tempMovieItem.Id = jsonMovieObject.getString("Id");
		    if (tempMovieItem.Id != null) {
			// A stored favourite row id of 0 means not a favourite; any other value is kept in _id
			// for a later delete. A non-numeric Id throws, and the catch below skips that item.
			tempMovieItem.isFavourite = (tempMovieItem._id = DatabaseHelper.getInstance(MovieSearchActivity.this).getFavouriteRowId("Movie", Integer.parseInt(tempMovieItem.Id))) != 0;
		    }

		    tempMovieItem.Title = jsonMovieObject.getString("Title");
		    tempMovieItem.ThumbImage = jsonMovieObject
			    .getString("ThumbImage");
		    // The banner reuses the thumbnail URL.
		    tempMovieItem.banner = tempMovieItem.ThumbImage;
		    tempMovieItem.URL = jsonMovieObject.getString("URL");
		    pageItems.add(tempMovieItem);
		} catch (Exception e) {
		    Log.e("inside class "+ getClass().getSimpleName()+ " method "+ new Exception().getStackTrace()[0], " Exception message"+ String.valueOf(e.getClass()));
		}
	    }
	}else {
	    if(moviesSearchlist.size() == 0) {
		MovieSearchActivity.this.runOnUiThread(new Runnable() {
		    
		    public void run() {
			contentLayout.setVisibility(View.INVISIBLE);
			nocontentLayout.setVisibility(View.VISIBLE);
		    }
		});
	    }
	}

	    return pageItems;
	}

	protected void onPostExecute(List<MoviesActivity.MovieItem> result) {
	    super.onPostExecute(result);
	    if (progressDialog != null && progressDialog.isShowing()) {
		progressDialog.dismiss();
	    }
	    // The page is appended here on the UI thread, so moviesSearchlist does not change while
	    // the list draws; the title shows the running total.
	    moviesSearchlist.addAll(result);
	    movieTitle.setText("Results("+moviesSearchlist.size()+")");
	    if (isFirstTime) {
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		isFirstTime = false;
	    } else {
		((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
		// Selecting the first visible position at offset 0 keeps the list near where the user was
		// after the data change.
		listView.setSelectionFromTop(
			listView.getFirstVisiblePosition(), 0);
		
	    }

	}

	protected void onPreExecute() {
	    super.onPreExecute();
	    // The dialog is shown for every page request, not only the first.
	    progressDialog.show();
	}
    }
    
    /**
     * Draws moviesSearchlist with two kinds of row. Movie rows have a thumbnail, a favourite
     * toggle, and a tap that opens the details screen. The contest row's tap opens an email
     * carrying the token.
     */
    public class MoviesSearchAdapter extends BaseAdapter {
	Context context;
	private final LayoutInflater mInflater;
	private static final int NormalItem = 0;
	private static final int SpecialItem = 1;
	public MoviesSearchAdapter(Context context) {
	    // Cache the LayoutInflate to avoid asking for a new one each time.
	    mInflater = (LayoutInflater) context
		    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The number of items in the list is determined by the number of movie
	 * items in our list.
	 * 
	 * @see android.widget.ListAdapter#getCount()
	 */
	public int getCount() {
	    return moviesSearchlist.size();
	       
	}

	/**
	 * Since the data comes from a list, just returning the index of the
	 * movie item should be sufficient to get the item.
	 * 
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	public Object getItem(int arg0) {
	    return moviesSearchlist.get(arg0);
	}

	/**
	 * Use the list index as a unique id.
	 * 
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
	public long getItemId(int arg0) {
	    return arg0;
	}

	/**
	 * "Movie" gives 0 and "Contest" gives 1, matching the two layouts counted by getViewTypeCount,
	 * so recycled views are reused only for rows of the same kind.
	 */
	public int getItemViewType(int position) {

	    String type = moviesSearchlist.get(position).Type;
	    int result = -1;
	    if (type.equalsIgnoreCase("Movie")) {
		result = NormalItem;
	    } else if (type.equalsIgnoreCase("Contest")) {
		result = SpecialItem;
	    }

	    return result;
	}
	public int getViewTypeCount() {
	    return 2;
	}
	public View getView(final int position, View convertView,
		ViewGroup parent) {
	    ViewHolder holder;
	    
	    int type = getItemViewType(position);
	    
	    // A new row is inflated for its kind, and its views are cached in a ViewHolder stored as
	    // the view's tag.
	    if (convertView == null) {
		holder = new ViewHolder();
		switch (type) {
		case NormalItem:
		    convertView = mInflater.inflate(R.layout.allmovies_layout, null);
		    holder.title = (TextView) convertView
			    .findViewById(R.id.allmovies_title);

		    holder.video_item_thumbnail = (ImageView) convertView
			    .findViewById(R.id.allmovies_thumbnail);
		    holder.fav_ImageView = (ImageView) convertView
			    .findViewById(R.id.allmovies_layout_fav);
		    break;
		
		case SpecialItem:
		    convertView = mInflater.inflate(R.layout.contest_item, null);
		    holder.title = (TextView) convertView
			    .findViewById(R.id.special_item_text);
		break;
		default:
		    break;
		}

		convertView.setTag(holder);
	    } else {
		// Get the ViewHolder back to get fast access to the TextViews.
		holder = (ViewHolder) convertView.getTag();
	    }
	    switch (type) {
	    case NormalItem:
		if (moviesSearchlist.get(position).isFavourite) {
		    holder.fav_ImageView
			    .setImageResource(R.drawable.fav_added);
		} else {
		    holder.fav_ImageView.setImageResource(R.drawable.fav_add);
		}
		UTVStarsApplication.getImageLoader_MoviePosterActivity().displayImage(moviesSearchlist.get(position).ThumbImage,
			holder.video_item_thumbnail, UTVStarsApplication.options_moviePoster, null);
		holder.title.setText(moviesSearchlist.get(position).Title);
		try{
		    holder.ratingbar.setRating(Float.parseFloat(moviesSearchlist.get(position).Rate));
		}catch (Exception e) {
		    Log.e("inside class "+ getClass().getSimpleName()+ " method "+ new Exception().getStackTrace()[0], " Exception message"+ String.valueOf(e.getClass()));
		}
		
		// The holder and position are captured for the listener. The listener is set again on
		// every bind, so a recycled view always acts on the row it now shows.
		final ViewHolder holder1 = holder;
		final int tempPosition = position;
	    holder.fav_ImageView.setOnClickListener(new View.OnClickListener() {
		
		public void onClick(View v) {
		    // Toggles the favourite. Removing deletes the stored row by its _id. Adding stores the
		    // item and keeps the new row id in _id for a later removal.
		    if (moviesSearchlist.get(tempPosition).isFavourite) {
			moviesSearchlist.get(tempPosition).isFavourite = false;
			DatabaseHelper.getInstance(MovieSearchActivity.this)
				.deleteMovieItem(
					moviesSearchlist.get(tempPosition)._id);
			holder1.fav_ImageView.setImageResource(R.drawable.fav_add);
		    } else {
			moviesSearchlist.get(tempPosition).isFavourite = true;
			moviesSearchlist.get(tempPosition)._id = (int) DatabaseHelper
				.getInstance(MovieSearchActivity.this)
				.addMovieItem(
					moviesSearchlist.get(tempPosition));
			holder1.fav_ImageView
				.setImageResource(R.drawable.fav_added);
		    }
		}
	    });
	convertView.setOnClickListener(new View.OnClickListener() {
	    
	    public void onClick(View v) {
		Intent movieDetailsIntent = new Intent(MovieSearchActivity.this,MovieDetailsActivity.class);
		Bundle bundle = new Bundle();
		// The details screen gets the movie Id as a string under the key "MovieDetails".
		bundle.putString("MovieDetails", ""+moviesSearchlist.get(position).Id);
		movieDetailsIntent.putExtras(bundle);
		startActivity(movieDetailsIntent);
	    }
	});
	    
		break;
	    default:
		// The contest row shows its message. A tap opens a send intent with the contest Email as
		// recipient and the Token as the body.
		holder.title.setText(moviesSearchlist.get(position).Title);
		convertView.setOnClickListener(new View.OnClickListener() {
		    
		    public void onClick(View v) {
			final Intent email = new Intent(android.content.Intent.ACTION_SEND);
			email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {movieSearchContest.Email});
			email.putExtra(android.content.Intent.EXTRA_SUBJECT, "Token");
			email.putExtra(android.content.Intent.EXTRA_TEXT, movieSearchContest.Token);
			email.setType("plain/text");
			startActivity(email);	
		    }
		});
		break;
	    }
	    return convertView;
	}

    }
    /**
     * Caches one row's views; getView fills title for both kinds of row, and thumbnail and
     * fav_ImageView for movie rows.
     */
    static class ViewHolder {
	public ImageView video_item_thumbnail, fav_ImageView;
	public TextView title;
	public TextView views;
	public TextView duration;
	public RatingBar ratingbar;
    }
}
