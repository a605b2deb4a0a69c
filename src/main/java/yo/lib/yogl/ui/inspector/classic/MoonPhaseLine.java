/*
 * Shows a moon phase line, with a translated label and the lit percentage above an arrow that
 * takes one of two fixed angles depending on whether the moon is growing. doAttach builds the
 * layout once. update refreshes the text, arrow and colours from the host's moment model, and
 * onSchemeChange reapplies the host's text colour and alpha to the whole container.
 */
package yo.lib.yogl.ui.inspector.classic;

import app.display.DisplayObject;
import app.display.TexturedQuad;
import app.core.display.text.TextField;
import app.locale.RsLocale;
import app.ui.control.LayoutControl;
import app.ui.slider.layout.VerticalLayout;
import app2.ThreadSession;

import yo.lib.yogl.ui.ArrowControl;

public class MoonPhaseLine extends TabletInspectorLine {
 public static float ANGLE_GROWING = -155f;
 public static float ANGLE_SHRINKING = -25f;
 private LayoutControl myContainer;
 private TextField myTxt;
 private ArrowControl myArrow;

 private void updateColor() {
  myContainer.setColor(myHost.getTextColor());
  myContainer.setAlpha(myHost.getTextAlpha());
 }

 public void doAttach() {
  // The container is built only on the first attach and reused after that, because the base class
  // adds the view again on each attach.
  if (myContainer != null) return;
  VerticalLayout layout = new VerticalLayout();
  layout.setAlignment(2);
  myContainer = new LayoutControl(layout);
  ((DisplayObject) myContainer).name = "moonPhase";
  myTxt = new TextField(myHost.fontStyle);
  myTxt.align = 0;
  myContainer.addChild(myTxt);
  TexturedQuad image = ThreadSession.current().worker.getTexture("arrow1");
  image.filtering = 1;
  myArrow = new ArrowControl(image);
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
  String text = RsLocale.translate("Moon Phase");
  // Illumination is a fraction scaled to a whole percent: 0.456 becomes 45.6, which rounds to 46
  // and gives the suffix " 46%".
  text += " " + Math.round(myHost.getMomentModel().astro.sunMoonState.illumination * 100.0) + "%";
  myTxt.setText(text);
  // degrees to radians
  myArrow.setDirection((float)((myHost.getMomentModel().day.isMoonGrowing() ? ANGLE_GROWING : ANGLE_SHRINKING) * Math.PI/180));
  myContainer.invalidate();
  updateColor();
 }
}
