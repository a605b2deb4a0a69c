/*
 * Binds provider items to row views and marks the item at selectedPosition, either with a radio
 * button or with an activated selector view. It can also show each provider's weather, looked up
 * by provider id. Selection changes go through setSelectedPosition, which rebinds the rows, and a
 * radio check made by the user also dispatches changeEvent. Layout, radio mode and weather display
 * are set through setters and take effect the next time the rows are bound.
 */
package yo.host.ui.weather;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import app.runtime.event.Signal;
import yo.app.R;
import yo.host.ui.weather.text.ProviderItem;

public class ProviderAdapter extends BaseAdapter {
	/**
	 * Weather shown in a row: an icon resource and preformatted temperature text, where a null
	 * temperature hides the temperature label.
	 */
	public static class ProviderWeather {
		public int iconRes;
		public String temperature;
	}

	private View.OnClickListener clickListener = new ViewSelectListener(this);

	public Signal changeEvent = new Signal();

	private List<ProviderItem> items;
	private Activity activity;

	/**
	 * Row index of the selection; a value outside 0..getCount()-1, such as -1, leaves every row
	 * unmarked.
	 */
	private int selectedPosition = -1;

	/**
	 * Last row view bound while selected in non-radio mode; ViewSelectListener also replaces it on
	 * click.
	 */
	View selectedView;

	@LayoutRes
	private int layoutRes = R.layout.current_provider_item_layout;
	private boolean radioMode = false;

	/**
	 * Weather per provider id; when it is null, or when showWeather is false, getView returns
	 * before touching the weather widgets.
	 */
	private Map<String, ProviderWeather> weatherByProvider;
	private boolean showWeather;

	public ProviderAdapter(Activity activity, List<ProviderItem> providerItems, int selectedPosition, @Nullable Map<String, ProviderWeather> weatherByProvider) {
		this.activity = activity;
		this.selectedPosition = selectedPosition;
		this.weatherByProvider = weatherByProvider;
		items = providerItems;
	}

	public void setShowWeather(boolean showWeather) {
		this.showWeather = showWeather;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if(convertView == null) {
			convertView = inflater.inflate(layoutRes, parent, false);
		}

		ProviderItem providerItem = (ProviderItem)getItem(position);

		String providerName = providerItem.title;

		TextView nameLabel = (TextView)convertView.findViewById(R.id.title);
		nameLabel.setText(providerName);

		TextView summaryWidget = (TextView)convertView.findViewById(R.id.summary);
		boolean hasSummary = !TextUtils.isEmpty(providerItem.summary);

		summaryWidget.setVisibility(hasSummary ? View.VISIBLE : View.GONE);
		if(hasSummary) {
			summaryWidget.setText(providerItem.summary);
		}

		if(radioMode) {
			RadioButton button = (RadioButton)convertView.findViewById(R.id.radio_button);
			// The old listener is removed before setChecked, so binding a recycled row neither
			// fires another position's listener nor dispatches changeEvent; a fresh listener for
			// this position is attached afterwards.
			button.setOnCheckedChangeListener(null);
			button.setChecked(position == selectedPosition);
			button.setOnCheckedChangeListener(new RadioCheckListener(this, position));
		} else {
			View selectorView = convertView.findViewById(R.id.selector);
			boolean selected = position == selectedPosition;
			selectorView.setActivated(selected);

			if(selected) {
				selectedView = convertView;
			}
		}

		// A provider with no entry in the map yet shows the progress view instead of its icon and
		// temperature.
		ProviderWeather weather = weatherByProvider != null ? weatherByProvider.get(providerItem.providerId) : null;
		TextView temperatureWidget = (TextView)convertView.findViewById(R.id.temperature);
		ImageView iconWidget = (ImageView)convertView.findViewById(R.id.weather_icon);


		if(!showWeather || weatherByProvider == null) {
			return convertView;
		}

		if(weather == null) {
			temperatureWidget.setVisibility(View.GONE);
			iconWidget.setVisibility(View.GONE);
			convertView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
		} else {
			if(weather.temperature == null) {
				temperatureWidget.setVisibility(View.GONE);
			} else {
				temperatureWidget.setVisibility(View.VISIBLE);
				temperatureWidget.setText(weather.temperature);
			}

			iconWidget.setVisibility(View.VISIBLE);
			iconWidget.setImageResource(weather.iconRes);

			convertView.findViewById(R.id.progress).setVisibility(View.GONE);
		}

		return convertView;
	}

	public void setLayoutRes(int layoutRes) {
		this.layoutRes = layoutRes;
	}

	/**
	 * notifyDataSetChanged makes the list rebind its rows, so the mark moves to the new position.
	 */
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
		notifyDataSetChanged();
	}

	public void setRadioMode(boolean radioMode) {
		this.radioMode = radioMode;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}
}
