package com.syrevio;

public class ParserState {
    public KeyState tagInfo;
    public int state;
    public int ready;
    public int hasTag;
    public int headerSize;
    public byte[] header;
    public byte[] buf;
    public int width;
    public int rows;
    public int off;
    public int rowStride;
    public int size;
    public LineInfo[] frames;
    public Point currentLine;
    public int bufferCapacity;

    public int status, format, frameRemaining, tagFlags, tagVersion,
            pendingBytes, lines, blockIndex, remaining, lastOffset, frameCount, blockCount;


    public ParserState() {
        tagInfo = new KeyState();
        frames = null;
        currentLine = new Point();
    }
}
