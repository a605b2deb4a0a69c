/*
 * Runs on the GL thread and triggers the landscape's "amelie" special event; when the GL thread
 * reports busy, the tap is dropped.
 */
package yo.activity;

class AmelieEventRunnable implements Runnable {
    final SurpriseItemClickListener owner;

    AmelieEventRunnable(SurpriseItemClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (this.owner.host.glThread.isBusy()) {
            return;
        }
        owner.hostModel.getStageHolder().debugView.yoStage.getLandscape().specialEvent("amelie");
    }
}
