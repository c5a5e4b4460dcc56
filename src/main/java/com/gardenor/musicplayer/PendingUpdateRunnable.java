package com.gardenor.musicplayer;

/**
 * This class is a runnable that passes pending values to its owner.
 * 
 */
class PendingUpdateRunnable implements Runnable {
    /**
     * mId holds curr and progress holds max, as the constructor and setup assign them.
     */
    private int mId;
    private int progress;
    private boolean enabled;
    final BaseSeekBar owner;

    PendingUpdateRunnable (BaseSeekBar view, int curr, int max, boolean playing) {
        owner = view;
        mId = curr;
        progress = max;
        enabled = playing;
    }

    /**
     * After applying, it stores itself as the owner's pendingUpdate so setup can reuse it.
     */
    public void run () {
        owner.applyUpdate (mId, progress, enabled);
        owner.pendingUpdate = this;
    }

    /**
     * Set up the runnable with new data.
     */
    public void setup (int curr, int max, boolean playing) {
        mId = curr; progress = max; enabled = playing;
    }
}
