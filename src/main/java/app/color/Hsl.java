/*
 * Holds hue, saturation and lightness as fractions; HslConverter reads hue as a fraction of 360
 * degrees. The constructor clamps each value to 0..1, but the setters store values unclamped.
 * toString rounds each component to three decimals.
 */
package app.color;

import rs.lib.util.MathUtils;

public class Hsl {
	private float hue = 0f;
	private float saturation = 0f;
	private float lightness = 0f;
	
	public Hsl() {
		this(0, 0, 0);
	}
	
	public Hsl(float hue, float saturation, float lightness) {
		this.hue = Math.max(0f, Math.min(1f, hue));
		this.saturation = Math.max(0f, Math.min(1f, saturation));
		this.lightness = Math.max(0f, Math.min(1f, lightness));
	}
	
	public float getHue() {
		return hue;
	}
	
	public float getLightness() {
		return lightness;
	}
	
	public float getSaturation() {
		return saturation;
	}
	
	public void setHue(float hue) {
		this.hue = hue;
	}
	
	public void setLightness(float lightness) {
		this.lightness = lightness;
	}
	
	public void setSaturation(float sat) {
		this.saturation = sat;
	}
	
	@Override
	public String toString() {
		return "h=" + MathUtils.roundTo(hue, 3) + ", s=" + MathUtils.roundTo(saturation, 3) + ", l=" + MathUtils.roundTo(lightness, 3);
	}
}
