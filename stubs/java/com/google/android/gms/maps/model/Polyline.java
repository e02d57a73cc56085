// Stand-in for com.google.android.gms.maps.model.Polyline of the Google Maps SDK (not available here).
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A line on the map. It lives in its map's line list; remove() takes it out.
 */
public final class Polyline {
	private final List<Polyline> map;
	private final PolylineOptions options;

	/**
	 * Made by GoogleMap.addPolyline, which passes its line list.
	 */
	public Polyline(List<Polyline> map, PolylineOptions options) {
		this.map = map;
		this.options = options;
	}

	public void remove() {
		map.remove(this);
	}
}
