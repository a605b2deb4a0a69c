/*
 * Base UI control that holds an explicit size (or NaN), an actual size clamped by min/max limits,
 * and a validity flag. Changes call invalidate, which marks the control invalid and, once it is on
 * a stage, asks the stage's key handler to schedule validation; validate later runs doLayout
 * through doValidate. Focus state is mirrored into the stage's focus manager and into a key
 * listener that stays registered only while the control is focused and on stage. init hands the
 * control to the stage's root control before doInit and afterInit, and it runs on the first stage
 * attachment. Thread checks guard construction, init, invalidate and validate.
 */
package app.ui.control;

import android.view.animation.Interpolator;
import app.animation.AnimatorListener;
import lib.core.animation.PropertyAnimator;
import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.KeyInputEvent;
import app.display.Rectangle;
import app.display.Stage;
import app.runtime.App;
import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.ui.box.DisplayUtil;
import rs.lib.util.ActivityUtil;

public class Control extends DisplayContainer {

	private EventListener onKey = new FocusKeyListener(this);
	private AnimatorListener onAlphaAnimator = new AlphaAnimatorListener(this);
	
	public Signal afterInit = new Signal();
	
	public boolean supportsRtl = false;
	
	/**
	 * Value assigned by user or Float.NaN. When set, it is used as the actual size without min/max limits.
	 */
	float explicitWidth = Float.NaN;
	
	/**
	 * @see #explicitWidth
	 */
	float explicitHeight = Float.NaN;

	/**
	 * This is the size used for layout and hit testing, and only setSizeInternal assigns it.
	 */
	protected float actualWidth = 0f;
	protected float actualHeight = 0f;

	/**
	 * Lower limit for the width when it is not set explicitly.
	 */
	protected float myMinWidth = 0f;
	
	/**
	 * Lower limit for the height when it is not set explicitly.
	 */
	protected float myMinHeight = 0f;
	
	/**
	 * Upper limit for the width when it is not set explicitly.
	 */
	protected float myMaxWidth = Integer.MAX_VALUE;
	
	/**
	 * Upper limit for the height when it is not set explicitly.
	 */
	protected float myMaxHeight = Integer.MAX_VALUE;
	
	/**
	* Minimal touch area size, centered on the control.
	*/
	public float minTouchWidth = 0f;
	public float minTouchHeight = 0f;

	private Event myVisibleChangeEvent = new ControlEvent(this);

	private Event myResizeEvent = new ControlEvent(this);
	
	public int focusedColor = 0xffffff;
	private boolean myIsInitialized = false;
	/**
	 * Starts true, so a control is not validated until something calls invalidate, as doStageAdded
	 * does.
	 */
	private boolean myIsValid = true;
	protected boolean myIsAllInvalid = false;
	protected boolean myIsSizeInvalid = false;
	
	protected boolean myIsFocusable = false;
	protected boolean myIsFocused = false;
	private boolean myIsFocusKeyListened = false;

	private float myTargetAlpha = 0f;
	private long myAlphaAnimationDuration = 500l;
	
	// events
	public Signal onResize = new Signal();
	public Signal onVisibleChange = new Signal();
	private PropertyAnimator myAlphaAnimator;

	
	public Control () {
		
		if (!getThreadController().isOnThread())
			throw new RuntimeException("RsControll was created on the main thread");
	}
	
	private void updateFocusKeyListener() {
		
		if (stage == null) return;
		// Acts only on a stage and only when focus and listener registration disagree, so repeated
		// calls never add or remove the listener twice.
		if (myIsFocused == myIsFocusKeyListened) return;
		
		myIsFocusKeyListened = myIsFocused;
		if (myIsFocused) {
			stage.keyDispatcher.add(onKey);
		}
		else {
			stage.keyDispatcher.removeListener(onKey);
		}
	}
	
	@Override
	public void addChild(DisplayObject  child) {
		super.addChild(child);
		// Any change to the children marks the whole control invalid for a full relayout.
		invalidateAll();
	}

	public void apply() {
		
		validate();
	}
	
	@Override
	protected void doDispose() {
		
		if (myAlphaAnimator != null) {
			myAlphaAnimator.removeListener(onAlphaAnimator);
			myAlphaAnimator = null;
		}
		
		super.doDispose();
	}
	
	/**
	 * Called when the control is added to the stage.
	 */
	@Override
	protected void doStageAdded() {
		
		if (!myIsInitialized) init();

		invalidate();
		
		// Focusable controls register here and unregister in doStageRemoved, because registration
		// needs the stage's focus manager.
		if (myIsFocusable) stage.getKeyHandler().getFocusManager().registerControl(this, true);
		updateFocusKeyListener();
	}
	
