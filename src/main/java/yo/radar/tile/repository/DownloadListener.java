/*
 * Callback interface that receives each finished tile request from a TileDownloader.
 */
package yo.radar.tile.repository;

import yo.radar.cache.TileRequest;

/**
 * Download event listener
 */
public interface DownloadListener
{
	void onDownloaded(TileRequest result);
}
