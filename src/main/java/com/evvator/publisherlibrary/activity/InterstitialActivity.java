/*
 * Shows a full-screen ad over a dimmed, translucent window. onCreate gathers device details from
 * system services plus the extras sent by EvvatorConnector, then runs GetInterstitialData. Its
 * onPreExecute builds the layout with a spinner and a hidden close button, its background step
 * fetches offers through Interstitial, and its onPostExecute picks an offer and starts
 * DownloadImageTask. That task shows the image and wires clicks to loadURL, whose GetClickURL
 * resolves the link through ServerData and opens it in a browser. The tasks share state through
 * the fields set here, and a failure at any step finishes the activity.
 */
package com.evvator.publisherlibrary.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.evvator.publisherlibrary.Interstitial;
import com.evvator.publisherlibrary.data.ServerData;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.client.ClientProtocolException;

public class InterstitialActivity extends Activity
{
	// UI elements //
	private LinearLayout adLayout;
	private LinearLayout buttonsLayout;
	private LinearLayout topButtonsLayout;
	private ProgressBar progressIndicator;
	private ImageView adImg;
	private RelativeLayout mainLayout;
	private Button exitButton;
	private Button installButton;
	private Button skipButton;

	// Data fields //
	private Context appContext;
	private String imeiData;
	private String mcc;
	private String mnc;
	private String macAddress;
	private String useragent;
    private String screenHeight;
    private String screenWidth;
	private String appID;
	private String deviceID;
	private String deviceType;
	private String deviceSubType;
	private String position;
	private String manufacturer;
	private String slotID;
	private String osVersion;
	private String orientation;
	private String netType;
	/**
	 * Set from the chosen offer in GetInterstitialData.onPostExecute; read by DownloadImageTask
	 * and by every click listener.
	 */
	private String imageURL;
	private String clickURL;
	/**
	 * Written on the background thread and read only in onPostExecute, after doInBackground has
	 * returned.
	 */
	private ArrayList<HashMap<String, String>> appList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        appContext = this;
       
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        // Collect device data //
        useragent = new WebView(this).getSettings().getUserAgentString();
    	
        // A missing MAC is sent as an empty string rather than null.
        if (wifiInfo.getMacAddress() != null) {
        	macAddress = wifiInfo.getMacAddress();
        } else {
        	macAddress = "";
        }
        
        // The operator string starts with the three-digit MCC and the rest is the MNC; "310260"
        // gives mcc "310" and mnc "260". With no operator both are sent empty.
        if (!manager.getNetworkOperator().equals("")) {
        	mcc = manager.getNetworkOperator().substring(0,3);
        	mnc = manager.getNetworkOperator().substring(3);
        } else {
        	mcc = "";
        	mnc = "";
        }
        
        
        Display display = getWindowManager().getDefaultDisplay(); 
        // Display size in pixels as decimal strings, such as "1080".
        screenWidth = String.format("%d", display.getWidth()); 
        screenHeight = String.format("%d", display.getHeight());

        // Collect app-level data //
        appID = getIntent().getExtras().getString("appID");
        // The activity must be started with the extras that showInterstitial puts, and these keys
        // must match that method's keys exactly.
        deviceID = getIntent().getExtras().getString("deviceID");
        deviceType = getIntent().getExtras().getString("deviceType");
        position = getIntent().getExtras().getString("position");
        manufacturer = getIntent().getExtras().getString("manufacturer");
        slotID = getIntent().getExtras().getString("slotID");
        osVersion = getIntent().getExtras().getString("os_version");
        netType = getIntent().getExtras().getString("netType");
        deviceSubType = getIntent().getExtras().getString("device_sub_type");
        
        if (manager.getDeviceId() == null) {
        	// No IMEI available, send an empty string instead //
        	imeiData = "";
        } else {
        	imeiData = manager.getDeviceId();
        }
        
