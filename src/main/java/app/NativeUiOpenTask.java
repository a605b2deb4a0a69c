/*
 * Pauses stage playback when run.
 */
package app;

/**
 * On the GL thread: a native screen covers the stage, so it stops playing.
 */
class NativeUiOpenTask implements Runnable {
    NativeUiOpenTask(MainAppController owner) {
        this.owner = owner;
    }

    final MainAppController owner;

    @Override
    public void run() {
        // With no stage controller yet there is nothing to pause; disposing also skips the call.
        if (owner.disposing || owner.stageController == null) return;
        owner.stageController.getStage().setPlay(false);
    }
}
