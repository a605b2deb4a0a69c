/*
 * Backs up bitmaps as PNG files under the app cache directory on a worker thread and hands them
 * back on request. backup() records the bitmap in pendingBitmaps and posts a BackupTask to a
 * HandlerThread that is created on demand. The task writes the file, recycles the bitmap if it is
 * still the recorded one, and quits the thread once nothing is pending. restore() takes a
 * still-pending bitmap from the map, or else decodes the file and deletes it. pendingBitmaps is
 * only touched under this object's monitor, which backup(), restore() and BackupTask all hold.
 */
package yo.lib.valdero.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import app.valdero.util.EraserLog;

public class BitmapBackupManager {

    /**
     * Created on the first getInstance call; the context passed then is kept for every later
     * caller.
     */
    private static BitmapBackupManager instance;

    private Context context;
    /**
     * Null whenever no worker thread is running; initHandler creates it and stopHandler clears it.
     */
    private Handler handler;

    /**
     * Bitmaps posted but not yet finished, by name. A name present here blocks new backups under
     * it, and restore() removing an entry takes the bitmap back so BackupTask won't recycle it.
     */
    Map<String, Bitmap> pendingBitmaps = new HashMap<>();

    private BitmapBackupManager(Context context) {
        this.context = context;
    }

    /**
     * Quits the worker thread once no backup tasks are pending.
     */
    final void stopHandler() {
        EraserLog.logInfo("BitmapBackupManager",
                "recycleHandler: no tasks to do");

        // Quitting the looper ends the HandlerThread, and clearing the field makes the next
        // backup() start a fresh one.
        if (handler != null) {
            handler.getLooper().quit();
            handler = null;
        }
    }

    public static synchronized BitmapBackupManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BitmapBackupManager.class) {
                if (instance == null) {
                    instance = new BitmapBackupManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Runs on the worker thread. Writes photo_backup/<name>.bak, replacing any earlier file, and
     * returns without writing if the directory can't be made, the old file can't be removed, or
     * the bitmap is already recycled.
     */
    final void writeBackup(String name, Bitmap bitmap)
            throws FileNotFoundException {
        EraserLog.logInfo("BitmapBackupManager",
                "onBackup: name=%s, bmp=%s", name, bitmap);
        File backupDir =
                new File(context.getCacheDir(), "photo_backup");
        if (!backupDir.exists()) {
            if (!backupDir.mkdirs()) {
                EraserLog.logInfo("BitmapBackupManager",
                        "onBackup: can't create backup dir");
                return;
            }
        }

        File backupFile =
                new File(backupDir, name + ".bak");
        if (backupFile.exists()) {
            if (!backupFile.delete()) {
                EraserLog.logInfo("BitmapBackupManager",
                        "onBackup: can't remove previous file");
                return;
            }
        }

        EraserLog.logInfo("BitmapBackupManager",
                "onBackup: compressing ...");

        // The earlier file is already deleted here, so a recycled bitmap leaves no backup on disk
        // and a later disk restore returns null.
        if (bitmap.isRecycled()) {
            EraserLog.logInfo("BitmapBackupManager",
                    "onBackup: bitmap has been recycled!!! Skipping backup");
            return;
        }

        FileOutputStream fos = new FileOutputStream(backupFile.getAbsolutePath());

        EraserLog.logInfo("BitmapBackupManager",
                "onBackup: compressed=%b", bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos));
    }

    /**
     * Hands the bitmap to the manager until restore() reclaims it. While backup("a", b1) is
     * pending, backup("a", b2) returns at once, and b2 is neither written nor recycled here.
     */
    public synchronized void backup(String name, Bitmap bitmap) {
        EraserLog.logInfo("BitmapBackupManager", "backup: name=%s, bmp=%s", name, bitmap);

        if (pendingBitmaps.containsKey(name)) {
            EraserLog.logInfo("BitmapBackupManager", "backup: bitmap with this name "
                    + "is already being processed");
            return;
        }


        pendingBitmaps.put(name, bitmap);

        // stopHandler may have cleared the handler after the last task, so it is recreated before
        // posting.
        initHandler();
        handler.post(new BackupTask(this, name, bitmap));
    }

    private void initHandler() {
        if (handler == null) {
            EraserLog.logInfo("BitmapBackupManager", "initHandler: creating thread handler");

            HandlerThread thread = new HandlerThread("BitmapBackupManager thread");
            thread.start();

            Looper looper = thread.getLooper();
            handler = new Handler(looper);
        }

    }

    /**
     * Returns null when the directory or file is missing, or when decodeFile can't decode it. The
     * finally block deletes the file whether decoding returned or threw, so each file is read at
     * most once.
     */
    private Bitmap readBackup(String name) {
        EraserLog.logInfo("BitmapBackupManager", "onRestore: name=%s",
                name);

        File backupDir =
                new File(context.getCacheDir(), "photo_backup");
        if (!backupDir.exists()) {
            EraserLog.logInfo("BitmapBackupManager",
                    "onRestore: backup dir does NOT exist");
            return null;
        }

        File backupFile =
                new File(backupDir, name + ".bak");
        if (!backupFile.exists()) {
            EraserLog.logInfo("BitmapBackupManager",
                    "onRestore: backup file does NOT exist!");
            return null;
        }

        EraserLog.logInfo("BitmapBackupManager",
                "onRestore: decoding ...");

        try {
            return BitmapFactory.decodeFile(backupFile.getAbsolutePath());
        } finally {
            EraserLog.logInfo("BitmapBackupManager",
                    "onRestore: removing backup file");
            backupFile.delete();
        }
    }

    /**
     * A pending bitmap comes back as the same object and leaves the map. BackupTask still writes
     * it but won't recycle it, and that file stays until a later disk restore under the name
     * deletes it.
     */
    public synchronized Bitmap restore(String name) {
        EraserLog.logInfo("BitmapBackupManager", "restore: name=%s", name);

        Bitmap bitmap = pendingBitmaps.get(name);

        if (bitmap != null) {
            EraserLog.logInfo("BitmapBackupManager", "restore: cache hit", name);

            pendingBitmaps.remove(name);
            return bitmap;
        }

        bitmap = readBackup(name);

        boolean ok = bitmap != null;
        EraserLog.logInfo("BitmapBackupManager", "restore: finished ok=%b", ok);
        return bitmap;
    }
}
