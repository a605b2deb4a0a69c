/*
 * Builds the classic sky as stacked layers and lays them out from the stage's SkyModel: a
 * two-colour gradient background, star, plane, cloud and lightning boxes sized to the sky, and sun
 * and moon discs placed at their model points. It listens to the model only while its content is
 * visible, invalidating layout on size, mist or stage changes and logging a summary on weather
 * changes. doLayout() does all the placing, so any model-driven look is recomputed there.
 */
package yo.lib.yogl.stage.sky;

import app.display.Point2;
import app.display.Quad;
import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.ValueEvent;
import app.runtime.ui.texture.TextureAtlas;

import yo.lib.model.weather.model.MomentWeather;
import yo.lib.yogl.stage.YoStage;
import yo.lib.yogl.stage.sky.clouds.CloudsBox;
import yo.lib.yogl.stage.sky.lightening.LighteningBox;
import yo.lib.yogl.stage.sky.model.SkyModel;
import yo.lib.yogl.stage.sky.model.SkyModelDelta;
import yo.lib.yogl.stage.sky.planes.PlaneBox;
import yo.lib.yogl.stage.sky.planes.PlaneBoxContainer;
import yo.lib.yogl.stage.sky.star.StarBox;

/**
 * The sky of code-built landscapes: a gradient background coloured from the sky model (time of
 * day, mist, overcast), stars, the sun and the moon at their astronomical places, planes, clouds
 * and lightning, back to front.
 */
public class ClassicSky extends Sky {
	public final Quad background;
	public final Quad sun;
	public final Quad moon;
	public final StarBox starBox;
	public final PlaneBoxContainer planeBoxContainer;
	public final CloudsBox cloudsBox;
	public final LighteningBox lighteningBox;

	/**
	 * Scratch point reused by the sun and moon lookups to avoid allocating on each layout.
	 */
	private Point2 myTempPoint = new Point2();
	private boolean myIsListening = false;

	private EventListener onSkyChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			SkyModelDelta delta = (SkyModelDelta) ((ValueEvent) e).value;
			// Any change that carries a stage delta triggers a relayout, not only sky-specific
			// flags.
			if (delta.all || delta.size || delta.mist || delta.stageDelta != null) invalidate();
			if (delta.stageDelta != null && (delta.stageDelta.all || delta.stageDelta.weather)) logState();
		}
	};

	public ClassicSky(YoStage yoStage) {
		super(yoStage);
		background = new Quad();
		background.name = "background";
		// Children draw in the order added, so this order is the layering; the moon is added
		// before the sun, so the sun draws over it.
		addChild(background);

		starBox = new StarBox(this);
		addChild(starBox);

		moon = new Quad();
		moon.name = "moon";
		addChild(moon);
		sun = new Quad();
		sun.name = "sun";
		addChild(sun);

		planeBoxContainer = new PlaneBoxContainer(this);
		// The container starts with one PlaneBox.
		planeBoxContainer.addChild(new PlaneBox(this));
		addChild(planeBoxContainer);

		cloudsBox = new CloudsBox(this);
		addChild(cloudsBox);

		lighteningBox = new LighteningBox(this);
		addChild(lighteningBox);
	}

	public TextureAtlas getAtlas() {
		// Returns whatever the stage's sky atlas task holds at the time of the call.
		return myYoStage.getTextureController().skyAtlasTask.getAtlas();
	}

	@Override
	protected void setContentVisible(boolean value) {
		// Returns early when nothing changes so the listener is neither added nor removed twice.
		if (myIsContentVisible == value) return;
		super.setContentVisible(value);
		setListening(value);
	}

	private void setListening(boolean value) {
		if (myIsListening == value) return;
		myIsListening = value;
		// Listening follows visibility: a hidden sky ignores model changes.
		if (value) myModel.onChange.add(onSkyChange);
		else myModel.onChange.removeListener(onSkyChange);
	}

	@Override
	protected void doDispose() {
		// The listener is removed before the base dispose runs.
		setListening(false);
		super.doDispose();
	}

	@Override
	protected void doLayout() {
		float w = getWidth();
		float h = getHeight();
		// NaN width or height means the sky has not been sized yet, so nothing is placed.
		if (Float.isNaN(w) || Float.isNaN(h)) return;
		SkyModel m = myModel;

		background.setSize(w, h);
		// The top two vertices take the colour at y = 0 and the bottom two the colour at the
		// model's full height, giving a vertical gradient.
		int top = m.getSkyColorForY(0);
		int bottom = m.getSkyColorForY(m.getHeight());
		background.setVertexColor24(0, top);
		background.setVertexColor24(1, top);
		background.setVertexColor24(2, bottom);
		background.setVertexColor24(3, bottom);

		starBox.setSize(w, h);
		planeBoxContainer.setSize(w, h);
		cloudsBox.setSize(w, h);
		lighteningBox.setSize(w, h);

		boolean covered = m.isCoveredWithClouds();
		Point2 p = m.getSunPointInsideSky(myTempPoint);
		// The sun needs a point, model visibility and to be observed, so an overcast sky hides it.
		boolean sunVisible = p != null && m.isSunVisible() && m.isSunObserved();
		// The sun colour is only set when the disc is shown.
		if (placeDisc(sun, sunVisible, p, sunVisible ? m.getSunDiameter() : 0)) {
			for (int i = 0; i < 4; i++) sun.setVertexColor24(i, m.getSunColor());
		}

		// The sun has already been placed, so this lookup may reuse myTempPoint.
		p = m.getMoonPointInsideSky(myTempPoint);
		// The moon hides under cloud cover and when its point is at or below the bottom edge.
		boolean moonVisible = p != null && m.isMoonVisible() && !covered && p.y < h;
		placeDisc(moon, moonVisible, p, moonVisible ? m.getMoonDiameter() : 0);
	}

	/**
	 * Shows the disc centred at p, or hides it.
	 */
	private static boolean placeDisc(Quad disc, boolean visible, Point2 p, float diameter) {
		disc.setVisible(visible);
		if (!visible) return false;
		// For example, p = (200, 100) with diameter 40 puts the disc at (180, 80).
		disc.setSize(diameter, diameter);
		disc.setX(p.x - diameter / 2);
		disc.setY(p.y - diameter / 2);
		return true;
	}

	/**
	 * Tells what the sky shows, once per weather or full change.
	 */
	private void logState() {
		MomentWeather weather = myModel.stageModel.getWeather();
		// Colours are masked to 24 bits before formatting as six hex digits.
		AppLog.info("ClassicSky", String.format("sky: sunElevation=%.1f, top=#%06x, bottom=#%06x, clouds=%s, precipitation=%s, thunder=%b, wind=%.1f m/s",
				myModel.getSunScreenElevation(), myModel.getSkyColorForY(0) & 0xffffff, myModel.getSkyColorForY(myModel.getHeight()) & 0xffffff,
				weather.sky.clouds.getValue(), weather.sky.precipitation.mode, weather.sky.thunderstorm.have(), myModel.stageModel.getWindSpeed2d()));
	}
}
