/*
 * Shows the formatted name of the forecast provider for the current location as the label of a
 * pressable, tightly padded button. The button's font comes from the host on attach.
 */
package yo.lib.yogl.ui.inspector.classic;

import app.display.DisplayObject;
import app.display.Stage;
import app.core.ui.control.ControlButton;

import yo.lib.model.location.Location;
import yo.lib.model.weather.WeatherUtil;

public class ForecastProviderLine extends TabletInspectorLine {
	private ControlButton myButton;

	public ForecastProviderLine() {
		// The scale is read from Stage.current() at construction, so a stage must be current when
		// ClassicInspector creates this line by reflection.
		float scale = Stage.current().getKeyHandler().scale;
		myButton = new ControlButton();
		myButton.name = "yo-transparent-button";
		myButton.init();
		myButton.pressable = true;
		myButton.setStyle(ControlButton.defaultStyle);
		myButton.setTransitionProperty("alpha");
		myButton.addTransitionProperty("color");
		myButton.setPaddingLeft(scale);
		myButton.setPaddingRight(scale);
		myButton.setPaddingTop(scale);
		myButton.setPaddingBottom(scale);
		myButton.setMinHeight(0);
		myButton.setMinWidth(0);
		// Padding is one scaled unit and minimum sizes are zero, while minTouchHeight is 50 scaled
		// units, e.g. 100 at scale 2.
		myButton.minTouchHeight = 50 * scale;
	}

	@Override
	public void doAttach() {
		// The host, and so its small font style, is only known once the line is attached.
		myButton.fontStyle = myHost.smallFontStyle;
	}

	@Override
	public void doDetach() {

	}

	@Override
	public DisplayObject getView() {
		return myButton;
	}

	@Override
	public void update() {
		Location location = myHost.getMomentModel().location;
		String locationId = location.getResolvedId();
		// The provider is resolved for the location's resolved id under the "forecast" kind, then
		// formatted for display.
		String forecastProviderId =  location.getManager().resolveProviderId(locationId, "forecast");
		String text = WeatherUtil.formatForecastProvider(forecastProviderId);
		myButton.getLabel().setText(text);
		// Validated after the label changes so the button's size matches the new text before
		// layout reads it.
		myButton.validate();
	}

}
