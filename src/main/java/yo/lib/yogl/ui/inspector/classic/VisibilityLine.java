/*
 * Shows the formatted visibility from the moment weather in one text field, hidden whenever there
 * is no weather data.
 */
package yo.lib.yogl.ui.inspector.classic;

import app.display.DisplayObject;
import app.core.display.text.TextField;

import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.MomentWeather;

public class VisibilityLine extends TabletInspectorLine {
 private TextField myTxt;

 private void updateColor() {
  myTxt.setColor(myHost.getTextColor());
  myTxt.setAlpha(myHost.getTextAlpha());
 }

 public void doAttach() {
  if (myTxt != null) return;
  myTxt = new TextField(myHost.fontStyle);
  myTxt.align = 0;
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
  MomentWeather weather = myHost.getMomentModel().weather;
  boolean visible = weather.have;
  myTxt.setVisible(visible);
  // The text is refreshed only while visible, so a hidden field keeps its previous text. Colour is
  // reapplied either way.
  if (visible) {
   String text = WeatherUtil.formatVisibility(weather);
   myTxt.setText(text);
  }
  updateColor();
 }
}
