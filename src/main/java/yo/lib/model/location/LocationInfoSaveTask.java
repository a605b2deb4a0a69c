/*
 * Persists a list of LocationInfo objects as location entities. doStart first reuses the stored
 * entity for each id or creates one, attaches the info and clears savePending. Then doRun inserts
 * all of them through the options database's location DAO.
 */
package yo.lib.model.location;

import app.runtime.AppLog;

import java.util.List;

import yo.lib.model.database.OptionsDatabase;
import yo.lib.model.location.database.IOExecutorTask;
import yo.lib.model.location.database.LocationEntity;
import yo.lib.model.location.database.LocationRepository;
import yo.lib.model.repository.YoRepository;

public class LocationInfoSaveTask extends IOExecutorTask {

    private static final String LOG_TAG = "LocationInfoSaveTask";
    private final List<LocationInfo> myInfos;
    /**
     * Filled in doStart; doRun reads it, so the preparation must happen before super.doStart.
     */
    private LocationEntity[] myEntities;

    public LocationInfoSaveTask(List<LocationInfo> infos) {
        myInfos = infos;
    }

    private void prepareEntitiesToSave() {
        LocationEntity[] entities = new LocationEntity[myInfos.size()];
        LocationRepository locationRepository = YoRepository.geti().getLocationRepository();
        for (int i = 0; i < myInfos.size(); i++) {
            LocationInfo locationInfo = myInfos.get(i);
            LocationEntity entity = locationRepository.getEntity(locationInfo.getId());
            if (entity == null) {
                entity = new LocationEntity();
                entity.locationId = locationInfo.getId();
            }
            entity.locationInfo = locationInfo;
            // Cleared because this entity is being written by this task.
            entity.savePending = false;
            entities[i] = entity;
        }
        myEntities = entities;
    }

    @Override
    protected void doRun() {
        AppLog.debugFormat(LOG_TAG, "run: entities count %d", myInfos.size());
        OptionsDatabase.geti().locationDao().insertAll(myEntities);
        AppLog.info(LOG_TAG, "run: finished");
    }

    @Override
    protected void doStart() {
        prepareEntitiesToSave();
        super.doStart();
    }
}
