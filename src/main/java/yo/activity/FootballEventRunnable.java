/*
 * Starts the football special event by installing a PreloadTask on the landscape manager. It skips
 * when the GL thread is busy or a task is already set, so repeated taps never replace an existing
 * task.
 */
package yo.activity;

import app.landscape.TaskHolder;
import app.script.special.football.PreloadTask;

class FootballEventRunnable implements Runnable {
    final SurpriseItemClickListener owner;

    FootballEventRunnable(SurpriseItemClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (this.owner.host.glThread.isBusy()) {
            return;
        }
        TaskHolder host = this.owner.hostModel.getLandscapeManager();
        if (host.getTask() == null) {
            host.setTask(new PreloadTask(this.owner.hostModel));
        }
    }
}
