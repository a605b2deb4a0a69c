/*
 * Shows humidity, formatted by WeatherUtil from the host's moment weather, in one text field the
 * host creates on first attach. Each update rewrites the text and reapplies the host's text color
 * and alpha, and onSchemeChange does only the latter.
 */
package yo.lib.yogl.ui.inspector.phone;

import app.display.DisplayObject;
import app.core.display.text.TextField;

import yo.lib.model.weather.WeatherUtil;

public class HumidityPart extends PhoneInspectorPart {
    private TextField myTxt;

    private void updateColor() {
        myTxt.setColor(myHost.getTextColor());
        myTxt.setAlpha(myHost.getTextAlpha());
    }

    @Override
    public void doAttach() {
        if (myTxt != null) return;
        // The field is created only once, and doDetach leaves it in place for the next attach.
        myTxt = myHost.createSimpleTextField("[humidity]");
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
        String text = WeatherUtil.formatHumidity(myHost.getMomentModel().weather);
        myTxt.setText(text);
        updateColor();
    }
}
