/*
 * Draws the lit windows of distant buildings. On attach it creates a BuildingLights object, places
 * it in the content and fills its window sheet with twenty grids of randomly coloured windows,
 * then completes the sheet. Every grid coordinate is a fixed vector-space value multiplied by
 * vectorScale. Afterwards the lights follow the stage model: a moment change resets the moment,
 * location info and colours, and a light-only change refreshes only the colours. Playback is
 * forwarded to the lights, and detach removes and disposes them.
 */
package app.landscape.parts;

import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.Stage;

import yo.lib.yogl.effects.building.lights.BlFactory;
import yo.lib.yogl.effects.building.lights.BuildingLights;
import yo.lib.yogl.effects.building.lights.BuildingWindowSheet;
import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.model.YoStageModelDelta;

public class OzerkiBuildingsPart extends LandscapePart {

	/**
	 * Parallax and colour distance are both 1200, the same distance updateLight passes to its
	 * colour transforms.
	 */
	public OzerkiBuildingsPart(String id) {
		super(id);
		setParallaxDistance(1200f);
		setDistance(1200f);
	}

	/**
	 * Every window coordinate is multiplied by this value, so it has to be set before any
	 * addWindowBlock method runs.
	 */
	private float vectorScale;
	/**
	 * Created on attach and nulled on detach; doPlay and the update methods dereference it, so
	 * they work only while the part is attached.
	 */
	private BuildingLights lights;
	/**
	 * This is the lights' own window sheet; the addWindowBlock methods append to it until
	 * complete() is called.
	 */
	private BuildingWindowSheet windows;

	/**
	 * Builds 4 rows of 3. The gaps come from a second window's position: dx = 31.2 − (16.35 +
	 * 10.55) = 4.3 and dy = 42.25 − (26.25 + 6.45) = 9.55. So columns repeat every 14.85 and rows
	 * every 16 vector units, each scaled by vectorScale.
	 */
	private void addWindowBlock1() {
		float x, y;
		float w, h;
		float dx, dy;

		x = vectorScale * 16.35f;
		y = vectorScale * 26.25f;
		w = vectorScale * 10.55f;
		h = vectorScale * 6.45f;
		dx = vectorScale * 31.2f - (x + w);
		dy = vectorScale * 42.25f - (y + h);

		for (int l = 0; l < 4; l++) {
			float xx = x;
			for (int i = 0; i < 3; i++) {
				windows.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				// Sizes are rounded up after scaling, so 10.55 at vectorScale 1 becomes 11, while
				// positions keep their fractions.
				windows.addWindow(color, xx, y, (float)Math.ceil(w), (float)Math.ceil(h));
				xx += w + dx;
			}
			y += h + dy;
		}
	}

	/**
	 * Windows come in pairs: dx = 621.7 − (605.2 + 2 × 7.575) = 1.35 is added only after every
	 * second window, so a row of six reads as three pairs. The lower part is 3 rows of 6 with a
	 * row pitch of 62.9 − 53.35 = 9.55.
	 */
	private void addWindowBlock2() {
		float x, y;
		float w, h;
		float dx, dy;

		x = vectorScale * 605.2f;
		y = vectorScale * 53.35f;
		w = vectorScale * 7.575f;
		h = vectorScale * 4.6f;
		dx = vectorScale * 621.7f - (x + (2 * w));
		dy = vectorScale * 62.9f - (y + h);

		for (int l = 0; l < 3; l++) {
			float xx = x;
			for (int i = 0; i < 6; i++) {
				windows.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windows.addWindow(color, xx, y, (float)Math.ceil(w), (float)Math.ceil(h));
				xx += w;
				if ((i + 1) % 2 == 0)
					xx += dx;
			}
			y += h + dy;
		}

		// Upper section: after the first row it jumps to a fixed height, and from the fourth row on it is narrower
		x = vectorScale * 621.7f;
		int count = 4;
		for (int l = 0; l < 7; l++) {
			float xx = x;
			for (int i = 0; i < count; i++) {
				windows.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windows.addWindow(color, xx, y, (float)Math.ceil(w), (float)Math.ceil(h));
				xx += w;
				if ((i + 1) % 2 == 0)
					xx += dx;
			}
			y += h + dy;
			// Traced at vectorScale 1: row 0 sits at 53.35 + 3 × 9.55 = 82. The reset makes row 1
			// start at 94.85, and the rows after it follow in steps of 9.55.
			if (l == 0) {
				y = vectorScale * 94.85f;
			}
			// From row 3 on, each row starts at 638.2 and holds a single pair, so this method adds
			// 18 + 3 × 4 + 4 × 2 = 38 windows.
			if (l == 2) {
				x = vectorScale * 638.2f;
				count = 2;
			}
		}
	}

