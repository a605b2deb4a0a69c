/*
 * Runs the photo landscape editor, moving between screens through FragmentNavigator. open() reads
 * the intent, builds photoData from a landscape id or a photo, shows the first screen and starts
 * PhotoAndMaskLoader. onLoadComplete() passes the loaded data to every editor screen, waiting for
 * layout where a screen needs it. Screens call back through navigateTo(), openPhotoPicker(),
 * save() and onFinish(). save() runs a LandscapeSaveTask whose completion reaches
 * onLandscapeSaved(), which registers the landscape and sets the result. photoData and sceneState
 * are the state shared with the screens, and each new open replaces them.
 */
package yo.lib.valdero.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import app.locale.RsLocale;
import app.ui.animation.FragmentNavigator;
import app.ui.editor.EditorCallbacks;
import l.b.b.b.loader.PhotoAndMaskLoader;
import yo.app.R;
import yo.lib.valdero.core.LandscapeSaveTask;
import yo.lib.valdero.core.PhotoData;
import yo.lib.valdero.core.PhotoLandscapeHelper;
import yo.lib.yogl.stage.landscape.LandscapeInfo;
import yo.lib.yogl.stage.landscape.LandscapeInfoCollection;

/**
 * The photo-landscape editor. It opens a photo (an image given in the intent) or one of the
 * user's landscapes, lets the user erase the sky (EditorFragment), set the properties and save it
 * as a landscape archive. The result carries the landscape id as data.
 */
public class ValdeRoActivity extends AppCompatActivity implements Loader.OnLoadCompleteListener<PhotoData> {
    public static final String ACTION_OPEN_NEW_PHOTO = "yo.valdero.activity.ACTION_OPEN_NEW_PHOTO";
    public static final String ACTION_OPEN_LANDSCAPE = "yo.valdero.activity.ACTION_OPEN_LANDSCAPE";
    public static final String ACTION_OPEN_PROPERTIES = "yo.valdero.activity.ACTION_OPEN_PROPERTIES";
    /**
     * Handled only by onNewIntent, where it returns to the home screen without loading anything.
     */
    public static final String ACTION_OPEN_ANY = "action_open_any";
    /**
     * Request code of the gallery pick, shared by openPhotoPicker() and onActivityResult().
     */
    private static final int REQUEST_PICK_PHOTO = 100;

    /**
     * Whether the photo of the session is loaded.
     */
    public static class SceneState {
        public boolean photoLoaded;
    }

    private final SceneState sceneState = new SceneState();
    private PhotoLandscapeHelper helper;
    /**
     * Set by open() before loading and replaced by the loaded data; it stays null until an intent
     * with a uri has been opened.
     */
    private PhotoData photoData;
    /**
     * Taken from the opening intent's param_remove_source extra and handed to the save task.
     */
    private boolean deleteSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.valdero_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        helper = new PhotoLandscapeHelper(this);
        open(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored first, so getIntent() returns the new intent to anything that reads it later.
        setIntent(intent);
        if (ACTION_OPEN_ANY.equals(intent.getAction())) {
            FragmentNavigator.showHome(getSupportFragmentManager(), true);
            return;
        }
        open(intent);
    }

    /**
     * A photo (VIEW, SEND or ACTION_OPEN_NEW_PHOTO) starts the sky eraser; a landscape id
     * (ACTION_OPEN_LANDSCAPE) reopens it there, ACTION_OPEN_PROPERTIES in its properties.
     */
    private void open(Intent intent) {
        String action = intent.getAction();
        Uri uri = intent.getData();
        // An intent that carries the image in EXTRA_STREAM instead of as data has it copied into
        // the data, so code reading getData() later finds it.
        if (uri == null && intent.hasExtra(Intent.EXTRA_STREAM)) {
            uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            intent.setData(uri);
        }
        // With nothing to open, the home screen is shown instead.
        if (uri == null) {
            FragmentNavigator.showHome(getSupportFragmentManager(), false);
            return;
        }
        // Reset before a new load, so screens don't treat the previous photo as loaded.
        sceneState.photoLoaded = false;
        deleteSource = intent.getBooleanExtra("param_remove_source", false);
        if (ACTION_OPEN_LANDSCAPE.equals(action) || ACTION_OPEN_PROPERTIES.equals(action)) {
            // The uri string is the landscape id. An id the collection doesn't know ends the
            // activity with an error.
            LandscapeInfo info = LandscapeInfoCollection.geti().get(uri.toString());
            if (info == null) {
                showLoadError();
                return;
            }
            // An existing landscape has no separate photo uri.
            photoData = new PhotoData(info, null);
        }
        else {
            // A new photo is told from an archive as a picked file is: a uri that isn't one is a photo.
            PhotoLandscapeHelper.LoadResult result = ACTION_OPEN_NEW_PHOTO.equals(action)
                    ? helper.onActivityResult(REQUEST_PICK_PHOTO, Activity.RESULT_OK, intent) : helper.loadFromIntent(intent);
            // getManifestPending() tells whether the intent held something to load.
            if (!result.getManifestPending() || result.getLandscape() == null) {
                showLoadError();
                return;
            }
            LandscapeInfo info = result.getLandscape();
            // A photo whose manifest has no name gets one from its title or file name.
            if (info.getManifest().getName() == null) {
                info.getManifest().setName(getDefaultName(result.photoUri));
            }
            photoData = new PhotoData(info, result.photoUri);
        }
        FragmentManager fm = getSupportFragmentManager();
        // ACTION_OPEN_PROPERTIES goes straight to the retouch screen; every other open starts at
        // the camera screen with options.
        if (ACTION_OPEN_PROPERTIES.equals(action)) {
            FragmentNavigator.showRetouch(fm, false, true);
        }
        else {
            FragmentNavigator.showCameraWithOptions(fm, false, true, true);
        }
        // Each open makes a new loader, and onLoadComplete() tells the results of an earlier one
        // apart.
        PhotoAndMaskLoader loader = new PhotoAndMaskLoader(this);
        loader.setPhotoData(photoData);
        loader.registerListener(0, this);
        loader.startLoading();
    }

