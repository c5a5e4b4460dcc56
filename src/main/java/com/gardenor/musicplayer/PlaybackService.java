/*
 * Defines the operations the playback service offers to other components: transport control, track
 * details, position and duration, play modes, favorites, categories and pending prompts.
 * ICWMusicPlayerPlaybackServiceStub dispatches incoming transactions to these methods on the
 * service side. Its asInterface hands callers either the local object or a PlaybackServiceProxy.
 * Every method declares RemoteException because a call may cross a process boundary.
 */
package com.gardenor.musicplayer;

import android.os.IInterface;

public interface PlaybackService extends IInterface {
	public boolean isChangingTrack() throws android.os.RemoteException;
	
	public void openFile(java.lang.String path) throws android.os.RemoteException;
	
	public void requestMediaChange() throws android.os.RemoteException;
	
	public void restoreBookmark() throws android.os.RemoteException;
	
	public void stop() throws android.os.RemoteException;
	
	public void pause() throws android.os.RemoteException;
	
	public void play() throws android.os.RemoteException;
	
	public long getAlbumId() throws android.os.RemoteException;
	
	/**
	 * Carried as a long.
	 */
	public long getAudioId() throws android.os.RemoteException;
	
	/**
	 * getFavoriteId and removeFavorite use a long id, while addFavorite below takes an int, which
	 * the stub reads with readInt.
	 */
	public long getFavoriteId() throws android.os.RemoteException;
	
	public void removeFavorite(long id) throws android.os.RemoteException;
	
	public int getPositionSeconds() throws android.os.RemoteException;
	
	public int getDurationSeconds() throws android.os.RemoteException;
	
	public int getPosition() throws android.os.RemoteException;
	
	public long getArtistId() throws android.os.RemoteException;
	
	public int getPlayerDurationSeconds() throws android.os.RemoteException;
	
	/**
	 * The boolean travels as an int, 1 for true and 0 for false, and the stub treats any non-zero
	 * value as true; setPrefsSuspended and setPendingSkip work the same way.
	 */
	public void handlePendingOp(boolean confirmed) throws android.os.RemoteException;
	
	public java.lang.String getArtist() throws android.os.RemoteException;
	
	public java.lang.String getTitle() throws android.os.RemoteException;
	
	public java.lang.String getAlbum() throws android.os.RemoteException;
	
	public java.lang.String getPath() throws android.os.RemoteException;

	public void deleteTrack(long audioId) throws android.os.RemoteException;

	/**
	 * The duration in milliseconds; getDurationSeconds gives it in seconds.
	 */
	public int getDuration() throws android.os.RemoteException;

	public void seek(int position) throws android.os.RemoteException;
	
	/**
	 * eventTime is carried as one long, and the stub reads nothing else for this call; the same
	 * holds for skipToNext.
	 */
	public void skipToPrevious(long eventTime) throws android.os.RemoteException;
	
	public void setPrefsSuspended(boolean suspended) throws android.os.RemoteException;

	public int getCategoryKind() throws android.os.RemoteException;
	
	public void setRepeatMode(int mode) throws android.os.RemoteException;
	
	public void setShuffleMode(int mode) throws android.os.RemoteException;
	
	public void setBoundaryMode(int mode) throws android.os.RemoteException;

	public int getLoopStart() throws android.os.RemoteException;
	
	public int getLoopEnd() throws android.os.RemoteException;
	
	public String getCategoryName() throws android.os.RemoteException;

	public void setPlaySpeed(int speed) throws android.os.RemoteException;
	
	public void setLoopRange(int start, int end) throws android.os.RemoteException;
	
	public int getRepeatMode() throws android.os.RemoteException;
	
	public int getShuffleMode() throws android.os.RemoteException;
	
	public int getBoundaryMode() throws android.os.RemoteException;
	
	public int getPlaySpeed() throws android.os.RemoteException;
	
	public int getPlayState() throws android.os.RemoteException;
	
	public void skipToNext(long eventTime) throws android.os.RemoteException;

	public String getPendingPopup() throws android.os.RemoteException;
	
	public String getPopupMessage() throws android.os.RemoteException;
	
	public void addFavorite(int bookmark) throws android.os.RemoteException;
	
	public void setSkipDirection(int direction) throws android.os.RemoteException;
	
	public void	setPendingSkip(boolean pendingSkip) throws android.os.RemoteException;
	
	/**
	 * Arguments are sent in the order int, String, long, and the boolean result returns as 1 or 0.
	 */
	public boolean playCategory(int type, String name, long id) throws android.os.RemoteException;
	
	/**
	 * Its boolean result likewise returns as the int 1 or 0.
	 */
	public boolean restorePreferences() throws android.os.RemoteException;
	
}
