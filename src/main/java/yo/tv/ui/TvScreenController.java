/*
 * Builds and lays out the TV screen: the landscape view with a HUD on top holding the forecast
 * panel, time bar, inspector folder, location button, time indicator, a bar of landscape, reload
 * and settings buttons, the live button, an extra panel, a banner and a progress panel.
 * createChildren creates these and the spacing values and must run before doLayout, which stacks
 * them downward with a running y. setHudProgress slides the button bar between x positions that
 * doLayout stores, and doBeforeChildrenDispose releases the sub-controllers.
 */
package yo.tv.ui;

import app2.ThreadSession;
import app.MainAppController;
import app.main.model.LocationHolder;
import main.app.phone.HudCompass;
import yo.app.view.ads.BannerController;
import app.ui.location.HudExtraPanel;
import app.ui.location.ForecastPanelHolder;
import app.ui.location.HudHeader;
import app.ui.location.HudScreenBase;
import app.ui.location.LiveButtonController;
import app.ui.location.HudForecastPanel;
import app.ui.location.HudTimePanel;
import main.app.phone.progress.ProgressPanel;
import app.runtime.AppLog;
import app.runtime.DeviceConfig;
import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.Point2;
import app.display.TexturedQuad;
import app.runtime.event.EventListener;
import app.locale.RsLocale;
import lib.ui.control.Button;
import app.ui.control.LayoutControl;
import app.ui.control.Control;
import app.ui.slider.layout.VerticalLayout;
import app.runtime.ui.texture.TextureAtlas;
import app.ui.box.DisplayUtil;
import yo.lib.yogl.stage.YoStage;
import yo.host.storage.Flags;
import yo.host.storage.options.InspectorOptions;
import yo.host.storage.Options;
import yo.host.storage.options.ScreenOptions;
import yo.lib.yogl.ui.TemperatureIndicator;
import yo.lib.yogl.ui.TimeIndicator;
import yo.lib.yogl.ui.forecastPanel.ForecastPanel;
import yo.lib.yogl.ui.inspector.InspectorFolder;
import yo.lib.yogl.ui.inspector.classic.ClassicInspector;
import yo.lib.yogl.ui.timeBar.TimeBar;

public class TvScreenController extends HudScreenBase {
	/**
	 * Spacing between stacked items, 8 × UI scale, set in createChildren.
	 */
	private float gapX;
	private float gapY;
	/**
	 * The larger of the gap and 2.5% of the device size, truncated to int. Example: scale 2 on a
	 * 1920×1080 device gives gap 16, marginX 48, marginY 27.
	 */
	private int marginX;
	private int marginY;
	private LocationButton locationButton;
	private BannerController bannerController;
	private DisplayContainer buttonBar;
	/**
	 * invalidateListener follows options changes; reloadListener, inspectorListener and
	 * locationChangeListener serve the reload, settings and landscape buttons.
	 */
	private EventListener invalidateListener = new InvalidateListener(this);
	private EventListener reloadListener = new ReloadListener(this);
	private EventListener inspectorListener = new InspectorListener(this);
	private EventListener tvHomeListener = new TvHomeListener(this);
	private EventListener locationChangeListener = new LocationChangeListener(this);
	/**
	 * 2.5% of device width and height, filled in createChildren; y also lifts the progress panel
	 * off the bottom edge.
	 */
	private Point2 safeInset = new Point2(0.0F, 0.0F);
	/**
	 * Button bar x when fully shown and fully hidden, recomputed by each full layout and read by
	 * setHudProgress.
	 */
	private float buttonBarShownX = 0.0F;
	private float buttonBarHiddenX = 0.0F;

	public TvScreenController(MainAppController owner) {
		super(owner);
	}

	@Override
	protected void doBeforeChildrenDispose() {
		// Teardown only runs when createChildren set hudForecastPanel; the options listener added
		// there is removed before the base class disposes children.
		if(hudForecastPanel != null) {
			forecastPanelHolder.disposePanel();
			forecastPanelHolder = null;
			hudForecastPanel.dispose();
			hudForecastPanel = null;
			hudTimePanel.dispose();
			hudTimePanel = null;
			hudCompass.dispose();
			bannerController = null;
			liveButtonController.dispose();
			liveButtonController = null;
			hudExtraPanel.dispose();
			hudExtraPanel = null;
			Options.getLoadedInstance().onChange.remove(invalidateListener);
		}
		super.doBeforeChildrenDispose();
	}

