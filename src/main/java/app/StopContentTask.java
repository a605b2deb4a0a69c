/*
 * Unless disposing, puts the landscape manager to sleep and deactivates the location holder, then
 * posts ResumeContentTask to the main thread for the screen-side pause.
 */
package app;

import app.runtime.App;
import app.runtime.AppLog;

class StopContentTask implements Runnable {
    StopContentTask(MainAppController owner) {
        this.owner = owner;
    }

    final MainAppController owner;

    @Override
    public void run() {
        if (owner.disposing) return;
        AppLog.debug("App.stopContent(), before myController.requestSleep()");
        owner.landscapeManager.sleep();
        owner.locationHolder.setActive(false);
        ResumeContentTask task = new ResumeContentTask(this);
        App.getInstance().mainThreadController.post(task);
    }
}
