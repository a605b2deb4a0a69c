/*
 * Builds and lays out the phone HUD screen. createChildren creates the header, the forecast, time,
 * compass, weather, live-button, flag, day, avatar and extra panels, then subscribes to option
 * changes. Each doLayout pass stacks the top widgets from y=0 into a running old_y, places the
 * compass folder under them, and then fills a left column (time indicator, live button) and a
 * right column (menu, flag, day) with separate running bottoms. Some views are created lazily on
 * their first layout. The bottom, extra and progress panels and the stage bounds are then fitted
 * against the screen height, and doBeforeChildrenDispose releases what createChildren registered.
 */
package main.app.phone.screen;

import app.runtime.AppLog;
import app.runtime.DeviceConfig;
import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.Stage;
import app.display.TexturedQuad;
import app.runtime.event.EventListener;
import app.locale.RsLocale;
import lib.ui.control.Button;
import app.ui.control.Control;
import app.ui.control.LayoutControl;
import app.runtime.ui.texture.TextureAtlas;
import app.MainAppController;
import app.debug.DebugScreenHolder;
import app.main.model.LocationHolder;
import main.app.phone.HudCompass;
import main.app.phone.bottom.BottomPanel;
import app.ui.location.ForecastControlManager;
import app.ui.location.ForecastNavigationBar;
import app.ui.location.ForecastPanelHolder;
import app.ui.location.HudAvatarPanel;
import app.ui.location.HudDayPanel;
import app.ui.location.HudExtraPanel;
import app.ui.location.HudFlagPanel;
import app.ui.location.HudForecastPanel;
import app.ui.location.HudHeader;
import app.ui.location.HudScreenBase;
import app.ui.location.HudTimePanel;
import app.ui.location.HudWeatherPanel;
import app.ui.location.LiveButtonController;
import main.app.phone.progress.ProgressPanel;
import app2.ThreadSession;

import yo.host.storage.DebugPrefs;
import yo.host.storage.HudOptions;
import yo.host.storage.Options;
import yo.host.storage.SettingsPrefs;
import yo.lib.yogl.stage.YoStage;
import yo.lib.yogl.ui.TemperatureIndicator;
import yo.lib.yogl.ui.TimeIndicator;
import yo.lib.yogl.ui.forecastPanel.ForecastPanel;
import yo.lib.yogl.ui.inspector.InspectorFolder;
import yo.lib.yogl.ui.inspector.phone.PhoneInspector;
import yo.lib.yogl.ui.timeBar.TimeBar;

public class AppPhoneScreenController extends HudScreenBase {
	/**
	 * Kept in a field so that the same instance added to Options.onChange in createChildren can be
	 * removed in doBeforeChildrenDispose.
	 */
	private EventListener displayChangeListener = new OptionsChangeListener(this);
	private Button menuButton;

	public AppPhoneScreenController(MainAppController controller) {
		super(controller);
	}

	@Override
	protected void createChildren() {
		this.addChild(this.hudView);
		this.hud = new HudHeader(this);
		this.hud.name = "hud";
		this.addChild(this.hud);
		this.forecastControls = new ForecastControlManager(this.controller);
		this.forecastPanelHolder = new ForecastPanelHolder(this.controller);
		this.hudForecastPanel = new HudForecastPanel(this.controller);
		this.hudTimePanel = new HudTimePanel(this);
		this.hudCompass = new HudCompass(this);
		this.hudWeatherPanel = new HudWeatherPanel(this);
		this.liveButtonController = new LiveButtonController(this);
		this.hudFlagPanel = new HudFlagPanel(this);
		this.hudDayPanel = new HudDayPanel(this);
		this.hudAvatarPanel = new HudAvatarPanel(this);
		this.hudExtraPanel = new HudExtraPanel(this);
		this.contentContainer = new DisplayContainer();
		this.hud.addChild(this.contentContainer);
		// These are added after contentContainer; the compass folder is later inserted at
		// contentContainer's index, so it sits just before it in the hud's child list.
		this.hud.addChild(this.forecastControls.getOrCreateBar());
		this.hud.addChild(this.forecastPanelHolder.getOrCreatePanel());
		this.hud.addChild(this.hudForecastPanel.getTimeBar());
		this.hud.addChild(this.hudTimePanel.getTimeIndicator());
		// Swipe mode is 1 when the HUD is hidden and 0 when it is shown; it is chosen only here,
		// so doLayout does not update it when the option changes.
		byte swipeMode;
		if(!HudOptions.isVisible()) {
			swipeMode = 1;
		} else {
			swipeMode = 0;
		}

		this.hud.getSwipeController().setMode(swipeMode);
		// Each change event posts an InvalidateRunnable through OptionsChangeListener.
		Options.getLoadedInstance().onChange.add(this.displayChangeListener);
	}

