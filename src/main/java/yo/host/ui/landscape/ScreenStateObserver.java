package yo.host.ui.landscape;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import yo.host.ui.landscape.viewmodel.data2.ToggleOption;

/**
 * Applies an enabled toggle option to the fragment; for a disabled one it only calls hideProgress.
 * A null value is ignored.
 */
class ScreenStateObserver implements Observer<ToggleOption>
{
    final LandscapeOrganizerFragment fragment;


    ScreenStateObserver(final LandscapeOrganizerFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onChanged(@Nullable ToggleOption toggleOption)
    {
        if(toggleOption==null) return;
        if(toggleOption.enabled)
        {
            fragment.showProgress(toggleOption);
        }
        else {
            fragment.hideProgress();
        }

    }
}
