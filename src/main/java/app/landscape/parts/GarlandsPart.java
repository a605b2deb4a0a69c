/*
 * Builds six garland children at distance 225, in three groups of two names with a style per
 * group. Lamp garlands use style 1 with period 2000, off phase 0.3 and frame fraction 0.5. House
 * garlands use style 4 with off phase 0.2 and frame fraction 0.5. Tree garlands use style 2 and
 * leave the timing fields unset.
 */
package app.landscape.parts;

import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.landscape.parts.garland.GarlandPart;

public class GarlandsPart extends LandscapePart {
	static private final String[] lampNames = new String[] {"GarlandLamps", "GarlandHouse3"};
	static private final String[] houseNames = new String[] {"GarlandHouse2", "GarlandFineFood"};
	static private final String[] treeNames = new String[] {"GarlandTree4", "GarlandTree5"};
	public GarlandsPart () 
	{
		for (int i = 0, n = lampNames.length; i < n; i++) {
			String name = lampNames[i];
			GarlandPart part = new GarlandPart(name);
			part.setDistance(225);
			part.period = 2000;
			part.offPhase = 0.3f;
			part.frameFraction = 0.5f;
			part.setStyle(1);
			add(part);
		}
		for (int i = 0, n = houseNames.length; i < n; i++) {
			String name = houseNames[i];
			GarlandPart part = new GarlandPart(name);
			part.setDistance(225);
			part.setStyle(4);
			part.offPhase = 0.2f;
			part.frameFraction = 0.5f;
			add(part);
		}
		for (int i = 0, n = treeNames.length; i < n; i++) {
			String name = treeNames[i];
			GarlandPart part = new GarlandPart(name);
			part.setDistance(225);
			part.setStyle(2);
			add(part);
		}
	}

}
