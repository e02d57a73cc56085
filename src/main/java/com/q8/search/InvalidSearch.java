/*
 * A do-nothing Search that stands for a search with no usable result. It reports empty settings,
 * no stations, a size of zero, isEmpty true and the empty selection, and it ignores every select,
 * index and price-reset call. Callers can hold it in place of a real search and query it without a
 * null check on the search itself. getStation still returns null for any index or id.
 */
package com.q8.search;

import com.google.common.collect.Lists;
import com.q8.business.Station;

import java.util.Collections;
import java.util.List;

public class InvalidSearch implements Search {

	@Override
	public SearchSettings getSearchSettings() {
		return SearchSettings.emptySearch();
	}

	@Override
	public List<Station> getStations() {
		// Returns an immutable shared empty list, while getAllStations below returns a new mutable
		// list on each call.
		return Collections.emptyList();
	}

	@Override
	public List<Station> getAllStations() {
		return Lists.newArrayList();
	}

	@Override
	public boolean isFromCurrentLocation() {
		return false;
	}

	@Override
	public boolean isCanceled() {
		return false;
	}

	@Override
	public void calculateIndexOf(Station station) {
		
	}

	@Override
	public void select(int index) {
		
	}

	@Override
	public void select(Station station) {
		
	}

	@Override
	public int size() {
		return 0;
	}

	@Override
	public boolean isNearRoute() {
		return false;
	}

	@Override
	public Station getStation(int index) {
		return null;
	}

	@Override
	public Station getStation(String stationId) {
		return null;
	}

	@Override
	public void resetPrices() {

	}

	@Override
	public Selection getSelectedStation() {
		return Selection.EMPTY_SELECTION;
	}

	@Override
	public void select(String stationId) {
		
	}

	@Override
	public boolean isEmpty() {
		return true;
	}

}