	/**
	 * Builds 8 rows of 5. With dx 0 the windows of a row sit side by side; rows repeat every 77.05
	 * − 69.45 = 7.6, leaving a 2.02 gap below each 5.58-high row.
	 */
	private void addWindowBlock3() {
		float x, y;
		float w, h;
		float dx, dy;

		x = vectorScale * 665.05f;
		y = vectorScale * 69.45f;
		w = vectorScale * 9.74f;
		h = vectorScale * 5.58f;
		dx = 0f;
		dy = vectorScale * 77.05f - (y + h);

		for (int l = 0; l < 8; l++) {
			float xx = x;
			for (int i = 0; i < 5; i++) {
				windows.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windows.addWindow(color, xx, y, (float)Math.ceil(w), (float)Math.ceil(h));
				xx += w;
				xx += dx;
			}
			y += h + dy;
		}
	}

	/**
	 * Builds 6 rows of 3, with gaps derived as in block 1: column pitch 765.5 − 746.8 = 18.7 and
	 * row pitch 40.95 − 29.5 = 11.45.
	 */
	private void addWindowBlock4() {
		float x, y;
		float w, h;
		float dx, dy;

		x = vectorScale * 746.8f;
		y = vectorScale * 29.5f;
		w = vectorScale * 13.3f;
		h = vectorScale * 4.6f;
		dx = vectorScale * 765.5f - (x + w);
		dy = vectorScale * 40.95f - (y + h);

		for (int l = 0; l < 6; l++) {
			float xx = x;
			for (int i = 0; i < 3; i++) {
				windows.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windows.addWindow(color, xx, y, (float)Math.ceil(w), (float)Math.ceil(h));
				xx += w + dx;
			}
			y += h + dy;
		}
	}

	/**
	 * Builds 8 rows of 5 side-by-side windows, with a row pitch of 56.1 − 48.5 = 7.6.
	 */
	private void addWindowBlock5() {
		float x, y;
		float w, h;
		float dx, dy;

		x = vectorScale * 811.45f;
		y = vectorScale * 48.5f;
		w = vectorScale * 11.96f;
		h = vectorScale * 5.58f;
		dx = 0f;
		dy = vectorScale * 56.1f - (y + h);

		for (int l = 0; l < 8; l++) {
			float xx = x;
			for (int i = 0; i < 5; i++) {
				windows.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windows.addWindow(color, xx, y, (float)Math.ceil(w), (float)Math.ceil(h));
				xx += w;
				xx += dx;
			}
			y += h + dy;
		}
	}

	/**
	 * Uses the same 8 × 5 layout as block 5, with flatter windows 3.15 high and a row pitch of
	 * 56.7 − 50.15 = 6.55.
	 */
	private void addWindowBlock6() {
		float x, y;
		float w, h;
		float dx, dy;

		x = vectorScale * 906.95f;
		y = vectorScale * 50.15f;
		w = vectorScale * 8.76f;
		h = vectorScale * 3.15f;
		dx = 0f;
		dy = vectorScale * 56.7f - (y + h);

		for (int l = 0; l < 8; l++) {
			float xx = x;
			for (int i = 0; i < 5; i++) {
				windows.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windows.addWindow(color, xx, y, (float)Math.ceil(w), (float)Math.ceil(h));
				xx += w;
				xx += dx;
			}
			y += h + dy;
		}
	}

	/**
	 * Builds 6 rows of 4 side-by-side windows, with a row pitch of 27.8 − 16.45 = 11.35.
	 */
	private void addWindowBlock7() {
		float x, y;
		float w, h;
		float dx, dy;

		x = vectorScale * 959.25f;
		y = vectorScale * 16.45f;
		w = vectorScale * 8.6375f;
		h = vectorScale * 5.45f;
		dx = 0f;
		dy = vectorScale * 27.8f - (y + h);

		for (int l = 0; l < 6; l++) {
			float xx = x;
			for (int i = 0; i < 4; i++) {
				windows.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windows.addWindow(color, xx, y, (float)Math.ceil(w), (float)Math.ceil(h));
				xx += w;
				xx += dx;
			}
			y += h + dy;
		}
	}

