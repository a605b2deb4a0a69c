/*
 * Runs the sky-erasing editor. The user marks sky with a yellow marker, erases it with red and
 * recovers it with blue on a DrawingView, while a bottom bar is rebuilt in one of three layouts by
 * showSceneForced. onSceneLoaded passes the photo and any stored mask to the view, picks the
 * options menu and shows scene 2. On the exit paths (Next, accept, properties, destroying the
 * view), stopDrawing commits any pending color-kill mask. storeMask then moves the view's result
 * mask and photo into the shared PhotoData and starts a horizon loader. The flags
 * yellowAreaSelected and redMarkerDrawn decide whether proceedToNextStep may navigate, and they
 * are kept across recreation in the saved-instance bundle.
 */
package app.ui.editor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.MenuRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.locale.RsLocale;
import app.runtime.App;
import app.runtime.AppLog;
import app.valdero.util.DebugPrefs;
import app.valdero.util.EraserLog;
import app.ui.animation.FragmentNavigator;
import app.ui.widget.DensityUtil;
import l.b.b.b.loader.HorizonLevelFromMaskLoader;
import app2.DrawableIds;
import app2.LayoutIds;
import app2.MenuIds;
import app2.ViewIds;
import yo.lib.valdero.activity.ValdeRoActivity;
import yo.lib.valdero.core.DrawingView;
import yo.lib.valdero.core.PhotoData;
import yo.lib.valdero.ui.view.BottomBarButton;

