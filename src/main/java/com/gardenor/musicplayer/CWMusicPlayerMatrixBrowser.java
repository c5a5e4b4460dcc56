/*
 * Runs the player's cover-flow screen, which holds an OpenGL cover view, a track list and a
 * play/pause button, and drives a separate playback service through a bound remote interface.
 * onStart starts and binds that service and registers a receiver for the player's broadcasts;
 * onStop undoes both. Nearly every service call catches RemoteException and returns a fallback
 * such as false, null or -1. The current category (kind, name, id) comes from the service or from
 * a picker result, and is written to preferences before playback starts and on destroy. refreshAll
 * stops playback, replays the category, restores the list position, plays, and then syncs the
 * title and icon.
 */
package com.gardenor.musicplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenor.musicplayer.coverflow.CWCoverFlowRenderer;

public class CWMusicPlayerMatrixBrowser extends Activity {

    /**
     * Title seen by the last refreshState call. A null title never equals it, so with no title the
     * cover-flow update runs on every refresh.
     */
    private String lastTitle;
    private boolean listEnabled = false;
    private ListController listController;

    /**
     * Set to true by updatePlayIcon(0) and to false by updatePlayIcon(1); clickHandler pauses when
     * it is true and plays when it is false.
     */
    private boolean playing = false;
    private AlertDialog confirmDialog;
    private IconToast mToast;
    private IconToast mSecondaryToast;
    PlaybackService playbackService;
    /**
     * The three category fields use -1 for "not set"; playFromCategory does nothing while
     * categoryId is still -1.
     */
    int categoryKind = -1;
    String categoryName;
    long categoryId = -1;
    /**
     * Set to MESSAGE_EXT_ERROR just before an error text from the service is shown in the confirm
     * dialog.
     */
    int messageKind;
    /**
     * Stays 0 until onActivityResult records a result for request 0.
     */
    int resultState = 0;

    private ListView trackList;
    private TextView titleView;
    private TextView infoView;
    private LinearLayout coverFlowPanel;
    private GLSurfaceView glView = null;
    private ImageButton playPauseButton;
    CWCoverFlowRenderer coverFlowRenderer = null;

    static final String CATEGORY_NAME_KEY = "category_name";
    static final String CATEGORY_KIND_KEY = "category_kind";

    static final int MESSAGE_EXT_ERROR = 3;
    private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
    /**
     * Set when back leaves the activity, then read and cleared by onStop, so leaving with back
     * does not clear the player-visible flag.
     */
    private boolean backPressed = false;
    private long lastUpdateTime = -1;
    private Dialog infoDialog = null;
    private Dialog pendingDialog = null;

    private DialogInterface.OnClickListener dialogClickListener = new BrowserDialogClickListener(this);
    private DialogInterface.OnCancelListener dialogCancelListener = new BrowserCancelListener(this);
    private ServiceConnection serviceConnection = new BrowserServiceConnection(this);
    private BroadcastReceiver playbackReceiver = new MatrixBrowserReceiver(this);

    /**
     * Both surfaces are closed first, so at most one of the dialog and the toast shows the new
     * message.
     */
    final void showMessage(String msg, boolean useDialog) {
        confirmDialog.dismiss();
        mToast.cancel();
        if (useDialog) {
            confirmDialog.setMessage(msg);
            confirmDialog.show();
        } else {
            mToast.setIcon(0);
            mToast.setMessage(msg);
            mToast.setDuration(Toast.LENGTH_LONG);
            mToast.show();
        }
    }

    /**
     * A remote failure is reported as false, the same as a refused request.
     */
    private boolean startPlayback(int kind, String name, long id) {
        try {
            return playbackService.playCategory(kind, name, id);
        } catch (RemoteException e) {
            return false;
        }
    }

    private boolean consumeBackPressed() {
        boolean wasPressed = backPressed;
        backPressed = false;
        return wasPressed;
    }

    /**
     * The kind is stored by its name string rather than its number. categoryName may be null if no
     * category has been loaded yet.
     */
    private void saveCategory() {
        MediaUtils.putStringPref(this, CATEGORY_KIND_KEY, MediaUtils.categoryKindName(categoryKind));
        MediaUtils.putStringPref(this, CATEGORY_NAME_KEY, categoryName);
    }

