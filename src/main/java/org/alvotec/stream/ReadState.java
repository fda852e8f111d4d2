package org.alvotec.stream;

public class ReadState {
    public int offset;
    public int length;
    public int mark;
    public boolean eof;
    public boolean flagged;

    public ReadState() {

    }

    public ReadState(int offset, int length) {
        this.offset = offset;
        this.length = length;
    }
}
