/*
 * Hosts the widget configuration screen. It reads the widget id from the launching intent and
 * builds a WidgetConfigurator with that id, the new-widget flag, the feature flags and the
 * provider type. It then forwards color-picker results, activity results and teardown to the
 * configurator. The configurator exists only when setupViews ran with no launch error and a valid
 * id, so later callbacks test for null. onStop asks the configurator to create the widget if
 * needed, and releaseResources destroys it.
 */
package yo.widget;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.View;

import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import app.runtime.AppLog;
import app.ui.SingleFragmentActivity;
import yo.app.R;
import yo.host.AppHost;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;

public class WidgetConfigurationActivity extends SingleFragmentActivity implements ColorPickerDialogListener {

	private WidgetConfigurator configurator;
	private int appWidgetId;
	private boolean newWidget;
	/**
	 * Starts as a fresh FeatureFlags; a replacement from setSettings reaches the configurator only
	 * if it is set before setupViews runs.
	 */
	private FeatureFlags settings = new FeatureFlags();
	
	private int providerId;

	@Override
	public void onColorSelected(int dialogId, int color) {
		if (configurator != null) {
			configurator.onColorPicked(dialogId, color);
		}
	}


	public WidgetConfigurationActivity(int providerId) {
		super(AppHost.getInstance().uiController);

		this.providerId = providerId;

	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		if (AppLog.debugEnabled) {
			AppLog.debug("WidgetConfigurationActivity.onCreate()");
		}
		// After a launch failure no views are built and configurator stays null, so later callbacks
		// must check it.
		if(AppHost.getInstance().launchError != null) {
			return;
		}
		Intent intent = getIntent();
		appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		// A missing id extra falls back to INVALID_APPWIDGET_ID, and then the screen closes
		// without building any views.
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
			return;
		}
		setContentView(R.layout.widget_configuration_layout);

		handleIntent(this.getIntent());

		this.configurator = new WidgetConfigurator(WidgetConfigurationActivity.this);
		// The flag is true when the extra is absent.
		newWidget = getIntent().getBooleanExtra("extra_new_widget", true);
		configurator.setNewWidget(newWidget);
		configurator.setAppWidgetId(appWidgetId);
		configurator.setFeatures(settings);
		configurator.setWidgetType(providerId);
		// setupViews is called last, after every setter has run.
		configurator.setupViews();
	}

	@Override
	protected void releaseResources() {
		if (AppLog.debugEnabled) {
			AppLog.debug("WidgetConfigurationActivity.onDestroy()");
		}
		if (configurator != null) {
			configurator.onDestroy();
			configurator = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppLog.debug("onActivityResult, requestCode=" + requestCode);
		if (!isControllerReady()) return;
		// Request code 1 carries a chosen location id, whose LocationInfo supplies the title
		// passed on; any other code hands the raw result to onLocationPicked.
		if (requestCode == 1) {
			String locationId = data.getStringExtra("extraLocationId");
			LocationInfo info = LocationInfoCollection.geti().get(locationId);
			configurator.onSuggestionSelected(locationId, info.formatTitle());
		}
		else configurator.onLocationPicked(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		// On SDK levels below 11 this returns null instead of calling the parent.
		if(android.os.Build.VERSION.SDK_INT>=11) return super.onCreateView(parent, name, context, attrs);
		return null;
	}

	@Override
	public void onDialogDismissed(int dialogId) {

	}

    @Override
	protected void onNewIntent(Intent intent) {
	    setIntent(intent);
		handleIntent(intent);
    }
    
    @Override
	protected void onStop() {
    	// Each time the screen stops, the configurator gets a chance to create the widget; nothing
    	// happens when setupViews never built a configurator.
    	if(configurator!=null) configurator.createWidgetIfNeeded();
		super.onStop();
    }
    
    private void handleIntent(Intent intent) {
    		setIntent(intent);
		AppLog.debug("WidgetConfigurationActivity.onNewIntent()");
    }

	public void setSettings(FeatureFlags settings) {
		this.settings = settings;
	}
}
