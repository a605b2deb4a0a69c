/*
 * Top HUD button that shows the selected location's name, or a search prompt when no fixed home is
 * set, and opens search or the location list when pressed. Touch arrives through TouchListener and
 * key presses through doKeyAction and doKeyEvent; both end in action, which posts a
 * SearchRunnable. While the button is on stage it listens for UI manager changes to recolor and
 * for location changes to relabel. update and updateColor read stage, so they expect the button to
 * be staged.
 */
package yo.tv.ui;

import app2.ThreadSession;
import app.MainAppController;
import com.crashlytics.android.Crashlytics;
import app.runtime.App;
import app.runtime.AppLog;
import lib.core.animation.PropertyAnimator;
import app.display.DisplayObject;
import app.display.KeyInputEvent;
import app.display.TexturedQuad;
import app.display.TouchInputEvent;
import app.core.display.text.TextField;
import app.runtime.event.EventListener;
import app.locale.RsLocale;
import engine.runtime.ui.control.ButtonSkin;
import app.ui.control.ContentControl;
import app.ui.control.LayoutControl;
import app.ui.control.UiManager;
import app.ui.slider.layout.VerticalLayout;
import app.runtime.ui.texture.TextureAtlas;
import rs.lib.util.GeneralUtils;
import yo.host.AppHost;
import yo.host.storage.Options;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;

public class LocationButton extends ContentControl {
	private TextField label;
	MainAppController owner;
	private TexturedQuad searchIcon;
	private EventListener colorListener = new ColorListener(this);
	private EventListener touchListener = new TouchListener(this);
	private String colorKey;
	private String alphaKey;
	private PropertyAnimator yAnimator;
	/**
	 * NaN until the first animateY call; NaN equals nothing, so that first call never takes the
	 * early return.
	 */
	private float targetY = Float.NaN;

	private EventListener updateListener = new UpdateEventListener(this);
	private boolean highlighted = false;

	public LocationButton(MainAppController app) {
		super(createSkin());
		owner = app;
		setInteractive(true);
		setFocusable(true);
		
		TextureAtlas t = ThreadSession.current().worker;
		UiManager ui = app.getStageHolder().getContainer().getKeyHandler();
		
		// All sizes scale with the UI manager's scale; at scale 2 the item spacing is 16 and the
		// label's max width is 650.
		float s = ui.scale;
		VerticalLayout layout = (VerticalLayout)((LayoutControl)getContent()).getLayout();
		layout.setItemSpacing(8 * s);
		layout.setScrollOffset(16 * s);
		layout.setTrailingInset(16 * s);
		
		label = new TextField(ui.rootControl.getBodyLayout());
		label.setText("?");
		label.setMaxWidth(s * 325);
		getContent().addChild(label);
		
		// Launch mode 2 gets no search icon, so searchIcon stays null and updateColor has to check
		// for it.
		if(app.getLaunchMode() != 2) {
			searchIcon = new TexturedQuad(t.getRegion("search"));
			getContent().addChild(searchIcon);
		}
	}

	/**
	 * Highlight is cleared first, restoring the skin and label; the screen change itself is
	 * posted, not run inline.
	 */
	private void action() {
		if(highlighted) unhighlight();
		App.getInstance().mainThreadController.post(new SearchRunnable(this));
	}

	final void onTouchBegan(TouchInputEvent e) {
		setPressed(true);
	}

	final void onTouchEnd(TouchInputEvent e) {
		setPressed(false);
		// The pressed look clears on any release, but only a release still over the button
		// triggers the action.
		if(!isHit()) return;
		action();
	}

	final void onTouchMove(TouchInputEvent e) {
		// Dragging off the button drops the pressed look and dragging back restores it.
		setPressed(isHit());
	}

	final void update() {
		LocationManager lm =  AppHost.getInstance().getModel().getLocationManager();
		String id = lm.getSelectedId();
		// City info is tried first, then the home id's info; each miss is logged to Crashlytics as
		// a non-fatal exception with the loaded options, and with both missing the name becomes
		// "?".
		String homeId = lm.resolveId(id);
		String cityId = lm.resolveCityId(id);
		LocationInfo info = LocationInfoCollection.geti().get(cityId);

		if(info == null) {
			Crashlytics.logException(new RuntimeException("info missing for cityId=" + cityId + ", options...\n" + Options.getLoadedInstance().toString()));
			info = LocationInfoCollection.geti().get(homeId);
		}
		
		String text = null;

		if(info != null) text = info.getName();
		else {
			Crashlytics.logException(new RuntimeException("info missing for cityId=" + cityId + ", options...\n" + Options.getLoadedInstance().toString()));
			text = "?";
		}
		// Without a fixed home id the label shows a translated search prompt instead of the name.
		String v = lm.getFixedHomeId() == null ? RsLocale.translate("Tap to search for a location") : text;
			
		label.setText(v);
		
		updateColor();
		// Both the content and the whole control are invalidated, since the new text can change
		// the label's size.
		getContent().invalidate();
		invalidateAll();
	}

