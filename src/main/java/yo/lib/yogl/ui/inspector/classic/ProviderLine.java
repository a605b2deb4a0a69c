/*
 * Shows the weather provider's short name with an antenna icon as a transparent button, and a
 * click opens the provider's link through an ACTION_VIEW intent. The button is built in the
 * constructor, and doAttach and doDetach add and remove its action listener. update sets the
 * label, icon, enabled state and visibility from the host's moment weather.
 */
package yo.lib.yogl.ui.inspector.classic;

import android.content.Intent;
import android.net.Uri;

import app.runtime.App;
import app.runtime.AppLog;
import app.display.DisplayObject;
import app.display.Stage;
import app.display.TexturedQuad;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.locale.RsLocale;
import lib.ui.control.Button;

import app2.ThreadSession;

import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.weather.model.part.WeatherLink;

public class ProviderLine extends TabletInspectorLine {
 private Button myButton;
 private TexturedQuad myAntennaImage;

 public ProviderLine() {
  float density = Stage.current().getKeyHandler().scale;
  myButton = new Button();
  myButton.name = "yo-transparent-button";
  myButton.init();
  myButton.transparent = true;
  myButton.setStyle(Button.DEFAULT_STYLE);
  myButton.addTransitionProperty("alpha");
  myButton.addLabelTransitionProperty("color");

  myButton.setPadding(density);
  myButton.setPaddingStart(density);
  myButton.setPaddingEnd(density);
  myButton.setSpacing(density);
  myButton.setMinHeight(0);
  myButton.setMinWidth(0);
  myButton.minTouchHeight = density * 50;
 }

 /**
  * The antenna texture is fetched on first use and cached, so later updates reuse the same quad.
  */
 private TexturedQuad requestAntennaImage() {
  if (myAntennaImage == null) {
   myAntennaImage = ThreadSession.current().worker.getTexture("antenna");
   myAntennaImage.filtering = 1;
  }
  return myAntennaImage;
 }

 private void setImage(TexturedQuad image) {
  myButton.setImage(null);
  if (image == null) return;
  myButton.setImage(image);
  myButton.validate();
 }

 public void doAttach() {
  // Each attach adds the listener that doDetach removes, so the two calls must stay paired.
  myButton.onAction.add(onAction);
  myButton.fontStyle = myHost.smallFontStyle;
 }

 public void doDetach() {
  myButton.onAction.removeListener(onAction);
 }

 private EventListener onAction = new EventListener() {
  public void onEvent(Event e) {
   // Clicks are ignored while the host is not interactive or when the weather has no link. The URL
   // is read at click time, but the intent is started later inside the runnable posted to the app
   // handler, where a null URL is only logged.
   if (!myHost.isInteractive()) return;
   MomentWeather mw = myHost.getMomentModel().weather;
   WeatherLink weatherLink = mw.link;
   if (weatherLink == null) return;
   String url = weatherLink.getUrl();
   App.getInstance().getHandler().post(new Runnable() {
    public void run() {
     if (url == null) {
      AppLog.error("url missing");
      return;
     }
     Intent intent = new Intent(Intent.ACTION_VIEW);
     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
     intent.setData(Uri.parse(url));
     App.getInstance().getActivity().startActivity(intent);
    }
   });
  }
 };

 public DisplayObject getView() {
  return myButton;
 }

 public void update() {
  MomentWeather mw = myHost.getMomentModel().weather;
  // The line shows only when weather data exists and has not expired. Otherwise the button is
  // hidden and keeps its previous label and image.
  boolean visible = mw.have && !mw.isExpired();

  TexturedQuad image = null;
  if (visible) {
   String providerId = mw.providerId;
   WeatherLink weatherLink = myHost.getMomentModel().weather.link;
   String url = weatherLink != null ? weatherLink.getUrl() : null;
   // With no link, or a link without a URL, the button still shows but is disabled.
   myButton.setEnabled(url != null);
   String text = WeatherManager.getShortProviderName(providerId);
   if (text == null) text = RsLocale.translate("Unknown");
   myButton.getLabel().setText(text);
   image = requestAntennaImage();
   myButton.setImage(image);
   myButton.validate();
  }

  myButton.setVisible(visible);
 }
}
