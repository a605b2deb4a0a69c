/*
 * Root display container that owns one scene's touch, key, animation, rendering and UI helpers,
 * and records itself in a thread-keyed registry that current() reads. Key events go to
 * keyDispatcher listeners first, then to the focus manager. setSize stores the size and signals
 * invalidator. doDispose unregisters the stage and releases its helpers, after which their getters
 * return null.
 */
package app.display;

import android.view.KeyEvent;
import android.view.MotionEvent;

import app.color.ColorMatrix;
import app.display.stage.AnimationManager;
import app.display.stage.StageRenderer;
import app.runtime.event.Signal;
import app.ui.box.BoxManager;
import app.ui.control.UiManager;

import java.util.HashMap;

public class Stage extends DisplayContainer {

	/**
	 * Keyed by the thread held in myThread at construction, so current() finds a stage only when
	 * called on that same thread.
	 */
	private static HashMap<Thread, Stage> stages = new HashMap<Thread, Stage>();

	public float[] baseMatrix = ColorMatrix.identityMatrix();
	public float[] worldMatrix = ColorMatrix.identityMatrix();
	public float[] localMatrix = ColorMatrix.identityMatrix();

	/**
	 * Dispatched when the stage size changes.
	 */
	public Signal invalidator = new Signal();

	public Signal keyDispatcher = new Signal();

	/**
	 * Ticks once for every frame the renderer draws of this stage.
	 */
	public final RenderTick renderTick = new RenderTick();

	public static class RenderTick {
		public final Signal dispatcher = new Signal();
	}

	/**
	 * Red, green and blue in the range 0 to 1; starts black.
	 */
	protected final float[] background = {
			0, 0, 0
	};

	private int width;
	private int height;
	private boolean portrait;

	private TouchDispatcher touchDispatcher;

	private AnimationManager animations;

	private StageRenderer renderer;

	private Point2 inputState = new Point2();

	private UiManager keyHandler;

	private BoxManager stageDispatcher;

	public SceneRenderer engine;

	private final AtlasHolder atlasHolder = new AtlasHolder();

	/**
	 * State of the stage's UI; 0 once the UI is ready to show.
	 */
	private int state = -1;

	public Stage(SceneRenderer engine) {
		this.engine = engine;
		stages.put(myThread, this);
		myInteractive = true;
		touchDispatcher = new TouchDispatcher(this);
		animations = new AnimationManager();
		renderer = new StageRenderer(engine);
		keyHandler = new UiManager(this);
		stageDispatcher = new BoxManager(this);
	}

	/**
	 * Returns null when no stage is registered for the calling thread, including after disposal.
	 */
	public synchronized static Stage current() {
		return stages.get(Thread.currentThread());
	}

	public void dispatchTouch(MotionEvent multitouchEvent, long ts) {
		TouchInputEvent touch;
		touch = new TouchInputEvent(multitouchEvent, ts);
		touchDispatcher.dispatchTouch(touch, ts);
	}

	@Override
	public void addChild(DisplayObject displayObject) {
		super.addChild(displayObject);
		// The child is linked to this stage only after the container accepts it; removeChild
		// clears the link the same way.
		displayObject.setStage(this);
	}

	@Override
	public void addChildAt(DisplayObject displayObject, int index) {
		super.addChildAt(displayObject, index);
		displayObject.setStage(this);
	}

	public AtlasHolder getAtlasHolder() {
		return atlasHolder;
	}

	public void setState(int value) {
		state = value;
	}

	public BoxManager getStageDispatcher() {
		return stageDispatcher;
	}

	public StageRenderer getRenderer() {
		return renderer;
	}

	public TouchDispatcher getTouchDispatcher() {
		return touchDispatcher;
	}

	@Override
	protected void doDispose() {
		// Unregistered first so current() stops returning a stage whose helpers are being
		// released.
		stages.remove(myThread);

		engine = null;
		renderer.dispose();
		renderer = null;
		animations.dispose();
		animations = null;
		keyHandler.dispose();
		keyHandler = null;
		stageDispatcher.cancelValidation();
		stageDispatcher = null;
		touchDispatcher = null;
	}

	public UiManager getKeyHandler() {
		return keyHandler;
	}

	public Boolean isPortrait() {
		return portrait;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	@Override
	public void removeChild(DisplayObject displayObject) {
		super.removeChild(displayObject);
		displayObject.setStage(null);
	}

	public void setSize(int w, int h) {
		// Repeated calls with the same size return here, so invalidator fires only on a real
		// change.
		if (width == w && height == h) {
			// same as previous, no need to update
			return;
		}
		width = w;
		height = h;
		// A square counts as landscape; 720 by 1280 is portrait, 1280 by 720 is not.
		portrait = (w < h);

		invalidator.dispatch(null);
	}

	@Override
	protected void updateTransform() {
		// Only the children are updated; the superclass transform update is not run for the stage
		// itself.
		int nc = children.size();
		for (int i = 0; i < nc; i++) {
			DisplayObject child = children.get(i);
			child.updateTransform();
		}
	}

	public boolean dispatchKey(KeyEvent key, long ts) {
		KeyInputEvent keyEvent = new KeyInputEvent(key, ts);
		keyDispatcher.dispatch(keyEvent);
		// A listener that marks the event handled keeps it from the focus manager.
		if (keyEvent.handled) {
			return true;
		}

		return keyHandler.getFocusManager().onKeyEvent(keyEvent);
	}

	public void setBackgroundColor(int color) {
		// Alpha bits are ignored and each channel is masked to 8 bits, so 0xFF8000 gives 1.0,
		// about 0.502 and 0.
		background[0] = ((float) ((color >> 16) & 0xff)) / 255f;
		background[1] = ((float) ((color >> 8) & 0xff)) / 255f;
		background[2] = ((float) (color & 0xff)) / 255f;
	}

	public AnimationManager getAnimations() {
		return animations;
	}
}
