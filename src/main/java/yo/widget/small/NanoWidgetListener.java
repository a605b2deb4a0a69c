/*
 * On a settings change, rebuilds the nano controller's view ids so the layout size choice follows
 * the current orientation, then refreshes.
 */
package yo.widget.small;

import yo.host.AppHost;

class NanoWidgetListener implements AppHost.SettingsChangeListener {
	final NanoWidgetController controller;

	NanoWidgetListener(NanoWidgetController controller) {
		this.controller = controller;
	}

	@Override
	public void onSettingsChanged(boolean isPortrait) {
		controller.setupViewIds();
		controller.refresh();
	}
}
