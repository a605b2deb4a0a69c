/*
 * Draws a photo scaled to fit the view. Once a horizon level is set, it also draws a
 * multiply-shaded band from the horizon down, plus a draggable bubble on the line. The level is
 * stored as a y value in photo pixels. photoMatrix maps it to view y for drawing, and
 * inverseMatrix maps a touch y back into photo space. reconfigure rebuilds both matrices whenever
 * the photo or the view size changes, and listeners hear about level changes and resizes.
 */
package yo.lib.valdero.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.valdero.ColorIds;
import app.valdero.DimenIds;
import app2.DrawableIds;
import app.valdero.util.EraserLog;
import app.valdero.util.RectFitUtils;

public class PreviewPhotoView extends View {
    /**
     * Photo bounds after mapping into view coordinates; its top is the highest point the line can
     * be dragged to.
     */
    private RectF photoRect;
    private Bitmap photo;
    private Paint photoPaint;
    private Paint shadePaint;
    private Drawable thumbDrawable;
    /**
     * Stored in photo pixel rows, not view pixels.
     */
    private float horizonLevel = -1;
    /**
     * Reused buffer for mapPoints, so drawing and touches do not allocate.
     */
    private float[] point = new float[2];
    private float thumbOffset = 0;
    private Matrix inverseMatrix;
    /**
     * Becomes true the first time a drag changes the level and is never reset.
     */
    private boolean horizonTouched;
    private Matrix photoMatrix;
    /**
     * Smallest view y allowed for the line. Half the bubble height is added, so with a 24 px
     * dimension and a 48 px bubble the line stops at 48 and the bubble's top stays at 24.
     */
    private int horizonThreshold;

    public PreviewPhotoView(Context context) {
        super(context);
        initPaints();
    }

    public PreviewPhotoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public PreviewPhotoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        shadePaint = new Paint();
        shadePaint.setStyle(Paint.Style.FILL);
        shadePaint.setColor(getContext().getResources().getColor(ColorIds.sky_eraser_horizon_fill));
        // MULTIPLY darkens the photo beneath by the fill color instead of painting over it.
        shadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

        photoPaint = new Paint();
        photoPaint.setAntiAlias(true);

