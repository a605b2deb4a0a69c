/*
 * A horizontally scrolling strip of day tiles, one per day counted from the forecast's today date,
 * kept in step with a Location's forecast and a Moment. Location changes, the timer tick, locale,
 * unit or debug GMT changes, and becoming visible all call update(), dropTiles() or
 * invalidateAll(); the next doLayout() then sizes the cells, builds or reuses tiles in
 * updateContent() and configures the ListScroller. Scroll offsets from the ListScroller flow
 * through reflectScrollX() into per-tile visibility. Moment changes drive updateSelection(), and
 * D-pad keys move the Moment by one day while the panel or a tile has focus. update() needs the
 * timer that doInit() creates.
 */
package yo.lib.yogl.ui.forecastPanel;

import android.view.KeyEvent;

import app.runtime.AppLog;
import app.runtime.DeviceConfig;
import app.color.Hsl;
import app.runtime.event.ValueEvent;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.display.AnimatedSprite;
import app.display.Quad;
import app.display.KeyInputEvent;
import app.display.Stage;
import app.display.DisplayContainer;
import app.display.Rectangle;
import app.ui.control.ListScroller;
import app.ui.control.UiManager;
import app.ui.control.Control;
import app.ui.control.LayoutControl;
import app.ui.slider.layout.VerticalLayout;
import app.units.UnitManager;
import app.locale.RsLocale;

import java.util.ArrayList;

import app2.ThreadSession;

import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;
import rs.lib.util.Timer;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationDelta;
import yo.lib.model.location.weather.LocationWeatherDelta;
import yo.lib.yogl.ui.YoUiScheme;

/**
 * Tiles sit in myTileContainer, inside myContent, inside myScrolledContainer, whose x is the
 * floored swipe offset.
 */
public class ForecastPanel extends Control {
	public static float BUTTON_HOVER_BACKGROUND_ALPHA = 0.4f;
	public static float BUTTON_PRESSED_BACKGROUND_ALPHA = 0.5f;
	public static int BUTTON_SELECTED_BACKGROUND = 0xffffff;
	public static float BUTTON_SELECTED_BACKGROUND_ALPHA = 0.8f;
	public static float SIDE_GAP = 120;
	public static float STRIPE_VECTOR_HEIGHT = 5;
	public static Rectangle sHelperRect = new Rectangle();

	/**
	 * Fractional cell width set by doLayout(); each tile gets an integer width cut from it in
	 * updateContent().
	 */
	private float myCellWidth;
	private DayOutline myDayOutline;
	private Quad myLeftField;
	private Timer myLiveDateChangeTimer;
	/**
	 * Number of whole cells that fit on one page; revealSelectionFar() uses it to decide how far
	 * to scroll.
	 */
	private int myPageCellCount;
	private Quad myRightField;
	private DayTile mySelectedTile;
	private Quad mySelectionUnderline;
	private ListScroller mySwipeController;
	/**
	 * Sum of all cell widths from the last updateContent(); in left-to-right layout the right side
	 * field is placed here.
	 */
	private float myTilesWidth;
	private Control myTimeBar;
	/**
	 * Day start of the forecast's today; tile i shows the local day myTodayDate + i days.
	 */
	private long myTodayDate;

	/**
	 * Registered on the stage's key dispatcher only while the panel or one of its tiles is focused
	 * (see updateFocusKeyListener()).
	 */
	private EventListener onKey = new EventListener() {

		public void onEvent(Event event) {
			KeyInputEvent ke = (KeyInputEvent)event;
			int kc = ke.getKeyEvent().getKeyCode();
			int ka = ke.getKeyEvent().getAction();
			// Key-up events are ignored, so each press or repeat steps once.
			if (ka != KeyEvent.ACTION_DOWN && ka != KeyEvent.ACTION_MULTIPLE) return;
			if (kc == KeyEvent.KEYCODE_DPAD_LEFT) {
				onLeft(ke);
				ke.handled = true;
			}
			else if (kc == KeyEvent.KEYCODE_DPAD_RIGHT) {
				onRight();
				ke.handled = true;
			}
		}
	};
	
