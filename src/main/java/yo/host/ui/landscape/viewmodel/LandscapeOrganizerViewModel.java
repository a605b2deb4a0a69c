/*
 * init wires the repository, the create controller and the action mode controller to this model's
 * LiveData. The fragment then reads only the getters. Data goes from the repository's category and
 * showcase lists through the observers into categories. Taps, dialog answers and activity results
 * come back in through the public methods. Those methods change the selection and the change
 * flags, then post results or requests. init must run before start or any other call, and it does
 * nothing a second time. onCleared removes the forever-observers and clears repository.
 */
package yo.host.ui.landscape.viewmodel;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.locale.RsLocale;
import app.runtime.AppLog;
import yo.host.AppHost;
import yo.host.ui.landscape.LandscapeCategory;
import yo.host.ui.landscape.LandscapeItem;
import yo.host.ui.landscape.LandscapeOrganizerParams;
import yo.host.ui.landscape.controller.ActionModeController;
import yo.host.ui.landscape.controller.CreateLandscapeController;
import yo.host.ui.landscape.repository.LandscapeViewItemRepository;
import yo.host.ui.landscape.repository.Resource;
import yo.host.ui.landscape.viewmodel.data.LandscapeEntry;
import yo.host.ui.landscape.viewmodel.data.LandscapeFlags;
import yo.host.ui.landscape.viewmodel.data.LandscapeIntentData;
import yo.host.ui.landscape.viewmodel.data.LandscapeName;
import yo.host.ui.landscape.viewmodel.data.LandscapeOptions;
import yo.host.ui.landscape.viewmodel.data.LandscapeStatus;
import yo.host.ui.landscape.viewmodel.data.LandscapeTitles;
import yo.host.ui.landscape.viewmodel.data2.DialogOptions;
import yo.host.ui.landscape.viewmodel.data2.GridPosition;
import yo.host.ui.landscape.viewmodel.data2.ImportRequest;
import yo.host.ui.landscape.viewmodel.data2.ItemData;
import yo.host.ui.landscape.viewmodel.data2.NamedIndex;
import yo.host.ui.landscape.viewmodel.data2.ToggleOption;
import yo.host.ui.landscape.viewmodel.data2.ToggleState;
import yo.host.ui.landscape.viewmodel.data2.ViewMode;
import yo.lib.yogl.stage.landscape.LandscapeImportTask;
import yo.lib.yogl.stage.landscape.LandscapeInfo;

/**
 * State of the landscape organizer: the categories from the repository (built-in, nearby, the
 * user's own, recent and the showcase from the landscape server), the selection, the dialogs and
 * the actions the fragment starts. The fragment only observes it.
 */
public class LandscapeOrganizerViewModel extends ViewModel {
	/** Request codes of the actions, also ImportRequest.index (see LandscapeOrganizerFragment). */
	public static final int ACTION_GALLERY = 3;
	/**
	 * The same codes come back as activity request codes in onActivityResult. Only 5, 6 and 7 go
	 * on to the action mode controller.
	 */
	public static final int ACTION_PROPERTIES = 5;
	public static final int ACTION_SHARE = 6;
	public static final int ACTION_EDIT = 7;
	public static final int ACTION_EDIT_CURRENT = 8;
	public static final int ACTION_NEW_PHOTO = 9;
	public static final int ACTION_STORE = 10;
	/**
	 * Item count asked for with each showcase load.
	 */
	private static final int SHOWCASE_PAGE = 10;
	/**
	 * Permission request code that onPermissionGranted treats as "reload the user category".
	 */
	private static final int REQUEST_USER_LANDSCAPES = 1;
	private static final int PHOTOS_COLOR = 0xff4caf50;
	private static final int CAMERA_COLOR = 0xff2196f3;
	/**
	 * Index 0 means bound to this location and index 1 means all locations. The code maps
	 * bindToLocation to 0 or 1 the same way everywhere.
	 */
	private static final String[] BINDING_OPTIONS = new String[]{"This location only", "All locations"};

