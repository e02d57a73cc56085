// Stand-in for com.google.android.gms.maps.OnMapReadyCallback of the Google Maps SDK (not available here).
package com.google.android.gms.maps;

/**
 * Receives the map from SupportMapFragment.getMapAsync.
 */
public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
