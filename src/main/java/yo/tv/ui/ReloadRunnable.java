/*
 * Deferred task that asks the screen controller's app to reload the weather.
 */
package yo.tv.ui;

class ReloadRunnable implements Runnable {
        final ReloadListener listener;

        ReloadRunnable(ReloadListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            listener.controller.getApp().reloadWeather();
        }

    }
