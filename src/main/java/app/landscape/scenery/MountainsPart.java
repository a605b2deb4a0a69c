/*
 * Builds the "mountains" landscape part from static child objects, one per entry of distances,
 * each named "mountain" plus its 1-based index, placed at that distance and flagged to show snow
 * in winter; 8000 gives "mountain1" and 15000 gives "mountain2".
 */
package app.landscape.scenery;

import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.landscape.parts.StaticObjectPart;

/**
 *  Adds one mountain per distance; each gets snow in winter.
 */
public class MountainsPart extends LandscapePart {

    public static float[] distances = new float[]{8000, 15000};

    public MountainsPart() {
        super("mountains");

        for (int i = 0; i < MountainsPart.distances.length; i++) {
            float distance = MountainsPart.distances[i];
            
            String path = "mountain" + (i + 1);
            StaticObjectPart p = new StaticObjectPart(path, distance);
            p.snowInWinter = true;
            add(p);
        }
    }
}
