/*
 * Builds and refreshes a tablet inspector row for wind. The row is a vertical stack of a speed
 * text, a direction arrow and a direction text; doAttach lays it out once and update fills it from
 * the host's moment weather. update picks one of these displays: hidden, error text, calm, speed
 * with a fixed direction, or speed with a variable direction. It then recolors from the host,
 * which onSchemeChange also does alone. update needs doAttach to have run first, since it uses the
 * controls doAttach creates.
 */
package yo.lib.yogl.ui.inspector.classic;

import app.display.DisplayObject;
import app.display.Stage;
import app.display.TexturedQuad;
import app.core.display.text.TextField;
import app.locale.RsLocale;
import app.ui.control.LayoutControl;
import app.ui.slider.layout.VerticalLayout;
import app.units.UnitManager;
import app.units.UnitNames;
import app2.ThreadSession;

import java.util.Locale;

import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.weather.model.part.Wind;
import yo.lib.yogl.ui.ArrowControl;
import yo.lib.yogl.ui.weather.WeatherUi;

public class WindLine extends TabletInspectorLine {
	private LayoutControl myContainer;
	private TextField myTxt;
	private TextField myStateTxt;
	private ArrowControl myArrow;

	/**
	 * The arrow image is tinted white and takes only the host's alpha, while both text fields take
	 * the host's text color and alpha.
	 */
	private void updateColor() {
		int color = myHost.getTextColor();
		float alpha = myHost.getTextAlpha();
		myArrow.getImage().setColor(0xffffff);
		myArrow.getImage().setAlpha(alpha);
		myTxt.setColor(color);
		myTxt.setAlpha(alpha);
		myStateTxt.setColor(color);
		myStateTxt.setAlpha(alpha);
	}

	@Override
	public void doAttach() {
		// This guard makes repeated attaches reuse the controls built the first time.
		if (myContainer != null) return;
		float scale = Stage.current().getKeyHandler().scale;
		VerticalLayout layout = new VerticalLayout();
		// Spacing grows with the key handler scale; a scale of 2 gives 15 units between items.
		layout.setItemSpacing(scale*7.5f);
		layout.setAlignment(2);
		myContainer = new LayoutControl(layout);

		myTxt = new TextField(myHost.fontStyle);
		myTxt.align = 0;
		myContainer.addChild(myTxt);
		
		TexturedQuad tq = ThreadSession.current().worker.getTexture("arrow1");
		tq.filtering = 1;
		myArrow = new ArrowControl(tq);
		// The arrow starts at 30 degrees, about 0.524 radians, until update sets a measured
		// direction.
		myArrow.setDirection((float) (30 * Math.PI / 180));
		myContainer.addChild(myArrow);
		myStateTxt = new TextField(myHost.fontStyle);
		myStateTxt.align = 0;
		myContainer.addChild(myStateTxt);
	}

	@Override
	public void doDetach() {

	}

	@Override
	public DisplayObject getView() {
		return myContainer;
	}

	@Override
	public void onSchemeChange() {
		updateColor();
	}

	@Override
	public void update() {
		WeatherUi ui = ThreadSession.current().weatherUi;
		String name = RsLocale.translate("Wind");
		MomentWeather momentWeather = myHost.getMomentModel().weather;
		Wind wind = momentWeather.wind;
		float wsp = wind.speed.getValue();
		String windText = "";
		// Without weather data the whole row is hidden and update returns early.
		boolean isVisible = momentWeather.have;
		String errorText = null;
		boolean isArrow = isVisible;
		if (isVisible) {
			errorText = wind.error;
			// An error replaces the reading. The UI may skip it, which hides the row, and the
			// arrow is never shown with an error.
			if (errorText != null) {
				isVisible = !ui.skip(errorText);
				if (isVisible) windText = ui.formatErrorText(name, errorText);
				isArrow = false;
			}
		}

		myContainer.setVisible(isVisible);
		if (!isVisible) return;

		// The state text starts hidden on each update and is shown again only for a fixed
		// direction.
		myStateTxt.setVisible(false);
		if (errorText == null) {
			if (wind.speed.calm) {
				windText = name + ":  " + RsLocale.translate("Calm");
				isArrow = false;
			} else {
				String windTitle = UnitManager.getInstance().formatValue("wind_speed", Math.abs(wsp), false);
				float gusts = wind.gustsSpeed.getValue();
				if (!Float.isNaN(gusts)) {
					// Gusts are appended as a range only when they differ from the speed by more
					// than 0.01. Speed 5 with gusts 8 gives "5-8", while 5 with 5.005 gives just
					// "5".
					if (Math.abs(Math.abs(wsp) - Math.abs(gusts)) > 0.01) {
						windTitle += "-" + UnitManager.getInstance().formatValue("wind_speed", Math.abs(gusts), false);
					}
				}
				String unit = UnitManager.getInstance().getCurrentSystem().getUnit("wind_speed");
				windText = name + "  " + windTitle + " " + UnitNames.getUnitLabel(unit);

				myStateTxt.setVisible(false);
				// With a fixed direction the name prefix is dropped from the main text, the
				// direction goes to the state text and the arrow turns to it; 90 degrees becomes
				// about 1.571 radians.
				if (!wind.direction.variable) {
					myStateTxt.setVisible(true);
					float wd = wind.direction.getValue();
					if (isArrow) myArrow.setDirection((float) (wd * Math.PI / 180));

					windText = windTitle + " " + UnitNames.getUnitLabel(unit);
					myStateTxt.setText(WeatherUtil.formatWindDirection(wd, true, false));
				} else {
					// A variable direction hides the arrow and appends the lowercased translated
					// word to the named text.
					isArrow = false;
					windText = windText + " " + RsLocale.translate("Variable").toLowerCase(Locale.getDefault());
				}
			}
		}

		myTxt.setText(windText);
		// The text change can alter sizes, so the layout is redone before arrow visibility and
		// colors are applied.
		myContainer.invalidate();
		myArrow.setVisible(isArrow);
		updateColor();
	}
}
