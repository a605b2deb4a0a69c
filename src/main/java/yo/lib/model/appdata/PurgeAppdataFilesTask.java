/*
 * Moves appdata files that are expired, or that have no record, from the app's files directory to
 * an appdata folder in its data directory. Starting the task loads all records asynchronously.
 * When they arrive, the appdata tree is walked and each file's relative path is matched against
 * record paths by prefix, collecting expired and unrecorded files. A FileGroupTask then moves
 * them, and its finish listener prunes the in-memory expired list and ends this task. With
 * debugPurgeAll set, every file is queued.
 */
package yo.lib.model.appdata;

import android.content.Context;
import android.support.annotation.MainThread;

import app.runtime.App;
import app.runtime.AppLog;
import app.download.FileGroupTask;
import app.task.composite.Task2;
import app.task.composite.TaskEvent;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import rs.lib.time.TimeUtil;
import rs.lib.util.ActivityUtil;

public class PurgeAppdataFilesTask extends Task2 {

    /**
     * Filled in onFileEntitiesReady and pruned by cleanExpiredEntities after the move. The
     * database is not touched by either step.
     */
    private ArrayList<AppdataFileEntity> myExpiredEntities;
    /**
     * When true, files whose records have not yet expired are queued for moving too.
     */
    public boolean debugPurgeAll = false;

    @Override
    @MainThread
    protected void doStart () {
        loadAppdataFileEntities();
    }

    private void cleanExpiredEntities() {
        long now = TimeUtil.now();
        Iterator<AppdataFileEntity> iterator = myExpiredEntities.iterator();
        while (iterator.hasNext()) {
            AppdataFileEntity entity = iterator.next();
            long expirationMoment = TimeUtil.parseGmt(entity.expirationGmt);
            // The comparison is strict, so an entry expiring exactly now is kept.
            boolean expired = now > expirationMoment;
            if (expired) {
                iterator.remove();
            }
        }
    }

    @MainThread
    private void loadAppdataFileEntities() {
        LoadAppdataFileEntities task = new LoadAppdataFileEntities();
        // The records are handled only once the load task reports completion, which makes this
        // task asynchronous.
        task.onFinishCallback = new TaskFinishListener() {
            @Override
            public void onFinish(TaskEvent event) {
                List<AppdataFileEntity> entities = task.getEntities();
                onFileEntitiesReady(entities);
            }
        };
        task.start();
    }


    private void onFileEntitiesReady(List<AppdataFileEntity> entities) {
        Context context = App.getInstance().getContext();
        long now = TimeUtil.now();

        File appdataDir = new File(context.getFilesDir(), "appdata");
        ArrayList<File> files = new ArrayList<>();
        deepCollectFiles(appdataDir, files);

        ArrayList<String> srcFiles = new ArrayList<>();

        AppLog.debug("Purging AppData files...");

        String parentPath = appdataDir.getPath();
        for (File file : files) {
            String path = file.getPath();
            // Each collected file must lie under appdataDir. Otherwise diagnostic keys are
            // reported and the task throws instead of cutting a wrong substring.
            if (!path.startsWith(parentPath)) {
                com.crashlytics.android.Crashlytics.setString("path", path);
                com.crashlytics.android.Crashlytics.setString("parentPath", parentPath);
                throw new IllegalStateException("path doesn't start with parentPath");
            }
            // The +1 drops the separator. For example, parent /x/appdata and file
            // /x/appdata/a/b.png give "a/b.png".
            String relativePath = file.getPath().substring(appdataDir.getPath().length() + 1);

            boolean success = false;

            // The list is recreated for every file, so it holds only the expired records matched
            // during the current iteration.
            myExpiredEntities = new ArrayList<>();
            for (AppdataFileEntity entity : entities) {

                // A record matches by prefix, so a record for a folder path covers every file
                // under that folder.
                if (!relativePath.startsWith(entity.filePath)) continue;

                success = true;
                long expirationMoment = TimeUtil.parseGmt(entity.expirationGmt);
                boolean expired = now > expirationMoment;
                if (expired) {
                    myExpiredEntities.add(entity);
                    AppLog.debug(relativePath + " expired");
                    srcFiles.add(relativePath);
                } else {
                    // For example, 43,200,000 ms remaining logs 0.5 days.
                    float daysLeft = (float) (expirationMoment - now) / 86400000f;
                    AppLog.debug(relativePath + " expires in " + daysLeft + " days");
                }
                // The first matching record decides. Later matches for the same file are not
                // examined.
                break;
            }
            // Files without a record are purged; in debug mode every file is
            if (!success || debugPurgeAll && !srcFiles.contains(relativePath)) {
                com.crashlytics.android.Crashlytics.setString("relativePath", relativePath);
                com.crashlytics.android.Crashlytics.logException(new Exception("file entity not found"));
                AppLog.debug(relativePath + " file missing in records");
                srcFiles.add(relativePath);
            }
        }

        // With nothing to move, the task finishes at once and no FileGroupTask is created.
        if (srcFiles.size() == 0) {
            AppLog.debug("No files to purge. Done.");
            done();
            return;
        }

        File srcDir = new File(context.getFilesDir(), "appdata");
        File dstDir = new File(ActivityUtil.getDataDir(context), "appdata");

        String[] srcFileNames = srcFiles.toArray(new String[srcFiles.size()]);
        // The names are relative to srcDir, and the same relative layout is used under dstDir.
        FileGroupTask fgtask = new FileGroupTask(srcDir, dstDir, srcFileNames);
        fgtask.onFinishCallback = onMoveFiles;

        fgtask.start();
    }

    private void deepCollectFiles(File dir, final ArrayList<File> files) {
        // The filter walks the tree and collects files; it never accepts anything itself
        dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {
                File newFile = new File(file, name);
                if (newFile.isDirectory()) {
                    deepCollectFiles(newFile, files);
                } else {
                    files.add(newFile);
                }
                return false;
            }
        });
    }

    /**
     * An invalid copy is reported and the task finishes without pruning. Otherwise the move is
     * logged, expired entries are pruned and the task finishes.
     */
    private TaskFinishListener onMoveFiles = new TaskFinishListener() {
        @Override
        public void onFinish(TaskEvent event) {
            FileGroupTask task = (FileGroupTask) event.getTask();
            boolean okCopyFiles = task.valid;
            if (!okCopyFiles) {
                com.crashlytics.android.Crashlytics.setString("copiedFiles", Arrays.toString(task.getFileNames()));
                com.crashlytics.android.Crashlytics.logException(new Exception("Failed to copy files"));
                done();
                return;
            }
            AppLog.debug("PurgeAppdataFilesTask. Files moved, okCopyFiles=" + okCopyFiles + ", ok=" + task.isSuccess()
             + "\nsrcDir=" + task.getDir()
             + "\ndstDir=" + task.getSecondaryDir()
             + "\npaths=" + Arrays.toString(task.getFileNames())
            );
            // Runs only after the copy reported valid, so entries are pruned only for a completed
            // move.
            cleanExpiredEntities();
            done();
        }
    };

}
