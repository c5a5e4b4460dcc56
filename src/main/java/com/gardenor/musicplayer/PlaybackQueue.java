package com.gardenor.musicplayer;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Play queue over a media cursor, kept in a sequential and a shuffled order.
 * Category kind 5 is the favorites list, which is read from the favorites database.
 */
public class PlaybackQueue {

	/** Cursor positions in natural order. */
	private ArrayList<Integer> sequentialOrder;

	/** The same cursor positions in shuffled order. */
	private ArrayList<Integer> shuffledOrder;

	/** Ids of all cursor rows, in cursor order. */
	private ArrayList<Long> idList;

	/** The order in use, either sequentialOrder or shuffledOrder. */
	private ArrayList<Integer> playOrder;

	/** Index into playOrder of the current entry. */
	private int playIndex;

	/** Shuffle mode; 1 plays the shuffled order. */
	private int shuffleMode;

	/** Browse mode the order was last built for; 2 limits it to one folder. */
	private int browseMode;

	/** Browse mode to use the next time the order is built. */
	private int pendingBrowseMode;

	/** Kind of queue that was opened. */
	private int categoryKind;

	private boolean empty;

	private Context mContext;

	private String folderPath;

	/** Id of the current entry. */
	private long currentId;

	private Cursor mCursor;

	private FavoritesDatabase store;

	private CursorObserver observer;

	PlaybackQueue(Context context) {
		sequentialOrder = new ArrayList<>();
		shuffledOrder = new ArrayList<>();
		idList = new ArrayList<>();
		playOrder = null;
		playIndex = -1;
		shuffleMode = 0;
		browseMode = 0;
		pendingBrowseMode = 0;
		empty = true;
		observer = new CursorObserver(this);

		mContext = context;

		store = new FavoritesDatabase(mContext);
	}

	/**
	 * Finds the entry with this id in the play order and leaves the cursor on it. A shuffled
	 * order is led by that entry, so every other entry follows it once. If no row matches,
	 * playIndex keeps its old value and the cursor stays on the last row checked.
	 */
	private void locateId(long id) {
		if (empty) {
			return;
		}
		// a negative id starts from the first entry of the play order.
		if (id < 0) {
			playIndex = 0;
			mCursor.moveToPosition(playOrder.get(playIndex));
		} else {
			for (int i = 0; i < playOrder.size(); i++) {
				final int pos = playOrder.get(i);
				mCursor.moveToPosition(pos);
				if (readCurrentId() == id) {
					playIndex = i;
					if (playOrder == shuffledOrder) {
						Collections.swap(shuffledOrder, i, 0);
						playIndex = 0;
					}
					break;
				}
			}
		}
	}

	/**
	 * Rebuilds the play order around the current entry.
	 *
	 * @param putLast in shuffle mode, put the current entry last instead of first.
	 */
	private void rebuildOrder(boolean putLast) {
		try {
			int tempIndex = -1;
			if (shuffleMode == 1) {
				try {
					// Every rebuild reshuffles the whole queue. The entry at playIndex is then
					// moved to one end, so the track about to play stays next.
					Collections.shuffle(shuffledOrder);
					tempIndex = shuffledOrder.indexOf(playOrder.get(playIndex));
				} catch (IndexOutOfBoundsException e) {
					Log.e("com.gardenor.musicplayer", "Occured IndexOutOfBoundsException - " + e.getMessage());
					// A playIndex outside playOrder, such as -1 before any entry was located,
					// falls back to the first slot.
					tempIndex = 0;
				}

				// playPrevious passes true after wrapping to the last slot, so its target stays
				// last. playNext passes false after wrapping to 0, so its target goes first.
				if (putLast) {
					Collections.swap(shuffledOrder, tempIndex, shuffledOrder
							.size() - 1);
					playIndex = shuffledOrder.size() - 1;
				} else {
					Collections.swap(shuffledOrder, tempIndex, 0);
					playIndex = 0;
				}
				playOrder = shuffledOrder;
			} else {
				try {
					tempIndex = sequentialOrder
							.indexOf(playOrder.get(playIndex));
				} catch (IndexOutOfBoundsException e) {
					Log.e("com.gardenor.musicplayer", "Occured IndexOutOfBoundsException - " + e.getMessage());
					tempIndex = 0;
				}
				playIndex = tempIndex;
				playOrder = sequentialOrder;
			}
		} catch (Exception e) {
			Log.e("com.gardenor.musicplayer", "Occured Exception - " + e.getMessage());
		}
	}

