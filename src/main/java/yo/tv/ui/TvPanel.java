/*
 * Colours a HUD panel's content from the theme properties its keys name, or white and fully opaque
 * while focused or when a key is null. Changes to a key, to focus or to the theme invalidate the
 * panel, and doLayout applies the values. The panel listens to the stage key handler's change
 * event only while it is on a stage.
 */
package yo.tv.ui;

import app.display.DisplayObject;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.ui.control.ContentControl;
import app.ui.control.UiManager;
import rs.lib.util.GeneralUtils;

/**
 * A TV HUD panel; its content takes the theme's colour and alpha under the given keys, and full
 * white while the panel is focused.
 */
public class TvPanel extends ContentControl {
	private String colorKey;
	private String alphaKey;
	/**
	 * A single instance, so doStageRemoved removes exactly what doStageAdded added.
	 */
	private EventListener colorListener = new ThemeChangeListener();

	public TvPanel() {
		super(null);
	}

	public void setColorKey(String value) {
		// An equal value, null included, returns without invalidating.
		if (GeneralUtils.equalsNullSafe(colorKey, value)) return;
		colorKey = value;
		invalidate();
	}

	public void setAlphaKey(String value) {
		if (GeneralUtils.equalsNullSafe(alphaKey, value)) return;
		alphaKey = value;
		invalidate();
	}

	@Override
	public void setFocused(boolean value) {
		super.setFocused(value);
		invalidate();
	}

	@Override
	protected void doStageAdded() {
		super.doStageAdded();
		stage.getKeyHandler().changeEvent.add(colorListener);
	}

	@Override
	protected void doStageRemoved() {
		super.doStageRemoved();
		stage.getKeyHandler().changeEvent.remove(colorListener);
	}

	@Override
	protected void doLayout() {
		super.doLayout();
		DisplayObject content = getContent();
		// Off stage or without content there is no theme to read or nothing to colour.
		if (stage == null || content == null) return;
		UiManager ui = stage.getKeyHandler();
		content.setColor(myIsFocused || colorKey == null ? 0xFFFFFF : ui.getIntProperty(colorKey));
		content.setAlpha(myIsFocused || alphaKey == null ? 1 : ui.getFloatProperty(alphaKey));
	}

	private class ThemeChangeListener implements EventListener {
		@Override
		public void onEvent(Event e) {
			invalidate();
		}
	}
}