	/**
	 * Null before init and after onCleared. Its null state is what guards init and onCleared.
	 */
	LandscapeViewItemRepository repository;
	final MutableLiveData<ToggleOption> importState = new MutableLiveData<>();
	final MutableLiveData<ViewMode> viewMode = new MutableLiveData<>();
	private final MutableLiveData<List<LandscapeCategory>> categories = new MutableLiveData<>();
	private final SingleEventLiveData<Boolean> booleanChange = new SingleEventLiveData<>();
	private final MutableLiveData<ToggleState> listState = new MutableLiveData<>();
	private final SingleEventLiveData<LandscapeEntry> itemEvent = new SingleEventLiveData<>();
	private final SingleEventLiveData<ImportRequest> importRequest = new SingleEventLiveData<>();
	private final SingleEventLiveData<ItemData> permissionRequest = new SingleEventLiveData<>();
	private final SingleEventLiveData<DialogOptions> confirmDialog = new SingleEventLiveData<>();
	private final MediatorLiveData<LandscapeName> categoryUpdate = new MediatorLiveData<>();
	private final SingleEventLiveData<Integer> scrollRequest = new SingleEventLiveData<>();
	private final MutableLiveData<GridPosition> scrollTarget = new MutableLiveData<>();
	private final SingleEventLiveData<NamedIndex> messages = new SingleEventLiveData<>();
	private final MutableLiveData<LandscapeStatus> status = new MutableLiveData<>();
	private final MutableLiveData<DialogOptions> unlockDialog = new MutableLiveData<>();
	private final MutableLiveData<LandscapeOptions> topSectionVisibility = new MutableLiveData<>();
	private final MutableLiveData<LandscapeOptions> options = new MutableLiveData<>();
	private final MutableLiveData<DialogOptions> dialogOptions = new MutableLiveData<>();
	private final MutableLiveData<LandscapeFlags> flags = new MutableLiveData<>();
	private final SingleEventLiveData<LandscapeIntentData> result = new SingleEventLiveData<>();
	private final MutableLiveData<Boolean> busy = new MutableLiveData<>();
	private LandscapeTitles scrollTitles;
	/**
	 * Registered with observeForever in init and removed in onCleared, so they outlive the
	 * fragment's lifecycle.
	 */
	private final Observer<List<LandscapeCategory>> listObserver = new LandscapeListObserver(this);
	private final Observer<Resource<List<LandscapeCategory>>> resourceObserver = new ResourceStateObserver(this);
	private final Observer<LandscapeTitles> titlesObserver = new StateObserver(this);
	private final Observer<ViewMode> loadingStateObserver = new LoadingStateObserver(this);

	LandscapeOrganizerParams params;
	/**
	 * Set by start and onShown, cleared by onHidden.
	 */
	boolean organizing;
	boolean imported;
	String pendingFolder;
	LandscapeItem pendingLandscape;
	private CreateLandscapeController createController;
	private ActionModeController actionModeController;
	/**
	 * Takes the value from the arguments, or from the saved state. A tap, an edit or an import
	 * moves it.
	 */
	private String selectedLandscapeId;
	/**
	 * The three change flags go into every result through createResult.
	 */
	private boolean landscapeAdded;
	private boolean landscapeDeleted;
	private boolean landscapeEdited;
	/**
	 * True by default, so a landscape is first bound to the current location.
	 */
	private boolean bindToLocation = true;
	/**
	 * The dialog row picked but not yet confirmed. confirmBinding copies it into bindToLocation.
	 */
	private int dialogSelection;
	/**
	 * Makes start run only once per model.
	 */
	private boolean started;

	public LiveData<ToggleOption> getScreenState() {
		return importState;
	}

	public LiveData<ViewMode> getLoadingState() {
		return viewMode;
	}

