/*
 * Single-use sink that a ValueEncoder writes one raw value into. Before each encode call,
 * ProtobufWriter resets used and sets the field descriptor and skipDefault. Each add then forwards
 * to the writer under that field, and a second add before the next reset throws.
 */
package encoding;

import encoders.EncodingException;
import encoders.FieldDescriptor;
import encoders.ValueSink;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

/**
 * A sink for a single raw protobuf value for the protobuf ValueEncoder
 */
public final class ValueEncoderContext implements ValueSink {

    public final ProtobufWriter writer;
    /**
     * Set by the first add so that one ValueEncoder call cannot emit two values for the same
     * field.
     */
    public boolean used = false;
    public FieldDescriptor fieldDescriptor;
    /**
     * When true, empty strings and false are dropped: add(false) becomes encodeInt with 0, which
     * returns before writing anything.
     */
    public boolean skipDefault = false;

    public ValueEncoderContext(ProtobufWriter writer) {
        this.writer = writer;
    }

    @NonNull
    @Override
    public ValueSink add(@Nullable String value) throws IOException {
        if (used) {
            throw new EncodingException(
                "Cannot encode a second value in the ValueEncoderContext");
        } else {
            used = true;
        }
        // A null value still marks the context as used but writes nothing, because encodeObject
        // returns early on null.
        writer.encodeObject(fieldDescriptor, value, skipDefault);
        return this;
    }

    @NonNull
    @Override
    public ValueSink add(boolean value) throws IOException {
        if (used) {
            throw new EncodingException(
                "Cannot encode a second value in the ValueEncoderContext");
        } else {
            used = true;
        }
        writer.encodeInt(fieldDescriptor, value ? 1 : 0, skipDefault);
        return this;
    }

}
