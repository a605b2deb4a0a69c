/*
 * Holds a landscape id and a transition flag until run, then selects that landscape on the
 * controller unless the controller is disposing.
 */
package app;

/**
 * On the GL thread: shows the landscape just applied to the location, with a transition or at once.
 */
class ApplyLandscapeTask implements Runnable {
    ApplyLandscapeTask(MainAppController owner, String landscapeId, boolean useTransition) {
        this.owner = owner;
        this.landscapeId = landscapeId;
        this.useTransition = useTransition;
    }

    final MainAppController owner;
    final String landscapeId;
    final boolean useTransition;

    @Override
    public void run() {
        if (owner.disposing) return;
        // The second argument is the negation of useTransition, so it is true when no transition
        // was requested.
        owner.selectLandscape(landscapeId, !useTransition);
    }
}
