/*
 * Holds the landscape picker's categories. It builds the category list from native, nearby, user,
 * recent and showcase sources, keeps each category in a map by group id, and publishes the list
 * and each category reload outcome through single-event LiveData. setSettings must be called
 * before loadItems, which reads settings.locationInfo. User and recent items fill in later through
 * CategoryReloadTask, which calls back into loadCategoryItems and the map. Showcase categories
 * arrive either during loadItems or later through CategoryListObserver. The map accessors are
 * synchronized because reload tasks use them from doRun.
 */
package yo.host.ui.landscape.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.runtime.App;
import app.runtime.AppLog;
import app.runtime.DeviceConfig;
import app.collections.ListUtils;
import app.locale.RsLocale;
import rs.lib.util.ActivityUtil;
import rs.lib.util.GeneralUtils;
import yo.host.ui.landscape.LandscapeCategory;
import yo.host.ui.landscape.LandscapeItem;
import yo.host.ui.landscape.LandscapeOrganizerParams;
import yo.host.ui.landscape.viewmodel.SingleEventLiveData;
import yo.host.ui.landscape.viewmodel.data.LandscapeName;

public class LandscapeViewItemRepository {
    /**
     * Every registered category by group id, including the nearby category even when it is left
     * out of the published list.
     */
    Map<String, LandscapeCategory> categoriesById = new HashMap();
    MutableLiveData<List<LandscapeCategory>> categoriesLiveData = new SingleEventLiveData();
    /**
     * Attached with observeForever in the constructor, so it stays attached until stopObserving is
     * called.
     */
    private final Observer categoryObserver = new CategoryListObserver(this);
    private Context context = App.getInstance().getContext();
    private final ImportedLandscapeRepository importedRepository;
    private final NativeLandscapeRepository nativeRepository;
    private final PhotoLandscapeRepository photoRepository;
    MutableLiveData<LandscapeName> reloadResultLiveData = new SingleEventLiveData();
    private final ShowcaseItemRepository showcaseRepository;
    private LandscapeOrganizerParams settings;
    private final UserLandscapeRepository userRepository;

    public LandscapeViewItemRepository() {
        GeneralUtils.assertMainThread();
        this.importedRepository = new ImportedLandscapeRepository(this.context);
        this.nativeRepository = new NativeLandscapeRepository(this.context);
        this.photoRepository = new PhotoLandscapeRepository();
        this.userRepository = new UserLandscapeRepository(this.context);
        this.showcaseRepository = new ShowcaseItemRepository();
        this.showcaseRepository.getItemsLiveData().observeForever(this.categoryObserver);
    }

    /**
     * Refills a category's items in place; CategoryReloadTask.doRun calls it. Only user and recent
     * are supported, and the category must already be registered.
     */
    final void loadCategoryItems(String categoryId) {
        LandscapeCategory category = getCategory(categoryId);
        char c = 65535;
        // Picks a branch by string: the hash narrows the case and equals confirms it, so any other
        // id leaves c at its initial value and takes the default branch.
        switch (categoryId.hashCode()) {
            case -934918565:
                if (categoryId.equals("recent")) {
                    c = 1;
                    break;
                }
                break;
            case 3599307:
                if (categoryId.equals("user")) {
                    c = 0;
                    break;
                }
                break;
        }
        switch (c) {
            case 0:
                List<LandscapeItem> items = this.userRepository.loadInfoAndViewItems();
                // complete is set on every user reload, whether or not any items were found.
                category.complete = true;
                category.items = items;
                boolean permissionGranted = ActivityUtil.hasPermission(this.context, "android.permission.READ_EXTERNAL_STORAGE");
                if (items.isEmpty()) {
                    // An empty user list is collapsed only on unrestricted devices without the
                    // storage permission; a non-empty list leaves collapsed unchanged.
                    category.collapsed = (!DeviceConfig.restricted && !permissionGranted);
                    return;
                }
                return;
            case 1:
                List<LandscapeItem> importedItems = this.importedRepository.loadItems();
                // An empty imported list keeps whatever items the category held; with the initial
                // empty list, CategoryReloadTask then marks the result selected and removes the
                // recent category.
                if (!importedItems.isEmpty()) {
                    category.items = importedItems;
                    return;
                }
                return;
            default:
                String message = "reloadCategoryItems NOT implemented for " + categoryId;
                AppLog.warn(message);
                // Unsupported ids are logged and trip the assertion.
                GeneralUtils.assertTrue(false, message);
                return;
        }
    }

    public LiveData<LandscapeName> getReloadResult() {
        return this.reloadResultLiveData;
    }

