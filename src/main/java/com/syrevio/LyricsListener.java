/*
 * Callbacks for lyric events, errors and lines, plus per-character width measurement.
 */
package com.syrevio;

public interface LyricsListener {

    public void onLyricsEvent(String s);

    public void onLyricsError(String s);

    public void onLine(Point p);

    public int charWidth(char ch);
}