	/**
	 * Called when the control is removed from the stage.
	 */
	@Override
	protected void doStageRemoved() {
		
		if (myIsFocusKeyListened) {
			stage.keyDispatcher.removeListener(onKey);
			myIsFocusKeyListened = false;
		}
		
		if (myIsFocusable) stage.getKeyHandler().getFocusManager().registerControl(this, false);
	}
	
	protected void doValidate() {
		
		doLayout();
	}

	public float getHeight() {
		return actualHeight;
	}

	public float getWidth() {
		return actualWidth;
	}

	@Override
	public boolean hitTest(float  x, float  y) {

		// test on touch area
		float w = getWidth();
		float h = getHeight();

		// The touch area is centered on the control and is at least minTouchWidth by
		// minTouchHeight. For example, width 20 with minTouchWidth 44 gives tx = min(0, 10 - 22) =
		// -12 and tw = 44, so x from -12 to 32 is accepted.
		float tx = Math.min(0, getWidth() / 2 + 0 - minTouchWidth / 2);
		float ty = Math.min(0, getHeight() / 2 + 0 - minTouchHeight / 2);
		float tw = Math.max(w, minTouchWidth);
		float th = Math.max(h, minTouchHeight);

		// The ordinary bounds test runs first; the enlarged area, with strict bounds, is tested
		// only when that fails.
		if (super.hitTest(x, y)) return true;

		if (x > tx && x < tx + tw && y > ty && y < ty + th) return true;

		return false;
	}

	public void init() {
		
		if (!getThreadController().isOnThread())
			throw new RuntimeException("RsControll was created on the main thread");
		
		if (myIsInitialized) {
			AppLog.error("RsControl.init() control is already initialized(), skipped, control=" + this);
			return;
		}

		Stage stage = Stage.current();
		Skin skin = stage.getKeyHandler().rootControl;
		// A missing root control only logs an assertion; the control is still marked initialized
		// and doInit runs.
		if (skin != null) {
			skin.dispatch(this);
		} else {
			AppLog.assertFail("RsControl.init() theme missing");
		}
		
		myIsInitialized = true;
		doInit();
		
		afterInit.dispatch(null);
	}

	protected void doInit() {
		
	}

	public void invalidate() {
		// Do not test myIsInitialized because stage may be attached before init().
		
		myIsValid = false;
		
		// Off stage only the flag is set; doStageAdded calls invalidate again to schedule
		// validation once the control is attached.
		if (stage == null) {
			return;
		}

		if (getThread() != stage.getThread() && !getThreadController().isOnThread()) {
			throw new RuntimeException("RsControl.invalidate(), bad thread, myThread=" + getThread());
		}
		
		stage.getKeyHandler().scheduleValidation(this);
	}

	public void invalidateAll() {
		myIsAllInvalid = true;
		invalidate();
	}

	public void invalidateSize() {
		myIsSizeInvalid = true;
		invalidate();
	}
	
	public boolean isFocusPartOfMe() {
		
		return DisplayUtil.isAncestor(this, stage.getKeyHandler().getFocusManager().getFocusedControl());
	}
	
	public boolean isFocusable() {
		return myIsFocusable;
	}
	
	public boolean isFocused() {
		return myIsFocused;
	}
	
	public boolean isInitialized() {
		return myIsInitialized;
	}
	
	@Override
	public void removeChild(DisplayObject  child) {
		super.removeChild(child);
		invalidateAll();
	}

	public void setAlphaAnimationDuration(long value) {
		
		if (myAlphaAnimationDuration == value) return;
		myAlphaAnimationDuration = value;
		if (myAlphaAnimator != null) myAlphaAnimator.setDuration(myAlphaAnimationDuration);
	}
	
	public void setBounds(float x, float y, float width, float height) {
		
		// All setters are skipped when nothing differs; otherwise setSize makes the new width and
		// height explicit.
		if (getX() != x || getY() != y || actualWidth != width || actualHeight != height) {
			
			setX(x);
			setY(y);
			setSize(width, height);
		}
	}
	
	public void setBounds(Rectangle bounds) {
		
		setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
	}
	
	protected void doKeyEvent(KeyInputEvent event) {
		
	}
	
	public void setFocusable(boolean value) {
		
		if (myIsFocusable == value) return;
		
		myIsFocusable = value;
		if (stage != null) stage.getKeyHandler().getFocusManager().registerControl(this, value);
	}
	
	public void setFocused(boolean value) {
		
		if (myIsFocused == value) return;

		myIsFocused = value;
		
		if (stage != null) {
			FocusManager focusManager = stage.getKeyHandler().getFocusManager();
			// The focus manager is told about both gaining and losing focus; off stage only the
			// local flag changes.
			if (value) focusManager.setFocusedControl(this); else focusManager.setFocusedControl(null);
		}
		invalidateAll();
		updateFocusKeyListener();
	}
	
