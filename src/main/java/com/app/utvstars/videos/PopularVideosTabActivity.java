/*
 * Shows the videos feed sorted with SortBy=1 in the list from popular_movies_layout, fetching one
 * page at a time and appending it to mostpopularVideoslistdata. onCreate wires the list's click
 * and scroll listeners, then starts page 1; EndlessScrollListener starts each further page once
 * the last row is visible. PopularVideosFeedTask parses a page and checks each video against the
 * local favourites off the main thread. On the main thread it then appends the page and either
 * sets or refreshes the adapter. Thumbnails fade in the first time each URL finishes loading, and
 * the heart icon adds or deletes a favourite row.
 */
package com.app.utvstars.videos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.utvstars.R;
import com.app.utvstars.UTVStarsApplication;
import com.app.utvstars.videos.VideosActivity.VideosItem;
import com.app.utvstars.zutils.DatabaseHelper;
import com.app.utvstars.zutils.Installation;
import com.app.utvstars.zutils.JSONParser;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopularVideosTabActivity extends Activity {

	ListView listView;
	ProgressDialog progressDialog;
	/**
	 * Last requested page number; it is incremented before each scroll-triggered request.
	 */
	private int currentPage = 1;

	public PopularVideosTabActivity() {

	}

	private static final int DialogConstant = 5544;

	/**
	 * Backing list shared by the adapter and the click handler. Pages are appended to it only in
	 * onPostExecute.
	 */
	List<VideosItem> mostpopularVideoslistdata;

	/**
	 * Cleared after the first page arrives, so later pages only notify the adapter already on the
	 * list.
	 */
	public boolean firstTime = true;

	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.popular_movies_layout);
		listView = (ListView) findViewById(R.id.list_videos);

		// position is used directly as an index into mostpopularVideoslistdata. The Id is passed
		// under the key defined by NewVideosTabActivity.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View view, int position,
					long id) {

				Intent video_details_intent = new Intent(
						PopularVideosTabActivity.this, VideoDetails.class);
				Bundle video_details = new Bundle();
				video_details.putString(NewVideosTabActivity.Video_ID,
						mostpopularVideoslistdata.get(position).Id);
				video_details_intent.putExtras(video_details);
				startActivity(video_details_intent);

			}
		});

		// Set before the first page loads. The listener's loading flag starts true, so it waits
		// for rows to appear before asking for more.
		listView.setOnScrollListener(new EndlessScrollListener());

		listView.setCacheColorHint(0);
		listView.setDividerHeight(0);

		// The list must exist before the first task runs, because onPostExecute appends to it.
		mostpopularVideoslistdata = new ArrayList<VideosItem>();
		initializeProgressDialog();

		firstTime = true;

		currentPage = 1;
		mostpopularVideoslistdata.clear();

		// Same endpoint as the new-videos tab but with SortBy=1. The installation id is sent as
		// udid, together with the page number.
		new PopularVideosFeedTask()
				.execute("http://media-host.example/apps/V2/video_new.php?RequestType=Vids&SortBy=1&udid="
						+ Installation.id(this)
						+ "&DeviceType=android&page="
						+ currentPage);

	}

	public class PopularVideosFragmentAdapter extends BaseAdapter {

		private final LayoutInflater mInflater;
		/**
		 * Each adapter has its own listener, but the record of shown URLs it checks is static and
		 * so shared by every instance.
		 */
		private final ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public PopularVideosFragmentAdapter() {
			// Uses the enclosing activity's inflater service, so no context argument is needed.
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mostpopularVideoslistdata.size();
		}

		@Override
		public Object getItem(int position) {
			return mostpopularVideoslistdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;

			// A view is inflated only when none is recycled, and its child views are cached in a
			// ViewHolder tag for reuse.
			if (convertView == null) {
				// Aqu se infla el layout
				convertView = mInflater.inflate(
						R.layout.allvideos_layout, null);

				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.allvideos_title);
				holder.video_item_thumbnail = (ImageView) convertView
						.findViewById(R.id.allvideos__thumbnail);
				holder.duration = (TextView) convertView
						.findViewById(R.id.allvideos_duration);
				holder.views = (TextView) convertView
						.findViewById(R.id.allvideos_views);
				holder.ratingbar = (RatingBar) convertView
						.findViewById(R.id.allvideos_ratingBar1);
				holder.fav_ImageView = (ImageView) convertView
						.findViewById(R.id.allvideos_layout_fav);
				convertView.setTag(holder);
			} else {
				// ViewHolder
				holder = (ViewHolder) convertView.getTag();
			}

			// Both branches set the icon, so a recycled row never keeps the previous item's state.
			if (mostpopularVideoslistdata.get(position).isFavourite) {
				holder.fav_ImageView.setImageResource(R.drawable.fav_added);
			} else {
				holder.fav_ImageView.setImageResource(R.drawable.fav_add);
			}

			UTVStarsApplication.getImageLoader_VideoTabActivity().displayImage(
					mostpopularVideoslistdata.get(position).ThumbImage,
					holder.video_item_thumbnail, UTVStarsApplication.options,
					animateFirstListener);

			holder.title
					.setText(mostpopularVideoslistdata.get(position).Title);
			// Duration must be a whole number of seconds, or parseInt throws. Example: 90 gives
			// minutes 1 and seconds 30, shown as "Duration: 1 :30 min".
			int totalSecs = Integer.parseInt(mostpopularVideoslistdata
					.get(position).Duration);
			int hours = totalSecs / 3600;
			int minutes = (totalSecs % 3600) / 60;
			int seconds = totalSecs % 60;
			holder.duration.setText("Duration: " + minutes
					+ " :" + seconds
					+ " min");

			holder.views
					.setText("Views: "
							+ mostpopularVideoslistdata.get(position).View);

			// Rate is trimmed before parsing; a non-numeric value throws NumberFormatException.
			holder.ratingbar
					.setRating(Float
							.parseFloat(mostpopularVideoslistdata.get(position).Rate
									.trim()));

			final int tempInt = position;
			final ViewHolder holder1 = holder;
			
			// Rebound on every getView call, so the captured position matches the item the
			// recycled row now shows.
			holder.fav_ImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(mostpopularVideoslistdata.get(tempInt).isFavourite){
						mostpopularVideoslistdata.get(tempInt).isFavourite = false;
						holder1.fav_ImageView.setImageResource(R.drawable.fav_add);
						DatabaseHelper.getInstance(PopularVideosTabActivity.this).deleteVideoItem(mostpopularVideoslistdata.get(tempInt)._id);
					}
					else{
						mostpopularVideoslistdata.get(tempInt).isFavourite = true;
						// The inserted row's id is stored in _id, which a later tap passes to
						// deleteVideoItem.
						mostpopularVideoslistdata.get(tempInt)._id = (int) DatabaseHelper.getInstance(PopularVideosTabActivity.this).addVideoItem(mostpopularVideoslistdata.get(tempInt));
						holder1.fav_ImageView.setImageResource(R.drawable.fav_added);

					}
					
				}
			});

			return convertView;

		}

	}

	static class ViewHolder {
		public TextView title;
		public TextView duration;
		public TextView views;
		public ImageView video_item_thumbnail;
		public RatingBar ratingbar;
		public ImageView fav_ImageView;
	}

	/**
	 * Fades a thumbnail in over 500 ms the first time its URL finishes loading in this process.
	 * Later loads of the same URL appear without the animation.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so the record outlives adapters and is shared across the image
		 * loader's callbacks. Entries are only ever added.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap leaves the URL unrecorded, so a later successful load of it still
			// fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Loads the next page when the last row becomes visible, using the loading flag to allow one
	 * request per list growth.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener {
		// The minimum amount of items to have below your current scroll
		// position before loading more.
		private int visibleThreshold = 0;
		// The total number of items in the dataset after the last load
		private int previousTotal = 0;
		// True if we are still waiting for the last set of data to load.
		private boolean loading = true;

		public EndlessScrollListener() {
		}

		public EndlessScrollListener(int visibleThreshold) {
			this.visibleThreshold = 0;

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Loading clears only once the item count exceeds the count at the last load. An empty
			// page therefore leaves it set, and no further pages are requested.
			if (loading) {
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
				}
			}

			// With visibleThreshold at 0, this fires when the last row is on screen. For example,
			// 30 items with 8 visible and first visible 22 gives 22 <= 22.
			if (!loading
					&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

				currentPage = currentPage + 1;
				new PopularVideosFeedTask()
						.execute("http://media-host.example/apps/V2/video_new.php?RequestType=Vids&SortBy=1&udid="
								+ Installation.id(PopularVideosTabActivity.this)
								+ "&DeviceType=android&page=" + currentPage);

				// Set after the task starts, so further scroll events cannot start a second
				// request for the next page.
				loading = true;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

	}

	@Override
	public void onBackPressed() {
		// Back presses are handed to the activity returned by getParent() instead of finishing
		// this one.
		this.getParent().onBackPressed();
	}

	public class PopularVideosFeedTask extends
			AsyncTask<String, Void, List<VideosItem>> {

		/**
		 * Built per task, but only the first task's adapter is set on the list; later tasks notify
		 * the attached one.
		 */
		private final PopularVideosFragmentAdapter adapter = new PopularVideosFragmentAdapter();

		@Override
		protected List<VideosItem> doInBackground(String... strUrl) {

			JSONObject mainObject = JSONParser.getJSONParserInstance().getJSONFromUrl(strUrl[0]);
			
			JSONArray mostpopularVideosArray = null;
			try {
				// A null parser result or a missing Video array throws here and leaves the array
				// null, so the task returns an empty page.
				mostpopularVideosArray = mainObject.getJSONArray("Video");
			} catch (Exception ex) {

			}

			// The page is read into its own list; onPostExecute adds it to the one the adapter reads.
			List<VideosItem> pageItems = new ArrayList<VideosItem>();
			for (int i = 0; mostpopularVideosArray != null && i < mostpopularVideosArray.length(); i++) {
				VideosItem tempVideosItem = new VideosItem();
				try {
					JSONObject obj = mostpopularVideosArray.getJSONObject(i);
					tempVideosItem.Title = obj.getString("Title");
					tempVideosItem.URL = obj.getString("URL");
					tempVideosItem.Guid = obj.getString("Guid");
					tempVideosItem.Description = obj.getString("Description");
					tempVideosItem.Duration = obj.getString("Duration");
					tempVideosItem.ThumbImage = obj.getString("ThumbImage");
					tempVideosItem.View = obj.getString("View");
					tempVideosItem.Rate = obj.getString("Rate");
					tempVideosItem.Id = obj.getString("Id");
					tempVideosItem.isRate = obj.getInt("isRate");
					tempVideosItem.DateTime = obj.getString("DateTime");
					// Id must be numeric. If any read fails, the item is left out.
					tempVideosItem.isFavourite = (tempVideosItem._id = DatabaseHelper.getInstance(PopularVideosTabActivity.this).getFavouriteRowId("Video", Integer.parseInt(tempVideosItem.Id))) != 0;
					pageItems.add(tempVideosItem);
				} catch (Exception e) {
				}
			}

			return pageItems;

		}

		@Override
		protected void onPostExecute(List<VideosItem> result) {
			super.onPostExecute(result);

			// Stop the progress dialog and notify the UI.
			if(progressDialog != null) {
		        if (progressDialog.isShowing()) {
		                progressDialog.dismiss();
		        }
			}

			// Appended on the main thread, before the adapter is attached or notified, so it sees
			// the new rows.
			mostpopularVideoslistdata.addAll(result);
			if (firstTime) {
				
				listView.setAdapter(adapter);
				firstTime = false;
			} else {
				// notify the adapter that is attached to the list
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
				// Keeps the first visible row at the top, with offset 0, after the refresh.
				listView.setSelectionFromTop(
						listView.getFirstVisiblePosition(), 0);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown before each request, including those started by scrolling.
			progressDialog.show();
		}

	}

	void initializeProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading...");
		progressDialog.setCancelable(true);
		// Cancelling the dialog finishes the activity; touches outside it are ignored.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back hides VideosActivity's static search layout if it is visible; otherwise default key
		// handling applies.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (VideosActivity.videos_search_Layout.getVisibility() == View.VISIBLE)) {
			VideosActivity.videos_search_Layout.setVisibility(View.INVISIBLE);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The dialog is dismissed on pause; a task that finishes later still appends its page.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