public class EditorFragment extends BaseFragment implements DrawingView.OnEditEventListener,
        View.OnClickListener, View.OnSystemUiVisibilityChangeListener, EditorCallbacks {
    /**
     * Used only by DialogClickListener when it logs an unexpected button type.
     */
    private static final String LOG_TAG = "l.b.b.d.a.e";
    private View rootView;
    /**
     * Set in onCreateView and set to null by recycle. storeMask and onSceneLoaded check it for
     * null; most other methods assume it is present.
     */
    DrawingView drawingView;
    private BottomBarClickListener bottomBarListener;
    private ViewGroup bottomBar;
    /**
     * Holds references to views of {@link #bottomBar}.
     */
    private ButtonHolder buttonHolder;
    private Button nextButton;
    /**
     * Starts as MainClickListener. Each scene setup replaces it with that scene's bar listener, so
     * it always matches the drawing buttons of the current bar.
     */
    private View.OnClickListener clickListener = new MainClickListener(this);
    /**
     * Every bar gives this listener to both the undo button and the preview button.
     */
    private View.OnClickListener undoListener = new UndoClickListener(this);
    /**
     * Attached in onCreateView and again in showStepOneHint; stopDrawing detaches it.
     */
    private DrawingView.ColorKillUiCallback colorKillerUiCallback = new ColorKillCallback(this);

    /**
     * -1 means no menu; onCreateOptionsMenu inflates only positive ids, which updateMenu sets
     * before it invalidates the options menu.
     */
    @MenuRes
    private int menuRes = -1;
    ViewGroup toastSection;
    /**
     * Id of the current bottom bar: 1 main, 2 yellow marker, 3 yellow marker results, and -1 for
     * none. recycle resets it to -1 so the next showScene rebuilds the bar even when the id is
     * unchanged.
     */
    int sceneId = -1;
    private DialogClickListener dialogListener = new DialogClickListener(this);
    /**
     * proceedToNextStep needs both flags to be true. They are saved and restored under the EXTRA_
     * bundle keys, and onSceneLoaded sets both when a source-URI photo arrives with a stored mask.
     */
    boolean yellowAreaSelected;
    boolean redMarkerDrawn;

    private WeakReference<Bitmap> previewBitmapRef = new WeakReference<Bitmap>(null);

    public EditorFragment() {
        super("EditorFragment");

    }

    /**
     * Every exit path runs this before storeMask, so a pending color-kill mask is committed before
     * the result mask is read. The view then goes back to simple edit mode and the toolbar is
     * refreshed.
     */
    private void stopDrawing() {
        drawingView.setColorKillerUiCallback(null);
        if(drawingView.hasColorKillMask()) {
            drawingView.commitColorKill();
        }
        drawingView.setSimpleEditMode();
        updateToolbar();
    }
    /**
     * Used for photos without a source URI. It turns touch off before storing the mask, so no
     * stroke can arrive while the result is copied out, and then turns navigation back on.
     */
    private void acceptEdits() {
        drawingView.setTouchEnabled(false);
        stopDrawing();
        storeMask();
        setNavigationEnabled(true);

    }

    /**
     * The checks run in order. If neither step is done, only the "Tap the sky" message is shown;
     * with yellow done but red not, the erase message is shown. A non-cancelable dialog then
     * returns without storing anything. When both flags are true, error stays null, the mask is
     * stored and navigation goes to 3.
     */
    private void proceedToNextStep() {
        String error = null;
        if(!yellowAreaSelected) {
            error = RsLocale.translate("Tap the sky to select a portion of it");
        } else if(!redMarkerDrawn) {
            error = RsLocale.translate("Erase the sky - draw with Red marker over Yellow areas");
        }
        if (!TextUtils.isEmpty(error)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(error);

            builder.setCancelable(false);
            final DialogInterface.OnClickListener listener = new HintOkListener(this);
            builder.setPositiveButton("OK", listener);
            builder.show();
            return;
        }
        stopDrawing();
        storeMask();
        getController().navigateTo(3);
    }

    private void showStepOneHint() {
        attachUiCallback();
        // Builds a message such as "Step 1. Tap the sky to select a portion of it". The callback
        // is attached again first because stopDrawing may have removed it.
        String message = RsLocale.format("Step {0}.", "1") + " ";
        message += RsLocale.translate("Tap the sky to select a portion of it");
        showToast(toastSection, message);
    }

    private void resetBrush() {
        drawingView.finishColorKillPixel();
        refreshState();
    }

    /**
     * Flips between modes 1 and 2: 1 becomes 2, and any other value, including 2, becomes 1.
     * updateMagicWand then shows the wand button as selected only in mode 1.
     */
    private void toggleColorKillerMode() {
        int mode = drawingView.getColorKillerMode() == 1 ? 2 : 1;
        drawingView.setColorKillerMode(mode);
        updateMagicWand();
    }

    /**
     * Reads the last fragment in the activity's manager. If that is this editor, nothing happens;
     * otherwise it is treated as a PreviewFragment and given the view's rotated photo, so a
     * preview still on screen shows the photo after loading.
     */
    private void restorePreview() {
        FragmentManager engine = getActivity().getSupportFragmentManager();
        List<Fragment> fragments = engine.getFragments();
        Fragment fragment = fragments.get(fragments.size() - 1);
        if(fragment  instanceof EditorFragment) return;
        // restore
        EraserLog.logInfo("EditorFragment", "restorePreview: restoring ...");
        PreviewFragment previewFragment = (PreviewFragment) fragment;
        previewFragment.showPhoto(drawingView.getRotatedPhoto());
    }

    private void attachUiCallback() {
        drawingView.setColorKillerUiCallback(colorKillerUiCallback);
    }

    private void showRecoverHint() {
        String message = RsLocale.translate("Use Blue marker to recover.");
        showToast(toastSection, message);
    }

    /**
     * Unlike the other hints, this one passes an explicit duration of 3000 ms.
     */
    final void showGoodJob() {
        showToast(toastSection, RsLocale.translate("Good job."), TimeUnit.SECONDS.toMillis(3));
    }

    final void showStepTwoHint() {
        String message = RsLocale.format("Step {0}.", "2") + " ";
        message += RsLocale.translate("Erase the sky - draw with Red marker over Yellow areas");
        showToast(toastSection, message);
    }

    private void startSmartMode() {
        showStepOneHint();
        drawingView.startColorKillPixel();
    }

    /**
     * Any old preview is recycled only when a photo is loaded, before the field is overwritten.
     * The view's result mask then becomes previewBitmap and its photo becomes resultBitmap.
     * Clearing the view's mask afterwards makes onDestroyView skip a second store. Last, a loader
     * is started on the updated PhotoData.
     */
    private void storeMask() {
        EraserLog.logInfo("EditorFragment", "storeMask");
        DrawingView view = drawingView;
        if(view == null) {
            return;
        }
        if(view.isPhotoLoaded() && getSceneModel().getPhotoData().previewBitmap != null) {
            getSceneModel().getPhotoData().recyclePreview();
        }
        getSceneModel().getPhotoData().previewBitmap = drawingView.getResultMask();
        getSceneModel().getPhotoData().resultBitmap = drawingView.getPhoto();
        drawingView.setResultMask(null);
        HorizonLevelFromMaskLoader loader = new HorizonLevelFromMaskLoader(getActivity());
        loader.setPhotoData(getPhotoData());
        loader.startLoading();
    }

    private void updateMagicWand() {
        if (drawingView.getColorKillerMode() == 1) {
            buttonHolder.selectButton(ViewIds.magicWandMode);
        } else {
            buttonHolder.deselectAll(ViewIds.magicWandMode);
        }
    }

    @Override protected String getTitle() {
        return RsLocale.translate("Erase the sky");
    }

    /**
     * Handles only the Next/Done button. A photo with a source URI goes through the step checks;
     * any other photo is accepted in place. When there is no PhotoData, the click does nothing.
     */
    @Override public void onClick(View view) {
        if(view.getId() == ViewIds.button) {
            PhotoData photoData = getPhotoData();
            if(photoData != null) {
                if(photoData.hasSourceUri()) {
                    proceedToNextStep();
                } else {
                    acceptEdits();
                }
            }
        }
    }

    @Override public boolean canGoBack() {
        return true;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Before updateMenu has run, menuRes is -1 and no menu is inflated. Menu resource titles are
     * translated at run time, and the open item is shown only in the sample app.
     */
    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        int menuResId = menuRes;
        if (menuResId > 0) {
            inflater.inflate(menuResId, menu);
            translateMenuTitles(menu);
            showOpenItem(menu);
        }
    }

    /**
     * Flags restored from the bundle fall back to the current field values. The view is cast to
     * ViewGroup elsewhere, so it must keep a ViewGroup root.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.sky_eraser_fragment, container, false);
        toastSection = (ViewGroup) root.findViewById(ViewIds.toast_section);
        if(savedInstanceState != null) {
            yellowAreaSelected = savedInstanceState.getBoolean("EXTRA_YELLOW_AREA_SELECTED", yellowAreaSelected);
            redMarkerDrawn = savedInstanceState.getBoolean("EXTRA_RED_MARKER_DRAWN", redMarkerDrawn);
        }
        this.rootView = root;

        getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);

        DrawingView view = root.findViewById(ViewIds.drawing);
        view.setContext(getActivity());
        view.setBrushType(DrawingView.BrushType.PEN);
        drawingView = view;
        bottomBar = root.findViewById(ViewIds.sky_eraser_bottom_bar);
        attachUiCallback();
        bottomBar.measure(0, 0);
        nextButton = root.findViewById(ViewIds.button);
        nextButton.setOnClickListener(this);

        return root;
    }

    /**
     * A photo with no source URI moves the flow to step 3 before the base leave handling runs.
     */
    @Override protected void onLeave() {
        PhotoData photoData = getPhotoData();
        if(!photoData.hasSourceUri()) {
            getController().navigateTo(3);
        }
        super.onLeave();
    }

    /**
     * Releases the drawing view's resources and forgets the scene, so the next showScene builds a
     * bar again.
     */
    @Override public void recycle() {
        EraserLog.logInfo("EditorFragment", "recycle");
        drawingView.recycle();
        drawingView = null;
        sceneId = -1;

    }

    /**
     * Stores only when the view still holds a result mask. storeMask clears it, so a mask already
     * stored by another path is not stored again here.
     */
    @Override public void onDestroyView() {
        if(drawingView != null) {
            if (drawingView.getResultMask() != null) {
                stopDrawing();
                storeMask();
            }
        }
        super.onDestroyView();
    }

    /**
     * Forward and the Next button share the step checks. Properties stores the mask before showing
     * the plain fragment. Open clears the back stack and starts the activity, with single-top so a
     * matching activity already on top is reused. Items not handled here still stop drawing before
     * the base class sees them.
     */
    @Override public boolean onOptionsItemSelected(MenuItem menuItem) {
        if(menuItem.getItemId() == ViewIds.forward){
            proceedToNextStep();
            return true;
        }
        if(menuItem.getItemId() == ViewIds.accept){
            stopDrawing();
            acceptEdits();
            return true;
        }

        if(menuItem.getItemId() == ViewIds.properties) {
            stopDrawing();
            storeMask();
            FragmentNavigator.showPlain(getFragmentManager(), true);
            return true;
        }

        if(menuItem.getItemId() == ViewIds.open) {
            stopDrawing();
            Activity activity = getActivity();
            FragmentNavigator.popToFirstFragment(getActivity().getSupportFragmentManager());
            Intent intent = new Intent(activity, ValdeRoActivity.class);
            intent.setAction("action_open_any");
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            return true;
        }

        stopDrawing();
        return super.onOptionsItemSelected(menuItem);
    }


    /**
     * acceptEdits turns touch off, so touch comes back here, but only once a photo is loaded.
     */
    @Override public void onResume() {
        super.onResume();
        PhotoData photoData = getPhotoData();
        if(photoData == null) {
            return;
        }
        if(drawingView.isPhotoLoaded()) {
            drawingView.setTouchEnabled(true);
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("EXTRA_YELLOW_AREA_SELECTED", yellowAreaSelected);
        outState.putBoolean("EXTRA_RED_MARKER_DRAWN", redMarkerDrawn);
    }

    /**
     * The analytics event is logged only when the scene state already reports a loaded photo.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(getSceneState().photoLoaded) App.getInstance().analytics.logEvent("dse_editor", new Bundle());
    }

    @Override public void onSystemUiVisibilityChange(int visibility) {
        EraserLog.logInfo("EditorFragment", "onSystemUiVisibilityChange");
    }

    /**
     * The dialog is non-cancelable, so only OK (reset the view and pop back) or Cancel can close
     * it; both go to DialogClickListener.
     */
    protected void showResetWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(RsLocale.translate("Warning"));
        String message = RsLocale.translate("Your changes will be lost");
        builder.setMessage(message);
        builder.setPositiveButton("OK", dialogListener);
        builder.setNegativeButton(RsLocale.translate("Cancel"), dialogListener);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The base class gets the first chance. If there are edits to undo, the reset warning consumes
     * the press. Otherwise the view is reset to the original, the callback may be told to finish,
     * and false lets the default back handling go on.
     */
    @Override public boolean onBackPressed() {
        boolean handled = super.onBackPressed();
        if (handled) {
            return true;
        }
        if (drawingView.canUndo()) {
            showResetWarning();
            return true;
        }
        drawingView.resetToOriginal();
        if (shouldFinish()) {
            getCallback().onFinish();
        }
        return false;
    }

    /**
     * On first load onSceneLoaded calls this while sceneId is still -1, so the choice falls to the
     * forward menu (source URI) or the main menu. Only a later call while scene 2 or 3 is shown
     * picks the yellow-marker menu.
     */
    private void updateMenu(PhotoData photoData) {
        if(sceneId == 2 || sceneId == 3) {
            menuRes = MenuIds.sky_eraser_yellow_marker_menu;
        } else {
            if(photoData.hasSourceUri()) {
                menuRes = MenuIds.sky_eraser_forward;
            } else {
                menuRes = MenuIds.sky_eraser_main_menu;
            }
        }
        getActivity().invalidateOptionsMenu();

    }

    /**
     * updateMenu runs before the null check, so the menu is set even without a view. The padding
     * is 5 dp on every side. maskStored is read before the preview is handed to the view and
     * recycled. A source-URI photo with a stored mask counts as having passed both steps, so Next
     * goes straight on.
     */
    @Override public void onSceneLoaded(PhotoData photoData) {
        updateMenu(photoData);
        int space = DensityUtil.dpToPx(getContext(), 5);
        DrawingView view = drawingView;
        if(view == null) {
            return;
        }
        view.setPaddingRect(space, space, space, space);
        view.setPhotoRotation(photoData.landscapeInfo.getManifest().getRotation());
        boolean maskStored = photoData.previewBitmap != null;
        view.setPhoto(photoData.resultBitmap, photoData.previewBitmap);
        photoData.recyclePreview();
        view.setTouchEnabled(true);
        showScene(2);
        if(photoData.hasSourceUri()) {
            nextButton.setText(RsLocale.translate("Next"));
            if(maskStored) {
                yellowAreaSelected = true;
                redMarkerDrawn = true;
            }
        } else {
            nextButton.setText(RsLocale.getDoneText());
        }
        nextButton.setVisibility(View.VISIBLE);
        restorePreview();
        super.onSceneLoaded(photoData);
    }

    /**
     * Returns early when the id is unchanged and force is false, or when the fragment has no
     * activity or view. sceneId is updated only after the bar is built; an id outside 1–3 builds
     * nothing but is still recorded. For example, a second showScene(2) does nothing, while
     * showSceneForced(2, true) rebuilds the bar.
     */
    private void showSceneForced(int sceneId_, boolean force) {
        EraserLog.logInfo("EditorFragment", "showScene: force=%b, sceneId=%d, currentSceneId=%d", force, sceneId_, sceneId);
        boolean sceneChanged =  !(sceneId == sceneId_);

        if(!force && !sceneChanged) {
            return;
        }
        Activity activity = getActivity();

        if(activity == null) {
            return;
        }
        ViewGroup root = (ViewGroup) getView();
        if(root == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(activity);

        // 1: main bar, 2: yellow marker bar, 3: yellow marker results bar
        switch(sceneId_) {
            case 1: {
                setupMainBar(inflater);
                break;
            }
            case 2: {
                setupYellowMarkerBar(inflater);
                break;
            }
            case 3: {
                setupResultsBar(inflater);
                break;
            }
        }
        sceneId = sceneId_;
    }

    private void showScene(int sceneId_) {
        showSceneForced(sceneId_, false);
    }

    /**
     * Clears the listener on the first event it gets, so later edits do not reach this method.
     */
    @Override public void onEditEvent() {
        drawingView.setOnEditEventListener(null);
    }

    /**
     * inflateBottomBar replaced the buttons, so each one needs its caption, icon and listener
     * again. This bar uses the non-"ic" red and blue icons, enables every button and starts with
     * the yellow pen selected.
     */
    private void setupResultsBar(LayoutInflater inflater) {
        inflateBottomBar(LayoutIds.eraser_bottom_bar_yellow_marker_results_items, inflater);
        bottomBarListener = new YellowMarkerBarListener();
        clickListener = bottomBarListener;
        // manually re-setup list of buttons
        setupButton(ViewIds.undoButton, null, DrawableIds.undo, undoListener);
        setupButton(ViewIds.penButton, RsLocale.translate("Erase"), DrawableIds.red_pencil_with_outline, clickListener);
        setupButton(ViewIds.eraserButton, RsLocale.translate("Recover"), DrawableIds.blue_pencil_with_outline, clickListener);
        setupButton(ViewIds.yellowPenButton, RsLocale.translate(RsLocale.translate("Select")), DrawableIds.ic_yellow_pencil_with_outline, clickListener);
        setupButton(ViewIds.previewButton, RsLocale.translate("Preview"), DrawableIds.ic_preview, undoListener);
        refreshState();
        setBottomBarEnabled(true);
        buttonHolder.selectButton(ViewIds.yellowPenButton);
    }

    /**
     * stopDrawing commits any earlier mask before startSmartMode shows the step 1 hint and starts
     * color-kill selection. For a source-URI photo that is not flipped, only the yellow pen and
     * undo stay enabled, so the user has to select sky first.
     */
    private void setupYellowMarkerBar(LayoutInflater inflater) {
        inflateBottomBar(LayoutIds.eraser_bottom_bar_yellow_marker_items, inflater);
        bottomBarListener = new YellowMarkerBarListener();
        clickListener = bottomBarListener;
        // manually re-setup list of buttons
        setupButton(ViewIds.undoButton, null, DrawableIds.undo, undoListener);
        setupButton(ViewIds.penButton, RsLocale.translate("Erase"), DrawableIds.ic_red_pencil_with_outline, clickListener);
        setupButton(ViewIds.eraserButton, RsLocale.translate("Recover"), DrawableIds.ic_blue_pencil_with_outline, clickListener);
        setupButton(ViewIds.yellowPenButton, RsLocale.translate(RsLocale.translate("Select")), DrawableIds.ic_yellow_pencil_with_outline, clickListener);
        setupButton(ViewIds.previewButton, RsLocale.translate("Preview"), DrawableIds.ic_preview, undoListener);
        buttonHolder.selectButton(ViewIds.yellowPenButton);
        stopDrawing();
        startSmartMode();
        refreshState();
        if (getPhotoData().hasSourceUri() && !getPhotoData().isFlipped()) {
            setBottomBarEnabled(false);
            setButtonEnabled(ViewIds.yellowPenButton, true);
            setButtonEnabled(ViewIds.undoButton, true);
        }
    }

    /**
     * The Trim button is visible only when debug logging is on. The pen starts selected, matching
     * the PEN brush set in onCreateView.
     */
    private void setupMainBar(LayoutInflater inflater) {
        inflateBottomBar(LayoutIds.eraser_main_bottom_bar_items, inflater);
        bottomBarListener = new SmartEraserBarListener();
        clickListener = bottomBarListener;

        // manually re-setup list of buttons
        setupButton(ViewIds.undoButton, null, DrawableIds.undo, undoListener);
        setupButton(ViewIds.penButton, RsLocale.translate("Erase"), DrawableIds.ic_red_pencil_with_outline, clickListener);
        setupButton(ViewIds.eraserButton, RsLocale.translate("Recover"), DrawableIds.ic_blue_pencil_with_outline, clickListener);
        setupButton(ViewIds.smartEraserButton, "Trim", DrawableIds.ic_red_eraser_with_outline, clickListener);
        bottomBar.findViewById(ViewIds.smartEraserButton).setVisibility(AppLog.debugEnabled ? View.VISIBLE : View.GONE);
        setupButton(ViewIds.yellowPenButton, RsLocale.translate(RsLocale.translate("Select")), DrawableIds.ic_yellow_pencil_with_outline, clickListener);
        setupButton(ViewIds.previewButton, RsLocale.translate("Preview"), DrawableIds.ic_preview, undoListener);
        buttonHolder.selectButton(ViewIds.penButton);
        refreshState();
    }

    /**
     * The old children and their ButtonHolder, selection list included, are thrown away; every bar
     * setup must call this before setupButton.
     */
    private void inflateBottomBar(@LayoutRes int layoutId, LayoutInflater inflater) {
        bottomBar.removeAllViews();
        inflater.inflate(layoutId, bottomBar, true);
        buttonHolder = new ButtonHolder(bottomBar);
    }

    /**
     * Ignores ids that are missing from the current layout, unlike setupButton.
     */
    private void setButtonEnabled(int id, boolean value) {
        BottomBarButton button = bottomBar.findViewById(id);
        if(button != null) {
            button.setEnabled(value);
        }
    }

    /**
     * Titles from the menu resource act as translation keys and are replaced in place.
     */
    private void translateMenuTitles(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            String title = item.getTitle().toString();
            title = RsLocale.translate(title);
            item.setTitle(title);
        }
    }

    /**
     * The id must exist in the current bar. A null title is passed for the undo button.
     */
    private void setupButton(int id, String title, @DrawableRes int imageId, View.OnClickListener listener) {
        BottomBarButton button = bottomBar.findViewById(id);
        button.setCaption(title);
        Drawable drawable = AppCompatResources.getDrawable(getActivity(), imageId);
        button.setButtonDrawable(drawable);
        button.setOnClickListener(listener);
    }

    private void showOpenItem(Menu menu) {
        if(!DebugPrefs.isSampleApp(getActivity())) {
            return;
        }
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if(item.getItemId() == ViewIds.open) {
                item.setVisible(true);
            }
        }

    }

    /**
     * Changes only the direct children that are BottomBarButtons; other views in the bar keep
     * their state.
     */
    private void setBottomBarEnabled(boolean value) {
        for(int i = 0; i < bottomBar.getChildCount(); i++) {
            View child = bottomBar.getChildAt(i);
            if(child instanceof BottomBarButton) {
                child.setEnabled(value);
            }
        }
    }

    /**
     * The clicked button is selected, after the earlier selection is cleared, only when
     * onButtonClicked returns true. The magic wand returns false, so toggling it keeps the current
     * tool selected.
     */
    private abstract class BottomBarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (!onButtonClicked(view.getId())) return;

            buttonHolder.clearSelection();
            buttonHolder.selectButton(view.getId());
        }

        /**
         * Called when one of bottom bar buttons is clicked.
         *
         * @return true if button should become selected
         */
        protected abstract boolean onButtonClicked(@IdRes int id);
    }

    /**
     * For the yellow pen, a forced rebuild of scene 2 creates a new ButtonHolder that already
     * selects the yellow pen, and returning true selects it again. Returning true keeps the
     * selection state consistent.
     */
    private class YellowMarkerBarListener extends BottomBarClickListener {

        @Override
        protected boolean onButtonClicked(@IdRes int id) {
            if (id == ViewIds.penButton) {
                resetBrush();
                showStepTwoHint();
            } else if (id == ViewIds.eraserButton) {
                drawingView.startColorKillEraser();
                showRecoverHint();
            } else if (id == ViewIds.yellowPenButton){
                // Rebuilding only when the pen is not already selected avoids restarting
                // color-kill selection on a repeated tap.
                if (!buttonHolder.yellowPenButton.isSelected()) {
                    showSceneForced(2, true);
                }
                return true;
            } else if(id == ViewIds.magicWandMode) {
                toggleColorKillerMode();
                return false;
            } else if (id == ViewIds.closeSeekBar) {
                closeSeekBar();
            }
            return true;
        }

        private void closeSeekBar() {
            stopDrawing();
            showScene(1);
        }
    }

    /**
     * Sets the brush type for the chosen tool; the yellow pen switches to scene 2 only when it is
     * not already the current scene.
     */
    private class SmartEraserBarListener extends BottomBarClickListener {

        @Override
        protected boolean onButtonClicked(int id) {
            if (id == ViewIds.penButton) {
                drawingView.setBrushType(DrawingView.BrushType.PEN);
            } else if (id == ViewIds.eraserButton) {
                drawingView.setBrushType(DrawingView.BrushType.ERASER);
            } else if (id == ViewIds.smartEraserButton) {
                drawingView.setBrushType(DrawingView.BrushType.SMART_ERASER);
            } else if (id == ViewIds.yellowPenButton){
                showScene(2);
                return true;
            } else if(id == ViewIds.magicWandMode) {
                toggleColorKillerMode();
                return false;
            }
            return true;
        }
    }

    /**
     * Holds view references created by {@link #inflateBottomBar(int, LayoutInflater)}.
     */
    private class ButtonHolder {

        /**
         * Each view is null when the inflated bar lacks that id. Only pen, eraser, smart eraser,
         * yellow pen and magic wand take part in selection.
         */
        private final View penButton;
        private final View eraserButton;
        private final View smartEraserButton;
        private final View yellowPenButton;
        private final View magicWandButton;
        private final View magicThresholdSeekBar;
        private final View undoButton;
        private final View previewButton;
        /**
         * Records the views that selectButton marked, so clearSelection can unmark them; selecting
         * the same id twice adds the view twice.
         */
        private List<View> selectedViews;

        ButtonHolder(View view) {
            penButton = view.findViewById(ViewIds.penButton);
            eraserButton = view.findViewById(ViewIds.eraserButton);
            undoButton = view.findViewById(ViewIds.undoButton);
            previewButton = view.findViewById(ViewIds.previewButton);
            magicThresholdSeekBar = view.findViewById(ViewIds.magic_threshold_seek_bar);
            smartEraserButton = view.findViewById(ViewIds.smartEraserButton);
            yellowPenButton = view.findViewById(ViewIds.yellowPenButton);
            magicWandButton = view.findViewById(ViewIds.magicWandMode);
            selectedViews = new ArrayList<>();
        }

        /**
         * Unmarks only the managed button whose id equals the argument; updateMagicWand uses it
         * for the wand.
         */
        public void deselectAll(int id) {
            deselectView(penButton, id);
            deselectView(eraserButton, id);
            deselectView(smartEraserButton, id);
            deselectView(yellowPenButton, id);
            deselectView(magicWandButton, id);
        }

        public void clearSelection() {
            for(View view : selectedViews) {
                view.setSelected(false);
            }
            selectedViews.clear();
        }

        /**
         * Marks the managed button whose id matches; ids of other views, such as undo or preview,
         * change nothing.
         */
        public void selectButton(int id) {
            selectView(penButton, id);
            selectView(eraserButton, id);
            selectView(smartEraserButton, id);
            selectView(yellowPenButton, id);
            selectView(magicWandButton, id);
        }

        private void deselectView(View view, int id) {
            if(view == null) {
                return;
            }
            if (view.getId() == id) {
                view.setSelected(false);
                selectedViews.remove(view);
            }
        }

        private void selectView(View view, int id) {
            if(view == null) {
                return;
            }
            if (view.getId() == id) {
                view.setSelected(true);
                selectedViews.add(view);
            }
        }
    }

    /**
     * Cancel only closes the dialog. OK resets the view and pops the back stack, but only while
     * the fragment still has a FragmentManager, and closes the dialog in either case.
     */
    private class DialogClickListener implements DialogInterface.OnClickListener {

        private final BaseFragment fragment;
        public DialogClickListener(BaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int buttonType) {
            switch (buttonType) {
                case DialogInterface.BUTTON_NEGATIVE: {
                    dialogInterface.cancel();
                    break;
                }
                case DialogInterface.BUTTON_POSITIVE: {
                    FragmentManager fragmentManager = fragment.getFragmentManager();
                    if (fragmentManager != null) {
                        drawingView.resetToOriginal();
                        fragmentManager.popBackStack();
                    }
                    dialogInterface.dismiss();
                    break;
                }
                default: {
                    Log.d(LOG_TAG, "Unsupported dialog button type: " + buttonType);
                    break;
                }
            }
        }
    }
}
