/*
 * Scans a directory for landscape archives and returns a LandscapeInfo for each one that parses,
 * newest first by modification time. Each file's timestamp is read once into a FileWrapper, so the
 * sort compares stored values instead of querying the filesystem. LandscapeInfoHelper then loads
 * each file's manifest. Files that fail are reported through AppLog.recordCrash and left out of
 * the result.
 */
package yo.lib.system.gallery;

import android.util.Log;

import app.runtime.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import yo.lib.yogl.stage.landscape.LandscapeInfo;

public class LocalLandscapeHelper {
    public static final String LOG_TAG = "LocalLandscapeHelper";

    private class FileWrapper {
        public File file;
        public long lastModifiedDate;

        private FileWrapper() {
        }
    }

    public List<LandscapeInfo> load(File dir) {
        List<LandscapeInfo> items = new LinkedList<>();
        List<File> damagedFiles = new LinkedList<>();
        File[] files = dir.listFiles();
        // listFiles returns null when dir is not a directory or cannot be read. That case yields
        // an empty, immutable list rather than an error.
        if (files == null) {
            return Collections.emptyList();
        }
        AppLog.debugFormat(LOG_TAG, "loadItems: files %d", files.length);
        List list = new ArrayList(files.length);
        for (File fileWrapper : files) {
            FileWrapper wrapper = new FileWrapper();
            wrapper.file = fileWrapper;
            wrapper.lastModifiedDate = fileWrapper.lastModified();
            list.add(wrapper);
        }
        // newest first
        Collections.sort(list, new Comparator<FileWrapper>() {
            // Sorts in descending order: a larger lastModifiedDate comes first. Equal dates
            // compare as 0, so the stable sort keeps the listing order for ties.
            public int compare(FileWrapper file1, FileWrapper file2) {
                if (file1.lastModifiedDate < file2.lastModifiedDate) {
                    return 1;
                }
                if (file1.lastModifiedDate != file2.lastModifiedDate) {
                    return -1;
                }
                return 0;
            }
        });
        LandscapeInfoHelper helper = new LandscapeInfoHelper();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            File file = ((FileWrapper) it.next()).file;
            AppLog.infoFormat(LOG_TAG, "loadItems: reading %s", file.getAbsolutePath());
            LandscapeInfo item = helper.loadInfo(LandscapeInfo.buildLocalLandscapeId(file));
            // A null item means the archive had no readable manifest or could not be opened or
            // parsed; it is logged and skipped.
            if (item == null) {
                AppLog.recordCrash(LOG_TAG, "loadItems: ERROR loading file " + file.getAbsolutePath());
            } else {
                items.add(item);
            }
        }
        for (File file2 : damagedFiles) {
            if (file2.delete()) {
                Log.d(LOG_TAG, "Deleted malformed file: " + file2);
            } else {
                Log.wtf(LOG_TAG, "Can't delete file: " + file2);
            }
        }
        return items;
    }
}
