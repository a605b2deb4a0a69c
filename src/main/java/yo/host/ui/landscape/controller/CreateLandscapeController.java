/*
 * Drives creating and editing photo landscapes by sending ImportRequest commands on commandEvent
 * and handling the matching activity results. Camera, gallery, editor and properties requests each
 * carry an index. onActivityResult routes the returned request code to a handler that opens the
 * chosen photo in the editor, clears stale thumbnails, reloads the "user" category or fires
 * landscapeSelectedEvent. photoFileUri and editedLandscapeId carry state from a request to its
 * result and survive recreation through saveState and restoreState. The LiveData targets, settings
 * and repository come from setters and must be set before use.
 */
package yo.host.ui.landscape.controller;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import app.runtime.App;
import app.runtime.AppLog;
import app.locale.RsLocale;
import app.valdero.util.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import yo.host.storage.SettingsPrefs;
import yo.host.storage.ValdeRoOptions;
import yo.host.ui.landscape.LandscapeItem;
import yo.host.ui.landscape.LandscapeOrganizerParams;
import yo.host.ui.landscape.PermissionRequester;
import yo.host.ui.landscape.repository.LandscapeViewItemRepository;
import yo.host.ui.landscape.thumbs.PicassoHolder;
import yo.host.ui.landscape.viewmodel.LandscapeOrganizerViewModel;
import yo.host.ui.landscape.viewmodel.SingleEventLiveData;
import yo.host.ui.landscape.viewmodel.data2.ImportRequest;
import yo.host.ui.landscape.viewmodel.data2.ItemData;
import yo.host.ui.landscape.viewmodel.data2.NamedIndex;
import yo.host.ui.landscape.viewmodel.data.LandscapeTitles;
import yo.lib.valdero.core.PhotoLandscapeHelper;
import yo.lib.yogl.stage.landscape.LandscapeInfo;
import yo.lib.yogl.stage.landscape.LandscapeInfoCollection;

public class CreateLandscapeController {

    /**
     * Single-event LiveData telling observers which landscape to select after the editor reports
     * an update.
     */
    private MutableLiveData<LandscapeTitles> landscapeSelectedEvent = new SingleEventLiveData<>();
    private MutableLiveData<ImportRequest> commandEvent;
    private final Context context;

    /**
     * Starts from the settings' galleryAndCameraDiscovery flag and becomes false once a photo from
     * the gallery or camera reaches the editor; it is saved with the instance state.
     */
    private boolean discoveryShown;
    private LandscapeOrganizerParams landscapeSettings;
    private LandscapeViewItemRepository landscapeListener;
    /**
     * Id sent to the editor or properties screen, remembered so handleEditResult can drop its
     * thumbnail when the result comes back.
     */
    private String editedLandscapeId;
    private MutableLiveData<NamedIndex> errorEvent;
    /**
     * Output location handed to the camera. It is kept until the camera result arrives, then
     * cleared.
     */
    private Uri photoFileUri;
    private MutableLiveData<ItemData> permissionRequestEvent;

    public CreateLandscapeController(Context context) {
        this.context = context;
    }

    private void openGalleryPicker() {
        ImportRequest command = new ImportRequest();
        command.index = LandscapeOrganizerViewModel.ACTION_GALLERY;
        this.commandEvent.setValue(command);
    }

    /**
     * openCamera treats a null result here as an error.
     */
    private File createPhotoFile() {
        return FileUtils.createCameraTempFile(this.context, this.createPhotoName(), ".jpg");
    }

    /**
     * Does nothing when no landscape is currently open.
     */
    private void reopenCurrentLandscape() {
        String currentLandscapeId = this.landscapeSettings.currentLandscapeId;
        if (currentLandscapeId == null) {
            return;
        }

        this.openLandscapeEditor(currentLandscapeId, LandscapeOrganizerViewModel.ACTION_EDIT_CURRENT);
    }

