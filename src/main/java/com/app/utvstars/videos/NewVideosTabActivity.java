/*
 * Shows a paged list of videos from the remote feed sorted with SortBy=3. Pages are fetched one at
 * a time and appended to a shared list. onCreate starts page 1, and EndlessScrollListener starts
 * each later page once the last row is on screen. Each NewVideosFeedTask parses its JSON page and
 * looks up every video's favourite row off the main thread. Then, on the main thread, it appends
 * the items to newvideoslistdata and either attaches or refreshes the adapter. The adapter's heart
 * icon adds or removes the favourite row and keeps isFavourite and _id in step with it.
 */
package com.app.utvstars.videos;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewVideosTabActivity extends ListActivity {

	ListView listView;
	ProgressDialog progressDialog;
	ViewGroup group;
	/**
	 * Page number of the most recent request. The scroll listener increments it before building
	 * the URL, so the first scroll-triggered load asks for page 2.
	 */
	private int currentPage = 1;

	public NewVideosTabActivity() {
		super();
	}

	static final int DialogConstant = 1122;
	/**
	 * Bundle key under which the chosen video's Id is passed to VideoDetails; the popular tab
	 * reuses this same key.
	 */
	public static String Video_ID = "Video_ID";


	/**
	 * Backing list for the adapter. Pages are appended to it only in onPostExecute, on the main
	 * thread, while doInBackground fills a separate list.
	 */
	List<VideosItem> newvideoslistdata;

	/**
	 * Stays true until the first page arrives. It decides whether onPostExecute attaches the
	 * adapter or only notifies the one already attached.
	 */
	public boolean firstTime = true;

	int onScrollCalled = 1;

	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		newvideoslistdata = new ArrayList<VideosItem>();
		listView = getListView();
		// The listener's loading flag starts true, so no extra page is requested before the first
		// page's rows appear.
		listView.setOnScrollListener(new EndlessScrollListener());
		initializeProgressDialog();

		// A colour hint of 0 is fully transparent, so no cache colour is drawn behind rows while
		// scrolling.
		listView.setCacheColorHint(0);
		listView.setDividerHeight(0);

		currentPage = 1;
		firstTime = true;

		newvideoslistdata.clear();
		// The URL carries the installation id as udid and the page number. The scroll listener
		// rebuilds the same URL form with the next page.
		new NewVideosFeedTask().execute("http://media-host.example/apps/V2/video_new.php?RequestType=Vids&SortBy=3&udid="
				+ Installation.id(this) + "&DeviceType=android&page="
				+ currentPage);


	}

	public class NewVideosFragmentAdapter extends BaseAdapter {

		private final LayoutInflater mInflater;

		public NewVideosFragmentAdapter(Context context) {
			// recibe el contecto del Listview
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return newvideoslistdata.size();
		}

		@Override
		public Object getItem(int position) {
			return newvideoslistdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;

			// Rows are recycled. A view is inflated only when none is passed in, and its child
			// views are cached in a ViewHolder tag so later binds skip findViewById.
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

			// Both branches set the icon, because a recycled row may still show the previous
			// item's state.
			if (newvideoslistdata.get(position).isFavourite) {
				holder.fav_ImageView.setImageResource(R.drawable.fav_added);
			} else {
				holder.fav_ImageView.setImageResource(R.drawable.fav_add);
			}

			UTVStarsApplication.getImageLoader_VideoTabActivity().displayImage(
					newvideoslistdata.get(position).ThumbImage,
					holder.video_item_thumbnail, UTVStarsApplication.options,
					null);

			holder.title
					.setText(newvideoslistdata.get(position).Title);
			// Duration must be an integer string of seconds, or parseInt throws. Example: 125
			// gives minutes 2 and seconds 5, shown as "Duration: 2:5 min".
			int totalSecs = Integer.parseInt(newvideoslistdata.get(position).Duration);
			int minutes = (totalSecs % 3600) / 60;
			int seconds = totalSecs % 60;
			holder.duration.setText("Duration: " + minutes
					+ ":" + seconds + " min");

			holder.views
					.setText("Views: "
							+ newvideoslistdata.get(position).View);

			// Rate is trimmed before parsing; a non-numeric value throws NumberFormatException.
			holder.ratingbar.setRating(Float.parseFloat(newvideoslistdata.get(position).Rate
					.trim()));

			final int tempInt = position;
			final ViewHolder holder1 = holder;
			
			// A new listener is set on every bind, so a recycled icon acts on the position it now
			// shows.
			holder.fav_ImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(newvideoslistdata.get(tempInt).isFavourite){
						newvideoslistdata.get(tempInt).isFavourite = false;
						holder1.fav_ImageView.setImageResource(R.drawable.fav_add);
						// Deletes by the local row id (from the load or the insert), not by the server Id.
						DatabaseHelper.getInstance(NewVideosTabActivity.this).deleteVideoItem(newvideoslistdata.get(tempInt)._id);
					}
					else{
						newvideoslistdata.get(tempInt).isFavourite = true;
						// The row id returned by the insert is kept in _id, so a later tap on the
						// same item can delete that row.
						newvideoslistdata.get(tempInt)._id = (int) DatabaseHelper.getInstance(NewVideosTabActivity.this).addVideoItem(newvideoslistdata.get(tempInt));
						holder1.fav_ImageView.setImageResource(R.drawable.fav_added);

					}
					
				}
			});

			return convertView;

		}

	}

	/**
	 * Holds a row's child views and is stored as the row view's tag.
	 */
	static class ViewHolder {
		public TextView title;
		public TextView duration;
		public TextView views;
		public ImageView video_item_thumbnail;
		public RatingBar ratingbar;
		public ImageView fav_ImageView;
	}

	/**
	 * Requests the next page when the last row becomes visible. The loading flag blocks new
	 * requests until the list has grown.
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
			// Loading clears only once the item count rises above the count seen after the last
			// load, that is, after a page has been appended. If a page comes back empty, the count
			// never grows and no further pages are requested.
			if (loading) {
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
				}
			}

			// With visibleThreshold at 0, this fires when the last row is on screen. For example,
			// 20 items with 6 visible and first visible 14 gives 14 <= 14.
			if (!loading
					&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

				currentPage = currentPage + 1;
				new NewVideosFeedTask()
						.execute("http://media-host.example/apps/V2/video_new.php?RequestType=Vids&SortBy=3&udid="
								+ Installation.id(NewVideosTabActivity.this)
								+ "&DeviceType=android&page=" + currentPage);

				// Set right after the task starts, so onScroll calls made while it runs cannot
				// start another request.
				loading = true;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

	}

	public class NewVideosFeedTask extends
			AsyncTask<String, Void, List<VideosItem>> {

		/**
		 * Each task builds its own adapter, but only the first task's adapter is set on the list.
		 * Later tasks refresh whichever adapter is already attached.
		 */
		private final BaseAdapter adapter = new NewVideosFragmentAdapter(
				NewVideosTabActivity.this);

		@Override
		protected List<VideosItem> doInBackground(String... strUrl) {
			JSONObject mainObject = JSONParser.getJSONParserInstance().getJSONFromUrl(strUrl[0]);
			
			
			JSONArray newvideosArray = null;
			try {
				// A null result from the parser, or a response with no Video array, throws here.
				// The array then stays null, the loop is skipped and an empty page is returned.
				newvideosArray = mainObject.getJSONArray("Video");
			} catch (Exception ex) {

			}

			// The page is read into its own list; onPostExecute adds it to the one the adapter reads.
			List<VideosItem> pageItems = new ArrayList<VideosItem>();
			for (int i = 0; newvideosArray != null && i < newvideosArray.length(); i++) {
				VideosItem tempVideosItem = new VideosItem();
				try {
					JSONObject obj = newvideosArray.getJSONObject(i);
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
					tempVideosItem.isFavourite = (tempVideosItem._id = DatabaseHelper.getInstance(NewVideosTabActivity.this).getFavouriteRowId("Video", Integer.parseInt(tempVideosItem.Id))) != 0;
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

			// Appending on the main thread keeps the adapter's list from changing while the list
			// view reads it.
			newvideoslistdata.addAll(result);
			if (firstTime) {
				setListAdapter(adapter);

				firstTime = false;
			} else {
				// notify the adapter that is attached to the list
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
				// Re-selects the current first visible row at offset 0 after the refresh.
				listView.setSelectionFromTop(listView.getFirstVisiblePosition(), 0);

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown before every page request, including those started by scrolling.
			progressDialog.show();
		}

	}

	private void initializeProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading...");
		// Cancelling the dialog, for example with back, finishes the activity; touches outside it
		// do not cancel it.
		progressDialog.setCancelable(true);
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
		// Back first hides the search layout held statically by VideosActivity, if it is visible;
		// otherwise the default key handling applies.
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
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		Intent video_details_intent = new Intent(this, VideoDetails.class);
		Bundle video_details = new Bundle();
		// Only the server Id string is passed to the details screen, under the Video_ID key.
		video_details.putString(Video_ID, newvideoslistdata.get(position).Id);
		video_details_intent.putExtras(video_details);
		startActivity(video_details_intent);
	
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The dialog is dismissed when the activity pauses. A task that finishes later still
		// appends its page.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