	public LiveData<List<LandscapeCategory>> getCategories() {
		return categories;
	}

	public LiveData<Boolean> getBooleanChange() {
		return booleanChange;
	}

	public LiveData<ToggleState> getListState() {
		return listState;
	}

	public LiveData<LandscapeEntry> getItemEvent() {
		return itemEvent;
	}

	public LiveData<ImportRequest> getImportRequest() {
		return importRequest;
	}

	/**
	 * A storage permission the next action needs (ItemData: request code, permission, rationale).
	 */
	public LiveData<ItemData> getPermissionRequest() {
		return permissionRequest;
	}

	public LiveData<DialogOptions> getConfirmDialog() {
		return confirmDialog;
	}

	public LiveData<LandscapeName> getCategoryUpdate() {
		return categoryUpdate;
	}

	public LiveData<Integer> getScrollRequest() {
		return scrollRequest;
	}

	public LiveData<GridPosition> getScrollTarget() {
		return scrollTarget;
	}

	/**
	 * Messages for the user, e.g. a photo that can't be prepared.
	 */
	public LiveData<NamedIndex> getMessages() {
		return messages;
	}

	public LiveData<LandscapeStatus> getStatus() {
		return status;
	}

	public LiveData<DialogOptions> getDialog() {
		return unlockDialog;
	}

	public LiveData<LandscapeOptions> getTopSectionVisibility() {
		return topSectionVisibility;
	}

	public LiveData<LandscapeOptions> getOptions() {
		return options;
	}

	public LiveData<DialogOptions> getDialogOptions() {
		return dialogOptions;
	}

	public LiveData<LandscapeFlags> getFlags() {
		return flags;
	}

	/**
	 * The chosen landscape, delivered once: the host applies it and closes the organizer.
	 */
	public LiveData<LandscapeIntentData> getResultLiveData() {
		return result;
	}

	/**
	 * Returns the same LiveData as getResultLiveData.
	 */
	public LiveData<LandscapeIntentData> getSelectionData() {
		return result;
	}

	/**
	 * True while an import or a download keeps the organizer busy.
	 */
	public LiveData<Boolean> getStateLiveData() {
		return busy;
	}

	public void init(Bundle args, @Nullable Bundle savedState) {
		// A model kept across fragment recreation already has its repository, so its observers are
		// not added twice.
		if (repository != null) {
			return;
		}
		// Arguments come first, so params exist before the repository and controllers are given
		// them.
		applyArguments(args == null ? new Bundle() : args);
		if (savedState != null) {
			// A saved id overrides the one from the arguments.
			selectedLandscapeId = savedState.getString("selectedLandscapeId", selectedLandscapeId);
		}
		repository = new LandscapeViewItemRepository();
		repository.setSettings(params);
		repository.getCategories().observeForever(listObserver);
		repository.getShowcaseRepository().getItemsLiveData().observeForever(resourceObserver);
		viewMode.observeForever(loadingStateObserver);
		// categoryUpdate merges two sources: the repository's reload results and the action mode
		// controller's landscape changes.
		categoryUpdate.addSource(repository.getReloadResult(), new OrganizerChangeObserver(this, categoryUpdate));
		createController = new CreateLandscapeController(AppHost.getInstance().getContext());
		createController.setCommandEvent(importRequest);
		createController.setPermissionRequestEvent(permissionRequest);
		createController.setErrorEvent(messages);
		createController.setLandscapeListener(repository);
		createController.setLandscapeSettings(params);
		actionModeController = new ActionModeController();
		actionModeController.setProgressState(importState);
		actionModeController.setDeleteDialogEvent(confirmDialog);
		actionModeController.setActionState(listState);
		actionModeController.setCommandEvent(importRequest);
		actionModeController.setSelectionEvents(itemEvent);
		actionModeController.setCreateController(createController);
		actionModeController.setLandscapes(repository.getCategoriesById());
		actionModeController.setLandscapeSettings(params);
		categoryUpdate.addSource(actionModeController.getLandscapeChanges(), new MediatorValueForwarder(this, categoryUpdate));
		createController.getLandscapeSelectedEvent().observeForever(titlesObserver);
		// State is restored only after the create controller is fully wired.
		if (savedState != null) {
			createController.restoreState(savedState);
		}
	}

