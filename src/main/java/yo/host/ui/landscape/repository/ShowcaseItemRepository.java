/*
 * Builds the category list for the showcase screen from the shared showcase repository and
 * publishes it through a single-event LiveData. loadMore, on the main thread, publishes a loading
 * state, takes the repository's update task, wraps it in a CompositeTask and listens for its
 * finish. handleUpdateTaskFinished then either publishes an error or appends a ShowcaseLoadTask to
 * that same composite. prepareResults, on a worker thread, turns each GroupEntity into a
 * LandscapeCategory with toViewItem, sorts them and stores the list with the total group count
 * that canLoadMore compares against. markItemSeen writes a category's state back to its group and
 * starts a ShowcaseUpdateTask.
 */
package yo.host.ui.landscape.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import app.runtime.AppLog;
import app.runtime.event.EventListener;
import app.locale.RsLocale;
import app.task.composite.CompositeTask;
import app.task.composite.ResultTask;
import app.task.composite.Task2;
import app.collections.ListUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rs.lib.util.GeneralUtils;
import yo.host.AppHost;
import yo.host.startup.TrialManager;
import yo.host.storage.DebugPrefs;
import yo.host.ui.landscape.LandscapeCategory;
import yo.host.ui.landscape.LandscapeItem;
import yo.host.ui.landscape.viewmodel.SingleEventLiveData;
import yo.lib.model.landscape.LocalGroupInfo;
import yo.lib.model.landscape.api.model.ServerGroupInfo;
import yo.lib.model.landscape.api.model.ServerLandscapeInfo;
import yo.lib.model.landscape.cache.GroupEntity;
import yo.lib.model.landscape.cache.ShowcaseWithGroups;
import yo.lib.model.repository.YoRepository;
import yo.lib.model.server.LandscapeServer;
import yo.lib.yogl.stage.landscape.LandscapeInfo;
import yo.lib.yogl.stage.landscape.LandscapeInfoCollection;

public class ShowcaseItemRepository {
    /**
     * Current sorted categories: prepareResults replaces the whole list, while
     * handleUpdateTaskFinished clears it in place.
     */
    List<LandscapeCategory> items = new ArrayList<>();
    /**
     * Single-event LiveData carrying a loading state, an error or the category list.
     */
    MutableLiveData<Resource<List<LandscapeCategory>>> itemsLiveData = new SingleEventLiveData<>();
    /**
     * Total group count reported by the showcase; canLoadMore compares the list size against it.
     */
    private int groupCount;

    /**
     * Non-null while a load is in progress; loadMore throws if it is set, and the error path of
     * handleUpdateTaskFinished resets it.
     */
    CompositeTask loadTask;

    /**
     * Receives the update task's finish event and casts its result to ShowcaseWithGroups; a null
     * result is handled in handleUpdateTaskFinished.
     */
    private EventListener updateListener = e -> {
        handleUpdateTaskFinished((ShowcaseWithGroups) ((ResultTask)e.getTarget()).getResult());
    };

    /**
     * Reads the current showcase, converts the groups in server order, records each position in
     * count, sorts, then stores the list and the server's group count.
     */
    @WorkerThread
    final void prepareResults() {
        long t = System.currentTimeMillis();
        ShowcaseWithGroups showcase = YoRepository.geti().getShowcaseRepository().getShowcase();

        List<LandscapeCategory> items = new ArrayList<>(showcase.groups.size());

        for (int i = 0; i < showcase.groups.size(); i++) {
            LandscapeCategory item = toViewItem(showcase.groups.get(i));
            // count keeps the server position, e.g. the third group gets 2, so the original order
            // is still recorded after the sort.
            item.count = i;
            items.add(item);
        }

        Collections.sort(items, new LandscapeCategoryComparator(this));

        this.items = items;
        this.groupCount = showcase.showcase.groupCount;

        AppLog.infoFormat("ShowcaseViewItemRepository", "prepareResults: finished in %d ms",
                System.currentTimeMillis() - t);
    }

    public boolean canLoadMore() {
        // More can be loaded when nothing was published yet, the last result was an error, or
        // fewer categories are held than the server count; e.g. 12 held of 20 gives true.
        return itemsLiveData.getValue() == null || itemsLiveData.getValue().isError() || items.size() < groupCount;
    }

    /**
     * Preconditions: main thread, no published loading state and no load task, else an assertion
     * fails or IllegalStateException is thrown.
     */
    @UiThread
    public void loadMore(int limit) {
        AppLog.info("ShowcaseViewItemRepository", "loadMore:");

        GeneralUtils.assertMainThread();
        if (itemsLiveData.getValue() != null) {
            GeneralUtils.assertTrue(!itemsLiveData.getValue().isLoading(), "Already loading");
        }

        if (loadTask != null) {
            throw new IllegalStateException("Task already running");
        }

        // Loading is published before any task starts, so observers see it before any result.
        itemsLiveData.setValue(Resource.loading());

        Task2 updateTask = YoRepository.geti().getShowcaseRepository().requestUpdateTask();
        // The listener is attached before start so the finish event of this run reaches
        // handleUpdateTaskFinished.
        updateTask.onFinishSignal.add(updateListener);

        loadTask = new CompositeTask();
        loadTask.add(updateTask);

        // The repository may hand back a task that is already running; it is started only when
        // idle.
        if (!updateTask.isRunning()) {
            updateTask.start();
        }

        // handleUpdateTaskFinished later appends a ShowcaseLoadTask to this same composite.
        loadTask.start();
    }

