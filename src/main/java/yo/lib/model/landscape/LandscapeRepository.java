/*
 * Keeps per-landscape state such as new and notified flags, reload pending, timestamp, orientation
 * info and file expiry in step between the shared LandscapeInfoCollection and the database.
 * readFromDatabase first puts the built-in landscapes into the collection. It then loads every
 * stored entity into myEntityMap and copies its fields onto the matching LandscapeInfo, creating
 * one when the collection lacks it. After observeInfoCollection registers the listener, change
 * deltas carrying the all flag make the affected landscapes be written back into their entities
 * and stored by an IOExecutorTask.
 */
package yo.lib.model.landscape;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.support.annotation.WorkerThread;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.ValueEvent;

import app2.landscape.builtin.catalog.NativeLandscapes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rs.lib.util.GeneralUtils;

import yo.lib.model.database.OptionsDatabase;
import yo.lib.model.landscape.cache.LandscapeDao;
import yo.lib.model.landscape.cache.LandscapeInfoEntity;
import yo.lib.model.location.database.IOExecutorTask;
import yo.lib.yogl.stage.landscape.LandscapeInfo;
import yo.lib.yogl.stage.landscape.LandscapeInfoCollection;
import yo.lib.yogl.stage.landscape.LandscapeInfoCollectionDelta;
import yo.lib.yogl.stage.landscape.LandscapeInfoDelta;

public class LandscapeRepository {

    public static final String DEFAULT_LANDSCAPE_ID = "com.yowindow.village";
    private static final String LOG_TAG = "LandscapeRepository";

    /**
     * One entity per landscape id, shared between reads and writes, so a landscape loaded from the
     * database is written back through the same object.
     */
    private HashMap<String, LandscapeInfoEntity> myEntityMap = new HashMap<>();

    private final EventListener onLandscapeCollectionChange = new EventListener() {
        @Override
        public void onEvent(Event e) {
            Set<String> heavyChangedLandscapeIdSet = new HashSet<>();
            // The listener expects a ValueEvent whose value is a LandscapeInfoCollectionDelta; any
            // other event fails the cast.
            LandscapeInfoCollectionDelta delta = (LandscapeInfoCollectionDelta) ((ValueEvent) e).value;
            Map<String, ArrayList<LandscapeInfoDelta>> map = delta.map;
            // every landscape has list of delta items, we are looking for 'all' field change
            Set<String> keySet = map.keySet();
            for (String landscapeId: keySet) {
                ArrayList<LandscapeInfoDelta> landscapeDeltaList = map.get(landscapeId);
                for (int i = 0; i < landscapeDeltaList.size(); i++) {
                    LandscapeInfoDelta landscapeDelta = landscapeDeltaList.get(i);
                    // One delta with the all flag is enough to mark the landscape, so the rest of
                    // its list is skipped.
                    if (landscapeDelta.all) {
                        heavyChangedLandscapeIdSet.add(landscapeId);
                        break;
                    }
                }
            }
            // Changes without the all flag are never stored.
            if (heavyChangedLandscapeIdSet.isEmpty()) return;
            handleLandscapeChange(heavyChangedLandscapeIdSet);
        }
    };

    private void addNativeLandscapes() {
        for (NativeLandscapes.NativeLandscape nativeLandscape : NativeLandscapes.landscapes) {
            String ym = "landscape";
            LandscapeInfo info = NativeLandscapes.createLandscapeInfo(ym, nativeLandscape);
            // Built-in entries for which createLandscapeInfo returns null are left out of the
            // collection.
            if (info == null) continue;
            LandscapeInfoCollection.geti().put(info);
        }
    }

