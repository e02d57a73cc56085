// Stand-in for com.google.android.gms.maps.model.Polyline of the Google Maps SDK (not available here).
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A line on the map. It lives in its map's line list; remove() takes it out.
 */
public final class Polyline {
	private final List<Polyline> mapPolylines;
	private final PolylineOptions options;

	/**
	 * Made by GoogleMap.addPolyline, which passes its line list.
	 */
	public Polyline(List<Polyline> mapPolylines, PolylineOptions options) {
		this.mapPolylines = mapPolylines;
		this.options = options;
	}

	public void remove() {
		mapPolylines.remove(this);
	}
}
