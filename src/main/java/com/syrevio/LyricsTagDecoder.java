/*
 * Finds a timed lyrics block inside a media stream in one of three container layouts, copies its
 * records into one buffer, and renders them as fixed-width rows of little-endian UTF-16 for a
 * given playback time. parseFile or parseByFormat must run first: the per-format parser locates
 * the block, matchHeader validates it and derives the timestamp key, and readLyricText compacts
 * the records into decoderState.buf, setting size and ready. processLyricBlock then calls
 * seekToTime or fillBlocks, which call decodeTextBlock once per row. decoderState.off, state,
 * remaining and startPos carry a partly shown line from one row or call to the next. All reads go
 * through one StreamCursor, whose mark on the stream lets the parsers seek back to the start.
 */
package com.syrevio;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class LyricsTagDecoder {
    /**
     * Compared with the first 16 bytes of the stream by parseAsfHeader before any other object is
     * read.
     */
    public static final byte[] asfHeaderGuid = {
            (byte) 0x30, (byte) 0x26, (byte) 0xB2, (byte) 0x75, (byte) 0x8E, (byte) 0x66,
            (byte) 0xCF, (byte) 0x11, (byte) 0xA6, (byte) 0xD9, (byte) 0x00, (byte) 0xAA,
            (byte) 0x00, (byte) 0x62, (byte) 0xCE, (byte) 0x6C
    };

    /**
     * Object id that ends the object walk in parseAsfHeader; the attribute records are read right
     * after that object's 24-byte header.
     */
    public static final byte[] asfFileGuid = {
            (byte) 0x40, (byte) 0xA4, (byte) 0xD0, (byte) 0xD2, (byte) 0x07, (byte) 0xE3,
            (byte) 0xD2, (byte) 0x11, (byte) 0x97, (byte) 0xF0, (byte) 0x00, (byte) 0xA0,
            (byte) 0xC9, (byte) 0x5E, (byte) 0xA8, (byte) 0x50
    };

    /**
     * Twenty-byte name that parseAsfHeader compares with every attribute name whose stored length
     * is 20; the value of the matching attribute is where the lyric block begins.
     */
    public static final byte[] lyricsAttributeName = {
            (byte) 0x57, (byte) 0x00, (byte) 0x4D, (byte) 0x00, (byte) 0x2F, (byte) 0x00,
            (byte) 0x4C, (byte) 0x00, (byte) 0x79, (byte) 0x00, (byte) 0x72, (byte) 0x00,
            (byte) 0x69, (byte) 0x00, (byte) 0x63, (byte) 0x00, (byte) 0x73, (byte) 0x00,
            (byte) 0x00, (byte) 0x00
    };

    /**
     * Must equal the first four bytes of the stream for parseOggHeader to go on.
     */
    public static final byte[] oggMagic = {
            (byte) 0x4F, (byte) 0x67, (byte) 0x67, (byte) 0x53,
    };

    /**
     * Eight-byte marker that parseOggHeader searches for; the lyric header and its length are read
     * relative to where the marker starts.
     */
    public static final byte[] lyricsFrameId = {
            (byte) 0x4C, (byte) 0x44, (byte) 0x42, (byte) 0x3D, (byte) 0x55, (byte) 0x53,
            (byte) 0x4C, (byte) 0x54
    };

    LyricsListener listener;
    /**
     * Holds the compacted lyric records; its 128 KiB length caps how much text readLyricText keeps
     * and equals the mark limit set by StreamCursor.setMark.
     */
    public byte[] inputBuffer = new byte[128 * 1024];
    /**
     * Scratch space for headers and decoded characters; its 512-byte length is also the window
     * size parseOggHeader reads.
     */
    public byte[] headerBuffer = new byte[512];
    public DecoderState decoderState = new DecoderState();
    /**
     * Shared by all parsers; its position counter is what they use to seek back to a found header.
     */
    public StreamCursor cursor = null;

    /**
     * rows and rowStride fix the layout of the output array (rows times rowStride bytes), and
     * width caps the summed charWidth values of one row. The state fields start as resetState
     * leaves them.
     */
    public LyricsTagDecoder(LyricsListener listener, int rows, int rowStride, int width, int reserved) {
        decoderState.ready = 0;
        decoderState.state = 1;
        decoderState.format = 0;
        decoderState.off = 0;

        cursor = new StreamCursor();
        decoderState.buf = inputBuffer;
        decoderState.bufSize = inputBuffer.length;
        decoderState.tmpBuf = headerBuffer;
        decoderState.tmpSize = headerBuffer.length;
        this.decoderState.rows = rows;
        this.decoderState.rowStride = rowStride;
        this.decoderState.width = width;
        this.listener = listener;
    }

    /**
     * Marks nothing loaded (ready 0) and makes the next decodeTextBlock call start a fresh record
     * at offset 0; size, key and the buffer contents are kept.
     */
    public void resetState() {
        this.decoderState.ready = 0;
        this.decoderState.state = 1;
        this.decoderState.format = 0;
        this.decoderState.off = 0;
    }

    /**
     * Big-endian pair with b1 as the high byte; callers pass bytes reversed to read little-endian
     * fields, so tmpBuf {0x14, 0x00} read as (tmpBuf[1], tmpBuf[0]) gives 20.
     */
    public int readUInt16(byte b1, byte b2) {
        return (b1 & 0xFF) << 8 | (b2 & 0xFF);
    }

    /**
     * Builds a 21-bit value from the low 7 bits of each byte, with b1 highest, b3 in the middle
     * and b2 lowest, then subtracts the key set by matchHeader and keeps 24 bits, so a negative
     * difference wraps. For b1 0x20, b2 0x64, b3 0x00 and a key of exactly 1 << 19: 524288 + 100 -
     * 524288 = 100.
     */
    public int readKeyedInt24(byte b1, byte b2, byte b3) {
        int retVal = (b1 & 127) << 14 | (b3 & 127) << 7 | (b2 & 127);
        retVal -= decoderState.key;
        retVal = retVal & 0x00FFFFFF;
        return retVal;
    }

    /**
     * Seven bits per byte with b1 most significant; bytes 0x00 0x00 0x02 0x01 give 2 * 128 + 1 =
     * 257.
     */
    public int readSyncSafeInt(byte b1, byte b2, byte b3, byte b4) {
        return (b1 & 127) << 21 | (b2 & 127) << 14 | (b3 & 127) << 7 | (b4 & 127);
    }

    /**
     * Returns decoderState.ready, which only a successful parser sets to 1; an unknown format
     * keeps the 0 from resetState.
     */
    int parseByFormat(int format, InputStream is) {
        resetState();
        // Must come before the parser, since every seek to an absolute offset resets the stream to
        // this mark and counts positions from it.
        cursor.setMark(is);
        if (format == 1)
            parseId3Header(is);
        else if (format == 2)
            parseAsfHeader(is);
        else if (format == 3)
            parseOggHeader(is);
        return decoderState.ready;
    }

    /**
     * Wraps the file in a BufferedInputStream, which supports the mark and reset the cursor
     * depends on. A missing file throws before anything is parsed; a failure on close is ignored
     * and the parse result is still returned.
     */
    public int parseFile(File file, int format) throws FileNotFoundException {
        InputStream is = new BufferedInputStream(new FileInputStream(file));
        int retVal = parseByFormat(format, is);
        try {
            is.close();
        } catch (Exception e) {
        }
        return retVal;
    }

    /**
     * Reads up to maxLength bytes, clamped to 0..bufSize, in a single read call, so a short read
     * just yields less text. It then compacts the lyric records in place and returns the compacted
     * byte count, which callers store as size. The stream must already be at the first record.
     */
    public int readLyricText(InputStream is, int maxLength) {
        int idx = 0;
        int lineLengthPos = 0;
        int textLength = 0;
        byte[] buf = this.decoderState.buf;
        if (maxLength > this.decoderState.bufSize)
            maxLength = this.decoderState.bufSize;
        if (maxLength < 0)
            maxLength = 0;

        // For format 3, page markers are removed while copying. packed never gets ahead of src, so
        // the in-place copy never overwrites bytes still to be examined. A read result of -1
        // leaves zero bytes.
        if (this.decoderState.format == 3) {
            int readBytes = cursor.readInto(is, buf, maxLength);
            // drop the 44 bytes starting at every "OggS" page marker
            int packed = 0;
            int src = 0;
            while (src < readBytes) {
                if (src < readBytes - 3 && buf[src] == 0x4F && buf[src + 1] == 0x67 && buf[src + 2] == 0x67 && buf[src + 3] == 0x53)
                    src += 44;
                if (src >= readBytes)
                    break;
                buf[packed++] = buf[src++];
            }
            textLength = packed;
        } else {
            // reads bytes into buf
            textLength = cursor.readInto(is, buf, maxLength);
        }

        // Second pass, also in place: idx never passes pos because each record moves only to an
        // equal or lower position, so unread bytes are not overwritten.
        int count = 0;
        int pos = 0;

        // Each record is a 6-byte header (type byte, a byte whose low 7 bits must be zero, a
        // 3-byte keyed timestamp, a text length byte) followed by the text. Type 0x08 starts a
        // line and is copied whole; a type 0x07 record loses its header, and its text is joined to
        // the line before. Example: 08 00 t t t 02 'a' 'b' then 07 00 t t t 01 'c' becomes 08 00 t
        // t t 03 'a' 'b' 'c', and 9 is returned.
        while (pos < textLength) {
            // A header that does not fit ends compaction; the bytes after it are dropped.
            if (pos + 6 > textLength)
                break;
            if (buf[pos] == 0x08 && (buf[pos + 1] & 0x7F) == 0x00) {
                // Remembers where this line's length byte lands in the output, so that later
                // continuation records can add their lengths to it.
                lineLengthPos = idx + 5;
                int lineLength = (buf[pos + 5] & 0xFF) + 6;
                // A truncated record stops compaction; what was kept so far is returned.
                if (pos + lineLength > textLength)
                    break;
                for (int copyPos = 0; copyPos < lineLength; copyPos++) {
                    buf[idx] = buf[pos + copyPos];
                    idx++;
                }
                pos = pos + lineLength;
            } else if (buf[pos] == 0x07 && (buf[pos + 1] & 0x7F) == 0x00) {
                // continuation record: append its text to the previous line
                int lineLength = buf[pos + 5] & 0xFF;
                if (pos + 6 + lineLength > textLength)
                    break;
                buf[lineLengthPos] = (byte) ((buf[lineLengthPos] & 0xFF) + lineLength);
                for (int copyPos = 0; copyPos < lineLength; copyPos++) {
                    buf[idx] = buf[pos + 6 + copyPos];
                    idx++;
                }
                pos = pos + 6 + lineLength;
            } else {
                // Any other type byte ends the record list.
                break;
            }
            count++;
            // Stops after 524288 records even if more remain.
            if (count > 524287)
                break;
        }

        // The compacted length; 0 means no record was found at the start of the read data.
        return idx;
    }

    /**
     * Checks the header of a found lyric block in buf, starting offset bytes in (16 for formats 1
     * and 3, 24 for format 2). Returns 1 on a match and 0 otherwise; only a match sets key, used
     * by readKeyedInt24, and lines. buf must hold at least offset + 29 bytes; the callers read 80
     * or 88.
     */
    public int matchHeader(byte[] buf, int format) {
        int offset = 0;
        boolean matched = false;
        int end = 0;
        byte[] expected = new byte[16];
        if (format == 1 || format == 3) {
            offset = 16;
        } else if (format == 2) {
            offset = 24;
        } else {
            return 0;
        }
        // For format 3, a zero byte in scratch is expected as 0x80 in the stream.
        if (format == 3) {
            for (int k = 0; k < 16; k++) {
                if ((decoderState.scratch[k] & 0xFF) == 0x00) {
                    expected[k] = (byte) 0x80;
                } else {
                    expected[k] = decoderState.scratch[k];
                }
            }
        } else {
            for (int k = 0; k < 16; k++) {
                expected[k] = decoderState.scratch[k];
            }
        }
        // When scratch starts with zero, any 16-byte name of the form '[' ... ']' is accepted,
        // with the closing bracket at index 1 to 15. Otherwise all 16 bytes must equal expected.
        if (decoderState.scratch[0] == 0x00) {
            if (buf[offset] != '[') {
                return 0;
            }
            end = 1;
            while (end < 16) {
                if (buf[offset + end] == ']') {
                    break;
                }
                end++;
            }
            if (end == 16)
                return 0;
        } else {
            for (int k = 0; k < 16; k++) {
                if (expected[k] != buf[offset + k])
                    return 0;
            }
        }
        // The flag test passes when the low 7 bits of byte 16 are 2 and those of byte 17 are 0, or
        // when either of them is 1.
        if (((buf[offset + 16] & 127) == 2 && (buf[offset + 17] & 127) == 0) || (buf[offset + 16] & 127) == 1 || (buf[offset + 17] & 127) == 1) {
            // The key gathers bits 0-4 from byte 18, bits 5-7 and 16-18 from byte 19 and bits
            // 11-15 from byte 20, with bit 19 always set. Bytes 0x03, 0x21, 0x02 give 0x03 | 0x20
            // | 0x10000 | 0x1000 | 0x80000 = 0x91023.
            decoderState.key = (buf[offset + 18] & 0x1F);
            decoderState.key |= (buf[offset + 19] & 0xE0);
            decoderState.key |= (buf[offset + 19] & 0x07) << 16 & 0x00FFFFFF;
            decoderState.key |= (buf[offset + 20] & 0x1F) << 11 & 0x00FFFFFF;
            decoderState.key |= (0x01 << 19);
            // The value lines keeps comes from bytes 27 and 28, with seven bits each for format 3
            // and eight bits each otherwise. So 0x01 0x05 gives 133 for format 3 and 261 for the
            // others.
            if (format == 3) {
                decoderState.lines = buf[offset + 21] & 0x7F;
                decoderState.lines = (decoderState.lines << 7) & 0x0000FFFF;
                decoderState.lines |= buf[offset + 22] & 0x7F;
                decoderState.lines = buf[offset + 27] & 0x7F;
                decoderState.lines = (decoderState.lines << 7) & 0x0000FFFF;
                decoderState.lines |= buf[offset + 28] & 0x7F;
            } else {
                decoderState.lines = buf[offset + 21] & 0xFF;
                decoderState.lines = (decoderState.lines << 8) & 0x0000FFFF;
                decoderState.lines |= buf[offset + 22] & 0xFF;
                decoderState.lines = buf[offset + 27] & 0xFF;
                decoderState.lines = (decoderState.lines << 8) & 0x0000FFFF;
                decoderState.lines |= buf[offset + 28] & 0xFF;
            }
            matched = true;
        }
        return matched ? 1 : 0;
    }

    /**
     * Renders one row of out, at bytes row * rowStride up to the next row, as little-endian UTF-16
     * units padded with zeros. Returns 8 when the row was written and 0 when nothing was written.
     * In state 1 it starts the record at decoderState.off; in state 2 it continues a line that did
     * not fit on the previous row, using remaining as its length and startPos as its time.
     */
    public int decodeTextBlock(byte[] out, int position, int row) {
        int time = 0;
        int length = 0;
        int ch = 0;
        int lineWidth = 0;
        int outPos = 0;
        int off = decoderState.off;
        int started = 0;
        byte[] buf = this.decoderState.buf;
        if (decoderState.state == 1) {    //   actual lyric line starts
            // A header or text running past size means the block is finished.
            if (off + 6 > decoderState.size)
                return 0;
            length = buf[off + 5] & 255;
            if (off + 6 + length > decoderState.size) {
                return 0;
            }
            time = readKeyedInt24(buf[off + 2], buf[off + 3], buf[off + 4]);
        } else {
            if (decoderState.state == 2) {
                off = decoderState.off;

                length = decoderState.remaining;
                if (off + length > decoderState.size)
                    return 0;
                time = decoderState.startPos;
            }
        }
        // Row 0 is drawn only once playback has reached the line's time; later rows are filled
        // regardless, showing the rest of the line and the records that follow.
        if (row != 0 || position >= time) {
            if (this.decoderState.state == 1) {
                if (buf[off] != 8 && buf[off] != 7)
                    return 0;
                if ((buf[off + 1] & 127) != 0)
                    return 0;
                // The end time is the timestamp of the next record when its header lies within
                // size, else 100 time units after the start; it is only used to time a wrapped
                // remainder.
                if (off + 6 + length + 6 <= decoderState.size) {
                    int end = readKeyedInt24(buf[off + 6 + length + 2], buf[off + 6 + length + 3], buf[off + 6 + length + 4]);
                    decoderState.endPos = end;
                } else {
                    decoderState.endPos = time + 100;
                }
                // Skips the 6-byte header so that off points at the text.
                off += 6;
            }
            int consumed = 0;
            while (consumed < length) {
                int charLen = 0;
                // Format 3 text is UTF-8: the lead byte gives the sequence length, and 0xF8 or
                // above ends the row. decodeUtf8 must yield 2 bytes for a sequence of 1 to 3 bytes
                // and 4 for a 4-byte one. So a stray continuation byte (0x80 to 0xBF, taken as
                // length 2) or a zero byte stops decoding.
                if (decoderState.format == 3) {
                    int lead = buf[off + consumed] & 255;
                    if (lead < 128)
                        charLen = 1;
                    else if (lead < 224)
                        charLen = 2;
                    else if (lead < 240) {
                        charLen = 3;
                    } else if (lead < 248) {
                        charLen = 4;
                    } else {
                        break;
                    }
                    if (off + consumed + charLen > decoderState.size)
                        break;
                    if (cursor.decodeUtf8(buf, off + consumed, this.decoderState.tmpBuf, charLen) != (charLen < 4 ? 2 : 4))
                        break;
                    // ch is the first UTF-16 unit; for a 4-byte sequence the second unit stays in
                    // tmpBuf[2..3].
                    ch = this.decoderState.tmpBuf[0] & 255 | this.decoderState.tmpBuf[1] << 8 & 65535;
                } else {
                    // Other formats store text as 2-byte little-endian units.
                    charLen = 2;
                    if (off + consumed + charLen > decoderState.size)
                        break;
                    ch = buf[off + consumed] & 255 | buf[off + consumed + 1] << 8 & 65535;
                }
                // leading spaces are skipped
                if (ch != 32 || started != 0) {
                    started = 1;

                    // A character whose width does not fit is counted here but not consumed, so it
                    // starts the next row.
                    lineWidth += listener.charWidth((char) ch);
                    // There must be room for the units plus at least 2 more bytes, so each row
                    // ends in a zero unit. With rowStride 8, units go to bytes 0, 2 and 4, and
                    // bytes 6 and 7 stay zero.
                    if (lineWidth <= decoderState.width && outPos + (charLen < 4 ? 2 : 4) < decoderState.rowStride) {
                        if (outPos + 2 < decoderState.rowStride) {
                            out[decoderState.rowStride * row + outPos] = (byte) (ch & 255);
                            out[decoderState.rowStride * row + outPos + 1] = (byte) (ch >> 8 & 255);
                            outPos += 2;
                            if (charLen == 4) {
                                // the second unit of a surrogate pair
                                out[decoderState.rowStride * row + outPos] = this.decoderState.tmpBuf[2];
                                out[decoderState.rowStride * row + outPos + 1] = this.decoderState.tmpBuf[3];
                                outPos += 2;
                            }
                        }
                        consumed += charLen;
                    } else {

                        while (outPos < decoderState.rowStride) {
                            out[decoderState.rowStride * row + outPos] = 0x00;
                            outPos++;
                        }
                        break;
                    }
                } else {
                    consumed += charLen;
                }
            }

            // Clears the row tail after the last unit, including when all the text fitted.
            while (outPos < decoderState.rowStride) {
                out[decoderState.rowStride * row + outPos] = 0x00;
                outPos++;
            }

            if (consumed < length) {
                // the line did not fit; the rest continues on the next row
                decoderState.state = 2;
                decoderState.remaining = length - consumed;
                // The remainder's start time is interpolated by the share of bytes already shown:
                // time 1000, end 1400, length 40 and 10 consumed give 400 * 10 / 40 + 1000 = 1100.
                if (decoderState.endPos - time > 0) {
                    decoderState.startPos = (decoderState.endPos - time) * consumed / length + time;
                } else {
                    decoderState.startPos = time;
                }
            } else {
                // Whole line shown, so the next call starts a new record.
                decoderState.state = 1;
                decoderState.remaining = 0;
                decoderState.startPos = 0;
            }

            // off now points past the consumed text, either at the next record header or at the
            // rest of the wrapped line.
            decoderState.off = off + consumed;
            return 8;
        }
        return 0;
    }

    /**
     * Divides ms by 10 (12345 becomes 1234), the scale compared with record timestamps. It then
     * either repositions with seekToTime or continues from the current offset with fillBlocks. A
     * result of 8, which those methods return after writing rows, is passed to onLyricsError with
     * an empty string, and 0 notifies nothing. The return value is always 0.
     */
    public int processLyricBlock(byte[] out, int ms, boolean seek) {
        int centis = ms / 10;
        int result = 0;
        if (seek)
            result = seekToTime(out, centis);
        else {
            result = fillBlocks(out, centis);
        }
        switch (result) {
            case 4:
                listener.onLyricsEvent("");
                break;
            case 8:
                listener.onLyricsError("");
                break;
        }
        return 0;
    }

    /**
     * b1 is the most significant byte; callers pass bytes 19, 18, 17, 16 to read a little-endian
     * field, so 1E 00 00 00 gives 30.
     */
    public int readBigEndian32(byte b1, byte b2, byte b3, byte b4) {
        return (b1 & 0xFF) << 24 | (b2 & 0xFF) << 16 | (b3 & 0xFF) << 8 | b4 & 0xFF;
    }

    /**
     * Fills rows 0 to rows - 1 with one decodeTextBlock call each, so a wrapped line continues on
     * the next row and a finished line is followed by the next record. Returns 0 and leaves out
     * untouched when at most 6 bytes remain past off or when row 0 is not due yet. Otherwise the
     * rows after the last one written are cleared and 8 is returned: with 3 rows and row 2
     * returning 0, only row 2 is zeroed.
     */
    public int fillBlocks(byte[] buf, int time) {
        if (decoderState.off + 6 >= decoderState.size)
            return 0;
        int i = 0;
        for (i = 0; i < decoderState.rows; i++) {
            int result = decodeTextBlock(buf, time, i);
            if (result == 0 && i == 0)
                return 0;
            if (result == 0)
                break;
        }
        while (i < decoderState.rows) {
            for (int k = 0; k < decoderState.rowStride; k++) {
                buf[k + decoderState.rowStride * i] = 0x00;
            }
            i++;
        }
        return 8;
    }

    /**
     * The bytes are OR-ed without masking, so the result is the big-endian value only while bytes
     * 1 to 3 are below 0x80; a set high bit spreads ones over the higher bits.
     */
    public int readRawInt32(byte b1, byte b2, byte b3, byte b4) {
        return b1 << 24 | b2 << 16 | b3 << 8 | b4;
    }

    /**
     * Reads the 10-byte tag header, then walks the frames inside the tag to find the last frame
     * with the lyrics id. It validates that frame's block with matchHeader and loads its records.
     * Returns 1 and sets ready on success, 0 on any failure.
     */
    public int parseId3Header(InputStream is) {
        if (cursor.seek(is, 0, 0) != 0) {
            return 0;
        }
        int i = cursor.readInto(is, decoderState.tmpBuf, 10);
        if (i != 10)
            return 0;
        if (decoderState.tmpBuf[0] != 'I' || decoderState.tmpBuf[1] != 'D' || decoderState.tmpBuf[2] != '3')
            return 0;
        // Only version bytes 2 to 4 are accepted.
        if (decoderState.tmpBuf[3] < 2 || decoderState.tmpBuf[3] > 4)
            return 0;
        // The tag size is sync-safe and bounds the frame walk below.
        int tagSize = readSyncSafeInt(decoderState.tmpBuf[6], decoderState.tmpBuf[7], decoderState.tmpBuf[8], decoderState.tmpBuf[9]);
        // With flag bit 0x40 set, 10 more bytes are read and discarded before the first frame.
        if ((decoderState.tmpBuf[5] & 64) != 0) {
            if (cursor.readInto(is, decoderState.tmpBuf, 10) != 10)
                return 0;
        }
        int lyricsFramePos = 0;
        int lyricsFrameSize = 0;
        int frameSize = 0;
        int scanned = 0;
        while (scanned < tagSize) {
            int got = cursor.readInto(is, decoderState.tmpBuf, 10);
            if (got != 10)
                break;
            scanned += got;
            // A frame id must start with a digit or an uppercase letter; anything else, such as
            // zero padding, ends the walk.
            if ((decoderState.tmpBuf[0] < '0' || decoderState.tmpBuf[0] > '9') && (decoderState.tmpBuf[0] < 'A' || decoderState.tmpBuf[0] > 'Z')) {
                break;
            }

            int frameId = readRawInt32(decoderState.tmpBuf[0], decoderState.tmpBuf[1], decoderState.tmpBuf[2], decoderState.tmpBuf[3]);
            // Frame sizes are read as plain big-endian 32-bit values, not sync-safe.
            frameSize = readBigEndian32(decoderState.tmpBuf[4], decoderState.tmpBuf[5], decoderState.tmpBuf[6], decoderState.tmpBuf[7]);
            if (frameId == 0x55534C54) { //       USLT lyrics frame
                // The start of the frame's own 10-byte header, since the cursor is just past it; a
                // later frame with the same id replaces it.
                lyricsFramePos = cursor.getPosition(is) - 10;
                lyricsFrameSize = frameSize;
            }

            if (cursor.seek(is, frameSize, 1) != 0) {
                break;
            }
            scanned += frameSize;
        }

        // 0 means no lyrics frame was found, since the tag header occupies offset 0.
        if (lyricsFramePos == 0)
            return 0;

        // The next read takes the 10-byte frame header plus 70 body bytes, so smaller frames are
        // rejected.
        if (lyricsFrameSize < 70)
            return 0;
        if (cursor.seek(is, lyricsFramePos, 0) != 0) {
            return 0;
        }
        int headerRead = cursor.readInto(is, decoderState.tmpBuf, 80);
        if (headerRead != 80) {
            return 0;
        }
        // With offset 16, the checked name starts 6 bytes into the frame body.
        if (matchHeader(decoderState.tmpBuf, 1) == 0) {
            return 0;
        }
        // format must be set before readLyricText, which strips page markers only for format 3.
        decoderState.format = 1;
        // The stream is 70 bytes into the frame body, so frame size - 70 reads to the frame's end;
        // a 1000-byte frame leaves 930 bytes of records.
        tagSize = readLyricText(is, lyricsFrameSize - 70);
        // An empty record list leaves ready at 0.
        if (tagSize == 0)
            return 0;
        decoderState.size = tagSize;
        decoderState.off = 0;
        decoderState.ready = 1;
        return 1;
    }

    // Starts filling from the line before the first one timed at or after tm.
    public int seekToTime(byte[] buf, int tm) {
        int off = 0;
        int pos = 0;
        // Any wrapped remainder from earlier calls is dropped.
        decoderState.state = 1;
        decoderState.off = 0;
        int length = 0;

        // off trails pos by one record. With records at 0 (time 100), 20 (300) and 45 (500) and tm
        // 350, the walk passes 100 and 300 and stops at 500 with off 20, the line timed 300. A tm
        // at or before the first timestamp keeps off at 0; past the last one, off ends at the last
        // record walked.
        while (true) {
            if (pos + 6 >= decoderState.size)
                break;
            if (decoderState.buf[pos] != 0x08 && decoderState.buf[pos] != 0x07)
                break;
            length = decoderState.buf[pos + 5] & 0xFF;
            if (tm <= readKeyedInt24(decoderState.buf[pos + 2], decoderState.buf[pos + 3], decoderState.buf[pos + 4])) {
                decoderState.off = off;
                break;
            }
            off = pos;
            pos += length + 6;
            length = 0;
        }
        decoderState.off = off;
        return fillBlocks(buf, tm);
    }

    /**
     * Checks the 30-byte file header, then walks top-level objects to the one whose id matches
     * asfFileGuid. It then scans that object's attribute records for the lyrics name; the matching
     * value holds the lyric block. Returns 1 and sets ready on success, 0 on failure.
     */
    public int parseAsfHeader(InputStream is) {
        if (cursor.seek(is, 0, 0) != 0) {
            return 0;
        }
        if (cursor.readInto(is, this.decoderState.tmpBuf, 30) != 30) {
            return 0;
        }
        int matched = 0;
        while (matched < 16) {
            if (this.decoderState.tmpBuf[matched] != asfHeaderGuid[matched])
                return 0;
            matched++;
        }
        // The header size is little-endian at bytes 16-19; the 30 bytes already read are
        // subtracted so that it bounds the rest.
        int headerSize = readBigEndian32(this.decoderState.tmpBuf[19], this.decoderState.tmpBuf[18], this.decoderState.tmpBuf[17], this.decoderState.tmpBuf[16]);
        headerSize -= 30;
        int contentCount = readBigEndian32(this.decoderState.tmpBuf[27], this.decoderState.tmpBuf[26], this.decoderState.tmpBuf[25], this.decoderState.tmpBuf[24]);
        // Parsing continues when byte 28 is 1 or byte 29 is 2.
        if ((this.decoderState.tmpBuf[28] != 1) && (this.decoderState.tmpBuf[29] != 2)) {
            return 0;
        }

        int scanned = 0;
        // Each object starts with a 16-byte id and a size whose low 4 bytes are read
        // little-endian; subtracting 24 leaves the body to skip. A match stops the walk with the
        // stream just after that object's 24-byte header.
        while (scanned < headerSize) {
            if (cursor.readInto(is, this.decoderState.tmpBuf, 24) != 24)
                return 0;
            int objectSize = readBigEndian32(this.decoderState.tmpBuf[19], this.decoderState.tmpBuf[18], this.decoderState.tmpBuf[17], this.decoderState.tmpBuf[16]);
            objectSize -= 24;
            for (matched = 0; matched < 16; matched++)
                if (this.decoderState.tmpBuf[matched] != asfFileGuid[matched])
                    break;
            if (matched == 16) {
                break;
            }
            if (cursor.seek(is, objectSize, 1) != 0) {
                break;
            }
            scanned += 24;
            scanned += objectSize;
        }
        if (matched != 16)
            return 0;
        // Skips a 2-byte field that comes before the attribute records.
        if (cursor.readInto(is, this.decoderState.tmpBuf, 2) != 2)
            return 0;
        readUInt16(this.decoderState.tmpBuf[1], this.decoderState.tmpBuf[0]);
        int valueLength = 0;
        int nameMatched = 0;
        int nameLength;
        int pos;
        // read counts the bytes taken by this scan against headerSize. Each record is a 2-byte
        // name length, the name, a 2-byte type, a 2-byte value length and the value, with all
        // numbers little-endian.
        for (int read = 0; read < headerSize; read = pos + valueLength) {
            int got = cursor.readInto(is, this.decoderState.tmpBuf, 2);
            if (got != 2)
                return 0;
            int afterLength = read + got;
            nameLength = readUInt16(this.decoderState.tmpBuf[1], this.decoderState.tmpBuf[0]);
            int afterName;
            // Only names exactly 20 bytes long are read and compared; the others are skipped.
            if (nameLength == 20) {
                int nameRead = cursor.readInto(is, this.decoderState.tmpBuf, nameLength);
                afterName = afterLength + nameRead;
                if (nameRead != nameLength)
                    return 0;
                nameMatched = 0;
                while (nameMatched < 20) {
                    if (this.decoderState.tmpBuf[nameMatched] != lyricsAttributeName[nameMatched])
                        break;
                    nameMatched++;
                }
            } else {
                if (cursor.seek(is, nameLength, 1) != 0)
                    return 0;
                afterName = afterLength + nameLength;
            }
            int typeRead = cursor.readInto(is, this.decoderState.tmpBuf, 4);
            if (typeRead != 4)
                return 0;
            pos = afterName + typeRead;
            readUInt16(this.decoderState.tmpBuf[1], this.decoderState.tmpBuf[0]);
            valueLength = readUInt16(this.decoderState.tmpBuf[3], this.decoderState.tmpBuf[2]);
            // On a match the value is not skipped, which leaves the stream at its first byte.
            if (nameMatched == 20)
                break;
            if (cursor.seek(is, valueLength, 1) != 0)
                return 0;
        }
        if (nameMatched != 20)
            return 0;
        int lyricsPos = cursor.getPosition(is);
        // Steps back 24 bytes so that, with matchHeader's offset of 24, the name check lands on
        // the value's first byte; the 88-byte read therefore covers 64 value bytes.
        lyricsPos -= 24;
        if (cursor.seek(is, lyricsPos, 0) != 0)
            return 0;
        if (cursor.readInto(is, this.decoderState.tmpBuf, 88) != 88)
            return 0;
        if (matchHeader(this.decoderState.tmpBuf, 2) == 0)
            return 0;
        decoderState.format = 2;
        // The stream is 64 bytes into the value, and valueLength - 70 + 6 equals valueLength - 64,
        // so the read reaches the value's end; a 1000-byte value gives 936 bytes.
        int textSize = readLyricText(is, valueLength - 70 + 6);
        // ready is set even when no record was kept.
        decoderState.size = textSize;
        decoderState.off = 0;
        decoderState.ready = 1;
        return 1;
    }

    /**
     * Reads the first 512-byte window and requires the 4-byte magic. It then looks for the
     * lyricsFrameId marker in at most ten windows and reads the 80 bytes starting 4 bytes into the
     * marker. Those bytes are validated and the records loaded. Returns 3 with ready set on
     * success, 0 otherwise.
     */
    public int parseOggHeader(InputStream is) {
        byte[] header = decoderState.tmpBuf;
        boolean found = false;

        if (cursor.seek(is, 0, 0) != 0) {
            return 0;
        }
        int got = cursor.readInto(is, header, decoderState.tmpSize);
        if (got != decoderState.tmpSize) {
            return 0;
        }

        int idx;
        // check magic
        for (idx = 0; idx < 4; idx++) {
            if (header[idx] != oggMagic[idx]) {
                return 0;
            }
        }

        int cycles = 0;
        int kidx = 0;
        int offset;

        // The initial window and nine re-reads are scanned; the window read after the tenth miss
        // is not.
        while (cycles < 10) {

            // Marker starts up to tmpSize - 10 (502) are checked. The next window begins 9 bytes
            // before the end, at old index 503, so no start position is missed between windows.
            while (idx < decoderState.tmpSize - 9) {
                for (kidx = 0; kidx < 8; kidx++) {
                    if (header[idx + kidx] == LyricsTagDecoder.lyricsFrameId[kidx]) {
                        found = true;
                    } else {
                        found = false;
                        break;
                    }
                }
                if (found == true) {
                    break;
                }
                idx++;
            }

            if (found == true) {
                // Turns the index in the window into an absolute offset: the window ends at the
                // cursor position, so the marker starts tmpSize - idx bytes before it.
                got = decoderState.tmpSize - idx;
                offset = cursor.getPosition(is) - got;
                if (cursor.seek(is, offset, 0) != 0) {
                    return 0;
                }
                break;
            } else {
                // keep an overlap so a marker split across two reads is still found
                offset = cursor.getPosition(is) - 9;
                cursor.seek(is, offset, 0);
                got = cursor.readInto(is, header, decoderState.tmpSize);
                if (got != decoderState.tmpSize) {
                    return 0;
                }
                cycles++;
                idx = 0;
                continue;
            }
        }

        if (found == false) {
            return 0;
        }

        // Reads from 4 bytes past the marker start; with matchHeader's offset of 16, the name
        // check begins 20 bytes after the marker start.
        int pos = cursor.getPosition(is) + 4;
        if (cursor.seek(is, pos, 0) != 0) {
            return 0;
        }
        if (cursor.readInto(is, header, 80) != 80) {
            return 0;
        }
        if (matchHeader(header, 3) == 0) {
            return 0;
        }
        decoderState.format = 3;
        // header[4..7] are the four bytes right after the 8-byte marker, read sync-safe. 512 is
        // added to the length passed to readLyricText, which still clamps it to the buffer size.
        int lyricsSize = readSyncSafeInt(header[4], header[5], header[6], header[7]) + 512;
        lyricsSize = readLyricText(is, lyricsSize);
        decoderState.size = lyricsSize;
        decoderState.off = 0;
        decoderState.ready = 1;
        return 3;
    }
}