	private EventListener onSwipeScrollX = new EventListener() {

		public void onEvent(Event event) {
			ForecastPanel.this.reflectScrollX(mySwipeController.getOffset());
		}
	};

	private EventListener onSwipeIndexChange = new EventListener() {

		public void onEvent(Event event) {
		}
	};

	/**
	 * The rebuild is posted to the thread controller rather than run inside the notification; the
	 * dropped tiles remain in myDayTilesCache and are re-added and refreshed by the next layout.
	 */
	private EventListener onUnitSystemChange = new EventListener() {

		public void onEvent(Event event) {
			getThreadController().post(new Runnable(){
				public void run() {
					ForecastPanel.this.dropTiles();
					ForecastPanel.this.invalidateAll();
				}
			});
		}
	};

	private EventListener onLocaleChange = new EventListener() {

		public void onEvent(Event event) {
			getThreadController().post(new Runnable(){
				public void run() {
					ForecastPanel.this.dropTiles();
					ForecastPanel.this.invalidateAll();
				}
			});
		}
	};

	private EventListener onDebugGmtChange = new EventListener() {

		public void onEvent(Event event) {
			getThreadController().post(new Runnable(){
				public void run() {
					// A debug GMT shift can move today's date, so it is recomputed before the
					// tiles are rebuilt.
					myTodayDate = myLocation.weather.forecast.createTodayDate();
					ForecastPanel.this.dropTiles();
					ForecastPanel.this.invalidateAll();
				}
			});
		}
	};

	private EventListener onLocationChange = new EventListener() {

		public void onEvent(Event e) {
			LocationDelta delta = (LocationDelta)((ValueEvent)e).value;
			
			// Only a full change, an info change or a forecast change triggers update(); weather
			// deltas that leave the forecast alone are ignored, and a null weather delta is
			// allowed.
			if (delta.all || delta.info || (delta.weather != null && (delta.weather.all || delta.weather.forecast))) {
				ForecastPanel.this.update();
			}
		}
	};

	private EventListener onMomentChange = new EventListener() {

		public void onEvent(Event e) {
			ForecastPanel.this.updateSelection();
		}
	};

	private EventListener onLiveDateChangeTick = new EventListener() {

		public void onEvent(Event e) {
			// The tick comes one second after local midnight; update() restarts the timer for the
			// following midnight.
			ForecastPanel.this.update();
		}
	};

	private EventListener onSchemeChange = new EventListener() {
		public void onEvent(Event event) {
			updateColor();
		};
	};
	
	/**
	 * When true, the day count always equals the number of cells on one page, whatever the
	 * forecast length.
	 */
	public boolean isFixedWidth = false;
	public int topMargin = 0;
	public int sideMargin = 0;
	public boolean showSideFields = true;
	/**
	 * Overwritten on every size or full invalidation in doLayout(), so values set here only last
	 * until then.
	 */
	public float minCellWidth = 150;
	public int background = 0xffffff;
	public float backgroundAlpha = 0.5f;
	public Hsl tempHsl = new Hsl();
	
	private boolean myIsAutoSwipeToSelection = false;
	private int myForecastDayCount = 0;
	private int myDayCount = 0;
	/**
	 * -1 means no tile is selected.
	 */
	private int mySelectedDayIndex = -1;
	/**
	 * -1 means no limit; otherwise tiles at or past this index but still inside the forecast are
	 * marked limitedDay.
	 */
	private int myLimitedDayCount = -1;
	private boolean myIsRoundTop = false;

	private Location myLocation;
	private Moment myMoment;
	private boolean myIsTileFocused = false;
	private boolean myIsFocusKeyListened = false;
	/**
	 * Tiles indexed by day position; kept across dropTiles() so the same DayTile is reused for the
	 * same index.
	 */
	private ArrayList<Control> myDayTilesCache;
	
