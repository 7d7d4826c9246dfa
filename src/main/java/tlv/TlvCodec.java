/*
 * Converts between byte arrays and TlvItem records laid end to end. Decoding walks one ByteBuffer,
 * and TlvItem.decode advances it one item at a time. Encoding concatenates each item's full
 * encoding into a ByteArrayOutputStream.
 */
package tlv;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.errors.MalformedDataException;

public final class TlvCodec {

    public static ArrayList decodeAll(byte[] data) {
        ByteBuffer wrap = ByteBuffer.wrap(data);
        ArrayList arrayList = new ArrayList<>();
        // Loops until the buffer is drained. A truncated final item makes TlvItem.decode throw
        // BufferUnderflowException, so no partial list is returned.
        while (wrap.hasRemaining()) {
            arrayList.add(TlvItem.decode(wrap));
        }
        return arrayList;
    }

    public static LinkedHashMap decodeToMap(byte[] data) {
        ByteBuffer wrap = ByteBuffer.wrap(data);
        LinkedHashMap linkedHashMap = new LinkedHashMap<>();
        while (wrap.hasRemaining()) {
            TlvItem decode = TlvItem.decode(wrap);
            // LinkedHashMap keeps first-seen tag order. A repeated tag replaces the earlier value
            // but keeps its original position.
            linkedHashMap.put(Integer.valueOf(decode.tag), decode.getValue());
        }
        return linkedHashMap;
    }

    public static byte[] encodeAll(List<TlvItem> aarLocation) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        for (TlvItem item : aarLocation) {
            byte[] encoded = item.toBytes();
            byteArrayOutputStream.write(encoded, 0, encoded.length);
        }
        return byteArrayOutputStream.toByteArray();
    }

    public static byte[] encodeMap(LinkedHashMap aarLocation) {
        ByteArrayOutputStream aarModuleLocation = new ByteArrayOutputStream();
        Iterator it = aarLocation.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            // Keys must be Integer tags and values byte arrays, or the casts throw
            // ClassCastException. A null value encodes as a zero-length item.
            byte[] encoded = new TlvItem(((Integer) entry.getKey()).intValue(), (byte[]) entry.getValue()).toBytes();
            aarModuleLocation.write(encoded, 0, encoded.length);
        }
        return aarModuleLocation.toByteArray();
    }

    public static byte[] getValueForTag(int expectedTag, byte[] data) throws MalformedDataException {
        ByteBuffer wrap = ByteBuffer.wrap(data, 0, data.length);
        TlvItem decode = TlvItem.decode(wrap);
        int actualTag = decode.tag;
        // The data must hold exactly one item, and trailing bytes are rejected before the tag is
        // compared. Example: expected 0x04 and decoded 0x30 gives "Expected tag: 04, got 30".
        if (wrap.hasRemaining()) {
            throw new IllegalArgumentException("Extra data remaining");
        } else if (actualTag != expectedTag) {
            throw new MalformedDataException(String.format("Expected tag: %02x, got %02x", Integer.valueOf(expectedTag), Integer.valueOf(actualTag)));
        } else {
            return decode.getValue();
        }
    }
}
