/*
 * Robolectric tests of the map screen. Each test starts the station server and the main activity
 * with stations, then opens the map and waits until it has pins. Helpers use reflection to read
 * private state: the fragment's controller, its cluster manager, and the GoogleMap's marker and
 * polyline lists. Assertions therefore check what was added to the map, not what is drawn. Taps
 * are dispatched as touch events to the fragment's view, whose touch listener matches them to
 * markers. Zooming goes through moveCamera, which applies at once and calls the camera idle
 * listener.
 */
package com.q8.presentation.main.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.q8.AppHost;
import com.q8.R;
import com.q8.events.SearchChanged;
import com.q8.infrastructure.BeanProvider;
import com.q8.presentation.main.MainActivity;
import com.q8.presentation.main.StationModel;
import com.q8.presentation.search.SearchBundle;
import com.q8.search.Search;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import server.StationServer;

/** Job 9: the map view, on the stand-in GoogleMap (markers and lines read from its memory). */
@RunWith(RobolectricTestRunner.class)
public class MapViewTest {
	private StationServer server;
	private MainActivity activity;
	/**
	 * Set by openMap and read by every helper below, so they are only usable after start has run.
	 */
	private Q8SupportMapFragment mapFragment;
	private GoogleMap map;

	@Before
	public void start() throws Exception {
		server = AppHost.startServer();
		activity = AppHost.startMainWithStations();
		openMap();
	}

	@After
	public void stop() {
		server.stop();
	}

