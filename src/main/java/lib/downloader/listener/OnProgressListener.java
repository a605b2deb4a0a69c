/*
 * Progress callback that DownloadRequest calls after every chunk it writes.
 */
package lib.downloader.listener;

/**
 * Bytes written so far and the total, -1 when the server gives no length.
 */
public interface OnProgressListener {
    void onProgress(long current, long total);
}
