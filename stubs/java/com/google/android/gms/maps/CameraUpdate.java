// Stand-in for com.google.android.gms.maps.CameraUpdate of the Google Maps SDK (not available here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move: to a given position, or to fit a box inside the view less a padding. Made by
 * CameraUpdateFactory.
 */
public final class CameraUpdate {
	private static final float MAX_ZOOM = 21;
	private final CameraPosition position;
	private final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
		this.position = position;
		this.bounds = bounds;
		this.padding = padding;
	}

	/**
	 * The new camera position for a view of the given size in pixels. Fitting a box needs a view
	 * that has been laid out, so a view without size throws IllegalStateException.
	 */
	CameraPosition apply(int width, int height, float density) {
		if (position != null) {
			return position;
		}
		if (width <= 0 || height <= 0) {
			throw new IllegalStateException("The map view has no size yet; wait for its layout before fitting bounds");
		}
		double west = bounds.southwest.longitude;
		double lngSpan = bounds.northeast.longitude - west;
		if (lngSpan < 0) {
			lngSpan += 360;
		}
		double top = Projection.worldY(bounds.northeast.latitude);
		double bottom = Projection.worldY(bounds.southwest.latitude);
		double fitWidth = Math.max(1, width - 2 * padding) / (Projection.worldSize(0, density) * lngSpan / 360);
		double fitHeight = Math.max(1, height - 2 * padding) / (Projection.worldSize(0, density) * (bottom - top));
		double zoom = Math.log(Math.min(fitWidth, fitHeight)) / Math.log(2);
		LatLng center = new LatLng(Projection.latitude((top + bottom) / 2), Projection.wrap(west + lngSpan / 2));
		return new CameraPosition.Builder().target(center).zoom((float) Math.max(0, Math.min(MAX_ZOOM, zoom))).build();
	}
}
