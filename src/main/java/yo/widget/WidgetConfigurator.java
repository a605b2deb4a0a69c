/*
 * Drives a home-screen widget configuration screen inside the Activity passed to the constructor.
 * Callers set the widget id, type, new-widget, hide-location and feature flags, then call
 * setupViews, which reads all of them. setupViews binds the views and clones the shared
 * WidgetSettings into editedSettings. Theme, icon, color and switch listeners edit that clone, and
 * the non-interactive preview controller re-renders through updatePreview. buildResultIntent
 * writes the choices back into the shared settings, refreshes forecast controllers and hands the
 * result intent to the widget host.
 */
package yo.widget;

import android.app.Activity;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;

import app.runtime.AppLog;
import app.locale.RsLocale;
import app.ui.widget.DensityUtil;
import rs.lib.util.GeneralUtils;
import yo.app.R;
import yo.host.AppHost;
import yo.host.ui.location.LocationPickerActivity;
import yo.lib.android.view.YoSwitch;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.weather.LocationWeather;
import yo.lib.model.weather.WeatherUtil;
import yo.widget.forecast.ForecastWidgetController;
import yo.widget.view.ColorBoxTextView;

public class WidgetConfigurator {
	private final Activity activity;
	private boolean newWidget;
	int appWidgetId;
	private String selectedLocationId;
	/**
	 * Working copy that the preview and listeners use; buildResultIntent copies chosen fields from
	 * it into the shared settings.
	 */
	WidgetSettings editedSettings;
	private YoSwitch boldFontSwitch;
	private TextView locationNameText;
	private YoSwitch showLocationSwitch;
	private YoSwitch showControlsSwitch;
	private RadioButton colorRadio;
	private RadioButton colorBrightRadio;
	private RadioButton shapeRadio;
	private PreviewWidget previewWidget;
	private ColorBoxTextView backgroundColorBox;
	private ColorBoxTextView textColorBox;
	private View customThemeSection;
	private View iconsSection;
	private SeekBar alphaSeekBar;
	private FeatureFlags features = new FeatureFlags();
	private YoSwitch roundedCornersSwitch;
	private RadioButton themeLightRadio;
	private RadioButton themeDarkRadio;
	private RadioButton themeDarkColorRadio;
	private RadioButton customThemeRadio;
	/**
	 * The shared settings object from the app model; buildResultIntent fetches the same object
	 * again and mutates it.
	 */
	private WidgetSettings savedSettings;
	/**
	 * When true, the location rows and the show-controls switch are hidden, and buildResultIntent
	 * returns null without building an intent.
	 */
	private boolean hideLocation;
	private int widgetType;