	private Fragment root() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.root_container);
	}

	private MapViewController controller() {
		// Reads the fragment's private field by name, so renaming that field breaks every test
		// here.
		return ReflectionHelpers.getField(mapFragment, "controller");
	}

	private ClusterManager<Q8ClusterItem> clusters() {
		return ReflectionHelpers.getField(controller(), "clusterManager");
	}

	private DefaultClusterRenderer<Q8ClusterItem> renderer() {
		// The cast throws ClassCastException if the cluster manager's renderer is not a
		// DefaultClusterRenderer.
		return (DefaultClusterRenderer<Q8ClusterItem>) clusters().getRenderer();
	}

	private List<Marker> markers() {
		// The map's own live list: single pins, cluster markers and the reference marker all
		// appear in it.
		return ReflectionHelpers.getField(map, "markers");
	}

	private List<Float> lineLevels() {
		List<Float> levels = new ArrayList<>();
		for (Polyline line : ReflectionHelpers.<List<Polyline>>getField(map, "polylines")) {
			// Lines are told apart only by z-index: 250 is the line present on a plain opened map,
			// 200 the one drawn for a route search.
			levels.add(ReflectionHelpers.<Float>getField(ReflectionHelpers.getField(line, "options"), "zIndex"));
		}
		return levels;
	}

	private void openMap() {
		activity.findViewById(R.id.action_button_map).performClick();
		// The click only queues the fragment swap, so this lets queued work run until the map
		// screen is the root.
		assertTrue(AppHost.runUntil(() -> root() instanceof MapViewFragment));
		mapFragment = (Q8SupportMapFragment) root().getChildFragmentManager().findFragmentByTag(MapViewFragment.MAP_TAG);
		// A one-element array, because the lambda cannot assign a local variable.
		GoogleMap[] ready = new GoogleMap[1];
		mapFragment.getMapAsync(m -> ready[0] = m);
		// getMapAsync posts its delivery to the main looper, so ready[0] stays null until the
		// looper runs; waiting for pins as well means the tests start on a clustered map.
		assertTrue(AppHost.runUntil(() -> ready[0] != null && !clusters().getMarkerCollection().getMarkers().isEmpty()));
		map = ready[0];
	}

	/** Taps the map view where a marker standing on the position is hit. */
	private void tap(LatLng position) {
		// A marker's tap area is a 48 dp square standing on its position: at density 1, x within
		// 24 px and y from point.y - 48 to point.y. So 5 px above the position lands inside it.
		Point point = map.getProjection().toScreenLocation(position);
		View view = mapFragment.getView();
		long time = SystemClock.uptimeMillis();
		// Down and up share one point, so the move is 0, within the touch slop, and the map counts
		// a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, point.x, point.y - 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, point.x, point.y - 5, 0));
	}

	/** Moves the camera by zoom levels, as a pinch does. */
	private void zoomBy(float levels) {
		CameraPosition camera = map.getCameraPosition();
		// Keeps the target but drops the bearing. For example, zoom 12 with levels -2 gives 10,
		// which halves on-screen distances twice.
		map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(camera.target).zoom(camera.zoom + levels).build()));
	}

	/** A marker of the collection that lies in the map's view, or null. */
	private Marker onScreen(Collection<Marker> markers) {
		View view = mapFragment.getView();
		for (Marker marker : markers) {
			Point point = map.getProjection().toScreenLocation(marker.getPosition());
			// Uses the view's laid-out size; a view of size 0 has no marker on screen.
			if (point.x >= 0 && point.x < view.getWidth() && point.y >= 0 && point.y < view.getHeight()) {
				return marker;
			}
		}
		return null;
	}

	/** A pin of another station than the selected one, in view once the markers are redrawn. */
	private Marker otherPinOnScreen() {
		String selected = model().getSelectedStation().getStation().stationId;
		// Pins carry the station id as snippet; the selected pin is left out so a tap on the
		// result changes the selection.
		return onScreen(clusters().getMarkerCollection().getMarkers().stream().filter(marker -> !marker.getSnippet().equals(selected)).collect(Collectors.toList()));
	}

	@Test
	public void mapShowsClusteredPinsTheReferenceAndTheRouteToTheSelection() {
		// Every station is a pin or in a cluster.
		assertTrue(AppHost.runUntil(() -> {
			// Single pins plus the stations under each cluster marker must add up to the search
			// size; retried until rendering has caught up.
			int shown = clusters().getMarkerCollection().getMarkers().size();
			for (Marker marker : clusters().getClusterMarkerCollection().getMarkers()) {
				shown += renderer().getCluster(marker).getSize();
			}
			return shown == model().getSearch().size();
		}));
		// At least one cluster must exist at the start zoom, so clustering really grouped
		// stations.
		assertFalse(clusters().getClusterMarkerCollection().getMarkers().isEmpty());

		Location device = model().getReferencePoint();
		// The reference marker is the one with snippet MY_LOCATION, at the model's reference
		// point.
		assertTrue(markers().stream().anyMatch(marker -> "MY_LOCATION".equals(marker.getSnippet())
				&& marker.getPosition().equals(new LatLng(device.getLatitude(), device.getLongitude()))));
		assertEquals(Arrays.asList(250f), lineLevels());
	}

	@Test
	public void tapsSelectAPinAndZoomIntoACluster() {
		// Zooming out two levels brings more stations into view, so a pin other than the selected
		// one shows up.
		zoomBy(-2);
		assertTrue(AppHost.runUntil(() -> otherPinOnScreen() != null));
		Marker pin = otherPinOnScreen();
		tap(pin.getPosition());
		assertTrue(AppHost.runUntil(() -> model().getSelectedStation().getStation().stationId.equals(pin.getSnippet())));
		assertTrue(((TextView) root().getView().findViewById(R.id.detail_station_name)).getText().toString().startsWith(model().getSelectedStation().getStation().name));
		// The expected analytics log line is built from the tapped pin's snippet.
		String logged = "Map {Select=Station:" + pin.getSnippet() + "}";
		assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.equals(logged)));

		assertTrue(AppHost.runUntil(() -> onScreen(clusters().getClusterMarkerCollection().getMarkers()) != null));
		Marker clusterMarker = onScreen(clusters().getClusterMarkerCollection().getMarkers());
		// The items are read before the tap, because zooming in can remove this cluster marker.
		Collection<Q8ClusterItem> items = renderer().getCluster(clusterMarker).getItems();
		float zoom = map.getCameraPosition().zoom;
		tap(clusterMarker.getPosition());
		assertTrue(map.getCameraPosition().zoom > zoom);
		for (Q8ClusterItem item : items) {
			// After zooming in, each former cluster member must lie within the visible bounds and
			// in time get its own marker.
			assertTrue(map.getProjection().getVisibleRegion().latLngBounds.contains(item.getPosition()));
			assertTrue(AppHost.runUntil(() -> controller().getMarker(item) != null));
		}
	}

	@Test
	public void routeSearchDrawsTheRoute() {
		// Starts a route search through the service and puts its result into the model on the main
		// thread.
		BeanProvider.stationService().search(new SearchBundle("", "", "Mechelen", new ArrayList<String>(), new ArrayList<String>()))
				.thenOnMainThread(search -> model().setSearch((Search) search));
		assertTrue(AppHost.runUntil(() -> model().getRoute() != null && lineLevels().contains(200f)));

		// A search near the device replaces the route search, and its route leaves the map.
		activity.findViewById(R.id.action_button_reset).performClick();
		// Reset brings back a search near the device: the route is dropped and only the 250 line
		// is left.
		assertTrue(AppHost.runUntil(() -> model().getRoute() == null && lineLevels().equals(Arrays.asList(250f))));
	}

	@Test
	public void secondVisitToTheMapWorks() {
		// The first visit's controller, screen and details fragment are kept to check that leaving
		// unregistered each of them from the bus.
		MapViewController first = controller();
		Fragment mapView = root();
		Fragment details = mapView.getChildFragmentManager().findFragmentByTag(MapViewFragment.DETAILS_TAG);
		activity.findViewById(R.id.action_button_distance).performClick();
		assertTrue(AppHost.runUntil(() -> !(root() instanceof MapViewFragment)));
		assertFalse(BeanProvider.eventBus().isRegistered(first));
		assertFalse(BeanProvider.eventBus().isRegistered(mapView));
		assertFalse(BeanProvider.eventBus().isRegistered(details));

		// The search changes while the new map is still on its way.
		activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentViewCreated(FragmentManager manager, Fragment fragment, View view, Bundle state) {
				if (fragment instanceof Q8SupportMapFragment) {
					// Posted when the new map view is created, before the posted getMapAsync
					// delivery, so the search change arrives while no map is ready yet.
					BeanProvider.eventBus().post(new SearchChanged(model().getSearch()));
				}
			}
		}, true);
		openMap();
		// EventBus logs this message when a subscriber throws while handling an event.
		assertFalse(ShadowLog.getLogsForTag("EventBus").stream().anyMatch(log -> log.msg.startsWith("Could not dispatch event")));
		assertTrue(lineLevels().contains(250f));
	}

	/**
	 * The model comes from BeanProvider and is shared by the tests and the app under test.
	 */
	private static StationModel model() {
		return BeanProvider.stationModel();
	}
}
