/*
 * Tracks the textures registered with one SceneRenderer and manages their GL objects. Registering
 * adds a texture to both textures and pendingTextures; the first bindTexture uploads its pixels,
 * assigns a GL id and drops it from pending. Unregistering queues the GL id in glIdsToDelete, and
 * releaseGlTextures deletes the queued ids later. invalidateTextures resets every id, puts all
 * textures back in pending and runs a CompositeTask of reload tasks built by each texture's
 * factory. Partial updates are queued to the renderer as SubImageUpload tasks.
 */
package app.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.bitmap.BitmapManager;
import app.runtime.AppLog;
import app.runtime.event.Signal;
import app.task.composite.CompositeTask;

import java.util.ArrayList;
import java.util.Vector;

/*
    Tracks the textures registered with a renderer and their GL texture ids.
 */
public class TextureManager
{
    /**
     * Dispatched with null by invalidateTextures after the reset and before the reload task
     * starts.
     */
    public final Signal lock = new Signal();
    /**
     * Kept in integer steps: bind adds width*height*4/1024/1024 before converting, so 1024x1024
     * adds 4.
     */
    public double textureMemoryMb = 0;

    /**
     * GL ids of unregistered textures, held until releaseGlTextures runs.
     */
    private Vector<Integer> glIdsToDelete = new Vector<Integer>();

    private ArrayList<BaseTexture> textures = new ArrayList<BaseTexture>();

    /**
     * Registered textures not uploaded since their registration or since the last invalidation.
     */
    private ArrayList<BaseTexture> pendingTextures = new ArrayList<BaseTexture>();

    private CompositeTask reloadTask = null;
    /**
     * When not -1, this framebuffer is deleted by dispose and invalidateTextures.
     */
    private int framebuffer = -1;
    private SceneRenderer renderer;

    public TextureManager(SceneRenderer sceneRenderer)
    {
        renderer = sceneRenderer;
    }

    /**
     * The texture must already be registered. The write happens later, when the renderer runs its
     * queued task, and the task keeps the bitmap reference until then.
     */
    public void texSubImage2D(BaseTexture baseTexture, int x, int y, Bitmap bitmap)
    {
        if (!textures.contains(baseTexture)) {
            throw new RuntimeException("TextureManager.texSubImage2D(), texture is missing in myTextures, path=" + baseTexture.getPath());
        }
        renderer.queuedTasks.add(new SubImageUpload(this, baseTexture, x, y, bitmap));
    }

    /**
     * All collections and the renderer are set to null, so any later call on this manager fails.
     */
    public void dispose()
    {
        if (framebuffer != -1)
        {
            GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
            framebuffer = -1;
        }
        glIdsToDelete.clear();
        glIdsToDelete = null;
        textures.clear();
        textures = null;
        pendingTextures.clear();
        pendingTextures = null;
        renderer = null;
        reloadTask = null;
    }

    protected void unregisterTexture(BaseTexture texture)
    {
        // This is allowed on any thread when the context reports isAnyThread, and otherwise only
        // on the context's thread.
        if (!renderer.getContext().isAnyThread() && renderer.getContext().getThread() != Thread.currentThread())
        {
            throw new RuntimeException("Not GL thread");
        }

        if (texture.glId != -1)
        {
            glIdsToDelete.add(texture.glId);
            // Textures that never got a GL id change neither the deletion queue nor the memory
            // count.
            double mb = (texture.getWidth() * texture.getHeight() * 4) / 1000 / 1000;
            textureMemoryMb -= mb;

            if (AppLog.debugEnabled)
            {
                String name = texture.getPath();
                name = (name == null) ? texture.debugName : name;

                AppLog.debug("Unregister texture, " + texture.getWidth() + "x" + texture.getHeight() + ", mb=" + mb + ", name=" + name + ", renderer.name=" + renderer.name);
            }
        }
        else
        {
            if (AppLog.debugEnabled)
            {
                AppLog.debug("Unregister texture, texture was not bind, path=" + texture.getPath() + ", skipped, name=" + renderer.name);
            }
        }

        textures.remove(texture);

        if (pendingTextures.indexOf(texture) != -1)
            pendingTextures.remove(texture);
    }

    public CompositeTask getReloadTask()
    {
        return reloadTask;
    }

    public ArrayList<BaseTexture> getTextures()
    {
        return textures;
    }

    public ArrayList<BaseTexture> getPendingTextures()
    {
        return pendingTextures;
    }

    /**
     * Every registered texture loses its GL id and goes back to pending, and each factory task is
     * added to a new CompositeTask. Queued ids are dropped without glDeleteTextures being called
     * on them.
     */
    protected void invalidateTextures()
    {
        if (AppLog.debugEnabled)
        {
            AppLog.debug("RELOAD TEXTURES"
                    + ", TextureManager.invalidateTextures()"
                    + ", myTextures.size()=" + textures.size()
                    + ", name=" + renderer.name
            );
        }

        textureMemoryMb = 0;
        reloadTask = new CompositeTask();
        reloadTask.setName("TextureManager.ReloadTask");
        pendingTextures.clear();

        int size = textures.size();
        for (int i = 0; i < size; i++)
        {
            BaseTexture texture=textures.get(i);
            texture.glId = -1;
            pendingTextures.add(texture);

            // Each registered texture needs a non-null factory here.
            TexturedSprite task = texture.factory.create();
            reloadTask.add(task, true);
        }

        glIdsToDelete.clear();

        if (framebuffer != -1)
        {
            GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
            framebuffer = -1;
        }

        lock.dispatch(null);
        reloadTask.start();
    }

