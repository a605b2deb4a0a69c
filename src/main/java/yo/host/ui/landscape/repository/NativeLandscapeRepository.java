/*
 * Builds the built-in landscape items for the native category. applySettings must come first;
 * loadItems then may put a Default entry at the head, followed by one item per id in
 * NativeLandscapes.IDS, each with its registered info, translated name and thumbnail URL.
 * getThumbnailUrl chooses an asset, local file or remote URL depending on the landscape id.
 */
package yo.host.ui.landscape.repository;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.runtime.AppLog;
import app.locale.RsLocale;
import app2.landscape.builtin.catalog.NativeLandscapes;
import rs.lib.util.GeneralUtils;
import yo.host.AppHost;
import yo.host.ui.landscape.LandscapeItem;
import yo.host.ui.landscape.LandscapeOrganizerParams;
import yo.lib.valdero.core.PhotoLandscapeHelper;
import yo.lib.yogl.stage.landscape.LandscapeInfo;
import yo.lib.yogl.stage.landscape.LandscapeInfoCollection;

public class NativeLandscapeRepository {
    private boolean defaultLandscapeEnabled;
    private String defaultLandscapeId;
    private String defaultLandscapeKey;
    private PhotoLandscapeHelper valdeRo;

    public NativeLandscapeRepository(Context context) {
        this.valdeRo = new PhotoLandscapeHelper(context);
    }

    public void applySettings(LandscapeOrganizerParams settings) {
        this.defaultLandscapeEnabled = settings.showDefaultLandscape;
        this.defaultLandscapeKey = settings.locationId;
        this.defaultLandscapeId = settings.resolvedLocationId;
    }

    public List<LandscapeItem> loadItems() {
        AppLog.info("NativeLandscapeRepository", "loadItems: started");
        long start = System.currentTimeMillis();
        List<String> assets = Arrays.asList(NativeLandscapes.IDS);
        List<LandscapeItem> items = new ArrayList<>(assets.size() + 1);
        // The Default entry appears only when a resolved location id is set and the option is
        // enabled.
        if (this.defaultLandscapeId != null && this.defaultLandscapeEnabled) {
            // The model's landscape for the location is preferred; a fixed built-in id is used
            // when the model has none.
            String id = AppHost.getInstance().getModel().findLandscapeIdForLocationId(this.defaultLandscapeKey);
            if (id == null) {
                id = "com.yowindow.village";
            }
            GeneralUtils.assertNotNull(id, "landscapeId can NOT be null");
            LandscapeInfo info = LandscapeInfoCollection.geti().get(id);
            String text = RsLocale.translate("Default");
            // The subtitle is Default alone, or Default followed by the translated name in
            // parentheses when the info and its manifest are registered.
            if (info != null && info.getManifest() != null) {
                text = text + " (" + RsLocale.translate(info.getManifest().getName()) + ")";
            }
            LandscapeItem defaultItem = new LandscapeItem("native", id);
            defaultItem.info = info;
            defaultItem.subtitle = text;
            defaultItem.downloaded = true;
            if (info != null) {
                defaultItem.thumbnailUrl = getThumbnailUrl(info);
            }
            items.add(defaultItem);
        }
        if (assets != null) {
            for (String assetId : assets) {
                // Each built-in id must already be registered, because its manifest is read
                // without a null check.
                LandscapeInfo info = LandscapeInfoCollection.geti().get(assetId);
                String name = RsLocale.translate(info.getManifest().getName());
                LandscapeItem item = new LandscapeItem("native", info.getId());
                item.info = info;
                item.subtitle = name;
                item.thumbnailUrl = getThumbnailUrl(info);
                items.add(item);
            }
        }
        AppLog.recordCrash("NativeLandscapeRepository", "loadItems: finished in %d ms", System.currentTimeMillis() - start);
        return items;
    }

    private String getThumbnailUrl(LandscapeInfo info) {
        // Built-in ids map to a bundled asset thumbnail.
        if (LandscapeInfo.isNative(info.getId())) {
            return getAssetThumbnailUrl(info.getId());
        }
        String id = info.getId();
        String base = this.valdeRo.getStorageDirectory(3);
        Uri uri = Uri.parse(id);
        String lastSegment = uri.getLastPathSegment();
        // Other ids get a thumb_new2 file in the helper's storage directory for 3, named after the
        // id's last path segment; an id ending in /abc gives abc.thumb_new2.
        String url = "file://" + new File(base + File.separator + lastSegment + ".thumb_new2").getAbsolutePath();
        // Ids starting with http replace that with thumb.jpg under the id itself.
        if (id.startsWith("http") || id.startsWith("https")) {
            url = id + "/thumb.jpg";
        }
        return url;
    }

    private static String getAssetThumbnailUrl(String id) {
        // Uses the text after the last dot: an id x.y.town gives landscape/thumb/town.jpg among
        // the app assets.
        return "file:///android_asset/landscape/thumb/" + id.substring(id.lastIndexOf(".") + 1, id.length()) + ".jpg";
    }
}
