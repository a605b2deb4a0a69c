/*
 * Debug TileProvider that draws each tile on demand instead of loading data. Each tile is a bitmap
 * of the configured tile size, filled with a background, with the x, y, zoom text in red and a
 * black border, encoded as PNG. getTile renders only on a cache miss and keeps the result in a
 * concurrent map keyed by the formatted coordinates. clearCache empties that map, so later calls
 * render again.
 */
package yo.radar.tile.debug;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import yo.radar.util.AppConstants;

public class DebugTileProvider implements TileProvider
{
	private Map<String, Tile> cache = new ConcurrentHashMap();


	private Tile renderTile(int x, int y, int zoom)
	{
		int size = AppConstants.TILE_SIZE;
		Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		bmp.eraseColor(0x88FFffff);

		Paint txtPaint = new Paint();
		txtPaint.setColor(Color.RED);
		txtPaint.setAlpha(0xff);
		txtPaint.setTextSize(20.0f);
		String keyStr = formatTileKey(x, y, zoom);
		canvas.drawText(keyStr, 100, 100, txtPaint);

		txtPaint.setColor(Color.BLACK);
		txtPaint.setAlpha(0xff);
		txtPaint.setStrokeWidth(2.0f);
		txtPaint.setStyle(android.graphics.Paint.Style.STROKE);

		canvas.drawRect(0, 0, AppConstants.TILE_SIZE, AppConstants.TILE_SIZE, txtPaint);

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 70, stream);
		byte[] bitmapData = stream.toByteArray();
		// The PNG bytes have already been copied out of the stream, so the bitmap can be recycled
		// before they are wrapped in the Tile.
		bmp.recycle();
		return new Tile(size, size, bitmapData);
	}


	private static final String formatTileKey(int x, int y, int zoom)
	{
		return String.format("%d, %d, %d", x, y, zoom);
	}


	@Override public Tile getTile(int x, int y, int zoom)
	{
		String k = formatTileKey(x, y, zoom);
		Tile tile = cache.get(k);
		if(tile == null)
		{
			tile = renderTile(x, y, zoom);
			cache.put(k, tile);
		}
		return tile;
	}


	public void clearCache()
	{
		cache.clear();
	}
}