    /**
     * Builds "camera_landscape_" plus the current local time in yyyyMMdd_HHmmss form, so names are
     * unique only to the second.
     */
    private String createPhotoName() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String name = format.format(new Date());
        return "camera_landscape_" + name;
    }

    /**
     * Asks the observer to request read access to external storage with a translated rationale;
     * browseForPhoto is its only caller.
     */
    private void requestStoragePermission() {
        ItemData item = new ItemData();
        item.enabled = true;
        item.rationale = RsLocale.translate("A permission required to open files");
        item.requestCode = 2;
        item.permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        this.permissionRequestEvent.setValue(item);
    }

    /**
     * Request code 2 is the camera command sent by openCamera. Properties and plain edit share one
     * handler, as do editing the current landscape and a new photo. Any other code is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        AppLog.debugFormat("CreateLandscapeController", "onActivityResult: request=%d, result=%d, %s", requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                this.handleCameraResult(resultCode, data);
                break;
            case LandscapeOrganizerViewModel.ACTION_GALLERY:
                this.handleGalleryResult(resultCode, data);
                break;
            case LandscapeOrganizerViewModel.ACTION_PROPERTIES:
            case LandscapeOrganizerViewModel.ACTION_EDIT:
                this.handleEditResult(resultCode, data);
                break;
            case LandscapeOrganizerViewModel.ACTION_EDIT_CURRENT:
            case LandscapeOrganizerViewModel.ACTION_NEW_PHOTO:
                this.handleLandscapeEditResult(requestCode, resultCode, data);
                break;
        }

    }

    /**
     * Each key is written only for a non-null value, which restoreState matches with containsKey
     * checks.
     */
    public void saveState(Bundle outState) {
        AppLog.info("CreateLandscapeController", "onSaveInstanceState");
        if (this.photoFileUri != null) {
            outState.putParcelable("extra_photo_file_uri", this.photoFileUri);
        }

        if (this.editedLandscapeId != null) {
            outState.putString("extra_edited_landscape_id", this.editedLandscapeId);
        }

        outState.putBoolean("extra_gallery_and_camera_buttons_discovery", this.discoveryShown);
    }

    /**
     * Opens the picker at once when read access is granted; otherwise it only raises the
     * permission request.
     */
    public void browseForPhoto() {
        AppLog.info("CreateLandscapeController", "onBrowseForPhoto");
        if (PermissionRequester.hasPermission(this.context, "android.permission.READ_EXTERNAL_STORAGE")) {
            this.openGalleryPicker();
        } else {
            this.requestStoragePermission();
        }
    }

    public void onResumeEdit() {
        this.reopenCurrentLandscape();
    }

    public void openCamera() {
        AppLog.info("CreateLandscapeController", "onOpenCamera");

        if (Build.VERSION.SDK_INT >= 24) {
            File photoFile = this.createPhotoFile();
            if (photoFile == null) {
                NamedIndex error = new NamedIndex(RsLocale.translate("Error"), 0);
                this.errorEvent.setValue(error);
                return;
            }

            this.photoFileUri = FileProvider.getUriForFile(this.context, "yo.app.fileprovider", photoFile);
        } else {
            File photoFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            photoFile = new File(photoFile, this.createPhotoName() + ".jpg");
            this.photoFileUri = Uri.fromFile(photoFile);
        }

        if (this.photoFileUri == null) {
            NamedIndex error = new NamedIndex(RsLocale.translate("Error"), 0);
            this.errorEvent.setValue(error);
            return;
        }

        ImportRequest command = new ImportRequest();
        command.index = 2;
        command.uri = this.photoFileUri;
        this.commandEvent.setValue(command);
    }

    /**
     * Unlike browseForPhoto, skips the storage permission check.
     */
    public void browseGallery() {
        this.openGalleryPicker();
    }

    /**
     * The discovery event is logged before the result is checked, so cancelled picks are counted
     * too. A picked photo is opened without removing its source, and the discovery flag is
     * cleared.
     */
    private void handleGalleryResult(int resultCode, Intent data) {
        if (this.landscapeSettings.galleryAndCameraDiscovery) {
            App.getInstance().analytics.logEvent("lo_discovery_photo_selected", new Bundle());
        }

        if (resultCode != Activity.RESULT_OK) {
            return;
        } else if (data == null) {
            return;
        } else {
            Uri uri = data.getData();
            this.openPhotoInEditor(uri, false, false);
            this.discoveryShown = false;
        }
    }

    /**
     * Each value is restored only if present, and discoveryShown defaults to false. Call this
     * after setLandscapeSettings, which would otherwise overwrite the restored discovery flag.
     */
    public void restoreState(Bundle savedInstanceState) {
        AppLog.info("CreateLandscapeController", "onRestoreInstanceState");
        if (savedInstanceState.containsKey("extra_photo_file_uri")) {
            this.photoFileUri = (Uri) savedInstanceState.getParcelable("extra_photo_file_uri");
        }

        if (savedInstanceState.containsKey("extra_edited_landscape_id")) {
            this.editedLandscapeId = savedInstanceState.getString("extra_edited_landscape_id", null);
        }

        this.discoveryShown = savedInstanceState.getBoolean("extra_gallery_and_camera_buttons_discovery", false);
    }

    /**
     * Handles results from properties and plain edit, and acts only when the result is OK, carries
     * a data URI and sets extra_has_changes. Both branches clear the thumbnail of
     * editedLandscapeId, since in the equal case the returned id matches it. The user category is
     * reloaded even when no id was remembered.
     */
    private void handleEditResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (data != null && data.getData() != null) {

            boolean doUpdate = data.getBooleanExtra("extra_has_changes", false);
            if (!doUpdate) {
                return;
            }

            if (this.editedLandscapeId != null) {
                String landscapeId = data.getData().toString();
                String idToClear;
                if (!landscapeId.equals(this.editedLandscapeId)) {
                    idToClear = this.editedLandscapeId;
                } else {
                    idToClear = landscapeId;
                }

                this.invalidateLandscapeCache(idToClear);
            }

            this.landscapeListener.reloadCategoryItems("user");
        }
    }

    public void setErrorEvent(MutableLiveData<NamedIndex> error) {
        this.errorEvent = error;
    }

    /**
     * item.title serves as the landscape id; openLandscapeEditor remembers it in
     * editedLandscapeId.
     */
    public void editLandscape(LandscapeItem item) {

        String currentId = this.landscapeSettings.currentLandscapeId;
        // Editing the currently open landscape goes through the ACTION_EDIT_CURRENT path instead of
        // ACTION_EDIT.
        if (currentId != null && item.title.equals(currentId)) {
            this.reopenCurrentLandscape();
        } else {
            this.openLandscapeEditor(item.title, LandscapeOrganizerViewModel.ACTION_EDIT);
        }
    }

    /**
     * Handles results from editing the current landscape and from a new photo. It needs RESULT_OK,
     * a non-null data with a URI, and param_landscape_updated set to true. A returned id missing
     * from LandscapeInfoCollection counts as new only while a different landscape is open, and
     * then that open landscape's thumbnail is cleared instead. Example: current "a" and unknown
     * returned "b" mean a new landscape, so "a" is cleared and "b" selected. If "b" is unknown and
     * nothing is open, debug builds throw, other builds log an analytics assert, and nothing is
     * selected.
     */
    private void handleLandscapeEditResult(int requestCode, int resultCode, Intent data) {

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        boolean landscapeUpdated = data.getBooleanExtra("param_landscape_updated", false);
        if (!landscapeUpdated) {
            return;
        }

        // Records in preferences and analytics that a photo landscape was made, then applies any
        // editor params from the result.
        SettingsPrefs.markPhotoLandscapeMade();
        App.getInstance().analytics.setUserProperty("photo_landscape_made", "true");
        this.saveEditorParams(data);
        String landscapeId = data.getData().toString();
        LandscapeInfo landscapeInfo = LandscapeInfoCollection.geti().get(landscapeId);
        String currentlyOpenedId = this.landscapeSettings.currentLandscapeId;
        boolean newLandscapeMade = landscapeInfo == null && currentlyOpenedId != null && landscapeId != null && !currentlyOpenedId.equals(landscapeId);
        if (!newLandscapeMade && landscapeInfo == null) {
            String message = "editedLandscapeId=" + landscapeId;
            if (requestCode == LandscapeOrganizerViewModel.ACTION_EDIT_CURRENT) {
                message = message + "\n";
                message = message + "currentLandscapeId=" + currentlyOpenedId;
            }

            if (AppLog.debugEnabled) {
                throw new RuntimeException("landscapeInfo null: " + message);
            } else {
                AppLog.logAnalyticsAssert("landscapeInfo null", message);
            }
        } else {
            this.invalidateLandscapeCache(newLandscapeMade ? currentlyOpenedId : landscapeId);
            LandscapeTitles info = new LandscapeTitles();
            info.landscapeId = landscapeId;
            info.landscapeName = null;
            this.landscapeSelectedEvent.setValue(info);
        }
    }

    /**
     * Remembers the id for handleEditResult and passes it to the editor as the command URI; index
     * decides which result handler runs later.
     */
    private void openLandscapeEditor(String landscapeId, int index) {
        this.editedLandscapeId = landscapeId;
        ImportRequest command = new ImportRequest();
        command.index = index;
        command.uri = Uri.parse(landscapeId);
        this.commandEvent.setValue(command);
    }

    /**
     * Looks up the landscape info by id, deletes its thumbnail file and drops Picasso's cached
     * copy of that file, so the next load reads the file again.
     */
    private void invalidateLandscapeCache(String landscapeId) {
        PhotoLandscapeHelper photoLandscapeHelper = new PhotoLandscapeHelper(this.context);
        LandscapeInfo landscapeInfo = LandscapeInfoCollection.geti().get(landscapeId);
        File thumbnailFile = photoLandscapeHelper.getThumbnailFile(landscapeInfo);
        thumbnailFile.delete();
        PicassoHolder.getInstance().getPicasso().invalidate(thumbnailFile);
    }

    /**
     * Only when the result has extras containing extra_params are they applied to a new
     * ValdeRoOptions; otherwise the labeled break skips that step.
     */
    private void saveEditorParams(Intent data) {
        readParams: {
            if (data.getExtras() == null) {
                break readParams;
            }

            if (!data.hasExtra("extra_params")) {
                break readParams;
            }

            Bundle extraParams = data.getBundleExtra("extra_params");
            ValdeRoOptions options = new ValdeRoOptions();
            options.enableFeaturesFrom(extraParams);
        }

    }

    /**
     * Like the gallery handler, logs the discovery event before checking the result. A missing
     * photoFileUri ends quietly. The photo is opened with removeSource and fromCamera set, and the
     * URI is cleared so a later result cannot reuse it.
     */
    private void handleCameraResult(int resultCode, Intent data) {
        if (this.landscapeSettings.galleryAndCameraDiscovery) {
            App.getInstance().analytics.logEvent("lo_discovery_camera_result", new Bundle());
        }

        if (resultCode != Activity.RESULT_OK) {
            return;
        } else if (this.photoFileUri == null) {
            return;
        } else {
            this.openPhotoInEditor(this.photoFileUri, true, true);
            this.photoFileUri = null;
            this.discoveryShown = false;
        }
    }

    /**
     * Sends a new-photo command to the editor, including the current ValdeRoOptions bundle when
     * there is one. removeSource is written under both param_remove_source and discovery. The
     * result returns as ACTION_NEW_PHOTO to handleLandscapeEditResult.
     */
    public void openPhotoInEditor(Uri uri, boolean removeSource, boolean fromCamera) {
        if (this.landscapeSettings.galleryAndCameraDiscovery) {
            App.getInstance().analytics.logEvent("lo_discovery_open_photo_in_se", new Bundle());
        }
        Bundle bundle = new Bundle();
        ValdeRoOptions options = new ValdeRoOptions();
        Bundle o = options.toBundle();
        if (o != null) {
            bundle.putBundle("extra_params", o);
        }

        bundle.putBoolean("param_remove_source", removeSource);
        bundle.putBoolean("discovery", removeSource);
        bundle.putBoolean("extra_is_camera_photo", fromCamera);
        ImportRequest command = new ImportRequest();
        command.index = LandscapeOrganizerViewModel.ACTION_NEW_PHOTO;
        command.extras = bundle;
        command.uri = uri;
        this.commandEvent.setValue(command);
    }

    /**
     * Opens the properties screen for item.title and remembers that id as openLandscapeEditor
     * does, so the ACTION_PROPERTIES result reaches handleEditResult with it.
     */
    public void openLandscape(LandscapeItem landscapeInfo) {
        this.editedLandscapeId = landscapeInfo.title;
        ImportRequest command = new ImportRequest();
        command.index = LandscapeOrganizerViewModel.ACTION_PROPERTIES;
        command.uri = Uri.parse(landscapeInfo.title);
        this.commandEvent.setValue(command);
    }

    public void setPermissionRequestEvent(MutableLiveData<ItemData> permissionRequestEvent) {
        this.permissionRequestEvent = permissionRequestEvent;
    }

    public boolean isDiscoveryShown() {
        return this.discoveryShown;
    }

    public void setLandscapeListener(LandscapeViewItemRepository landscapeListener) {
        this.landscapeListener = landscapeListener;
    }

    public void setCommandEvent(MutableLiveData<ImportRequest> commandEvent) {
        this.commandEvent = commandEvent;
    }

    public LiveData<LandscapeTitles> getLandscapeSelectedEvent() {
        return this.landscapeSelectedEvent;
    }

    /**
     * Also resets discoveryShown from the settings, so this must run before restoreState for a
     * restored value to survive.
     */
    public void setLandscapeSettings(LandscapeOrganizerParams settings) {
        this.landscapeSettings = settings;
        this.discoveryShown = this.landscapeSettings.galleryAndCameraDiscovery;
    }

}
