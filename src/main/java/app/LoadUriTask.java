/*
 * Holds a uri until run, then passes it to the controller's landscape import unless the controller
 * is disposing.
 */
package app;

import android.net.Uri;

/**
 * On the main thread: imports the landscape at the uri.
 */
class LoadUriTask implements Runnable {
    LoadUriTask(MainAppController owner, Uri uri) {
        this.owner = owner;
        this.uri = uri;
    }

    final MainAppController owner;
    final Uri uri;

    @Override
    public void run() {
        if (owner.disposing) return;
        owner.importLandscape(uri);
    }
}
