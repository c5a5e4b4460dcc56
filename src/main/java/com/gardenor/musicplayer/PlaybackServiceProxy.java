/*
 * Makes each playback service operation a synchronous binder transaction on the one IBinder given
 * at construction. Every public method builds a parcel with request(), appends its arguments, and
 * passes it with a transaction code to call, callInt, callBoolean, callLong or callString. All of
 * these go through send, which transmits the parcel, rethrows any exception carried in the reply
 * and frees the request. The typed helpers then read exactly one value from the reply and free it,
 * so no parcel outlives the call that obtained it.
 */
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

	/**
	 * The binder every transaction goes to; it is only assigned in the constructor, so all calls
	 * from one proxy reach the same remote object.
	 */
	private IBinder mRemote;

	PlaybackServiceProxy(IBinder remote) {
		mRemote = remote;
	}

	@Override
	public IBinder asBinder() {
		// Hands back the wrapped binder itself, so callers holding the interface can still reach
		// the underlying IBinder.
		return mRemote;
	}

	/** A request parcel that starts with the interface token. */
	private static Parcel request() {
		// The token is written before any argument because enforceInterface reads it from the
		// start of the parcel.
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken(DESCRIPTOR);
		return data;
	}

	/** Sends the request and returns the reply, its exception already thrown; data is recycled. */
	private Parcel send(int code, Parcel data) throws RemoteException {
		// On success the reply belongs to the caller, who must recycle it; the typed helpers below
		// do so in their finally blocks.
		Parcel reply = Parcel.obtain();
		try {
			// Flag 0 makes the call synchronous, so transact returns only after the remote side
			// has filled in the reply.
			mRemote.transact(code, data, reply, 0);
			// Rethrows an exception the remote side recorded in the reply before any result is
			// read, so a failed call never yields a value.
			reply.readException();
			return reply;
		} catch (RemoteException | RuntimeException e) {
			// On failure no caller will ever see the reply, so it is freed here before the
			// exception propagates.
			reply.recycle();
			throw e;
		} finally {
			// The request is recycled on every path, success or failure, so callers must not touch
			// the parcel after passing it in.
			data.recycle();
		}
	}

	private void call(int code, Parcel data) throws RemoteException {
		// Calls without a result still need a reply, because it carries any remote exception; the
		// reply is freed at once.
		send(code, data).recycle();
	}

	private int callInt(int code, Parcel data) throws RemoteException {
		Parcel reply = send(code, data);
		try {
			// Exactly one int is read; the finally frees the reply even if reading throws.
			return reply.readInt();
		} finally {
			reply.recycle();
		}
	}

	private boolean callBoolean(int code, Parcel data) throws RemoteException {
		// Booleans travel as ints, so any nonzero value is true: a reply of 1 gives true and 0
		// gives false, the same encoding the setters below use when writing.
		return callInt(code, data) != 0;
	}

	private long callLong(int code, Parcel data) throws RemoteException {
		Parcel reply = send(code, data);
		try {
			// Same pattern as callInt for a single long, which the id getters use.
			return reply.readLong();
		} finally {
			reply.recycle();
		}
	}

	private String callString(int code, Parcel data) throws RemoteException {
		Parcel reply = send(code, data);
		try {
			// A null string written by the remote side comes back as null, so string getters may
			// return null.
			return reply.readString();
		} finally {
			reply.recycle();
		}
	}

	@Override
	public boolean isChangingTrack() throws RemoteException {
		// Calls with no arguments send the bare token parcel as the whole request.
		return callBoolean(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_isChangingTrack, request());
	}

	@Override
	public void openFile(String path) throws RemoteException {
		Parcel data = request();
		// path may be null; writeString encodes null and the receiving side reads it back as null.
		data.writeString(path);
		call(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_openFile, data);
	}

	@Override
	public void requestMediaChange() throws RemoteException {
		call(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_requestMediaChange, request());
	}

	@Override
	public void restoreBookmark() throws RemoteException {
		call(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_restoreBookmark, request());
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
	public long getAlbumId() throws RemoteException {
		// Ids are returned as longs read with readLong; nothing follows the token in the request.
		return callLong(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getAlbumId, request());
	}

	@Override
	public long getAudioId() throws RemoteException {
		return callLong(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getAudioId, request());
	}

	@Override
	public long getFavoriteId() throws RemoteException {
		return callLong(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getFavoriteId, request());
	}

	@Override
	public void removeFavorite(long id) throws RemoteException {
		Parcel data = request();
		data.writeLong(id);
		call(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_removeFavorite, data);
	}

	@Override
	public int getPositionSeconds() throws RemoteException {
		return callInt(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getPositionSeconds, request());
	}

	@Override
	public int getDurationSeconds() throws RemoteException {
		return callInt(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getDurationSeconds, request());
	}

	@Override
	public int getPosition() throws RemoteException {
		return callInt(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getPosition, request());
	}

	@Override
	public long getArtistId() throws RemoteException {
		return callLong(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getArtistId, request());
	}

	@Override
	public int getPlayerDurationSeconds() throws RemoteException {
		return callInt(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getPlayerDurationSeconds, request());
	}

	@Override
	public void handlePendingOp(boolean confirmed) throws RemoteException {
		Parcel data = request();
		// The flag goes out as an int, 1 for confirmed and 0 otherwise, because booleans in these
		// requests are carried as ints.
		data.writeInt(confirmed ? 1 : 0);
		call(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_handlePendingOp, data);
	}

	@Override
	public String getArtist() throws RemoteException {
		return callString(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getArtist, request());
	}

	@Override
	public String getTitle() throws RemoteException {
		return callString(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getTitle, request());
	}

	@Override
	public String getAlbum() throws RemoteException {
		return callString(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getAlbum, request());
	}

	@Override
	public String getPath() throws RemoteException {
		return callString(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getPath, request());
	}

	@Override
	public void deleteTrack(long audioId) throws RemoteException {
		Parcel data = request();
		data.writeLong(audioId);
		call(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_deleteTrack, data);
	}

	@Override
	public int getDuration() throws RemoteException {
		return callInt(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getDuration, request());
	}

	@Override
	public void seek(int position) throws RemoteException {
		Parcel data = request();
		// The position is sent as a plain int with no range check on this side; any bounds are
		// left to the service.
		data.writeInt(position);
		call(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_seek, data);
	}

	@Override
	public void skipToPrevious(long eventTime) throws RemoteException {
		Parcel data = request();
		// eventTime is written as a long, so the receiving side must read it with readLong to stay
		// aligned with the parcel.
		data.writeLong(eventTime);
		call(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_skipToPrevious, data);
	}

	@Override
	public void setPrefsSuspended(boolean suspended) throws RemoteException {
		Parcel data = request();
		data.writeInt(suspended ? 1 : 0);
		call(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_setPrefsSuspended, data);
	}

	@Override
	public int getCategoryKind() throws RemoteException {
		return callInt(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getCategoryKind, request());
	}

	@Override
	public void setRepeatMode(int mode) throws RemoteException {
		Parcel data = request();
		data.writeInt(mode);
		// The mode value is forwarded unchecked; which values are valid is decided by the service.
		call(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_setRepeatMode, data);
	}

	@Override
	public void setShuffleMode(int mode) throws RemoteException {
		Parcel data = request();
		data.writeInt(mode);
		call(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_setShuffleMode, data);
	}

	@Override
	public void setBoundaryMode(int mode) throws RemoteException {
		Parcel data = request();
		data.writeInt(mode);
		call(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_setBoundaryMode, data);
	}

	@Override
	public int getLoopStart() throws RemoteException {
		return callInt(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getLoopStart, request());
	}

	@Override
	public int getLoopEnd() throws RemoteException {
		return callInt(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getLoopEnd, request());
	}

	@Override
	public String getCategoryName() throws RemoteException {
		return callString(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getCategoryName, request());
	}

	@Override
	public void setPlaySpeed(int speed) throws RemoteException {
		Parcel data = request();
		data.writeInt(speed);
		call(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_setPlaySpeed, data);
	}

	@Override
	public void setLoopRange(int start, int end) throws RemoteException {
		Parcel data = request();
		// Start is written before end, and the receiving side must read them in that order or the
		// range arrives reversed.
		data.writeInt(start);
		data.writeInt(end);
		call(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_setLoopRange, data);
	}

	@Override
	public int getRepeatMode() throws RemoteException {
		return callInt(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getRepeatMode, request());
	}

	@Override
	public int getShuffleMode() throws RemoteException {
		return callInt(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getShuffleMode, request());
	}

	@Override
	public int getBoundaryMode() throws RemoteException {
		return callInt(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getBoundaryMode, request());
	}

	@Override
	public int getPlaySpeed() throws RemoteException {
		return callInt(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getPlaySpeed, request());
	}

	@Override
	public int getPlayState() throws RemoteException {
		return callInt(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getPlayState, request());
	}

	@Override
	public void skipToNext(long eventTime) throws RemoteException {
		Parcel data = request();
		data.writeLong(eventTime);
		call(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_skipToNext, data);
	}

	@Override
	public String getPendingPopup() throws RemoteException {
		return callString(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getPendingPopup, request());
	}

	@Override
	public String getPopupMessage() throws RemoteException {
		return callString(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_getPopupMessage, request());
	}

	@Override
	public void addFavorite(int bookmark) throws RemoteException {
		Parcel data = request();
		data.writeInt(bookmark);
		call(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_addFavorite, data);
	}

	@Override
	public void setSkipDirection(int direction) throws RemoteException {
		Parcel data = request();
		data.writeInt(direction);
		call(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_setSkipDirection, data);
	}

	@Override
	public void setPendingSkip(boolean pendingSkip) throws RemoteException {
		Parcel data = request();
		data.writeInt(pendingSkip ? 1 : 0);
		call(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_setPendingSkip, data);
	}

	@Override
	public boolean playCategory(int type, String name, long id) throws RemoteException {
		Parcel data = request();
		// Three arguments in fixed order, int type, then string name, then long id; callBoolean
		// turns the int reply into the result.
		data.writeInt(type);
		data.writeString(name);
		data.writeLong(id);
		return callBoolean(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_playCategory, data);
	}

	@Override
	public boolean restorePreferences() throws RemoteException {
		return callBoolean(ICWMusicPlayerPlaybackServiceStub.TRANSACTION_restorePreferences, request());
	}
}
