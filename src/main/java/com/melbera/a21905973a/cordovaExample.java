/*
 * A Cordova activity adds a banner AdView to its root layout and requests an ad, then loads the
 * bundled index.html. It then opens the Evvator interstitial through EvvatorConnector, passing an
 * app ID and slot ID "1407".
 */
package com.melbera.a21905973a;

import android.os.Bundle;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.evvator.publisherlibrary.EvvatorConnector;

import org.apache.cordova.DroidGap;

public class cordovaExample extends DroidGap {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
    	super.onCreate(savedInstanceState);
    	
 	    AdView ad = new AdView(this, AdSize.BANNER,"YOUR_ADMOB_PUBLISHER_ID");

 	    root.addView(ad);
 	    
 	    AdRequest adrequest = new AdRequest();
 	    ad.loadAd(adrequest);
    	
    	super.loadUrl("file:///android_asset/www/index.html");
    	EvvatorConnector evvatorConnector = new EvvatorConnector("YOUR_EVVATOR_APP_ID", "1407");
        // The interstitial opens as a new activity on top, covering the web page as soon as it
        // starts loading.
        evvatorConnector.showInterstitial(getContext());
    }
}
