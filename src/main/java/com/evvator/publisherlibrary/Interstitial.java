/*
 * Requests interstitial offers from ServerData.startServerConnection, using request type
 * "interstitial" and the device parameters, then flattens the JSON reply into a list of string
 * maps for InterstitialActivity. A null reply yields null, including when a
 * ClientProtocolException was caught. An error reply becomes a single map with is_error "1" and
 * the server message. Otherwise each offer_data entry becomes one map with is_error "0" and five
 * offer fields.
 */
package com.evvator.publisherlibrary;

import com.evvator.publisherlibrary.data.ServerData;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Interstitial
{
	private JSONArray response = null;

	public ArrayList<HashMap<String,String>> getInterstitial(String app_id, String device_id, String device_type, String manufacturer, String position, String net_type, String orientation, String slotID, String imei_data, String mnc, String mcc, String mac_address, String os_version, String device_sub_type, String screen_width, String screen_height, String useragent)
	{
		ServerData sD = new ServerData();
		
		JSONObject json = null;
		try {
			json = sD.startServerConnection("interstitial", app_id, device_id, device_type, manufacturer, position, net_type, orientation, slotID, imei_data, mnc, mcc, mac_address, os_version, device_sub_type, screen_width, screen_height, useragent);
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		}
		
		// Returning null rather than an empty list lets the caller tell a failed request apart
		// from a parsed reply; InterstitialActivity closes in both cases.
		if (json == null) {
			return null;
		}
		else {
		
			ArrayList<HashMap<String, String>> appList = new ArrayList<HashMap<String, String>>();
			
			try {
				// Comparing via toString matches both a numeric 1 and the string "1".
				if(json.get("is_error").toString().equals("1")){
					HashMap<String, String> app = new HashMap<String, String>();
					
					app.put("is_error", "1");
	    			app.put("message", json.get("message").toString());
	    			appList.add(app);
					
				} else {

            		response = json.getJSONArray("offer_data");
            		for(int i = 0; i < response.length(); i++){
            			HashMap<String, String> app = new HashMap<String, String>();
            			JSONObject offer = response.getJSONObject(i);
            			app.put("x_app_icon", offer.get("x_app_icon").toString());
            			app.put("title", offer.get("title").toString());
            			app.put("offer_type", offer.get("offer_type").toString());
            			app.put("category", offer.get("category").toString());
            			app.put("x_click_url", offer.get("x_click_url").toString());
            			app.put("is_error", "0");
            			appList.add(app);
            		}
				}
			} catch (JSONException e) {
				// On a parse failure the list keeps whatever maps were added before the bad entry,
				// possibly none, and is still returned.
				e.printStackTrace();
			}
		return appList;
		}
	}
}
