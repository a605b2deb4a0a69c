/*
 * Adds four static mountain sprites, "mountain1" to "mountain4", at heights 2500 to 12000, each
 * snow-covered in winter.
 */
package scenery.landscape;

import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.landscape.parts.StaticObjectPart;

public class MountainsPart extends LandscapePart {

	public static double[] heights =  {2500, 4000, 6000, 12000};
	
	
	public MountainsPart() {
		for(int i=0;i<MountainsPart.heights.length;i++){
			float h = (float)MountainsPart.heights[i];
			int num = i + 1;
			StaticObjectPart p = new StaticObjectPart("mountain" + num, h);
			p.snowInWinter = true;
			add(p);
		}
	}

}
