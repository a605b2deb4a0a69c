/*
 * Represents the land layer of a landscape: it keeps size, position, scale and sky levels, and
 * copies position and scale onto its display object when one exists. doInit reads size, horizon
 * level and sky level range from the manifest, each multiplied by the landscape's vector scale.
 * Geometry setters clear a valid flag, and apply reruns layout only when that flag was cleared.
 */
package yo.lib.yogl.stage.landscape;

import app.display.DisplayObject;
import app.display.Point2;
import app.runtime.FloatRange2;

import yo.lib.yogl.stage.landscape.parts.SpriteTreeSeasonBook;

public class LandPart extends LandscapePart {
	/**
	 * Sprite tree seasons book in sprite tree seasons mode
	 */
	public SpriteTreeSeasonBook seasonBook;
	/**
	 * Size of this part
	 */
	protected int myWidth = -1, myHeight = -1;
	protected int myFullHeight;
	private int myX;
	private int myY;
	protected float myScale = 1;

	/**
	 * -1 means no horizon level is set, and getSkyHorizonLevel then falls back to the part height.
	 */
	private int mySkyHorizonLevel = -1;
	private FloatRange2 mySkyLevelRange = null;


	/**
	 * Cached and calculated data is valid 
	 */
	private boolean myIsValid = true;
	
	public LandPart(String id) {
		super(id);
	}
	
	/**
	 * Call apply to validate when outside of layout call
	 */
	public void apply () {
		// The early return stops repeated apply calls from running layout again.
		if (myIsValid) return;
		myIsValid = true;
		layout();
	}
	
	@Override
	public DisplayObject buildDobForKey(String key) {
		// seasonBook is used without a null check, so it must be assigned before display objects
		// are built from keys.
		DisplayObject dob = seasonBook.buildDobForKey(key);
		return dob;
	}
	
	@Override
	protected void doAttach() {
		super.doAttach();
		DisplayObject dob = getDob();
		// Values set before attachment are only stored, so they are copied onto the new display
		// object here.
		dob.setX(myX);
		dob.setY(myY);
		dob.setScaleX(myScale);
		dob.setScaleY(myScale);
	}
	
	@Override
	protected void doInit() {
		super.doInit();

		float vectorScale = this.getLandscape().getVectorScale();
		LandscapeManifest manifest = this.getLandscape().info.getManifest();

		// Example: a 1000 by 600 manifest at vector scale 1.5 gives a 1500 by 900 part; the int
		// casts drop fractions.
		setSize((int)(manifest.getWidth()*vectorScale), (int)(manifest.getHeight()*vectorScale));

		// A manifest horizon of -1 is the "unset" marker and is kept as is, not scaled.
		this.setSkyHorizonLevel(manifest.getHorizonLevel() == -1 ? -1 : (int) (manifest.getHorizonLevel()*vectorScale));

		// Without a manifest range, the sky level range stays null.
		if (manifest.getSkyLevelRange() != null) {
			FloatRange2 skyLevelRange = new FloatRange2(manifest.getSkyLevelRange().getMin()*vectorScale, manifest.getSkyLevelRange().getMax()*vectorScale);
			this.setSkyLevelRange(skyLevelRange);
		}



	}
	
	public final int getHeight () {
		return myHeight;
	}

	/**
	 * Returns part scale.
	 */
	public float getScale () {
		return myScale;
	}

	public final int getSkyHorizonLevel() {
		// Example: height 900 with no horizon set returns 900, while a horizon of 450 returns 450.
		return mySkyHorizonLevel == -1 ? myHeight : mySkyHorizonLevel;
	}

	public final FloatRange2 getSkyLevelRange() {
		return mySkyLevelRange;
	}

	public final int getWidth () {
		return myWidth;
	}

	public int getX() {
		return myX;
	}

	public int getY() {
		return myY;
	}

	public void invalidate() {
		myIsValid = false;
	}

	public Point2 projectShiftAtDistance(float meters) {
		return myLandscape.projectShiftAtDistance(meters, this.myScale);
	}
	
	public void setFullHeight(int full) {
		// An unchanged height returns early so it does not invalidate the part.
		if(myFullHeight == full)
			return;
		myFullHeight = full;
		invalidate();
	}
	
	public void setScale (float value) {
		if(this.myScale == value) {
			return;
		}
		this.myScale = value;
		
		DisplayObject dob = this.getDob();
		// Without a display object the value is only stored, and doAttach applies it later.
		if(dob == null) {
			return;
		}
		dob.setScaleX(value);
		dob.setScaleY(value);
	}

	public final void setSize (int width, int height) {
		myWidth = width;
		myHeight = height;
		invalidate();
	}

	public final void setSkyHorizonLevel(int skyHorizonLevel) {
		this.mySkyHorizonLevel = skyHorizonLevel;
		invalidate();
	}

	public final void setSkyLevelRange(FloatRange2 levelRange) {
		this.mySkyLevelRange = levelRange;
		invalidate();
	}

	public void setX(int value) {
		this.myX = value;
		DisplayObject dob = this.getDob();
		
		if (dob == null) {
			return;
		}
		
		dob.setX(value);
	}

	public void setY(int value) {
		this.myY = value;
		DisplayObject dob = this.getDob();
		if (dob == null) {
			return;
		}
		dob.setY(value);
	}
}
