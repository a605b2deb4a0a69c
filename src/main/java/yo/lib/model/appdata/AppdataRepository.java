/*
 * Records when an appdata file expires. The moment is formatted as a GMT string on the calling
 * thread, and the row is then inserted through the DAO on an AsyncTask, replacing any earlier row
 * for the same path.
 */
package yo.lib.model.appdata;

import android.os.AsyncTask;
import android.support.annotation.MainThread;

import app.runtime.AppLog;

import rs.lib.time.TimeUtil;

import yo.lib.model.database.OptionsDatabase;

public class AppdataRepository {

    @MainThread
    public void setFileExpirationGmt(String filePath, long expirationGmt) {
        AppLog.debug("AppdataRepository.setFileExpirationGmt(), filePath=" + filePath + ", gmt=" + TimeUtil.formatGmt(expirationGmt));
        String gmtString = TimeUtil.formatGmt(expirationGmt);
        // A null string fails here on the caller's thread rather than reaching the background
        // insert.
        if (gmtString == null) throw new IllegalStateException("gmtString is null");
        AppdataFileEntity entity = new AppdataFileEntity();
        entity.filePath = filePath;
        entity.expirationGmt = gmtString;
        new InsertAsyncTask().execute(entity);
    }

    private static class InsertAsyncTask extends AsyncTask<AppdataFileEntity, Void, Void> {
        /**
         * The DAO is looked up when the task is constructed, which happens on the main thread
         * inside setFileExpirationGmt.
         */
        private AppdataDao myDao = OptionsDatabase.geti().appdataDao();

        InsertAsyncTask() {
        }

        @Override
        protected Void doInBackground(final AppdataFileEntity... params) {
            // Only the first argument is inserted. Any further entities passed to execute are
            // ignored.
            myDao.insert(params[0]);
            return null;
        }

    }
}