	/**
	 * Identical to block 7 except that it starts 1002.8 − 959.25 = 43.55 units further right.
	 */
	private void addWindowBlock8() {
		float x, y;
		float w, h;
		float dx, dy;

		x = vectorScale * 1002.8f;
		y = vectorScale * 16.45f;
		w = vectorScale * 8.6375f;
		h = vectorScale * 5.45f;
		dx = 0f;
		dy = vectorScale * 27.8f - (y + h);

		for (int l = 0; l < 6; l++) {
			float xx = x;
			for (int i = 0; i < 4; i++) {
				windows.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windows.addWindow(color, xx, y, (float)Math.ceil(w), (float)Math.ceil(h));
				xx += w;
				xx += dx;
			}
			y += h + dy;
		}
	}

	/**
	 * The same window size and 4 × 3 grid as block 1, moved: column pitch 1058.55 − 1043.7 = 14.85
	 * and row pitch 73.7 − 57.7 = 16.
	 */
	private void addWindowBlock9() {
		float x, y;
		float w, h;
		float dx, dy;

		x = vectorScale * 1043.7f;
		y = vectorScale * 57.7f;
		w = vectorScale * 10.55f;
		h = vectorScale * 6.45f;
		dx = vectorScale * 1058.55f - (x + w);
		dy = vectorScale * 73.7f - (y + h);

		for (int l = 0; l < 4; l++) {
			float xx = x;
			for (int i = 0; i < 3; i++) {
				windows.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windows.addWindow(color, xx, y, (float)Math.ceil(w), (float)Math.ceil(h));
				xx += w + dx;
			}
			y += h + dy;
		}
	}

	/**
	 * Builds 6 rows of 3, with a column pitch of 1111.85 − 1102.55 = 9.3 and a row pitch of 43.15
	 * − 29.75 = 13.4.
	 */
	private void addWindowBlock10() {
		float x, y;
		float w, h;
		float dx, dy;

		x = vectorScale * 1102.55f;
		y = vectorScale * 29.75f;
		w = vectorScale * 6.65f;
		h = vectorScale * 5.4f;
		dx = vectorScale * 1111.85f - (x + w);
		dy = vectorScale * 43.15f - (y + h);

		for (int l = 0; l < 6; l++) {
			float xx = x;
			for (int i = 0; i < 3; i++) {
				windows.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windows.addWindow(color, xx, y, (float)Math.ceil(w), (float)Math.ceil(h));
				xx += w + dx;
			}
			y += h + dy;
		}
	}

	/**
	 * Builds 4 rows of 2 side-by-side windows, with a row pitch of 64.5 − 55.55 = 8.95.
	 */
	private void addWindowBlock11() {
		float x, y;
		float w, h;
		float dx, dy;

		x = vectorScale * 1133.2f;
		y = vectorScale * 55.55f;
		w = vectorScale * 9.95f;
		h = vectorScale * 4.3f;
		dx = 0f;
		dy = vectorScale * 64.5f - (y + h);

		for (int l = 0; l < 4; l++) {
			float xx = x;
			for (int i = 0; i < 2; i++) {
				windows.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windows.addWindow(color, xx, y, (float)Math.ceil(w), (float)Math.ceil(h));
				xx += w;
				xx += dx;
			}
			y += h + dy;
		}
	}

	/**
	 * Builds 4 rows of 3 side-by-side windows, with a row pitch of 61.8 − 52.25 = 9.55.
	 */
	private void addWindowBlock12() {
		float x, y;
		float w, h;
		float dx, dy;

		x = vectorScale * 62f;
		y = vectorScale * 52.25f;
		w = vectorScale * 8.766666f;
		h = vectorScale * 4.6f;
		dx = 0f;
		dy = vectorScale * 61.8f - (y + h);

		for (int l = 0; l < 4; l++) {
			float xx = x;
			for (int i = 0; i < 3; i++) {
				windows.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windows.addWindow(color, xx, y, (float)Math.ceil(w), (float)Math.ceil(h));
				xx += w;
				xx += dx;
			}
			y += h + dy;
		}
	}

	/**
	 * Builds 5 rows of 3, with a column pitch of 1178.25 − 1166.35 = 11.9 and a row pitch of 40.9
	 * − 29.45 = 11.45.
	 */
	private void addWindowBlock13() {
		float x, y;
		float w, h;
		float dx, dy;

		x = vectorScale * 1166.35f;
		y = vectorScale * 29.45f;
		w = vectorScale * 8.45f;
		h = vectorScale * 4.6f;
		dx = vectorScale * 1178.25f - (x + w);
		dy = vectorScale * 40.9f - (y + h);

		for (int l = 0; l < 5; l++) {
			float xx = x;
			for (int i = 0; i < 3; i++) {
				windows.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windows.addWindow(color, xx, y, (float)Math.ceil(w), (float)Math.ceil(h));
				xx += w + dx;
			}
			y += h + dy;
		}
	}

