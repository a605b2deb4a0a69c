package yo.radar.tile.repository;

import yo.radar.data.model.RenderedTile;

/**
 * Result callback for loading capabilities.
 */
public interface TileCallback
{
	/**
	 * Receives the capabilities result as a RenderedTile.
	 */
	void onTileReady(RenderedTile result);
}
