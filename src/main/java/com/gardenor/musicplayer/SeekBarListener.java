/*
 * Callbacks a MySeekBar listener gets: drag start, each progress change with whether the user
 * caused it, and stop.
 */
package com.gardenor.musicplayer;

//Interface for seekBar listener
public interface SeekBarListener {
    void onSeekStart(MySeekBar seekBar);
    void onProgressChanged(MySeekBar seekBar, int progress, boolean fromUser);
    void onSeekStop(MySeekBar seekBar);
}
