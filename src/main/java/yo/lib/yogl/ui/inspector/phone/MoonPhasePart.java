/*
 * Shows moon illumination as a percentage above an arrow whose angle tells whether the moon is
 * growing or shrinking, in a vertical stack named "moonPhase". doAttach builds the stack once.
 * update reads both values from the host's moment model, redoes the layout and recolors the
 * container. onSchemeChange only recolors.
 */
package yo.lib.yogl.ui.inspector.phone;

import app.display.DisplayObject;
import app.display.TexturedQuad;
import app.core.display.text.TextField;
import app.locale.RsLocale;
import app.ui.control.LayoutControl;
import app.ui.slider.layout.VerticalLayout;
import app2.ThreadSession;

import yo.lib.yogl.ui.ArrowControl;

public class MoonPhasePart extends PhoneInspectorPart {
	private LayoutControl myContainer;
	private TextField myTxt;
	private ArrowControl myArrow;
	/**
	 * These arrow angles are in degrees and are converted to radians in update: -155 gives about
	 * -2.705 and -25 about -0.436.
	 */
	public static float ANGLE_GROWING = -155;
	public static float ANGLE_SHRINKING = -25;

	private void updateColor() {
		// Color and alpha are set on the container as a whole rather than on the text and arrow
		// one by one.
		myContainer.setColor(myHost.getTextColor());
		myContainer.setAlpha(myHost.getTextAlpha());
	}

	@Override
	public void doAttach() {
		if (myContainer != null) return;
		VerticalLayout layout = new VerticalLayout();
		layout.setAlignment(2);
		myContainer = new LayoutControl(layout);
		((DisplayObject) myContainer).name = "moonPhase";

		myTxt = myHost.createSimpleTextField("[moonPhase]");
		myContainer.addChild(myTxt);
		
		TexturedQuad tq = ThreadSession.current().worker.getTexture("arrow1");
		tq.filtering = 1;
		myArrow = new ArrowControl(tq);
		myContainer.addChild(myArrow);
	}

	@Override
	public void doDetach() {

	}

	@Override
	public DisplayObject getView() {
		return myContainer;
	}

	@Override
	public void onSchemeChange() {
		updateColor();
	}

	@Override
	public void update() {
		String moonPhaseName = RsLocale.translate("Moon Phase");
		// Illumination is a fraction scaled to a whole percent; 0.734 becomes 73.4 and rounds to
		// "73%".
		String moonPhaseText = Math.round(myHost.getMomentModel().astro.sunMoonState.illumination*100.0) + "%";
		myTxt.setText(moonPhaseName + " " + moonPhaseText);
		myArrow.setDirection((float) ((myHost.getMomentModel().day.isMoonGrowing() ? ANGLE_GROWING : ANGLE_SHRINKING) * Math.PI/180));
		// The text width can change, so the layout is redone after the text and arrow are set.
		myContainer.invalidate();
		updateColor();
	}
}
