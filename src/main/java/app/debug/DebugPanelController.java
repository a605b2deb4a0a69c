/*
 * Drives an on-screen debug panel and a promo display mode from debug preferences. start
 * subscribes to Options changes and runs refresh once. Each later change posts a refresh to the GL
 * thread through RefreshOnEventListener and DebugRefreshTask. refresh first syncs promo mode,
 * which either pins the clock, season and weather to fixed debug data or clears them. It then
 * builds the three-button panel on first need and shows or hides it, and the buttons route through
 * listener classes that post work such as the precipitation dialog to the main thread.
 */
package app.debug;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import java.io.IOException;

import app.MainAppController;
import app.main.model.LocationHolder;
import app.ui.location.HudScreenBase;
import app.runtime.AppLog;
import app.runtime.event.EventListener;
import app.json.JsonUtil;
import app.audio.SoundPoolPlayer;
import app.ui.control.LayoutControl;
import lib.ui.control.Button;
import app.ui.slider.layout.VerticalLayout;

import org.json.JSONException;
import org.json.JSONObject;

import yo.app.R;
import yo.host.storage.DebugPrefs;
import yo.host.storage.Options;
import yo.host.widget.EntryArrayAdapter;
import yo.host.widget.EntryArrayAdapter.Entry;
import yo.lib.debug.DebugWeatherUtil;
import yo.lib.model.location.Location;
import yo.lib.model.location.climate.SeasonMap;
import yo.lib.model.location.moment.MomentModel;
import rs.lib.time.TimeUtil;

public class DebugPanelController {
	MainAppController app;
	/**
	 * Each listener is created once per controller, so stop removes the same instance that start
	 * added.
	 */
	private EventListener refreshListener = new RefreshOnEventListener(this);
	private EventListener statusListener = new StatusEventListener(this);
	private EventListener dialogListener = new ShowDialogListener(this);
	private EventListener landscapeReadyListener = new LandscapeReadyListener(this);
	private EventListener guideListener = new LandscapeGuideListener(this);
	private EventListener quietListener = new SpecialEventQListener(this);
	private EventListener specialEventWListener = new SpecialEventWListener(this);
	private EventListener specialEventEListener = new SpecialEventEListener(this);
	private EventListener specialEventRListener = new SpecialEventRListener(this);
	private LayoutControl panel;
	private SoundPoolPlayer ticker;
	private JSONObject currentJson;
	private JSONObject forecastJson;
	private boolean promoMode = false;
	private String debugScenario;

	public DebugPanelController (MainAppController app) {
		this.app = app;
		this.debugScenario = "seagull1";
	}

	/**
	 * Stacks three buttons vertically, spaced 5 units times the key handler's scale (scale 2 gives
	 * 10). "pr" opens the precipitation dialog, while "a" and "b" go to the landscape listeners.
	 */
	private LayoutControl buildPanel () {
		float scale = this.app.getStageHolder().getContainer().getKeyHandler().scale;
		VerticalLayout layout = new VerticalLayout();
		layout.setItemSpacing(scale * 5.0f);
		LayoutControl result = new LayoutControl(layout);
		result.name = "Debug Panel";
		Button button = new Button();
		button.init();
		button.getLabel().setText("pr");
		button.setStyle(Button.DEFAULT_STYLE);
		button.onAction.add(this.dialogListener);
		result.addChild(button);
		button = new Button();
		button.init();
		button.getLabel().setText("a");
		button.setStyle(Button.DEFAULT_STYLE);
		button.onAction.add(this.landscapeReadyListener);
		result.addChild(button);
		button = new Button();
		button.init();
		button.getLabel().setText("b");
		button.setStyle(Button.DEFAULT_STYLE);
		button.onAction.add(this.guideListener);
		result.addChild(button);
		return result;
	}

	final void refresh () {
		HudScreenBase hudScreen = this.app.getStageHolder().debugView;
		// Promo mode is synced on every refresh, even when the panel stays hidden.
		setPromoMode(DebugPrefs.isPromoMode());
		if (DebugPrefs.isDebugPanelEnabled()) {
			// The panel and its SoundPoolPlayer are built only once. Later refreshes just toggle
			// visibility, and disabling never removes the panel from the control layer.
			if (this.panel == null) {
				this.panel = buildPanel();
				this.ticker = new SoundPoolPlayer(this.app.getSoundManager());
				hudScreen.getControlLayer().addChild(this.panel);
			}
			this.panel.setVisible(true);
			return;
		}
		// If the panel is disabled and was never built, there is nothing to hide, so none is
		// created.
		if (this.panel == null) {
			return;
		}
		this.panel.setVisible(false);
		hudScreen.invalidate();
	}

