/*
 * A display container that lays itself out lazily and tracks two derived flags down the box tree.
 * Content visibility is true only when the box is visible, has a parent and a stage, and any
 * LayoutBox parent is content-visible. Content play also needs myIsPlay and a playing LayoutBox
 * parent. A change to either flag is pushed to the child boxes. invalidate marks the box dirty and
 * hands it to the stage dispatcher. The later validate call runs doValidate once, which calls the
 * subclass's doLayout only while the content is visible.
 */
package app.ui.box;

import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.Rectangle;
import app.runtime.AppLog;
import app.runtime.event.Signal;

public class LayoutBox extends DisplayContainer {
	private boolean myClipToBounds;
	/**
	 * Starts valid, so a new box is not laid out until something calls invalidate, for example
	 * becoming content-visible.
	 */
	private boolean myIsValid = true;
	private Signal myOnAfterLayout;
    protected boolean myIsContentVisible;
    protected boolean myIsPlay = true;
    /**
     * Stays NaN until a size is set; setBounds rejects NaN, but setSize and setWidth accept it.
     */
    protected float myWidth = Float.NaN;
    protected float myHeight = Float.NaN;

    private Rectangle myClipRectangle;
    protected boolean myWasResized = false;
    protected boolean myIsContentPlay = false;
    /**
     * When true, each switch to content-visible schedules a validation, so layout skipped while
     * hidden is caught up.
     */
    protected boolean myInvalidateOnContentVisible = true;
    
    public Signal onResize = new Signal();

	public void apply() {
		validate();
	}
	
	private void validateChildrenContentPlay() {
		int n = children.size();
		for (int i = 0; i < n; i++) {
			DisplayObject child = getChildAt(i);
			if (child instanceof LayoutBox) {
				LayoutBox box = (LayoutBox)child;
				if (box.myIsDisposed) return;
				box.validateContentPlay();
			}
		}
	}

	private void validateChildrenContentVisible() {
		int n = children.size();
		for (int i = 0; i < n; i++) {
			DisplayObject child = getChildAt(i);
			if (child instanceof LayoutBox) {
				LayoutBox box = (LayoutBox)child;
				if (box.myIsDisposed) return;
				box.validateContentVisible();
			}
		}
	}

	private void validateContentPlay() {
		// For example, if the parent plays but this box has myIsPlay false, this box and every box
		// below it become non-playing.
		boolean isContentPlay = myIsContentVisible && myIsPlay;
		DisplayContainer parent = this.parent;
		if (parent instanceof LayoutBox) {
			LayoutBox b = (LayoutBox)parent;
			isContentPlay = isContentPlay && b.myIsContentPlay;
		}
        // Returning when nothing changed stops the recursion at subtrees whose flag already
        // agrees.
        if (myIsContentPlay == isContentPlay) return;
        setContentPlay(isContentPlay);
        validateChildrenContentPlay();
	}
	
	@Override
	public void doStageAdded() {
		// Stage presence feeds content visibility, so both flags are recomputed on attach and
		// detach.
		validateContentVisible();
		validateContentPlay();
	}

	@Override
	public void doStageRemoved() {
		validateContentVisible();
		validateContentPlay();
	}
	
	protected void doContentPlay(boolean isPlay) {
	}

	protected void doContentVisible(boolean v) {
	}

	protected void doLayout() {
	}

    protected void doValidate() {
		if (myIsContentVisible) {
			doLayout();
			// Cleared only after doLayout, so doLayout can still see whether a resize happened
			// since the last layout.
			myWasResized = false;
            
            if (myOnAfterLayout != null) myOnAfterLayout.dispatch(null);
		}
		// The clip rectangle follows the current size even while the content is hidden.
		if (myClipToBounds) {
			if (myClipRectangle == null) myClipRectangle = new Rectangle();
			myClipRectangle.setBounds(0, 0, getWidth(), getHeight());
			setClipRect(myClipRectangle);
		}
    }

    public float getHeight() {
        return myHeight;
    }
    
    public Signal getOnAfterLayout() {
    	if (myOnAfterLayout == null) myOnAfterLayout =  new Signal();
    	return myOnAfterLayout;
    }

    public float getScale() {
        return getScaleX();
    }
    
    public float getWidth() {
        return myWidth;
    }
	