	public WidgetConfigurator(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Stores the edited settings and builds the result intent.
	 * @return the result intent, or null when the location is hidden
	 */
	private Intent buildResultIntent() {

		// The shared model is written in place before the hideLocation check, so the choices are
		// stored even when no intent is returned.
		WidgetSettings model = AppHost.getInstance().getModel().getWidgetSettings();

		// The seek bar holds transparency in percent, so alpha is its inverse: for example,
		// progress 40 gives 1 - 40/100 = 0.6.
		model.setBackgroundAlpha(1 - (float)alphaSeekBar.getProgress() / 100);

		model.setIconSet(this.getSelectedTheme());
		model.showControls = this.showControlsSwitch.isChecked();

		// colors, theme and corners
		model.backgroundColor = editedSettings.backgroundColor;
		model.textColor = editedSettings.textColor;
		model.theme = editedSettings.theme;
		model.roundedCorners = editedSettings.roundedCorners;
		model.boldFont = boldFontSwitch.isChecked();

		final WidgetHost widgetHost = AppHost.getInstance().getWidgetHost();
		// Both the preview controller and the host's live controller for this id get refreshed
		// before the early return, so this happens whether or not an intent is built.
		refreshForecastWidget();
		refreshHostForecast();
		if (this.hideLocation) {
			return null;
		}

		Intent result = new Intent();
		result.setClass(activity, WidgetConfigurationActivity.class);
		result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		result.putExtra("selectedId", selectedLocationId);
		result.putExtra("showControls", this.showControlsSwitch.isChecked());
		result.putExtra("showLocation", this.showLocationSwitch.isChecked());
		// The host receives the same intent that is returned to createWidgetAndFinish as the
		// activity result.
		widgetHost.onWidgetConfigFinish(activity, widgetType, appWidgetId, result);

		return result;
	}

	/**
	 * The preset theme radios are checked first, so a preset decides the icon set. The icon radios
	 * decide only when none of the three presets is checked, with "shape" as the final fallback.
	 */
	private String getSelectedTheme() {
		if (themeLightRadio.isChecked()) {
			return "color";
		}
		if (themeDarkRadio.isChecked()) {
			return "shape";
		}
		if (themeDarkColorRadio.isChecked()) {
			return "colorBright";
		}
		if (this.colorRadio.isChecked())
			return "color";
		if (this.colorBrightRadio.isChecked())
			return "colorBright";
		return "shape";
	}

	final void refreshForecastWidget() {
		// Only forecast controllers get onReady; other preview types are left as they are.
		if (previewWidget instanceof ForecastWidgetController) {
			((ForecastWidgetController) previewWidget).onReady();
		}
	}

	private void refreshHostForecast() {
		// For a new widget the host may have no controller for this id; null fails the instanceof
		// test, so nothing runs.
		PreviewWidget controller = AppHost.getInstance().getWidgetHost().getController(this.appWidgetId);
		if (controller instanceof ForecastWidgetController) {
			((ForecastWidgetController) controller).onReady();
		}
	}

	private Drawable getWallpaperDrawable() {
		Drawable result;
		WallpaperManager wpm = WallpaperManager.getInstance(activity);
		// Any exception while reading the wallpaper yields null, and setupPreviewWidget then keeps
		// the view's existing image.
		try {
			result = wpm.getDrawable();
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	final void openLocationPicker() {
		Intent intent = new Intent(activity, LocationPickerActivity.class);
		// Request code 2 is the only code onLocationPicked accepts; the zero animations make the
		// picker appear without a transition.
		activity.startActivityForResult(intent, 2);
		activity.overridePendingTransition(0, 0);
	}

	/**
	 * The label is the location's formatted title, or "" when the id is unknown. For the home id
	 * it becomes the translated "Home", plus the resolved home location's title in parentheses
	 * when one exists, e.g. "Home (<title>)".
	 */
	private void updateLocationName() {
		// With the location hidden, locationNameText keeps whatever it showed; selectedLocationId
		// must be non-null past this point.
		if (hideLocation) return;
		LocationManager manager = AppHost.getInstance().getModel().getLocationManager();
		LocationInfo info = LocationInfoCollection.geti().get(selectedLocationId);
		String name = info != null ? info.formatTitle() : "";

		if (selectedLocationId.equalsIgnoreCase(Location.ID_HOME)) {
			name = RsLocale.translate("Home");
			String homeName = null;
			String homeId = manager.resolveHomeId();
			if (homeId != null) {
				info = LocationInfoCollection.geti().get(homeId);
				if (info != null) {
					homeName = info.formatTitle();
				}
			}
			if (homeName != null) {
				name += " (" + homeName + ")";
			}
		}

		locationNameText.setText(name);
	}

	/**
	 * Sizes the preview controller, inflates its RemoteViews into the holder and resizes the
	 * holder and the surrounding container to match.
	 */
	final void updatePreview() {
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.preview);
		ViewGroup previewHolder = (ViewGroup) activity.findViewById(R.id.preview_holder);

		RemoteViews remoteViews = previewWidget.getRemoteViews();
		// A controller that has produced no views yet is a hard error rather than an empty
		// preview.
		if (remoteViews == null) throw new IllegalStateException("remoteViews is null");

		Context context = activity;
		WidgetHost widgetHost = AppHost.getInstance().getWidgetHost();
		WidgetSize size = null;

		// getAppWidgetOptions exists only from API 16, so older devices go straight to the type's
		// default size.
		if (Build.VERSION.SDK_INT > 15) {
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			Bundle options = manager.getAppWidgetOptions(appWidgetId);
			if (options != null) {
				size = new WidgetSize(options);
			}
		}

		// fall back to the default size of the widget type
		if ((size == null || !size.hasMinWidth())) {
			size = widgetHost.getWidgetSize(activity, widgetType);
		}
		previewWidget.setWidgetSize(size);

		View widgetView = remoteViews.apply(context.getApplicationContext(), previewHolder);

		// Portrait pairs min width with max height, landscape max width with min height: a size of
		// min 250x110 and max 320x180 dp shows as 250x180 dp in portrait.
		boolean portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		int width = DensityUtil.dpToPx(context, portrait ? size.minWidth : size.maxWidth);
		int height = DensityUtil.dpToPx(context, portrait ? size.maxHeight : size.minHeight);

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)previewHolder.getLayoutParams();
		params.width = width;
		params.height = height;

		previewHolder.setLayoutParams(params);

		RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams)container.getLayoutParams();
		int baseMargin = activity.getResources().getDimensionPixelSize(R.dimen.base_content_margin);
		// The container gets the holder height plus one base margin above and one below.
		containerParams.height = height + baseMargin * 2;

		container.setLayoutParams(containerParams);

		// The old view is removed first, so repeated calls replace the preview rather than
		// stacking copies.
		previewHolder.removeAllViews();
		previewHolder.addView(widgetView);
	}

