/*
 * A custom view that shows a photo for cropping under a mask and HUD overlay, and reports the
 * chosen crop. setupPhoto builds the pieces: it gives the bitmap size to a shared
 * LayersCoordinator, creates a CropMaskDrawable and a PhotoLayer that both use that coordinator,
 * and computes a background rectangle. onDraw paints the background rectangle, then the photo
 * layer, then the mask. Touches go to the PhotoLayer, whose transform start and end callbacks
 * become onCropChanged events. The crop, pivot and scale getters all read the coordinator, so they
 * are only meaningful after setupPhoto has run.
 */
package yo.lib.valdero.core.editor;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.valdero.util.EraserLog;
import app.display.Point2F;

import java.io.IOException;
import java.io.InputStream;

import rs.lib.util.DisplayUtils;
import yo.lib.valdero.colorkill.ColorAverager;
import yo.lib.yogl.stage.landscape.LandscapeManifest;

public class CropImageView extends View implements PhotoLayer.TransformListener {

    public void reset() {
    }

    /**
     * onPhotoLoaded fires at the end of every setupPhoto call, including the re-setup done in
     * onSizeChanged. onCropChanged fires at both the start and the end of a PhotoLayer transform.
     */
    public interface CropEventListener {
        void onPhotoLoaded();
        void onCropChanged();
    }

    /**
     * The one coordinator instance is passed to every mask and photo layer this view creates, so
     * they share its view size, bitmap size and matrices.
     */
    private LayersCoordinator coordinator = new LayersCoordinator(this);
    private PhotoLayer overlayRenderer;
    private boolean skyBackground;
    private Paint paint;
    private int backgroundColor = Color.WHITE;
    private boolean hasPhoto = false;
    private CropMaskDrawable previewLayer;
    /**
     * Stays null until setupPhoto runs; onDraw only reads it when photo is non-null, and photo is
     * assigned after this rectangle is built.
     */
    private Rect cropRect;
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    private CropEventListener listener;
    private int photoRotation;
    private boolean ready;
    private Bitmap photo;
    private Bitmap hudBitmap;
    private int navigationBarHeight;
    private boolean cropEnabled = true;