	public void applyArguments(Bundle args) {
		params = LandscapeOrganizerParams.fromArgs(args);
		// With no explicit selection, the current landscape counts as selected.
		selectedLandscapeId = params.selectedLandscapeId != null ? params.selectedLandscapeId : params.currentLandscapeId;
		// On a later call the live repository gets the new params too.
		if (repository != null) {
			repository.setSettings(params);
		}
	}

	/**
	 * Other arguments need a fresh organizer when they pick for another place or mode.
	 */
	public boolean isReloadRequired(LandscapeOrganizerParams newParams) {
		// With no params yet, a reload is always needed.
		if (params == null) {
			return true;
		}
		// Only the selection mode and the two location ids are compared. Other argument changes
		// keep the current model.
		return newParams.landscapeSelectionMode != params.landscapeSelectionMode
				|| !equal(newParams.locationId, params.locationId)
				|| !equal(newParams.resolvedLocationId, params.resolvedLocationId);
	}

	private static boolean equal(String a, String b) {
		// Null-safe: two nulls count as equal, and one null against a value does not.
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Loads the local categories at once and the first showcase page from the server.
	 */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		organizing = true;
		// The local categories and the first showcase page are requested together.
		repository.loadItems();
		loadMore();
		LandscapeStatus landscapeStatus = new LandscapeStatus(true);
		landscapeStatus.showShowcase = params.galleryAndCameraDiscovery;
		status.setValue(landscapeStatus);
		// An explicit landscape to scroll to comes before scrolling to the selected one.
		if (params.scrollToLandscape != null) {
			// If the categories are not listed yet, scrollTo keeps the target and refreshItems
			// tries again later.
			scrollTo(titlesFor(params.scrollToLandscape));
		}
		else if (params.scrollToSelected && selectedLandscapeId != null) {
			scrollTo(titlesFor(selectedLandscapeId));
		}
	}

	private static LandscapeTitles titlesFor(String landscapeId) {
		LandscapeTitles t = new LandscapeTitles();
		t.landscapeId = landscapeId;
		return t;
	}

	private void loadMore() {
		Resource<List<LandscapeCategory>> showcase = repository.getShowcaseRepository().getItemsLiveData().getValue();
		// Asks only while more pages exist and no page is already loading, so repeated triggers do
		// not double a request.
		if (repository.getShowcaseRepository().canLoadMore() && (showcase == null || !showcase.isLoading())) {
			repository.getShowcaseRepository().loadMore(SHOWCASE_PAGE);
		}
	}

	void onLoadingStateChanged() {
		// Nothing is signalled before the first categories are shown.
		if (categories.getValue() != null) {
			booleanChange.setValue(true);
		}
	}

	static void applyCategories(LandscapeOrganizerViewModel model, List<LandscapeCategory> list) {
		// A null list is ignored and the current categories stay.
		if (list == null) {
			return;
		}
		// A new ArrayList is posted each time, so observers get a separate list object.
		model.categories.setValue(new ArrayList<>(list));
		model.booleanChange.setValue(true);
	}

	/**
	 * The repository's list changed: the organizer shows it and scrolls to a pending target.
	 */
	void refreshItems() {
		applyCategories(this, repository.getCategories().getValue());
		// A target that was not found before gets another try against the new list.
		if (scrollTitles != null) {
			scrollTo(scrollTitles);
		}
	}

