/*
 * Shows a two-column, endlessly scrolling list of movie banners that are fetched page by page as
 * JSON and filtered by a language the user picks. On resume, unless returning from the details
 * screen, refreshMoviesList clears the rows and MovieLanguageListDownloadTask loads the languages.
 * The Ok button of the language dialog resets paging and starts FeedTask for page 1. FeedTask
 * appends parsed movies to newMoviesList off the UI thread, then updateView draws rows from
 * itemsOffset onward, alternating between the even and odd builders. onScrollChanged requests the
 * next page once the scroll position passes pageEndcheck, which it then pushes one estimated page
 * further down.
 */
package com.app.utvstars;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.utvstars.movies.MovieDetailsActivity;
import com.app.utvstars.movies.MoviesActivity;
import com.app.utvstars.zutils.DatabaseHelper;
import com.app.utvstars.zutils.Installation;
import com.app.utvstars.zutils.JSONParser;
import com.app.utvstars.zutils.ObservableScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the scroll view's listener in onCreate, so scroll changes reach
 * onScrollChanged.
 */
public class OtherMoviesTabActivity extends Activity implements ObservableScrollView.ScrollViewListener {
    ObservableScrollView scrollView;
    /**
     * Holds one child per row of two movies; its child count is what sets itemsOffset after each
     * page.
     */
    LinearLayout Linear_view;

    /**
     * Scroll y in pixels at which the next page is requested; the Ok button resets it, and each
     * request pushes it one estimated page further.
     */
    int pageEndcheck;
    /**
     * Number of the last page requested, set to 1 by the Ok button; FeedTask steps it back when a
     * page fails to parse.
     */
    private int pagecount;
    /**
     * Chooses which row builder draws the next page and which height estimate onScrollChanged
     * adds; updateView flips it after every page, even one that added no movies.
     */
    private boolean isEvenIteration;

    int bitmapWidth;
    /**
     * Screen size in pixels, read once in onCreate; the width feeds the page-height estimate and
     * the height moves the first trigger up by one screen.
     */
    int width;
    int height;
    int bitmapHeight;

    /**
     * Reassigned for each row inflated, so these fields only point at the latest row; click
     * handlers use the captured index k or k1 and the clicked view instead.
     */
    ImageView image1, image2, image1_fav, image2_fav;
    RelativeLayout layoutLeft, layoutRight;
    LayoutInflater myInflater;

    /**
     * Every movie loaded for the current language, in page order. It is cleared only on Ok,
     * appended to by FeedTask on its worker thread, and read by the row builders on the UI thread.
     */
    List<MoviesActivity.MovieItem> newMoviesList;
    /**
     * Index in newMoviesList of the first movie not yet placed in a drawn row; always even, since
     * it is set to twice the row count.
     */
    private int itemsOffset;

