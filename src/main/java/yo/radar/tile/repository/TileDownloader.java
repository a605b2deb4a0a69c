package yo.radar.tile.repository;

import yo.radar.overlay.TileKey;

/**
 * Downloads tiles or capabilities.
 */
public interface TileDownloader
{
	/**
	 * Download tile
	 */
	void download(TileKey key);


	/**
	 * Load layer capability document
	 */
	void loadCapabilities(TileCallback callback);


	/**
	 * True if a pending download exists
	 */
	boolean isPending(TileKey key);


	/**
	 * Set event handler. Use null to stop alerts.
	 */
	void setListener(DownloadListener listener);
}
