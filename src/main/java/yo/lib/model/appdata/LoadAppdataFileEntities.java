/*
 * ResultTask that loads every appdata_files row. The DAO is fetched on the main thread in the
 * constructor, doRun performs the query, and getEntities exposes the result.
 */
package yo.lib.model.appdata;

import android.support.annotation.MainThread;

import app.task.composite.ResultTask;

import java.util.List;

import yo.lib.model.database.OptionsDatabase;

public class LoadAppdataFileEntities extends ResultTask {

    private final AppdataDao myDao;
    private List<AppdataFileEntity> myEntities;

    @MainThread
    public LoadAppdataFileEntities() {
        myDao = OptionsDatabase.geti().appdataDao();
    }

    @Override
    protected void doRun() {
        myEntities = myDao.getAllFileEntities();
    }

    public List<AppdataFileEntity> getEntities() {
        // Null until doRun has completed.
        return myEntities;
    }
}
