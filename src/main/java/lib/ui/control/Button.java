/*
 * Implements a pressable button on ContentControl. Touch input goes through onTouch and key input
 * through doKeyAction, and both end in the onAction signal; the layout setters only record state
 * and call invalidateAll. Layout happens in doContentLayout, which first applies the scheme colour
 * and alpha, then sizes the control from icon, label, gap and padding and places the children. The
 * label is created on first use, so fontStyle must be set before the first setText or getLabel to
 * take effect. The enabled state gates both input paths and dims the whole button.
 */
package lib.ui.control;

import java.util.ArrayList;

import app.core.display.text.TextFormat;
import app.core.display.text.TextIcon;
import app.display.DisplayObject;
import app.display.TexturedQuad;
import app.display.TouchInputEvent;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.ui.box.DisplayUtil;
import app.ui.control.ContentControl;
import app.ui.control.UiManager;
import lib.display.widget.TextLabel;

/**
 * A pressable control with an optional icon and a text label, laid out in a row inside its
 * padding; it is pressed while touched and dispatches onAction when a touch is released over it
 * (or on the centre key while focused). Its size is the content plus padding, at least its minimum
 * size. Colour and alpha of its skin and label follow the scheme properties named for them.
 */
public class Button extends ContentControl {

	public static final String ALIGN_LEFT = "left";
	public static final String ALIGN_CENTER = "center";
	public static final String ICON_LEFT = "left";
	public static final String ICON_TOP = "top";
	public static final String DEFAULT_STYLE = "default";

	public Signal onAction = new Signal();
	public TextFormat fontStyle;
	public boolean transparent = false;
	public boolean emphasized = false;

	private TextLabel myLabel;
	private DisplayObject myIcon;
	private String myText;
	private String myAlign = ALIGN_CENTER;
	private String myIconAlign = ICON_LEFT;
	private String myStyle = DEFAULT_STYLE;
	private String myColorMode;
	private String myFillMode;
	private String myColorProperty;
	private String myAlphaProperty;
	private float myCornerRadius;
	private float myGap = 0;
	private float myPaddingTop;
	private float myPaddingBottom;
	private boolean myIsEnabled = true;
	private final ArrayList<String> myTransitionProperties = new ArrayList<String>();
	private final ArrayList<String> myLabelTransitionProperties = new ArrayList<String>();

	/**
	 * While disabled, every touch is ignored and left unconsumed so other handlers can take it;
	 * while enabled, every touch is consumed.
	 */
	private final EventListener onTouch = new EventListener() {
		@Override
		public void onEvent(Event e) {
			TouchInputEvent t = (TouchInputEvent) e;
			if (!myIsEnabled) {
				return;
			}
			t.consumed = true;
			if (t.isDown()) {
				setPressed(true);
			} else if (t.isUp()) {
				// Captured before the flag is cleared, because setPressed(false) resets it. The
				// action fires only for a press that was not ended by a drag and that is released
				// over the button.
				boolean wasPressed = myIsPressed;
				setPressed(false);
				if (wasPressed && isHit()) {
					onAction.dispatch(new Event("action"));
				}
			}
		}
	};

	public Button() {
		super(null);
	}

	@Override
	protected void doInit() {
		super.doInit();
		setInteractive(true);
		// Added here and removed in doDispose, so the listener is attached exactly while the
		// button is initialised.
		onMotion.add(onTouch);
	}

	/**
	 * A drag that started over the button lets it go, so its release is no tap.
	 */
	@Override
	public void dragged() {
		super.dragged();
		setPressed(false);
	}

	@Override
	protected void doDispose() {
		onMotion.removeListener(onTouch);
		super.doDispose();
	}

	/**
	 * The label, made with the button's font (or the theme's body font) on first use.
	 */
	public TextLabel getLabel() {
		if (myLabel == null) {
			TextFormat format = fontStyle;
			if (format == null) {
				// The body font is read through the stage UI, so before the button is on a stage
				// it comes from the current thread's stage.
				format = stageUi().rootControl.getBodyLayout();
			}
			myLabel = new TextLabel(format);
			addChild(myLabel);
		}
		return myLabel;
	}

