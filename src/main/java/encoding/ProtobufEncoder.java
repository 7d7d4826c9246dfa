package encoding;

import config.Configurator;
import encoders.EncodingException;
import encoders.ObjectEncoder;
import encoders.ValueEncoder;
import messages.ProtoMessage;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Converts a {@link ProtoMessage} into protobuf-encoded bytes using the registered
 * {@link ObjectEncoder ObjectEncoders} and {@link ValueEncoder ValueEncoders}.
 *
 * <p>Note: Enums are supported out of the box for enums that implement {@link NumberedEnum}.
 */
public final class ProtobufEncoder {

    /**
     * The maps are stored by reference, so later changes to them affect every writer created
     * afterwards.
     */
    public ProtobufEncoder(
        HashMap<Class<?>, ObjectEncoder<?>> objectEncoders,
        HashMap<Class<?>, ValueEncoder<?>> valueEncoders,
        ObjectEncoder fallback) {
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallback;
    }

    public final HashMap<Class<?>, ObjectEncoder<?>> objectEncoders;
    public final HashMap<Class<?>, ValueEncoder<?>> valueEncoders;
    public final ObjectEncoder<Object> fallbackEncoder;

    /**
     * Encodes the message into the stream using the {@link ObjectEncoder} registered for
     * {@link ProtoMessage}.
     *
     * @param message the object to encode
     * @param stream  the stream the serialized protobuf bytes are written to
     * @throws java.io.IOException if writing to the stream fails
     */
    public void encode(@NonNull ProtoMessage message, @NonNull ByteArrayOutputStream stream) throws IOException {
        Object charset = ProtobufWriter.CHARSET;
        // A new writer is made for each call, so its value context and stream swaps never carry
        // over between messages.
        ProtobufWriter writer = new ProtobufWriter(stream, objectEncoders, valueEncoders, fallbackEncoder);
        // Needs an encoder registered under exactly ProtoMessage.class, otherwise it throws before
        // writing. The message is written at top level, with no tag or length prefix.
        ObjectEncoder<Object> encoder = (ObjectEncoder<Object>) objectEncoders.get(ProtoMessage.class);
        if (encoder != null) {
            encoder.encode(message, writer);
        } else {
            throw new EncodingException("No encoder for " + ProtoMessage.class);
        }
    }

    public static final class Builder implements Configurator<Builder> {

        /**
         * Shared fallback that rejects every type lacking a registered encoder.
         */
        public static final UnsupportedTypeEncoder INSTANCE = new UnsupportedTypeEncoder();

    }

}