    /**
     * Deletes each queued id with its own glDeleteTextures call, then empties the queue; an empty
     * queue returns early.
     */
    protected void releaseGlTextures()
    {
        if (AppLog.glCheckEnabled && AppLog.debugEnabled)
        {
            BitmapManager.getInstance().logCache();
        }

        if (glIdsToDelete.isEmpty())
        {
            return;
        }

        int size = glIdsToDelete.size();
        for (int i = 0; i < size; i++)
        {
            GLES20.glDeleteTextures(1, new int[]{glIdsToDelete.get(i)}, 0);
        }

        glIdsToDelete.clear();
    }

    /**
     * This sets parameters on whatever is bound to GL_TEXTURE_2D, so it must follow glBindTexture.
     */
    private void applyWrapMode(BaseTexture baseTexture)
    {
        if (baseTexture.isRepeat())
        {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
        }
        else
        {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
    }

    protected BaseTexture createTexture()
    {
        return new BaseTexture(this);
    }

    protected BaseTexture createTexture(String path, boolean fromResources)
    {
        return new BaseTexture(this, path, fromResources);
    }

    protected BaseTexture createTexture(Context context, int resourceId)
    {
        return new BaseTexture(this, context, resourceId);
    }

    // call only in GL thread
    protected boolean bindTexture(BaseTexture baseTexture, int filtering)
    {
        if (!renderer.getContext().isOnThread())
        {
            AppLog.assertFail("TextureManager.bindTexture() is not expected to be called in main thread=" + Thread.currentThread());
        }

        boolean success;

        if (baseTexture.glId == -1)
        {
            if (baseTexture.getResource() == null)
            {
                success=false;
            }
            else
            {
                // upload to gl
                int index = pendingTextures.indexOf(baseTexture);
                if (index != -1)
                    pendingTextures.remove(index);

                if (AppLog.debugEnabled)
                {
                    AppLog.debug("bindBaseTexture(), path=" + baseTexture.getPath()
                            + ", texture.repeatMode=" + baseTexture.isRepeat()
                            + ", filtering=" + filtering

                            + ", name=" + renderer.name
                    );
                }

                int[] tempInt = new int[1];
                tempInt[0] = 0;
                // glGenTextures writes the new id into tempInt[0], which then becomes the
                // texture's glId.
                GLES20.glGenTextures(1, tempInt, 0);
                baseTexture.glId = tempInt[0];

                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, baseTexture.glId);

                if (AppLog.glCheckEnabled)
                {
                    AppLog.checkGlError("glBindTexture(), texture width=" + baseTexture.getWidth() + ", height=" + baseTexture.getHeight());
                }

                int width = baseTexture.getWidth();
                int height = baseTexture.getHeight();

                {
                    double mb = width * height * 4 / 1024 / 1024;
                    textureMemoryMb += mb;
                }

                // set format before use
                int format = baseTexture.getFormat();
                // upload memory
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, baseTexture.getResource().getBuffer());

                if (AppLog.glCheckEnabled)
                {
                    AppLog.checkGlError("glTexImage2D(), texture width=" + baseTexture.getWidth() + ", height=" + baseTexture.getHeight());
                }

                // New level-0 pixels make earlier mipmaps stale, so trilinear filtering must
                // rebuild them.
                baseTexture.mipmapGenerated = false;

                applyWrapMode(baseTexture);

                // set filter before use
                applyFilter(baseTexture, filtering);

                // Once released, getResource returns null, so this texture can be uploaded again
                // only after new pixels arrive through setResource.
                switch (baseTexture.loadPolicy)
                {
                    case 0:
                    {
                        // release the pixels only while the renderer is disabled
                        if (!renderer.enabled)
                        {
                            baseTexture.releaseResource();
                        }
                        break;
                    }
                    case 2:
                    {
                        baseTexture.releaseResource();
                        break;
                    }
                }

                success=true;
            }
        }
        else
        {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, baseTexture.glId);

            // set wrap mode
            applyWrapMode(baseTexture);
            applyFilter(baseTexture, filtering);
            success=true;
        }
        return success;
    }

    public void registerTexture(BaseTexture texture)
    {
        // Unlike unregisterTexture, this has no any-thread exception: only the context's own
        // thread may register.
        if (renderer.getContext().getThread() != Thread.currentThread())
        {
            throw new RuntimeException("Not GL thread");
        }

        if (AppLog.debugEnabled)
        {
            String name = texture.getPath();
            name = (name == null) ? texture.debugName : name;
            AppLog.debug("registerTexture(), name=" + name + ", renderer.name=" + renderer.name);
        }

        // A duplicate registration throws rather than being added twice.
        if (textures.contains(texture))
            throw new RuntimeException("Texture is already registered");

        textures.add(texture);
        pendingTextures.add(texture);
    }

    public SceneRenderer getRenderer()
    {
        return renderer;
    }

    /**
     * Filtering values other than the three listed leave the bound texture's filters unchanged.
     * Trilinear generates mipmaps only once after each upload.
     */
    private void applyFilter(BaseTexture baseTexture, int filtering)
    {
        switch (filtering)
        {
            case TexturedQuad.FILTER_NEAREST:
            {
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
                break;
            }
            case TexturedQuad.FILTER_BILINEAR:
            {
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                break;
            }
            case TexturedQuad.FILTER_TRILINEAR:
            {
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

                if (!baseTexture.mipmapGenerated)
                {
                    GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
                    baseTexture.mipmapGenerated = true;
                }
                break;
            }
        }
    }

    public boolean isRegistered(BaseTexture texture)
    {
        return textures.contains(texture);
    }

}
