/*
 * Runs audio playback as an Android service, keeping the media player, the track queue, the play
 * state and the broadcasts that tell screens and the widget what changed. Opening a track,
 * stopping or changing media first asks the playback source for a message. If there is one, a
 * popup is shown and pendingOp records the held-back call so handlePendingOp can finish or drop
 * it. Track changes go through playHandler messages 0, 1 and 2, and key presses are queued while
 * transitioning is set. playState uses 0 for playing, 1 for paused, 2 for stopped and 3 for
 * prepared, and each change is mirrored to MediaUtils.setPlayState. Settings and the last track
 * are written to preferences unless prefsSuspended is set.
 */
package com.gardenor.musicplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

public class CWMusicPlayerPlaybackService extends Service {
    /**
     * Handed to every client by onBind.
     */
    private final IBinder binder = new ServiceCallbackBridge(this);
    Context appContext;
    /**
     * Set by advanceTrack and restartTrack. Cleared when an open finishes or fails, or when a
     * popup is declined.
     */
    boolean changingTrack = false;
    /**
     * Compared with key timestamps in handlePrevKey and handleNextKey. The value 0 turns off the
     * timestamp test.
     */
    long lastPrevTime = 0L;
    long lastNextTime = 0L;
    boolean pausedByCall = false;
    PlaybackQueue playQueue;
    /**
     * Position in ms that seek saves while stopped. startFile and openCurrentFile apply it after
     * the next successful prepare and then set it back to 0.
     */
    int pendingSeek = 0;
    int repeatMode = 0;
    private int shuffleMode = 0;
    int boundaryMode = 0;
    /**
     * Passed to the player's setPlayRate after every prepare. 100000 is also the default read from
     * preferences.
     */
    private int playSpeed = 100000;
    /**
     * 0 playing, 1 paused, 2 stopped, 3 prepared but not started. Starts out stopped.
     */
    int playState = 2;
    CWMusicPlayerAppWidgetProvider widgetProvider = CWMusicPlayerAppWidgetProvider.getInstance();
    /**
     * Loop range bounds in ms. A negative bound means no loop range.
     */
    int loopStart = -1;
    int loopEnd = -1;
    int pendingOp;
    ManagedMediaPlayer mediaPlayer;
    PlaybackSource playbackSource;
    private String popupMessage;
    private String pendingFileName;
    /**
     * While true, the repeat, shuffle and boundary setters do nothing, preferences are not written
     * and no foreground notification is posted.
     */
    private boolean prefsSuspended = false;
    boolean pausedByInterruption = false;
    AudioManager mAudioManager;
    private PhoneStateListener phoneListener = new PhoneStateCallback(this);
    Handler pendingKeyHandler = new PendingKeyHandler(this);
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioFocusCallback(this);
    MediaPlayer.OnCompletionListener completionListener = new TrackCompletionListener(this);
    private boolean released = false;
    private Handler playHandler = new PlayHandler(this);
    private int skipDirection = 0;
    private Handler mHandler = new Handler();
    private Runnable prevKeyRunnable = new PlaybackPreviousTask(this);
    private Runnable nextKeyRunnable = new PlaybackNextTask(this);
    /**
     * Shared by all instances. True while a key-driven change or openCurrentFile runs; key presses
     * made during that time are only queued.
     */
    static boolean transitioning = false;
    private final Handler loopHandler = new LoopCheckHandler(this);
    private final int playingState;
    private final int pausedState;
    final Handler wakeLockHandler;
    private BroadcastReceiver commandReceiver;
    private BroadcastReceiver mediaStateReceiver;
    /**
     * 0 means no queued key, 1 a queued previous press and 2 a queued next press.
     */
    static int pendingAction = 0;
    long mTriggerTime;
    Handler timerHandler;
    Runnable timerRunnable;
    private BroadcastReceiver sleepTimerReceiver;

    final void setSkipDirection(int direction) {
        this.skipDirection = direction;
    }

    public CWMusicPlayerPlaybackService() {
        this.playingState = 0;
        this.pausedState = 1;
        this.wakeLockHandler = new WakeLockHandler(this);
        this.commandReceiver = new MusicCommandReceiver(this);
        this.mediaStateReceiver = new MediaStateReceiver(this);
        this.mTriggerTime = 0;
        this.timerHandler = new Handler();
        this.timerRunnable = new SleepTimerTick(this);
        this.sleepTimerReceiver = new SleepTimerReceiver(this);
    }

    void sendAction(String action, String message, boolean confirm) {
        dispatchAction(action, message, confirm, false);
    }

