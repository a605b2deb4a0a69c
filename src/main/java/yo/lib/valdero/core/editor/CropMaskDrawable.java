/*
 * Paints four solid bands in the crop-frame color around an inner frame, and draws a bitmap of the
 * photo inside that frame, scaled to fit and anchored at its top-left corner. The constructor
 * reads the margin and bottom inset from the coordinator. It renders the photo once into
 * maskBitmap in createMask, then places the four band rects from the drawable bounds in
 * layoutRects. getCropRect and getFrameSize report the inner frame's geometry. getFrameSize reads
 * both the band rects and the fitted photo matrix, so it depends on the constructor having run
 * both steps.
 */
package yo.lib.valdero.core.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import app.valdero.ColorIds;
import app.display.Point2F;
import rs.lib.util.DisplayUtils;

/**
 * A graphic picture which fills edges beyond photo thumbnail and crop frame.
 * The crop frame is filled with the photo.
 */
public class CropMaskDrawable extends Drawable {
    /**
     * One paint is shared by all four bands: an anti-aliased fill in the crop-frame color.
     */
    private final Paint fillPaint;
    /**
     * Width of the left and right bands and height of the top band; it is also the x and y offset
     * at which the photo bitmap is drawn.
     */
    private final int borderWidth;
    private final int bottomHeight;
    private final LayersCoordinator editor;
    private final Bitmap photoBitmap;
    /**
     * Bitmap bounds in the photo's own pixels; this is the source rect for photoMatrix.
     */
    private RectF photoRect;
    /**
     * Maps photoRect into maskRect; getFrameSize reuses it to find how much of the inner frame the
     * photo covers.
     */
    private Matrix photoMatrix;
    /**
     * Inner frame size, starting at 0,0: view size minus both side bands, the top band and the
     * bottom inset.
     */
    private final RectF maskRect;
    private final Rect leftRect;
    private final Rect topRect;
    private final Rect rightRect;
    private final Rect bottomRect;
    private final boolean isTablet;
    private final int layoutMode;

    /**
     * Pre-rendered inner frame holding the scaled photo, drawn on every draw call; maskCanvas is
     * kept so recycle can detach it.
     */
    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    /**
     * 54.85 dp in pixels; at density 2 this is 109.7 px.
     */
    private float minBottomPx;