    /**
     * ok is true when the update produced a result or a cached showcase already exists, so a
     * failed refresh still continues with the old data.
     */
    void handleUpdateTaskFinished(ShowcaseWithGroups result) {
        ShowcaseWithGroups showcase = YoRepository.geti().getShowcaseRepository().getShowcase();

        boolean ok = result != null || showcase != null;

        AppLog.recordCrash("ShowcaseViewItemRepository", "handleUpdateTaskFinished: ok=%b", ok);

        // A fresh result discards the held categories and count so groups from the old showcase
        // are not mixed with the new one.
        if (result != null) {
            this.items.clear();
            groupCount = 0;
        }

        // With neither a result nor a cached showcase, loadTask is cleared so loadMore may run
        // again, and the published error also makes canLoadMore return true.
        if (!ok) {
            loadTask = null;
            itemsLiveData.setValue(Resource.error(null));
            return;
        }

        // Otherwise the load continues inside the running composite, so loadTask stays set.
        ShowcaseLoadTask task = new ShowcaseLoadTask(this);
        loadTask.add(task, false, "successive");
    }

    /**
     * Converts one group into a category with one landscape item per server landscape; refreshing
     * receives the group's premium flag and empty marks a recently new group.
     */
    private LandscapeCategory toViewItem(GroupEntity group) {
        String groupId = Long.toString(group.groupId);
        ServerGroupInfo serverGroupInfo = group.serverInfo;
        LocalGroupInfo localGroupInfo = group.localInfo;

        LandscapeCategory item = new LandscapeCategory(groupId, RsLocale.translate(serverGroupInfo.name));
        item.refreshing = serverGroupInfo.isPremium;

        // Items younger than 14 days may still be shown as new
        long oldDuration = TimeUnit.DAYS.toMillis(14);
        // Age of the group's local timestamp in milliseconds.
        long duration = (System.currentTimeMillis() - localGroupInfo.timestamp);
        // empty is true only for a group flagged new and under 14 days old; e.g. 3 days old and
        // new gives true, and timestamp then holds 3 days in milliseconds.
        item.empty = duration < oldDuration && localGroupInfo.isNew;
        if (item.empty) {
            item.timestamp = duration;
        }

        List<LandscapeItem> items = new ArrayList<>();

        LandscapeInfoCollection landscapeInfoCollection = LandscapeInfoCollection.geti();
        TrialManager trialManager = AppHost.getInstance().getModel().getTrialManager();
        boolean isDebug = DebugPrefs.isPremiumUnlocked();

        for (int i = 0; i < serverGroupInfo.landscapes.size(); i++) {
            ServerLandscapeInfo landscape = serverGroupInfo.landscapes.get(i);
            LandscapeItem item1 = createLandscapeItem(groupId, Integer.toString(landscape.id), landscape.name);
            // A landscape with no premium flag of its own takes the group's flag held in
            // refreshing; an explicit flag overrides it.
            item1.premium = (landscape.isPremium == null && item.refreshing) ||
                    (landscape.isPremium != null && landscape.isPremium);
            // The first landscape of each group, debug premium unlock or an unlocked trial clears
            // premium.
            if (i == 0 || isDebug || trialManager.isUnlocked()) {
                item1.premium = false;
            }
            LandscapeInfo info = landscapeInfoCollection.get(item1.title);
            // hidden starts true only when the group is not shown as new, local info exists for
            // the item's title and that info is under 14 days old; it then takes the info's own
            // new flag.
            item1.hidden = !item.empty && info != null && System.currentTimeMillis() - info.getTimestamp() < oldDuration;
            if (item1.hidden && info != null) {
                item1.hidden = info.isNew();
            }
            items.add(item1);
        }

        item.items = items;
        return item;
    }

    /**
     * Builds an item from the resolved photo URL, with the title as subtitle, enabled off and the
     * thumbnail URL resolved from the same landscape id.
     */
    public static LandscapeItem createLandscapeItem(String categoryId, String landscapeId, String title) {
        String url = LandscapeServer.resolvePhotoLandscapeUrl(landscapeId);
        LandscapeItem result = new LandscapeItem(categoryId, url);
        result.subtitle = title;
        result.enabled = false;
        result.thumbnailUrl = LandscapeServer.resolvePhotoThumbnailUrl(landscapeId);
        return result;
    }

    /**
     * groupId must parse as an int, otherwise the NumberFormatException is printed and nothing
     * changes; an id not found among the showcase groups returns without changes.
     */
    @UiThread
    public void markItemSeen(LandscapeCategory item) {
        ShowcaseWithGroups showcase = YoRepository.geti().getShowcaseRepository().getShowcase();
        try {
            int id = Integer.parseInt(item.groupId);
            GroupEntity p = ListUtils.find(showcase.groups, new GroupEntityIdCondition(this, id));

            if (p == null) {
                return;
            }

            // isNew is copied from the category's empty flag, and isNotified is set in every case
            // before the group is saved through ShowcaseUpdateTask.
            p.localInfo.isNew = item.empty;
            p.localInfo.isNotified = true;

            new ShowcaseUpdateTask(this, p).start();
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public LiveData<Resource<List<LandscapeCategory>>> getItemsLiveData() {
        return itemsLiveData;
    }

}
