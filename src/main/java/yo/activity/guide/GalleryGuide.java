/*
 * A guide in three steps. onLaunch asks for the landscape button hint. confirm opens the landscape
 * organizer with the gallery-and-camera discovery flag and sets step 2. complete records the
 * discovery and ends the guide.
 */
package yo.activity.guide;

import android.os.Bundle;

import yo.host.storage.SettingsPrefs;

/**
 * Points at the landscape button; tapping the hint opens the landscapes with the gallery and camera
 * buttons pointed out, and the guide ends when the user comes back from there.
 */
public class GalleryGuide extends LandscapesGuideBase {

    public GalleryGuide(GuideManager manager) {
        super(manager);
    }

    @Override
    protected void onLaunch() {
        requestHint();
    }

    @Override
    public void confirm() {
        Bundle parameters = new Bundle();
        parameters.putBoolean("extra_gallery_and_camera_buttons_discovery", true);
        getActivity().openLandscapeOrganizer(parameters);
        // Step 2 makes isWaitingForResult true, so the caller knows to call complete when the user
        // returns.
        step = 2;
    }

    /** The landscapes were opened from the hint and the user has not come back yet. */
    public boolean isWaitingForResult() {
        return step == 2;
    }

    /** Back from the landscapes: discovered tells whether the user found the gallery buttons. */
    public void complete(boolean discovered) {
        if (discovered) {
            SettingsPrefs.setBoolean("gallery_discovered", true);
        }
        // show finishes the guide whether or not the buttons were found.
        show();
    }
}
