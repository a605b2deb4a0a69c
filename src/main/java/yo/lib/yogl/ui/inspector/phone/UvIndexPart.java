/*
 * Shows "UV index" followed by the value when the moment weather is loaded and carries a UV
 * reading, and hides the field otherwise. The field is created once on attach and recolored on
 * each update and scheme change.
 */
package yo.lib.yogl.ui.inspector.phone;

import app.display.DisplayObject;
import app.core.display.text.TextField;
import app.locale.RsLocale;

import yo.lib.model.weather.model.MomentWeather;

public class UvIndexPart extends PhoneInspectorPart {
	private TextField myTxt;
	
	private void updateColor() {
		myTxt.setColor(myHost.getTextColor());
		myTxt.setAlpha(myHost.getTextAlpha());
	}
	
	@Override
	public void doAttach() {
		if (myTxt != null) return;
		myTxt = myHost.createSimpleTextField("[uvIndex]");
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
		// Both loaded weather and a provided index are required. When the field is hidden its
		// previous text stays in place, and an index of 7 gives the translated label followed by "
		// 7".
		boolean visible = w.have && w.ultraVioletIndex.isProvided();
		myTxt.setVisible(visible);
		if (visible) {
			int i = w.ultraVioletIndex.value;
			String t = RsLocale.translate("UV index") + " " + i;
			myTxt.setText(t);
		}
		updateColor();
	}

}
