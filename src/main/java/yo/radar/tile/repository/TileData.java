/*
 * Holder for one tile's key, bytes and state. The repository uses state 1 for a blank placeholder,
 * 2 for ready and 3 for an error; the two-argument constructor defaults to 2.
 */
package yo.radar.tile.repository;

import yo.radar.overlay.TileKey;

/**
 * Tile container
 */
public class TileData
{
	public TileKey key;
	public int state = 0;
	public long timestamp;
	public byte[] data;

	public static int tileSize = 256;

	public TileData(TileKey key, byte[] data)
	{
		this(key, 2, data);
	}


	public String toString()
	{
		return String.format("param=%s,state=%d,size=%d", key, state, data.length);
	}

	public TileData(TileKey key, int state, byte[] data)
	{
		this.key = key;
		this.data = data;
		this.state = state;
	}

}
