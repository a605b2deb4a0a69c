/*
 * Applies each pan step after the photo matrix, recomputes invertedDrawMatrix as its inverse, and
 * redraws.
 */
package yo.lib.valdero.core;

import android.graphics.Matrix;

class DrawingViewPanListener implements GestureController.PanListener {
    final DrawingView view;

    DrawingViewPanListener(DrawingView view) {
        this.view = view;
    }

    @Override
    public void onPanMatrix(Matrix matrix) {
        view.photoMatrix.postConcat(matrix);
        view.photoMatrix.invert(view.invertedDrawMatrix);
        view.invalidate();
    }
}
