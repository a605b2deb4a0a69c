/*
 * Builds the nearby-category items from the photo landscapes listed in the current location's
 * server info. setLocationInfo must be called before loadItems, which reads those entries and
 * converts each into a NearLandscapeItem. The conversion first resets the host's landscape manager
 * and reloads debug preferences, so each call with a non-null array has these side effects.
 */
package yo.host.ui.landscape.repository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.runtime.AppLog;
import yo.host.AppHost;
import yo.host.storage.DebugPrefs;
import yo.host.ui.landscape.LandscapeItem;
import yo.host.ui.landscape.NearLandscapeItem;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.ServerLocationInfo;
import yo.lib.model.server.LandscapeServer;
import yo.lib.yogl.stage.landscape.LandscapeInfo;
import yo.lib.yogl.stage.landscape.LandscapeInfoCollection;

public class PhotoLandscapeRepository {
    private LocationInfo locationInfo;

    public List<LandscapeItem> loadItems() {
        AppLog.info("PhotoLandscapeRepository", "loadItems: started");
        long start = System.currentTimeMillis();
        ServerLocationInfo.LandscapeItem[] serverItems = this.locationInfo.getServerInfo().getLandscapeItems();
        List<LandscapeItem> items = new ArrayList<>();
        List<NearLandscapeItem> photoItems = toPhotoItems(serverItems);
        Map<String, LandscapeItem> map = new HashMap<>();
        for (LandscapeItem item : photoItems) {
            map.put(item.title, item);
        }
        items.addAll(photoItems);
        AppLog.recordCrash("PhotoLandscapeRepository", "loadItems: finished in %d ms", System.currentTimeMillis() - start);
        return items;
    }

    private List<NearLandscapeItem> toPhotoItems(ServerLocationInfo.LandscapeItem[] items) {
        ArrayList<NearLandscapeItem> result = new ArrayList<>();
        // A location without server landscape items gives an empty list, which keeps the nearby
        // category out of the published list.
        if (items == null) {
            return result;
        }
        AppLog.recordCrash("PhotoLandscapeRepository", "init adapter: landscape %d", items.length);
        LandscapeInfoCollection infoCollection = LandscapeInfoCollection.geti();
        AppHost.getInstance().getLandscapeManager().reset();
        DebugPrefs.load();
        for (int j = 0; j < items.length; j++) {
            ServerLocationInfo.LandscapeItem info = items[j];
            // The resolved photo landscape URL becomes the item's title, and so its id for
            // lookups, and also its cityName.
            String title = LandscapeServer.resolvePhotoLandscapeUrl(info.shortId);
            NearLandscapeItem item = new NearLandscapeItem(title);
            item.subtitle = info.name;
            item.cityName = title;
            item.thumbnailUrl = LandscapeServer.resolvePhotoThumbnailUrl(info.shortId);
            LandscapeInfo landscapeInfo = infoCollection.get(title);
            // Every server item is marked default and unlocked; isNearby is set only when that URL
            // is already registered in the collection with a manifest.
            item.isDefault = true;
            item.unlocked = true;
            if (landscapeInfo != null && landscapeInfo.hasManifest()) {
                item.isNearby = true;
            }
            result.add(item);
        }
        return result;
    }

    public void setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }
}
