/*
 * On a settings change, rebuilds the mini controller's view ids, re-reads its width from the
 * current widget options and then refreshes it; the orientation flag passed in is not used.
 */
package yo.widget.small;

import yo.host.AppHost;

class MiniWidgetListener implements AppHost.SettingsChangeListener {
	final MiniWidgetController controller;

	MiniWidgetListener(MiniWidgetController controller) {
		this.controller = controller;
	}

	@Override
	public void onSettingsChanged(boolean isPortrait) {
		controller.setupViewIds();
		controller.readSizeFromBundle(controller.getAppWidgetOptions());
		controller.refresh();
	}
}
