/*
 * Turns stage playback back on when run.
 */
package app;

/**
 * On the GL thread: the last native screen closed, so the stage plays again.
 */
class NativeUiClosedTask implements Runnable {
    NativeUiClosedTask(MainAppController owner) {
        this.owner = owner;
    }

    final MainAppController owner;

    @Override
    public void run() {
        // Playback stays paused while another native screen is still open, and nothing happens
        // before a stage controller exists.
        if (owner.disposing || owner.stageController == null || owner.isNativeUiOpen()) return;
        owner.stageController.getStage().setPlay(true);
    }
}
