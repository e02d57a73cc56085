// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory of the Google Maps SDK (not available here).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Makes marker images from a bitmap or from a drawable resource.
 */
public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap, 0);
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(null, resourceId);
	}
}
