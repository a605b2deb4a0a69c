/*
 * Wraps one map TileOverlay and tracks which tiles it holds, so the overlay's tile cache is
 * cleared only when needed. addTile and removeTile keep a map of names in x_y_zoom form and an
 * emptiness flag. Removing a tile after the overlay was shown marks a pending reset, which show()
 * applies by clearing the overlay's tile cache. reset, show and removeTile must run on the main
 * thread.
 */
package yo.radar.overlay;

import android.support.annotation.UiThread;

import com.google.android.gms.maps.model.TileOverlay;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import rs.lib.util.GeneralUtils;
import yo.radar.util.AppConstants;
import yo.radar.util.DebugLog;

/**
 * Keeps reference to currently displayed TileOverlay
 */
public class TileOverlayWrapper
{
	private static final String TAG = AppConstants.TAG_PREFIX + "::TileOverlayWrapper";
	private boolean cacheEmpty;
	private boolean needsReset;
	private boolean shown;
	private TileOverlay overlay;

	/**
	 * Keyed by tileKeyToString, so keys that differ only in period or layer share one entry.
	 */
	private Map<String, TileKey> tiles = new HashMap();


	public TileOverlayWrapper(TileOverlay tileOverlay)
	{
		overlay = tileOverlay;
	}


	public boolean isCacheEmpty()
	{
		return cacheEmpty;
	}


	public void setNeedsReset(boolean needsReset)
	{
		this.needsReset = needsReset;
	}


	public void setVisible(boolean visible)
	{
		if(overlay.isVisible() != visible)
			overlay.setVisible(visible);
	}


	public boolean isVisible()
	{
		return overlay.isVisible();
	}


	public void removeOverlay()
	{
		overlay.remove();
	}


	@UiThread
	public void reset()
	{
		GeneralUtils.assertMainThread();
		DebugLog.verbose(TAG, "reset");
		overlay.clearTileCache();
		setNeedsReset(false);
	}


	@UiThread
	public void show()
	{
		GeneralUtils.assertMainThread();
		boolean needsReset = isNeedsReset();
		boolean visible = isVisible();
		DebugLog.verbose(TAG, "show: visible=%b, needsReset=%b", visible, needsReset);
		if(!visible)
		{
			setVisible(true);
			// Set only when show() itself turns the overlay visible, and this class never clears
			// it again.
			shown = true;
		}

		if(needsReset)
			reset();
	}


	public void setCacheEmpty(boolean cacheEmpty)
	{
		this.cacheEmpty = cacheEmpty;
	}


	public boolean isNeedsReset()
	{
		return needsReset;
	}


	public static String tileKeyToString(TileKey key)
	{
		return String.format(Locale.US, "%d_%d_%d", key.getX(), key.getY(), key.getZoom());
	}


	@UiThread
	public void removeTile(TileKey k)
	{
		GeneralUtils.assertMainThread();
		// Taken before the removal, so a non-empty set triggers a reset even when the removed name
		// was not in it.
		boolean reset = !tiles.isEmpty();
		tiles.remove(tileKeyToString(k));
		if(tiles.isEmpty()) cacheEmpty = true;

		if(shown && reset)
			setNeedsReset(true);
	}


	public void addTile(TileKey k)
	{
		tiles.put(tileKeyToString(k), k);
		cacheEmpty = false;
	}


	public boolean isShown()
	{
		return shown;
	}
}
