/*
 * Base controller for a thread whose work a subclass queues through post, with its own list of
 * delayed calls that runDue drains on the owning thread before it fires the queue signal. The
 * thread is bound once through setThread, which also registers the controller so lookups by thread
 * find it, and destroy undoes that registration. Calls that touch the delayed list must come from
 * the bound thread unless the any-thread flag is set.
 */
package app.thread;

import android.opengl.GLSurfaceView;
import android.support.annotation.CallSuper;

import app.runtime.AppLog;
import app.runtime.event.Signal;

import java.util.ArrayList;

public abstract class AbstractThreadController implements ThreadController {
    private Thread thread;
    private boolean disposed = false;
    private boolean anyThread = false;
    /**
     * Dispatched with null at the end of every runDue pass, after the due calls have run.
     */
    private Signal queue = new Signal();
    protected Deferrer deferrer = new Deferrer(this);
    /**
     * runnables and times are parallel lists: index i in both describes one delayed call, and
     * times stays in ascending due order.
     */
    protected ArrayList<Runnable> runnables = new ArrayList();
    protected ArrayList<Long> times = new ArrayList();

    public AbstractThreadController() {
    }

    @Override
    public void postDelayed(Runnable runnable, long delayMs) {
        if(Thread.currentThread() != this.thread && !this.anyThread) {
            throw new RuntimeException("Bad thread, thread=" + Thread.currentThread());
        } else {
            long time = System.currentTimeMillis() + delayMs;
            int index = -1;

            int i;
            // Finds the first entry due strictly later, so a new call lands after any call with
            // the same time; e.g. times [100, 200, 200] and a new 200 match nothing, and the call
            // is appended at index 3.
            for(i = 0; i < this.times.size(); ++i) {
                long t = this.times.get(i).longValue();
                if(time < t) {
                    index = i;
                    break;
                }
            }

            if(index == -1) {
                index = this.times.size();
            }

            this.runnables.add(index, runnable);
            this.times.add(index, Long.valueOf(time));
        }
    }

    @Override
    public Signal getQueue() {
        return this.queue;
    }

    @Override
    public Deferrer getDeferrer() {
        return this.deferrer;
    }

    @Override
    public boolean isOnThread() {
        return this.isAnyThread() || this.thread == Thread.currentThread();
    }

    @Override
    public synchronized boolean isAnyThread() {
        return this.anyThread;
    }

    @Override
    public void execute(Runnable r) {
        // Only the bound thread runs inline; the any-thread flag is not consulted here, so from
        // another thread the call is posted even when isOnThread would return true.
        if(this.getThread() == Thread.currentThread()) {
            r.run();
        } else {
            this.post(r);
        }

    }

    @CallSuper
    public void destroy() {
        this.deferrer.dispose();
        this.times.clear();
        this.times = null;
        this.runnables.clear();
        this.runnables = null;
        // Unregistering comes before the thread is cleared, because the registry looks the entry
        // up by getThread's id and returns without removing anything when it is null.
        ThreadRegistry.unregister(this);
        this.thread = null;
        this.disposed = true;
    }

    public void runDue() {
        if(Thread.currentThread() != this.thread) {
            throw new RuntimeException("Bad thread, thread=" + Thread.currentThread());
        } else {
            // The clock is read again on each round and an entry is removed before it runs, so a
            // run that posts or removes calls sees consistent lists; a call posted already due
            // runs in this same pass.
            while(this.times.size() != 0 && this.times.get(0).longValue() <= System.currentTimeMillis()) {
                this.times.remove(0);
                this.runnables.remove(0).run();
            }

            this.queue.dispatch(null);
        }
    }

    @Override
    public void removeCallbacks(Runnable runnable) {
        if(Thread.currentThread() != this.thread && !this.anyThread) {
            throw new RuntimeException("Bad thread, thread=" + Thread.currentThread());
        } else {
            int index;
            int i;
            // Removes every occurrence of the runnable, capped at 1000 removals; reaching the cap
            // logs an error.
            for(i = 0; i < 1000 && (index = this.runnables.indexOf(runnable)) != -1; ++i) {
                this.runnables.remove(index);
                this.times.remove(index);
            }

            if(i == 1000) {
                AppLog.error("removeCallbacks(), semms like an infinite loop");
            }

        }
    }

    @Override
    public Thread getThread() {
        return this.thread;
    }

    public void setThread(Thread thread) {
        if(this.thread != null) {
            throw new RuntimeException("GLSurfaceViewThreadController.setThread(), thread is already set");
        } else {
            this.thread = thread;
            // Registering here needs the thread set, since register throws when getThread is null.
            ThreadRegistry.register(this);
        }
    }

    public synchronized void setAnyThread(boolean value) {
        this.anyThread = value;
    }

    /**
     * The GL view this thread draws, asked for a frame when the scene changed while it renders on
     * demand; null for a thread without a view.
     */
    public GLSurfaceView getDisplay() {
        return null;
    }

    @Override
    public boolean isDisposed() {
        return this.disposed;
    }
}
