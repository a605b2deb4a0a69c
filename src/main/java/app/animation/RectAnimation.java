/*
 * Animates a target's position and size as one rectangle: four FloatProperty objects, bound to the
 * x, y, width and height accessors, all receive the same fraction, so every edge moves in step.
 */
package app.animation;

public class RectAnimation extends AnimationBase{

    private FloatProperty xProperty;
    private FloatProperty yProperty;
    private FloatProperty widthProperty;
    private FloatProperty heightProperty;


    public RectAnimation(Object target) {
        // The target needs accessor pairs such as getWidth and setWidth, which PropertyHolder
        // looks up from these property names.
        xProperty = new FloatProperty(target, "x");
        yProperty = new FloatProperty(target, "y");
        widthProperty = new FloatProperty(target, "width");
        heightProperty = new FloatProperty(target, "height");
    }

    @Override
    protected void animate(float fraction) {
        // Every property gets the already interpolated fraction and applies its own interpolator
        // on top if one is set.
        xProperty.setFraction(fraction);
        yProperty.setFraction(fraction);
        widthProperty.setFraction(fraction);
        heightProperty.setFraction(fraction);

    }

    /**
     * Start and end values are stored per property and take effect at the next fraction.
     */
    public void setStart(float x, float y, float width, float height) {
        xProperty.setStart(x);
        yProperty.setStart(y);
        widthProperty.setStart(width);
        heightProperty.setStart(height);
    }

    public void setEnd(float x, float y, float width, float height) {
        xProperty.setEnd(x);
        yProperty.setEnd(y);
        widthProperty.setEnd(width);
        heightProperty.setEnd(height);
    }

}
