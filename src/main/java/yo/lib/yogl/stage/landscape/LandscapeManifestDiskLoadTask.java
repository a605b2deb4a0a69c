/*
 * Loads a LandscapeManifest from a file: URI on a separate thread and reports the outcome through
 * the Task2 lifecycle. doStart starts a new thread that runs load. load reads either
 * landscape.ywlj inside a directory or the first zip entry whose name ends in "ywlj", then passes
 * its outcome to loadFinished. loadFinished posts onLoadFinish to myThreadController, which ends
 * the task there with errorFinish or done.
 */
package yo.lib.yogl.stage.landscape;

import android.net.Uri;

import app.locale.RsLocale;
import app.runtime.AppLog;
import app.runtime.LoaderError;
import app.task.composite.Task2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;

import rs.lib.util.GeneralUtils;

import yo.lib.utils.IoUtils;

public class LandscapeManifestDiskLoadTask extends Task2 {
    private final Uri myUrl;
    /**
     * This is written on the loader thread only after a manifest parses. It stays null after a
     * failure.
     */
    private LandscapeManifest myResult;

    public LandscapeManifestDiskLoadTask(Uri landscapeUri) {
        if (landscapeUri == null) throw new RuntimeException("url is null");
        myUrl = landscapeUri;
    }

    private void load() {
        FileInputStream fis = null;

        try {
            LandscapeManifest manifest;

            String scheme = myUrl.getScheme();
            // Any scheme other than "file" fails at once, without touching the file system.
            if (!("file".equals(scheme))) {
                loadFinished(new LoaderError("error", "Unexpected scheme \"" + scheme + "\"\nurl: \"" + myUrl + "\""));
                return;
            }
            String path = myUrl.getPath();
            File landscapeDir = new File(path);
            // A directory is read as an unpacked landscape, and any other path is opened as a zip
            // bundle.
            if (landscapeDir.isDirectory()) {
                File file = new File(path, "landscape.ywlj");
                // landscape.ywlj JSON uncompressed
                fis = new FileInputStream(file);
                manifest = LandscapeManifest.loadJson(myUrl.toString(), fis);
            } else {
                // bundle as a ZIP file
                fis = new FileInputStream(landscapeDir);
                ZipInputStream zis = new ZipInputStream(fis);
                ZipEntry entry;
                manifest = null;
                while (true) {
                    entry = zis.getNextEntry();
                    if (entry == null) break;
                    String name = entry.getName();
                    // The first matching entry wins. loadJson reads from zis, which yields only
                    // that entry's bytes.
                    if (name.endsWith("ywlj")) {
                        manifest = LandscapeManifest.loadJson(myUrl.toString(), zis);
                        break;
                    }
                    // Skips the rest of a non-matching entry before moving on to the next one.
                    zis.closeEntry();
                }
                if (manifest == null) {
                    loadFinished(new LoaderError("error", "Missing info zip entry"));
                    return;
                }
            }
            myResult = manifest;
        } catch (IllegalArgumentException e) {
            AppLog.logAnalyticsAssert("LandscapeManifestDiskLoadTask.zip.IllegalArgumentException", "myUrl=" + myUrl);
            loadFinished(new LoaderError(e));
        } catch (IOException e) {
            loadFinished(new LoaderError(e));
            return;
        } catch (JSONException e) {
            // On a JSON error, a directory landscape has its manifest file deleted, while a zip
            // bundle is left in place. The error message shown is translated.
            String path = myUrl.getPath();
            File landscapeDir = new File(path);
            if (landscapeDir.isDirectory()) {
                removeBadFile(new File(path, "landscape.ywlj"));
            }
            loadFinished(new LoaderError("error", RsLocale.translate("Manifest JSON error")));
            return;
        } finally {
            // Runs on every path. For a zip bundle, fis is the file stream that zis wraps.
            IoUtils.closeSilently(fis);
        }
        loadFinished(null);
    }

    private void loadFinished (final LoaderError error) {
        // Posting moves completion onto the controller's thread, and a post that arrives after the
        // task has finished is dropped.
        myThreadController.post(new Runnable() {
            @Override
            public void run() {
                if (myIsFinished) return;
                onLoadFinish(error);
            }
        });
    }

    private void onLoadFinish (LoaderError error) {
        // Balances the increment in doStart, and runs before the cancel check so cancelled loads
        // also lower the count.
        AppLog.runningThreadCount--;
        log("onLoadFinish: %s, ok=%b", myUrl, myResult != null);
        if (myIsCancelled) return;
        if (error != null) {
            errorFinish(error);
            return;
        }
        done();
    }

    private void removeBadFile (File f) {
        if (!f.exists()) return;
        AppLog.infoFormat("LandscapeManifestDiskLoadTask", "removeBadFile: %s", f.getAbsolutePath());
        f.delete();
    }

    @Override
    protected void doStart() {
        log("doStart: %s", myUrl);
        AppLog.totalThreadCount++;
        AppLog.runningThreadCount++;
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    load();
                }
            }).start();
        } catch (OutOfMemoryError e) {
            throw new RuntimeException("Looks like too many download threads, running=" + AppLog.runningThreadCount + ", total=" + AppLog.totalThreadCount +
                    "\ncaused by " + GeneralUtils.stackTraceToString(e));
        }
    }

    public LandscapeManifest getResult() {
        return myResult;
    }

    public Uri getUrl() {
        return myUrl;
    }

}
