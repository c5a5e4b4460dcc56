/*
 * Turns Binder transactions into calls on the playback service and hands out a matching
 * PlaybackService to callers. A subclass supplies the PlaybackService methods. asInterface returns
 * the local object when the binder lives in this process, and otherwise wraps the binder in a
 * PlaybackServiceProxy. For a remote call, onTransact picks the case by transaction code, checks
 * the interface token, and reads any arguments from the data parcel in a fixed order. It then
 * calls the method and writes a no-exception marker, followed by any result, to the reply. Both
 * ends must use the same codes, token, value types and order, or values are misread.
 */
package com.gardenor.musicplayer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ICWMusicPlayerPlaybackServiceStub extends Binder implements PlaybackService {
	/**
	 * Interface token: the constructor attaches this object under it, INTERFACE_TRANSACTION
	 * answers with it, and every handled call checks it with enforceInterface, so both ends must
	 * use the identical string.
	 */
	private static final String DESCRIPTOR = "com.gardenor.musicplayer.ICWMusicPlayerPlaybackService";

	/**
	 * Transaction codes, one per PlaybackService method; each of the 48 values has a case in
	 * onTransact. The numbers are part of the protocol shared with the proxy, so renumbering one
	 * side alone would route calls to a different method.
	 */
	static final int TRANSACTION_play = 1;
	static final int TRANSACTION_pause = 2;
	static final int TRANSACTION_stop = 3;
	static final int TRANSACTION_requestMediaChange = 4;
	static final int TRANSACTION_skipToPrevious = 5;
	static final int TRANSACTION_skipToNext = 6;
	static final int TRANSACTION_setPlaySpeed = 7;
	static final int TRANSACTION_restoreBookmark = 8;
	static final int TRANSACTION_openFile = 9;
	static final int TRANSACTION_getPositionSeconds = 10;
	static final int TRANSACTION_getPosition = 11;
	static final int TRANSACTION_getDurationSeconds = 12;
	static final int TRANSACTION_getDuration = 13;
	static final int TRANSACTION_getPlayerDurationSeconds = 14;
	static final int TRANSACTION_getTitle = 15;
	static final int TRANSACTION_getAlbum = 16;
	static final int TRANSACTION_getArtist = 17;
	static final int TRANSACTION_getPath = 18;
	static final int TRANSACTION_getAlbumId = 19;
	static final int TRANSACTION_getAudioId = 20;
	static final int TRANSACTION_getArtistId = 21;
	static final int TRANSACTION_getFavoriteId = 22;
	static final int TRANSACTION_getLoopEnd = 23;
	static final int TRANSACTION_getLoopStart = 24;
	static final int TRANSACTION_playCategory = 25;
	static final int TRANSACTION_getCategoryKind = 26;
	static final int TRANSACTION_getCategoryName = 27;
	static final int TRANSACTION_setPrefsSuspended = 28;
	static final int TRANSACTION_seek = 29;
	static final int TRANSACTION_setRepeatMode = 30;
	static final int TRANSACTION_setShuffleMode = 31;
	static final int TRANSACTION_setBoundaryMode = 32;
	static final int TRANSACTION_setLoopRange = 33;
	static final int TRANSACTION_getRepeatMode = 34;
	static final int TRANSACTION_getShuffleMode = 35;
	static final int TRANSACTION_getBoundaryMode = 36;
	static final int TRANSACTION_getPlaySpeed = 37;
	static final int TRANSACTION_getPlayState = 38;
	static final int TRANSACTION_deleteTrack = 39;
	static final int TRANSACTION_removeFavorite = 40;
	static final int TRANSACTION_addFavorite = 41;
	static final int TRANSACTION_getPendingPopup = 42;
	static final int TRANSACTION_handlePendingOp = 43;
	static final int TRANSACTION_getPopupMessage = 44;
	static final int TRANSACTION_setSkipDirection = 45;
	static final int TRANSACTION_setPendingSkip = 46;
	static final int TRANSACTION_isChangingTrack = 47;
	static final int TRANSACTION_restorePreferences = 48;

	/**
	 * Registering this object under DESCRIPTOR lets queryLocalInterface on this binder return it,
	 * which asInterface relies on to skip the proxy within the same process.
	 */
	public ICWMusicPlayerPlaybackServiceStub() {
        attachInterface(this, DESCRIPTOR);
    }
    
    /**
     * Cast an IBinder object into an PlaybackService interface, generating
     * a proxy if needed.
     */
    public static PlaybackService asInterface(IBinder obj) {
    	// A null binder gives a null service, so callers must check the result before using it.
    	if (obj == null)
    		return null;
    	// queryLocalInterface returns non-null only for a local object registered under this
    	// descriptor; the instanceof check still rejects a local object of another type.
    	IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		// In every other case each call goes through the proxy, which packs it into a transaction
		// that onTransact handles in the service's process.
		return ((iin != null) && (iin instanceof PlaybackService)) ? (PlaybackService) iin : new PlaybackServiceProxy(obj);
    }
    
	@Override
	public IBinder asBinder() {
		// The stub is its own binder, so the local and remote paths reach the same object.
		return this;
	}

	/**
	 * For a call from another process this runs on a Binder thread. result stays true for every
	 * handled code; only the default case can change it.
	 */
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		boolean result = true;
		// The switch matches by value, so the order of the cases below need not follow the
		// numbering of the codes.
		switch (code) {
		// INTERFACE_TRANSACTION asks which interface this binder implements; unlike the other
		// cases, it is answered with the descriptor alone, without enforceInterface or a
		// no-exception marker.
		case INTERFACE_TRANSACTION:
        {
            reply.writeString(DESCRIPTOR);
            break;
        }
        
        case TRANSACTION_play:
        {
            // enforceInterface reads the token the caller wrote first and throws if it differs
            // from DESCRIPTOR, so no service method runs for a parcel meant for another interface.
            data.enforceInterface(DESCRIPTOR);
            this.play();
            // Nothing here catches, so writeNoException is reached only when the method returns
            // normally; the caller reads this marker before any result.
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
        
        case TRANSACTION_requestMediaChange:
        {
            data.enforceInterface(DESCRIPTOR);
            this.requestMediaChange();
            reply.writeNoException();
            break;
        }
        
        case TRANSACTION_restoreBookmark:
        {
            data.enforceInterface(DESCRIPTOR);
            this.restoreBookmark();
            reply.writeNoException();
            break;
        }
        
        case TRANSACTION_getPositionSeconds:
        {
            data.enforceInterface(DESCRIPTOR);
            // Results are written after the marker. An int result uses writeInt, so the proxy has
            // to read the marker first and then readInt.
            int _result = this.getPositionSeconds();
            reply.writeNoException();
            reply.writeInt(_result);
            break;
        }
        
        case TRANSACTION_isChangingTrack:
        {
            data.enforceInterface(DESCRIPTOR);
            // Booleans cross the parcel as ints: true is written as 1 and false as 0.
            boolean _result = this.isChangingTrack();
            reply.writeNoException();
            reply.writeInt(((_result)?(1):(0)));
            break;
        }
        
        case TRANSACTION_getTitle:
        {
            data.enforceInterface(DESCRIPTOR);
            // A String result may be null, since writeString carries null and readString gives it
            // back as null.
            String _result = this.getTitle();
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
        
        case TRANSACTION_getArtist:
        {
            data.enforceInterface(DESCRIPTOR);
            String _result = this.getArtist();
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
        
        case TRANSACTION_getPosition:
        {
            data.enforceInterface(DESCRIPTOR);
            int _result = this.getPosition();
            reply.writeNoException();
            reply.writeInt(_result);
            break;
        }
        
        case TRANSACTION_getDurationSeconds:
        {
            data.enforceInterface(DESCRIPTOR);
            int _result = this.getDurationSeconds();
            reply.writeNoException();
            reply.writeInt(_result);
            break;
        }
        
        case TRANSACTION_getDuration:
        {
            data.enforceInterface(DESCRIPTOR);
            // The duration in milliseconds, written as an int.
            int _result = this.getDuration();
            reply.writeNoException();
            reply.writeInt(_result);
            break;
        }
        
        case TRANSACTION_getAlbumId:
        {
            data.enforceInterface(DESCRIPTOR);
            // The id getters return longs, and each reply holds one eight-byte value after the
            // marker.
            long _result = this.getAlbumId();
            reply.writeNoException();
            reply.writeLong(_result);
            break;
        }
        
        case TRANSACTION_getAudioId:
        {
            data.enforceInterface(DESCRIPTOR);
            // The audio id is written as a long.
            long _result = this.getAudioId();
            reply.writeNoException();
            reply.writeLong(_result);
            break;
        }
        
        case TRANSACTION_getArtistId:
        {
            data.enforceInterface(DESCRIPTOR);
            // The artist id is written as a long, so the caller must read it with readLong and
            // not readInt.
            long _result = this.getArtistId();
            reply.writeNoException();
            reply.writeLong(_result);
            break;
        }
        
        case TRANSACTION_getFavoriteId:
        {
            data.enforceInterface(DESCRIPTOR);
            // The favorite id goes out as a long, even though addFavorite below takes an int.
            long _result = this.getFavoriteId();
            reply.writeNoException();
            reply.writeLong(_result);
            break;
        }
        
        case TRANSACTION_getPlayerDurationSeconds:
        {
            data.enforceInterface(DESCRIPTOR);
            int _result = this.getPlayerDurationSeconds();
            reply.writeNoException();
            reply.writeInt(_result);
            break;
        }
        
        case TRANSACTION_restorePreferences:
        {
            data.enforceInterface(DESCRIPTOR);
            // The restore outcome goes back as 1 or 0 after the marker.
            boolean _result = this.restorePreferences();
            reply.writeNoException();
            reply.writeInt(((_result)?(1):(0)));
            break;
        }
        
        case TRANSACTION_skipToPrevious:
        {
            data.enforceInterface(DESCRIPTOR);
            long _arg0;
            // Arguments are read from the data parcel after the token, in the order the proxy
            // wrote them; skipToPrevious takes exactly one long.
            _arg0 = data.readLong();
            this.skipToPrevious(_arg0);
            reply.writeNoException();
            break;
        }
        
        case TRANSACTION_skipToNext:
        {
            data.enforceInterface(DESCRIPTOR);
            long _arg0;
            // skipToNext has the same layout as skipToPrevious: the token, then one long.
            _arg0 = data.readLong();
            this.skipToNext(_arg0);
            reply.writeNoException();
            break;
        }
        
        case TRANSACTION_playCategory:
        {
            data.enforceInterface(DESCRIPTOR);
            int _arg0;
            // playCategory reads three values in parameter order: an int, then a String, then a
            // long. Swapping any two reads would shift every later value; for example, reading the
            // long before the String would misread both.
            _arg0 = data.readInt();
            String _arg1;
            _arg1 = data.readString();
            long _arg2;
            _arg2 = data.readLong();
            boolean _result = this.playCategory(_arg0, _arg1, _arg2);
            reply.writeNoException();
            // The boolean result is written as 1 or 0 after the marker.
            reply.writeInt(((_result)?(1):(0)));
            break;
        }
        
        case TRANSACTION_seek:
        {
            data.enforceInterface(DESCRIPTOR);
            int _arg0;
            _arg0 = data.readInt();
            // seek reads one int, the position, and returns nothing beyond the marker.
            this.seek(_arg0);
            reply.writeNoException();
            break;
        }
        
        case TRANSACTION_getCategoryKind:
        {
            data.enforceInterface(DESCRIPTOR);
            int _result = this.getCategoryKind();
            reply.writeNoException();
            reply.writeInt(_result);
            break;
        }
        
        case TRANSACTION_setPrefsSuspended:
        {
            data.enforceInterface(DESCRIPTOR);
            boolean _arg0;
            // Any non-zero int counts as true here, so a caller that sends 2 still passes true.
            _arg0 = (0!=data.readInt());
            this.setPrefsSuspended(_arg0);
            reply.writeNoException();
            break;
        }
        
        case TRANSACTION_setRepeatMode:
        {
            data.enforceInterface(DESCRIPTOR);
            int _arg0;
            _arg0 = data.readInt();
            // The repeat, shuffle and boundary setters each read a single int and pass it through
            // unchanged; the getters for these modes further down return ints the same way.
            this.setRepeatMode(_arg0);
            reply.writeNoException();
            break;
        }
        
        case TRANSACTION_setShuffleMode:
        {
            data.enforceInterface(DESCRIPTOR);
            int _arg0;
            _arg0 = data.readInt();
            this.setShuffleMode(_arg0);
            reply.writeNoException();
            break;
        }
        
        case TRANSACTION_setBoundaryMode:
        {
            data.enforceInterface(DESCRIPTOR);
            int _arg0;
            _arg0 = data.readInt();
            this.setBoundaryMode(_arg0);
            reply.writeNoException();
            break;
        }
        
        case TRANSACTION_getCategoryName:
        {
            data.enforceInterface(DESCRIPTOR);
            String _result = this.getCategoryName();
            reply.writeNoException();
            reply.writeString(_result);
            break;
        }
        
        case TRANSACTION_setLoopRange:
        {
            data.enforceInterface(DESCRIPTOR);
            int _arg0;
            _arg0 = data.readInt();
            int _arg1;
            // Two ints, start then end, in the order of the setLoopRange parameters.
            _arg1 = data.readInt();
            // The two ints go straight to setLoopRange with no check that start comes before end.
            this.setLoopRange(_arg0, _arg1);
            reply.writeNoException();
            break;
        }
        
        case TRANSACTION_getRepeatMode:
        {
            data.enforceInterface(DESCRIPTOR);
            int _result = this.getRepeatMode();
            reply.writeNoException();
            reply.writeInt(_result);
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
        
        case TRANSACTION_getBoundaryMode:
        {
            data.enforceInterface(DESCRIPTOR);
            int _result = this.getBoundaryMode();
            reply.writeNoException();
            reply.writeInt(_result);
            break;
        }
        
        case TRANSACTION_getPlaySpeed:
        {
            data.enforceInterface(DESCRIPTOR);
            int _result = this.getPlaySpeed();
            reply.writeNoException();
            reply.writeInt(_result);
            break;
        }
        
        case TRANSACTION_getPlayState:
        {
            data.enforceInterface(DESCRIPTOR);
            // The play state is returned as a plain int.
            int _result = this.getPlayState();
            reply.writeNoException();
            reply.writeInt(_result);
            break;
        }
        
        case TRANSACTION_deleteTrack:
        {
            data.enforceInterface(DESCRIPTOR);
            long _arg0;
            // deleteTrack reads the audio id as a long.
            _arg0 = data.readLong();
            this.deleteTrack(_arg0);
            reply.writeNoException();
            break;
        }
        
        case TRANSACTION_removeFavorite:
        {
            data.enforceInterface(DESCRIPTOR);
            long _arg0;
            // removeFavorite reads a long id.
            _arg0 = data.readLong();
            this.removeFavorite(_arg0);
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
        
        case TRANSACTION_addFavorite:
        {
            data.enforceInterface(DESCRIPTOR);
            int _arg0;
            // addFavorite reads an int, not a long, so the proxy must write an int here; the two
            // favorite calls carry different types.
            _arg0 = data.readInt();
            this.addFavorite(_arg0);
            reply.writeNoException();
            break;
        }
        
        case TRANSACTION_getPendingPopup:
        {
            data.enforceInterface(DESCRIPTOR);
            // Like the other String results, the pending popup text may come back null.
            String _result = this.getPendingPopup();
            reply.writeNoException();
            reply.writeString(_result);
            break;
        }
        
        case TRANSACTION_handlePendingOp:
        {
            data.enforceInterface(DESCRIPTOR);
            boolean _arg0;
            // handlePendingOp receives the confirmation flag as an int, and any non-zero value
            // means true.
            _arg0 = (0!=data.readInt());
            this.handlePendingOp(_arg0);
            reply.writeNoException();
            break;
        }
        
        case TRANSACTION_getPopupMessage:
        {
            data.enforceInterface(DESCRIPTOR);
            String _result = this.getPopupMessage();
            reply.writeNoException();
            reply.writeString(_result);
            break;
        }
        
        case TRANSACTION_setSkipDirection:
        {
            data.enforceInterface(DESCRIPTOR);
            int _arg0;
            _arg0 = data.readInt();
            this.setSkipDirection(_arg0);
            reply.writeNoException();
            break;
        }
        
        case TRANSACTION_setPendingSkip:
        {
            data.enforceInterface(DESCRIPTOR);
            boolean _arg0;
            // setPendingSkip decodes its flag the same way, with any non-zero int meaning true.
            _arg0 = (0!=data.readInt());
            this.setPendingSkip(_arg0);
            reply.writeNoException();
            break;
        }
        
        // setPlaySpeed has code 7 but is handled near the end; this does not matter, since cases
        // match by value.
        case TRANSACTION_setPlaySpeed:
        {
            data.enforceInterface(DESCRIPTOR);
            int _arg0;
            _arg0 = data.readInt();
            this.setPlaySpeed(_arg0);
            reply.writeNoException();
            break;
        }
        
        case TRANSACTION_getLoopEnd:
        {
            data.enforceInterface(DESCRIPTOR);
            // Loop end and loop start are fetched by separate transactions, so a caller that reads
            // both can get values from two different moments if the range changes between the
            // calls.
            int _result = this.getLoopEnd();
            reply.writeNoException();
            reply.writeInt(_result);
            break;
        }
        
        case TRANSACTION_getLoopStart:
        {
            data.enforceInterface(DESCRIPTOR);
            int _result = this.getLoopStart();
            reply.writeNoException();
            reply.writeInt(_result);
            break;
        }
        
        default:
        {
            // Unknown codes go to Binder's own handling, which returns false for codes it does not
            // recognize, so the caller's transact reports the call as not handled.
            result = super.onTransact(code, data, reply, flags);
        }
		}
		// true tells Binder that the reply parcel has been filled in.
		return result;
	}
}
