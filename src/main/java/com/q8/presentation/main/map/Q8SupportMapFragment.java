/*
 * Wraps a Google Maps fragment so that map setup, marker clicks and lifecycle events are handed to
 * a MapViewController taken from BeanProvider. onCreate fetches the controller. onCreateView asks
 * for the map asynchronously and gives the controller this fragment plus a padding equal to the
 * locator icon's on-screen height. When onMapReady arrives, the map is stored and its UI settings
 * are applied. Cluster taps make the controller zoom in, and item taps select the item and report
 * it to analytics.
 */
package com.q8.presentation.main.map;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.q8.R;
import com.q8.infrastructure.BeanProvider;

public class Q8SupportMapFragment extends SupportMapFragment implements ClusterManager.OnClusterClickListener<Q8ClusterItem>,
		ClusterManager.OnClusterItemClickListener<Q8ClusterItem>, OnMapReadyCallback {
	
	/**
	 * Set in onCreate; the click and lifecycle callbacks use it without a null check, so onCreate
	 * must run before any of them.
	 */
	private MapViewController controller;
	/**
	 * Null until onMapReady delivers the map; initializeMap only requests a map while this is
	 * still null.
	 */
	private GoogleMap mMap;
	/**
	 * Becomes true only inside setUpMap, so initMap keeps reaching initializeMap until a map has
	 * actually been configured.
	 */
	private boolean initialized;
	
	/**
	 * Scales the locator bitmap's height from its own density to the display density, e.g. a 48 px
	 * bitmap at 160 dpi on a 480 dpi screen gives 144; needs an attached activity.
	 */
	private int calculatePadding() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		BitmapDrawable q8_icon = (BitmapDrawable)getResources().getDrawable(R.drawable.q8_locator);
		Bitmap bitmap = q8_icon.getBitmap();

		return bitmap.getScaledHeight(dm);
	}
	
	private void initMap(){
        if (!initialized) {
            initializeMap();
        }
    }
	
	/**
	 * Any exception from the map request is logged and swallowed, so onCreateView still returns
	 * its view.
	 */
	private void initializeMap(){
        try {
            if (mMap == null) {
            	getMapAsync(this);
            }
        } catch (Exception e) {
            Log.e("Q8SupportFragmentMAP", e.toString());
        }
    }
	
	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Stored before setUpMap, which reads the map through this field.
		mMap = googleMap;
		setUpMap();
	}
	
	private void setUpMap(){
		initialized = true;

		UiSettings settings = mMap.getUiSettings();
        settings.setZoomControlsEnabled(false);
        settings.setCompassEnabled(false);
		settings.setMyLocationButtonEnabled(true);
		// The my-location layer is enabled only when fine or coarse location is granted, because
		// GoogleMap throws a SecurityException otherwise.
		if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getContext(),
				Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
        	mMap.setMyLocationEnabled(true);
		}
        mMap.setTrafficEnabled(false);
        // Sets a custom window adapter.
        mMap.setInfoWindowAdapter(new EmptyWindowAdapter(getActivity()));
	}
	
	@Override
	public boolean onClusterClick(Cluster<Q8ClusterItem> cluster) {
		controller.zoomToUncluster(cluster);
		// Returning true marks the click as handled, so the default marker handling is skipped.
		return true;
	}
	
	@Override
	public boolean onClusterItemClick(Q8ClusterItem clusterItem) {
		// Null items and items that are already selected are ignored, so repeated taps neither
		// reselect nor track again.
		if (clusterItem != null && !controller.isSelected(clusterItem)){
			controller.selectItem(clusterItem);
			if(BeanProvider.analyticsHelper() != null) {
				BeanProvider.analyticsHelper().trackPinSelected(clusterItem.getStation());
			}
		}
		// False leaves the click unconsumed, so the map's default marker handling still runs.
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Obtained here, before onCreateView hands this fragment to it.
		controller = BeanProvider.mapViewController();
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		initMap();
		// The padding is computed here, where the activity is attached and the display can be
		// read.
		controller.onCreateView(this, calculatePadding());
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		controller.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		controller.onDestroyView();
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		controller.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		controller.onStop();
	}

}
