/*
 * A runnable whose only work is calling the controller's runStartupChecks.
 */
package app;

/**
 * On the main thread after the start: the start-up checks run and the screen opens.
 */
class ResumeInitTask implements Runnable {
    ResumeInitTask(MainAppController owner) {
        this.owner = owner;
    }

    final MainAppController owner;

    @Override
    public void run() {
        owner.runStartupChecks();
    }
}
