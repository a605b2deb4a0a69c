/*
 * Observer that hands each emitted LandscapeFlags value, which may be null, straight to the speed
 * dial fragment's applyFlags; it keeps no state besides the fragment reference.
 */
package yo.host.ui.landscape;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import yo.host.ui.landscape.viewmodel.data.LandscapeFlags;

class ActivityStateObserver implements Observer<LandscapeFlags>
{
    final SpeedDialFragment fragment;


    ActivityStateObserver(final SpeedDialFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onChanged(@Nullable LandscapeFlags data)
    {
        this.fragment.applyFlags(data);
    }
}