	/**
	 * The editor made or changed a landscape: it becomes the marked one, and the user category
	 * reloads to show it.
	 */
	static void onTitlesChanged(LandscapeOrganizerViewModel model, LandscapeTitles t) {
		// Events without a landscape id are ignored.
		if (t == null || t.landscapeId == null) {
			return;
		}
		model.selectedLandscapeId = t.landscapeId;
		model.landscapeEdited = true;
		// Kept until the reloaded user category lists the landscape, then refreshItems scrolls to
		// it.
		model.scrollTitles = t;
		model.repository.reloadCategoryItems("user");
	}

	/**
	 * Scrolls to the category and position of the landscape; until it is listed the target
	 * waits for the next list.
	 */
	private void scrollTo(LandscapeTitles t) {
		// Stored first, so the target stays pending if there is no list or no match.
		scrollTitles = t;
		List<LandscapeCategory> list = categories.getValue();
		if (list == null) {
			return;
		}
		// Categories are searched in order, and the first item whose title equals the id wins.
		// Worked example: a match at item 3 of category 1 posts GridPosition(1, 3) and scroll
		// request 1.
		for (int c = 0; c < list.size(); c++) {
			List<LandscapeItem> items = list.get(c).items;
			for (int i = 0; i < items.size(); i++) {
				if (t.landscapeId.equals(items.get(i).title)) {
					scrollTitles = null;
					scrollTarget.setValue(new GridPosition(c, i));
					scrollRequest.setValue(c);
					return;
				}
			}
		}
	}

	/**
	 * The landscape in use is marked in the list.
	 */
	public boolean isSelected(LandscapeItem item) {
		// Compared against the item's title, the same field scrollTo matches.
		return item.title.equals(selectedLandscapeId);
	}

	private boolean isLocked(LandscapeItem item) {
		// All three are needed. A premium item that is not unlocked is locked only in the free
		// license.
		return item.premium && !item.unlocked && AppHost.getInstance().getModel().getLicenseManager().isFree();
	}

	private boolean isActionMode() {
		ToggleState state = listState.getValue();
		// With no state yet, selection is off.
		return state != null && state.active;
	}

	/**
	 * While user landscapes are selected a tap adds or drops one; otherwise a locked landscape
	 * offers the full version and any other becomes the result.
	 */
	public void onItemClick(int position, LandscapeItem item) {
		AppLog.debug("LandscapeOrganizerViewModel.onItemClick(), " + item.title);
		if (isActionMode()) {
			// Only items whose id is "user" can be added to or dropped from the selection. Taps on
			// other items are ignored.
			if ("user".equals(item.id)) {
				actionModeController.toggleItem(position, item);
			}
			return;
		}
		if (isLocked(item)) {
			unlockDialog.setValue(new DialogOptions(true));
			return;
		}
		selectLandscape(this, item.title);
	}

	/**
	 * A long tap on one of the user's own landscapes starts the selection for delete, share and
	 * edit.
	 */
	public boolean onItemLongClick(int position, LandscapeItem item) {
		// Items not in the user category, and any long tap in landscape selection mode, are not
		// handled. The false return tells the caller the tap was not used.
		if (!"user".equals(item.id) || params.landscapeSelectionMode) {
			return false;
		}
		actionModeController.selectSingleItem(position, item);
		return true;
	}

	public void deselectAll() {
		if (isActionMode()) {
			actionModeController.deselectAll();
		}
	}

	static void selectLandscape(LandscapeOrganizerViewModel model, String landscapeId) {
		// A null id posts nothing.
		if (landscapeId == null) {
			return;
		}
		model.selectedLandscapeId = landscapeId;
		LandscapeIntentData data = model.createResult();
		data.selectedLandscapeId = landscapeId;
		LandscapeItem item = model.repository.findItemById(landscapeId);
		data.landscapeName = item != null ? item.subtitle : null;
		// Worked example: with geo location in use and "All locations" chosen (bindToLocation
		// false), this is true. With "This location only" it is false.
		data.selectToGeoLocation = model.params.useGeoLocation && !model.bindToLocation;
		model.result.setValue(data);
	}

