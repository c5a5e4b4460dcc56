/*
 * Runs the now-playing screen and drives a playback service object, mPlaybackService, through
 * remote calls. onStart starts and binds the service and registers mStatusListener for the
 * player's broadcast actions. The helper listener and handler objects are each built with this
 * activity and call back into its package-private methods, such as refreshTrackInfo, setPlayState,
 * restartMedia and animateSkip. Fields for repeat, shuffle, loop, effect level, A-B points and the
 * current list type, list and id copy the service's state: refreshState reloads them, and the
 * button handlers change them, push them to the service and redraw their icons. Two Handlers tick
 * the clock every 1000 ms and the lyrics every 200 ms, but only while mIsPlaying is true.
 * initViews must run before any view is touched, and mPlaybackService is never assigned in this
 * class, so each method that calls it without a null check needs it set first.
 */
package com.gardenor.musicplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenor.cwappcert.CWAppCert;

public class CWMusicPlayerPlayback extends Activity {
    static final String TAG = "CWMusicPlayerPlayback";

    /**
     * The repeat values are sent as they are through setRepeatMode. toggleRepeat switches only
     * between REPEAT_NONE and REPEAT_CURRENT.
     */
    private final int REPEAT_NONE = 0;
    private final int REPEAT_CURRENT = 1;
    private final int REPEAT_ALL = 2;
    /**
     * These request codes tell onActivityResult which child screen is returning. A cancelled
     * REQUEST_SEARCH_BROWSE finishes this activity, while a cancelled REQUEST_BROWSE does not.
     */
    private static final int REQUEST_BROWSE = 0;
    private static final int REQUEST_MATRIX_BROWSER = 1;
    private static final int REQUEST_SEARCH_BROWSE = 10;
    /**
     * Both intervals are in milliseconds and are passed to sendEmptyMessageDelayed.
     */
    private static final int UPDATE_INTERVAL = 1000;
    private static final int LYRICS_UPDATE_INTERVAL = 200;
    /**
     * Both message codes are 0, but each one goes to its own Handler, so removing one never
     * removes the other.
     */
    private static final int MESSAGE_UPDATE_TIME = 0;
    private static final int MESSAGE_UPDATE_LYRICS = 0;
    /**
     * Milliseconds between repeat callbacks while the previous or next button is held.
     */
    private static final int BUTTON_REPEAT_RATE = 250;
    private static final int SKIP_NONE = 0;
    /**
     * Effect levels are whole multiples of EFFECT_STEP, so the two digits in setEffectDigits show
     * level / 100000 and the next place down. The default of 100000 shows as 1 and 0.
     */
    private static final int EFFECT_STEP = 10000;
    private static final int EFFECT_VALUE_SLOW = 100000;
    private static final int EFFECT_VALUE_DEFAULT = EFFECT_VALUE_SLOW;
    // jet effect panel range
    private static final int JET_EFFECT_VALUE_MIN = 50000;
    /**
     * The level buttons stop at these bounds. adjustEffect(true) wraps from 150000 back to the
     * minimum instead.
     */
    private static final int JET_EFFECT_VALUE_MAX = 200000;
    /**
     * Milliseconds. B must lie strictly more than this past A to be kept.
     */
    private static final int MIN_AB_SPAN = 2000;
    /**
     * Milliseconds before mClearSkipDirection runs when a refresh finds the same audio id.
     */
    private static final int SKIP_RESET_DELAY = 500;
    View mArtPanel; /* layer_background */
    View mAlbumArtPanel; /* info_panel */
    View mLyricsPanel;
    ImageView mCurrentAlbumViewBackground;
    private ImageView mCurrentAlbumView;
    private TextView mMessageText;
    private IconToast toastNotice;
    private Drawable mDefaultAlbumIcon;
    private View mFullPanel;
    private View mEffectPanel; /* effect_panel */

    /**
     * True after handleIntentData plays a Uri or path. While it is set, the left controls and skip
     * buttons are hidden, skipping and browsing are ignored, refreshState does nothing and the
     * options menu stays empty.
     */
    boolean mEmbeddedMode = false;
    Button mTitleButton;
    Button mArtistButton;
    Button mAlbumButton;
    private MySeekBar mSeekBar;
    ImageButton mRepeatModeButton;
    ImageButton mShuffleModeButton;
    ImageButton mLoopModeButton;
    private CWRepeatingImageButton mPrevButton;
    private ImageButton mPlayPauseButton;
    private CWRepeatingImageButton mNextButton;
    ImageButton mJetEffectButton;
    private ImageButton mEffectPreviewButton;
    private View mEffectSourceView;
    private ImageView mEffectHighDigit;
    private ImageView mEffectLowDigit;
    /**
     * The current playback speed level sent through setPlaySpeed, in units of EFFECT_STEP.
     */
    private int mEffectLevel = EFFECT_VALUE_DEFAULT;
    View mLeftControls;
    private View mLeftButtonTouchPanel;
    private ImageButton mEffectDownButton;
    private ImageButton mEffectResetButton;
    private ImageButton mEffectUpButton;
    private ImageView mElapsedHourDigit;
    private ImageView mElapsedMinTensDigit;
    private ImageView mElapsedMinOnesDigit;
    private ImageView mElapsedSecTensDigit;
    private ImageView mElapsedSecOnesDigit;
    private ImageView mTotalHourDigit;
    private ImageView mTotalMinTensDigit;
    private ImageView mTotalMinOnesDigit;
    private ImageView mTotalSecTensDigit;
    private ImageView mTotalSecOnesDigit;
    private ViewGroup mControlPanel; /* control_panel */
    private ImageButton mRepeatAbButton;

    private static final int MODE_DISABLED = 0;
    private static final int MODE_ENABLED = 1;

    /**
     * Track length in milliseconds. It is also the seek bar maximum and the limit for the elapsed
     * display.
     */
    int mDuration;
    long mLastSeekTime = 0;
    long mLastSeekProgress = 0;
    /**
     * 0 (SKIP_NONE) means no skip is in progress. Nonzero values come through animateSkip and make
     * refreshTrackInfo copy the background art into mCurrentAlbumView.
     */
    private int mSkipDirection = 0;
    /**
     * -1 until a list is chosen. 1 is a single-track search, 2 and 3 are album and artist
     * categories, 5 reads ids from the favorite extras, and 6 marks a Uri opened from an intent. 0
     * changes the loop cycle and icon.
     */
    private int mPlayListType = -1;
    /**
     * The category name passed to playCategory. It is null for Uri playback.
     */
    private String mPlayList = null;
    /**
     * The id of the track, or the favorite for type 5, that is passed to playCategory. -1 means no
     * track, and refreshTrackInfo then shows placeholders.
     */
    private long mPlayId = -1;
    /**
     * Set only by setPlayState. Both schedule methods check it, so no refresh ticks are queued
     * while paused.
     */
    private boolean mIsPlaying = false;

    private ViewGroup mCategoryBar;
    /**
     * Seek bar positions in milliseconds for the A-B loop. -1 means unset, and setABRepeat(-1, -1)
     * clears the range in the service.
     */
    int mPointA = -1;
    int mPointB = -1;
    private int mRepeat = REPEAT_NONE;
    private int mShuffle = MODE_DISABLED;
    private int mLoop = MODE_DISABLED;

    /**
     * 1 after a browse returns RESULT_OK and 2 after it is cancelled. It is not read in this
     * class.
     */
    int mActivityResult = 0;
    /**
     * Set in refreshTrackInfo from whether prepareFile found any lyrics. Every lyrics render and
     * the lyrics ticks check it.
     */
    boolean mIsLyricsSupported = false;

    // Element for Display lyrics
    private static final int MAX_LINES = 4;
    /**
     * These lyrics layout values go straight to the LyricsDisplay constructor in initViews.
     */
    private static final int LYRICS_LINE_BYTES = 64;
    private static final int LYRICS_WIDTH = 335;
    private static final int LYRICS_LINE_SEGMENTS = 30;
    TextView mInfoText;
    ViewGroup mInfoLayout;
    private IconToast progressNotice;
    /**
     * Null whenever no scan dialog is showing. showScanDialog uses it both as the handle and as
     * the showing flag.
     */
    private Dialog scanDialog = null;

