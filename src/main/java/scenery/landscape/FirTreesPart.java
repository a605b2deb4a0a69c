/*
 * Adds nine static fir sprites, "fir1" to "fir9", each snow-covered in winter.
 */
package scenery.landscape;

import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.landscape.parts.StaticObjectPart;

public class FirTreesPart extends LandscapePart {

	public static double[] heights =  {1000, 1000, 1000, 900, 700, 700, 500.0, 600, 500};
	
	
	public FirTreesPart() {
		for(int i=0;i<FirTreesPart.heights.length;i++){
			float h = (float)FirTreesPart.heights[i];
			// Names are 1-based, so index 6 becomes "fir7" with height 500.
			int num = i + 1;
			StaticObjectPart p = new StaticObjectPart("fir" + num, h);
			p.snowInWinter = true;
			add(p);
		}
	}

}
