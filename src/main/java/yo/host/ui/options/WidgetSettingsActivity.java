/*
 * Widget appearance settings screen that embeds a WidgetConfigurator and a Create Widget button.
 * setupViews inflates the configuration layout into the config section and sets up the
 * configurator with fixed type and id values and feature flags. It then creates the WidgetPicker
 * that the button opens. Color picker results are routed to the configurator, and onStop asks it
 * to create the widget if needed before the widget host refreshes its controllers.
 */
package yo.host.ui.options;

import android.appwidget.AppWidgetManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import app.collections.ListUtils;
import app.locale.RsLocale;
import app.ui.SingleFragmentActivity;
import yo.app.R;
import yo.host.AppHost;
import yo.host.widget.config.WidgetPicker;
import yo.widget.FeatureFlags;
import yo.widget.WidgetConfigurator;

public class WidgetSettingsActivity extends SingleFragmentActivity implements ColorPickerDialogListener {
	private WidgetConfigurator widgetConfigView;
	WidgetPicker widgetController;

	public WidgetSettingsActivity() {
		super(AppHost.getInstance().uiController);
	}

	@Override
	public void onColorSelected(int dialogId, int color) {
		WidgetConfigurator widgetConfigurator = this.widgetConfigView;
		// A color callback that arrives while the configurator is still null is dropped.
		if (widgetConfigurator != null) {
			widgetConfigurator.onColorPicked(dialogId, color);
		}
	}

	@Override
	public void onDialogDismissed(int dialogId) {

	}

	@Override
	protected void setupViews(Bundle bundle) {
		setTitle(RsLocale.translate("Widgets"));
		setContentView(R.layout.widget_settings_layout);

		ViewGroup configSection = findViewById(R.id.config_section);

		Button button = findViewById(R.id.create_widget_button);
		button.setText(RsLocale.translate("Create Widget"));
		button.setOnClickListener(new CreateWidgetClickListener(this));

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		// The button is made visible only on API 26 or newer and only when widget pinning is
		// supported; isRequestPinAppWidgetSupported exists only from API 26, so the version check
		// must come first.
		if (Build.VERSION.SDK_INT >= 26 && appWidgetManager.isRequestPinAppWidgetSupported()) {
			button.setVisibility(View.VISIBLE);
		}

		// The configuration layout is attached into configSection before the WidgetConfigurator is
		// created and set up below.
		LayoutInflater.from(this).inflate(R.layout.widget_configuration_layout, configSection, true);

		this.widgetConfigView = new WidgetConfigurator(this);
		this.widgetConfigView.setHideLocation(true);
		this.widgetConfigView.setWidgetType(6);
		this.widgetConfigView.setAppWidgetId(-100);

		FeatureFlags featureFlags = new FeatureFlags();
		// The font section is enabled only if some existing widget controller matches
		// WidgetItemCondition and the SDK version is above 16.
		featureFlags.fontSectionEnabled = ListUtils.find(AppHost.getInstance().getWidgetHost().getControllers(),
				new WidgetItemCondition(this)) != null;
		featureFlags.fontSectionEnabled = featureFlags.fontSectionEnabled && Build.VERSION.SDK_INT > 16;

		this.widgetConfigView.setFeatures(featureFlags);
		this.widgetConfigView.setupViews();
		this.widgetController = new WidgetPicker(this);
	}

	@Override
	protected void onStop() {
		// widgetConfigView is assigned in setupViews; this call relies on setupViews having run
		// before the activity stops.
		this.widgetConfigView.createWidgetIfNeeded();
		AppHost.getInstance().getWidgetHost().refreshControllers();
		super.onStop();
	}

}
