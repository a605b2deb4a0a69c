/*
 * Shows the formatted day length of the host's moment model as one text line, taking its colour
 * and alpha from the host on each update and scheme change.
 */
package yo.lib.yogl.ui.inspector.classic;

import app.display.DisplayObject;
import app.core.display.text.TextView;

import yo.lib.model.location.moment.MomentModelUtil;

public class DayLengthLine extends TabletInspectorLine {
	private TextView myTxt;

	private void updateColor() {
		myTxt.setColor(myHost.getTextColor());
		myTxt.setAlpha(myHost.getTextAlpha());
	}

	@Override
	public void doAttach() {
		// The view is built on the first attach only, and later attaches keep it and its text.
		if (myTxt != null) return;

		myTxt = new TextView(myHost.fontStyle);
		myTxt.align = 0;
	}

	@Override
	public void doDetach() {

	}

	@Override
	public DisplayObject getView() {
		return myTxt;
	}

	@Override
	public void onSchemeChange() {
		updateColor();
	}

	@Override
	public void update() {
		String s = MomentModelUtil.formatDayLength(myHost.getMomentModel());
		myTxt.setText(s);
		updateColor();
	}

}
