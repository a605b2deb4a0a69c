/*
 * Callback pair through which a started DownloadRequest reports its single final outcome.
 */
package lib.downloader.listener;

import lib.downloader.error.DownloadError;

/**
 * Told, on the thread that started the request, how a download ended.
 */
public interface OnDownloadListener {
    void onDownloadComplete();

    void onDownloadError(DownloadError error);
}
