package com.gardenor.musicplayer;

import android.os.IInterface;

/**
 * Binder interface for playback control. Calls through a remote proxy can throw RemoteException.
 * Each method is bound to a transaction code in ICWMusicPlayerPlaybackServiceStub, so changing a
 * signature also changes the wire format.
 */
public interface PlaybackService extends IInterface {
	public boolean isPlaying() throws android.os.RemoteException;
	
	public void openFile(java.lang.String path) throws android.os.RemoteException;
	
	public void next() throws android.os.RemoteException;
	
	public void previous() throws android.os.RemoteException;
	
	public void stop() throws android.os.RemoteException;
	
	public void pause() throws android.os.RemoteException;
	
	public void play() throws android.os.RemoteException;
	
	public long getPosition() throws android.os.RemoteException;
	
	/**
	 * Bound to the getDuration transaction code and carried as a long.
	 */
	public long getDurationMs() throws android.os.RemoteException;
	
	public long getTrackId() throws android.os.RemoteException;
	
	public void setStartTime(long starttime) throws android.os.RemoteException;
	
	public int getState() throws android.os.RemoteException;
	
	public int getPlaylistSize() throws android.os.RemoteException;
	
	public int getCurrentIndex() throws android.os.RemoteException;
	
	/**
	 * Carried as a long on the wire, not an int.
	 */
	public long getAudioSessionId() throws android.os.RemoteException;
	
	public int getShuffleMode() throws android.os.RemoteException;
	
	public void setShuffle(boolean repeatState) throws android.os.RemoteException;
	
	public java.lang.String getAlbum() throws android.os.RemoteException;
	
	public java.lang.String getTitle() throws android.os.RemoteException;
	
	public java.lang.String getArtist() throws android.os.RemoteException;
	
	public java.lang.String getPath() throws android.os.RemoteException;

	public void deleteTrack(long track_id) throws android.os.RemoteException;

	/**
	 * Bound to the getRepeatMode transaction code, despite the different name.
	 */
	public int getRepeatMode2() throws android.os.RemoteException;

	public void setRepeatMode2(int repeatmode) throws android.os.RemoteException;
	
	public void seekTo(long time) throws android.os.RemoteException;
	
	public void setMute(boolean mute) throws android.os.RemoteException;

	public int getVolume() throws android.os.RemoteException;
	
	public void setVolume(int volume) throws android.os.RemoteException;
	
	public void setEqualizer(int type) throws android.os.RemoteException;
	
	public void setBalance(int value) throws android.os.RemoteException;

	public int getBitrate() throws android.os.RemoteException;
	
	public int getSampleRate() throws android.os.RemoteException;
	
	public String getCodec() throws android.os.RemoteException;

	public void setSpeed(int value) throws android.os.RemoteException;
	
	public void setRange(int start, int end) throws android.os.RemoteException;
	
	public int getCount() throws android.os.RemoteException;
	
	public int getIndex() throws android.os.RemoteException;
	
	public int getFlags() throws android.os.RemoteException;
	
	public int getError() throws android.os.RemoteException;
	
	public int getHeight() throws android.os.RemoteException;
	
	public void skipTo(long time) throws android.os.RemoteException;

	public String getLyrics() throws android.os.RemoteException;
	
	public String getGenre() throws android.os.RemoteException;
	
	public void setLoopMode(int position) throws android.os.RemoteException;
	
	public void setSleepTimer(int time) throws android.os.RemoteException;
	
	public void	setRepeat(boolean repeatState) throws android.os.RemoteException;
	
	/**
	 * Arguments are parceled as int, String and long, in this order. The boolean result travels as
	 * 1 or 0.
	 */
	public boolean enqueue(int type, String name, long start) throws android.os.RemoteException;
	
	public boolean isShuffling() throws android.os.RemoteException;
	
}