    public CropImageView(Context context) {
        super(context);
        initPaint();
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    /**
     * On an IOException the warning is logged and hudBitmap keeps its earlier value, which is null
     * on the first call; the stream is closed in every case.
     */
    private void loadHudImage(Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(getHudImagePath());
            hudBitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            EraserLog.logWarning("CropImageView", "loadHud: error %s", e);
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    /**
     * Picks the asset from the stored orientation and whether the device counts as a tablet; any
     * orientation other than portrait or landscape falls back to the phone portrait image.
     */
    private String getHudImagePath() {
        int orientation = this.orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (DisplayUtils.isTablet(getContext())) {
                    return "hud/hud_tablet.png";
                }
                return "hud/hud_phone.png";
            case Configuration.ORIENTATION_LANDSCAPE:
                if (DisplayUtils.isTablet(getContext())) {
                    return "hud/hud_tablet_landscape.png";
                }
                return "hud/hud_phone_landscape.png";
            default:
                return "hud/hud_phone.png";
        }

    }

    /**
     * A transform start also counts as a crop change, so listeners hear about it before the
     * gesture ends.
     */
    @Override
    public void onTransformStart() {
        if (listener != null) {
            listener.onCropChanged();
        }
    }

    public boolean isReady() {
        return ready;
    }

    public Rect getCrop() {
        return coordinator.getCropRect();
    }

    public PointF getPhotoPivot() {
        return coordinator.getPhotoPivot();
    }

    public float getPhotoScale() {
        return coordinator.getPhotoScale();
    }

    public Rect getPreviewFrameRect() {
        return previewLayer.getCropRect();
    }

    /**
     * Converts the mask's frame size into full-photo pixels. For example, a 300-wide frame with a
     * base scale of 2 and a sample size of 4 becomes 300 × 2 × 4 = 2400.
     */
    public Point2F getUndisclosedSize() {
        Point2F out = previewLayer.getFrameSize();
        out.y = coordinator.scaleToScreen(out.y);
        out.x = coordinator.scaleToScreen(out.x);
        EraserLog.logInfo("CropImageView", "getUndisclosedSize: w=%f, h=%f", out.x, out.y);
        return out;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The mask is only rebuilt when one already exists, which is after setupPhoto; it takes
        // the current view size and reloads the HUD for the current orientation.
        if (previewLayer != null) {
            loadHudImage(getContext());
            previewLayer = new CropMaskDrawable(getContext(), coordinator, orientation, hudBitmap, new Rect(0, 0,
                    getWidth(), getHeight()));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the rebuild in onAttachedToWindow, so a detach and reattach leaves a fresh
        // mask in place of the recycled one.
        if (previewLayer != null) {
            previewLayer.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The average-colour fill is drawn first, so the photo and then the mask are painted over
        // it.
        if (skyBackground && photo != null && paint != null) {
            canvas.drawRect(cropRect, paint);
        }
        if (overlayRenderer != null) {
            overlayRenderer.draw(canvas);
        }
        if (previewLayer != null) {
            previewLayer.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        EraserLog.logInfo("CropImageView", "onSizeChanged: width=%d, height=%d, oldw=%d, oldh=%d", w, h, oldw, oldh);
        coordinator.setViewSize(w, h);
        // A size change re-runs the full setup on the stored bitmap, so the mask, photo layer and
        // background match the new size; a recycled bitmap is skipped and only logged.
        if (photo != null) {
            if (photo.isRecycled()) {
                EraserLog.logInfo("CropImageView", "onSizeChanged: photo is set but recycled!!!");
            } else {
                setupPhoto(photo, orientation);
            }
        } else {
            EraserLog.logInfo("CropImageView", "onSizeChanged: photo NOT set yet");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!cropEnabled) {
            return false;
        }
        // Returning false leaves the event unconsumed. overlayRenderer and hasPhoto are both set
        // in setupPhoto, and the hasPhoto check comes first, so handleTouch is never reached on a
        // null layer.
        return !coordinator.isAnimating() && hasPhoto && overlayRenderer.handleTouch(event);

    }

    public void setCropEnabled(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
    }

    public void setCropEventListener(CropEventListener listener) {
        this.listener = listener;
    }

    public void setCurrentOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setLandscapeOrientationInfo(LandscapeManifest.OrientationInfo orientationInfo) {
        EraserLog.logInfo("CropImageView", "setLandscapeOrientationInfo: info=%s", orientationInfo);
        coordinator.setOrientationInfo(orientationInfo);
    }

    public void setPhotoRotation(int rotation) {
        this.photoRotation = rotation;
        coordinator.setRotation(rotation);
    }

    public void setRealPhotoSampleSize(int realPhotoSampleSize) {
        EraserLog.logInfo("CropImageView", "setRealPhotoSampleSize: realPhotoSampleSize=%d", realPhotoSampleSize);
        coordinator.setRealPhotoSampleSize(realPhotoSampleSize);
    }

    public void setSkyColorBackground(boolean enabled) {
        this.skyBackground = enabled;
    }

    public void setupPhoto(Bitmap photo, int orientation) {
        EraserLog.logInfo("CropImageView", "setup: orientation=%d", orientation);
        this.orientation = orientation;
        // The photo's average colour fills the background rectangle when the sky background is
        // enabled.
        backgroundColor = ColorAverager.averageColor(photo);
        paint.setColor(backgroundColor);
        // The bitmap size is given to the coordinator before the mask and photo layer are built
        // around it.
        coordinator.setBitmapSize(photo.getWidth(), photo.getHeight());
        navigationBarHeight = DisplayUtils.getSmallestWidthDp(getContext());
        loadHudImage(getContext());
        previewLayer = new CropMaskDrawable(getContext(), coordinator, orientation, hudBitmap, new Rect(0, 0, getWidth(),
                getHeight()));
        // The mask's frame size becomes the coordinator's undisclosed size before the PhotoLayer
        // is created; getStartPhotoMatrix reads that size whenever orientation info is set.
        Point2F frameSize = previewLayer.getFrameSize();
        coordinator.setUndisclosedSize(frameSize);
        overlayRenderer = new PhotoLayer(getContext(), coordinator, photo);
        overlayRenderer.setCallback(this);
        cropRect = new Rect();

        // Uses the same margin and bottom inset as the coordinator's inset rectangle, so the
        // background matches the crop frame.
        cropRect.top = coordinator.getMargin();
        cropRect.left = coordinator.getMargin();
        cropRect.right = getWidth() - coordinator.getMargin();
        cropRect.bottom = getHeight() - coordinator.getBottomInset();
        // The flags and photo are set before the listener runs, so isReady is already true inside
        // onPhotoLoaded.
        hasPhoto = true;
        this.photo = photo;
        invalidate();
        ready = true;
        if (listener != null) {
            listener.onPhotoLoaded();
        }
    }

    @Override
    public void onTransformEnd() {
        if (listener != null) {
            listener.onCropChanged();
        }
    }
}
