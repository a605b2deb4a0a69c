/*
 * Places display objects in a row along x, each after the previous with a fixed spacing. It then
 * places them along y by an alignment code and, when the row is narrower than the preferred width,
 * shifts the row by a justify code. When reversed is set and the locale reports right-to-left, the
 * cursor runs toward negative x and each item ends at it. When fillNulls is set, null entries act
 * as gaps, and the non-null items go into a reused list for the second pass, cleared before
 * returning. Setters dispatch changed only on an actual change.
 */
package app.ui.slider.layout;

import android.util.SparseArray;

import app.display.DisplayObject;
import app.locale.RsLocale;
import app.runtime.event.Signal;
import app.ui.box.DisplayUtil;

import java.util.ArrayList;

public class VerticalLayout implements Layout {
    /**
     * Per-index widths stored when cached is set. A null entry at that index uses this width as
     * its gap.
     */
    SparseArray<Float> measured = new SparseArray<>();
    float itemSpacing = 0;
    private ArrayList<DisplayObject> items = new ArrayList<>();
    /**
     * Has an effect only together with the locale's right-to-left flag.
     */
    public boolean reversed = false;

    private float paddingStart = 0;
    private float paddingEnd = 0;
    private float scrollOffset = 0;
    private float trailingInset = 0;

    // 2: centre, 3: end, 4: stretch, otherwise start
    private int alignment = 1;
    // 6: centre, 7: end, otherwise start
    private int justify = 5;

    private boolean fillNulls = true;
    private boolean cached = false;

    private float nullGap = -1;
    private float nullSize = -1;
    private int reserved = 6;

    public Signal changed = new Signal();

    public void setItemSpacing (float value) {
        if (itemSpacing == value) return;
        itemSpacing = value;
        changed.dispatch(null);
    }

    /**
     * Sets all four edges, dispatching changed once for each edge whose value differs.
     */
    public void setPadding (float value) {
        setScrollOffset(value);
        setTrailingInset(value);

        setPaddingStart(value);
        setPaddingEnd(value);
    }

    public void setPaddingEnd (float value) {
        if (paddingEnd == value) return;
        paddingEnd = value;
        changed.dispatch(null);
    }

    public void setScrollOffset (float value) {
        if (scrollOffset == value) return;
        scrollOffset = value;
        changed.dispatch(null);
    }
    public void setTrailingInset (float value) {
        if (trailingInset == value) return;
        trailingInset = value;
        changed.dispatch(null);
    }
    public void setPaddingStart (float value) {
        if (paddingStart == value) return;
        paddingStart = value;
        changed.dispatch(null);
    }

    public void setJustify (int value) {
        if (justify == value) return;
        justify = value;
        changed.dispatch(null);
    }

    public void setAlignment (int value) {
        if (alignment == value) return;
        alignment = value;
        changed.dispatch(null);
    }

