/*
 * Builds an ambulance car whose headlight and beacon are configured in the constructor, but whose
 * BeaconLight sprite exists only while the car is added. doAdded creates the beacon from the
 * actors sprite tree textures, scales and places it inside the car container, then applies the
 * beacon flag; doRemoved disposes it before the base removal.
 */
package yo.lib.yogl.town.car;

import app.display.TexturedQuad;
import engine.gl.sprite.tree.SpriteTree;

import yo.lib.yogl.effects.beaconLight.BeaconLight;
import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.town.street.StreetLife;

public class Ambulance extends Car {
	public Ambulance (StreetLife streetLife) {
		super(streetLife, "AmbulanceSymbol");

		setIdentityWidth(162);

		addHeadlight(67.5f, -27);

		// The beacon does not exist yet, so updateBeaconVisibility returns early here; the flag
		// takes effect at the end of doAdded.
		setBeaconOn(true);
	}

	protected void doAdded () {
		super.doAdded();

		Landscape landscape = myStreetLife.getLandscape();

		SpriteTree spriteTree = myStreetLife.getActorsSpriteTree();

		// Example: a vector scale of 1 gives 0.85, so the ray length is 127.5, x is 12.75 and y is
		// -73.1.
		float scale = landscape.getVectorScale()*Car.SYMBOL_SCALE;
		BeaconLight beaconLight = new BeaconLight((TexturedQuad)spriteTree.getTexture(BeaconLight.LAMP_ID), (TexturedQuad)spriteTree.getTexture(BeaconLight.RAY_ID));
		// Assigned before updateBeaconVisibility runs, since that method does nothing while the
		// field is null.
		myBeaconLight = beaconLight;
		getContainer().addChild(beaconLight);
		beaconLight.name = "beaconLight_mc";
		beaconLight.setScaleX(2);
		beaconLight.setScaleY(2);
		beaconLight.setVectorScale(scale);
		beaconLight.setRayLength(150*scale);
		beaconLight.setAngleDelta(20);
		beaconLight.setX(15*scale);
		beaconLight.setY(-86*scale);
		beaconLight.setColorLight(Car.BLUE_FLASHER_COLOR);

		updateBeaconVisibility();
	}

	protected void doRemoved () {
		if (myBeaconLight != null) {
			myBeaconLight.dispose();
			myBeaconLight = null;
		}

		super.doRemoved();
	}

	protected void doTapSound () {
		// State 2 is the waiting state in Car.tick.
		if (myState == 2) honk("ambulance_siren"); else honk("ambulance_honk");
	}
}
