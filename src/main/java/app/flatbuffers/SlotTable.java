/*
 * Root reader for a buffer holding a vector of Slot tables at vtable slot 10; it returns a count
 * of zero and null entries when the vector is absent.
 */
package app.flatbuffers;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class SlotTable extends Table {

    public static SlotTable getRoot(ByteBuffer bb) {
        SlotTable obj = new SlotTable();
        SlotTable.assignRoot(bb, obj);
        return obj;
    }

    public SlotTable __assign(int _i, ByteBuffer _bb) {
        __init(_i, _bb);
        return this;
    }

    public void __init(int _i, ByteBuffer _bb) {
        bb_pos = _i;
        bb = _bb;
    }

    /**
     * The first little-endian int at the buffer's position is the offset to the root table, so
     * with position 0 holding 16 the root sits at 16.
     */
    public static SlotTable assignRoot(ByteBuffer _bb, SlotTable obj) {
        _bb.order(ByteOrder.LITTLE_ENDIAN);
        return obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb);
    }

    public Slot getSlot(int j) {
        return getSlot(new Slot(), j);
    }

    /**
     * Each vector element is a 4-byte offset to a Slot, resolved through __indirect; j is expected
     * in 0..getSlotCount()-1, as no bound is checked here.
     */
    public Slot getSlot(Slot obj, int j) {
        int o = __offset(10);
        if (o != 0) {
            obj.__assign(__indirect(__vector(o) + j * 4), bb);
            return obj;
        } else {
            return null;
        }
    }

    public int getSlotCount() {
        int o = __offset(10);
        return o != 0 ? __vector_len(o) : 0;
    }
}
