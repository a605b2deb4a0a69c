/*
 * Hosts a GLSurfaceView that draws a SceneRenderer continuously on an OpenGL ES 2.0 context,
 * giving the renderer its own thread controller. A CreatedEventListener on the renderer's frame
 * signal sets rendererReady and dispatches a "created" event through events on the first frame.
 * release tears the renderer and controller down.
 */
package app.render;

import android.content.Context;
import android.opengl.GLSurfaceView;

import app.display.SceneRenderer;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.thread.AbstractThreadController;
import app.thread.GlSurfaceViewThreadController;

public class EraserSurfaceView extends GLSurfaceView
{
    private AbstractThreadController threadController;
    private EventListener frameListener = new CreatedEventListener(this);

    private boolean paused = false;

    public Signal events = new Signal();
    public SceneRenderer renderer;
    public boolean rendererReady = false;

    public EraserSurfaceView(Context context)
    {
        super(context);

        threadController = new GlSurfaceViewThreadController(this);

        // GLSurfaceView needs the client version set before setRenderer is called.
        setEGLContextClientVersion(2);
        renderer = new SceneRenderer(threadController, "valdero");
        renderer.onFrameSignal.add(frameListener);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    public void release()
    {
        // The listener is detached before the renderer is released. Afterward renderer and
        // threadController are null, so getThreadController returns null from then on.
        renderer.onFrameSignal.removeListener(frameListener);
        renderer.release();
        renderer = null;
        threadController.destroy();
        threadController = null;
    }

    public AbstractThreadController getThreadController()
    {
        return threadController;
    }

    @Override
    public void onPause()
    {
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume()
    {
        if (paused)
        {
            paused = false;
        }
        super.onResume();
    }
}
