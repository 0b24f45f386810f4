/*
 * Robolectric tests of Interstitial's offer fetch and of InterstitialActivity against a local
 * AdServer. Before each test the server starts on a free port and the server property is pointed
 * at it. AsyncTask work is made to run inline, and wifi is marked connected. showInterstitial
 * follows an app's path: the connector starts the intent, the activity is built from it, and the
 * main looper is drained so the posted results land. find then searches the resulting view tree.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.evvator.publisherlibrary.EvvatorConnector;
import com.evvator.publisherlibrary.Interstitial;
import com.evvator.publisherlibrary.activity.InterstitialActivity;
import com.melbera.a21905973a.R;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(AppTestRunner.class)
public class InterstitialTest {
	private HttpServer server;
	private String base;

	@Before
	public void startAdServer() throws Exception {
		server = AdServer.start(0);
		base = "http://localhost:" + server.getAddress().getPort() + "/";
		System.setProperty("publisherlibrary.server", base);
		// doInBackground runs at once; onPostExecute waits for the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		CordovaExampleTest.setNetworks(true, false);
	}

	@After
	public void stopAdServer() {
		server.stop(0);
	}

	private ArrayList<HashMap<String, String>> getInterstitial(String appId) {
		// Only the app id varies between calls. An empty one makes the server answer with its
		// error object instead of offers.
		return new Interstitial().getInterstitial(appId, "device", "4", "maker", "manual", "wifi", "portrait", "1407", "", "", "", "", "15", "model", "480", "800", "agent");
	}

	/** Runs the interstitial from the intent that EvvatorConnector builds, until its tasks are done. */
	private InterstitialActivity showInterstitial(String appId) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new EvvatorConnector(appId, "1407").showInterstitial(host);
		Intent intent = shadowOf(host).getNextStartedActivity();
		InterstitialActivity activity = Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
		// The tasks' onPostExecute callbacks wait on the main looper, so without draining it here
		// the activity would not yet show the offer's image.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Depth-first, pre-order search that also checks the view itself and returns the first match,
	 * or null when there is none.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void getInterstitial() {
		ArrayList<HashMap<String, String>> offers = getInterstitial("app");
		assertEquals(2, offers.size());
		assertEquals("Puzzle Quest", offers.get(0).get("title"));
		assertEquals("Daily News", offers.get(1).get("title"));
		assertEquals(base + "click/1", offers.get(1).get("x_click_url"));
		assertEquals("0", offers.get(0).get("is_error"));
		assertEquals("0", offers.get(1).get("is_error"));

		// For an error reply, getInterstitial gives a one-entry list that carries the server's
		// is_error and message fields.
		ArrayList<HashMap<String, String>> error = getInterstitial("");
		assertEquals(1, error.size());
		assertEquals("1", error.get(0).get("is_error"));
		assertEquals("app_id is missing", error.get(0).get("message"));

		// The post now goes to ".../image/interstitial". The image handler cannot read
		// "interstitial" as an offer index and answers 404 with an empty body, so no offer list
		// comes back. @Before resets the property for the next test.
		System.setProperty("publisherlibrary.server", base + "image/");
		assertNull(getInterstitial("app"));
	}

	@Test
	public void showsLastOfferAndClickOpensItsDestination() {
		InterstitialActivity activity = showInterstitial("YOUR_EVVATOR_APP_ID");
		View content = activity.findViewById(android.R.id.content);
		ImageView image = find(content, ImageView.class);
		Button close = find(content, Button.class);
		// The image server fills each offer's PNG with a single colour, so the corner pixel shows
		// which offer's image is displayed.
		assertEquals(Color.parseColor("#6A1B9A"), ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
		assertEquals(View.VISIBLE, close.getVisibility());
		assertEquals(R.drawable.close_button, shadowOf(close.getBackground()).getCreatedFromResId());

		// The click fetches the click URL. Draining the looper then runs the task's completion,
		// which opens the redirect's destination and finishes the activity.
		image.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		// This is the Location that the server's redirect for the shown offer's click URL sets.
		assertEquals("market://details?id=com.example.news", opened.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void closeButtonFinishes() {
		InterstitialActivity activity = showInterstitial("YOUR_EVVATOR_APP_ID");
		find(activity.findViewById(android.R.id.content), Button.class).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void emptyAppIdFinishesWithoutImage() {
		// With no app id the server returns only an error, so the activity finishes without adding
		// an image.
		InterstitialActivity activity = showInterstitial("");
		assertTrue(activity.isFinishing());
		assertNull(find(activity.findViewById(android.R.id.content), ImageView.class));
	}

	@Test
	public void getResourceIdByName() {
		assertEquals(R.drawable.close_button, InterstitialActivity.getResourceIdByName("com.melbera.a21905973a", "drawable", "close_button"));
		// 0 means no resource was found, for an unknown name as well as for an unknown package.
		assertEquals(0, InterstitialActivity.getResourceIdByName("com.melbera.a21905973a", "drawable", "unknown"));
		assertEquals(0, InterstitialActivity.getResourceIdByName("com.example.unknown", "drawable", "close_button"));
	}
}
