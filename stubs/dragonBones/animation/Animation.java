// Stand-in for the skeletal animation runtime's animation player: not served. Plays the named
// animations of one armature: keyframes are interpolated linearly per bone.
package dragonBones.animation;

import org.json.JSONArray;
import org.json.JSONObject;

import dragonBones.Armature;
import dragonBones.events.AnimationEvent;

public class Animation {

	private final Armature armature;
	private JSONObject current;
	private String currentName;
	private float timeFrames;
	private float timeScale = 1;
	private int playTimes;
	private int loops;
	private boolean playing;

	public Animation(Armature armature) {
		this.armature = armature;
	}

	public void gotoAndPlay(String name) {
		gotoAndPlay(name, 0);
	}

	/**
	 * Plays the animation from its start, playTimes times (0 for ever).
	 */
	public void gotoAndPlay(String name, int playTimes) {
		if (!select(name)) {
			return;
		}
		this.playTimes = playTimes;
		playing = true;
	}

	public void gotoAndStop(String name) {
		if (select(name)) {
			playing = false;
		}
	}

	private boolean select(String name) {
		JSONObject data = armature.getAnimationData(name);
		if (data == null) {
			return false;
		}
		current = data;
		currentName = name;
		timeFrames = 0;
		loops = 0;
		armature.applyPose(current, 0);
		return true;
	}

	public void stop() {
		playing = false;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setTimeScale(float value) {
		timeScale = value;
	}

	/**
	 * Moves the playing animation on by seconds of time.
	 */
	public void advanceTime(float seconds, float frameRate) {
		if (!playing || current == null) {
			return;
		}
		float duration = (float) current.optDouble("duration", 1);
		timeFrames += seconds * timeScale * frameRate;
		while (playing && timeFrames >= duration) {
			loops++;
			if (playTimes != 0 && loops >= playTimes) {
				timeFrames = duration;
				playing = false;
				armature.applyPose(current, timeFrames);
				armature.dispatch(AnimationEvent.COMPLETE, currentName);
				return;
			}
			timeFrames -= duration;
			armature.dispatch(AnimationEvent.LOOP_COMPLETE, currentName);
		}
		armature.applyPose(current, timeFrames);
	}

	/**
	 * Value of prop at frame time t, linear between the keyframes that set it; none when no
	 * keyframe sets it.
	 */
	public static float key(JSONArray frames, String prop, float t, float none) {
		JSONObject before = null;
		JSONObject after = null;
		for (int i = 0; i < frames.length(); i++) {
			JSONObject frame = frames.optJSONObject(i);
			if (frame == null || !frame.has(prop)) {
				continue;
			}
			if (frame.optDouble("t", 0) <= t) {
				before = frame;
			} else {
				after = frame;
				break;
			}
		}
		if (before == null && after == null) {
			return none;
		}
		if (before == null) {
			return (float) after.optDouble(prop);
		}
		if (after == null) {
			return (float) before.optDouble(prop);
		}
		float t0 = (float) before.optDouble("t", 0);
		float t1 = (float) after.optDouble("t", 0);
		float v0 = (float) before.optDouble(prop);
		float v1 = (float) after.optDouble(prop);
		return v0 + (v1 - v0) * (t - t0) / (t1 - t0);
	}

}
