/*
 * Base for one inspector line. attach stores the host, lets the subclass build its view, adds that
 * view to the given container and fills it. detach calls the subclass hook, removes the view from
 * its parent and clears the host, so isAttached is true only between the two calls. Subclasses
 * read myHost for fonts, colours and the moment model.
 */
package yo.lib.yogl.ui.inspector.classic;

import app.display.DisplayContainer;
import app.display.DisplayObject;

import app2.ThreadSession;

import yo.lib.model.yodata.YoDataEntity;
import yo.lib.yogl.ui.YoColor;
import yo.lib.yogl.ui.weather.WeatherUi;

public abstract class TabletInspectorLine {
 protected ClassicInspector myHost;

 public void attach(ClassicInspector inspector, DisplayContainer view) {
  myHost = inspector;
  // doAttach must run before getView because subclasses create their view there, and myHost must
  // already be set because they read its font styles.
  doAttach();
  view.addChild(getView());
  update();
 }

 public abstract void doAttach();

 public void detach() {
  doDetach();
  DisplayObject v = getView();
  v.parent.removeChild(v);
  myHost = null;
 }

 public abstract void doDetach();

 public abstract DisplayObject getView();

 public void onSchemeChange() {

 }

 public abstract void update();

 public boolean isAttached() {
  return myHost != null;
 }

 protected int getParamColor(YoDataEntity dataEntity, int defaultColor) {
  // A defaultColor of -1 selects white, 0xffffff. An error returns before the PWS check, so a PWS
  // value with an error never gets the PWS colour; "notProvided" keeps the default colour instead.
  int result = defaultColor != -1 ? defaultColor : 0xffffff;
  String error = dataEntity.error;
  if (error != null) {
   // The error is compared by value. A "notProvided" error keeps the normal colour; any other
   // error gets the error colour.
   if (error.equals("notProvided")) return result;
   return YoColor.ERROR_COLOR;
  }
  myHost.getMomentModel().weather.isExpired();
  WeatherUi weatherUi = ThreadSession.current().weatherUi;
  if (dataEntity.source == "pws" && weatherUi.highlightPwsParams) {
   result = YoColor.PWS_DATA_COLOR;
  }
  return result;
 }

 protected int getParamColor(YoDataEntity dataEntity) {
  return getParamColor(dataEntity, -1);
 }

 protected float getParamHighlightColor(YoDataEntity dataEntity) {
  if (myHost.getMomentModel().weather.isExpired()) {
   return YoColor.OUTDATED_WEATHER_COLOR;
  }
  else {
   if (dataEntity.source == "pws") {
    return YoColor.PWS_DATA_COLOR;
   }
  }
  return Float.NaN;
 }
}
