package com.gardenor.musicplayer;

import android.widget.TextView;

/**
 * This class wraps a text label.
 * 
 */
class TextLabel {
    /**
     * The text view the label maps to.
     */
    TextView label;
    final TagBrowserAdapter owner;
    
    TextLabel (TagBrowserAdapter adapter) { owner = adapter; }
    
    /**
     * Returns the label's current text, so label must be set first.
     */
    public String toString () {
        return label.getText ().toString ();
    }
}
