package org.alvotec.stream;

import java.io.IOException;

public interface DataReader extends AutoCloseable {
    int readUnsignedByte() throws IOException;
    int readUnsignedShort() throws IOException;
    int readInt() throws IOException;
    long readLong() throws IOException;
    int getPosition();
    boolean hasRemaining() throws IOException;
    void seek(int position) throws IOException;
    void skip(int count) throws IOException;
    @Override
    void close() throws IOException;

    void readFully(byte[] buffer) throws IOException;
    String readFixedString(int length) throws IOException;
    String readCString() throws IOException;
    String readUtf16String(int length) throws IOException;
    byte[] readRemainingBytes() throws IOException;
}
