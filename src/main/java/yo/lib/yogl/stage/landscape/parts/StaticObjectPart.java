/*
 * Shows a fixed landscape object at a set distance and tints it from the stage model for that
 * distance, optionally as snow. On attach, and on stage-model changes that include light, doUpdate
 * picks the "snow" or "ground" mode. If the content has a snow child, that child is shown only in
 * winter, and it and the body child get distance colour transforms. Otherwise the whole display
 * object gets the stage model's transform for the chosen mode.
 */
package yo.lib.yogl.stage.landscape.parts;

import app.display.DisplayContainer;
import app.display.DisplayObject;

import rs.lib.util.GeneralUtils;

import yo.lib.model.location.climate.SeasonMap;
import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.model.YoStageModelDelta;

public class StaticObjectPart extends LandscapePart {

	public boolean interactive = false;
	//use snow if in winter
	public boolean snowInWinter = false;
	//use snow always
	public boolean snowAlways = false;
	
	public StaticObjectPart(String id, float distance) {
		super(id);
		setDistance(distance);
	}
	
	@Override
	protected void doDetach() {
	}
	
	@Override
	protected void doAttach() {
		if(myDob == null) return;
		
		// Only container objects take the interactive flag.
		if(myDob instanceof DisplayContainer) {
			((DisplayContainer)myDob).setInteractive(interactive);
		}
		doUpdate();
	}
	
	@Override
	protected void doStageModelChange(YoStageModelDelta delta) {
		if(delta.all || delta.light) {
			doUpdate();
		}
	}
	
	protected void doUpdate() {
		String mode = "ground";
		// The mode is "snow" when snowAlways is set, or when snowInWinter is set and the day is
		// winter; otherwise it is "ground".
		if(snowAlways || (snowInWinter && GeneralUtils.equalsNullSafe(stageModel.getDay().getSeasonId(), SeasonMap.SEASON_WINTER))) {
			mode = "snow";
		}
		if(this.getContentContainer() != null) {
			// Each child is looked up by its "_mc" name first, then by the plain name.
			DisplayObject snow = this.getContentContainer().getChildByName("snow_mc");
			if(snow == null) {
				snow = this.getContentContainer().getChildByName("snow");
			}
			if(snow != null) {
				DisplayObject ground = this.getContentContainer().getChildByName("body_mc");
				if(ground == null) {
					ground = this.getContentContainer().getChildByName("body");
				}
				// The snow child's visibility depends only on the day being winter, whatever the
				// flags say.
				boolean snowVisible = SeasonMap.SEASON_WINTER.equals(stageModel.getDay().getSeasonId());
				snow.setVisible(snowVisible);
				if(snowAlways || snowVisible) {
					setDistanceColorTransform(snow, myDistance, "snow");
					setDistanceColorTransform(ground, myDistance);
				}
				else {
					setDistanceColorTransform(ground, myDistance);
				}
				return;
			}
		}
		if(myDob == null) return;
		float[] m = myDob.requestColorTransform();
		stageModel.findColorTransform(m, myDistance, mode);
		myDob.applyColorTransform();
	}

}
