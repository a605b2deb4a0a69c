/*
 * Shows a figure clip that fades in while growing from scale1 to scale2 and moving from one random
 * x to another. It then holds for a random delay and reverses the fade, size and move before
 * finishing. doStart picks the tap sound and endpoints and adds the clip, doTick runs the timed
 * phases, and doFinish removes the clip. setMc, subjectType, symbolScale and flip must be set
 * before start.
 */
package yo.lib.yogl.town.house.window;

import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.runtime.AppLog;
import app.runtime.FloatRange2;
import app.ui.box.DisplayUtil;
import app.runtime.script.Script;
import rs.lib.util.RandomUtils;

public class ComeOutScript extends Script {
	public static final int MAN = 1;
	public static final int WOMAN = 2;
	public static final int SKELETON = 3;
	
	private static String[] manTapSoundNames = {"man_gasp-01", "man_gasp-02"};
	private static String[] womanTapSoundNames = {"woman_hmm-01", "woman_hmm-02"};
				
	public FloatRange2 DELAY_RANGE = new FloatRange2(2000, 60000);
	public float left = 0;
	public float right = 100;
	public boolean flip = false;

	public float inTime = 3000;

	public float outTime = 1000;
	private float delayTime = 0;
	public float symbolScale = 1;
	public float scale1 = 0.75f, scale2 = 1;
	public float y1 = 0;
	public float y2 = 0; 
	private float myTime = 0;
	private DisplayContainer myParent;
	private DisplayObject myMc;
	public int subjectType;
	private float myX1 = 0, myX2 = 0;
	public String tapSoundName = null;

	public ComeOutScript(DisplayContainer parent) {
		myParent = parent;
	}

	@Override
	protected void doFinish() {
		if(myParent.isDisposed()) return;
		// Removal is skipped with an assertion if the clip is attached elsewhere.
		if(myMc.parent != myParent) {
			AppLog.assertFail("bad parent, myMc.parent=" + myMc.parent);
			return;
		}
		myParent.removeChild(myMc);
	}

	@Override
	protected void doPlay(boolean play) {
		super.doPlay(play);
	}

	@Override
	protected void doStart() {
		// MAN uses the man sounds, and any other subjectType uses the woman sounds.
		if(subjectType == MAN) {
			tapSoundName = RandomUtils.pickRandomString(manTapSoundNames);
		} else {
			tapSoundName = RandomUtils.pickRandomString(womanTapSoundNames);
		}
		myTime = 0;
		
		delayTime = RandomUtils.randomFloatInRange(DELAY_RANGE);
		
		// The full symbolScale is applied first, so the quarter-width x inset is measured at full
		// size. The clip is then shrunk to its starting scale1.
		float s = symbolScale;
		myMc.setScaleX(s);
		if(flip) {
			myMc.setScaleX(-myMc.getScaleX());
		}
		myMc.setScaleY(s);
		
		float x1 = left + DisplayUtil.getWidthOf(myMc) / 4;
		float x2 = right - DisplayUtil.getWidthOf(myMc) / 4;
		
		s = symbolScale * scale1;
		myMc.setScaleX(flip ? -s : s);
		myMc.setScaleY(s);

		myX1 = RandomUtils.randomFloat(x1, x2);
		myX2 = RandomUtils.randomFloat(x1, x2);
		myMc.setX(myX1);
		myMc.setY(y1);
		myMc.setAlpha(0);
		
		myParent.addChild(myMc);
	}

	@Override
	protected void doTick(float dt) {
		myTime += dt;
		float t;
		
		t = myTime - inTime;
		if(t < 0) {
			// Phase runs from 0 to 1. For example, with inTime 3000 and myTime 1500, phase is 0.5,
			// the scale is symbolScale * 0.875 and alpha is 0.5.
			float phase = t / inTime + 1f;
			float s = symbolScale * (scale1 + (scale2 - scale1) * phase);
			myMc.setScaleX(flip ? -s : s);
			myMc.setScaleY(s);
			
			myMc.setX(myX1 + (myX2 - myX1) * phase);
			myMc.setAlpha(Math.min(1f, phase));
			return;
		}
				
		t = t - delayTime;
		// Between the phases, the clip keeps its last scale, position and alpha.
		if(t < 0) return;
		
		t = t - outTime;
		if(t < 0) {
			float phase = t / outTime + 1;
			float s = symbolScale * (scale1 + (scale2 - scale1) * (1 - phase));
			myMc.setScaleX(flip ? -s : s);
			myMc.setScaleY(s);

			myMc.setX(myX2 + (myX1 - myX2) * phase);
			myMc.setAlpha(Math.min(1f, 1 - phase));
			return;
		}
		finish();
	}

	public DisplayObject getMc() {
		return myMc;
	}

	public void setMc(DisplayObject mc) {
		myMc = mc;
	}
}
