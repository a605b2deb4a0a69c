/*
 * Applies each pinch step after the photo matrix, keeps invertedDrawMatrix as its inverse, and
 * redraws the view.
 */
package yo.lib.valdero.core;

import android.graphics.Matrix;

class DrawingViewScaleListener implements GestureController.ScaleListener {
    final DrawingView view;

    DrawingViewScaleListener(DrawingView view) {
        this.view = view;
    }

    @Override
    public void onScaleMatrix(Matrix concatMatrix) {
        view.photoMatrix.postConcat(concatMatrix);
        view.photoMatrix.invert(view.invertedDrawMatrix);
        view.invalidate();
    }
}
