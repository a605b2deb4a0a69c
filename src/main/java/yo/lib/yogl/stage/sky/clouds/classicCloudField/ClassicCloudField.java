/*
 * Keeps a list of cloud sprites that follows a blended density and lays them out by depth. apply()
 * grows or shrinks the list to round(density * 8) and repositions every cloud. Depth drives draw
 * order, scale and height: far clouds are drawn behind, smaller, and lower in the box. tick()
 * moves each cloud by the wind speed times its scale and wraps it across the field; layout and
 * tick both skip an unsized box.
 */
package yo.lib.yogl.stage.sky.clouds.classicCloudField;

import app.display.DisplayObject;
import app.display.Quad;
import app.display.TextureRegion;
import app.display.TexturedQuad;
import app.runtime.FloatRange2;
import app.runtime.ui.texture.TextureAtlas;
import app.ui.box.LayoutBox;

import java.util.ArrayList;

import rs.lib.util.RandomUtils;

/**
 * A field of cumulus clouds drifting with the wind. The number of clouds follows the density,
 * blended from the current to the next density by the transition phase; a cloud's z sets its
 * scale (scale * z is constant) and its height: far clouds sit near the horizon, above the
 * horizon gap.
 */
public class ClassicCloudField extends LayoutBox {
	/**
	 * Clouds per unit of density.
	 */
	private static final float CLOUDS_PER_DENSITY = 8;

	private final TextureAtlas myAtlas;
	private final String myPrefix;
	private final int myTextureCount;
	private final AmelieClouds myAmelieClouds;
	private final ArrayList<Cloud> myClouds = new ArrayList<>();
	/**
	 * Depth range for new clouds; with the defaults a cloud's scale runs from 1 * 4000 / 2000 = 2
	 * down to about 0.89.
	 */
	private FloatRange2 myZRange = new FloatRange2(2000, 4500);
	private float myScaleAtZ = 1;
	private float myZForScale = 4000;
	private float myDensity = 0;
	private float myNextDensity = 0;
	private float myHorizonGap = 0;
	private float myNextHorizonGap = 0;
	private float myTransitionPhase = 0;
	/**
	 * Pixels per second, positive to the right.
	 */
	private float mySpeed = 0;

	private static class Cloud {
		TexturedQuad dob;
		float z;
		float x;
		float width;
	}

	public ClassicCloudField(TextureAtlas atlas, String prefix, int textureCount) {
		myAtlas = atlas;
		myPrefix = prefix;
		myTextureCount = textureCount;
		myAmelieClouds = new AmelieClouds(this);
		name = "cloudField";
	}

	public void coupleScaleAndZ(int scale, int z) {
		// These two set the couple: a cloud at depth z gets scale myScaleAtZ * myZForScale / z, so
		// both must be set before clouds are created.
		myScaleAtZ = scale;
		myZForScale = z;
	}

	/**
	 * Affects new clouds and the height mapping in layoutClouds(); existing clouds keep their z.
	 */
	public void setZRange(FloatRange2 value) {
		myZRange = value;
	}

	public AmelieClouds getAmelieClouds() {
		return myAmelieClouds;
	}

	public float[] getColorTransformVector() {
		return requestColorTransform();
	}

	/**
	 * The density and gap setters only store values; nothing changes until apply() or a layout
	 * runs.
	 */
	public void setDensity(float value) {
		myDensity = value;
	}

	public void setNextDensity(float value) {
		myNextDensity = value;
	}

	public void setHorizonGap(float value) {
		myHorizonGap = value;
	}

	public void setNextHorizonGap(float value) {
		myNextHorizonGap = value;
	}

	public void setTransitionPhase(float value) {
		myTransitionPhase = value;
	}

	public void setSpeed(float value) {
		mySpeed = value;
	}

	public int getCloudCount() {
		return myClouds.size();
	}

	float findDensity() {
		// For example, density 0.2, next 0.6 and phase 0.5 give 0.4.
		return myDensity + (myNextDensity - myDensity) * myTransitionPhase;
	}

	private float findHorizonGap() {
		return myHorizonGap + (myNextHorizonGap - myHorizonGap) * myTransitionPhase;
	}

