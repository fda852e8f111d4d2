/*
 * Builds a little-endian record in a ByteBuffer and trims it to the bytes actually written. It
 * then reads the same bytes through a DataReader over the array and a DataReader over an
 * InputStream. The reads in print must follow the same order and types as the puts, or every later
 * field is decoded from the wrong offset.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.alvotec.stream.ArrayDataReader;
import org.alvotec.stream.DataReader;
import org.alvotec.stream.StreamDataReader;

// Writes a small little-endian record into a byte array and reads it back through both readers.
public class ReadRecord {
    public static void main(String[] args) throws IOException {
        // 64 bytes is room to spare: the puts below write 1+2+4+8+5+10 = 30 bytes.
        ByteBuffer record = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        // 200 and 40000 overflow the signed byte and short, so they are stored as -56 and -25536;
        // readUnsignedByte and readUnsignedShort turn them back into 200 and 40000.
        record.put((byte) 200).putShort((short) 40000).putInt(-123456).putLong(9876543210L);
        // The trailing NUL is the terminator that readCString stops at.
        record.put("name\0".getBytes(StandardCharsets.US_ASCII));
        record.put("utf16".getBytes(StandardCharsets.UTF_16LE));
        // position() is 30 here, so the zero padding after the record is dropped.
        byte[] data = Arrays.copyOf(record.array(), record.position());

        try (DataReader reader = new ArrayDataReader(data)) {
            print("ArrayDataReader ", reader);
        }

        try (DataReader reader = new StreamDataReader(new ByteArrayInputStream(data))) {
            print("StreamDataReader", reader);
        }
    }

    /**
     * Concatenation is evaluated left to right, so each read consumes the next field in the order
     * it was written.
     */
    private static void print(String name, DataReader reader) throws IOException {
        System.out.println(name + ": byte=" + reader.readUnsignedByte() + " short=" + reader.readUnsignedShort()
                + " int=" + reader.readInt() + " long=" + reader.readLong()
                + " cstring=" + reader.readCString() + " utf16=" + reader.readUtf16String(5));
    }
}
