/*
 * Tests the station model against a local server in two ways: a location search from the main
 * screen's reset button, and the order of selection events posted on the app's event bus. The
 * device location comes from AppHost.grantLocation. Results arrive asynchronously, so each check
 * polls with AppHost.runUntil until the expected station is selected at index zero.
 */
package com.q8.presentation.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.q8.AppHost;
import com.q8.R;
import com.q8.business.Fuel;
import com.q8.business.Station;
import com.q8.events.StationDeselectedEvent;
import com.q8.events.StationSelectedEvent;
import com.q8.infrastructure.BeanProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StationServer;

/** Job 4, the search near the current location, and the selection events of StationModel. */
@RunWith(RobolectricTestRunner.class)
public class StationModelTest {
	private static final double BRUSSEL_LAT = 50.8503, BRUSSEL_LNG = 4.3517;
	private StationServer server;
	private StationModel model;

	/**
	 * Collects selection and deselection events in the order the bus delivers them. The
	 * copy-on-write list allows adds from the delivering thread while the test reads the list.
	 */
	public static class SelectionEvents {
		final List<Object> events = new CopyOnWriteArrayList<>();

		@Subscribe
		public void on(StationDeselectedEvent event) {
			events.add(event);
		}

		@Subscribe
		public void on(StationSelectedEvent event) {
			events.add(event);
		}
	}

	@Before
	public void startServer() throws Exception {
		server = AppHost.startServer();
		model = BeanProvider.stationModel();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Gives the selected station's id only while it sits at index 0, and null otherwise. A poll
	 * can thus wait for a new search both to finish and to select its nearest station.
	 */
	private String selectedId() {
		Station station = model.getSelectedStation().getStation();
		return station == null || model.getSelectedStationIndex() != 0 ? null : station.stationId;
	}

	@Test
	public void resetSearchesNearTheDevicesLocationNearestFirstAndSelected() {
		// Diesel is set before the activity starts, so the first search already runs with that
		// fuel type.
		BeanProvider.appSettings().setFuelType(Fuel.DIESEL);
		AppHost.grantLocation(AppHost.ANTWERPEN_LAT, AppHost.ANTWERPEN_LNG);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// From Antwerpen the nearest station, 1002, must end up selected first.
		assertTrue(AppHost.runUntil(() -> "1002".equals(selectedId())));

		// After the location moves to Brussel, pressing reset must search again from the new fix
		// and must not reuse the earlier reference point.
		AppHost.grantLocation(BRUSSEL_LAT, BRUSSEL_LNG);
		activity.findViewById(R.id.action_button_reset).performClick();

		assertTrue(AppHost.runUntil(() -> "1006".equals(selectedId())));
		List<String> nearest = new ArrayList<>();
		for (Station station : model.getStations().subList(0, 4)) {
			nearest.add(station.stationId);
		}
		// The four nearest stations from Brussel come first in nearest-first order, and the search
		// still holds all 30 stations.
		assertEquals(Arrays.asList("1006", "1007", "1005", "1004"), nearest);
		assertEquals(30, model.getSearch().size());
	}

	@Test
	public void selectingPostsTheDeselectionThenTheSelectionAndReselectingNothing() {
		AppHost.grantLocation(BRUSSEL_LAT, BRUSSEL_LNG);
		// Stations are downloaded here because this test drives the model directly, without
		// MainActivity loading them.
		AppHost.await(BeanProvider.downloadService().loadStations());
		model.loadStationsNearCurrentLocation();
		assertTrue(AppHost.runUntil(() -> "1006".equals(selectedId())));
		Station first = model.getSelectedStation().getStation();
		SelectionEvents recorder = new SelectionEvents();
		// The recorder is registered only after the first selection has settled, so the events of
		// the initial search are not counted.
		BeanProvider.eventBus().register(recorder);

		// Selecting index 2 twice must post exactly two events: first the deselection of index 0,
		// carrying the same Station object, then the selection of index 2. The repeated call posts
		// nothing.
		model.selectStation(2);
		model.selectStation(2);

		assertEquals(2, recorder.events.size());
		StationDeselectedEvent deselected = (StationDeselectedEvent) recorder.events.get(0);
		assertEquals(0, deselected.getSelection().getIndex());
		assertSame(first, deselected.getSelection().getStation());
		StationSelectedEvent selected = (StationSelectedEvent) recorder.events.get(1);
		assertEquals(2, selected.getSelection().getIndex());
		assertSame(model.getStations().get(2), selected.getSelection().getStation());
	}
}
