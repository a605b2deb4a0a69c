package yo.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * paused starts true and isLoaded false; subclasses set them as their state changes.
 */
public abstract class BaseFragment extends Fragment {
    protected boolean isLoaded = false;
    protected boolean paused = true;
    protected View view;

    public boolean isLoaded() {
        return this.isLoaded;
    }

    public abstract void onNewIntent(Intent intent);

    public abstract void setActive(boolean active);

    public abstract boolean canGoBack();

    public abstract void onBackPressed();

    /**
     * The hosting activity's onPostResume.
     */
    public void onPostResume() {
    }

    /**
     * The hosting activity's window gained or lost focus.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
