/*
 * Contract for deriving ancestor keys and for building tiles from an ancestor tile's data.
 */
package yo.radar.tile.repository;

import yo.radar.overlay.TileKey;

public interface TileGenerator
{
	TileData generate(TileKey key, TileData tile);


	TileKey ancestorKey(TileKey k, int ancestorLevel);
}
