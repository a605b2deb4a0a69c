/*
 * Fills a WindView from the moment weather. The view shows nothing on a wind error or missing
 * weather, and otherwise shows "Calm", "Variable", or speed with units, direction text and an
 * arrow. After choosing a state, update recolors every child and invalidates the view so WindView
 * can recompute positions from the new visibility and widths.
 */
package yo.lib.yogl.ui.inspector.phone;

import app.display.DisplayObject;
import app.locale.RsLocale;
import app.units.UnitManager;
import app.units.UnitNames;

import java.util.Objects;

import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.weather.model.part.Wind;
import yo.lib.model.weather.model.part.WindDirection;

public class WindPart extends PhoneInspectorPart {
	public WindView myView;
		
	private void updateColor() {
		int color = myHost.getTextColor();
		float alpha = myHost.getTextAlpha();
		// The arrow image is always tinted white and only takes the host alpha, while the three
		// text fields take both the host color and alpha.
		myView.arrow.getImage().setColor(0xffffff);
		myView.arrow.getImage().setAlpha(alpha);
		myView.speedTxt.setColor(color);
		myView.speedTxt.setAlpha(alpha);
		myView.stateTxt.setColor(color);
		myView.stateTxt.setAlpha(alpha);
		myView.unitsTxt.setColor(color);
		myView.unitsTxt.setAlpha(alpha);
	}
	
	@Override
	public void doAttach() {
		if (myView != null) return;
		myView = new WindView(myHost);
	}
	
	@Override
	public void doDetach() 
	{
	}
	
	@Override
	public DisplayObject getView()
	{
		return myView;
	}
	
	@Override
	public void onSchemeChange()
	{
		updateColor();
	}

	@Override
	public void update() {
		MomentWeather weather = myHost.getMomentModel().weather;
		Wind wind = weather.wind;
		float speed = wind.speed.getValue();

		// Starts true, each branch that hides the arrow clears it, and it is applied once after
		// the branches.
		boolean arrowVisible = true;
		if (wind.error == null && weather.have)
		{
			myView.stateTxt.setVisible(true);
		    if (wind.speed.calm)
		    {
				myView.speedTxt.setVisible(false);
				myView.unitsTxt.setVisible(false);
				arrowVisible = false;
				myView.stateTxt.setText(RsLocale.translate("Calm"));
		    }
		    else
		    {
				// Speed is formatted by absolute value, so the sign of the stored speed never
				// shows.
				String speedTxt = UnitManager.getInstance().formatValue("wind_speed", Math.abs(speed), false);
				float gust = wind.gustsSpeed.getValue();
				// A gust is added only when it is a number, differs from the speed by more than
				// 0.01, and formats to a different string. If speed and gust format as 5 and 8 the
				// text becomes "5-8", while a gust of 5.004 against 5 adds nothing.
				if (!Float.isNaN(gust) && Math.abs(Math.abs(speed) - Math.abs(gust)) > 0.01) {
					String gustTxt = UnitManager.getInstance().formatValue("wind_speed",  Math.abs(gust), false);
					if (!Objects.equals(speedTxt, gustTxt)) speedTxt = speedTxt + "-" + gustTxt; 
				}
				String speedUnits = UnitManager.getInstance().getCurrentSystem().getUnit("wind_speed");
				WindDirection d = wind.direction;
				if (d.variable)
				{
					myView.speedTxt.setVisible(false);
					myView.unitsTxt.setVisible(false);
					arrowVisible = false;
					myView.stateTxt.setText(RsLocale.translate("Variable"));
				}
				else
				{
					float dir = d.getValue();
					// Direction is given in degrees but the arrow takes radians, so 90 becomes
					// about 1.571.
					myView.arrow.setDirection((float)(dir*Math.PI/180));
					myView.unitsTxt.setText(UnitNames.getUnitLabel(speedUnits));
					myView.unitsTxt.setVisible(true);
					String s = WeatherUtil.formatWindDirection(dir, true, false);
					myView.stateTxt.setText(s);
					myView.speedTxt.setText(speedTxt);
					myView.speedTxt.setVisible(true);
				}
		    }
		}
		else
		{
			myView.speedTxt.setVisible(false);
			myView.stateTxt.setVisible(false);
			myView.unitsTxt.setVisible(false);
			arrowVisible = false;
		}

		myView.arrow.setVisible(arrowVisible);
		updateColor();
		myView.invalidate();
	}

}
