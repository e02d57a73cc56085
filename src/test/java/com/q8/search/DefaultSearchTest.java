package com.q8.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.q8.AppHost;
import com.q8.business.Station;
import com.q8.events.StationListUpdated;
import com.q8.infrastructure.BeanProvider;
import com.q8.presentation.main.StationModel;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StationServer;

/** The segments of DefaultSearch: driving distances arrive segment by segment as the pager nears them. */
@RunWith(RobolectricTestRunner.class)
public class DefaultSearchTest {

	public static class ListUpdates {
		final AtomicInteger count = new AtomicInteger();

		@Subscribe
		public void on(StationListUpdated event) {
			count.incrementAndGet();
		}
	}

	@Test
	public void segmentsAreCalculatedWhenTheSelectionComesWithinTheThresholdOfTheEnd() throws Exception {
		StationServer server = AppHost.startServer();
		try {
			AppHost.grantLocation(AppHost.ANTWERPEN_LAT, AppHost.ANTWERPEN_LNG);
			// The server's segments: 6 stations, the next one started 2 pages before the end.
			AppHost.await(BeanProvider.downloadService().loadSettings());
			AppHost.await(BeanProvider.downloadService().loadStations());
			ListUpdates updates = new ListUpdates();
			BeanProvider.eventBus().register(updates);
			StationModel model = BeanProvider.stationModel();
			model.loadStationsNearCurrentLocation();

			assertTrue(AppHost.runUntil(() -> model.getStations().size() == 7));
			List<Station> stations = model.getStations();
			assertNull(stations.get(6));
			for (Station station : stations.subList(0, 6)) {
				assertTrue(station.hasRealDistance());
			}
			assertTrue(AppHost.runUntil(() -> updates.count.get() == 1));

			// Three pages before the end: nothing more is calculated.
			model.selectStation(3);
			long end = System.currentTimeMillis() + 1000;
			AppHost.runUntil(() -> System.currentTimeMillis() > end);
			assertEquals(7, model.getStations().size());

			model.selectStation(4);
			assertTrue(AppHost.runUntil(() -> model.getStations().size() == 13));
			assertNull(model.getStations().get(12));
			assertTrue(AppHost.runUntil(() -> updates.count.get() == 2));

			// Paging onto the loading entry: it gets its station when its segment arrives, until
			// the last segment leaves no loading entry.
			while (model.getStations().contains(null)) {
				int loading = model.getStations().size() - 1;
				model.selectStation(loading);
				assertTrue(AppHost.runUntil(() -> model.getSelectedStation().getStation() != null));
				assertSame(model.getStations().get(loading), model.getSelectedStation().getStation());
			}
			assertEquals(30, model.getStations().size());
			assertTrue(AppHost.runUntil(() -> updates.count.get() == 5));
		} finally {
			server.stop();
		}
	}
}
