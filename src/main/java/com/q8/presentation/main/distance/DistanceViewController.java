/*
 * Connects a DistanceViewFragment to the shared StationModel. The fragment hands itself over in
 * onViewCreated, and the controller then pushes the model's station list and selected index into
 * it when a search changes, the list updates, a station is selected or the fragment resumes. Bus
 * events arrive only between onStart and onStop, and every handler expects onViewCreated to have
 * supplied the fragment.
 */
package com.q8.presentation.main.distance;

import com.q8.business.Station;
import com.q8.events.SearchChanged;
import com.q8.events.StationListUpdated;
import com.q8.events.StationSelectedEvent;
import com.q8.presentation.main.StationModel;
import com.q8.search.InvalidSearch;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DistanceViewController {
	private DistanceViewFragment fragment;
	private StationModel model;
	private EventBus eventBus;

	public DistanceViewController(StationModel model, EventBus eventBus) {
		this.model = model;
		this.eventBus = eventBus;
	}

	public int getSelectedIndex() {
		return model.getSelectedStationIndex();
	}

	public List<Station> getStations() {
		return model.getStations();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(SearchChanged event) {
		fragment.notifyStationsChanged();
		fragment.setSelectedStation(model.getSelectedStationIndex());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(StationListUpdated event) {
		fragment.notifyStationsChanged();
		fragment.setSelectedStation(model.getSelectedStationIndex());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(StationSelectedEvent event) {
		fragment.setSelectedStation(model.getSelectedStationIndex());
	}

	public void onResume() {
		fragment.notifyStationsChanged();
		fragment.setSelectedStation(model.getSelectedStationIndex());
	}

	public void onStart() {
		eventBus.register(this);
	}

	public void onStop() {
		eventBus.unregister(this);
	}

	public void onViewCreated(DistanceViewFragment fragment) {
		this.fragment = fragment;
		int selectedIndex = model.getSelectedStationIndex();

		// An index of -1 means the selected station has no place in the list yet: the model
		// recomputes it, and a loading indicator shows unless the search is invalid. A later list
		// or search event then sets the selection.
		if (selectedIndex == -1) {
			model.calculateIndex(model.getSelectedStation().getStation());

			if (!(model.getSearch() instanceof InvalidSearch)) {
				fragment.showLoading();
			}
		} else {
			fragment.setSelectedStation(selectedIndex);
		}
	}

	public void setSelectedStation(int index)
	{
		model.selectStation(index);
	}
}