	/**
	 * Builds 4 rows of 2 side-by-side windows, with a row pitch of 71.55 − 64.3 = 7.25.
	 */
	private void addWindowBlock14() {
		float x, y;
		float w, h;
		float dx, dy;

		x = vectorScale * 94.25f;
		y = vectorScale * 64.3f;
		w = vectorScale * 7.4f;
		h = vectorScale * 3.95f;
		dx = 0f;
		dy = vectorScale * 71.55f - (y + h);

		for (int l = 0; l < 4; l++) {
			float xx = x;
			for (int i = 0; i < 2; i++) {
				windows.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windows.addWindow(color, xx, y, (float)Math.ceil(w), (float)Math.ceil(h));
				xx += w;
				xx += dx;
			}
			y += h + dy;
		}
	}

	/**
	 * Builds 6 rows of 3, with a column pitch of 143.75 − 131.4 = 12.35 and a row pitch of 29.6 −
	 * 15.25 = 14.35.
	 */
	private void addWindowBlock15() {
		float x, y;
		float w, h;
		float dx, dy;

		x = vectorScale * 131.4f;
		y = vectorScale * 15.25f;
		w = vectorScale * 8.75f;
		h = vectorScale * 5.8f;
		dx = vectorScale * 143.75f - (x + w);
		dy = vectorScale * 29.6f - (y + h);

		for (int l = 0; l < 6; l++) {
			float xx = x;
			for (int i = 0; i < 3; i++) {
				windows.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windows.addWindow(color, xx, y, (float)Math.ceil(w), (float)Math.ceil(h));
				xx += w + dx;
			}
			y += h + dy;
		}
	}

	/**
	 * Builds 5 rows of 3 side-by-side windows, with a row pitch of 52.4 − 42.85 = 9.55.
	 */
	private void addWindowBlock16() {
		float x, y;
		float w, h;
		float dx, dy;

		x = vectorScale * 171.9f;
		y = vectorScale * 42.85f;
		w = vectorScale * 8.783334f;
		h = vectorScale * 4.6f;
		dx = 0f;
		dy = vectorScale * 52.4f - (y + h);

		for (int l = 0; l < 5; l++) {
			float xx = x;
			for (int i = 0; i < 3; i++) {
				windows.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windows.addWindow(color, xx, y, (float)Math.ceil(w), (float)Math.ceil(h));
				xx += w;
				xx += dx;
			}
			y += h + dy;
		}
	}

	/**
	 * The largest grid: 16 rows of 5 side-by-side windows, 80 in all, with a row pitch of 34.15 −
	 * 28.15 = 6.
	 */
	private void addWindowBlock17() {
		float x, y;
		float w, h;
		float dx, dy;

		x = vectorScale * 292.35f;
		y = vectorScale * 28.15f;
		w = vectorScale * 7.25f;
		h = vectorScale * 3.3f;
		dx = 0f;
		dy = vectorScale * 34.15f - (y + h);

		for (int l = 0; l < 16; l++) {
			float xx = x;
			for (int i = 0; i < 5; i++) {
				windows.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windows.addWindow(color, xx, y, (float)Math.ceil(w), (float)Math.ceil(h));
				xx += w;
				xx += dx;
			}
			y += h + dy;
		}
	}

	/**
	 * Builds 7 rows of 3 side-by-side windows, with a row pitch of 37.6 − 28.5 = 9.1.
	 */
	private void addWindowBlock18() {
		float x, y;
		float w, h;
		float dx, dy;

		x = vectorScale * 432.9f;
		y = vectorScale * 28.5f;
		w = vectorScale * 8.766666f;
		h = vectorScale * 4.6f;
		dx = 0f;
		dy = vectorScale * 37.6f - (y + h);

		for (int l = 0; l < 7; l++) {
			float xx = x;
			for (int i = 0; i < 3; i++) {
				windows.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windows.addWindow(color, xx, y, (float)Math.ceil(w), (float)Math.ceil(h));
				xx += w;
				xx += dx;
			}
			y += h + dy;
		}
	}

	/**
	 * Builds 4 rows of 3 side-by-side windows, with a row pitch of 53.15 − 45.55 = 7.6.
	 */
	private void addWindowBlock19() {
		float x, y;
		float w, h;
		float dx, dy;

		x = vectorScale * 472.95f;
		y = vectorScale * 45.55f;
		w = vectorScale * 8.316667f;
		h = vectorScale * 5.58f;
		dx = 0f;
		dy = vectorScale * 53.15f - (y + h);

		for (int l = 0; l < 4; l++) {
			float xx = x;
			for (int i = 0; i < 3; i++) {
				windows.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windows.addWindow(color, xx, y, (float)Math.ceil(w), (float)Math.ceil(h));
				xx += w;
				xx += dx;
			}
			y += h + dy;
		}
	}