    /**
     * Entities are filled on the calling thread, and only the DAO insert runs inside the
     * IOExecutorTask. Ids that updateEntity rejects are simply left out of the batch.
     */
    private void handleLandscapeChange(Set<String> landscapeIdSet) {
        AppLog.infoFormat(LOG_TAG, "handleLandscapeChange: count=%d", landscapeIdSet.size());
        final List<LandscapeInfoEntity> entityList = new ArrayList<>();
        for (String landscapeId: landscapeIdSet) {
            LandscapeInfoEntity entity = updateEntity(landscapeId);
            if (entity == null) continue;
            AppLog.debugFormat(LOG_TAG, "handleLandscapeChange: updating %s", landscapeId);
            entityList.add(entity);
        }
        new IOExecutorTask() {
            @Override
            protected void doRun() {
                LandscapeDao dao = OptionsDatabase.geti().landscapeDao();
                LandscapeInfoEntity[] arrayToStore = new LandscapeInfoEntity[entityList.size()];
                entityList.toArray(arrayToStore);
                AppLog.infoFormat(LOG_TAG, "storing %d entities", arrayToStore.length);
                dao.insertAll(arrayToStore);
                AppLog.info(LOG_TAG, "storing finished");
            }
        }.start();
    }

    /**
     * Reverse of updateEntity: copies every stored field from the entity onto the live
     * LandscapeInfo.
     */
    private void readInfo(LandscapeInfo info, LandscapeInfoEntity entity) {
        info.setNew(entity.isNew);
        info.setNotified(entity.isNotified);
        info.setReloadPending(entity.isReloadPending);
        info.setTimestamp(entity.timestamp);
        info.setOrientationInfo(Configuration.ORIENTATION_LANDSCAPE, entity.landscapeOrientationInfo);
        info.setOrientationInfo(Configuration.ORIENTATION_PORTRAIT, entity.portraitOrientationInfo);
        info.setFilesExpirationGmt(entity.filesExpirationGmt);
    }

    /**
     * Returns null when the collection does not hold the id, after the assertion has reported it.
     * Otherwise it reuses or creates the cached entity and overwrites all of its fields from the
     * LandscapeInfo.
     */
    private LandscapeInfoEntity updateEntity(String landscapeId) {
        LandscapeInfoCollection collection = LandscapeInfoCollection.geti();
        LandscapeInfo info = collection.get(landscapeId);
        GeneralUtils.assertNotNull(info, "landscapeInfo null");
        if (info == null) return null;
        LandscapeInfoEntity entity = myEntityMap.get(landscapeId);
        if (entity == null) {
            if (AppLog.logEnabled) {
                AppLog.infoFormat(LOG_TAG, "updateEntity: creating entity %s", landscapeId);
            }
            entity = new LandscapeInfoEntity();
            myEntityMap.put(landscapeId, entity);
        }
        entity.landscapeId = info.getId();
        entity.isNew = info.isNew();
        entity.isNotified = info.isNotified();
        entity.isReloadPending = info.isReloadPending();
        entity.timestamp = info.getTimestamp();
        entity.landscapeOrientationInfo = info.getOrientationInfo(Configuration.ORIENTATION_LANDSCAPE).copy();
        entity.portraitOrientationInfo = info.getOrientationInfo(Configuration.ORIENTATION_PORTRAIT).copy();
        entity.filesExpirationGmt = info.getFilesExpirationGmt();
        return entity;
    }

    /**
     * Must be called before collection changes can reach the database; each call adds the same
     * listener again.
     */
    public void observeInfoCollection () {
        LandscapeInfoCollection collection = LandscapeInfoCollection.geti();
        collection.onChange.add(onLandscapeCollectionChange);
    }

    @SuppressLint("WrongThread")
    @WorkerThread
    public void readFromDatabase () {
        // Built-in landscapes go in first, so stored state found for a built-in id is applied to
        // that entry instead of creating a duplicate.
        addNativeLandscapes();
        long time = System.currentTimeMillis();
        OptionsDatabase database = OptionsDatabase.geti();
        LandscapeDao dao = database.landscapeDao();
        List<LandscapeInfoEntity> list = dao.getAll();
        LandscapeInfoCollection collection = LandscapeInfoCollection.geti();
        for (int i = 0; i < list.size(); i++) {
            LandscapeInfoEntity entity = list.get(i);
            // Loaded entities are cached so that later updateEntity calls update them instead of
            // creating new objects.
            myEntityMap.put(entity.landscapeId, entity);
            LandscapeInfo info = collection.get(entity.landscapeId);
            if (info == null) {
                info = new LandscapeInfo(entity.landscapeId);
                collection.put(info);
            }
            readInfo(info, entity);
        }
        AppLog.infoFormat(LOG_TAG, "readFromDatabase: %d records in %d ms", list.size(), System.currentTimeMillis() - time);
    }
}