	/**
	 * Stores the color in the working copy, shows it on the swatch and re-renders.
	 */
	private void applyTextColor(int textColor) {
		editedSettings.textColor = textColor;
		textColorBox.setBoxColor(textColor);
		updatePreview();
	}

	/**
	 * Themes 0, 1 and 3 overwrite alpha, colors, icon set and seek bar with presets and hide the
	 * custom section. Theme 2 keeps the current edited colors, shows them in the swatches and
	 * reveals the custom section. Any other number only changes the stored theme.
	 */
	final void applyTheme(int theme) {
		switch (theme) {
			case 0:
				editedSettings.setBackgroundAlpha(0.6f);
				// The seek bar is kept in step with the preset alpha, using the same
				// inverse-percent scale that buildResultIntent reads back.
				alphaSeekBar.setProgress((int)((1 - editedSettings.getBackgroundAlpha()) * 100));
				editedSettings.backgroundColor = 0xffffffff;
				editedSettings.textColor = 0xff303030;
				editedSettings.setIconSet("color");
				customThemeSection.setVisibility(View.GONE);
				break;
			case 1:
				editedSettings.setBackgroundAlpha(0.4f);
				alphaSeekBar.setProgress((int)((1 - editedSettings.getBackgroundAlpha()) * 100));
				editedSettings.backgroundColor = 0xff02192e;
				editedSettings.textColor = 0xffffffff;
				editedSettings.setIconSet("shape");
				customThemeSection.setVisibility(View.GONE);
				break;
			case 3:
				editedSettings.setBackgroundAlpha(0.4f);
				alphaSeekBar.setProgress((int)((1 - editedSettings.getBackgroundAlpha()) * 100));
				editedSettings.backgroundColor = 0xff02192e;
				editedSettings.textColor = 0xffffffff;
				editedSettings.setIconSet("colorBright");
				customThemeSection.setVisibility(View.GONE);
				break;
			case 2:
				backgroundColorBox.setBoxColor(editedSettings.backgroundColor);
				textColorBox.setBoxColor(editedSettings.textColor);
				customThemeSection.setVisibility(View.VISIBLE);
				break;
		}
		editedSettings.theme = theme;
		if(previewWidget == null) {
			// called during setup before previewWidget is set
			return;
		}
		refreshForecastWidget();
		updatePreview();
	}

	/**
	 * The dialog id is the clicked view id, so onColorPicked can tell which color came back. Alpha
	 * bits are forced on because the alpha slider is off: 0x00303030 opens as 0xff303030.
	 */
	final void showColorPicker(int viewId) {
		int color = viewId == R.id.background_color ? editedSettings.backgroundColor :editedSettings.textColor;
		ColorPickerDialog.Builder builder = ColorPickerDialog.newBuilder();
		builder.setDialogType(0);
		builder.setShowAlphaSlider(false);
		builder.setDialogId(viewId);
		builder.setColor(color | 0xff000000);
		builder.show(activity);
	}

