/*
 * Shows a paged list of top-rated videos fetched as JSON from a web service, and loads further
 * pages as the user scrolls to the end. onCreate starts a TopRatedVideosFeedTask for page 1, and
 * EndlessScrollListener raises currentPage and starts another task when the last row comes into
 * view. Each task parses one page off the UI thread; onPostExecute appends it to
 * mostRatedVideoslistdata, the list RatedVideosFragmentAdapter reads, and attaches the adapter on
 * the first result or refreshes it afterwards. Rows show thumbnail, title, duration, views and
 * rating, a favourite icon adds or removes the video in the local database, and tapping a row
 * opens VideoDetails.
 */
package com.app.utvstars.videos;

import android.app.ListActivity;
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

public class TopRatedVidoesTabActivity extends ListActivity {

	
	
	/**
	 * Page number sent with each request; it only grows, once per scroll-triggered fetch.
	 */
	private int currentPage = 1;
	
	ProgressDialog progressDialog;
	
	/**
	 * Builds the dialog shown while a page loads; cancelling it with back closes the whole
	 * activity rather than just stopping the load.
	 */
	void initializeProgressDialog() 
	{
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading...");
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(
				new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog) {
						TopRatedVidoesTabActivity.this.finish();
						}
				}
				);
	}
	
	ListView listView;
	
	List<VideosItem> mostRatedVideoslistdata;
	
	/**
	 * True until the first task finishes; it decides whether onPostExecute attaches an adapter or
	 * only refreshes the existing one.
	 */
	public boolean firstTime = true;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		listView = getListView();
		listView.setCacheColorHint(0);
		listView.setDividerHeight(0);

		
		initializeProgressDialog();

		mostRatedVideoslistdata = new ArrayList<VideosItem>();
		
		listView.setOnScrollListener(new EndlessScrollListener());
		currentPage=1;
		firstTime = true;
		// Starts from an empty list so page 1 is the first content the adapter sees.
		mostRatedVideoslistdata.clear();
		new TopRatedVideosFeedTask()
		.execute("http://media-portal.example/apps/V2/video_new.php?RequestType=Vids&SortBy=5&udid="+Installation.id(this)+"&DeviceType=android&page="+currentPage);

	}
	
	
	/**
	 * Requests the next page when the list is scrolled to its end, and allows only one outstanding
	 * request until the row count grows.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener {

	    private int visibleThreshold = 0;
	    private int previousTotal = 0;
	    private boolean loading = true;
	    
	    public EndlessScrollListener() {
	    }
	    public EndlessScrollListener(int visibleThreshold) {
	        this.visibleThreshold = 0;
	    }

	    @Override
	    public void onScroll(AbsListView view, int firstVisibleItem,
	            int visibleItemCount, int totalItemCount) {

	        // loading stays true from a request until the row count rises above the last recorded
	        // total, so an empty page leaves it true and stops further fetches.
	        if (loading && (totalItemCount > previousTotal)) {
	            loading = false;
	            previousTotal = totalItemCount;
	        }
	        // With a threshold of 0 this fires when the last row is visible: for 10 rows, 5
	        // visible and the first visible at index 5, 10 - 5 <= 5 holds and the next page is
	        // requested. If a first page fits on screen, 10 - 10 <= 0 triggers page 2 at once.
	        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
	        	
	        	currentPage++;
				new TopRatedVideosFeedTask().execute("http://media-portal.example/apps/V2/video_new.php?RequestType=Vids&SortBy=5&udid="+Installation.id(TopRatedVidoesTabActivity.this)+"&DeviceType=android&page="+currentPage);
	            loading = true;
	        }
	    }

	    @Override
	    public void onScrollStateChanged(AbsListView view, int scrollState) {
	    }

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first hides the search layout shared through VideosActivity and consumes the key;
		// only when it is already hidden does back leave normally.
		if (keyCode == KeyEvent.KEYCODE_BACK && VideosActivity.videos_search_Layout.getVisibility() == View.VISIBLE) {
			VideosActivity.videos_search_Layout.setVisibility(View.INVISIBLE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	

	
	
	/**
	 * position indexes mostRatedVideoslistdata directly, since the adapter shows that list in
	 * order with no header rows.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		super.onListItemClick(l, v, position, id);
		
		Intent video_details_intent = new Intent(this, VideoDetails.class);
		
		
		//Create a bundle object

		Bundle video_details = new Bundle();

		//Inserts a String value into the mapping of the bundle object

		video_details.putString(NewVideosTabActivity.Video_ID, mostRatedVideoslistdata.get(position).Id);

		//Add the bundle to the intent
		
		video_details_intent.putExtras(video_details);

		startActivity(video_details_intent);

	}
	
	
	
	@Override
	protected void onPause() {
		
		super.onPause();
		
		// Dismissed here so the dialog does not stay attached to a window that is going away.
		if(progressDialog!=null)
		{
			progressDialog.dismiss();
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	
	
	/**
	 * The URI list is static, so across every adapter and activity in the process each image fades
	 * in only the first time it loads; later displays appear without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
	 * Caches one row's child views in its tag so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		public TextView title;
		public ImageView video_item_thumbnail;
		public TextView duration;
		public TextView views;
		public RatingBar ratingbar;
		public ImageView fav_ImageView;
	}
	
	
	public class TopRatedVideosFeedTask extends AsyncTask<String, Void, List<VideosItem>> 
	{
		/**
		 * Each task builds its own adapter over the shared list; only the task whose result
		 * arrives first has its adapter attached.
		 */
		private final TopRatedVidoesTabActivity.RatedVideosFragmentAdapter adapter = new TopRatedVidoesTabActivity.RatedVideosFragmentAdapter(TopRatedVidoesTabActivity.this);
		
		
		@Override
		protected List<VideosItem> doInBackground(String... params) 
		{

			
				// If the parser returns null, the getJSONArray call throws inside the try,
				// newvideosArray stays null and the loop below does not run.
				JSONObject jsonObject = JSONParser.getJSONParserInstance().getJSONFromUrl(params[0]);
				JSONArray newvideosArray = null;
				try {
					newvideosArray = jsonObject.getJSONArray("Video");
				} catch (Exception e) {}
				
				// A missing or unreadable "Video" array gives an empty page. The page is read into
				// its own list; onPostExecute adds it to the one the adapter reads.
				List<VideosItem> pageItems = new ArrayList<VideosItem>();
				for(int i=0; newvideosArray!=null && i<newvideosArray.length(); i++)
				{

					VideosItem tempVideosItem = new VideosItem();

					// Any missing key, non-numeric isRate or non-integer Id throws here and the
					// item is dropped.
					try {
						JSONObject videoItemObject = newvideosArray.getJSONObject(i);
						
						tempVideosItem.Title = videoItemObject.getString("Title") ;
						tempVideosItem.URL = videoItemObject.getString("URL") ;
						tempVideosItem.Guid = videoItemObject.getString("Guid") ;
						tempVideosItem.Description = videoItemObject.getString("Description") ;
						tempVideosItem.Duration = videoItemObject.getString("Duration") ;
						tempVideosItem.ThumbImage = videoItemObject.getString("ThumbImage") ;
						tempVideosItem.View = videoItemObject.getString("View") ;
						tempVideosItem.Rate = videoItemObject.getString("Rate") ;
						tempVideosItem.Id = videoItemObject.getString("Id") ;
						tempVideosItem.isRate = videoItemObject.getInt("isRate") ;
						tempVideosItem.DateTime = videoItemObject.getString("DateTime") ;
						
						
						// The favourites row id is kept in _id so a later unfavourite can delete
						// that row; an id of 0 means the video is not a favourite.
						tempVideosItem.isFavourite = (tempVideosItem._id = DatabaseHelper.getInstance(TopRatedVidoesTabActivity.this).getFavouriteRowId("Video", Integer.parseInt(tempVideosItem.Id))) != 0;
						// Added only when every field was read.
						pageItems.add(tempVideosItem);
						
					} catch (Exception e) {}

				}


			// The result holds this page alone.
			return pageItems;
		}//doInBackground
		
		@Override
		protected void onPostExecute(List<VideosItem> result) 
		{
			
			super.onPostExecute(result);

			// Runs on the UI thread, so the shared list and the adapter are changed only there.
			if(progressDialog!=null && progressDialog.isShowing())
			progressDialog.dismiss();
			
			// Appends rather than replaces, so pages accumulate in request order.
			mostRatedVideoslistdata.addAll(result);
			if(firstTime)
			{
				TopRatedVidoesTabActivity.this.setListAdapter(adapter);
				firstTime = false;
			}
			else
			{
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
				// Keeps the current first visible row at the top after the refresh, so adding rows
				// below does not move the view.
				listView.setSelectionFromTop( listView.getFirstVisiblePosition(), 0);
			}
		}//onPostExecute
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// Shown before every request, including the scroll-triggered ones.
			progressDialog.show();
		}
	}//TopRatedVideosFeedTask class ends
	
	
	
	
	public class RatedVideosFragmentAdapter extends BaseAdapter 
	{
		private final LayoutInflater mInflater;
		private final ImageLoadingListener animateFirstListener =  new AnimateFirstDisplayListener();
		
		Context context;
		
		public RatedVideosFragmentAdapter(Context context) 
		{
			this.context = context;
			
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		}
		
		@Override
		public int getCount() {
			// Reads the activity's shared list, so any page added in onPostExecute shows after the
			// next notifyDataSetChanged.
			return mostRatedVideoslistdata.size();
		}

		@Override
		public Object getItem(int position) {
			return mostRatedVideoslistdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, because items carry no numeric id on the list side.
			return position;
		}
		
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			
			final ViewHolder holder ;
			// Reuses the holder stored in a recycled row; only new rows are inflated and looked
			// up.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.allvideos_layout, null);
				holder = new ViewHolder();
				
				holder.title = (TextView) convertView.findViewById(R.id.allvideos_title);
				holder.video_item_thumbnail = (ImageView) convertView.findViewById(R.id.allvideos__thumbnail);
				holder.duration = (TextView) convertView.findViewById(R.id.allvideos_duration);
				holder.views = (TextView) convertView.findViewById(R.id.allvideos_views);
				holder.ratingbar = (RatingBar) convertView.findViewById(R.id.allvideos_ratingBar1);
				holder.fav_ImageView = (ImageView) convertView.findViewById(R.id.allvideos_layout_fav);
				
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The favourite icon is set on every bind, because a recycled row may still show the
			// previous item's state.
			if(mostRatedVideoslistdata.get(position).isFavourite)
			{
				holder.fav_ImageView.setImageResource(R.drawable.fav_added);
				
				
			}
			else
			{
				holder.fav_ImageView.setImageResource(R.drawable.fav_add);
			}
			
			
			UTVStarsApplication.getImageLoader_VideoTabActivity().displayImage(mostRatedVideoslistdata.get(position).ThumbImage, holder.video_item_thumbnail, UTVStarsApplication.options, animateFirstListener);
			holder.title.setText(mostRatedVideoslistdata.get(position).Title);
			
			// Duration is a count of seconds: 125 gives minutes 2 and seconds 5, shown as
			// "Duration: 2 :5 min" with no zero padding.
			int totalSecs = Integer.parseInt(mostRatedVideoslistdata.get(position).Duration);
			  int hours = totalSecs / 3600;
			     int minutes = (totalSecs % 3600) / 60;
			     int seconds = totalSecs % 60;
			     
			     
			     String timeString = minutes + " :" + seconds + " min";
			     holder.duration.setText("Duration: "+timeString);
			     
			     
			     
			holder.views.setText("Views: "+mostRatedVideoslistdata.get(position).View);
			
			// Rate is trimmed before parsing, so surrounding spaces in the feed are accepted;
			// non-numeric text throws here.
			holder.ratingbar.setRating(Float.parseFloat(mostRatedVideoslistdata.get(position).Rate.trim()));
			
			
			// A new listener is set on each bind, capturing the position and holder of that bind,
			// so a recycled row's icon acts on its current item.
			holder.fav_ImageView.setOnClickListener(
					new View.OnClickListener() {
						int clickPosition = position;
						ViewHolder clickHolder = holder ;
						@Override
						public void onClick(View v) {
							
							// Toggles the in-memory flag, the icon and the database together so
							// the three stay consistent.
							if(mostRatedVideoslistdata.get(clickPosition).isFavourite)
							{
								mostRatedVideoslistdata.get(clickPosition).isFavourite = false;
								clickHolder.fav_ImageView.setImageResource(R.drawable.fav_add);
								// Removes the database row by the id recorded when the item was
								// loaded or last added.
								DatabaseHelper.getInstance(TopRatedVidoesTabActivity.this).deleteVideoItem(mostRatedVideoslistdata.get(clickPosition)._id);
							}
							else
							{
								mostRatedVideoslistdata.get(clickPosition).isFavourite = true;
								
								
								// Stores the new row id returned by the insert, so a following
								// click can delete that same row.
								mostRatedVideoslistdata.get(clickPosition)._id = (int) DatabaseHelper.getInstance(TopRatedVidoesTabActivity.this).addVideoItem(mostRatedVideoslistdata.get(clickPosition));
								
								clickHolder.fav_ImageView.setImageResource(R.drawable.fav_added);
								
								
								
							}
							
							
						}
						
						
					}
					);
			
			return convertView;
		}
		
		
	}//RatedVideosFragmentAdapter ends

	
	
	
}//TopRatedVidoesTabActivity class ends