	//UI
	private DisplayContainer myContentContainer;
	private DisplayContainer myScrolledContainer;
	private DisplayContainer myContent;
	private Control myTileContainer;
	public AnimatedSprite smallWeatherIconMc;

	public ForecastPanel(Location location) {
		myLocation = location;
		
		name = "ForecastPanel";
		setInteractive(true);
		setFocusable(true);

		myMoment = new Moment();

		myDayTilesCache = new ArrayList<Control>();

		myContentContainer = new DisplayContainer();
		addChild(myContentContainer);
		
		myScrolledContainer = new DisplayContainer();
				
		myContentContainer.addChild(myScrolledContainer);

		myContent = new DisplayContainer();
		myContent.name = "content";

		myScrolledContainer.addChild(myContent);
		VerticalLayout layout = new VerticalLayout();
		layout.reversed = true;
		layout.setItemSpacing(0);
		LayoutControl container = new LayoutControl(layout);
		container.setVisibleOnly(false);

		myTileContainer = container;
		myTileContainer.name = "tileContainer";
		myContent.addChild(myTileContainer);
		
		smallWeatherIconMc = new AnimatedSprite(ThreadSession.current().worker.getTextures("weather_icon"));
	}
	
	/**
	 * The 40 px height is a placeholder; updateContent() sets each margin to the tile container's
	 * height right after creating it.
	 */
	private Quad createMargin() {
		float loadScale = stage.getKeyHandler().scale;
		Quad q = new Quad();
		q.setSize(sideMargin, 40);

		return q;
	}

	/**
	 * Removes children from last to first until the container is empty; the tiles are not disposed
	 * and stay in the cache.
	 */
	private void dropTiles() {
		Control container = myTileContainer;
		while(container.children.size() != 0) {
			container.removeChild(container.getChildAt(container.children.size() - 1));
		}
	}

	private int findForecastDayCount() {
		return myLocation.weather.forecast.findForecastDayCount();
	}
	
	/**
	 * Example: at 23:00 local time, now is day start + 82,800,000 ms, t is day start + 86,400,000,
	 * so r = 86,400,000 + 1000 - 82,800,000 = 3,601,000 ms.
	 */
	private long findNextDateDelayMs(long now) {
		// one second past the start of the next day
		long t = TimeUtil.getDayStart(now) + TimeUtil.DAY_MS;
		long r = t + 1000 - now;
		return r;
	}

	/**
	 * Uses TimeUtil.getDayDelta between the Moment's local day start and today; any result outside
	 * 0..myDayCount-1 means no tile. Example: a delta of 2 with myDayCount 2 gives -1.
	 */
	private int findSelectedDayIndex() {
		long date = myMoment.getLocalDayStart();
		long i = TimeUtil.getDayDelta(date, myTodayDate);
		
		if (i < 0 || i > (myDayCount - 1)) return -1;
		return (int)i;
	}

	/**
	 * The right field is only touched inside the left field's null check; updateContent() creates
	 * both together, so they are null or non-null as a pair.
	 */
	private void layoutMargins() {
		boolean rtl = RsLocale.ourRightToLeft;

		if (myLeftField != null) {
			// Left-to-right: the left field ends exactly at x = 0, and the right field starts at
			// the floored total tile width. Right-to-left: both positions derive from the tile
			// container's x, which doLayout() sets to the panel width.
			float dx = -myLeftField.getWidth();
			dx = (float)Math.floor(dx);
			if (rtl) {
				dx = myTileContainer.getX() - myTileContainer.getWidth() - (float)Math.floor(myLeftField.getWidth());
			}
			myLeftField.setX(dx);
			dx = myTilesWidth;
			dx = (float)Math.floor(dx);
			if (rtl) {
				dx = myTileContainer.getX();
			}
			myRightField.setX(dx);

		}
	}

