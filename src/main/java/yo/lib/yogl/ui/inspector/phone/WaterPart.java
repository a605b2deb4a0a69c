/*
 * Shows the water swimming temperature as the translated "Water" followed by the formatted
 * temperature. The field is hidden when weather is not loaded or no water temperature is provided,
 * and it is created once on attach and recolored on each update and scheme change.
 */
package yo.lib.yogl.ui.inspector.phone;

import app.display.DisplayObject;
import app.core.display.text.TextField;
import app.locale.RsLocale;

import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.yodata.YoNumber;

public class WaterPart extends PhoneInspectorPart {
	private TextField myTxt;
	
	private void updateColor() {
		myTxt.setColor(myHost.getTextColor());
		myTxt.setAlpha(myHost.getTextAlpha());
	}
	
	@Override
	public void doAttach() {
		if (myTxt != null) return;
		myTxt = myHost.createSimpleTextField("[water]");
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
		MomentWeather w = myHost.getMomentModel().weather;
		YoNumber temperature = w.water.swimmingTemperature;
		// Text is written only when visible, so a hidden field keeps its last string. The
		// visibility flag is then applied after the text.
		boolean visible = w.have && temperature.isProvided();
		if (visible) {
			String waterTxt = RsLocale.translate("Water") + " " +
				WeatherUtil.formatTemperature(w, temperature, false, false);
			myTxt.setText(waterTxt);
		}
		myTxt.setVisible(visible);
		updateColor();
	}

}
