/*
 * Posted by DownloadRequest to report how a download ended: a null error means success, and any
 * other error goes to onDownloadError.
 */
package lib.downloader.request;

import lib.downloader.error.DownloadError;
import lib.downloader.listener.OnDownloadListener;

/**
 * Tells the outcome on the starting thread, unless the request was cancelled meanwhile.
 */
class OutcomeRunnable implements Runnable {
    final DownloadRequest request;
    final OnDownloadListener listener;
    final DownloadError error;

    OutcomeRunnable(DownloadRequest request, OnDownloadListener listener, DownloadError error) {
        this.request = request;
        this.listener = listener;
        this.error = error;
    }

    @Override
    public void run() {
        // The check runs here on the starting thread, so a cancel made after the download ended
        // but before this ran still suppresses the callback. A server-error response that nobody
        // will read is closed.
        if (request.isCancelled()) {
            if (error != null && error.getResponse() != null) {
                error.getResponse().close();
            }
            return;
        }
        if (error != null) {
            listener.onDownloadError(error);
        } else {
            listener.onDownloadComplete();
        }
    }
}
