/*
 * Ties a content object to a TickerLink, a current Script and a depth. setTicker and setPlay pass
 * on to the running script, so actor and script tick together. setZ copies z into pseudoZ, so
 * getDobZ ranks actors and plain objects alike, and it can also reorder the parent's children.
 * Direction and scale combine into the actor's own scaleX, while setMcDirection flips only the
 * content. doDispose stops ticks and the script before telling listeners.
 */
package app.runtime.ui.actor;

import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.Rectangle;
import app.runtime.Smoother;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.runtime.script.Script;
import app.runtime.script.TickerLink;
import app.runtime.ui.location.LocationTransform;
import app.ui.box.DisplayUtil;
import rs.lib.time.Ticker;

/**
 * A moving figure of the scene around a content object. It has a depth z besides its screen
 * position, and x, y and z speeds (pixels per millisecond) that its scripts move it by on its
 * ticker's ticks while it plays; it faces a direction (1 left, 2 right, 3 away, 4 towards the
 * viewer) and runs one script at a time. Its parent keeps actors ordered by z when z-order
 * updates are on.
 */
public class Actor extends DisplayContainer {

	/**
	 * Same values as Direction.LEFT and Direction.RIGHT.
	 */
	public static final int LEFT = 1;
	public static final int RIGHT = 2;

	public Signal onControlPoint = new Signal();
	public Signal onDisposed = new Signal();

	public float xSpeed;
	public float ySpeed;
	public float zSpeed;
	public boolean autodispose;

	protected DisplayObject myContent;
	protected Script myScript;
	protected float myZ;

	/**
	 * Faces right by default, so a new actor keeps a positive scaleX.
	 */
	private int myDirection = RIGHT;
	private float myScale = 1;
	/**
	 * NaN means no fixed size; getWidth and getHeight then measure the content.
	 */
	private float myWidth = Float.NaN;
	private float myHeight = Float.NaN;
	private boolean myIsPlay = true;
	private boolean myIsActorDisposed;
	private boolean myIsIdle;
	private boolean myZOrderUpdateEnabled;
	private Smoother myProjector;
	private LocationTransform myLocationTransform;

	private final TickerLink myTickerLink = new TickerLink(new EventListener() {
		@Override
		public void onEvent(Event e) {
			tick(myTickerLink.getTicker().deltaMs);
		}
	});

	public Actor(DisplayObject content) {
		myContent = content;
		addChild(content);
	}

	public DisplayObject getContent() {
		return myContent;
	}

	public DisplayContainer getContainer() {
		// Precondition: the content must be a DisplayContainer, or this cast throws
		// ClassCastException.
		return (DisplayContainer) myContent;
	}

	/**
	 * Called on each tick while the actor plays, deltaMs milliseconds on; the actor's scripts and
	 * subclasses move it by its speeds themselves (as the town's walk scripts, sheep and planes do).
	 */
	public void tick(float deltaMs) {
	}

	public void setTicker(Ticker ticker) {
		myTickerLink.setTicker(ticker);
		// The link is switched on according to the play state, so a ticker set while paused stays
		// detached until setPlay(true).
		myTickerLink.setOn(myIsPlay);
		if (myScript != null) {
			myScript.setTicker(ticker);
		}
	}

	public void setPlay(boolean value) {
		if (myIsPlay == value) {
			return;
		}
		myIsPlay = value;
		myTickerLink.setOn(value);
		if (myScript != null) {
			myScript.setPlay(value);
		}
	}

	/**
	 * Cancels the script running and starts this one with the actor's ticker and play state.
	 */
	public void runScript(Script script) {
		// Only a running script is cancelled; an ended one is simply replaced, and its finish is
		// not repeated.
		if (myScript != null && myScript.isRunning()) {
			myScript.cancel();
		}
		myScript = script;
		// Ticker and play state are handed over before start, so the script can tick from its
		// first frame and a paused actor starts its script paused.
		script.setTicker(myTickerLink.getTicker());
		script.setPlay(myIsPlay);
		script.start();
	}

	/**
	 * As runScript: the new script starts from wherever the actor stands.
	 */
	public void runScriptSmooth(Script script) {
		runScript(script);
	}

	public Script getScript() {
		return myScript;
	}

	public void controlPoint() {
		onControlPoint.dispatch(null);
	}

	public int getDirection() {
		return myDirection;
	}

	public void setDirection(int value) {
		myDirection = value;
		updateScale();
	}

	/**
	 * -1 facing left or towards the viewer (z falls), 1 otherwise.
	 */
	public int getDirectionSign() {
		return myDirection == LEFT || myDirection == 4 ? -1 : 1;
	}

	/**
	 * Turns the content to face left or right without changing the actor's direction.
	 */
	public void setMcDirection(int value) {
		// Keeps the content's scale size and sets only its sign; the actor's own scaleX and
		// direction stay as they are, so the two flips multiply.
		myContent.setScaleX(Math.abs(myContent.getScaleX()) * (value == LEFT ? -1 : 1));
	}

