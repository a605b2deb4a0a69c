/*
 * Shows air pressure as a text line with a trend arrow below it, or an error text, or nothing.
 * update reads the host's moment weather and decides the text, arrow visibility, angle, colour and
 * alpha. It stores the arrow colour and alpha in fields that updateColor then applies, so
 * updateColor must run after those fields are set. findArrowAngle and findArrowColor both classify
 * the trend by its absolute size against the same thresholds.
 */
package yo.lib.yogl.ui.inspector.classic;

import app.runtime.AppLog;
import app.display.DisplayObject;
import app.display.Stage;
import app.display.TexturedQuad;
import app.core.display.text.TextField;
import app.locale.RsLocale;
import app.ui.control.LayoutControl;
import app.ui.slider.layout.VerticalLayout;
import app2.ThreadSession;

import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.weather.model.part.Pressure;
import yo.lib.yogl.ui.ArrowControl;
import yo.lib.yogl.ui.weather.WeatherUi;

public class PressureLine extends TabletInspectorLine {
 private static float ANGLE_RISING_RAPIDLY = 70;
 private static float ANGLE_RISING = 25;
 private static float RISING_RAPIDLY = 2f / 3;
 private static float RISING = 0.23333333f;
 private ArrowControl myArrow;
 private int myArrowColor = 0xffffff;
 private float myArrowAlpha = 1;
 private TextField myTxt;
 private LayoutControl myContainer;

 /**
  * Maps a trend to degrees: a magnitude above 2/3 gives 70, above RISING gives 25, and anything
  * else gives 0. A positive trend negates that, and then 90 is subtracted. So 1.0 gives -160, -0.5
  * gives -65 and 0.1 gives -90. NaN is logged and returned unchanged.
  */
 public static float findArrowAngle(float trend) {
  if (Float.isNaN(trend)) {
   AppLog.error("PressureArrow, trend is Float.NaN, trend=" + trend);
   return Float.NaN;
  }
  float angle = 0;
  float absTrend = Math.abs(trend);
  if (absTrend > RISING_RAPIDLY) {
   angle = ANGLE_RISING_RAPIDLY;
  }
  else if (absTrend > RISING) {
   angle = ANGLE_RISING;
  }
  if (trend > 0) {
   angle = -angle;
  }
  angle -= 90;
  return angle;
 }

 private int findArrowColor(float trend) {
  if (Math.abs(trend) > RISING_RAPIDLY) {
   return 0xfc5052;
  }
  // -1 means no override, and update then keeps the host text colour for the arrow.
  return -1;
 }

 private void updateColor() {
  myTxt.setColor(myHost.getTextColor());
  myTxt.setAlpha(myHost.getTextAlpha());
  myArrow.getImage().setColor(myArrowColor);
  // The arrow alpha is multiplied by the host text alpha, so a rapid-trend arrow at 0.7 under a
  // text alpha of 0.5 is drawn at 0.35.
  myArrow.getImage().setAlpha(myArrowAlpha*myHost.getTextAlpha());
 }

 public void doAttach() {
  if (myContainer != null) return;
  float density = Stage.current().getKeyHandler().scale;
  VerticalLayout layout = new VerticalLayout();
  layout.setItemSpacing(7.5f*density);
  myContainer = new LayoutControl(layout);
  myTxt = new TextField(myHost.fontStyle);
  myTxt.align = 0;
  myTxt.setWidth(200*density);
  myContainer.addChild(myTxt);
  TexturedQuad image = ThreadSession.current().worker.getTexture("arrow1");
  image.filtering = 1;
  myArrow = new ArrowControl(image);
  myArrow.setDirection((float)Math.PI/6);
  myContainer.addChild(myArrow);
 }

 public void doDetach() {

 }

 public DisplayObject getView() {
  return myContainer;
 }

 public void onSchemeChange() {
  updateColor();
 }

 public void update() {
  WeatherUi weatherUi = ThreadSession.current().weatherUi;
  MomentWeather mw = myHost.getMomentModel().weather;
  Pressure pressure = mw.pressure;
  String text = RsLocale.translate("Pressure");
  boolean visible = mw.have;
  boolean arrowVisible = mw.have;
  myArrowColor = myHost.getTextColor();
  myArrowAlpha = myHost.getTextAlpha();
  String error = null;
  // Without weather data both flags stay false and the container is hidden. With an error, the
  // arrow is hidden and the line is either hidden or shows the formatted error text.
  if (mw.have) {
   error = pressure.error;
   if (error != null) {
    if (weatherUi.skip(error)) {
     visible = false;
    }
    else {
     text = weatherUi.formatErrorText(text, error);
    }
    arrowVisible = false;
   }
  }
  myContainer.setVisible(visible);
  if (!visible) return;
  if (error == null) {
   text += " " + WeatherUtil.formatPressureValue(mw);
   myArrowAlpha = 1;

   float trend = pressure.trend;
   if (Float.isNaN(trend)) {
    arrowVisible = false;
   }
   else {
    int arrowColor = findArrowColor(trend);
    if (arrowColor != -1) {
     myArrowColor = arrowColor;
     myArrowAlpha = 0.7f;
    }
    // findArrowAngle works in degrees, so its result is converted to radians before it sets the
    // arrow direction.
    myArrow.setDirection((float)Math.toRadians(findArrowAngle(trend)));
   }
  }
  myTxt.setText(text);
  myContainer.invalidate();
  myArrow.setVisible(arrowVisible);
  updateColor();
 }
}
