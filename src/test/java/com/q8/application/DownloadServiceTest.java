/*
 * Runs the download service against a local station server and checks what ends up in the station
 * repository and the app settings. A fresh server is started before each test, and one test stops
 * it early to make a download fail. Tests build an earlier state by feeding the repository an
 * edited copy of the server's own stations response. They then call the service and wait on the
 * returned promise through AppHost.await. The tests expect null from it on success and the error
 * on failure.
 */
package com.q8.application;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.q8.AppHost;
import com.q8.R;
import com.q8.business.IdsStationRepository;
import com.q8.business.Price;
import com.q8.business.Station;
import com.q8.infrastructure.BeanProvider;
import com.q8.utils.AppSettings;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StationServer;

/** Job 3: the station and settings downloads. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	private StationServer server;
	private IdsStationRepository repository;

	@Before
	public void startServer() throws Exception {
		server = AppHost.startServer();
		repository = BeanProvider.idsStationRepository();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The server's stations as a download gives them. */
	private static String serverStations() throws IOException {
		// Reads the same stations endpoint the service downloads from, so the text edits below act
		// on the server's current data. "stations" is appended to the server_url resource
		// directly, so that url must already end in a slash.
		try (InputStream in = new URL(RuntimeEnvironment.getApplication().getString(R.string.server_url) + "stations").openStream()) {
			return new String(in.readAllBytes(), UTF_8);
		}
	}

	@Test
	public void loadStationsStoresTheServersStationsAndRemovesOnesItNoLongerLists() throws Exception {
		// An earlier download that listed station 1001 as 9999.
		String earlier = serverStations().replace("\"id\":1001,", "\"id\":9999,");
		// The edit renames the id in the raw JSON text, so the repository now holds a station 9999
		// that the server no longer lists.
		repository.updateStations(new ByteArrayInputStream(earlier.getBytes(UTF_8)));
		assertTrue(repository.getAllStationIds().contains("9999"));

		// The full load must replace the stored set and not merge into it. Afterwards 30 ids are
		// stored, 9999 is gone, and 1001 is back with its name, coordinates and four facilities.
		assertEquals(null, AppHost.await(BeanProvider.downloadService().loadStations()));

		assertEquals(30, repository.getAllStationIds().size());
		assertFalse(repository.getAllStationIds().contains("9999"));
		Station station = repository.getStation("1001");
		assertEquals("Antwerpen Noord (12)", station.name);
		assertEquals(51.2521, station.latitude, 1e-9);
		assertEquals(4.4102, station.longitude, 1e-9);
		assertEquals(4, repository.getStationFacilities("1001").size());
	}

	@Test
	public void stateUpdateChangesOnlyAStoredStationsStateAndSkipsAStationNotStored() throws Exception {
		// An earlier download that listed station 1001 as 9999 and station 1002 as closed.
		String earlier = serverStations().replace("\"id\":1001,", "\"id\":9999,")
				.replace("\"shortState\":\"Open\",\"longState\":\"Open 06:00-22:00\"", "\"shortState\":\"Closed\",\"longState\":\"Closed today\"");
		repository.updateStations(new ByteArrayInputStream(earlier.getBytes(UTF_8)));

		// Station 1001 is stored only as 9999, so its state update must resolve without error and
		// must not insert it; getStation then stays null.
		assertEquals(null, AppHost.await(BeanProvider.downloadService().updateIdsRemoteStationIfNeeded("1001")));
		assertNull(repository.getStation("1001"));
		// Station 1002 was stored as Closed, so the update must bring back Open and its long
		// status. Its name and coordinates must stay as the full download stored them.
		assertEquals(null, AppHost.await(BeanProvider.downloadService().updateIdsRemoteStationIfNeeded("1002")));
		Station station = repository.getStation("1002");
		assertEquals("Open", station.shortStatus);
		assertEquals("Open 06:00-22:00", station.longStatus);
		assertEquals("Antwerpen Ring (12)", station.name);
		assertEquals(51.1987, station.latitude, 1e-9);
		assertEquals(4.4251, station.longitude, 1e-9);
	}

	@Test
	public void aStreamFailingAtItsFirstReadEndsPriceParsingWithNothingHandled() {
		// read() throws on its very first call, so the parser fails before it can read a single
		// price.
		InputStream failing = new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("connection reset");
			}
		};
		List<Price> handled = new ArrayList<>();
		// getPrices hands each parsed price to the callback. Here the call returns normally
		// without running the callback, because the stream throws on its first read.
		BeanProvider.stationParser().getPrices(failing, handled::add);
		assertTrue(handled.isEmpty());
	}

	@Test
	public void loadSettingsStoresTheServersRouteSearchValues() {
		// The promise's result is not checked here; only the stored settings values count.
		AppHost.await(BeanProvider.downloadService().loadSettings());

		AppSettings settings = BeanProvider.appSettings();
		assertEquals(6, settings.getSegmentSizeForCalculating());
		assertEquals(2, settings.getSegmentThreshold());
		assertEquals(4000, settings.getRouteSearchNormalRadius());
		assertEquals(15000, settings.getRouteSearchExtendedRadius());
	}

	@Test
	public void aFailedDownloadReachesThePromisesErrorAndKeepsTheStoredStations() {
		AppHost.await(BeanProvider.downloadService().loadStations());
		// Stopping the server after a successful first load makes the second download fail while
		// 30 stations are already stored.
		server.stop();

		// The failure reaches the promise as a RuntimeException. The count staying at 30 shows
		// that a failed download leaves the earlier data in place.
		assertTrue(AppHost.await(BeanProvider.downloadService().loadStations()) instanceof RuntimeException);
		assertEquals(30, repository.getAllStationIds().size());
	}
}
