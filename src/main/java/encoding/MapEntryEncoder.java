package encoding;

import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

import java.io.IOException;
import java.util.Map;

/**
 * Encodes a {@link java.util.Map.Entry} as a key field and a value field.
 */
public final class MapEntryEncoder implements ObjectEncoder {

    /**
     * Writes the key under tag 1 and the value under tag 2. The writer wraps each entry as its own
     * length-delimited message.
     */
    @Override
    public void encode(Object obj, Object ctx) throws IOException {
        Map.Entry entry = (Map.Entry) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) ctx;
        objectEncoderContext.add(ProtobufWriter.KEY_DESCRIPTOR, entry.getKey());
        objectEncoderContext.add(ProtobufWriter.VALUE_DESCRIPTOR, entry.getValue());
    }

}
