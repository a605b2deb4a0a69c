/*
 * Lays out the wind readout with speed, arrow and state text in one row pushed against the right
 * edge, and the units text on a line below. The children are public so WindPart can set their text
 * and visibility and then invalidate this view.
 */
package yo.lib.yogl.ui.inspector.phone;

import app.display.TexturedQuad;
import app.core.display.text.TextField;
import app.ui.control.Control;
import app2.ThreadSession;

import yo.lib.yogl.ui.ArrowControl;

public class WindView extends Control {
	private PhoneInspector myHost;
	public TextField speedTxt;
	public TextField stateTxt;
	public TextField unitsTxt;
	public ArrowControl arrow;
	
	public WindView(PhoneInspector host) {
		myHost = host;
		speedTxt = new TextField(host.windFontStyle);
		addChild(speedTxt);
		stateTxt = new TextField(host.smallFontStyle);
		stateTxt.align = 0;
		addChild(stateTxt);
		unitsTxt = new TextField(host.smallFontStyle);
		unitsTxt.align = 0;
		addChild(unitsTxt);
		TexturedQuad quad = ThreadSession.current().worker.getTexture("arrow1");
		quad.filtering = 1;
		arrow = new ArrowControl(quad);
		// 30 degrees in radians
		arrow.setDirection(0.5235988F);
		addChild(arrow);
	}
	
	@Override
	protected void doLayout()
	{
		float density = stage.getKeyHandler().scale;
		float leftW = 0;
		float rightW = 0;
		// The margin and gaps scale with density so spacing stays proportional across screens.
		float margin = 3*density;
		
		if (speedTxt.isVisible()) {
			rightW += speedTxt.getWidth();
		}
		
		// the arrow sits beside the state text, the units below it
		float w = 0;
		if (stateTxt.isVisible()) {
			// The state column is at least 24 density wide, plus the arrow and a 3-density gap
			// when the arrow shows.
			w = Math.max(stateTxt.getWidth(), 24*density);
			if (arrow.isVisible()) {
				w += arrow.getWidth() + 3*density;
			}
		}
		leftW += w;
		float unitsW = 0;
		if (unitsTxt.isVisible()) unitsW = unitsTxt.getWidth();
		
		// For example, with density 2 and width 200, a speed of 30, state of 40 and arrow of 16
		// give a column of 48+16+6=70. Then x=200-(30+6+70)=94, so speed sits at 94, the arrow at
		// 130 and the state at 150.
		float x = getWidth() - (rightW + margin + Math.max(leftW, unitsW));
		if (speedTxt.isVisible()) {
			speedTxt.setX((float)Math.floor(x));
			speedTxt.setY((float)Math.floor(density));
			x += speedTxt.getWidth() + 2*density;
		}
		if (arrow.isVisible()) {
			x += density;
			arrow.setX((float)Math.floor(x));
			x += arrow.getWidth() + 2*density;
			arrow.setY((float)Math.floor(1*density));
		}

		float y = 1*density;
		if (stateTxt.isVisible()) {
			stateTxt.setX((float)Math.floor(x));
			stateTxt.setY((float)Math.floor(y));
			// This is assigned rather than added, because the state starts at one density and this
			// value is its bottom edge, where the units go.
			y = stateTxt.getHeight() + 1*density;
		}
				
		// Units start one margin right of the speed text's right edge. In the example above that
		// is 94+30+6=130.
		float bottomX = speedTxt.getX() + speedTxt.getWidth() + margin;
		if (unitsTxt.isVisible()) {
			unitsTxt.setX((float)Math.floor(bottomX));
			unitsTxt.setY((float)Math.floor(y));
			y += unitsTxt.getHeight();
		}		
		// Height is fixed at 24 density regardless of the children's measured heights.
		setHeight(24*density);
	}

}
