/*
 * Contract for a station search result. It exposes the settings that produced it, the found
 * stations and lookups into them, selection by index, station or id, and size and isEmpty for the
 * result count.
 */
package com.q8.search;

import com.q8.business.Station;

import java.util.List;

public interface Search {
	SearchSettings getSearchSettings();
	List<Station> getStations();
	List<Station> getAllStations();
	boolean isFromCurrentLocation();
	boolean isCanceled();
	void calculateIndexOf(Station station);
	void select(int index);
	void select(Station station);
	void select(String stationId);
	int size();
	boolean isNearRoute();
	Station getStation(int idx);
	Station getStation(String stationId);
	void resetPrices();
	Selection getSelectedStation();
	boolean isEmpty();
}
