/*
 * Keeps one texture's pixels, size and GL settings, and ties its life to a TextureManager. Pixels
 * come from a file path, from an Android resource id, or directly through reset and setResource.
 * The path and resource constructors take pixels already held by BitmapManager, calling
 * requestBitmap before adopting them; releaseResource later makes the matching releaseBitmap call.
 * The first setResource registers the texture with the manager, and dispose releases the pixels
 * and then unregisters it.
 */
package app.display;

import android.content.Context;
import android.opengl.GLES20;

import app.bitmap.BitmapManager;
import app.bitmap.PixelBuffer;
import app.runtime.AppLog;
import app.runtime.event.Signal;

import java.nio.ByteBuffer;

public class BaseTexture
{
    public String debugName;

    private boolean registered;

    /**
     * Dispatched with null each time setResource installs pixels.
     */
    public Signal lock = new Signal();
    /**
     * TextureManager.invalidateTextures calls create() on this for every registered texture to
     * build its reload task; dispose clears it.
     */
    public TexturedSprite.TextureFactory factory = null;

    /**
     * -1 means no GL texture exists yet; bindTexture assigns it on first upload and
     * invalidateTextures resets it to -1.
     */
    public int glId = -1;
    public int sourceId = -1;
    public int filtering = 0;
    /**
     * In bindTexture, 0 releases only while the renderer is disabled, 2 always releases, and any
     * other value keeps the pixels.
     */
    public int loadPolicy = 0; // decides when TextureManager.bindTexture() releases the uploaded pixels
    public float scale = 1;
    /** Screen density the image was made for (1 for mdpi, 2 for xhdpi ...). */
    public int density = 1;
    public int mipLevels = 1;

    private TextureManager manager;
    /**
     * Passed with the path to every BitmapManager call, and returned by isResource.
     */
    private boolean preloaded = false;
    private Context context;
    private int resourceId = -1;
    private String path;
    /**
     * Stays -1 until setResource reads the size from the pixels.
     */
    private int width = -1;
    private int height = -1;
    private boolean disposed = false;
    private int format = GLES20.GL_RGBA;
    private boolean repeat = false;
    /**
     * Cleared on each upload so a trilinear bind builds mipmaps again for the new pixels.
     */
    protected boolean mipmapGenerated = false;
    private PixelBuffer resource = null;
    private ByteBuffer scratchBuffer = ByteBuffer.allocate(4);

    protected BaseTexture(TextureManager manager)
    {
        this.manager = manager;
    }

    /**
     * A second call only logs, so the manager sees one unregister. Pixels are released first;
     * width and height stay set, and unregisterTexture uses them for its memory count.
     */
    public void dispose()
    {
        if (disposed)
        {
            AppLog.error("texture is already disposed, skipped, path=" + path);
            return;
        }

        disposed = true;
        releaseResource();

        manager.unregisterTexture(this);

        if (scratchBuffer != null)
            scratchBuffer = null;

        factory = null;
    }

    // Detaches the texture from its file or resource source and uses the given pixels
    public void reset(PixelBuffer pixels)
    {
        // With all three source fields cleared, releaseResource treats the pixels as owned here
        // and calls release() on them instead of returning them to BitmapManager.
        path = null;
        context = null;
        resourceId = -1;

        setResource(pixels);
    }

    public int getHeight()
    {
        return height;
    }

    public String getPath()
    {
        return path;
    }

    public PixelBuffer getResource()
    {
        return resource;
    }

    public int getFormat()
    {
        return format;
    }

    public boolean isRepeat()
    {
        return repeat;
    }

    public int getResourceId()
    {
        return resourceId;
    }

    public TextureManager getManager()
    {
        return manager;
    }

    public int getWidth()
    {
        return width;
    }

    public void clearMipmapFlag()
    {
        mipmapGenerated = false;
    }

    public boolean isResource()
    {
        return preloaded;
    }

    public boolean isDisposed()
    {
        return disposed;
    }

    /**
     * Without pixels this does nothing, so repeated calls are harmless. A path or a context plus
     * id routes the pixels back to BitmapManager; a partial source, such as a context with id -1,
     * throws.
     */
    protected void releaseResource()
    {
        if ((path == null && context == null && resourceId == -1) && resource != null)
        {
            resource.release();
            resource = null;
            return;
        }

        if (resource != null)
        {
            resource = null;

            if (path != null)
            {
                BitmapManager.getInstance().releaseBitmap(path, preloaded);
            }
            else if (context != null && resourceId != -1)
            {
                BitmapManager.getInstance().releaseBitmap(context, resourceId);
            }
            else
            {
                throw new IllegalStateException("Unexpected input, myPath=" + path + ", myResourceId=" + resourceId);
            }
        }
    }

    public Context getContext()
    {
        return context;
    }

    public void setFormat(int format)
    {
        if (this.format == format)
            return;

        this.format = format;
    }

    public void setRepeat(boolean repeat)
    {
        if (this.repeat == repeat)
            return;

        this.repeat = repeat;
    }

    public void setResource(PixelBuffer pixels)
    {
        // pixels must be non-null, since its size is read straight away.
        resource = pixels;
        width = resource.getWidth();
        height = resource.getHeight();

        // registerTexture throws on a duplicate and requires the GL thread, so only the first
        // setResource registers, and that call must run on the GL thread.
        if (!registered)
        {
            manager.registerTexture(this); // call it once
            registered = true;
        }

        lock.dispatch(null);
    }

    protected BaseTexture(TextureManager manager, String path, boolean preloaded)
    {
        this(manager);
        this.path = path;
        this.preloaded = preloaded;
        // If BitmapManager holds no pixels for the path, the texture stays unregistered with size
        // -1 until setResource is called.
        PixelBuffer pixels = BitmapManager.getInstance().peekBuffer(path, preloaded);

        if (pixels != null)
        {
            BitmapManager.getInstance().requestBitmap(path, preloaded);
            setResource(pixels);
        }

        factory = new TextureLoadTask.TextureLoadTaskFactory(this);
    }

    protected BaseTexture(TextureManager manager, Context context, int resourceId)
    {
        this(manager);

        this.context = context;
        this.resourceId = resourceId;

        // Same flow as the path constructor, with the cache keyed by context and resource id.
        PixelBuffer pixels = BitmapManager.getInstance().peekBitmap(context, resourceId);

        if (pixels != null)
        {
            BitmapManager.getInstance().requestBitmap(context, resourceId);
            setResource(pixels);
        }

        factory = new TextureLoadTask.TextureLoadTaskFactory(this);
    }
}
