/*
 * Dispatches the owning system's change event with no payload when that system's DeferredFunction
 * runs it.
 */
package app.units;

class ValidateTask implements Runnable {
    final UnitSystem system;
    ValidateTask(UnitSystem unitSystem) {
        this.system = unitSystem;
    }

    @Override
    public void run() {
        system.eventDispatcher.dispatch(null);
    }
}
