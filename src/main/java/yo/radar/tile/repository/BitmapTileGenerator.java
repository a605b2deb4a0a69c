/*
 * Builds a finer-zoom tile from a cached coarser ancestor by cropping the part of the ancestor
 * that covers the target and scaling it up. It also computes ancestor keys by integer division of
 * the coordinates.
 */
package yo.radar.tile.repository;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;

import java.io.ByteArrayOutputStream;

import yo.radar.overlay.TileKey;

public class BitmapTileGenerator implements TileGenerator
{
	@Nullable
	@Override
	public TileData generate(TileKey key, TileData tileData)
	{
		int coarseZoom = tileData.key.getZoom();
		int targetZoom = key.getZoom();
		TileData result = null;

		// A target coarser than the source, or below zoom 1, is rejected with an exception rather
		// than a null result.
		if(targetZoom < coarseZoom || targetZoom < 1)
			throw new RuntimeException("Invalid target zoom level");

		byte[] data = tileData.data;

		Bitmap original = BitmapFactory.decodeByteArray(data, 0, data.length, null);

		if(original == null)
			return null;

		// E.g. source zoom 5 and target 7 give 4 parts per side of 64 px each; x 13 has origin 12,
		// so the crop starts at 64 px. The literal 256 assumes a 256 px source bitmap.
		int zoomDiff = targetZoom - coarseZoom;
		int partsPerSide = 1 << zoomDiff;
		int partSize = 256 / partsPerSide;

		int originX = key.getX() / partsPerSide * partsPerSide;
		int originY = key.getY() / partsPerSide * partsPerSide;

		int cropX = partSize * (key.getX() - originX);
		int cropY = partSize * (key.getY() - originY);
		Bitmap partial = Bitmap.createBitmap(original, cropX, cropY, partSize, partSize);
		// Scaling without filtering keeps the enlarged pixels blocky instead of blurring them.
		Bitmap zoomed = Bitmap.createScaledBitmap(partial, TileData.tileSize, TileData.tileSize, false);
		if(partial != zoomed)
			partial.recycle();

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		if(zoomed.compress(Bitmap.CompressFormat.PNG, 100, stream))
			result = new TileData(key, stream.toByteArray());
		zoomed.recycle();

		return result;
	}


	@Override
	public TileKey ancestorKey(TileKey key, int ancestorLevel)
	{
		// Tiles per side that one ancestor tile covers, e.g. zoom 7 to ancestor 5 gives 1 << 2 =
		// 4, so x 13 maps to ancestor x 3. The result keeps the layer of the input key.
		int ix = 1 << key.getZoom() - ancestorLevel;
		int tx = key.getX() / ix;
		int ty = key.getY() / ix;

		TileKey result = new TileKey(tx, ty, ancestorLevel, key.getPeriod(), key.getLayer());
		return result;
	}

}
