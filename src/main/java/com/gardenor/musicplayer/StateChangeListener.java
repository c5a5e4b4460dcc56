package com.gardenor.musicplayer;

public interface StateChangeListener {
    /**
     * A scan or repair task calls onStart before its work and onStop once it has shown its result.
     */
    void onStart();
    void onStop();
}
