package yo.radar.tile.repository;

import android.support.annotation.Nullable;

import yo.radar.overlay.TileKey;

public interface TileStore
{
	/**
	 * Stores a tile, replacing any tile under the same key.
	 */
	void put(TileData tile);

	/**
	 * Removes tile from the storage
	 */
	void remove(TileKey key);

	/**
	 * Retrieves tile from the storage
	 * @param key key
	 * @return tile container or null if there is no such tile
	 */
	@Nullable TileData get(TileKey key);
}
