/*
 * Sends a UTF-8 form POST through one shared DefaultHttpClient and returns the response body as
 * text, or null when the status is not 200. convertStreamToString reads the body line by line and
 * closes the stream at the end.
 */
package com.c35.eq.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
	private final static String TAG = HttpUtils.class.getSimpleName();
	/**
	 * Static and public, so every call to doPost goes through this one client.
	 */
	public static HttpClient httpClient = new DefaultHttpClient();

	public static String doPost(String url, List<NameValuePair> nameValuePairs)
			throws Exception {
		HttpPost httppost = new HttpPost(url);
		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
		String result = null;
		HttpResponse response = httpClient.execute(httppost);
		// Only exactly 200 counts as success; other 2xx codes also return null.
		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity entity = response.getEntity();
			InputStream instreams = entity.getContent();
			result = convertStreamToString(instreams);
		} else {
			// gives the shared client's connection back for the next post
			EntityUtils.consume(response.getEntity());
			Log.i(TAG,
					"http result net code:"
							+ response.getStatusLine().getStatusCode());
		}
		return result;
	}

	private static String convertStreamToString(InputStream is) {
		// InputStreamReader without a charset decodes with the platform default.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			// readLine strips line breaks, so a body of 'a', newline, 'b' comes back as 'ab'.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				Log.e(TAG, e.toString());
			}
		}
		return sb.toString();
	}
}
