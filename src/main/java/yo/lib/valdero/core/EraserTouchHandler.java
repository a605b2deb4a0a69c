/*
 * Drives a MagnifyGlassDrawable that follows the finger while the drawing view is in one of its
 * two erasing states. On ACTION_DOWN it sets up the one drawable made by initEraser from the
 * view's padding, rotation, inverted draw matrix, draw cache and photo scale. ACTION_MOVE then
 * moves its focus, and ACTION_UP drops it, so draw paints nothing between strokes.
 */
package yo.lib.valdero.core;

import android.graphics.Canvas;
import android.view.MotionEvent;

import l.b.b.magnifier.MagnifyGlassDrawable;
import app.ui.widget.DensityUtil;

public class EraserTouchHandler {
    private final DrawingView view;
    private MagnifyGlassDrawable eraser;
    /**
     * Non-null only between an erasing ACTION_DOWN and the next ACTION_UP or finishStroke; draw
     * and ACTION_MOVE check it for null.
     */
    private MagnifyGlassDrawable activeEraser;
    private int strokeWidth;
    private float scale;
    private final float density;

    public EraserTouchHandler(DrawingView view) {
        this.view = view;
        density = view.getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Reuses the drawable from initEraser instead of building one, so initEraser must have run,
     * and release must not have, before an erasing touch-down. Returns null for non-erasing
     * states, which onTouch avoids by checking isErasing first.
     */
    private MagnifyGlassDrawable createEraser() {
        MagnifyGlassDrawable mg = null;
        switch (view.getState()) {
            case COLOR_ERASER:
            case COLOR_KILL_PIXEL:
                mg = eraser;
                mg.setCrosshairEnabled(true);
                mg.setOffset(view.getPaddingX(), view.getPaddingY());
                mg.setRotation(view.getPhotoRotation());
                mg.setMatrix(view.getInvertedDrawMatrix());
                mg.setSource(view.getDrawCache());
                // Magnification is the photo's current scale plus a fixed 3, e.g. a photo scale of
                // 1.5 gives 4.5.
                mg.setScale(view.getPhotoScale() + 3f);
                break;
        }
        return mg;
    }

    private boolean isErasing() {
        switch (view.getState()) {
            case COLOR_ERASER:
            case COLOR_KILL_PIXEL:
                return true;
        }

        return false;
    }

    public void onTouch(MotionEvent e, float x, float y) {
        // getAction is compared unmasked, so pointer-down and pointer-up events of extra fingers
        // match no case and are ignored.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isErasing()) {
                    activeEraser = createEraser();
                    // Density divided by the scale set earlier, truncated: density 3 and scale 2
                    // give 1.5, stored as 1; scale 4 gives 0.
                    activeEraser.setBorderWidth((int) (1f * density / scale));
                    activeEraser.setFocus(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (activeEraser != null) {
                    activeEraser.setFocus(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                finishStroke();
                break;
        }
    }

    public void release() {
        if (eraser != null) {
            eraser.releaseBuffer();
            eraser = null;
        }
    }

    public void initEraser() {
        eraser = new MagnifyGlassDrawable();
        eraser.setRotation(strokeWidth);
    }

    public void finishStroke() {
        activeEraser = null;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void draw(Canvas canvas) {
        if (activeEraser != null)
            activeEraser.draw(canvas);
    }
}
