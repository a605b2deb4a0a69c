package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;

import app.runtime.AppLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rs.lib.util.ActivityUtil;

public class BitmapUtils {
    /**
     * Reads back a GL region as ARGB_8888; must run on a thread with a current GL context.
     */
    public static Bitmap readScreenBitmap_bad_performance(int x, int y, int w, int h) {
        ByteBuffer buf = ByteBuffer.allocateDirect(w * h * 4);
        buf.order(ByteOrder.LITTLE_ENDIAN);

        GLES20.glReadPixels(x, y, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        // GL rows start at the bottom, so they are flipped to put the top row first.
        flipVertically(buf, w, h);

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(buf);
        buf.clear();

        return bmp;
    }

    /**
     * Reads back a GL region as ARGB_8888, turned upright by a mirrored copy instead of swapping
     * rows by hand; must run on a thread with a current GL context.
     */
    public static Bitmap readScreenBitmap(int x, int y, int w, int h) {
        ByteBuffer buf = ByteBuffer.allocateDirect(w * h * 4);
        buf.order(ByteOrder.LITTLE_ENDIAN);

        GLES20.glReadPixels(x, y, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        buf.rewind();

        Bitmap raw = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        raw.copyPixelsFromBuffer(buf);
        // GL rows start at the bottom, so the copy is mirrored to put the top row first.
        Matrix flip = new Matrix();
        flip.preScale(1.0F, -1.0F);
        Bitmap bmp = Bitmap.createBitmap(raw, 0, 0, w, h, flip, false);
        raw.recycle();

        return bmp;
    }

    // Swaps the rows in place, so the first row becomes the last one.
    private static void flipVertically(ByteBuffer buf, int w, int h) {
        int bytesPerPixel = 4;
        byte[] pixelsBuffer = new byte[w * bytesPerPixel];

        // Swaps row i with row h-1-i; for odd h the middle row stays put.
        for (int i = 0; i < h / 2; i++) {
            buf.get(pixelsBuffer);
            // Uses buf.array(), which a direct buffer may not provide, so the buffer must expose
            // its backing array.
            System.arraycopy(buf.array(), buf.limit() - buf.position(), buf.array(), buf.position() - w * bytesPerPixel, w * bytesPerPixel);
            System.arraycopy(pixelsBuffer, 0, buf.array(), buf.limit() - buf.position(), w * bytesPerPixel);
        }
        buf.rewind();
    }

    /**
     * Rotates a bitmap by the given angle in degrees.
     * The source bitmap is recycled when a new bitmap was created.
     * */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotation)
    {
        if (rotation != 0)
        {
            Matrix matrix = new Matrix();
            matrix. setRotate(rotation);
            Bitmap rotatedBitmap = Bitmap. createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, false);
            AppLog.debug("rotateBitmap(), before recycle(), availableMb=" + ActivityUtil.getAvailableMemoryMb() + ", width=" + bitmap.getWidth() + ", height=" + bitmap.getHeight());
            // createBitmap may return the source itself, which must not be recycled.
            if (rotatedBitmap != bitmap)
                bitmap.recycle();
            bitmap = rotatedBitmap;
            AppLog.debug("rotateBitmap(), after recycle(), availableMb=" + ActivityUtil.getAvailableMemoryMb());
        }

        return bitmap;
    }
}
