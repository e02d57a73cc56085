// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of the Google Maps SDK (not available here).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker image: either a bitmap or a drawable resource id. Made by BitmapDescriptorFactory.
 */
public final class BitmapDescriptor {
	private final Bitmap bitmap;
	private final int resourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId) {
		this.bitmap = bitmap;
		this.resourceId = resourceId;
	}
}
