/*
 * Builds the phone weather inspector from parts. doInit attaches each part to this inspector and
 * groups their views into two pages inside the scrolled container. It then listens to the moment
 * model, so every change reruns update() on all parts and invalidates the layout. doLayout places
 * the pages side by side and stacks the visible views of each page. doDispose undoes this in
 * reverse order: the listener first, then every attached part.
 */
package yo.lib.yogl.ui.inspector.phone;

import app.core.display.text.TextField;
import app.core.display.text.TextFormat;
import app.display.DisplayObject;
import app.runtime.display.text.TemperatureText;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.ui.box.DisplayUtil;
import app.ui.control.Control;

import java.util.ArrayList;

import yo.lib.model.location.moment.MomentModel;
import yo.lib.yogl.ui.inspector.Inspector;

/**
 * The weather inspector of phones: a front page with the temperature, the sky, the wind and how
 * it feels, and a second page with the rest, one line each. The lines follow the moment shown.
 */
public class PhoneInspector extends Inspector {
	public static final float GAP = 4;

	public int fontColor = 0xffffff;
	public TextFormat fontStyle;
	public TextFormat smallFontStyle;
	public TextFormat temperatureFontStyle;
	public TextFormat windFontStyle;

	/**
	 * Every part of both pages, in creation order; update, scheme changes and dispose all walk
	 * this list.
	 */
	private final ArrayList<PhoneInspectorPart> myParts = new ArrayList<>();
	private TemperaturePart myTemperaturePart;

	private EventListener onMomentModelChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			update();
		}
	};

	public PhoneInspector(MomentModel model) {
		super(model);
		name = "phoneInspector";
	}

	public TextField createSimpleTextField(String name) {
		TextField txt = new TextField(fontStyle);
		txt.name = name;
		return txt;
	}

	@Override
	protected void doInit() {
		super.doInit();
		// Kept in a field because doGetTemperatureTxt hands out its view as the TemperatureText.
		myTemperaturePart = new TemperaturePart();
		createPage(new PhoneInspectorPart[] {myTemperaturePart, new DescriptionPart(), new FeelsLikePart(), new WindPart()});
		createPage(new PhoneInspectorPart[] {new HumidityPart(), new DewPointPart(), new VisibilityPart(), new UvIndexPart(), new WaterPart(),
				new SunrisePart(), new SunsetPart(), new DayLengthPart(), new MoonPhasePart(), new UpdateTimePart()});
		// The listener is added only after both pages exist. update() then runs once right away,
		// so the parts show the current moment before the first change arrives.
		myMomentModel.onChange.add(onMomentModelChange);
		update();
	}

	private Control createPage(PhoneInspectorPart[] parts) {
		Control page = new Control();
		for (PhoneInspectorPart part : parts) {
			// attach comes before getView, since a part builds its view on attach.
			part.attach(this);
			myParts.add(part);
			page.addChild(part.getView());
		}
		myPages.add(page);
		myScrolledContainer.addChild(page);
		return page;
	}

	@Override
	protected void doDispose() {
		// Removing the listener first keeps a late model change from updating parts while they are
		// being detached.
		myMomentModel.onChange.removeListener(onMomentModelChange);
		for (PhoneInspectorPart part : myParts) {
			if (part.isAttached()) part.detach();
		}
		myParts.clear();
		super.doDispose();
	}

	@Override
	protected TemperatureText doGetTemperatureTxt() {
		// Relies on the temperature part's view being a TemperatureText; any other view fails this
		// cast.
		return (TemperatureText) myTemperaturePart.getView();
	}

	@Override
	protected void doSchemeChange() {
		for (PhoneInspectorPart part : myParts) part.onSchemeChange();
	}

	private void update() {
		for (PhoneInspectorPart part : myParts) part.update();
		invalidate();
	}

	@Override
	protected void doLayout() {
		// Layout waits until both the swipe controller and the stage exist; the scale comes from
		// the stage.
		if (mySwipeController == null || stage == null) return;
		float scale = stage.getKeyHandler().scale;
		float gap = GAP * scale;
		float width = getWidth();
		float height = 0;
		for (int i = 0; i < myPages.size(); i++) {
			Control page = myPages.get(i);
			// Page i starts at i times the width, so with a width of 300 the second page sits at x
			// 300.
			page.setX(i * width);
			float y = 0;
			for (int j = 0; j < page.children.size(); j++) {
				DisplayObject view = page.getChildAt(j);
				// Hidden views are skipped and take up neither space nor a gap.
				if (!view.isVisible()) continue;
				// The wind view spans the full width and is validated first, so the height
				// measured below reflects its new width.
				if (view instanceof WindView) {
					((WindView) view).setWidth(width);
					((WindView) view).validate();
				}
				// Other views are right-aligned: a view 120 wide in a page 300 wide goes to x 180.
				// floor keeps positions on whole pixels.
				view.setX(view instanceof WindView ? 0 : (float) Math.floor(width - DisplayUtil.getWidthOf(view)));
				view.setY((float) Math.floor(y));
				// The gap is GAP times the scale, 8 at scale 2, and it is added after every
				// visible view, including the last one.
				y += DisplayUtil.getHeightOf(view) + gap;
			}
			page.setSize(width, y);
			// The inspector takes the height of its tallest page.
			height = Math.max(height, y);
		}
		if (skin != null) DisplayUtil.setSize(skin, width, height);
		setSizeInternal(width, height, false);
	}
}
