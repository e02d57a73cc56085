/*
 * Links the station model and the event bus to a Google map, drawing every station as a clustered
 * marker plus overlays for the selection, the reference point and routes. onCreateView keeps the
 * fragment, asks for the map and registers for events; onMapReady stores the map, and setUpMap
 * builds the cluster manager and renderer and calls resetMap after the first layout. resetMap
 * waits for the map to load, then redraws everything and sets the zoom. Selection and deselection
 * events, search changes and route results update the overlays. The overlays are tracked in the
 * marker and polyline fields, which the clear, remove and draw methods all share.
 */
package com.q8.presentation.main.map;

import android.annotation.TargetApi;
import android.location.Location;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.q8.R;
import com.q8.application.Route;
import com.q8.business.Station;
import com.q8.events.RealDistanceCalculated;
import com.q8.events.SearchChanged;
import com.q8.events.StationDeselectedEvent;
import com.q8.events.StationSelectedEvent;
import com.q8.infrastructure.BeanProvider;
import com.q8.presentation.main.StationModel;
import com.q8.search.Search;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.osito.androidpromise.deferred.Task;

public class MapViewController implements OnMapReadyCallback {
	/**
	 * Snippet on the reference-point marker; cluster item markers carry a station id as their
	 * snippet instead.
	 */
	private static final String MY_LOCATION_SNIPPET = "MY_LOCATION";
	/**
	 * Extra marker drawn on top of the clustered one for the selected station; it is removed
	 * before every new selection and by clearMap.
	 */
	private Marker selectedMarker;
	/**
	 * Station whose cluster marker was given the selected icon, so clearMap can give it back its
	 * normal icon.
	 */
	private Station lastSelectedStation;
	private GoogleMap mMap;
	private ClusterManager clusterManager;
	private Q8SupportMapFragment fragment;
	/**
	 * Line from the reference point to the selected station, drawn above routeLine (z-index 250
	 * against 200).
	 */
	private Polyline routeToStation;
	private Polyline routeLine;
	private Marker referencePointMarker;
	/**
	 * Padding in pixels used when fitting the camera to a route or a cluster; set in onCreateView.
	 */
	private int mapPadding;
	private StationModel model;
	private static final int ZOOM_LEVEL = 14;
	private EventBus eventBus;

	public MapViewController(StationModel model, EventBus eventBus) {
		this.model = model;
		this.eventBus = eventBus;
	}

	/**
	 * Opening the info window is how this raises the marker; null is ignored so selectedMarker can
	 * be passed before any selection exists.
	 */
	private void bringMarkerToTop(Marker marker) {
		if (marker != null) {
			marker.showInfoWindow();
		}
	}

	/**
	 * Builds a box centred on the point, reaching the given deltas in each direction: centre
	 * (52.0, 4.0) with deltas 0.1 and 0.2 gives corners (51.9, 3.8) and (52.1, 4.2).
	 */
	private LatLngBounds calculateBoundsPoints(LatLng centerPoint, double latDelta, double longitudeDelta) {
		return new LatLngBounds.Builder().include(new LatLng(centerPoint.latitude + latDelta, centerPoint.longitude + longitudeDelta))
				.include(new LatLng(centerPoint.latitude - latDelta, centerPoint.longitude + longitudeDelta))
				.include(new LatLng(centerPoint.latitude + latDelta, centerPoint.longitude - longitudeDelta))
				.include(new LatLng(centerPoint.latitude - latDelta, centerPoint.longitude - longitudeDelta))
				.build();
	}

