/*
 * Undoes the view's last undo record when run.
 */
package yo.lib.valdero.core;

class RefreshTask implements Runnable {
    final DrawingView view;

    RefreshTask(DrawingView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.undoLastRecord();
    }
}
