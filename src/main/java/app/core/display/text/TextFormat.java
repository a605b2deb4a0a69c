/*
 * Lazily builds one anti-aliased Paint from the family name and size; once it is built, later
 * changes to fontName or size do not reach it.
 */
package app.core.display.text;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Font of a text: family name, size in pixels and colour. Text measuring goes through the paint
 * it builds once.
 */
public class TextFormat {

	public String fontName;
	public float size;
	public int color = 0xffffff;

	private Paint myPaint;

	public TextFormat(String fontName, float size) {
		this.fontName = fontName;
		this.size = size;
	}

	public Paint getPaint() {
		if (myPaint == null) {
			myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			myPaint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
			myPaint.setTextSize(size);
		}
		return myPaint;
	}

	/**
	 * Distance from one baseline to the next.
	 */
	public int getLineHeight() {
		// Font spacing is rounded up to whole pixels, so 18.2 gives 19.
		return (int) Math.ceil(getPaint().getFontSpacing());
	}

}
