/*
 * Collapses bursts of queued media-button messages: each message decrements the receiver's shared
 * static pendingMessageCount, and only the one that brings it to zero or below forwards its what
 * code and packed event data to processMediaButton.
 */
package com.gardenor.musicplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/* package */ class MediaButtonHandler extends Handler {
    final CWMediaButtonIntentReceiver receiver;

    /* package */ MediaButtonHandler(CWMediaButtonIntentReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // act only once the last pending message has arrived
        if (--CWMediaButtonIntentReceiver.pendingMessageCount <= 0L) {
            Context context = (Context) msg.obj;
            // Addition binds tighter than shift and OR, so this is (arg1 << 8) | (arg2 + 1000)
            // computed as an int and widened to long; for example arg1 0 and arg2 5 give 1005.
            long eventData = msg.arg1 << 8 | msg.arg2 + 1000;
            receiver.processMediaButton(context, 1, msg.what, eventData);
        }
    }
}
