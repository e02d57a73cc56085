/*
 * Non-interactive map for one station that draws the route path above an overlay and frames the
 * station, the route and the reference location, turning with the device bearing. The creator's
 * arguments give the station, the reference location and a layout width used for padding. Camera
 * moves wait until both the map and a measured view exist. zoomMap and rotateMap are tried in
 * onCreate, again when setup runs in onMapReady, and again on every global layout pass, with the
 * framing applied only once per instance. setBearing feeds in new bearings, each turning the
 * camera with a short animation.
 */
package com.q8.presentation.main.distance;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.q8.business.Station;
import com.q8.infrastructure.BeanProvider;

public class StationMapFragment extends SupportMapFragment implements OnMapReadyCallback {

  private static final String TAG = "StationMapFragment";
  public static final String ROUNDED_LAYOUT_WIDTH = "rounded_layout_width";
  public static final PolygonOptions WORLD_OVERLAY =
      new PolygonOptions()
          .add(new LatLng(89, -50), new LatLng(-89, -50), new LatLng(-89, 120), new LatLng(89, 120))
          .fillColor(Color.parseColor("#99ffffff"))
          .strokeColor(Color.TRANSPARENT)
          .zIndex(100);

  private boolean rotationEnabled = true;
  private Station station;
  private GoogleMap mMap;
  private int roundedLayoutWidth;
  /**
   * Set once the path and overlay are drawn; cleared on low memory so they are drawn again.
   */
  private boolean initialized;
  /**
   * Set after the first successful framing, so later zoomMap calls do nothing.
   */
  private boolean zoomed;
  private Location lastLocation;
  private float lastBearing;

  private void initializeMap() {
    // Requests the map only while none is stored; onMapReady then stores it in mMap. Exceptions
    // from the request are logged and not rethrown.
    try {
      if (mMap == null) {
        getMapAsync(this);
      }
    } catch (Exception e) {
      Log.e("MAP", e.toString());
    }
  }

  @Override
  public void onLowMemory() {
    Log.e(TAG, "The fragment is running out of memory!!!");
    super.onLowMemory();
    Log.e(TAG, "Clearing the map on low memory!!");
    if (mMap != null) {
      mMap.clear();
      // The path and the overlay are drawn again once the map is handed back.
      initialized = false;
      getMapAsync(this);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    station = getArguments().getParcelable(AbstractStationFragment.STATION);
    roundedLayoutWidth = getArguments().getInt(ROUNDED_LAYOUT_WIDTH);
    lastLocation = getArguments().getParcelable(AbstractStationFragment.REFERENCE);
    lastBearing = BeanProvider.sensorClient().getLastBearing();

    zoomMap();
    rotateMap();
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    initializeMap();
    return view;
  }

  @Override
  public void onMapReady(GoogleMap googleMap) {
    mMap = googleMap;
    // onMapReady also follows the low-memory request, where initialized has been cleared so setup
    // runs again.
    if (!initialized) {
      setUpMap();
    }
  }

  private void setUpMap() {
    UiSettings settings = mMap.getUiSettings();
    settings.setAllGesturesEnabled(false);
    settings.setCompassEnabled(false);
    settings.setZoomControlsEnabled(false);
    settings.setRotateGesturesEnabled(false);
    settings.setScrollGesturesEnabled(false);
    settings.setTiltGesturesEnabled(false);

    if (!initialized) {
      // The path at z-index 200 sits above the overlay at 100, so the route is drawn on top of the
      // overlay.
      this.mMap.addPolyline(
          new PolylineOptions()
              .addAll(station.path)
              .color(Color.parseColor("#fdb727"))
              .width(15)
              .zIndex(200));
      this.mMap.addPolygon(WORLD_OVERLAY);

      mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
      rotateCamera();
      zoomMap();
      initialized = true;
    }

    // The listener retries framing and rotation after each layout, covering the case where the map
    // arrived before the view had a width.
    getView()
        .getViewTreeObserver()
        .addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
              @Override
              public void onGlobalLayout() {
                zoomMap();
                rotateMap();
              }
            });
  }

  private void rotateMap() {
    if (rotationEnabled && lastLocation != null) {
      rotateCamera();
    }
  }

  /**
   * Keeps the current target and zoom and changes only the bearing, animated over 400 ms; it needs
   * a reference location and a measured map.
   */
  private void rotateCamera() {
    if (lastLocation != null && isMapAvailable()) {
      CameraPosition cameraPosition = mMap.getCameraPosition();
      CameraPosition newPosition =
          new CameraPosition.Builder()
              .target(cameraPosition.target)
              .bearing(lastBearing)
              .zoom(cameraPosition.zoom)
              .build();
      mMap.animateCamera(CameraUpdateFactory.newCameraPosition(newPosition), 400, null);
    }
  }

  private void zoomMap() {
    // newLatLngBounds with padding needs the map view to have a size, which isMapAvailable checks
    // through the view width.
    if (isMapAvailable() && !zoomed) {
      LatLngBounds cameraBounds = calculateMapBounds();
      int padding = calculateMapPadding();
      mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(cameraBounds, padding));
      zoomed = true;
    }
  }

  private boolean isMapAvailable() {
    return getView() != null && mMap != null && getView().getWidth() > 0;
  }

  private int calculateMapPadding() {
    // A zero width argument is replaced by this view's width. For a width of 400: (int)(400 × 0.1)
    // = 40, plus (int)(0.7071 / 4 × 400) = 70, gives 110 pixels of padding on each side.
    if (roundedLayoutWidth == 0) roundedLayoutWidth = getView().getWidth();
    return (int) (roundedLayoutWidth * 0.1)
        + (int) (Math.cos(Math.toRadians(45)) / 4 * roundedLayoutWidth);
  }

  // Mirrors the given point through the last known location.
  private LatLng calculateOppositeFromPoint(LatLng point) {
    // With the location at (10, 20) and the point at (11, 22), the differences are -1 and -2 and
    // the result is (9, 18).
    double latDiff = lastLocation.getLatitude() - point.latitude;
    double lngDiff = lastLocation.getLongitude() - point.longitude;
    return new LatLng(lastLocation.getLatitude() + latDiff, lastLocation.getLongitude() + lngDiff);
  }

  private LatLngBounds calculateMapBounds() {
    // Including the station and its mirror puts the reference location at the middle of the pair,
    // so it lies inside the bounds along with every path point.
    LatLng from = new LatLng(station.latitude, station.longitude);
    LatLng to = calculateOppositeFromPoint(from);

    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    for (LatLng point : station.path) {
      boundsBuilder.include(point);
    }

    boundsBuilder.include(from);
    boundsBuilder.include(to);

    return boundsBuilder.build();
  }

  public void setBearing(float bearing) {
    // Called for each sensor event by the owning station page; the bearing is kept even when the
    // map cannot turn yet, and rotateCamera uses it later.
    lastBearing = bearing;
    rotateMap();
  }
}
