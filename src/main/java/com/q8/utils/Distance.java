/*
 * Computes distances with Location.distanceBetween, which yields metres; both overloads divide by
 * 1000 to return kilometres.
 */
package com.q8.utils;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public class Distance {

	/**
	 * Takes longitude before latitude, then passes them latitude-first to distanceBetween.
	 */
	public static float getMapDistance(double lng1, double lat1, double lng2, double lat2) {
		float[] results = new float[1];
		Location.distanceBetween(lat1, lng1, lat2, lng2, results);
		
		return results[0] / 1000;
	}
	
	public static float getMapDistance(LatLng from, LatLng to) {
		float[] result = new float[1];
		Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, result);
		
		return result[0] / 1000;
	}
}
