/*
 * Stand-in for the banner SDK's AdView: an ad service is not rebuilt here. It is a view of the ad
 * size in dp, filled with one colour so that the banner's place shows, and loads nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View {
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setLayoutParams(new ViewGroup.LayoutParams((int) (adSize.width * density), (int) (adSize.height * density)));
		setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
	}

	/**
	 * This stub requests nothing and ignores the ad unit id, unlike the SDK's AdView, which
	 * fetches and shows an ad.
	 */
	public void loadAd(AdRequest request) {
	}
}
