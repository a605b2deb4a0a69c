/*
 * Base fragment that builds its view only if the hosting SingleFragmentActivity reported its
 * controller ready at onCreate time. onCreate stores that check in attached, and the final
 * onCreateView and onDestroy use it to skip createView and onBeforeDestroy. Subclasses therefore
 * supply createView and hook teardown through onBeforeDestroy. lifecycleListeners receive this
 * fragment on each onAttach and are cleared on destroy.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.runtime.AppLog;
import app.runtime.event.ValueSignal;

public abstract class BaseFragment extends Fragment
{
    /**
     * Static flag shared by every BaseFragment that turns on the lifecycle log lines under tag.
     */
    public static boolean debugLogging = false;

    private boolean visible = true;
    private boolean hasMenu;
    private boolean attached;

    /**
     * Each onAttach dispatches this fragment to these listeners, and onDestroy empties the list.
     */
    public ValueSignal<Fragment> lifecycleListeners = new ValueSignal<>();

    private String tag;

    public BaseFragment()
    {
        tag = getClass().getSimpleName();
    }

    /**
     * True only when the activity exists and its controller is absent or loaded.
     */
    private boolean isHostReady()
    {
        SingleFragmentActivity activity = (SingleFragmentActivity) getActivity();
        // This assumes the host is a SingleFragmentActivity; otherwise the cast throws.
        return (activity != null && activity.isControllerReady());
    }

    /**
     * Searches the whole activity layout, not just this fragment's view. The caller chooses T, and
     * a wrong choice fails with a ClassCastException at the assignment.
     */
    public <T extends View> T findView(int id)
    {
        return (T) getActivity().findViewById(id);
    }

    protected Intent getHostIntent()
    {
        return getActivity().getIntent();
    }

    public void setHasMenu(boolean hasMenu)
    {
        this.hasMenu = hasMenu;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (debugLogging) AppLog.info(tag, "onCreate");

        // Captured once. If the host was not ready at this point, this instance gets no view and
        // no onBeforeDestroy, even if the host becomes ready later.
        attached = isHostReady();
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        if (debugLogging) AppLog.info(tag, "onCreateView");

        View result = null;
        // When not attached, null is returned and the fragment shows no UI.
        if (attached)
        {
            setHasOptionsMenu(hasMenu);
            result = createView(inflater, container, savedInstanceState);
        }

        return result;
    }

    /**
     * Called from onDestroy only when attached was true at onCreate.
     */
    public void onBeforeDestroy() {}

    @Override
    public final void onDestroy()
    {
        if (debugLogging) AppLog.info(tag, "onDestroy");

        if (attached)
            onBeforeDestroy();

        lifecycleListeners.clear();
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        if (debugLogging) AppLog.info(tag, "onAttach");

        lifecycleListeners.dispatch(this);
    }

    @Override
    public void onPause()
    {
        if (debugLogging) AppLog.info(tag, "onPause");

        super.onPause();
    }

    public abstract View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    @Override
    public void onResume()
    {
        super.onResume();

        if (debugLogging) AppLog.info(tag, "onResume");
    }

    protected void setTitle(String title)
    {
        getActivity().setTitle(title);
    }

    protected void invalidateMenu()
    {
        // See onCreateOptionsMenu
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        if (debugLogging) AppLog.info(tag, "onStart");
    }

    @Override
    public void onStop()
    {
        if (debugLogging) AppLog.info(tag, "onStop");

        super.onStop();
    }

    /**
     * Override to return true when the fragment consumed the press;
     * SingleFragmentActivity.onBackPressed then stops there.
     */
    public boolean isBackHandled()
    {
        return false;
    }

    protected void setTag(String tag)
    {
        this.tag = tag;
    }

    protected void finishWithResult(int resultCode, Intent dataIntent)
    {
        Activity activity = getActivity();
        activity.setResult(resultCode, dataIntent);
        activity.finish();
    }
}
