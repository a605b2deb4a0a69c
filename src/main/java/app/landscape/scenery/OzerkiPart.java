/*
 * Draws lit windows over a landscape part named "ozerki" at distance 1200 and keeps them in step
 * with the stage model. On attach, a BuildingLights display object is added to the content
 * container and window groups A to H are laid out on its window sheet. Each coordinate is a design
 * value multiplied by the vector scale. The sheet is then completed and update pushes the moment,
 * location info and color transforms. Later stage model changes rerun either the full update or
 * only the lighting step. doPlay and doStageModelChange rely on the lights created in doAttach,
 * and doDetach clears them.
 */
package app.landscape.scenery;

import yo.lib.yogl.effects.building.lights.BlFactory;
import yo.lib.yogl.effects.building.lights.BuildingLights;
import yo.lib.yogl.effects.building.lights.BuildingWindowSheet;
import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.model.YoStageModelDelta;
import app.color.ColorMatrix;
import app.display.DisplayContainer;
import app.display.DisplayObject;

public class OzerkiPart extends LandscapePart {

	/**
	 * Vector scale read in doAttach; every window coordinate and size is a design value multiplied
	 * by it, so it must be set before any addWindowsSet call.
	 */
	private float scale;
	private BuildingLights lights;
	private BuildingWindowSheet windowSheet;
	/**
	 * Reusable buffer that findColorTransform fills in place on each lighting update before it is
	 * handed to the lights.
	 */
	private float[] colorTransform = ColorMatrix.identityMatrix();

	//==============================================================================================
	//															Lifecycle
	//==============================================================================================

	public OzerkiPart() {
		super("ozerki");
		setDistance(1200);
	}


	//==============================================================================================
	//                                                         Update
	//==============================================================================================

	private void update() {
		// The moment and location info are passed before recoloring, so the lights get the current
		// time and place in the same update.
		lights.setMoment(stageModel.moment);
		lights.setLocationInfo(stageModel.getLocation().getInfo());
		updateLight();
	}

	private void updateLight() {
		
		// myDob is the fallback target when there is no content container; otherwise the child
		// named "body" is recolored instead.
		DisplayObject bodyDob = myDob;
		DisplayContainer contentContainer = getContentContainer();
		if (contentContainer != null) {
			bodyDob = contentContainer.getChildByName("body");

			DisplayObject snow = contentContainer.getChildByName("snow");
			if (snow != null) {
				// Snow gets the "snow" variant of the distance-1200 transform, separate from the
				// body's.
				setDistanceColorTransform(snow, 1200, "snow");
			}
		}

		setDistanceColorTransform(bodyDob, 1200);

		float[] ambientColorTransform = colorTransform;
		// The ambient "light" transform for distance 1200 is written into the shared buffer and
		// then given to the lights as their air color.
		stageModel.findColorTransform(ambientColorTransform, 1200, "light");
		lights.updateAirColorTransform(ambientColorTransform);

	}


	//==============================================================================================
	//															Overrides
	//==============================================================================================

	@Override
	protected void doAttach() {
		lights = new BuildingLights(205);
		windowSheet = lights.windowSheet;
		// The lights are created on each attach and added as a child of the content container,
		// which is where doDetach removes them from.
		lights.name = "ozerki_lights";
		DisplayContainer contentContainer = getContentContainer();
		contentContainer.addChild(lights);
		// The scale must be captured here, before the window sets below read it.
		scale = getVectorScale();

		addWindowsSetA();
		addWindowsSetB();
		addWindowsSetC();
		addWindowsSetD();
		addWindowsSetE();
		addWindowsSetF();
		addWindowsSetG();
		addWindowsSetH();

		// complete is called only after every window set has been added.
		windowSheet.complete();

		// Runs last so the first moment, location and color values reach lights that already hold
		// all windows.
		update();
	}

