/*
 * Base life cycle for the main-screen guides. start subscribes to the GL controller's pause,
 * resume and interaction signals, records whether the screen is paused, then runs doInit and
 * doStart2. finish unsubscribes, runs doFinish2 and dispatches finishSignal, and both cancel and
 * dispose lead into finish. The flags keep each step to one run: a guide starts at most once and
 * never restarts after it finishes.
 */
package yo.activity.guide;

import android.os.Handler;
import android.os.Looper;

import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import yo.activity.AppHostModel;
import yo.activity.MainFragment;

/**
 * One guide of the main screen (a tutorial, an offer, a notice). It runs from start until it
 * finishes by itself, is cancelled or disposed; while it runs it hears the screen pause, resume
 * and the user's touches. finishSignal tells the manager it is over.
 */
public abstract class Guide {
    final GuideManager manager;
    /**
     * Dispatched with null once, at the end of finish; the manager listens to it to learn the
     * guide is over.
     */
    public Signal finishSignal = new Signal();
    /** Asked for by the user or a message: shown at once, whatever was seen before. */
    public boolean forced;
    /**
     * running is true from start until finish; finished never goes back to false.
     */
    boolean running;
    boolean paused;
    /**
     * Set before finish runs, so the finish hooks can tell a cancel from a normal end.
     */
    boolean cancelled;
    /**
     * Stays true for the whole of dispose's cancel, so isDisposed already reports true inside the
     * finish hooks it triggers.
     */
    boolean disposing;
    boolean disposed;
    boolean finished;
    /** Runs guide steps on the main thread. */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final EventListener pauseListener = new GuideStateListener(this, GuideStateListener.PAUSE);
    private final EventListener resumeListener = new GuideStateListener(this, GuideStateListener.RESUME);
    private final EventListener touchListener = new GuideStateListener(this, GuideStateListener.TOUCH);

    public Guide(GuideManager manager) {
        this.manager = manager;
    }

    public final void start() {
        if (running || finished) {
            return;
        }
        running = true;
        AppHostModel controller = getController();
        // Recording the current state first lets onPaused and onResumed ignore a signal that only
        // repeats it.
        paused = controller.isPaused();
        controller.onPauseSignal.add(pauseListener);
        controller.onResumeSignal.add(resumeListener);
        controller.onInteractionSignal.add(touchListener);
        // doInit runs after the listeners are added and before doStart2.
        doInit();
        doStart2();
    }

    /** The guide's content has been shown: it is done. */
    public void show() {
        finish();
    }

    public void finish() {
        if (!running) {
            return;
        }
        // The flags change before any hook runs, so a second finish from a hook or listener
        // returns at once.
        running = false;
        finished = true;
        AppHostModel controller = getController();
        controller.onPauseSignal.remove(pauseListener);
        controller.onResumeSignal.remove(resumeListener);
        controller.onInteractionSignal.remove(touchListener);
        doFinish2();
        finishSignal.dispatch(null);
    }

    /** Stops a running guide as cancelled; a finished guide stays as it ended. */
    public void cancel() {
        // A finished guide is never marked cancelled. Cancelling a guide that never started still
        // marks it cancelled, and finish then returns because it is not running.
        if (finished || cancelled) {
            return;
        }
        cancelled = true;
        finish();
    }

    public void dispose() {
        if (disposed) {
            return;
        }
        // Disposing a guide that never started still runs doDispose2, but no finish hooks.
        disposing = true;
        cancel();
        disposed = true;
        doDispose2();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isDisposed() {
        return disposed || disposing;
    }

    public MainFragment getActivity() {
        return manager.getActivity();
    }

    public AppHostModel getController() {
        // Reached through the manager's fragment on every call, so that fragment must exist
        // whenever a guide starts or finishes.
        return manager.getActivity().getGlController();
    }

    /**
     * Only a change of state reaches the hooks; a repeated pause or resume is dropped.
     */
    final void onPaused() {
        if (paused) {
            return;
        }
        paused = true;
        doPaused2();
    }

    final void onResumed() {
        if (!paused) {
            return;
        }
        paused = false;
        doResumed2();
    }

    protected void doInit() {
    }

    protected void doStart2() {
    }

    protected void doFinish2() {
    }

    protected void doPaused2() {
    }

    protected void doResumed2() {
    }

    protected void doViewTouch2() {
    }

    protected void doDispose2() {
    }
}
