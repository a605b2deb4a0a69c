/*
 * Builds a sun-level color interpolator from the key frames of SunLevelToSkyGradientInterpolator,
 * so the two stay in step. Each gradient key frame yields one color key frame at the same sun
 * level.
 */
package yo.lib.yogl.stage.sky.model;

import app.runtime.Interpolator2;
import app.runtime.KeyFrame;
import app.color.ColorInterpolator;
import j.a.f.gradient.GradientPoint;

import java.util.ArrayList;

public class SunLevelToAirColorInterpolator extends ColorInterpolator {
    public SunLevelToAirColorInterpolator() { super(createInput());
    }

    // Takes the last (horizon) color of each sky gradient key frame
    private static KeyFrame[] createInput(){
        int in = 0;
        // A new gradient interpolator is built only to read its x and y vectors. The loop indexes
        // yVector with xVector's indices, so entry i of yVector must be the point list for sun
        // level i.
        Interpolator2 sunLevelToSkyGradientInterpolator = new SunLevelToSkyGradientInterpolator();
        ArrayList xVector = sunLevelToSkyGradientInterpolator.getXVector();
        ArrayList yVector = sunLevelToSkyGradientInterpolator.getYVector();
        int size = xVector.size();
        KeyFrame[] keyFrames = new KeyFrame[size];
        while (in < size) {
            float sunLevel = (float)xVector.get(in);
            ArrayList points = (ArrayList)yVector.get(in);
            // An empty point list would make the index -1, and ArrayList.get would throw.
            int color = ((GradientPoint)points.get(points.size() - 1)).color;
            KeyFrame keyFrame = new KeyFrame(sunLevel, color);
            keyFrames[in] = keyFrame;
            in += 1;
        }
        return keyFrames;
    }
}
