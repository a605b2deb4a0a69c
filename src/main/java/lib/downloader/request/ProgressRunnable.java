/*
 * Carries one chunk's byte counts from the download thread. On the starting thread it defers to
 * DownloadRequest.onProgress, which drops the update after cancel.
 */
package lib.downloader.request;

/**
 * Tells progress on the starting thread.
 */
class ProgressRunnable implements Runnable {
    final DownloadRequest request;
    final long current;
    final long total;

    ProgressRunnable(DownloadRequest request, long current, long total) {
        this.request = request;
        this.current = current;
        this.total = total;
    }

    @Override
    public void run() {
        request.onProgress(current, total);
    }
}
