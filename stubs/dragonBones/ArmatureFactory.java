// Stand-in for the skeletal animation runtime's armature factory: not served. Builds armatures of
// its skeleton data, taking each bone's display from the sprite tree by the bone's symbol name.
package dragonBones;

import org.json.JSONArray;
import org.json.JSONObject;

import app.display.DisplayObject;
import dragonBones.objects.DragonBonesData;
import engine.gl.sprite.tree.SpriteTree;

public class ArmatureFactory {

	public String skeletonName;
	public SpriteTree spriteTree;

	private DragonBonesData data;

	public void setSkeletonData(DragonBonesData data) {
		this.data = data;
	}

	/**
	 * A new armature of that name, posed at the start of its first animation; null when the
	 * skeleton has no such armature.
	 */
	public Armature buildArmature(String name) {
		if (data == null) {
			return null;
		}
		JSONObject armatureData = data.getArmatureData(name);
		if (armatureData == null) {
			return null;
		}
		Armature armature = new Armature(name, data.frameRate, data.scale);
		JSONArray bones = armatureData.optJSONArray("bones");
		for (int i = 0; bones != null && i < bones.length(); i++) {
			JSONObject boneData = bones.optJSONObject(i);
			String symbol = boneData.optString("symbol", null);
			DisplayObject display = symbol == null || spriteTree == null ? null : spriteTree.createSymbolInstance(symbol);
			Bone bone = new Bone(boneData.optString("name"), display);
			bone.getOrigin().x = (float) boneData.optDouble("x", 0);
			bone.getOrigin().y = (float) boneData.optDouble("y", 0);
			bone.getOrigin().scaleX = (float) boneData.optDouble("scaleX", 1);
			bone.getOrigin().scaleY = (float) boneData.optDouble("scaleY", 1);
			bone.getOrigin().rotation = (float) boneData.optDouble("rotation", 0);
			armature.addBone(bone, boneData.isNull("parent") ? null : boneData.optString("parent", null));
		}
		JSONArray anims = armatureData.optJSONArray("animations");
		for (int i = 0; anims != null && i < anims.length(); i++) {
			JSONObject animation = anims.optJSONObject(i);
			armature.addAnimation(animation.optString("name"), animation);
		}
		if (anims != null && anims.length() != 0) {
			armature.getAnimation().gotoAndStop(anims.optJSONObject(0).optString("name"));
		}
		return armature;
	}

	/**
	 * Drops the skeleton data; with disposeData it is disposed too.
	 */
	public void dispose(boolean disposeData) {
		if (disposeData && data != null) {
			data.dispose();
		}
		data = null;
		spriteTree = null;
	}

}
