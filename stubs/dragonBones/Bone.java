// Stand-in for the skeletal animation runtime's bone: not served. A bone shows one display
// object at its origin place plus the offset its armature's animation gives it.
package dragonBones;

import app.display.DisplayObject;
import dragonBones.objects.DBTransform;

public class Bone {

	public final String name;
	private final DBTransform origin = new DBTransform();
	private final DisplayObject display;

	Bone(String name, DisplayObject display) {
		this.name = name;
		this.display = display;
	}

	public DisplayObject getDisplay() {
		return display;
	}

	public DBTransform getOrigin() {
		return origin;
	}

	public boolean isVisible() {
		return display != null && display.isVisible();
	}

	public void setVisible(boolean value) {
		if (display != null) {
			display.setVisible(value);
		}
	}

	void pose(float dx, float dy, float drotation, float dscaleX, float dscaleY, float scale) {
		if (display == null) {
			return;
		}
		display.setX((origin.x + dx) * scale);
		display.setY((origin.y + dy) * scale);
		display.setRotation((float) Math.toRadians(origin.rotation + drotation));
		display.setScaleX(origin.scaleX * dscaleX);
		display.setScaleY(origin.scaleY * dscaleY);
	}

}
