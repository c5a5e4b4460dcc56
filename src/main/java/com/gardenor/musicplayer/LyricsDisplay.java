/*
 * Shows timed lyrics in a set of title and subtitle TextViews, one pair per line, by letting
 * prepareFile pick which of two parsers handles a track and then feeding each playback position to
 * that parser through renderAt. Both parsers are built with this object as their LyricsListener
 * and write into one shared byte buffer. The listener methods measure characters with the first
 * title view's paint, set subtitle widths, and copy the buffer into the views as UTF-16LE text.
 * renderAt does nothing until prepareFile has accepted a file.
 */
package com.gardenor.musicplayer;

import android.app.Activity;
import android.text.TextPaint;
import android.widget.TextView;

import com.syrevio.LyricsListener;
import com.syrevio.LyricsTagDecoder;
import com.syrevio.Point;
import com.syrevio.TrackReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class LyricsDisplay implements LyricsListener {
	/**
	 * Static, so every instance shares it; its 80-character size is the most of a file that
	 * readLyricsPath ever inspects.
	 */
	private static final char[] readBuffer = new char[80];
	private Activity mActivity;

	private int mode = 0; /* 0 = none, 1 = tagDecoder, 2 = trackReader */
	private int lineCount, segmentsPerLine, lineWidth, bytesPerLine;
	private LyricsTagDecoder tagDecoder = null;
	private TrackReader trackReader = null;
	private TextPaint paint;
	/**
	 * renderAt reads these two to decide whether to redraw, and prepareFile resets both for each
	 * new file.
	 */
	private boolean needsRefresh = true;
	private int lastPosition = 0;
	/**
	 * Reused by charWidth so each measurement does not allocate a new array.
	 */
	private char[] charBuffer = new char[1];
	private TextView titleViews[] = null, subtitleViews[] = null;
	private byte[] textBuffer;

	LyricsDisplay(Activity activity, int lineCount, int bytesPerLine,
			int lineWidth, int segmentsPerLine, int titleViews[],
			int subtitleViews[]) {
		this.mActivity = activity;
		this.lineCount = lineCount;
		this.bytesPerLine = bytesPerLine;
		this.lineWidth = lineWidth;
		this.segmentsPerLine = segmentsPerLine;
		tagDecoder = new LyricsTagDecoder(this, this.lineCount,
				this.bytesPerLine, this.lineWidth, this.segmentsPerLine);
		trackReader = new TrackReader(this, this.lineCount, this.bytesPerLine,
				this.lineWidth, this.segmentsPerLine);
		textBuffer = new byte[this.lineCount * this.bytesPerLine];
		this.titleViews = new TextView[this.lineCount];
		this.subtitleViews = new TextView[this.lineCount];
		// Both id arrays must hold at least lineCount entries, because index i is read from each.
		for (int i = 0; i < this.lineCount; i++) {
			this.titleViews[i] = (TextView) this.mActivity
					.findViewById(titleViews[i]);
			this.subtitleViews[i] = (TextView) this.mActivity
					.findViewById(subtitleViews[i]);
		}
		// Needs lineCount of at least 1 and a first title view that was found; charWidth measures
		// with this paint.
		paint = this.titleViews[0].getPaint();
	}

	/**
	 * Reads at most the first 80 chars and builds a path under /sdcard/Lyrics from the text
	 * between "sync=mmp" and the next double quote. Returns null if reading fails or the key or
	 * its closing quote is absent.
	 */
	private String readLyricsPath(String filename) {
		FileReader file = null;
		int count;
		try {
			file = new FileReader(filename);
			// read the start of the file into the buffer
			count = file.read(readBuffer, 0, readBuffer.length);
			file.close();
		} catch (Exception e) {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
			return null;
		}
		// read returns -1 on an empty file, so the max gives an empty header, the key search fails
		// and the method returns null.
		String header = new String(readBuffer, 0, Math.max(count, 0));
		String searchFor = "sync=mmp";
		// find the key
		int idx = header.indexOf(searchFor);
		if (idx < 0) {
			return null;
		}
		// get the number itself out
		int numStart = idx + searchFor.length();
		// and stop at first quote
		int end = header.indexOf('\"', numStart);
		// A header containing sync=mmp42 followed by a quote yields "42" and the path
		// /sdcard/Lyrics/mll42.mlf; a closing quote beyond the 80 characters read counts as
		// absent.
		if (end < 0) {
			return null;
		}
		// build the name
		/* /sdcard/Lyrics/mlliiiiiiiiiiiiii.mlf */
		return "/sdcard/Lyrics/mll" + header.substring(numStart, end) + ".mlf";
	}

	@Override
	public int charWidth(char c) {
		charBuffer[0] = c;
		// measureText returns a float, and the cast truncates it, so a width of 7.8 becomes 7.
		return (int) paint.measureText(charBuffer, 0, 1);
	}

	@Override
	public void onLine(Point data) {
		// A point of (0,0) is ignored; any other y must be below lineCount or the array index
		// throws.
		if (data.y != 0 || data.x != 0) {
			subtitleViews[data.y].setWidth(data.x);
		}
	}

	public void clearText() {
		for (int i = 0; i < lineCount; i++) {
			titleViews[i].setText("");
			subtitleViews[i].setText("");
			subtitleViews[i].setWidth(0);
		}
	}

	public void renderAt(int ms, boolean force) {
		try {
			boolean redraw = true;
			// Skips the redraw only when it is not forced, no refresh is pending and time has not
			// gone back; lastPosition 5000 with ms 3000 still redraws.
			if (!force && !needsRefresh && ms >= lastPosition) {
				redraw = false;
			}
			// A position of 0 is passed on as 1, and lastPosition then records 1.
			if (ms == 0) {
				ms = 1;
			}
			if (mode == 1) {
				tagDecoder.processLyricBlock(textBuffer, ms, redraw);
			} else if (mode == 2) {
				trackReader.dispatchFrame(textBuffer, ms, redraw);
			}
			needsRefresh = false;
			lastPosition = ms;
		} catch (IndexOutOfBoundsException err) {
			err.printStackTrace();
		}
	}

	public int prepareFile(String fileName) {
		if (fileName == null) {
			return 0;
		}
		// file has new lyrics to read
		File dataFile = null;
		int tagResult = 0;
		int trackResult = 0;

		String name = fileName;
		int type;
		// Suffixes match regardless of case; .dcf uses type 1 but reads the path found inside the
		// file instead.
		if (name.toLowerCase().endsWith(".mp3")) {
			type = 1;
		} else if (name.toLowerCase().endsWith(".wma")) {
			type = 2;
		} else if (name.toLowerCase().endsWith(".ogg")) {
			type = 3;
		} else if (name.toLowerCase().endsWith(".dcf")) {
			type = 1;
			name = this.readLyricsPath(fileName);
			if (name == null) {
				return 0;
			}
		} else {
			return 0;
		}
		dataFile = new File(name);

		if (dataFile == null) {
			return 0;
		}
		try {
			// The track reader goes first. The tag decoder parses only when that returns 0, and a
			// track reader result of 1 wins.
			trackResult = trackReader.readFile(dataFile, type);
			if (trackResult == 0) {
				tagResult = tagDecoder.parseFile(dataFile, type);
			}
		} catch (FileNotFoundException err) {
			// Returns 0 without touching mode, so renderAt keeps using whichever parser was chosen
			// before.
			return 0;
		}
		// A track result other than 0 or 1, for example 2, skips the tag decoder and leaves mode
		// at 0.
		if (trackResult == 1) {
			mode = 2;
		} else if (tagResult == 1) {
			mode = 1;
		} else {
			mode = 0;
		}
		needsRefresh = true;
		lastPosition = 0;
		return mode;
	}

	@Override
	public void onLyricsEvent(String lyrics) {
		// Events and errors are handled alike, by redisplaying the buffer.
		onLyricsError(lyrics);
	}

	@Override
	public void onLyricsError(String lyrics) {
		for (int i = 0; i < lineCount; i++) {
			String converted;
			try {
				// Each slice of bytesPerLine bytes is decoded as UTF-16LE and trimmed; the same
				// text goes to both views, and the subtitle width is reset.
				converted = new String(textBuffer, bytesPerLine * i,
						bytesPerLine, "UTF-16LE").trim();
				titleViews[i].setText(converted);
				subtitleViews[i].setText(converted);
				subtitleViews[i].setWidth(0);
			} catch (UnsupportedEncodingException e) {
				// should not happen
			}
		}
	}
}