    /**
     * Tries the media title, then the last path segment, then the translated word Landscape, and
     * cuts off the extension. IMG_1.jpg becomes IMG_1 and a.b.png becomes a.b, while .nomedia
     * stays whole because its dot is at position 0.
     */
    private String getDefaultName(Uri uri) {
        String title = PhotoLandscapeHelper.queryTitle(this, uri, null);
        if (title == null) {
            title = uri.getLastPathSegment();
        }
        if (title == null) {
            title = RsLocale.translate("Landscape");
        }
        int dot = title.lastIndexOf('.');
        return dot > 0 ? title.substring(0, dot) : title;
    }

    /**
     * The name the landscape is saved under.
     */
    public String getDefaultName() {
        // Empty while nothing has been opened.
        return photoData == null ? "" : photoData.landscapeInfo.getManifest().getName();
    }

    /**
     * The photo loaded: the screens get it, or the user sees the error.
     */
    @Override
    public void onLoadComplete(Loader<PhotoData> loader, PhotoData loaded) {
        // A result whose landscapeInfo isn't the current one belongs to an earlier open and is
        // dropped, as is any result that arrives after finishing.
        if (isFinishing() || loaded != null && loaded.landscapeInfo != photoData.landscapeInfo) {
            return;
        }
        if (loaded == null) {
            showLoadError();
            return;
        }
        photoData = loaded;
        // Set before the screens are told, so a screen that asks getSceneState() then sees the
        // photo as loaded.
        sceneState.photoLoaded = true;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            // Only editor screens that have a view take part; all other fragments are skipped.
            if (!(f instanceof EditorCallbacks) || f.getView() == null) {
                continue;
            }
            // A screen not laid out yet gets the photo after its layout, as it fits it to its size.
            if (ViewCompat.isLaidOut(f.getView())) {
                ((EditorCallbacks) f).onSceneLoaded(photoData);
            } else {
                f.getView().addOnLayoutChangeListener(new SceneLayoutListener((EditorCallbacks) f, photoData));
            }
        }
    }

    private void showLoadError() {
        Toast.makeText(this, RsLocale.translate("Error"), Toast.LENGTH_LONG).show();
        // The caller gets RESULT_CANCELED and no landscape id.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public SceneState getSceneState() {
        return sceneState;
    }

    public PhotoData getPhotoData() {
        return photoData;
    }

    /**
     * Steps of the editor: 2 the sky eraser, 3 saving.
     */
    public void navigateTo(int step) {
        FragmentManager fm = getSupportFragmentManager();
        // Step 2 returns to the first screen by popping the ones above it. Numbers other than 2
        // and 3 do nothing.
        if (step == 2) {
            FragmentNavigator.popToFirstFragment(fm);
            return;
        }
        if (step == 3) {
            FragmentNavigator.showSaveable(fm, false, true, false, false);
        }
    }

    public void openPhotoPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The picked photo comes back in onActivityResult().
        startActivityForResult(intent, REQUEST_PICK_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without a uri, leaves the current photo open.
        if (requestCode == REQUEST_PICK_PHOTO && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // The picked uri is reopened as a new photo and stored as the current intent.
            Intent intent = new Intent(ACTION_OPEN_NEW_PHOTO, data.getData());
            setIntent(intent);
            open(intent);
        }
    }

    /**
     * Writes the landscape archive (manifest, photo, mask) under the name.
     */
    public void save(String name) {
        // The name goes into the manifest before the task starts, so the archive is written with
        // it.
        photoData.landscapeInfo.getManifest().setName(name);
        LandscapeSaveTask task = new LandscapeSaveTask(this, photoData, new SaveCompleteListener(this));
        task.setDeleteSource(deleteSource);
        task.execute();
    }

    /**
     * The archive is written: it is registered as a landscape and becomes the result.
     */
    void onLandscapeSaved() {
        String path = photoData.landscapeInfo.getLocalPath();
        // Without a local path, nothing is registered and no result is set.
        if (path == null || path.isEmpty()) {
            return;
        }
        // An entry already stored under this id is updated; otherwise a new entry is added to the
        // collection.
        String landscapeId = LandscapeInfo.buildLocalLandscapeId(new File(path));
        LandscapeInfoCollection collection = LandscapeInfoCollection.geti();
        LandscapeInfo info = collection.get(landscapeId);
        if (info == null) {
            info = new LandscapeInfo(landscapeId);
            collection.put(info);
        }
        info.setManifest(photoData.landscapeInfo.getManifest());
        info.setLocalPath(path);
        info.apply();
        Intent result = new Intent();
        // The id is both the result data and the selectedLandscapeId extra.
        result.setData(Uri.parse(landscapeId));
        result.putExtra("param_landscape_updated", true);
        result.putExtra("extra_has_changes", true);
        result.putExtra("selectedLandscapeId", landscapeId);
        setResult(Activity.RESULT_OK, result);
        // The activity stays open on the result screen, and onFinish() closes it later with this
        // result.
        FragmentNavigator.showResult(getSupportFragmentManager(), false, true);
    }

    /**
     * The editor is left; a saved landscape is already the result.
     */
    public void onFinish() {
        finish();
    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (!fragments.isEmpty()) {
            // The last fragment in the list is taken as the top one and may consume the back
            // press; otherwise the default handling runs.
            Fragment top = fragments.get(fragments.size() - 1);
            if (top instanceof EditorCallbacks && ((EditorCallbacks) top).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }
}