    private String getErrorMessage() {
        try {
            return playbackService.getPendingPopup();
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * States other than 0 and 1 leave both the icon and the flag unchanged.
     */
    final void updatePlayIcon(int state) {
        switch (state) {
            case 0:
                playPauseButton.setImageResource(R.drawable.player_play_button);
                playing = true;
                return;
            case 1:
                playPauseButton.setImageResource(R.drawable.player_pause_button);
                playing = false;
                return;
            default:
                return;
        }
    }

    /**
     * Returns -1 when the service is not bound or the call fails; -1 matches neither 1 nor 2, so
     * onActivityResult then leaves the wake lock alone.
     */
    private int getPlayState() {
        if (playbackService == null) {
            return -1;
        }
        try {
            return playbackService.getPlayState();
        } catch (RemoteException e) {
            return -1;
        }
    }

    /**
     * Kind 5 takes its id from getFavoriteId and any other kind from getAudioId. If a call fails
     * part-way, the fields already read keep their new values, for example a new kind with the old
     * name.
     */
    final void loadCategory() {
        try {
            categoryKind = playbackService.getCategoryKind();
            categoryName = playbackService.getCategoryName();
            if (categoryKind == 5) {
                categoryId = playbackService.getFavoriteId();
            } else {
                categoryId = playbackService.getAudioId();
            }
        } catch (RemoteException re) {
        }
    }

    /**
     * The notification id is the resource id R.string.playback_notification. The flag is passed on
     * to the service's pending operation, and a remote failure is ignored.
     */
    final void cancelNotification(boolean accepted) {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(R.string.playback_notification);
        try {
            playbackService.handlePendingOp(accepted);
        } catch (RemoteException re) {
        }
    }

    /**
     * The category is saved before playback is asked for, so preferences hold it even when
     * playCategory returns false.
     */
    private boolean playFromCategory() {
        if (categoryId == -1) {
            return false;
        }
        saveCategory();
        return startPlayback(categoryKind, categoryName, categoryId);
    }

    /**
     * Returns true in every case, including a remote failure.
     */
    final boolean refreshState() {
        long albumId;
        long audioId;
        boolean result = true;
        try {
            String title = playbackService.getTitle();
            if (title == null || !title.equals(lastTitle)) {
                lastTitle = title;
                playbackService.getAlbumId();
                // With no renderer, lastTitle is still updated, so this title does not trigger the
                // cover updates on a later call.
                if (coverFlowRenderer != null) {
                    albumId = playbackService.getAlbumId();
                    coverFlowRenderer.setPendingAlbumId(albumId);
                    audioId = playbackService.getAudioId();
                    coverFlowRenderer.highlightAlbum(audioId);
                    coverFlowRenderer.setTrackText(playbackService.getAlbum(), playbackService.getArtist());
                }
            }
            // Only state 0 picks the play icon; any other state the service reports picks the
            // pause icon.
            if (playbackService.getPlayState() == 0) {
                updatePlayIcon(0);
            } else {
                updatePlayIcon(1);
            }
        } catch (RemoteException e) {
        }
        return result;
    }

    private void resetPlayback() {
        try {
            playbackService.stop();
        } catch (RemoteException re) {
        }
    }

    private void play() {
        try {
            playbackService.play();
        } catch (RemoteException re) {
        }
    }

    private void pause() {
        try {
            playbackService.pause();
        } catch (RemoteException re) {
        }
    }

    /**
     * The press time comes from uptimeMillis, which ignores wall-clock changes.
     */
    final void pressNextKey() {
        try {
            playbackService.skipToNext(SystemClock.uptimeMillis());
        } catch (RemoteException re) {
        }
    }

    final void pressPreviousKey() {
        try {
            playbackService.skipToPrevious(SystemClock.uptimeMillis());
        } catch (RemoteException re) {
        }
    }

    /**
     * The result of playFromCategory is ignored, so play() runs even when no category was started,
     * for example while categoryId is -1.
     */
    final void refreshAll() {
        resetPlayback();
        playFromCategory();
        refreshList();
        play();
        refreshState();
    }

    /**
     * A pending error from the service wins: it is shown in the dialog and the refresh is skipped.
     */
    final void showErrorOrRefresh() {
        String errorMsg = getErrorMessage();
        if (errorMsg != null) {
            messageKind = MESSAGE_EXT_ERROR;
            showMessage(errorMsg, true);
            return;
        }
        refreshAll();
    }

    /**
     * The position is read after restoreBookmark, so the list selects the restored position. If
     * restoreBookmark fails, the selection step is skipped as well.
     */
    private void refreshList() {
        try {
            playbackService.restoreBookmark();
            if (listEnabled) {
                listController.select(getListPosition(), true);
            }
        } catch (RemoteException re) {
        }
    }

    /**
     * On failure -1 is returned, and refreshList passes it straight to select.
     */
    private int getListPosition() {
        try {
            return playbackService.getPosition();
        } catch (RemoteException e) {
            return -1;
        }
    }

    final String getPopupMessage() {
        try {
            return playbackService.getPopupMessage();
        } catch (RemoteException e) {
            return null;
        }
    }

    synchronized public void markBackPressed() {
        backPressed = true;
    }

    /**
     * Only the play_pause view is handled; any other view id is ignored.
     */
    public void clickHandler(View v) {
        switch (v.getId()) {
            case R.id.play_pause:
                if (playing) {
                    pause();
                    return;
                } else {
                    play();
                    return;
                }
            default:
                return;
        }
    }

    /**
     * While a dialog exists, further show requests do nothing. Hiding dismisses it and clears the
     * field, so the next show builds a new dialog. If show or dismiss throws
     * IllegalArgumentException or IllegalStateException, the method calls itself with false to
     * drop the dialog.
     */
    public void setInfoDialogVisible(boolean visible) {
        try {
            if (visible) {
                if (infoDialog == null) {
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View layout = inflater.inflate(R.layout.scan_progress_dialog, null);
                    TextView msgView = (TextView) layout.findViewById(R.id.message_view);
                    msgView.setText(R.string.scan_progress_text);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setNegativeButton(R.string.cancel_button_text, new MatrixCancelButtonListener(this));
                    builder.setOnCancelListener(new BrowserFinishCancelListener(this));
                    builder.setIcon(android.R.drawable.ic_dialog_info).setTitle(R.string.scan_dialog_title).setView(layout);
                    infoDialog = builder.create();
                    infoDialog.show();
                }
            } else if (infoDialog != null) {
                infoDialog.dismiss();
                infoDialog = null;
            }
        } catch (IllegalArgumentException iae) {
            setInfoDialogVisible(false);
        } catch (IllegalStateException ise) {
            setInfoDialogVisible(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 returns a chosen category. resultState becomes 1 for a pick and 2 for a
        // cancel. Any other code leaves it unchanged.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                resultState = 1;
                // A missing kind extra gives -1, and the id extra read depends on the kind, as in
                // loadCategory: favorite_id for kind 5, audio_id otherwise.
                categoryKind = data.getIntExtra("category_kind", -1);
                categoryName = data.getStringExtra("category_name");
                if (categoryKind == 5) {
                    categoryId = data.getLongExtra("favorite_id", -1);
                } else {
                    categoryId = data.getLongExtra("audio_id", -1);
                }
            } else if (resultCode == RESULT_CANCELED) {
                resultState = 2;
            }
        } else if (requestCode == 2) {
            if (PrefsHelper.isLandscapeUse(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            if (PrefsHelper.isBlockSleepMode(this)) {
                MediaUtils.acquireWakeLock();
            } else if (getPlayState() == 1 || getPlayState() == 2) {
                MediaUtils.releaseWakeLock();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The renderer gets the first chance to handle back by leaving its list; the activity
        // finishes only when it does not.
        if (coverFlowRenderer == null || !coverFlowRenderer.tryExitList()) {
            super.onBackPressed();
            markBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // finishWithResult only requests finishing and does not return from onCreate, so the
            // steps below still run after a failure here.
            setContentView(R.layout.coverflow_browser);
        } catch (InflateException e) {
            e.printStackTrace();
            MediaUtils.reportError(getClass());
            finishWithResult(false);
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        try {
            glView = (GLSurfaceView) findViewById(R.id.view_coverflow);
            coverFlowPanel = (LinearLayout) findViewById(R.id.coverflow_panel);
            titleView = (TextView) findViewById(R.id.coverflow_title);
            infoView = (TextView) findViewById(R.id.coverflow_info);
            trackList = (ListView) findViewById(R.id.coverflow_list);
            // The renderer is given its panel, text and list views before it is installed as the
            // GL renderer and as the click and touch listener.
            coverFlowRenderer = new CWCoverFlowRenderer(this, glView);
            coverFlowRenderer.bindViews(coverFlowPanel, titleView, infoView, trackList);
            glView.setRenderer(coverFlowRenderer);
            glView.setOnClickListener(coverFlowRenderer);
            glView.setOnTouchListener(coverFlowRenderer);
            trackList.setOnItemClickListener(itemClickListener);
            playPauseButton = (ImageButton) findViewById(R.id.play_pause);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            MediaUtils.reportError(getClass());
            finishWithResult(false);
        }
        // The toasts and the confirm dialog are built after both try blocks, so showMessage has
        // them even if view setup failed.
        mToast = new IconToast(this);
        confirmDialog = MediaUtils.createScanDialog(this, getString(R.string.scan_avail_medialib_text), dialogClickListener, dialogCancelListener);
        mSecondaryToast = new IconToast(this);
    }

    @Override
    public void onDestroy() {
        // The renderer is released and the field is set to null, so the null checks elsewhere skip
        // it afterwards.
        if (coverFlowRenderer != null) {
            coverFlowRenderer.destroy();
            coverFlowRenderer = null;
        }
        saveCategory();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The renderer is paused before the GL view; onResume runs the two in the reverse order.
        if (coverFlowRenderer != null) {
            coverFlowRenderer.pause();
        }
        if (glView != null) {
            glView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any exception from resuming is printed and ignored, so the player is still marked
        // visible.
        try {
            if (glView != null) {
                glView.onResume();
            }
            if (coverFlowRenderer != null) {
                coverFlowRenderer.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MediaUtils.setPlayerVisible(this, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // bindService is called with flags 0, which does not create the service, so startService
        // first makes sure it is running.
        startService(new Intent(this, CWMusicPlayerPlaybackService.class));
        bindService(new Intent(this, CWMusicPlayerPlaybackService.class), serviceConnection, 0);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.gardenor.musicplayer.meta_changed");
        filter.addAction("com.gardenor.musicplayer.screen_on");
        filter.addAction("com.gardenor.musicplayer.playstate_stop");
        filter.addAction("com.gardenor.musicplayer.playstate_resume");
        filter.addAction("com.gardenor.musicplayer.playstate_pause");
        filter.addAction("com.gardenor.musicplayer.show_popup");
        filter.addAction("com.gardenor.musicplayer.mediascan_started");
        filter.addAction("com.gardenor.musicplayer.mediascan_finished");
        registerReceiver(playbackReceiver, filter);
        // If a media scan is already in progress when the screen starts, the scan dialog is shown
        // at once.
        if (MediaUtils.isMediaScanning(getContentResolver())) {
            setInfoDialogVisible(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            unregisterReceiver(playbackReceiver);
            unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {
        }
        // MediaUtils.getPlayState is checked first. In state 0 the back flag is not read, so it is
        // not cleared and carries over to the next stop.
        if (MediaUtils.getPlayState() != 0 && !consumeBackPressed()) {
            MediaUtils.setPlayerVisible(this, false);
        }
    }

    /**
     * The result code is always RESULT_OK; success is carried only in the finish_valid extra.
     * Passing 0, 0 after finish turns off the exit animation.
     */
    public void finishWithResult(boolean valid) {
        // The result code is fixed, and success is passed only in the finish_valid extra.
        Intent result = new Intent();
        result.putExtra("finish_valid", valid);
        setResult(RESULT_OK, result);
        finish();
        overridePendingTransition(0, 0);
    }
}
