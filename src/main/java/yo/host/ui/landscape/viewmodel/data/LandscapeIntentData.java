/*
 * Carries the outcome of a landscape selection and copies part of it into an Intent as extras.
 */
package yo.host.ui.landscape.viewmodel.data;

import android.content.Intent;
import android.support.annotation.Nullable;

public class LandscapeIntentData {
	@Nullable
	public String selectedLandscapeId;
	@Nullable
	public String landscapeName;
	public boolean modified;
	public boolean unlocked;
	public boolean galleryAndCameraDiscovery;
	public int pageIndex;
	public boolean selectToGeoLocation;
	public boolean flagged;
	public boolean landscapeAdded;
	public boolean landscapeDeleted;
	public boolean landscapeEdited;

	/**
	 * Only selectedLandscapeId, modified, landscapeName, unlocked, galleryAndCameraDiscovery and
	 * selectToGeoLocation become extras; pageIndex, flagged and the added, deleted and edited
	 * flags are not written, and null strings are stored as null extras.
	 */
	public void writeToIntent(Intent i) {
    	i.putExtra("selectedLandscapeId", selectedLandscapeId);
    	i.putExtra("extra_landscape_modified", modified);
    	i.putExtra("extra_landscape_name", landscapeName);
		i.putExtra("extra_landscape_unlocked", unlocked);
		i.putExtra("extra_gallery_and_camera_buttons_discovery", galleryAndCameraDiscovery);
        i.putExtra("extra_select_to_geo_location", selectToGeoLocation);
    }
}