	/**
	 * Places the underline across the selected tile including its padding, 2*scale px high at the
	 * panel's bottom, then re-places the side fields and forwards focus.
	 */
	private void layoutSelection() {
		
		DayTile tile = mySelectedTile;
		float loadScale = stage.getKeyHandler().scale;
		if (mySelectionUnderline != null) {
			mySelectionUnderline.setVisible(tile != null);
			if (tile != null) {
				mySelectionUnderline.setX(tile.getX() - tile.paddingLeft);
				mySelectionUnderline.setY(getHeight() - ((int)(2 * loadScale)));
				mySelectionUnderline.setSize(tile.getWidth() + tile.paddingLeft + tile.paddingRight, (int)(2 * loadScale));
			}
		}
		layoutMargins();
		
		// If the panel or a tile holds focus, focus goes to the selected tile; with no selected
		// tile, the tile-focus case returns focus to the panel itself.
		if (myIsFocused || myIsTileFocused) {
			if (mySelectedTile != null) {
				mySelectedTile.setFocused(true);
			}
			else if (myIsTileFocused) setFocused(true);
			if (myDayOutline != null) {
				myDayOutline.update();
			}
		}
	}

	private void onLeft(KeyInputEvent ke) {
		// Despite the name, this is the start of tomorrow in the Moment's time zone.
		long todayAtStart = TimeUtil.getDayStart(TimeUtil.getLocalNow(myMoment.getTimeZone())) + TimeUtil.DAY_MS;
		long prevDate = myMoment.getLocalTimeMs() - TimeUtil.DAY_MS;
		
		// Example: with the Moment at noon tomorrow, prevDate is noon today, which is at or before
		// tomorrow's start, so the Moment goes live instead of stepping to a past day. A first,
		// non-repeated press while already live moves focus to the previous control instead.
		if (prevDate <= todayAtStart) {
			if (myMoment.isLive() && ke.getKeyEvent().getRepeatCount() == 0) {
				stage.getKeyHandler().getFocusManager().focusPrevious();
			}
			else myMoment.setLive();
		}
		else {
			myMoment.setLocalDay(prevDate);
			myMoment.apply();
		}
	}
	
	private void onRight() {
		// There is no upper bound here; a day past the last tile makes findSelectedDayIndex()
		// return -1.
		myMoment.setLocalDay(myMoment.getLocalTimeMs() + TimeUtil.DAY_MS);
		myMoment.apply();
	}
	
	private void reflectScrollX(float offset) {
		// Flooring keeps the scrolled content on whole pixels.
		myScrolledContainer.setX((float)Math.floor(offset));
		updateTilesVisibility();
	}
	
	private void revealSelectionFar() {
		// scrolls so that the selected cell is brought into view
		if (mySwipeController == null) return;
		int d = mySelectedDayIndex;
		if (d == -1) return;
		
		// getCellVisibility(d) returning 0 means no scroll is done; otherwise its value scales how
		// far past the selected cell the scroller targets.
		float v = mySwipeController.getCellVisibility(d);
		if (mySelectedDayIndex == -1) mySwipeController.alignToIndex();
		else if (v == 0) return;
		else {
			// Example: d = 6, myPageCellCount = 4, v = 1 gives 9, which is then clamped to
			// myDayCount - 1.
			d = (int)(d + (myPageCellCount - 1) * v);

			if (d < 0) d = 0;
			if (d > myDayCount - 1) d = myDayCount - 1;
			mySwipeController.scrollToCell(d);
		}
	}

	private void update() {
		// A location without an id is treated as a programming error; one without info is skipped
		// quietly, before the timer is restarted.
		if (myLocation.getId() == null) throw new RuntimeException("locationId is null");

		if (myLocation.getInfo() == null) return;

		updateLiveDateChangeTimer();

		myTodayDate = myLocation.weather.forecast.createTodayDate();
		myForecastDayCount = findForecastDayCount();
		invalidateAll();
	}
	