	private LandscapeIntentData createResult() {
		LandscapeIntentData data = new LandscapeIntentData();
		// OK by default; onBackPressed changes it to cancelled.
		data.pageIndex = Activity.RESULT_OK;
		data.landscapeAdded = landscapeAdded;
		data.landscapeDeleted = landscapeDeleted;
		data.landscapeEdited = landscapeEdited;
		// Any one of the three flags makes the result count as modified.
		data.modified = landscapeAdded || landscapeDeleted || landscapeEdited;
		data.galleryAndCameraDiscovery = createController.isDiscoveryShown();
		return data;
	}

	/**
	 * Back ends the selection first; otherwise the organizer closes with what changed.
	 */
	public boolean onBackPressed() {
		if (isActionMode()) {
			// In selection mode, back only clears the selection and posts no result.
			deselectAll();
			return true;
		}
		LandscapeIntentData data = createResult();
		data.pageIndex = Activity.RESULT_CANCELED;
		result.setValue(data);
		// Always true, so the caller never handles back on its own.
		return true;
	}

	public void showDeleteDialog() {
		actionModeController.showDeleteDialog();
	}

	/**
	 * Yes in the delete confirmation.
	 */
	public void confirmAction() {
		// Set before the task starts, so any result made later reports the deletion.
		landscapeDeleted = true;
		actionModeController.startDeleteTask();
	}

	public void shareSelectedLandscape() {
		actionModeController.shareSelectedLandscape();
	}

	public void editSelectedLandscape() {
		// Marked as edited before the editor opens, whether or not the edit is then saved.
		landscapeEdited = true;
		actionModeController.editSelectedLandscape();
	}

	public void viewSelectedLandscape() {
		actionModeController.viewSelectedLandscape();
	}

	public void editCurrentLandscape() {
		landscapeEdited = true;
		createController.onResumeEdit();
	}

	public void unlockLandscape() {
		// The unlock dialog is closed first, then the store request is posted.
		unlockDialog.setValue(new DialogOptions(false));
		confirmUnlock();
	}

	/**
	 * Opens the store page of the full version.
	 */
	public void confirmUnlock() {
		ImportRequest request = new ImportRequest();
		request.index = ACTION_STORE;
		// The store uri is built from the running package name.
		request.uri = Uri.parse("market://details?id=" + AppHost.getInstance().getContext().getPackageName());
		request.extras = new Bundle();
		importRequest.setValue(request);
	}

	public void loadSpeedDial() {
		refresh();
	}

	/**
	 * The speed dial offers the photo gallery, the camera and browsing for a photo; it is hidden
	 * while a landscape is picked for a place. Its actions show once its main button is tapped.
	 */
	public void refresh() {
		LandscapeFlags f = new LandscapeFlags();
		// Shown only outside landscape selection mode, and only when params allow opening.
		f.visible = !params.landscapeSelectionMode && params.openEnabled;
		f.browseVisible = true;
		f.photosVisible = true;
		f.cameraVisible = params.openCameraEnabled;
		f.photosColor = PHOTOS_COLOR;
		f.cameraColor = CAMERA_COLOR;
		flags.setValue(f);
	}

	public void onSpeedDialToggled(boolean open) {
		LandscapeStatus s = status.getValue();
		// Opening the actions drops the showcase flag from the status.
		if (open && s != null && s.showShowcase) {
			status.setValue(new LandscapeStatus(false));
		}
		// Works on the current flags object in place, without posting. refresh must have run
		// first, or there is no object to change.
		flags.getValue().actionsVisible = open;
	}

	/**
	 * The speed dial's main button opens its actions, or closes them when open.
	 */
	public void onSpeedDialClick() {
		LandscapeFlags f = flags.getValue();
		// Flips the open state, but only while the dial is visible. Worked example: visible and
		// closed becomes open, a second tap closes it, and a hidden dial always stays closed.
		f.actionsVisible = f.visible && !f.actionsVisible;
		flags.setValue(f);
	}

