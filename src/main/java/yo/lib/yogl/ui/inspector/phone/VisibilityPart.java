/*
 * Shows visibility from the moment weather, formatted by WeatherUtil, in a simple text field
 * created once on first attach. Update rewrites the text and reapplies the host's text color and
 * alpha, and scheme changes reapply the same color and alpha.
 */
package yo.lib.yogl.ui.inspector.phone;

import app.display.DisplayObject;
import app.core.display.text.TextField;

import yo.lib.model.weather.WeatherUtil;

public class VisibilityPart extends PhoneInspectorPart {
	private TextField myTxt;
	
	private void updateColor() {
		myTxt.setColor(myHost.getTextColor());
		myTxt.setAlpha(myHost.getTextAlpha());
	}
	
	@Override
	public void doAttach() {
		if (myTxt != null) return;
		myTxt = myHost.createSimpleTextField("[visibility]");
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
		String t = WeatherUtil.formatVisibility(myHost.getMomentModel().weather);
		myTxt.setText(t);
		updateColor();
	}

}
