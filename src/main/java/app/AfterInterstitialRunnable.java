/*
 * Runs one step: tells the controller it holds to fade out its main wait screen, on whichever
 * thread runs it.
 */
package app;

/**
 * After the post-splash ad closes, the wait screen fades out.
 */
class AfterInterstitialRunnable implements Runnable {
    AfterInterstitialRunnable(MainAppController owner) {
        this.owner = owner;
    }

    final MainAppController owner;

    @Override
    public void run() {
        owner.fadeOutMainWaitScreen();
    }
}
