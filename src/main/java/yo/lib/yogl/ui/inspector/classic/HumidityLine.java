/*
 * Shows the formatted humidity of the current moment's weather as one text line, hidden while no
 * weather is present, with its colour taken from the host.
 */
package yo.lib.yogl.ui.inspector.classic;

import app.display.DisplayObject;
import app.core.display.text.TextView;

import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.MomentWeather;

public class HumidityLine extends TabletInspectorLine {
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
		// Text is replaced only when weather exists, and the view is then shown or hidden to
		// match.
		if (have) {
			String s = WeatherUtil.formatHumidity(mw);
			myTxt.setText(s);
		}
		myTxt.setVisible(have);
		updateColor();
	}

}
