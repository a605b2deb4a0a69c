/*
 * Static helpers over display objects: child lookup by a slash-separated name path, size reads and
 * writes that dispatch on the concrete type, bounds measuring, coordinate conversion through an
 * object's world transform, parenting and cloning. Size reads and writes test Control first, then
 * layout, text, textured and sizeable image types. Unknown types are ignored or measured as 0. The
 * rectangle conversions are built on localToGlobal and globalToLocal. localToGlobalRect and
 * measureWidth share two static scratch points, so their calls must not be interleaved.
 */
package app.ui.box;

import app.display.AnimatedSprite;
import app.display.BitmapText;
import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.Point2;
import app.display.Rectangle;
import app.display.TexturedQuad;
import app.core.display.text.TextField;
import app.runtime.AppLog;
import app.runtime.DeviceConfig;
import app.ui.control.Control;

public class DisplayUtil {
	
    /**
     * Scratch points for localToGlobalRect and measureWidth; every such call overwrites their
     * contents.
     */
    private static Point2 tempPoint1 = new Point2();
    private static Point2 tempPoint2 = new Point2();

	/**
	 * Splits off the text before the first '/', looks it up by name in o, and recurses on the
	 * rest; for example, "a/b/c" finds a, then b inside it, then c. A non-container at any step
	 * ends the search with null, and so does a null from a failed lookup.
	 */
	public static DisplayObject getChildByPath(DisplayObject o, String path) {
        String rest = null;
        int i = path.indexOf("/");
        if (i != -1) {
            rest = path.substring(i + 1);
            path = path.substring(0, i);
        }
        if (o instanceof DisplayContainer) {
            DisplayObject r = ((DisplayContainer)o).getChildByName(path);
            if (rest == null)
                return r;
            else
                return getChildByPath(r, rest);
        }
        return null;
    }

    public static TexturedQuad getBitmapByPath(DisplayObject o, String path) {
        DisplayObject r = getChildByPath(o, path);
        if (r instanceof TexturedQuad)
            return (TexturedQuad)r;
        return null;
    }

    public static Point2 localToGlobal(DisplayObject o, Point2 point) {
        return localToGlobal(o, point, null);
    }

	//--------------------------------------------------
	// utility
	
	private static void accumulateBounds(DisplayObject c, Point2 p) {
		// Keeps the largest width and height of o and its visible descendants without adding
		// positions. A root of size 0 with children of 100x20 and 50x80 yields (100, 80). The root
		// is measured even if it is invisible.
		p.x = Math.max(p.x, getWidthOf(c));
		p.y = Math.max(p.y, getHeightOf(c));
		
		if (!(c instanceof DisplayContainer))
			return;
		
		DisplayContainer cc = (DisplayContainer)c;
		int n = cc.children.size();
		
		for (int i = 0; i < n; i++) {
			DisplayObject xc = cc.children.get(i);
			
			if (!xc.isVisible())
				continue;
			
			accumulateBounds(xc, p);
		}
	}
	
	public static void validate(DisplayObject o) {
		if (o instanceof Control)
			((Control)o).validate();
	}

	/**
	 * Uses the same type order as getWidthOf; a type that no branch matches is left unchanged.
	 */
	public static void setWidth(DisplayObject o, float value) {
		if (o instanceof Control) {
			((Control)o).setWidth(value);
			return;
		}
		
		boolean layout = o instanceof LayoutBox;

		if (layout) {
			((LayoutBox)o).setWidth(value);
			return;
		}

		if (o instanceof BitmapText) {
			((BitmapText)o).setWidth(value);
			return;
		}

		if (o instanceof TextField) {
			((TextField)o).setWidth(value);
			return;
		}

		if (o instanceof TexturedQuad) {
			((TexturedQuad)o).setWidth(value);
			return;
		}
		
		if (o instanceof SizeableImage)
			((SizeableImage)o).setWidth(value);				
		if (layout)
			((LayoutBox)o).setWidth(value);							
	}

	/**
	 * Centers a box of at least 30 density-scaled units on the measured size. At density 2, a
	 * measured (10, 40) gives w 60 and h 40, so the rectangle is (-25, 0, 60, 40).
	 */
	public static Rectangle getPaddedBounds(DisplayObject o) {
		Point2 p = new Point2();
		measureBounds(o, p);
		
		float w = Math.max(p.x, 30 * DeviceConfig.density);
		float h = Math.max(p.y, 30 * DeviceConfig.density);
		
		return new Rectangle(p.x / 2 - w / 2, p.y / 2 - h / 2, w, h);
	}

	/**
	 * Walks up the parent links from o; o counts as its own ancestor, and a null ancestor yields
	 * false.
	 */
	public static boolean isAncestor(DisplayObject ancestor, DisplayObject o) {
		DisplayObject p = o;
		while (p != null) {
			if (p == ancestor)
				return true;
			p = p.parent;
		}
		return false;
	}