	@Override
	protected void doBeforeChildrenDispose() {
		// A non-null hudForecastPanel marks that createChildren has run; nulling the fields makes
		// a repeated dispose skip this block.
		if(this.hudForecastPanel != null) {
			this.forecastControls.disposeControls();
			this.forecastControls = null;
			this.forecastPanelHolder.disposePanel();
			this.forecastPanelHolder = null;
			this.hudForecastPanel.dispose();
			this.hudForecastPanel = null;
			this.hudTimePanel.dispose();
			this.hudTimePanel = null;
			this.hudCompass.dispose();
			this.hudCompass = null;
			this.hudWeatherPanel.dispose();
			this.hudWeatherPanel = null;
			this.liveButtonController.dispose();
			this.liveButtonController = null;
			this.hudFlagPanel.dispose();
			this.hudFlagPanel = null;
			this.hudDayPanel.dispose();
			this.hudDayPanel = null;
			Options.getLoadedInstance().onChange.remove(this.displayChangeListener);
		}

		// The menu button exists only after a landscape layout has created it.
		if(this.menuButton != null) {
			this.menuButton.onAction.remove(this.menuClickListener);
			this.menuButton = null;
		}

		super.doBeforeChildrenDispose();
	}

	private EventListener menuClickListener = new MenuClickListener(this);

