/*
 * Wraps a separate inner MediaPlayer and forwards each playback call to it, while keeping volume,
 * listeners and play rate in fields so they can be pushed onto a fresh inner player. close() and
 * release() drop the inner player; open() or setDataSource() builds a new one. Calls made while
 * there is no inner player do nothing, and the getters return 0. pause, stop, reset and release
 * mute first, and start, pause, stop and release switch the media session through MediaUtils.
 */
package com.gardenor.musicplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;

import java.io.IOException;

class ManagedMediaPlayer extends MediaPlayer {
	/**
	 * Null after close() or release() until open() or setDataSource() makes a new one.
	 */
	private MediaPlayer		player;
	/**
	 * Left and right levels, kept so that applyVolume can restore them after muteVolume.
	 */
	private float[]			volumes;
	private int				playRate;
	final CWMusicPlayerPlaybackService	service;
		
	OnCompletionListener	internalCompletionListener;
	OnCompletionListener	completionListener;
	OnErrorListener			errorListener;
	OnInfoListener			infoListener;
	private final int defaultPlayRate;
	
	public ManagedMediaPlayer(CWMusicPlayerPlaybackService service) {
		player = new MediaPlayer();
		volumes = new float[2];
		this.service = service;		
		defaultPlayRate = 100000;
		playRate = defaultPlayRate;
		
		// The inner player is given this listener, not the one passed to setOnCompletionListener.
		internalCompletionListener = new PlaybackCompletionListener(this);
		completionListener = null;
		errorListener = null;
		infoListener = null;
		
		player = new MediaPlayer();
		setVolume(1.0f, 1.0f);
	}
	
	private void applyVolume() {
		if (player != null)
			player.setVolume(volumes[0], volumes[1]);
	}
	
	/**
	 * Leaves volumes untouched, so the next applyVolume brings back the stored levels.
	 */
	final void muteVolume() {
		if (player != null)
			player.setVolume(0.0f, 0.0f);
	}
	
	private void applyCompletionListener() {
		if (player != null)
			player.setOnCompletionListener(internalCompletionListener);
	}

	private void applyErrorListener() {
		if (player != null)
			player.setOnErrorListener(errorListener);
	}	
	
	private void applyInfoListener() {
		if (player != null)
			player.setOnInfoListener(infoListener);
	}
	
	/**
	 * 100000 is 1.0x. Applied only while playing: on an idle player setPlaybackParams throws, and
	 * on a prepared or paused one it starts playback. start() applies it again.
	 */
	private void applyPlayRate() {
		if (player != null && player.isPlaying()) {
			// For example, 125000 becomes speed 1.25f; the float division keeps the fraction.
			player.setPlaybackParams(new PlaybackParams().setSpeed(playRate / 100000f));
		}
	}
	
	/**
	 * Unlike release(), this leaves the media session state alone.
	 */
	public void close() {
		if (player != null) {
			player.reset();
			player.release();		
			player = null;
		}
	}
	
	@Override
	public void finalize() {
		close();
	}
	
	@Override
	public int getCurrentPosition() {
		return(player == null ? 0 : player.getCurrentPosition());
	}

	@Override
	public int getDuration() {
		// Reports 0 unless the inner player is playing, including while it is paused.
		return(player == null ? 0 : (player.isPlaying() ? player.getDuration() : 0));
	}
	
	public void open() {
		// Only acts once there is no inner player, and then pushes each stored setting onto the
		// new one. The play rate is not applied here because a new player is not yet playing.
		if (player == null) {
			player = new MediaPlayer();
			applyVolume();
			applyCompletionListener();
			applyErrorListener();
			applyInfoListener();
			applyPlayRate();
		}
	}

	@Override
	public void pause() {
		if (player != null) {
			muteVolume();			
			player.pause();
			String foregroundPackage = MediaUtils.getForegroundPackage(service.getApplicationContext());
			// The session stays active while the package named here is in the foreground.
			if (!foregroundPackage.equals("com.gardenor.musicplayer")) {
				MediaUtils.setMediaSessionActive(service.getApplicationContext(), false);
			}
		}
	}
	
	@Override
	public void prepare() throws IOException {
		if (player != null) {
			// Sets the stream type before each prepare, which blocks until the source is ready.
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);			
			player.prepare();
		}
	}
	
	@Override
	public void release() {
		if (player != null) {
			MediaUtils.setMediaSessionActive(service.getApplicationContext(), false);
			muteVolume();
			player.release();			
			player = null;
		}
	}

	@Override
	public void reset() {
		// Mutes by default; reset(false) keeps the current output level.
		reset(true);
	}
	
	public void reset(boolean muteVolume) {
		if (player != null) {
			if (muteVolume)
				muteVolume();
			
			player.reset();		
		}
	}
	
	@Override
	public void seekTo(int milliseconds) {
		if (player != null)
			player.seekTo(milliseconds);
	}
	
	@Override
	public void setDataSource(String filename) throws IOException {
		// Makes a new inner player after close or release so that a new source can be loaded.
		if (player == null)
			open();
		player.setDataSource(filename);
	}
	
	@Override
	public void setOnCompletionListener(OnCompletionListener l) {
		// Only stored here; the inner player keeps internalCompletionListener.
		completionListener = l;
		applyCompletionListener();
	}
	
	@Override
	public void setOnErrorListener(OnErrorListener l) {
		errorListener = l;
		applyErrorListener();
	}
		
	@Override
	public void setOnInfoListener(OnInfoListener l) {
		infoListener = l;
		applyInfoListener();
	}
	
	/**
	 * The value is kept so open() and start() can reapply it.
	 */
	public void setPlayRate(int rate) {
		playRate = rate;
		applyPlayRate();
	}
	
	@Override
	public void setVolume(float leftSpeaker, float rightSpeaker) {
		volumes[0] = leftSpeaker;
		volumes[1] = rightSpeaker;
		applyVolume();
	}
	
	@Override
	public void start() {
		if (player != null) {
			// The session is activated and the volume restored before playback starts. The rate is
			// applied afterwards, once the player counts as playing.
			MediaUtils.setMediaSessionActive(service.getApplicationContext(), true);
			applyVolume();
			player.start();
			applyPlayRate();
		}
    }

	@Override
	public void stop() {
		if (player != null) {
			muteVolume();
			player.stop();
			String foregroundPackage = MediaUtils.getForegroundPackage(service.getApplicationContext());
			if (!foregroundPackage.equals("com.gardenor.musicplayer")) {
				MediaUtils.setMediaSessionActive(service.getApplicationContext(), false);
			}
		}
	}
}
