/*
 * Executor task queued by ApplySelectionRunnable. It starts loading the landscape for the
 * requested resolvedId unless the fragment already reports isLoaded().
 */
package yo.activity;

class PostLoadRunnable implements Runnable {
    final ApplySelectionRunnable task;

    PostLoadRunnable(ApplySelectionRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        MainFragment activity = task.activity;
        if (activity.isLoaded()) {
            return;
        }
        activity.backStackController.startLandscapeLoad(task.resolvedId);
    }
}
