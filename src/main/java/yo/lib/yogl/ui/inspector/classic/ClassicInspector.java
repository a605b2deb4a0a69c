/*
 * Builds a swipeable weather inspector panel with a main page for the temperature line, followed
 * by detail lines that flow over as many pages as they need. Detail lines are created lazily by
 * name through a static class registry and cached. doLayout then attaches, moves and places them
 * in the order of the item list chosen for the device. Model, unit and locale events call
 * updateParts, which refreshes the attached lines and invalidates the panel. Listeners are added
 * on stage entry and removed on stage exit, and swipe offset and index events drive scrolling and
 * the crumb bar.
 */
package yo.lib.yogl.ui.inspector.classic;

import app.runtime.AppLog;
import app.runtime.DeviceConfig;
import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.core.display.text.TextFormat;
import app.core.display.text.TextView;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.ValueEvent;
import app.locale.RsLocale;
import app.ui.box.DisplayUtil;
import app.ui.control.Control;
import app.ui.slider.layout.VerticalLayout;
import app.units.UnitManager;

import java.util.HashMap;
import java.util.Map;

import rs.lib.util.GeneralUtils;

import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.moment.MomentModelDelta;
import yo.lib.yogl.ui.inspector.Inspector;

public class ClassicInspector extends Inspector {
	/**
	 * Unscaled panel width; doInit multiplies it by the stage key handler scale.
	 */
	public static final float WIDTH = 275;
	public static final float GAP = 8;
	public static final float HGAP = 4;
  	/**
  	 * Rows taken by the header, subtracted from myFlowRowCount so the first page holds fewer
  	 * detail lines than later pages.
  	 */
  	private static final int HEADER_ROW_COUNT = 2;
  	public static final String FONT_NAME = "medium";

  	public static final int FONT_COLOR = 0xffffff;

  	public int fontColor = FONT_COLOR;
	public TextFormat smallFontStyle;
	public TextFormat temperatureFontStyle;
	public TextFormat fontStyle;
	
	private TemperatureLine myTemperaturePart;
	private TabletInspectorLine myLocationPart;
	
	/**
	 * Order in which detail lines are laid out outside TV mode; each name must be a key of
	 * ourNameToPartClass.
	 */
	private static String[] myFlowItemsModel = new String[] {"description",
		"wind", 
		"feelsLike", 
		"pressure",
		"water", 
		"humidity", 
		"uvIndex",
		"visibility",
		"dewPoint",
		"updateTime", 
		"provider",
		"sunRiseSet",
		"dayLength",
		"moonPhase"
	};
	
	/**
	 * Shorter list used instead when DeviceConfig.isTv is set.
	 */
	private static String[] myTvItems = new String[] {"description",
		"wind",
		"feelsLike",
		"water",
		"pressure",
		"humidity",
		"forecastProvider"
	};

	/**
	 * Holds one created line per name; requestPart fills it, and dispose detaches the lines and
	 * clears it.
	 */
	private Map<String,TabletInspectorLine> myNameToPart = new HashMap<String, TabletInspectorLine>();
	
	/**
	 * Maps each line name to the class that createPart instantiates by reflection, so every class
	 * needs an accessible no-argument constructor.
	 */
	private static Map<String,Class<?>> ourNameToPartClass = new HashMap();
	
	private Control myMainPage;
	
	static {
		ourNameToPartClass.put("location", LocationLine.class);
		ourNameToPartClass.put("wind", WindLine.class);
		ourNameToPartClass.put("description", DescriptionLine.class);
		ourNameToPartClass.put("feelsLike", FeelsLikeLine.class);
		ourNameToPartClass.put("pressure", PressureLine.class);
		ourNameToPartClass.put("humidity", HumidityLine.class);
		ourNameToPartClass.put("water", WaterLine.class);
		ourNameToPartClass.put("uvIndex", UvIndexLine.class);
		ourNameToPartClass.put("visibility", VisibilityLine.class);
		ourNameToPartClass.put("dewPoint", DewPointLine.class);
		ourNameToPartClass.put("updateTime", UpdateTimeLine.class);
		ourNameToPartClass.put("provider", ProviderLine.class);
		ourNameToPartClass.put("sunRiseSet", SunRiseSetLine.class);
		ourNameToPartClass.put("dayLength", DayLengthLine.class);
		ourNameToPartClass.put("moonPhase", MoonPhaseLine.class);
		ourNameToPartClass.put("forecastProvider", ForecastProviderLine.class);
		
	}

