/*
 * Defines the sky gradient for each sun level as seven key frames: -15, -8, -6, -1, 3, 6 and 25.
 * Each frame holds a list of GradientPoint stops, and the array is handed to GradientInterpolator.
 * SunLevelToAirColorInterpolator rebuilds this class and reads the last point of every list, so
 * the order of points within each list also sets the air color.
 */
package yo.lib.yogl.stage.sky.model;

import app.runtime.KeyFrame;
import j.a.f.gradient.GradientInterpolator;
import j.a.f.gradient.GradientPoint;

import java.util.ArrayList;

public final class SunLevelToSkyGradientInterpolator extends GradientInterpolator {
    public SunLevelToSkyGradientInterpolator() { super(createInput());}

    private static KeyFrame[] createInput(){
        ArrayList points;
        ArrayList keyFrames = new ArrayList();
        ArrayList firstPoints = new ArrayList();
        // Each GradientPoint takes an int color and a float that rises from 0 to 255 within every
        // list. Lists hold two to four points, and some repeat a point unchanged, as the -15 frame
        // does here.
        firstPoints.add(new GradientPoint(2585, 0.0f));
        firstPoints.add(new GradientPoint(6500, 255.0f));
        firstPoints.add(new GradientPoint(6500, 255.0f));
        KeyFrame firstKeyFrame = new KeyFrame(-15.0f, firstPoints);
        keyFrames.add(firstKeyFrame);
        // A new ArrayList is assigned before each later frame, so frames already added keep their
        // own lists rather than sharing one that keeps growing.
        points = new ArrayList();
        points.add(new GradientPoint(2585, 0.0f));
        points.add(new GradientPoint(6495, 125.0f));
        points.add(new GradientPoint(19325, 255.0f));
        points.add(new GradientPoint(19325, 255.0f));
        KeyFrame keyFrame = new KeyFrame(-8.0f, points);
        keyFrames.add(keyFrame);
        points = new ArrayList();
        points.add(new GradientPoint(332835, 0.0f));
        points.add(new GradientPoint(664385, 84.0f));
        points.add(new GradientPoint(1648734, 168.0f));
        points.add(new GradientPoint(10172215, 255.0f));
        keyFrame = new KeyFrame(-6.0f, points);
        keyFrames.add(keyFrame);
        points = new ArrayList();
        points.add(new GradientPoint(79716, 0.0f));
        points.add(new GradientPoint(2115172, 96.0f));
        points.add(new GradientPoint(2115172, 96.0f));
        points.add(new GradientPoint(16351839, 255.0f));
        keyFrame = new KeyFrame(-1.0f, points);
        keyFrames.add(keyFrame);
        points = new ArrayList();
        points.add(new GradientPoint(4746901, 0.0f));
        points.add(new GradientPoint(16094051, 255.0f));
        points.add(new GradientPoint(16094051, 255.0f));
        keyFrame = new KeyFrame(3.0f, points);
        keyFrames.add(keyFrame);
        points = new ArrayList();
        points.add(new GradientPoint(350900, 0.0f));
        points.add(new GradientPoint(8897475, 255.0f));
        keyFrame = new KeyFrame(6.0f, points);
        keyFrames.add(keyFrame);
        points = new ArrayList();
        points.add(new GradientPoint(420299, 0.0f));
        points.add(new GradientPoint(9492735, 255.0f));
        keyFrame = new KeyFrame(25.0f, points);
        keyFrames.add(keyFrame);
        // Frames are added in rising sun-level order and converted to a typed array, because the
        // superclass constructor takes KeyFrame[].
        return (KeyFrame[])keyFrames.toArray(new KeyFrame[keyFrames.size()]);
    }
}
