/*
 * Records the user's location history on a LocationStack so back navigation can return to earlier
 * places. selectLocation and startLandscapeLoad add entries, changeRootLocation stores the root id
 * and pops a matching top entry, and canGoBack asks the stack. The constructor subscribes to the
 * stack and to the host's location signal, and dispose removes both listeners. The public stack
 * methods assert that they run on the main thread.
 */
package yo.activity;

import app.runtime.App;
import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.MainAppController;
import rs.lib.util.GeneralUtils;
import yo.lib.model.location.Location;

public class BackStackController {

    /**
     * Both listeners are held in fields so that dispose can remove the same instances that were
     * added.
     */
    private final EventListener hostListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            onHostLocationSignal(event);
        }
    };

    private EventListener stackListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            onStackChange ();
        }
    };

    LocationStack backStack = new LocationStack();
    /**
     * Starts as the home id and changes only through changeRootLocation.
     */
    String rootLocationId = Location.ID_HOME;
    final BaseFragment fragment;
    final MainAppController host;

    public BackStackController(MainAppController host, BaseFragment f) {
        this.fragment = f;
        this.host = host;
        backStack.onChange.add(stackListener);
        this.host.onLocationSignal.add(hostListener);

    }

    public void dispose() {
        backStack.onChange.remove(stackListener);
        MainAppController host = this.host;
        if (host != null) {
            host.onLocationSignal.remove(hostListener);
        }
    }

    private void onHostLocationSignal(Event e) {

    }

    private void onStackChange() {

    }

    public boolean canGoBack() {
        GeneralUtils.assertMainThread();

        return backStack.canGoBack();
    }


    public void selectLocation(String locationId, boolean hasStackButton) {
        AppLog.info("YoBackStackController", "onLocationSelect: " + locationId);
        GeneralUtils.assertMainThread();
        GeneralUtils.assertNotNull(locationId, "locationId can't be null");
        // Home is rejected by assertion, so it never enters the stack through this method.
        GeneralUtils.assertTrue(!Location.ID_HOME.equals(locationId), "Home not allowed here");

        LocationStack.Entry top = backStack.peek();
        // A selection made with the stack button is recorded only when the stack already has an
        // entry.
        if (hasStackButton && top == null) {
            AppLog.info("YoBackStackController", "onLocationSelect: skipping");
            return;
        }

        LocationStack.LocationEntry newNode = new LocationStack.LocationEntry(locationId);
        // Selecting the place already on top is ignored, so the same place is never stacked twice
        // in a row; the comparison also copes with a null top.
        if (newNode.equals(top)) {
            AppLog.info("YoBackStackController", "onLocationSelect: skipping");
            return;
        }

        backStack.push(newNode);
    }

    /**
     * Any thread: a switch to the location starts, so it goes on the stack (on the main thread).
     */
    public void startLandscapeLoad(String locationId) {
        // The push is posted to the app handler, so this may be called from any thread; it takes
        // effect after this method returns.
        App.getInstance().getHandler().post(new StackPushRunnable(this, locationId));
    }

    public void changeRootLocation(String locationId) {
        AppLog.info("YoBackStackController", "changeRootLocation: " + locationId);
        GeneralUtils.assertMainThread();
        GeneralUtils.assertNotNull(locationId, "location id can not be null");

        // The root id is stored even when the stack is empty or its top entry is not a location.
        this.rootLocationId = locationId;
        if (backStack.isEmpty()) return;

        LocationStack.Entry last = backStack.peek();
        if (!(last instanceof LocationStack.LocationEntry)) return;

        LocationStack.LocationEntry lastStackNode = (LocationStack.LocationEntry)last;
        // If the new root is the place on top, that entry is popped; for example, a stack of [A,
        // B] with new root B becomes [A].
        if (new LocationStack.LocationEntry(locationId).equals(lastStackNode)) {
            backStack.pop();
        }
    }

}
