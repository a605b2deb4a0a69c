package app.landscape.scenery;

import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.landscape.parts.StaticObjectPart;

/**
 *  Adds 8 trees; each gets snow in winter.
 */

public class TreesPart extends LandscapePart {

    public TreesPart() {
        super("trees");

        // add n trees
        for (int i = 0; i < 8; i++) {
            // Trees are named tree1 to tree8. All of them are placed at distance 900.
            String path = "tree" + (i + 1);
            StaticObjectPart p = new StaticObjectPart(path, 900);
            p.snowInWinter = true;
            add(p);
        }
    }

}