        thumbDrawable = ResourcesCompat.getDrawable(getResources(), DrawableIds.horizon_bubble, getContext().getTheme());
        horizonThreshold = getContext().getResources().getDimensionPixelSize(DimenIds.preview_horizon_level_threshold) + thumbDrawable.getIntrinsicHeight() / 2;
    }

    /**
     * Called from both setPhoto and onSizeChanged, so whichever happens last builds the matrices.
     * Without a photo, nothing is built.
     */
    private void reconfigure() {
        EraserLog.logInfo("PreviewPhotoView", "reconfigure");
        if (photo == null) {
            EraserLog.logInfo("PreviewPhotoView", "reconfigure: photo NOT set yet");
            return;
        }

        photoMatrix = new Matrix();
        RectFitUtils.setFitMatrix(photo.getWidth(), photo.getHeight(),
                new Rect(0, 0, getWidth(), getHeight()), photoMatrix);
        photoRect = new RectF(0, 0, photo.getWidth(), photo.getHeight());
        photoMatrix.mapRect(photoRect);

        inverseMatrix = new Matrix();
        photoMatrix.invert(inverseMatrix);
    }

    /**
     * Returns the lower of the photo top and the threshold on screen, i.e. the larger y. Example:
     * photo top 120 and threshold 48 give 120.
     */
    private float getMaxHorizonPosition() {
        int threshold = horizonThreshold;
        if (photoRect.top > threshold) {
            return photoRect.top;
        }
        return threshold;
    }

    /**
     * Maps the photo's center column at the given row; only the resulting y is used. Returns 0
     * when no photo is set.
     */
    public float mapHorizonToView(float horizon) {
        if (photo == null) {
            return 0;
        }

        point[0] = photo.getWidth() / 2;
        point[1] = horizon;
        photoMatrix.mapPoints(point);

        return point[1];
    }

    /**
     * Only drops the reference; there is no redraw, so the next onDraw simply skips the photo.
     */
    public void clearPhoto() {
        this.photo = null;
    }

    public float getHorizonLevel() {
        return horizonLevel;
    }

    /**
     * reconfigure replaces this object with a new Matrix, so a reference held by a caller goes
     * stale after a resize or a new photo.
     */
    public Matrix getPhotoMatrix() {
        return photoMatrix;
    }

    public RectF getPhotoRect() {
        return photoRect;
    }

    public float getThumbVerticalPosition() {
        return mapHorizonToView(horizonLevel);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        if (photo == null) {
            return;
        }

        // save and restore limit the matrix to the photo, so the band and bubble below are drawn
        // in view coordinates.
        canvas.save();
        canvas.concat(photoMatrix);
        canvas.drawBitmap(photo, 0, 0, photoPaint);
        canvas.restore();

        // -1 means no horizon level is set, nothing more to draw
        if (horizonLevel != -1) {
            int y = (int) getThumbVerticalPosition();
            canvas.drawRect(0, y, getWidth(), getHeight(), shadePaint);

            int height = thumbDrawable.getIntrinsicHeight();
            int width = thumbDrawable.getIntrinsicWidth();
            // Centers the bubble horizontally and on the line. Example: view width 1080, 64x64
            // bubble, y 500 give bounds 508,468,572,532.
            thumbDrawable.setBounds((getWidth() - width) / 2, y - height / 2,
                    (getWidth() + width) / 2, y + height / 2);
            thumbDrawable.draw(canvas);
        }
    }

    private HorizonLevelListener horizonListener;

    /**
     * Rebuilds the matrices, then reports the current level even if it is unchanged, so listeners
     * can re-map it to the new view size. The resize listener is told after that.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        EraserLog.logInfo("PreviewPhotoView", "onSizeChanged: w=%d, h=%d", w, h);
        reconfigure();

        if (horizonListener != null) {
            horizonListener.onHorizonLevelChanged(horizonLevel);
        }
        if (resizeListener != null) {
            resizeListener.onResize();
        }

        invalidate();
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Until a level is set, touches are not consumed and pass to the parent.
        if (horizonLevel == -1) {
            return false;
        }

        // The y value is clamped in order: at or above the highest allowed position goes there,
        // then negative goes to 0, past the bottom goes to the view height, and finally it never
        // goes above the photo top. With height 1000, photo top 120 and threshold 48: touch 30 →
        // 120, touch 1100 → 1000.
        if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
            float y = event.getY();
            float threshold = getMaxHorizonPosition();
            if (threshold != -1 && event.getY() <= threshold) {
                y = threshold;
            }
            else if (event.getY() < 0) {
                y = 0;
            } else if (event.getY() >= getHeight()) {
                y = getHeight();
            }

            if (y < photoRect.top) {
                y = photoRect.top;
            }

            point[0] = getWidth() / 2.0f;
            point[1] = y;
            // The clamped view y is mapped back to a photo row; x is set to the center only to
            // complete the point.
            inverseMatrix.mapPoints(point);

            float originalHorizonLevel = point[1];
            boolean changed = originalHorizonLevel != horizonLevel;
            if (changed && !horizonTouched) {
                horizonTouched = true;
            }
            setHorizonLevel(originalHorizonLevel);
            invalidate();

            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            EraserLog.logInfo("PreviewPhotoView", "onTouchEvent: myHorizonLevel=%f", horizonLevel);

            return true;
        }
        return false;
    }

    public void setColorFilter(LightingColorFilter filter) {
        // Only the photo paint is filtered; the band and bubble keep their colors.
        photoPaint.setColorFilter(filter);
        invalidate();
    }

    public void setHorizonLevel(float level) {
        // Listeners are called only when the float actually changes, but the view redraws either
        // way. Setting -1 hides the band and stops touch handling.
        boolean changed = level != horizonLevel;
        horizonLevel = level;
        if (changed && horizonListener != null) {
            horizonListener.onHorizonLevelChanged(horizonLevel);
        }
        invalidate();
    }

    public void setHorizonLevelListener(HorizonLevelListener listener) {
        horizonListener = listener;
    }

    public void setMaxHorizonThreshold(int threshold) {
        // Overrides the dimension-based default and again adds half the bubble height.
        horizonThreshold = threshold + thumbDrawable.getIntrinsicHeight() / 2;
        invalidate();
    }

    public void setPhoto(Bitmap photo) {
        // The photo must be non-null; the log call dereferences it.
        EraserLog.logInfo("PreviewPhotoView", "setPhoto: w=%d, h=%d", photo.getWidth(), photo.getHeight());
        this.photo = photo;
        reconfigure();
        invalidate();
    }

    public void setResizeListener(ResizeListener resizeListener) {
        this.resizeListener = resizeListener;
    }

    public boolean isHorizonTouched() {
        return horizonTouched;
    }

    private ResizeListener resizeListener;

    public interface ResizeListener {
        void onResize();
    }

    public interface HorizonLevelListener {
        void onHorizonLevelChanged(float level);
    }
}
