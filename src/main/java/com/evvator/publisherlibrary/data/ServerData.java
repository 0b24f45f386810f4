/*
 * Sends ad requests to a server whose base address is read from the system property
 * publisherlibrary.server on every call. startServerConnection form-encodes the device and slot
 * fields as UTF-8, posts them to the base address plus a path, and parses the whole reply body as
 * one JSON object. getClickURL sends a GET with device fields added to the query, on a client that
 * does not follow redirects, and returns the reply's Location header. Each call opens its own HTTP
 * client and closes it on exit, so the methods share no state. ClientProtocolException reaches the
 * caller, while other I/O, URI and JSON failures are printed and give null.
 */
package com.evvator.publisherlibrary.data;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the ad server, whose base address is the system property publisherlibrary.server.
 */
public class ServerData
{
	private String getServer() {
		return System.getProperty("publisherlibrary.server", "http://localhost:8080/");
	}

	/**
	 * Posts the request fields to the server's path type; returns the reply as JSON, or null when
	 * the reply is not JSON or the connection fails.
	 */
	public JSONObject startServerConnection(String type, String app_id, String device_id, String device_type, String manufacturer, String position, String net_type, String orientation, String slotID, String imei_data, String mnc, String mcc, String mac_address, String os_version, String device_sub_type, String screen_width, String screen_height, String useragent) throws ClientProtocolException
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_id", app_id));
		params.add(new BasicNameValuePair("device_id", device_id));
		params.add(new BasicNameValuePair("device_type", device_type));
		params.add(new BasicNameValuePair("manufacturer", manufacturer));
		params.add(new BasicNameValuePair("position", position));
		params.add(new BasicNameValuePair("net_type", net_type));
		params.add(new BasicNameValuePair("orientation", orientation));
		params.add(new BasicNameValuePair("slotID", slotID));
		params.add(new BasicNameValuePair("imei_data", imei_data));
		params.add(new BasicNameValuePair("mnc", mnc));
		params.add(new BasicNameValuePair("mcc", mcc));
		params.add(new BasicNameValuePair("mac_address", mac_address));
		params.add(new BasicNameValuePair("os_version", os_version));
		params.add(new BasicNameValuePair("device_sub_type", device_sub_type));
		params.add(new BasicNameValuePair("screen_width", screen_width));
		params.add(new BasicNameValuePair("screen_height", screen_height));
		params.add(new BasicNameValuePair("useragent", useragent));

		// try-with-resources closes the client whether the method returns, rethrows or falls
		// through to null.
		try (CloseableHttpClient client = HttpClients.createDefault()) {
			HttpPost post = new HttpPost(getServer() + type);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(post);
			// The status code is not checked: any body that parses as a JSON object is returned. A
			// JSON array or a non-JSON body such as an image raises JSONException and ends in
			// null.
			return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
		} catch (ClientProtocolException e) {
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Asks the server for the destination of a click URL without following the redirect; returns
	 * the redirect's Location, or null when there is none.
	 */
	public String getClickURL(String url, String deviceID, String deviceType, String osVersion) throws ClientProtocolException
	{
		// With redirects disabled, a 3xx reply comes back as it is, so its Location can be read. A
		// following client would return the final page, which normally has no Location.
		try (CloseableHttpClient client = HttpClients.custom().disableRedirectHandling().build()) {
			HttpGet get = new HttpGet(new URIBuilder(url).addParameter("device_id", deviceID).addParameter("device_type", deviceType).addParameter("os_version", osVersion).build());
			// Any reply that carries Location counts, whatever its status code.
			Header location = client.execute(get).getFirstHeader("Location");
			if (location != null) {
				return location.getValue();
			}
		} catch (ClientProtocolException e) {
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return null;
	}
}
