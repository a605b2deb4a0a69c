// Stand-in for the Google Maps SDK: an overlay on the map; it keeps the tiles its provider gave
// for the viewport (keyed "x_y_zoom") and asks again when shown or when its tile cache is cleared.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TileOverlay {
	private final GoogleMap map;
	private final TileProvider provider;
	private volatile boolean visible;
	private final float transparency;
	private final Map<String, Tile> tiles = new ConcurrentHashMap<>();

	public TileOverlay(GoogleMap map, TileOverlayOptions options) {
		this.map = map;
		this.provider = options.provider;
		this.visible = options.visible;
		this.transparency = options.transparency;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		boolean show = visible && !this.visible;
		this.visible = visible;
		if (show) map.requestTiles(this);
	}

	public float getTransparency() {
		return transparency;
	}

	public void clearTileCache() {
		tiles.clear();
		map.requestTiles(this);
	}

	public void remove() {
		map.removeOverlay(this);
	}

	/** The tiles drawn so far. */
	public Map<String, Tile> getTiles() {
		return tiles;
	}

	/** Runs on the map's tile thread. */
	public void fetch(int x, int y, int zoom) {
		Tile tile = provider.getTile(x, y, zoom);
		if (tile != null && tile != TileProvider.NO_TILE) tiles.put(x + "_" + y + "_" + zoom, tile);
	}
}
