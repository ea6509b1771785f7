/*
 * Performs blocking HTTP GETs and parses each body as a JSON object, through one shared instance
 * made on first use; callers run it from AsyncTask background threads.
 */
package com.app.utvstars.zutils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Fetches a JSON object from the backend. One instance serves every screen.
 */
public class JSONParser {

	private static JSONParser jsonParser;

	/**
	 * Synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized JSONParser getJSONParserInstance() {
		if (jsonParser == null) {
			jsonParser = new JSONParser();
		}
		return jsonParser;
	}

	/**
	 * GETs the url and parses the body as a JSON object. Any failure gives null, which the
	 * callers treat as no data.
	 */
	public JSONObject getJSONFromUrl(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			// Throws for error statuses, which end in the catch like any other failure.
			InputStream inputStream = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = inputStream.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			inputStream.close();
			// The body is decoded as UTF-8; a body that isn't a JSON object also gives null.
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			Log.e("JSONParser", "Error fetching " + url + ": " + e);
			return null;
		} finally {
			// Runs after success and failure alike and frees the connection.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
