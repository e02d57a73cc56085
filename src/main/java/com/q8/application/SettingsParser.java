package com.q8.application;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the application parameters from a JSON stream. All four keys are required, and getInt
 * throws a JSONException for any missing or non-numeric one.
 */
public class SettingsParser {

	/************************
	 * Get a JSON Object from the response read from the input stream
	 */
	private static JSONObject getJsonObject(InputStream is) throws IOException, JSONException {

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));

		StringBuilder sb = new StringBuilder();
		String line = null;

			// Lines are joined with no separator. Line breaks between JSON tokens are only
			// whitespace, so dropping them leaves the parsed object unchanged.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}

		return new JSONObject(sb.toString());

	}


	/************************
	 * Parse the JSON object into a ApplicationParameters
	 */
	private static ApplicationParameters parseJsonObject(JSONObject jObj) throws JSONException {

		int segmentSize = jObj.getInt("segment_size");
		int segmentThreshold = jObj.getInt("segment_threshold");
		int searchRouteDistance = jObj.getInt("search_route_distance");
		int searchRouteMaxDistance = jObj.getInt("search_route_max_distance");
		return new ApplicationParameters(segmentSize, segmentThreshold, searchRouteDistance, searchRouteMaxDistance);
	}


	/************************
	 * Parse the JSON settings read from the input stream
	 */
	public static ApplicationParameters parseSettings(InputStream is) 
			throws IOException, JSONException {

		JSONObject jObj = getJsonObject(is);
		return parseJsonObject(jObj);
	}
	
	
}
