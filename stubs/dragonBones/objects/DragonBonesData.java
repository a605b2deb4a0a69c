// Stand-in for the skeletal animation runtime's skeleton data: not served. The data is JSON:
// { "frameRate": 24,
//   "armatures": [ { "name": "Walk",
//       "bones": [ { "name": "Body", "parent": null, "symbol": "ManBody", "x": 0, "y": 0,
//                    "scaleX": 1, "scaleY": 1, "rotation": 0 }, ... ],
//       "animations": [ { "name": "walk", "duration": 12,
//           "tracks": { "Body": [ { "t": 0, "x": 0, "y": 0, "rotation": 0 }, { "t": 6, "y": -2 } ] } } ] } ] }
// Bone "symbol" names a symbol of the sprite tree the factory is given; "duration" and "t" are
// frames at frameRate; track keys give offsets from the bone's origin (rotation in degrees).
package dragonBones.objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class DragonBonesData {

	public float scale = 1;
	public final float frameRate;
	private HashMap<String, JSONObject> armatures = new HashMap<String, JSONObject>();

	public DragonBonesData(JSONObject json) throws JSONException {
		frameRate = (float) json.optDouble("frameRate", 24);
		JSONArray list = json.getJSONArray("armatures");
		for (int i = 0; i < list.length(); i++) {
			JSONObject armature = list.getJSONObject(i);
			armatures.put(armature.getString("name"), armature);
		}
	}

	public JSONObject getArmatureData(String name) {
		return armatures.get(name);
	}

	public void dispose() {
		armatures.clear();
	}

}
