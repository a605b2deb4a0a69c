/*
 * Moves a target's x and y together by feeding one fraction to two FloatProperty objects, each
 * bound by reflection to the target's x or y accessors.
 */
package app.animation;

public class PointAnimation extends AnimationBase{

    private FloatProperty xProperty;
    private FloatProperty yProperty;

    public PointAnimation(Object target) {
        xProperty = new FloatProperty(target, "x");
        yProperty = new FloatProperty(target, "y");
    }

    @Override
    protected void animate(float fraction) {
        // Each property also runs the fraction through its own interpolator, after this object's
        // interpolator has been applied in setFraction.
        xProperty.setFraction(fraction);
        yProperty.setFraction(fraction);
    }

    public void setStart(float x, float y) {
        xProperty.setStart(x);
        yProperty.setStart(y);
    }

    public void setEnd(float x, float y) {
        xProperty.setEnd(x);
        yProperty.setEnd(y);
    }

}
