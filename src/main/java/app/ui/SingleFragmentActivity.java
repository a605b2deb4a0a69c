/*
 * Base activity that waits for an optional Translator controller to load before building its UI
 * and its single fragment. onCreate runs onPrepare, then either runs a DeferredInit at once or
 * hands it to controller.runWhenLoaded. DeferredInit sets ready and calls setUpContent, which
 * either shows an unsupported-device dialog or calls setupViews and fills fragmentContainerId.
 * destroyed and ready are shared with DeferredInit; they block setup after destruction and decide
 * whether releaseResources and onPostDestroy run.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;

import app2.ViewIds;
import app.locale.RsLocale;
import app.runtime.App;
import app.runtime.AppLog;
import app.runtime.Translator;

public abstract class SingleFragmentActivity<F extends Fragment> extends AppCompatActivity
{
    static
    {
        // Runs once at class load, so AppCompat vector drawable support is on before any subclass
        // inflates resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public interface TitleProvider
    {
        public String getTitle();
    }

    public static TitleProvider titleProvider;
    public static boolean debugLogging = false;

    private Toolbar toolbar;
    private Bundle savedState;

    /**
     * Set only by DeferredInit. Until then setup has not run, and onDestroy skips releaseResources
     * and onPostDestroy.
     */
    boolean ready;
    /**
     * Set at the start of onDestroy, so a DeferredInit that arrives later through runWhenLoaded
     * returns without doing setup.
     */
    boolean destroyed;

    private Translator controller;
    /**
     * -1 means there is no container: only the two-argument constructor sets it, and every
     * fragment lookup is skipped while it stays -1.
     */
    @IdRes
    private int fragmentContainerId = -1;
    private F fragment;

    public SingleFragmentActivity(Translator controller, int fragmentContainerResId)
    {
        this(controller);
        fragmentContainerId = fragmentContainerResId;
    }

    public SingleFragmentActivity(Translator controller)
    {
        this.controller = controller;
    }

    /**
     * Required.
     *
     * @param savedState
     */
    protected abstract void setupViews(Bundle savedState);

    /**
     * Main Activity method.
     * Invoked just before setupViews.
     *
     * @param savedState
     */
    protected void onPrepare(Bundle savedState) {}

    /**
     * Called only when the container holds no fragment yet; setUpContent places the result into
     * the container.
     */
    protected F createFragment(Bundle savedState) { return null; }

    protected void releaseResources() {}
    protected void onPostDestroy() {}

    void setUpContent()
    {
        if (destroyed)
            return;

        if (App.unsupported)
        {
            showUnsupportedDialog();
            return;
        }

        setupViews(savedState);

        // setupViews may finish the activity, and in that case no fragment is added.
        if (fragmentContainerId != -1 && !isFinishing())
        {
            // A fragment the FragmentManager restored after recreation is reused; only an empty
            // container gets a new one.
            fragment = (F) getSupportFragmentManager().findFragmentById(fragmentContainerId);
            if (fragment == null)
            {
                fragment = createFragment(savedState);
                // commitAllowingStateLoss lets this run from the deferred callback even after
                // instance state was saved, at the cost of the transaction not being kept in that
                // state.
                getSupportFragmentManager().beginTransaction().replace(fragmentContainerId, fragment).commitAllowingStateLoss();
            }
        }
    }

    private void showUnsupportedDialog()
    {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setMessage(RsLocale.translate("This version of the app is not compatible with your device.") + " " + RsLocale.translate("Please, install YoWindow from Google Play."));
        ab.setTitle(":(");
        ab.setPositiveButton(RsLocale.translate("Open Google Play"), new OpenStoreClickListener(this));

        com.crashlytics.android.Crashlytics.logException(new RuntimeException("Resource NOT found dialog shown"));

        AlertDialog dialog = ab.create();
        // Any dismissal ends the activity, including the one that follows the Google Play button.
        dialog.setOnDismissListener(new FinishOnDismissListener(this));
        dialog.show();
    }

    protected void superBackPressed()
    {
        super.onBackPressed();
    }

    protected Toolbar ensureToolbar()
    {
        if (toolbar == null)
        {
            toolbar = (Toolbar) findViewById(ViewIds.toolbar_actionbar);
            if (toolbar != null)
                setSupportActionBar(toolbar);
        }

        return toolbar;
    }

    public Translator getController()
    {
        return controller;
    }

    public F getFragment()
    {
        return fragment;
    }

    public boolean isControllerReady()
    {
        // A null controller means there is nothing to wait for.
        return controller == null || controller.isLoaded();
    }

    @Override
    public void onBackPressed()
    {
        if (!isControllerReady())
            super.onBackPressed();

        BaseFragment f = null;
        // Only a BaseFragment in the container can consume the press, through isBackHandled.
        // Anything else falls through to the default back handling.
        if (fragmentContainerId != -1 && (getSupportFragmentManager().findFragmentById(fragmentContainerId) instanceof BaseFragment))
            f = (BaseFragment) getSupportFragmentManager().findFragmentById(fragmentContainerId);

        if (f != null && f.isBackHandled())
            return;

        superBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        onPrepare(savedInstanceState);

        // Kept so that setupViews and createFragment receive the bundle even when setup is
        // deferred.
        this.savedState = savedInstanceState;

        AppLog.logCrashlytics(getClass().getSimpleName() + ".onCreate()");

        boolean valid = (controller == null || controller.isLoaded());

        Fragment fragment = null;
        if (fragmentContainerId != -1)
            fragment = getSupportFragmentManager().findFragmentById(fragmentContainerId);

        // A fragment restored before the controller is loaded is removed immediately with
        // commitNow. Later, setUpContent finds the container empty and creates a fresh fragment.
        if (!valid && fragment != null)
            getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();

        if (valid && fragment != null)
            this.fragment = (F) fragment;

        final Runnable runnable = new DeferredInit(this);

        // When the controller is ready, setup runs synchronously inside onCreate; otherwise it
        // waits for the controller to load.
        if (valid)
            runnable.run();
        else
            controller.runWhenLoaded(runnable);
    }

    @Override
    protected final void onDestroy()
    {
        if (debugLogging) AppLog.debug(getClass().getSimpleName() + ".onDestroy()");
        // A second call throws when assertions are enabled and is otherwise ignored.
        if (destroyed)
        {
            if (AppLog.assertionsEnabled)
                throw new RuntimeException("Already destroyed");
            return;
        }

        destroyed = true;
        // releaseResources runs before super.onDestroy and onPostDestroy after it, both only if
        // setup ran.
        if (ready)
            releaseResources();

        super.onDestroy();
        if (ready)
            onPostDestroy();
    }

    @Override
    protected void onPause()
    {
        if (debugLogging) AppLog.debug(getClass().getSimpleName() + ".onPause()");
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (debugLogging) AppLog.debug(getClass().getSimpleName() + ".onResume()");
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        if (debugLogging) AppLog.debug(getClass().getSimpleName() + ".onStart()");
    }

    @Override
    protected void onStop()
    {
        if (debugLogging) AppLog.debug(getClass().getSimpleName() + ".onStop()");
        super.onStop();
    }

    public static void navigateUp(Activity activity, Class<? extends Activity> defaultParent)
    {
        Intent upIntent = NavUtils.getParentActivityIntent(activity);

        // The manifest parent is tried first. defaultParent is looked up only when none is
        // declared, and a failed lookup leaves upIntent null.
        if (upIntent == null && defaultParent != null)
        {
            try
            {
                upIntent = NavUtils.getParentActivityIntent(activity, defaultParent);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
        }

        // Without a parent, Up acts like Back. If the parent must start a new task, a back stack
        // is built for it; otherwise the existing parent is navigated to.
        if (upIntent == null)
        {
            activity.onBackPressed();
        }
        else if (NavUtils.shouldUpRecreateTask(activity, upIntent))
        {
            TaskStackBuilder b = TaskStackBuilder.create(activity);
            b.addNextIntentWithParentStack(upIntent);
            b.startActivities();
        }
        else
        {
            NavUtils.navigateUpTo(activity, upIntent);
        }
    }
}
