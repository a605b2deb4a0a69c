/*
 * Launches shooting stars at random intervals and tracks the live ones. A timer, first due after 1
 * s, fires a listener that creates and starts a star and then re-arms the timer with a new random
 * delay. Play state runs or pauses that timer, while visibility only attaches or detaches the
 * listener. Stars join and leave the list through starAdded and starRemoved, and disposal finishes
 * every star still in it.
 */
package yo.lib.yogl.stage.sky.star;

import app.color.ColorAlpha;
import j.a.f.gradient.GradientPoint;
import app.runtime.AppLog;
import app.runtime.FloatRange2;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

import java.util.ArrayList;

import rs.lib.util.RandomUtils;
import rs.lib.util.Timer;

import yo.lib.yogl.stage.sky.Sky;
import yo.lib.yogl.stage.sky.SkyPartBox;

public class ShootingStarBox extends SkyPartBox {

public ArrayList<GradientPoint> airCoverGradient;

private ColorAlpha myTempAlphaColor = new ColorAlpha();
private ArrayList<ShootingStar> myStars = new ArrayList<ShootingStar>();
private Timer myTimer;
public float starScale = 1;

public ShootingStarBox(Sky sky) {
	super(sky);
	myTimer = new Timer(1000);
}

@Override
protected void doBeforeChildrenDispose() {
	// Each finish() removes the star through starRemoved, so index 0 is the next live star and the
	// loop runs once per star counted at entry.
	for (int i = myStars.size(); i > 0; i--) {
		ShootingStar star = myStars.get(0);
		star.finish();
	}
}

@Override
protected void doContentPlay(boolean value) {
	if (myTimer.isRunning() == value) return;
	myTimer.setRunning(value);
}

@Override
protected void doContentVisible(boolean value) {
	if (value)
		myTimer.dispatcher.add(tick);
	else
		myTimer.dispatcher.remove(tick);
}

private EventListener tick = new EventListener() {

	@Override
	public void onEvent(Event event) {
		shootStar();
		scheduleNextShoot();
	}

};

private void scheduleNextShoot() {
	// at least 10 seconds
	long delay = (long)(RandomUtils.randomFloatInRange(new FloatRange2(10, 40)) * 1000);
	
	// occasionally shoot the next star almost at once
	if (Math.random() < 0.01) {
		delay = (long)RandomUtils.randomFloatInRange(new FloatRange2(0, 200));
	}
	// The delay is normally 10..40 s in ms; 1% of the time it is replaced by 0..200 ms.
	myTimer.setDelay(delay);
	myTimer.start();
}

public void shootStar() {
	new ShootingStar(this).start();
}

void starAdded(ShootingStar star) {
	float y = myHeight;
	// Star alpha is the inverse of the mist alpha at the box's bottom edge, so mist 0.25 gives
	// 0.75.
	float skyAlpha = 1 - getSkyModel().getMistCover().getAlphaColorForY(y, myTempAlphaColor).alpha;
	star.setAlpha(skyAlpha);
	star.setScaleX(starScale);
	star.setScaleY(starScale);
	myStars.add(star);
}

void starRemoved(ShootingStar star) {
	int idx = myStars.indexOf(star);
	// An unknown star is logged and ignored rather than thrown.
	if (idx == -1) {
		AppLog.error("Star not found");
		return;
	}
	myStars.remove(idx);
}

}
