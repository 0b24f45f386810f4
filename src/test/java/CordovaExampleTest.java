/*
 * Robolectric tests of the example activity's startup and of EvvatorConnector.getNetType, run
 * through AppTestRunner. Before each test a local AdServer starts on a free port and the library's
 * server property is pointed at it; after the test the server stops. setNetworks rewrites
 * Robolectric's network infos so the connectivity code sees chosen wifi and mobile states, and
 * InterstitialTest reuses it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evvator.publisherlibrary.EvvatorConnector;
import com.evvator.publisherlibrary.activity.InterstitialActivity;
import com.google.ads.AdView;
import com.melbera.a21905973a.cordovaExample;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class CordovaExampleTest {
	private HttpServer server;

	@Before
	public void startAdServer() throws Exception {
		server = AdServer.start(0);
		// The port is known only after start, and ServerData reads the property at each request,
		// so setting it here covers the whole test.
		System.setProperty("publisherlibrary.server", "http://localhost:" + server.getAddress().getPort() + "/");
	}

	@After
	public void stopAdServer() {
		// A delay of 0 stops at once without waiting for open exchanges.
		server.stop(0);
	}

	/** Names Robolectric's network infos as a device does, and sets which are connected. */
	static NetworkInfo[] setNetworks(boolean wifi, boolean mobile) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			boolean isWifi = info.getType() == ConnectivityManager.TYPE_WIFI;
			// Every info that is not TYPE_WIFI is named MOBILE and follows the mobile flag,
			// whatever its real type.
			ReflectionHelpers.setField(info, "mTypeName", isWifi ? "WIFI" : "MOBILE");
			shadowOf(info).setConnectionStatus(isWifi ? wifi : mobile);
		}
		return cm.getAllNetworkInfo();
	}

	@Test
	public void start() throws Exception {
		setNetworks(true, false);
		cordovaExample activity = Robolectric.buildActivity(cordovaExample.class).setup().get();

		// Child 0 of the content frame is the layout the activity set as its content view. The
		// banner must come before the page in it.
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, root.getChildCount());
		assertTrue(root.getChildAt(0) instanceof AdView);
		WebView page = (WebView) root.getChildAt(1);
		assertEquals("file:///android_asset/www/index.html", shadowOf(page).getLastLoadedUrl());
		// open throws IOException if the page the WebView loads is not packaged as an asset.
		activity.getAssets().open("www/index.html").close();

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(InterstitialActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("YOUR_EVVATOR_APP_ID", started.getStringExtra("appID"));
		assertEquals("1407", started.getStringExtra("slotID"));
		assertEquals("manual", started.getStringExtra("position"));
		assertEquals("4", started.getStringExtra("deviceType"));
		// "wifi" follows from setNetworks(true, false) at the start of the test.
		assertEquals("wifi", started.getStringExtra("netType"));
	}

	@Test
	public void getNetType() {
		Context context = RuntimeEnvironment.getApplication();
		EvvatorConnector connector = new EvvatorConnector("app", "1");
		setNetworks(true, false);
		assertEquals("wifi", connector.getNetType(context));
		setNetworks(false, true);
		assertEquals("3g", connector.getNetType(context));
		setNetworks(false, false);
		// With nothing connected the connector reports an empty string rather than a type.
		assertEquals("", connector.getNetType(context));
		NetworkInfo[] infos = setNetworks(true, true);
		// With both connected, the expected value is taken from whichever info ends the array. If
		// the last entry is wifi, "wifi" is expected; otherwise "3g".
		assertEquals(infos[infos.length - 1].getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "3g", connector.getNetType(context));
	}
}
