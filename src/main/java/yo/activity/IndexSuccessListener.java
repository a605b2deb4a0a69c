/*
 * Success listener for the app index update; onSuccess is empty, so a successful update triggers
 * nothing.
 */
package yo.activity;

class IndexSuccessListener implements com.google.android.gms.tasks.OnSuccessListener<Void> {
        final AppIndexManager manager;

        IndexSuccessListener(AppIndexManager appIndexManager) {
            this.manager = appIndexManager;
        }

        public void onSuccess(Void aVoid) {
        }
    }
