/*
 * Shows an endless, paged list of spotted pictures with a favourite toggle on each row, and serves
 * as the base of the other two Spotted tabs. Subclasses change only getSortBy, getPositionKey and
 * createItemList, which pick the request's SortBy, the extra's key and the static list that
 * ViewPagerActivity later reads. onCreate requests page 1, and EndlessScrollListener requests each
 * following page when the last row shows. SpottedFeedTask parses each page on a background thread
 * and appends it to spottedItems on the UI thread. The adapter is set after the first page and
 * only notified after that; tapping a row opens ViewPagerActivity at that position.
 */
package com.app.utvstars.spotted;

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
import android.widget.TextView;

import com.app.utvstars.R;
import com.app.utvstars.UTVStarsApplication;
import com.app.utvstars.spotted.SpottedActivity.SpottedItem;
import com.app.utvstars.zutils.DatabaseHelper;
import com.app.utvstars.zutils.Installation;
import com.app.utvstars.zutils.JSONParser;
import com.app.utvstars.zutils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Spotted screen's All tab: every spotted picture, newest first, a page at a time as the list
 * scrolls. UTVStarsTabActivity and CelebTabActivity ask for their own group and keep their own
 * list; the rest is this class.
 */
public class AllTabActivity extends ListActivity {

	/** The list ViewPagerActivity pages through for "All_Position". */
	public static List<SpottedItem> allSpottedItems;

	/**
	 * This is the same object as the tab's static list, so rows added here are the ones
	 * ViewPagerActivity pages through.
	 */
	List<SpottedItem> spottedItems;
	ListView listView;
	ProgressDialog progressDialog;
	/**
	 * Pages count from 1, and only the scroll listener moves to the next one.
	 */
	private int currentPage = 1;
	/**
	 * Stays true until the first page arrives and the adapter is set.
	 */
	private boolean firstTime = true;

	/** The backend's SortBy: 1 all, 2 UTV Stars, 3 celebrities. */
	protected int getSortBy() {
		return 1;
	}

	/** The extra ViewPagerActivity reads this tab's index from. */
	protected String getPositionKey() {
		return "All_Position";
	}

	/** Makes the tab's list in its static field, which ViewPagerActivity reads for this tab. */
	protected List<SpottedItem> createItemList() {
		// Each onCreate makes a new list, which replaces the one an earlier instance of this tab
		// left in the static field.
		allSpottedItems = new ArrayList<SpottedItem>();
		return allSpottedItems;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		spottedItems = createItemList();
		listView = getListView();
		listView.setCacheColorHint(0);
		listView.setDividerHeight(0);
		listView.setOnScrollListener(new EndlessScrollListener());

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading...");
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		// The first page is requested here rather than by the scroll listener, because the
		// listener waits for rows before it asks.
		new SpottedFeedTask().execute(pageUrl(currentPage));
	}

	private String pageUrl(int page) {
		return "http://media-host.example/apps/V2/spotted_new.php?RequestType=Spotted&SortBy="
				+ getSortBy() + "&udid=" + Installation.id(this)
				+ "&DeviceType=android&page=" + page;
	}

	public class SpottedAdapter extends BaseAdapter {

		private final LayoutInflater mInflater;

		public SpottedAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return spottedItems.size();
		}

		@Override
		public Object getItem(int position) {
			return spottedItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Inflated rows keep their views in a ViewHolder tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.allspotted_layout, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.allspotted_title);
				holder.picture = (ImageView) convertView.findViewById(R.id.allspotted_image);
				holder.description = (TextView) convertView
						.findViewById(R.id.allspotted_description);
				holder.date = (TextView) convertView.findViewById(R.id.allspotted_date);
				holder.fav_ImageView = (ImageView) convertView
						.findViewById(R.id.allspotted_addFav);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final SpottedItem item = spottedItems.get(position);
			UTVStarsApplication.getImageLoader_MainActivity().displayImage(item.URL,
					holder.picture, UTVStarsApplication.options, null);
			holder.title.setText(item.Title);
			holder.description.setText(item.Description);
			holder.date.setText(Utils.changeDataFormat(item.DateTime));
			holder.fav_ImageView.setImageResource(item.isFavourite ? R.drawable.fav_added
					: R.drawable.fav_add);

