/*
 * Per-tick listener that swings the postbox flag toward PostboxPart.targetAngle and unregisters
 * itself once it arrives.
 */
package app.town.cafe;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class FlagRotationTicker implements EventListener {

	FlagRotationTicker (PostboxPart postboxPart) {this.part = postboxPart;}

	@Override
	public void onEvent(Event event)
	{
		float dt = part.stageModel.ticker.deltaMs;
		// rotationStep is per millisecond, so at 0.0031415927 per ms the swing between 0 and
		// -1.5707964 takes about 500 ms.
		float da = part.rotationStep * dt;
		if(part.targetAngle < part.flag.getRotation()) {
			da = -da;
		}

		// stop once the next step would reach or pass the target angle
		if((da > 0) == (part.flag.getRotation() + da > part.targetAngle)) {
			// Example: rotation -0.03, target 0, step 0.05 gives -0.03 + 0.05 > 0, so the flag
			// snaps to 0 instead of overshooting.
			part.flag.setRotation(part.targetAngle);
			part.stageModel.ticker.onTick.remove(part.rotationTicker);
			part.ticking = false;
		} else {
			part.flag.setRotation(part.flag.getRotation() + da);
		}
	}

	final PostboxPart part;
}
