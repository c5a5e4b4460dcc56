/*
 * Repeats start in performLongClick, which records the start time, resets the count and posts the
 * repeater. Lifting a touch, cancelling it, or releasing the center or enter key goes through
 * stopRepeating, which removes any pending repeat and sends one final report. mStartTime is
 * nonzero only between a long press and that release, and the count given to the listener rises by
 * one per non-final call.
 */
package com.gardenor.musicplayer;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageButton;

/**
 * An image button that, once long-pressed, calls its RepeatListener every repeatInterval ms
 * until it is released. A long press takes the place of the click.
 */
public class CWRepeatingImageButton extends ImageButton {
    /**
     * 500 ms holds until setRepeatListener replaces it.
     */
    long repeatInterval = 500;
    private RepeatListener mListener;
    private long mStartTime;
    private int mRepeatCount;
    private final RepeatRunnable mRepeater = new RepeatRunnable(this);

    public CWRepeatingImageButton(Context context) {
        this(context, null);
    }

    public CWRepeatingImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public CWRepeatingImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusable(true);
        // Long clicks must be enabled, or performLongClick never runs and no repeats start.
        setLongClickable(true);
    }

    public void setRepeatListener(RepeatListener l, long interval) {
        mListener = l;
        repeatInterval = interval;
    }

    @Override
    public boolean performLongClick() {
        mStartTime = SystemClock.elapsedRealtime();
        // Each hold counts again from 0.
        mRepeatCount = 0;
        post(mRepeater);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            stopRepeating();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            stopRepeating();
        }
        return super.onKeyUp(keyCode, event);
    }

    private void stopRepeating() {
        removeCallbacks(mRepeater);
        // Zero means no long press is underway, so a plain tap sends no final report, and clearing
        // it stops a second release event from reporting again.
        if (mStartTime != 0) {
            performRepeat(true);
            mStartTime = 0;
        }
    }

    /**
     * Reports the time held so far and the repeat count; the last call, on release, passes -1.
     */
    void performRepeat(boolean last) {
        if (mListener != null) {
            // Time runs from the long press; released 1200 ms after it gives 1200. The
            // post-increment passes 0 on the first call, then 1, then 2.
            mListener.onRepeat(this, SystemClock.elapsedRealtime() - mStartTime,
                    last ? -1 : mRepeatCount++);
        }
    }
}
