/*
 * Keeps a Firebase App Indexing document and a user view action in step with the selected
 * location. start subscribes to location manager changes and indexes once, and each change event
 * calls updateIndex. When the resolved location id differs from the last indexed one, updateIndex
 * ends the previous action and publishes a new document and view action. stop unsubscribes and
 * ends the running action. indexedLocationId and indexedAction are the state these calls share,
 * and updateIndex must run on the main thread.
 */
package yo.activity;

import android.support.annotation.MainThread;

import com.google.android.gms.tasks.Task;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Actions;
import com.google.firebase.appindexing.builders.Indexables;

import app.runtime.App;
import app.runtime.AppLog;
import app.runtime.event.EventListener;
import app.locale.RsLocale;
import rs.lib.util.GeneralUtils;
import yo.host.AppHost;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;

class AppIndexManager {
    /**
     * One instance is created per manager, so the listener removed in stop is the same one added
     * in start.
     */
    private EventListener changeListener = new StateRefreshListener(this);
    private final MainFragment fragment;
    /**
     * Resolved id of the place last indexed; null before the first update and after stop.
     */
    private String indexedLocationId;
    private Action indexedAction;

    public AppIndexManager(MainFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Called only from stop after it checks for a non-null action, so the assertion fires only if
     * that order of checks changes.
     */
    private void endIndexAction() {
        if (this.indexedAction == null) {
            AppLog.assertFail("myAppIndexAction is null");
        } else {
            FirebaseUserActions.getInstance().end(this.indexedAction);
            this.indexedAction = null;
        }
    }

    @MainThread
    final void updateIndex() {
        // The annotation is only a hint for tools; this check enforces the main thread at run time
        // by throwing.
        if (Thread.currentThread() != App.getInstance().mainThreadController.getThread()) {
            throw new RuntimeException("Not a main thread");
        }
        LocationManager locationManager = AppHost.getInstance().getModel().getLocationManager();
        String selectedId = locationManager.getSelectedId();
        String resolvedId = locationManager.resolveId(selectedId);
        // Nothing is done when the resolved id equals the indexed one, including when both are
        // null.
        if (GeneralUtils.equalsNullSafe(this.indexedLocationId, resolvedId)) {
            return;
        }
        if (this.indexedAction != null) {
            FirebaseUserActions.getInstance().end(this.indexedAction);
            this.indexedAction = null;
        }
        this.indexedLocationId = resolvedId;
        String title = RsLocale.translate("Weather");
        String url = "http://acmeweather.example/weather.php";
        // Home selection and an unresolved id keep the generic title and base URL. Any other place
        // gets its formatted title appended and its id as a query parameter; for example, resolved
        // id 123 appends ?location_id=123.
        if (!(resolvedId == null || Location.ID_HOME.equals(selectedId))) {
            LocationInfo locationInfo = LocationInfoCollection.geti().get(resolvedId);
            // Returning here leaves indexedLocationId set and no action running, so the same id is
            // not retried until the resolved id changes.
            if (locationInfo == null) {
                AppLog.error("info missing for locationId=" + resolvedId + ", skipped");
                return;
            }
            title = title + " " + locationInfo.formatTitle();
            url = (url + "?") + "location_id=" + resolvedId;
        }
        this.fragment.getActivity().getPackageName();
        Indexable indexable = Indexables.digitalDocumentBuilder().setName(title).setUrl(url).build();
        // The index update runs asynchronously; the attached listeners log a failure and do
        // nothing on success.
        Task<Void> updateTask = FirebaseAppIndex.getInstance().update(indexable);
        updateTask.addOnSuccessListener(new IndexSuccessListener(this));
        updateTask.addOnFailureListener(new IndexFailureListener(this));
        // The view action starts right away, without waiting for the index update to finish.
        this.indexedAction = Actions.newView(title, url);
        FirebaseUserActions.getInstance().start(this.indexedAction);
    }

    public void start() {
        AppHost.getInstance().getModel().getLocationManager().onChange.add(this.changeListener);
        updateIndex();
    }

    /**
     * Unsubscribes first so no change event can start a new action after this one is ended; the
     * indexed place is forgotten, so the next start indexes it again.
     */
    public void stop() {
        AppHost.getInstance().getModel().getLocationManager().onChange.remove(this.changeListener);
        if (this.indexedAction != null) {
            endIndexAction();
        }
        this.indexedLocationId = null;
    }

    public void reset() {
    }
}
