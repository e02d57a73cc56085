package com.q8.presentation.main;

import android.location.Location;

import com.q8.application.Route;
import com.q8.application.StationService;
import com.q8.business.Station;
import com.q8.events.SearchChanged;
import com.q8.events.StationDeselectedEvent;
import com.q8.events.StationSelectedEvent;
import com.q8.presentation.search.SearchBundle;
import com.q8.search.InvalidSearch;
import com.q8.search.Search;
import com.q8.search.Selection;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.osito.androidpromise.deferred.Task;

/**
 * Holds the current search and the bundle it was made from, and posts the events that tell the
 * screens about a new search or selection. Before the first search it holds an InvalidSearch.
 */
public class StationModel {
	private StationService stationService;
	private EventBus eventBus;
	// Read from EventBus ASYNC threads as well as the main thread.
	private volatile Search search = new InvalidSearch();
	private volatile SearchBundle searchBundle = SearchBundle.emptySearchBundle();

	public StationModel(StationService stationService, EventBus eventBus) {
		this.stationService = stationService;
		this.eventBus = eventBus;
	}

	/**
	 * Posts the previous selection deselected and then the new one selected, or nothing when the
	 * selection did not change.
	 */
	private void postSelectionChange(Selection previous) {
		Selection current = search.getSelectedStation();
		if (previous.getIndex() == current.getIndex() && Objects.equals(previous.getStation(), current.getStation())) {
			return;
		}
		eventBus.post(new StationDeselectedEvent(previous));
		eventBus.post(new StationSelectedEvent(current));
	}

	public Search getSearch() {
		return search;
	}

	public void setSearch(Search search) {
		this.search = search;
		this.searchBundle = search.getSearchSettings().getSearchBundle();
		eventBus.post(new SearchChanged(search));
	}

	public SearchBundle getCurrentSearchBundle() {
		return searchBundle;
	}

	public Selection getSelectedStation() {
		return search.getSelectedStation();
	}

	public int getSelectedStationIndex() {
		return search.getSelectedStation().getIndex();
	}

	public List<Station> getStations() {
		return search.getStations();
	}

	public Iterable<Station> getAllStationsUnsorted() {
		return search.getAllStations();
	}

	public Station getStation(String stationId) {
		return search.getStation(stationId);
	}

	public void selectStation(int index) {
		Selection previous = search.getSelectedStation();
		search.select(index);
		postSelectionChange(previous);
	}

	public void selectStation(String stationId) {
		Selection previous = search.getSelectedStation();
		search.select(stationId);
		postSelectionChange(previous);
	}

	public void calculateIndex(Station station) {
		search.calculateIndexOf(station);
	}

	public boolean isEmpty() {
		return search.isEmpty();
	}

	public Location getReferencePoint() {
		return search.getSearchSettings().getReferencePoint();
	}

	/**
	 * Null unless the current search is near a route.
	 */
	public Route getRoute() {
		return search.getSearchSettings().getRoute();
	}

	/**
	 * A search that was canceled meanwhile, because a newer one started, is not set.
	 */
	public void loadStationsNearCurrentLocation() {
		stationService.searchNearLocation().thenOnMainThread(new Task<Search>() {
			@Override
			public void run(Search result) {
				if (!result.isCanceled()) {
					setSearch(result);
				}
			}
		});
	}
}
