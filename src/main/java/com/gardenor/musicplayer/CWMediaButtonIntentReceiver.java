package com.gardenor.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;

/**
 * Headset and media buttons, while the media-button preference is on. A press acts through
 * MediaButtonHandler once a burst of presses is over: the play/pause and headset keys toggle,
 * next and previous skip. Holding play/pause or the headset key opens the player once per hold;
 * with the ff/rew preference, holding next or previous winds.
 */
public class CWMediaButtonIntentReceiver extends BroadcastReceiver {
	/** Set once a hold has opened the player, until the key is released. */
	static boolean mLaunched = false;
	/** Presses whose message MediaButtonHandler has not handled yet. */
	static long pendingMessageCount = 0;
	private static final int CLICK_DELAY = 300;

	private final Handler buttonHandler = new MediaButtonHandler(this);
	private final Handler launchHandler = new PlayerLaunchHandler();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()) || !PrefsHelper.isMediaButtonUse(context)) {
			return;
		}
		KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (event == null) {
			return;
		}
		int keyCode = event.getKeyCode();
		if (event.getAction() == KeyEvent.ACTION_UP) {
			mLaunched = false;
		} else if (event.getRepeatCount() == 0) {
			pendingMessageCount++;
			buttonHandler.sendMessageDelayed(buttonHandler.obtainMessage(keyCode, context), CLICK_DELAY);
		} else if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
			launchHandler.sendMessage(launchHandler.obtainMessage(1, context));
		} else if ((keyCode == KeyEvent.KEYCODE_MEDIA_NEXT || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS)
				&& PrefsHelper.isMediaButtonFfRew(context)) {
			context.startService(new Intent(keyCode == KeyEvent.KEYCODE_MEDIA_NEXT
					? "com.gardenor.musicplayer.musicservicecommand.ff"
					: "com.gardenor.musicplayer.musicservicecommand.rew")
					.setClass(context, CWMusicPlayerPlaybackService.class));
		}
		if (isOrderedBroadcast()) {
			abortBroadcast();
		}
	}

	/**
	 * Starts the service with the command of the key; event_time is now, so the service's key
	 * handlers take it as a new press.
	 */
	void processMediaButton(Context context, int source, int keyCode, long data) {
		String command;
		switch (keyCode) {
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			command = "togglepause";
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			command = "next";
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			command = "previous";
			break;
		default:
			return;
		}
		context.startService(new Intent(context, CWMusicPlayerPlaybackService.class)
				.putExtra("command", command)
				.putExtra("event_time", SystemClock.uptimeMillis()));
	}
}
