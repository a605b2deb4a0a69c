/*
 * onResult only forwards to onPermissionResult, which is the method subclasses override.
 */
package app;

/**
 * The answer to a runtime permission request. The app's own callback ends the wait for the
 * location permission at start; subclasses act on the answer themselves.
 */
public class PermissionCallback {
    /**
     * Null for instances made with the public constructor, which makes the default handling a
     * no-op.
     */
    private MainAppController owner;

    public PermissionCallback() {
    }

    PermissionCallback(MainAppController owner) {
        this.owner = owner;
    }

    public void onResult(boolean granted) {
        onPermissionResult(granted);
    }

    public void onPermissionResult(boolean granted) {
        // Granted or not, the wait ends once; clearing the task makes any repeated answer a no-op.
        if (owner == null || owner.disposing || owner.locationPermissionTask == null) return;
        owner.locationPermissionTask.done();
        owner.locationPermissionTask = null;
    }
}
