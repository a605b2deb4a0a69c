// Stand-in for the skeletal animation runtime's armature: not served. A display container with one
// display object per bone (built from the sprite tree symbols the data names), posed by its
// animation as time advances; animation events go to the listeners added per event type.
package dragonBones;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.runtime.event.EventDispatcher;
import app.runtime.event.EventListener;
import dragonBones.animation.Animation;
import dragonBones.events.AnimationEvent;

public class Armature {

	public String name;

	private final DisplayContainer display = new DisplayContainer();
	private final HashMap<String, Bone> bones = new HashMap<String, Bone>();
	private final HashMap<String, JSONObject> animations = new HashMap<String, JSONObject>();
	private final Animation animation = new Animation(this);
	private final EventDispatcher events = new EventDispatcher();
	private final float frameRate;
	private final float scale;

	Armature(String name, float frameRate, float scale) {
		this.name = name;
		this.frameRate = frameRate;
		this.scale = scale;
	}

	void addBone(Bone bone, String parentName) {
		bones.put(bone.name, bone);
		DisplayObject boneDisplay = bone.getDisplay();
		if (boneDisplay == null) {
			return;
		}
		Bone parent = parentName == null ? null : bones.get(parentName);
		if (parent != null && parent.getDisplay() instanceof DisplayContainer) {
			((DisplayContainer) parent.getDisplay()).addChild(boneDisplay);
		} else {
			display.addChild(boneDisplay);
		}
	}

	void addAnimation(String animationName, JSONObject data) {
		animations.put(animationName, data);
	}

	public JSONObject getAnimationData(String animationName) {
		return animations.get(animationName);
	}

	public DisplayContainer getDisplay() {
		return display;
	}

	public Bone findBone(String boneName) {
		return bones.get(boneName);
	}

	public Animation getAnimation() {
		return animation;
	}

	public void advanceTime(float seconds) {
		animation.advanceTime(seconds, frameRate);
	}

	public void addEventListener(String type, EventListener listener) {
		events.addEventListener(type, listener);
	}

	public void removeEventListener(String type, EventListener listener) {
		events.removeEventListener(type, listener);
	}

	public void dispatch(String type, String animationName) {
		events.dispatchEvent(new AnimationEvent(type, animationName));
	}

	/**
	 * Puts every bone where the animation has it at the frame time.
	 */
	public void applyPose(JSONObject anim, float t) {
		JSONObject tracks = anim.optJSONObject("tracks");
		for (Bone bone : bones.values()) {
			JSONArray frames = tracks == null ? null : tracks.optJSONArray(bone.name);
			if (frames == null) {
				bone.pose(0, 0, 0, 1, 1, scale);
				continue;
			}
			bone.pose(Animation.key(frames, "x", t, 0), Animation.key(frames, "y", t, 0), Animation.key(frames, "rotation", t, 0),
					Animation.key(frames, "scaleX", t, 1), Animation.key(frames, "scaleY", t, 1), scale);
		}
	}

	public void dispose() {
		animation.stop();
		display.dispose();
		bones.clear();
		animations.clear();
	}

}