    /**
     * Set before a child activity starts and cleared by consumeLaunching in onStop. While it is
     * set, onStop leaves the player marked as visible.
     */
    private boolean mLaunchOtherActivity = false;
    /**
     * Each listener and runnable gets this activity and works through its package-private members.
     */
    private BroadcastReceiver mStatusListener = new PlaybackReceiver(this);
    private ServiceConnection mConnection = new PlaybackServiceConnection(this);
    PlaybackService mPlaybackService;
    /**
     * The audio and album ids seen on the last refresh, with -1 meaning none. refreshTrackInfo
     * compares the service's ids with them to detect a track or album change.
     */
    private long mCurrentAudioId = -1;
    private long mCurrentAlbumId = -1;
    /**
     * The position and lyrics tick Handlers. Each one is rescheduled only through the schedule
     * methods below.
     */
    private final Handler mProgressRefresher = new ProgressRefreshHandler(this);
    private final Handler mLyricsRefresher = new LyricsRefreshHandler(this);
    private RepeatListener mRepeatListener = new RepeatPressListener(this);
    /**
     * Posted on mArtPanel after SKIP_RESET_DELAY, at most once at a time, to clear the skip
     * direction.
     */
    Runnable mClearSkipDirection = new SkipDirectionResetRunnable(this);
    private Animation.AnimationListener mAnimationListener = new PlaybackAnimationListener(this);
    private View.OnTouchListener mTouchListener = new PlaybackTouchListener(this);

    private SeekBarListener mSeekListener = new SeekBarChangeHandler(this);

    /**
     * Called when playback resumes. The lyrics are drawn at once at the current position rather
     * than waiting 200 ms for the first tick, and both schedules do nothing unless mIsPlaying is
     * true.
     */
    final void resumeProgressUpdates() {
        scheduleProgressRefresh();
        if (mIsLyricsSupported) {
            mLyricsView.renderAt(getPosition(), true);
            scheduleLyricsRefresh();
        }
    }

    /**
     * Removes any pending ticks so nothing updates while paused.
     */
    final void pauseProgressUpdates() {
        cancelProgressRefresh();
        if (mIsLyricsSupported) {
            cancelLyricsRefresh();
        }
    }

    /**
     * Runs on each progress tick. A position past the end, or a duration of 0 from a track that
     * had not finished opening, makes it read the duration again. For example, a duration of 0
     * with a position of 500 causes a getDuration call, and then the position is drawn.
     */
    final void updateProgress() {
        int pos = getPosition();
        if (pos > mDuration || mDuration == 0) {
            Log.i(TAG, "Play next song when current time over total titme.");
            Log.i(TAG, "or duration is invalid.");
            try {
                setDuration(mPlaybackService.getDuration());
            } catch (RemoteException ex) {
            }
        }
        updateTimeDisplay(pos, true);
    }

    /**
     * Removing any earlier message first keeps at most one tick queued, so calls made close
     * together do not multiply the refresh rate.
     */
    final void scheduleProgressRefresh() {
        if (mIsPlaying) {
            mProgressRefresher.removeMessages(MESSAGE_UPDATE_TIME);
            mProgressRefresher.sendEmptyMessageDelayed(MESSAGE_UPDATE_TIME, UPDATE_INTERVAL);
        }
    }

    private void cancelProgressRefresh() {
        mProgressRefresher.removeMessages(MESSAGE_UPDATE_TIME);
    }

    /**
     * Same single-pending rule as the progress tick, but at the 200 ms lyrics interval.
     */
    final void scheduleLyricsRefresh() {
        if (mIsPlaying) {
            mLyricsRefresher.removeMessages(MESSAGE_UPDATE_LYRICS);
            mLyricsRefresher.sendEmptyMessageDelayed(MESSAGE_UPDATE_LYRICS, LYRICS_UPDATE_INTERVAL);
        }
    }

    private void cancelLyricsRefresh() {
        mLyricsRefresher.removeMessages(MESSAGE_UPDATE_LYRICS);
    }

    /**
     * Each digit is an ImageView whose drawable level selects the glyph that is shown, and the
     * set*Digits methods drive those levels.
     */
    private void findTimeDigitViews() {
        mElapsedHourDigit = (ImageView) findViewById(R.id.elapsed_hour_digit);
        mElapsedMinTensDigit = (ImageView) findViewById(R.id.elapsed_min_tens_digit);
        mElapsedMinOnesDigit = (ImageView) findViewById(R.id.elapsed_min_ones_digit);
        mElapsedSecTensDigit = (ImageView) findViewById(R.id.elapsed_sec_tens_digit);
        mElapsedSecOnesDigit = (ImageView) findViewById(R.id.elapsed_sec_ones_digit);
        mTotalHourDigit = (ImageView) findViewById(R.id.total_hour_digit);
        mTotalMinTensDigit = (ImageView) findViewById(R.id.total_min_tens_digit);
        mTotalMinOnesDigit = (ImageView) findViewById(R.id.total_min_ones_digit);
        mTotalSecTensDigit = (ImageView) findViewById(R.id.total_sec_tens_digit);
        mTotalSecOnesDigit = (ImageView) findViewById(R.id.total_sec_ones_digit);
    }

    /**
     * The local field is updated even when the service is unbound or the call throws, so
     * refreshTrackInfo still sees the direction.
     */
    void setSkipDirection(int direction) {
        if (mPlaybackService != null) {
            try {
                mPlaybackService.setSkipDirection(direction);
            } catch (RemoteException ex) {
            }
        }
        mSkipDirection = direction;
    }

    /**
     * Passing -1 for both ends clears the loop. Remote failures are ignored, so the markers may
     * then differ from the service.
     */
    private void setABRepeat(int start, int end) {
        try {
            mPlaybackService.setLoopRange(start, end);
        } catch (RemoteException doNothing) {
        }
    }

    /**
     * The position is clamped to mDuration and truncated to whole seconds. For example, 61999 ms
     * shows as 0:01:01. A -1 position from an unbound service becomes 0 seconds. Pass false to
     * leave the seek bar as it is.
     */
    void updateTimeDisplay(int pos, boolean updateSlider){
        if (pos > mDuration) {
            pos = mDuration;
        }
        setElapsedDigits(pos/1000);

        if (updateSlider) {
            mSeekBar.setProgress(pos);
        }
    }

    /**
     * The flag is set before the launch so that this activity's onStop, which runs as the child
     * screen covers it, knows another screen of the app is taking over.
     */
    private synchronized void startActivityLaunch(Intent intent, int requestCode) {
        mLaunchOtherActivity = true;
        startActivityForResult(intent, requestCode);
    }

    /**
     * A null bitmap falls back to the default icon, which is cast to BitmapDrawable. The image is
     * set through a post on the view, and an OutOfMemoryError while getting it leaves the old art
     * in place.
     */
    private void setAlbumArt(Bitmap bm) {
        try {
            if (bm == null) {
                bm = ((BitmapDrawable) mDefaultAlbumIcon).getBitmap();
            }
            mCurrentAlbumView.post(new AlbumArtRunnable(this, bm));
        } catch (OutOfMemoryError e) {
        }
    }

    private String mCurrentPath; 
    /**
     * Opens a file path directly rather than a library category. Remote failures are ignored.
     */
    private void playPath(String path) {
        try {
            mPlaybackService.openFile(path);
        } catch (RemoteException ex) {
        }
    }

    private AlertDialog mPopupDialog;
    /**
     * Both the dialog and the toast are closed first so only one notice is ever showing.
     * mPopupDialog and toastNotice must already exist from initViews.
     */
    void showMessage(String msg, boolean showDialog) {
        // Closes any notice already on screen before showing the new one.
        mPopupDialog.dismiss();
        toastNotice.cancel();
        if (showDialog) {
            mPopupDialog.setMessage(msg);
            mPopupDialog.show();
        } else {
            toastNotice.setIcon(0);
            toastNotice.setMessage(msg);
            toastNotice.setDuration(Toast.LENGTH_LONG);
            toastNotice.show();
        }
    }

    /**
     * True posts ArtSetRunnable onto the background image view. False puts the plain
     * layer_background drawable back on mArtPanel.
     */
    private void setArtVisible(boolean show) {
        if (show) {
            if (mCurrentAlbumViewBackground != null) {
                mCurrentAlbumViewBackground.post(new ArtSetRunnable(this));
            }
        } else {
            mArtPanel.setBackgroundDrawable(getResources().getDrawable(R.drawable.layer_background));
        }
    }

