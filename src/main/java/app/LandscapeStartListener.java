/*
 * When run, calls the controller's location-known step unless the controller is disposing; it
 * keeps no state of its own.
 */
package app;

/**
 * On the GL thread, once the start location is chosen: the stage is built and its landscape
 * loads.
 */
class LandscapeStartListener implements Runnable {
    LandscapeStartListener(MainAppController owner) {
        this.owner = owner;
    }

    final MainAppController owner;

    @Override
    public void run() {
        if (owner.disposing) return;
        owner.onLocationKnown();
    }
}
