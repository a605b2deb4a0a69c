/*
 * Shows the formatted dew point of the current moment's weather as one text line, hidden while no
 * weather is present, with its colour taken from the host.
 */
package yo.lib.yogl.ui.inspector.classic;

import app.display.DisplayObject;
import app.core.display.text.TextView;

import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.MomentWeather;

public class DewPointLine extends TabletInspectorLine {
	private TextView myTxt;

	private void updateColor() {
		myTxt.setColor(myHost.getTextColor());
		myTxt.setAlpha(myHost.getTextAlpha());
	}

	@Override
	public void doAttach() {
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
		MomentWeather mw = myHost.getMomentModel().weather;
		boolean have = mw.have;
		// Visibility is set before the text, and while the view is hidden its previous text stays
		// in place.
		myTxt.setVisible(have);
		if (have) {
			String s = WeatherUtil.formatDewPoint(mw);
			myTxt.setText(s);
		}
		updateColor();
	}

}
