// Stand-in for the Google Maps SDK: holds the camera and the tile overlays; after each camera move
// and each overlay change it asks every visible overlay's TileProvider for the tiles covering the
// viewport, on a background thread as the real map does. No map imagery is drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GoogleMap {
	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	private final UiSettings uiSettings = new UiSettings();
	private final List<TileOverlay> overlays = new ArrayList<>();
	private final List<Marker> markers = new ArrayList<>();
	private final ExecutorService tileThread = Executors.newSingleThreadExecutor();
	private final int width;
	private final int height;
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private OnCameraChangeListener cameraListener;

	/**
	 * The Maps SDK gives its map no public constructor; here the caller sets the viewport size in
	 * pixels.
	 */
	public GoogleMap(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Projection getProjection() {
		return new Projection(camera, width, height);
	}

	public float getMaxZoomLevel() {
		// Fixed at 21 here, while the Maps SDK's maximum depends on the map type and the camera
		// position.
		return 21;
	}

	public float getMinZoomLevel() {
		return 2;
	}

	public void moveCamera(CameraUpdate update) {
		float zoom = Math.max(getMinZoomLevel(), Math.min(getMaxZoomLevel(), update.position.zoom));
		camera = new CameraPosition(update.position.target, zoom);
		if (cameraListener != null) cameraListener.onCameraChange(camera);
		for (TileOverlay overlay : new ArrayList<>(overlays)) requestTiles(overlay);
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public TileOverlay addTileOverlay(TileOverlayOptions options) {
		TileOverlay overlay = new TileOverlay(this, options);
		overlays.add(overlay);
		requestTiles(overlay);
		return overlay;
	}

	public void clear() {
		overlays.clear();
		markers.clear();
	}

	/** Called by TileOverlay when it is removed. */
	public void removeOverlay(TileOverlay overlay) {
		overlays.remove(overlay);
	}

	/** Asks a visible overlay's provider for every tile of the viewport. */
	public void requestTiles(TileOverlay overlay) {
		if (!overlay.isVisible() || !overlays.contains(overlay)) return;
		int zoom = (int) camera.zoom;
		int n = 1 << zoom;
		double worldPx = 256.0 * n;
		double cx = (camera.target.longitude + 180) / 360 * worldPx;
		double sin = Math.sin(Math.toRadians(camera.target.latitude));
		double cy = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldPx;
		int x0 = (int) Math.floor((cx - width / 2.0) / 256);
		int x1 = (int) Math.floor((cx + width / 2.0) / 256);
		int y0 = Math.max(0, (int) Math.floor((cy - height / 2.0) / 256));
		int y1 = Math.min(n - 1, (int) Math.floor((cy + height / 2.0) / 256));
		for (int x = x0; x <= x1; x++) {
			for (int y = y0; y <= y1; y++) {
				final int tx = ((x % n) + n) % n;
				final int ty = y;
				tileThread.execute(() -> overlay.fetch(tx, ty, zoom));
			}
		}
	}
}
