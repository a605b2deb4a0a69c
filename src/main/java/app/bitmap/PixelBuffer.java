package app.bitmap;

import android.content.res.AssetManager;

import java.nio.Buffer;

/**
 * Pixel data of a given width and height, held in a NIO buffer.
 */
public abstract class PixelBuffer {
    /**
     * Width and height are in pixels; the int-based buffers hold one pixel per int, 4 bytes each.
     */
    protected int width;
    protected int height;
    protected boolean owned;

    /**
     * Frees the data only when owned; the buffer is unusable afterwards.
     */
    public abstract void release();

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public abstract Buffer getBuffer();
    public abstract void loadFromAsset(AssetManager assets, String path);
    public abstract void loadFromPath(String path);
}
