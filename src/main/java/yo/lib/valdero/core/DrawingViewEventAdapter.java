/*
 * Relays PathController stroke events to DrawingView: a stroke start reports a mask change, and a
 * stroke end finishes path drawing.
 */
package yo.lib.valdero.core;

class DrawingViewEventAdapter implements PathController.PathListener {
    final DrawingView view;

    DrawingViewEventAdapter(DrawingView view) {
        this.view = view;
    }

    @Override
    public void onStrokeStart() {
        view.onMaskChanged();
    }

    @Override
    public void onStrokeEnd() {
        view.onPathDrawingFinished();
    }
}
