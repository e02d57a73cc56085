/*
 * Marker manager whose removal retries once after an IllegalArgumentException. A second failure is
 * logged under "BitmapBug" and reported to the caller as a successful removal.
 */
package com.q8.presentation.main.map;

import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.collections.MarkerManager;

public class Q8MarkerManager extends MarkerManager {

	public Q8MarkerManager(GoogleMap map) {
		super(map);
	}
	
	private boolean removeMarker(Marker marker){
		return removeMarker(marker,true);
	}

	private boolean removeMarker(Marker marker, boolean retry) {
		try {
			return super.remove(marker);
		} catch (IllegalArgumentException e) {
			if(retry){
				return removeMarker(marker,false);
			}else{
				Log.e("BitmapBug",e.getMessage(),e);
				// Returning true makes callers treat the marker as gone even though removal
				// failed.
				return true;
			}
		}
	}

	@Override
	public boolean remove(Marker marker) {
		return removeMarker(marker);
	}
}
