package com.gardenor.musicplayer;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the playback binder interface, used when the service runs in another process.
 * Each call writes its arguments in the order ICWMusicPlayerPlaybackServiceStub reads them, sends
 * the stub's transaction code and reads the reply the stub writes.
 */
class PlaybackServiceProxy implements PlaybackService {
	/** The same token as the stub's DESCRIPTOR, which enforceInterface checks. */
	private static final String DESCRIPTOR = "com.gardenor.musicplayer.ICWMusicPlayerPlaybackService";

	private IBinder mRemote;

	PlaybackServiceProxy(IBinder remote) {
		mRemote = remote;
	}

	@Override
	public IBinder asBinder() {
		return mRemote;
	}

	/** A request parcel that starts with the interface token. */
	private static Parcel request() {
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken(DESCRIPTOR);
		return data;
	}

	/** Sends the request and returns the reply, its exception already thrown; data is recycled. */
	private Parcel send(int code, Parcel data) throws RemoteException {
		Parcel reply = Parcel.obtain();
		try {
			mRemote.transact(code, data, reply, 0);
			reply.readException();
			return reply;
		} catch (RemoteException | RuntimeException e) {
			reply.recycle();
			throw e;
		} finally {
			data.recycle();
		}
	}

	private void call(int code, Parcel data) throws RemoteException {
		send(code, data).recycle();
	}

	private int callInt(int code, Parcel data) throws RemoteException {
		Parcel reply = send(code, data);
		try {
			return reply.readInt();
		} finally {
			reply.recycle();
		}
	}

	private boolean callBoolean(int code, Parcel data) throws RemoteException {
		return callInt(code, data) != 0;
	}

	private long callLong(int code, Parcel data) throws RemoteException {
		Parcel reply = send(code, data);
		try {
			return reply.readLong();
		} finally {
			reply.recycle();
		}
	}

	private String callString(int code, Parcel data) throws RemoteException {
		Parcel reply = send(code, data);
		try {
			return reply.readString();
		} finally {
			reply.recycle();
		}
	}

	@Override
	public boolean isPlaying() throws RemoteException {
		return callBoolean(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_isPlaying, request());
	}

	@Override
	public void openFile(String path) throws RemoteException {
		Parcel data = request();
		data.writeString(path);
		call(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_openFile, data);
	}

	@Override
	public void next() throws RemoteException {
		call(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_next, request());
	}

	@Override
	public void previous() throws RemoteException {
		call(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_previous, request());
	}

	@Override
	public void stop() throws RemoteException {
		call(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_stop, request());
	}

	@Override
	public void pause() throws RemoteException {
		call(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_pause, request());
	}

	@Override
	public void play() throws RemoteException {
		call(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_play, request());
	}

	@Override
	public long getPosition() throws RemoteException {
		return callLong(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getPosition, request());
	}

	@Override
	public long getDurationMs() throws RemoteException {
		return callLong(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getDuration, request());
	}

	@Override
	public long getTrackId() throws RemoteException {
		return callLong(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getTrackId, request());
	}

	@Override
	public void setStartTime(long starttime) throws RemoteException {
		Parcel data = request();
		data.writeLong(starttime);
		call(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_setStartTime, data);
	}

	@Override
	public int getState() throws RemoteException {
		return callInt(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getState, request());
	}

	@Override
	public int getPlaylistSize() throws RemoteException {
		return callInt(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getPlaylistSize, request());
	}

	@Override
	public int getCurrentIndex() throws RemoteException {
		return callInt(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getCurrentIndex, request());
	}

	@Override
	public long getAudioSessionId() throws RemoteException {
		return callLong(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getSessionId, request());
	}

	@Override
	public int getShuffleMode() throws RemoteException {
		return callInt(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getShuffleMode, request());
	}

	@Override
	public void setShuffle(boolean repeatState) throws RemoteException {
		Parcel data = request();
		data.writeInt(repeatState ? 1 : 0);
		call(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_setShuffle, data);
	}

	@Override
	public String getAlbum() throws RemoteException {
		return callString(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getAlbum, request());
	}

