/*
 * PixelBuffer backed by an IntBuffer with one int per pixel. It is either allocated through
 * ByteBufferUtil and owned, or wraps a caller's int array and is not owned. BitmapLoadTask
 * allocates one from the PNG header size, then fills it with loadFromAsset or loadFromPath.
 */
package app.bitmap;

import android.content.res.AssetManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import rs.lib.util.ByteBufferUtil;

/**
 * Integer (uint) based pixel buffer.
 * Ownership of the buffer is decided by "owned" property.
 * */
public class IntPixelBuffer extends PixelBuffer {
    private IntBuffer buffer;
    
    private IntPixelBuffer(IntBuffer buffer, int width, int height, boolean owned) {
        this.buffer = buffer;
        this.width = width;
        this.height = height;
        this.owned = owned;
    }

    /**
     * w*h*4 is computed as an int; BitmapLoadTask checks that it fits before calling.
     */
    public static PixelBuffer allocate(int w, int h) {
        // allocate a byte buffer and view it as ints
        ByteBuffer byteBuffer = ByteBufferUtil.createBuffer(w * h * 4);
        // The int view starts at the byte buffer's position, so the rewind makes it cover all the
        // bytes; e.g. 256x128 gives 131,072 bytes seen as 32,768 ints.
        byteBuffer.rewind();
        IntBuffer buffer = byteBuffer.asIntBuffer();
        return new IntPixelBuffer(buffer, w, h, true);
    }
    
    @Override
    public Buffer getBuffer() {
        return buffer;
    }

    @Override
    public void loadFromAsset(AssetManager assets, String path) {
        ByteBufferUtil.loadFromAsset(assets, buffer, path);
    }

    @Override
    public void loadFromPath(String path) {
        ByteBufferUtil.loadFromPath(buffer, path);
    }

    @Override
    public void release() {
        // Wrapped arrays never reach ByteBufferUtil.releaseBuffer; the field is cleared in both
        // cases.
        if (owned) if (buffer != null) ByteBufferUtil.releaseBuffer(buffer);
        buffer = null;
    }

    public static IntPixelBuffer wrap(int[] pixels, int width, int height) {
        // Not owned, so release leaves the caller's array alone.
        return new IntPixelBuffer(IntBuffer.wrap(pixels), width, height, false);
    }
}