    /**
     * Screen-related actions carry the current audio and favorite ids. Unless force is set, they
     * are dropped while the screen is off. For a popup, force shows the notification and toast at
     * once and then clears the message. Without force, a popup that needs confirmation keeps its
     * message for getPopupMessage. The notification is then shown only when the playback activity
     * is not on top. Each intent that is sent also goes to the widget provider.
     */
    private void dispatchAction(String action, String message, boolean confirm, boolean force) {
        boolean sendNow = true;
        Intent intent = new Intent(action);
        if (action.equals("com.gardenor.musicplayer.meta_changed") || action.equals("com.gardenor.musicplayer.screen_on")) {
            intent.putExtra("audio_id", this.playQueue.getAudioId());
            intent.putExtra("favorite_id", this.playQueue.getFavoriteId());
            if (!force && !MediaUtils.isScreenOn(getApplicationContext())) {
                sendNow = false;
            }
        } else if (action.equals("com.gardenor.musicplayer.show_popup")) {
            intent.putExtra("popup_message", message);
            intent.putExtra("popup_need_confirm", confirm);
            if (!force) {
                if (confirm) {
                    this.popupMessage = message;
                    if (!CWMusicPlayerPlayback.class.getName().equals(MediaUtils.getTopActivityName(this))) {
                        showPopupNotification();
                    }
                } else {
                    this.popupMessage = null;
                }
            } else {
                this.popupMessage = message;
                showPopupNotification();
                this.popupMessage = null;
            }
        }
        if (sendNow) {
            sendBroadcast(intent);
            this.widgetProvider.notifyChange(this, action);
        }
    }

    /**
     * Posts message 0 to pendingKeyHandler after 10 ms.
     */
    final void schedulePendingKey() {
        this.pendingKeyHandler.sendEmptyMessageDelayed(0, 10);
    }

