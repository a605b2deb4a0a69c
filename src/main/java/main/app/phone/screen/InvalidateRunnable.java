/*
 * Posted by OptionsChangeListener; when it runs, it invalidates that listener's screen controller.
 */
package main.app.phone.screen;

class InvalidateRunnable implements Runnable {
    final OptionsChangeListener listener;

    InvalidateRunnable(OptionsChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.controller.invalidate();
    }
}
