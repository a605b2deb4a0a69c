/*
 * Fiat500 is a street car that can be switched into a police variant through the public police
 * flag. The flag must be set before doInitVehicle runs, because that method reads it to choose the
 * color, create the beacon light and show the logo. The police logo, flasher and stripe are named
 * children of the car's container. updateLight shows them only for police cars and tints them with
 * myLight, while setDirection mirrors the logo. doRemoved disposes the beacon before the base
 * removal runs.
 */
package yo.lib.yogl.town.car;

import app.display.DisplayObject;
import app.display.TexturedQuad;
import engine.gl.sprite.tree.SpriteTree;

import rs.lib.util.RandomUtils;

import yo.lib.yogl.effects.beaconLight.BeaconLight;
import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.town.street.StreetLife;

public class Fiat500 extends Car {
	public boolean police = false;

	public Fiat500(StreetLife streetLife) {
		super(streetLife, "Fiat500Symbol");
		setIdentityWidth(130);
		addHeadlight(63, -25);
	}
	
	private void updatePoliceLogoDirection() {
		DisplayObject logo = getContainer().getChildByName("policeLogo");
		logo.setVisible(police);
		if (!police) return;
		// Direction 2 keeps the logo unmirrored; any other direction value flips it horizontally.
		logo.setScaleX(getDirection() == 2 ? 1 : -1);
	}

	@Override
	protected void doInitVehicle() {
		super.doInitVehicle();
		
		// A color of -1 means none was set, so police cars get a fixed blue and others a random
		// pick from CarColor.BUG; a color set earlier is kept.
		if (myColor == -1) {
			if (police) setColor(0x294a82);
			else setColor(RandomUtils.pickInt(CarColor.BUG));
		}
		
		this.honkSoundNames = CarSound.CUTE;
		updatePoliceLogoDirection();
				
		Landscape landscape = myStreetLife.getLandscape();
		SpriteTree spriteTree = myStreetLife.getActorsSpriteTree();
		// S scales the beacon to the landscape; with a vector scale of 1, S is 0.85, the ray is
		// 127.5 long and the beacon sits at (-4.25, -55.25).
		float S = landscape.getVectorScale() * 0.85f;
		
		if (police) {
			BeaconLight beaconLight = new BeaconLight(
					(TexturedQuad)spriteTree.createSymbolInstance(BeaconLight.LAMP_ID), 
					(TexturedQuad)spriteTree.createSymbolInstance(BeaconLight.RAY_ID)
					);
			myBeaconLight = beaconLight;
			getContainer().addChild(beaconLight);
			
			beaconLight.name = "beaconLight_mc";
			beaconLight.setVectorScale(S);
			beaconLight.setRayLength(150 * S);
			beaconLight.setAngleDelta(20);
			
			beaconLight.setX(-5 * S);
			beaconLight.setY(-65 * S);
		}
	}
	
	@Override
	protected void doRemoved() {
		if (myBeaconLight != null) {
			myBeaconLight.dispose();
			// Clearing the field keeps a second removal from disposing the same beacon again.
			myBeaconLight = null;
		}
		
		super.doRemoved();
	}
	
	@Override
	protected void doTapSound() {
		if (!police) {
			super.doTapSound();
			return;
		}
		
		if (myState == 2)
			honk("police_radio");
		else 
			honk("police_siren");
	}
	
	@Override
	public void setDirection(int v) {
		// Returning on an unchanged direction skips a redundant logo update.
		if (getDirection() == v) return;
		
		super.setDirection(v);
		
		if (police) {
			updatePoliceLogoDirection();
		}
	}
	
	@Override
	protected void updateLight() {
		super.updateLight();
		boolean useLogo = police;
		
		// flasher
		DisplayObject flasher = getContainer().getChildByName("flasher");
		if (flasher != null) {
			flasher.setVisible(useLogo);
			flasher.setColorTransform(myLight);
		}
		
		// police stripe
		DisplayObject policeStripe = getContainer().getChildByName("policeStripe");
		if (policeStripe != null) {
			policeStripe.setVisible(useLogo);
			policeStripe.setColorTransform(myLight);
		}
		
		// police logo
		DisplayObject policeLogo = getContainer().getChildByName("policeLogo");
		if (policeLogo != null) {
			policeLogo.setVisible(useLogo);
			policeLogo.setColorTransform(myLight);
		}
	}
	
}
