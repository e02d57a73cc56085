// Stand-in for com.google.android.gms.maps.GoogleMap of the Google Maps SDK (not available here).
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map kept in memory: its markers, lines, areas, camera and listeners. Nothing is drawn; the
 * view it belongs to (made by SupportMapFragment) gives its size and takes taps on markers.
 * Camera moves take effect at once and then report the camera idle. Use on the main thread.
 */
public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	/** Taps this close (in dp) around the point above a marker's position hit the marker. */
	private static final int MARKER_TAP_SIZE = 48;

	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final List<PolygonOptions> polygons = new ArrayList<PolygonOptions>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).build();
	private FrameLayout view;
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private boolean trafficEnabled;
	private InfoWindowAdapter infoWindowAdapter;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnInfoWindowLongClickListener infoWindowLongClickListener;
	private OnMarkerDragListener markerDragListener;
	private OnCameraIdleListener cameraIdleListener;
	private OnMapLoadedCallback mapLoadedCallback;

	GoogleMap() {
	}

	/**
	 * Shows this map in the given view; SupportMapFragment calls it for each view it creates.
	 */
	void setView(FrameLayout view) {
		this.view = view;
		final int touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
		view.setOnTouchListener(new View.OnTouchListener() {
			private float downX;
			private float downY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					downX = event.getX();
					downY = event.getY();
				} else if (event.getActionMasked() == MotionEvent.ACTION_UP
						&& Math.hypot(event.getX() - downX, event.getY() - downY) <= touchSlop) {
					tap(event.getX(), event.getY());
				}
				return true;
			}
		});
	}

	/**
	 * Hands a tap to the topmost visible marker whose icon area (MARKER_TAP_SIZE square standing on
	 * its position) holds it. Unless the marker click listener consumes the click, the marker shows
	 * its info window and the camera centres on it.
	 */
	private void tap(float x, float y) {
		Projection projection = getProjection();
		float size = MARKER_TAP_SIZE * view.getResources().getDisplayMetrics().density;
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			Point point = projection.toScreenLocation(marker.getPosition());
			if (marker.isVisible() && Math.abs(x - point.x) <= size / 2 && y <= point.y && y >= point.y - size) {
				if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
					marker.showInfoWindow();
					moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
							.target(marker.getPosition()).zoom(camera.zoom).bearing(camera.bearing).build()));
				}
				return;
			}
		}
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(markers, options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(polylines, options);
		polylines.add(polyline);
		return polyline;
	}

	public void addPolygon(PolygonOptions options) {
		polygons.add(options);
	}

	/** Removes all markers, lines and areas. */
	public void clear() {
		markers.clear();
		polylines.clear();
		polygons.clear();
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Projection getProjection() {
		return new Projection(camera, view.getWidth(), view.getHeight(), view.getResources().getDisplayMetrics().density);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(view.getWidth(), view.getHeight(), view.getResources().getDisplayMetrics().density);
		if (cameraIdleListener != null) {
			cameraIdleListener.onCameraIdle();
		}
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/**
	 * Moves at once rather than over durationMs, then finishes the callback.
	 */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) {
			callback.onFinish();
		}
	}

	public void setMapType(int type) {
		mapType = type;
	}

	/**
	 * Turning the my-location layer on needs fine or coarse location permission.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& view.getContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			throw new SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
		}
		myLocationEnabled = enabled;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	/** Kept only: the stand-in shows no info windows. */
	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener listener) {
		infoWindowLongClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		markerDragListener = listener;
	}

	public void setOnCameraIdleListener(OnCameraIdleListener listener) {
		cameraIdleListener = listener;
	}

	/**
	 * The callback runs once, on the main thread, as soon as the map view has a size. A later
	 * call replaces a callback that has not run yet.
	 */
	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		mapLoadedCallback = callback;
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			postMapLoaded();
			return;
		}
		view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				if (right > left && bottom > top) {
					v.removeOnLayoutChangeListener(this);
					postMapLoaded();
				}
			}
		});
	}

	private void postMapLoaded() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				OnMapLoadedCallback callback = mapLoadedCallback;
				mapLoadedCallback = null;
				if (callback != null) {
					callback.onMapLoaded();
				}
			}
		});
	}

	public interface CancelableCallback {
		void onFinish();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraIdleListener {
		void onCameraIdle();
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnInfoWindowLongClickListener {
		void onInfoWindowLongClick(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}
}
