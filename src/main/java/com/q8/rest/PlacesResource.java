/*
 * Fetches place suggestions for typed text and parses them into a JSONObject; encoding or JSON
 * errors become an unchecked exception naming the input.
 */
package com.q8.rest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Place suggestions for a typed text: {"predictions":[{"description":..}, ..]}.
 */
public class PlacesResource extends RestResource {

    public PlacesResource(String baseUrl) {
        super(baseUrl);
    }

    public JSONObject getPlaces(String input) {
        try {
            // URL-encoding keeps the text one parameter: "a b&c" is sent as a+b%26c.
            return new JSONObject(getString("places?input=" + URLEncoder.encode(input, "UTF-8")));
        } catch (UnsupportedEncodingException | JSONException e) {
            throw new RuntimeException("Cannot read places for " + input, e);
        }
    }
}