    /**
     * One progress dialog shared by both tasks: each task shows it in onPreExecute and dismisses
     * it in onPostExecute.
     */
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_movies_tab);

        // getStackTrace()[0] is the frame where the exception was built, so the log names this
        // method and its source position.
        Log.e("inside class ========>>>>" + getClass().getSimpleName(), "method #################### " + new Exception().getStackTrace()[0]);

         myInflater = LayoutInflater.from(OtherMoviesTabActivity.this);
        newMoviesList = new ArrayList<MoviesActivity.MovieItem>();

        Display d = getWindowManager().getDefaultDisplay();
        width = d.getWidth();
        height = d.getHeight();

        // The dialog is built once here and reused for every load, so it must exist before
        // onResume starts a task.
        initializeDialog();

        // 65 percent of the screen width, for example 312 at width 480.
        bitmapWidth = (int) (0.65F * width);

        Linear_view = (LinearLayout) findViewById(R.id.Linear_view);
        scrollView = (ObservableScrollView) this.findViewById(R.id.scrollview);
        scrollView.setScrollViewListener(this);

    }



    @Override
    public void onResume() {
        super.onResume();

        Log.e("inside class ========>>>>" + getClass().getSimpleName(), "method #################### " + new Exception().getStackTrace()[0]);

        // When this static flag is set, the rows and paging state from before the details screen
        // opened are kept; otherwise the view is cleared and the language is asked again.
        if (!UTVStarsApplication.isBackFromMovieDetailsActivity) {
            Log.e("+OtherMoviesTabActivity===========>>>>", "onResume() !UTVStarsApplication.isBackFromMovieDetailsActivity");
            refreshMoviesList();
        }

    }

    /**
     * A back press cancels the dialog, and that closes the activity, so a load can only be
     * abandoned by leaving the screen; touches outside the dialog don't cancel it.
     */
    private void initializeDialog() {
        dialog = new ProgressDialog(OtherMoviesTabActivity.this);
        dialog.setMessage("Loading...");
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                OtherMoviesTabActivity.this.finish();
            }
        });
    }


    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Only one page is requested per call, even if y has passed several thresholds, and the
        // threshold moves past y at once, so later events at the same spot don't request that page
        // again.
        if (y >= pageEndcheck) {
            // The flag here reflects the pages already drawn, not the page about to be requested.
            // Once page 1 is drawn the flag is false, so at width 480 and height 800 the second
            // trigger is 1351 + 2472.8, truncated to 3823.
            if (isEvenIteration) {
                // The page height is estimated from the screen width, not measured, with one
                // factor sized for even pages of 14 items and one for odd pages of 16. At width
                // 480 this adds 2151.2 or 2472.8, and the compound assignment truncates the result
                // back to int.
                pageEndcheck += 4.69F * width - 100.0F;
            } else {
                pageEndcheck += 5.36F * width - 100.0F;
            }
            // Raised before the request is sent and lowered again by FeedTask if parsing fails.
            pagecount++;

            Log.v("pagecount new movies screen is========================>>>>>>>>>>>", "" + pagecount);

            // Matches the URL the Ok button builds, except for the page number; the udid comes
            // from Installation.id.
            String mMovieFilterUrl = "http://movies.example/apps/V2/movie_new.php?RequestType=SearchMovie&SortBy=1&udid=" + Installation.id(this) + "&DeviceType=android&page=" + pagecount;
            // A selection of "All" in any letter case, or no selection, sends no language
            // parameter, so the unfiltered list is paged.
            if (mSelectedItem != null && !mSelectedItem.equalsIgnoreCase("All")) {
                mMovieFilterUrl += "&language=" + mSelectedItem;
            }

            // Each page gets a new task because an AsyncTask instance runs only once; nothing here
            // waits for an earlier page to finish.
            new FeedTask().execute(mMovieFilterUrl);
        }
    }


    /**
     * Fetches one page and appends its movies to newMoviesList in doInBackground, then draws them
     * and hides the progress dialog on the UI thread.
     */
    public class FeedTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {

            JSONParser jsonParser = JSONParser.getJSONParserInstance();
            String url = params[0];
            // The fetch and the parsing run on the AsyncTask worker thread, so the network call
            // doesn't block the UI.
            JSONObject jsonObject = jsonParser.getJSONFromUrl(url);
            try {
                // A null response or a missing list is swallowed and the page gives no movies;
                // a movie with a missing key or a non-numeric Id is left out below.
                JSONArray jsonArray = jsonObject.getJSONArray("Movies").getJSONObject(0).getJSONArray("Movie");

                // The server's count for the whole query; the row builders compare it with the
                // list size to recognise the final single-movie row.
                noOfTotalMovies = jsonObject.getJSONArray("Movies").getJSONObject(0).getInt("Total");


                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A movie whose fields can't all be read is left out; the rest of the
                        // page is still read.
                        try {
                            JSONObject jsonMovieObject = jsonArray.getJSONObject(i);
                            MoviesActivity.MovieItem tempMovieItem = new MoviesActivity.MovieItem();

                            tempMovieItem.banner = jsonMovieObject.getString("banner");
                            tempMovieItem.Cost = jsonMovieObject.getString("Cost");
                            tempMovieItem.Description = jsonMovieObject.getString("Description");
                            tempMovieItem.Duration = jsonMovieObject.getString("Duration");
                            tempMovieItem.Guid = jsonMovieObject.getString("Guid");
                            tempMovieItem.Id = jsonMovieObject.getString("Id");

                            // The favourites row id from DatabaseHelper goes into _id and is kept
                            // for a later delete; a result of 0 means the movie is not a
                            // favourite.
                            tempMovieItem.isFavourite = (tempMovieItem._id = DatabaseHelper.getInstance(OtherMoviesTabActivity.this).getFavouriteRowId("Movie", Integer.parseInt(tempMovieItem.Id))) != 0;
                            tempMovieItem.isRate = jsonMovieObject.getInt("isRate");

                            tempMovieItem.Title = jsonMovieObject.getString("Title");
                            tempMovieItem.ItunesProduct = jsonMovieObject.getString("ItunesProduct");
                            tempMovieItem.MovieCategory = jsonMovieObject.getString("MovieCategory");
                            tempMovieItem.Rate = jsonMovieObject.getString("Rate");

                            tempMovieItem.ReleaseDate = jsonMovieObject.getString("ReleaseDate");
                            tempMovieItem.ThumbImage = jsonMovieObject.getString("ThumbImage");
                            tempMovieItem.URL = jsonMovieObject.getString("Url");

                            // Only fully read movies are added, so list indexes stay dense and
                            // follow the order on screen.
                            newMoviesList.add(tempMovieItem);
                        } catch (Exception e) {
                        }

                    }
                }
            } catch (Exception e) {
                // The page was not read, so the next request asks for it again.
                pagecount--;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);



            // Runs even when the page failed or was empty; updateView then draws whatever is
            // pending and still flips the even/odd flag.
            updateView();
            dialog.dismiss();

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();

        }


    }


    /**
     * Clearing the rows first means Cancel in the language dialog leaves an empty list; the movie
     * data and paging are reset only by Ok.
     */
    public void refreshMoviesList() {
        Linear_view.removeAllViews();
        new MovieLanguageListDownloadTask().execute("http://movies.example/apps/V2/movie_languages.php");
    }


    /**
     * The language choices, rebuilt by each download with "All" first, so index 0 always means no
     * filter.
     */
    List<String> movieLanguageList;

    /**
     * Downloads the language names, then shows a single-choice dialog whose Ok button starts the
     * movie feed for the chosen language.
     */
    class MovieLanguageListDownloadTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {

            JSONParser jsonParser = JSONParser.getJSONParserInstance();

            JSONObject jsonObject = jsonParser.getJSONFromUrl(params[0]);
            JSONArray jsonArray = null;

            // Adding "All" before the request means a failed download still yields a one-item
            // dialog.
            movieLanguageList = new ArrayList<>();
            movieLanguageList.add("All");

            try {
                // A null response throws here and is caught, which leaves jsonArray null.
                jsonArray = jsonObject.getJSONArray("Language");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        // An entry that can't be read is logged and skipped, shifting later names
                        // down one index, so a saved index may then select a different language.
                        movieLanguageList.add(jsonArray.getString(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Both branches return null, and onPostExecute builds the dialog either way.
                return null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Hides the progress dialog from onPreExecute before the language dialog appears.
            dialog.dismiss();

            final CharSequence[] items = movieLanguageList.toArray(new String[movieLanguageList.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(OtherMoviesTabActivity.this);
            builder.setTitle("Select language");

            //Restoring the saved preferences
            SharedPreferences settings = getSharedPreferences("pref", 0);
            // The saved index is read into mSelectedItem as soon as the list is shown, so the
            // filter is set even if the user presses Ok without touching the list. An index saved
            // when the list was longer falls back to "All".
            int selectedItem = settings.getInt("selectedItem", 0);
            if (selectedItem >= items.length) {
                selectedItem = 0;
            }
            mSelectedItem = items[selectedItem].toString();
            // The checked row starts at the saved index; each tap updates mSelectedItem and saves
            // the index at once, before Ok or Cancel is pressed.
            builder.setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {

                    mSelectedItem = items[item].toString();

                    //Remember the choice
                    SharedPreferences settings = getSharedPreferences("pref", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("selectedItem", item);
                    // commit writes synchronously, so the choice is stored even if the dialog is
                    // then cancelled.
                    editor.commit();
                }
            });

            // Resets every paging field to its page-1 state before the request, so offsets from an
            // earlier language don't carry over.
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // levelDialog is assigned before show is called below, so it is set by the
                    // time any button is clicked.
                    levelDialog.dismiss();

                    itemsOffset = 0;
                    pagecount = 1;
                    // The first trigger is one estimated even page minus one screen height, so the
                    // next page loads as the end of page 1 comes into view; width 480 and height
                    // 800 give 2251 - 100 - 800 = 1351.
                    pageEndcheck = (int) (4.69F * width) - 100 - height;
                    isEvenIteration = true;

                    // The rows were already removed in refreshMoviesList, so the list and the view
                    // both start empty.
                    newMoviesList.clear();

                    String mMovieFilterUrl = "http://movies.example/apps/V2/movie_new.php?RequestType=SearchMovie&SortBy=1&udid=" + Installation.id(OtherMoviesTabActivity.this) + "&DeviceType=android&page=" + pagecount;
                    if (mSelectedItem != null && !mSelectedItem.equalsIgnoreCase("All")) {
                        mMovieFilterUrl += "&language=" + mSelectedItem;
                    }

                    new FeedTask().execute(mMovieFilterUrl);

                }
            });
            // Cancel loads nothing, so the rows removed by refreshMoviesList stay empty until the
            // next resume.
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    levelDialog.dismiss();
                }
            });


            // Kept in a field so the Ok and Cancel handlers can dismiss it.
            levelDialog = builder.create();
            levelDialog.show();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();

        }
    }


    /**
     * Picks the builder by isEvenIteration and flips the flag afterwards, so starting from the Ok
     * reset the pages alternate even, odd, even.
     */
    private void updateView() {

        if (isEvenIteration) {
            Log.v("+OtherMoviesTabActivity ======>>>>>>>", "updateViewEven() called");
            updateViewEven();
        } else {
            Log.v("+OtherMoviesTabActivity ======>>>>>>>", "updateViewOdd() called");
            updateViewOdd();
        }
        isEvenIteration = !isEvenIteration;

    }

    /**
     * Adds a row of two banners for each pair of movies from itemsOffset on. A last unpaired movie
     * gets a row with its second cell hidden only when it is the server's final movie; otherwise
     * the half-filled row is dropped, and the next pass draws that movie again beside the next
     * one.
     */
    private void updateViewEven() {

        View vi = null;

        // each row holds two movies, so j advances twice per pass
        for (int j = 0; (itemsOffset + j) < newMoviesList.size(); j++) {
            Log.v("j value========>>>>>>>>", "" + itemsOffset + j);

            vi = myInflater.inflate(R.layout.grid_view, null);

            image1 = (ImageView) vi.findViewById(R.id.image1);
            image2 = (ImageView) vi.findViewById(R.id.image2);

            image1_fav = (ImageView) vi.findViewById(R.id.image1_fav);
            image2_fav = (ImageView) vi.findViewById(R.id.image2_fav);


            // k is final so each click handler keeps this row's index; between Ok resets the list
            // is only appended to, so the index keeps pointing at the same movie.
            final int k = itemsOffset + j;
            if (k == newMoviesList.size()) {
                break;
            }

            // The heart icon mirrors the favourite state read from the database when the page was
            // parsed.
            if (newMoviesList.get(k).isFavourite)
                image1_fav.setImageResource(R.drawable.m_rem_fav);
            else
                image1_fav.setImageResource(R.drawable.m_add_fav);


            image1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent movieDetailsIntent = new Intent(OtherMoviesTabActivity.this, MovieDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("MovieDetails", "" + newMoviesList.get(k).Id);
                    movieDetailsIntent.putExtras(bundle);
                    startActivity(movieDetailsIntent);

                }
            });

            // Toggles the favourite both on the list item and in DatabaseHelper; the row id saved
            // by addMovieItem is the one a later removal deletes.
            image1_fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (newMoviesList.get(k).isFavourite) {
                        Log.v("inside condition", "newMoviesList.get(k).isFavourite");
                        newMoviesList.get(k).isFavourite = false;
                        DatabaseHelper.getInstance(OtherMoviesTabActivity.this).deleteMovieItem(newMoviesList.get(k)._id);
                        ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.m_add_fav));
                    } else {
                        Log.v("inside condition", "newMoviesList.get(k).isFavourite is false");
                        newMoviesList.get(k).isFavourite = true;
                        newMoviesList.get(k)._id = (int) DatabaseHelper.getInstance(OtherMoviesTabActivity.this).addMovieItem(newMoviesList.get(k));
                        ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.m_rem_fav));
                    }

                }
            });

            // The application's shared image loader puts the banner into the cell using the poster
            // display options.
            UTVStarsApplication.getImageLoader_VideoTabActivity().displayImage(newMoviesList.get(k).banner, image1, UTVStarsApplication.options_moviePoster, null);


            // j now points at the movie for the second cell.
            j++;

            // For example, with 29 movies loaded and Total 29, movie 28 fills the left cell and j
            // reaches 29; both tests hold, so the last row shows one banner and the loop ends.
            if ((itemsOffset + j) == newMoviesList.size() && (itemsOffset + j) == noOfTotalMovies) {
                Log.v("+OtherMoviesTabActivity======>>>>>>>>>>>>", "+updateViewEven()&&k1 == newMoviesList.size()");
                image2.setVisibility(View.INVISIBLE);

                image2_fav.setVisibility(View.INVISIBLE);
                Linear_view.addView(vi, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                break;

            }


            // For example, with 15 movies loaded, Total 30 and offset 0, seven rows hold movies 0
            // to 13. Movie 14 fills a left cell, k1 is 15, and the break skips addView, so
            // itemsOffset becomes 14 and the next pass redraws movie 14.
            final int k1 = itemsOffset + j;
            if (k1 == newMoviesList.size()) {
                break;
            }

            if (newMoviesList.get(k1).isFavourite)
                image2_fav.setImageResource(R.drawable.m_rem_fav);
            else
                image2_fav.setImageResource(R.drawable.m_add_fav);

            image2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent movieDetailsIntent = new Intent(OtherMoviesTabActivity.this, MovieDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("MovieDetails", "" + newMoviesList.get(k1).Id);
                    movieDetailsIntent.putExtras(bundle);
                    startActivity(movieDetailsIntent);


                }
            });


            image2_fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (newMoviesList.get(k1).isFavourite) {
                        newMoviesList.get(k1).isFavourite = false;
                        DatabaseHelper.getInstance(OtherMoviesTabActivity.this).deleteMovieItem(newMoviesList.get(k1)._id);
                        ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.m_add_fav));
                    } else {
                        newMoviesList.get(k1).isFavourite = true;
                        newMoviesList.get(k1)._id = (int) DatabaseHelper.getInstance(OtherMoviesTabActivity.this).addMovieItem(newMoviesList.get(k1));
                        ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.m_rem_fav));
                    }

                }
            });


            UTVStarsApplication.getImageLoader_VideoTabActivity().displayImage(newMoviesList.get(k1).banner, image2, UTVStarsApplication.options_moviePoster, null);


            // A row is added here only when both of its cells are filled.
            Linear_view.addView(vi, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        }


        // The next pass starts after the movies the rows show, two to a row, so a short or failed
        // page moves it only as far as was drawn; updateView then flips to odd.
        itemsOffset = 2 * Linear_view.getChildCount();

    }

    /**
     * Updated by each page that parses and 0 until then, so the single-movie last row can't be
     * chosen before a page arrives.
     */
    private int noOfTotalMovies;

    /**
     * The odd-page counterpart of updateViewEven, written as a while loop that advances j after
     * each cell; the row rules and the final offset are the same.
     */
    private void updateViewOdd() {

        View vi = null;

        int j = 0;
        // Same row building as updateViewEven.
        while ((itemsOffset + j) < newMoviesList.size()) {
            vi = myInflater.inflate(R.layout.grid_view, null);

            image1 = (ImageView) vi.findViewById(R.id.image1);
            image2 = (ImageView) vi.findViewById(R.id.image2);

            image1_fav = (ImageView) vi.findViewById(R.id.image1_fav);
            image2_fav = (ImageView) vi.findViewById(R.id.image2_fav);

            final int k = itemsOffset + j;
            if (k == newMoviesList.size()) {
                break;
            }

            if (newMoviesList.get(k).isFavourite)
                image1_fav.setImageResource(R.drawable.m_rem_fav);
            else
                image1_fav.setImageResource(R.drawable.m_add_fav);


            image1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent movieDetailsIntent = new Intent(OtherMoviesTabActivity.this, MovieDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("MovieDetails", "" + newMoviesList.get(k).Id);
                    movieDetailsIntent.putExtras(bundle);
                    startActivity(movieDetailsIntent);


                }
            });
            image1_fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (newMoviesList.get(k).isFavourite) {
                        newMoviesList.get(k).isFavourite = false;
                        DatabaseHelper.getInstance(OtherMoviesTabActivity.this).deleteMovieItem(newMoviesList.get(k)._id);
                        ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.m_add_fav));
                    } else {
                        newMoviesList.get(k).isFavourite = true;
                        newMoviesList.get(k)._id = (int) DatabaseHelper.getInstance(OtherMoviesTabActivity.this).addMovieItem(newMoviesList.get(k));
                        ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.m_rem_fav));
                    }

                }
            });


            UTVStarsApplication.getImageLoader_VideoTabActivity().displayImage(newMoviesList.get(k).banner, image1, UTVStarsApplication.options_moviePoster, null);


            j++;

            // Same single-movie last-row test as in updateViewEven.
            if ((itemsOffset + j) == newMoviesList.size() && (itemsOffset + j) == noOfTotalMovies) {
                Log.v("+OtherMoviesTabActivity======>>>>>>>>>>>>", "+updateViewEven()&&k1 == newMoviesList.size()");
                image2.setVisibility(View.INVISIBLE);
                image2_fav.setVisibility(View.INVISIBLE);
                Linear_view.addView(vi, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                break;

            }

            // As in updateViewEven, a left cell with no partner yet is dropped, and the next pass
            // redraws it.
            final int k1 = itemsOffset + j;
            if (k1 == newMoviesList.size()) {
                break;
            }


            if (newMoviesList.get(k1).isFavourite)
                image2_fav.setImageResource(R.drawable.m_rem_fav);
            else
                image2_fav.setImageResource(R.drawable.m_add_fav);


            image2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent movieDetailsIntent = new Intent(OtherMoviesTabActivity.this, MovieDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("MovieDetails", "" + newMoviesList.get(k1).Id);
                    movieDetailsIntent.putExtras(bundle);
                    startActivity(movieDetailsIntent);


                }
            });
            image2_fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (newMoviesList.get(k1).isFavourite) {
                        Log.v("inside condition", "newMoviesList.get(" + k1 + ").isFavourite");
                        newMoviesList.get(k1).isFavourite = false;
                        DatabaseHelper.getInstance(OtherMoviesTabActivity.this).deleteMovieItem(newMoviesList.get(k1)._id);
                        ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.m_add_fav));
                    } else {
                        Log.v("inside condition", "newMoviesList.get(" + k1 + ").isFavourite");
                        newMoviesList.get(k1).isFavourite = true;
                        newMoviesList.get(k1)._id = (int) DatabaseHelper.getInstance(OtherMoviesTabActivity.this).addMovieItem(newMoviesList.get(k1));
                        ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.m_rem_fav));
                    }

                }
            });
            UTVStarsApplication.getImageLoader_VideoTabActivity().displayImage(newMoviesList.get(k1).banner, image2, UTVStarsApplication.options_moviePoster, null);
            // j steps past the second cell, ready for the next row.
            j++;


            Linear_view.addView(vi, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        }

        // As in updateViewEven, the next pass starts after the movies the rows show.
        itemsOffset = 2 * Linear_view.getChildCount();
    }

    /**
     * The language dialog currently shown; it is set just before show.
     */
    AlertDialog levelDialog;
    /**
     * The language chosen in the dialog, or "All". It is read whenever a page URL is built, so it
     * also filters the later pages loaded by scrolling.
     */
    String mSelectedItem;
}
