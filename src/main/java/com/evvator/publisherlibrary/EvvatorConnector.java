/*
 * Packages the publisher's app and slot IDs with device and network details into an Intent and
 * starts InterstitialActivity with it. The constructor fixes the IDs and device type.
 * showInterstitial then reads the Android ID, the build fields and the result of getNetType, and
 * launches the activity, which reads each extra back by the same key.
 */
package com.evvator.publisherlibrary;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.evvator.publisherlibrary.activity.InterstitialActivity;

public class EvvatorConnector {

	private String applicationID;
	private String slotID;
	private String deviceType;
	
	public EvvatorConnector(String appID, String inSlotID) {
		applicationID = appID;
		slotID = inSlotID;
		// Every instance sends "4" as the deviceType extra.
		deviceType = "4";
	}
	
	 public void showInterstitial(Context appContext)
		{
		    Intent intent = new Intent();
		   
		    intent.putExtra("appID", applicationID);
		    String deviceID = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);

		    intent.putExtra("deviceID", deviceID);
		    intent.putExtra("deviceType", deviceType);
		    intent.putExtra("manufacturer", android.os.Build.MANUFACTURER);
		    intent.putExtra("device_sub_type", android.os.Build.MODEL);
		    intent.putExtra("os_version", Build.VERSION.RELEASE);
		    // Position is fixed to "manual", so the activity's "wall" layout with install and skip
		    // buttons is not used from this entry point.
		    intent.putExtra("position", "manual");
		    intent.putExtra("slotID", slotID);
		    intent.putExtra("netType", getNetType(appContext));
		    intent.setClass(appContext, InterstitialActivity.class);
		    
		    appContext.startActivity(intent);
		}
		
	public String getNetType(Context appContext) {
		    String connectionType = "";
		    ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		    // A later connected match overwrites an earlier one, so if both wifi and mobile report
		    // connected, whichever is listed last wins; with nothing connected the result is the
		    // empty string.
		    for (NetworkInfo ni : netInfo) {
		        if (ni.getTypeName().equalsIgnoreCase("WIFI"))
		            if (ni.isConnected())
		                connectionType = "wifi";
		        if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
		            if (ni.isConnected())
		                connectionType = "3g";
		    }
		    return connectionType;
	 }
}
