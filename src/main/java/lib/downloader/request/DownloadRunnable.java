/*
 * Runnable that start gives to the download thread. It only forwards the listener to
 * DownloadRequest.run, where all the work and reporting happen.
 */
package lib.downloader.request;

import lib.downloader.listener.OnDownloadListener;

/**
 * Body of the download thread.
 */
class DownloadRunnable implements Runnable {
    final DownloadRequest request;
    final OnDownloadListener listener;

    DownloadRunnable(DownloadRequest request, OnDownloadListener listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void run() {
        request.run(listener);
    }
}