	/**
	 * Does nothing while off stage; side fields take the scheme's dark background color and alpha,
	 * and the outline takes "focusColor".
	 */
	private void updateColor() {
		
		Stage s = stage;
		if (s == null) return;
		UiManager um = s.getKeyHandler();

		if (myLeftField != null) {
			myLeftField.setColor(um.getIntProperty(YoUiScheme.DARK_BACKGROUND_COLOR));
			myLeftField.setAlpha(um.getFloatProperty(YoUiScheme.DARK_BACKGROUND_ALPHA));
		}
		if (myRightField != null) {
			myRightField.setColor(um.getIntProperty(YoUiScheme.DARK_BACKGROUND_COLOR));
			myRightField.setAlpha(um.getFloatProperty(YoUiScheme.DARK_BACKGROUND_ALPHA));
		}
		if (myDayOutline != null) {
			myDayOutline.setColor(um.getIntProperty("focusColor"));
		}
	}

	private void updateContent() {
		float tz = myLocation.getInfo().getTimeZone();
		long fdate = myTodayDate;
		int itemCount = myDayCount;

		Control container = myTileContainer;

		// Surplus tiles are trimmed only when the count is positive, so a zero day count leaves
		// existing tiles in place.
		if (itemCount != -1 && itemCount != 0) {
			while(container.children.size() > itemCount) {
				container.removeChild(container.getChildAt(container.children.size() - 1));
			}
		}

		if (myLeftField == null && showSideFields) {

			myLeftField = createMargin();
			myLeftField.name = "leftMargin";
			myLeftField.setHeight(myTileContainer.getHeight());
			myContent.addChild(myLeftField);

			myRightField = createMargin();
			myRightField.name = "rightMargin";
			myRightField.setHeight(myTileContainer.getHeight());
			myContent.addChild(myRightField);

			updateColor();
		}

		float itd = 0;
		DayTile tile;

		for (int i = 0; i < itemCount; i++, fdate += TimeUtil.DAY_MS) {
			if (i < container.children.size()) {
				tile = (DayTile)container.getChildAt(i);
			}
			else {
				if (i < myDayTilesCache.size()) {
					tile = (DayTile)myDayTilesCache.get(i);
				}
				else {
					tile = new DayTile(this);
					tile.isToday = (i == 0);
					// New tiles start hidden; updateTilesVisibility() at the end of this method
					// shows those inside the viewport.
					tile.setVisible(false);
					myDayTilesCache.add(tile);
				}
				container.addChild(tile);
			}

			if (tile == null) {
				AppLog.error("ForecastPanel.updateContent(), tile is null, i=" + i + ", this.update skipped, date=" + fdate);
				return;
			}

			// Each width is the difference of floored running totals, so rounding never
			// accumulates. Example with myCellWidth 100.5: tile 0 gets 100, tile 1 gets floor(201)
			// - floor(100.5) = 101, and together they span exactly 201 px.
			int w = (int)(Math.floor(myCellWidth + itd) - Math.floor(itd));
			tile.firstTile = i == 0;
			tile.lastTile = i == itemCount - 1;
			tile.setWidth(w);
			itd += myCellWidth;

			tile.setHeight(myTileContainer.getHeight());
			// Example: limit 3 and forecast 7 days mark tiles 3 to 6; padding tiles beyond the
			// forecast days are never marked.
			tile.limitedDay = (myLimitedDayCount != -1 && i >= myLimitedDayCount && i < myForecastDayCount) ? true : false;

			// Each tile's Moment is locked to its own local day in the location's time zone,
			// independent of the panel's Moment.
			Moment m = tile.getMoment();
			m.setTimeZone(tz);
			m.setLocalDay(fdate);
			m.setLocalLock(true);
			m.apply();
			tile.invalidateContent();
			tile.validate();

		}

		myTilesWidth = itd;

		layoutMargins();

		container.invalidate();
		container.validate();
		updateTilesVisibility();
	}

