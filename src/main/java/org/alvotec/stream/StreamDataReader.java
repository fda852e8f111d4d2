package org.alvotec.stream;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class StreamDataReader implements DataReader {
    private InputStream input;
    private int position = 0;

    public StreamDataReader(byte[] data) {
        this.input = new BufferedInputStream(new ByteArrayInputStream(data));
    }

    public StreamDataReader(InputStream input) {
        if (input instanceof BufferedInputStream) {
            this.input = input;
        } else {
            this.input = new BufferedInputStream(input);
        }
    }

    @Override
    public int readUnsignedByte() throws IOException {
        position += 1;
        return readByteChecked();
    }

    @Override
    public int readUnsignedShort() throws IOException {
        position += 2;
        return readByteChecked() | (readByteChecked() << 8);
    }

    @Override
    public long readLong() throws IOException {
        return (readInt() & 0xFFFFFFFFL) | ((long)readInt() << 32);
    }

    @Override
    public int readInt() throws IOException {
        position += 4;
        return readByteChecked() | (readByteChecked() << 8) | (readByteChecked() << 16) | (readByteChecked() << 24);
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public boolean hasRemaining() throws IOException {
        input.mark(1);
        int b = input.read();
        input.reset();
        return b != -1;
    }

    @Override
    public void seek(int position) throws IOException {
        if (position < this.position)
            throw new IOException(strings[3] + position);
        else if (position > this.position)
            skip(position - this.position);
    }

    @Override
    public void skip(int count) throws IOException {
        position += count;

        for (int i = 0; i < count; i++) {
            readByteChecked();
        }
    }

    @Override
    public void close() throws IOException {
        input.close();
    }

    @Override
    public void readFully(byte[] buffer) throws IOException {
        position += buffer.length;
        readBytesChecked(buffer);
    }

    @Override
    public String readFixedString(int length) throws IOException {
        position += length;
        byte[] data = new byte[length];
        readBytesChecked(data);

        int i = 0;
        for (; i < data.length; i++) {
            if (data[i] == 0) {
                break;
            }
        }

        return new String(data, 0, i);
    }

    @Override
    public String readCString() throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        int data;

        while ((data = readUnsignedByte()) != 0) {
            if (data == -1) {
                throw new IOException(strings[1]);
            }

            stringBuilder.append((char)data);
        }

        return stringBuilder.toString();
    }

    @Override
    public String readUtf16String(int length) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < length; i++) {
            stringBuilder.append((char)readUnsignedShort());
        }

        return stringBuilder.toString();
    }

    @Override
    public byte[] readRemainingBytes() throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int length;
        while ((length = input.read(chunk)) != -1) {
            buffer.write(chunk, 0, length);
            position += length;
        }
        return buffer.toByteArray();
    }

    private int readByteChecked() throws IOException {
        int b = input.read();

        if (b == -1) {
            throw new EOFException(strings[0]);
        }

        return b;
    }

    private void readBytesChecked(byte[] buffer) throws IOException {
        int length = 0;
        int read;
        while (length < buffer.length && (read = input.read(buffer, length, buffer.length - length)) != -1) {
            length += read;
        }

        if (length != buffer.length) {
            throw new EOFException(strings[2]);
        }
    }

    private static final String[] strings;

    // Decodes the packed message strings in two chunked passes with different keys.
    static {
        String[] decoded = new String[4];
        int count = 0;
        String packed = "\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0";
        int packedLength = "\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0".length();
        char chunkLength = '&';
        int pos = -1;
        outer:
        while (true) {
            int key = 67;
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
                        packed = "\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\1\0\1\0";
                        packedLength = "\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\1\0\1\0".length();
                        chunkLength = '&';
                        pos = -1;
                        break;
                }
                key = 20;
                pos++;
                chunk = packed.substring(pos, pos + chunkLength);
                stage = 0;
            }
        }
    }

    private static char[] maskChars(String str) {
        char[] charArray = str.toCharArray();

        if (charArray.length < 2) {
            charArray[0] = (char) (charArray[0] ^ 109);
        }

        return charArray;
    }

    private static String decodeStrings(int key, char[] array) {
        for (int index = 0; index < array.length; index++) {
            switch (index % 7) {
                case 0:
                    array[index] = (char) (array[index] ^ 19 ^ key);
                    break;
                case 1:
                    array[index] = (char) (array[index] ^ 27 ^ key);
                    break;
                case 2:
                    array[index] = (char) (array[index] ^ 101 ^ key);
                    break;
                case 3:
                    array[index] = (char) (array[index] ^ 20 ^ key);
                    break;
                case 4:
                    array[index] = (char) (array[index] ^ 89 ^ key);
                    break;
                case 5:
                    array[index] = (char) (array[index] ^ 2 ^ key);
                    break;
                default:
                    array[index] = (char) (array[index] ^ 109 ^ key);
            }
        }

        return new String(array).intern();
    }
}
