// Stand-in for the skeletal animation runtime's animation event: not served. Types "complete"
// (an animation played its times) and "loopComplete" (one loop of it ended).
package dragonBones.events;

import app.runtime.event.Event;

public class AnimationEvent extends Event {

	public static final String COMPLETE = "complete";
	public static final String LOOP_COMPLETE = "loopComplete";

	private final String animationName;

	public AnimationEvent(String type, String animationName) {
		super(type);
		this.animationName = animationName;
	}

	public String getAnimationName() {
		return animationName;
	}

}
