/*
 * Pairs a building sprite with its light overlay. The constructor inserts the lights into the
 * sprite's parent directly above the sprite, at the same position, so the sprite must already have
 * a parent. dispose removes the lights from that parent and disposes them.
 */
package yo.lib.yogl.effects.building;

import app.display.DisplayContainer;
import app.display.DisplayObject;

import yo.lib.yogl.effects.building.lights.BuildingLights;

public class Building {

	public DisplayObject dob;
	public BuildingLights lights;

	public Building(DisplayObject dob, BuildingLights lights) {
		this.dob = dob;
		this.lights = lights;
		DisplayContainer parent = dob.parent;
		int i = parent.children.indexOf(dob);
		parent.addChildAt(lights,i+1);
		lights.setX(dob.getX());
		lights.setY(dob.getY());
		lights.name = "lights_"+dob.name;
	}

	public void dispose() {
		dob.parent.removeChild(lights);
		this.dob = null;
		this.lights.dispose();
		this.lights = null;
	}

}
