/*
 * Deferred task that calls invalidate on the listener's screen controller when the posted task
 * runs.
 */
package yo.tv.ui;

class InvalidateRunnable implements Runnable {
        final InvalidateListener listener;

        InvalidateRunnable(InvalidateListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            listener.controller.invalidate();
        }

    }
