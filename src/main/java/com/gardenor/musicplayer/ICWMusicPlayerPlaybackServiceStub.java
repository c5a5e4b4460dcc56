package com.gardenor.musicplayer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service side of the playback binder interface. It turns each incoming transaction code into a
 * call on the PlaybackService methods that a subclass implements.
 */
public abstract class ICWMusicPlayerPlaybackServiceStub extends Binder implements PlaybackService {
	/**
	 * Interface token that enforceInterface checks in every call. Client and service must use the
	 * same string, or each call fails with a SecurityException.
	 */
	private static final String DESCRIPTOR = "com.gardenor.musicplayer.ICWMusicPlayerPlaybackService";

	/**
	 * These codes are the wire contract with callers that go through PlaybackServiceProxy.
	 * Renumbering one on this side only sends calls to the wrong method.
	 */
	static final int TRANSACTION_play = 1;
	static final int TRANSACTION_pause = 2;
	static final int TRANSACTION_stop = 3;
	static final int TRANSACTION_next = 4;
	static final int TRANSACTION_seekTo = 5;
	static final int TRANSACTION_skipTo = 6;
	static final int TRANSACTION_setSpeed = 7;
	static final int TRANSACTION_previous = 8;
	static final int TRANSACTION_openFile = 9;
	static final int TRANSACTION_getState = 10;
	static final int TRANSACTION_getCurrentIndex = 11;
	static final int TRANSACTION_getPlaylistSize = 12;
	static final int TRANSACTION_getRepeatMode = 13;
	static final int TRANSACTION_getShuffleMode = 14;
	static final int TRANSACTION_getTitle = 15;
	static final int TRANSACTION_getArtist = 16;
	static final int TRANSACTION_getAlbum = 17;
	static final int TRANSACTION_getPath = 18;
	static final int TRANSACTION_getPosition = 19;
	static final int TRANSACTION_getDuration = 20;
	static final int TRANSACTION_getSessionId = 21;
	static final int TRANSACTION_getTrackId = 22;
	static final int TRANSACTION_getSampleRate = 23;
	static final int TRANSACTION_getBitrate = 24;
	static final int TRANSACTION_enqueue = 25;
	static final int TRANSACTION_getVolume = 26;
	static final int TRANSACTION_getCodec = 27;
	static final int TRANSACTION_setMute = 28;
	static final int TRANSACTION_setRepeatMode = 29;
	static final int TRANSACTION_setVolume = 30;
	static final int TRANSACTION_setEqualizer = 31;
	static final int TRANSACTION_setBalance = 32;
	static final int TRANSACTION_setRange = 33;
	static final int TRANSACTION_getCount = 34;
	static final int TRANSACTION_getIndex = 35;
	static final int TRANSACTION_getFlags = 36;
	static final int TRANSACTION_getError = 37;
	static final int TRANSACTION_getHeight = 38;
	static final int TRANSACTION_deleteTrack = 39;
	static final int TRANSACTION_setStartTime = 40;
	static final int TRANSACTION_setLoopMode = 41;
	static final int TRANSACTION_getLyrics = 42;
	static final int TRANSACTION_setShuffle = 43;
	static final int TRANSACTION_getGenre = 44;
	static final int TRANSACTION_setSleepTimer = 45;
	static final int TRANSACTION_setRepeat = 46;
	static final int TRANSACTION_isPlaying = 47;
	static final int TRANSACTION_isShuffling = 48;

	/**
	 * Registering this object under DESCRIPTOR lets queryLocalInterface return it to callers in
	 * the same process.
	 */
	public ICWMusicPlayerPlaybackServiceStub() {
        attachInterface(this, DESCRIPTOR);
    }
    
