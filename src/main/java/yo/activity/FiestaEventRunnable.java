/*
 * Triggers the landscape's "fiesta" special event; unlike the amelie and football runnables, it
 * has no GL-busy check.
 */
package yo.activity;

class FiestaEventRunnable implements Runnable {
    final SurpriseItemClickListener owner;

    FiestaEventRunnable(SurpriseItemClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.hostModel.getStageHolder().debugView.yoStage.getLandscape().specialEvent("fiesta");
    }
}