	private void updateFocusKeyListener() {
		if (stage == null) return;
		
		boolean v = myIsFocused || myIsTileFocused;
		// Tracks registration in a flag so onKey is added and removed exactly once per focus
		// change.
		if (myIsFocusKeyListened == v) return;
		myIsFocusKeyListened = v;
		
		if (myDayOutline != null) myDayOutline.setVisible(v);
		
		if (v) stage.keyDispatcher.add(onKey);
		else stage.keyDispatcher.remove(onKey);
	}

	private void updateLiveDateChangeTimer() {
		// Stopping first leaves only one pending tick after each reschedule.
		myLiveDateChangeTimer.stop();
		long now = TimeUtil.getLocalNow(myMoment.getTimeZone());
		long delay = findNextDateDelayMs(now);
		myLiveDateChangeTimer.setDelay(delay);
		myLiveDateChangeTimer.start();
	}

	private void updateSelection() {
		int day = findSelectedDayIndex();

		// An unchanged valid index returns early; a -1 index is always re-evaluated.
		if (mySelectedDayIndex != -1 && mySelectedDayIndex == day) return;

		DayTile tile = null;
		// If no tiles exist yet the tile is null and day is reset to -1, so the next layout, which
		// calls this again, retries.
		if (day != -1) tile = myTileContainer.children.size() == 0 ? null : (DayTile)myTileContainer.getChildAt(day);

		if (mySelectedTile == tile) return;
		
		if (mySelectedTile != null) {
			mySelectedTile.setSelected(false);
		}
		if (tile != null) {
			tile.setSelected(true);
		}
		else day = -1;

		mySelectedTile = tile;
		mySelectedDayIndex = day;

		if (tile != null && myIsAutoSwipeToSelection) {
			revealSelectionFar();
		}
		layoutSelection();
	}

	private void updateTilesVisibility() {
		DisplayContainer container = myTileContainer;
		DayTile tile;
		for (int i = 0; i < myDayCount; i++) {
			tile = (DayTile) container.getChildAt(i);
			if (tile == null) {
				AppLog.error("ForecastPanel, tile missing, i=" + i);
				continue;
			}
			// A pressed tile keeps its current visibility while scrolling.
			if (tile.isPressed()) continue;
			updateTileVisibility(tile);
		}
	}
	
	/**
	 * Called by tiles when they gain or lose focus, so key handling stays active while focus is on
	 * a tile rather than on the panel.
	 */
	public void afterTileFocused(boolean focused) {
		myIsTileFocused = focused;
		updateFocusKeyListener();
	}
	
	@Override
	protected void doDispose() {
		// Reverses what doInit() registered: scroller listeners and motion, unit, locale and debug
		// GMT listeners, and the date timer.
		if (mySwipeController != null) {
			mySwipeController.indexChanged.remove(onSwipeIndexChange);
			mySwipeController.offsetChanged.remove(onSwipeScrollX);
			mySwipeController.detachMotion();
			mySwipeController.dispose();
			mySwipeController = null;
		}

		UnitManager.getInstance().eventDispatcher.remove(onUnitSystemChange);
		RsLocale.localeNotifier.remove(onLocaleChange);
		if (AppLog.debugEnabled) TimeUtil.onDebugGmtChange.remove(onDebugGmtChange);

		if (myLiveDateChangeTimer != null) {
			myLiveDateChangeTimer.dispatcher.remove(onLiveDateChangeTick);
			myLiveDateChangeTimer.stop();
		}

		myLocation = null;
	}
	