	@Override
	protected void doLayout() {
		boolean rightToLeft = RsLocale.ourRightToLeft;
		LocationHolder locationHolder = this.controller.getLocationHolder();
		DebugScreenHolder stageHolder = this.controller.getStageHolder();
		boolean hudVisible = HudOptions.isVisible();
		Stage container = stageHolder.getContainer();
		float density = container.getKeyHandler().scale;
		float width = this.getWidth();
		float height = this.getHeight();
		// A zero width or height skips the whole layout and only logs an error.
		if(width != 0.0F && height != 0.0F) {
			// Spacing scales with density; at density 3, gap is 12 and margin is 6.
			this.gap = density * 4.0F;
			this.margin = density * 2.0F;
			if(this.background.parent != null) {
				this.background.setWidth(this.getWidth());
				this.background.setHeight(this.getHeight());
			}

			ForecastNavigationBar navigationBar = this.forecastControls.getOrCreateBar();
			boolean headerVisible;
			// The navigation bar shows only in portrait with the "header" widget enabled.
			if(this.stage.isPortrait() && HudOptions.isWidgetVisible("header")) {
				headerVisible = true;
			} else {
				headerVisible = false;
			}

			if(navigationBar != null) {
				navigationBar.setVisible(headerVisible);
			}
			// old_y is the running top edge, and each visible top widget adds its height; at
			// density 2 the bar is 112 tall, so a forecast panel starts at y=112.
			float old_y = 0.0F;
			if(headerVisible) {
				navigationBar.setX(0.0F);
				navigationBar.setY((float)Math.floor(old_y));
				navigationBar.setSize(width, (float)Math.floor(56.0F * density));
				old_y += navigationBar.getHeight();
			}

			boolean forecastVisible = HudOptions.isWidgetVisible("forecastPanel");
			ForecastPanel forecastPanel = this.forecastPanelHolder.getOrCreatePanel();
			if(forecastPanel != null) {
				forecastPanel.setVisible(forecastVisible);
			}

			if(forecastVisible) {
				this.forecastPanelHolder.getOrCreatePanel().setRoundTop(this.stage.isPortrait());
				forecastPanel.setWidth(width);
				// Validate before reading the height so that old_y advances by the laid-out size.
				forecastPanel.validate();
				forecastPanel.setX(0.0F);
				forecastPanel.setY((float)Math.floor(old_y));
				old_y += forecastPanel.getHeight();
			}

			TimeBar timeBar = this.hudForecastPanel.getTimeBar();
			boolean timeBarVisible;
			if(HudOptions.isWidgetVisible("timeBar") && this.stage.isPortrait()) {
				timeBarVisible = true;
			} else {
				timeBarVisible = false;
			}

			if(timeBar != null) {
				timeBar.setVisible(timeBarVisible);
			}

			if(timeBarVisible) {
				timeBar.setWidth(width);
				timeBar.validate();
				timeBar.setX(0.0F);
				timeBar.setY((float)Math.floor(old_y));
				old_y += timeBar.getHeight();
			}

			// hudTop holds the bottom of the top widgets before the folder is added below them.
			int hudTop = (int)old_y;
			InspectorFolder folder = this.hudCompass.getFolder();
			// On the first layout, the folder is built with an inspector and a temperature
			// indicator, both bound to the location's moment model.
			if(folder == null) {
				PhoneInspector inspector = new PhoneInspector(locationHolder.getMomentModel());
				inspector.setInteractive(true);
				TemperatureIndicator newIndicator = new TemperatureIndicator(locationHolder.getMomentModel());
				folder = this.hudCompass.createFolder(inspector, newIndicator);
				int index = this.hud.children.indexOf(contentContainer);
				this.hud.addChildAt(folder, index);
			}

			// The resize flag comes from the base class; the folder is told about rotation before
			// it is resized.
			if(this.myWasResized) {
				folder.wasRotated();
			}

			if(folder != null) {
				folder.setVisible(true);
			}

			// The folder is non-interactive only when the HUD is shown in landscape.
			this.hudCompass.getFolder().setInteractive(!hudVisible || this.stage.isPortrait());
			boolean expandable;
			if(this.stage.isPortrait() && hudVisible) {
				expandable = true;
			} else {
				expandable = false;
			}

			TemperatureIndicator temperatureIndicator = this.hudCompass.getTemperatureIndicator();
			temperatureIndicator.setExpandable(expandable);
			temperatureIndicator.validate();
			folder.setWidth(width);
			folder.setStageHorizontalMargin((int)this.margin);
			folder.validate();
			folder.setX(0.0F);
			// The folder sits one gap below the top widgets; the avatar goes under it when it is
			// open, otherwise at old_y.
			folder.setY(old_y + this.gap);
			float folderBottom = folder.getY() + folder.getHeight();
			float avatarY;
			if(folder.isOpen()) {
				avatarY = folderBottom;
			} else {
				avatarY = old_y;
			}
			// Compact layout moves only the content top, by 70 units times density (140 at density
			// 2), and leaves the folder where it is.
			if(DeviceConfig.compactLayout) {
				hudTop = (int)(hudTop + 70.0F * density);
			}

			this.hud.setContentTop(hudTop);
			// leftBottom and contentBottom track the left column and rightY tracks the right
			// column, which starts one gap under the folder.
			int leftBottom = (int)folderBottom;
			float contentBottom = leftBottom;
			int rightY = (int)(folderBottom + this.gap);
			TimeIndicator timeIndicator = this.hudTimePanel.getTimeIndicator();
			if(timeIndicator != null) {
				timeIndicator.setVisible(true);
			}

			timeIndicator.validate();
			float timeIndicatorY = old_y + this.gap;
			// With the folder closed, the time indicator shares the folder's top, and its bottom
			// becomes the left column's bottom.
			if(!folder.isOpen()) {
				leftBottom = (int)(timeIndicatorY + timeIndicator.getHeight());
				float indicatorBottom = leftBottom;
				if(indicatorBottom > contentBottom) {
					contentBottom = indicatorBottom;
				}
			}

			float timeIndicatorX;
			int liveButtonY;
			// With the HUD shown and the folder open, the time indicator is pushed off the left
			// edge by its width plus 30 units times density, and the live button goes right under
			// the folder.
			if(hudVisible && folder.isOpen()) {
				timeIndicatorX = -timeIndicator.getWidth() - 30.0F * density;
				liveButtonY = rightY;
			} else {
				// Otherwise the live button sits one gap below the left column; in right-to-left
				// it must also clear rightY.
				liveButtonY = rightToLeft ? Math.max(rightY, (int)(leftBottom + this.gap)) : (int)(leftBottom + this.gap);
				timeIndicatorX = this.margin;
			}

			timeIndicator.setX((int)timeIndicatorX);
			timeIndicator.setY((int)timeIndicatorY);
			boolean menuVisible = false;
			// The menu shows only in landscape and when the launch mode is not 2.
			if(!this.stage.isPortrait() && this.controller.getLaunchMode() != 2) {
				menuVisible = true;
			}

			Button button = this.menuButton;
			if(menuVisible) {
				// The button is created once; its listener is attached here and detached on
				// dispose.
				if(button == null) {
					this.menuButton = new Button();
					TextureAtlas iconPicker = ThreadSession.current().worker;
					this.menuButton.onAction.add(this.menuClickListener);
					button = this.menuButton;
					this.hud.addChild(button);
					button.setIcon(iconPicker.getTexture("ic_more_vert_white_24dp"));
					button.setPaddingX(this.gap);
					button.setPaddingY(this.gap);
				}

				button.validate();
				// The menu goes one gap below rightY and is right-aligned at the margin. With
				// rightY 300, gap 8 and height 48, menuY is 308 and rightY becomes 364.
				float menuY = rightY + this.gap;
				contentBottom = Math.max((int)Math.max(menuY, leftBottom), contentBottom);
				rightY = (int)(button.getHeight() + menuY + this.gap);
				button.setX((int)(width - this.margin - button.getWidth()));
				button.setY((int)menuY);
			}

			// A button created in landscape stays a hud child and is only hidden in portrait.
			if(button != null) {
				button.setVisible(menuVisible);
			}

			DisplayObject avatarView = this.hudAvatarPanel.getView();
			if(avatarView.parent == null) {
				this.hud.addChild(avatarView);
			}

			// The avatar is centred horizontally at avatarY.
			this.hudAvatarPanel.setPosition((int)(width / 2.0F), (int)avatarY);
			float sideX = (float)Math.floor(this.margin);
			Button liveButton = this.liveButtonController.getButton();
			if(liveButton == null) {
				liveButton = this.liveButtonController.createLiveButton();
				this.hud.addChild(liveButton);
			}

			liveButton.validate();
			LiveButtonController liveController = this.liveButtonController;
			int activeOffset;
			// The active offset is the left margin, or the right edge in right-to-left; the
			// inactive offset puts the button fully outside the screen on that same side.
			if(rightToLeft) {
				activeOffset = (int)(this.getWidth() - liveButton.getWidth() - this.margin);
			} else {
				activeOffset = (int)sideX;
			}

			liveController.setActiveOffset(activeOffset);
			this.liveButtonController.setInactiveOffset(rightToLeft ? (int)this.getWidth() : -((int)liveButton.getWidth()));
			this.liveButtonController.updateVisibility();
			float liveY = liveButtonY;
			liveButton.setY((int)liveY);
			// leftColumnBottom is the larger of the live button's bottom plus one gap and
			// contentBottom.
			float leftColumnBottom = (int)(liveY + liveButton.getHeight() + this.gap);
			if(!(leftColumnBottom > contentBottom)) {
				leftColumnBottom = contentBottom;
			}

			// The flag sits on the side opposite the live button, at rightY, and it pushes rightY
			// and leftColumnBottom down.
			Control flagControl = this.hudFlagPanel.getControl();
			if(flagControl.isVisible()) {
				if(flagControl.parent == null) {
					this.hud.addChild(flagControl);
				}

				flagControl.validate();
				float flagX;
				if(rightToLeft) {
					flagX = (int)sideX;
				} else {
					flagX = (int)(this.getWidth() - flagControl.getWidth() - this.margin);
				}

				flagControl.setX(flagX);
				float flagY = rightY;
				flagControl.setY(flagY);
				rightY = (int)(flagY + flagControl.getHeight() + this.gap);
				float flagBottom = rightY;
				if(flagBottom > leftColumnBottom) {
					leftColumnBottom = flagBottom;
				}
			}

			// The day button mirrors the live button: it is active at the right margin in
			// left-to-right, and its inactive offset is beyond the right edge.
			Button dayButton = this.hudDayPanel.getButton();
			float columnBottom;
			if(this.hudDayPanel.isButtonVisible()) {
				if(dayButton.parent == null) {
					this.hud.addChild(dayButton);
				}

				dayButton.validate();
				HudDayPanel dayPanel = this.hudDayPanel;
				int dayActiveOffset;
				if(!rightToLeft) {
					dayActiveOffset = (int)(this.getWidth() - dayButton.getWidth() - this.margin);
				} else {
					dayActiveOffset = (int)sideX;
				}

				dayPanel.setActiveOffset(dayActiveOffset);
				HudDayPanel dayPanelRef = this.hudDayPanel;
				int dayInactiveOffset;
				if(rightToLeft) {
					dayInactiveOffset = -((int)dayButton.getWidth());
				} else {
					dayInactiveOffset = (int)this.getWidth();
				}

				dayPanelRef.setInactiveOffset(dayInactiveOffset);
				float dayY = rightY;
				dayButton.setY(dayY);
				// columnBottom becomes the lowest bottom of both columns.
				columnBottom = (int)(dayY + dayButton.getHeight() + this.gap);
				if(!(columnBottom > leftColumnBottom)) {
					columnBottom = leftColumnBottom;
				}
			} else {
				columnBottom = leftColumnBottom;
			}

			// The weather panel is laid out at columnBottom, and bottomY then grows by its height.
			DisplayObject weatherView = this.hudWeatherPanel.view;
			float bottomY = columnBottom;
			if(weatherView != null) {
				if(weatherView.parent == null) {
					this.hud.addChild(weatherView);
				}

				this.hudWeatherPanel.layoutAt(columnBottom);
				bottomY += this.hudWeatherPanel.view.getHeight();
			}

			// The controls added to the HUD (the debug panel) stand under the weather panel.
			this.contentContainer.setY(bottomY);
			// Side and extra controls stack under the weather panel. The extra layout is drawn 12
			// units times density lower, but bottomY advances only by its height plus one gap.
			LayoutControl sideControl = this.sideHolder.getControl();
			if(sideControl != null && sideControl.isVisible()) {
				sideControl.setX(0.0F);
				sideControl.setY(bottomY);
				bottomY += sideControl.getHeight() + this.gap;
			}

			LayoutControl extraLayout = this.extraControl.getControl();
			if(extraLayout != null && extraLayout.isVisible()) {
				extraLayout.setX(0.0F);
				extraLayout.setY(bottomY + 12.0F * density);
				bottomY += extraLayout.getHeight() + this.gap;
			}

			// The hud's height stops at columnBottom, so the weather panel and the controls under
			// it lie outside that size.
			this.hud.setSize(this.getWidth(), columnBottom);
			boolean bottomVisible;
			// The bottom panel needs portrait, a run that is not the first, debug off, and neither
			// hideHud nor hideBottom set.
			if(this.stage.isPortrait() && !SettingsPrefs.isFirstRun() && !DebugPrefs.isEnabled() && !AppLog.hideHud && !AppLog.hideBottom) {
				bottomVisible = true;
			} else {
				bottomVisible = false;
			}

			BottomPanel bottomPanel = this.bottomPanel;
			// It is created once, 22 units times density tall, as a child of the screen and not of
			// the hud.
			if(bottomVisible && bottomPanel == null) {
				this.bottomPanel = new BottomPanel(this);
				bottomPanel = this.bottomPanel;
				bottomPanel.setHeight(22.0F * density);
				this.addChild(bottomPanel);
			}

			if(bottomPanel != null) {
				bottomPanel.setVisible(bottomVisible);
			}

			float bottomHeight = 0.0F;
			if(bottomVisible) {
				bottomPanel.setWidth(width);
				bottomPanel.validate();
				bottomPanel.setX(0.0F);
				// It is anchored to the screen bottom; bottomHeight then reserves that space for
				// the progress panel and the stage.
				bottomPanel.setY((float)Math.floor(height - bottomPanel.getHeight()));
				bottomHeight += bottomPanel.getHeight();
			}

			Control extraPanel = this.hudExtraPanel.getControl();
			if(extraPanel != null) {
				if(extraPanel.isVisible()) {
					if(extraPanel.parent == null) {
						this.addChild(extraPanel);
					}

					if(extraPanel.isVisible()) {
						extraPanel.validate();
						float extraX = (int)(width / 2.0F - extraPanel.getWidth() / 2.0F);
						// a quarter of the free space below the hud, but at least one gap under it
						float quarterY = bottomY + (height - bottomHeight - bottomY - extraPanel.getHeight()) * 1.0F / 4.0F;
						float minY = bottomY + this.gap;
						float extraY;
						// Take height 1000, bottomHeight 44, bottomY 600 and a panel height of
						// 100. The free space is 256, so quarterY is 664; minY is 608, so 664 is
						// used.
						if(!(quarterY <= minY)) {
							extraY = quarterY;
						} else {
							extraY = minY;
						}

						extraPanel.setX(extraX);
						extraPanel.setY((int)extraY);
						extraPanel.getY();
						extraPanel.getHeight();
					}
				} else {
					// A hidden extra panel is detached from its parent rather than only hidden.
					DisplayContainer parent = extraPanel.parent;
					if(parent != null) {
						parent.removeChild(extraPanel);
					}
				}
			}

			boolean progressVisible;
			// On tablets the progress panel shows only in portrait, and it needs the progress
			// setting enabled; start() runs once, when it is created.
			if((!DeviceConfig.isTablet || this.stage.isPortrait()) && SettingsPrefs.isProgressEnabled()) {
				progressVisible = true;
			} else {
				progressVisible = false;
			}

			ProgressPanel progressPanel = this.progressPanel;
			if(progressVisible && progressPanel == null) {
				ProgressPanel newProgressPanel = new ProgressPanel(this.controller);
				this.progressPanel = newProgressPanel;
				progressPanel = newProgressPanel;
				this.progressPanel.start();
				this.addChild(progressPanel);
			}

			if(progressPanel != null) {
				progressPanel.setVisible(progressVisible);
			}

			if(progressVisible) {
				progressPanel.validate();
				// It sits directly above the bottom panel.
				progressPanel.setY(height + 0.0F - bottomHeight - progressPanel.getHeight());
			}

			YoStage yoStage = stageHolder.debugView.yoStage;
			// The sky's top is 200 units times density in portrait and 0 in landscape.
			yoStage.getStageModel().getSkyModel().setScreenTopY(this.stage.isPortrait()?200.0F * density:0.0F);
			this.hudView.setHudDisclosureY((int)(273.0F * density));
			// The stage spans the full width and the container height minus the bottom panel's
			// height.
			int stageHeight = (int)(container.getHeight() - 0.0F - bottomHeight);
			yoStage.setBounds(0, 0.0F + 0, this.getWidth() - 0, stageHeight - 0);
			if(this.layoutBox != null) {
				this.layoutBox.setBounds(0.0F, 0.0F, this.hudView.getWidth(), this.hudView.getHeight());
			}

		} else {
			AppLog.error("AppPhoneScreenController.afterPreload(), stage.width=" + width + ", stage.height=" + height);
		}
	}

	@Override
	public ForecastControlManager getForecastControls() {
		return this.forecastControls;
	}

	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
	}
}