	/**
	 * With no station it zooms to the reference point. Otherwise it measures the span between the
	 * reference point and the station and puts that span on every side of the station, so the
	 * station is centred and the reference point stays in view: reference (52.0, 4.0) and station
	 * (52.1, 4.2) give deltas 0.1 and 0.2, so the box runs from (52.0, 4.0) to (52.2, 4.4). With
	 * no reference point the camera does not move.
	 */
	private void centerStationAndZoom(Station selectedStation) {
		if (selectedStation == null) {
			LatLng referencePoint = getReferencePoint();
			zoomToLocation(referencePoint);
			return;
		}
		if (getReferencePoint() != null) {
			LatLngBounds latLngBounds = new LatLngBounds.Builder().include(getReferencePoint()).include(selectedStation.getLatLng()).build();
			double latitudeDelta = Math.abs(latLngBounds.northeast.latitude - latLngBounds.southwest.latitude);
			double longitudeDelta = Math.abs(latLngBounds.northeast.longitude - latLngBounds.southwest.longitude);
			latLngBounds = calculateBoundsPoints(selectedStation.getLatLng(), latitudeDelta, longitudeDelta);
			mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 50), 2000, null);
		}
	}

	private void clearMap() {
		clearMap(true);
	}

	/**
	 * On an IllegalArgumentException the whole sequence runs once more with retry false, and a
	 * second failure is passed to logBitmapBug. Steps that already succeeded are skipped on the
	 * rerun because their fields are already null.
	 */
	private void clearMap(boolean retry) {
		try {
			removeSelectedMarker();
			removeReferencePointMarker();
			if (routeToStation != null) {
				routeToStation.remove();
				routeToStation = null;
			}
			if (routeLine != null) {
				routeLine.remove();
				routeLine = null;
			}
			if (lastSelectedStation != null) {
				drawDeselectStation(lastSelectedStation);
				lastSelectedStation = null;
			}
		} catch (IllegalArgumentException e) {
			if (retry) {
				clearMap(false);
			} else {
				logBitmapBug(e);
			}
		}
	}

	private void createReferencePointMarker() {
		if (getReferencePoint() != null && mMap != null) {
			referencePointMarker = mMap.addMarker(new MarkerOptions().position(getReferencePoint()).snippet(MY_LOCATION_SNIPPET));
		}
	}

	/**
	 * Items are cleared first so stations are not added twice, and clearMap removes the overlays,
	 * which redrawAllData then builds again; cluster() starts the render that creates the markers.
	 */
	private void drawAllStationsOnMap() {
		clusterManager.clearItems();
		clearMap();
		for (Station station : model.getAllStationsUnsorted()) {
			Q8ClusterItem clusterItem = new Q8ClusterItem(station);
			clusterManager.addItem(clusterItem);
		}
		clusterManager.cluster();
	}

	/**
	 * Stations folded into a cluster have no marker of their own, so for them nothing changes.
	 */
	private void drawDeselectStation(Station station) {
		Marker marker = getMarkerFromClustering(station);
		if (marker != null) {
			marker.setIcon(BeanProvider.iconCache().getIconFor(station));
		}
	}

	/**
	 * The z-index decides which line lies on top; width and color are passed straight to the
	 * polyline.
	 */
	private Polyline drawPathOnMap(List<LatLng> path, int zIndex, int width, int color) {
		return mMap.addPolyline(new PolylineOptions().addAll(path).color(color).zIndex(zIndex).width(width));
	}

	private void drawRoute() {
		if (BeanProvider.stationModel().getRoute() == null) {
			return;
		}
		drawRouteOnMap(BeanProvider.stationModel().getRoute(), 200, 10, BeanProvider.getResources().getColor(R.color.route_color));
	}

	/**
	 * Each call replaces the line to the station. With an empty path the old line is still
	 * removed, but nothing new is drawn.
	 */
	private void drawRouteToStation(Station station) {
		// Remove previous route, if exists
		if (routeToStation != null) {
			routeToStation.remove();
		}
		// Do not try to draw if there is no path
		if (station.path.isEmpty()) {
			return;
		}
		routeToStation = drawPathOnMap(station.path, 250, 5, BeanProvider.getResources().getColor(R.color.selected_route_color));
	}

	/**
	 * Passing null clears the selection, because the old marker is removed before the null check.
	 * Besides swapping the icon on the station's cluster marker, it adds a separate marker at the
	 * station's position, so the selection still shows while the station sits inside a cluster.
	 */
	private void drawSelectedStation(Station selection) {
		if (!fragment.isAdded()) {
			// The activity is not attached to the fragment anymore
			return;
		}
		// Remove previous selected marker, if exists
		removeSelectedMarker();
		// Return if null passed in param
		if (selection == null) {
			return;
		}
		lastSelectedStation = selection;
		Marker stationMarker = getMarkerFromClustering(selection);
		// If there is a marker rendered for this station give it the selected icon
		BitmapDescriptor selectedIcon = BeanProvider.iconCache().getSelectedIconFor(selection);
		if (stationMarker != null && selectedIcon != null) {
			setIcon(stationMarker, selectedIcon);
		}
		selectedIcon = BeanProvider.iconCache().getSelectedIconFor(selection);
		if (selectedIcon != null && mMap != null) {
			selectedMarker = mMap.addMarker(new MarkerOptions().position(selection.getLatLng()).icon(selectedIcon));
		}
		bringMarkerToTop(selectedMarker);
		drawRouteToStation(selection);
	}

	/**
	 * Uses the route's first and last points, plus the station if given; the path must not be
	 * empty, which zoomOnRoute checks.
	 */
	private LatLngBounds getLatLngBounds(Route route, Station station) {
		LatLng startingPoint = route.getPath().get(0);
		LatLng endPoint = route.getPath().get(route.getPath().size() - 1);
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		builder.include(startingPoint);
		builder.include(endPoint);
		if (station != null) {
			builder.include(station.getLatLng());
		}
		return builder.build();
	}

	/**
	 * Returns null when the model has no reference location.
	 */
	private LatLng getReferencePoint() {
		LatLng referencePoint = null;
		Location locationReferencePoint = BeanProvider.stationModel().getReferencePoint();
		if (locationReferencePoint != null) {
			referencePoint = new LatLng(locationReferencePoint.getLatitude(), locationReferencePoint.getLongitude());
		}
		return referencePoint;
	}

	/**
	 * The map is requested only while none is held; onMapReady delivers it later, and exceptions
	 * here are logged, not thrown.
	 */
	private void initializeMap(Q8SupportMapFragment fragment) {
		try {
			if (mMap == null) {
				fragment.getMapAsync(this);
			}
		} catch (Exception e) {
			Log.e("MapViewController", e.toString());
		}
	}

	private void logBitmapBug(IllegalArgumentException e) {
		return;
	}

	/**
	 * Stations go first because drawAllStationsOnMap clears the reference marker, the route and
	 * the selection, which the next calls then draw again. Cluster markers render later, so
	 * Q8IconRenderer reapplies the selection when the selected station's marker appears.
	 */
	private void redrawAllData() {
		drawAllStationsOnMap();
		createReferencePointMarker();
		drawRoute();
		drawSelectedStation(model.getSelectedStation().getStation());
	}

	private void removeReferencePointMarker() {
		if (referencePointMarker != null) {
			referencePointMarker.remove();
			referencePointMarker = null;
		}
	}

	private void removeSelectedMarker() {
		removeSelectedMarker(true);
	}

	/**
	 * Tries the removal once more on IllegalArgumentException; the field is cleared only after a
	 * successful remove.
	 */
	private void removeSelectedMarker(boolean retry) {
		if (selectedMarker != null) {
			try {
				selectedMarker.remove();
				selectedMarker = null;
			} catch (IllegalArgumentException e) {
				if (retry) {
					removeSelectedMarker(false);
				} else {
					logBitmapBug(e);
				}
			}
		}
	}

	private void setIcon(Marker marker, BitmapDescriptor icon) {
		setIcon(marker, icon, RETRY);
	}

	/**
	 * Retries once on IllegalArgumentException and silently drops any other exception.
	 */
	private void setIcon(Marker marker, BitmapDescriptor icon, boolean retry) {
		try {
			marker.setIcon(icon);
		} catch (IllegalArgumentException e) {
			if (retry) {
				setIcon(marker, icon, false);
			} else {
				logBitmapBug(e);
			}
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Marker clicks go to the cluster manager, which passes cluster and item clicks to the
	 * fragment. The renderer needs this controller before the first render.
	 */
	private void setUpMap() {
		clusterManager = new ClusterManager(fragment.getActivity(), mMap, new Q8MarkerManager(mMap));
		Q8IconRenderer renderer = new Q8IconRenderer(fragment.getActivity(), mMap, clusterManager);
		renderer.setController(this);
		clusterManager.setRenderer(renderer);
		clusterManager.setOnClusterClickListener(fragment);
		clusterManager.setOnClusterItemClickListener(fragment);
		mMap.setOnMarkerClickListener(clusterManager);
		mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {

			@Override
			public void onCameraIdle() {
				// Reclustering can draw markers over the selection, so the selected marker is
				// raised again after every camera move.
				clusterManager.onCameraIdle();
				bringMarkerToTop(selectedMarker);
			}
		});
		// The first layout after the map is ready triggers resetMap. The listener then removes
		// itself so this happens once; while mMap is null it stays registered.
		fragment.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (mMap != null) {
					resetMap();
					View view = fragment.getView();
					if (view != null) {
						view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				}
			}
		});
	}

	/**
	 * An existing cluster manager means the map is already set up, so a repeated onCreateView does
	 * not request it again.
	 */
	private void setupClusterManager(Q8SupportMapFragment fragment) {
		if (clusterManager != null) {
			return;
		}
		initializeMap(fragment);
	}

	private void zoomOnRoute(Route route) {
		if (route.getPath().isEmpty()) {
			return;
		}
		LatLngBounds latLngBounds = getLatLngBounds(route, BeanProvider.stationModel().getSelectedStation().getStation());
		// Fits the route's ends and the selected station, using mapPadding.
		mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, mapPadding));
	}

	private void zoomToLocation(LatLng latLng) {
		if (latLng != null) {
			CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(ZOOM_LEVEL).build();
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000, null);
		}
	}

	public void drawRouteOnMap(Route route, int zIndex, int width, int color) {
		routeLine = drawPathOnMap(route.getPath(), zIndex, width, color);
	}

	public Marker getMarker(Q8ClusterItem clusteritem) {
		return getMarkerFromClustering(clusteritem.getStation());
	}

	/**
	 * Scans the rendered markers for the one whose snippet equals the station id (set by
	 * Q8IconRenderer). Stations hidden inside a cluster give null.
	 */
	public Marker getMarkerFromClustering(Station station) {
		if (station == null) {
			return null;
		}
		for (Marker marker : clusterManager.getMarkerCollection().getMarkers()) {
			if (marker.getSnippet().equals(station.stationId)) {
				return marker;
			}
		}
		return null;
	}

	public Station getSelectedStation() {
		return model.getSelectedStation().getStation();
	}
	
	public Station getStation(String stationId) {
		return model.getStation(stationId);
	}

	public boolean hasSelection() {
		return model.getSelectedStation().getStation() != null;
	}

	public boolean isSelected(Q8ClusterItem clusterItem) {
		return clusterItem.getStation().equals(model.getSelectedStation().getStation());
	}

	/**
	 * Must run first: it stores the fragment and padding that the later setup and zoom calls read.
	 * Register here is paired with unregister in onDestroyView.
	 */
	public void onCreateView(Q8SupportMapFragment fragment, int mapPadding) {
		this.fragment = fragment;
		this.mapPadding = mapPadding;
		setupClusterManager(fragment);
		eventBus.register(this);
	}

	public void onDestroy() {
		if (clusterManager != null) {
			clusterManager.clearItems();
		}
	}

	public void onDestroyView() {
		eventBus.unregister(this);
	}

	/**
	 * Results for a station other than the current selection are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(RealDistanceCalculated event) {
		Station stationSelection = model.getSelectedStation().getStation();
		if (event.getStation().equals(stationSelection)) {
			drawRouteToStation(event.getStation());
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(SearchChanged event) {
		resetMap();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(StationDeselectedEvent event) {
		Station station = event.getSelection().getStation();
		drawDeselectStation(station);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(StationSelectedEvent event) {
		Station station = event.getSelection().getStation();
		drawSelectedStation(station);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		setUpMap();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onStart() {
	}

	public void onStop() {
	}

	/**
	 * The redraw waits until the map has loaded. Before onMapReady there is no map yet, and
	 * setUpMap resets it once there is.
	 */
	public void resetMap() {
		if (mMap == null) {
			return;
		}
		// Each call replaces any callback still waiting, so several resets before the load lead to
		// one redraw.
		mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				redrawAllData();
				setCurrentZoom();
			}
		});
	}

	public void selectItem(Q8ClusterItem clusteritem) {
		selectItem(clusteritem, getMarker(clusteritem));
	}

	/**
	 * Nothing is selected when the station or its marker is missing. When the station's services
	 * are not loaded yet, they are fetched and the selected icon is set again afterwards, but only
	 * if the station is still selected by then.
	 */
	public void selectItem(Q8ClusterItem clusteritem, final Marker marker) {
		final Station station = clusteritem.getStation();
		if (clusteritem.getStation() == null) {
			return;
		}
		if (marker == null) {
			return;
		}
		selectStation(clusteritem.getStation());
		if (station.services == null) {
			BeanProvider.stationService().updateStationServices(station).thenOnMainThread(new Task<Station>() {
				@Override
				public void run(Station result) {
					// Is the request associated with the current
					// selection?
					if (result.equals(getSelectedStation())) {
						setIcon(marker, BeanProvider.iconCache().getSelectedIconFor(result));
					}
				}
			});
		}
	}

	/**
	 * The model is updated before drawing, so getSelectedStation already returns this station
	 * while it is drawn.
	 */
	public void selectStation(Station station) {
		selectStation(station.stationId);
		drawSelectedStation(station);
	}
	
	public void selectStation(String stationId) {
		model.selectStation(stationId);
	}
	
	public void setCurrentZoom() {
		if (mMap != null) { // The map can be null
			Search currentSearch = BeanProvider.stationModel().getSearch();
			// A search near a route fits the route; otherwise the camera goes to the selected
			// station or, with none, to the reference point.
			if (currentSearch.getSearchSettings().isSearchNearRoute()) {
				zoomOnRoute(currentSearch.getSearchSettings().getRoute());
			} else {
				zoomToSelectedStation();
			}
		}
	}

	public void zoomToSelectedStation() {
		if (hasSelection()) {
			centerStationAndZoom(getSelectedStation());
		}else{
			LatLng referencePoint = getReferencePoint();
			if(referencePoint!=null){
				zoomToLocation(referencePoint);
			}
		}
	}

	/**
	 * Fits the camera to all items of the cluster so they split apart; the cast holds because only
	 * Q8ClusterItem objects are added.
	 */
	public void zoomToUncluster(Cluster cluster) {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (Q8ClusterItem item : (Iterable<Q8ClusterItem>) cluster.getItems()) {
			builder.include(item.getPosition());
		}
		LatLngBounds bounds = builder.build();
		mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, mapPadding));
	}

	/**
	 * Passed by the two-argument setIcon to allow one retry.
	 */
	public static final boolean RETRY = true;
}