	/**
	 * Builds the sequential and shuffled orders for a range of cursor positions.
	 *
	 * @param start  first cursor position of the range
	 * @param end    last cursor position of the range
	 * @param id id of the entry to start from
	 */
	private void buildPlayOrder(int start, int end, long id) {
		sequentialOrder.clear();
		// Positions are inclusive: start 3 and end 6 give 3, 4, 5, 6.
		sequentialOrder.ensureCapacity(end - start + 1);
		for (int position = start; position <= end; position++) {
			sequentialOrder.add(position);
		}
		// The shuffled order is a separate copy, so shuffling never reorders sequentialOrder.
		copyInto(shuffledOrder, sequentialOrder);
		Collections.shuffle(shuffledOrder);
		if (shuffleMode == 1) {
			playOrder = shuffledOrder;
		} else {
			playOrder = sequentialOrder;
		}
		locateId(id);
	}

	/**
	 * The target keeps its own identity. setShuffleMode compares playOrder to each list by
	 * reference.
	 */
	private void copyInto(ArrayList<Integer> target, ArrayList<Integer> source) {
		target.clear();
		target.ensureCapacity(source.size());
		target.addAll(source);
	}

	/**
	 * open playback queue.
	 *
	 * @param type the type of queue.
	 * @param folderPath the folder path, or the id used by some queue types.
	 * @param id id of the entry to start from; a negative id starts at the first.
	 * @param bRebuildQueue whether to query a new cursor.
	 */
	private boolean open(int type, String folderPath, long id, boolean bRebuildQueue) {
		// Without a rebuild, the existing cursor is read again and only the orders are rebuilt.
		if (bRebuildQueue) {
			if (mCursor != null) {
				try {
					// Only the favorites cursor has the observer registered, so other types end up
					// in the catch.
					mCursor.unregisterDataSetObserver(observer);
				} catch (IllegalStateException e) {
					// already unregistered.
				}
				mCursor.close();
				mCursor = null;
			}
			try {
				switch (type) {
					case 0:
						mCursor = MediaUtils.queryTracks(mContext, null, true);
						break;
					case 1:
						mCursor = MediaUtils.querySongs(mContext, null);
						break;
					case 2:
						// For types 2 to 4, folderPath must hold a decimal id.
						mCursor = MediaUtils.queryAlbumTracks(mContext, Long.valueOf(folderPath), null);
						break;
					case 3:
						mCursor = MediaUtils.queryArtistTracks(mContext, Long.valueOf(folderPath), null);
						break;
					case 4:
						mCursor = MediaUtils.queryPlaylistTracks(mContext, Long.valueOf(folderPath), null);
						break;
					case 5:
						mCursor = store.queryEntries(FavoritesDatabase.allColumns, null, true);
						// This lets changes in the favorites database reach this queue.
						mCursor.registerDataSetObserver(observer);
						break;
					case 6:
					  mCursor = MediaUtils.queryAudio(mContext, id);
					  break;
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				return false;
			}
		}
		sequentialOrder.clear();
		shuffledOrder.clear();
		idList.clear();
		boolean status = false;
		// The lists are already cleared, so an empty cursor leaves isEmpty() true.
		if (mCursor != null && mCursor.getCount() != 0) {
			empty = false;
			idList.ensureCapacity(mCursor.getCount());
			// idList is in cursor order, not play order. reopenAfterChange uses it to find the row
			// after a given id.
			mCursor.moveToFirst();
			while (! mCursor.isAfterLast()) {
				idList.add(readCurrentId());
				mCursor.moveToNext();
			}
			mCursor.moveToFirst();
			// Only the all-songs queue honours the folder browse mode.
			if (type == 0) {
				applyBrowseMode(pendingBrowseMode, id);
			} else {
				buildPlayOrder(0, mCursor.getCount() - 1, id);
			}
			// locateId has already positioned the cursor, so this reads the starting entry.
			this.currentId = readCurrentId();
			status = true;
		} else {
			empty = true;
		}
		return status;
	}

	/**
	 * Builds the play order for a browse mode; mode 2 limits it to the current folder.
	 *
	 * @param browseMode
	 * @param id
	 */
	private void applyBrowseMode(int browseMode, long id) {
		if (mCursor.getCount() == 0)  return ;
		int pos = mCursor.getPosition(), start = pos, end = pos;
		
	    // Mode 2 covers the run of rows whose folder starts with folderPath, subfolders included.
	    // With folderPath "/music/a/" and rows "/music/x/1.mp3", "/music/a/1.mp3",
	    // "/music/a/b/2.mp3", "/music/z/3.mp3", the range is 1 to 2. The scan stops at the first
	    // row outside the folder, so only adjacent rows are found.
	    if (browseMode == 2) {
	    	// folderPath becomes the folder of the entry to play; without one (id -1) it is kept.
	    	try {
	    		mCursor.moveToPosition(idList.indexOf(id));
	    		String path = mCursor.getString(1);
	    		folderPath = path.substring(0, path.lastIndexOf('/') + 1);
	    	} catch (Exception e) {
	    		Log.d("CWMusicPlayer", "Occured exception=" + e.getMessage());
	    	}
	        this.moveToFolderStart();
	        pos = mCursor.getPosition();
	        start = pos;
	        end = pos;

	        try {
		        mCursor.moveToPosition(pos - 1);
		        while (! mCursor.isBeforeFirst()) {
		        	String path = mCursor.getString(1);
		        	int n = path.lastIndexOf('/');
		        	String folder =  path.substring(0, n + 1);
					if (folder.startsWith(folderPath)) {
						start = mCursor.getPosition();
						mCursor.moveToPrevious();
						continue;
					} else {
						break;
					}
		        }

		        mCursor.moveToPosition(pos + 1);
		        while (! mCursor.isAfterLast()) {
		        	String path = mCursor.getString(1);
		        	String folder = path.substring(0,path.lastIndexOf('/') + 1);
		
					if (folder.startsWith(folderPath)) {
						end = mCursor.getPosition();
						mCursor.moveToNext();
						continue;
					} else {
						break;
					}
		        }
	
		
		        buildPlayOrder(start, end, id);
	        } catch (NullPointerException e) {
				e.printStackTrace();
				buildPlayOrder(0, mCursor.getCount() - 1, id);
			}
	    } else {
	        buildPlayOrder(0, mCursor.getCount() - 1, id);
	    }
	    // Records the mode the order was built for, so setBrowseMode can detect a switch into or
	    // out of mode 2.
	    this.browseMode = browseMode;
	}

	/**
	 * move the cursor to the first row whose path starts with the folder path.
	 */
	private void moveToFolderStart() {
		mCursor.moveToFirst();
		try {
			do {
				final String path = mCursor.getString(1);
				// A null path ends the scan on that row through the catch below. If no row
				// matches, the cursor is left after the last row.
				if (path.startsWith(folderPath)) break;
				mCursor.moveToNext();
			} while (! mCursor.isAfterLast());
		} catch (NullPointerException e) {} 
	}

	/**
	 * Rebuilds the play order after the shuffle mode changed.
	 */
	private void reorderFromStart() {
		rebuildOrder(false);
	}

	/**
	 * reopen if the queue is the favorites list.
	 */
	final void reopenIfNeeded() {
		synchronized (this) {
			// Only the favorites queue is re-read. It keeps its cursor and restarts from
			// currentId.
			if (categoryKind == 5) {
				open(categoryKind, folderPath, currentId, false);
			}
		}
	}

	/** read current id. */
	private long readCurrentId() {
		long result;
		// Every queue type reads the id from column 0.
		switch (categoryKind) {
			default:
			case 0:
			case 2:
			case 3:
			case 4:
			case 6:
				result = mCursor.getLong(0);
				break;
			case 5:
				result = mCursor.getLong(0);
				break;
		}
		return result;
	}

	public synchronized void setShuffleMode(int shufflemode) {
		this.shuffleMode = shufflemode;
		// Rebuilds only when the order in use disagrees with the new mode; lists are compared by
		// reference. The current entry goes first in a new shuffle.
		if (mCursor != null && ((playOrder == sequentialOrder && this.shuffleMode == 1) ||
				(playOrder == shuffledOrder && this.shuffleMode == 0))) {
			reorderFromStart();
		}
	}

	public void setBrowseMode(int browseMode) {
		synchronized (this) {
			this.pendingBrowseMode = browseMode;
			
	    // Only a switch into or out of mode 2 rebuilds at once, and only for the all-songs queue.
	    // Other changes are kept until the next open.
	    if (mCursor != null && categoryKind == 0 
	    		&&  ( (this.browseMode != 2 && pendingBrowseMode == 2) 
	    			|| (this.browseMode == 2 && pendingBrowseMode != 2) ) ) {
	    	applyBrowseMode(this.pendingBrowseMode, currentId);
	    }
		}
	}

	public long getAudioId() {
		synchronized (this) {
			long result;
			if (empty) {
				result = -1;
			} else {
				try {
					// Favorites return column 4; every other type returns the current id.
					switch (categoryKind) {
						case 5:
							result = mCursor.getLong(4);
							break;
						default:
							result = this.readCurrentId();
							break;
					}	
				} catch (Exception e) {
					e.printStackTrace();
					result = -1;
				}
				
			}
			return result;
		}
	}

	public long getFavoriteId() {
		synchronized (this) {
			long result;
			if (empty) {
				result = -1;
			} else {
				try {
					// Only the favorites queue has a favorite id; all others return -1.
					switch (categoryKind) {
						case 5:
							result = readCurrentId();
							break;
						default:
							result = -1;
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					result = -1;
				}
			}
			return result;
		}
	}

	public boolean playFrom(int type, String folderPath, long id) {
		synchronized (this) {
			categoryKind = type;
			this.folderPath = folderPath;
			return open(type, folderPath, id, true);
		}
	}

	public void addFavorite(int bookmark) {
		Uri uri = MediaUtils.AUDIO_CONTENT_URI;
		long audioId = getAudioId();
		// The value is negative only when the queue is empty, and nothing is stored then.
		if (audioId >= 0) {
			store.insertFromUri(uri, audioId, bookmark);
		}
	}

	public synchronized int getCategoryKind() {
		return this.categoryKind;
	}

	public synchronized String getFolderPath() {
		return this.folderPath;
	}

	public String getTitle() {
		synchronized (this) {
			String result;
			if (empty) {
				result = null;
			} else {
				try {
					// Favorites rows use a different column layout from media rows, so each getter
					// picks its column by category kind.
					switch (categoryKind) {
						case 5:
							result = mCursor.getString(8);
							break;
						default:
							result = mCursor.getString(4);
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					result = null;
				}
				
			}
			return result;
		}
	}

	public String getAlbum() {
		synchronized (this) {
			String result;
			if (empty) {
				result = null;
			} else {
				try {
					switch (categoryKind) {
						case 5:
							result = mCursor.getString(9);
							break;
						default:
							result = mCursor.getString(3);
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					result = null;
				}
			}
			
			return result;
		}
	}

	public String getArtist() {
		synchronized (this) {
			String result;
			if (empty) {
				result = null;
			} else {
				try {
					switch (categoryKind) {
						case 5:
							result = mCursor.getString(10);
							break;
						default:
							result = mCursor.getString(2);
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					result = null;
				}
			}
			return result;
		}
	}

	public long getAlbumId() {
		synchronized (this) {
			long result;
			if (empty) {
				result = -1;
			} else {
				try {
					switch (categoryKind) {
						case 5:
							// For favorites, the album id is resolved through the favorites
							// database.
							result = store.resolveAlbumId(mCursor);
							break;
						default:
							result = mCursor.getLong(6);
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					result = -1;
				}
			}
			return result;
		}
	}

	public long getArtistId() {
		synchronized (this) {
			long result;
			if (empty) {
				result = -1;
			} else {
				try {
					switch (categoryKind) {
						case 5:
							result = mCursor.getInt(13);
							break;
						default:
							result = mCursor.getInt(8);
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					result = -1;
				}
			}
			return result;
		}
	}

	public long getCurrentId() {
		synchronized (this) {
			long result;
			if (empty) {
				result = -1;
			} else {
				result = currentId;
			}
			return result;
		}
	}

	public void removeFavorite(long id) {
		// Removes the entry with this id from the favorites database.
		store.deleteEntry(id);
	}

	/**
	 * release the media queue resource if possible.
	 */
	public synchronized void close() {
		store.close();
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
	}

	/**
	 * play next track.
	 */
	public void playNext() {
		synchronized (this) {
			if (empty) {
				return;
			}
	
			// Wrapping past the last entry starts over at the first and rebuilds the order.
			if (playIndex < playOrder.size() - 1) {
				playIndex++;
			} else {
				playIndex = 0;
				rebuildOrder(false);
			}
			
			mCursor.moveToPosition(playOrder.get(playIndex));
			currentId = readCurrentId();
			// For the all-songs queue, folderPath follows the playing track's folder, so mode 2
			// can later limit to it. "/music/a/song.mp3" gives "/music/a/".
			if (categoryKind == 0) {
			    String path = mCursor.getString(1);
			    folderPath = path.substring(0, path.lastIndexOf('/') + 1);
			}
		}
	}

	/**
	 * play previous track.
	 */
	public void playPrevious() {
		synchronized (this) {
			if (empty) {
				return;
			}

			if (playIndex > 0) {
				playIndex--;
			} else {
				// Wrapping before the first entry continues at the last and rebuilds the order.
				playIndex = playOrder.size() - 1;
				rebuildOrder(true);
			}

			mCursor.moveToPosition(playOrder.get(playIndex));
			currentId = readCurrentId();
			if (categoryKind == 0) {
				String path = mCursor.getString(1);
			    folderPath = path.substring(0, path.lastIndexOf('/') + 1);
			}
		}
	}

	/** get the bookmark of queue's current favorite; -1 when there is none. */
	public int getBookmarkPosition() {
		synchronized (this) {
			int result;
			if (empty) {
				result = -1;
			} else {
				try {
					switch (categoryKind) {
						case 5:
							result = mCursor.getInt(6);
							break;
						default:
							result = -1;
							break;
					}	
				} catch (Exception e) {
					e.printStackTrace();
					result = -1;
				}
			}
			return result;
		}
	}

	public int getDuration() {
		synchronized (this) {
			int result;
			if (empty) {
				result = 0;
			} else {
				try {
					switch (categoryKind) {
						case 5:
							result = mCursor.getInt(7);
							break;
						default:
							result = mCursor.getInt(7);
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					result = 0;
				}
			}
			return result;
		}
	}

	public String getFileName() {
		synchronized (this) {
			String result;
			if (empty) {
				result = null;
			} else {
				try {
					switch (categoryKind) {
						case 5:
							result = mCursor.getString(2);
							break;
						default:
							result = mCursor.getString(1);
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					result = null;
				}
			}
			return result;
		}
	}

	public boolean isEmpty() {
		synchronized (this) {
			return idList.isEmpty();
		}
	}

	public boolean isLast() {
		synchronized (this) {
			return playIndex == playOrder.size() - 1;
		}
	}

	/** reopen the queue after the given item changed.
	 * @param id the id of the changed item
	 */
	public void reopenAfterChange(long id) {
		synchronized (this) {
			// Ids not in this queue are ignored.
			if (! idList.contains(id)) {
				return ;
			}
			if (id != currentId) {
				// If the changed item is not the one playing, the queue is re-queried and resumes
				// at the current entry.
				open(categoryKind, folderPath, currentId, true);
			} else {
				try {
					int idx = idList.indexOf(id);
					// If the playing item changed, the queue resumes at the row after it in cursor
					// order. If it was the last row, the queue restarts at its first entry.
					long nextid = idList.get(idx + 1);

					open(categoryKind, folderPath, nextid, true);
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();

					open(categoryKind, folderPath, -1, true);
				}
			}
		}
	}

}
