/*
 * Moves landscape files with the yla suffix from one app's landscape directory to the other's, and
 * records each old-to-new file URI for callers. The constructor picks the direction: when
 * AppConfig.isFree is true it moves files from YoWindowWeather into YoWindow, otherwise the
 * reverse. migrate runs on a worker thread and copies each file to a target from
 * PhotoLandscapeHelper. It deletes a source only after its copy succeeds, then publishes the path
 * map that getMigratedPaths returns. hasLegacyFiles tells whether any such file is still in the
 * source directory.
 */
package yo.host.ui.landscape;

import android.content.Context;
import android.support.annotation.WorkerThread;

import app.runtime.AppLog;
import rs.lib.util.FileUtils;
import app2.ThreadSession;
import yo.host.AppHost;
import yo.host.startup.AppConfig;
import yo.lib.valdero.core.PhotoLandscapeHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LandscapeMigrationHelper {

    private Map<String, String> migratedPaths = new HashMap<>();
    private String targetDirName;
    private String sourceDirName;

    public LandscapeMigrationHelper() {
        AppHost.getInstance().getModel();
        targetDirName = "YoWindowWeather";
        sourceDirName = "YoWindow";
        if (AppConfig.isFree()) {
            sourceDirName = "YoWindowWeather";
            targetDirName = "YoWindow";
        }
    }

    @WorkerThread
    public boolean migrate(Context context) {
        AppLog.info("LandscapeMigrationHelper", "migrate");
        // Cleared first, so a call that returns early leaves an empty map and no results from an
        // earlier run.
        migratedPaths.clear();
        File sourceDir = new File(ThreadSession.getLandscapeDir(sourceDirName));
        // A missing source directory means there is nothing to migrate, which counts as success.
        if (!sourceDir.exists()) {
            AppLog.info("LandscapeMigrationHelper", "migrate: source dir does NOT exists");
            return true;
        }
        File[] sourceFiles = sourceDir.listFiles(new MigrationFileFilter(this));
        // listFiles returns null on an I/O error or when the path is not a directory; this is the
        // only failure reported before any copying.
        if (sourceFiles == null) {
            // list problem
            AppLog.info("LandscapeMigrationHelper", "migrate: problem listing files");
            return false;
        }
        AppLog.infoFormat("LandscapeMigrationHelper", "migrate: source files count %d", sourceFiles.length);
        if (sourceFiles.length == 0) {
            return true;

        }
        AppLog.infoFormat("LandscapeMigrationHelper", "migrate: from %s to %s", sourceDirName, targetDirName);
        File targetDir = new File(ThreadSession.getLandscapeDir(targetDirName));
        //noinspection ResultOfMethodCallIgnored
        targetDir.mkdirs();
        PhotoLandscapeHelper helper = new PhotoLandscapeHelper(context);
        // The map is filled locally and assigned to the field only after the loop, so the field
        // stays empty while files are copied.
        Map<String, String> migratedPaths = new HashMap<String, String>();
        boolean copied;
        boolean result = true;
        for (int i = 0; i < sourceFiles.length; i++) {
            File source = sourceFiles[i];
            // The base name is the source name with ".yla" removed, for example "beach.yla" gives
            // "beach".
            File target = helper.getUniqueLandscapeFile(source.getName().replace(".yla", ""), 1);
            try {
                // A null from copyFile or an exception marks the whole run as failed, but the loop
                // still goes on with the next file.
                copied = FileUtils.copyFile(source, target) != null;
                if (!copied) result = false;
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.info("LandscapeMigrationHelper", "migrate: error " + e);
                copied = false;
                result = false;
            }
            AppLog.infoFormat("LandscapeMigrationHelper", "migrate: %s - copied=%b", source.getName(), copied);
            if (copied) {
                //noinspection ResultOfMethodCallIgnored
                source.delete();
                migratedPaths.put("file://" + source.getAbsolutePath(), "file://" + target.getAbsolutePath());
            }
        }
        this.migratedPaths = migratedPaths;
        // True only when every listed file was copied; true as well when the directory was missing
        // or held no matching files.
        return result;
    }

    public boolean hasLegacyFiles() {
        File dir = new File(ThreadSession.getLandscapeDir(sourceDirName));
        if (!dir.exists()) return false;
        String[] files = dir.list(new ExistenceFileFilter(this));
        if (files == null) return false;
        return files.length > 0;
    }

    public Map<String, String> getMigratedPaths() {
        return migratedPaths;
    }
}
