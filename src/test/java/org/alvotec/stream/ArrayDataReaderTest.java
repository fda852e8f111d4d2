/*
 * Checks ArrayDataReader against a hand-built little-endian record: numbers, fixed, NUL-terminated
 * and UTF-16 strings, position tracking, seek and skip. It also checks a reader limited to an
 * offset and length inside a larger array, and EOFException when input runs out.
 */
package org.alvotec.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.EOFException;
import java.io.IOException;

import org.junit.Test;

public class ArrayDataReaderTest {
    /**
     * Layout is byte 0xC8, short 0xFFFE, int -2, long 0x180000000, fixed "abc", C string "hi" with
     * its NUL, UTF-16LE "ok", two bytes for readFully, and two trailing bytes: 29 in all.
     */
    private static final byte[] RECORD = {
        (byte) 0xC8,
        (byte) 0xFE, (byte) 0xFF,
        (byte) 0xFE, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
        0x00, 0x00, 0x00, (byte) 0x80, 0x01, 0x00, 0x00, 0x00,
        'a', 'b', 'c',
        'h', 'i', 0,
        'o', 0, 'k', 0,
        0x11, 0x22,
        0x33, 0x44
    };

    @Test
    public void readsRecordFromWholeArray() throws IOException {
        DataReader reader = new ArrayDataReader(RECORD);
        assertEquals(0xC8, reader.readUnsignedByte());
        assertEquals(0xFFFE, reader.readUnsignedShort());
        assertEquals(-2, reader.readInt());
        assertEquals(0x180000000L, reader.readLong());
        assertEquals("abc", reader.readFixedString(3));
        assertEquals("hi", reader.readCString());
        assertEquals("ok", reader.readUtf16String(2));
        byte[] buffer = new byte[2];
        reader.readFully(buffer);
        assertArrayEquals(new byte[] {0x11, 0x22}, buffer);
        // 27 = 1+2+4+8+3+3+4+2, so the NUL after "hi" counts toward the position.
        assertEquals(27, reader.getPosition());

        // Offset 3 is where the int starts, after the byte and the short.
        reader.seek(3);
        assertEquals(-2, reader.readInt());
        // After the int the position is 7, and 7+20 = 27, the start of the two trailing bytes.
        reader.skip(20);
        assertEquals(27, reader.getPosition());
        assertArrayEquals(new byte[] {0x33, 0x44}, reader.readRemainingBytes());
        assertFalse(reader.hasRemaining());
    }

    @Test
    public void readsOnlyInsideWindow() throws IOException {
        // Offset 1 and length 3 expose only 1, 2, 3, so the 9s on either side are never read.
        DataReader reader = new ArrayDataReader(new byte[] {9, 1, 2, 3, 9, 9}, 1, 3);
        assertEquals(1, reader.readUnsignedByte());
        assertArrayEquals(new byte[] {2, 3}, reader.readRemainingBytes());
        assertThrows(EOFException.class, reader::readUnsignedByte);
    }

    @Test
    public void refusesWindowThatDoesNotFit() {
        // Offset 2 plus length 3 ends past a 4-byte array, so construction fails.
        assertThrows(IndexOutOfBoundsException.class, () -> new ArrayDataReader(new byte[4], 2, 3));
    }

    @Test
    public void readPastEndThrowsEof() throws IOException {
        DataReader reader = new ArrayDataReader(new byte[] {1});
        // One byte is too short for a two-byte read.
        assertThrows(EOFException.class, reader::readUnsignedShort);
        assertThrows(EOFException.class, new ArrayDataReader(new byte[0])::readUnsignedByte);
    }
}
