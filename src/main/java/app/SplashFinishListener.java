/*
 * When the splash task finishes, asks the controller to start banner ads.
 */
package app;

import app.task.composite.Task2;
import app.task.composite.TaskEvent;

/**
 * The consent splash is done: banner ads may start.
 */
class SplashFinishListener implements Task2.TaskFinishListener {
    SplashFinishListener(MainAppController owner) {
        this.owner = owner;
    }

    final MainAppController owner;

    @Override
    public void onFinish(TaskEvent event) {
        // The slot is cleared before the disposing check, so it is released even during teardown.
        owner.splashTask = null;
        if (owner.disposing) return;
        owner.startBannerAds();
    }
}
