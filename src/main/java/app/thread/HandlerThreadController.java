/*
 * Controller backed by an Android Handler: posting, delayed posting and removal go straight to the
 * handler, while getThread always reports the main looper's thread, whatever looper the handler
 * uses. It registers under that thread at construction, is never reported disposed and has no
 * queue signal, as getQueue returns null.
 */
package app.thread;

import android.os.Handler;
import android.os.Looper;

import app.runtime.event.Signal;

public class HandlerThreadController implements ThreadController {
    private boolean anyThread = false;
    private Handler handler;
    private Deferrer deferrer;

    public HandlerThreadController(Handler handler) {
        this.handler = handler;
        // register reads getThread, so this maps the main thread's id to this controller,
        // replacing any earlier one.
        ThreadRegistry.register(this);
        this.deferrer = new Deferrer(this);
    }

    @Override
    public void removeCallbacks(Runnable r) {
        this.handler.removeCallbacks(r);
    }

    @Override
    public void post(Runnable r) {
        this.handler.post(r);
    }

    @Override
    public Deferrer getDeferrer() {
        return this.deferrer;
    }

    @Override
    public boolean isOnThread() {
        return this.anyThread || Thread.currentThread() == this.getThread();
    }

    @Override
    public boolean isAnyThread() {
        return this.anyThread;
    }

    @Override
    public void execute(Runnable r) {
        // Off the main thread the call goes through the handler.
        if(this.getThread() == Thread.currentThread()) {
            r.run();
        } else {
            this.post(r);
        }

    }

    @Override
    public void postDelayed(Runnable r, long timeMs) {
        this.handler.postDelayed(r, timeMs);
    }

    @Override
    public Thread getThread() {
        return Looper.getMainLooper().getThread();
    }

    @Override
    public boolean isDisposed() {
        return false;
    }

    @Override
    public Signal getQueue() {
        return null;
    }
}