    /**
     * Shows the same text twice: as a notification under the playback_notification id that opens
     * the playback activity, and as a long toast.
     */
    private void showPopupNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.empty_image, this.popupMessage, System.currentTimeMillis());
        notification.setLatestEventInfo(this, getTitle(), this.popupMessage, PendingIntent.getActivity(this, 0, new Intent(this, CWMusicPlayerPlayback.class), 0));
        notificationManager.notify(R.string.playback_notification, notification);
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_message, null);
        ((TextView) view.findViewById(R.id.message)).setText(this.popupMessage);
        Toast toast = new Toast(this);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * The modes are set before the queue is reopened, because setShuffleMode and setBoundaryMode
     * hand them to the queue that playCategory then fills. These setters also write the values
     * back to preferences.
     */
    final boolean restorePreferences() {
        setRepeatMode(MediaUtils.getIntPref(this, "pref_repeat", 0));
        setShuffleMode(MediaUtils.getIntPref(this, "pref_shuffle", 0));
        setBoundaryMode(MediaUtils.getIntPref(this, "pref_boundary", 0));
        setPlaySpeed(MediaUtils.getIntPref(this, "pref_playspeed", 100000));
        return restoreLastPlaying();
    }

    /**
     * Reopens the saved category at the saved id only if the last file still exists. Otherwise it
     * starts category kind 0 with no path and id -1. A NullPointerException during the restore
     * gives false.
     */
    final boolean restoreLastPlaying() {
        try {
            String filename = MediaUtils.getStringPref(this, "pref_last_playing_file_name", null);
            if (MediaUtils.fileExists(filename)) {
                return playCategory(MediaUtils.parseCategoryKind(MediaUtils.getStringPref(this, "category_kind", null)), MediaUtils.getStringPref(this, "category_name", null), MediaUtils.getLongPref(this, "pref_last_playing_id", -1L));
            }
            return playCategory(0, null, -1);
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Removes messages 0, 1 and 2, so only the request sent next is handled.
     */
    final void clearPlayMessages() {
        this.playHandler.removeMessages(0);
        this.playHandler.removeMessages(1);
        this.playHandler.removeMessages(2);
    }

    /**
     * Asks the source for a close message only while playing or paused. It returns null when
     * stopped or prepared.
     */
    final String getPendingPopup() {
        if (this.playState == 0 || this.playState == 1) {
            return this.playbackSource.getCloseMessage();
        }
        return null;
    }

    /**
     * Posts a persistent notification with the title, artist and album under foreground id 1.
     * Tapping it opens the playback viewer.
     */
    private void showForegroundNotification() {
        if (!prefsSuspended) {
            RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_big_album);
            views.setImageViewResource(R.id.widget_artwork, R.drawable.widget_album_artwork_bg);
            views.setTextViewText(R.id.widget_title, getTitle());
            views.setTextViewText(R.id.widget_summary, getString(R.string.widget_summary_format, new Object[]{getArtist(), getAlbum()}));
            Notification notification = new Notification();
            notification.contentView = views;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.icon = R.drawable.widget_album_artwork_bg;
            notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent("com.gardenor.musicplayer.PLAYBACK_VIEWER").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 0);
            startForeground(1, notification);
        }
    }

    private void stopForegroundNotification(boolean removeNotification) {
        stopForeground(removeNotification);
    }

    /**
     * On success, playState becomes 3 and the stored speed is applied. On any exception the player
     * is reset, the foreground notification is removed and playState keeps its old value.
     */
    private boolean prepareFile(String file) {
        boolean isSuccess = true;

        try {
            this.mediaPlayer.reset(false);
            this.mediaPlayer.setDataSource(file);
            this.mediaPlayer.prepare();
            this.mediaPlayer.setPlayRate(this.playSpeed);
            this.playState = 3;
            MediaUtils.setPlayState(this.playState);
        } catch (Exception e) {
            Log.e("CWMediaPlayer", e.getMessage());
            this.mediaPlayer.reset();
            stopForegroundNotification(true);
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * A failed prepare of a .dcf file shows the DRM error. Any other failure shows the generic
     * file error and does not start playback.
     */
    private void startFile(String file) {
        if (!prepareFile(file)) {
            if (file.toLowerCase().endsWith(".dcf")) {
                sendAction("com.gardenor.musicplayer.show_popup", this.appContext.getString(R.string.ERROR_DRM), false);
            } else {
                sendAction("com.gardenor.musicplayer.show_popup", this.appContext.getString(R.string.ERROR_FILE), false);
            }
        } else {
            if (this.pendingSeek > 0) {
                seek(this.pendingSeek);
                this.pendingSeek = 0;
            }
            play();
        }
    }

    // Carries out the operation that was waiting for the user's answer to a popup.
    final void handlePendingOp(boolean confirmed) {
        this.popupMessage = null;

        // pendingOp records which call the popup held back: 0 advanceTrack, 1 openTrack, 3
        // stopPlayback, 4 and 5 the previous and next keys, 6 requestMediaChange. On decline, 0
        // and 2 reset the source and fake a completion so the queue still moves on. The other
        // operations are dropped.
        switch (this.pendingOp) {
            // Confirmed: the advance is sent as message 1, the same message advanceTrack sends for
            // a user action.
            case 0:
                if (confirmed) {
                    clearPlayMessages();
                    this.playHandler.sendEmptyMessage(1);
                    break;
                } else {
                    this.playbackSource.reset();
                    this.changingTrack = false;
                    transitioning = false;
                    this.completionListener.onCompletion(this.mediaPlayer);
                    break;
                }
            case 1:
                if (confirmed) {
                    startFile(this.pendingFileName);
                    break;
                }
                break;
            case 2:
                // Confirmed: the track is reopened from the start with message 2 and playback
                // resumes.
                if (confirmed) {
                    restartTrack();
                    play();
                    break;
                } else {
                    this.playbackSource.reset();
                    this.changingTrack = false;
                    transitioning = false;
                    this.completionListener.onCompletion(this.mediaPlayer);
                    break;
                }
            case 3:
                if (confirmed) {
                    this.playbackSource.reset();
                    stop(true);
                    break;
                }
                break;
            case 4:
                if (confirmed) {
                    this.playbackSource.reset();
                    handlePrevKey(SystemClock.uptimeMillis());
                    break;
                }
                break;
            case 5:
                if (confirmed) {
                    this.playbackSource.reset();
                    handleNextKey(SystemClock.uptimeMillis());
                    break;
                }
                break;
            case 6:
                if (confirmed) {
                    this.playbackSource.reset();
                    sendStateAction("com.gardenor.musicplayer.media_change");
                    break;
                }
                break;
        }
    }

    final boolean isChangingTrack() {
        return this.changingTrack;
    }

    boolean pendingSkip = false;

    final boolean consumePendingSkip() {
        boolean prev = this.pendingSkip;
        this.pendingSkip = false;
        return prev;
    }

    final void setPendingSkip(boolean pendingSkip) {
        this.pendingSkip = pendingSkip;
    }

    final String getPopupMessage() {
        return this.popupMessage;
    }

    /**
     * Arms a check only while playing with both bounds set. Removing the earlier message first
     * keeps at most one check waiting, 500 ms ahead.
     */
    final void scheduleLoopCheck() {
        if (this.playState == 0 && this.loopStart >= 0 && this.loopEnd >= 0) {
            this.loopHandler.removeMessages(0);
            this.loopHandler.sendEmptyMessageDelayed(0, 500);
        }
    }

    private void cancelLoopCheck() {
        this.loopHandler.removeMessages(0);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The queue, source and player below all need appContext, and so do later calls such as
        // the storage checks.
        this.appContext = this;

        this.playQueue = new PlaybackQueue(this);
        this.playbackSource = new PlaybackSource(this);
        this.mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        this.mAudioManager.registerMediaButtonEventReceiver(new ComponentName(getPackageName(), CWMediaButtonIntentReceiver.class.getName()));
        // The player must exist before restorePreferences, because setPlaySpeed calls setPlayRate
        // on it.
        this.mediaPlayer = new ManagedMediaPlayer(this);
        this.mediaPlayer.setOnCompletionListener(new PlayerCompletionListener(this));
        this.mediaPlayer.setOnErrorListener(new PlayerErrorListener(this));
        this.mediaPlayer.setOnInfoListener(new PlayerInfoListener(this));

        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction("com.android.music.musicservicecommand");
        commandFilter.addAction("com.gardenor.musicplayer.musicservicecommand.togglepause");
        commandFilter.addAction("com.gardenor.musicplayer.musicservicecommand.pause");
        commandFilter.addAction("com.gardenor.musicplayer.musicservicecommand.next");
        commandFilter.addAction("com.gardenor.musicplayer.musicservicecommand.previous");
        commandFilter.addAction("com.gardenor.musicplayer.musicservicecommand.ff");
        commandFilter.addAction("com.gardenor.musicplayer.musicservicecommand.rew");
        commandFilter.addAction(Intent.ACTION_SCREEN_ON);
        // The same receiver handles start commands passed on by onStartCommand.
        registerReceiver(this.commandReceiver, commandFilter);

        IntentFilter mediaFilter = new IntentFilter();
        mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        mediaFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        mediaFilter.addDataScheme("file");
        registerReceiver(this.mediaStateReceiver, mediaFilter);

        IntentFilter sleepFilter = new IntentFilter();
        sleepFilter.addAction("com.gardenor.musicplayer.sleep_timer");
        sleepFilter.addAction("com.gardenor.musicplayer.set_sleep_timer");
        sleepFilter.addAction("com.gardenor.musicplayer.cancel_sleep_timer");
        registerReceiver(this.sleepTimerReceiver, sleepFilter);

        // Runs after the receivers are registered and the queue, source and player are built,
        // since it may reopen the last category.
        restorePreferences();

        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(this.phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        MediaUtils.init(this);

        // The service starts in the stopped state, matching the default of playState.
        MediaUtils.setPlayState(2);
    }

    @Override
    public void onDestroy() {
        // Stops while the player still exists, and removes the notification, before the queue,
        // player and source are released.
        stop(true);

        this.playQueue.close();
        this.mediaPlayer.release();
        this.mAudioManager.abandonAudioFocus(this.audioFocusListener);
        this.playbackSource.release();

        // Undoes each of the three registerReceiver calls made in onCreate.
        unregisterReceiver(this.mediaStateReceiver);
        unregisterReceiver(this.commandReceiver);
        unregisterReceiver(this.sleepTimerReceiver);

        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(this.phoneListener, PhoneStateListener.LISTEN_NONE);

        MediaUtils.release();

        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Start intents go through the broadcast command path, so both kinds of command are
        // handled the same way.
        this.commandReceiver.onReceive(this, intent);

        // Asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    final boolean isPlaying() {
        return getPlayState() == 0;
    }

    void sendActionWithFlag(String action, boolean force) {
        dispatchAction(action, null, false, force);
    }

    final void sendStateAction(String action) {
        dispatchAction(action, null, false, false);
    }

    /**
     * Ignored while storage is unmounted. When sleep blocking is on and the playback activity is
     * on top, wake-lock message 0 is sent at once. Otherwise message 1 follows after 5000 ms.
     */
    public void pause() {
        if (!MediaUtils.getStorageState(this.appContext).equals(Intent.ACTION_MEDIA_UNMOUNTED)) {

            this.mediaPlayer.pause();
            this.playState = this.pausedState;

            MediaUtils.setPlayState(this.playState);

            // The loop check runs only while playing, so it is cancelled here.
            cancelLoopCheck();

            sendStateAction("com.gardenor.musicplayer.playstate_pause");

            boolean tophome = CWMusicPlayerPlayback.class.getName().equals(MediaUtils.getTopActivityName(this));
            if (PrefsHelper.isBlockSleepMode(this) && tophome) {
                this.wakeLockHandler.sendEmptyMessageDelayed(0, 0);
            } else {
                this.wakeLockHandler.sendEmptyMessageDelayed(1, 5000);
            }

            if (PrefsHelper.isSleepTimerAutoDisable(this)) {
                sendBroadcast(new Intent("com.gardenor.musicplayer.cancel_sleep_timer"));
            }

            stopForegroundNotification(true);
        }
    }

    public void play() {
        // Audio focus and the media button receiver are requested even when storage is unmounted
        // and the player does not start.
        this.mAudioManager.requestAudioFocus(this.audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        this.mAudioManager.registerMediaButtonEventReceiver(new ComponentName(getPackageName(), CWMediaButtonIntentReceiver.class.getName()));

        if (!MediaUtils.getStorageState(this.appContext).equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
            this.mediaPlayer.start();
            this.playState = 0;

            MediaUtils.setPlayState(this.playState);

            // Re-arms the loop check that pause cancelled, if a loop range is set.
            scheduleLoopCheck();

            sendStateAction("com.gardenor.musicplayer.playstate_resume");

            showForegroundNotification();

            this.wakeLockHandler.sendEmptyMessageDelayed(0, 0);
        }
    }

    /**
     * The source is given the queue's current file and not fileName, which is only opened later.
     * When an open message exists, pendingOp 1 and the saved file name let handlePendingOp call
     * startFile once the user confirms.
     */
    public void openTrack(String fileName) {
        resetLoopRange();

        sendStateAction("com.gardenor.musicplayer.meta_changed");

        this.playbackSource.setDataSource(getFileName());
        String openMessage = this.playbackSource.getOpenMessage();

        if (openMessage != null) {
            stopForegroundNotification(true);

            this.pendingOp = 1;
            this.pendingFileName = fileName;

            sendAction("com.gardenor.musicplayer.show_popup", openMessage, this.playbackSource.isConfirmNeeded());
        }
        else {
            startFile(fileName);
        }

    }

    /**
     * Sets transitioning for the whole open and clears it only at the end or on failure, so key
     * presses during the open are queued.
     */
    public void openCurrentFile(boolean play) {
        transitioning = true;

        String fileName = getFileName();

        resetLoopRange();

        // A null file or play false resets the source and stops with stop(false), which leaves the
        // notification posted. The last-playing preferences are still written below.
        if (fileName == null || !play) {
            this.playbackSource.reset();

            stop(false);
        } else {
            if (!prepareFile(fileName)) {

                if (fileName.toLowerCase().endsWith(".dcf")) {
                    sendAction("com.gardenor.musicplayer.show_popup", this.appContext.getString(R.string.ERROR_DRM), false);
                } else {
                    sendAction("com.gardenor.musicplayer.show_popup", this.appContext.getString(R.string.ERROR_FILE), false);
                }

                this.changingTrack = false;
                transitioning = false;

                // The failed track is skipped with a completion callback, except when repeatMode
                // is 0 and boundaryMode is 1. There the method just returns. Example: repeat 0 and
                // boundary 0 still skip on.
                if (this.repeatMode != 0 || this.boundaryMode != 1) {
                    this.completionListener.onCompletion(this.mediaPlayer);
                    return;
                }

                // A failed open returns before the last-playing preferences are saved.
                return;
            } else {
                if (this.pendingSeek > 0) {
                    seek(this.pendingSeek);
                    this.pendingSeek = 0;
                }

                play();
            }
        }

        // These values are what restoreLastPlaying and the startup code read back.
        if (!prefsSuspended) {
            MediaUtils.putLongPref(this, "pref_last_playing_id", getPlayingId());
            MediaUtils.putStringPref(this, "pref_last_playing_file_name", fileName);
            MediaUtils.putStringPref(this, "pref_last_audio_title", getTitle());
            MediaUtils.putStringPref(this, "pref_last_audio_artist", getArtist());
            MediaUtils.putLongPref(this, "pref_last_audio_album_id", getAlbumId());
        }

        this.changingTrack = false;
        sendStateAction("com.gardenor.musicplayer.media_opened");

        transitioning = false;
    }

    public long getAudioId() {
        return this.playQueue.getAudioId();
    }

    public long getFavoriteId() {
        return this.playQueue.getFavoriteId();
    }

    public void handleNextKey(long timestamp) {
        // While a track change is running, only remember a late key press.
        if ((this.lastNextTime != 0 && this.lastNextTime >= timestamp) || transitioning) {
            // Example: with lastNextTime 1000, a press at 1600 during a change queues a next
            // press. A press at 1400 clears the queue instead.
            if (timestamp > 500 + this.lastNextTime) {
                pendingAction = 2;
            } else {
                pendingAction = 0;
            }
        } else {
            // Removing the earlier callback before posting keeps only one next task waiting.
            this.mHandler.removeCallbacks(this.nextKeyRunnable);
            this.mHandler.post(this.nextKeyRunnable);

            // Further presses now take the queuing branch until the change ends.
            transitioning = true;
            pendingAction = 0;
        }
    }

    /**
     * A loop range limits the rewind; otherwise it covers the whole track. The caller's interval
     * is replaced by 2000 ms for a span under 10 s and by 5000 ms for a span under 60 s. Example:
     * no loop, 45000 ms track, position 3000. The interval becomes 5000, the target -2000 is
     * before start 0, so the seek goes to 0.
     */
    public void rewind(int interval) {
        // Does nothing while storage is unmounted or playback is stopped.
        if (!(MediaUtils.getStorageState(this.appContext).equals(Intent.ACTION_MEDIA_UNMOUNTED) || this.playState == 2)) {
            int start = getLoopStart();
            if (start < 0) {
                start = 0;
            }

            int end = getLoopEnd();
            if (end < 0) {
                end = getTrackDuration();
            }

            long loop = end - start;
            if (loop < 10000) {
                interval = 2000;
            } else if (loop < 60000) {
                interval = 5000;
            }

            int pos = getPosition() - interval;
            if (pos >= start) {
                start = pos;
            }

            seek(start);
            sendStateAction("com.gardenor.musicplayer.playstate_seek");
        }
    }

    /**
     * Uses the same span rules as rewind. A target past the end jumps to 2000 ms before the end.
     * Example: end 45000, position 42000, interval 5000. The target 47000 is past the end, so the
     * seek goes to 43000.
     */
    public void fastForward(int interval) {
        if (!MediaUtils.getStorageState(this.appContext).equals(Intent.ACTION_MEDIA_UNMOUNTED) && this.playState != 2) {
            int start = getLoopStart();
            if (start < 0) {
                start = 0;
            }

            int end = getLoopEnd();
            if (end < 0) {
                end = getTrackDuration();
            }

            long loop = end - start;
            if (loop < 10000) {
                interval = 2000;
            } else if (loop < 60000) {
                interval = 5000;
            }

            int pos = getPosition() + interval;
            if (pos > end) {
                pos = end - 2000;
            }

            seek(pos);
            sendStateAction("com.gardenor.musicplayer.playstate_seek");
        }
    }

    /**
     * Works like handleNextKey and queues 1 for a late press. Here transitioning is set before the
     * task is posted.
     */
    public void handlePrevKey(long timestamp) {
        // While a track change is running, only remember a late key press.
        if ((this.lastPrevTime != 0 && this.lastPrevTime >= timestamp) || transitioning) {
            if (timestamp > 500 + this.lastPrevTime) {
                pendingAction = 1;
            } else {
                pendingAction = 0;
            }
        } else {
            transitioning = true;
            this.mHandler.removeCallbacks(this.prevKeyRunnable);
            this.mHandler.post(this.prevKeyRunnable);
            pendingAction = 0;
        }
    }

    /**
     * While stopped, the position is saved for the next open, where only values above 0 are
     * applied.
     */
    public void seek(int pos) {
        if (this.playState == 2) {
            this.pendingSeek = pos;
        } else {
            this.mediaPlayer.seekTo(pos);
        }
    }

    public int getPosition() {
        int position = 0;

        // Reports 0 while stopped instead of asking the player.
        if (this.playState != 2) {
            position = this.mediaPlayer.getCurrentPosition();
        }
        return position;
    }

    /**
     * While prefsSuspended is set, the mode is neither changed nor saved.
     */
    public void setRepeatMode(int mode) {
        if (!this.prefsSuspended) {
            this.repeatMode = mode;
            MediaUtils.putIntPref(this, "pref_repeat", this.repeatMode);
        }
    }

    public void setShuffleMode(int shuffle) {
        if (!this.prefsSuspended) {
            this.shuffleMode = shuffle;
            // The queue receives the same value, so its order follows the mode.
            this.playQueue.setShuffleMode(this.shuffleMode);
            MediaUtils.putIntPref(this, "pref_shuffle", this.shuffleMode);
        }
    }

    public void setBoundaryMode(int boundary) {
        if (!this.prefsSuspended) {
            this.boundaryMode = boundary;
            this.playQueue.setBrowseMode(this.boundaryMode);
            MediaUtils.putIntPref(this, "pref_boundary", this.boundaryMode);
        }
    }

    /**
     * The speed reaches the player even while prefsSuspended is set; only saving it is skipped.
     */
    public void setPlaySpeed(int playSpeed) {
        this.playSpeed = playSpeed;
        this.mediaPlayer.setPlayRate(this.playSpeed);
        if (!this.prefsSuspended) {
            MediaUtils.putIntPref(this, "pref_playspeed", this.playSpeed);
        }
    }

    /**
     * Passes forceStop false, so a pending close message turns the stop into a popup.
     */
    public void stop(boolean keepNotification) {
        stopPlayback(keepNotification, false);
    }

    public void stopPlayback(boolean keepNotification, boolean forceStop) {
        if (!forceStop) {
            // The popup records pendingOp 3 and returns before the notification and wake-lock
            // steps. handlePendingOp stops later if the user confirms.
            if (getPendingPopup() != null) {
                if (this.playState != 2) {
                    this.pendingOp = 3;

                    sendAction("com.gardenor.musicplayer.show_popup", getPendingPopup(), this.playbackSource.isConfirmNeeded());
                }
                return;
            } else if (this.playState != 2) {
                resetLoopRange();
                this.mediaPlayer.stop();
                this.playState = 2;

                MediaUtils.setPlayState(this.playState);

                sendStateAction("com.gardenor.musicplayer.playstate_stop");
            }
        }
        else if (this.playState != 2) {
            // A forced stop does not wait for an answer. The close message is replaced by the
            // end-of-playlist text and shown at once through the force path.
            if (getPendingPopup() != null) {
                dispatchAction("com.gardenor.musicplayer.show_popup", getString(R.string.END_OF_PLAYLIST), false, true);
            }

            resetLoopRange();
            this.mediaPlayer.stop();
            this.playState = 2;

            MediaUtils.setPlayState(this.playState);

            sendStateAction("com.gardenor.musicplayer.playstate_stop");
        }

        // Reached even when already stopped, so the sleep timer cancel, the notification change
        // and the delayed wake-lock message always follow.
        if (PrefsHelper.isSleepTimerAutoDisable(this)) {
            sendBroadcast(new Intent("com.gardenor.musicplayer.cancel_sleep_timer"));
        }

        // Passes the flag to stopForeground, so true removes the notification and false leaves it
        // posted.
        stopForegroundNotification(keepNotification);

        this.wakeLockHandler.sendEmptyMessageDelayed(1, 5000);
    }

    /**
     * userAction picks playHandler message 1 over 0. isDirectional broadcasts the metadata change
     * before the open.
     */
    public void advanceTrack(boolean userAction, boolean isDirectional) {
        this.changingTrack = true;

        // With an empty queue the service stops and changingTrack stays set.
        if (this.playQueue.isEmpty()) {
            stop(true);
            return;
        }

        if (isDirectional) {
            sendStateAction("com.gardenor.musicplayer.meta_changed");
        }

        this.playbackSource.setDataSource(getFileName());
        String openMessage = this.playbackSource.getOpenMessage();

        // Only a user action shows the source's open message. With pendingOp 0, handlePendingOp
        // finishes the change after the answer.
        if (userAction && openMessage != null) {
            stopForegroundNotification(true);

            this.pendingOp = 0;
            boolean confirm = this.playbackSource.isConfirmNeeded();

            sendAction("com.gardenor.musicplayer.show_popup", openMessage, confirm);

            Log.d("CWMusicPlayer", "need Confirm - " + confirm);

            // When no confirmation is needed, the popup only informs. The source is reset and a
            // completion is faked so the queue moves on at once.
            if (!confirm) {
                Log.d("CWMusicPlayer", "Dont need confirm");
                this.playbackSource.reset();
                this.changingTrack = false;
                transitioning = false;
                this.completionListener.onCompletion(this.mediaPlayer);
            }
            return;
        }

        int what = 0;

        if (userAction) {
            what = 1;
        }

        clearPlayMessages();
        this.playHandler.sendEmptyMessage(what);
    }

    /**
     * Saves the category kind name and path for restoreLastPlaying, then returns the queue's
     * result.
     */
    public boolean playCategory(int type, String path, long id) {
        if (!this.prefsSuspended) {
            MediaUtils.putStringPref(this, "category_kind", MediaUtils.categoryKindName(type));
            MediaUtils.putStringPref(this, "category_name", path);
        }

        return this.playQueue.playFrom(type, path, id);
    }

    public void addFavorite(int bookmark) {
        this.playQueue.addFavorite(bookmark);
    }

    public void deleteAudio(long id) {
        // The current id is read before the delete, so the checks below still know whether the
        // deleted track was playing.
        long playingId = this.playQueue.getAudioId();
        if (id == playingId) {
            stop(true);
        }

        Cursor cursor = MediaUtils.queryAudio(this.appContext, "_id = " + id, "title_key");
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            // Column 6 of the queried row is read as the album id and passed to
            // MediaUtils.onAudioDeleted.
            long albumId = cursor.getLong(6);

            cursor.close();

            MediaUtils.onAudioDeleted(albumId);

            // Fewer than one deleted row is only logged; the queue is still reopened below.
            if (getContentResolver().delete(MediaUtils.AUDIO_CONTENT_URI, "_id=" + id, null) < 1) {
                Log.e("MusicUtils", "Failed to delete file at database " + id);
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        this.playQueue.reopenAfterChange(id);

        if (id == playingId) {
            // Advances with isDirectional true, so the new track's metadata is broadcast.
            advanceTrack(false, true);
        }
    }

    /**
     * A negative bound on either side clears both. Otherwise the player seeks to the start; the
     * check is armed only if playback is running.
     */
    public void setLoopRange(int start, int end) {
        this.loopStart = start;
        this.loopEnd = end;

        if (this.loopStart < 0 || this.loopEnd < 0) {
            resetLoopRange();
        } else {
            seek(this.loopStart);
            scheduleLoopCheck();
        }
    }

    public void resetLoopRange() {
        this.loopStart = -1;
        this.loopEnd = -1;

        cancelLoopCheck();
    }

    public String getFileName() {
        return this.playQueue.getFileName();
    }

    public int getPlayState() {
        return this.playState;
    }

    /**
     * The queue's stored duration replaces the player's when the player reports 0 or
     * getSkipDirection returns 0, and only if the stored value is positive. Example: player 0 and
     * queue 215000 give 215000. A queue value of 0 keeps the player's 0.
     */
    public int getTrackDuration() {
        int duration = getPlayerDuration();
        if (duration == 0 || getSkipDirection() == 0) {
            int trackDuration = this.playQueue.getDuration();
            if (trackDuration > 0) {
                duration = trackDuration;
            }
        }
        return duration;
    }

    public int getPlayerDuration() {
        return this.mediaPlayer.getDuration();
    }

    public void restartTrack() {
        this.changingTrack = true;

        sendStateAction("com.gardenor.musicplayer.meta_changed");

        clearPlayMessages();
        this.playHandler.sendEmptyMessage(2);
    }

    /**
     * The player screen's pending skip animation: 1 next, 2 previous, 0 none. Returns 0 unless the
     * playback activity is on top and playback is running.
     */
    public int getSkipDirection() {
        if (!CWMusicPlayerPlayback.class.getName().equals(MediaUtils.getTopActivityName(this))) {
            return 0;
        }

        if (this.playState != 0) {
            return 0;
        }
        return this.skipDirection;
    }

    /**
     * Turning this on forces repeat 1, shuffle 0 and boundary 1 by setting the fields directly.
     * The queue does not receive these values and they are not saved. The flag is set last, so the
     * notification is removed first.
     */
    public void setPrefsSuspended(boolean prefsSuspended) {
        if (prefsSuspended) {
            this.repeatMode = 1;
            this.shuffleMode = 0;
            this.boundaryMode = 1;

            stopForegroundNotification(true);
        }
        this.prefsSuspended = prefsSuspended;
    }

    public int getCategoryKind() {
        return this.playQueue.getCategoryKind();
    }

    public String getCategoryName() {
        return this.playQueue.getFolderPath();
    }

    public int getShuffleMode() {
        return this.shuffleMode;
    }

    public int getBoundaryMode() {
        return this.boundaryMode;
    }

    public int getPlaySpeed() {
        return this.playSpeed;
    }

    public int getLoopStart() {
        // Any negative value is reported as -1.
        if (this.loopStart < 0) {
            return -1;
        }
        return this.loopStart;
    }

    public int getLoopEnd() {
        if (this.loopEnd < 0) {
            return -1;
        }
        return this.loopEnd;
    }

    public int getRepeatMode() {
        return this.repeatMode;
    }

    public String getTitle() {
        String subject = this.playQueue.getTitle();
        // A missing title is shown as "-"; getAlbum and getArtist do the same.
        if (subject == null) {
            return "-";
        }
        return subject;
    }

    public String getAlbum() {
        String subject = this.playQueue.getAlbum();
        if (subject == null) {
            return "-";
        }
        return subject;
    }

    public String getArtist() {
        String artist = this.playQueue.getArtist();
        if (artist == null) {
            return "-";
        }
        return artist;
    }

    public long getAlbumId() {
        return this.playQueue.getAlbumId();
    }

    public long getArtistId() {
        return this.playQueue.getArtistId();
    }

    public long getPlayingId() {
        return this.playQueue.getCurrentId();
    }

    /**
     * Stops when id is the current favorite and non-negative, or when a favorite is current and id
     * is negative. After the queue removes it, a matching id also runs the next-key path.
     */
    public void removeFavorite(long id) {
        long playingId = this.playQueue.getFavoriteId();
        if (id == playingId && id >= 0) {
            stop(true);
        }
        if (playingId >= 0 && id < 0) {
            stop(true);
        }
        this.playQueue.removeFavorite(id);

        if (id == playingId && id >= 0) {
            handleNextKey(SystemClock.uptimeMillis());
        }
    }

    /**
     * A close message turns this into a popup with pendingOp 6, and the broadcast waits for a
     * confirm. Without one, media_change is broadcast at once.
     */
    public void requestMediaChange() {
        if (getPendingPopup() != null) {
            if (this.playState != 2) {
                this.pendingOp = 6;
                sendAction("com.gardenor.musicplayer.show_popup", getPendingPopup(), this.playbackSource.isConfirmNeeded());
            }
        } else {
            sendStateAction("com.gardenor.musicplayer.media_change");
        }
    }

    public void restoreBookmark() {
        int bookmark = this.playQueue.getBookmarkPosition();
        // A negative bookmark means none. While stopped, seek saves the position for the next
        // open.
        if (bookmark >= 0) {
            seek(bookmark);
        }
    }
}
