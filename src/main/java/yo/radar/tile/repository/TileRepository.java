/*
 * Serves map tiles from a TileStore and, on a miss, fills the gap. It scales up the nearest ready
 * ancestor with a TileGenerator, or stores a blank placeholder, and asks a TileDownloader for the
 * real tile. Finished downloads return through onDownloadFinished, are stored and are pushed to
 * the TileSink listener. The store, generator, downloader, listener and the blank and error data
 * must all be set before tiles are requested. It also relays capabilities loading and remembers
 * the last result; close() stops that relay.
 */
package yo.radar.tile.repository;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import yo.radar.data.model.RenderedTile;
import yo.radar.overlay.TileKey;
import yo.radar.cache.TileRequest;
import yo.radar.util.AppConstants;
import yo.radar.util.DebugLog;

public class TileRepository
{
	private static final String TAG = AppConstants.TAG_PREFIX + "::TileRepository";
	private TileStore store;
	private TileDownloader downloader;
	private TileGenerator generator;

	boolean closed;

	private RenderedTile lastRendered;


	public interface TileListener
	{
		void onTileReady(RenderedTile result);
	}


	private int minZoom = 4;
	private int maxZoom = 9;
	private TileSink listener;
	private byte[] blankData;
	private byte[] errorData;
	private boolean debugEnabled = DebugLog.enabled;
	private boolean flaky = false;
	private boolean offline = false;

	private void requestDownload(final TileKey tileKey)
	{
		// Skips keys that are already in flight; the downloader's pending check ignores the layer.
		if(downloader.isPending(tileKey))
			return;

		logDebug("downloadTile: %s", tileKey);
		listener.onTileDownloadStarted(tileKey);


		downloader.download(tileKey);
	}


	/**
	 * Finds parent tile for a given tile. Parent tile is the tile with the nearest
	 * lower zoom already in the store, ready to generate given tile. If there is no
	 * smaller zoom loaded or tile key was null, function returns null.
	 *
	 * @param tileKey tile to find a parent for
	 * @return TileKey for parent tile
	 */
	private TileKey findParentTile(TileKey tileKey)
	{
		if(tileKey == null)
		{
			return null;
		}

		tileKey.getZoom();

		int i = tileKey.getZoom();

		// Checks each coarser level in turn; e.g. zoom 6 with minZoom 4 checks 5, 4 and 3 and
		// returns the first ready tile.
		while(i >= minZoom)
		{
			TileKey k = generator.ancestorKey(tileKey, --i);
			TileData tileData = store.get(k);
			if(tileData != null && tileData.state == 2) return k;
		}

		return null;
	}


	@NonNull
	public TileData getTile(TileKey key)
	{
		TileData tile = store.get(key);
		TileData result;
		TileKey parentKey;

		if(tile != null)
		{
			// While offline, even a cached tile is answered with an error tile of state 3, and
			// that tile is not stored.
			if(offline)
				result = new TileData(key, 3, this.errorData);
			else if(tile.key.getLayer() == key.getLayer())
			{
				result = tile;
				return result;
			}
			else
			{
				// A hit whose layer differs from the requested layer aborts with an Error.
				throw new Error("Found tile from other layer!!!");
			}
		}
		else
		{
			parentKey = findParentTile(key);
			boolean hasSmallerTile = parentKey != null;

			if(hasSmallerTile)
			{
				logDebug("getTile: generating tile from: %s", parentKey);
				tile = this.store.get(parentKey);
				result = this.generator.generate(key, tile);
				if(result == null)
					logWarning("getTile: problem creating zoomed tile %s for %s", key);
			} else
			{
				result = null;
			}

			// On both branches a download is requested, and if no preview was generated a blank
			// placeholder of state 1 is returned.
			if(key.getZoom() <= 6)
			{
				requestDownload(key);
				if(result == null)
					result = new TileData(key, 1, this.blankData);
			} else
			{
				requestDownload(key);
				if(result == null)
					result = new TileData(key, 1, this.blankData);
			}

			if(result == null)
			{
				logWarning(String.format("getTile: tile null: %s, hasSmallerTile=%b, isDownloading=%s", key, hasSmallerTile, true));
				result = new TileData(key, 3, this.errorData);
			}

			// Stored so later calls see the preview or placeholder; storeTile does not overwrite a
			// ready tile with it.
			storeTile(result);
		}

		return result;
	}


