package com.gardenor.musicplayer;

import java.lang.ref.WeakReference;

/**
 * Forwards calls to the playback service through a weak reference.
 */
class ServiceCallbackBridge extends ICWMusicPlayerPlaybackServiceStub {
	/**
	 * The weak reference keeps the binder stub from holding the service. Once the service is
	 * collected, get() returns null and every call throws NullPointerException.
	 */
	WeakReference serviceRef;

	ServiceCallbackBridge(CWMusicPlayerPlaybackService service) {
		serviceRef = new WeakReference(service);
	}

	@Override
    public void openFile(String path) {
		((CWMusicPlayerPlaybackService) serviceRef.get()).openTrack(path);
	}

	@Override
	public void setBoundaryMode(int mode) {
		((CWMusicPlayerPlaybackService) serviceRef.get())
				.setBoundaryMode(mode);
	}

	/**
	 * Forwards the value to the service's shuffle mode.
	 */
	@Override
	public void setShuffleMode(int mode) {
		((CWMusicPlayerPlaybackService) serviceRef.get()).setShuffleMode(mode);
	
	}

	/**
	 * Forwards the value as a seek.
	 */
	@Override
	public void seek(int position) {
		((CWMusicPlayerPlaybackService) serviceRef.get()).seek(position);
	}

	@Override
	public void setPlaySpeed(int speed) {
		((CWMusicPlayerPlaybackService) serviceRef.get()).setPlaySpeed(speed);
	}

	@Override
	public void setSavedPosition(int position) {
		((CWMusicPlayerPlaybackService) serviceRef.get()).setSavedPosition(position);
	}

	@Override
	public void addFavorite(int bookmark) {
		((CWMusicPlayerPlaybackService) serviceRef.get()).addFavorite(bookmark);
	}

	/**
	 * Forwards the value to the service's repeat mode.
	 */
	@Override
	public void setRepeatMode(int mode) {
		((CWMusicPlayerPlaybackService) serviceRef.get())
				.setRepeatMode(mode);
	}

	/**
	 * Forwards to the service's pending-operation handling.
	 */
	@Override
	public void handlePendingOp(boolean confirmed) {
		((CWMusicPlayerPlaybackService) serviceRef.get()).handlePendingOp(confirmed);
	}

	@Override
	public void setPendingSkip(boolean pendingSkip) {
		((CWMusicPlayerPlaybackService) serviceRef.get()).setPendingSkip(pendingSkip);
	}

	@Override
	public void play() {
		// States 1 and 3 resume through play(); state 2 advances the track. Any other state is
		// ignored.
		switch (((CWMusicPlayerPlaybackService) serviceRef.get()).getPlayState()) {
		case 1:
		case 3:
			((CWMusicPlayerPlaybackService) serviceRef.get()).play();
			break;
		case 2:
			((CWMusicPlayerPlaybackService) serviceRef.get())
					.advanceTrack(true, false);
			break;
		default:
			break;
		}
	}

	@Override
	public void pause() {
		((CWMusicPlayerPlaybackService) serviceRef.get()).pause();
	}

	@Override
	public void stop() {
		((CWMusicPlayerPlaybackService) serviceRef.get()).stop(true);
	}

	@Override
	public boolean playCategory(int type, String name, long id) {
		return ((CWMusicPlayerPlaybackService) serviceRef.get()).playCategory(type, name,
				id);
	}

	@Override
	public void removeFavorite(long id) {
		((CWMusicPlayerPlaybackService) serviceRef.get()).removeFavorite(id);
	}

	/**
	 * Forwards to the service's previous-key handling.
	 */
	@Override
	public void skipToPrevious(long eventTime) {
		((CWMusicPlayerPlaybackService) serviceRef.get()).handlePrevKey(eventTime);
	}

	/**
	 * Forwards to the service's next-key handling.
	 */
	@Override
	public void skipToNext(long eventTime) {
		((CWMusicPlayerPlaybackService) serviceRef.get()).handleNextKey(eventTime);
	}

	@Override
	public void setPrefsSuspended(boolean suspended) {
		((CWMusicPlayerPlaybackService) serviceRef.get()).setPrefsSuspended(suspended);
	}

	@Override
	public void setLoopRange(int start, int end) {
		((CWMusicPlayerPlaybackService) serviceRef.get()).setLoopRange(start, end);
	}

	/**
	 * Only notifies the service of a media change.
	 */
	@Override
    public void requestMediaChange() {
		((CWMusicPlayerPlaybackService) serviceRef.get()).requestMediaChange();
    }

	/**
	 * Seeks to the saved position.
	 */
	@Override
    public void restoreBookmark() {
		((CWMusicPlayerPlaybackService) serviceRef.get()).restoreBookmark();
	}

