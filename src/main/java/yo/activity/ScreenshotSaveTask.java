/*
 * Saves a captured screenshot as a JPEG in the cache and hands it to the image share sheet,
 * calling finishSharing on every branch. It runs on the main thread after capture and checks the
 * cancel flag first. captureBitmap returns null only when cancelled, and cancelled is reset only
 * by startShare, so a null bitmap always takes the cancelled branch.
 */
package yo.activity;

import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

import app.runtime.AppLog;
import app.locale.RsLocale;

class ScreenshotSaveTask implements Runnable {
    final ShareController controller;
    final Bitmap bitmap;

    ScreenshotSaveTask(ShareController controller, Bitmap bitmap) {
        this.controller = controller;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (this.controller.cancelled) {
            ShareController controller = this.controller;
            controller.finishSharing(controller.cancelled);
        } else {
            ContextWrapper activity = this.controller.host.getActivity();
            File cacheDir = activity.getExternalCacheDir();
            if (cacheDir == null) {
                // Falls back to the internal cache when the external cache is unavailable.
                cacheDir = activity.getCacheDir();
            }
            if (cacheDir == null) {
                this.controller.finishSharing(true);
            } else {
                File file = new File(cacheDir, "/yowindow_screenshot.jpg");
                if (file.exists()) {
                    file.delete();
                }

                try {
                    this.controller.saveBitmap(this.bitmap, Bitmap.CompressFormat.JPEG, 100, file.getAbsolutePath());
                } catch (Exception e) {
                    AppLog.error("file save error...\n" + e);
                }

                // The bitmap is recycled once saved and must not be used afterwards.
                this.bitmap.recycle();
                File sharedFile = new File(file.getAbsolutePath());
                Uri uri;
                // Below API 24 a plain file URI is shared. From 24 on, a content URI from the
                // FileProvider authority is used, and a file outside its configured paths raises
                // IllegalArgumentException, handled by an error toast and ending the share.
                if (Build.VERSION.SDK_INT < 24) {
                    uri = Uri.fromFile(sharedFile);
                } else {
                    try {
                        uri = FileProvider.getUriForFile(this.controller.host.getContext(), "yo.app.fileprovider", sharedFile);
                    } catch (IllegalArgumentException e) {
                        Toast.makeText(this.controller.host.getActivity(), RsLocale.translate("Error"), Toast.LENGTH_SHORT).show();
                        AppLog.logAnalyticsAssert("Unable to share screenshot", String.format("file=%s,exists=%b,isFile=%b", sharedFile.getAbsolutePath(), sharedFile.exists(), sharedFile.isFile()));
                        this.controller.finishSharing(true);
                        return;
                    }
                }

                this.controller.shareImageUri(uri);
                ShareController controller = this.controller;
                controller.finishSharing(controller.cancelled);
            }

        }
    }
}