	public LayoutControl getPanel () {
		return this.panel;
	}

	public void showDebugDialog () {
		Context context = this.app.getContext();
		View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.simple_list_layout, null);
		ListView list = (ListView) view.findViewById(R.id.list);
		// Labels equal values, and PrecipitationItemClickListener reads the value of the tapped
		// entry.
		Entry[] entries = new Entry[]{new Entry("default", "default"), new Entry("light", "light"),
				new Entry("regular", "regular"), new Entry("heavy", "heavy")};
		list.setAdapter(new EntryArrayAdapter(context, R.layout.dummy_list_item, R.id.dummy_list_item, entries));
		list.setOnItemClickListener(new PrecipitationItemClickListener(this, list));
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setView(view);
		dialog.create().show();
	}

	public void start () {
		// Subscribing before the first refresh means later preference changes are seen, while
		// refresh applies the current state at once.
		Options.getInstance().onChange.add(this.refreshListener);
		refresh();
	}

	public void stop () {
		Options.getInstance().onChange.remove(this.refreshListener);
		// The ticker exists only once the panel has been built, so it may be null here.
		if (this.ticker != null) {
			this.ticker.release();
			this.ticker = null;
		}
	}

	private void setPromoMode (boolean value) {
		// Repeated calls with the same value return here, so the clock changes and asset loading
		// below run only on an actual switch.
		if (this.promoMode == value) {
			return;
		}
		this.promoMode = value;
		LocationHolder screen = this.app.getLocationHolder();
		Location location = screen.getLocation();
		MomentModel momentModel = screen.getMomentModel();
		float timeZone = momentModel.moment.getTimeZone();
		// Leaving promo mode zeroes the debug GMT, goes live, and drops the debug season and both
		// debug weather sources before a full reapply.
		if (!value) {
			TimeUtil.setDebugGmt(0);
			momentModel.moment.setLive();
			momentModel.moment.invalidate();
			momentModel.day.setDebugSeasonId(null);
			location.weather.current.setDebugJson(null);
			location.weather.forecast.setDebugJson(null);
			momentModel.invalidateAll();
			momentModel.apply();
			return;
		}
		// A fixed local timestamp is shifted to GMT by the time zone truncated to whole hours;
		// timeZone 5.5 subtracts 5 hours and timeZone -3 adds 3.
		long timeMs = TimeUtil.toMillis(2014, 4, 15, 7, 20, 0) - (((int) timeZone) * TimeUtil.HOUR_MS);
		TimeUtil.setDebugGmt(timeMs);
		AppLog.debug("TimeUtil.debugGmt=" + timeMs + ", timeZone=" + timeZone);
		momentModel.day.setDebugSeasonId(SeasonMap.SEASON_SUMMER);
		momentModel.moment.invalidate();
		momentModel.moment.apply();
		// t is read after the debug clock is set and is used to align the current-weather JSON.
		long t = TimeUtil.now();
		// Assets are read once and cached. If a read fails, the method returns with promoMode
		// already true, skipping the final invalidateAll and apply, and the load is retried only
		// after promo mode is switched off and on again.
		if (this.currentJson == null) {
			try {
				this.currentJson = JsonUtil.readAsset("weather/currentForPromo.js");
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (this.currentJson == null) {
				return;
			}
			DebugWeatherUtil.adjustCurrentDomStartTime(this.currentJson, t);
		}
		location.weather.current.setDebugJson(this.currentJson);
		if (this.forecastJson == null) {
			try {
				this.forecastJson = JsonUtil.readAsset("weather/forecastForPromo.js");
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (this.forecastJson == null) {
				return;
			}
			// Forecast start times are shifted by the time zone rather than by t.
			DebugWeatherUtil.adjustForecastDomStartTime(this.forecastJson, timeZone);
		}
		location.weather.forecast.setDebugJson(this.forecastJson);
		momentModel.invalidateAll();
		momentModel.apply();
	}
}