	@Override
	protected void doDetach() {
		DisplayContainer contentContainer = getContentContainer();
		contentContainer.removeChild(lights);
		// After this, lights is null until the next attach, so doPlay and stage model changes need
		// an attached part.
		lights = null;
		myDob.dispose();
		myDob = null;
	}

	@Override
	protected void doPlay(boolean play) {
		lights.setPlay(play);
	}

	@Override
	protected void doStageModelChange(YoStageModelDelta deltaYo) {
		// A full change takes precedence; a light-only change skips the moment and location and
		// just recolors.
		if (deltaYo.all) {
			update();
		}
		else if (deltaYo.light) {
			updateLight();
		}
	}


	//==============================================================================================
	//                                                    Window sets
	//==============================================================================================


	private void addWindowsSetA() {

		// windows A left

		float x, y;
		float windowWidth;
		float windowHeight;
		float margin;
		float windowBlockWidth;
		int color;

		// Each window increments currentRoomCount once and gets a random distant color; sizes are
		// rounded up with Math.ceil while positions keep their fractions.
		x = 8.3f * scale;
		y = 41.1f * scale;
		windowWidth = 14.45f * scale;
		windowHeight = 6.9f * scale;
		// The margin is the next window's left edge minus this window's right edge, so each step
		// lands exactly on it: 24 - (8.3 + 14.45) = 1.25, giving a step of 15.7 design units.
		margin = 24 * scale - (x + windowWidth);
		// The row gap works the same way vertically: 56.1 - (41.1 + 6.9) = 8.1, so rows start at
		// 41.1, 56.1 and 71.1 design units.
		windowBlockWidth = 56.1f * scale - (y + windowHeight);


		for (int row = 0; row < 3; row++) {
			// x is reset at the start of every row so each of the three rows begins at the same
			// left edge.
			x = 8.3f * scale;
			for (int col = 0; col < 2; col++) {

				// do windows
				windowSheet.currentRoomCount++;
				color = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(color, x, y, (float)Math.ceil(windowWidth), (float)Math.ceil(windowHeight));

				x += windowWidth + margin;
			}

			y += windowHeight + windowBlockWidth;
		}

		// windows A right
		x = 44.7f * scale;
		y = 45.75f * scale;
		windowWidth = 14.3f * scale;
		windowHeight = 7.8f * scale;

		// The right block is 3 by 3 with a column step of 60.25 - 44.7 = 15.55 and a row step of
		// 61.75 - 45.75 = 16 design units.
		margin = 60.25f * scale - (x + windowWidth);
		windowBlockWidth = 61.75f * scale - (y + windowHeight);

		for (int row = 0; row < 3; row++) {
			float xLocal = x;
			for (int col = 0; col < 3; col++) {

				// do windows
				windowSheet.currentRoomCount++;
				color = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(color, xLocal, y, (float)Math.ceil(windowWidth), (float)Math.ceil(windowHeight));

				xLocal += windowWidth + margin;
			}

			y += windowHeight + windowBlockWidth;
		}
		
	}

	private void addWindowsSetB() {

		// windows B
		float x, y;
		float windowWidth;
		float windowHeight;
		int color;

		float columns = 10;
		float rows = 5;

		x = 199.65f * scale;
		y = 40.05f * scale;
		windowWidth = 95.95f * scale;
		windowHeight = 6.95f * scale;

		float margin = 0;
		// The 95.95-wide band is split into 10 touching windows of 9.595 each, since the margin is
		// zero.
		windowWidth = windowWidth / columns;

		// Rows step by 55.05 - 40.05 = 15 design units.
		float windowBlockHeight = 55.05f * scale - (y + windowHeight);

		for (int row = 0; row < rows; row++) {
			float xLocal = x;
			for (int col = 0; col < columns; col++) {

				// do windows
				windowSheet.currentRoomCount++;
				color = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(color, xLocal, y, (float)Math.ceil(windowWidth), (float)Math.ceil(windowHeight));

				xLocal += windowWidth + margin;
			}


            y += windowHeight + windowBlockHeight;
			// After rows 1 and 2, y gains one extra unit that is not multiplied by scale, so rows
			// 3 and 4 sit two units lower than the plain 15-unit step would place them.
			if (row == 1) {
				y += 1;
			}

			if (row == 2) {
				y += 1;
			}

		}
	}

