// Stand-in for the Google Maps SDK: the visible region of a map viewport of the given pixel size
// around the camera (Web Mercator, 256 px tiles).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
	private final CameraPosition camera;
	private final int width;
	private final int height;

	Projection(CameraPosition camera, int width, int height) {
		this.camera = camera;
		this.width = width;
		this.height = height;
	}

	/**
	 * Uses only target and zoom, ignoring the camera's tilt and bearing, which the SDK's region
	 * reflects.
	 */
	public VisibleRegion getVisibleRegion() {
		double worldPx = 256 * Math.pow(2, camera.zoom);
		double cx = (camera.target.longitude + 180) / 360 * worldPx;
		double sin = Math.sin(Math.toRadians(camera.target.latitude));
		double cy = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldPx;
		LatLng farLeft = toLatLng(cx - width / 2.0, cy - height / 2.0, worldPx);
		LatLng farRight = toLatLng(cx + width / 2.0, cy - height / 2.0, worldPx);
		LatLng nearLeft = toLatLng(cx - width / 2.0, cy + height / 2.0, worldPx);
		LatLng nearRight = toLatLng(cx + width / 2.0, cy + height / 2.0, worldPx);
		return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
	}

	private static LatLng toLatLng(double x, double y, double worldPx) {
		x = Math.max(0, Math.min(worldPx - 1, x));
		y = Math.max(0, Math.min(worldPx - 1, y));
		double lng = x / worldPx * 360 - 180;
		double n = Math.PI - 2 * Math.PI * y / worldPx;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), lng);
	}
}
