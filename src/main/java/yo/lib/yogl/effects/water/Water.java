/*
 * Builds a water surface: a flat colour quad filling the box, a reflection layer added after it,
 * and up to two optional wave sheets. Layout sizes the quad and reflection to the box and sets
 * each wave sheet's y to the box height. Play and visibility changes from the base box are passed
 * to whichever wave sheets are set, and a newly set sheet takes the current state at once.
 */
package yo.lib.yogl.effects.water;

import app.display.DisplayObject;
import app.display.Point2;
import app.display.Quad;
import app.ui.box.DisplayUtil;
import app.ui.box.LayoutBox;

public class Water extends LayoutBox {
	public Water () {
		myColorSheetQuad = new Quad();
		myColorSheetQuad.setColor(0x7DA8);
		myColorSheetQuad.name = "sheet_mc";
		addChild(myColorSheetQuad);
		
		myReflection = new LayoutBox();
		addChild(myReflection);
	}
	
	/**
	 * Moves the clip into the reflection layer, keeping its on-screen position.
	 * @param	clip
	 */
	public void addClipToReflection (DisplayObject clip) {
		// Maps the clip's origin to global space and back into this box, so after reparenting it
		// keeps its on-screen spot.
		Point2 globalPos = DisplayUtil.localToGlobal(clip, new Point2(0, 0));
		Point2 localPos = DisplayUtil.globalToLocal(this, globalPos);
		clip.setX(localPos.x);
		clip.setY(localPos.y);
		myReflection.addChild(clip);
	}
	
	@Override
	protected void doContentPlay (boolean play) {
		if (myWaveSheet != null)
			myWaveSheet.play = play;
		if (myMoonWaveSheet != null)
			myMoonWaveSheet.play = play;
	}
	
	@Override
	protected void doContentVisible (boolean visible) {
		if (myWaveSheet != null)
			myWaveSheet.setEnabled(visible);
		if (myMoonWaveSheet != null)
			myMoonWaveSheet.setEnabled(visible);
	}
	
	@Override
	protected void doDispose () {
		if (myWaveSheet != null) {
			myWaveSheet.dispose();
			myWaveSheet = null;
		}
		if (myMoonWaveSheet != null) {
			myMoonWaveSheet.dispose();
			myMoonWaveSheet = null;
		}
		myReflection = null;
	}
	
	@Override
	protected void doLayout () {
		// With a height of 200, each wave sheet's y becomes 200, the bottom of the colour quad.
		myColorSheetQuad.setSize(myWidth, myHeight);
		myReflection.setBounds(0, 0, myWidth, myHeight);
		if (myWaveSheet != null)
			myWaveSheet.setY(myHeight);
		if (myMoonWaveSheet != null)
			myMoonWaveSheet.setY(myHeight);
	}
	
	public Quad getColorSheet () {
		return myColorSheetQuad;
	}
	
	public WaveSheet getMoonWaveSheet () {
		return myMoonWaveSheet;
	}
	
	public LayoutBox getReflection () {
		return myReflection;
	}
	
	public WaveSheet getWaveSheet () {
		return myWaveSheet;
	}
	
	public void setMoonWaveSheet (WaveSheet waveSheet) {
		if (myMoonWaveSheet == waveSheet)
			return;
		// The previous moon sheet is only removed here, not disposed, unlike the main wave sheet.
		if (myMoonWaveSheet != null)
			removeChild(myMoonWaveSheet);
		myMoonWaveSheet = waveSheet;
		if (waveSheet == null)
			return;
		myMoonWaveSheet = waveSheet;
		addChild(waveSheet);
		
		waveSheet.setEnabled(myIsContentVisible);
		waveSheet.play = myIsContentPlay;
		// Invalidating lets the next layout place the new sheet at the bottom edge.
		invalidate();
	}
	
	public void setWaveSheet (WaveSheet waveSheet) {
		if (myWaveSheet == waveSheet)
			return;
		if (myWaveSheet != null) {
			removeChild(myWaveSheet);
			myWaveSheet.dispose();
		}
		myWaveSheet = waveSheet;
		if (waveSheet == null)
			return;
		waveSheet.setEnabled(myIsContentVisible);
		waveSheet.play = myIsContentPlay;
		addChild(waveSheet);
		invalidate();
	}
	
	private WaveSheet myMoonWaveSheet;
	private LayoutBox myReflection;
	private Quad myColorSheetQuad;
	private WaveSheet myWaveSheet;
}
