/*
 * Checks StreamDataReader, which reads sequentially from an InputStream or a byte array. The tests
 * cover little-endian decoding, position counting, forward-only seek, and streams that deliver one
 * byte per read and report nothing available. They also check EOFException on short input and that
 * close reaches the underlying stream.
 */
package org.alvotec.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class StreamDataReaderTest {
    @Test
    public void readsRecordFromInputStream() throws IOException {
        // Layout is byte 0x90, short 0x9234, int -100, long 0x280000000, four fixed bytes "x\0yz",
        // C string "cs", UTF-16LE "uv", then 0x55 0x66 0x77 0x01 0x02: 31 bytes.
        byte[] record = {
            (byte) 0x90, 0x34, (byte) 0x92,
            (byte) 0x9C, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            0x00, 0x00, 0x00, (byte) 0x80, 0x02, 0x00, 0x00, 0x00,
            'x', 0, 'y', 'z',
            'c', 's', 0,
            'u', 0, 'v', 0,
            0x55, 0x66, 0x77, 0x01, 0x02
        };
        DataReader reader = new StreamDataReader(new ByteArrayInputStream(record));
        assertEquals(0x90, reader.readUnsignedByte());
        assertEquals(0x9234, reader.readUnsignedShort());
        assertEquals(-100, reader.readInt());
        assertEquals(0x280000000L, reader.readLong());
        // All four bytes are consumed, but the returned text stops at the first NUL, so "yz" is
        // dropped.
        assertEquals("x", reader.readFixedString(4));
        assertEquals("cs", reader.readCString());
        assertEquals("uv", reader.readUtf16String(2));
        // 26 = 1+2+4+8+4+3+4.
        assertEquals(26, reader.getPosition());

        // The skip leaves the position at 27, and seeking forward to 29 passes over 0x66 and 0x77
        // to reach 0x01.
        reader.skip(1);
        reader.seek(29);
        assertEquals(29, reader.getPosition());
        assertArrayEquals(new byte[] {0x01, 0x02}, reader.readRemainingBytes());
        assertFalse(reader.hasRemaining());
    }

    @Test
    public void readsStreamDeliveredInParts() throws IOException {
        // Each read returns at most one byte and available() always reports 0. readFully must
        // therefore loop, and hasRemaining has to report true even though available() says nothing
        // is ready.
        InputStream input = new ByteArrayInputStream(new byte[] {1, 2, 3, 4, 5}) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 1));
            }

            @Override
            public synchronized int available() {
                return 0;
            }
        };
        DataReader reader = new StreamDataReader(input);
        byte[] buffer = new byte[2];
        reader.readFully(buffer);
        assertArrayEquals(new byte[] {1, 2}, buffer);
        assertTrue(reader.hasRemaining());
        assertArrayEquals(new byte[] {3, 4, 5}, reader.readRemainingBytes());
        // All five bytes count toward the position, including those gathered by
        // readRemainingBytes.
        assertEquals(5, reader.getPosition());
        assertFalse(reader.hasRemaining());
    }

    @Test
    public void refusesBackwardSeek() throws IOException {
        // After skipping to 2, seeking back to 1 throws IOException because the reader does not go
        // backward.
        DataReader reader = new StreamDataReader(new byte[] {1, 2, 3});
        reader.skip(2);
        assertThrows(IOException.class, () -> reader.seek(1));
    }

    @Test
    public void readPastEndThrowsEof() throws IOException {
        DataReader reader = new StreamDataReader(new byte[] {1, 2});
        reader.readUnsignedShort();
        assertThrows(EOFException.class, reader::readUnsignedByte);
        // A two-byte buffer cannot be filled from one byte.
        assertThrows(EOFException.class, () -> new StreamDataReader(new byte[] {1}).readFully(new byte[2]));
    }

    @Test
    public void closeClosesStream() throws IOException {
        // The one-element array acts as a mutable flag that the anonymous stream can set from
        // inside close.
        boolean[] closed = {false};
        InputStream input = new ByteArrayInputStream(new byte[1]) {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        new StreamDataReader(input).close();
        assertTrue(closed[0]);
    }
}
