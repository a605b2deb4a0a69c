/*
 * Composite task whose child is chosen at init. It asks the host model which landscape the
 * location maps to, and adds a landscape select task only when that landscape differs from the
 * stage's current one.
 */
package yo.host.content;

import app.task.composite.CompositeTask;
import yo.host.AppHost;
import yo.lib.yogl.stage.YoStage;
import yo.lib.yogl.stage.YoStageLandscapeSelectTask;
import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.stage.landscape.LandscapeInfo;
import rs.lib.util.GeneralUtils;

/**
 * Switches the stage to a location: loads the location's landscape unless the stage shows it
 * already.
 */
public class LocationSelectTask extends CompositeTask {
	private final YoStage stage;
	private final String locationId;

	public LocationSelectTask(YoStage stage, String locationId) {
		this.stage = stage;
		this.locationId = locationId;
		setName("LocationSelectTask, locationId=" + locationId);
	}

	public String getLocationId() {
		return locationId;
	}

	@Override
	protected void doInit() {
		String landscapeId = AppHost.getInstance().getModel().findLandscapeIdForLocationId(locationId);
		Landscape current = stage.getLandscape();
		// Both ids are normalized before comparing, so two spellings of one landscape count as
		// equal. With no current landscape or no info, the select task is always added.
		if (current != null && current.info != null
				&& GeneralUtils.equalsNullSafe(LandscapeInfo.normalizeId(current.info.getId()), LandscapeInfo.normalizeId(landscapeId))) {
			return;
		}
		add(new YoStageLandscapeSelectTask(stage, landscapeId));
	}
}
