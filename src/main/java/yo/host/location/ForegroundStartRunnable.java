/*
 * Retry body for the foreground downloader's AutoRepeater: starts a new task with manual set to
 * false.
 */
package yo.host.location;

class ForegroundStartRunnable implements Runnable {
    final ForegroundLocationInfoDownloader owner;

    ForegroundStartRunnable(ForegroundLocationInfoDownloader owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.startTask(false);
    }
}