	/**
	 * Each row holds two pairs. The gap dx = 589.15 − (572.65 + 2 × 7.575) = 1.35 is added only
	 * once, after the second window, unlike block 2, which adds it after every pair. It builds 3
	 * rows with a row pitch of 58.4 − 48.9 = 9.5.
	 */
	private void addWindowBlock20() {
		float x, y;
		float w, h;
		float dx, dy;

		x = vectorScale * 572.65f;
		y = vectorScale * 48.9f;
		w = vectorScale * 7.575f;
		h = vectorScale * 4.55f;
		dx = vectorScale * 589.15f - (x + (2 * w));
		dy = vectorScale * 58.4f - (y + h);

		for (int l = 0; l < 3; l++) {
			float xx = x;
			for (int i = 0; i < 4; i++) {
				windows.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windows.addWindow(color, xx, y, (float)Math.ceil(w), (float)Math.ceil(h));
				xx += w;
				if (i == 1) {
					xx += dx;
				}
			}
			y += h + dy;
		}
	}

	/**
	 * This is the full refresh: it gives the lights the current moment and location info before
	 * recomputing every colour transform.
	 */
	private void update() {
		lights.setMoment(stageModel.moment);
		lights.setLocationInfo(stageModel.getLocation().getInfo());
		updateLight();
	}

	/**
	 * When body_mc exists, only it gets the distance tint, and snow_mc, if present, gets its own
	 * snow tint; without body_mc the whole content container is tinted. The light transform is
	 * then written into the stage's baseMatrix buffer and handed to the lights.
	 */
	private void updateLight() {
		DisplayContainer contentContainer = getContentContainer();
		DisplayObject resultContainer = contentContainer;
		DisplayObject bodyClip = contentContainer.getChildByName("body_mc");
		if (bodyClip != null) {
			// the snow clip is looked up beside the body clip and tinted on its own
			DisplayObject snowClip = contentContainer.getChildByName("snow_mc");
			if (snowClip != null) {
				setDistanceColorTransform(snowClip, 1200f, "snow");
			}
			resultContainer = bodyClip;
		}
		setDistanceColorTransform(resultContainer, 1200f);
		float[] colorMatrix = Stage.current().baseMatrix;
		stageModel.findColorTransform(colorMatrix, 1200f, "light");
		lights.updateAirColorTransform(colorMatrix);
	}

	@Override
	protected void doAttach() {
		// 467 equals the number of windows the twenty addWindowBlock methods add:
		// 12+38+40+18+40+40+24+24+12+18+8+12+15+8+18+15+80+21+12+12.
		lights = new BuildingLights(467);
		windows = lights.windowSheet;
		lights.name = "Ozerki";
		// The lights go inside the "body" child when it exists, otherwise straight into the
		// content container.
		DisplayContainer bodyCorpus = (DisplayContainer)getContentContainer().getChildByName("body");
		if (bodyCorpus == null) {
			bodyCorpus = getContentContainer();
		}
		bodyCorpus.addChild(lights);
		// This must run before the addWindowBlock calls, which read vectorScale for every
		// coordinate.
		vectorScale = getVectorScale();
		addWindowBlock1();
		addWindowBlock12();
		addWindowBlock14();
		addWindowBlock15();
		addWindowBlock16();
		addWindowBlock17();
		addWindowBlock18();
		addWindowBlock19();
		addWindowBlock20();
		addWindowBlock2();
		addWindowBlock3();
		addWindowBlock4();
		addWindowBlock5();
		addWindowBlock6();
		addWindowBlock7();
		addWindowBlock8();
		addWindowBlock9();
		addWindowBlock10();
		addWindowBlock11();
		addWindowBlock13();
		// The sheet is completed once, after every window is added and before update() applies
		// moment, location and colours.
		windows.complete();
		update();
	}

	@Override
	protected void doDetach() {
		DisplayObject lightsDo = lights;
		// The lights are removed through their own parent, which is whichever container doAttach
		// chose.
		lightsDo.parent.removeChild(lightsDo);
		lights.dispose();
		lights = null;
	}

	@Override
	protected void doPlay(boolean flag) {
		lights.setPlay(flag);
	}

	@Override
	protected void doStageModelChange(YoStageModelDelta delta) {
		// A full or moment change takes the full update, while a light-only change just recomputes
		// colours. The null check covers deltas that carry no moment part.
		if (delta.all || (delta.momentModelDelta != null && delta.momentModelDelta.moment))
			update();
		else if (delta.light) {
			updateLight();
		}
	}
}
