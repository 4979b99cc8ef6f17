package flatbuffer;

import androidx.emoji2.text.flatbuffer.Table;

import java.nio.ByteBuffer;

/**
 * A flatbuffer table read through emoji2's Table; position and buffer are its bb_pos and bb.
 */
public class FlatTable extends Table {
    public final int position;
    public final ByteBuffer buffer;

    public FlatTable(int position, ByteBuffer buffer) {
        // __reset fills bb_pos and bb first, so the final fields copy exactly what Table reads
        // from.
        __reset(position, buffer);
        this.position = bb_pos;
        this.buffer = bb;
    }

    // Offset of a field from the table start, 0 when the field is absent.
    public final int fieldOffset(int field) {
        return __offset(field);
    }
}
