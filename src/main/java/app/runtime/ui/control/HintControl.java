/*
 * Shows one text label on a content control, padded and tinted from UI manager properties. setText
 * and the property setters only store values and call invalidateAll. doContentLayout creates the
 * label through getTextField if needed, reapplies colour and alpha, and sizes the control around
 * the label. The body format and the properties come from the stage's key handler, so layout needs
 * the control on a stage.
 */
package app.runtime.ui.control;

import java.util.ArrayList;

import app.core.display.text.TextFormat;
import app.ui.control.ContentControl;
import app.ui.control.UiManager;
import lib.display.widget.TextLabel;

/**
 * A hint bubble of a guide: a text in the body format on the control's skin. Its text colour and
 * alpha follow the scheme properties named for them.
 */
public class HintControl extends ContentControl {

	public TextFormat textStyle;

	private TextLabel myTxt;
	/**
	 * Empty by default, so a label made before any setText shows nothing; text set earlier is
	 * copied into the label when it is made.
	 */
	private String myText = "";
	private boolean myIsEnabled = true;
	private String myColorProperty;
	private String myAlphaProperty;
	protected final ArrayList<String> myProperties = new ArrayList<String>();

	public HintControl() {
		super(null);
	}

	/**
	 * The text field, made in textStyle (or the theme's body format) on first use.
	 */
	public TextLabel getTextField() {
		if (myTxt == null) {
			TextFormat format = textStyle != null ? textStyle : stage.getKeyHandler().rootControl.getBodyLayout();
			myTxt = new TextLabel(format);
			myTxt.setText(myText);
			addChild(myTxt);
		}
		return myTxt;
	}

	public void setText(String text) {
		myText = text == null ? "" : text;
		if (myTxt != null) {
			myTxt.setText(myText);
		}
		invalidateAll();
	}

	public void setEnabled(boolean value) {
		myIsEnabled = value;
		setInteractive(value);
	}

	public boolean isEnabled() {
		return myIsEnabled;
	}

	public void addProperty(String name) {
		myProperties.add(name);
	}

	public void setColorProperty(String name) {
		myColorProperty = name;
		invalidateAll();
	}

	public void setAlphaProperty(String name) {
		myAlphaProperty = name;
		invalidateAll();
	}

	@Override
	protected void doContentLayout() {
		TextLabel txt = getTextField();
		UiManager ui = stage.getKeyHandler();
		// -1 marks a colour the manager lacks; the label then keeps its current colour.
		if (myColorProperty != null && ui.getIntProperty(myColorProperty) != -1) {
			txt.setColor(ui.getIntProperty(myColorProperty));
		}
		if (myAlphaProperty != null && !Float.isNaN(ui.getFloatProperty(myAlphaProperty))) {
			txt.setAlpha(ui.getFloatProperty(myAlphaProperty));
		}
		// paddingLeft pads all four sides: a 100x20 label with padding 5 sits at (5, 5) in a
		// 110x30 control.
		float pad = paddingLeft;
		txt.setX(pad);
		txt.setY(pad);
		setSizeInternal(txt.getWidth() + 2 * pad, txt.getHeight() + 2 * pad, false);
	}

}