    /**
     * Cast an IBinder object into an PlaybackService interface, generating
     * a proxy if needed.
     */
    public static PlaybackService asInterface(IBinder obj) {
    	// A null binder gives a null service rather than a proxy.
    	if (obj == null)
    		return null;
    	IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		// In the same process the object itself is returned, so calls skip parceling. A binder
		// from another process is wrapped in a proxy instead.
		return ((iin != null) && (iin instanceof PlaybackService)) ? (PlaybackService) iin : new PlaybackServiceProxy(obj);
    }
    
	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		// Stays true for every code handled below. Only the default branch can change it.
		boolean result = true;
		// Each case checks the token first and reads arguments in the order the caller wrote them.
		// It then calls the method, writes the no-exception header, and writes the result last.
		// Changing any of these steps breaks the reply format the caller parses.
		switch (code) {
		// The framework's descriptor query is answered without a token check, because this request
		// carries none.
		case INTERFACE_TRANSACTION:
        {
            reply.writeString(DESCRIPTOR);
            break;
        }
        
        case TRANSACTION_play:
        {
            data.enforceInterface(DESCRIPTOR);
            this.play();
            reply.writeNoException();
            break;
        }
        
        case TRANSACTION_pause:
        {
            data.enforceInterface(DESCRIPTOR);
            this.pause();
            reply.writeNoException();
            break;
        }
        
        case TRANSACTION_stop:
        {
            data.enforceInterface(DESCRIPTOR);
            this.stop();
            reply.writeNoException();
            break;
        }
        
        case TRANSACTION_next:
        {
            data.enforceInterface(DESCRIPTOR);
            this.next();
            reply.writeNoException();
            break;
        }
        
        case TRANSACTION_previous:
        {
            data.enforceInterface(DESCRIPTOR);
            this.previous();
            reply.writeNoException();
            break;
        }
        
        case TRANSACTION_getState:
        {
            data.enforceInterface(DESCRIPTOR);
            int _result = this.getState();
            reply.writeNoException();
            reply.writeInt(_result);
            break;
        }
        
        case TRANSACTION_isPlaying:
        {
            data.enforceInterface(DESCRIPTOR);
            boolean _result = this.isPlaying();
            reply.writeNoException();
            // Booleans travel as an int, 1 or 0. The reading side treats any nonzero value as
            // true.
            reply.writeInt(((_result)?(1):(0)));
            break;
        }
        
        case TRANSACTION_getTitle:
        {
            data.enforceInterface(DESCRIPTOR);
            String _result = this.getTitle();
            reply.writeNoException();
            reply.writeString(_result);
            break;
        }
        
        case TRANSACTION_getArtist:
        {
            data.enforceInterface(DESCRIPTOR);
            String _result = this.getArtist();
            reply.writeNoException();
            reply.writeString(_result);
            break;
        }
        
        case TRANSACTION_getAlbum:
        {
            data.enforceInterface(DESCRIPTOR);
            String _result = this.getAlbum();
            reply.writeNoException();
            reply.writeString(_result);
            break;
        }
        
        case TRANSACTION_getPath:
        {
            data.enforceInterface(DESCRIPTOR);
            String _result = this.getPath();
            reply.writeNoException();
            reply.writeString(_result);
            break;
        }
        
        case TRANSACTION_getCurrentIndex:
        {
            data.enforceInterface(DESCRIPTOR);
            int _result = this.getCurrentIndex();
            reply.writeNoException();
            reply.writeInt(_result);
            break;
        }
        
        case TRANSACTION_getPlaylistSize:
        {
            data.enforceInterface(DESCRIPTOR);
            int _result = this.getPlaylistSize();
            reply.writeNoException();
            reply.writeInt(_result);
            break;
        }
        
        case TRANSACTION_getRepeatMode:
        {
            data.enforceInterface(DESCRIPTOR);
            // This code dispatches to getRepeatMode2; the method name differs from the transaction
            // name.
            int _result = this.getRepeatMode2();
            reply.writeNoException();
            reply.writeInt(_result);
            break;
        }
        
        case TRANSACTION_getPosition:
        {
            data.enforceInterface(DESCRIPTOR);
            long _result = this.getPosition();
            reply.writeNoException();
            reply.writeLong(_result);
            break;
        }
        
        case TRANSACTION_getDuration:
        {
            data.enforceInterface(DESCRIPTOR);
            // The getDuration code maps to getDurationMs, and the value is written as a long.
            long _result = this.getDurationMs();
            reply.writeNoException();
            reply.writeLong(_result);
            break;
        }
        
        case TRANSACTION_getSessionId:
        {
            data.enforceInterface(DESCRIPTOR);
            // The session id is written as a long, so the caller must read it with readLong and
            // not readInt.
            long _result = this.getAudioSessionId();
            reply.writeNoException();
            reply.writeLong(_result);
            break;
        }
        
        case TRANSACTION_getTrackId:
        {
            data.enforceInterface(DESCRIPTOR);
            long _result = this.getTrackId();
            reply.writeNoException();
            reply.writeLong(_result);
            break;
        }
        
        case TRANSACTION_getShuffleMode:
        {
            data.enforceInterface(DESCRIPTOR);
            int _result = this.getShuffleMode();
            reply.writeNoException();
            reply.writeInt(_result);
            break;
        }
        
        case TRANSACTION_isShuffling:
        {
            data.enforceInterface(DESCRIPTOR);
            boolean _result = this.isShuffling();
            reply.writeNoException();
            reply.writeInt(((_result)?(1):(0)));
            break;
        }
        
        case TRANSACTION_seekTo:
        {
            data.enforceInterface(DESCRIPTOR);
            long _arg0;
            _arg0 = data.readLong();
            this.seekTo(_arg0);
            reply.writeNoException();
            break;
        }
        
        case TRANSACTION_skipTo:
        {
            data.enforceInterface(DESCRIPTOR);
            long _arg0;
            _arg0 = data.readLong();
            this.skipTo(_arg0);
            reply.writeNoException();
            break;
        }
        
        case TRANSACTION_enqueue:
        {
            data.enforceInterface(DESCRIPTOR);
            // Arguments arrive as int, String and long, in that order. The boolean result goes
            // back as 1 or 0.
            int _arg0;
            _arg0 = data.readInt();
            String _arg1;
            _arg1 = data.readString();
            long _arg2;
            _arg2 = data.readLong();
            boolean _result = this.enqueue(_arg0, _arg1, _arg2);
            reply.writeNoException();
            reply.writeInt(((_result)?(1):(0)));
            break;
        }
        
        case TRANSACTION_setRepeatMode:
        {
            data.enforceInterface(DESCRIPTOR);
            int _arg0;
            _arg0 = data.readInt();
            this.setRepeatMode2(_arg0);
            reply.writeNoException();
            break;
        }
        
        case TRANSACTION_getVolume:
        {
            data.enforceInterface(DESCRIPTOR);
            int _result = this.getVolume();
            reply.writeNoException();
            reply.writeInt(_result);
            break;
        }
        
        case TRANSACTION_setMute:
        {
            data.enforceInterface(DESCRIPTOR);
            boolean _arg0;
            // Any nonzero int is read as true.
            _arg0 = (0!=data.readInt());
            this.setMute(_arg0);
            reply.writeNoException();
            break;
        }
        
        case TRANSACTION_setVolume:
        {
            data.enforceInterface(DESCRIPTOR);
            int _arg0;
            _arg0 = data.readInt();
            this.setVolume(_arg0);
            reply.writeNoException();
            break;
        }
        
        case TRANSACTION_setEqualizer:
        {
            data.enforceInterface(DESCRIPTOR);
            int _arg0;
            _arg0 = data.readInt();
            this.setEqualizer(_arg0);
            reply.writeNoException();
            break;
        }
        
        case TRANSACTION_setBalance:
        {
            data.enforceInterface(DESCRIPTOR);
            int _arg0;
            _arg0 = data.readInt();
            this.setBalance(_arg0);
            reply.writeNoException();
            break;
        }
        
        case TRANSACTION_getCodec:
        {
            data.enforceInterface(DESCRIPTOR);
            String _result = this.getCodec();
            reply.writeNoException();
            reply.writeString(_result);
            break;
        }
        
        case TRANSACTION_setRange:
        {
            data.enforceInterface(DESCRIPTOR);
            int _arg0;
            _arg0 = data.readInt();
            int _arg1;
            // Two ints, start then end, in the order of the setRange parameters.
            _arg1 = data.readInt();
            this.setRange(_arg0, _arg1);
            reply.writeNoException();
            break;
        }
        
        case TRANSACTION_getCount:
        {
            data.enforceInterface(DESCRIPTOR);
            int _result = this.getCount();
            reply.writeNoException();
            reply.writeInt(_result);
            break;
        }
        
        case TRANSACTION_getIndex:
        {
            data.enforceInterface(DESCRIPTOR);
            int _result = this.getIndex();
            reply.writeNoException();
            reply.writeInt(_result);
            break;
        }
        
        case TRANSACTION_getFlags:
        {
            data.enforceInterface(DESCRIPTOR);
            int _result = this.getFlags();
            reply.writeNoException();
            reply.writeInt(_result);
            break;
        }
        
        case TRANSACTION_getError:
        {
            data.enforceInterface(DESCRIPTOR);
            int _result = this.getError();
            reply.writeNoException();
            reply.writeInt(_result);
            break;
        }
        
        case TRANSACTION_getHeight:
        {
            data.enforceInterface(DESCRIPTOR);
            int _result = this.getHeight();
            reply.writeNoException();
            reply.writeInt(_result);
            break;
        }
        
        case TRANSACTION_deleteTrack:
        {
            data.enforceInterface(DESCRIPTOR);
            long _arg0;
            _arg0 = data.readLong();
            this.deleteTrack(_arg0);
            reply.writeNoException();
            break;
        }
        
        case TRANSACTION_setStartTime:
        {
            data.enforceInterface(DESCRIPTOR);
            long _arg0;
            _arg0 = data.readLong();
            this.setStartTime(_arg0);
            reply.writeNoException();
            break;
        }
        
        case TRANSACTION_openFile:
        {
            data.enforceInterface(DESCRIPTOR);
            String _arg0;
            _arg0 = data.readString();
            this.openFile(_arg0);
            reply.writeNoException();
            break;
        }
        
        case TRANSACTION_setLoopMode:
        {
            data.enforceInterface(DESCRIPTOR);
            int _arg0;
            _arg0 = data.readInt();
            this.setLoopMode(_arg0);
            reply.writeNoException();
            break;
        }
        
        case TRANSACTION_getLyrics:
        {
            data.enforceInterface(DESCRIPTOR);
            String _result = this.getLyrics();
            reply.writeNoException();
            reply.writeString(_result);
            break;
        }
        
        case TRANSACTION_setShuffle:
        {
            data.enforceInterface(DESCRIPTOR);
            boolean _arg0;
            _arg0 = (0!=data.readInt());
            this.setShuffle(_arg0);
            reply.writeNoException();
            break;
        }
        
        case TRANSACTION_getGenre:
        {
            data.enforceInterface(DESCRIPTOR);
            String _result = this.getGenre();
            reply.writeNoException();
            reply.writeString(_result);
            break;
        }
        
        case TRANSACTION_setSleepTimer:
        {
            data.enforceInterface(DESCRIPTOR);
            int _arg0;
            _arg0 = data.readInt();
            this.setSleepTimer(_arg0);
            reply.writeNoException();
            break;
        }
        
        case TRANSACTION_setRepeat:
        {
            data.enforceInterface(DESCRIPTOR);
            boolean _arg0;
            _arg0 = (0!=data.readInt());
            this.setRepeat(_arg0);
            reply.writeNoException();
            break;
        }
        
        case TRANSACTION_setSpeed:
        {
            data.enforceInterface(DESCRIPTOR);
            int _arg0;
            _arg0 = data.readInt();
            this.setSpeed(_arg0);
            reply.writeNoException();
            break;
        }
        
        case TRANSACTION_getSampleRate:
        {
            data.enforceInterface(DESCRIPTOR);
            int _result = this.getSampleRate();
            reply.writeNoException();
            reply.writeInt(_result);
            break;
        }
        
        case TRANSACTION_getBitrate:
        {
            data.enforceInterface(DESCRIPTOR);
            int _result = this.getBitrate();
            reply.writeNoException();
            reply.writeInt(_result);
            break;
        }
        
        default:
        {
            // Binder handles framework codes here and returns false for unknown codes, so the
            // caller learns the call was not handled.
            result = super.onTransact(code, data, reply, flags);
        }
		}
		return result;
	}
}
