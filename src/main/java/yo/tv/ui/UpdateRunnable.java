package yo.tv.ui;

/**
 * handles update event, updates button to show new locality name
 */
class UpdateRunnable implements Runnable {
        final UpdateEventListener listener;

        UpdateRunnable(UpdateEventListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            // Runs on the button's thread controller, where label text and layout may be changed.
            listener.button.update();
        }

    }