	@Override
	public String getTitle() throws RemoteException {
		return callString(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getTitle, request());
	}

	@Override
	public String getArtist() throws RemoteException {
		return callString(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getArtist, request());
	}

	@Override
	public String getPath() throws RemoteException {
		return callString(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getPath, request());
	}

	@Override
	public void deleteTrack(long track_id) throws RemoteException {
		Parcel data = request();
		data.writeLong(track_id);
		call(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_deleteTrack, data);
	}

	@Override
	public int getRepeatMode2() throws RemoteException {
		return callInt(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getRepeatMode, request());
	}

	@Override
	public void setRepeatMode2(int repeatmode) throws RemoteException {
		Parcel data = request();
		data.writeInt(repeatmode);
		call(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_setRepeatMode, data);
	}

	@Override
	public void seekTo(long time) throws RemoteException {
		Parcel data = request();
		data.writeLong(time);
		call(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_seekTo, data);
	}

	@Override
	public void setMute(boolean mute) throws RemoteException {
		Parcel data = request();
		data.writeInt(mute ? 1 : 0);
		call(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_setMute, data);
	}

	@Override
	public int getVolume() throws RemoteException {
		return callInt(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getVolume, request());
	}

	@Override
	public void setVolume(int volume) throws RemoteException {
		Parcel data = request();
		data.writeInt(volume);
		call(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_setVolume, data);
	}

	@Override
	public void setEqualizer(int type) throws RemoteException {
		Parcel data = request();
		data.writeInt(type);
		call(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_setEqualizer, data);
	}

	@Override
	public void setBalance(int value) throws RemoteException {
		Parcel data = request();
		data.writeInt(value);
		call(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_setBalance, data);
	}

	@Override
	public int getBitrate() throws RemoteException {
		return callInt(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getBitrate, request());
	}

	@Override
	public int getSampleRate() throws RemoteException {
		return callInt(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getSampleRate, request());
	}

	@Override
	public String getCodec() throws RemoteException {
		return callString(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getCodec, request());
	}

	@Override
	public void setSpeed(int value) throws RemoteException {
		Parcel data = request();
		data.writeInt(value);
		call(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_setSpeed, data);
	}

	@Override
	public void setRange(int start, int end) throws RemoteException {
		Parcel data = request();
		data.writeInt(start);
		data.writeInt(end);
		call(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_setRange, data);
	}

	@Override
	public int getCount() throws RemoteException {
		return callInt(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getCount, request());
	}

	@Override
	public int getIndex() throws RemoteException {
		return callInt(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getIndex, request());
	}

	@Override
	public int getFlags() throws RemoteException {
		return callInt(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getFlags, request());
	}

	@Override
	public int getError() throws RemoteException {
		return callInt(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getError, request());
	}

	@Override
	public int getHeight() throws RemoteException {
		return callInt(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getHeight, request());
	}

	@Override
	public void skipTo(long time) throws RemoteException {
		Parcel data = request();
		data.writeLong(time);
		call(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_skipTo, data);
	}

	@Override
	public String getLyrics() throws RemoteException {
		return callString(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getLyrics, request());
	}

	@Override
	public String getGenre() throws RemoteException {
		return callString(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getGenre, request());
	}

	@Override
	public void setLoopMode(int position) throws RemoteException {
		Parcel data = request();
		data.writeInt(position);
		call(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_setLoopMode, data);
	}

	@Override
	public void setSleepTimer(int time) throws RemoteException {
		Parcel data = request();
		data.writeInt(time);
		call(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_setSleepTimer, data);
	}

	@Override
	public void setRepeat(boolean repeatState) throws RemoteException {
		Parcel data = request();
		data.writeInt(repeatState ? 1 : 0);
		call(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_setRepeat, data);
	}

	@Override
	public boolean enqueue(int type, String name, long start) throws RemoteException {
		Parcel data = request();
		data.writeInt(type);
		data.writeString(name);
		data.writeLong(start);
		return callBoolean(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_enqueue, data);
	}

	@Override
	public boolean isShuffling() throws RemoteException {
		return callBoolean(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_isShuffling, request());
	}
}
