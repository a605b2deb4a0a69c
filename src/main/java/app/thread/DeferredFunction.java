/*
 * Wraps a runnable so that at most one call of it waits at a time in the deferrer of the thread
 * that created it, falling back to the app's main controller when that thread has none. scheduled
 * reads true while no call is pending and false while the wrapper waits in the deferrer. defer,
 * cancel and runNow each move to the controller's thread through execute before they change that
 * state.
 */
package app.thread;

import app.runtime.App;

public class DeferredFunction {
    ThreadController controller;
    Deferrer deferrer;
    String name;
    Runnable function;
    /**
     * Stack captured at construction, sent along when the function throws in FunctionRunnable.
     */
    Exception creationStack;
    boolean scheduled = true;
    Runnable wrapper = new FunctionRunnable(this);

    public DeferredFunction(Runnable f, String name) {
        this.function = f;
        this.name = name;
        this.creationStack = new Exception();
        this.controller = ThreadRegistry.current();
        if(this.controller == null) {
            this.controller = App.getInstance().mainThreadController;
        }

        this.deferrer = this.controller.getDeferrer();
    }

    public void cancel() {
        this.controller.execute(new CancelRunnable(this));
    }

    public void dispose() {
        this.deferrer = null;
        this.controller = null;
        this.function = null;
    }

    public void defer() {
        this.controller.execute(new DeferringRunnable(this));
    }

    public boolean isScheduled() {
        return this.scheduled;
    }

    public void runNow() {
        this.controller.execute(new RunNowRunnable(this));
    }
}
