/*
 * Holds process-wide setup in static fields. The constructor stores the instance for getContext.
 * onCreate records the screen size in pixels, builds two image display option sets and one memory
 * cache, and starts a background copy of a bundled asset to external storage when that file is
 * missing. Four lazy getters each build a separate ImageLoader, sized from width_, that shares
 * that one cache; they read width_ and memoryCache when they first build, so onCreate must have
 * run before. checkNetworkType maps the active connection to a small code.
 */
package com.app.utvstars;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UTVStarsApplication extends Application
{
	private static final String TEST_FILE_NAME = "ic_launcher-web.png";
	/**
	 * Set in the constructor, which runs before onCreate, so getContext returns the application
	 * from any static helper once the application object exists.
	 */
	private static UTVStarsApplication instance;
	/**
	 * A single cache is handed to all four loaders, so images from every screen count against the
	 * same size limit.
	 */
	static MemoryCacheAware<String, Bitmap> memoryCache;
	static ImageLoader imageManager_MainActivity, imageManager_ViewPagerActivity, imageManager_VideoTabActivity, imageManager_MoviePosterActivity;
	public static DisplayImageOptions options, options_moviePoster;
	/**
	 * The screen size in pixels from the resources' DisplayMetrics, used to size the cached
	 * images.
	 */
	public static int width_, height_;
	/**
	 * Cleared in onCreate; nothing else in this class reads or sets it.
	 */
	public static boolean isBackFromMovieDetailsActivity;

	public UTVStarsApplication()
	{
		instance = this;
	}

	public static Context getContext()
	{
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayMetrics dmm = getResources().getDisplayMetrics();
		width_ = dmm.widthPixels;
		height_ = dmm.heightPixels;
		
		isBackFromMovieDetailsActivity = false;
		// The exists check runs on the main thread, while the copy itself runs on a new thread so
		// startup does not wait for file I/O.
		File testImageOnSdCard = new File("/mnt/sdcard", TEST_FILE_NAME);
		if (!testImageOnSdCard.exists()) {
			copyTestImageToSdCard(testImageOnSdCard);
		}


		// Uses the launcher icon for stub, empty-URI and failed loads, with EXACTLY scaling.
		// options_moviePoster below differs only in its movie placeholder and IN_SAMPLE_INT
		// scaling.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_launcher)
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.showImageOnFail(R.drawable.ic_launcher)
		.cacheInMemory()
		.cacheOnDisc()
		.resetViewBeforeLoading()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();

		options_moviePoster = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.movie_placeholder)
		.showImageForEmptyUri(R.drawable.movie_placeholder)
		.showImageOnFail(R.drawable.movie_placeholder)
		.cacheInMemory()
		.cacheOnDisc()
		.resetViewBeforeLoading()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
		
		 // This will use no more than 1/12 of allocated memory for memory cache
		int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 12);
        // For example, a 64 MB heap limit gives 67108864 / 12 = 5592405 bytes. LruMemoryCache is
        // used from GINGERBREAD (API 9), and LRULimitedMemoryCache below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            memoryCache = new LruMemoryCache(memoryCacheSize);
        } else {
            memoryCache = new LRULimitedMemoryCache(memoryCacheSize);
        }
	}
	
	private void copyTestImageToSdCard(final File testImageOnSdCard) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream is = getAssets().open(TEST_FILE_NAME);
					FileOutputStream fos = new FileOutputStream(testImageOnSdCard);
					byte[] buffer = new byte[8192];
					int read;
					try {
						// read returns -1 at end of stream, and each chunk of up to 8192 bytes is
						// written using only the count actually read.
						while ((read = is.read(buffer)) != -1) {
							fos.write(buffer, 0, read);
						}
					} finally {
						fos.flush();
						fos.close();
						is.close();
					}
				} catch (IOException e) {
					L.w("Can't copy test image onto SD card");
				}
			}
		}).start();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * Each getter makes its own loader the first time it runs and inits it with its own
	 * configuration; the library's single loader would keep only the first configuration.
	 */
	public static ImageLoader getImageLoader_ViewPagerActivity() {
        if (imageManager_ViewPagerActivity == null) {
            // Cached bitmaps are limited to width_ on each side, e.g. 720 on a 720-pixel-wide
            // screen. The 50 MB disc cache is ten times the size the other loaders use.
            imageManager_ViewPagerActivity = new ImageLoader() {};
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext())
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .memoryCacheExtraOptions(width_, width_)
                    .denyCacheImageMultipleSizesInMemory()
                    .discCacheSize(50 * 1024 * 1024)
                    .memoryCache(memoryCache)
                    .denyCacheImageMultipleSizesInMemory()
                    .discCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .build();
            imageManager_ViewPagerActivity.init(config);
        }
        return imageManager_ViewPagerActivity;
    }
	
	public static ImageLoader getImageLoader_MainActivity() {
        if (imageManager_MainActivity == null) {
            imageManager_MainActivity = new ImageLoader() {};
            Log.e("inside class ========>>>> UTVStarsApplication", "method #################### getImageLoader_MainActivity()");
            Log.e("width_ * 0.6f value=========>>>>>>", ""+width_ * 0.6f);
            // 60% of the width on each side: 720 * 0.6 gives 432 pixels.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext())
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .memoryCacheExtraOptions((int) (width_ * 0.6f), (int) (width_ * 0.6f))
                    .denyCacheImageMultipleSizesInMemory()
                    .discCacheSize(5 * 1024 * 1024)
                    .memoryCache(memoryCache)
                    .denyCacheImageMultipleSizesInMemory()
                    .discCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .build();
            imageManager_MainActivity.init(config);
        }
        return imageManager_MainActivity;
    }
	
	public static ImageLoader getImageLoader_MoviePosterActivity() {
        if (imageManager_MoviePosterActivity == null) {
            imageManager_MoviePosterActivity = new ImageLoader() {};
            // The only loader that also limits disc-cached images, to 70% of the width re-encoded
            // as JPEG at quality 75 (720 gives 504), and the only one with logging enabled.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext())
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .memoryCacheExtraOptions((int) (width_ * 0.7f), (int) (width_ * 0.7f))
                    .denyCacheImageMultipleSizesInMemory()
                    .discCacheExtraOptions((int) (width_ * 0.7f), (int) (width_ * 0.7f), Bitmap.CompressFormat.JPEG, 75)
                    .discCacheSize(5 * 1024 * 1024)
                    .memoryCache(memoryCache)
                    .denyCacheImageMultipleSizesInMemory()
                    .discCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .enableLogging()
                    .build();
            imageManager_MoviePosterActivity.init(config);
        }
        return imageManager_MoviePosterActivity;
    }
	
	public static ImageLoader getImageLoader_VideoTabActivity() {
        if (imageManager_VideoTabActivity == null) {
            imageManager_VideoTabActivity = new ImageLoader() {};
            // 20% of the width on each side: 720 * 0.2 gives 144 pixels.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext())
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .memoryCacheExtraOptions((int) (width_ * 0.2f), (int) (width_ * 0.2f))
                    .denyCacheImageMultipleSizesInMemory()
                    .discCacheSize(5 * 1024 * 1024)
                    .memoryCache(memoryCache)
                    .denyCacheImageMultipleSizesInMemory()
                    .discCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .build();
            imageManager_VideoTabActivity.init(config);
        }
        return imageManager_VideoTabActivity;
    }
	
	
	/**
	 * Returns 1 for EDGE and 2 for GPRS. Wi-Fi, HSPA+, every other type and no active network
	 * return 0.
	 */
	public static int checkNetworkType()
	{
		int mNetworkType = 0;
		// Both services come from the application context, so this needs the application object to
		// have been constructed.
		ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork == null)
			return mNetworkType;

		switch (activeNetwork.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			mNetworkType = 0;
			break;
		case ConnectivityManager.TYPE_MOBILE:
			// For mobile data, the TelephonyManager subtype decides the code. Every inner case
			// returns, so this branch never falls through into default.
			switch (tm.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
				mNetworkType = 2;
				return mNetworkType;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				mNetworkType = 1;
				return mNetworkType;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				mNetworkType = 0;
				return mNetworkType;
			default:
				return mNetworkType;
			}
		default:
			break;
		}
		return mNetworkType;
	}

}
