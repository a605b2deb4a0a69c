/*
 * Hosts one content control and a swappable background skin. During layout it sizes itself to the
 * content and stretches the skin across that size plus horizontal padding. The setters for
 * content, skins and pressed state only record the change and call invalidate; the real work
 * happens in doLayout when the control is validated. Skin choice is lazy: the setters raise
 * myIsInvalidSkin, and updateSkin clears it when doLayout or getSkin runs. An optional
 * HudReadConflict is re-checked on its change signal and after each world transform update, which
 * toggles a flag on a HudConflictSkin default skin.
 */
package app.ui.control;

import app.display.DisplayObject;
import app.runtime.ui.control.HudReadConflict;
import app.locale.RsLocale;
import app.runtime.event.EventListener;
import app.ui.box.DisplayUtil;

public class ContentControl extends Control {
	
	private Control myContent;
	
	private HudReadConflict myHudReadConflict;
	
	public float paddingLeft = 0f;
	public float paddingRight = 0f;
	
	private EventListener onContentResize = new ContentResizeListener(this);

	protected DisplayObject mySkin;
	protected DisplayObject myFocusedSkin;
	
	protected DisplayObject myDownSkin;
	protected DisplayObject myDefaultSkin;

	protected boolean myIsPressed = false;
	
	public boolean myIsInvalidSkin = false;
	
	/**
	 * True only while doLayout runs. ContentResizeListener reads it and skips invalidating when
	 * the content's onResize fires from this control's own setWidth and setHeight calls.
	 */
	boolean myIsInLayout = false;
	

	ContentControl() {
		this(null);
	}

	final void reflectHudConflict() {

		if (myHudReadConflict == null) return;
		if (!(myDefaultSkin instanceof HudConflictSkin)) return;
			
		HudConflictSkin skinHudConflict = (HudConflictSkin) myDefaultSkin;
		
		// Skin is not controlled by the conflict.
		if (skinHudConflict.getConflict() == 0) return;
		
		boolean isConflict;
		// A value of -1 means no limit is active, so the conflict flag is cleared.
		if (myHudReadConflict.getValue() == -1) {
			isConflict = false;
			
		} else {
			
			// Bottom of the control in world coordinates.
			float yb = myWorldTransform[5] + getHeight();
			// Conflict is set when the bottom edge lies past the limit; for example, world y 400
			// plus height 60 gives 460, which exceeds a limit of 450.
			isConflict = yb > myHudReadConflict.getValue();
		}
		
		skinHudConflict.setConflict(isConflict);
	}

	@Override
	protected void doLayout() {
		
		myIsInLayout = true;

		float w = explicitWidth;
		
		float cw = Float.isNaN(explicitWidth) ? Float.NaN : explicitWidth;
		float ch = Float.isNaN(explicitHeight) ? Float.NaN : explicitHeight;

		if (myContent != null) {

			// Only explicitly set dimensions are pushed down; a NaN side is left for the content
			// to size itself.
			if (!Float.isNaN(cw)) {
				myContent.setWidth(cw);
			}
			
			if (!Float.isNaN(ch)) {
				myContent.setHeight(ch);
			}
			
			// The content is validated right away so the size read back below reflects the new
			// constraints. setSizeInternal is told not to invalidate, which would otherwise
			// schedule another pass.
			myContent.validate();
			
			float cacheActualWidth = myContent.getWidth();
			float cacheActualHeight = myContent.getHeight();
			w = cacheActualWidth;
			
			setSizeInternal(cacheActualWidth, cacheActualHeight, false);
		} else {
			doContentLayout();
		}

		if (myIsInvalidSkin) updateSkin();
		
		boolean isRtl = supportsRtl && RsLocale.ourRightToLeft;
		
		if (mySkin != null) {
			
			float skinX = 0;
			
			if (isRtl) {
				// In right-to-left the skin image is mirrored (scaleX -1), so the skin starts at the
				// right edge; the paddings are mirrored, paddingRight on the left.
				skinX = actualWidth + paddingLeft;
				
			} else {
				skinX = -paddingLeft;
			}
			
			mySkin.setX(skinX);
			// Skin width is actualWidth plus both paddings; with width 100, paddingLeft 10,
			// paddingRight 5 and no RTL, the skin is 115 wide and starts at x -10.
			DisplayUtil.setSize(mySkin, actualWidth + (paddingLeft + paddingRight), actualHeight);
		}
		
		myIsInLayout = false;
	}

