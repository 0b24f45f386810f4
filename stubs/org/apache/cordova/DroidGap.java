/*
 * Stand-in for Cordova 2.x's DroidGap, which no registry serves in a form that runs on Android 35:
 * an Activity whose root layout holds a WebView for the page, with only the members the app uses.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class DroidGap extends Activity {
	protected LinearLayout root;
	private WebView appView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		setContentView(root);
	}

	/** Creates the WebView on the first call, after the views already in root, and loads url. */
	public void loadUrl(String url) {
		if (appView == null) {
			appView = new WebView(this);
			root.addView(appView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		// No Cordova bridge or plugins are set up here, unlike DroidGap.
		appView.loadUrl(url);
	}

	public Context getContext() {
		return this;
	}
}