	public ClassicInspector(MomentModel model) {
		super(model);

		name = "inspector";
		// Rows per page for the flow, with one more on TV; doLayout subtracts the header rows on
		// the first page.
		myFlowRowCount = 6;
		if (DeviceConfig.isTv) {
			myFlowRowCount = 7;
		}
	}

	private Control createMainPage() {
		Control result = new Control();
		
		myTemperaturePart = new TemperatureLine();
		// The temperature line is the only content put on the main page here; doLayout adds detail
		// lines to it later.
		myTemperaturePart.attach(this, result);
		
		return result;
	}

	private TabletInspectorLine createPart(String name) {
		// A name missing from the registry gives null here, and the newInstance call then throws
		// NullPointerException; checked reflection errors are rethrown unchecked.
		Class<?> clazz = ourNameToPartClass.get(name);
		try {
		return (TabletInspectorLine)clazz.newInstance();
		}
		catch(InstantiationException e) {
			throw new RuntimeException(e);
		}
		catch(IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		
	}

	private void reflectScrollX(float x) {
		// Floors the offset so pages sit on whole pixels.
		myScrolledContainer.setX((float) Math.floor(x));
	}
	
	/**
	 * Returns the cached instance for a name, creating and storing it on first request, so
	 * repeated calls share one line.
	 */
	private TabletInspectorLine requestPart(String name) {
		TabletInspectorLine result = myNameToPart.get(name);
		if (result == null) {
			result = createPart(name);
			myNameToPart.put(name, result);
		}
		
		return result;
	}
	
	private void totalUpdate() {
		// The provider line joins the first page only when the last response provider id equals
		// "owm"; a null id gives false. doLayout reads this flag.
		myIsProviderOnFrontPage = GeneralUtils.equalsNullSafe(myMomentModel.location.weather.current.getLastResponseProviderId(), "owm");
		updateParts();
	}
	
	private void updateParts() {
		// The temperature line is always updated, while detail lines are updated only while
		// attached.
		myTemperaturePart.update();

		for (Map.Entry<String, TabletInspectorLine> entry : myNameToPart.entrySet()) {
			TabletInspectorLine part = entry.getValue();
			if (part.isAttached()) {
				part.update();
			}
		}
		
		invalidate();
	}
	
	@Override
	protected void doBeforeChildrenDispose() {
		// Null before doInit has run, in which case listener removal is skipped.
		if (mySwipeController != null) {
			mySwipeController.indexChanged.remove(onSwipeIndexChange);
			mySwipeController.offsetChanged.remove(onSwipeScrollX);
			mySwipeController.detachMotion();
		}
		
		for (Map.Entry<String, TabletInspectorLine> entry : myNameToPart.entrySet()) {
			TabletInspectorLine part = entry.getValue();
			if (part.isAttached()) {
				part.detach();
			}
		}
		myNameToPart.clear();
		
		super.doBeforeChildrenDispose();
	}

	@Override
	protected TextView doGetTemperatureTxt() {
		return (TextView)myTemperaturePart.getView();
	}
	
	@Override
	protected void doInit() {
		super.doInit();
		
		// Runs after super.doInit and uses mySwipeController and myScrolledContainer without null
		// checks.
		float scale = stage.getKeyHandler().scale;
		((VerticalLayout)myScrolledContainer.getLayout()).setPadding(GAP * scale);
		
		mySwipeController.offsetChanged.add(onSwipeScrollX);
		mySwipeController.indexChanged.add(onSwipeIndexChange);
		mySwipeController.setCellsPerPage(1);
		mySwipeController.setEndPadding(0);
		
		myMainPage = createMainPage();
		// Added first so the main page is index 0 in myPages; doLayout fills it first and never
		// removes it.
		myPages.add(myMainPage);
		myScrolledContainer.addChild(myMainPage);
		
		setWidth(WIDTH * scale);
		
		myScrolledContainer.setMinHeight(100 * scale);
	}


	
	@Override
	protected void doLayout() {
		if (mySwipeController == null) {
			return;
		}
		float scale = stage.getKeyHandler().scale;
		float vGap = HGAP * scale;
		// hGap separates pages, both as swipe spacing and as item spacing in the scrolled
		// container's layout.
		float hGap = 25 * scale;

		// The page width is the panel width minus the scaled GAP on both sides, e.g. at scale 2:
		// 550 - 32 = 518.
		float contentWidth = getWidth() - 2 * GAP * scale;
		
		int gap = (int)vGap;
		float dy = 0;
		
		if (myLocationPart != null) {
			DisplayObject view = myLocationPart.getView();
			view.setX(contentWidth / 2 - DisplayUtil.getWidthOf(view) / 2);
			view.setY(0);
			dy += DisplayUtil.getHeightOf(view) + gap;
		}
		
		DisplayObject temperatureView = myTemperaturePart.getView();
		float temperatureX = contentWidth / 2 - DisplayUtil.getWidthOf(temperatureView) / 2;
		// The temperature view is centred and raised by 4 scaled units. It is positioned only
		// while it sits on the main page, but the next dy always comes from its actual Y.
		float temperatureY = dy - 4 * scale;
		if (temperatureView.parent == myMainPage) {
			temperatureView.setX((float) Math.floor(temperatureX));
			temperatureView.setY((float) Math.floor(temperatureY));
		}

		dy = temperatureView.getY() + DisplayUtil.getHeightOf(temperatureView);

		// With 6 flow rows the first page gets rowCount 4, or 5 with the provider. Because a break
		// happens at index == rowCount, a page holds rowCount + 1 lines: 5 or 6 on the first page
		// and 7 on later pages.
		int rowCount = myFlowRowCount - HEADER_ROW_COUNT;
		if (myIsProviderOnFrontPage) {
			rowCount++;
		}

		int pageIndex = 0;
		int index = 0;
		float rowHeight = 0;
		float regionHeight = 0;
		String[] items = myFlowItemsModel;
		if (DeviceConfig.isTv) {
			items = myTvItems;
		}
		int n = items.length;
		Control page = null;
		TabletInspectorLine provider = requestPart("provider");
		boolean providerAdded = false;
		for (int i = 0; i < n; i++) {
			// On the front page, the provider takes the row at index == rowCount. It replaces the
			// current item there, and i-- retries that item on the next iteration. The provider's
			// own list entry is skipped later because providerAdded is set.
			boolean logicalProviderPlacement = myIsProviderOnFrontPage && pageIndex == 0 && index == rowCount;
			String name = items[i];
			TabletInspectorLine part = requestPart(name);
			if (logicalProviderPlacement) {
				if (!providerAdded) {
					part = provider;
					i--;
					providerAdded = true;
				}
			}
			else {
				if (part == provider && providerAdded) {
					continue;
				}
			}
			
			// Existing pages are reused in order, and a new page is appended only when the flow
			// runs past them.
			if (pageIndex < myPages.size()) {
				page = myPages.get(pageIndex);
			}
			else {
				page = new Control();
				myScrolledContainer.addChild(page);
				myPages.add(page);
			}

			if (!part.isAttached()) {
				part.attach(this, page);
			}

			DisplayObject view = part.getView();
			// Hidden lines skip the index increment too, so they take no row and do not count
			// toward the page break.
			if (!view.isVisible()) {
				continue;
			}
			DisplayContainer parent = view.parent;
			if (parent == null) {
				// let's avoid the null pointer exception
				throw new RuntimeException("view.parent is null, view=" + view + ", part=" + part + ", attached=" + part.isAttached());
			}
			// A line may still sit on the page given by an earlier layout, so it is moved to the
			// current one.
			if (parent != page) {
				parent.removeChild(view);
				page.addChild(view);
			}
			// Controls are validated before their height is read.
			if (view instanceof Control) {
				((Control)view).validate();
			}
            float itemX;
            // In right-to-left locales, the line is aligned to the right edge minus the same
            // inset.
            if (!RsLocale.ourRightToLeft) itemX = (float) Math.floor(vGap);
            else itemX = (float) Math.floor(contentWidth - DisplayUtil.getWidthOf(view) - vGap);
            view.setX(itemX);
            view.setY(dy);
			// A negative height counts as zero; rowHeight keeps the bottom edge without the
			// trailing gap.
			dy += (int) StrictMath.max(0, DisplayUtil.getHeightOf(view));
			rowHeight = dy;
			dy += gap;

			// regionHeight is the largest bottom over all pages, trailing gap included, and it
			// sizes the last page.
			regionHeight = StrictMath.max(regionHeight, dy);

			// A break happens only while items remain, so the last item never opens an empty page.
			// The finished page is sized to its last row, and later pages use the full
			// myFlowRowCount.
			if (index == rowCount && ((i + 1) < n)) {
				index = 0;
				page.setSize(contentWidth, rowHeight);
				page.validate();
				rowCount = myFlowRowCount;
				pageIndex++;
				// the next page starts from the top
				dy = gap;
			}
			else {
				index++;
			}
		}

		page.setSize(contentWidth, regionHeight);
		page.validate();
		
		// Drops pages left over from an earlier, longer layout; i-- and l-- keep the scan in step
		// as the list shrinks.
		for (int i = pageIndex + 1, l = myPages.size(); i < l; i++) {
			Control cut = myPages.get(i);
			myScrolledContainer.removeChild(cut);
			if (myMainPage == cut) {
				AppLog.assertFail("main page removed");
			}
			myPages.remove(i);
			i--;
			l--;
		}

		mySwipeController.setCellCount(myPages.size());
		mySwipeController.setSpacing(hGap);
		mySwipeController.setCellSize(contentWidth);
		
		((VerticalLayout)myScrolledContainer.getLayout()).setItemSpacing(hGap);
		myScrolledContainer.invalidate();
		myScrolledContainer.validate();
		// The panel height is the validated container height plus the crumb bar height, if a crumb
		// bar exists.
		int totalHeight = (int)myScrolledContainer.getHeight();
		
		if (myCrumbBar != null) {
			myCrumbBar.setCount(myPages.size());
			myCrumbBar.setY(myScrolledContainer.getHeight());
			myCrumbBar.setWidth(getWidth());
			myCrumbBar.validate();
			totalHeight += myCrumbBar.getHeight();
		}
		
		int selectedIndex = mySwipeController.getCurrentIndex();
		// If pages were removed under the current index, scrollByPages is called with the last
		// page index.
		if (selectedIndex > myPages.size() - 1) {
			mySwipeController.scrollByPages(myPages.size() - 1);
		}
		
		if (allowClip) {
			myHelperRect.x = 0;
			myHelperRect.y = 0;
			myHelperRect.width = getWidth();
			myHelperRect.height = totalHeight;
			setClipRect(myHelperRect);
		}
		DisplayUtil.setSize(skin, getWidth(), totalHeight);
		setSizeInternal(getWidth(), totalHeight, false);
	}

	@Override
	protected void doSchemeChange() {
		myTemperaturePart.onSchemeChange();
		for (Map.Entry<String, TabletInspectorLine> entry : myNameToPart.entrySet()) {
			TabletInspectorLine part = entry.getValue();
			if (part.isAttached()) {
				part.onSchemeChange();
			}
		}
	}

	@Override
	protected void doStageAdded() {
		super.doStageAdded();
		
		myMomentModel.onChange.add(onMomentModelChange);
		UnitManager.getInstance().eventDispatcher.add(onUnitSystemChange);
		RsLocale.localeNotifier.add(onLocaleChange);

		totalUpdate();
	}
	
	@Override
	protected void doStageRemoved() {
		myMomentModel.onChange.remove(onMomentModelChange);
		UnitManager.getInstance().eventDispatcher.remove(onUnitSystemChange);
		RsLocale.localeNotifier.remove(onLocaleChange);
		
		super.doStageRemoved();
	}
	
	private EventListener onMomentModelChange = new EventListener() {

		@Override
		public void onEvent(Event event) {
			// A total change or a location change runs totalUpdate, which also recomputes the
			// provider flag; weather or day changes only refresh the lines.
			MomentModelDelta delta = (MomentModelDelta)((ValueEvent)event).value;
			if (delta.all || delta.location != null) {
				totalUpdate();
			}
			else if (delta.all || delta.weather || delta.day) {
				updateParts();
			}
		}
	};

	private EventListener onUnitSystemChange = new EventListener() {

		@Override
		public void onEvent(Event event) {
			// The refresh is posted to the thread controller instead of running inside the unit
			// event.
			getThreadController().post(new Runnable() {
				
				@Override
				public void run() {
					updateParts();
				}
			});
		}
	};
	
	private EventListener onLocaleChange = new EventListener() {

		@Override
		public void onEvent(Event event) {
			getThreadController().post(new Runnable() {
				
				@Override
				public void run() {
					updateParts();
				}
			});
		}
	};
	
	private EventListener onSwipeScrollX = new EventListener() {

		@Override
		public void onEvent(Event event) {
			reflectScrollX(mySwipeController.getOffset()); 
		}
	};

	private EventListener onSwipeIndexChange = new EventListener() {

		@Override
		public void onEvent(Event event) {
			// Keeps the crumb bar in step with the swipe index, then dispatches onPageChange with
			// a null value.
			if (myCrumbBar != null) {
				myCrumbBar.setSelectedIndex(mySwipeController.getCurrentIndex());
			}
			onPageChange.dispatch(null);
		}
	};

	@Override
	public void invalidate() {
		// Also invalidates the scrolled container once it exists.
		super.invalidate();
		if (myScrolledContainer != null) {
			myScrolledContainer.invalidate();
		}
	}

}
