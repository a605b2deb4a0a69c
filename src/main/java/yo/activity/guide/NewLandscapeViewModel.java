/*
 * Builds the "new landscapes" category list from the cached showcase and records which entries to
 * mark as notified. composeItemList() gives each new, unnotified group that has landscapes its own
 * category. Individually new, unnotified landscapes from other groups go into one leading "newww"
 * category. The entries used are kept as PendingChanges, and applyPending() commits them on
 * resume() or stop(): landscapes get setNotified(true) and apply(), groups get isNotified set and
 * the showcase is saved. loadCategories() composes right away, or hands off to a ShowcaseLoader on
 * the IO executor when no showcase is cached.
 */
package yo.activity.guide;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.support.annotation.UiThread;

import java.util.ArrayList;
import java.util.List;

import app.runtime.AppLog;
import app.collections.ListUtils;
import app.locale.RsLocale;
import yo.host.ui.landscape.LandscapeCategory;
import yo.host.ui.landscape.LandscapeItem;
import yo.host.ui.landscape.repository.ShowcaseItemRepository;
import yo.host.ui.landscape.viewmodel.SingleEventLiveData;
import yo.lib.model.landscape.LandscapeShowcaseRepository;
import yo.lib.model.landscape.LocalGroupInfo;
import yo.lib.model.landscape.api.model.ServerLandscapeInfo;
import yo.lib.model.landscape.cache.GroupEntity;
import yo.lib.model.landscape.cache.ShowcaseWithGroups;
import yo.lib.model.location.database.IOExecutorTask;
import yo.lib.model.server.LandscapeServer;
import yo.lib.yogl.stage.landscape.LandscapeInfo;
import yo.lib.yogl.stage.landscape.LandscapeInfoCollection;

public class NewLandscapeViewModel extends ViewModel {

	private MutableLiveData<LandscapeItem> selectedLandscape = new SingleEventLiveData<>();
	MutableLiveData<List<LandscapeCategory>> categoriesLive = new SingleEventLiveData<>();
	/**
	 * Set by composeItemList() only when it found something; applyPending() clears it. A newer
	 * non-empty batch replaces an unapplied one.
	 */
	private PendingChanges pending;

	private static class PendingChanges {
		public List<LandscapeInfo> landscapeInfos = new ArrayList<>();
		public List<GroupEntity> groupEntities = new ArrayList<>();

		public boolean isEmpty() {
			return landscapeInfos.isEmpty() && groupEntities.isEmpty();
		}
	}

	/**
	 * Returns without logging on an empty list; otherwise it times the loop for the log.
	 */
	@UiThread
	private void updateLandscapeInfos(List<LandscapeInfo> items) {
		if (items.isEmpty()) return;
		long start = System.currentTimeMillis();
		for (int i = 0; i < items.size(); i++) {
			LandscapeInfo info = items.get(i);
			info.setNotified(true);
			info.apply();
		}
		AppLog.infoFormat("NewLandscapeViewModel", "updateLandscapeInfos: items %d in %d ms", items.size(), System.currentTimeMillis() - start);
	}

	/**
	 * Clearing pending makes a batch apply once even though both resume() and stop() call this.
	 */
	private void applyPending() {
		if (pending != null) {
			updateLandscapeInfos(pending.landscapeInfos);
			updateGroups(pending.groupEntities);
			pending = null;
		}
	}

	public LiveData<List<LandscapeCategory>> getCategories() {
		return categoriesLive;
	}

	public LiveData<LandscapeItem> getSelectedLandscape() {
		return selectedLandscape;
	}

	public void loadCategories() {
		LandscapeShowcaseRepository repository = yo.lib.model.repository.YoRepository.geti().getShowcaseRepository();
		ShowcaseWithGroups showcase = repository.getShowcase();
		// A null showcase means nothing is cached yet, so loading moves to the IO executor.
		if (showcase == null) {
			IOExecutorTask.execute(new ShowcaseLoader(this));
		} else {
			List<LandscapeCategory> items = composeItemList();
			// LiveData.setValue must run on the main thread, so this branch expects a main-thread
			// caller.
			categoriesLive.setValue(items);
		}
	}

	@UiThread
	public void resume() {
		applyPending();
	}

	public void stop() {
		applyPending();
	}

