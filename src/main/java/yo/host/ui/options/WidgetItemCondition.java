/*
 * Predicate for ListUtils.find that matches any widget controller whose providerId differs from 3;
 * WidgetSettingsActivity uses a match to enable the font section.
 */
package yo.host.ui.options;

import app.collections.ListUtils;
import yo.widget.PreviewWidget;

/**
 * Accepts widgets that are not forecast widgets (provider 3).
 */
class WidgetItemCondition extends ListUtils.ItemPredicate<PreviewWidget> {
	final WidgetSettingsActivity activity;

	WidgetItemCondition(WidgetSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	protected boolean condition() {
		return item.providerId != 3;
	}
}
