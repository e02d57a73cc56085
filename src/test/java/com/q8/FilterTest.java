/*
 * Checks the services tab of the search screen: tapping products and facilities in its two grids,
 * how chosen cells are drawn, and that the resulting search keeps only stations having every
 * chosen item. The expected set is computed separately from stubs/data/stations.csv and compared
 * with the stations held by the station model after the search. A second test calls the station
 * service directly with a facility pair no station has and expects the search to fail with an
 * IllegalArgumentException. setUp starts the server and grants a location fix for each test;
 * tearDown stops the server.
 */
package com.q8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.q8.business.Fuel;
import com.q8.business.Station;
import com.q8.infrastructure.BeanProvider;
import com.q8.presentation.search.SearchActivity;
import com.q8.presentation.search.SearchBundle;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.StationServer;

/** Job 7: the product and facility filter of the search screen's services tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterTest {
	/**
	 * One server per test; it is stopped in tearDown so the next test can start on the same fixed
	 * port.
	 */
	private StationServer server;

	@Before
	public void setUp() throws Exception {
		server = AppHost.startServer();
		AppHost.grantLocation(AppHost.ANTWERPEN_LAT, AppHost.ANTWERPEN_LNG);
		BeanProvider.appSettings().setFuelType(Fuel.DIESEL);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The grid position is the choice's index in the array, so the array must list items in grid
	 * order; an unknown choice gives -1 and a null child. Idling the looper lets work posted by
	 * the click run before the next tap.
	 */
	private static void tap(GridView grid, String[] all, String choice) {
		int position = Arrays.asList(all).indexOf(choice);
		grid.performItemClick(grid.getChildAt(position), position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The colour drawn at the middle of a view. */
	private static int middleColour(View view) {
		// NATIVE graphics mode makes draw produce real pixels; the view must already be laid out,
		// as a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
	}

	/** Ids of the stations in stubs/data/stations.csv having every given product and facility. */
	private static Set<String> stationsWithAll(List<String> products, List<String> facilities) throws Exception {
		Set<String> ids = new TreeSet<>();
		// Skips the header row and takes the next 30 rows; the -1 split limit keeps trailing empty
		// cells so indexes 17 and 18 always exist.
		for (String line : Files.readAllLines(Paths.get("stubs/data/stations.csv")).subList(1, 31)) {
			String[] cells = line.split(";", -1);
			// An empty cell splits to one empty string, which holds no real product or facility,
			// so such a station only passes when the matching list is empty (containsAll of an
			// empty list is true).
			if (Arrays.asList(cells[17].split(",")).containsAll(products) && Arrays.asList(cells[18].split(",")).containsAll(facilities)) {
				ids.add(cells[0]);
			}
		}
		return ids;
	}

	@Test
	public void chosenProductsAndFacilitiesLeaveOnlyStationsHavingAllOfThem() throws Exception {
		// Leaves 1025 and 1027: 1004 lacks 076, 1009 and 1013 lack cafe, 1016 lacks 019.
		List<String> products = Arrays.asList("019", "076"), facilities = Arrays.asList("cafe", "shower");
		// Tab 1 is the services tab holding both grids.
		SearchActivity search = SearchScreenTest.openSearch();
		SearchScreenTest.selectTab(search, 1);
		for (String product : products) {
			tap(search.findViewById(R.id.products_gridview), Station.allProducts, product);
		}
		for (String facility : facilities) {
			tap(search.findViewById(R.id.facilities_gridview), Station.AllFacilities, facility);
		}
		// Every product shows its icon; the chosen facilities are drawn dark red, the others black.
		GridView productGrid = search.findViewById(R.id.products_gridview), facilityGrid = search.findViewById(R.id.facilities_gridview);
		for (int i = 0; i < Station.allProducts.length; i++) {
			assertTrue(Station.allProducts[i], ((ImageView) productGrid.getChildAt(i)).getDrawable() != null);
		}
		for (int i = 0; i < Station.AllFacilities.length; i++) {
			int colour = facilities.contains(Station.AllFacilities[i]) ? search.getColor(R.color.ids_darkred) : Color.BLACK;
			assertEquals(Station.AllFacilities[i], colour, middleColour(facilityGrid.getChildAt(i)));
		}
		// The menu search finishes the screen; the results are then read from the shared station
		// model.
		shadowOf(search).clickMenuItem(R.id.fragment_action_button_search);
		assertTrue(AppHost.runUntil(search::isFinishing));

		Set<String> found = new TreeSet<>();
		for (Station station : BeanProvider.stationModel().getSearch().getAllStations()) {
			found.add(station.stationId);
		}
		// Comparing with both the CSV reading and the count 2 guards the filter and the expected
		// data alike.
		assertEquals(stationsWithAll(products, facilities), found);
		assertEquals(2, found.size());
	}

	@Test
	public void noStationWithEveryChosenFacilityFindsNothing() {
		// No screen loads the stations here, so they are downloaded directly and the looper run
		// until all 30 ids are stored.
		BeanProvider.downloadService().loadStations();
		assertTrue(AppHost.runUntil(() -> BeanProvider.idsStationRepository().getAllStationIds().size() == 30));
		AtomicReference<Object> outcome = new AtomicReference<>();
		// Only 1027 has a sauna, and it has no lorry wash.
		SearchBundle bundle = new SearchBundle("", "", "", new ArrayList<String>(), Arrays.asList("sauna", "lorrywash"));
		// Result and error go into one reference so the assertions can tell which path ran; both
		// callbacks run on the main thread, which runUntil drives.
		BeanProvider.stationService().search(bundle).thenOnMainThread(outcome::set).onErrorOnMainThread(outcome::set);
		assertTrue(AppHost.runUntil(() -> outcome.get() != null));
		// The outcome is put into the message so a wrong result shows what was found.
		assertTrue("found " + outcome.get(), outcome.get() instanceof IllegalArgumentException);
		assertEquals("no stations found!", ((Throwable) outcome.get()).getMessage());
	}
}
