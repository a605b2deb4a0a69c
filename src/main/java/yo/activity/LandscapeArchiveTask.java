/*
 * Packs every file of a downloadable photo landscape's local folder into one ".yla" zip in the
 * external cache and returns it as the task result. doRun finds the folder from the short form of
 * the landscape id, names the archive after the manifest name, and streams each file in as a flat
 * entry named by its file name. Any failure logs and returns without setting a result, which
 * LandscapeShareListener reads as nothing to share.
 */
package yo.activity;

import android.content.ContextWrapper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.runtime.AppLog;
import app.task.composite.ResultTask;
import app.valdero.util.FileUtils;
import rs.lib.util.ActivityUtil;
import yo.lib.utils.IoUtils;
import yo.lib.yogl.stage.landscape.LandscapeInfo;
import yo.lib.yogl.stage.landscape.photo.PhotoLandscape;

class LandscapeArchiveTask extends ResultTask<File> {
    final ShareController owner;
    final LandscapeInfo info;

    LandscapeArchiveTask(ShareController owner, LandscapeInfo info) {
        this.owner = owner;
        this.info = info;
    }

    @Override
    protected void doRun() {
        ContextWrapper activity = this.owner.host.getActivity();
        File landscapeDir = ActivityUtil.resolveFile(activity, "landscape/" + PhotoLandscape.parseShortId(this.info.getId()));
        File cacheDir = activity.getExternalCacheDir();
        // Only the external cache is used here, with no fallback to the internal cache.
        if (cacheDir == null) {
            AppLog.debug("shareDownloadableLandscape: can't get cache dir");
            return;
        }

        File archive = new File(cacheDir, this.info.getManifest().getName() + ".yla");
        // An archive left by an earlier share with the same name is removed before writing.
        if (archive.exists()) {
            archive.delete();
        }

        File[] files = landscapeDir.listFiles();
        // An empty or unreadable folder yields no archive at all rather than an empty zip.
        if (files == null || files.length == 0) {
            AppLog.debug("shareDownloadableLandscape: can't get landscape file list");
            return;
        }

        FileInputStream input = null;
        ZipOutputStream zip = null;
        try {
            zip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(archive)));
            for (File file : files) {
                // input is set to null after each close, so the finally block only closes a stream
                // left open by an exception mid-copy.
                input = new FileInputStream(file);
                zip.putNextEntry(new ZipEntry(file.getName()));
                FileUtils.copyStream(input, zip);
                IoUtils.closeSilently(input);
                input = null;
                zip.closeEntry();
            }
            zip.flush();
        } catch (IOException e) {
            AppLog.debug("shareDownloadableLandscape: problem creating yla");
            // A partly written archive stays on disk in this case, and the next run deletes it.
            return;
        } finally {
            IoUtils.closeSilently(input);
            IoUtils.closeSilently(zip);
        }

        AppLog.debug("shareDownloadableLandscape: yla created");
        this.setResult(archive);
    }
}
