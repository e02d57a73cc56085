// Stand-in for com.google.android.gms.maps.model.MarkerOptions of the Google Maps SDK (not available here).
package com.google.android.gms.maps.model;

/**
 * What a new marker looks like; handed to GoogleMap.addMarker.
 */
public final class MarkerOptions {
	LatLng position;
	BitmapDescriptor icon;
	String title;
	String snippet;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}
}