	public TextLabel getTextLabel() {
		return getLabel();
	}

	public void setText(String text) {
		// Kept apart from the label so that getText returns exactly what was set here.
		myText = text;
		getLabel().setText(text);
		invalidateAll();
	}

	public String getText() {
		return myText;
	}

	public void setIcon(DisplayObject icon) {
		if (myIcon == icon) {
			return;
		}
		// The old icon is removed only if it is still this button's child, so an icon that was
		// moved elsewhere stays where it is.
		if (myIcon != null && myIcon.parent == this) {
			removeChild(myIcon);
		}
		myIcon = icon;
		if (icon != null) {
			addChild(icon);
		}
		invalidateAll();
	}

	public void setImage(TexturedQuad image) {
		setIcon(image);
	}

	public void setTextIcon(TextIcon icon) {
		setIcon(icon);
	}

	public DisplayObject getIcon() {
		return myIcon;
	}

	public void setAlign(String align) {
		myAlign = align;
		invalidateAll();
	}

	public void setIconAlign(String align) {
		myIconAlign = align;
		invalidateAll();
	}

	public void setStyle(String style) {
		// Style, corner radius, colour mode and fill mode are only stored; unlike the layout
		// setters, they do not invalidate.
		myStyle = style;
	}

	public String getStyle() {
		return myStyle;
	}

	public void setGap(float value) {
		myGap = value;
		invalidateAll();
	}

	public void setSpacing(float value) {
		setGap(value);
	}

	public void setPadding(float value) {
		paddingLeft = value;
		paddingRight = value;
		myPaddingTop = value;
		myPaddingBottom = value;
		invalidateAll();
	}

	public void setPaddingLeft(float value) {
		paddingLeft = value;
		invalidateAll();
	}

	public void setPaddingRight(float value) {
		paddingRight = value;
		invalidateAll();
	}

	public void setPaddingStart(float value) {
		setPaddingLeft(value);
	}

	public void setPaddingEnd(float value) {
		setPaddingRight(value);
	}

	public void setPaddingX(float value) {
		paddingLeft = value;
		paddingRight = value;
		invalidateAll();
	}

	public void setPaddingY(float value) {
		myPaddingTop = value;
		myPaddingBottom = value;
		invalidateAll();
	}

	public void setPaddingTop(float value) {
		myPaddingTop = value;
		invalidateAll();
	}

	public void setPaddingBottom(float value) {
		myPaddingBottom = value;
		invalidateAll();
	}

	public void setCornerRadius(float value) {
		myCornerRadius = value;
	}

	public void setColorMode(String mode) {
		myColorMode = mode;
	}

	public void setFillMode(String mode) {
		myFillMode = mode;
	}

	public void setColorProperty(String name) {
		myColorProperty = name;
		invalidateAll();
	}

	public void setAlphaProperty(String name) {
		myAlphaProperty = name;
		invalidateAll();
	}

	public void addTransitionProperty(String name) {
		myTransitionProperties.add(name);
	}

	public void setTransitionProperty(String name) {
		// Replaces every transition property with this one, unlike addTransitionProperty.
		myTransitionProperties.clear();
		myTransitionProperties.add(name);
	}

	public void addLabelTransitionProperty(String name) {
		myLabelTransitionProperties.add(name);
	}

	public void setEnabled(boolean value) {
		if (myIsEnabled == value) {
			return;
		}
		myIsEnabled = value;
		// Clears a press in progress, so a touch that began before disabling cannot fire onAction
		// on release.
		if (!value) {
			setPressed(false);
		}
		// Dims the whole control, children included, to half alpha; re-enabling sets full alpha
		// and overwrites any alpha set elsewhere.
		setAlpha(value ? 1 : 0.5f);
	}

