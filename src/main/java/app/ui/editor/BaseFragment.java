/*
 * Shared base of the editor screens, each bound to the hosting ValdeRoActivity, which it reaches
 * by casting getActivity(). A screen learns of the loaded photo through onSceneLoaded.
 * onViewCreated calls it at once when the photo is already loaded, and the default response only
 * refreshes the state. The lifecycle hooks set the toolbar title on resume and call onLeave when
 * the screen is being removed. showToast keeps one transient notification in a section at a time
 * and schedules its removal.
 */
package app.ui.editor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import yo.lib.valdero.activity.ValdeRoActivity;
import yo.lib.valdero.core.PhotoData;
import yo.lib.valdero.ui.view.TransientNotification;

/**
 * Base of the editor screens: they reach the editor activity (navigation, finish, the photo being
 * edited) through it and get the photo once it is loaded.
 */
public abstract class BaseFragment extends Fragment implements EditorCallbacks {
    /**
     * 5000 ms.
     */
    private static final long TOAST_DURATION_MS = TimeUnit.SECONDS.toMillis(5);
    private final String name;

    public BaseFragment(String name) {
        this.name = name;
    }

    /**
     * The three accessors return the same activity and require the host to be a ValdeRoActivity,
     * otherwise the cast fails.
     */
    protected ValdeRoActivity getController() {
        return (ValdeRoActivity) getActivity();
    }

    protected ValdeRoActivity getCallback() {
        return (ValdeRoActivity) getActivity();
    }

    protected ValdeRoActivity getSceneModel() {
        return (ValdeRoActivity) getActivity();
    }

    protected ValdeRoActivity.SceneState getSceneState() {
        return getController().getSceneState();
    }

    protected PhotoData getPhotoData() {
        // Null while detached, so callers must check before using the result.
        return getActivity() == null ? null : getSceneModel().getPhotoData();
    }

    /**
     * Null keeps the activity's current title; subclasses return their own.
     */
    protected String getTitle() {
        return null;
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void recycle() {
    }

    /**
     * The screen is left for the next step.
     */
    protected void onLeave() {
    }

    @Override
    public void onSceneLoaded(PhotoData photoData) {
        refreshState();
    }

    /**
     * A screen shown after the photo finished loading gets it at once.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both conditions are checked, because the photo must be marked loaded and also be
        // reachable through the activity.
        if (getSceneState().photoLoaded && getPhotoData() != null) {
            onSceneLoaded(getPhotoData());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateToolbar();
    }

    @Override
    public void onPause() {
        // isRemoving tells leaving the screen apart from a plain pause, such as going to the
        // background, so onLeave runs only when the screen is left.
        if (isRemoving()) {
            onLeave();
        }
        super.onPause();
    }

    protected void refreshState() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    protected void updateToolbar() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity == null || getTitle() == null) {
            return;
        }
        activity.setTitle(getTitle());
    }

    protected void setNavigationEnabled(boolean enabled) {
        // Assumes an attached AppCompatActivity; a missing action bar is simply skipped.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        }
    }

    /**
     * The screen was opened to end the editor when it is left (the "arg_finish_on_exit" argument).
     */
    protected boolean shouldFinish() {
        // False when there are no arguments or the key is absent.
        return getArguments() != null && getArguments().getBoolean("arg_finish_on_exit", false);
    }

    protected void showToast(ViewGroup section, String text) {
        showToast(section, text, TOAST_DURATION_MS);
    }

    /**
     * Shows the text in the section for the given time; a newer text replaces it.
     */
    protected void showToast(ViewGroup section, String text, long durationMs) {
        if (section == null) {
            return;
        }
        // Clearing the section first keeps only one notification in it at a time.
        section.removeAllViews();
        TransientNotification notification = new TransientNotification(getActivity());
        ((TextView) notification.findViewById(yo.app.R.id.text)).setText(text);
        section.addView(notification);
        // The hide task removes only this notification, so a newer one added later is left in
        // place.
        section.postDelayed(new ToastHideRunnable(section, notification), durationMs);
    }

    @Override
    public String toString() {
        return name;
    }
}