	@Override
    public void deleteTrack(long id) {
		((CWMusicPlayerPlaybackService) serviceRef.get()).deleteAudio(id);
	}

	@Override
    public int getPositionSeconds() {
        // Integer division truncates: a position of 61500 gives 61.
        return ((CWMusicPlayerPlaybackService) serviceRef.get()).getPosition() / 1000;
	}

	@Override
	public int getDuration() {
		// Returns the raw track duration, not divided by 1000.
		return ((CWMusicPlayerPlaybackService) serviceRef.get()).getTrackDuration();
	}

	@Override
	public int getPlayerDurationSeconds() {
		// The player duration, truncated: 245999 gives 245.
		return ((CWMusicPlayerPlaybackService) serviceRef.get()).getPlayerDuration() 
				/ 1000;
	}

	@Override
    public int getPosition() {
		// Unlike getPositionSeconds, this returns the position without dividing.
		return ((CWMusicPlayerPlaybackService) serviceRef.get()).getPosition();
	}

	@Override
	public int getDurationSeconds() {
		return ((CWMusicPlayerPlaybackService) serviceRef.get()).getTrackDuration() / 1000;
	}

	/**
	 *  get the track title of current playback track.
	 */
	@Override
	public String getTitle() {
		return ((CWMusicPlayerPlaybackService) serviceRef.get()).getTitle();
	}

	/**
	 * get this album name of the track.
	 */
	@Override
	public String getAlbum() {
		return ((CWMusicPlayerPlaybackService) serviceRef.get()).getAlbum();
	}

	/**
	 *  get the artist name of current playback track.
	 */
	@Override
	public String getArtist() {
		return ((CWMusicPlayerPlaybackService) serviceRef.get()).getArtist();
	}

	/**
	 *  get the path of the track.
	 */
	@Override
	public String getPath() {
        return ((CWMusicPlayerPlaybackService) serviceRef.get()).getFileName();
	}

	@Override
	public long getAlbumId() {
		// Returns the current album id.
		return ((CWMusicPlayerPlaybackService) serviceRef.get()).getAlbumId();
	}

	@Override
	public long getAudioId() {
		// Returns the current audio id.
		return ((CWMusicPlayerPlaybackService) serviceRef.get()).getAudioId();
	}

	@Override
	public long getArtistId() {
		return ((CWMusicPlayerPlaybackService) serviceRef.get()).getArtistId();
	}

	@Override
	public long getFavoriteId() {
		// Returns the current favorite id.
		return ((CWMusicPlayerPlaybackService) serviceRef.get()).getFavoriteId();
	}

	@Override
	public int getLoopStart() {
		return ((CWMusicPlayerPlaybackService) serviceRef.get()).getLoopStart();
	}

	@Override
	public int getLoopEnd() {
		return ((CWMusicPlayerPlaybackService) serviceRef.get()).getLoopEnd();
	}

	@Override
	public int getCategoryKind() {
		return ((CWMusicPlayerPlaybackService) serviceRef.get()).getCategoryKind();
	}

	@Override
	public boolean isChangingTrack() {
		return ((CWMusicPlayerPlaybackService) serviceRef.get()).isChangingTrack();
	}

	@Override
	public boolean restorePreferences() {
		// Returns the service's restorePreferences() result.
		return ((CWMusicPlayerPlaybackService) serviceRef.get()).restorePreferences();
	}

	@Override
	public String getPopupMessage() {
		return ((CWMusicPlayerPlaybackService) serviceRef.get()).getPopupMessage();
	}

	@Override
	public String getCategoryName() {
		return ((CWMusicPlayerPlaybackService) serviceRef.get()).getCategoryName();
	}

	@Override
	public String getPendingPopup() {
		return ((CWMusicPlayerPlaybackService) serviceRef.get()).getPendingPopup();
	}

	@Override
	public int getShuffleMode() {
		return ((CWMusicPlayerPlaybackService) serviceRef.get()).getShuffleMode();
	}

	@Override
	public int getBoundaryMode() {
		return ((CWMusicPlayerPlaybackService) serviceRef.get()).getBoundaryMode();
	}

	@Override
	public int getPlayState() {
		return ((CWMusicPlayerPlaybackService) serviceRef.get()).getPlayState();
	}

	@Override
	public int getPlaySpeed() {
		return ((CWMusicPlayerPlaybackService) serviceRef.get()).getPlaySpeed();
	}

	@Override
	public int getRepeatMode() {
		return ((CWMusicPlayerPlaybackService) serviceRef.get()).getRepeatMode();
	}
}
