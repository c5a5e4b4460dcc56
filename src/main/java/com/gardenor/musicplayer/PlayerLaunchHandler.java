/*
 * Handles launch messages 1 and 2 the same way: the first one after mLaunched is false opens the
 * playback activity unless this app's package is already in the foreground, then sets mLaunched to
 * true either way. Because mLaunched is a static field of CWMediaButtonIntentReceiver, later
 * messages do nothing until other code clears it. Other what values are ignored.
 */
package com.gardenor.musicplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class PlayerLaunchHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            if (CWMediaButtonIntentReceiver.mLaunched == false) {
                // msg.obj must be a Context or the cast throws.
                Context context = (Context) msg.obj;
                // equals is called on the returned name, so getForegroundPackage must not return
                // null.
                if (MediaUtils.getForegroundPackage(context).equals("com.gardenor.musicplayer") == false) {
                    Intent launchIntent = new Intent();
                    launchIntent.setClass(context, CWMusicPlayerPlayback.class);
                    launchIntent.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // NEW_TASK is needed to start an activity from a non-activity context, and
                    // CLEAR_TOP brings an existing playback instance forward, removing activities
                    // above it.
                    context.startActivity(launchIntent);
                }
                // Set even when nothing was launched, so a press while the app is in front also
                // blocks later launches.
                CWMediaButtonIntentReceiver.mLaunched = true;
            }
            break;
        case 2:
            if (CWMediaButtonIntentReceiver.mLaunched == false) {
                Context context = (Context) msg.obj;
                if (MediaUtils.getForegroundPackage(context).equals("com.gardenor.musicplayer") == false) {
                    Intent launchIntent = new Intent();
                    launchIntent.setClass(context, CWMusicPlayerPlayback.class);
                    launchIntent.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(launchIntent);
                }
                CWMediaButtonIntentReceiver.mLaunched = true;
            }
            break;
        }
    }
}
