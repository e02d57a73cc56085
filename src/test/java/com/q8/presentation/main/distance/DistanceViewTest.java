/*
 * Tests the distance pager of MainActivity, where each ViewPager page shows one station of the
 * station model, or a loading page for a station not yet computed. Setup resets the static page
 * scale, adds a rotation-vector sensor for the compass, starts a local server and opens the main
 * screen with stations loaded. Teardown resets the scale again. Helpers find a page's fragment by
 * station index, read its distance label or map lines, and compare the circle's angle modulo 360.
 * The tests cover driving distances, swipes, loading pages, new searches, compass turns,
 * short-screen sizing, parcelling and saved page state.
 */
package com.q8.presentation.main.distance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.q8.AppHost;
import com.q8.R;
import com.q8.application.RouteService;
import com.q8.business.Station;
import com.q8.infrastructure.BeanProvider;
import com.q8.presentation.main.LoadingFragment;
import com.q8.presentation.main.MainActivity;
import com.q8.presentation.main.StationModel;
import com.q8.presentation.search.SearchBundle;
import com.q8.presentation.views.RoundedLayout;
import com.q8.search.Search;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import server.StationServer;

/** Job 8: browsing the stations by distance in the pager. */
@RunWith(RobolectricTestRunner.class)
public class DistanceViewTest {
	private StationServer server;
	private MainActivity activity;
	private ViewPager pager;
	private StationModel model;
	private SensorManager sensors;
	private Sensor rotation;

	@Before
	public void start() throws Exception {
		// The pages' scale is worked out once, from the first page laid out on this screen.
		AbstractStationFragment.scaleFactor = -1;
		server = AppHost.startServer();
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		// The sensor is added before the main screen starts, so the sensor manager already lists
		// it when the screen opens.
		shadowOf(sensors).addSensor(rotation);
		activity = AppHost.startMainWithStations();
		model = BeanProvider.stationModel();
		pager = activity.findViewById(R.id.pager);
	}

	@After
	public void stop() {
		server.stop();
		// Reset again so that the next test class does not inherit a scale measured on this
		// screen.
		AbstractStationFragment.scaleFactor = -1;
	}

	/** The pager's page for a station index, or null when it is not instantiated. */
	private Fragment page(int index) {
		// Pages live in the child fragment manager of the fragment in root_container. Station
		// pages and loading pages both carry a station index, so either kind can match.
		for (Fragment fragment : activity.getSupportFragmentManager().findFragmentById(R.id.root_container).getChildFragmentManager().getFragments()) {
			if (fragment instanceof AbstractStationFragment && ((AbstractStationFragment) fragment).getStationIndex() == index
					|| fragment instanceof LoadingFragment && ((LoadingFragment) fragment).getStationIndex() == index) {
				return fragment;
			}
		}
		// Null when the pager has no page at that index, such as a page outside its offscreen
		// range.
		return null;
	}

	private String distanceLabel(int index) {
		return ((TextView) page(index).getView().findViewById(R.id.label_distance)).getText().toString();
	}

	/** The lines on a station page's map, once the map is ready. */
	private List<?> pageMapLines(int index) {
		// The one-element array lets the async callback store the map where the polled condition
		// below can see it.
		GoogleMap[] map = new GoogleMap[1];
		((StationMapFragment) page(index).getChildFragmentManager().findFragmentByTag(StationFragment.GOOGLE_MAP_TAG)).getMapAsync(ready -> map[0] = ready);
		assertTrue(AppHost.runUntil(() -> map[0] != null));
		// Reads the field named polylines from the map object by reflection.
		return ReflectionHelpers.getField(map[0], "polylines");
	}

	private static String km(double distance) {
		// One decimal in the default locale's format, to match the page labels; for example, 2.84
		// formats as 2.8.
		return new DecimalFormat("0.0").format(distance);
	}

