package com.q8.search;

import android.location.Location;

import com.google.common.collect.Lists;
import com.q8.application.RouteService;
import com.q8.business.RealDistanceComparator;
import com.q8.business.Station;
import com.q8.events.PricesReset;
import com.q8.events.StationListUpdated;
import com.q8.utils.AppSettings;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.osito.androidpromise.deferred.Function;

/**
 * A search that found stations. Driving distances from the reference point are calculated off the
 * main thread one segment at a time, and each segment is then sorted by driving distance. The list
 * is read on the main thread meanwhile, so its state is guarded by this object.
 */
public class DefaultSearch implements Search {
	private Location referencePoint;
	/**
	 * All stations: the calculated ones first, the rest still by straight-line distance.
	 */
	private List<Station> stations;
	private RouteService routeService;
	private AppSettings appSettings;
	private EventBus eventBus;
	private SearchSettings searchSettings;
	private int calculated;
	private boolean calculating;
	private Selection selection;

	public DefaultSearch(Location referencePoint, List<Station> stations, RouteService routeService, AppSettings appSettings, EventBus eventBus, SearchSettings searchSettings) {
		this.referencePoint = referencePoint;
		this.stations = Lists.newArrayList(stations);
		this.routeService = routeService;
		this.appSettings = appSettings;
		this.eventBus = eventBus;
		this.searchSettings = searchSettings;
		// The first station is selected. It has no index until its segment is calculated.
		this.selection = new Selection(-1, this.stations.get(0));
		calculateNextSegmentIfNeeded();
	}

	/**
	 * Starts the next segment unless one is running, none remains, or the selection has an index
	 * further than the threshold from the calculated end.
	 */
	private synchronized void calculateNextSegmentIfNeeded() {
		int index = selection.getIndex();
		if (calculating || calculated == stations.size()
				|| (index != -1 && index < calculated - appSettings.getSegmentThreshold())) {
			return;
		}
		calculating = true;
		final Segment segment = new Segment(calculated);
		segment.addAll(stations.subList(calculated, Math.min(calculated + appSettings.getSegmentSizeForCalculating(), stations.size())));
		Function.execute(new Callable<Segment>() {
			@Override
			public Segment call() {
				try {
					routeService.calculateRoutesAndUpdate(referencePoint, segment);
				} finally {
					// A failed route request still adds the segment, so the list does not wait for
					// it forever. Stations without a driving distance sort last.
					Collections.sort(segment, new RealDistanceComparator());
					addSegment(segment);
				}
				return segment;
			}
		});
	}

	private void addSegment(Segment segment) {
		synchronized (this) {
			for (int i = 0; i < segment.size(); i++) {
				stations.set(segment.getStartIndex() + i, segment.get(i));
			}
			calculated = segment.getStartIndex() + segment.size();
			calculating = false;
			// A selection without a station (a loading page) takes the station now at its index.
			// Otherwise the index follows the selected station.
			if (selection.getStation() == null) {
				selection.updateStation(getStation(selection.getIndex()));
			} else {
				calculateIndexOf(selection.getStation());
			}
		}
		eventBus.post(new StationListUpdated());
		calculateNextSegmentIfNeeded();
	}

	private int indexOf(Station station) {
		return stations.subList(0, calculated).indexOf(station);
	}

	@Override
	public SearchSettings getSearchSettings() {
		return searchSettings;
	}

	/**
	 * The calculated stations, followed by a null for the page still to calculate while stations
	 * remain.
	 */
	@Override
	public synchronized List<Station> getStations() {
		List<Station> result = Lists.newArrayList(stations.subList(0, calculated));
		if (calculated < stations.size()) {
			result.add(null);
		}
		return result;
	}

	@Override
	public synchronized List<Station> getAllStations() {
		return Lists.newArrayList(stations);
	}

	@Override
	public boolean isFromCurrentLocation() {
		return searchSettings.isFromCurrentLocation();
	}

	@Override
	public boolean isCanceled() {
		return searchSettings.isCanceled();
	}

	/**
	 * Sets the selection's index to the station's index among the calculated stations, or -1.
	 */
	@Override
	public synchronized void calculateIndexOf(Station station) {
		selection.updateIndex(indexOf(station));
	}

	@Override
	public synchronized void select(int index) {
		selection = new Selection(index, getStation(index));
		calculateNextSegmentIfNeeded();
	}

	@Override
	public synchronized void select(Station station) {
		selection = new Selection(indexOf(station), station);
		calculateNextSegmentIfNeeded();
	}

	@Override
	public void select(String stationId) {
		select(getStation(stationId));
	}

	@Override
	public int size() {
		return stations.size();
	}

	@Override
	public boolean isNearRoute() {
		return searchSettings.isSearchNearRoute();
	}

	/**
	 * Null outside the calculated stations.
	 */
	@Override
	public synchronized Station getStation(int index) {
		return index >= 0 && index < calculated ? stations.get(index) : null;
	}

	@Override
	public synchronized Station getStation(String stationId) {
		for (Station station : stations) {
			if (stationId.equals(station.stationId)) {
				return station;
			}
		}
		return null;
	}

	@Override
	public void resetPrices() {
		for (Station station : getAllStations()) {
			station.prices = null;
		}
		eventBus.post(new PricesReset());
	}

	@Override
	public synchronized Selection getSelectedStation() {
		return selection;
	}

	@Override
	public boolean isEmpty() {
		return stations.isEmpty();
	}
}
