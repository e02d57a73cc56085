/*
 * Checks the details drawer of MainActivity after AppHost.startMainWithStations has loaded
 * stations around Antwerpen. It covers the texts, colours and icon rows shown for the selected
 * station, the maps intent of the distance button, and opening and closing the drawer by touching
 * its handle. The rows fill asynchronously, so each test first polls with AppHost.runUntil until
 * an icon row reaches its expected count. Analytics calls are checked through the log lines kept
 * under the FirebaseAnalytics tag.
 */
package com.q8.presentation.main.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.q8.AppHost;
import com.q8.R;
import com.q8.infrastructure.BeanProvider;
import com.q8.presentation.main.MainActivity;
import com.q8.presentation.views.Q8SlidingDrawer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import server.StationServer;

/**
 * Job 10: the details drawer of the selected station. Near Antwerpen the first station is 1002
 * and the second 1003 of stubs/data/stations.csv.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
	private StationServer server;
	private MainActivity activity;

	@Before
	public void start() throws Exception {
		server = AppHost.startServer();
		activity = AppHost.startMainWithStations();
	}

	@After
	public void stop() {
		server.stop();
	}

	private TextView text(int id) {
		return activity.findViewById(id);
	}

	/** How many icons a row of the drawer shows. */
	private int shownCount(int containerId, int gridId) {
		View container = activity.findViewById(containerId);
		// A row that is not visible counts as zero icons without its grid being read.
		if (container.getVisibility() != View.VISIBLE) {
			return 0;
		}
		GridView grid = container.findViewById(gridId);
		int icons = 0;
		// Each cell is built by asking the adapter for a fresh view. Only cells whose image has a
		// drawable are counted, so empty slots in the grid do not add to the count.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			icons += ((ImageView) grid.getAdapter().getView(i, null, grid)).getDrawable() != null ? 1 : 0;
		}
		return icons;
	}

	private static boolean logged(String message) {
		// Compares the whole message exactly, so the expected text must include the braces and the
		// key=value form.
		return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.equals(message));
	}

	@Test
	public void showsTheSelectedStationAndOpensDrivingDirections() {
		// Waiting for three facility icons ensures the first station, 1002, is bound to the drawer
		// before any text is read.
		assertTrue(AppHost.runUntil(() -> shownCount(R.id.layout_facilities_container, R.id.facilities_container) == 3));
		String name = text(R.id.detail_station_name).getText().toString();
		// The name text joins the station name and its address, so only its start, a street part
		// and its end are checked. The text itself is passed as the failure message.
		assertTrue(name, name.startsWith("Antwerpen Ring") && name.contains("Singel 44") && name.endsWith("2018 Antwerpen"));
		assertEquals("Open", text(R.id.detail_station_status).getText().toString());
		assertEquals("Open 06:00-22:00", text(R.id.detail_station_status2).getText().toString());
		// An open status is drawn in rgb(0, 100, 0); the closed case in the next test expects
		// rgb(130, 0, 0).
		assertEquals(Color.rgb(0, 100, 0), text(R.id.detail_station_status).getCurrentTextColor());
		assertEquals("BE-ANT-02", text(R.id.detail_station_code).getText().toString());
		assertEquals("\uD83C\uDDE7\uD83C\uDDEA", text(R.id.detail_station_flag).getText().toString());
		// Coordinates show with four decimals and a hemisphere letter after each value, latitude
		// first.
		assertEquals("51.1987N 4.4251E", text(R.id.detail_station_gps).getText().toString());
		assertEquals("R1 exit 4", text(R.id.ids_directions_value).getText().toString());
		assertEquals(View.VISIBLE, text(R.id.ids_directions_value).getVisibility());
		assertEquals(2, shownCount(R.id.ids_layout_services_container, R.id.ids_services_container));
		assertEquals("2.8 KM", text(R.id.detail_distance_button).getText().toString());

		text(R.id.detail_distance_button).performClick();
		Intent directions = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		// saddr holds the device location and daddr the station's coordinates, both with four
		// decimals, in driving mode.
		assertEquals("http://maps.google.com/maps?directionsmode=driving&saddr=51.2194,4.4025&daddr=51.1987,4.4251", directions.getDataString());
		assertTrue(logged("Navigation {Distance=Station:1002}"));
	}

	@Test
	public void followsTheSelectionToAClosedStationWithoutDirections() {
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
		assertTrue(AppHost.runUntil(() -> text(R.id.detail_station_name).getText().toString().startsWith("Berchem Station")
				&& shownCount(R.id.layout_facilities_container, R.id.facilities_container) == 1));
		assertEquals("Closed", text(R.id.detail_station_status).getText().toString());
		assertEquals(Color.rgb(130, 0, 0), text(R.id.detail_station_status).getCurrentTextColor());
		assertEquals("Closed for renovation", text(R.id.detail_station_status2).getText().toString());
		assertEquals("BE-ANT-03", text(R.id.detail_station_code).getText().toString());
		// Station 1003 has no directions, so both the title and the value are gone, leaving no
		// empty row.
		assertEquals(View.GONE, text(R.id.ids_direction_title).getVisibility());
		assertEquals(View.GONE, text(R.id.ids_directions_value).getVisibility());
		assertEquals(2, shownCount(R.id.ids_layout_services_container, R.id.ids_services_container));
	}

	@Test
	public void handleTapsOpenAndCloseTheDrawer() {
		Q8SlidingDrawer drawer = activity.findViewById(R.id.inner_container);
		assertFalse(drawer.isOpened());
		// The tap goes through the window, so the drawer's own touch handling decides whether to
		// open or close.
		tapHandle(drawer);
		assertTrue(AppHost.runUntil(drawer::isOpened));
		// Opening the drawer logs the Details show event, checked here before the drawer is closed
		// again.
		assertTrue(logged("Distance {Details=Show}"));
		tapHandle(drawer);
		assertTrue(AppHost.runUntil(() -> !drawer.isOpened()));
	}

	/** Taps the handle left of the distance button, through the window as a finger does. */
	private void tapHandle(Q8SlidingDrawer drawer) {
		View handle = drawer.getHandle();
		int[] at = new int[2];
		// getLocationInWindow gives the handle's position in the same window coordinates the decor
		// view receives touches in.
		handle.getLocationInWindow(at);
		// x sits 10 pixels in from the handle's left edge and y at its vertical middle.
		float x = at[0] + 10, y = at[1] + handle.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		View window = activity.getWindow().getDecorView();
		// DOWN and UP share one timestamp and one point, so the gesture is a zero-length tap with
		// no movement.
		window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
	}
}
