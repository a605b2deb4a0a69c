/*
 * PixelBuffer backed by a ByteBuffer that wraps a caller's byte array. It is created only through
 * fromBytes, so it never owns its memory. Loading from assets or a file writes into that buffer
 * through ByteBufferUtil.
 */
package app.bitmap;

import android.content.res.AssetManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import rs.lib.util.ByteBufferUtil;

/**
 * Byte based pixel buffer.
 */
public class BytePixelBuffer extends PixelBuffer {
    private ByteBuffer buffer;

    private BytePixelBuffer(ByteBuffer buffer, int width, int height, boolean owned) {
        this.buffer = buffer;
        this.width = width;
        this.height = height;
        this.owned = owned;
    }
    
    public static BytePixelBuffer fromBytes(byte bytes[], int width, int height) {
        // Not owned: the caller keeps the array, and release only drops the reference.
        BytePixelBuffer buffer = new BytePixelBuffer(ByteBuffer.wrap(bytes), width, height, false);
        return buffer;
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
        // Only owned buffers go to ByteBufferUtil.releaseBuffer. The field is cleared either way,
        // so a second call does nothing.
        if (owned) if (buffer != null) ByteBufferUtil.releaseBuffer(buffer);
        buffer = null;
    }
}
