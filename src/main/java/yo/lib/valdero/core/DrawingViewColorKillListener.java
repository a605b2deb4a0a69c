/*
 * Connects ColorKillController events to DrawingView. On completion, which arrives through the
 * controller's uiHandler, it pushes an undo record for the current colorKillSession, rebuilds the
 * editor cache, redraws and notifies the UI callback. onMaskReady arrives on the controller's
 * worker thread, after the kill and before its compression runs.
 */
package yo.lib.valdero.core;

class DrawingViewColorKillListener implements ColorKillController.ColorKillListener {
    final DrawingView view;

    DrawingViewColorKillListener(DrawingView view) {
        this.view = view;
    }

    @Override
    public void onColorKillFinished() {
        DrawingView.UndoRecord record = new DrawingView.UndoRecord();
        record.type = 1;
        record.id = view.colorKillSession;
        view.undoStack.add(record);
        view.buildEditorCache();

        view.invalidate();
        if (view.uiCallback != null) {
            view.uiCallback.onUndoStackChanged();
        }

        if (view.uiCallback != null) {
            view.uiCallback.onColorKillFinished();
        }
    }

    @Override
    public void onColorKillStarted() {
        if (view.uiCallback != null) {
            view.uiCallback.onColorKillStarted();
        }
    }

    @Override
    public void onMaskReady() {
        view.compressLastRedBuffer();
    }
}
