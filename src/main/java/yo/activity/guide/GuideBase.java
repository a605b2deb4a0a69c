/*
 * Adapter that maps Guide's doStart2, doPaused2, doResumed2, doFinish2 and doDispose2 hooks onto
 * the abstract doStart, doStop, doResume, doFinish and doDispose. The mappings are final, so
 * subclasses implement only the new names. doInit and doViewTouch2 stay as Guide defines them.
 */
package yo.activity.guide;

import yo.activity.AppHostModel;

/**
 * A guide that works right from its start (no delay), with its own start, stop (screen paused),
 * resume, finish and dispose steps.
 */
public abstract class GuideBase extends Guide {

    public GuideBase(GuideManager manager) {
        super(manager);
    }

    /** The scene's controller (stage and GL thread). */
    public AppHostModel getHost() {
        return getController();
    }

    @Override
    protected final void doStart2() {
        doStart();
    }

    @Override
    protected final void doPaused2() {
        doStop();
    }

    @Override
    protected final void doResumed2() {
        doResume();
    }

    @Override
    protected final void doFinish2() {
        doFinish();
    }

    @Override
    protected final void doDispose2() {
        doDispose();
    }

    protected abstract void doStart();

    protected abstract void doStop();

    protected abstract void doResume();

    protected abstract void doFinish();

    protected abstract void doDispose();
}
