package encoding;

import encoders.EncodingException;
import encoders.ObjectEncoder;

/**
 * A fallback {@link ObjectEncoder} in the case that no encoder can be found for the input type
 */
public final class UnsupportedTypeEncoder implements ObjectEncoder {

    /**
     * Always throws EncodingException naming the runtime class of the value that had no encoder.
     */
    @Override
    public void encode(Object obj, Object ctx) {
        throw new EncodingException(
            "Couldn't find encoder for type " + obj.getClass().getCanonicalName());
    }

}
