/*
 * Lays out a string as one textured quad per glyph, using the FrameData found under style.label.
 * update splits the text with findLine, places and scales the quads, and reuses them across calls,
 * hiding any left over. It records the measured size and then shifts each line for alignment.
 * applyLayout copies the visible quads into a second pool under lineContainer, offset and tinted
 * by transform. doUpdateTransform runs both passes when their dirty flags are set, and getWidth
 * and getHeight force the layout pass.
 */
package app.display;

import java.util.Vector;

import app.display.font.Glyph;
import app.ui.box.ScaleInfo;

public class BitmapText extends DisplayContainer
{
    /**
     * label selects the FrameData. startFrame divided by the data's frameIndex gives the glyph
     * scale, with -1 meaning 1, and endFrame is the alignment used when align is -1.
     */
    public NameInfo style;
    /**
     * 0 keeps each line starting at x 0, 2 makes each line end at x 0, and any other nonzero value
     * centres each line on x 0.
     */
    public int align;

    private String text;
    private DisplayContainer lineContainer;
    private DisplayContainer glyphContainer;
    /**
     * Unscaled width of each line, written by update.
     */
    private Vector<Float> lineWidths;
    /**
     * Index into glyphs of each line's first quad; update appends one more entry so the last line
     * has an end.
     */
    private Vector<Integer> lineStarts;
    private Vector<TexturedQuad> glyphs;
    private int filtering;
    /**
     * applyLayout uses scaleX and scaleY as x and y offsets, index as colour and factor as alpha;
     * null hides the whole copy pool.
     */
    private ScaleInfo transform;
    private Vector<TexturedQuad> glyphPool;
    private boolean layoutDirty;
    private boolean alignDirty;
    private float textWidth;
    private float textHeight;
    /**
     * NaN turns wrapping off; it is compared with unscaled line widths.
     */
    private float maxLineWidth;
    private LineRange range;
    /**
     * Slots 4 to 6 hold the red, green and blue offsets in the range 0 to 1; the array is created
     * by setColor.
     */
    private float[] myColorTransform;

    private static class LineRange
    {
        public int start;
        public int end;
    }

    /**
     * Pool quads that are not needed are hidden, never removed, so later layouts can reuse them.
     */
    private void applyLayout()
    {
        if (transform == null)
        {
            for (int i = 0; i < glyphPool.size(); i++)
            {
                glyphPool.get(i).setVisible(false);
            }
        }
        else
        {
            int glyphCount = glyphs.size();
            int activeCount = 0;

            // update makes every placed quad visible and hides the rest, so the leading run of
            // visible quads is exactly the glyphs laid out.
            for (int i = 0; i < glyphCount && glyphs.get(i).isVisible(); i++, activeCount++)
            {
            }

            int pC = glyphPool.size();

            for (int i = 0; i < activeCount; i++)
            {
                TexturedQuad src = glyphs.get(i);
                TextureRegion region = src.getTexture();
                boolean recreateGlyph = i >= pC;

                if (recreateGlyph)
                {
                    TexturedQuad newGlyph = new TexturedQuad(region);
                    glyphPool.add(newGlyph);

                    // The container is created on first need and inserted at child index 0, ahead
                    // of the other children.
                    if (lineContainer == null)
                    {
                        lineContainer = new DisplayContainer();
                        addChildAt(lineContainer, 0);
                    }

                    lineContainer.addChild(newGlyph);
                }

                TexturedQuad g = glyphPool.get(i);

                if (!recreateGlyph)
                {
                    g.setTexture(region);
                }

                g.setX(src.getX() + transform.scaleX);
                g.setY(src.getY() + transform.scaleY);

                g.setScaleX(src.getScaleX());
                g.setScaleY(src.getScaleY());

                g.setColor(transform.index);
                g.setAlpha(transform.factor);
                g.setVisible(true);
            }

            if (pC > activeCount)
            {
                for (int i = activeCount; i < pC; i++)
                {
                    glyphPool.get(i).setVisible(false);
                }
            }
        }
    }

