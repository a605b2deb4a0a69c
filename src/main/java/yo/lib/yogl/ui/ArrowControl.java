/*
 * Wraps a textured arrow image in a square control and turns it around its center to point in a
 * given direction. The control's side is the larger image dimension, and the image is pivoted and
 * placed at the middle of that square.
 */
package yo.lib.yogl.ui;

import app.display.TexturedQuad;
import app.ui.control.Control;

public class ArrowControl extends Control {
    private TexturedQuad myImage;

    public ArrowControl(TexturedQuad arrowImage) {
        myImage = arrowImage;

        float size = Math.max(myImage.getWidth(), myImage.getHeight());
        setSize(size, size);

        // The pivot is in unscaled image units, so the size is divided by the scale. For example,
        // width 40 at scale 2 gives a pivot of floor(40/2/2) = 10.
        myImage.setPivotX((float)Math.floor(myImage.getWidth()/2/myImage.getScaleX()));
        myImage.setPivotY((float)Math.floor(myImage.getHeight()/2/myImage.getScaleY()));

        float s = (float)Math.floor(size/2);
        myImage.setX(s);
        myImage.setY(s);
        addChild(myImage);
    }

    public TexturedQuad getImage() {
        return myImage;
    }

    public void setDirection(float direction) {
        // Adding π turns the image by an extra half turn, so direction 0 shows the arrow rotated
        // by π.
        myImage.setRotation((float)(direction + Math.PI));
    }
}
