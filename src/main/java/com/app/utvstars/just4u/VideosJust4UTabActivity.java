/*
 * Shows the videos saved in the local database as a list, and reloads them each time the screen
 * resumes. onCreate sets up the views, an empty list and a progress dialog. onResume starts a
 * background task that reads every saved item; when it finishes, it refills the shared list and
 * either attaches a new adapter or shows the no-data image. The adapter reads the activity's list
 * directly, so rows and click handlers see whatever the list holds at that moment. Tapping a row
 * opens the details screen for that item's Id, and tapping its favourite icon deletes the item
 * from the database and from the list.
 */
package com.app.utvstars.just4u;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.utvstars.R;
import com.app.utvstars.UTVStarsApplication;
import com.app.utvstars.videos.NewVideosTabActivity;
import com.app.utvstars.videos.VideoDetails;
import com.app.utvstars.videos.VideosActivity;
import com.app.utvstars.zutils.DatabaseHelper;
import com.app.utvstars.zutils.Utils;

import java.util.ArrayList;
import java.util.List;

public class VideosJust4UTabActivity extends ListActivity {

	List<VideosActivity.VideosItem> videosJust4Ulist;
	ProgressDialog progressDialog;
	private ImageView noDataText;

	/**
	 * Back cancels the dialog and finishes the activity, so backing out during a load leaves the
	 * screen. Touches outside the dialog are ignored.
	 */
	private void initializeProgressDialog() {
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
	} 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.all_just4u);
		noDataText = (ImageView) findViewById(R.id.no_data_image);
		// A cache colour hint of 0 keeps the list from painting a solid background while it
		// scrolls.
		getListView().setCacheColorHint(0);
		getListView().setDividerHeight(0);

		// This list object is created once and later cleared and refilled, so each adapter reads
		// the same instance.
		videosJust4Ulist = new ArrayList<VideosActivity.VideosItem>();
		initializeProgressDialog();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Intent intent = new Intent(this, VideoDetails.class);
		Bundle video_details = new Bundle();
		intent.putExtra(NewVideosTabActivity.Video_ID, videosJust4Ulist.get(position).Id);
		intent.putExtras(video_details);
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing here stops the dialog from staying attached to an activity that is no longer
		// in front.
		if(progressDialog != null) progressDialog.dismiss();
	}

	@Override
	protected void onResume() {
		// Running the task on every resume means the list is read again after any return to this
		// screen.
		super.onResume();
		(new VideosJust4UFeedTask()).execute();
	}

	public class VideosJust4UFeedTask extends AsyncTask<Void, Void, Void> {
		List<VideosActivity.VideosItem> loadedVideos;

		@Override
		protected Void doInBackground(Void... params) {
			// This reads into the task's own list. onPostExecute copies it into the list the
			// adapter reads, on the UI thread.
			loadedVideos = DatabaseHelper.getInstance(VideosJust4UTabActivity.this).getAllVideoItems();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the list is refilled, whether the result is empty or
			// not.
			progressDialog.dismiss();
			videosJust4Ulist.clear();
			videosJust4Ulist.addAll(loadedVideos);
			// An empty result leaves no adapter set and only shows the no-data image.
			if (videosJust4Ulist.size() > 0) {
				setListAdapter(new VideosJust4UTabActivity.VideosJust4UAdapter(VideosJust4UTabActivity.this));
				noDataText.setVisibility(View.GONE);
			} else {
				setListAdapter(null);
				noDataText.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}
	}

	public class VideosJust4UAdapter extends BaseAdapter implements ListAdapter {
		private final LayoutInflater mInflater;

		public VideosJust4UAdapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return videosJust4Ulist.size();
		}

		@Override
		public Object getItem(int position) {
			return videosJust4Ulist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;
			// A row view is inflated only when none is recycled, and its child views are cached in
			// a holder kept as the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.just4u_video_layout, null);
				holder.title = (TextView) convertView.findViewById(R.id.just4u_video_title);
				holder.video_item_thumbnail = (ImageView) convertView.findViewById(R.id.just4u_video_image);
				holder.description = (TextView) convertView.findViewById(R.id.just4u_video_description);
				holder.date_time = (TextView) convertView.findViewById(R.id.just4u_data_video_text);
				holder.fav_ImageView = (ImageView) convertView.findViewById(R.id.just4u_video_addFav);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The icon is always set to the added state because every item in this list is a saved
			// one.
			holder.fav_ImageView.setImageResource(R.drawable.fav_added);
			UTVStarsApplication.getImageLoader_MainActivity().displayImage(videosJust4Ulist.get(position).ThumbImage, holder.video_item_thumbnail, UTVStarsApplication.options, null);
			holder.title.setText(videosJust4Ulist.get(position).Title);
			holder.description.setText(videosJust4Ulist.get(position).Description);
			holder.date_time.setText(Utils.changeDataFormat(videosJust4Ulist.get(position).DateTime));
			// The listener captures this row's position. After a removal, notifyDataSetChanged
			// rebinds the rows with fresh listeners, so positions stay correct. For example,
			// deleting position 1 of 3 shifts the former position 2 down to 1.
			holder.fav_ImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					videosJust4Ulist.get(position).isFavourite = false;
					holder.fav_ImageView.setImageResource(R.drawable.fav_added);
					// The database delete uses _id, while navigation uses Id.
					DatabaseHelper.getInstance(VideosJust4UTabActivity.this).deleteVideoItem(videosJust4Ulist.get(position)._id);
					videosJust4Ulist.remove(position);
					notifyDataSetChanged();
					// The adapter stays attached with zero rows, and only the image is shown.
					if (videosJust4Ulist.isEmpty()) noDataText.setVisibility(View.VISIBLE);
				}
			});
			
			// The row handles its own clicks, so this listener opens the details screen in place
			// of the list's item click.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(VideosJust4UTabActivity.this, VideoDetails.class);
					Bundle video_details = new Bundle();
					intent.putExtra(NewVideosTabActivity.Video_ID, videosJust4Ulist.get(position).Id);
					intent.putExtras(video_details);
					startActivity(intent);
				}
			});

			return convertView;
		}
	}

	/**
	 * Holds the five child views of one row so that recycled rows skip repeated findViewById
	 * lookups.
	 */
	static class ViewHolder {
		public TextView title;
		public ImageView video_item_thumbnail;
		public TextView description;
		public TextView date_time;
		public ImageView fav_ImageView;
	}


}
