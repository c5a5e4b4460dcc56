/*
 * Mutable holder of parser and display state with public fields. The constructor creates the
 * tagInfo and currentLine objects and leaves segments null; arrays start null and counters zero
 * until callers assign them.
 */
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
    public LineInfo[] segments;
    public Point currentLine;
    public int bufferCapacity;

    public int loaded, format, cutRemaining, highlightRow, filledRows,
            segmentsPerLine, lines, cutOffset, remaining, resumeTime, cutEnd, savedState;


    public ParserState() {
        tagInfo = new KeyState();
        segments = null;
        currentLine = new Point();
    }
}
