/*
 * Top of the part tree, bound to the landscape display object itself, which serves as its dob and
 * as the content container its children inherit. Attach and detach only switch the attached and
 * started flags together and pass the call to children, skipping the base lifecycle hooks. Dispose
 * disposes every child and clears the landscape. Parallax shift comes from the landscape
 * projection at scale 1, then multiplied by the land's scale.
 */
package yo.lib.yogl.stage.landscape;

import app.display.Point2;

import java.util.ArrayList;

public class LandscapeRootPart extends LandscapePart {
    @Override
    public void attach() {
        myIsAttached = myIsStarted = true;
        attachChildren();
    }

    public LandscapeRootPart(Landscape landscape) {
        setLandscape(landscape);
        myDob = landscape;
    }

    @Override
    public void detach() {
        myIsAttached = myIsStarted = false;
        detachChildren();
    }

    @Override
    public void dispose(){
        while(myChildren.size() != 0){
            LandscapePart child = myChildren.get(0);
            child.dispose();
        }
        myChildren = new ArrayList<LandscapePart>();
        setLandscape(null);
    }
    
    @Override
    protected void doReflectParallax() {
        // Does nothing until the landscape has a land.
        if (myLandscape.getLand() == null) {
            return;
        }
        float parallaxDistance = requestDobParallaxDistance();
        float scale = myLandscape.getLand().getScale();
        Point2 dxy = myLandscape.projectShiftAtDistance(parallaxDistance, 1);
        dxy.x *= scale;
        dxy.y *= scale;
        getDob().setX(dxy.x);
        getDob().setY(dxy.y);
    }
}