    @UiThread
    public void loadItems() {
        GeneralUtils.assertMainThread();
        AppLog.info("LandscapeViewItemRepository", "loadItems");
        long start = System.currentTimeMillis();
        ArrayList<LandscapeCategory> categories = new ArrayList<>();
        LandscapeCategory nativeCategory = new LandscapeCategory("native", RsLocale.translate("Live landscapes"));
        this.categoriesById.put(nativeCategory.groupId, nativeCategory);
        nativeCategory.items = this.nativeRepository.loadItems();
        categories.add(nativeCategory);
        LandscapeCategory photoCategory = new LandscapeCategory("near", RsLocale.translate("Nearby"));
        this.categoriesById.put(photoCategory.groupId, photoCategory);
        this.photoRepository.setLocationInfo(this.settings.locationInfo);
        List<LandscapeItem> photoLandscapeItems = this.photoRepository.loadItems();
        // Nearby is registered in the map, but it is listed only when the location's server info
        // offers photo landscapes.
        if (!photoLandscapeItems.isEmpty()) {
            photoCategory.items = photoLandscapeItems;
            categories.add(photoCategory);
        }
        String str = this.settings.selectedLandscapeId;
        LandscapeCategory userCategory = new LandscapeCategory("user", RsLocale.translate("My landscapes"));
        userCategory.complete = true;
        userCategory.items = Collections.emptyList();
        boolean permissionGranted = ActivityUtil.hasPermission(this.context, "android.permission.READ_EXTERNAL_STORAGE");
        // Without the storage permission the user category starts collapsed and is not made
        // visible.
        userCategory.collapsed = true ^ permissionGranted;
        if (permissionGranted) {
            userCategory.visible = true;
        }
        // Restricted devices get neither the user category nor the recent category.
        if (!DeviceConfig.restricted) {
            categories.add(userCategory);
            putCategoryViewItem(userCategory);
            if (permissionGranted) {
                // The reload runs as a task, so the user items fill in after this list is
                // published, and the outcome arrives through reloadResultLiveData.
                reloadCategoryItems("user");
            }
        }
        LandscapeCategory recentCategory = new LandscapeCategory("recent", RsLocale.translate("Recent"));
        recentCategory.items = Collections.emptyList();
        if (!DeviceConfig.restricted) {
            recentCategory.visible = true;
        }
        if (!DeviceConfig.restricted) {
            putCategoryViewItem(recentCategory);
            categories.add(recentCategory);
            reloadCategoryItems("recent");
        }
        Resource<List<LandscapeCategory>> resource = this.showcaseRepository.getItemsLiveData().getValue();
        // Showcase data that is already loaded is appended here; data that arrives later is merged
        // by CategoryListObserver, which skips the ids this loop registered.
        if (resource != null && resource.isSuccess()) {
            List<LandscapeCategory> showcaseCategories = resource.getData();
            if (showcaseCategories != null) {
                for (int i = 0; i < showcaseCategories.size(); i++) {
                    LandscapeCategory category = showcaseCategories.get(i);
                    putCategoryViewItem(category);
                    categories.add(category);
                }
            }
        }
        AppLog.recordCrash("LandscapeViewItemRepository", "loadItems: finished in %d ms", System.currentTimeMillis() - start);
        this.categoriesLiveData.setValue(categories);
    }

    @Nullable
    public final synchronized LandscapeItem findItemById(String itemId) {
        LandscapeCategory category = (LandscapeCategory) ListUtils.find(new ArrayList(this.categoriesById.values()), new CategoryContainsItemCondition(this, itemId));
        if (category == null) {
            return null;
        }
        return ListUtils.find(category.items, new ItemIdLookupCondition(this, itemId));
    }

    @UiThread
    public void reloadCategoryItems(String categoryId) {
        AppLog.recordCrash("LandscapeViewItemRepository", "reloadCategoryItems: %s", categoryId);
        GeneralUtils.assertMainThread();
        // Each call starts its own task; repeated calls for the same category are not merged.
        new CategoryReloadTask(this, categoryId).start();
    }

    public void stopObserving() {
        // Detaches the forever observer; until this is called, the showcase LiveData keeps a
        // reference to this repository.
        this.showcaseRepository.getItemsLiveData().removeObserver(this.categoryObserver);
    }

    public void setSettings(LandscapeOrganizerParams settings) {
        this.settings = settings;
        // Also passes the default-landscape options to the native repository, which reads them on
        // its next loadItems.
        this.nativeRepository.applySettings(this.settings);
    }

    @Nullable
    public LandscapeItem findItemInCategory(String categoryId, String itemId) {
        // User items come from the user repository itself; other categories are searched by item
        // title, and an unknown category or item gives null.
        if (!categoryId.equals("user")) {
            LandscapeCategory category = this.categoriesById.get(categoryId);
            if (category == null) {
                return null;
            }
            return ListUtils.find(category.items, new ItemIdCondition(this, itemId));
        }
        return this.userRepository.getItem(itemId);
    }

    public LiveData<List<LandscapeCategory>> getCategories() {
        return this.categoriesLiveData;
    }

    public synchronized void putCategoryViewItem(LandscapeCategory item) {
        AppLog.recordCrash("LandscapeViewItemRepository", "putCategoryViewItem: %s", item.groupId);
        this.categoriesById.put(item.groupId, item);
    }

    public synchronized LandscapeCategory getCategory(String groupId) {
        return (LandscapeCategory) this.categoriesById.get(groupId);
    }

    public Map<String, LandscapeCategory> getCategoriesById() {
        // Returns the live map itself rather than a copy.
        return this.categoriesById;
    }

    public ShowcaseItemRepository getShowcaseRepository() {
        return this.showcaseRepository;
    }
}
