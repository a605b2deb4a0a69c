/*
 * Starts the wait screen fade-out through the stage holder and passes along the controller's
 * finish callback; it is skipped while disposing.
 */
package app;

/**
 * On the GL thread: fades the start-up wait screen out; its end reports the stage ready.
 */
class FadeOutTask implements Runnable {
    FadeOutTask(MainAppController owner) {
        this.owner = owner;
    }

    final MainAppController owner;

    @Override
    public void run() {
        if (owner.disposing) return;
        owner.getStageHolder().waitScreen.fadeOut(owner.waitScreenFinishCallback);
    }
}
