/*
 * Implements the playback service stub by forwarding each call to a CWMusicPlayerPlaybackService
 * held through a weak reference, so keeping the bridge does not by itself keep the service alive.
 * Most methods pass arguments and results straight through. A few route to differently named
 * service methods: getPath goes to getFileName, deleteTrack to deleteAudio, and the skip calls to
 * the key handlers. Three seconds getters divide by 1000, and play chooses its action from the
 * current play state. Each call dereferences the reference anew, so once the service has been
 * collected get() returns null and the call throws NullPointerException.
 */
package com.gardenor.musicplayer;

import java.lang.ref.WeakReference;

/**
 * Forwards calls to the playback service through a weak reference.
 */
class ServiceCallbackBridge extends ICWMusicPlayerPlaybackServiceStub {
	/**
	 * Set once in the constructor and the only link to the service.
	 */
	WeakReference<CWMusicPlayerPlaybackService> serviceRef;

	ServiceCallbackBridge(CWMusicPlayerPlaybackService service) {
		serviceRef = new WeakReference<>(service);
	}

	@Override
    public void openFile(String path) {
		serviceRef.get().openTrack(path);
	}

	@Override
	public void setBoundaryMode(int mode) {
		serviceRef.get().setBoundaryMode(mode);
	}

	@Override
	public void setShuffleMode(int mode) {
		serviceRef.get().setShuffleMode(mode);
	
	}

	@Override
	public void seek(int position) {
		serviceRef.get().seek(position);
	}

	@Override
	public void setPlaySpeed(int speed) {
		serviceRef.get().setPlaySpeed(speed);
	}

	@Override
	public void setSkipDirection(int direction) {
		serviceRef.get().setSkipDirection(direction);
	}

	@Override
	public void addFavorite(int bookmark) {
		serviceRef.get().addFavorite(bookmark);
	}

	@Override
	public void setRepeatMode(int mode) {
		serviceRef.get().setRepeatMode(mode);
	}

	@Override
	public void handlePendingOp(boolean confirmed) {
		serviceRef.get().handlePendingOp(confirmed);
	}

	@Override
	public void setPendingSkip(boolean pendingSkip) {
		serviceRef.get().setPendingSkip(pendingSkip);
	}

	@Override
	public void play() {
		// Reads the play state, then calls get() again for the action: states 1 and 3 call play(),
		// state 2 calls advanceTrack(true, false), and any other state leaves playback unchanged.
		switch (serviceRef.get().getPlayState()) {
		case 1:
		case 3:
			serviceRef.get().play();
			break;
		case 2:
			serviceRef.get().advanceTrack(true, false);
			break;
		default:
			break;
		}
	}

	@Override
	public void pause() {
		serviceRef.get().pause();
	}

	@Override
	public void stop() {
		// Always passes true to the service's stop.
		serviceRef.get().stop(true);
	}

	@Override
	public boolean playCategory(int type, String name, long id) {
		return serviceRef.get().playCategory(type, name, id);
	}

	@Override
	public void removeFavorite(long id) {
		serviceRef.get().removeFavorite(id);
	}

	@Override
	public void skipToPrevious(long eventTime) {
		// The event time goes to the same handler the previous key uses.
		serviceRef.get().handlePrevKey(eventTime);
	}

	@Override
	public void skipToNext(long eventTime) {
		// Mirrors skipToPrevious, routing the event time to handleNextKey.
		serviceRef.get().handleNextKey(eventTime);
	}

	@Override
	public void setPrefsSuspended(boolean suspended) {
		serviceRef.get().setPrefsSuspended(suspended);
	}

	@Override
	public void setLoopRange(int start, int end) {
		serviceRef.get().setLoopRange(start, end);
	}

	@Override
    public void requestMediaChange() {
		serviceRef.get().requestMediaChange();
    }

	@Override
    public void restoreBookmark() {
		serviceRef.get().restoreBookmark();
	}

	@Override
    public void deleteTrack(long id) {
		serviceRef.get().deleteAudio(id);
	}

	@Override
    public int getPositionSeconds() {
        // Integer division truncates, so a position of 61999 returns 61.
        return serviceRef.get().getPosition() / 1000;
	}

	@Override
	public int getDuration() {
		// Undivided counterpart of getDurationSeconds; both read getTrackDuration.
		return serviceRef.get().getTrackDuration();
	}

	@Override
	public int getPlayerDurationSeconds() {
		// Reads getPlayerDuration rather than getTrackDuration and truncates the same way.
		return serviceRef.get().getPlayerDuration() / 1000;
	}

	@Override
    public int getPosition() {
		// Unlike getPositionSeconds, this returns the position without dividing.
		return serviceRef.get().getPosition();
	}

	@Override
	public int getDurationSeconds() {
		// Same truncation as getPositionSeconds, applied to getTrackDuration.
		return serviceRef.get().getTrackDuration() / 1000;
	}

	/**
	 *  get the track title of current playback track.
	 */
	@Override
	public String getTitle() {
		return serviceRef.get().getTitle();
	}

	/**
	 * get this album name of the track.
	 */
	@Override
	public String getAlbum() {
		return serviceRef.get().getAlbum();
	}

	/**
	 *  get the artist name of current playback track.
	 */
	@Override
	public String getArtist() {
		return serviceRef.get().getArtist();
	}

	/**
	 *  get the path of the track.
	 */
	@Override
	public String getPath() {
        // The path comes from the service's getFileName.
        return serviceRef.get().getFileName();
	}

	@Override
	public long getAlbumId() {
		return serviceRef.get().getAlbumId();
	}

	@Override
	public long getAudioId() {
		return serviceRef.get().getAudioId();
	}

	@Override
	public long getArtistId() {
		return serviceRef.get().getArtistId();
	}

	@Override
	public long getFavoriteId() {
		return serviceRef.get().getFavoriteId();
	}

	@Override
	public int getLoopStart() {
		return serviceRef.get().getLoopStart();
	}

	@Override
	public int getLoopEnd() {
		return serviceRef.get().getLoopEnd();
	}

	@Override
	public int getCategoryKind() {
		return serviceRef.get().getCategoryKind();
	}

	@Override
	public boolean isChangingTrack() {
		return serviceRef.get().isChangingTrack();
	}

	@Override
	public boolean restorePreferences() {
		return serviceRef.get().restorePreferences();
	}

	@Override
	public String getPopupMessage() {
		return serviceRef.get().getPopupMessage();
	}

	@Override
	public String getCategoryName() {
		return serviceRef.get().getCategoryName();
	}

	@Override
	public String getPendingPopup() {
		return serviceRef.get().getPendingPopup();
	}

	@Override
	public int getShuffleMode() {
		return serviceRef.get().getShuffleMode();
	}

	@Override
	public int getBoundaryMode() {
		return serviceRef.get().getBoundaryMode();
	}

	@Override
	public int getPlayState() {
		return serviceRef.get().getPlayState();
	}

	@Override
	public int getPlaySpeed() {
		return serviceRef.get().getPlaySpeed();
	}

	@Override
	public int getRepeatMode() {
		return serviceRef.get().getRepeatMode();
	}
}
