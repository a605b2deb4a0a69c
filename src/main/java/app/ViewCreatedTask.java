/*
 * Holds the created view until run, then starts the controller's preload with it, unless the
 * controller is disposing.
 */
package app;

import android.view.ViewGroup;

/**
 * On the main thread after the view exists: the preload starts.
 */
class ViewCreatedTask implements Runnable {
    ViewCreatedTask(MainAppController owner, ViewGroup view) {
        this.owner = owner;
        this.view = view;
    }

    final MainAppController owner;
    final ViewGroup view;

    @Override
    public void run() {
        if (owner.disposing) return;
        owner.startPreload(view);
    }
}
