/*
 * Runnable that calls initLocationListeners on the MainFragment when it runs.
 */
package yo.activity;

class RefreshRunnable implements Runnable {
        final MainFragment fragment;

        RefreshRunnable(MainFragment fragment) {
            this.fragment = fragment;
        }

        public void run() {
            this.fragment.initLocationListeners();
        }
    }
