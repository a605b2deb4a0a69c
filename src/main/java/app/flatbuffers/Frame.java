/*
 * Reads a FlatBuffers table holding four string fields at vtable slots 4, 6, 8 and 10. Each getter
 * asks __offset for its slot and returns null when the field is absent; otherwise it reads the
 * string relative to bb_pos.
 */
package app.flatbuffers;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

public final class Frame extends Table {

    public Frame __assign(int _i, ByteBuffer _bb) {
        __init(_i, _bb);
        return this;
    }

    public void __init(int _i, ByteBuffer _bb) {
        bb_pos = _i;
        bb = _bb;
    }

    public String getColor() {
        int o = __offset(10);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public String width() {
        int o = __offset(8);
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
