package com.gardenor.musicplayer;

import android.view.View;

//Interface for the repeats of a held button
public interface RepeatListener {
    /**
     * It is a single callback carrying the held view, the time held in ms and the repeat count.
     */
    void onRepeat(View view, long heldTime, int repeatCount);
}
