package flatbuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Root table of an emoji metadata buffer, found as emoji2's MetadataList.getRootAsMetadataList
 * finds it: a little-endian offset at the buffer's position.
 */
public final class MetadataList extends FlatTable {
    public MetadataList(ByteBuffer buffer) {
        // order() also switches the caller's buffer to little-endian. The root offset is relative
        // to position: position 0 holding 12 puts the table at 12.
        super(buffer.order(ByteOrder.LITTLE_ENDIAN).getInt(buffer.position()) + buffer.position(), buffer);
    }
}
