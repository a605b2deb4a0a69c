/*
 * Holds a body colour and a stripe colour; the one-argument constructor sets the stripe to -1,
 * which means no stripe.
 */
package yo.lib.yogl.town.cat;

public class CatStyle {
	public int color = 0;
	public int stripeColor = -1;

	public CatStyle(int color){
		this(color, -1);
	}
	
	public CatStyle(int color, int stripeColor){
		this.color = color;
		this.stripeColor = stripeColor;
	}
}
