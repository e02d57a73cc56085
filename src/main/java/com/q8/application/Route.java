/*
 * Turns one directions route object into its legs, its map bounds and a decoded overview path,
 * then derives totals from the legs. Parsing runs legs, then bounds, then path, and a JSON error
 * stops the later parts. Any other exception reaches the constructor and is logged, so bad content
 * does not make construction throw, but the Route may lack some parts.
 */
package com.q8.application;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Route {
    private LatLngBounds bounds;
    private List<LatLng> path = new ArrayList();
    private List<Leg> legs = new ArrayList();

    public Route(JSONObject jsonRoute) {
        try {
            parseRoute(jsonRoute);
        } catch (Exception e) {
            Log.d("Q8_ROUTE", e.getMessage(), e);
        }
    }

    // Decodes an encoded polyline into path points
    private void decodePoly(String encoded) {
        int len = encoded.length();
        int lat = 0;
        int lng = 0;
        int i = 0;
        while (i < len) {
            int b;
            int shift = 0;
            int result = 0;
            do {
                // Each character minus 63 carries five data bits in its low bits and sets bit 32
                // when more chunks follow, with the lowest chunk first. A string that ends partway
                // through a value throws from charAt.
                b = encoded.charAt(i) - 63;
                i++;
                result |= (b & 31) << shift;
                shift += 5;
            } while (b >= 32);
            // An odd result marks a negative delta: result 3 gives ~1, which is -2, while result 4
            // gives 2. The delta is added to the running latitude, and below to the running
            // longitude, because each point stores its difference from the previous one.
            lat = (result & 1) != 0 ? lat + ((result >> 1) ^ -1) : lat + (result >> 1);
            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(i) - 63;
                i++;
                result |= (b & 31) << shift;
                shift += 5;
            } while (b >= 32);
            lng = (result & 1) != 0 ? lng + ((result >> 1) ^ -1) : lng + (result >> 1);
            // Values count whole units of 1e-5 degrees, so a running total of 123456 becomes
            // 1.23456.
            this.path.add(new LatLng(lat / 100000.0d, lng / 100000.0d));
        }
    }

    private boolean hasLegs(JSONObject routeObject) {
        return !routeObject.isNull("legs");
    }

    private void parseBounds(JSONObject routeObject) throws JSONException {
        if (!routeObject.isNull("bounds")) {
            LatLng southwest;
            LatLng northeast;
            JSONObject bounds = routeObject.getJSONObject("bounds");
            if (bounds.isNull("southwest")) {
                southwest = null;
            } else {
                JSONObject southWest = bounds.getJSONObject("southwest");
                southwest = new LatLng(southWest.getDouble("lat"), southWest.getDouble("lng"));
            }
            if (bounds.isNull("northeast")) {
                northeast = null;
            } else {
                JSONObject northEast = bounds.getJSONObject("northeast");
                northeast = new LatLng(northEast.getDouble("lat"), northEast.getDouble("lng"));
            }
            // Bounds are kept only when both corners are present, otherwise getMapBounds returns
            // null.
            if (southwest != null && northeast != null) {
                this.bounds = new LatLngBounds(southwest, northeast);
            }
        }
    }

    private void parseLegs(JSONObject routeObject) throws JSONException {
        if (hasLegs(routeObject)) {
            JSONArray legArray = routeObject.getJSONArray("legs");
            for (int i = 0; i < legArray.length(); i++) {
                this.legs.add(new Leg(legArray.getJSONObject(i)));
            }
        }
    }

    private void parsePath(JSONObject routeObject) throws JSONException {
        if (!routeObject.isNull("overview_polyline")) {
            decodePoly(routeObject.getJSONObject("overview_polyline").getString("points"));
        }
    }

    private void parseRoute(JSONObject routeObject) {
        try {
            parseLegs(routeObject);
            parseBounds(routeObject);
            parsePath(routeObject);
        } catch (JSONException e) {
            Log.e("Route", e.getMessage(), e);
        }
    }

    public double getDistance() {
        int distance = 0;
        for (Leg leg : this.legs) {
            distance += leg.getTotalDistance();
        }
        // Sums the legs' integer distance values and divides by 1000, so legs of 1500 and 2300
        // give 3.8 and no legs give 0.
        return distance / 1000.0D;
    }

    public int getDuration() {
        int duration = 0;
        for (Leg leg : this.legs) {
            duration += leg.getTotalDuration();
        }
        return duration;
    }

    public Location getEndLocation() {
        // Null when there are no legs, or when the last leg had no end location.
        return this.legs.isEmpty() ? null : this.legs.get(this.legs.size() - 1).getEnd();
    }

    public LatLngBounds getMapBounds() {
        return this.bounds;
    }

    public List<LatLng> getPath() {
        // Returns the internal list, not a copy.
        return this.path;
    }

    public Location getStartLocation() {
        return this.legs.isEmpty() ? null : this.legs.get(0).getStart();
    }
}