	public void onBrowseClick() {
		createController.browseForPhoto();
	}

	public void onDeviceGalleryClick() {
		createController.browseForPhoto();
	}

	public void onCameraClick() {
		createController.openCamera();
	}

	/**
	 * A permission asked for by request code was granted: 1 shows the user's landscapes, any
	 * other code opens the gallery the permission was asked for.
	 */
	public void onPermissionGranted(int requestCode) {
		if (requestCode == REQUEST_USER_LANDSCAPES) {
			repository.reloadCategoryItems("user");
			return;
		}
		createController.browseGallery();
	}

	/**
	 * A landscape file picked in the gallery is imported; a photo goes to the editor.
	 */
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		Uri picked = data == null ? null : data.getData();
		// Only a ".yla" file picked from the gallery with a usable path is imported. The early
		// return keeps such a file away from the create controller.
		if (requestCode == ACTION_GALLERY && resultCode == Activity.RESULT_OK && picked != null && picked.getPath() != null && picked.getPath().endsWith(".yla")) {
			new PendingImportRunnable(this, picked.toString(), "user", -1).run();
			return;
		}
		if (resultCode == Activity.RESULT_OK && (requestCode == ACTION_NEW_PHOTO || requestCode == ACTION_EDIT_CURRENT)) {
			// A successful new photo or edit of the current landscape counts as an added landscape
			// in the result.
			landscapeAdded = true;
		}
		createController.onActivityResult(requestCode, resultCode, data);
		// The create controller sees every result. The action mode controller gets only the
		// properties, share and edit results.
		if (requestCode == ACTION_PROPERTIES || requestCode == ACTION_SHARE || requestCode == ACTION_EDIT) {
			actionModeController.onActivityResultReceived(requestCode, data);
		}
	}

	/**
	 * Imports a landscape file (a content or file uri) into the user's landscapes.
	 */
	public void importLandscape(String uri, String folder, int position) {
		// The progress and busy states are set before the task starts, and the finish listener is
		// added before start too.
		importState.setValue(ToggleOption.ON);
		busy.setValue(true);
		LandscapeImportTask task = new LandscapeImportTask(Uri.parse(uri));
		task.onFinishSignal.add(new ImportTaskListener(this, task));
		task.start();
	}

	static void prepareImport(LandscapeOrganizerViewModel model, String uri) {
		// Clears what a previous import left behind. The uri is not read.
		model.imported = false;
		model.pendingLandscape = null;
	}

	/**
	 * The imported landscape (kept with the imported files, listed under "recent") is scrolled to;
	 * the whole list is built again, as an empty recent category has been dropped from it.
	 */
	static void importUri(LandscapeOrganizerViewModel model, String uri, @Nullable Bundle extras, int index) {
		// Ends the busy state that importLandscape turned on.
		model.busy.setValue(false);
		model.landscapeAdded = true;
		// The new landscape's id is built from the imported file's path, and it also becomes the
		// selection and the scroll target.
		String landscapeId = LandscapeInfo.buildLocalLandscapeId(new File(Uri.parse(uri).getPath()));
		model.pendingFolder = landscapeId;
		model.selectedLandscapeId = landscapeId;
		model.scrollTitles = titlesFor(landscapeId);
		model.repository.loadItems();
	}

	public void onLandscapesChanged() {
		// Both the user and the recent category are reloaded, because a change can show in either
		// one.
		repository.reloadCategoryItems("user");
		repository.reloadCategoryItems("recent");
	}

	public void onLastCategoryBound() {
		// Reaching the last category asks for the next showcase page. loadMore skips the request
		// when nothing is left or a load is running.
		loadMore();
	}

	public void onErrorActionClick() {
		// A retry after an error uses the same guarded load.
		loadMore();
	}

	/**
	 * The collapsed user category asks for the storage permission to show the user's landscapes.
	 */
	public void onCategoryActionClick() {
		ItemData data = new ItemData();
		// This request code comes back through onPermissionGranted, which then reloads the user
		// category.
		data.requestCode = REQUEST_USER_LANDSCAPES;
		data.permission = "android.permission.READ_EXTERNAL_STORAGE";
		data.rationale = RsLocale.translate("A permission required to open files");
		permissionRequest.setValue(data);
	}

	public void onCategoryButtonClick() {
		editCurrentLandscape();
	}

	/**
	 * The user category's link makes a new landscape from a photo.
	 */
	public void onCategoryClick(LandscapeCategory category) {
		createController.browseForPhoto();
	}

	public void onCategoryListScrollStart() {
		// A scroll started by the user clears the pending target, so an old position is not
		// applied again.
		scrollTarget.setValue(null);
	}

	public void onLandscapeListScrollStart() {
		scrollTarget.setValue(null);
	}

	public void loadTopSection() {
		LandscapeOptions o = new LandscapeOptions();
		o.visible = !params.landscapeSelectionMode;
		o.enabled = o.visible;
		// The binding row shows only when there is location info.
		o.bindingVisible = params.locationInfo != null;
		// Worked example: bindToLocation true gives the summary for index 0, "This location only".
		o.bindingSummary = RsLocale.translate(BINDING_OPTIONS[bindToLocation ? 0 : 1]);
		options.setValue(o);
		// The same object is posted to both LiveData.
		topSectionVisibility.setValue(o);
	}

	public void toggleBinding() {
		DialogOptions d = new DialogOptions();
		d.open = true;
		d.items = new CharSequence[]{RsLocale.translate(BINDING_OPTIONS[0]), RsLocale.translate(BINDING_OPTIONS[1])};
		d.selectedIndex = bindToLocation ? 0 : 1;
		d.showOkButton = true;
		d.title = RsLocale.translate("Where to show the landscape?");
		// Starts from the current choice, so OK without a tap keeps it.
		dialogSelection = d.selectedIndex;
		dialogOptions.setValue(d);
	}

	public void selectDialogOption(int index) {
		dialogSelection = index;
	}

	public void confirmBinding() {
		// Only row 0 binds to the location. Any other index means all locations.
		bindToLocation = dialogSelection == 0;
		cancelDialog();
		// Posted again, so the summary shows the new choice.
		loadTopSection();
	}

	public void cancelDialog() {
		DialogOptions d = new DialogOptions();
		d.open = false;
		dialogOptions.setValue(d);
	}

	public void onResume() {
		// Before start there is nothing to reload. After it, returning to the organizer reloads
		// the user and recent categories.
		if (started) {
			onLandscapesChanged();
		}
	}

	public void onShown() {
		organizing = true;
	}

	public void onHidden() {
		organizing = false;
		// Hiding the organizer also ends any selection.
		deselectAll();
	}

	public void onConfigurationChanged() {
		booleanChange.setValue(true);
	}

	public void onSaveInstanceState(Bundle outState) {
		// Read back under the same key in init.
		outState.putString("selectedLandscapeId", selectedLandscapeId);
		createController.saveState(outState);
	}

	public void dispose() {
		// Goes through the same cleanup as the framework's onCleared.
		onCleared();
	}

	@Override
	protected void onCleared() {
		// The null check lets a second call do nothing, for example dispose followed by the
		// framework's own call.
		if (repository == null) {
			return;
		}
		repository.getCategories().removeObserver(listObserver);
		repository.getShowcaseRepository().getItemsLiveData().removeObserver(resourceObserver);
		viewMode.removeObserver(loadingStateObserver);
		repository.stopObserving();
		createController.getLandscapeSelectedEvent().removeObserver(titlesObserver);
		// Cleared last, which also lets a later init set the model up again.
		repository = null;
	}
}