	/**
	 * Existing widgets apply their edits at once through buildResultIntent, and the returned
	 * intent is discarded. New widgets are applied only through createWidgetAndFinish.
	 */
	public void createWidgetIfNeeded() {
		if (newWidget) return;
		buildResultIntent();
	}

	/**
	 * Run this after all setters. It builds editedSettings first, then applyTheme runs while
	 * previewWidget is still null, so it skips rendering. The preview is created and rendered
	 * once, at the very end.
	 */
	public void setupViews() {
		TextView locationTitle = (TextView)activity.findViewById(R.id.location_title);
		locationTitle.setText(RsLocale.translate("Location"));
		locationTitle.setVisibility(hideLocation ? View.GONE : View.VISIBLE);
		locationNameText = ((TextView)activity.findViewById(R.id.location_name));
		locationNameText.setOnClickListener(new SecondButtonClickListener(this));
		activity.findViewById(R.id.location_property).setVisibility(hideLocation ? View.GONE : View.VISIBLE);

		// Each optional section follows its feature flag; hideLocation can hide the controls
		// switch even when its flag is on.
		activity.findViewById(R.id.font_section).setVisibility(features.fontSectionEnabled ? View.VISIBLE : View.GONE);
		boldFontSwitch = (YoSwitch)activity.findViewById(R.id.bold_font);
		boldFontSwitch.setText(RsLocale.translate("Bold font"));

		showLocationSwitch = (YoSwitch)activity.findViewById(R.id.show_location);
		showLocationSwitch.setVisibility(features.showLocationEnabled ? View.VISIBLE : View.GONE);
		if (!hideLocation){
			showLocationSwitch.setText(RsLocale.translate("Show Location"));
			// This default is replaced below by the widget item's own showLocation value.
			showLocationSwitch.setChecked(true);
		}

		this.showControlsSwitch = (YoSwitch)activity.findViewById(R.id.show_controls_switch);
		showControlsSwitch.setText(RsLocale.translate("Show controls"));
		showControlsSwitch.setVisibility(features.showControlsEnabled ? View.VISIBLE : View.GONE);
		if (hideLocation) {
			showControlsSwitch.setVisibility(View.GONE);
		}

		TextView iconSetTitle = (TextView)activity.findViewById(R.id.weather_icons_label);
		iconSetTitle.setText(RsLocale.translate("Weather icons"));

		TextView themeLabel = (TextView)activity.findViewById(R.id.theme_label);
		themeLabel.setText(RsLocale.translate("Theme"));

		customThemeSection = activity.findViewById(R.id.custom_theme_section);

		shapeRadio = (RadioButton) activity.findViewById(R.id.rb_shape);
		// Before API 21, each shape-icon layer is wrapped with DrawableCompat, tinted and put back
		// into its LayerDrawable.
		if (Build.VERSION.SDK_INT < 21) {
			LayerDrawable shape = (LayerDrawable) ContextCompat.getDrawable(activity, R.drawable.weather_icon_blue_background_shape);
			Drawable drawable = DrawableCompat.wrap(shape.findDrawableByLayerId(R.id.weather_icon_layer));
			DrawableCompat.setTint(drawable, ContextCompat.getColor(activity, R.color.weather_icon_shape_tint));
			shape.setDrawableByLayerId(R.id.weather_icon_layer, drawable);

			LayerDrawable shapes = (LayerDrawable) ContextCompat.getDrawable(activity, R.drawable.weather_icons_blue_background_shape);
			drawable = DrawableCompat.wrap(shapes.findDrawableByLayerId(R.id.weather_icon_layer_1));
			DrawableCompat.setTint(drawable, ContextCompat.getColor(activity, R.color.weather_icon_shape_tint));
			shapes.setDrawableByLayerId(R.id.weather_icon_layer_1, drawable);

			drawable = DrawableCompat.wrap(shapes.findDrawableByLayerId(R.id.weather_icon_layer_2));
			DrawableCompat.setTint(drawable, ContextCompat.getColor(activity, R.color.weather_icon_shape_tint));
			shapes.setDrawableByLayerId(R.id.weather_icon_layer_2, drawable);		}

		colorRadio = (RadioButton)activity.findViewById(R.id.rb_color);
		colorBrightRadio = (RadioButton)activity.findViewById(R.id.rb_color_bright);

		savedSettings = AppHost.getInstance().getModel().getWidgetSettings();

		WidgetItem widget = savedSettings.getWidget(appWidgetId);
		// A widget with no saved entry gets a fresh item bound to the home location.
		if (savedSettings.getWidget(appWidgetId) == null) {
			widget = new WidgetItem(appWidgetId, this.widgetType, Location.ID_HOME);
		}

		boldFontSwitch.setChecked(savedSettings.boldFont);
		boldFontSwitch.setOnCheckedChangeListener(new BooleanOptionListener(this));

		showLocationSwitch.setChecked(widget.showLocation);
		showLocationSwitch.setOnCheckedChangeListener(new ItemFlagListener(this));

		editedSettings = (WidgetSettings) savedSettings.clone();
		// The item is added to the clone, which is where the preview and changeLocation later look
		// it up by appWidgetId.
		editedSettings.addWidget(widget);

		// A new widget takes the global controls setting, except that widget type 3 is forced off.
		// An existing widget keeps its own flag.
		if (newWidget) {
			// sync control panel switch with global value
			boolean showControls = savedSettings.showControls;
			if (this.widgetType == 3) {
				showControls = false;
			}

			showControlsSwitch.setChecked(showControls);
			widget.setShowControls(showControls);
		} else {
			showControlsSwitch.setChecked(widget.isShowControls());
		}
		showControlsSwitch.setOnCheckedChangeListener(new ItemCheckListener(this));

		alphaSeekBar = (SeekBar)activity.findViewById(R.id.background_alpha_seekBar);

		String iconSet = null;
		if (savedSettings.hasIconSet()) {
			iconSet = savedSettings.getIconSet();
		}


		boolean hasSeveralWidgets = savedSettings.getWidgets().size() > 1;
		// selectThemeButton also maps null to shape, so a missing icon set always ends on the
		// shape radio.
		if (hasSeveralWidgets && iconSet == null) {
			// force shapes
			iconSet = "shape";
		}

		// The icon radios are checked before their listeners are attached, so this initial
		// selection triggers no listener.
		this.selectThemeButton(iconSet);

		shapeRadio.setOnCheckedChangeListener(new ShapeSelectListener(this));
		colorRadio.setOnCheckedChangeListener(new ColorSelectListener(this));
		colorBrightRadio.setOnCheckedChangeListener(new ColorBrightSelectListener(this));

		iconsSection = activity.findViewById(R.id.icons_section);

		backgroundColorBox = (ColorBoxTextView)activity.findViewById(R.id.background_color);
		textColorBox = (ColorBoxTextView)activity.findViewById(R.id.text_color);
		backgroundColorBox.setText(RsLocale.translate("Background color") + "...");
		textColorBox.setText(RsLocale.translate("Text color") + "...");

		backgroundColorBox.setOnClickListener(new ColorItemClickListener(this));
		textColorBox.setOnClickListener(new ShapeItemClickListener(this));

		themeLightRadio = (RadioButton)activity.findViewById(R.id.rb_theme_light);
		themeDarkRadio = (RadioButton)activity.findViewById(R.id.rb_theme_dark);
		themeDarkColorRadio = (RadioButton)activity.findViewById(R.id.rb_theme_dark_and_color);
		customThemeRadio = (RadioButton)activity.findViewById(R.id.rb_theme_custom);

		// An unknown theme number checks the dark radio, yet applyTheme below still receives the
		// raw number and leaves the presets untouched.
		switch (savedSettings.theme) {
			case 0:
				themeLightRadio.setChecked(true);
				break;
			case 1:
				themeDarkRadio.setChecked(true);
				break;
			case 3:
				themeDarkColorRadio.setChecked(true);
				break;
			case 2:
				customThemeRadio.setChecked(true);
				break;
			default:
				themeDarkRadio.setChecked(true);
		}
		applyTheme(savedSettings.theme);

		// Each preset radio shows a sample 10-degree temperature in its theme's text color.
		themeLightRadio.setText(WeatherUtil.formatTemperature(10, true, true));
		themeLightRadio.setTextColor(0xff303030);
		themeDarkRadio.setText(WeatherUtil.formatTemperature(10, true, true));
		themeDarkRadio.setTextColor(0xffffffff);
		themeDarkColorRadio.setText(WeatherUtil.formatTemperature(10, true, true));
		themeDarkColorRadio.setTextColor(0xffffffff);
		customThemeRadio.setText(RsLocale.translate("Custom") + "...");

		RadioGroup predefinedThemes = (RadioGroup)activity.findViewById(R.id.rg_predefined_themes);
		RadioGroup customTheme = (RadioGroup)activity.findViewById(R.id.rg_custom_theme);

		// Preset radios get the custom RadioGroup and the custom radio gets the preset group,
		// because the two sets are in separate groups.
		themeDarkRadio.setOnCheckedChangeListener(new PageModeRadioListener(this,  customTheme));
		themeLightRadio.setOnCheckedChangeListener(new FirstModeRadioListener(this,  customTheme));
		themeDarkColorRadio.setOnCheckedChangeListener(new FourthModeRadioListener(this,  customTheme));
		customThemeRadio.setOnCheckedChangeListener(new ThirdModeRadioListener(this,  predefinedThemes));

		TextView alphaLabel = (TextView)activity.findViewById(R.id.background_alpha_label);
		alphaLabel.setText(RsLocale.translate("Transparency"));

		roundedCornersSwitch = (YoSwitch)activity.findViewById(R.id.rounded_corners);
		roundedCornersSwitch.setChecked(savedSettings.roundedCorners);
		roundedCornersSwitch.setText(RsLocale.translate("Rounded corners"));
		roundedCornersSwitch.setOnCheckedChangeListener(new CheckedOptionListener(this));

		View okButton = activity.findViewById(R.id.create_widget_button);
		// The create button appears only for new widgets; existing ones go through
		// createWidgetIfNeeded instead.
		okButton.setVisibility(newWidget ? View.VISIBLE : View.GONE);

		// Location and alpha are set before the preview exists, so its first render sees the final
		// values.
		setupLocationAndFeatures();
		setupPreviewWidget();
	}

