/*
 * Logs a failed app index update together with the exception message. It takes no other action, so
 * the view action started alongside the update keeps running.
 */
package yo.activity;

import android.support.annotation.NonNull;

import app.runtime.AppLog;

class IndexFailureListener implements com.google.android.gms.tasks.OnFailureListener {
        final AppIndexManager manager;

        IndexFailureListener(AppIndexManager appIndexManager) {
            this.manager = appIndexManager;
        }

        public void onFailure(@NonNull Exception exception) {
            AppLog.error("App Indexing API: Failed to add note to index. " + exception.getMessage());
        }
    }
