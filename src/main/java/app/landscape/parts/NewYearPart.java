/*
 * Shows a New Year decoration at distance 270 that hides while the new year monitor shows
 * garlands. update adds an AngelPart child on notable date 2 and disposes it otherwise. It shows
 * the "sweeper" only when neither garlands nor the angel are present, then tints the sweeper and
 * "base". update runs on attach, on garland visibility events and on all or day changes, while
 * light changes only recolor.
 */
package app.landscape.parts;

import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.runtime.event.EventListener;

import rs.lib.util.GeneralUtils;

import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.model.YoStageModelDelta;

public class NewYearPart extends LandscapePart {
	private DisplayObject sweeper;
	private LandscapePart angel;
	private EventListener visibilityListener = new NewYearListener(this);
	private String notableDateKey = null;
	public NewYearPart (String name) {
		super(name);
	}
	
	final void update () {
		DisplayObject dob = getDob();
		dob.setVisible(!stageModel.newYearMonitor.toShowGarlands());
		
		boolean isChristmasEve = stageModel.getDay().isNotableDate(2);
		// The last key is remembered so the angel is replaced only when the key changes; staying
		// on date 2 across updates keeps the same AngelPart.
		String notableDateKey = isChristmasEve ? "angel" : null;
		if (!GeneralUtils.equalsNullSafe(this.notableDateKey, notableDateKey)) {
			this.notableDateKey = notableDateKey;
			LandscapePart newAngel =  GeneralUtils.equalsNullSafe(notableDateKey, "angel") ? new AngelPart("angel") : null;
			// The old angel is disposed before the new one is added, so there is never more than
			// one angel child.
			if (angel != newAngel) {
				if (angel != null) angel.dispose();
				angel = newAngel;
				if (angel != null) {
					add(angel);
				}
			}
		}
		DisplayObject sweeper = getContentContainer().getChildByName("sweeper");
		sweeper.setVisible(!stageModel.newYearMonitor.toShowGarlands() && angel == null);
		// updateLight reads this field, so update must run before any light-only change; doAttach
		// calls it first for that reason.
		this.sweeper = sweeper;
		updateLight();
	}
	
	
	private void updateLight () {
		// A hidden sweeper is skipped, while "base" is always recolored.
		if (sweeper.isVisible()) applyLightColors(sweeper);
		applyLightColors(getContentContainer().getChildByName("base"));
	}


	@Override
	protected void doAttach () {
		update();
		stageModel.newYearMonitor.onGarlandsVisibleChange.add(visibilityListener);
	}


	@Override
	protected void doDetach () {
		stageModel.newYearMonitor.onGarlandsVisibleChange.remove(visibilityListener);
	}


	@Override
	protected void doInit () {
		setDistance(270);
	}


	@Override
	protected void doStageModelChange (YoStageModelDelta delta) {
		if (delta.all || delta.day) {
			update();
			return;
		}
		if (delta.light) {
			updateLight();
			return;
		}
	}


	/**
	 * A container with a "snow" child gets the snow transform on the snow and the ground transform
	 * on its "body"; any other object gets the ground transform directly.
	 */
	private void applyLightColors (DisplayObject dob) {
		DisplayObject snow = null;

		if (dob instanceof DisplayContainer) {
			snow = ((DisplayContainer)dob).getChildByName("snow");
		}
		if (snow != null) {
			float[] matrix = snow.requestColorTransform();
			stageModel.findColorTransform(matrix, 225, "snow");
			snow.applyColorTransform();
			dob = ((DisplayContainer)dob).getChildByName("body");
		}
		float[] matrix = dob.requestColorTransform();
		stageModel.findColorTransform(matrix, 225, "ground");
		dob.applyColorTransform();
	}
}
