// Stand-in for the skeletal animation runtime's data parser: not served; turns the armature data
// (JSON, see DragonBonesData) into skeleton data.
package dragonBones.objects.fb;

import org.json.JSONException;
import org.json.JSONObject;

import dragonBones.objects.DragonBonesData;

public class DragonBonesDataParser {

	private static final DragonBonesDataParser instance = new DragonBonesDataParser();

	public static DragonBonesDataParser geti() {
		return instance;
	}

	public DragonBonesData parseSkeletonData(FbArmature armature) {
		try {
			return new DragonBonesData(new JSONObject(armature.getText()));
		} catch (JSONException e) {
			throw new IllegalArgumentException("bad armature data", e);
		}
	}

}
