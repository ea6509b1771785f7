/*
 * Reports whether the device has an active network that is connected or connecting, through one
 * shared instance built on first request from the application context, so the static field never
 * holds a caller's activity.
 */
package com.app.utvstars.zutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector {
	
	private final Context _context;
    public static ConnectionDetector connectionDetector=null;
   
 
    public static ConnectionDetector getInstance(Context ctx)
    {
    if (connectionDetector == null)
    {
    	connectionDetector = new ConnectionDetector(ctx.getApplicationContext());
    }
    return connectionDetector;
    } 
    
    private ConnectionDetector(Context context){
        this._context = context;
    }
    
    /**
	 * Checks whether the active network is connected or connecting
	 * **/
	public  boolean isConnectingToInternet(){
		
		ConnectivityManager connectivity = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return netInfo != null && netInfo.isConnectedOrConnecting();
	} 

}