	protected void doKeyAction(KeyInputEvent event) {
		
	}
	
	@Override
	public boolean wantHitTest() { return true; }
	
	public void setHeight(float h) {
		
		// The second test is needed because NaN never equals NaN, so clearing an explicit size
		// that is already NaN is still a no-op.
		if (explicitHeight == h || Float.isNaN(h) && Float.isNaN(explicitHeight))
			return;
		
		explicitHeight = h;
		setSizeInternal(actualWidth, h, true);
	}

	public void setMaxHeight(float value) {
		
		if (myMaxHeight == value) return;
		myMaxHeight = value;
		invalidate();
	}
	
	public void setMaxWidth(float value) {
		
		if (myMaxWidth == value) return;
		myMaxWidth = value;
		invalidate();
	}
	
	public void setMinHeight(float value) {
		if (myMinHeight == value) return;
		myMinHeight = value;
		invalidate();
	}

	public void setMinWidth(float value) {
		
		if (myMinWidth == value) return;
		myMinWidth = value;
		invalidate();
	}
	
	public void setSize (float width, float height) {
		
		this.explicitWidth = width;
		this.explicitHeight = height;
		setSizeInternal(width, height, true);
	}
	
	
	protected boolean setSizeInternal(float width, float height, boolean invalidate) {
		
		// Explicit sizes bypass the limits; otherwise the requested size is clamped, so 300 with
		// min 50 and max 200 becomes 200.
		float w = Float.isNaN(explicitWidth) ? Math.min(myMaxWidth, Math.max(myMinWidth, width)) : explicitWidth;
		float h = Float.isNaN(explicitHeight) ? Math.min(myMaxHeight, Math.max(myMinHeight, height)) : explicitHeight;
		
		boolean doIt = false;
		if (actualWidth != w) {
			
			actualWidth = w;
			doIt = true;
		}
		
		if (actualHeight != h) {
			
			actualHeight = h;
			doIt = true;
		}
		
		// onResize fires on any actual change, even when invalidate is false, as when layout code
		// sizes the control. ContentResizeListener and ChildResizeListener check their owners'
		// in-layout flags to ignore it in that case.
		if (doIt) {
			
			if (invalidate) invalidate();
			if (invalidate) invalidateSize();
			
			onResize.dispatch(myResizeEvent);
		}
		
		return doIt;
	}
	
	public void setTargetAlpha(float value) {
		
		// Any running animation is cancelled first so the new target replaces it.
		if (myAlphaAnimator != null && myAlphaAnimator.isRunning()) myAlphaAnimator.cancel();

		if (myTargetAlpha != value) {
			
			// A changed target makes a hidden control visible before animating.
			if (!isVisible()) setVisible(true);
			myTargetAlpha = value;
		}

		if (myTargetAlpha != myAlpha) {
			
			// The animator is created once, when first needed, and is then reused with new end
			// values.
			if (myAlphaAnimator == null) {
				
				Interpolator interpolator = ActivityUtil.createInterpolator(App.getInstance().getContext());
				myAlphaAnimator = PropertyAnimator.create(this, "alpha", new float[0]);
				myAlphaAnimator.addListener(onAlphaAnimator);
				myAlphaAnimator.setInterpolator(interpolator);
				myAlphaAnimator.setDuration(myAlphaAnimationDuration);
			}

			myAlphaAnimator.setValues(new float[]{value});
			myAlphaAnimator.start();
		}
	}
	
	@Override
	public void setVisible(boolean value) {
		if (isVisible() == value) return;
		super.setVisible(value);
		onVisibleChange.dispatch(myVisibleChangeEvent);
	}
	
	public void setWidth(float w) {

		if (explicitWidth == w || Float.isNaN(w) && Float.isNaN(explicitWidth))
			return;
		
		explicitWidth = w;
		setSizeInternal(w, actualHeight, true);
	}

	public void validate() {

		if (getThreadController() == null) {
			AppLog.recordCrash("RsControl.validate(), threadController==null", "this=" + this);
		}

		if (getThread() != Thread.currentThread() && !getThreadController().isOnThread()) {
			throw new RuntimeException("RsControl.init() validate, bad thread=" + Thread.currentThread() +
					", myThread=" + getThread());
		}
		
		// myIsValid is set before doValidate, so an invalidate raised during layout leaves the
		// control invalid and schedules it again. The all-invalid and size-invalid flags are
		// cleared only afterward.
		if (!myIsValid && !myIsDisposed && stage != null) {
			
			myIsValid = true;
				
			doValidate();
			
			myIsAllInvalid = false;
			myIsSizeInvalid = false;
		}
	}

	protected void doLayout () {
		
	}
}
