/*
 * Sets up horse walking for the home landscape. Distances are scaled by 1.5, and on start the
 * areas become two strips at y 865: one entered from the left between 0 and 320, and one entered
 * from the right between 468 and 960.
 */
package landscape.ambient;

import java.util.ArrayList;

import yo.lib.yogl.stage.landscape.parts.horse.HorseWalkingArea;
import yo.lib.yogl.stage.landscape.parts.horse.WalkingHorsesPart;

public class WalkingHorsesArrangement extends WalkingHorsesPart {

public WalkingHorsesArrangement(String mcName) {
	super(mcName);
	distanceScale = 1.5f;
}

@Override
protected void doStart() {
	super.doStart();

	ArrayList<HorseWalkingArea> areas = new ArrayList<HorseWalkingArea>(); 
	HorseWalkingArea area = new HorseWalkingArea();
	area.leftEntrance = true;
	area.rightEntrance = false;
	area.leftBorder = 0;
	area.rightBorder = 320;
	area.y = 865;
	areas.add(area);
	
	area = new HorseWalkingArea();
	area.leftEntrance = false;
	area.rightEntrance = true;
	area.leftBorder = 468;
	area.rightBorder = 960;
	area.y = 865;
	areas.add(area);
	
	this.areas = areas; 
}
}
