/*
 * Controller whose work is queued on a GlView's event queue; once destroy drops the view, posts
 * are silently dropped, and getDisplay returns that view or null.
 */
package app.thread;

import rs.lib.gl.view.GlView;

public class GlThreadController extends AbstractThreadController {
    private GlView glView;

    public GlThreadController(GlView v) {
        this.glView = v;
    }

    @Override
    public void post(Runnable r) {
        GlView v = this.glView;
        if(v == null) {
            return;
        }

        v.queueEvent(r);
    }

    @Override
    public GlView getDisplay() {
        return this.glView;
    }

    @Override
    public void destroy() {
        this.glView = null;
        super.destroy();
    }
}
