/*
 * Shows one pumpkin in a landscape part while the day is notable date 1, haveFun() holds and the
 * season is not winter. The pumpkin is created on attach or on day changes, and it is disposed
 * when the condition ends or the part detaches.
 */
package yo.lib.yogl.effects.halloween;

import rs.lib.util.GeneralUtils;

import yo.lib.model.location.climate.SeasonMap;
import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.model.YoStageModel;
import yo.lib.yogl.stage.model.YoStageModelDelta;

public class HalloweenPumpkinPart extends LandscapePart {
	private Pumpkin myPumpkin;
	private float myDistance = Float.NaN;
	private boolean myHaveContent = false;

	public HalloweenPumpkinPart(float parallaxDistance) {
		this(parallaxDistance, "pumpkin", null);
	}
	
	public HalloweenPumpkinPart(float parallaxDistance, String partId, String definitionId) {
		super(partId, definitionId);

		setParallaxDistance(parallaxDistance);
		myDistance = parallaxDistance;
	}
	
	public float x = 100;
	public float y = 100;
	public float scaleRadiusPercent = 0;
	public float rotation = Float.NaN;
	public float identityScale;
	
	private void addContent () {
		myPumpkin = new Pumpkin(getLandscape());
		myPumpkin.distance = myDistance;
		myPumpkin.setX(x * getLandscape().getVectorScale());
		myPumpkin.setY(y * getLandscape().getVectorScale());
		// Random size jitter: with scaleRadiusPercent 0.2 the factor lies between 0.8 and 1.2
		// before vector and identity scaling.
		myPumpkin.setScale((float)((1 + scaleRadiusPercent * (Math.random() - 0.5) * 2) * getVectorScale() * identityScale));
		float r = rotation;
		if (Float.isNaN(r))
			r = (float)((Math.random() - 0.5) * 10 * 2 * Math.PI / 180);
		myPumpkin.setRotation(r);
		
		getContentContainer().addChild(myPumpkin);
	}
	
	private void removeContent () {
		getContentContainer().removeChild(myPumpkin);
		myPumpkin.dispose();	
	}
	
	private void updateContent () {
		YoStageModel stageModel = getLandscape().getStageModel();
		String seasonId = stageModel.getDay().getSeasonId();
		boolean isAutumn = stageModel.getDay().isNotableDate(1);
		boolean isWinter = GeneralUtils.equalsNullSafe(seasonId, SeasonMap.SEASON_WINTER);
		boolean haveContent = isAutumn && getLandscape().getStageModel().haveFun() && !(isWinter);
		// Acts only on a change, so a pumpkin is never added twice or removed when none exists.
		if (myHaveContent == haveContent)
			return;
		myHaveContent = haveContent;
		if (haveContent) {
			addContent();
		}
		else {
			removeContent();
		}
	}

	protected void doAttach () {
		updateContent();
	}
	
	protected void doDetach () {
		if (myHaveContent) {
			// Clearing the flag lets the next attach add a fresh pumpkin.
			myHaveContent = false;
			removeContent();
		}
	}
	
	protected void doStageModelChange (YoStageModelDelta d) {
		if (d.all || d.day) {
			updateContent();
		}
	}
}
