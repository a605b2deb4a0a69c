/*
 * Shows sunrise and sunset times as two icon labels stacked in a vertical layout. doAttach builds
 * both labels once with the same text width and padding. update writes the formatted times from
 * the host's day model, and updateColor copies the host's text colour and alpha onto both labels.
 */
package yo.lib.yogl.ui.inspector.classic;

import app.runtime.App;
import app.display.DisplayObject;
import app.display.Stage;
import app.display.TexturedQuad;
import app.core.display.text.TextField;
import app.locale.RsLocale;
import app.core.ui.control.IconLabel;
import app.ui.control.LayoutControl;
import app.ui.slider.layout.VerticalLayout;
import app2.ThreadSession;

import java.util.Locale;

public class SunRiseSetLine extends TabletInspectorLine {
 private LayoutControl myContainer;
 private IconLabel mySunriseLabel;
 private IconLabel mySunsetLabel;

 private void updateColor() {
  int color = myHost.getTextColor();
  float alpha = myHost.getTextAlpha();
  mySunriseLabel.setColor(color);
  mySunriseLabel.setAlpha(alpha);
  mySunsetLabel.setColor(color);
  mySunsetLabel.setAlpha(alpha);
 }

 public void doAttach() {
  if (myContainer != null) return;
  float density = Stage.current().getKeyHandler().scale;
  VerticalLayout layout = new VerticalLayout();
  layout.setItemSpacing(10*density);
  myContainer = new LayoutControl(layout);
  IconLabel iconLabel;
  // Sizes scale with screen density: at density 2 the padding is 8, the text width is 150 and the
  // spacing between the labels is 20.
  float padding = 4*density;
  TextField textField = new TextField(myHost.fontStyle);
  textField.align = 0;
  float w = 75*density;
  textField.setWidth(w);
  VerticalLayout labelLayout;
  TexturedQuad image = ThreadSession.current().worker.getTexture("sunrise");
  iconLabel = new IconLabel(image, textField);
  mySunriseLabel = iconLabel;
  myContainer.addChild(iconLabel);
  iconLabel.setPadding(padding);
  // The IconLabel's own layout is cast to VerticalLayout, and the cast throws if it is any other
  // type.
  labelLayout = (VerticalLayout)iconLabel.getLayout();
  labelLayout.setAlignment(2);

  textField = new TextField(myHost.fontStyle);
  textField.align = 0;
  textField.setWidth(w);
  image = ThreadSession.current().worker.getTexture("sunset");
  iconLabel = new IconLabel(image, textField);
  mySunsetLabel = iconLabel;
  myContainer.addChild(iconLabel);
  iconLabel.setPadding(padding);
  labelLayout = (VerticalLayout)iconLabel.getLayout();
  labelLayout.setAlignment(2);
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
  String ss;
  long l = myHost.getMomentModel().day.getSunRiseSetTime().getRiseMillis();
  // A zero time is treated as absent, and the translated "Absent" is shown instead, lower-cased
  // with the default locale.
  if (l != 0) {
   ss = App.getInstance().getTimeFormatter().formatTime(l, false, true);
  }
  else {
   ss = RsLocale.translate("Absent").toLowerCase(Locale.getDefault());
  }
  mySunriseLabel.setText(ss);

  l = myHost.getMomentModel().day.getSunRiseSetTime().getSetMillis();
  if (l != 0) {
   ss = App.getInstance().getTimeFormatter().formatTime(l, false, true);
  }
  else {
   ss = RsLocale.translate("Absent").toLowerCase(Locale.getDefault());
  }
  mySunsetLabel.setText(ss);

  // Marks the container for layout again after both texts change.
  myContainer.invalidate();
  updateColor();
 }
}
