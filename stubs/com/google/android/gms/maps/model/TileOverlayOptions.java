// Stand-in for the Google Maps SDK: tile overlay settings.
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
	TileProvider provider;
	boolean visible = true;
	float transparency;

	public TileOverlayOptions tileProvider(TileProvider provider) {
		this.provider = provider;
		return this;
	}

	public TileOverlayOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public TileOverlayOptions transparency(float transparency) {
		// Unchecked here, while the Maps SDK rejects values outside 0 to 1.
		this.transparency = transparency;
		return this;
	}
}
