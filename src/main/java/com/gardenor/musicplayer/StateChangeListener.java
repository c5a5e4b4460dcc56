package com.gardenor.musicplayer;

public interface StateChangeListener {
    /**
     * Implementers must supply both methods; neither takes arguments nor returns a value.
     */
    void onStart();
    void onStop();
}
