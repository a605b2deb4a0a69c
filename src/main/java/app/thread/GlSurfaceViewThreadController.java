package app.thread;

import android.opengl.GLSurfaceView;

import app.runtime.AppLog;
import rs.lib.util.GeneralUtils;

public class GlSurfaceViewThreadController extends AbstractThreadController {
    private GLSurfaceView view;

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

        view.queueEvent(r);
    }

    @Override
    public void destroy() {
        // Cleared before super.destroy() so later posts are dropped instead of reaching the view.
        this.view = null;
        super.destroy();
    }
}
