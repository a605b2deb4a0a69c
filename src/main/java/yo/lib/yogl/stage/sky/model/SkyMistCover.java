/*
 * Supplies the alpha-color gradient of the mist laid over the sky and samples it by vertical
 * position. A two-point gradient, with ratio 0 at the top and 255 at the horizon, is refilled
 * lazily from the air model's mist color at the top and horizon distances. It is then reused until
 * a stage change that touches air, or everything, invalidates it. No gradient is given when a
 * landscape model exists and it either does not want sky mist or wants mist.
 */
package yo.lib.yogl.stage.sky.model;

import app.runtime.AppLog;
import app.color.ColorAlpha;
import j.a.f.gradient.GradientPoint;
import j.a.f.gradient.GradientUtil;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.ValueEvent;

import java.util.ArrayList;

import yo.lib.yogl.stage.model.AirModel;
import yo.lib.yogl.stage.model.ILandscapeModel;
import yo.lib.yogl.stage.model.YoStageModelDelta;

public final class SkyMistCover {
	
	
	private SkyModel mySkyModel;
	private boolean myGradientValid = false;
	private ArrayList<GradientPoint> myGradient;
	/**
	 * Scratch value filled by each air-model lookup and copied out right away, so the two lookups
	 * can share it.
	 */
	private ColorAlpha myTempAlphaColor = new ColorAlpha();

	public SkyMistCover(SkyModel skyModel){
		mySkyModel = skyModel;
		// Stays subscribed until dispose is called.
		mySkyModel.stageModel.onChange.add(onStageChange);

		ArrayList<GradientPoint> gradient = new ArrayList<GradientPoint>();
		gradient.add(new GradientPoint(0xffffff, 0, 0));
		gradient.add(new GradientPoint(0xffffff, 255, 0));
		myGradient = gradient;
	}
	
	public void dispose(){
		mySkyModel.stageModel.onChange.remove(onStageChange);
	}
	
	private boolean toShowMist(){
		ILandscapeModel lm = mySkyModel.stageModel.getLandscapeModel();
		// Without a landscape model the mist is always shown.
		if(lm == null) return true;
		boolean wantMist = lm.wantMist();
		boolean wantSkyMist = lm.wantSkyMist();
		boolean result = wantSkyMist && !wantMist;
		return result;
	}
	
	public ArrayList<GradientPoint> getAlphaGradient(){
		if(!toShowMist()) return null;
		// The two points are updated in place, so every caller gets the same list object back.
		if(!myGradientValid){
			myGradientValid = true;
			ArrayList<GradientPoint> gradient = myGradient;
			
			GradientPoint top = gradient.get(0);
			AirModel air = mySkyModel.stageModel.air;
			air.distanceMistAlphaColor(SkyModel.TOP_DISTANCE, myTempAlphaColor);
			top.color = myTempAlphaColor.color;
			top.ratio = 0;
			top.alpha = myTempAlphaColor.alpha;
			
			GradientPoint bottom = gradient.get(1);
			air.distanceMistAlphaColor(SkyModel.HORIZON_DISTANCE, myTempAlphaColor);
			bottom.color = myTempAlphaColor.color;
			bottom.ratio = 255;
			bottom.alpha = myTempAlphaColor.alpha;
		}
		return myGradient;
	}
	
	private ColorAlpha getAlphaColorForRatio(float ratio, ColorAlpha result){
		ArrayList<GradientPoint> gradient = getAlphaGradient();
		if(gradient == null) return null;
		ColorAlpha output = GradientUtil.getLinearAlphaColor(gradient, ratio, result);
		// The fallback is white with alpha 0.
		if(output == null){
			AppLog.error("SkyMistCover.getAlphaColorForRatio(), alpha-gradient point not found, ratio=" + ratio + ", gradient array...\n" + gradient);
			output = new ColorAlpha(0xffffff, 0);
		}
		return output;
	}
	
  public ColorAlpha getAlphaColorForY(float y){
    return getAlphaColorForY(y, null);
  }

  public ColorAlpha getAlphaColorForY(float y, ColorAlpha result){
    float h = mySkyModel.getHeight();
    // Clamps y to the sky height before mapping it to 0..255: with h = 400, y = -20 gives ratio 0
    // and y = 100 gives 63.75.
    if(y < 0){
      y = 0;
    }
    else if(y > h){
      y = h;
    }
		return getAlphaColorForRatio(y/h*255, result);
  }
	
	private EventListener onStageChange = new EventListener(){

		@Override
		public void onEvent(Event e) {
			ValueEvent ve = (ValueEvent)e;
			YoStageModelDelta d = (YoStageModelDelta)ve.value;
			// Only deltas that mark all or air cause a recompute.
			if(d.all || d.air) invalidate();
		}};

	/**
	 * Clears the cached gradient and also tells the sky model that the mist has changed.
	 */
	public void invalidate() {
		myGradientValid = false;
		mySkyModel.invalidateMist();
	}

	
}