        // Every orientation but landscape, including undefined, is sent as portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	orientation = "landscape";
        } else {
        	orientation = "portrait";
        }
        
        // Dims whatever is behind the window to 0.7, and the translucent theme lets that dimmed
        // app show through.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().getAttributes().dimAmount=0.7f;
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);

		// Starts the chain: fetch offers, then download the image, then wait for a click.
		new GetInterstitialData().execute();	
	}
	
	public void loadURL(String clickedURL) {
		// The click URL is resolved through the server off the main thread, so the click handler
		// returns at once.
		new GetClickURL().execute(clickedURL);
	}
	
	public void finishActivity() {
		this.finish();
	}
	
	/**
	 * Finds a resource ID in the host app's generated R class by reflection. It walks R's nested
	 * classes, splits each binary name at '$' to get the part such as "drawable", then reads the
	 * static int field with the given name. For example, ("com.melbera.a21905973a", "drawable",
	 * "close_button") reads R$drawable.close_button. It returns 0 when the class or field is
	 * missing, after printing the exception.
	 */
	public static int getResourceIdByName(String packageName, String className, String name) {
		int id = 0;
		try {
			// Find desire R object //
			Class[] classes = Class.forName(packageName + ".R").getClasses();
			Class desireClass = null;
			for(int i = 0; i < classes.length; i ++){
				if(classes[i].getName().split("\\$")[1].equals(className)){
					desireClass = classes[i];
					break;
				}
			}
			
			// Load constant ID from desire R object //
			if(desireClass != null) {
				id = desireClass.getField(name).getInt(desireClass);
			}
	
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return id;
	}
	
	/**
	 * Downloads the ad image and shows it
	 */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		 protected Bitmap doInBackground(String... urls) {
			Bitmap bmp = null;

			System.out.println(imageURL);
			try (InputStream in = new URL(imageURL).openStream()) {
				bmp = BitmapFactory.decodeStream(in);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
          return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Without an image nothing is shown and the activity closes.
			if (result == null) {
				finishActivity();
			} else {
				mainLayout.removeView(progressIndicator);
				// The spinner was added to adLayout in onPreExecute, so this call is the one that
				// takes it off screen.
				adLayout.removeView(progressIndicator);
				adImg.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v) 
					{
						loadURL(clickURL);
					}
				});	
				// Only the "wall" position gets an install button, which opens the click URL, and
				// a skip button, which closes the activity. Their 107x40 sizes are raw pixels. For
				// other positions buttonsLayout stays empty but is still added.
				if (position.equals("wall")) {
					
					installButton = new Button(appContext);
					skipButton = new Button(appContext);
					
					installButton.setBackgroundResource(getResourceIdByName(appContext.getPackageName(), "drawable", "install1"));
					installButton.setLayoutParams(new ViewGroup.LayoutParams(107, 40));
					installButton.setPadding(5, 5, 5, 5);
					installButton.setOnClickListener(new OnClickListener()
					{
						public void onClick(View v) 
						{
							loadURL(clickURL);	
						}
					});
					
					skipButton.setBackgroundResource(getResourceIdByName(appContext.getPackageName(), "drawable", "skip"));
					skipButton.setLayoutParams(new ViewGroup.LayoutParams(107, 40));
					skipButton.setPadding(15, 15, 15, 15);
					skipButton.setOnClickListener(new OnClickListener()
					{
						public void onClick(View v) 
						{
							finishActivity();
						}
					});
					
					
					
					buttonsLayout.addView(installButton);

					buttonsLayout.addView(skipButton);
					buttonsLayout.setPadding(10, 10, 10, 10);
					
				}
				mainLayout.addView(buttonsLayout);
				adImg.setImageBitmap(result);
				
				adLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
				adLayout.addView(adImg);
				
				// The close button appears only once the image is shown.
				exitButton.setVisibility(View.VISIBLE);
			}
		}
    }
    
    /**
     * Resolves the click URL through the server and opens it in a browser
     */
    private class GetClickURL extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... strings)
		{
			ServerData sD = new ServerData();
			try {
					String clickURL = sD.getClickURL(strings[0], deviceID, deviceType, android.os.Build.VERSION.RELEASE);
					
					if (clickURL != null) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(clickURL));
				    	startActivity(i);
				    	finishActivity();
					}
					} catch (ClientProtocolException e) {
							e.printStackTrace();
				}
			return null;
		}
		@Override
	    protected void onPostExecute(String clickURL) 
	    {
			if (clickURL != null) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(clickURL));
		       	appContext.startActivity(i);
		       	finishActivity();
			}
	    }
	}
	
	/**
	 * Builds the base layout, fetches the interstitial data and starts the image download
	 */
	private class GetInterstitialData extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params) 
		{	
			Interstitial appRequest = new Interstitial();
			appList = appRequest.getInterstitial(appID, deviceID, deviceType, manufacturer, position, netType, orientation, slotID, imeiData, mnc, mcc, macAddress, osVersion, deviceSubType, screenWidth, screenHeight, useragent);
			return null;
		}
		
		@Override
		protected void onPreExecute() 
		{
			// Builds the view tree on the main thread before the fetch begins. mainLayout holds a
			// right-aligned top bar with the close button and the centred adLayout with a spinner.
			// buttonsLayout is created here but only attached once the image arrives.
			mainLayout = new RelativeLayout(appContext);
			adImg = new ImageView(appContext);
			adLayout = new LinearLayout(appContext);
			buttonsLayout = new LinearLayout(appContext);
			topButtonsLayout = new LinearLayout(appContext);
			topButtonsLayout.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			topButtonsLayout.setGravity(Gravity.RIGHT);
			buttonsLayout.setGravity(Gravity.CENTER);
			adLayout.setGravity(Gravity.CENTER);
			adLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			progressIndicator = new ProgressBar(appContext);
			adLayout.addView(progressIndicator);
			mainLayout.addView(topButtonsLayout);
			mainLayout.addView(adLayout);
			exitButton = new Button(appContext);
			
			exitButton.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v) 
				{
					finishActivity();
				}
			});
			
			exitButton.setBackgroundResource(getResourceIdByName(appContext.getPackageName(), "drawable", "close_button"));
			// Converts 35 dp to pixels; at density 2.0 this gives a 70 px square close button.
			int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());
			exitButton.setLayoutParams(new ViewGroup.LayoutParams(px, px));
			topButtonsLayout.addView(exitButton);
			// Hide the exit button until the ad is loaded //
			exitButton.setVisibility(View.INVISIBLE);
			setContentView(mainLayout);
		}

		@Override
	    protected void onPostExecute(Void result) 
	    {	
			// No reply or no offers closes the activity without showing anything.
			if (appList == null || appList.isEmpty()) {
				finishActivity();
			}
			else {
				Iterator<HashMap<String, String>> it = appList.iterator();
				// Only the first map is checked, which is enough because an error reply is always
				// a single map.
				if (!appList.get(0).get("is_error").equals("1"))
				{
					// Each pass overwrites both URLs, so with three offers the third one's icon
					// and click URL are used.
					while (it.hasNext()) {
						HashMap<String, String> offer = it.next();
						imageURL = offer.get("x_app_icon");
						clickURL = offer.get("x_click_url");
					}
					new DownloadImageTask().execute(imageURL);
				}
				else {
					finishActivity();
				}
			}
	    }
	}
}