    public CropMaskDrawable(Context context,
                            LayersCoordinator editor,
                            int layoutMode,
                            Bitmap photoBitmap,
                            Rect bounds) {
        int maskColor = ContextCompat.getColor(context, ColorIds.crop_preview_frame_color);
        // Bounds must be set before layoutRects runs, because every band is placed from
        // getBounds().
        setBounds(bounds);
        isTablet = DisplayUtils.isTablet(context);

        fillPaint = new Paint();
        fillPaint.setColor(maskColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        borderWidth = editor.getMargin();
        bottomHeight = editor.getBottomInset();

        // These coordinates are replaced by layoutRects at the end of the constructor; only the
        // Rect objects are kept.
        leftRect = new Rect(0, 0, borderWidth, borderWidth);
        topRect = new Rect(0, 0, borderWidth, borderWidth);
        rightRect = new Rect(borderWidth, 0, borderWidth, borderWidth);
        bottomRect = new Rect(borderWidth, 0, borderWidth, borderWidth);

        this.editor = editor;
        this.layoutMode = layoutMode;
        this.photoBitmap = photoBitmap;
        this.photoRect = new RectF(0, 0, this.photoBitmap.getWidth(), this.photoBitmap.getHeight());
        this.photoMatrix = new Matrix();
        this.maskRect = new RectF();
        minBottomPx = 54.85f * context.getResources().getDisplayMetrics().density;

        // createMask needs photoRect, photoMatrix, maskRect and editor assigned first, so it must
        // stay after those lines.
        createMask();
        layoutRects();
    }

    /**
     * The left and right bands span the full height, while the top and bottom bands sit between
     * them, so no corner is painted twice. Example: bounds 1080x1920, border 40, bottom 200 give
     * left 0..40 over the full height, top 40..1040 x 0..40, right 1040..1080, and bottom 40..1040
     * x 1720..1920.
     */
    private void layoutRects() {
        leftRect.left = 0;
        leftRect.top = 0;
        leftRect.right = borderWidth;
        leftRect.bottom = getBounds().height();

        topRect.left = borderWidth;
        topRect.top = 0;
        topRect.right = getBounds().width() - borderWidth;
        topRect.bottom = borderWidth;

        rightRect.left = getBounds().width() - borderWidth;
        rightRect.top = 0;
        rightRect.right = getBounds().width();
        rightRect.bottom = getBounds().height();

        bottomRect.left = borderWidth;
        bottomRect.top = getBounds().height() - bottomHeight;
        bottomRect.right = getBounds().width() - borderWidth;
        bottomRect.bottom = getBounds().height();
    }

    private void createMask() {
        // The photo is rendered only once, even if this is called again.
        if (maskBitmap != null) {
            return;
        }

        photoMatrix.reset();
        maskRect.left = 0;
        maskRect.top = 0;
        Point2F size = editor.getViewSize();
        // Example: view size 1080x1920, border 40, bottom 200 give a 1000x1680 mask.
        maskRect.right = size.x - 2 * borderWidth;
        maskRect.bottom =  size.y - borderWidth - bottomHeight;
        // The casts drop fractions; a zero or negative size makes createBitmap throw.
        maskBitmap = Bitmap.createBitmap((int) maskRect.width(), (int) maskRect.height(),
                Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
        maskCanvas.drawColor(Color.TRANSPARENT);
        // START scales uniformly and aligns to the top-left. A 2000x1000 photo in a 1000x1680 mask
        // becomes 1000x500, leaving the lower 1180 px transparent.
        photoMatrix.setRectToRect(photoRect, maskRect, Matrix.ScaleToFit.START);
        maskCanvas.setMatrix(photoMatrix);
        maskCanvas.drawBitmap(photoBitmap, 0, 0, null);
    }

    /**
     * Built from the coordinator's view size rather than the drawable bounds; with the example
     * sizes above it is 40,40,1040,1720.
     */
    public Rect getCropRect() {
        Point2F editorSize = editor.getViewSize();
        return new Rect(
                borderWidth,
                borderWidth,
                (int) editorSize.x - borderWidth,
                (int) editorSize.y - bottomHeight);
    }

    /**
     * The width is the bounds width minus both side bands. On a phone in layout mode 2, the height
     * is the full height minus the top band, the bottom band and minBottomPx: 1920-40-200-109.7 =
     * 1570.3. Otherwise it is the mask height left below the fitted photo, for example 1680-500 =
     * 1180.
     */
    public Point2F getFrameSize() {
        Point2F frameSize = new Point2F();

        if (!isTablet && layoutMode == 2) {
            frameSize.y = leftRect.height() - topRect.height() - bottomRect.height() - minBottomPx;
        } else {
            // The rect is copied so that mapRect does not overwrite the photoRect field.
            RectF photoRect = new RectF(this.photoRect);
            photoMatrix.mapRect(photoRect);
            frameSize.y = maskRect.height() - photoRect.height();
        }
        frameSize.x = getBounds().width() - leftRect.width() - rightRect.width();

        return frameSize;
    }

    /**
     * Also recycles the photo bitmap passed to the constructor, so callers must stop using it
     * afterwards.
     */
    public void recycle() {
        if (photoBitmap != null) {
            photoBitmap.recycle();
        }

        if (maskBitmap != null) {
            maskBitmap.recycle();
        }

        if (maskCanvas != null) {
            maskCanvas.setBitmap(null);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The bands are drawn first, then the mask at (borderWidth, borderWidth), which is the
        // top-left of the inner frame; the mask's transparent pixels leave the canvas unchanged.
        canvas.drawRect(leftRect, fillPaint);
        canvas.drawRect(topRect, fillPaint);
        canvas.drawRect(rightRect, fillPaint);
        canvas.drawRect(bottomRect, fillPaint);

        canvas.drawBitmap(maskBitmap, borderWidth, borderWidth, null);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
