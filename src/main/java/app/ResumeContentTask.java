/*
 * Follow-up of StopContentTask: while not disposing and with the native UI open, pauses the screen
 * and flags the stage as paused.
 */
package app;

class ResumeContentTask implements Runnable {
    ResumeContentTask(StopContentTask owner) {
        this.owner = owner;
    }

    final StopContentTask owner;

    @Override
    public void run() {
        if (!owner.owner.disposing && owner.owner.isNativeUiOpen()) {
            owner.owner.getStageHolder().screen.onPause();
            owner.owner.getStageHolder().getStage().paused = true;
        }
    }

}
