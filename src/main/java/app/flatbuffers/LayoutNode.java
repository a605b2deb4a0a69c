/*
 * Reads a FlatBuffers layout tree. Each node has string fields at vtable slots 4 to 18, a vector
 * of child nodes at 20, one Frame at 22 and a vector of Frame entries at 24. Readers are placed by
 * offset: getRoot starts from the buffer, and getChild or getStyle place new or supplied readers
 * on nested tables. Absent fields give null, or a count of zero.
 */
package app.flatbuffers;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class LayoutNode extends Table {

    public static LayoutNode getRoot(ByteBuffer bb) {
        LayoutNode obj = new LayoutNode();
        LayoutNode.assignRoot(bb, obj);
        return obj;
    }

    public LayoutNode __assign(int _i, ByteBuffer _bb) {
        __init(_i, _bb);
        return this;
    }

    public void __init(int _i, ByteBuffer _bb) {
        bb_pos = _i;
        bb = _bb;
    }

    /**
     * Allocates a new reader on each call; pass an existing reader to the two-argument form to
     * reuse it.
     */
    public LayoutNode getChild(int j) {
        return getChild(new LayoutNode(), j);
    }

    public String getLabel() {
        int o = __offset(12);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public String getHint() {
        int o = __offset(14);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public Frame getStyle() {
        return getStyle(new Frame());
    }

    public String getTarget() {
        int o = __offset(18);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public String getAnchor() {
        int o = __offset(16);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public String name() {
        int o = __offset(8);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public String type() {
        int o = __offset(10);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public String x() {
        int o = __offset(6);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public String y() {
        int o = __offset(4);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    /**
     * Switches the buffer to little-endian, then reads the root offset at the current position;
     * position 0 holding 24 puts the root table at 24.
     */
    public static LayoutNode assignRoot(ByteBuffer _bb, LayoutNode obj) {
        _bb.order(ByteOrder.LITTLE_ENDIAN);
        return obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb);
    }

    public int getChildCount() {
        int o = __offset(20);
        return o != 0 ? __vector_len(o) : 0;
    }

    /**
     * Each child is a 4-byte offset in the vector, resolved through __indirect. j is expected in
     * 0..getChildCount()-1, since no bound is checked here.
     */
    public LayoutNode getChild(LayoutNode obj, int j) {
        int o = __offset(20);
        if (o != 0) {
            obj.__assign(__indirect(__vector(o) + j * 4), bb);
            return obj;
        } else {
            return null;
        }
    }

    /**
     * Unlike the children, the style is a single nested table, so its slot offset is followed
     * directly rather than through a vector.
     */
    public Frame getStyle(Frame obj) {
        int o = __offset(22);
        if (o != 0) {
            obj.__assign(__indirect(o + bb_pos), bb);
            return obj;
        } else {
            return null;
        }
    }

    public Frame getStyleEntry(int j) {
        return getStyleEntry(new Frame(), j);
    }

    public Frame getStyleEntry(Frame obj, int j) {
        int o = __offset(24);
        if (o != 0) {
            obj.__assign(__indirect(__vector(o) + j * 4), bb);
            return obj;
        } else {
            return null;
        }
    }

    public int getStyleEntryCount() {
        int o = __offset(24);
        return o != 0 ? __vector_len(o) : 0;
    }
}