	private void applyBackgroundColor(int color) {
		editedSettings.backgroundColor = color;
		backgroundColorBox.setBoxColor(color);
		updatePreview();
	}

	public void setNewWidget(boolean value) {
		this.newWidget = value;
	}

	private void setupPreviewWidget() {
		ImageView backgroundView = (ImageView)activity.findViewById(R.id.preview_background);
		Drawable backgroundDrawable = getWallpaperDrawable();
		if (backgroundDrawable != null){
			backgroundView.setImageDrawable(backgroundDrawable);
		}

		WidgetHost widgetHost = AppHost.getInstance().getWidgetHost();
		WidgetItem widget = editedSettings.getWidget(appWidgetId);
		// The controller is built for the edited item and shares editedSettings, so later edits
		// show on the next updatePreview. Auto update and interaction are off, and the listener is
		// attached before start.
		previewWidget = widgetHost.newController(activity, widgetType, widget);
		previewWidget.setSettings(editedSettings);
		previewWidget.setAutoUpdate(false);
		previewWidget.setInteractive(false);
		previewWidget.dispatcher.addListener(new RefreshListener(this));
		previewWidget.start();

		updatePreview();
	}

	public void onColorPicked(int viewId, int color) {
		refreshForecastWidget();
		// Any id other than the background box is treated as the text color.
		if (viewId == R.id.background_color) {
			applyBackgroundColor(color);
		}
		else {
			applyTextColor(color);
		}
	}

