/*
 * Represents one hunt egg: an id, a found flag and display attributes. It adds itself to its
 * model's list at its id when constructed. setFound notifies the model only when the egg becomes
 * found, then fires onChange on every actual change. JSON keeps only the id and found flag.
 */
package yo.lib.yogl.effects.eggHunt;

import app.json.JsonUtil;
import app.runtime.event.Signal;

import org.json.JSONObject;

public class Egg {

	private EggHuntModel myModel;
	private int myId = -1;
	private boolean myIsFound = false;

	public Signal onChange = new Signal();
	public int color = -1;
	public String landscapeId = null;
	public int spotColor;
	public boolean spotsVisible;

	public Egg(EggHuntModel model, int id) {
		myModel = model;
		myId = id;
		myModel.getEggs().add(id, this);
	}

	public int getId() {
		return myId;
	}

	public boolean isFound() {
		return myIsFound;
	}
	
	public void readJson (JSONObject data) {
		setFound(JsonUtil.getBoolean(data, "found", false));
	}

	public void setFound(boolean isFound) {
		if (myIsFound == isFound) {
			return;
		}
		
		myIsFound = isFound;

		if (isFound) {
			myModel.handleEggFound(this);
		}

		onChange.dispatch(null);
	}
	
	public void writeJson (JSONObject data) {
		JsonUtil.putInt(data, "id", getId());
		JsonUtil.putBoolean(data, "found", isFound());
	}

}
