/*
 * Renders a display tree as indented text for logging, one line per node, then every child of a
 * container two spaces deeper. Each line starts with a visibility marker and a label: the node's
 * name, else its text for text types, else its class name. Position follows, plus only the
 * properties that differ from their defaults.
 */
package app.ui.box;

import app.display.AnimatedSprite;
import app.display.BitmapText;
import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.TexturedQuad;
import app.core.display.text.TextField;
import app.runtime.AppLog;
import app.runtime.ui.actor.Actor;

import java.math.BigDecimal;

public class DisplayDumper {
	
	
	public static String dump(DisplayObject o) {
		if (o == null)
			return null;
		
		return dumpNode(o, "", 1);
	}
	
	/**
	 * intend is the prefix written before each of this node's lines; children get it plus two
	 * spaces.
	 */
	private static String dumpNode(DisplayObject o, String intend, float number) {
		String r = "" + intend; 
		if (!o.isVisible())
			r += "[INVISIBLE]";
		
		String s = o.name;

		boolean isMovieClip = false;
		if (o instanceof AnimatedSprite) {
			r += "[MovieClip] ";
			isMovieClip = true;
		}
		
		if (o instanceof BitmapText) {
			if (s == null)
				s = "[txt] \"" + ((BitmapText)o).getText()+ "\"";
		}

		if (o instanceof TextField) {
			if (s == null)
				s = "[txt] \"" + ((TextField)o).getText()+ "\"";
		}

		if (s == null) 
			s = o.getClass().getName();
		
		try {
			// BigDecimal prints the exact binary value of the float, so 0.1f shows as
			// 0.100000001490116119384765625. NaN or infinite coordinates make the constructor
			// throw NumberFormatException, which is logged and leaves the line without x and y.
			r += s + ", x=" + (new BigDecimal(o.getX())).toString() + ", y=" + (new BigDecimal(o.getY())).toString();
		} catch (RuntimeException e) {
			AppLog.error(e.toString() + "\n o.x=" + o.getX() + ", o.y=" + o.getY() + ", name=" + s);
		}
		
		if (o instanceof TexturedQuad) {
			TexturedQuad bmp = (TexturedQuad)o;
			r += ", width=" + bmp.getWidth() + ", height=" + bmp.getHeight();
		}
				
		if (o.getPivotX() != 0 || o.getPivotY() != 0) {
			r += ", pivotX=" + o.getPivotX() + ", pivotY=" + o.getPivotY();
		}
		
		if (!Float.isNaN(o.getRotation()) && o.getRotation() != 0) {
			// Rotation is stored in radians and printed in degrees, so about 1.5708 prints as
			// roughly 90.
			r += ", angle=" + Math.toDegrees(o.getRotation());
		}
		
		if (o instanceof Actor)
			r += ", actor.z=" + ((Actor)o).getZ();
		
		if (!Float.isNaN(o.pseudoZ))
			r += ", pseudoZ=" + o.pseudoZ;
		
		if (o instanceof LayoutBox)
			r += ", size: " + ((LayoutBox)o).getWidth() + ", " + ((LayoutBox)o).getHeight();
		
		if (isMovieClip) {
			AnimatedSprite mc = (AnimatedSprite)o;
			r += ", currentFrame=" + mc.getFrame() + ", numFrames=" + mc.getFrameCount();
		}
		
		if (o.getAlpha() != 1)
			r += ", alpha=" + o.getAlpha();

		float scalex = o.getScaleX();
		float scaley = o.getScaleY();
		// Non-unit scale goes on a second line with the same prefix, so it lines up under its
		// node.
		if (scalex != 1 || scaley != 1)
			r += "\n" + intend + "scaleX=" + scalex + ", scaleY=" + scaley;
		
		r += "\n";
		
		
		if (o instanceof DisplayContainer) {
			DisplayContainer op = (DisplayContainer)o;
			for (int i = 0; i < op.children.size(); i++) {
				DisplayObject xo = op.children.get(i);
				r += dumpNode(xo, intend + "  ", number + 1);
			}
		}
		
		return r;
	}

}
