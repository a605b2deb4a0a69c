/*
 * Shows the formatted sky description of the current moment's weather as one text line, hidden
 * while no weather is present.
 */
package yo.lib.yogl.ui.inspector.classic;

import app.display.DisplayObject;
import app.core.display.text.TextView;

import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.weather.model.part.SkyDescription;

public class DescriptionLine extends TabletInspectorLine {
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
		SkyDescription desc = mw.sky.description;
		boolean haveWeather = mw.have;
		
		// Without weather, the old text stays but the view is hidden, and
		// ClassicInspector.doLayout gives hidden lines no row.
		if (haveWeather) {
			String descStr = WeatherUtil.formatDescription(mw);
			myTxt.setText(descStr);
		}
		
		myTxt.setVisible(haveWeather);
		updateColor();
	}

}
