/*
 * Main app controller for MainFragment. It answers permission and orientation requests by
 * forwarding them to the fragment, creates one RewardedVideoOwner on demand, and releases both the
 * fragment and that owner in dispose.
 */
package yo.activity;

import app.MainAppController;
import app.PermissionCallback;
import yo.app.view.ads.RewardedVideoOwner;
import yo.host.storage.Options;

public class AppHostModel extends MainAppController {

    private RewardedVideoOwner rewardedVideoOwner;


    public AppHostModel(final MainFragment fragment) {
        super(fragment.getActivity(), "app");
        // The fragment field is inherited. The overrides below cast it back to MainFragment, so
        // they must not be called after dispose clears it.
        this.fragment = fragment;
    }

    /**
     * Creates the owner on the first call and returns that same instance afterwards, until dispose
     * drops it.
     */
    public RewardedVideoOwner createUiPreloadTask() {

        if (rewardedVideoOwner == null) rewardedVideoOwner = new RewardedVideoOwner(this);
        return rewardedVideoOwner;
    }

    /**
     * The presentation permission request is answered by asking MainFragment for location
     * permission.
     */
    @Override
    public void onPresentation(PermissionCallback callback) {
        ((MainFragment)fragment).requestLocationPermission(callback);
    }

    /**
     * A host change is answered by asking MainFragment for storage permission.
     */
    @Override
    public void onHostChanged(PermissionCallback callback) {
        ((MainFragment)fragment).requestStoragePermission(callback);
    }

    @Override
    protected void onDisposeContent() {

    }

    @Override
    public void dispose() {
        // The superclass dispose runs before the fragment reference and the rewarded video owner
        // are released.
        super.dispose();
        this.fragment = null;

        if (this.rewardedVideoOwner != null) {
            this.rewardedVideoOwner.dispose();
            this.rewardedVideoOwner = null;
        }
    }

    /**
     * The app went to the background: its location stops updating until the content starts
     * again.
     */
    public void pauseApplication() {
        if (getLocationHolder() != null) {
            getLocationHolder().setActive(false);
        }
    }

    /**
     * Writes pending option changes to disk now.
     */
    public void saveState() {
        Options.getCurrentInstance().apply();
    }

    /**
     * The status value is passed unchanged to the fragment's orientation handler.
     */
    @Override
    public void onStatusChanged(int status) {
        ((MainFragment)fragment).handleOrientationRequest(status);
    }


}
