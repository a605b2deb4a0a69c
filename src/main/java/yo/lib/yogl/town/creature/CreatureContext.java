/*
 * Bundles the street life, landscape and test weather a Creature reads when it is built, plus a
 * fallback armature factory registry.
 */
package yo.lib.yogl.town.creature;

import j.a.v.armature.ArmatureFactoryRegistry;

import yo.lib.model.weather.model.MomentWeather;
import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.town.street.StreetLife;

public class CreatureContext {
	public StreetLife streetLife;
	public Landscape landscape;
	public MomentWeather weather;
	private ArmatureFactoryRegistry myArmatureFactoryCollection;

	public ArmatureFactoryRegistry getArmatureFactoryCollection () {
		// A street life's registry takes precedence over one set here.
		if (streetLife != null) return streetLife.getArmatureFactoryCollection();
		return myArmatureFactoryCollection;
	}

	public void setArmatureFactoryCollection (ArmatureFactoryRegistry value) {
		myArmatureFactoryCollection = value;
	}

}
