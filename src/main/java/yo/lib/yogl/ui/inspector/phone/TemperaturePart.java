/*
 * Shows the current temperature from the moment weather in the host's temperature font style. The
 * field is created once on first attach, and update and scheme changes reapply the host's text
 * color and alpha.
 */
package yo.lib.yogl.ui.inspector.phone;

import app.display.DisplayObject;
import app.core.display.text.TextField;

import yo.lib.model.weather.WeatherUtil;

public class TemperaturePart extends PhoneInspectorPart {
	public TextField myTxt;
	
	private void updateColor() {
		myTxt.setColor(myHost.getTextColor());
		myTxt.setAlpha(myHost.getTextAlpha());
	}
	
	@Override
	public void doAttach() {
		if (myTxt != null) return;
		myTxt = new TextField(myHost.temperatureFontStyle);
	}
	
	@Override
	public void doDetach() 
	{
	}
	
	@Override
	public DisplayObject getView()
	{
		return myTxt;
	}
	
	@Override
	public void onSchemeChange()
	{
		updateColor();
	}

	@Override
	public void update() {
		// Formatting is delegated to WeatherUtil and is passed the whole weather object.
		String t = WeatherUtil.formatTemperature(myHost.getMomentModel().weather, false);
		myTxt.setText(t);
		updateColor();
	}

}
