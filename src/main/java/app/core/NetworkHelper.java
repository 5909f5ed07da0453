/*
 * Answers two questions about the active network through the system ConnectivityManager, using the
 * Context given to the constructor.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {
	
	Context context;
	
	public NetworkHelper(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Network연결 여부 확인
	 * @return true or false
	 */
	public boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// True only when there is an active network and it reports connected; with no active
		// network the result is false.
		return activeNetwork != null && activeNetwork.isConnected()? true : false;
	}
	
	public String getNetworkType() {
		
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm == null)
			return "unknown";
		
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if(networkInfo == null)
        	return "unknown";
        
        // Mobile links report their subtype instead, e.g. "LTE", while Wi-Fi comes back as "WIFI";
        // a missing service or no active network yields "unknown".
        if(networkInfo.getTypeName().toUpperCase().equals("MOBILE"))
        	return networkInfo.getSubtypeName().toUpperCase();
        else
        	return networkInfo.getTypeName().toUpperCase();
	}

}
