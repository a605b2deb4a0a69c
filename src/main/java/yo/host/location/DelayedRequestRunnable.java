/*
 * Runs a LocationRequestTask's requestLocation when posted to a Handler.
 */
package yo.host.location;

class DelayedRequestRunnable implements Runnable {
    final LocationRequestTask task;

    DelayedRequestRunnable(LocationRequestTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.requestLocation();
    }
}
