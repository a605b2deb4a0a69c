/*
 * Matches a provider list item against a finished request's provider id. A null request id matches
 * the default item, whose id is the empty string.
 */
package yo.tv.settings;

import app.collections.ListUtils;

import yo.host.ui.weather.text.ProviderItem;
import yo.lib.model.weather.WeatherRequest;

class ProviderIdCondition extends ListUtils.ItemPredicate<ProviderItem> {
	final WeatherRequest request;
	final TaskFinishListener owner;

	ProviderIdCondition(TaskFinishListener owner, WeatherRequest request) {
		super();
		this.owner = owner;
		this.request = request;
	}

	@Override
	protected boolean condition() {
		if (this.request.getProviderId() == null) {
			return "".equals(this.item.providerId);
		}
		return this.item.providerId.equals(this.request.getProviderId());
	}
}
