/*
 * Shows the weather update time in a small-font text field 275 density units wide. update
 * refreshes the text and recolours it from the host. A one-second timer is held, and both update
 * and doDetach stop it.
 */
package yo.lib.yogl.ui.inspector.classic;

import app.display.DisplayObject;
import app.display.Stage;
import app.core.display.text.TextField;

import rs.lib.util.Timer;

import yo.lib.model.weather.WeatherUtil;

public class UpdateTimeLine extends TabletInspectorLine {
 private TextField myTxt;

 private Timer myUpdateTimer = new Timer(1000);

 private void updateColor() {
  myTxt.setColor(myHost.getTextColor());
  myTxt.setAlpha(myHost.getTextAlpha());
 }

 public void doAttach() {
  // Built once, so later attaches reuse the field along with its width and alignment.
  if (myTxt != null) return;
  float density = Stage.current().getKeyHandler().scale;
  myTxt = new TextField(myHost.smallFontStyle);
  myTxt.setWidth(275 * density);
  myTxt.align = 0;
 }

 public void doDetach() {
  myUpdateTimer.stop();
 }

 public DisplayObject getView() {
  return myTxt;
 }

 public void onSchemeChange() {
  updateColor();
 }

 public void update() {
  myUpdateTimer.stop();
  String text = WeatherUtil.formatUpdateTime(myHost.getMomentModel().weather);
  myTxt.setText(text);
  updateColor();
 }
}
