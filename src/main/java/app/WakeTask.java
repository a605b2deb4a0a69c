/*
 * Counterpart to StopContentTask: unless disposing, wakes the landscape manager and reactivates
 * the location holder.
 */
package app;

class WakeTask implements Runnable {
    WakeTask(MainAppController owner) {
        this.owner = owner;
    }

    final MainAppController owner;

    @Override
    public void run() {
        if (owner.disposing) return;
        owner.landscapeManager.wake();
        owner.locationHolder.setActive(true);
    }
}