	protected void doContentLayout() {
		
	}

	protected DisplayObject doPickSkin() {

		DisplayObject skin = myDefaultSkin;
		// Focused beats pressed, which beats the default skin; a missing variant falls back to the
		// next one.
		if (myIsPressed && myDownSkin != null) skin = myDownSkin;
		if (myIsFocused && myFocusedSkin != null) skin = myFocusedSkin;
		
		return skin;
	}

	public Control getContent() {
		return myContent;
	}
	
	public DisplayObject getDefaultSkin() {
		
		return myDefaultSkin;
	}
	
	public DisplayObject getSkin() {
			
		if (myIsInvalidSkin) updateSkin();
		return mySkin;
	}

	@Override
	public void invalidate() {
		// The content is invalidated as well, so it is revalidated against this control's explicit
		// size on the next pass.
		super.invalidate();
		
		Control content = getContent();
		
		if (content != null) {
			content.invalidate();
		}
	}
	
	@Override
	public void invalidateAll() {
		super.invalidateAll();
		invalidateSkin();
	}

	public void invalidateSkin() {
		myIsInvalidSkin = true;
		invalidate();
	}

	public boolean isPressed() {
		
		return myIsPressed;
	}

	public void setContent(Control control) {
		
		Control oldValue = myContent;
		// Setting the same control again does nothing. Otherwise the old content is unsubscribed
		// before removal, so its resizes no longer invalidate this control.
		if (oldValue == control) return;
		
		if (oldValue != null) {
			oldValue.onResize.removeListener(onContentResize);
			removeChild(myContent);
		}

		myContent = control;
		
		if (myContent != null) {
			
			addChild(myContent);
			myContent.onResize.add(onContentResize);
		}

		invalidate();
	}

	public void setDefaultSkin(DisplayObject value) {
		if (myDefaultSkin == value) return;
		myDefaultSkin = value;
		
		myIsInvalidSkin = true;
		invalidate();
	}

	public void setDownSkin(DisplayObject value) {
		myDownSkin = value;
		myIsInvalidSkin = true;
		invalidate();
	}

	public void setFocusedSkin(DisplayObject value) {
		myFocusedSkin = value;
		myIsInvalidSkin = true;
		invalidate();
	}

	public void setHudReadConflict(HudReadConflict value) {
		HudReadConflict oldValue = myHudReadConflict;
		if (oldValue == value) return;
		
		if (oldValue != null) {
			oldValue.changed.removeListener(onConflictChange);
		}
		
		myHudReadConflict = value; 
		
		if (value != null) {
			
			value.changed.add(onConflictChange);
			
			// Reflect the current state right away.
			reflectHudConflict();
		}
	}
	
	private EventListener onConflictChange = new HudConflictListener(this);
	
	public void setPressed(boolean value) {
		
		if (myIsPressed == value) return;
		
		myIsPressed = value;
		
		DisplayObject skin = mySkin;
		// The current skin gets the new state at once; invalidateSkin then lets updateSkin switch
		// to the down skin on the next layout.
		if (skin instanceof PressableSkin) {
			((PressableSkin)skin).setPressed(value);
		}
		
		invalidateSkin();
	}


	protected void updateSkin() {
		
		myIsInvalidSkin = false;
		
		DisplayObject skin = doPickSkin();

		if (mySkin == skin) return;
		if (mySkin != null) removeChild(mySkin);

		mySkin = skin;
		
		if (skin instanceof PressableSkin) {
			((PressableSkin)skin).setPressed(myIsPressed);
		}

		if (mySkin != null) {
			addChildAt(mySkin, 0);
		}
	}
	
	public ContentControl(Control content) {
		
		if (content != null) setContent(content);
	}

	@Override
	protected void updateWorldTransform() {
		super.updateWorldTransform();

		// After updating world transform, reflect conflict height calculation.
		reflectHudConflict();
	}
	
}
