/*
 * Runs route searches through the station service against a local server. Before each search it
 * loads that server's settings and stations, so the search has radii and stations to work with.
 * Each search is awaited through AppHost.await, which hands back either the Search or the error.
 * That is why the helper returns Object and the tests cast or check the type.
 */
package com.q8.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.q8.AppHost;
import com.q8.business.Station;
import com.q8.infrastructure.BeanProvider;
import com.q8.presentation.search.SearchBundle;
import com.q8.search.Search;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StationServer;

/** Job 6: search along a route, through the service SearchActivity calls. */
@RunWith(RobolectricTestRunner.class)
public class RouteSearchTest {
	private StationServer server;

	@Before
	public void loadData() throws Exception {
		server = AppHost.startServer();
		// Both downloads are awaited, so the route-search radii and the 30 stations are stored
		// before any test searches.
		AppHost.await(BeanProvider.downloadService().loadSettings());
		AppHost.await(BeanProvider.downloadService().loadStations());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static Object search(String from, String to) {
		// The first text argument is empty and both list arguments are empty lists, so only from
		// and to shape the search.
		return AppHost.await(BeanProvider.stationService().search(new SearchBundle("", from, to, new ArrayList<>(), new ArrayList<>())));
	}

	private static Set<String> stationIds(Search search) {
		// A set drops duplicate ids and compares without regard to order, so the expected ids can
		// be written as Set.of.
		Set<String> ids = new TreeSet<>();
		for (Station station : search.getAllStations()) {
			ids.add(station.stationId);
		}
		return ids;
	}

	@Test
	public void aRouteSearchGivesTheServersRouteAndTheStationsAlongIt() {
		Search search = (Search) search("Antwerpen", "Brussel");

		assertTrue(search.isNearRoute());
		Route route = search.getSearchSettings().getRoute();
		assertEquals(41.2, route.getDistance(), 0.05);
		assertEquals(43, route.getPath().size());
		assertEquals(51.2194, route.getStartLocation().getLatitude(), 1e-6);
		assertEquals(4.3517, route.getEndLocation().getLongitude(), 1e-6);
		// The stations within the server's 4 km radius of the line.
		assertEquals(Set.of("1001", "1002", "1003", "1006", "1007"), stationIds(search));

		// An empty from starts at the device's fix (Mechelen); Brussel Ring Oost, 5.3 km off the
		// line, stays out.
		AppHost.grantLocation(51.0259, 4.4776);
		// With from empty, the search starts at the granted device location, which becomes the
		// reference point checked next.
		search = (Search) search("", "Brussel");
		assertEquals(51.0259, search.getSearchSettings().getReferencePoint().getLatitude(), 1e-6);
		assertEquals(Set.of("1004", "1006", "1007"), stationIds(search));
	}

	@Test
	public void anUnknownPlaceEndsInThePromisesError() {
		// A destination that cannot be resolved makes the promise fail with
		// IllegalArgumentException instead of giving a Search.
		assertTrue(search("Antwerpen", "Atlantis") instanceof IllegalArgumentException);
	}
}
