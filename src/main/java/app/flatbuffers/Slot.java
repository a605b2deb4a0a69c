/*
 * Reads one slot entry of a FlatBuffers buffer: seven string fields at vtable slots 4 through 16,
 * each returning null when the field is absent. SlotTable.getSlot positions instances through
 * __assign, which sets the table position and buffer and returns the same object, so one reader
 * can be reused across entries.
 */
package app.flatbuffers;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

public final class Slot extends Table {

    public Slot __assign(int _i, ByteBuffer _bb) {
        __init(_i, _bb);
        return this;
    }

    public void __init(int _i, ByteBuffer _bb) {
        bb_pos = _i;
        bb = _bb;
    }

    public String getKind() {
        int o = __offset(14);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public String getSubtitle() {
        int o = __offset(16);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public String getIcon() {
        int o = __offset(12);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public String name() {
        int o = __offset(8);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public String width() {
        int o = __offset(10);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public String x() {
        int o = __offset(4);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public String y() {
        int o = __offset(6);
        return o != 0 ? __string(o + bb_pos) : null;
    }
}
