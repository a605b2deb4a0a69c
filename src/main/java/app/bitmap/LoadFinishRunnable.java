/*
 * Carries a Loader's outcome back to its task; result is read when run() executes on the thread
 * controller, not when the runnable is posted.
 */
package app.bitmap;

import app.runtime.LoaderError;

class LoadFinishRunnable implements Runnable {
    final BitmapLoadTask.Loader loader;
    final LoaderError error;

    LoadFinishRunnable(BitmapLoadTask.Loader loader, LoaderError error) {
        this.loader = loader;
        this.error = error;
    }

    @Override
    public void run() {
        loader.outer.onLoadFinished(loader.result, error);
    }
}
