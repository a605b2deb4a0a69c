/*
 * Records which parts of the stage need rebuilding: YoStageModel.requestDelta creates one lazily,
 * setters and moment-model changes raise its flags, and the deferred validate step sets model and
 * dispatches it in a change event.
 */
package yo.lib.yogl.stage.model;

import yo.lib.model.location.moment.MomentModelDelta;

public final class YoStageModelDelta {
	public YoStageModel model;
    public boolean all;
    public boolean light;
    public boolean weather;
    public boolean air;
    public boolean day;
    public boolean landscape;
    public MomentModelDelta momentModelDelta;
    public boolean animatePhotoLandscapes;
    // universal id
    public float uin = 0;
    private static float ourUin;
	
	public YoStageModelDelta() {
		all = false;
		light = false;
		weather = false;
		air = false;
		day = false;
		landscape = false;
		animatePhotoLandscapes = false;
		// Each new instance takes the next value of a class-wide counter as its id.
		++ourUin;
		uin = ourUin;
	}
	
	public String toString() {
		String s = "";
		if (all) s += "\nall";
		if (momentModelDelta != null) s += "\nmomentModelDelta...\n" + momentModelDelta;
		if (weather) s += "\nweather";
		if (air) s += "\nair";
        if (day) s += "\nday";
        if (light) s += "\nlight";
		return s;
	}
	
	
}