	@Override
	protected void doLayout() {
		boolean rtl = RsLocale.ourRightToLeft;
		float scale = stage.getKeyHandler().scale;
		LocationHolder locationHolder = this.controller.getLocationHolder();
		boolean hudFixed = ScreenOptions.isHudFixed();
		// Without the landscape view the pass logs and stops before placing anything.
		if(yoStage == null) {
			AppLog.error("View, yostage missing");
			return;
		}
		float width = getWidth();
		float height = getHeight();
		// A zero width or height skips the whole pass and only logs, leaving earlier positions as
		// they were.
		if(width != 0.0F && height != 0.0F) {
			// Running y: each visible block is placed at it and then pushes it down by its own
			// height.
			float top = marginY;
			ForecastPanel panel = forecastPanelHolder.getOrCreatePanel();
			boolean forecastVisible = ScreenOptions.isVisible("forecastPanel");
			panel.setVisible(forecastVisible);
			boolean defaultExpandable = false;
			if(forecastVisible) {
				panel.setRoundTop(false);
				// At scale 2 the panel is 160 high and cells are at least floor(228 + 20) = 248
				// wide.
				panel.setHeight((int) Math.floor(80.0F * scale));
				panel.setWidth(width - marginX * 2);
				panel.minCellWidth = (float) Math.floor(114.0F * scale + 10.0F * scale);
				panel.validate();
				panel.setX(marginX);
				panel.setY((float) Math.floor(top));
				top += panel.getHeight();
			}
			TimeBar bar = hudForecastPanel.getTimeBar();
			boolean timeBarVisible = ScreenOptions.isVisible("timeBar");
			bar.setVisible(timeBarVisible);
			TimeBar sameBar = hudForecastPanel.getTimeBar();
			int margin = marginX;
			float sideInset = 20.0F * scale;
			// The time bar's side margin is set even when the bar is hidden.
			sameBar.sideMargin = margin + sideInset;
			if(timeBarVisible) {
				bar.setWidth(width - margin * 2);
				bar.validate();
				bar.setX(marginX);
				bar.setY((float) Math.floor(top));
				top += bar.getHeight();
			}
			hud.setContentTop((int) top);
			float offset;
			// An unpinned HUD gets a negative content offset of everything stacked so far plus
			// half a scale unit, and 400 × scale more when AppLog.debugEnabled is set; a fixed HUD
			// gets zero. Example: top 200 at scale 2 gives floor(-201) = -201.
			if(!hudFixed) {
				offset = (float) Math.floor(-top - 0.5F * scale);
				if(AppLog.debugEnabled) {
					offset -= 400.0F * scale;
				}
			} else {
				offset = 0.0F;
			}
			setContentOffset(offset);

			// the inspector folder is created on the first layout, in place of the anchor
			InspectorFolder folder = hudCompass.getFolder();
			if(folder == null) {
				ClassicInspector inspector = new ClassicInspector(locationHolder.getMomentModel());
				inspector.allowClip = Flags.inspectorClip;
				inspector.setInteractive(true);
				TemperatureIndicator temperatureIndicator = new TemperatureIndicator(locationHolder.getMomentModel());
				folder = hudCompass.createFolder(inspector, temperatureIndicator);
				// Inserted at contentContainer's index, so the folder comes just before it in the
				// HUD's child order.
				int index = hud.children.indexOf(contentContainer);
				hud.addChildAt(folder, index);
			}
			if(folder != null) {
				folder.setVisible(true);
			}
			// The temperature indicator can expand only with a fixed HUD and expansion not
			// disabled in inspector options.
			boolean expandable = hudFixed && !InspectorOptions.isExpansionDisabled() ? true : defaultExpandable;
			hudCompass.getTemperatureIndicator().setExpandable(expandable);
			folder.setWidth(width);
			folder.setStageHorizontalMargin(marginX);
			folder.validate();
			folder.setX(0.0F);
			folder.setY(gapY + top);
			float folderBottom = folder.getY() + folder.getHeight();
			folder.getView().getX();
			if(!hudFixed) {
				folderBottom = 0.0F;
			}
			float sideX = marginX;
			float buttonY = (float) Math.floor(gapY + top);
			LocationButton button = locationButton;
			button.setVisible(true);
			button.validate();
			button.setX((float) Math.floor(sideX));
			// The y is animated rather than set, so a change in the stacked height moves the
			// button smoothly; x is set directly.
			locationButton.animateY(buttonY);
			// The time indicator sits one gap below the location button.
			float indicatorY = buttonY + (button.getHeight() + gapY);
			float indicatorX = marginX;
			TimeIndicator indicator = hudTimePanel.getTimeIndicator();
			if(indicator != null) {
				indicator.setVisible(true);
			}
			indicator.validate();
			indicator.setX((float) Math.floor(indicatorX));
			indicator.setY(indicatorY);
			float indicatorBottom = indicatorY + indicator.getHeight();

			// the button bar slides in from the left edge
			buttonBarShownX = marginX;
			((LayoutControl) buttonBar).validate();
			// Hidden x is the bar's negative width, putting its right edge at the screen's left
			// edge; the bar is validated first so that width is current.
			buttonBarHiddenX = -DisplayUtil.getWidthOf(buttonBar);
			float shownX = buttonBarShownX;
			// An unpinned HUD starts with the bar hidden, and setHudProgress slides it in.
			float barX = !hudFixed ? buttonBarHiddenX : shownX;
			float barY = (float) Math.floor(gapY + indicatorBottom);
			buttonBar.setX((int) barX);
			buttonBar.setY((int) barY);
			float barBottom = barY + DisplayUtil.getHeightOf(buttonBar);
			float gap = gapY;
			int slidingY = (int) (barBottom + gap);
			float panelX = marginX;
			float sideTop = (float) Math.floor(indicatorBottom + gap);
			Button slidingButton = liveButtonController.getButton();
			if(slidingButton == null) {
				slidingButton = liveButtonController.createLiveButton();
				hud.addChild(slidingButton);
			}
			slidingButton.validate();
			// In right-to-left layouts the live button rests one gap from the right edge and hides
			// past it; otherwise it rests at marginX and hides at its negative width. Example:
			// width 1920, button 200, gap 16 gives active 1704 and inactive 1920 in RTL.
			liveButtonController.setActiveOffset(rtl ? (int) (getWidth() - slidingButton.getWidth() - gapX) : (int) panelX);
			liveButtonController.setInactiveOffset(rtl ? (int) getWidth() : -(int) slidingButton.getWidth());
			liveButtonController.updateVisibility();
			float slidingTop = slidingY;
			slidingButton.setY(slidingTop);
			float panelY = (int) (slidingTop + (slidingButton.getHeight() + gapY));
			// Content height is the lowest of the indicator's bottom plus a gap, the slot below
			// the live button and the button bar's bottom.
			float contentHeight = Math.max(sideTop, panelY);
			if(!(contentHeight > barBottom)) {
				contentHeight = barBottom;
			}
			Control extraPanel = hudExtraPanel.getControl();
			float hudHeight;
			// A visible extra panel is attached on first use, placed in the slot below the live
			// button, and can extend the HUD height by its own height plus a gap.
			if(extraPanel.isVisible()) {
				if(extraPanel.parent == null) {
					hud.addChild(extraPanel);
				}
				extraPanel.validate();
				extraPanel.setX(rtl ? (int) (getWidth() - extraPanel.getWidth() - gapX) : (int) panelX);
				extraPanel.setY(panelY);
				hudHeight = (int) (panelY + extraPanel.getHeight() + gapY);
				if(!(hudHeight > contentHeight)) {
					hudHeight = contentHeight;
				}
			} else {
				hudHeight = contentHeight;
			}
			// The banner and the side overlay both start 20 × scale below the stacked panels.
			float bannerY = top + sideInset;
			DisplayObject bannerView = bannerController.view;
			if(bannerView != null) {
				if(bannerView.parent == null) {
					hud.addChild(bannerView);
				}
				bannerController.setTop(bannerY);
			}
			LayoutControl overlay = sideHolder.getControl();
			if(overlay != null && overlay.isVisible()) {
				overlay.setX(0.0F);
				overlay.setY(bannerY);
				overlay.getHeight();
			}
			hud.setSize(width, hudHeight);
			ProgressPanel statusBar = this.progressPanel;
			// Created and started on the first layout and added to this controller, not the HUD;
			// it is pinned to the bottom, lifted by safeInset.y.
			if(statusBar == null) {
				statusBar = new ProgressPanel(this.controller);
				this.progressPanel = statusBar;
				this.progressPanel.start();
				addChild(statusBar);
			}
			if(statusBar != null) {
				statusBar.setVisible(true);
			}
			statusBar.validate();
			statusBar.setX(marginX);
			statusBar.setY(getHeight() + 0.0F - 0.0F - statusBar.getHeight() - safeInset.y);
			// The sky's screen top is set to 100 × scale, and the landscape view spans the full
			// width and one pixel less than the height.
			yoStage.getStageModel().getSkyModel().setScreenTopY(scale * 100.0F);
			int viewHeight = (int) (getHeight() - 1.0F);
			yoStage.setBounds(0.0F, 0.0F, width, viewHeight);
			return;
		}
		AppLog.error("AppTabletScreenController.afterPreload(), stage.width=" + width + ", stage.height=" + height);
	}

