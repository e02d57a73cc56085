/*
 * Pairs a station with its index as a selection. EMPTY_SELECTION uses -1 and null, which
 * isNoSelection detects. Both parts can be changed after creation.
 */
package com.q8.search;

import com.q8.business.Station;

public class Selection {
	public static final Selection EMPTY_SELECTION = new Selection(-1, null);
	
	private Station station;
	private int index;

	public Selection(int index, Station station) {
		this.index = index;
		this.station = station;
	}

	public int getIndex() {
		return index;
	}

	public Station getStation() {
		return station;
	}

	public boolean isNoSelection() {
		return index == -1 && station == null;
	}

	public void updateIndex(int index) {
		this.index = index;
	}

	public void updateStation(Station station) {
		this.station = station;
	}
}
