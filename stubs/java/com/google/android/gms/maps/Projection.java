// Stand-in for com.google.android.gms.maps.Projection of the Google Maps SDK (not available here).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Web-Mercator mapping between the world and the map view, fixed at the camera and view size it
 * was made with, so it can be read off the main thread. At zoom z the world is 256 * 2^z dp wide.
 * The bearing is ignored: the view is taken as facing north.
 */
public final class Projection {
	private final CameraPosition camera;
	private final int width;
	private final int height;
	private final double worldSize;

	Projection(CameraPosition camera, int width, int height, float density) {
		this.camera = camera;
		this.width = width;
		this.height = height;
		this.worldSize = worldSize(camera.zoom, density);
	}

	public VisibleRegion getVisibleRegion() {
		double centerY = worldY(camera.target.latitude);
		double north = latitude(centerY - height / 2.0 / worldSize);
		double south = latitude(centerY + height / 2.0 / worldSize);
		double west = -180;
		double east = 180;
		if (width < worldSize) {
			double halfSpan = width / 2.0 / worldSize * 360;
			west = wrap(camera.target.longitude - halfSpan);
			east = wrap(camera.target.longitude + halfSpan);
		}
		return new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
	}

	/**
	 * Pixel position of the point in the map view; the map's tap handling uses it to find markers.
	 */
	public Point toScreenLocation(LatLng point) {
		double dx = worldX(point.longitude) - worldX(camera.target.longitude);
		dx -= Math.floor(dx + 0.5);
		double dy = worldY(point.latitude) - worldY(camera.target.latitude);
		return new Point((int) Math.round(width / 2.0 + dx * worldSize), (int) Math.round(height / 2.0 + dy * worldSize));
	}

	static double worldSize(float zoom, float density) {
		return 256 * density * Math.pow(2, zoom);
	}

	/** Longitude as a fraction of the world's width, 0 at -180. */
	static double worldX(double longitude) {
		return (longitude + 180) / 360;
	}

	/** Latitude as a fraction of the world's height, 0 at the top. */
	static double worldY(double latitude) {
		double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	static double latitude(double worldY) {
		double y = Math.max(0, Math.min(1, worldY));
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
	}

	static double wrap(double longitude) {
		return ((longitude + 180) % 360 + 360) % 360 - 180;
	}
}
