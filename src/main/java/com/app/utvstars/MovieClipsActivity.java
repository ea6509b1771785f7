/*
 * Shows the video clips for one movie, whose id arrives in the launching intent as "MovieID".
 * onCreate builds the feed URL and starts MovieClipsFeedTask behind a cancelable progress dialog.
 * The task parses the JSON clips into movieClipsList off the main thread, then swaps between the
 * list layout and the empty-state layout. When it finishes, the dialog is dismissed and
 * MovieClipsAdapter is attached. Tapping a row rewrites that clip's URL and opens
 * VideoPlayerActivity with it.
 */
package com.app.utvstars;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.utvstars.videos.VideosActivity;
import com.app.utvstars.zutils.Installation;
import com.app.utvstars.zutils.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MovieClipsActivity extends Activity {
	private ListView listView;
	String movieID;
	List<VideosActivity.VideosItem> movieClipsList;
	ProgressDialog dialog;
	MovieClipsFeedTask feedTask;
	LinearLayout movie_clips_no_item, movieClipsLayout;
	/**
	 * Must run before the task executes, because onPreExecute calls dialog.show() on this field.
	 * Backing out of the dialog finishes the activity, which leads to onDestroy cancelling the
	 * task.
	 */
	private void intitializeDialog() {
		dialog = new ProgressDialog(this);
		this.dialog.setMessage("Loading...");
		this.dialog.setCancelable(true);
		this.dialog.setCanceledOnTouchOutside(false);
		this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				finish();
			}
		});

	};
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_clips_activity);
        listView=(ListView)findViewById(R.id.list);
        movieClipsLayout = (LinearLayout)findViewById(R.id.movie_clips_listview_layout);
        movie_clips_no_item = (LinearLayout)findViewById(R.id.movie_clips_no_item);
         listView.setCacheColorHint(0);
         listView.setDividerHeight(0);
        movieClipsList=new ArrayList<VideosActivity.VideosItem>();
        // getExtras() must be non-null, so this activity expects to be started with a bundle.
        movieID= getIntent().getExtras().getString("MovieID");
        
        String movieClipsURL="http://media.example/apps/V2/movie_new.php?RequestType=MovieClips"+"&udid="+Installation.id(MovieClipsActivity.this)+"&DeviceType=android"+"&MovieId="+movieID;
        Log.v("MovieID",movieClipsURL);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes movieClipsList directly, which works because the adapter
				// maps each row one-to-one onto that list.
				String videoUrl =  movieClipsList.get(position).URL;
				// Play the clip over RTSP instead of the progressive download URL
				videoUrl=videoUrl.replace("http://cds1.yospace.com/access/selector/u/1/1/", "rtsp://s.cds1.yospace.com/access/s/100/u/0/1/");
				videoUrl=videoUrl.replace("&ar=true&d=so&q=400", "&rtsputv100=true");
				Intent videoPlayerActivity = new Intent(MovieClipsActivity.this,VideoPlayerActivity.class);
				Bundle extraBundle = new Bundle();
				extraBundle.putString("VideoUrl", videoUrl);
				videoPlayerActivity.putExtras(extraBundle);
				startActivity(videoPlayerActivity);		
			
			}});
        // The task is kept in feedTask so onDestroy can cancel it.
        intitializeDialog();
        (feedTask = new MovieClipsFeedTask()).execute(movieClipsURL);
      
    }
	@Override
	protected void onDestroy() {
		// A loading dialog still showing would leak its window with this activity, and the
		// clips task would still come back to it.
		feedTask.cancel(false);
		dialog.dismiss();
		super.onDestroy();
	}
/**
 * Reads the activity's movieClipsList live rather than holding a copy. It is only created in
 * onPostExecute, after the background parse has stopped adding to that list.
 */
public class MovieClipsAdapter extends BaseAdapter {
        Context context;

