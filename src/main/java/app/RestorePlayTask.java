/*
 * Reapplies the play state saved by PlaybackStateTask to the debug view's stage once the dialog
 * closes.
 */
package app;

class RestorePlayTask implements Runnable {
    RestorePlayTask(DismissListener owner) {
        this.owner = owner;
    }

    final DismissListener owner;

    @Override
    public void run() {
        owner.owner.host.getStageHolder().debugView.yoStage.setPlay(owner.owner.playing);
    }
}
