package encoding;

import encoders.EncodingException;
import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;
import encoders.ValueEncoder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A serialization engine which generates protobuf-compatible byte messages in a streaming way.
 */
public final class ProtobufWriter implements ObjectEncoderContext {

    /**
     * Strings are written as UTF-8, and the length prefix is the byte count, not the char count.
     */
    public static final Charset CHARSET = Charset.forName("UTF-8");

    /**
     * Keeps references to the {@link ObjectEncoder ObjectEncoders} used by this context, so their
     * nested messages can be encoded.
     */
    public final HashMap<Class<?>, ObjectEncoder<?>> objectEncoders;

    /**
     * Keeps references to the {@link ValueEncoder ValueEncoders} used by this context, so their
     * values can be encoded as primitives.
     */
    public final HashMap<Class<?>, ValueEncoder<?>> valueEncoders;

    /**
     * Keeps a reference to the default encoder for the case where no encoder can be found for an
     * object.
     */
    public final ObjectEncoder<Object> fallbackEncoder;

    /**
     * This one context is reused for every ValueEncoder call. encodeObject resets its fields
     * before each use, so it holds state for one value at a time.
     */
    public final ValueEncoderContext valueContext = new ValueEncoderContext(this);
    /**
     * This is not final because encodeNestedObject swaps in a counting stream while it measures a
     * nested message.
     */
    public OutputStream out;

    public static final FieldDescriptor KEY_DESCRIPTOR;
    public static final FieldDescriptor VALUE_DESCRIPTOR;
    public static final MapEntryEncoder MAP_ENTRY_ENCODER;

    // Map entries are written as nested messages with the key at tag 1 and the value at tag 2.
    static {
        ProtobufConfig keyConfig = new ProtobufConfig(1);
        HashMap keyProperties = new HashMap();
        keyProperties.put(Protobuf.class, keyConfig);
        KEY_DESCRIPTOR = new FieldDescriptor("key", Collections.unmodifiableMap(new HashMap(keyProperties)));
        ProtobufConfig valueConfig = new ProtobufConfig(2);
        HashMap valueProperties = new HashMap();
        valueProperties.put(Protobuf.class, valueConfig);
        VALUE_DESCRIPTOR = new FieldDescriptor("value", Collections.unmodifiableMap(new HashMap(valueProperties)));
        MAP_ENTRY_ENCODER = new MapEntryEncoder();
    }

    /**
     * Creates a new {@link ProtobufWriter} instance.
     *
     * @param out            The {@link OutputStream} in which the protobuf bytes are sent.
     * @param objectEncoders The {@link Map} of {@link ObjectEncoder ObjectEncoders} used.
     * @param valueEncoders  The {@link Map} of {@link ValueEncoder ValueEncoders} used.
     * @param fallback       The fallback {@link ObjectEncoder}.
     */
    public ProtobufWriter(
        ByteArrayOutputStream out,
        HashMap<Class<?>, ObjectEncoder<?>> objectEncoders,
        HashMap<Class<?>, ValueEncoder<?>> valueEncoders,
        ObjectEncoder fallback) {
        this.out = out;
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallback;
    }

    /**
     * Reads the field number from the descriptor's Protobuf property. Throws EncodingException
     * when the descriptor has none.
     */
    public static int getTag(@NonNull FieldDescriptor field) {
        Protobuf protobuf = (Protobuf) field.properties.get(Protobuf.class);
        if (protobuf == null) {
            throw new EncodingException("Field has no @Protobuf config");
        }
        return ((ProtobufConfig) protobuf).tag;
    }

    @Override
    @NonNull
    public ObjectEncoderContext add(@NonNull FieldDescriptor field, boolean value) throws IOException {
        // Booleans go out as varint 1 or 0, so false counts as a default and writes nothing.
        encodeInt(field, value ? 1 : 0, true /* skipDefault */);
        return this;
    }

