package org.alvotec.stream;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

public class ArrayDataReader implements DataReader {
    private byte[] data;

    private int position;
    private int offset;
    private int limit;

    public ArrayDataReader(byte[] data) {
        this.data = data;
        this.limit = data.length;
    }

    public ArrayDataReader(byte[] data, int offset, int limit) {
        this.data = data;
        this.offset = offset;
        this.limit = limit;

        if (this.limit + this.offset > data.length)
            throw new IndexOutOfBoundsException(strings[0] + limit + strings[2] + offset + strings[3] + data.length);
    }

    @Override
    public int readUnsignedByte() throws IOException {
        if (!hasRemaining()) {
            throw new EOFException(strings[1]);
        }

        return data[offset + position++] & 0xFF;
    }

    @Override
    public int readUnsignedShort() throws IOException {
        return readUnsignedByte() | (readUnsignedByte() << 8);
    }

    @Override
    public long readLong() throws IOException {
        return (readInt() & 0xFFFFFFFFL) | ((long) readInt() << 32);
    }

    @Override
    public int readInt() throws IOException {
        return readUnsignedShort() | (readUnsignedShort() << 16);
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public boolean hasRemaining() throws IOException {
        return position < limit;
    }

    @Override
    public void seek(int position) throws IOException {
        this.position = position;
    }

    @Override
    public void skip(int count) throws IOException {
        position += count;
    }

    @Override
    public void readFully(byte[] buffer) throws IOException {
        if (position + buffer.length > limit) {
            throw new EOFException(strings[1]);
        }

        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = data[offset + position + i];
        }

        position += buffer.length;
    }

    @Override
    public byte[] readRemainingBytes() throws IOException {
        byte[] remaining = Arrays.copyOfRange(data, offset + position, offset + limit);
        position = limit;
        return remaining;
    }

    @Override
    public String readFixedString(int length) throws IOException {
        byte[] bytes = new byte[length];
        readFully(bytes);
        return new String(bytes);
    }

    @Override
    public String readCString() throws IOException {
        StringBuilder builder = new StringBuilder();

        while (true) {
            char c = (char)readUnsignedByte();

            if (c != 0) {
                builder.append(c);
            } else {
                return builder.toString();
            }
        }
    }

    @Override
    public String readUtf16String(int length) throws IOException {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < length; i++) {
            builder.append((char)readUnsignedShort());
        }

        return builder.toString();
    }

    @Override
    public void close() throws IOException {

    }

    private static final String[] strings;

    // Decodes the packed message strings in two chunked passes with different keys.
    static {
        String[] decoded = new String[4];
        int count = 0;
        String packed = "\0\0\0\0\0\0\0\0";
        int packedLength = "\0\0\0\0\0\0\0\0".length();
        char chunkLength = '\b';
        int pos = -1;
        outer:
        while (true) {
            int key = 59;
            pos++;
            String chunk = packed.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                String value = decodeStrings(key, maskChars(chunk));
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(pos);
                            break;
                        }
                        strings = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(pos);
                            continue outer;
                        }
                        packed = "\0\0\0\0\0\0\0\0\0\0\0\0\1\0\1\0";
                        packedLength = "\0\0\0\0\0\0\0\0\0\0\0\0\1\0\1\0".length();
                        chunkLength = '\f';
                        pos = -1;
                        break;
                }
                key = 95;
                pos++;
                chunk = packed.substring(pos, pos + chunkLength);
                stage = 0;
            }
        }
    }

    private static char[] maskChars(String str) {
        char[] charArray = str.toCharArray();

        if (charArray.length < 2) {
            charArray[0] = (char) (charArray[0] ^ 57);
        }

        return charArray;
    }

    private static String decodeStrings(int key, char[] array) {
        for (int index = 0; index < array.length; index++) {
            switch (index % 7) {
                case 0:
                    array[index] = (char) (array[index] ^ 73 ^ key);
                    break;
                case 1:
                    array[index] = (char) (array[index] ^ 52 ^ key);
                    break;
                case 2:
                    array[index] = (char) (array[index] ^ 29 ^ key);
                    break;
                case 3:
                    array[index] = (char) (array[index] ^ 83 ^ key);
                    break;
                case 4:
                    array[index] = (char) (array[index] ^ 84 ^ key);
                    break;
                case 5:
                    array[index] = (char) (array[index] ^ 42 ^ key);
                    break;
                default:
                    array[index] = (char) (array[index] ^ 57 ^ key);
            }
        }

        return new String(array).intern();
    }
}