	public void setWidgetType(int widgetType) {
		this.widgetType = widgetType;
	}
	private void setupLocationAndFeatures() {

		// New widgets start at home; existing ones take the locationId stored in their item, which
		// setupViews guarantees exists.
		this.selectedLocationId = Location.ID_HOME;
		if (!this.newWidget) {
			this.selectedLocationId = editedSettings.getWidget(appWidgetId).locationId;
		}

		updateLocationName();
		WidgetSettings settings = AppHost.getInstance().getModel().getWidgetSettings();

		alphaSeekBar.setVisibility(View.VISIBLE);

		int progress = (int)((1 - settings.getBackgroundAlpha()) * 100);
		alphaSeekBar.setProgress(progress);

		// This replaces whatever preset alpha applyTheme set earlier with the saved alpha, keeping
		// the seek bar and the working copy equal.
		editedSettings.setBackgroundAlpha(settings.getBackgroundAlpha());

		alphaSeekBar.setOnSeekBarChangeListener(new OpacitySeekListener(this));

		Button createWidgetButton = (Button) activity.findViewById(R.id.create_widget_button);
		createWidgetButton.setText(RsLocale.translate("Create Widget"));
		createWidgetButton.setOnClickListener(new FirstButtonClickListener(this));
	}

	protected void onDestroy() {
		if (AppLog.debugEnabled) AppLog.debug("WidgetConfigurationActivity.onDestroy()");
		// Disposing and nulling the preview lets later calls such as changeLocation skip it
		// safely.
		if (this.previewWidget != null) {
			this.previewWidget.dispose();
			this.previewWidget = null;
		}
		// Releases the wallpaper cached by getWallpaperDrawable.
		WallpaperManager.getInstance(this.activity).forgetLoadedWallpaper();
	}