    /**
     * Returns false when the service reports failure or the remote call throws.
     */
    private boolean playFromCategory(int listtype, String listid, long songid) {
        boolean isSuccess = false;
        try {
            isSuccess = mPlaybackService.playCategory(listtype, listid, songid);
        } catch (RemoteException ex) {
        }
        return isSuccess;
    }

    /**
     * The position passed in goes to addFavorite. Nothing happens while unbound.
     */
    private void saveBookmark(int position) {
        if (mPlaybackService != null) {
            try {
                mPlaybackService.addFavorite(position);
            } catch (RemoteException ex) {
            }
        }
    }

    /**
     * The path is stored before requestMediaChange() is called, and restartMedia picks its branch from it.
     * playDefault passes null, which selects the category branch.
     */
    private void setCurrentPath(String path) {
        mCurrentPath = path;
        try {
            mPlaybackService.requestMediaChange();
        } catch (RemoteException ex) {
        }
    }

    /**
     * The visibility checks keep a panel that is already in the target state from playing its
     * animation again. A panel that is GONE is neither VISIBLE nor INVISIBLE, so it is left alone.
     */
    private void setControlsVisible(boolean show) {
        if (show) {
            if (mControlPanel.getVisibility() == View.INVISIBLE) {
                mControlPanel.startAnimation(mPanelFadeIn);
                mControlPanel.setVisibility(View.VISIBLE);
            }
        } else {
            if (mControlPanel.getVisibility() == View.VISIBLE) {
                mControlPanel.startAnimation(mPanelFadeOut);
                mControlPanel.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The duration in milliseconds sets both the seek bar maximum and the total display. For
     * example, 225500 ms gives 225 s, shown as 0:03:45.
     */
    void setDuration(int duration) {
        mDuration = duration;
        setTotalDigits(duration/1000);
        mSeekBar.setMax(duration);
    }

    private String mCurrentTrackKey;
    private DialogInterface.OnClickListener mPopupClickListener = new PlaybackConfirmListener(this);
    private DialogInterface.OnCancelListener mPopupCancelListener = new DialogCancelListener(this);
    /**
     * This runs only when storage reads as mounted. A scan-started or scan-finished broadcast
     * opens or closes the scan dialog, and a null action asks the content resolver whether a scan
     * is running. When storage is not mounted, the message text is shown instead and any scan
     * dialog is closed.
     */
    void updateMediaStatus(String action) {
        if (MediaUtils.getStorageState(this).equals(Intent.ACTION_MEDIA_MOUNTED)) {
            if (action != null) {
                if (action.equals("com.gardenor.musicplayer.mediascan_started")) {
                    showScanDialog(true);
                }
                else if (action.equals("com.gardenor.musicplayer.mediascan_finished")) {
                    showScanDialog(false);
                }
            }
            else {
                if (MediaUtils.isMediaScanning(getContentResolver())) {
                    showScanDialog(true);
                } else {
                    showScanDialog(false);
                }
            }
            mMessageText.setVisibility(View.GONE);
        }
        else {
            mMessageText.setText(R.string.sdcard_inserted_no_popup_msg);
            mMessageText.setVisibility(View.VISIBLE);
            showScanDialog(false);
        }
    }

    /**
     * A-B state machine. The first press stores A, the second stores B only if it lies more than
     * MIN_AB_SPAN after A, and the third clears both. Positions are seek bar progress in
     * milliseconds, with -1 meaning unset. With buttonDown false only the icon and markers are
     * redrawn.
     */
    void handleABButton(boolean buttonDown) {
        if (buttonDown) {
            if (mPointA < 0) {
                mPointA = mSeekBar.getProgress();
                mPointB = -1;
            } else if (mPointB < 0) {
                mPointB = mSeekBar.getProgress();
                // For example, with A at 30000, a second press at 31500 is within 2000 ms, so both
                // points are cleared. A press at 40000 sets the loop from 30000 to 40000.
                if (mPointB > mPointA + MIN_AB_SPAN) {
                    setABRepeat(mPointA, mPointB);
                } else {
                    mPointA = mPointB = -1;
                    setABRepeat(mPointA, mPointB);
                }
            } else {
                mPointA = mPointB = -1;
                setABRepeat(mPointA, mPointB);
            }
        }

        // The icon and the seek bar markers are redrawn from the point state in both modes, so
        // resetABRepeat and refreshState can reuse this code.
        if (mPointA < 0 && mPointB < 0) {
            // no point set
            mRepeatAbButton.setImageResource(R.drawable.player_repeat_a_button);
        } else if (mPointB < 0) {
            // only point A set
            mRepeatAbButton.setImageResource(R.drawable.player_repeat_ab_button);
        } else {
            // A and B set
            mRepeatAbButton.setImageResource(R.drawable.player_repeat_off_button);
        }
        mSeekBar.setRepeatMarkers(mPointA, mPointB);
    }

    /**
     * Closes any browser already started with REQUEST_MATRIX_BROWSER before opening a new one, so
     * only one is open at a time.
     */
    private synchronized void openBrowser() {
        if (!isFinishing()) {
            mLaunchOtherActivity = true;
            Intent browser = new Intent(getApplicationContext(), CWMusicPlayerMatrixBrowser.class);
            finishActivity(REQUEST_MATRIX_BROWSER);
            startActivityLaunch(browser, REQUEST_MATRIX_BROWSER);
        }
    }

    /**
     * State 0 marks playback as running and starts the ticks, and state 1 marks it paused and
     * stops them. Any other value leaves the button and the ticks unchanged.
     */
    void setPlayState(int playState) {
        switch (playState) {
            case 0:
                mPlayPauseButton.setImageResource(R.drawable.player_play_button);
                mIsPlaying = true;
                resumeProgressUpdates();
                break;
            case 1:
                mPlayPauseButton.setImageResource(R.drawable.player_pause_button);
                mIsPlaying = false;
                pauseProgressUpdates();
                break;
        }
    }

    /**
     * With false, the current mode is only sent again and the icon is redrawn, which
     * resynchronises the service and the button. If the remote call throws, the icon is not
     * redrawn.
     */
    void toggleRepeat(boolean changeButtonState) {
        if (changeButtonState) {
            switch (mRepeat) {
                case REPEAT_NONE:
                    mRepeat = REPEAT_CURRENT;
                    break;
                case REPEAT_CURRENT:
                    mRepeat = REPEAT_NONE;
                    break;
            }
        }

        try {
            mPlaybackService.setRepeatMode(mRepeat);
            switch (mRepeat) {
            case REPEAT_NONE:
                mRepeatModeButton.setImageResource(R.drawable.player_repeat_off_song_button);
                break;
            case REPEAT_CURRENT:
                mRepeatModeButton.setImageResource(R.drawable.player_repeat_on_song_button);
                break;
            }
        } catch (RemoteException ex) {
        }
    }

    GestureDetector mGestureDetector;
    private Animation mPanelSlideIn;
    private Animation mPanelFadeIn;
    private Animation mPanelSlideOut;
    private Animation mPanelFadeOut;
    Animation mAlbumInfoSlideIn;
    Animation mAlbumInfoFadeIn;
    Animation mAlbumInfoSlideOut;
    Animation mAlbumInfoFadeOut;
    /**
     * The order matters. Views must exist before listeners attach. setControlsVisible needs
     * mPanelFadeIn and mPanelFadeOut, so it runs after the animations load. mPopupDialog and
     * toastNotice must be created here before showMessage can be used.
     */
    private void initViews() {
        mArtPanel = findViewById(R.id.layer_background);
        mMessageText = (TextView) findViewById(R.id.message_text);
        // Alpha 169 out of 255 gives a translucent black strip behind the message.
        mMessageText.setBackgroundColor(Color.argb(169, 0, 0, 0));
        mLeftControls = findViewById(R.id.icon_border);
        mLeftButtonTouchPanel = findViewById(R.id.icon_border_touch);
        mAlbumArtPanel = findViewById(R.id.info_panel);
        mLyricsPanel = findViewById(R.id.lyrics_panel);
        mInfoText = (TextView) mAlbumArtPanel.findViewById(R.id.info_text);
        mInfoLayout = (ViewGroup) mAlbumArtPanel.findViewById(R.id.info_layout);
        // Both panels contain a view with the id current_album, so each lookup is scoped to its
        // own panel to get the two different ImageViews.
        mCurrentAlbumViewBackground = (ImageView) mAlbumArtPanel
                .findViewById(R.id.current_album);
        mCurrentAlbumView = (ImageView) mLyricsPanel
                .findViewById(R.id.current_album);
        mLeftControls.setOnTouchListener(mTouchListener);
        mLeftButtonTouchPanel.setOnTouchListener(mTouchListener);
        mCurrentAlbumViewBackground.setOnTouchListener(mTouchListener);

        mDefaultAlbumIcon = getResources().getDrawable(R.drawable.stereo_info);

        mControlPanel = (ViewGroup) findViewById(R.id.control_panel);
        mRepeatModeButton = (ImageButton) findViewById(R.id.repeat_mode);
        mShuffleModeButton = (ImageButton) findViewById(R.id.shuffle_mode);
        mLoopModeButton = (ImageButton) findViewById(R.id.loop_mode);
        mJetEffectButton = (ImageButton) findViewById(R.id.jet_effect);
        mRepeatModeButton.setOnTouchListener(mTouchListener);
        mShuffleModeButton.setOnTouchListener(mTouchListener);
        mLoopModeButton.setOnTouchListener(mTouchListener);
        mJetEffectButton.setOnTouchListener(mTouchListener);
        mCategoryBar = (ViewGroup) findViewById(R.id.header);
        mTitleButton = (Button) findViewById(R.id.title_name);
        mArtistButton = (Button) findViewById(R.id.artist_name);
        mAlbumButton = (Button) findViewById(R.id.album_name);
        mTitleButton.setSelected(true);
        mArtistButton.setSelected(true);
        mAlbumButton.setSelected(true);
        mTitleButton.setOnTouchListener(mTouchListener);
        mArtistButton.setOnTouchListener(mTouchListener);
        mAlbumButton.setOnTouchListener(mTouchListener);

        mFullPanel = findViewById(R.id.control_buttons);
        mRepeatAbButton = (ImageButton) findViewById(R.id.repeat_ab);
        mPrevButton = (CWRepeatingImageButton) findViewById(R.id.previous_button);
        mPlayPauseButton = (ImageButton) findViewById(R.id.playToggle);
        mNextButton = (CWRepeatingImageButton) findViewById(R.id.next_button);
        mEffectPreviewButton = (ImageButton) findViewById(R.id.jet_effect_button);
        mEffectSourceView = findViewById(R.id.jet_effect_button_source_view);
        mEffectHighDigit = (ImageView) findViewById(R.id.jet_effect_high_digit);
        mEffectLowDigit = (ImageView) findViewById(R.id.jet_effect_low_digit);
        // The repeating buttons call mRepeatListener every BUTTON_REPEAT_RATE ms while they are
        // held.
        mPrevButton.setRepeatListener(mRepeatListener, BUTTON_REPEAT_RATE);
        mNextButton.setRepeatListener(mRepeatListener, BUTTON_REPEAT_RATE);

        mEffectPanel = findViewById(R.id.jet_effect_panel);
        mEffectDownButton = (ImageButton) findViewById(R.id.effect_level_down);
        mEffectUpButton = (ImageButton) findViewById(R.id.effect_level_up);
        mEffectResetButton = (ImageButton) findViewById(R.id.effect_level_reset);

        findTimeDigitViews();
        mSeekBar = (MySeekBar) findViewById(R.id.seek_bar);
        mSeekBar.setSeekBarChangeListener(mSeekListener);

        // Each of the four lyric lines has a front and a back view id, in the same order, matching
        // MAX_LINES.
        mLyricsView = new LyricsDisplay(this, MAX_LINES, LYRICS_LINE_BYTES, LYRICS_WIDTH,
                LYRICS_LINE_SEGMENTS, new int[] { R.id.lyrics_line1, R.id.lyrics_line2,
                        R.id.lyrics_line3, R.id.lyrics_line4 },
                new int[] { R.id.lyrics_line1_back, R.id.lyrics_line2_back,
                        R.id.lyrics_line3_back, R.id.lyrics_line4_back });

        // Initializing Gesture Detector.
        mGestureDetector = new GestureDetector(new PlaybackGestureListener(this));

        // Load the animations.
        mPanelSlideIn = AnimationUtils.loadAnimation(this,
                R.anim.player_control_panel_slide_in);

        mPanelFadeIn = AnimationUtils.loadAnimation(this,
                R.anim.player_control_panel_fade_in);
        mPanelFadeOut = AnimationUtils.loadAnimation(this,
                R.anim.player_control_panel_fade_out);
        mPanelSlideOut = AnimationUtils.loadAnimation(this,
                R.anim.player_control_panel_slide_out);

        // The album-info animations are separate instances from the panel ones, so the listener
        // attached below fires only for the album-info transitions.
        mAlbumInfoSlideIn = AnimationUtils.loadAnimation(this,
                R.anim.player_control_panel_slide_in);
        mAlbumInfoFadeIn = AnimationUtils.loadAnimation(this,
                R.anim.player_control_panel_fade_in);
        mAlbumInfoFadeOut = AnimationUtils.loadAnimation(this,
                R.anim.player_control_panel_fade_out);
        mAlbumInfoSlideOut = AnimationUtils.loadAnimation(this,
                R.anim.player_control_panel_slide_out);

        mAlbumInfoSlideIn.setAnimationListener(mAnimationListener);
        mAlbumInfoFadeOut.setAnimationListener(mAnimationListener);
        // The stored preference decides whether the control panel starts shown. This is applied
        // again when the settings screen returns.
        setControlsVisible(PrefsHelper.isShowOptions(this));
        toastNotice = new IconToast(this);

        // The popup dialog is created once here and then reused by showMessage.
        mPopupDialog = MediaUtils.createScanDialog(this, getString(R.string.scan_avail_medialib_text),
                mPopupClickListener, mPopupCancelListener);
    }

    /**
     * Seconds are split into h:mm:ss drawable levels. For example, 3725 s is 1 h 2 min 5 s, giving
     * levels 1, 0, 2, 0, 5. The hour shows only its last digit, so 10 hours appears as 0.
     */
    private void setElapsedDigits(int aSeconds) {
        int hours = aSeconds / 3600;
        int minutes = (aSeconds / 60) % 60;
        int seconds = aSeconds % 60;
        mElapsedHourDigit.getDrawable().setLevel(hours % 10);
        mElapsedMinTensDigit.getDrawable().setLevel(minutes / 10);
        mElapsedMinOnesDigit.getDrawable().setLevel(minutes % 10);
        mElapsedSecTensDigit.getDrawable().setLevel(seconds / 10);
        mElapsedSecOnesDigit.getDrawable().setLevel(seconds % 10);
    }

    /**
     * Shuffle is a two-state toggle. With false, the current mode is only re-sent and the icon
     * redrawn, and a remote failure leaves the icon as it was.
     */
    void toggleShuffle(boolean changeButtonState) {
        if (changeButtonState) {
            switch (mShuffle) {
            case MODE_DISABLED:
                mShuffle = MODE_ENABLED;
                break;
            case MODE_ENABLED:
                mShuffle = MODE_DISABLED;
                break;
            }
        }

        try {
            mPlaybackService.setShuffleMode(mShuffle);
            switch (mShuffle) {
            case MODE_DISABLED:
                mShuffleModeButton.setImageResource(R.drawable.player_shuffle_off_button);
                break;
            case MODE_ENABLED:
                mShuffleModeButton.setImageResource(R.drawable.player_shuffle_button);
                break;
            }
        } catch (RemoteException ex) {
        }
    }

    /**
     * An album search takes precedence over an artist search. The intent is cleared first so a
     * later call does not relaunch. Request code 0 is REQUEST_BROWSE, whose cancel keeps
     * this activity open; REQUEST_SEARCH_BROWSE finishes it on cancel.
     */
    private void handleIntentSearch() {
        Intent i = getIntent();

        if (i != null) {
            long album = i.getLongExtra("search_album", -1);
            long artist = i.getLongExtra("search_artist", -1);
            boolean isInternalSearch = i.getBooleanExtra("internalSearch", false);

            if (album >= 0) {
                clearIntent();
                Intent intent = new Intent(this, CWMusicPlayerBrowserTabHost.class);
                // Kind 2 with an album id and kind 3 with an artist id are the same extras that
                // the artist_name and album_name buttons build in clickHandler.
                intent.putExtra("category_kind", 2);
                intent.putExtra("category_name", Long.toString(album));
                intent.putExtra("audio_id", -1);
                startActivityLaunch(intent, isInternalSearch ? REQUEST_BROWSE : REQUEST_SEARCH_BROWSE);
            } else if (artist >= 0) {
                clearIntent();
                Intent intent = new Intent(this, CWMusicPlayerBrowserTabHost.class);
                intent.putExtra("category_kind", 3);
                intent.putExtra("category_name", Long.toString(artist));
                intent.putExtra("audio_id", -1);
                startActivityLaunch(intent, isInternalSearch ? REQUEST_BROWSE : REQUEST_SEARCH_BROWSE);
            }
        }
    }

    /**
     * Same h:mm:ss split as setElapsedDigits, applied to the total-length digits.
     */
    private void setTotalDigits(int aSeconds) {
        int hours = aSeconds / 3600;
        int minutes = (aSeconds / 60) % 60;
        int seconds = aSeconds % 60;
        mTotalHourDigit.getDrawable().setLevel(hours % 10);
        mTotalMinTensDigit.getDrawable().setLevel(minutes / 10);
        mTotalMinOnesDigit.getDrawable().setLevel(minutes % 10);
        mTotalSecTensDigit.getDrawable().setLevel(seconds / 10);
        mTotalSecOnesDigit.getDrawable().setLevel(seconds % 10);
    }

    /**
     * Hides or shows the left controls and skip buttons, then tells the service to suspend or
     * resume its preferences. That call needs mPlaybackService to be set.
     */
    private void setEmbeddedMode(boolean remote) {
        mEmbeddedMode = remote;
        if (mEmbeddedMode) {
            mLeftControls.setVisibility(View.INVISIBLE);
            mNextButton.setVisibility(View.INVISIBLE);
            mPrevButton.setVisibility(View.INVISIBLE);
        } else {
            mLeftControls.setVisibility(View.VISIBLE);
            mNextButton.setVisibility(View.VISIBLE);
            mPrevButton.setVisibility(View.VISIBLE);
        }

        try {
            mPlaybackService.setPrefsSuspended(remote);
        } catch (RemoteException doNothing) {
        }
    }

    /**
     * A search_track extra plays that single track as list type 1. A data Uri is then looked up in
     * the media library, by path for file Uris and by the Uri otherwise. If no row matches, the
     * raw path is opened. Whatever the outcome, the finally block hides the controls and enters
     * embedded mode.
     */
    final void handleIntentData() {
        Intent i = getIntent();
        if (i != null) {
            long id = i.getLongExtra("search_track", -1);
            if (id >= 0) {
                mPlayListType = 1;
                mPlayId = id;
                playDefault();
            }
            // This replaces the activity's intent so later calls see no extras. The local i still
            // holds the old intent, so getData below still works.
            clearIntent();
            Uri playdata = i.getData();
            
            if (playdata != null && playdata.toString().length() > 0) {
                Cursor c = null;
                if ("file".equals(playdata.getScheme()))
                	c = MediaUtils.queryByPath(this, playdata.getPath());
                else
                	c = MediaUtils.queryByUri(this, playdata);
                              
                mPlayListType = 6;
                mPlayList = null;
                try {
                    if (c != null) {
                        if (c.getCount() > 0) {
                            // The managed cursor's lifetime is tied to this activity, so it is not
                            // closed on this path. The empty cursor below is closed by hand.
                            startManagingCursor(c);
                            c.moveToFirst();
                            // Column 0 of the first row is used as the play id.
                            mPlayId = c.getLong(0);
                            playDefault();
                        } else {
                            mPlayId = -1;                          
                            c.close();
                            playPath(playdata.getPath());
                        }
                    }
                    else 
            			Toast.makeText(CWMusicPlayerPlayback.this, "Can not play media.", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.d("CWMusicPlayer", "couldn't start playback: " + e);
                	Toast.makeText(CWMusicPlayerPlayback.this, "Can not play media.", Toast.LENGTH_SHORT).show();
                } finally {
                    setControlsVisible(false);
                    setEmbeddedMode(true);
                }
            }
        }
    }

    /**
     * For example, level 120000 gives a high digit of 1 and a low digit of 2. The digit views are
     * then drawn into a drawing cache and copied as a mutable ARGB_4444 bitmap onto the preview
     * button. If no cache exists yet, the NullPointerException schedules a retry 100 ms later.
     */
    void setEffectDigits(int level) {
        int high = level / 100000;
        int low = (level % 100000) / 10000;
        mEffectHighDigit.getDrawable().setLevel(high);
        mEffectLowDigit.getDrawable().setLevel(low);

        mEffectSourceView.buildDrawingCache();
        try {
            mEffectPreviewButton.setImageBitmap(mEffectSourceView.getDrawingCache(false)
                    .copy(Bitmap.Config.ARGB_4444, true));
        } catch (NullPointerException e) {
            mEffectSourceView.postDelayed(new EffectDigitsRunnable(this, level), 100);
        }
    }

    /**
     * A third loop state, after MODE_DISABLED (0) and MODE_ENABLED (1).
     */
    private static final int LOOP_AUTO = 2;

    /**
     * The cycle is 0, then 1, then 2. From 2 it goes back to 0 only for list type 0 and to 1 for
     * other types, so for those types the cycle stays between 1 and 2 once it has left 0. State 0
     * uses the disabled icon only for list type 0; otherwise it shares the icon with LOOP_AUTO.
     */
    void toggleLoopMode(boolean changeButtonState) {
        if (changeButtonState) {
            switch (mLoop) {
            case MODE_DISABLED:
                mLoop = MODE_ENABLED;
                break;
            case MODE_ENABLED:
                mLoop = LOOP_AUTO;
                break;
            case LOOP_AUTO:
                if (mPlayListType == 0) {
                    mLoop = MODE_DISABLED;
                } else {
                    mLoop = MODE_ENABLED;
                }
                break;
            }
        }
        try {
            mPlaybackService.setBoundaryMode(mLoop);
            switch (mLoop) {
            case MODE_DISABLED:
                if (mPlayListType == 0) {
                    mLoopModeButton.setImageResource(R.drawable.player_loopmode_disabled);
                } else {
                    mLoopModeButton.setImageResource(R.drawable.player_loop_mode_button);
                }
                break;
            case MODE_ENABLED:
                mLoopModeButton.setImageResource(R.drawable.player_previous_play);
                break;
            case LOOP_AUTO:
                mLoopModeButton.setImageResource(R.drawable.player_loop_mode_button);
                break;
            }
        } catch (RemoteException ex) {
        }
    }

    /**
     * Returns -1 when unbound or when the call throws, and callers that compare with 1 or 2 treat
     * -1 as neither.
     */
    private int getPlayState() {
        int status = -1;
        if (mPlaybackService != null) {
            try {
                status = mPlaybackService.getPlayState();
            } catch (RemoteException ex) {
            }
        }
        return status;
    }

    /**
     * An empty Intent rather than null, so getIntent callers keep getting a non-null value without
     * extras.
     */
    private void clearIntent() {
        setIntent(new Intent());
    }

    /**
     * With up true the level steps by 10000 up to 150000, and the next step from 150000 wraps to
     * JET_EFFECT_VALUE_MIN. For example 140000 becomes 150000, then 50000. With up false the
     * current level is only pushed to the service and redrawn; the effect buttons change it before
     * calling here.
     */
    final void adjustEffect(boolean up) {
        if (up) {
            if (mEffectLevel < 150000) {
                mEffectLevel += EFFECT_STEP;
            } else {
                mEffectLevel = JET_EFFECT_VALUE_MIN;
            }
        }
        // The digits are redrawn only if setPlaySpeed succeeds.
        try {
            mPlaybackService.setPlaySpeed(mEffectLevel);
            setEffectDigits(mEffectLevel);
        } catch (RemoteException ex) {
        }
    }

    /**
     * Skipped in embedded mode so that the list type 6 and play id set by handleIntentData are not
     * overwritten. If a call throws partway, the fields read before it keep their new values and
     * the rest keep their old ones.
     */
    final void refreshState() {
        if (!mEmbeddedMode) {
            try {
                mRepeat = mPlaybackService.getRepeatMode();
                mShuffle = mPlaybackService.getShuffleMode();
                mLoop = mPlaybackService.getBoundaryMode();
                mEffectLevel = mPlaybackService.getPlaySpeed();
                mPointA = mPlaybackService.getLoopStart();
                mPointB = mPlaybackService.getLoopEnd();
                mPlayListType = mPlaybackService.getCategoryKind();
                mPlayList = mPlaybackService.getCategoryName();
                // List type 5 reads its id from getFavoriteId; all other types use getAudioId. The
                // same split appears in the favorite_id and audio_id extras.
                if (mPlayListType == 5) {
                    mPlayId = mPlaybackService.getFavoriteId();
                } else {
                    mPlayId = mPlaybackService.getAudioId();
                }
            } catch (RemoteException ex) {
            }
        }
    }

    /**
     * Removes the notification posted under the playback_notification string id, then passes the
     * user's answer to the service's pending operation.
     */
    final void cancelNotification(boolean accepted) {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                .cancel(R.string.playback_notification);
        try {
            mPlaybackService.handlePendingOp(accepted);
        } catch (RemoteException e) {
        }
    }

    /**
     * Plays the stored list type, list and id through playCategory.
     */
    private boolean playCurrent() {
        return playFromCategory(mPlayListType, mPlayList, mPlayId);
    }

    /**
     * Returns false only when there is no play id. The play button state is synced first. Track
     * text, lyrics and art are reloaded only when the service's path differs from the last one
     * seen, or is null.
     */
    final boolean refreshTrackInfo() {
        boolean hasTrack = true;
        try {
            if (mPlaybackService.getPlayState() == 0) {
                setPlayState(0);
            } else {
                setPlayState(1);
            }
        } catch (RemoteException ex) {
        }

            if (mPlayId == -1) {
                if (mTitleButton != null) {
                    mTitleButton.setText("-");
                }
                if (mArtistButton != null) {
                    mArtistButton.setText("-");
                }
                if (mAlbumButton != null) {
                    mAlbumButton.setText("-");
                }
                setAlbumArt(null);
                mCurrentAlbumId = -1;
                // The empty key makes the next real path compare as different, so the metadata
                // reloads.
                mCurrentTrackKey = "";
                updateProgress();
                hasTrack = false;
            } else {
                try {
                    updateProgress();
                    setDuration(mPlaybackService.getDuration());
                    String key = mPlaybackService.getPath();
                    if (key == null || !key.equals(mCurrentTrackKey)) {
                        mCurrentTrackKey = key;
                        if (mTitleButton != null) {
                            mTitleButton.setText(mPlaybackService.getTitle());
                        }
                        // The artist_name button shows the album and album_name the artist.
                        if (mArtistButton != null) {
                            mArtistButton.setText(mPlaybackService.getAlbum());
                        }
                        if (mAlbumButton != null) {
                            mAlbumButton.setText(mPlaybackService.getArtist());
                        }
                        // load lyrics
                        if (mLyricsView != null) {
                            mLyricsView.clearText();
                            // Lyrics file exists flags.
                            if (mLyricsView.prepareFile(mCurrentTrackKey) > 0) {
                                mIsLyricsSupported = true;
                            }
                            else {
                                mIsLyricsSupported = false;
                            }
                            // Fixed 366 by 366 pixel layout parameters, reapplied on every track
                            // change.
                            mInfoText.setLayoutParams(new FrameLayout.LayoutParams(366, 366));
                            mInfoLayout.setLayoutParams(new FrameLayout.LayoutParams(366, 366));
                        }
                    }
                    // The info overlays are hidden on every refresh. clickHandler turns them on
                    // again.
                    mInfoLayout.setVisibility(View.GONE);
                    mInfoText.setVisibility(View.GONE);

                    long albumId = mPlaybackService.getAlbumId();
                    long audioId = mPlaybackService.getAudioId();

                    // mSkipDirection is reset to SKIP_NONE (0) in every onStart, so this copy
                    // happens only after something has set a skip direction.
                    if (getSkipDirection() != 0 && mCurrentAlbumView != null) {
                        mCurrentAlbumView.setImageDrawable(mCurrentAlbumViewBackground
                                .getDrawable());
                    }

                    // Art is reloaded when the album id changes or when there is no key. The same
                    // value is passed to MediaUtils.getArtwork.
                    if (albumId != mCurrentAlbumId || key == null) {
                        if (mCurrentAlbumViewBackground != null) {
                            setAlbumArt(MediaUtils.getArtwork(this, albumId));
                        }
                    }

                    // If audioId matches the value stored on the previous refresh, the skip
                    // direction is cleared after SKIP_RESET_DELAY instead. removeCallbacks first
                    // keeps at most one clear pending.
                    if (audioId != mCurrentAudioId) {
                        // A new audio id posts TrackChangeRunnable on the background art view.
                        mCurrentAlbumViewBackground.post(new TrackChangeRunnable(this));
                    } else {
                        mArtPanel.removeCallbacks(mClearSkipDirection);
                        mArtPanel.postDelayed(mClearSkipDirection, SKIP_RESET_DELAY);
                    }

                    // These are stored only after the comparisons above, so the next refresh
                    // compares against this one.
                    mCurrentAlbumId = albumId;
                    mCurrentAudioId = audioId;
                    hasTrack = true;
                } catch (RemoteException ex) {
                }
            }
        // A remote failure in the track branch still returns true, because hasTrack starts out
        // true.
        return hasTrack;
    }

    final void showAlbumArtPanel() {
        setArtVisible(true);
    }

    /**
     * The icon and markers are redrawn through handleABButton(false) before the service's range is
     * cleared.
     */
    final void resetABRepeat() {
        mPointA = -1;
        mPointB = -1;
        handleABButton(false);
        setABRepeat(mPointA, mPointB);
    }

    /**
     * Remote failures are ignored, and mPlaybackService must be set.
     */
    private void stopPlayback() {
        try {
            mPlaybackService.stop();
        } catch (RemoteException ex) {
        }
    }

    /**
     * In embedded mode with state 2 and no play id, the default list is started instead of play.
     */
    private void startPlayback() {
        try {
            if (mEmbeddedMode) {
                // An unbound service gives -1, which takes the default branch and calls play.
                switch (getPlayState()) {
                case 2:
                    if (mPlayId >= 0) {
                        mPlaybackService.play();
                    } else {
                        playDefault();
                    }
                    break;
                default:
                    mPlaybackService.play();
                    break;
                }
            } else {
                mPlaybackService.play();
            }
        } catch (RemoteException e) {
        }
    }

    private void pausePlayback() {
        try {
            mPlaybackService.pause();
        } catch (RemoteException ex) {
        }
    }

    /**
     * The current uptime is sent with the skip. In embedded mode, skips are ignored here as well
     * as in clickHandler.
     */
    private void sendPreviousKey() {
        if (!mEmbeddedMode) {
            try {
                mPlaybackService.skipToPrevious(SystemClock.uptimeMillis());
            } catch (RemoteException ex) {
            }
        }
    }

    final void playPrevious() {
        sendPreviousKey();
    }

    private void sendNextKey() {
        if (!mEmbeddedMode) {
            try {
                mPlaybackService.skipToNext(SystemClock.uptimeMillis());
            } catch (RemoteException ex) {
            }
        }
    }

    /**
     * After seeking, the lyrics are redrawn at once at the position the service now reports.
     */
    final void seek(int pos) {
        try {
            mPlaybackService.seek(pos);
            if (mIsLyricsSupported) {
                mLyricsView.renderAt(getPosition(), true);
            }
        } catch (RemoteException ex) {
        }
    }

    final void playNext() {
        sendNextKey();
    }

    final int getSkipDirection() {
        return mSkipDirection;
    }

    /**
     * The service sends anim_prev (2) or anim_next (1) before it changes the track. The direction
     * is kept, so the next refreshTrackInfo animates the art change.
     */
    final void animateSkip(int direction) {
        setSkipDirection(direction);
    }

    /**
     * Order matters: stop, reload the source, then start playback and refresh the UI. Only the
     * category branch restores the playback position, through restoreBookmark.
     */
    final void restartMedia() {
        // In the category branch, playCurrent uses the mPlayListType, mPlayList and mPlayId stored
        // when the list was chosen.
        if (mCurrentPath == null) {
            stopPlayback();
            playCurrent();
            restoreBookmark();
            startPlayback();
            refreshTrackInfo();
        } else {
            stopPlayback();
            playPath(mCurrentPath);
            startPlayback();
            refreshTrackInfo();
        }
    }

    /**
     * A null path selects the category branch when restartMedia runs. The service is only asked to
     * request a media change here.
     */
    final void playDefault() {
        setCurrentPath(null);
    }

    /**
     * After the service restores the saved position, the lyrics are redrawn to match it.
     */
    private void restoreBookmark() {
        try {
            mPlaybackService.restoreBookmark();
            if (mIsLyricsSupported) {
                mLyricsView.renderAt(getPosition(), true);
            }
        } catch (RemoteException ex) {
        }
    }

    /**
     * Returns -1 when unbound or when the call throws. updateTimeDisplay turns that into 0
     * seconds.
     */
    final int getPosition() {
        int pos = -1;
        if (mPlaybackService != null) {
            try {
                pos = mPlaybackService.getPosition();
            } catch (RemoteException e) {
            }
        }
        return pos;
    }

    /**
     * Returns null when unbound or when the remote call fails.
     */
    final String getPopupMessage() {
        String message = null;
        if (mPlaybackService != null) {
            try {
                message = mPlaybackService.getPopupMessage();
            } catch (RemoteException e) {
            }
        }
        return message;
    }

    /**
     * Dispatches taps by view id. On the album art, a tap toggles the lyrics layout if lyrics
     * exist and the plain info text if not. The browse buttons open the browser with kind 1 for
     * the title, 2 for the album id and 3 for the artist id.
     */
    public void clickHandler(View v) {
        switch (v.getId()) {
        case R.id.current_album:
            if (mIsLyricsSupported) {
                if (mInfoLayout.getVisibility() == View.VISIBLE){
                    mInfoLayout.setVisibility(View.GONE);
                    mInfoText.setVisibility(View.GONE);
                }
                else {
                    mInfoLayout.setVisibility(View.VISIBLE);
                    mInfoText.setVisibility(View.GONE);
                }
            }
            else {
                if (mInfoText.getVisibility() == View.VISIBLE){
                    mInfoText.setVisibility(View.GONE);
                    mInfoLayout.setVisibility(View.GONE);
                }
                else {
                    mInfoText.setVisibility(View.VISIBLE);
                    mInfoLayout.setVisibility(View.GONE);
                }
            }
            break;
        case R.id.icon_border:
            if (!mEmbeddedMode) {
                try {
                    Intent intent = new Intent(this, CWMusicPlayerBrowserTabHost.class);
                    // This reopens the browser on the current category, with the same
                    // favorite-versus-audio id split that onActivityResult reads back.
                    intent.putExtra("category_kind", mPlayListType);
                    intent.putExtra("category_name", mPlaybackService.getCategoryName());
                    if (mPlayListType == 5) {
                        intent.putExtra("favorite_id",
                                mPlaybackService.getFavoriteId());
                    } else {
                        intent.putExtra("audio_id",
                                mPlaybackService.getAudioId());
                    }
                    startActivityLaunch(intent, REQUEST_BROWSE);
                } catch (RemoteException ex) {
                }
            }
            break;
        case R.id.repeat_ab:
            handleABButton(true);
            break;
        case R.id.title_name:
            if (!mEmbeddedMode) {
                try {
                    Intent intent = new Intent(this, CWMusicPlayerBrowserTabHost.class);
                    intent.putExtra("category_kind", 1);
                    intent.putExtra("audio_id", mPlaybackService.getAudioId());
                    startActivityLaunch(intent, REQUEST_BROWSE);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            break;
        case R.id.artist_name:
            if (!mEmbeddedMode) {
                try {
                    Intent intent = new Intent(this, CWMusicPlayerBrowserTabHost.class);
                    intent.putExtra("category_kind", 2);
                    intent.putExtra("category_name", Long.toString(mPlaybackService.getAlbumId()));
                    intent.putExtra("audio_id", mPlaybackService.getAudioId());
                    startActivityLaunch(intent, REQUEST_BROWSE);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            break;
        case R.id.album_name:
            if (!mEmbeddedMode) {
                try {
                    Intent intent = new Intent(this, CWMusicPlayerBrowserTabHost.class);
                    intent.putExtra("category_kind", 3);
                    intent.putExtra("category_name",Long.toString(mPlaybackService.getArtistId()));
                    intent.putExtra("audio_id", mPlaybackService.getAudioId());
                    startActivityLaunch(intent, REQUEST_BROWSE);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            break;
        case R.id.previous_button:
            if (!mEmbeddedMode) {
                playPrevious();
            }
            break;
        // This follows the local mIsPlaying flag, which setPlayState keeps in step with the
        // service.
        case R.id.playToggle:
            if (mIsPlaying) {
                pausePlayback();
            } else {
                startPlayback();
            }
            break;
        case R.id.next_button:
            if (!mEmbeddedMode) {
                playNext();
            }
            break;
        // Swaps the button row for the effect panel. effect_level_reset swaps them back without
        // changing the level.
        case R.id.jet_effect_button:
            mFullPanel.startAnimation(mPanelSlideIn);
            mEffectPanel.startAnimation(mPanelFadeIn);
            mFullPanel.setVisibility(View.INVISIBLE);
            mEffectPanel.setVisibility(View.VISIBLE);
            break;
        case R.id.effect_level_down:
            // The level is clamped before it is sent. For example, at 50000 a down press leaves it
            // at 50000, and at 200000 an up press leaves it at 200000.
            if (mEffectLevel > JET_EFFECT_VALUE_MIN) {
                mEffectLevel -= EFFECT_STEP;
            }
            adjustEffect(false);
            break;
        case R.id.effect_level_up:
            if (mEffectLevel < JET_EFFECT_VALUE_MAX) {
                mEffectLevel += EFFECT_STEP;
            }
            adjustEffect(false);
            break;
        case R.id.effect_level_reset:
            mFullPanel.startAnimation(mPanelSlideOut);
            mEffectPanel.startAnimation(mPanelFadeOut);
            mFullPanel.setVisibility(View.VISIBLE);
            mEffectPanel.setVisibility(View.INVISIBLE);
            break;
        }
    }

    /**
     * Handles the settings-row buttons. Each toggle flips its mode and pushes it to the service.
     * The jet_effect button opens a system settings action, and a missing handler is only logged.
     */
    public void clickHandlerSettings(View v) {
        switch (v.getId()) {
        case R.id.shuffle_mode:
            toggleShuffle(true);
            break;
        case R.id.repeat_mode:
            toggleRepeat(true);
            break;
        case R.id.loop_mode:
            toggleLoopMode(true);
            break;
        case R.id.jet_effect:
            try {
                  startActivity(new Intent("android.settings.JETEFFECT_SETTINGS"));
            } catch (ActivityNotFoundException e) {
                    // No jet effect settings activity exists in this platform.
                    Log.e(TAG, "Jeteffect settings activity not found");
            }
            break;
        }
    }

    /**
     * A dialog is built only if none is showing, so repeated start broadcasts do not stack
     * dialogs. Dismissing sets the reference to null, so the next scan builds a fresh dialog.
     */
    public void showScanDialog(boolean isScanning) {
        if (isScanning) {
            if (scanDialog == null) {
                LayoutInflater factory = LayoutInflater.from(this);
                final View textEntryView = factory.inflate(R.layout.scan_progress_dialog, null);
                TextView messageTextView = (TextView)textEntryView.findViewById(R.id.message_view);
                messageTextView.setText(R.string.scan_progress_text);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setNegativeButton(R.string.cancel_button_text, new CancelClickListener(this));
                builder.setOnCancelListener(new CancelFinishListener(this));
                builder.setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(R.string.scan_dialog_title)
                        .setView(textEntryView);
                scanDialog = builder.create();
                scanDialog.show();
            }
        }
        else {
            if (scanDialog != null) {
                scanDialog.dismiss();
                scanDialog = null;
            }
        }
    }

    /**
     * Reads and clears the launch flag, so it reports true at most once for each
     * startActivityLaunch.
     */
    private boolean consumeLaunching() {
        boolean launched = mLaunchOtherActivity;
        mLaunchOtherActivity = false;
        return launched;
    }

    /**
     * Results for REQUEST_BROWSE and REQUEST_SEARCH_BROWSE load a new list type, list and play
     * id. REQUEST_SETTINGS is the settings screen, whose preferences are re-applied here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both browse request codes read the same extras into the current list fields. A cancelled
        // search browse also finishes this activity. For the matrix browser, only a result of
        // finish_valid false turns on landscape use.
        if (requestCode == REQUEST_BROWSE) {
            if (resultCode == RESULT_OK) {
                mActivityResult = 1;
                mPlayListType = data.getIntExtra("category_kind", -1);
                mPlayList = data.getStringExtra("category_name");
                if (mPlayListType == 5) {
                    mPlayId = data.getLongExtra("favorite_id", -1);
                } else {
                    mPlayId = data.getLongExtra("audio_id", -1);
                }
            } else if (resultCode == RESULT_CANCELED) {
                mActivityResult = 2;
            }
        } else if (requestCode == REQUEST_SEARCH_BROWSE) {
            if (resultCode == RESULT_OK) {
                mActivityResult = 1;
                mPlayListType = data.getIntExtra("category_kind", -1);
                mPlayList = data.getStringExtra("category_name");
                if (mPlayListType == 5) {
                    mPlayId = data.getLongExtra("favorite_id", -1);
                } else {
                    mPlayId = data.getLongExtra("audio_id", -1);
                }
            } else if (resultCode == RESULT_CANCELED) {
                mActivityResult = 2;
                finish();
            }
        } else if (requestCode == REQUEST_MATRIX_BROWSER) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            boolean finishIfValid = data.getBooleanExtra("finish_valid", true);
            if (!finishIfValid) {
                PrefsHelper.setLandscapeUse(CWMusicPlayerPlayback.this, true);
            }
        } else if (requestCode == REQUEST_SETTINGS) {
            setControlsVisible(PrefsHelper.isShowOptions(CWMusicPlayerPlayback.this));
            if (PrefsHelper.isShowBackground(CWMusicPlayerPlayback.this)) {
                showAlbumArtPanel();
            } else {
                setArtVisible(false);
            }
            // With the block-sleep preference off, the lock is released only for service states 1
            // and 2. State 0 and an unbound -1 keep the current lock.
            if (PrefsHelper.isBlockSleepMode(CWMusicPlayerPlayback.this)) {
                MediaUtils.acquireWakeLock();
            } else if (getPlayState() == 1
                    || getPlayState() == 2) {
                MediaUtils.releaseWakeLock();
            }
        }
        // Every result except an unsuccessful matrix browser return ends by rechecking storage and
        // scan state.
        updateMediaStatus(null);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // When either check returns false, a retry_later toast is shown and finish is requested.
        if (!CWAppCert.isCertifiedDevice() || !MediaUtils.isSupportedModel() ) {
            Log.i("CWMusicPlayer","*Failed, CWAppCert.isCertifiedDevice()");
            Toast.makeText(CWMusicPlayerPlayback.this,R.string.retry_later,Toast.LENGTH_LONG).show();
            this.finish();
        }
	
        setContentView(R.layout.audio_player);
        // While this activity is in front, the hardware volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        initViews();

        // The media database is checked and the library loaded only when storage reports mounted.
        if (MediaUtils.getStorageState(this).equals(Intent.ACTION_MEDIA_MOUNTED)) {
            MediaUtils.checkMediaDatabase(this);
            MediaUtils.loadMediaLibrary(this);
        }

        progressNotice = new IconToast(this);
        // Search extras are handled last, after the views exist, because they may launch the
        // browser at once.
        handleIntentSearch();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (!mEmbeddedMode) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.player_options, menu);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // MediaUtils frees its resources before the activity is torn down.
        MediaUtils.releaseResources();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.ae_add_to_playlist:
            try {
                if(mPlaybackService!=null) {
                    MediaUtils.addToPlaylist(this, mPlaybackService.getAudioId());
                }
            } catch (RemoteException e) {
            }
            return true;
        // The delete Uri is built from the id returned by getAudioId, appended to
        // MEDIA_CONTENT_URI.
        case R.id.delete_item:
            try {
                // The delete Uri is AUDIO_CONTENT_URI with the current audio id as its last
                // segment, and deletion goes through a confirmation.
                long id = mPlaybackService.getAudioId();
                Uri uri = Uri.withAppendedPath(MediaUtils.AUDIO_CONTENT_URI, Long.toString(id));
                MediaUtils.confirmDelete(this, getText(R.string.delete_file_title), uri);
                break;
            } catch (RemoteException doNothing) {
            }
            break;
        // If a remote call throws, the browser is still launched with whatever extras were added
        // before the failure.
        case R.id.edit_item:
            Intent intent = new Intent(this, CWMusicPlayerBrowserTabHost.class);
            try {
                intent.putExtra("category_kind", mPlayListType);
                intent.putExtra("category_name", mPlaybackService.getCategoryName());
                if (mPlayListType == 5) {
                    intent.putExtra("favorite_id",
                            mPlaybackService.getFavoriteId());
                } else {
                    intent.putExtra("audio_id",
                            mPlaybackService.getAudioId());
                }
            } catch (RemoteException ex) {
            }
            startActivityLaunch(intent, REQUEST_BROWSE);
            return true;
        case R.id.music_album_item:
            openBrowser();
            break;
        case R.id.menu_confirm_order:
            try {
                // A bookmark is saved only when the service reports an album id of 0 or more. The
                // confirmation toast then uses the progress notice.
                if (mPlaybackService.getAlbumId() >= 0) {
                    saveBookmark(getPosition());
                    progressNotice.setIcon(1);
                    progressNotice.setMessage(getString(R.string.playorder_confirmation));
                    progressNotice.show();
                }
            } catch (RemoteException doNothing) {
            }
            return true;
        case R.id.menu_setttings:
            // Uses REQUEST_SETTINGS so the settings result re-applies preferences in
            // onActivityResult.
            startActivityLaunch(new Intent(this,CWSettings.class), REQUEST_SETTINGS);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseProgressUpdates();
        if (mEmbeddedMode && MediaUtils.shouldStopOnPause(this)) {
            stopPlayback();
            setEmbeddedMode(false);
            try {
                mPlaybackService.restorePreferences();
            } catch (RemoteException ex) {
            }
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeProgressUpdates();
        updateMediaStatus(null);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Resets mSkipDirection on every start. That field decides whether refreshTrackInfo
        // copies the background art.
        setSkipDirection(SKIP_NONE);
        startService(new Intent(this, CWMusicPlayerPlaybackService.class));
        bindService(new Intent(this, CWMusicPlayerPlaybackService.class), mConnection, 0);

        // The same action strings are used in updateMediaStatus for the two scan events.
        IntentFilter f = new IntentFilter();
        f.addAction("com.gardenor.musicplayer.meta_changed");
        f.addAction("com.gardenor.musicplayer.media_opened");
        f.addAction("com.gardenor.musicplayer.media_change");
        f.addAction("com.gardenor.musicplayer.screen_on");
        f.addAction("com.gardenor.musicplayer.anim_prev");
        f.addAction("com.gardenor.musicplayer.anim_next");
        f.addAction("com.gardenor.musicplayer.playstate_stop");
        f.addAction("com.gardenor.musicplayer.playstate_resume");
        f.addAction("com.gardenor.musicplayer.playstate_pause");
        f.addAction("com.gardenor.musicplayer.playstate_seek");
        f.addAction("com.gardenor.musicplayer.show_popup");
        f.addAction("com.gardenor.musicplayer.mediascan_started");
        f.addAction("com.gardenor.musicplayer.mediascan_finished");
        registerReceiver(mStatusListener, f);

        // If the service is not bound yet, getPlayState returns -1, so without the block-sleep
        // preference the lock is left as it is.
        if (PrefsHelper.isBlockSleepMode(this)) {
            MediaUtils.acquireWakeLock();
        } else if (getPlayState() == 1
                || getPlayState() == 2) {
            MediaUtils.releaseWakeLock();
        }
        MediaUtils.setPlayerVisible(this, true);
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            unregisterReceiver(mStatusListener);
            unbindService(mConnection);
        } catch (IllegalArgumentException ex) {
            /* ignore */
        }
        // Unless MediaUtils reports state 0, the sleep lock is released when the screen stops.
        if (MediaUtils.getPlayState() != 0) {
            MediaUtils.releaseWakeLock();
        }

        // The player is marked not visible only when this stop was not caused by a child launch
        // and the state is not 0.
        if (!consumeLaunching() && MediaUtils.getPlayState() != 0) {
            MediaUtils.setPlayerVisible(this, false);
        }
    }

    /**
     * Created in initViews. renderAt is called only while mIsLyricsSupported is true.
     */
    LyricsDisplay mLyricsView;
    /**
     * The request code for the settings screen. Its result reapplies the display and sleep
     * preferences in onActivityResult.
     */
    private static final int REQUEST_SETTINGS = 2;
}
