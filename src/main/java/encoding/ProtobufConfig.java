/*
 * Runtime implementation of the Protobuf annotation that carries only a field tag. ProtobufWriter
 * stores instances in field descriptor properties and reads the tag from them. Equality and
 * hashing use the tag and the fixed DEFAULT encoding.
 */
package encoding;

import java.lang.annotation.Annotation;

public final class ProtobufConfig implements Protobuf {
    /**
     * Field number. ProtobufWriter shifts it left by three and ORs in the wire type, so tag 2 with
     * length-delimited type 2 gives key byte 18.
     */
    public final int tag;

    public ProtobufConfig(int tag) {
        this.tag = tag;
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        return Protobuf.class;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return (other instanceof Protobuf) &&(tag == ((ProtobufConfig) other).tag) &&
            (Protobuf.IntEncoding.DEFAULT.equals(Protobuf.IntEncoding.DEFAULT));
    }

    @Override
    public int hashCode() {
        return (0x000de0d66 ^ tag) + (Protobuf.IntEncoding.DEFAULT.hashCode() ^
            0x079ad669e);
    }

    @Override
    public String toString() {
        return "@com.google.firebase.encoders.proto.Protobuf(tag=" + tag +
            "intEncoding=" + Protobuf.IntEncoding.DEFAULT + ")";
    }
}
