/*
 * Stacks display objects along y in increasing order, each after the previous with a fixed
 * spacing. It then places them along x by an alignment code and, when the stack is shorter than
 * the fitted height, shifts the whole stack by a justify code. When fillNulls is set, null entries
 * act as gaps, and the non-null items are gathered in a reused list for the second pass and
 * cleared before returning. Each setter dispatches changed only when the value differs, and
 * arrange writes the measured sizes into a LayoutResult.
 */
package app.ui.slider.layout;

import android.util.SparseArray;

import app.display.DisplayObject;
import app.runtime.event.Signal;
import app.ui.box.DisplayUtil;

import java.util.ArrayList;

public class HorizontalLayout implements Layout {
    /**
     * Per-index heights stored when cached is set. A null entry at the same index uses this height
     * as its gap.
     */
    SparseArray<Float> measured = new SparseArray<>();
    float itemSpacing = 0;
    float startOffset = 0;

    float paddingEnd = 0;
    float trailingInset = 0;
    float paddingStart = 0;
    // 2: centre, 3: end, otherwise start
    int justify = 1;
    // 5: centre, 6: end, 7: stretch, otherwise start
    int alignment = 4;

    boolean fillNulls = true;
    boolean cached = false;

    float nullSize = -1;
    float nullGap = -1;

    int reserved = 2;
    private ArrayList<DisplayObject> items = new ArrayList<>();

    public Signal changed = new Signal();

    public void setItemSpacing (float value) {
        if (itemSpacing == value) return;
        itemSpacing = value;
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

    public void setStartOffset (float value) {
        if (startOffset == value) return;
        startOffset = value;
        changed.dispatch(null);
    }

    public void setAlignment (int value) {
        if (alignment == value) return;
        alignment = value;
        changed.dispatch(null);
    }

    public void setJustify (int value) {
        if (justify == value) return;
        justify = value;
        changed.dispatch(null);
    }

    @Override
    public LayoutResult arrange(ArrayList<DisplayObject> items, LayoutParams params, LayoutResult result) {

        // A null params behaves like the LayoutParams defaults: origin 0, no minimum, no maximum
        // and no preferred size.
        float originX = params == null? 0 : params.originX;
        float originY = params == null? 0 : params.originY;

        float minWidth  = params == null? 0 : params.minWidth;
        float minHeight = params == null? 0 : params.minHeight;

        float maxWidth  = params == null? Float.POSITIVE_INFINITY : params.maxWidth;
        float maxHeight = params == null? Float.POSITIVE_INFINITY : params.maxHeight;

        float prefWidth  = params == null? Float.NaN : params.prefWidth;
        float prefHeight = params == null? Float.NaN : params.prefHeight;


        float height = 0;
        // Width tracks the widest item, starting from nullSize when fillNulls is set; padding is
        // added after the loop.
        float width = fillNulls? nullSize : 0;
        float position = startOffset + originY;
        int itemCount = items.size();

        this.items.clear();


        /** PASS 1 **/

        for (int i = 0; i < itemCount; i++) {
            DisplayObject item = items.get(i);

            if (fillNulls && item == null) {
                // A null slot places nothing and advances the cursor by its cached height or by
                // nullGap, plus spacing.
                position += (cached && !Float.isNaN(measured.get(i))? measured.get(i) : nullGap) + itemSpacing;

            } else {
                item.setY((float) Math.floor(position));

                if (fillNulls) {
                    if (cached) {
                        if (Float.isNaN(measured.get(i))) {
                            measured.put(i, DisplayUtil.getHeightOf(item));
                            changed.dispatch(null);
                        }

                    } else if (nullGap >= 0) {
                        // With caching off, a non-negative nullGap forces every item to that
                        // height before the cursor moves.
                        DisplayUtil.setHeight(item, nullGap);
                    }

                }

                // Example: heights 10, 20 and 30 with spacing 5 from origin 0 put items at y 0, 15
                // and 40, leaving the cursor at 75.
                position += DisplayUtil.getHeightOf(item) + itemSpacing;
                width = Math.max(width, DisplayUtil.getWidthOf(item));

                if (fillNulls) this.items.add(item);
            }
        }

        items = fillNulls? this.items : items;
        itemCount = items.size();
        width += paddingStart + paddingEnd;
        // Without a preferred width, the width is clamped to min and max, and max wins if the two
        // conflict. Pass 2 aligns the items inside this length.
        float preferredLength = Float.isNaN(prefWidth)? Math.min(maxWidth, Math.max(minWidth, width)) : prefWidth;


        /** PASS 2 **/

        for (int i = 0; i < itemCount; i++) {
            DisplayObject item = items.get(i);

            switch (alignment) {
                case 5:
                    // Example: preferred width 100, padding 10 on each side and item width 30 give
                    // x = 10 + (100 - 20 - 30) / 2 = 35.
                    item.setX((float) Math.floor(
                        originX +
                                paddingStart +
                                (preferredLength - paddingStart - paddingEnd - DisplayUtil.getWidthOf(item)) / 2
                    ));
                    break;
                case 6:
                    item.setX((float) Math.floor(
                        originX +
                                preferredLength -
                                paddingEnd -
                                DisplayUtil.getWidthOf(item)
                    ));
                    break;
                case 7:
                    item.setX((float) Math.floor(paddingStart + originX));
                    DisplayUtil.setWidth(item, preferredLength - paddingStart - paddingEnd);
                    break;
                default:
                    item.setX((float) Math.floor(paddingStart + originX));
                    break;
            }
        }

        // Drops the trailing spacing and adds the inset; for the example above the height is 70.
        height = position - itemSpacing + trailingInset - originY;
        float fitLength = Float.isNaN(prefHeight)? Math.min(maxHeight, Math.max(minHeight, height)) : prefHeight;

        // Example: height 70 with minHeight 100 gives fitLength 100. Justify 3 adds 30 to every
        // item's y and justify 2 adds 15. A taller stack is never shifted.
        if (height < fitLength) {
            float offset = 0;

            if (justify == 3) {
                offset = (fitLength - height);

            } else if (justify == 2) {
                offset = (fitLength - height) / 2;
            }

            if (offset != 0) {
                for (int i = 0; i < itemCount; i++) {
                    DisplayObject item = items.get(i);
                    item.setY((float) Math.floor(item.getY() + offset));
                }
            }
        }

        this.items.clear();
        result = result == null? new LayoutResult() : result;
        // With stretch alignment the content width is the preferred width; otherwise it is the
        // measured width including padding.
        result.contentLength   = alignment == 7? preferredLength : width;
        result.totalLength     = height;
        result.preferredLength = preferredLength;
        result.fitLength       = fitLength;

        return result;
    }
}
