/*
 * Content observer that ignores every change; with a null handler, callbacks are not posted to any
 * looper.
 */
package com.gardenor.musicplayer;

import android.database.ContentObserver;

/* package */ class ContentChangeObserver extends ContentObserver {
    @Override
    public void onChange(boolean selfChange) {
    }

    protected ContentChangeObserver() {
        super(null);
    }
}
