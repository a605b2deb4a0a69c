/*
 * FordCrown is a car with a police variant selected through the public police flag. doInitVehicle
 * reads the flag to give police cars a white body, a flasher color chosen by direction and a
 * beacon light, while other cars get a random color from COLORS. updateLight toggles the flasher,
 * stripe and logo for police cars, colors the beacon by darkness and direction, and finishes with
 * updateBeaconLight. setDirection mirrors the logo, and doRemoved disposes the beacon.
 */
package yo.lib.yogl.town.car;

import app.display.DisplayObject;
import app.display.TexturedQuad;
import engine.gl.sprite.tree.SpriteTree;

import rs.lib.util.RandomUtils;

import yo.lib.yogl.effects.beaconLight.BeaconLight;
import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.town.street.StreetLife;

public class FordCrown extends Car {
	
	public static final int[] COLORS = new int[] {
			0x303030,
			0x888888,
			0xeeeeee,
			0x552726,
			0x21324e,
			0xb29987,
	};
	
	public boolean police = false;

	public FordCrown(StreetLife streetLife) {
		super(streetLife, "FordCrownSymbol");
		setIdentityWidth(194);
		addHeadlight(90, -26);
	}

	private void updatePoliceLogoDirection() {
		DisplayObject logo = getContainer().getChildByName("policeLogo");
		logo.setVisible(police);
		if (!police) return;
		// Direction 2 keeps the logo unmirrored; any other value flips it.
		logo.setScaleX(getDirection() == 2 ? 1 : -1);
	}

	@Override
	protected void doInitVehicle() {
		super.doInitVehicle();
		
		Landscape landscape = myStreetLife.getLandscape();
		SpriteTree spriteTree = myStreetLife.getActorsSpriteTree();
		// With a vector scale of 1, S is 0.85, giving a ray length of 127.5 and an angle delta of
		// 17.
		float S = landscape.getVectorScale() * 0.85f;
		
		if (police) {
			// The color is assigned here in both branches, replacing any color set earlier.
			setColor(0xffffff);
			// Direction 1 picks the blue flasher color; any other direction picks the red one.
			myFlasherColor = getDirection() == 1 ? BLUE_FLASHER_COLOR : RED_FLASHER_COLOR;
		} else
			setColor(RandomUtils.pickInt(COLORS));
		
		this.honkSoundNames = CarSound.CUTE;
		updatePoliceLogoDirection();
	
		if (police) {
			BeaconLight beaconLight = new BeaconLight(
					(TexturedQuad)spriteTree.createSymbolInstance(BeaconLight.LAMP_ID), 
					(TexturedQuad)spriteTree.createSymbolInstance(BeaconLight.RAY_ID)
					);
			myBeaconLight = beaconLight;
			getContainer().addChild(beaconLight);
			
			beaconLight.name = "beaconLight_mc";
			// The beacon uses a fixed double scale rather than the landscape scale S used for its
			// ray and offsets.
			beaconLight.setScaleX(2);
			beaconLight.setScaleY(2);
			beaconLight.setRayLength(150 * S);
			beaconLight.setAngleDelta(20 * S);
			
			beaconLight.setX(-9 * S);
			beaconLight.setY(-59 * S);
		}
	}
	
	@Override
	protected void doRemoved() {
		if (myBeaconLight != null) {
			myBeaconLight.dispose();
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
		if (getDirection() == v) return;
		
		super.setDirection(v);
		
		if (police) {
			updatePoliceLogoDirection();
		}
	}
	
	@Override
	protected void updateLight() {
		DisplayObject flasher = getContainer().getChildByName("flasher");
		// The flasher's visibility is set before the base light update runs.
		flasher.setVisible(police);
		
		super.updateLight();
		
		// In the dark the beacon takes the full flasher color, otherwise a pale tint: pale red
		// 0xfdaaa8, or pale blue 0xa8d0fd when the direction is 1.
		int color = myIsDark ? RED_FLASHER_COLOR : 0xfdaaa8;
		if (getDirection() == 1)
			color = myIsDark ? BLUE_FLASHER_COLOR : 0xa8d0fd;
		
		DisplayObject bl = myBeaconLight;
		if (bl != null) {
			bl.setColorLight(color);
		}
		
		// police stripe
		DisplayObject policeStripe = getContainer().getChildByName("policeStripe");
		if (policeStripe != null) {
			policeStripe.setVisible(police);
			policeStripe.setColorTransform(myLight);
		}
		
		// police logo
		DisplayObject policeLogo = getContainer().getChildByName("policeLogo");
		if (policeLogo != null) {
			policeLogo.setVisible(police);
			policeLogo.setColorTransform(myLight);
		}
		
		updateBeaconLight();
	}
	
}