    @Override
    public LayoutResult arrange(ArrayList<DisplayObject> items, LayoutParams params, LayoutResult result) {
        boolean rtl = reversed && RsLocale.ourRightToLeft;
        // Every cursor step is multiplied by this sign, so in right-to-left mode positions
        // decrease from the origin.
        float factor = rtl? -1 : 1;

        float originX = params == null? 0 : params.originX;
        float originY = params == null? 0 : params.originY;

        float minWidth  = params == null? 0 : params.minWidth;
        float minHeight = params == null? 0 : params.minHeight;

        float maxWidth  = params == null? Float.POSITIVE_INFINITY : params.maxWidth;
        float maxHeight = params == null? Float.POSITIVE_INFINITY : params.maxHeight;

        float prefWidth  = params == null? Float.NaN : params.prefWidth;
        float prefHeight = params == null? Float.NaN : params.prefHeight;


        float width = 0;
        float height = fillNulls? nullSize : 0;
        // The cursor starts at originX plus scrollOffset, with the sign applied to the offset.
        float position = scrollOffset * factor + originX;
        int itemCount = items.size();

        this.items.clear();


        /** PASS 1 **/

        for (int i = 0; i < itemCount; i++) {
            DisplayObject item = items.get(i);
            // Measured before the null check and reused for placement, caching and the cursor
            // step.
            float itemWidth  = DisplayUtil.getWidthOf(item);

            if (fillNulls && item == null) {
                position += ((cached && !Float.isNaN(measured.get(i))? measured.get(i) : nullGap) + itemSpacing) * factor;

            } else {
                // In right-to-left mode, x plus width equals the cursor; otherwise the item starts
                // at the cursor.
                item.setX(rtl? (float) Math.floor(position) - itemWidth : (float) Math.floor(position));

                if (fillNulls) {
                    if (cached) {
                        if (Float.isNaN(measured.get(i))) {
                            measured.put(i, itemWidth);
                            changed.dispatch(null);
                        }

                    } else if (nullGap >= 0) {
                        // With caching off, a non-negative nullGap forces every item to that
                        // width.
                        DisplayUtil.setWidth(item, nullGap);
                    }

                }

                // Example, left to right: widths 40 and 60 with spacing 10 from origin 0 put items
                // at x 0 and 50, leaving the cursor at 120.
                position += (itemWidth + itemSpacing) * factor;
                height = Math.max(height, DisplayUtil.getHeightOf(item));

                if (fillNulls) this.items.add(item);
            }
        }

        items = fillNulls? this.items : items;
        itemCount = items.size();
        // Height is the tallest item plus both paddings. Without a preferred height it is clamped
        // to min and max, and max wins over min.
        height += paddingStart + paddingEnd;
        float fitLength = Float.isNaN(prefHeight)? Math.min(maxHeight, Math.max(minHeight, height)) : prefHeight;


        /** PASS 2 **/

        for (int i = 0; i < itemCount; i++) {
            DisplayObject item = items.get(i);

            switch (alignment) {
                case 2:
                    // Example: fitLength 50, padding 5 on each side and item height 20 give y = 5
                    // + (50 - 10 - 20) / 2 = 15.
                    item.setY((float) Math.floor(
                        originY +
                                paddingStart +
                                (fitLength - paddingStart - paddingEnd - DisplayUtil.getHeightOf(item)) / 2
                    ));
                    break;
                case 3:
                    item.setY((float) Math.floor(
                        originY +
                        fitLength -
                        paddingEnd -
                        DisplayUtil.getHeightOf(item)
                    ));
                    break;
                case 4:
                    item.setY((float) Math.floor(originY + paddingStart));
                    DisplayUtil.setHeight(item, fitLength - paddingStart - paddingEnd);
                    break;
                default:
                    item.setY((float) Math.floor(originY + paddingStart));
                    break;
            }
        }

        // Absolute value so a right-to-left cursor still yields a positive width; for the example
        // above the width is 110.
        width = Math.abs(position - itemSpacing + trailingInset - originX);
        float preferredLength = Float.isNaN(prefWidth)? Math.min(maxWidth, Math.max(minWidth, width)) : prefWidth;

        // Example: width 110 with minWidth 150 gives preferredLength 150. Justify 7 adds 40 to
        // every item's x and justify 6 adds 20. A wider row is never shifted.
        if (width < preferredLength) {
            float offset = 0;

            if (justify == 7) {
                offset = (preferredLength - width);

            } else if (justify == 6) {
                offset = (preferredLength - width) / 2;
            }

            if (offset != 0) {
                for (int i = 0; i < itemCount; i++) {
                    DisplayObject item = items.get(i);
                    item.setX((float) Math.floor(item.getX() + offset));
                }
            }
        }

        this.items.clear();
        result = result == null? new LayoutResult() : result;
        result.contentLength   = width;
        // With stretch alignment the reported height is the fitted height; otherwise it is the
        // measured height including padding.
        result.totalLength     = alignment == 4? fitLength : height;
        result.preferredLength = preferredLength;
        result.fitLength       = fitLength;

        return result;
    }

}