    private void update()
    {
        // Without frame data the quads and the stored size keep their previous values.
        FrameData frameData = Stage.current().getAnimations().getFrameData(style.label);

        if (frameData == null)
        {
            return;
        }

        int processed = 0;
        int textLength = text.length();
        lineStarts.clear();
        lineWidths.clear();

        float glyphScale = 1;
        int existingGlyphCount = glyphs.size();
        int seq = 0;

        // For example, startFrame 24 with frameIndex 32 gives a scale of 0.75.
        glyphScale = style.startFrame == -1 ? 1 : (float) style.startFrame / frameData.frameIndex;
        float lineTop = 0;
        float contentWidth = 0;

        // The text is laid out in at most 100 lines.
        for (int l = 0; l < 100; l++)
        {
            if (!findLine(processed, textLength, frameData, range))
            {
                break;
            }

            lineStarts.add(seq);

            float lineWidth = 0f;
            int prevId = -1;

            for (int i = range.start; i < range.end; i++)
            {
                char c = text.charAt(i);
                // Characters with no glyph add no quad and no width, and they leave prevId
                // unchanged, so kerning pairs the glyphs on either side.
                Glyph fInfo = frameData.frames.get(c, null);

                if (fInfo == null)
                {
                    continue;
                }

                if (prevId != -1)
                {
                    // Kerning is keyed by the previous character's code and is in unscaled units.
                    int kerning = fInfo.kerning.get(prevId, 0); // may be not found

                    if (kerning != 0)
                    {
                        lineWidth += kerning;
                    }
                }

                TexturedQuad g;
                // Quads beyond the existing count are created and added to glyphContainer; earlier
                // ones only get the new texture.
                boolean topUp = seq >= existingGlyphCount;

                if (topUp)
                {
                    g = new TexturedQuad(fInfo.texture);
                    g.filtering = filtering;
                    glyphs.add(g);
                    glyphContainer.addChild(g);
                }

                g = glyphs.get(seq);

                if (!topUp)
                {
                    g.setTexture(fInfo.texture);
                }

                // Positions are summed in unscaled units and then scaled: lineWidth 10, offsetX 2
                // and scale 0.75 give x 9.
                g.setX((lineWidth + fInfo.offsetX) * glyphScale);
                g.setY((lineTop + fInfo.offsetY) * glyphScale);

                g.setScaleX(glyphScale);
                g.setScaleY(glyphScale);

                g.setColorTransform(myColorTransform);
                g.setVisible(true);

                lineWidth += fInfo.advance;
                seq++;
                prevId = c;
            }

            lineWidths.add(lineWidth);
            contentWidth = Math.max(lineWidth, contentWidth);
            // Skipping one character passes the break character; findLine then skips any further
            // leading spaces and newlines.
            processed = range.end + 1;
            // Each line moves down by frameCount, in unscaled units.
            lineTop += frameData.frameCount;
        }

        if (existingGlyphCount > seq)
        {
            for (int i = seq; i < existingGlyphCount; i++)
            {
                TexturedQuad qq = glyphs.get(i);
                qq.setVisible(false);
            }
        }

        // The reported size is the widest line and the total line height, both multiplied by the
        // glyph scale.
        textWidth = contentWidth * glyphScale;
        textHeight = lineTop * glyphScale;

        alignDirty = true;

        // calculate position
        int style = align == -1 ? this.style.endFrame : align;

        if (style == 0)
        {
            return;
        }

        lineStarts.add(seq);
        int startLineIndex = 0;
        int lineCount = lineStarts.size() - 1;

        // shift each line for the alignment
        for (int i = startLineIndex; i < lineCount; i++)
        {
            int gStartIndex = lineStarts.get(i);
            int gEndIndex = lineStarts.get(i + 1);
            float lineDelta = 0f;
            float v = lineWidths.get(i);

            lineDelta = (style == 2 ? -v : (-v / 2f)) * glyphScale;

            for (int j = gStartIndex; j < gEndIndex; j++)
            {
                TexturedQuad glyph = glyphs.get(j);
                glyph.setX(glyph.getX() + lineDelta);
            }
        }
    }

    public String getText()
    {
        return text;
    }

    /**
     * update sets alignDirty and writes the positions that applyLayout copies, so it must run
     * first.
     */
    @Override
    protected void doUpdateTransform()
    {
        if (layoutDirty)
        {
            update();
            layoutDirty = false;
        }

        if (alignDirty)
        {
            applyLayout();
            alignDirty = false;
        }
    }