	public static void measureBounds(DisplayObject o, Point2 p) {
		p.x = 0;
		p.y = 0;

		accumulateBounds(o, p);
	}
	
	/**
	 * Applies x' = m0*x + m1*y + m2 and y' = m3*x + m4*y + m5; for example, m = [2,0,10,0,2,5]
	 * maps (3,4) to (16,13). point and out may be the same object, because x and y are read before
	 * out is written.
	 */
	public static Point2 localToGlobal(DisplayObject o, Point2 point, Point2 out) {
        if (out == null)
            out = new Point2(0, 0);

        float[] m = o.getWorldTransform();
        float m0 = m[0], m1 = m[1], m2 = m[2], m3 = m[3], m4= m[4], m5 = m[5];
        float x = point.x;
        float y = point.y;
        
        // 3 x 3 matrix
        float l = m0 * x;
        out.x =  l + m1 * y + m2;
        out.y = m4 * y + m3 * x + m5;

        return out;
    }
	
	/**
	 * Control wins over the other types; any type not listed here measures 0.
	 */
	public static float getWidthOf(DisplayObject o) {
		if (o instanceof Control)
			return ((Control)o).getWidth();

		if (o instanceof LayoutBox)
			return ((LayoutBox)o).getWidth();

		if (o instanceof BitmapText)
			return ((BitmapText)o).getWidth();
		
		if (o instanceof TextField)
			return ((TextField)o).getWidth();
		
		if (o instanceof TexturedQuad)
			return ((TexturedQuad)o).getWidth();
		
		if (o instanceof SizeableImage)
			return ((SizeableImage)o).getWidth();
		
		return 0;
	}

	public static void nest(DisplayContainer parent, DisplayObject child, boolean isAdd) {
		nest(parent, child, isAdd, -1);
	}
	
	public static void nest(DisplayContainer parent, DisplayObject child, boolean isAdd, int index) {
		if (child == null)
			return;
		
		if (parent == null) {
			AppLog.error("UiUtil.nest(), parent instanceof null");
			return;			
		}
		
		// Acts only when it changes whether child has a parent. Adding a child that already has
		// any parent does nothing, and so does removing one with no parent. An index of -1
		// appends.
		if (isAdd == (child.parent != null))
			return;
		
		if (isAdd) {
			if (index == -1)
				parent.addChild(child);
			else
				parent.addChildAt(child, index);
		} else
			parent.removeChild(child);
	}

	/**
	 * Inverts localToGlobal by elimination: it solves for y after cancelling x with the ratio
	 * m3/m0, then substitutes back for x. m0 and d must be nonzero; with m = [2,0,10,0,2,5],
	 * (16,13) maps back to (3,4).
	 */
	public static Point2 globalToLocal(DisplayObject o, Point2 point, Point2 out) {
        if (out == null)
            out = new Point2(0, 0);

        float[] m = o.getWorldTransform();
        float m0 = m[0], m1 = m[1], m2 = m[2], m3 = m[3], m4= m[4], m5 = m[5];
       		
        float x = point.x;
        float y = point.y;
        
		float m3dm0 = m3 / m0;
		// 3 x 3 matrix
		{
			float d = m4 - m3 * m1 / m0;
			out.y = (y - m3dm0 * x + m3dm0 * m2 - m5) / d;
		}

		{
			float d = (x - m1 * out.y - m2) / m0;
			out.x = d;
		}

        return out;
    }


	public static float getHeightOf(DisplayObject o) {
		if (o instanceof Control)
			return ((Control)o).getHeight();
		
		if (o instanceof LayoutBox)
			return ((LayoutBox)o).getHeight();

		if (o instanceof BitmapText)
			return ((BitmapText)o).getHeight();
		
		if (o instanceof TextField)
			return ((TextField)o).getHeight();
		
		if (o instanceof TexturedQuad)
			return ((TexturedQuad)o).getHeight();
		
		if (o instanceof SizeableImage)
			return ((SizeableImage)o).getHeight();
		
		return 0;
	}

	public static Point2 globalToLocal(DisplayObject o, Point2 point) {
		return globalToLocal(o, point, null);
	}
	
	//--------------------------------------------------
	
	public static Rectangle localToGlobalRect(DisplayObject o, Rectangle r, Rectangle out) {
		// Maps only the top-left and bottom-right corners and takes their difference. A flipping
		// scale therefore gives a negative width or height, and under rotation the result is not
		// the enclosing box.
		Point2 p = tempPoint1;
		p.x = r.x;
		p.y = r.y;
		
		Point2 pp = tempPoint2;
		pp.x = p.x + r.width;
		pp.y = p.y + r.height;
		
		Point2 lp = localToGlobal(o, p, p);
		Point2 pl = localToGlobal(o, pp, pp);
		
		if (out == null) { 
			out = new Rectangle(lp.x, lp.y, pl.x - lp.x, pl.y - lp.y);
		} else {
			out.x = lp.x;
			out.y = lp.y;
			out.width = pl.x - lp.x;
			out.height = pl.y - lp.y;
		}
		
		return out;
	}
	