	public void onLocationPicked(int requestCode, int resultCode, Intent data) {
		// Cancelled results and other request codes are ignored; an OK result must carry a
		// locationId extra.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		if (requestCode!= 2) return;
		String locationId = data.getStringExtra("locationId");
		GeneralUtils.assertNotNull(locationId, "locationId null");
		changeLocation(locationId);
	}

	private void changeLocation(String id) {
		AppLog.debug(id + " tapped");
		this.selectedLocationId = id;
		// The edited item and the field are updated together, so buildResultIntent and
		// updateLocationName agree.
		editedSettings.getWidget(appWidgetId).locationId = this.selectedLocationId;
		if (this.previewWidget != null) {
			// The preview reloads, and its current and forecast weather are asked to reload,
			// before the label changes.
			this.previewWidget.reload();
			LocationWeather weather = previewWidget.getData().getLocation().weather;
			weather.current.reload(false);
			weather.forecast.reload(false);
		}
		updateLocationName();
	}

	final void createWidgetAndFinish() {
		if (AppLog.debugEnabled) AppLog.debug("createWidgetAndFinish(), widgetId=" + appWidgetId);

		// resultData is null when the location is hidden, so the activity then finishes RESULT_OK
		// with no data.
		Intent resultData = buildResultIntent();

		activity.setResult(Activity.RESULT_OK, resultData);
		activity.finish();
	}

	public void onSuggestionSelected(String id, String name) {
		LocationInfo info = LocationInfoCollection.geti().get(id);
		// Unknown ids are logged and ignored.
		if (info == null) {
			AppLog.error("onSuggestionSelected(), info is null, skipped");
			return;
		}
		applyLocationInfo(info);
		throw null;
	}

	private void applyLocationInfo(LocationInfo info) {
		selectedLocationId = info.getId();
		throw new RuntimeException("NOT implemented");
	}

	public void setFeatures(FeatureFlags features) {
		this.features = features;
	}

	/**
	 * Matching is case-insensitive; null or any unmatched name selects the shape radio.
	 */
	final void selectThemeButton(String iconSet) {
		RadioButton button = shapeRadio;
		if ("color".equalsIgnoreCase(iconSet)) {
			button = colorRadio;
		}
		else if ("colorBright".equalsIgnoreCase(iconSet)) {
			button = colorBrightRadio;
		}
		button.setChecked(true);
	}

	public void setAppWidgetId(int value) {
		this.appWidgetId = value;
	}

	/**
	 * setupViews reads this, so it must be set before that call.
	 */
	public void setHideLocation(boolean value) {
		hideLocation = value;
	}

}
