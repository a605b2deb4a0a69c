/*
 * Holds the shared geometry for cropping: the view size, the bitmap size, a fixed crop frame inset
 * from the view edges, and the matrix that maps bitmap pixels into the view. setViewSize
 * recomputes the frame. submitPositionMatrix stores the current view matrix and its inverse, and
 * checks whether the photo still covers the frame. ensureMinimumWidth and fitPhotoToFrame adjust a
 * pending gesture matrix so the photo fills the frame again. The crop, pivot and scale getters map
 * the frame back through the inverse matrix into bitmap coordinates and scale them up by the real
 * sample size. An animation listener sets the animating flag, which gates touch handling in the
 * view.
 */
package yo.lib.valdero.core.editor;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;

import yo.app.R;
import app.ui.widget.DensityUtil;
import app.valdero.util.EraserLog;
import app.valdero.util.RectFitUtils;
import app.display.Point2F;

import yo.lib.valdero.colorkill.ThumbnailRenderer;
import yo.lib.yogl.stage.landscape.LandscapeManifest;

public class LayersCoordinator {
    private final View view;
    /**
     * The side margin of the frame, 5 mm converted to pixels using the display metrics.
     */
    private final int inset;
    /**
     * startMatrix and currentMatrix are scratch space: mapPhotoRect overwrites whichever one it is
     * given as its temp argument.
     */
    private Matrix startMatrix = new Matrix();
    private Matrix currentMatrix = new Matrix();
    /**
     * Maps bitmap pixels to view pixels; setViewMatrix keeps inverseViewMatrix as its inverse.
     */
    private final Matrix viewMatrix = new Matrix();
    private final Matrix inverseViewMatrix = new Matrix();
    private final Rect frameRect = new Rect();
    private final RectF frameRectF = new RectF();
    private final Rect roundedRect = new Rect();
    private final RectF photoBounds = new RectF();
    private final RectF frameBounds = new RectF();
    private CoordinatorListener listener;
    private int bitmapWidth;
    private int bitmapHeight;
    private int viewWidth;
    private int viewHeight;
    private int rotation;
    private int realPhotoSampleSize = 1;
    private boolean positionOk;
    private boolean animating;
    private Point2F undisclosedSize;
    private LandscapeManifest.OrientationInfo orientationInfo;
    private int bottomInset;
    /**
     * A 10 mm allowance: the photo's top edge may sit at most this far above the frame's bottom
     * edge.
     */
    private final int tolerance;

