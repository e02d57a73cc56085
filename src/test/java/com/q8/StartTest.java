/*
 * Checks the app's start: on a first run MainActivity hands over to the Liberty card screen, then
 * the fuel type screen, then back to MainActivity; on a later start it asks for location
 * permission, loads settings and stations from the server and shows the nearest station first.
 * Screens are chained by taking each started intent from the application shadow and building the
 * next activity from it. The nearest station is recomputed from stubs/data/stations.csv with
 * Location.distanceBetween, so the check does not rest on the app's own ordering.
 */
package com.q8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.fragment.app.Fragment;

import com.q8.business.Fuel;
import com.q8.business.Station;
import com.q8.infrastructure.BeanProvider;
import com.q8.presentation.FuelTypeScreen;
import com.q8.presentation.LibertyCard;
import com.q8.presentation.main.MainActivity;
import com.q8.presentation.main.actionbar.ActionBar;
import com.q8.presentation.main.actionbar.ActionBarFragment;
import com.q8.presentation.main.distance.DistanceViewFragment;
import com.q8.presentation.main.distance.StationFragment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StationServer;

/** Job 1: the start, first run and after. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Pops the oldest started intent not yet taken, or null when none is left.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void firstRunGoesThroughLibertyCardAndFuelTypeToMain() {
		// No fuel type is stored, so this is a first run and MainActivity has finished by the end
		// of setup, with no looper step.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(main.isFinishing());
		Intent next = nextStarted();
		assertEquals(LibertyCard.class.getName(), next.getComponent().getClassName());

		Activity card = Robolectric.buildActivity(LibertyCard.class, next).setup().get();
		// Yes stores the card and finishes at once, starting the fuel type screen.
		card.findViewById(R.id.button_libertyCard_yes).performClick();
		assertTrue(BeanProvider.appSettings().hasLibertycard());
		assertTrue(card.isFinishing());
		next = nextStarted();
		assertEquals(FuelTypeScreen.class.getName(), next.getComponent().getClassName());

		Activity fuel = Robolectric.buildActivity(FuelTypeScreen.class, next).setup().get();
		// Euro 98 stores SUPER98 and turns the tutorial flag off.
		fuel.findViewById(R.id.button_fuel_euro98).performClick();
		assertEquals(Fuel.SUPER98, BeanProvider.appSettings().getFuelType());
		assertFalse(BeanProvider.appSettings().showTutorial());
		assertTrue(fuel.isFinishing());
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/**
	 * Without the permission the start asks for it and loads nothing; once granted, settings and
	 * all stations come from the server and the pager opens on the station nearest the fix.
	 */
	@Test
	public void startAsksPermissionThenDownloadsAndShowsNearestStationFirst() throws Exception {
		StationServer server = AppHost.startServer();
		try {
			// The fuel type skips the first run; the fix is set before denying so only the
			// permission is taken away, not the fix.
			BeanProvider.appSettings().setFuelType(Fuel.DIESEL);
			AppHost.grantLocation(AppHost.ANTWERPEN_LAT, AppHost.ANTWERPEN_LNG);
			String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
			shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(location);

			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			assertTrue(main.getSupportFragmentManager().findFragmentByTag(ActionBar.ACTIONBAR_TAG) instanceof ActionBarFragment);
			// Held to read its pages later; it exists before any permission is given.
			DistanceViewFragment distance = (DistanceViewFragment) main.getSupportFragmentManager().findFragmentById(R.id.root_container);
			assertNotNull(distance);
			// The permission request is made after setup, on the looper.
			assertTrue(AppHost.runUntil(() -> shadowOf(main).getLastRequestedPermission() != null));
			assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
			assertTrue(BeanProvider.stationModel().isEmpty());

			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
			// The result callback is called by hand with both permissions granted, as the system
			// would after the user allows.
			main.onRequestPermissionsResult(0, location, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
			// A page for index 0 only exists once stations are loaded and the pager has built its
			// pages.
			assertTrue(AppHost.runUntil(() -> pageStation(distance, 0) != null));

			List<String> rows = Files.readAllLines(Paths.get("stubs/data/stations.csv"));
			String nearest = null;
			float best = Float.MAX_VALUE;
			float[] metres = new float[1];
			// Skips the header; column 0 is the id and columns 10 and 11 the latitude and
			// longitude. On a tie the earlier row wins, as only a strictly smaller distance
			// replaces it.
			for (String row : rows.subList(1, rows.size())) {
				String[] cells = row.split(";");
				Location.distanceBetween(AppHost.ANTWERPEN_LAT, AppHost.ANTWERPEN_LNG, Double.parseDouble(cells[10]), Double.parseDouble(cells[11]), metres);
				if (metres[0] < best) {
					best = metres[0];
					nearest = cells[0];
				}
			}
			assertEquals(nearest, pageStation(distance, 0).stationId);
			assertEquals(0, BeanProvider.stationModel().getSelectedStationIndex());
			// Every CSV row except the header ends up in the search.
			assertEquals(rows.size() - 1, BeanProvider.stationModel().getSearch().size());
			// stubs/data/settings.properties: segment_size=6, segment_threshold=2 (defaults 5 and 3)
			assertTrue(AppHost.runUntil(() -> BeanProvider.appSettings().getSegmentSizeForCalculating() == 6));
			assertEquals(2, BeanProvider.appSettings().getSegmentThreshold());
			assertFalse(main.isFinishing());
		} finally {
			server.stop();
		}
	}

	/**
	 * Returns the station of the child StationFragment at the given pager index, or null while the
	 * pager has not created that page, so callers poll it.
	 */
	private static Station pageStation(DistanceViewFragment distance, int index) {
		for (Fragment page : distance.getChildFragmentManager().getFragments()) {
			if (page instanceof StationFragment && ((StationFragment) page).getStationIndex() == index) {
				return ((StationFragment) page).getStation();
			}
		}
		return null;
	}
}