	@Override
	protected void doInit() {
		mySwipeController = new ListScroller();
		mySwipeController.offsetChanged.add(onSwipeScrollX);
		mySwipeController.indexChanged.add(onSwipeIndexChange);

		mySwipeController.bounceEnabled = true;
		// The scroller starts paused, in right-to-left mode, with a bounce distance equal to
		// sideMargin.
		mySwipeController.paused = true;
		mySwipeController.rightToLeft = true;
		mySwipeController.setBounceDistance(sideMargin);
		mySwipeController.attachMotion(this);

		UnitManager.getInstance().eventDispatcher.add(onUnitSystemChange);
		RsLocale.localeNotifier.add(onLocaleChange);
		
		if (AppLog.debugEnabled) TimeUtil.onDebugGmtChange.add(onDebugGmtChange);

		myLiveDateChangeTimer = new Timer(1000);
		myLiveDateChangeTimer.dispatcher.add(onLiveDateChangeTick);
		// Height is 48*scale in compact layout, otherwise 70*scale, both floored; at scale 2 that
		// is 96 or 140.
		float loadScale = stage.getKeyHandler().scale;
		float minHeight = (float)Math.floor(48 * loadScale);
		float height = DeviceConfig.compactLayout ? minHeight : (float)Math.floor(70 * loadScale);
		setHeight(height);
	}
	
	@Override
	protected void doLayout() {
		
		if (!isVisible()) return;
		Stage s = stage;
		if (s == null) return;
		
		float loadScale = s.getKeyHandler().scale;

		if (myIsAllInvalid || myIsSizeInvalid) {
			// Example at scale 1, not compact, landscape, width 1000: minCellWidth 114, availWidth
			// 943, pageCellCount 8, cellWidth 1000/8.5 ≈ 117.6 with a half-cell end padding of
			// about 58.8. With 10 forecast days all 10 are shown; with 5, the day count becomes 8,
			// cells become 125 wide and padding 0.
			minCellWidth = (float) Math.floor(74 * loadScale);
			if (!DeviceConfig.compactLayout) {
				minCellWidth = ((float) Math.floor(stage.isPortrait() ? 94 * loadScale : 114 * loadScale));
			}
			
			float availWidth = getWidth() - minCellWidth / 2;
			int pageCellCount = (int)Math.floor(availWidth / minCellWidth);
			float cellWidth = getWidth() / (pageCellCount + 0.5f);
			float pl = cellWidth / 2;
			myDayCount = myForecastDayCount;

			if (isFixedWidth || myDayCount <= pageCellCount) {
				myDayCount = pageCellCount;
				cellWidth = getWidth() / pageCellCount;
				pl = 0;
			}
			myCellWidth = cellWidth;

			if (myPageCellCount != pageCellCount) {
				myPageCellCount = pageCellCount;
			}

			myTileContainer.setHeight(getHeight());
			updateContent();
			myTileContainer.validate();

			// In right-to-left layout the tile container is anchored at the panel's right edge.
			float cx = RsLocale.ourRightToLeft ? getWidth() : 0;
			myTileContainer.setX(cx);

			mySwipeController.setCellCount(myDayCount);

			mySwipeController.setCellSize(cellWidth);
			mySwipeController.setCellsPerPage(pageCellCount);
			mySwipeController.setEndPadding(pl);
			mySwipeController.setPageLength(getWidth());

			// Selection is resolved only after updateContent() has created the tiles it indexes
			// into.
			updateSelection();
			revealSelectionFar();
		}

		layoutSelection();
		boolean debug = AppLog.verbose;
		
		// The hit rectangle always covers the whole panel.
		if (myHitRect == null) myHitRect = new Rectangle(0, 0, getWidth(), getHeight());
		else {
			myHitRect.width = getWidth();
			myHitRect.height = getHeight();
		}
	}
	
	@Override
	protected void doStageAdded() {
		super.doStageAdded();
		
		// The day outline exists only in debug builds with outlines enabled.
		if (DeviceConfig.outlineEnabled && AppLog.isDebugBuild) {
			if (myDayOutline == null) {
				myDayOutline = new DayOutline(this);
				myDayOutline.setVisible(false);
				addChild(myDayOutline);
			}
		}		

		stage.getKeyHandler().changeEvent.add(onSchemeChange);
		myMoment.onChange.add(onMomentChange);
		myLocation.onChange.add(onLocationChange);
		
		// Registering before update() means forecast, Moment and scheme changes after this point
		// are not missed.
		update();
		updateFocusKeyListener();
	}
	
