/*
 * Receives finished tiles and a notice of each download the repository starts.
 */
package yo.radar.tile.repository;

import yo.radar.overlay.TileKey;

public interface TileSink
{
	void onTileLoaded(TileData td);

	void onTileDownloadStarted(TileKey key);
}