        public MovieClipsAdapter(Context context) {
            super();
            this.context = context;
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        private final LayoutInflater mInflater;

        @Override
        public int getCount() {
            return movieClipsList.size();
        }

        @Override
        public Object getItem(int position) {
            return movieClipsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

        	ViewHolder holder;
            

            if (convertView == null) {

                convertView = mInflater
                        .inflate(R.layout.movieclip_item_layout, null);
                holder = new ViewHolder();
                
                holder.title = (TextView) convertView.findViewById(R.id.allvideos_title);
                holder.video_item_thumbnail = (ImageView) convertView.findViewById(R.id.allvideos__thumbnail);
                holder.duration = (TextView) convertView.findViewById(R.id.allvideos_duration);
                holder.ratingbar = (RatingBar) convertView.findViewById(R.id.allvideos_ratingBar1);
                
                
                convertView.setTag(holder);
              
                
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            
                   UTVStarsApplication.getImageLoader_VideoTabActivity().displayImage(movieClipsList.get(position).ThumbImage,
                		   holder.video_item_thumbnail, UTVStarsApplication.options, null);
            
            
            holder.title.setText(movieClipsList.get(position).Title);
           

                // Duration must be whole seconds as text, or parseInt throws. Hours are folded
                // back into minutes: 3725 gives hours 1, remainder 125, min 2, seconds 5, shown as
                // "Duration: 62:5 min".
                int sec = Integer.parseInt(movieClipsList.get(position).Duration);
				int hours = sec / 3600, remainder = sec % 3600, min = remainder / 60, seconds = remainder % 60;
				holder.duration.setText("Duration: "+(hours * 60 + min)+":"+seconds+" min");
            
		
        	    // Rate must parse as a float after trimming, and the result becomes the star value
        	    // shown.
        	    holder.ratingbar.setRating(Float.parseFloat(movieClipsList.get(position).Rate.trim()));
		
		
		

            return convertView;
        }

        
    }
/**
 * Static, so holders keep no reference to the enclosing activity.
 */
static class ViewHolder {
   
    public TextView title, views,duration;
    public RatingBar ratingbar;
    
    public ImageView fav_ImageView;
    public ImageView video_item_thumbnail;
}
/**
 * Runs on a background thread and fills the shared movieClipsList. Only onPreExecute and
 * onPostExecute run on the main thread.
 */
public class MovieClipsFeedTask extends AsyncTask<String, Void, List<VideosActivity.VideosItem>> {

	@Override
	protected List<VideosActivity.VideosItem> doInBackground(String... params) {
		// The parser may return null. The getJSONArray call below would then throw, which lands in
		// the same catch as a missing "Movie Clips" key.
		JSONObject jsonObject = JSONParser.getJSONParserInstance().getJSONFromUrl(params[0]);
		JSONArray newvideosArray;
		
          try {
                 newvideosArray = jsonObject.getJSONArray("Movie Clips");
                 
                 // Views may only be changed on the main thread, so visibility is switched through
                 // runOnUiThread from this worker.
                 runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						movie_clips_no_item.setVisibility(View.GONE);
						movieClipsLayout.setVisibility(View.VISIBLE);
						
						
					}
				});
            } catch (Exception e) {
            	runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						
						movie_clips_no_item.setVisibility(View.VISIBLE);
						movieClipsLayout.setVisibility(View.GONE);
						
						
					}
				});

                    // Returning the still-empty list means onPostExecute still runs, dismisses the
                    // dialog and attaches an adapter with zero rows behind the empty-state layout.
                    return movieClipsList;
            }

         // Each entry is parsed independently: an entry that throws is logged and skipped, and the
         // loop moves on to the next index.
         for (int i = 0; i < newvideosArray.length(); i++) {
                 VideosActivity.VideosItem tempVideosItem = new VideosActivity.VideosItem();
                 try {
                         JSONObject videoItemObject = newvideosArray
                                         .getJSONObject(i);
                      
                         tempVideosItem.Title = videoItemObject.getString("Title");
                         tempVideosItem.URL = videoItemObject.getString("Url");
                         tempVideosItem.Guid = videoItemObject.getString("Guid");
                        
                         tempVideosItem.Description = videoItemObject.getString("Description");
                         tempVideosItem.Duration = videoItemObject.getString("Duration");
                         tempVideosItem.ThumbImage = videoItemObject.getString("ThumbImage");
                         Log.v("tempVideosItem.ThumbImage", tempVideosItem.ThumbImage);
                         tempVideosItem.Rate = videoItemObject.getString("Rate");
                         tempVideosItem.Id=videoItemObject.getString("Id");
                         // isRate is read as an int, so a non-numeric value drops the whole entry.
                         tempVideosItem.isRate = videoItemObject.getInt("isRate");
                         tempVideosItem.isFavourite = false;
                         // Added only when every field was read.
                         movieClipsList.add(tempVideosItem);
                        
                 } catch (Exception e) {
                    	 Log.v("inside catch of---------------->>>>>>>>", "parsing");
                 }
         }
		// This is the same list object the adapter will read, so the returned result and
		// movieClipsList are interchangeable here.
		return movieClipsList;
	}
	
	@Override
	protected void onPostExecute(List<VideosActivity.VideosItem> result) {
		super.onPostExecute(result);
		// Dismissing before attaching the adapter means the rows appear as soon as the dialog goes
		// away.
		dialog.dismiss();
		listView.setAdapter(new MovieClipsAdapter(MovieClipsActivity.this));
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog.show();
	}

}



}