	@Test
	public void pagesShowTheirStationsDrivingDistanceProductsAndPath() {
		// The reference point is the device location the search measured from.
		Location device = model.getReferencePoint();
		for (int i = 0; i < 2; i++) {
			Station station = model.getStations().get(i);
			// The server's driving distance is the straight line from the device.
			assertEquals(device.distanceTo(station.getLocation()) / 1000, station.realDistance, 0.05);
			assertEquals(km(station.realDistance), distanceLabel(i));
		}
		// Pages are ordered by driving distance, nearest first.
		assertTrue(model.getStations().get(0).realDistance <= model.getStations().get(1).realDistance);
		// The first page's products row, with its two products' icons in the first two slots, and
		// its path on the page's map.
		View page = page(0).getView();
		// The products row fills asynchronously, so wait until it shows before reading each icon's
		// visibility.
		assertTrue(AppHost.runUntil(() -> page.findViewById(R.id.layout_services).getVisibility() == View.VISIBLE));
		assertEquals(View.VISIBLE, page.findViewById(R.id.service_shop).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.service_coffee).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.service_food).getVisibility());
		// The page's map holds exactly one line, the path to its station.
		assertEquals(1, pageMapLines(0).size());
	}

	@Test
	public void swipeMovesTheSelectionOnceThePageSettles() {
		// A drag to the left by 60% of the width passes the halfway point, so on release the pager
		// settles on the next page.
		pager.beginFakeDrag();
		pager.fakeDragBy(-pager.getWidth() * 0.6f);
		pager.endFakeDrag();
		// While the page settles the selection waits; the host draws no frames, so scroll by hand.
		assertTrue(AppHost.runUntil(() -> {
			pager.computeScroll();
			return model.getSelectedStationIndex() == 1;
		}));
		assertEquals(1, pager.getCurrentItem());
		// The selection is logged with the station's name; the check polls because the log line
		// follows the selection.
		String selected = "Select {Station=" + model.getStations().get(1).name + "}";
		assertTrue(AppHost.runUntil(() -> ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.equals(selected))));
		// A swipe toward a higher index logs as farther.
		assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.equals("Distance {Swipe=farther}")));
	}

	@Test
	public void drivingDistanceResultUpdatesOnlyItsStationsPage() {
		Station first = model.getStations().get(0);
		Station second = model.getStations().get(1);
		String firstLabel = distanceLabel(0);
		// A station the directions could not reach keeps its page's label.
		first.realDistance = Station.UNKNOWN;
		// Computing from Mechelen gives the second station a new distance, which only that
		// station's page should show.
		Location mechelen = new Location("test");
		mechelen.setLatitude(51.0259);
		mechelen.setLongitude(4.4776);
		// A separate RouteService built on the app's directions resource and event bus delivers
		// its result the same way the pages receive it.
		new RouteService(BeanProvider.directionsResource(), BeanProvider.eventBus()).calculateRouteAndUpdate(mechelen, second);
		AppHost.runUntil(() -> true);

		// The server answers with the straight-line distance, so the new value is checked against
		// the distance from Mechelen to the station.
		assertEquals(mechelen.distanceTo(second.getLocation()) / 1000, second.realDistance, 0.2);
		assertEquals(km(second.realDistance), distanceLabel(1));
		assertEquals(firstLabel, distanceLabel(0));
	}

	@Test
	public void pagesStillComputingShowTheLoadingPage() {
		// The station list ends with a null entry for the station not yet computed, so size - 1 is
		// that entry's index; for example, 10 entries put it at index 9.
		int calculated = model.getStations().size() - 1;
		assertNull(model.getStations().get(calculated));
		// Reaching the end of the calculated stations starts the next segment.
		pager.setCurrentItem(calculated - 1, false);
		assertTrue(page(calculated) instanceof LoadingFragment);

		// Once the next segment is computed, a station page replaces the loading page at the same
		// index, while the selection stays on the page moved to.
		assertTrue(AppHost.runUntil(() -> page(calculated) instanceof StationFragment));
		assertEquals(model.getStations().get(calculated), ((StationFragment) page(calculated)).getStation());
		assertEquals(calculated - 1, model.getSelectedStationIndex());
	}

	@Test
	public void shorterSearchWhileALoadingPageIsAttachedRebuildsThePages() {
		// Search with the sauna filter, which the test expects to give a single station.
		Search sauna = (Search) AppHost.await(BeanProvider.stationService().search(new SearchBundle("", "", "", new ArrayList<String>(), Arrays.asList("sauna"))));
		int calculated = model.getStations().size() - 1;
		pager.setCurrentItem(calculated - 1, false);
		assertTrue(page(calculated) instanceof LoadingFragment);

		// Swapping in the one-station search while a loading page is attached must shrink the
		// adapter to one page, with no stale loading page left.
		model.setSearch(sauna);
		assertTrue(AppHost.runUntil(() -> pager.getAdapter().getCount() == 1 && page(0) instanceof StationFragment));
		assertEquals(sauna.getStation(0), ((StationFragment) page(0)).getStation());
	}

	@Test
	public void newSearchWhileBrowsingRebuildsThePages() {
		Search first = model.getSearch();
		activity.findViewById(R.id.action_button_reset).performClick();
		// Reset starts a new search, so wait for a different Search object with index 0 selected
		// and a station page built at index 0.
		assertTrue(AppHost.runUntil(() -> model.getSearch() != first && model.getSelectedStationIndex() == 0 && page(0) instanceof StationFragment));
		assertEquals(model.getStations().get(0), ((StationFragment) page(0)).getStation());
		// The rebuilt first page still draws exactly one path line.
		assertEquals(1, pageMapLines(0).size());
	}

	@Test
	public void compassBearingTurnsTheCircle() {
		StationFragment page = (StationFragment) page(0);
		float toDevice = page.getStation().getLocation().bearingTo(model.getReferencePoint());
		// With no sensor reading yet, the circle settles at the station-to-device bearing plus 90
		// degrees.
		assertTrue(AppHost.runUntil(() -> turnedTo(page, toDevice + 90)));

		// A quarter turn of the device around its vertical axis.
		float half = (float) Math.sqrt(0.5);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, new float[] {0, 0, half, half}).build());
		// The sign of the reported bearing is not pinned down, so only its size, 90, is checked.
		// The circle must then settle at the start angle minus that bearing.
		float bearing = BeanProvider.sensorClient().getLastBearing();
		assertEquals(90, Math.abs(bearing), 0.1);
		assertTrue(AppHost.runUntil(() -> turnedTo(page, toDevice + 90 - bearing)));
	}

	@Test
	public void circleTurnsTheShortWayRound() {
		StationFragment page = (StationFragment) page(0);
		RoundedLayout circle = page.getRoundedLayout();
		float toDevice = page.getStation().getLocation().bearingTo(model.getReferencePoint());
		assertTrue(AppHost.runUntil(() -> turnedTo(page, toDevice + 90)));
		// Steps 150, then 300, then 10. From 300, the short way to 10 is +70 through 360 rather
		// than -290, so the raw angle must grow by 70 instead of winding back.
		circle.rotate(150);
		assertTrue(AppHost.runUntil(() -> turnedTo(page, 150)));
		circle.rotate(300);
		assertTrue(AppHost.runUntil(() -> turnedTo(page, 300)));
		// from is the raw, unwrapped angle, while turnedTo compares angles only modulo 360.
		float from = circle.getAngle();

		circle.rotate(10);
		assertTrue(AppHost.runUntil(() -> turnedTo(page, 10)));
		assertEquals(from + 70, circle.getAngle(), 0.01);
	}

	@Test
	@Config(qualifiers = "w360dp-h520dp")
	public void onAShortScreenTheCircleTakesItsShareOfThePageHeight() {
		View page = page(0).getView();
		int circle = page.findViewById(R.id.map_container).getLayoutParams().height;
		// The circle's share of the page height, split by the circle and info sizes in dp. For
		// example, a 1000 px page with sizes 300 and 200 gives 600 px; the one pixel of slack
		// covers rounding.
		int share = page.getHeight() * AbstractStationFragment.SIZE_CIRCLE_IN_DP / (AbstractStationFragment.SIZE_CIRCLE_IN_DP + AbstractStationFragment.SIZE_INFO_IN_DP);
		assertTrue(circle + " > " + share, circle <= share + 1);
	}

	@Test
	public void aPagesStationComesBackWholeFromItsParcelledArguments() {
		Station station = ((StationFragment) page(0)).getStation();
		Parcel parcel = Parcel.obtain();
		// Writing the arguments to a Parcel and reading them back sends the Station through its
		// Parcelable code, which an in-memory bundle would not do.
		page(0).getArguments().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		// The Station class loader is passed so that the bundle can find the Station class while
		// reading it back.
		Bundle arguments = parcel.readBundle(Station.class.getClassLoader());
		Station restored = arguments.getParcelable(AbstractStationFragment.STATION);
		parcel.recycle();

		assertEquals(station.realDistance, restored.realDistance, 0);
		assertEquals(station.path, restored.path);
		assertEquals(station.countryCode, restored.countryCode);
		assertEquals(station.longStatus, restored.longStatus);
		assertArrayEquals(station.products, restored.products);
		assertEquals(station.hospitalityName, restored.hospitalityName);
		// The station index travels in the same bundle, under the adapter's key.
		assertEquals(0, arguments.getInt(StationsPageAdapter.STATION_INDEX));
	}

	@Test
	public void savedPagerStateKeepsEachLeftPagesStateAtItsIndex() {
		// Pages 0 to 2 leave the pager's range on the way to page 4.
		for (int i = 1; i <= 4; i++) {
			// Moving one page at a time without animation lets the pager drop each page that
			// leaves its range along the way.
			pager.setCurrentItem(i, false);
		}
		// The adapter's saved states array is indexed by position, so three dropped pages give
		// length 3, and index 2 holds page 2's state.
		Parcelable[] states = ((Bundle) pager.getAdapter().saveState()).getParcelableArray("states");
		assertEquals(3, states.length);
		assertNotNull(states[2]);
	}

	private static boolean turnedTo(AbstractStationFragment page, float degrees) {
		// The double modulo folds any difference, even a negative one, into 0 to 360. For example,
		// an angle of 10 against 370 gives (-360 % 360 + 360) % 360 = 0.
		float difference = ((page.getRoundedLayout().getAngle() - degrees) % 360 + 360) % 360;
		// Taking the smaller of the difference and its complement treats 359.995 as 0.005, so an
		// angle just short of a whole turn still matches.
		return Math.min(difference, 360 - difference) < 0.01;
	}
}
