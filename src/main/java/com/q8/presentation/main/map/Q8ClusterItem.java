/*
 * Wraps a station as a cluster item placed at the station's coordinates. Equality and hash use
 * only the station id, and title and snippet are null; the renderer puts the station id on the
 * marker instead.
 */
package com.q8.presentation.main.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.q8.business.Station;

public class Q8ClusterItem implements ClusterItem {
	private LatLng position;
	private Station station;

	public Q8ClusterItem(Station station) {
		this.station = station;
		this.position = new LatLng(station.latitude, station.longitude);
	}

	@Override
	public boolean equals(Object o) {
		// Two items are equal when their stations share a stationId, which agrees with hashCode.
		Q8ClusterItem item = (Q8ClusterItem) o;
		return this.station.stationId.equals(item.getStation().stationId);
	}

	@Override
	public LatLng getPosition() {
		return position;
	}

	@Override
	public String getSnippet() {
		return null;
	}

	public Station getStation() {
		return station;
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public int hashCode() {
		return station.stationId.hashCode();
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

}