    /**
     * Writes wire type 1, then eight little-endian bytes. With skipDefault, both 0.0 and -0.0
     * equal zero and are dropped, but NaN is written.
     */
    public void encodeDouble(@NonNull FieldDescriptor field, double value, boolean skipDefault) throws IOException {
        if (skipDefault && value == 0) {
            return;
        }
        int tag = getTag(field);
        // For tag 3 the key is (3 << 3) | 1 = 25.
        writeUInt32(tag << 3 | 1);
        out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(value).array());
    }

    @Override
    @NonNull
    public ObjectEncoderContext add(@NonNull FieldDescriptor field, double value) throws IOException {
        encodeDouble(field, value, true /* skipDefault */);
        return this;
    }

    @Override
    @NonNull
    public ObjectEncoderContext add(@NonNull FieldDescriptor field, int value) throws IOException {
        encodeInt(field, value, true /* skipDefault */);
        return this;
    }

    @Override
    @NonNull
    public ObjectEncoderContext add(@NonNull FieldDescriptor field, long value) throws IOException {
        // Wire type 0 with a full 64-bit varint, so a negative long takes ten bytes.
        if (value == 0) {
            return this; // No need to encode default values
        }
        Protobuf protobuf = (Protobuf) field.properties.get(Protobuf.class);
        if (protobuf == null) {
            throw new EncodingException("Field has no @Protobuf config");
        }
        writeUInt32(((ProtobufConfig) protobuf).tag << 3);
        writeUInt64(value);
        return this;
    }

    @Override
    @NonNull
    public ObjectEncoderContext add(@NonNull FieldDescriptor field, @Nullable Object value) throws IOException {
        encodeObject(field, value, true);
        return this;
    }

    /**
     * Wire type 0 through writeUInt32, which shifts unsigned, so a negative int takes five bytes.
     */
    public void encodeInt(@NonNull FieldDescriptor field, int value, boolean skipDefault) throws IOException {
        if (skipDefault && value == 0) {
            return;
        }

        Protobuf protobuf = (Protobuf) field.properties.get(Protobuf.class);
        if (protobuf == null) {
            throw new EncodingException("Field has no @Protobuf config");
        }

        // For tag 1 the key is (1 << 3) | 0 = 8.
        writeUInt32(((ProtobufConfig) protobuf).tag << 3);
        writeUInt32(value);
    }

    /**
     * Dispatches on the runtime type, and the order of checks matters. Null always writes nothing.
     * Built-in types are matched before the registered encoders, so an encoder registered for
     * String or Integer is never reached.
     */
    public void encodeObject(@NonNull FieldDescriptor field, @Nullable Object obj, boolean skipDefault) throws IOException {
        if (obj == null) {
            return;
        }

        if (obj instanceof CharSequence) {
            CharSequence text = (CharSequence) obj;
            if (skipDefault && text.length() == 0) {
                return;
            }
            int tag = getTag(field);
            // Wire type 2 writes the key, the byte length, then the bytes. "hi" at tag 2 gives
            // 0x12 0x02 'h' 'i'.
            writeUInt32((tag << 3) | 2);
            byte[] encoded = text.toString().getBytes(CHARSET);
            writeUInt32(encoded.length);
            out.write(encoded);
            return;
        }

        // Each element is written as a repeated field under the same tag. An empty collection
        // writes nothing.
        if (obj instanceof Collection) {
            for (Object element : (Collection<?>) obj) {
                // Never skip defaults for elements of a collection.
                encodeObject(field, element, false);
            }
            return;
        }

        // Each entry becomes a separate nested message under this tag. skipDefault is false, so an
        // entry is written even when it encodes to no bytes.
        if (obj instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) obj).entrySet()) {
                encodeNestedObject(MAP_ENTRY_ENCODER, field, entry, false);
            }
            return;
        }

        // Double is checked before Number so it stays fixed64 and is not truncated by longValue().
        if (obj instanceof Double) {
            encodeDouble(field, (double) obj, skipDefault);
            return;
        }

        // Float is also caught before Number and written as wire type 5 with four little-endian
        // bytes.
        if (obj instanceof Float) {
            float value = (float) obj;
            if (skipDefault && value == 0) {
                return;
            }
            int tag = getTag(field);
            writeUInt32((tag << 3 | 5));
            out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(value).array());
            return;
        }

        // Any other Number is narrowed or widened by longValue() and written as a 64-bit varint.
        if (obj instanceof Number) {
            long value = ((Number) obj).longValue();
            if (skipDefault && value == 0) {
                return;
            }
            Protobuf protobuf = (Protobuf) field.properties.get(Protobuf.class);
            if (protobuf == null) {
                throw new EncodingException("Field has no @Protobuf config");
            }
            writeUInt32(((ProtobufConfig) protobuf).tag << 3);
            writeUInt64(value);
            return;
        }

        if (obj instanceof Boolean) {
            boolean bool = (Boolean) obj;
            encodeInt(field, bool ? 1 : 0, skipDefault);
            return;
        }

        // Byte arrays are length-delimited and written as-is, with no charset step.
        if (obj instanceof byte[]) {
            byte[] bytes = (byte[]) obj;
            if (skipDefault && bytes.length == 0) {
                return;
            }
            int tag = getTag(field);
            writeUInt32((tag << 3) | 2);
            writeUInt32(bytes.length);
            out.write(bytes);
            return;
        }

        // The lookup uses the exact runtime class, so subclasses of a registered type do not
        // match.
        ObjectEncoder<Object> objectEncoder = (ObjectEncoder<Object>) objectEncoders.get(obj.getClass());
        if (objectEncoder != null) {
            encodeNestedObject(objectEncoder, field, obj, skipDefault);
            return;
        }

        ValueEncoder<Object> valueEncoder = (ValueEncoder<Object>) valueEncoders.get(obj.getClass());
        if (valueEncoder != null) {
            // Resets the shared context so this encoder can write exactly one value for this
            // field.
            valueContext.used = false;
            valueContext.fieldDescriptor = field;
            valueContext.skipDefault = skipDefault;
            valueEncoder.encode(obj, valueContext);
            return;
        }

        // Enums always pass skipDefault true, whatever the caller passed, so a number or ordinal
        // of 0 writes nothing, even inside a collection.
        if (obj instanceof NumberedEnum) {
            encodeInt(field, ((NumberedEnum) obj).getNumber(), true /* skipDefault */);
            return;
        }

        // Plain enums use their ordinal, so reordering the constants changes the encoded values.
        if (obj instanceof Enum<?>) {
            encodeInt(field, ((Enum) obj).ordinal(), true /* skipDefault */);
            return;
        }

        // Anything still unmatched goes to the configured fallback encoder, which may throw.
        encodeNestedObject(fallbackEncoder, field, obj, skipDefault);
    }

    /**
     * Encodes {@code value} with {@code encoder} as a length-delimited field of the current object.
     * <p>
     * The encoder first runs into a {@link CountingOutputStream} to learn the byte count, then runs
     * again into the real output after the tag and length have been written.
     *
     * @param encoder     the encoder to convert <code>value</code> into bytes with
     * @param field       the current field being encoded
     * @param value       the object to encode
     * @param skipDefault skip the field if the encoded object takes no bytes
     */
    @SuppressWarnings("unchecked")
    public void encodeNestedObject(
        ObjectEncoder encoder, FieldDescriptor field, Object value, boolean skipDefault) throws IOException {
        // The encoder runs twice, so it must produce identical bytes on both runs. Each nesting
        // level doubles the calls: at depth 3 the innermost encoder runs 8 times.
        long bytesWritten;
        try (CountingOutputStream countingStream = new CountingOutputStream()) {
            countingStream.count = 0L;
            // finally restores the real stream even if the encoder throws, so later writes still
            // reach the output.
            OutputStream realOut = out;
            out = countingStream;
            try {
                encoder.encode(value, this);
            } finally {
                out = realOut;
            }
            bytesWritten = countingStream.count;
        }
        // An empty message is dropped only when skipDefault is set. Otherwise the tag and a zero
        // length are still written.
        if (skipDefault && bytesWritten == 0) {
            return;
        }

        int tag = getTag(field);
        writeUInt32((tag << 3) | 2);
        // The length is written as a varint: 300 bytes gives 0xAC 0x02.
        writeUInt64(bytesWritten);
        encoder.encode(value, this);
    }

    /**
     * Base-128 varint, low 7 bits first, with the high bit marking that more bytes follow. The
     * unsigned shift treats negatives as 32-bit unsigned, so -1 takes five bytes.
     */
    public void writeUInt32(int integer) throws IOException {
        while ((integer & ~0x7f) != 0) {
            out.write((integer & 0xff) | 0x80);
            integer >>>= 7;
        }
        out.write((integer & 0xff));
    }

    /**
     * The same varint over 64 bits, so a negative long takes ten bytes. The int cast keeps the low
     * bits that each byte needs.
     */
    public void writeUInt64(long longInteger) throws IOException {
        while ((longInteger & ~0x7fL) != 0) {
            out.write(((((int) longInteger) & 0xff) | 0x80));
            longInteger >>>= 7;
        }
        out.write((((int) longInteger) & 0xff));
    }

}
