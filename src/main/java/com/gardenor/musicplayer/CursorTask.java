package com.gardenor.musicplayer;

import android.database.Cursor;

/**
 * A callback of QueryCallbackHandler: the handler stores the query result with setResult, then
 * runs the task, which reads the cursor with getCursor. The cursor may be null.
 */
abstract class CursorTask implements Runnable {
    private Cursor cursor;

    void setResult(int token, Object cookie, Cursor c) {
        cursor = c;
    }

    Cursor getCursor() {
        return cursor;
    }
}