    public LayersCoordinator(View view) {
        this.view = view;
        inset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 5, view.getContext().getResources().getDisplayMetrics());
        int baseContentMargin = view.getResources().getDimensionPixelSize(R.dimen.base_content_margin);
        // The bottom inset is 48 dp plus twice the base content margin, which leaves room below
        // the frame.
        bottomInset = DensityUtil.dpToPx(view.getContext(), 48) + baseContentMargin * 2;
        tolerance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 10, view.getContext().getResources().getDisplayMetrics());
        // View width and height are still zero here, so this frame has no real area until
        // setViewSize sets it again.
        setFrameRect(getInsetRect());
    }

    private void setViewMatrix(Matrix matrix) {
        viewMatrix.set(matrix);
        viewMatrix.invert(inverseViewMatrix);
    }

    /**
     * frameBounds here is the bitmap mapped by the committed view matrix, and photoBounds is the
     * bitmap mapped by the view matrix followed by the pending matrix. If the pending photo is
     * narrower and the committed width is not already at or below the frame width, the matrix is
     * scaled about the origin to the frame width. For example, with a frame of 600, a committed
     * width of 800 and a pending width of 500, the scale is 1.2, giving 600. It returns null when
     * no correction applies.
     */
    @Nullable
    public Matrix ensureMinimumWidth(@NonNull Matrix currentMatrix) {
        RectF photoBounds = this.photoBounds;
        RectF frameBounds = this.frameBounds;
        mapBoundsToView(viewMatrix, frameBounds);
        mapPhotoRect(viewMatrix, startMatrix, currentMatrix, photoBounds);
        boolean photoBoundsSmaller = photoBounds.width() < frameBounds.width();
        if (photoBoundsSmaller) {
            if (Math.round(frameBounds.width()) <= Math.round(frameRectF.width())) {
                return null;
            }
            if (photoBounds.width() < frameRectF.width()) {
                // scale the photo up to the frame width
                float scale = frameRectF.width() / photoBounds.width();
                currentMatrix.postScale(scale, scale);
                mapPhotoRect(viewMatrix, startMatrix, currentMatrix, photoBounds);
            }
        }
        return currentMatrix;
    }

    public int getMargin() {
        return inset;
    }

    /**
     * The view matrix and its inverse are stored whether or not the position passes, and a log
     * line is written only when the result changes.
     */
    public boolean submitPositionMatrix(Matrix matrix) {
        setViewMatrix(matrix);
        boolean positionMatrixOk = isPositionOk(matrix);
        if (positionOk != positionMatrixOk)
            EraserLog.logInfo("LayersCoordinator", "submitPositionMatrix: positionMatrixOk=%b", positionMatrixOk);
        positionOk = positionMatrixOk;
        return positionMatrixOk;
    }

    /**
     * For example, a base scale of 2 with a sample size of 4 gives 8; a sample size of 1 or less
     * leaves the scale unchanged.
     */
    public float getPhotoScale() {
        float scale = computeBaseScale();
        EraserLog.logInfo("LayersCoordinator", "getPhotoScale: scale=%f, myRealPhotoSampleSize=%d", scale, realPhotoSampleSize);

        // The result is multiplied by the sample size so the scale refers to the full-size photo, not
        // the downsampled bitmap.
        return realPhotoSampleSize > 1 ? scale * realPhotoSampleSize : scale;
    }

    /**
     * Returns bitmap pixels per view pixel along the bitmap's width. A 1000-pixel-wide bitmap
     * drawn 500 wide gives 2. At 90 or 270 degrees the width lies vertically, so the mapped height
     * is used.
     */
    public float computeBaseScale() {
        RectF rect = new RectF(0.0f, 0.0f, bitmapWidth, bitmapHeight);
        viewMatrix.mapRect(rect);
        float scale;
        if (rotation / 90 % 2 != 0) {
            scale = bitmapWidth / rect.height();
        } else {
            scale = bitmapWidth / rect.width();
        }
        return scale;
    }

    /**
     * The bottom edge uses bottomInset rather than the side margin, so the frame sits higher than
     * the bottom of the view.
     */
    public Rect getInsetRect() {
        return new Rect(inset, inset, viewWidth - inset, viewHeight - bottomInset);
    }

    /**
     * With orientation info, the scale starts at undisclosedSize.x divided by the sample-adjusted
     * undisclosed width, then is raised if the photo would be narrower than undisclosedSize.x. For
     * example, 2000 / 2 = 1000 against 500 gives 0.5; an 800-wide photo would then be 400 wide, so
     * the scale becomes 500 / 800 = 0.625.
     */
    public Matrix getStartPhotoMatrix() {
        Matrix matrix = new Matrix();
        if (orientationInfo != null) {
            float unDisclosedPhotoWidth = orientationInfo.getUndisclosedSize().x / realPhotoSampleSize;
            float unDisclosedPhotoHeight = orientationInfo.getUndisclosedSize().y / realPhotoSampleSize;
            float scale = undisclosedSize.x / unDisclosedPhotoWidth;
            float photoWidth = (rotation / 90 % 2 != 0) ? bitmapHeight : bitmapWidth;
            if (photoWidth * scale < undisclosedSize.x) {
                scale = undisclosedSize.x / photoWidth;
            }
            matrix.postScale(scale, scale);
            float pivotX = orientationInfo.getPivot().x / realPhotoSampleSize;
            float pivotY = orientationInfo.getPivot().y / realPhotoSampleSize;
            EraserLog.logInfo("LayersCoordinator", "getStartPhotoMatrix: pivotX=%f, pivotY=%f, unDisclosedPhotoWidth=%f, unDisclosedPhotoHeight=%f", pivotX, pivotY, unDisclosedPhotoWidth, unDisclosedPhotoHeight);
            ThumbnailRenderer.applyRotation(matrix, rotation, bitmapWidth * scale, bitmapHeight * scale);
            // The translation puts the scaled pivot at the horizontal centre of the view and at
            // the frame's bottom line, viewHeight minus bottomInset.
            float dx = viewWidth / 2.0f - pivotX * scale;
            float dy = viewHeight - pivotY * scale - bottomInset;
            matrix.postTranslate(dx, dy);
        } else {
            // Without orientation info, the rotated bitmap is fitted into the inset frame
            // rectangle.
            Rect fitRect = new Rect(inset, inset, viewWidth - inset, viewHeight - bottomInset);
            RectFitUtils.setFitRotatedMatrix(bitmapWidth, bitmapHeight, fitRect, rotation, matrix);
        }
        return matrix;
    }

    /**
     * Returns the photo's on-screen bounds under the committed matrix, adjusted by keepRectWithin
     * against the frame; the shared photoBounds and frameBounds fields are overwritten.
     */
    @NonNull
    public RectF getPhotoBounds() {
        RectF out = new RectF();
        photoBounds.set(0, 0, bitmapWidth, bitmapHeight);
        viewMatrix.mapRect(photoBounds);
        frameBounds.set(frameRect);
        out.set(photoBounds);
        RectFitUtils.keepRectWithin(out, frameBounds);
        return out;
    }

    public Point2F getViewSize() {
        return new Point2F(viewWidth, viewHeight);
    }


    public void invalidateView() {
        view.invalidate();
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setFrameRect(Rect frameRect) {
        EraserLog.logDebug("LayersCoordinator", "setFrameRect: rect=%s", frameRect);
        this.frameRect.set(frameRect);
        frameRectF.set(frameRect);
    }

    /**
     * Checks the photo under the given matrix against four rules, using rounded pixels: its bottom
     * must reach the frame bottom, its top must be no lower than the frame bottom minus the
     * tolerance, it must overlap the frame, and it must span the frame's full width.
     */
    public boolean isPositionOk(@NonNull Matrix matrix) {
        photoBounds.set(0, 0, bitmapWidth, bitmapHeight);
        matrix.mapRect(photoBounds);
        photoBounds.round(roundedRect);
        if (roundedRect.bottom < frameRect.bottom) {
            return false;
        }
        if (roundedRect.top > frameRect.bottom - tolerance) {
            return false;
        }
        // intersect clips roundedRect to the overlap in place. The left and right test below still
        // holds, because the clipped left stays at or before frame.left only if the photo's own
        // left does.
        if (!roundedRect.intersect(frameRect.left, frameRect.top, frameRect.right, frameRect.bottom)) {
            return false;
        }
        if (roundedRect.left <= frameRect.left && roundedRect.right >= frameRect.right) {
            return true;
        }
        return false;
    }

    /**
     * For rotation 0, the pivot is the bottom centre of the frame in bitmap coordinates, with
     * rounding. Other rotations re-express that point in the unrotated photo. For example, at 180
     * degrees, with a 1000 × 800 bitmap and a frame at left 100, width 400 and top 200, the pivot
     * is x = 1000 − 300 = 700 and y = 800 − 200 = 600.
     */
    public PointF getPhotoPivot() {
        RectF cropFrame = getFrameBounds();
        PointF pivot = new PointF(Math.round(cropFrame.left) + Math.round(cropFrame.width() / 2), Math.round(cropFrame.bottom));
        if (rotation == 90) {
            pivot.x = bitmapHeight - (cropFrame.top + cropFrame.height() / 2);
            pivot.y = cropFrame.right;
        } else if (rotation == 270) {
            pivot.x = cropFrame.top + cropFrame.height() / 2;
            pivot.y = (bitmapWidth) - cropFrame.left;
        } else if (rotation == 180) {
            pivot.x = bitmapWidth - (cropFrame.left + cropFrame.width() / 2);
            pivot.y = bitmapHeight - cropFrame.top;
        }
        // Scales the pivot from the downsampled bitmap up to full-photo pixels.
        if (realPhotoSampleSize > 1) {
            pivot.x = pivot.x * ((float) realPhotoSampleSize);
            pivot.y = pivot.y * ((float) realPhotoSampleSize);
        }
        EraserLog.logInfo("LayersCoordinator", "getPhotoPivot: point=%s, myRealPhotoSampleSize=%d", pivot, realPhotoSampleSize);
        return pivot;
    }

    public int getBottomInset() {
        return bottomInset;
    }

    /**
     * Works on a pending matrix, using the currentMatrix field as scratch. It first moves the
     * photo down so its bottom meets the frame bottom; for example, a photo bottom at 900 against
     * a frame bottom at 1000 moves it by 100. It then moves the photo up if its top is below the
     * frame bottom minus the tolerance. Finally it closes a horizontal gap, and the same matrix is
     * returned after being changed in place.
     */
    @Nullable
    public Matrix fitPhotoToFrame(@NonNull Matrix currentMatrix) {
        RectF photoBounds = this.photoBounds;
        RectF frameBounds = this.frameBounds;
        mapPhotoRect(viewMatrix, this.currentMatrix, currentMatrix, photoBounds);
        mapBoundsToView(viewMatrix, frameBounds);
        if (photoBounds.bottom < frameRectF.bottom) {
            float dy = frameRectF.bottom - photoBounds.bottom;
            currentMatrix.postTranslate(0, dy);
            mapPhotoRect(viewMatrix, this.currentMatrix, currentMatrix, photoBounds);
        }
        float padding = frameRectF.bottom - tolerance;
        if (photoBounds.top > padding) {
            float dy = photoBounds.top - padding;
            currentMatrix.postTranslate(0, -dy);
            mapPhotoRect(viewMatrix, this.currentMatrix, currentMatrix, photoBounds);
        }
        // When there are gaps on both sides, only the left gap is closed.
        boolean hasGapLeft = !(photoBounds.left <= frameRectF.left);
        boolean hasGapRight = !(photoBounds.right >= frameRectF.right);
        if (hasGapLeft || hasGapRight) {
            if (hasGapLeft) {
                float dx = frameRectF.left - photoBounds.left;
                currentMatrix.postTranslate(dx, 0);
                mapPhotoRect(viewMatrix, this.currentMatrix, currentMatrix, photoBounds);
            } else if (hasGapRight) {
                float dx = frameRectF.right - photoBounds.right;
                currentMatrix.postTranslate(dx, 0);
                mapPhotoRect(viewMatrix, this.currentMatrix, currentMatrix, photoBounds);
            } else {
                return null;
            }
            mapPhotoRect(viewMatrix, this.currentMatrix, currentMatrix, photoBounds);
        }
        return currentMatrix;
    }

    /**
     * Relies on the inverse cached by setViewMatrix, so it reflects the last submitted matrix.
     */
    public RectF getFrameBounds() {
        RectF out = new RectF();
        out.set(frameRect);
        inverseViewMatrix.mapRect(out);
        return out;
    }

    public void setViewSize(int width, int height) {
        EraserLog.logInfo("LayersCoordinator", "setViewSize: width=%d, height=%d", width, height);
        viewWidth = width;
        viewHeight = height;
        setFrameRect(getInsetRect());
    }

    /**
     * Same mapping as getFrameBounds, but it inverts viewMatrix afresh and rounds the result to
     * whole pixels.
     */
    public Rect getCropRect() {
        Matrix inverse = new Matrix();
        viewMatrix.invert(inverse);
        RectF temp = new RectF(frameRect);
        inverse.mapRect(temp);
        Rect out = new Rect();
        temp.round(out);
        return out;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * The result is the photo under viewMatrix followed by photoMatrix. temp is reset and
     * overwritten.
     */
    private void mapPhotoRect(Matrix viewMatrix, Matrix temp, Matrix photoMatrix, RectF photoBounds) {
        photoBounds.set(0, 0, bitmapWidth, bitmapHeight);
        temp.reset();
        temp.set(viewMatrix);
        temp.postConcat(photoMatrix);
        temp.mapRect(photoBounds);
    }

    /**
     * Maps the bitmap rectangle with the viewMatrix field, not the frame rectangle.
     */
    private void mapBoundsToView(Matrix viewMatrix, RectF frameBounds) {
        frameBounds.set(0, 0, bitmapWidth, bitmapHeight);
        this.viewMatrix.mapRect(frameBounds);
    }

    public void setBitmapSize(int width, int height) {
        EraserLog.logInfo("LayersCoordinator", "setBitmapSize: width=%d, height=%d", width, height);
        bitmapWidth = width;
        bitmapHeight = height;
    }

    public void setUndisclosedSize(Point2F frameSize) {
        this.undisclosedSize = frameSize;
    }

    /**
     * The animating flag is set on start and cleared on end by the listener, and while it is set
     * CropImageView ignores touches.
     */
    public void runAnimation(Animation animation) {
        animation.setAnimationListener(new AnimationStateListener());
        view.startAnimation(animation);
    }

    public void setListener(CoordinatorListener listener) {
        this.listener = listener;
    }

    public void setRealPhotoSampleSize(int realPhotoSampleSize) {
        EraserLog.logInfo("LayersCoordinator", "setRealPhotoSampleSize: realPhotoSampleSize=%d", realPhotoSampleSize);
        this.realPhotoSampleSize = realPhotoSampleSize;
    }

    /**
     * Converts a frame length into full-photo pixels, using the same multiplication as
     * getPhotoScale.
     */
    public float scaleToScreen(float v) {
        return v * computeBaseScale() * realPhotoSampleSize;
    }

    public void setOrientationInfo(LandscapeManifest.OrientationInfo orientationInfo) {
        this.orientationInfo = orientationInfo;
    }

    interface CoordinatorListener {
    }

    private class AnimationStateListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            animating = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animating = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
