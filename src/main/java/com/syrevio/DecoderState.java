/*
 * Groups public decoding fields with no behaviour of their own; the constructor only clears ready
 * and allocates a 16-byte scratch array, leaving the rest at Java defaults.
 */
package com.syrevio;

public class DecoderState {

    public byte scratch[];

    public int size;

    public int lines;

    public int format;

    public int startPos;

    public int endPos;

    public int off;

    public int state;

    public int remaining;

    public int rowStride;

    public int rows;

    public int width;

    public byte[] buf;

    public int bufSize;

    public int tmpSize;

    public int key;

    public byte[] tmpBuf;

    public int ready;

    public DecoderState() {
        ready = 0;
        scratch = new byte[16];
    }
}
