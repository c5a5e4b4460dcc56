package com.gardenor.musicplayer;

/**
 * This class is a runnable that passes pending values to its owner.
 * 
 */
class PendingUpdateRunnable implements Runnable {
    private int mId;
    private int progress;
    private boolean fromUser;
    final BaseSeekBar owner;

    PendingUpdateRunnable (BaseSeekBar view, int id, int progress, boolean fromUser) {
        owner = view;
        mId = id;
        this.progress = progress;
        this.fromUser = fromUser;
    }

    /**
     * After applying, it stores itself as the owner's pendingUpdate so setup can reuse it.
     */
    public void run () {
        owner.applyUpdate (mId, progress, fromUser);
        owner.pendingUpdate = this;
    }

    /**
     * Set up the runnable with new data.
     */
    public void setup (int id, int progress, boolean fromUser) {
        mId = id; this.progress = progress; this.fromUser = fromUser;
    }
}
