// Stand-in for com.google.android.gms.maps.model.PolygonOptions of the Google Maps SDK (not available here).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Corners, colours and z-index of a filled area; handed to GoogleMap.addPolygon.
 */
public final class PolygonOptions {
	private final List<LatLng> points = new ArrayList<LatLng>();
	private int fillColor;
	private int strokeColor;
	private float zIndex;

	public PolygonOptions add(LatLng... points) {
		this.points.addAll(Arrays.asList(points));
		return this;
	}

	public PolygonOptions fillColor(int color) {
		fillColor = color;
		return this;
	}

	public PolygonOptions strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	public PolygonOptions zIndex(float zIndex) {
		this.zIndex = zIndex;
		return this;
	}
}
