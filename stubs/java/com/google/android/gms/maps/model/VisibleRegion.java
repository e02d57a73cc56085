// Stand-in for com.google.android.gms.maps.model.VisibleRegion of the Google Maps SDK (not available here).
package com.google.android.gms.maps.model;

/**
 * The part of the world the map view shows, as a latitude/longitude box.
 */
public final class VisibleRegion {
	public final LatLngBounds latLngBounds;

	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}