	public boolean isReady(TileKey key)
	{
		TileData tile = peekTile(key);
		return tile != null && tile.state == 2;
	}


	public void invalidate(TileKey key)
	{
		this.store.remove(key);
	}

	public TileData peekTile(TileKey key)
	{
		return store.get(key);
	}


	@NonNull
	public void requestTile(TileKey key, TileSink listener)
	{
		TileData tile = getTile(key);

		// Only an already ready tile reaches the given listener; the later download result goes to
		// the listener set by setListener.
		if(tile != null && tile.state == 2)
		{
			listener.onTileLoaded(tile);
		}
	}


	public void setStore(TileStore store)
	{
		this.store = store;
	}


	public void setDownloader(TileDownloader downloader)
	{
		// Detaches the old downloader so its completions no longer reach this repository.
		if(this.downloader != null)
			this.downloader.setListener(null);

		this.downloader = downloader;

		if(this.downloader != null)
			this.downloader.setListener(new DownloadListener()
			{
				@Override
				public void onDownloaded(TileRequest param)
				{
					onDownloadFinished(param);
				}
			});
	}


	private void onDownloadFinished(TileRequest param)
	{
		boolean success = param.isSuccess();
		byte[] data = param.getData();
		boolean valid = data != null && data.length > 0;
		// A reported success without bytes is treated as a failure, so the error image is stored
		// instead.
		if(success && !valid)
			success = false;

		logDebug("onDownloadFinished: %s", param);
		if(!success) data = errorData;

		// Test switch: when the current millisecond count is even, the result is forced to fail.
		if(flaky)
		{
			long v = System.currentTimeMillis();
			if(v % 2L == 0L)
			{
				data = errorData;
				success = false;
			}
		}

		// This constructor starts the tile at state 2; the branches below either confirm it or
		// downgrade it.
		TileData newTile = new TileData(param.getParams(), data);

		if(success)
		{
			newTile.timestamp = System.currentTimeMillis();
			newTile.state = 2;
		} else
		{
			newTile.state = 3;
		}

		storeTile(newTile);

		if(listener!=null)
		listener.onTileLoaded(newTile);
	}


	public void setBlankData(byte[] value)
	{
		blankData = value;
	}


	public RenderedTile getLastRendered()
	{
		return lastRendered;
	}


	private void logDebug(String s, Object... args)
	{
		if(!debugEnabled) return;
		DebugLog.verbose(TAG, s, args);
	}


	/**
	 * Synchronized so that reading the previous tile and putting the new one happen together for
	 * calls on this repository.
	 */
	private synchronized void storeTile(TileData tile)
	{
		TileData prev = store.get(tile.key);


		boolean keepPrev = prev != null && tile.state == 2 && prev.state == tile.state;

		// a ready tile is only replaced by another ready tile
		if(prev == null || keepPrev || prev.state != 2)
		{
			this.store.put(tile);
		}
	}


	public void setErrorData(byte[] value)
	{
		errorData = value;
	}


	public void setListener(TileSink listener)
	{
		this.listener = listener;
	}


	@UiThread
	public void loadCapabilities(final TileListener tileListener)
	{
		this.downloader.loadCapabilities(new TileCallback()
		{
			@Override
			public void onTileReady(RenderedTile result)
			{
				// After close(), capabilities results are dropped and lastRendered stays
				// unchanged.
				if(closed) return;
				setLastRendered(result);
				tileListener.onTileReady(result);
			}
		});

	}


	private void setLastRendered(RenderedTile lastRendered)
	{
		this.lastRendered = lastRendered;
	}


	public void close()
	{
		this.closed = true;
	}


	private void logWarning(String s, Object... args)
	{
		if(!debugEnabled) return;
		DebugLog.error(TAG, s, args);
	}


	public void setGenerator(TileGenerator generator)
	{
		this.generator = generator;
	}
}