	public LocationButton getLocationButton() {
		return locationButton;
	}

	@Override
	public void setHudProgress(float progress) {
		super.setHudProgress(progress);
		DisplayObject bar = buttonBar;
		float hiddenX = buttonBarHiddenX;
		// Linear slide between hidden and shown x. Example: hidden -120, shown 48, progress 0.5
		// gives -120 + 168 × 0.5 = -36.
		bar.setX(hiddenX + (buttonBarShownX - hiddenX) * progress);
	}

	@Override
	protected void createChildren() {
		// The landscape view is added before the HUD, so the HUD follows it in child order.
		YoStage view = this.yoStage;
		addChild(view);
		view.setVisible(true);
		this.hud = new HudHeader(this);
		DisplayObject hudView = this.hud;
		hudView.name = "hud";
		addChild(hudView);
		float scale = stage.getKeyHandler().scale;
		safeInset.x = DeviceConfig.width() * 0.025F;
		safeInset.y = DeviceConfig.height() * 0.025F;
		// The gap and margins computed here are read by doLayout, so this must run before the
		// first layout.
		float gap = 8.0F * scale;
		gapX = gap;
		gapY = gap;
		marginX = (int) Math.max(gapX, safeInset.x);
		marginY = (int) Math.max(gapY, safeInset.y);
		hudForecastPanel = new HudForecastPanel(this.controller);
		hudTimePanel = new HudTimePanel(this);
		hudCompass = new HudCompass(this);
		bannerController = new BannerController(this);
		liveButtonController = new LiveButtonController(this);
		hudExtraPanel = new HudExtraPanel(this);
		contentContainer = new DisplayContainer();
		this.hud.addChild(contentContainer);
		this.hud.addChild(hudForecastPanel.getTimeBar());
		forecastPanelHolder = new ForecastPanelHolder(this.controller);
		this.hud.addChild(forecastPanelHolder.getOrCreatePanel());
		ForecastPanel panel = forecastPanelHolder.getPanel();
		// The forecast panel is given the HUD forecast panel's time bar, so both refer to the same
		// TimeBar.
		panel.setTimeBar(hudForecastPanel.getTimeBar());
		panel.isFixedWidth = true;
		panel.topMargin = (int) (10.0F * scale);
		panel.sideMargin = 0;
		panel.showSideFields = false;
		locationButton = new LocationButton(this.controller);
		locationButton.setHeight(53.0F * scale);
		locationButton.setMinWidth(scale * 225.0F);
		this.hud.addChild(locationButton);
		VerticalLayout layout = new VerticalLayout();
		layout.setItemSpacing(gap);
		buttonBar = new LayoutControl(layout);
		this.hud.addChild(buttonBar);
		TextureAtlas textures = ThreadSession.current().worker;

		// Each bar button gets the tv-button name, an icon, the HUD read conflict and an action
		// listener; in launch mode 2 each is hidden but still added to the bar.
		Button landscapeButton = new Button();
		landscapeButton.name = "tv-button";
		landscapeButton.init();
		TexturedQuad landscapeIcon = new TexturedQuad(textures.getRegion("landscape"));
		// Same value as the 0xFFFFFF focus color in LocationButton.
		landscapeIcon.setColor(16777215);
		landscapeButton.setIcon(landscapeIcon);
		landscapeButton.setHudReadConflict(getHudReadConflict());
		buttonBar.addChild(landscapeButton);
		if(this.controller.getLaunchMode() == 2) {
			landscapeButton.setVisible(false);
		}
		landscapeButton.onAction.add(locationChangeListener);

		Button reloadButton = new Button();
		reloadButton.name = "tv-button";
		reloadButton.init();
		reloadButton.setIcon(new TexturedQuad(textures.getRegion("reload")));
		reloadButton.setHudReadConflict(getHudReadConflict());
		buttonBar.addChild(reloadButton);
		if(this.controller.getLaunchMode() == 2) {
			reloadButton.setVisible(false);
		}
		reloadButton.onAction.add(reloadListener);

		Button settingsButton = new Button();
		settingsButton.name = "tv-button";
		settingsButton.init();
		settingsButton.setIcon(new TexturedQuad(textures.getRegion("tv-settings")));
		settingsButton.setHudReadConflict(getHudReadConflict());
		buttonBar.addChild(settingsButton);
		if(this.controller.getLaunchMode() == 2) {
			settingsButton.setVisible(false);
		}
		settingsButton.onAction.add(inspectorListener);

		this.hud.addChild(hudTimePanel.getTimeIndicator());
		// Swipe mode 1 for an unpinned HUD, 0 when it is fixed.
		int swipeMode = !ScreenOptions.isHudFixed() ? 1 : 0;
		this.hud.getSwipeController().setMode(swipeMode);
		// Removed again in doBeforeChildrenDispose.
		Options.getLoadedInstance().onChange.add(invalidateListener);
	}
}
