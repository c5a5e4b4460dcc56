package com.gardenor.musicplayer;

import android.view.View;

//Interface for processing item actions
public interface ItemActionListener {
    /**
     * It is a single callback carrying the acted-on view, a long key and an int action.
     */
    void onItemAction(View view, long lastKey, int action);
}