	@Override
	protected void doStageRemoved() {
		stage.getKeyHandler().changeEvent.remove(onSchemeChange);
		myMoment.onChange.remove(onMomentChange);
		myLocation.onChange.remove(onLocationChange);
		
		// Clearing the flag lets updateFocusKeyListener() register onKey again after the panel is
		// re-added to a stage.
		if (myIsFocusKeyListened) {
			stage.keyDispatcher.remove(onKey);
			myIsFocusKeyListened = false;
		}
		super.doStageRemoved();
	}

	public Location getLocation() {
		return myLocation;
	}

	public Moment getMoment() {
		return myMoment;
	}

	public DayTile getSelectedTile() {
		return mySelectedTile;
	}

	public Control getTileContainer() {
		return myTileContainer;
	}

	public int getTimeBarHeight() {
		// Requires setTimeBar() to have been called first.
		return (int)myTimeBar.getHeight();
	}

	public boolean isRoundTop() {
		return myIsRoundTop;
	}

	public void onTileTap(DayTile tile) {
		revealSelectionFar();
	};

	public void resetPage() {
		if (mySwipeController == null) {
			AppLog.error("ForecastPanel.resetPage(), mySwipeController missing, skipped");
			return;
		}
		// Scrolling by zero pages asks the scroller to settle on the current page.
		mySwipeController.scrollByPages(0);
	}

	public void setAutoSwipeToSelection(boolean value) {
		if (myIsAutoSwipeToSelection == value) return;
		myIsAutoSwipeToSelection = value;
		if (value) revealSelectionFar();
	}

	/**
	 * Focus goes to the selected tile when there is one, so the panel only takes focus itself when
	 * nothing is selected.
	 */
	public void setFocused(boolean value) {
		if (myIsFocused == value) return;
		if (!value) {
			super.setFocused(false);
		}
		else {
			DayTile tile = mySelectedTile;
			if (tile == null) super.setFocused(true);
			else mySelectedTile.setFocused(true);
		}
		updateFocusKeyListener();
		invalidate();
	}

	/**
	 * Dropping the tiles makes the next layout re-add them and recompute each limitedDay flag.
	 */
	public void setLimitedDayCount(int value) {
		if (myLimitedDayCount == value) return;
		myLimitedDayCount = value;
		invalidateAll();
		dropTiles();
	}

	public void setRoundTop(boolean value) {
		if (myIsRoundTop == value) return;
		myIsRoundTop = value;
		invalidateAll();
		dropTiles();
	}

	public void setTimeBar(Control timeBar) {
		myTimeBar = timeBar;
	}

	public void setVisible(boolean value) {
		if (isVisible() == value) return;
		super.setVisible(value);
		if (parent == null) return;
		// doLayout() skips hidden panels, so becoming visible again refreshes data, but only once
		// the panel has a parent.
		if (value) update();
	}

	public void updateTileVisibility(DayTile tile) {
		// Position of the tile relative to the panel's left edge; right-to-left layouts measure
		// from the panel width.
		float x = myScrolledContainer.getX() + myTileContainer.getX() + tile.getX();
		if (RsLocale.ourRightToLeft) {
			x = myScrolledContainer.getX() + getWidth() + tile.getX();
		}

		boolean oldVisible = tile.isVisible();
		// A tile counts as visible when any part overlaps 0..width. Example with width 1000 and
		// tile width 120: x = -130 gives a right edge of -10 and hides it; x = -100 gives 20 and
		// shows it.
		boolean newVisible = x + tile.getWidth() >= 0 && x <= getWidth() - 0;

		if (oldVisible != newVisible) {
			tile.setVisible(newVisible);
			if (newVisible) tile.validate();
		}
	}

}