			// The listener is set again on every bind, so a recycled row always acts on the item
			// it now shows.
			holder.fav_ImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DatabaseHelper database = DatabaseHelper.getInstance(AllTabActivity.this);
					// Favourite state lives both on the item and in the database: removing deletes
					// by the stored row id, and adding stores a TweetPic copy and keeps its new
					// row id for a later removal.
					if (item.isFavourite) {
						item.isFavourite = false;
						holder.fav_ImageView.setImageResource(R.drawable.fav_add);
						database.deleteSpottedItem(item._id);
					} else {
						item.isFavourite = true;
						holder.fav_ImageView.setImageResource(R.drawable.fav_added);
						item._id = (int) database.addSpottedItem(new SpottedItem("TweetPic",
								item.URL, item.Title, item.Description, item.Id, item.DateTime,
								true, item.Thumbimage));
					}
				}
			});

			return convertView;
		}
	}

	static class ViewHolder {
		TextView title, description, date;
		ImageView picture, fav_ImageView;
	}

	/**
	 * Asks for the next page once the last row is on screen, and not again until that page has
	 * added rows; an empty page ends the paging.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener {

		/**
		 * This is the row count when the last request was made; loading stays true until the count
		 * rises past it.
		 */
		private int previousTotal = 0;
		private boolean loading = true;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			// Example with 20 rows on page 1 and 6 visible: the first call after they arrive sees
			// 20 > 0, so it clears loading and stores 20; once firstVisibleItem reaches 14, 20 - 6
			// <= 14 requests page 2 and sets loading again.
			if (loading && totalItemCount > previousTotal) {
				loading = false;
				previousTotal = totalItemCount;
			}
			// An empty page never raises the count past previousTotal, so loading stays true and
			// no further page is requested.
			if (!loading && (totalItemCount - visibleItemCount) <= firstVisibleItem) {
				currentPage++;
				new SpottedFeedTask().execute(pageUrl(currentPage));
				loading = true;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}

	public class SpottedFeedTask extends AsyncTask<String, Void, List<SpottedItem>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected List<SpottedItem> doInBackground(String... params) {
			List<SpottedItem> page = new ArrayList<SpottedItem>();
			// A null answer makes getJSONArray throw, and the catch then returns an empty page.
			JSONObject jsonObject = JSONParser.getJSONParserInstance().getJSONFromUrl(params[0]);
			try {
				JSONArray spottedArray = jsonObject.getJSONArray("Spotted");
				for (int i = 0; i < spottedArray.length(); i++) {
					JSONObject obj = spottedArray.getJSONObject(i);
					SpottedItem item = new SpottedItem();
					item.type = "TweetPic";
					item.Id = obj.getString("Id");
					item.Title = obj.getString("Title");
					item.Description = obj.getString("Description");
					item.DateTime = obj.getString("DateTime");
					item.URL = obj.getString("URL");
					item.Thumbimage = obj.getString("ThumbImage");
					// getFavouriteRowId gives 0 when the picture isn't a favourite; any other
					// value is kept as _id so the row can be deleted later. A non-numeric Id
					// throws and ends the page here, but the rows parsed so far are kept.
					item.isFavourite = (item._id = DatabaseHelper.getInstance(AllTabActivity.this).getFavouriteRowId("TweetPic", Integer.parseInt(item.Id))) != 0;
					page.add(item);
				}
			} catch (Exception e) {
				// A failed fetch or a malformed answer adds no rows.
			}
			return page;
		}

		@Override
		protected void onPostExecute(List<SpottedItem> page) {
			super.onPostExecute(page);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Rows are appended, so the pages stay in the order they were requested.
			spottedItems.addAll(page);
			if (firstTime) {
				// The adapter is set even when the first page is empty, so later pages only need a
				// notify.
				setListAdapter(new SpottedAdapter(AllTabActivity.this));
				firstTime = false;
			} else {
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent intent = new Intent(this, ViewPagerActivity.class);
		Bundle bundle = new Bundle();
		// ViewPagerActivity reads the position back as a string under this tab's key.
		bundle.putString(getPositionKey(), position + "");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first hides the Spotted search bar when it shows.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& SpottedActivity.search_layout.getVisibility() == View.VISIBLE) {
			SpottedActivity.search_layout.setVisibility(View.INVISIBLE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
