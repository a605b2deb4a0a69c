/*
 * Shows "UV index" followed by the integer value, only when weather data exists and the index is
 * provided.
 */
package yo.lib.yogl.ui.inspector.classic;

import app.display.DisplayObject;
import app.core.display.text.TextField;
import app.locale.RsLocale;

import yo.lib.model.weather.model.MomentWeather;

public class UvIndexLine extends TabletInspectorLine {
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
  boolean visible = weather.have && weather.ultraVioletIndex.isProvided();
  myTxt.setVisible(visible);
  // While hidden the text is left alone, so it keeps the last value shown until the next visible
  // update. Colour is reapplied either way.
  if (visible) {
   int data = weather.ultraVioletIndex.value;
   String text = RsLocale.translate("UV index") + " " + data;
   myTxt.setText(text);
  }
  updateColor();
 }
}
