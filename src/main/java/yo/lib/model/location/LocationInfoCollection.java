/*
 * Process-wide registry of LocationInfo objects keyed by region id, created lazily through
 * getInstance or geti and seeded with the static default list. put strips a leading "gn:" before
 * storing and announces additions through onInfoAdded and an "added" event, while get and remove
 * normalize ids with LocationUtil.idToNumber. LocationInfo uses get to find the parent cities of
 * districts, so those cities must be registered here first.
 */
package yo.lib.model.location;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventDispatcher;
import app.runtime.event.Signal;
import app.runtime.event.ValueSignal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rs.lib.util.GeneralUtils;

public class LocationInfoCollection extends EventDispatcher {
    public static final String EVENT_ADDED = "added";

    /**
     * Holds one entry, OXFORD_INFO, which every new collection puts into its map.
     */
    private static List<LocationInfo> sDefaultInfos;

    static {
        sDefaultInfos = new ArrayList<LocationInfo>(2);
        sDefaultInfos.add(LocationConstants.OXFORD_INFO);
    }

    private static LocationInfoCollection ourInstance;

    public Signal onChange = new Signal();
    public ValueSignal<LocationInfo> onInfoAdded = new ValueSignal<>();
    public ValueSignal<LocationInfo> onInfoRemoved = new ValueSignal<>();
    /**
     * key - region id
     * value - LocationInfo
     */
    private Map<String, LocationInfo> myMap;

    /**
     * A second construction is only logged; it still builds a full map but does not replace
     * ourInstance.
     */
    public LocationInfoCollection() {
        if (ourInstance != null) {
            AppLog.error("LocationInfoCollection() called for the second time");
        }
        myMap = new HashMap<>();
        List<LocationInfo> infos = getsDefaultInfos();
        for (int i = 0; i < infos.size(); i++) {
            put(infos.get(i));
        }
    }

    public synchronized static String getDefaultId() {
        return LocationConstants.ID_NEW_YORK;
    }

    /**
     * Synchronized on the class, so concurrent first calls create a single instance.
     */
    public synchronized static LocationInfoCollection getInstance() {
        if (ourInstance == null) {
            ourInstance = new LocationInfoCollection();
        }
        return ourInstance;
    }

    public static LocationInfoCollection geti() {
        return getInstance();
    }

    public static final List<LocationInfo> getsDefaultInfos() {
        return sDefaultInfos;
    }

    public void apply() {
        onChange.dispatch(null);
    }

    /**
     * Returns a new set of normalized ids that the caller may change without affecting the map.
     */
    public Set<String> cloneCollectedIds() {
        synchronized (this) {
            Set<String> result = new HashSet<String>();
            for (String id : myMap.keySet()) {
                result.add(LocationUtil.normalizeId(id));
            }
            return result;
        }
    }

    public synchronized LocationInfo get(String id) {
        if (id == null) return null;
        id = LocationUtil.idToNumber(id);
        return myMap.get(id);
    }

    /**
     * Returns the live map without locking, so callers see and can change the stored entries
     * directly.
     */
    public Map<String, LocationInfo> getMap() {
        return myMap;
    }

    /**
     * Rejects a null info, server info or id. An id that is already stored is replaced, and the
     * added signal and event still fire.
     */
    public synchronized void put(LocationInfo info) {
        if (info == null) {
            throw new IllegalStateException("info is null");
        }
        if (info.getServerInfo() == null) {
            throw new IllegalStateException("ServerInfo is null");
        }
        String id = info.getId();
        if (id == null) {
            throw new RuntimeException("id is null, info...\n" + info);
        }
        // Only a leading prefix is stripped, e.g. "gn:123" is stored as "123".
        if (id.indexOf("gn:") == 0) {
            id = id.substring(3);
        }
        myMap.put(id, info);
        AppLog.debugFormat("LocationInfoCollection", "put: total count %d", myMap.size());
        this.onInfoAdded.dispatch(info);
        dispatchEvent(new Event(EVENT_ADDED));
    }

    /**
     * Not synchronized. Asserts that the mapping existed, and fires onInfoRemoved only when an
     * entry was actually removed.
     */
    public void remove(LocationInfo info) {
        String id = LocationUtil.idToNumber(info.getId());
        boolean removed = myMap.remove(id) != null;
        AppLog.debugFormat("LocationInfoCollection", "remove %s success %b", info.getId(), removed);
        GeneralUtils.assertTrue(removed, "No mapping found for " + info.getId());
        if (!removed) return;
        this.onInfoRemoved.dispatch(info);
    }

    /**
     * Removes silently, without dispatching onInfoRemoved.
     */
    public synchronized void remove(String id) {
        id = LocationUtil.idToNumber(id);
        myMap.remove(id);
    }

}
