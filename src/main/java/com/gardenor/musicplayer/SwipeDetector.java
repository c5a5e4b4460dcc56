package com.gardenor.musicplayer;

import android.view.MotionEvent;

/**
 * The class that detects the swipe direction from the movement
 * between two events.
 * 
 */
public class SwipeDetector {

    /**
     * The method that detects a reasonable swipe.
     * 
     * @param e1 the first event.
     * @param e2 the second event.
     * @param velocityX the horizontal velocity.
     * @param velocityY the vertical velocity.
     * @return 3 or 2 for a mostly horizontal swipe with positive or
     * negative velocityX, 1 or 0 for a mostly vertical swipe with positive
     * or negative velocityY, and -1 otherwise.
     */
    public static int swipeDirection (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Starts high so that a move with velocityX == 0 counts as vertical.
        float ratio = 10000.0f;
        int direction = -1;
        if (velocityX != 0) {
            ratio = Math.abs(velocityY / velocityX);
        }
        // A ratio below 0.3 is horizontal, above 3 is vertical, and in between gives -1. For
        // example, velocityX=100 and velocityY=20 give 0.2, so 3.
        if (ratio < 0.3f) {
            direction = velocityX > 0 ? 3 : 2;
        } else if (ratio > 3.0f) {
            direction = velocityY > 0 ? 1 : 0;
        }
        return direction;
    }
}