	public boolean isEnabled() {
		return myIsEnabled;
	}

	/**
	 * The UI of the button's stage, or of the current thread's stage before the button is added.
	 */
	private UiManager stageUi() {
		return (stage != null ? stage : app.display.Stage.current()).getKeyHandler();
	}

	@Override
	protected void doKeyAction(app.display.KeyInputEvent event) {
		// A disabled button leaves the key event unhandled so it can go elsewhere.
		if (!myIsEnabled) {
			return;
		}
		onAction.dispatch(new Event("action"));
		event.handled = true;
	}

	/**
	 * Lays the icon and the label out in a row (or the icon above the label) inside the padding.
	 */
	@Override
	protected void doContentLayout() {
		// Colour and alpha are refreshed on every layout pass, so a scheme change shows once the
		// button is invalidated.
		applyScheme();
		float iconW = myIcon == null ? 0 : DisplayUtil.getWidthOf(myIcon);
		float iconH = myIcon == null ? 0 : DisplayUtil.getHeightOf(myIcon);
		// A label that exists but holds empty text takes no space and gets no gap.
		boolean hasLabel = myLabel != null && myLabel.getText().length() != 0;
		float labelW = hasLabel ? myLabel.getWidth() : 0;
		float labelH = hasLabel ? myLabel.getHeight() : 0;
		float gap = myIcon != null && hasLabel ? myGap : 0;
		boolean top = ICON_TOP.equals(myIconAlign);
		// With an icon of 24 by 24, a label of 60 by 20 and a gap of 8, a row gives content 92 by
		// 24; with the icon on top, content is 60 by 52.
		float contentW = top ? Math.max(iconW, labelW) : iconW + gap + labelW;
		float contentH = top ? iconH + gap + labelH : Math.max(iconH, labelH);
		// With padding 12 left and right and 8 top and bottom, the row example sizes to 116 by 40.
		float w = paddingLeft + contentW + paddingRight;
		float h = myPaddingTop + contentH + myPaddingBottom;
		setSizeInternal(w, h, false);
		// Uses actualWidth and actualHeight after sizing. At 116 by 40 the row example gives x0 12
		// and y0 8, which puts the icon at (12, 8) and the label at (44, 10); any align other than
		// "left" centres the content.
		float x0 = ALIGN_LEFT.equals(myAlign) ? paddingLeft : (actualWidth - contentW) / 2;
		float y0 = (actualHeight - contentH) / 2;
		if (myIcon != null) {
			myIcon.setX(top ? x0 + (contentW - iconW) / 2 : x0);
			myIcon.setY(top ? y0 : y0 + (contentH - iconH) / 2);
		}
		if (hasLabel) {
			myLabel.setX(top ? x0 + (contentW - labelW) / 2 : x0 + iconW + gap);
			myLabel.setY(top ? y0 + iconH + gap : y0 + (contentH - labelH) / 2);
		}
	}

	/**
	 * Colour and alpha from the scheme properties, when the button names them.
	 */
	private void applyScheme() {
		// Skipped before the button is on a stage, so scheme values first apply at the first
		// layout on stage.
		if (stage == null) {
			return;
		}
		UiManager ui = stageUi();
		if (myColorProperty != null) {
			int color = ui.getIntProperty(myColorProperty);
			// A colour of -1 is treated as unset and leaves the colours of the label and icon
			// unchanged.
			if (color != -1) {
				if (myLabel != null) {
					myLabel.setColor(color);
				}
				if (myIcon != null) {
					myIcon.setColor(color);
				}
			}
		}
		if (myAlphaProperty != null) {
			float alpha = ui.getFloatProperty(myAlphaProperty);
			// A NaN alpha is treated as unset; only the skin takes the alpha, not the label or the
			// icon.
			if (!Float.isNaN(alpha) && mySkin != null) {
				mySkin.setAlpha(alpha);
			}
		}
	}

}
