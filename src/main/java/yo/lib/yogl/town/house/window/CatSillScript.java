/*
 * Shows a cat-shadow clip at a random x inside the left–right span, slides it on y from y1 to y2,
 * holds it there for a random delay, slides it back, then finishes. doStart places the clip and
 * adds it to the parent, doTick drives the three timed phases, and doFinish removes the clip. The
 * clip must be set with setMc before start.
 */
package yo.lib.yogl.town.house.window;

import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.runtime.FloatRange2;
import app.ui.box.DisplayUtil;
import app.runtime.script.Script;
import rs.lib.util.RandomUtils;

public class CatSillScript extends Script {

	private static String[] tapSoundNames = {"cat-01"};
	/**
	 * The hold time in doTick is drawn from this range on each start.
	 */
	public FloatRange2 DELAY_RANGE = new FloatRange2(2000, 60000);
	public float left = 0;
	public float right = 100;

	public float inTime = 100;

	public float outTime = 100;
	private float delayTime = 0;
	public float y1 = 0;
	public float y2 = 0;
	
	private float myTime = 0;
	private DisplayContainer myParent;
	private DisplayObject myMc;
	public String tapSoundName = null;

	public CatSillScript(DisplayContainer parent) {
		myParent = parent;
	}

	@Override
	protected void doFinish() {
		if(myParent.isDisposed()) return;
		myParent.removeChild(myMc);
	}

	@Override
	protected void doPlay(boolean play) {
		super.doPlay(play);
	}

	@Override
	protected void doStart() {
		myTime = 0;
		
		tapSoundName = RandomUtils.pickRandomString(tapSoundNames);
		
		delayTime = RandomUtils.randomFloatInRange(DELAY_RANGE);
		
		// The x range is inset by a quarter of the clip width on each side.
		float x1 = left + DisplayUtil.getWidthOf(myMc) / 4;
		float x2 = right - DisplayUtil.getWidthOf(myMc) / 4;
		
		myMc.setX(RandomUtils.randomFloat(x1, x2));
		myMc.setY(y1);
		myParent.addChild(myMc);
	}

	@Override
	protected void doTick(float dt) {
		myTime += dt;
		float t;
		
		t = myTime - inTime;
		if(t < 0) {
			// t is negative here, so phase runs from 0 to 1, e.g. inTime 100 and myTime 25 give t
			// = -75 and phase 0.25.
			float phase = t / inTime + 1f;
			myMc.setY(y1 + (y2 - y1) * phase);
			return;
		}
				
		t = t - delayTime;
		if(t < 0) {
			myMc.setY(y2);
			return;
		}
		
		t = t - outTime;
		if(t < 0) {
			float phase = t / outTime + 1;
			myMc.setY(y2 + (y1 - y2) * phase);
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
