/*
 * Unless the controller is disposing, dispatches onDisposeSignal with a null payload to its
 * listeners.
 */
package app;

class NullEventTask implements Runnable {
    NullEventTask(MainAppController owner) {
        this.owner = owner;
    }

    final MainAppController owner;

    @Override
    public void run() {
        if (owner.disposing) return;
        owner.onDisposeSignal.dispatch(null);
    }
}
