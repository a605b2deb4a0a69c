/*
 * Rebuilds the view's editor cache, tells the UI callback the mask changed if one is set, then
 * redraws.
 */
package yo.lib.valdero.core;

class PostMaskUpdateTask implements Runnable {
    final DrawingView view;

    PostMaskUpdateTask(DrawingView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.buildEditorCache();
        if (view.uiCallback != null) {
            view.uiCallback.onMaskUpdated();
        }

        view.invalidate();
    }
}
