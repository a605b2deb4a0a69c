/*
 * Defines a car whose bodywork comes in three styles chosen through the public style field. The
 * constructor fixes its size, headlight, colour and honk sound. doInitVehicle shows the matching
 * body layers, so style must be set before the vehicle is initialised. updateLight adds colour and
 * light to the lorry layer on top of the base lighting.
 */
package yo.lib.yogl.town.car;

import app.display.DisplayContainer;
import app.display.DisplayObject;

import app.color.ColorMatrix;

import rs.lib.util.RandomUtils;

import yo.lib.yogl.town.street.StreetLife;

public class MorrisMinor extends Car {
	public static final int CLOSED = 0;
	public static final int OPEN = 1;
	public static final int LORRY = 2;
	/**
	 * Read only in doInitVehicle, so changing it later has no visible effect until the vehicle is
	 * initialised again.
	 */
	public int style = CLOSED;

	public MorrisMinor(StreetLife streetLife) {
		super(streetLife, "MorrisMinorSymbol");
		setIdentityWidth(155);
		addHeadlight(71, -29);
		setColor(RandomUtils.pickInt(CarColor.POBEDA));
		honkSoundNames = new String[] {"honk-chrysler"};
	}

	@Override
	protected void doInitVehicle() {
		super.doInitVehicle();
		DisplayContainer colorLayer = (DisplayContainer)getContainer().getChildByName("colorLayer");
		// All variant layers are hidden first, so that only the chosen style's layers end up
		// visible.
		colorLayer.getChildByName("open").setVisible(false);
		colorLayer.getChildByName("closed").setVisible(false);
		((DisplayContainer)getContainer().getChildByName("back")).getChildByName("closed").setVisible(false);
		getContainer().getChildByName("colorLorry").setVisible(false);
		
		// Any style value other than OPEN or LORRY, such as CLOSED, falls through to the closed
		// body.
		if(style == OPEN){
			((DisplayContainer)getContainer().getChildByName("colorLayer")).getChildByName("open").setVisible(true);
		}
		else if(style == LORRY){
			getContainer().getChildByName("colorLorry").setVisible(true);
		}
		else {
			((DisplayContainer)getContainer().getChildByName("colorLayer")).getChildByName("closed").setVisible(true);
			((DisplayContainer)getContainer().getChildByName("back")).getChildByName("closed").setVisible(true);
		}
	}
	
	@Override
	protected void updateLight() {
		super.updateLight();
		DisplayObject lorry = getContainer().getChildByName("colorLorry");
		// Only the lorry layer is tinted here, and only when it exists and is shown.
		if(lorry != null && lorry.isVisible()){
			ColorMatrix.setTint(myTintTransform, myColor);
			ColorMatrix.multiplyMatrices(myTintTransform, myLight);
			lorry.setColorTransform(myTintTransform);
		}	
	}

}