	private void addWindowsSetC() {

		// windows C
		float x, y;
		float windowWidth;
		float windowHeight;
		int color;

		float columns = 8;

		x = 323 * scale;
		y = 25.05f * scale;
		windowWidth = 67.65f * scale;
		windowHeight = 6.65f * scale;

		float margin = 0;
		// Eight touching windows of 67.65 / 8 = 8.45625 design units each, in 3 rows that step by
		// 40.05 - 25.05 = 15.
		windowWidth = windowWidth / columns;

		float windowBlockHeight = 40.05f * scale - (y + windowHeight);
		for (int row = 0; row < 3; row++) {
			float xLocal = x;
			for (int col = 0; col < columns; col++) {

				// do windows
				windowSheet.currentRoomCount++;
				color = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(color, xLocal, y, (float)Math.ceil(windowWidth), (float)Math.ceil(windowHeight));

				xLocal += windowWidth + margin;

			} // loop: cols

			y += windowHeight + windowBlockHeight;

		} // loop rows

	}

	private void addWindowsSetD() {

		// windows D: one window on the left, then a row of three
		float x, y;
		float windowWidth;
		float windowHeight;

		x = 506.45f * scale;
		y = 20.5f * scale;
		windowWidth = 9.65f * scale;
		windowHeight = 6.0f * scale;

		float columnMargin = 0;

		windowWidth = windowWidth / 1;

		// The row step is 34.5 - 20.5 = 14 design units, giving 2 rows.
		float blockMargin = 34.5f * scale - (y + windowHeight);
		float columns = 3;
		float rows = 2;

		for (int row = 0; row < rows; row++) {

			float xLocal = x;

			int roomColor;
			windowSheet.currentRoomCount++;
			roomColor = BlFactory.randomiseDistantWindowColor();
			// Each row starts with a lone window at 506.45; the three after it start at 525.65 and
			// touch each other, so this set adds 8 windows in all.
			windowSheet.addWindow(roomColor, xLocal, y, (float)Math.ceil(windowWidth), (float)Math.ceil(windowHeight));

			xLocal = 525.65f * scale;
			for (int col = 0; col < columns; col++) {

				// do windows
				windowSheet.currentRoomCount++;
				roomColor = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(roomColor, xLocal, y, (float)Math.ceil(windowWidth), (float)Math.ceil(windowHeight));

				xLocal += windowWidth + columnMargin;
			}

			y += windowHeight + blockMargin;
		}

	}

	private void addWindowsSetE() {


		// windows E
		float x, y;
		float windowWidth;
		float windowHeight;
		int color;

		float columns = 12;
		float rows = 3;

		x = 568.75f * scale;
		y = 6.0f * scale;
		windowWidth = 91.5f * scale;
		windowHeight = 7.65f * scale;

		float margin = 0;
		// 91.5 / 12 = 7.625 design units per window, with 3 rows that step by 21 - 6 = 15.
		windowWidth = windowWidth / columns;

		float windowBlockHeight = 21.0f * scale - (y + windowHeight);

		for (int row = 0; row < rows; row++) {
			float xLocal = x;
			for (int col = 0; col < columns; col++) {

				// do windows
				windowSheet.currentRoomCount++;
				color = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(color, xLocal, y, (float)Math.ceil(windowWidth), (float)Math.ceil(windowHeight));

				xLocal += windowWidth + margin;

			} // loop: cols

			y += windowHeight + windowBlockHeight;

		} // loop rows

	}

