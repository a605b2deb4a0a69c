package app.thread;

import android.opengl.GLSurfaceView;

import app.runtime.AppLog;
import rs.lib.util.GeneralUtils;

public class GlSurfaceViewThreadController extends AbstractThreadController {
    private GLSurfaceView view;
    private volatile boolean stopped = false;

    public GlSurfaceViewThreadController(GLSurfaceView v) {
        this.view = v;
    }

    @Override
    public void post(Runnable r) {
        GLSurfaceView view = this.view;
        // After destroy() the view is gone, so posts are reported and dropped.
        if(view == null) {
            AppLog.logAnalyticsAssert("GLSurfaceViewThreadController.queueEvent(), myView is null", GeneralUtils.stackTraceToString(new RuntimeException()));
            return;
        }
        // A stopped GL thread takes no new work.
        if(this.stopped) {
            return;
        }

        view.queueEvent(r);
    }

    /**
     * Set while the app shuts the GL work down; posts are dropped until it is cleared.
     */
    public void setStopped(boolean value) {
        this.stopped = value;
    }

    /**
     * True while the thread takes no new work: stopped, or already destroyed.
     */
    public boolean isBusy() {
        return this.stopped || this.isDisposed();
    }

    @Override
    public GLSurfaceView getDisplay() {
        return this.view;
    }

    @Override
    public void destroy() {
        // Cleared before super.destroy() so later posts are dropped instead of reaching the view.
        this.view = null;
        super.destroy();
    }
}
