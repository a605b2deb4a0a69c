/*
 * Draws a circular magnifier. Each draw renders a window of the source bitmap into a square
 * off-screen buffer: the window is centred on the focus point minus the touch offset, then rotated
 * and scaled about the lens centre. That buffer is then painted onto the target canvas through the
 * supplied matrix. The setters only store state; draw reads source, focus, offset, rotation, scale
 * and matrix together. Once releaseBuffer recycles the buffer, draw does nothing.
 */
package l.b.b.magnifier;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import app.runtime.DeviceConfig;

import app.valdero.util.EraserLog;

public class MagnifyGlassDrawable extends Drawable {
    /**
     * The lens diameter is a fifth of the device's largest dimension, in whole pixels: 1920 gives
     * 384 and a radius of 192. radius is halved with integer division before widening, so an odd
     * size such as 385 also gives 192.
     */
    private final int size = (DeviceConfig.maxDimension() / 5);//size of the magnifier glass;
    private final float radius = size / 2;
    private final Paint basePaint = new Paint();
    private final Paint fillPaint;
    private final Paint strokePaint;
    private final Paint maskPaint;
    private Bitmap buffer;
    private final Canvas bufferCanvas;
    private Bitmap source;
    private float focusX;
    private float focusY;
    private int offset; // Background bitmap position offset;
    private int rotation;
    private float offsetX; // touch point x offset;
    private float offsetY; // touch point y offset;
    private boolean alignRight;
    private boolean showCrosshair;
    private float scale;
    private Matrix matrix;

    public MagnifyGlassDrawable() {
        basePaint.setAntiAlias(true);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(1);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(false);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setDither(true);
        // SRC_IN keeps source pixels only where the buffer already has alpha, so content drawn
        // after the white disc is clipped to that circle.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // One buffer is allocated per drawable and reused for every frame.
        buffer = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(buffer);

    }

    @Nullable
    private Bitmap renderLens(Bitmap mBitmap) {
        if (buffer == null) {
            return null;
        }
        // Clearing to transparent leaves the corners outside the circle empty.
        buffer.eraseColor(Color.TRANSPARENT);

        bufferCanvas.drawCircle(radius, radius, radius, fillPaint);

        Matrix mMt = new Matrix();
        // Rotation in degrees and then scale are both applied about the lens centre.
        mMt.setRotate(rotation, radius, radius);
        mMt.postScale(scale, scale, radius, radius);

        //减去偏移量
        float x = focusX - offsetX;
        float y = focusY - offsetY;
        // The source is shifted by radius - x and radius - y so the point (x, y) lands on the lens
        // centre before the matrix applies. save and restore keep that matrix off the border drawn
        // afterwards.
        bufferCanvas.save();//保存画布的矩阵
        bufferCanvas.concat(mMt);//拼接矩阵

        // Draw the lens content
        bufferCanvas.drawBitmap(mBitmap, -(x - radius), -(y - radius), maskPaint);
        bufferCanvas.restore();//复原画布矩阵

        // Draw the border around the lens
        bufferCanvas.drawCircle(radius, radius, radius, strokePaint);

        // Returns the shared buffer itself, which the next render overwrites.
        return buffer;
    }
    public void releaseBuffer(){
        if(buffer != null){
            buffer.recycle();
            buffer = null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Rendering happens on every draw; a released buffer makes renderLens return null and draw
        // skip.
        Bitmap mBitmap = renderLens(source);

        if (mBitmap == null) {
            return;
        }

        float x = offset;
        float y = offset;

        // Right alignment places the lens offset pixels from the canvas's right edge. Width 1080,
        // a 384 lens and offset 0 give x = 696.
        if (alignRight) {
            x = canvas.getWidth() - offset - mBitmap.getWidth();
        }

        drawLensContent(canvas, x, y, mBitmap);
    }

    private void drawLensContent(Canvas c, float x, float y, Bitmap mBitmap) {

        c.save();
        // The supplied matrix transforms the lens image and the crosshair together.
        c.concat(matrix);

        c.drawBitmap(mBitmap, x, y, null);

        if (showCrosshair) {
            float midX = x + (mBitmap.getWidth() / 2f);
            float midY = y + (mBitmap.getHeight() / 2f);

            // Each crosshair arm extends size / 10 from the centre, such as 38.4 pixels for a 384
            // lens, drawn with the border paint and its width.
            float crosshairLineLength = (size / 10f);

            c.drawLine(midX, midY - crosshairLineLength, midX,
                    midY + crosshairLineLength, strokePaint);
            c.drawLine(midX - crosshairLineLength, midY,
                    midX + crosshairLineLength, midY, strokePaint);
        }

        c.restore();
    }

    public void setSource(Bitmap source) {
        this.source = source;
    }

    public void setFocus(float x, float y) {
        focusX = x;
        focusY = y;
    }

    public void setAlignRight(boolean alignRight) {
        this.alignRight = alignRight;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }


    public void setBorderWidth(int width) {
        // This width applies to both the lens border and the crosshair lines.
        strokePaint.setStrokeWidth(width);
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public void setCrosshairEnabled(boolean showCrosshair) {
        this.showCrosshair = showCrosshair;
    }

    /**
     * These are subtracted from the focus, so positive values make the lens show the point offsetX
     * left of and offsetY above the focus rather than the point under it.
     */
    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void setScale(float scale) {
        EraserLog.logInfo("MagnifyGlassDrawable", "setScale: scale=%f", scale);
        this.scale = scale;
    }
}