    public void invalidate() {
		myIsValid = false;
		// Without a stage, the box is only marked invalid; attaching it later makes it
		// content-visible, and that invalidates it again.
		if (stage == null) return;
		stage.getStageDispatcher().scheduleValidation(this);
	}
	
	public boolean isContentVisible() {
		return myIsContentVisible;
	}

	public boolean isPlay() {
		return myIsPlay;
	}

	public void setBounds(float x, float y, float width, float height) {
		// NaN sizes are logged and the whole call is ignored, including x and y.
		if (Float.isNaN(width)) {
			AppLog.error("width is NaN " + getClass().getName() + ", skipped");
			return;
		}
		if (Float.isNaN(height)) {
			AppLog.error("height is NaN " + getClass().getName() + ", skipped");
			return;
		}
		// Unchanged bounds return early, so no resize signal or invalidation happens.
		if (getX() == x && getY() == y && myWidth == width && myHeight == height) return;
		setX(x);
		setY(y);
		setSize(width, height);
	}

	public void setBounds(Rectangle bounds) {
		setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
	}

	public void setClipToBounds(boolean isClip) {
        if (myClipToBounds == isClip) return;
        myClipToBounds = isClip;
        invalidate();
	}

	protected void setContentPlay(boolean isPlay) {
        if (myIsContentPlay == isPlay) return;
        myIsContentPlay = isPlay;
		doContentPlay(isPlay);
	}
	
	protected void setContentVisible(boolean v) {
		if (myIsContentVisible == v) return;
		myIsContentVisible = v;
        doContentVisible(v);
		if (v && myInvalidateOnContentVisible) invalidate();
	}
	
	public void setHeight(float value) {
        setSize(myWidth, value);
	}

	public void setPlay(boolean isPlay) {
		if (myIsPlay == isPlay) return;
		myIsPlay = isPlay;
		validateContentPlay();
	}
	
	public void setScale(float value) {
		if (getScaleX() == value) return;
		setScaleX(value);
		setScaleY(value);
	}

	public void setSize(float width, float height) {
		// Later steps run only on a real change: the resize flag, the hit-rectangle sync and the
		// onResize dispatch.
		if (myWidth == width && myHeight == height) return;
		if (AppLog.debugEnabled && height < 0.0f)
			AppLog.assertFail("height is less than zero");
		myWasResized = true;
		myWidth = width;
		myHeight = height;
		// Interactive boxes get a hit rectangle on first resize, and an existing one is kept at
		// the box's size.
		if (isInteractive()) {
			if (myHitRect == null) myHitRect = new Rectangle(0, 0, width, height);
		}
		if (myHitRect != null) {
			myHitRect.width = width;
			myHitRect.height = height;
		}
		// Hidden boxes are not scheduled here; they are invalidated when they become
		// content-visible, if myInvalidateOnContentVisible is set.
		if (myIsContentVisible) invalidate();
        onResize.dispatch(null);
	}
	
	@Override
	public void setVisible(boolean isVisible) {
		if (isVisible() == isVisible) return;
		super.setVisible(isVisible);
		validateContentVisible();
	}
	
	public void setWidth(float value) {
        setSize(value, myHeight);
	}
	
	void validate() {
		if (stage != null) {
			Thread myThread = getThread();
			Thread thread = Thread.currentThread();
			// A wrong thread is only reported through an assertion, and validation still
			// continues.
			if (thread != myThread) AppLog.assertFail("RsBox.validate() bad thread=" + thread + ", myThread=" + myThread);
		}
		if (myIsValid) return;
		if (myIsDisposed) return;
		// The box is marked valid before doValidate, so an invalidate call made during layout
		// leaves it invalid and schedules it again.
		myIsValid = true;
        doValidate();
	}
	
	protected void validateContentVisible() {
		boolean isContentVisible = isVisible() && parent != null && stage != null;		

		DisplayContainer parent = this.parent;
		if (parent instanceof LayoutBox) {
			LayoutBox b = (LayoutBox)parent;
			isContentVisible = isContentVisible && b.isContentVisible();
		}
        // Children are updated before this box's play state is recomputed, and that recomputation
        // recurses into the children again.
        if (myIsContentVisible == isContentVisible) return;
        setContentVisible(isContentVisible);
        validateChildrenContentVisible();
        
        validateContentPlay();
	}
}