    @Override
    public int getColor()
    {
        // White is reported until setColor has been called.
        if (myColorTransform == null)
        {
            return 0xffffff;
        }

        float colorR = myColorTransform[4];
        float colorG = myColorTransform[5];
        float colorB = myColorTransform[6];

        // Each channel is scaled back to 0 to 255; for example, 0.5 becomes 127, giving 0x7f.
        int r = (int) (colorR * 255) & 0xff;
        int g = (int) (colorG * 255) & 0xff;
        int b = (int) (colorB * 255) & 0xff;

        return (r << 16) | (g << 8) | b;
    }

    public float getHeight()
    {
        if (layoutDirty)
        {
            update();
            layoutDirty = false;
        }

        return textHeight;
    }

    public float getWidth()
    {
        if (layoutDirty)
        {
            update();
            layoutDirty = false;
        }

        return textWidth;
    }

    @Override
    public void setColor(int value)
    {
        // The first call creates the transform with zero multipliers, so the colour offsets give
        // the glyphs a flat colour.
        if (myColorTransform == null)
        {
            myColorTransform = new float[] {0, 0, 0, 1, 0, 0, 0, 0};
        }

        // For example, 0xff8000 gives red 1.0, green about 0.502 and blue 0.
        float r = ((value >>> 16) & 0xff) / 255f;
        float g = ((value >> 8) & 0xff) / 255f;
        float b = ((value) & 0xff) / 255f;
        myColorTransform[4] = r;
        myColorTransform[5] = g;
        myColorTransform[6] = b;

        setColorTransform(myColorTransform);
    }

    /**
     * This overrides the measured height until the next layout pass recomputes it; setWidth below
     * behaves the same way.
     */
    public void setHeight(float height)
    {
        if (textHeight == height)
        {
            return;
        }

        textHeight = height;
    }

    public void setWidth(float value)
    {
        if (textWidth == value)
        {
            return;
        }

        textWidth = value;
    }

    /**
     * Returns false when no characters remain at startIndex. Otherwise it fills range with the
     * next line as a half-open index span, ending before trailing whitespace ahead of a newline,
     * at a space before the glyph that exceeds maxLineWidth, or at endIndex.
     */
    private boolean findLine(int startIndex, int endIndex, FrameData info, LineRange range)
    {
        LineRange tmp = range;
        int i = startIndex;

        for (; i < endIndex; i++)
        {
            char c = text.charAt(i);

            if (c == ' ' || c == '\n')
            {
                continue;
            }

            break;
        }

        if (i >= endIndex)
        {
            // only whitespace left, measure from the start index
            i = startIndex;
        }

        if (i >= endIndex)
        {
            return false;
        }

        float maxWidth = this.maxLineWidth;
        float lineWidth = 0f;
        int prevId = -1;

        for (int h = i; h < endIndex; h++)
        {
            char c = text.charAt(h);

            // try find new line
            if ('\n' == c)
            {
                // Walks back from the newline past carriage returns, spaces and newlines, so the
                // line ends on its last visible character.
                for (int v = h; v >= i; v--)
                {
                    if ('\r' == text.charAt(v) || ' ' == text.charAt(v) || '\n' == text.charAt(v))
                    {
                        continue;
                    }

                    tmp.start = i;
                    tmp.end = v + 1;

                    return true;
                }
            }

            Glyph fInfo = info.frames.get(c, null);

            if (null == fInfo)
            {
                continue;
            }

            if (prevId != -1)
            {
                int diff = fInfo.kerning.get(prevId, 0);

                if (diff != 0)
                {
                    lineWidth += diff;
                }
            }

            lineWidth += fInfo.advance;

            // The break point is the last space after the line start and before the overflowing
            // glyph. With no such space the scan continues, so a single long word stays on one
            // line.
            if (!Float.isNaN(maxWidth) && lineWidth > maxWidth)
            {
                for (int v = h - 1; v > i; v--)
                {
                    if (' ' == text.charAt(v))
                    {
                        range.start = i;
                        range.end = v;

                        return true;
                    }
                }
            }

            prevId = c;
        }

        // No newline or wrap point was found, so the line runs to the end of the text.
        range.start = i;
        range.end = endIndex;

        return true;
    }
}
