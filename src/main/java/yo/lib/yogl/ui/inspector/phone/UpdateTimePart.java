/*
 * Shows the weather's update time as formatted by WeatherUtil, in a simple text field created once
 * on first attach. A one-second timer is held and stopped both on detach and before each update
 * rewrites the text and reapplies the host's color and alpha.
 */
package yo.lib.yogl.ui.inspector.phone;

import app.display.DisplayObject;
import app.core.display.text.TextField;

import rs.lib.util.Timer;

import yo.lib.model.weather.WeatherUtil;

public class UpdateTimePart extends PhoneInspectorPart {
	private TextField myTxt;
	private Timer myUpdateTimer = new Timer(1000);
	
	private void updateColor() {
		myTxt.setColor(myHost.getTextColor());
		myTxt.setAlpha(myHost.getTextAlpha());
	}
	
	@Override
	public void doAttach() {
		if (myTxt != null) return;
		myTxt = myHost.createSimpleTextField("[updateTime]");
	}
	
	@Override
	public void doDetach() 
	{
		myUpdateTimer.stop();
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
		myUpdateTimer.stop();
		String t = WeatherUtil.formatUpdateTime(myHost.getMomentModel().weather);
		myTxt.setText(t);
		updateColor();
	}

}
