package yo.lib.system.gallery;

import android.support.annotation.Nullable;

import app.runtime.AppLog;

import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.valdero.util.EraserLog;

import yo.lib.utils.IoUtils;
import yo.lib.yogl.stage.landscape.LandscapeInfo;
import yo.lib.yogl.stage.landscape.LandscapeManifest;

public class LandscapeInfoHelper {
    private static final String LOG_TAG = "LandscapeInfoHelper";

    @Nullable
    public LandscapeInfo loadInfo(String landscapeUri) {
        // Only local file URIs are handled; any other scheme throws instead of returning null.
        if (!landscapeUri.startsWith("file://")) {
            throw new RuntimeException("NOT implemented: " + landscapeUri);
        }
        File landscapeZip = new File(landscapeUri.replace("file://", ""));
        InputStream is = null;
        ZipFile zip = null;
        LandscapeInfo item = null;
        try {
            zip = new ZipFile(landscapeZip);
            ZipEntry manifestEntry = zip.getEntry("landscape.ywlj");
            if (manifestEntry == null) {
                AppLog.error("manifest missing, name=" + landscapeZip.getName() + ", skipped");
                return null;
            }
            is = zip.getInputStream(manifestEntry);
            if (is == null) {
                EraserLog.logInfo(LOG_TAG, "loadItems: problem reading %s", "landscape.ywlj");
                return null;
            }
            // The URI is rebuilt from the absolute path, so a relative input still gives an
            // absolute id.
            String itemUri = String.format("file://%s", landscapeZip.getAbsolutePath());
            LandscapeManifest manifest = LandscapeManifest.loadJson(itemUri, is);
            item = new LandscapeInfo(itemUri);
            item.setManifest(manifest);
        } catch (Exception e) {
            EraserLog.logInfo(LOG_TAG, "loadItems: error %s", e);
            e.printStackTrace();
        } finally {
            // Closes the manifest stream and the zip file.
            IoUtils.closeSilently(is);
            IoUtils.closeSilently(zip);
        }
        return item;
    }
}
