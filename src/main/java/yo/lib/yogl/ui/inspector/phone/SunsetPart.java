/*
 * Shows the day's sunset time as a label with the "sunset" texture beside the text, or a
 * lowercased translated "Absent" when the model reports no set time. The label is created once in
 * doAttach, and update and onSchemeChange dereference it, so they depend on doAttach having run
 * first.
 */
package yo.lib.yogl.ui.inspector.phone;

import app.runtime.App;
import app.display.DisplayObject;
import app.display.Stage;
import app.display.TexturedQuad;
import app.core.display.text.TextField;
import app.locale.RsLocale;
import app.core.ui.control.LabelControl;
import app.ui.slider.layout.VerticalLayout;
import app2.ThreadSession;

import java.util.Locale;

public class SunsetPart extends PhoneInspectorPart {
	private LabelControl myLabel;
	
	private void updateColor() {
		myLabel.setColor(myHost.getTextColor());
		myLabel.setAlpha(myHost.getTextAlpha());
	}
	
	@Override
	public void doAttach() {
		// Returning early keeps the same label across detach and reattach.
		if (myLabel != null) return;
		Stage stage = Stage.current();
		float density = stage.getKeyHandler().scale;
		float textScale = 4;
		// Density times 4, e.g. density 1.5 gives a font scale of 6.
		float fontScale = density*textScale;
		TextField txt = myHost.createSimpleTextField("[sunset]");
		TexturedQuad quad = ThreadSession.current().worker.getTexture("sunset");
		myLabel = new LabelControl(quad, txt);
		myLabel.setFontScale(fontScale);
		VerticalLayout layout = (VerticalLayout)myLabel.getLayout();
		layout.setAlignment(2);
	}
	
	@Override
	public void doDetach() 
	{
	}
	
	@Override
	public DisplayObject getView()
	{
		return myLabel;
	}
	
	@Override
	public void onSchemeChange()
	{
		updateColor();
	}

	@Override
	public void update() {
		long sunset = myHost.getMomentModel().day.getSunRiseSetTime().getSetMillis();
		String txt = null;
		// A set time of 0 is treated as no sunset and shows "Absent" instead of a formatted time.
		if (sunset != 0) {		
			txt = App.getInstance().getTimeFormatter().formatTime(sunset, false, true);
		}
		else {
			txt = RsLocale.translate("Absent").toLowerCase(Locale.getDefault());
		}
		myLabel.getTxt().setText(txt);
		updateColor();
	}

}