	final void updateColor() {
		UiManager ui = stage.getKeyHandler();
		// Focus overrides the theme: a focused button is white at alpha 1, otherwise color and
		// alpha come from the UI manager properties named by colorKey and alphaKey.
		int color = myIsFocused ? 0xFFFFFF : ui.getIntProperty(colorKey);
		float alpha = myIsFocused ? 1 : ui.getFloatProperty(alphaKey);
		label.setColor(color);
		label.setAlpha(alpha);
		DisplayObject icon = searchIcon;
		if(icon != null) {
			icon.setColor(color);
			searchIcon.setAlpha(alpha);
		}
	}

	@Override
	protected void doKeyAction(KeyInputEvent e) {
		action();
		e.handled = true;
	}

	@Override
	protected void doKeyEvent(KeyInputEvent e) {
		// key down (0) of the left d-pad key (21), without repeats
		if(e.getKeyEvent().getAction() != 0) return;
		if(e.getKeyEvent().getKeyCode() != 21) return;
		if(e.getKeyEvent().getRepeatCount() != 0) return;
		// Left moves focus to the previous focusable control and the event is marked handled.
		stage.getKeyHandler().getFocusManager().focusPrevious();
		e.handled = true;
	}

	@Override
	protected void doStageAdded() {
		super.doStageAdded();
		// Each listener added here is removed in doStageRemoved, so re-adding the button does not
		// register duplicates; the closing update shows the current location as soon as the button
		// is staged.
		stage.getKeyHandler().changeEvent.add(colorListener);
		onMotion.add(touchListener);
		AppHost.getInstance().getModel().getLocationManager().onChange.add(updateListener);
		update();
	}

	@Override
	protected void doStageRemoved() {
		super.doStageRemoved();
		stage.getKeyHandler().changeEvent.remove(colorListener);
		onMotion.remove(touchListener);
		AppHost.getInstance().getModel().getLocationManager().onChange.remove(updateListener);
	}

	@Override
	public void setFocused (boolean value){
		// Recolors at once because focus switches between white and the themed colors.
		super.setFocused(value);
		updateColor();
	}
	
	private static LayoutControl createSkin() {
		VerticalLayout layout = new VerticalLayout();
		layout.setAlignment(2);
		LayoutControl content = new LayoutControl(layout);
		
		return content;
	}

	private void unhighlight() {
		// Calling this when not highlighted only logs an error.
		if(!highlighted) {
			AppLog.error("Not in highlight state");
			return;
		}
		highlighted = false;
		((ButtonSkin)getDefaultSkin()).unhighlight();
		update();
	}

	/**
	 * The first call jumps straight to the target and only builds the 250 ms animator; later calls
	 * retarget it, cancel any run in progress and restart. Example: animateY(40) then animateY(60)
	 * sets y to 40, then animates toward 60; another animateY(60) does nothing.
	 */
	public void animateY(float targetY) {
		if(this.targetY == targetY) return;
		this.targetY = targetY;
		
		if(yAnimator == null) {
			setY(targetY);
			yAnimator = PropertyAnimator.create(this, "y", new float[0]);
			yAnimator.setDuration(250L);
			return;
		}
		
		yAnimator.setFloatValues(new float[] {targetY});
		if(yAnimator.isRunning()) yAnimator.cancel();
		yAnimator.start();
	}

	public void setColorKey(String value) {
		// A new key takes effect only at the next updateColor; setting the same value, null
		// included, is a no-op.
		if(GeneralUtils.equalsNullSafe(colorKey, value)) return;
		colorKey = value;
	}

	public void setAlphaKey(String value) {
		if(GeneralUtils.equalsNullSafe(alphaKey, value)) return;
		alphaKey = value;
	}

	public void highlight() {
		// The next action clears the highlight again; update refreshes the label after the skin
		// change.
		highlighted = true;
		((ButtonSkin)getDefaultSkin()).highlight();
		update();
	}

}
