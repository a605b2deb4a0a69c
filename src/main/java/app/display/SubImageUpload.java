package app.display;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import app.runtime.AppLog;

/**
 * Uploads a bitmap into a region of an existing texture; queued by TextureManager.texSubImage2D so
 * the GL calls run later on the renderer's queue.
 */
class SubImageUpload implements Runnable
{
    final TextureManager manager;
    final BaseTexture texture;
    final int x, y;
    final Bitmap bitmap;

    SubImageUpload(TextureManager manager, BaseTexture baseTexture, int x, int y, Bitmap bitmap)
    {
        this.manager = manager;
        texture = baseTexture;
        this.x = x;
        this.y = y;
        this.bitmap = bitmap;
    }

    @Override
    public void run()
    {
        // The texture must be bound first because texSubImage2D writes into whatever is bound to
        // GL_TEXTURE_2D; a texture that cannot be bound gets no upload.
        if (!manager.bindTexture(texture, texture.filtering))
        {
            return;
        }

        GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, x, y, bitmap, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE);
        if (AppLog.glCheckEnabled)
        {
            AppLog.checkGlError("glTexSubImage2D, x=" + x + ", y=" + y + ", bitmap.width=" + bitmap.getWidth() + ", bitmap.height=" + bitmap.getHeight() + ", baseTexture.width=" + texture.getWidth() + ", baseTexture.height=" + texture.getHeight());
        }
    }
}
