/*
 * Holds one gradient stop: a packed int color, a position ratio and an alpha multiplier.
 */
package j.a.f.gradient;

import rs.lib.util.StringUtils;

public class GradientPoint {
    /**
     * Color of the point.
     */
	public int color;
    
    /**
     * Value in range 0 .. 255. Default is 255.
     */
	public float ratio;
    
    /**
     * Alpha multiplier. Default is 100.
     */
	public float alpha;
	
	public GradientPoint(int color, float ratio) {
        this(color, ratio, Float.NaN);
    }

    @Override
    public String toString() {
        return "color=" + StringUtils.toHex(color) + ", ratio=" + ratio + ", alpha=" + alpha;
    }
	
	public GradientPoint (int color, float ratio, float alpha){
		this.color = color;
		// NaN selects the defaults, so new GradientPoint(c, Float.NaN) yields ratio 255 and alpha
		// 100; the two-argument constructor always passes a NaN alpha.
		this.ratio = Float.isNaN(ratio) ? 255 : ratio;
		this.alpha = Float.isNaN(alpha) ? 100 : alpha;
	}
}
