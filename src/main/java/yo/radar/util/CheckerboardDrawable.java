/*
 * Draws a checkerboard by filling the whole canvas with a translucent background, then overlaying
 * square cells of cellSize. Columns step across the bounds one cell at a time, and every other
 * column starts one cell lower. Squares in a column are two cells apart, so each column is offset
 * from its neighbours.
 */
package yo.radar.util;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class CheckerboardDrawable extends Drawable
{
	private int backgroundColor = 0x70000000;
	private int squareColor = 0x30000000;
	
	private Paint backgroundPaint;
	private Paint squarePaint;
	
	private int cellSize;
	
	public CheckerboardDrawable(int cellSize)
	{
		backgroundPaint = new Paint();
		squarePaint = new Paint();
		
		this.cellSize = cellSize;
		
		backgroundPaint.setColor(backgroundColor);
		squarePaint.setColor(squareColor);
	}

	@Override
	public void draw(Canvas canvas)
	{
		// drawPaint covers the whole clip area, not only the bounds.
		canvas.drawPaint(backgroundPaint);
		
		Rect bounds = getBounds();
		
		boolean x = true;
		// Vertical step between squares in one column; with cellSize 8, column 0 gets squares at
		// rows 0, 16 and 32 and the next column at 8, 24 and 40.
		int cellDistance2 = cellSize << 1;
		for (int c = bounds.left; c < bounds.right; c += cellSize)
		{
			int y = 0;
			if (!x) y = cellSize;
			
			for (int r = bounds.top; r < bounds.bottom; r += cellDistance2)
			{
				// The last square in a row or column may extend past the bounds edge.
				canvas.drawRect(c, r + y, c + cellSize, r + y + cellSize, squarePaint);
			}
			
			x = !x;
		}
	}

	@Override
	public void setAlpha(int alpha)
	{

	}

	@Override
	public void setColorFilter(ColorFilter cf)
	{

	}

	@Override
	public int getOpacity()
	{
		return PixelFormat.OPAQUE;
	}

}
