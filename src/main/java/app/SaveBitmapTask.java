/*
 * Writes a captured bitmap as a PNG under external storage, then recycles it, hides the progress
 * dialog and posts RefreshTask to the GL thread. Save errors are logged, not rethrown, so this
 * cleanup still runs.
 */
package app;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

import app.runtime.AppLog;
import app2.ThreadSession;

class SaveBitmapTask implements Runnable {
    SaveBitmapTask(ScreenshotController owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    final Bitmap bitmap;
    final ScreenshotController owner;

    @Override
    public void run() {
        String append = "/" + ThreadSession.appName + "/" + owner.pendingCommand;
        String path = Environment.getExternalStorageDirectory().getPath() + append;
        // The parent directory is everything before the last slash: with root /sdcard, app name X
        // and command s.png, the path is /sdcard/X/s.png and the directory /sdcard/X.
        int i = path.lastIndexOf("/");
        if (i == -1) throw new RuntimeException("Unexpected path, \"/\" missing");
        File directory = new File(path.substring(0, i));
        directory.mkdirs();
        try {
            AppLog.debug("exportBitmap(), path=" + path);
            owner.saveBitmap(bitmap, Bitmap.CompressFormat.PNG, 0, path);
        } catch (Exception e) {
            AppLog.error("file save error...\n" + e);
        }
        bitmap.recycle();
        owner.progressDialog.hide();
        RefreshTask task = new RefreshTask(this);
        owner.host.glThread.post(task);
    }

}
