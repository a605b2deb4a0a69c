/*
 * Draws one shooting star as a gradient quad that slides along a random straight route across its
 * box and then removes itself. The constructor builds the quad, picks the route, rotates the quad
 * along it and registers with the box, and start() must follow to begin motion. Each 33 ms timer
 * tick recomputes the position from elapsed time, and finish() stops the timer and unregisters
 * from the box once the route is passed.
 */
package yo.lib.yogl.stage.sky.star;

import app.color.ColorUtil;
import app.geometry.Segment;
import app.display.Quad;
import app.runtime.FloatRange2;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

import rs.lib.util.RandomUtils;
import rs.lib.util.Timer;

public class ShootingStar extends Quad {

private EventListener tick = new EventListener() {

@Override
public void onEvent(Event event) {
	// handle elapsed time
	float elapsedTimeInSeconds = myTimer.getTickCount() * myTimer.getDelay() / 1000f;
	float percentage = 
		(elapsedTimeInSeconds * mySpeed) / myRouteSegment.getLength();
	myPhase = percentage;
	setX(myRouteSegment.start.x + myRouteSegment.getDeltaX() * percentage);
	setY(myRouteSegment.start.y + myRouteSegment.getDeltaY() * percentage);

	// end of route?
	if (myPhase > 1) finish();
}};

private ShootingStarBox myBox;
private float myLength = 150;
private float mySpeed = 2000;
private float myPhase = 0;
private Timer myTimer;
private Segment myRouteSegment;

public ShootingStar(ShootingStarBox box) {
	// geometry
	float slen = myLength / 2;
	// The quad is 150 tall, 0.8 wide at the half-transparent white head (vertices 0, 1) and 1.0
	// wide at the fully transparent tail (vertices 2, 3).
	float sx0 = -0.4f, sx1 = -sx0;
	float sx2 = -0.5f, sx3 = -sx2;
	float sy0 = -slen, sy1 = sy0;
	float sy2 = slen, sy3 = sy2;
	setVertexPosition(0, sx0, sy0);
	setVertexPosition(1, sx1, sy1);
	setVertexPosition(2, sx2, sy2);
	setVertexPosition(3, sx3, sy3);

	// gradient colors
	int bColor = ColorUtil.withAlpha(0xffffff, 0.5f);
	int eColor = ColorUtil.withAlpha(0xffffff, 0f);
	setVertexColor24(0, bColor);
	setVertexColor24(1, bColor);
	setVertexColor24(2, eColor);
	setVertexColor24(3, eColor);

	// shooting star box
	myBox = box;

	// timer tick each 33 milliseconds
	myTimer = new Timer(33);

	// create a star route
	myRouteSegment = randomiseRouteSegment();

	// rotate
	float angle = myRouteSegment.getAngle() + 90;
	// The route angle is treated as degrees; adding 90 turns the quad's vertical axis to lie along
	// the route before converting to radians.
	setRotation((float) (angle / 180 * Math.PI));

	// add to the box
	box.addChild(this);
	box.starAdded(this);
}

private Segment randomiseRouteSegment() {
	// The route starts at a random x on the top edge and heads down at 20..70 degrees toward the
	// farther side.
	float angle = RandomUtils.randomFloatInRange(new FloatRange2(20, 70));
	float x0 = (float) (Math.random() * myBox.getWidth());
	float y0 = 0;
	float x1 = myBox.getWidth();
	float y1 = 0;

	// to the left or to the right
	if (x0 > myBox.getWidth() / 2) {
		// mirror angle
		angle = angle + (90 - angle) * 2;
		// With the mirrored angle 180 - angle (30 becomes 150), the negative tangent times the
		// negative x1 - x0 keeps dx positive, so the star still falls downward.
		x1 = 0;
	}

	// to the bottom
	float tan = (float)Math.tan(angle * Math.PI / 180); 
	y1 = myBox.getHeight();
	float dx = (x1 - x0) * tan;
	float dy = Math.abs(dx);
	float h = myBox.getHeight();
	// Example with width 1000, height 600, x0 200 and angle 30: dx = 800 * 0.577 = 462 < 600, so
	// the route ends at (1000, 462) on the side edge. With height 300 the bottom is reached first,
	// and x1 = 200 + 300 / 0.577 = 720.
	if (tan != 0 && !(dy < h)) {
		dy = y1 - y0;
		dx = dy * (1 / tan);
		x1 = x0 + dx;
	}
	else {
		y1 = y0 + dx;
	}
	
	return new Segment(x0, y0, x1, y1);
}

public void finish() {
	// The box also calls this for each live star when it disposes; starRemoved takes the star out
	// of the box's list.
	myTimer.stop();
	myTimer.dispatcher.remove(tick);
	myBox.removeChild(this);
	myBox.starRemoved(this);
}

/**
 * One update before the timer runs places the star on its route from the current tick count.
 */
public void start() {
	tick.onEvent(null);
	myTimer.dispatcher.add(tick);
	myTimer.start();
}

}