	public float getScale() {
		return myScale;
	}

	public void setScale(float value) {
		myScale = value;
		updateScale();
	}

	private void updateScale() {
		// scaleX carries the facing: scale 0.5 facing LEFT gives scaleX -0.5 and scaleY 0.5; any
		// direction other than 1 or 4 keeps it positive.
		setScaleX(myScale * getDirectionSign());
		setScaleY(myScale);
	}

	/**
	 * Depth of any display object: an actor's z, otherwise its pseudo z.
	 */
	public static float getDobZ(DisplayObject ob) {
		return ob instanceof Actor ? ((Actor) ob).myZ : ob.pseudoZ;
	}

	public float getZ() {
		return myZ;
	}

	public void setZ(float value) {
		// An unchanged z returns early, so it never triggers a reorder.
		if (myZ == value) {
			return;
		}
		myZ = value;
		// pseudoZ is kept equal to z, so getDobZ and other readers of pseudoZ agree.
		pseudoZ = value;
		if (myZOrderUpdateEnabled) {
			updateZOrder();
		}
	}

	/**
	 * Scale from depth: the projector's scale at this z, 1 without a projector.
	 */
	public float getZScale() {
		return myProjector == null ? 1 : myProjector.scale(1, myZ);
	}

	public void setZOrderUpdateEnabled(boolean value) {
		myZOrderUpdateEnabled = value;
		// Turning updates on reorders at once, which catches up on z changes made while they were
		// off.
		if (value) {
			updateZOrder();
		}
	}

	/**
	 * Moves the actor in its parent's children so that those further away (greater z) come before
	 * it and nearer ones after it.
	 */
	public void updateZOrder() {
		DisplayContainer p = parent;
		if (p == null) {
			return;
		}
		// Removed first so the scan sees only the other children; n is taken after the removal.
		p.children.remove(this);
		int i = 0;
		int n = p.children.size();
		while (i < n) {
			DisplayObject o = p.children.get(i);
			// Objects that are not actors never stop the scan. Example: actor children with z 5, 3
			// and 1 and this actor at z 2 put it at index 2, between 3 and 1; an equal z goes
			// after the existing actors.
			if (o instanceof Actor && ((Actor) o).myZ < myZ) {
				break;
			}
			i++;
		}
		p.children.add(i, this);
	}

	public float getScreenX() {
		return getX();
	}

	public void setScreenX(float value) {
		setX(value);
	}

	public void setScreenY(float value) {
		setY(value);
	}

	public Smoother getProjector() {
		return myProjector;
	}

	public void setProjector(Smoother value) {
		myProjector = value;
	}

	public void setLocationTransform(LocationTransform value) {
		myLocationTransform = value;
	}

	public boolean isIdle() {
		return myIsIdle;
	}

	public void setIdle(boolean value) {
		myIsIdle = value;
	}

	public float getWidth() {
		// The measured width already includes this actor's scale: content 40 wide at scaleX -0.5
		// gives 20.
		return Float.isNaN(myWidth) ? DisplayUtil.getWidthOf(myContent) * Math.abs(getScaleX()) : myWidth;
	}

	public void setWidth(float value) {
		myWidth = value;
	}

	public float getHeight() {
		return Float.isNaN(myHeight) ? DisplayUtil.getHeightOf(myContent) * Math.abs(getScaleY()) : myHeight;
	}

	public void setHeight(float value) {
		myHeight = value;
	}

	/**
	 * Sizes the actor from its content and makes the content's box its hit area.
	 */
	public void autoSizeAndHitArea() {
		// The content size is truncated to whole pixels before the box is built.
		autoSizeAndHitArea((int) DisplayUtil.getWidthOf(myContent), (int) DisplayUtil.getHeightOf(myContent));
	}

	/**
	 * Makes a w by h box, centred on the actor's x and standing on its y, the actor's size and hit
	 * area.
	 */
	public void autoSizeAndHitArea(int w, int h) {
		myWidth = w;
		myHeight = h;
		// Example: w 40 and h 60 give the rectangle (-20, -60, 40, 60); an odd w such as 41 gives
		// a left edge of -20.5.
		setHitRect(new Rectangle(-w / 2f, -h, w, h));
	}

	/**
	 * True once the actor's own doDispose has run: the doDispose of its subclasses, which run
	 * before it, tell a second dispose by it.
	 */
	@Override
	public boolean isDisposed() {
		return myIsActorDisposed;
	}

	@Override
	protected void doDispose() {
		// Ticks stop first, so no tick reaches an actor that is half disposed.
		myTickerLink.setOn(false);
		if (myScript != null && myScript.isRunning()) {
			myScript.cancel();
		}
		// Cleared so a disposed actor holds no script; the cancel has already run that script's
		// finish callbacks.
		myScript = null;
		onDisposed.dispatch(new ActorEvent("disposed", this));
		// Set after the disposed signal, so its listeners still see isDisposed() as false;
		// super.doDispose runs last.
		myIsActorDisposed = true;
		super.doDispose();
	}

}
