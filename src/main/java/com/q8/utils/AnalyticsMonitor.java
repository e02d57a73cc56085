/*
 * Bridges app events to analytics. On creation it registers itself with the event bus. Its
 * subscribers log the selected station whenever the search changes, the station list is updated or
 * a station is selected, and an opened drawer logs a details view. Handlers run on background
 * threads and skip tracking when no analytics helper is available.
 */
package com.q8.utils;

import static com.q8.infrastructure.BeanProvider.analyticsHelper;
import static com.q8.infrastructure.BeanProvider.eventBus;
import static com.q8.infrastructure.BeanProvider.stationModel;

import android.content.Context;

import com.q8.business.Station;
import com.q8.events.SearchChanged;
import com.q8.events.StationListUpdated;
import com.q8.events.StationSelectedEvent;
import com.q8.presentation.views.Q8SlidingDrawer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AnalyticsMonitor implements Q8SlidingDrawer.OnDrawerOpenListener {
	Context context;

	public AnalyticsMonitor(Context context) {
		this.context = context;

		eventBus().register(this);
	}

    @Override
    public void onDrawerOpened() {
        if (analyticsHelper() != null) {
            analyticsHelper().trackDetailsOpened();
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEventAsync(SearchChanged event) {
		// Reads the selection from the station model rather than the event, so the tracked station
		// is whatever is selected when this runs; an empty selection yields null, which
		// trackSelectedStation ignores.
		Station station = stationModel().getSelectedStation().getStation();

		if (analyticsHelper() != null) {
			analyticsHelper().trackSelectedStation(station);
		}
	}

	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEventAsync(final StationListUpdated event) {
		Station station = stationModel().getSelectedStation().getStation();

		if (analyticsHelper() != null) {
			analyticsHelper().trackSelectedStation(station);
		}
	}

    @Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEventAsync(final StationSelectedEvent event) {
		// Here the station comes from the event's own selection, not from the model.
		Station station = event.getSelection().getStation();

		if (analyticsHelper() != null) {
			analyticsHelper().trackSelectedStation(station);
		}
	}	
}
