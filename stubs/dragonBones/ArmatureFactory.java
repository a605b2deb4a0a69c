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
		JSONObject a = data.getArmatureData(name);
		if (a == null) {
			return null;
		}
		Armature armature = new Armature(name, data.frameRate, data.scale);
		JSONArray bones = a.optJSONArray("bones");
		for (int i = 0; bones != null && i < bones.length(); i++) {
			JSONObject b = bones.optJSONObject(i);
			String symbol = b.optString("symbol", null);
			DisplayObject d = symbol == null || spriteTree == null ? null : spriteTree.createSymbolInstance(symbol);
			Bone bone = new Bone(b.optString("name"), d);
			bone.getOrigin().x = (float) b.optDouble("x", 0);
			bone.getOrigin().y = (float) b.optDouble("y", 0);
			bone.getOrigin().scaleX = (float) b.optDouble("scaleX", 1);
			bone.getOrigin().scaleY = (float) b.optDouble("scaleY", 1);
			bone.getOrigin().rotation = (float) b.optDouble("rotation", 0);
			armature.addBone(bone, b.isNull("parent") ? null : b.optString("parent", null));
		}
		JSONArray anims = a.optJSONArray("animations");
		for (int i = 0; anims != null && i < anims.length(); i++) {
			JSONObject an = anims.optJSONObject(i);
			armature.addAnimation(an.optString("name"), an);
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