	/**
	 * Adds or removes clouds to match the blended density, then places them.
	 */
	public void apply() {
		// Density 0.4 gives round(3.2) = 3 clouds.
		int count = Math.round(findDensity() * CLOUDS_PER_DENSITY);
		while (myClouds.size() > count) {
			// Clouds are removed from the end of the list, newest first, and disposed.
			Cloud c = myClouds.remove(myClouds.size() - 1);
			removeChild(c.dob);
			c.dob.dispose();
		}
		while (myClouds.size() < count) {
			myClouds.add(createCloud(myClouds.size()));
		}
		layoutClouds();
	}

	private Cloud createCloud(int index) {
		Cloud c = new Cloud();
		// Textures cycle through prefix1 to prefixN by index; with no atlas or no such region a
		// plain 120 by 50 quad is used.
		TextureRegion region = myAtlas == null ? null : myAtlas.getRegion(myPrefix + (index % myTextureCount + 1));
		TexturedQuad dob;
		if (region != null) {
			dob = new TexturedQuad(region);
		} else {
			dob = new Quad();
			dob.setSize(120, 50);
		}
		c.dob = dob;
		c.z = RandomUtils.randomFloatInRange(myZRange);
		float scale = myScaleAtZ * myZForScale / c.z;
		dob.setScaleX(scale);
		dob.setScaleY(scale);
		// The width is the scaled width, used for spawn range and wrapping.
		c.width = dob.getWidth() * scale;
		float w = Float.isNaN(myWidth) ? 0 : myWidth;
		// Start x spans from just off the left edge to the right edge; an unsized field uses 0 as
		// its width.
		c.x = RandomUtils.randomFloat(-c.width, w);
		// far clouds drawn first
		int i = 0;
		while (i < myClouds.size() && myClouds.get(i).z > c.z) i++;
		// The insertion index counts farther clouds in myClouds and is clamped to the child count.
		addChildAt(dob, Math.min(i, children.size()));
		return c;
	}

	private void layoutClouds() {
		if (Float.isNaN(myHeight)) return;
		float bottom = myHeight - findHorizonGap();
		float zMin = myZRange.getMin();
		float zSpan = myZRange.getMax() - zMin;
		for (Cloud c : myClouds) {
			// farness is 0 for the nearest depth and 1 for the farthest; a zero span treats all as
			// near.
			float farness = zSpan == 0 ? 0 : (c.z - zMin) / zSpan;
			// Each cloud's bottom sits on a line from 20% (near) to 100% (far) of the space above
			// the horizon gap. For height 500 and gap 100 the far line is 400, and a near cloud
			// aims at 80 minus its height.
			float y = bottom * (0.2f + 0.8f * farness) - c.dob.getHeight() * c.dob.getScaleY();
			c.dob.setX(c.x);
			// Clouds that would start above the top are held at 0.
			c.dob.setY(Math.max(0, y));
		}
	}

	@Override
	protected void doLayout() {
		layoutClouds();
	}

	/**
	 * Moves the clouds by the wind; a cloud leaving one side comes back on the other.
	 * @param dt milliseconds
	 */
	public void tick(float dt) {
		// Nothing moves while the box is not playing or not sized.
		if (!isPlay() || Float.isNaN(myWidth)) return;
		for (Cloud c : myClouds) {
			float scale = myScaleAtZ * myZForScale / c.z;
			// Nearer clouds have larger scale and so move faster; speed 20 px/s, scale 2 and 16 ms
			// give 0.64 pixels.
			c.x += mySpeed * scale * dt / 1000;
			// A cloud past the right edge restarts one width off the left, and one fully off the
			// left restarts at the right edge.
			if (c.x > myWidth) c.x = -c.width;
			else if (c.x < -c.width) c.x = myWidth;
			c.dob.setX(c.x);
		}
	}

	DisplayObject getRandomCloud() {
		// Returns null for an empty field; callers must check.
		if (myClouds.isEmpty()) return null;
		return myClouds.get(RandomUtils.randomInt(0, myClouds.size() - 1)).dob;
	}
}