	/**
	 * Uses fresh points, so the shared scratch points are not touched.
	 */
	public static Rectangle globalToLocalRect(DisplayObject o, Rectangle r, Rectangle out) {
		Point2 p = new Point2(r.x, r.y);
		Point2 pp = new Point2(r.x + r.width, r.y + r.height);
		
		Point2 lp = globalToLocal(o, p, p);
		Point2 pl = globalToLocal(o, pp, pp);
	
		if (out == null) { 
			out = new Rectangle(lp.x, lp.y, pl.x - lp.x, pl.y - lp.y);
		} else {			
			out.x = lp.x;
			out.y = lp.y;
			out.width = pl.x - lp.x;
			out.height = pl.y - lp.y;
		}		
		return out;
	}


	
	public static void setHeight(DisplayObject o, float value) {
		if (o instanceof Control) {
			((Control)o).setHeight(value);
			return;
		}
		
		boolean layout = o instanceof LayoutBox;

		if (layout) {
			((LayoutBox)o).setHeight(value);
			return;
		}
		
		if (o instanceof BitmapText) {
			((BitmapText)o).setHeight(value);
			return;
		}

		if (o instanceof TextField) {
			((TextField)o).setHeight(value);
			return;
		}
		
		if (o instanceof TexturedQuad) {
			((TexturedQuad)o).setHeight(value);
			return;
		}
		
		if (o instanceof SizeableImage)
			((SizeableImage)o).setHeight(value);
			
		if (layout)
			((LayoutBox)o).setHeight(value);
	}

	/**
	 * Maps the local segment from (0,0) to (w,0); the result equals m0 * w, so it is 2w under
	 * scale 2 with no rotation.
	 */
	public static float measureWidth(DisplayObject o, float w) {
		Point2 p = tempPoint1;
		p.x = 0;
		p.y = 0;
		Point2 pp = tempPoint2;
		pp.x = w;
		pp.y = 0;
		Point2 lp = localToGlobal(o, p);
		Point2 pl = localToGlobal(o, pp);
		return pl.x - lp.x;
	}

	/**
	 * Copies only the name, position and pivot, plus size for textured quads; scale, rotation,
	 * alpha and visibility are not carried over. Containers are cloned with each child
	 * recursively. Any other type logs an error and yields null.
	 */
	public static DisplayObject cloneDisplay(DisplayObject o) {
		if (o instanceof AnimatedSprite) {
			AnimatedSprite xo = (AnimatedSprite)o;
			DisplayObject r = new AnimatedSprite(xo.getTextures());
			r.name = o.name;
			r.setX(o.getX());
			r.setY(o.getY());
			r.setPivotX(o.getPivotX());
			r.setPivotY(o.getPivotY());
			return r;
		} else if (o instanceof TexturedQuad){
			TexturedQuad xo = (TexturedQuad)o;
			TexturedQuad r = new TexturedQuad(xo.getTexture());
			r.name = o.name;
			r.setX(o.getX());
			r.setY(o.getY());
			r.setSize(xo.getWidth(), xo.getHeight());
			r.setPivotX(o.getPivotX());
			r.setPivotY(o.getPivotY());
			return r;
		} else if(o instanceof DisplayContainer){
			DisplayContainer xo = (DisplayContainer)o;
			DisplayContainer r = new DisplayContainer();
			r.name = o.name;
			r.setX(o.getX());
			r.setY(o.getY());
			r.setPivotX(o.getPivotX());
			r.setPivotY(o.getPivotY());
			for (DisplayObject child : xo.children) {
				r.addChild(cloneDisplay(child));
			}
			return r;
		} else {
			AppLog.error("DisplayUtil.clone() unexpected dob type");
		}
		
		return null;
	}

	/**
	 * The int arguments are widened to float, and sizing follows setSize's type rules.
	 */
	public static void setBounds(DisplayObject o, int x, int y, int w, int h) {
		o.setX(x);
		o.setY(y);
		setSize(o, w, h);
	}

	/**
	 * Unlike setWidth, text types are not sized here.
	 */
	public static void setSize(DisplayObject o, float w, float h) {
		// An object that is both a SizeableImage and a LayoutBox receives both calls, because
		// neither of those two branches returns.
		if (o instanceof Control) {
			((Control)o).setSize(w, h);
			return;
		}
		
		if (o instanceof TexturedQuad) {
			((TexturedQuad)o).setSize(w, h);
			return;
		}
		
		if (o instanceof SizeableImage)
			((SizeableImage)o).setSize(w, h);
		
		if (o instanceof LayoutBox)
			((LayoutBox)o).setSize(w, h);
	}
}
