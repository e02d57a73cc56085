// Stand-in for com.google.android.gms.maps.model.Marker of the Google Maps SDK (not available here).
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker on the map. It lives in its map's marker list, where later entries lie on top;
 * remove() takes it out of that list.
 */
public final class Marker {
	private final List<Marker> mapMarkers;
	private LatLng position;
	private BitmapDescriptor icon;
	private String title;
	private String snippet;
	private boolean visible = true;
	private boolean infoWindowShown;

	/**
	 * Made by GoogleMap.addMarker, which passes its marker list.
	 */
	public Marker(List<Marker> mapMarkers, MarkerOptions options) {
		this.mapMarkers = mapMarkers;
		position = options.position;
		icon = options.icon;
		title = options.title;
		snippet = options.snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Only one marker of a map shows its info window; showing it also moves the marker on top.
	 */
	public void showInfoWindow() {
		for (Marker other : mapMarkers) {
			other.infoWindowShown = false;
		}
		infoWindowShown = true;
		if (mapMarkers.remove(this)) {
			mapMarkers.add(this);
		}
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public void remove() {
		mapMarkers.remove(this);
		infoWindowShown = false;
	}
}
