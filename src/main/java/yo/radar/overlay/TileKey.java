/*
 * Cache key for one radar tile: a TileIndex (x, y, zoom) plus a TilePeriod and a RadarSource
 * layer. It can be built from raw coordinates or from an existing index, and the x, y and zoom
 * getters read through to that index. Equality compares coordinates and period but not the layer,
 * and the hash uses the coordinates alone, so equal keys always hash alike.
 */
package yo.radar.overlay;

import java.util.Locale;

import yo.radar.tile.TileIndex;

/**
 * Key for the tile cache.
 */
public class TileKey
{
	private TileIndex coords;
	private TilePeriod period;
	private RadarSource layer;

	public TileKey(int x, int y, int zoom, TilePeriod period, RadarSource layer)
	{
		this(new TileIndex(x, y, zoom), period, layer);
	}


	public RadarSource getLayer()
	{
		return layer;
	}


	public TileIndex getCoords()
	{
		return coords;
	}


	public TilePeriod getPeriod()
	{
		return period;
	}


	public int getX()
	{
		return coords.getX();
	}


	public int getY()
	{
		return coords.getY();
	}


	public boolean equals(Object object)
	{
		if(this == object) return true;

		if(object instanceof TileKey)
		{
			TileKey that = (TileKey)object;
			return this.coords.equals(that.getCoords())
					&& this.period.equals(that.getPeriod())
					;
		}

		return false;
	}


	public int getZoom()
	{
		return coords.getZoom();
	}


	public int hashCode()
	{
		return coords.hashCode();
	}


	public String toString()
	{
		return String.format(Locale.US, "%s, period=%s", coords, getPeriod().getLabel());
	}


	public TileKey(TileIndex coords, TilePeriod period, RadarSource layer)
	{
		this.period = period;
		this.coords = coords;
		this.layer = layer;
	}
}
