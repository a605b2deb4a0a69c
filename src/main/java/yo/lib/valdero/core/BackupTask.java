package yo.lib.valdero.core;

import android.graphics.Bitmap;

import java.io.IOException;

import app.valdero.util.EraserLog;

/**
 * Runs on the manager's worker thread and writes one bitmap to disk, then frees it unless
 * restore() already claimed it.
 */
class BackupTask implements Runnable {
    final BitmapBackupManager manager;
    final String key;
    final Bitmap bitmap;

    BackupTask(BitmapBackupManager manager, String key, Bitmap bitmap) {
        this.manager = manager;
        this.key = key;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        try {
            manager.writeBackup(key, bitmap);
        } catch (IOException error) {
            EraserLog.logInfo("BitmapBackupManager",
                    "backup: error occured " + error);
            error.printStackTrace();
        } finally {
            // Locks the manager so this check and the removal cannot race restore() or backup(),
            // which are synchronized on the same object.
            synchronized (manager) {
                // If restore() removed the key first, the caller now owns the bitmap, so it must
                // not be recycled here. A newer backup under the same key is left untouched.
                if (manager.pendingBitmaps.get(key) == bitmap) {
                    manager.pendingBitmaps.remove(key);
                    EraserLog.logInfo("BitmapBackupManager",
                            "backup: recycling %s %s ", key, bitmap);
                    bitmap.recycle();
                }

                // The worker thread is quit once the last pending backup finishes; the next
                // backup() starts a new one.
                if (manager.pendingBitmaps.isEmpty()) {
                    manager.stopHandler();
                }
            }
        }
    }
}
