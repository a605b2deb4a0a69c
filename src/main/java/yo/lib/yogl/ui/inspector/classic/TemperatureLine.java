/*
 * Shows the current temperature in one text field using the host's temperature font. update
 * refreshes it from the moment weather and recolours it, and onSchemeChange recolours it.
 */
package yo.lib.yogl.ui.inspector.classic;

import app.display.DisplayObject;
import app.core.display.text.TextField;

import yo.lib.model.weather.WeatherUtil;

public class TemperatureLine extends TabletInspectorLine {
 private TextField myTxt;

 private void updateColor() {
  myTxt.setColor(myHost.getTextColor());
  myTxt.setAlpha(myHost.getTextAlpha());
 }

 public void doAttach() {
  // The field is created once and reused on later attaches.
  if (myTxt != null) return;
  myTxt = new TextField(myHost.temperatureFontStyle);
 }

 public void doDetach() {

 }

 public DisplayObject getView() {
  return myTxt;
 }

 public void onSchemeChange() {
  updateColor();
 }

 public void update() {
  String text = WeatherUtil.formatTemperature(myHost.getMomentModel().weather, false);
  myTxt.setText(text);
  updateColor();
 }
}
