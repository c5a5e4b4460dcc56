/*
 * One segment's start and end time and the summed width of its characters.
 */
package com.syrevio;

public class LineInfo {

    public int startPos;

    public int endPos;

    public int advance;

}
