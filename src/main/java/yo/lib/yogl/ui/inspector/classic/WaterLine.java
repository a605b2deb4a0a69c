/*
 * Shows "Water" followed by the swimming temperature, only when weather data exists and that value
 * is provided.
 */
package yo.lib.yogl.ui.inspector.classic;

import app.display.DisplayObject;
import app.core.display.text.TextField;
import app.locale.RsLocale;

import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.yodata.YoNumber;

public class WaterLine extends TabletInspectorLine {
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
  YoNumber data = weather.water.swimmingTemperature;
  boolean visible = weather.have && data.isProvided();

  if (visible) {
   String text = RsLocale.translate("Water");
   // Formats the water's swimming value rather than the air temperature, using the overload that
   // takes the value explicitly.
   String temperatureText = WeatherUtil.formatTemperature(weather, data, false, false);
   text += " " + temperatureText;
   myTxt.setText(text);
  }

  // Visibility is set after the text, so a line that becomes visible already carries fresh text,
  // while a hidden line keeps its old text.
  myTxt.setVisible(visible);
  updateColor();
 }
}
