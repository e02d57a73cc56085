package com.q8.presentation.main.map;

import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Info window adapter whose window is an empty view, so showInfoWindow only brings the marker to
 * the top.
 */
public class EmptyWindowAdapter implements GoogleMap.InfoWindowAdapter {

	private final View emptyView;

	public EmptyWindowAdapter(Context context) {
		emptyView = new View(context);
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return emptyView;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}
}