	/**
	 * Groups A (new, unnotified, 3 landscapes) and B (1 of its 4 landscapes new and unnotified)
	 * give ["newww" with 1 item, A with 3]. The pending batch then holds that landscape's info and
	 * group A.
	 */
	public List<LandscapeCategory> composeItemList() {
		long start = System.currentTimeMillis();
		List<LandscapeCategory> categoryList = new ArrayList<>();
		// Aggregate category with key "newww"; it is added, at index 0, only if it gets items.
		LandscapeCategory female = new LandscapeCategory("newww", RsLocale.translate("Landscapes"));
		female.items = new ArrayList<>();
		ShowcaseWithGroups showcase = yo.lib.model.repository.YoRepository.geti().getShowcaseRepository().retrieveShowcase();
		LandscapeInfoCollection landscapeInfoCollection = LandscapeInfoCollection.geti();
		PendingChanges pending = new PendingChanges();
		for (int i = 0; i < showcase.groups.size(); i++) {
			GroupEntity item = showcase.groups.get(i);
			LocalGroupInfo localInfo = item.localInfo;
			String categoryKey = Long.toString(item.groupId);
			// The whole group becomes one category with all its landscapes, and the group itself
			// is queued.
			if (localInfo.isNew && !localInfo.isNotified && !item.serverInfo.landscapes.isEmpty()) {
				LandscapeCategory category = new LandscapeCategory(categoryKey, RsLocale.translate(item.serverInfo.name));
				category.items = toLandscapes(categoryKey, item.serverInfo.landscapes);
				categoryList.add(category);
				pending.groupEntities.add(item);
			} else {
				List<LandscapeItem> landscapes = new ArrayList<>();
				for (int j = 0; j < item.serverInfo.landscapes.size(); j++) {
					ServerLandscapeInfo landscape = item.serverInfo.landscapes.get(j);
					String key = Integer.toString(landscape.id);
					// The info collection is keyed by the manifest URL resolved from the landscape
					// id.
					String landscapeManifestUrl = LandscapeServer.resolvePhotoLandscapeUrl(key);
					LandscapeInfo landscapeInfo = landscapeInfoCollection.get(landscapeManifestUrl);
					if (landscapeInfo == null || !landscapeInfo.isNew() || landscapeInfo.isNotified()) continue;
					landscapes.add(ShowcaseItemRepository.createLandscapeItem(categoryKey, key, landscape.name));
					pending.landscapeInfos.add(landscapeInfo);
				}
				if (!landscapes.isEmpty()) female.items.addAll(landscapes);
			}
		}
		if (!female.items.isEmpty()) {
			categoryList.add(0, female);
		}
		AppLog.infoFormat("NewLandscapeViewModel", "composeItemList: finished in %d ms, categories %d", System.currentTimeMillis() - start, categoryList.size());
		// An empty result leaves any earlier unapplied batch in place.
		if (!pending.isEmpty()) {
			this.pending = pending;
		}
		return categoryList;
	}

	/**
	 * Returns null when no categories have been published.
	 */
	public String getDefaultLandscapeId() {
		List<LandscapeCategory> categories = categoriesLive.getValue();
		if (categories == null || categories.size() == 0) return null;
		LandscapeCategory category = categories.get(0);
		// [newww] gives newww's first title; [A, …] gives A's first; [newww, A] falls through to
		// A's first.
		if (category.groupId.equals("newww") && categories.size() == 1 || !category.groupId.equals("newww")) {
			return category.items.get(0).title;
		}
		// Here size is at least 2, since a lone "newww" returned above.
		category = categories.get(1);
		return category.items.get(0).title;
	}

	/**
	 * Sets isNotified on each queued group that GroupEntityMatcher still finds in the cached
	 * showcase, then starts a ShowcaseSaveTask. The task starts even when no group matched.
	 */
	private void updateGroups(List<GroupEntity> items) {
		if (items.isEmpty()) return;
		long start = System.currentTimeMillis();
		LandscapeShowcaseRepository repo = yo.lib.model.repository.YoRepository.geti().getShowcaseRepository();
		ShowcaseWithGroups showcase = repo.getShowcase();
		for (int i = 0; i < items.size(); i++) {
			GroupEntity item = items.get(i);
			int index = ListUtils.findIndex(showcase.groups, new GroupEntityMatcher(this, item));
			if (index != -1) {
				item.localInfo.isNotified = true;
			}
		}
		AppLog.infoFormat("NewLandscapeViewModel", "updateGroups: items %d in %d ms", items.size(), System.currentTimeMillis() - start);
		new ShowcaseSaveTask(this, repo, showcase).start();
	}

	/**
	 * Maps every server landscape of a group to an item keyed by its id string, keeping server
	 * order.
	 */
	private static List<LandscapeItem> toLandscapes(String categoryKey, List<ServerLandscapeInfo> landscapes) {
		List<LandscapeItem> list = new ArrayList<>();
		for (int i = 0; i < landscapes.size(); i++) {
			ServerLandscapeInfo info = landscapes.get(i);
			list.add(ShowcaseItemRepository.createLandscapeItem(categoryKey, Integer.toString(info.id), info.name));
		}
		return list;
	}

	/**
	 * setValue needs the main thread.
	 */
	public void setSelectedLandscape(LandscapeItem landscape) {
		selectedLandscape.setValue(landscape);
	}
}
