package tlv;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Locale;

import app.text.ByteFormatter;

/**
 * Represents one BER-style tag-length-value record. The constructor writes tag, length and value
 * into one encoded array and records where the value starts. decode parses a record from a
 * ByteBuffer and re-encodes it through that constructor, so the stored form always uses minimal
 * length bytes.
 */
public final class TlvItem {

    public final int tag;

    public final int length;

    public final byte[] encoded;

    public final int valueOffset;

    public TlvItem(int tag, byte[] bytes) {
        this.tag = tag;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The tag is written as its minimal big-endian bytes. Example: for 0x9F02, BigInteger
        // gives 00 9F 02, which is written as 9F 02.
        byte[] tagBytes = BigInteger.valueOf((long) tag).toByteArray();
        // skip the sign byte BigInteger may put in front
        int skip = tagBytes[0] == 0 ? 1 : 0;
        out.write(tagBytes, skip, tagBytes.length - skip);
        int length = bytes == null ? 0 : bytes.length;
        this.length = length;
        if (length < 128) {
            out.write(length);
        } else {
            // Example: length 300 is 01 2C, so the header is 82 01 2C. Length 200 comes out of
            // BigInteger as 00 C8 and is written as 81 C8.
            byte[] lenBytes = BigInteger.valueOf((long) length).toByteArray();
            int lenSkip = lenBytes[0] == 0 ? 1 : 0;
            // long form: 0x80 plus the number of length bytes that follow
            out.write(0x80 | lenBytes.length - lenSkip);
            out.write(lenBytes, lenSkip, lenBytes.length - lenSkip);
        }
        // valueOffset is the header size, which getValue uses to slice the value back out of
        // encoded.
        this.valueOffset = out.size();
        if (bytes != null) {
            out.write(bytes, 0, this.length);
        }
        this.encoded = out.toByteArray();
    }

    public static TlvItem decode(ByteBuffer buffer) {
        byte first = buffer.get();
        int tag = first & 0xFF;
        // multi-byte tag: following bytes belong to the tag while their high bit is set
        if ((first & 0x1F) == 31) {
            // Example: bytes 9F 02 give tag 0x9F02, and the loop stops because 02 has its high bit
            // clear. A byte such as 5A on its own is a one-byte tag.
            for (tag = tag << 8 | buffer.get() & 0xFF; (tag & 0x80) == 128; tag = buffer.get() & 0xFF | tag << 8) {
            }
        }
        int length = buffer.get() & 0xFF;
        if (length == 0x80) {
            throw new IllegalArgumentException("Indefinite length not supported");
        }
        if (length > 0x80) {
            // long form: the low bits give the number of length bytes
            int byteCount = length - 128;
            int value = 0;
            for (int i = 0; i < byteCount; i++) {
                value = (value << 8) | (buffer.get() & 0xFF);
            }
            length = value;
        }
        // The declared length is checked against the bytes left. A four-byte length with its top
        // bit set comes out negative and is rejected here as well. A header cut short already
        // throws from buffer.get().
        if (length < 0 || length > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] valueBytes = new byte[length];
        buffer.get(valueBytes);
        return new TlvItem(tag, valueBytes);
    }

    public final byte[] toBytes() {
        return Arrays.copyOf(this.encoded, this.encoded.length);
    }

    public final byte[] getValue() {
        return Arrays.copyOfRange(this.encoded, this.valueOffset, this.valueOffset + this.length);
    }

    @Override
    public final String toString() {
        byte[] value = getValue();
        return String.format(Locale.ROOT, "Tlv(0x%x, %d, %s)", this.tag, this.length, ByteFormatter.format(value, 0, value.length));
    }
}