	private void addWindowsSetF() {


		// windows F
		float x, y;
		float windowWidth;
		float windowHeight;

		int roomColor;
		float columns = 2;

		y = 46.7f * scale;
		windowWidth = 22.3f * scale;
		windowHeight = 6.5f * scale;


		float wallWidth = 756.5f * scale;
		float rows = 4;
		// The margin places the second column at 756.5: 756.5 - (725.1 + 22.3) = 9.1, giving a
		// column step of 31.4 design units.
		float margin = wallWidth - (725.1f * scale + windowWidth);

		// Four rows that step by 61.7 - 46.7 = 15 design units.
		float windowBlockWidth = 61.7f * scale - (y + windowHeight);

		x = 725.1f * scale;
		for (int row = 0; row < rows; row++) {

			float xLocal = x;
			for (int col = 0; col < columns; col++) {

				// do windows
				windowSheet.currentRoomCount++;
				roomColor = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(roomColor, xLocal, y, (float)Math.ceil(windowWidth), (float)Math.ceil(windowHeight));

				xLocal += windowWidth + margin;
			}

			y += windowHeight + windowBlockWidth;
		}


	}

	private void addWindowsSetG() {

		// windows G
		float x, y;
		float windowWidth;
		float windowHeight;
		int color;

		x = 1009.35f * scale;
		y = 54.45f * scale;
		windowWidth = 14.2f * scale;
		windowHeight = 6.1f * scale;

		float windowBlockWidth = 66.45f * scale - (y + windowHeight);


		float rows = 4;
		float columns = 3;

		// The first group is 3 columns by 4 rows, stepping 1024.8 - 1009.35 = 15.45 across and
		// 66.45 - 54.45 = 12 down.
		float margin = 1024.8f * scale - (x + windowWidth);

		for (int row = 0; row < rows; row++) {
			float xLocal = x;
			for (int col = 0; col < columns; col++) {

				// do windows
				windowSheet.currentRoomCount++;
				color = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(color, xLocal, y, (float)Math.ceil(windowWidth), (float)Math.ceil(windowHeight));

				xLocal += windowWidth + margin;
			}

			y += windowHeight + windowBlockWidth;
		}


		// windows 2X2
		x = 1063.95f * scale;
		y = 49.7f * scale;
		windowWidth = 12.9f * scale;
		windowHeight = 6 * scale;

		// The second group is 2 by 2, stepping 1078 - 1063.95 = 14.05 across and 61.7 - 49.7 = 12
		// down.
		margin = 1078.0f * scale - (x + windowWidth);

		windowBlockWidth = 61.7f * scale - (y + windowHeight);

		columns = 2;
		rows = 2;

		for (int row = 0; row < rows; row++) {
			float xLocal = x;
			for (int col = 0; col < columns; col++) {

				// do windows
				windowSheet.currentRoomCount++;
				color = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(color, xLocal, y, (float)Math.ceil(windowWidth), (float)Math.ceil(windowHeight));

				xLocal += windowWidth + margin;
			}

			y += windowHeight + windowBlockWidth;
		}

	}

	private void addWindowsSetH() {

		// windows H
		float x, y;
		float windowWidth;
		float windowHeight;

		int color;
		float columns = 8;
		float rows = 6;

		x = 1142.9f * scale;
		y = 40.3f * scale;
		windowWidth = 55.7f * scale;
		windowHeight = 7.05f * scale;

		float margin = 0;
		// 55.7 / 8 = 6.9625 design units per touching window, across 6 rows that step by 54.3 -
		// 40.3 = 14.
		windowWidth = windowWidth / columns;

		float windowBlockHeight = 54.3f * scale - (y + windowHeight);

		for (int row = 0; row < rows; row++) {
			float xLocal = x;
			for (int col = 0; col < columns; col++) {

				// do windows
				windowSheet.currentRoomCount++;
				color = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(color, xLocal, y, (float)Math.ceil(windowWidth), (float)Math.ceil(windowHeight));

				xLocal += windowWidth + margin;

			} // loop: cols

			y += windowHeight + windowBlockHeight;

		} // loop rows

	}

}
