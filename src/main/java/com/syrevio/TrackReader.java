/*
 * Reads a lyric block kept in an ID3 tag, decodes it and lays it out as rows of UTF-16 text with
 * per-segment timings for a moving highlight. readFrom with format 1 runs parseHeader, which finds
 * the tag frame, keys the shared Codec through readInfoFrame and fills buf through readChunk.
 * dispatchFrame then drives decodeNext or seekAndDecode; these walk the frames in buf, call
 * decodeFrame once per row and move context.state among 1 (at a frame start), 2 (inside a frame
 * cut at a row end) and 3 (rows shown, updatePosition tracking the highlight).
 */
package com.syrevio;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class TrackReader {
    public void resetState() {
        context.loaded = 0;
        context.state = 1;
        context.currentLine.x = 0;
        context.currentLine.y = 0;
        context.highlightRow = 0;
    }

    int readFrom(int format, InputStream stream) {
        resetState();
        byteSource.setMark(stream);
        if (format == 1)
            parseHeader(stream);
        return context.loaded;
    }

    public int readFile(File path, int format) throws FileNotFoundException {
        InputStream stream = new BufferedInputStream(new FileInputStream(path));
        int rc = readFrom(format, stream);
        try {
            stream.close();
        } catch (Exception e) {
        }
        return rc;
    }

    public int readChunk(InputStream stream, int budget) {
        // Each input byte pair yields one output byte, so budget is capped at twice
        // bufferCapacity: with 131072 bytes that is 262144, or 512 full blocks.
        if ((budget + 1) >> 1 > context.bufferCapacity) {
            budget = (context.bufferCapacity >> 1) << 2;
        }
        int blocks = budget >> 9;
        int newChunk = 0;
        int i = 0;
        while (i < blocks) {
            int chunkBytes = byteSource.readInto(stream, context.header, 512);
            if (chunkBytes != 512)
                break;
            // Block i lands at i*256 in buf and passes i<<9 as its stream position, keeping the
            // rotation schedule continuous across blocks.
            int decoded = codec.transformBlock(context.tagInfo, context.header, chunkBytes, context.buf, i * 256, i << 9);
            newChunk += decoded;
            if (decoded != 256)
                break;
            i++;
        }
        // The tail of budget mod 512 bytes is read only when every full block came in whole.
        if (i == blocks) {
            int tailBytes = byteSource.readInto(stream, context.header, budget & 0x1FF);
            int tailDecoded = codec.transformBlock(context.tagInfo, context.header, tailBytes, context.buf, i * 256, i << 9);
            newChunk += tailDecoded;
        }
        if (newChunk > context.bufferCapacity)
            newChunk = context.bufferCapacity;
        // Counts complete frames: each starts with type byte 8 or 4, has a 6-byte header and a
        // 14-bit body length in bytes 2 and 3, so a length of 133 moves pos by 139.
        context.lines = 0;
        int pos = 0;
        while (pos < newChunk) {
            if (pos + 6 >= newChunk)
                break;
            if (context.buf[pos] != 8 && context.buf[pos] != 4)
                break;
            context.lines++;
            int frameSize = syncSafe2(context.buf[pos + 2], context.buf[pos + 3]);
            pos += 6 + frameSize;
        }
        return newChunk;
    }

    /**
     * Fills row lineIndex of out from the current frame and records its segments; returns 0 when
     * the frame is incomplete, has a bad type byte or, on the first row, starts after time, and 8
     * otherwise.
     */
    public int decodeFrame(byte[] out, int time, int lineIndex) {
        byte[] buf = context.buf;
        int base_off = context.off;
        int length;
        int startPos;
        // In state 1 off is at a frame header whose bytes 7 to 10 hold the frame start time; in
        // state 2 off is inside a frame and remaining counts its unread bytes.
        if (context.state == 1) {
            if (base_off + 6 > context.size)
                return 0;
            length = syncSafe2(buf[base_off + 2], buf[base_off + 3]);
            if (base_off + 6 + length > context.size)
                return 0;
            if (base_off + 11 <= context.size)
                startPos = codec.packValue(context.tagInfo, context.buf[base_off + 7], context.buf[base_off + 8], context.buf[base_off + 9], context.buf[base_off + 10]);
            else
                startPos = 0;
        } else if (context.state == 2) {
            length = context.remaining;
            if (base_off + length > context.size)
                return 0;
            startPos = context.resumeTime;
        } else {
            length = 0;
            startPos = 0;
        }
        if (lineIndex == 0) {
            if (startPos == 0)
                startPos = context.resumeTime;
            if (time < startPos)
                return 0;
        }
        if (context.state == 1) {
            if (buf[base_off] != 8 && buf[base_off] != 4)
                return 0;
            base_off += 6;
        }
        int outOff = lineIndex * context.rowStride;
        int halfHeaderSize = context.headerSize >> 1;
        // Raw segment bytes go to the first half of header, transformBlock writes the second half
        // and decodeUtf8 writes its first bytes; segmentBytes never exceeds half, so with 512
        // bytes, 256 raw bytes decode to 128 at 256 to 383 without overlap.
        byte[] src = context.header, scratch = context.header;
        int segmentBase = lineIndex * context.segmentsPerLine;
        int outPos = 0;
        int decoded = 0;
        int maxEnd = 0;
        int i = 0;
        int parsed = 0;
        int advance = 0;
        int endPos = 0;
        // leading spaces of a line are skipped
        boolean started = false;
        int segmentSize = 0;
        int segmentCount = 0;
        for (; parsed < length; parsed += segmentSize) {
            // Running out of segment slots or of room for a 12-byte segment header ends the frame,
            // so only a cut leaves parsed below length.
            if (segmentCount >= context.segmentsPerLine) {
                parsed = length;
                break;
            }
            int srcStart;
            if (parsed <= 0 && context.state != 1) {
                // resume the segment that was cut at the end of the previous line
                startPos = context.resumeTime;
                endPos = context.cutEnd;
                segmentSize = context.cutRemaining;
                srcStart = context.cutOffset;
            } else {
                if (parsed + 12 > length) {
                    parsed = length;
                    break;
                }
                // A segment header holds the start time in bytes 1 to 4, the end time in 6 to 9
                // and the text length in 10 and 11, and the encoded text follows it.
                startPos = codec.packValue(context.tagInfo, buf[base_off + parsed + 1], buf[base_off + parsed + 2], buf[base_off + parsed + 3], buf[base_off + parsed + 4]);
                endPos = codec.packValue(context.tagInfo, buf[base_off + parsed + 6], buf[base_off + parsed + 7], buf[base_off + parsed + 8], buf[base_off + parsed + 9]);
                segmentSize = syncSafe2(buf[base_off + parsed + 10], buf[base_off + parsed + 11]);
                srcStart = 0;
                parsed += 12;
            }
            if (endPos > maxEnd)
                maxEnd = endPos;
            int segmentBytes;
            if (segmentSize > halfHeaderSize)
                segmentBytes = halfHeaderSize;
            else
                segmentBytes = segmentSize;
            if (segmentBytes > length - parsed)
                segmentBytes = length - parsed;
            for (int c = 0; c < segmentBytes; c++) {
                src[c] = buf[base_off + parsed + c];
            }
            // srcStart is the encoded offset already used in a resumed segment, so rotation
            // continues where the previous row stopped.
            decoded = codec.transformBlock(context.tagInfo, src, segmentBytes, context.header, halfHeaderSize, srcStart);
            context.segments[segmentBase + segmentCount].advance = 0;
            i = 0;
            while (i < decoded) {
                // The UTF-8 lead byte gives the sequence length; a byte of 248 or more ends the
                // segment as if it were cut.
                int k = context.header[halfHeaderSize + i] & 0xFF;
                int len;
                if (k < 128)
                    len = 1;
                else if (k < 224)
                    len = 2;
                else if (k < 240)
                    len = 3;
                else if (k < 248)
                    len = 4;
                else
                    break;
                // A result other than 2 for sequences of 1 to 3 bytes, or 4 for 4-byte ones, skips
                // the sequence with no output.
                if (byteSource.decodeUtf8(context.header, halfHeaderSize + i, scratch, len) != (len < 4 ? 2 : 4)) {
                    i += len;
                    continue;
                }
                // scratch[0] is the low byte and scratch[1] the high one; out keeps the same
                // little-endian order.
                int c = combine2(scratch[1], scratch[0]);
                if (c == 32 && !started) {
                    i += len;
                    continue;
                }
                started = true;
                int charWidth = listener.charWidth((char) c);
                advance += charWidth;
                if (advance > context.width || outPos + (len < 4 ? 2 : 4) > context.rowStride) {
                    // the part of the segment on this line ends where it is cut
                    context.segments[segmentBase + segmentCount].startPos = startPos;
                    // The cut time is interpolated by decoded bytes: start 1000, end 2000 and a
                    // cut at i=30 of 60 give 1500.
                    context.segments[segmentBase + segmentCount].endPos = (endPos - startPos) * i / decoded + startPos;
                    segmentCount++;
                    break;
                }
                context.segments[segmentBase + segmentCount].advance += charWidth;
                out[outOff + outPos++] = (byte) (c & 0xFF);
                out[outOff + outPos++] = (byte) (c >> 8 & 0xFF);
                if (len == 4) {
                    // the second unit of a surrogate pair
                    out[outOff + outPos++] = scratch[2];
                    out[outOff + outPos++] = scratch[3];
                }
                i += len;
            }
            if (i < decoded)
                break;
            context.segments[segmentBase + segmentCount].startPos = startPos;
            context.segments[segmentBase + segmentCount].endPos = endPos;
            segmentCount++;
        }
        // Unused segment slots are cleared so updatePosition sees no stale timings from an earlier
        // row.
        for (; outPos < context.rowStride; outPos++) {
            out[outOff + outPos] = 0;
        }
        for (; segmentCount < context.segmentsPerLine; segmentCount++) {
            context.segments[segmentBase + segmentCount].startPos = 0;
            context.segments[segmentBase + segmentCount].endPos = 0;
            context.segments[segmentBase + segmentCount].advance = 0;
        }
        // Each decoded byte used 2 encoded bytes, so a cut after i bytes moves remaining,
        // cutRemaining, cutOffset and off by 2i; parsed still points at the cut segment's text
        // because the loop left before adding segmentSize.
        if (parsed < length) {
            if (endPos - startPos > 0 && decoded > 0)
                context.resumeTime = (endPos - startPos) * i / decoded + startPos;
            else
                context.resumeTime = maxEnd;
            context.cutEnd = endPos;
            context.state = 2;
            context.remaining = length - parsed - (i << 1);
            context.cutRemaining = segmentSize - (i << 1);
            context.cutOffset = (parsed <= 0 ? context.cutOffset : 0) + (i << 1);
            context.off = base_off + parsed + (i << 1);
        } else {
            context.resumeTime = maxEnd;
            context.state = 1;
            context.off = base_off + parsed;
        }
        return 8;
    }

    public int getPosition(int time, Point pos) {
        pos.x = context.currentLine.x;
        pos.y = context.currentLine.y;
        return pos.x;
    }

    /**
     * Passes the result to the listener: 4 calls onLyricsEvent, 8 calls onLyricsError, 255 calls
     * onLine with the current highlight position, and 0 calls nothing.
     */
    public int dispatchFrame(byte[] out, int time, boolean seek) {
        int result = 0;
        if (seek)
            result = seekAndDecode(out, time);
        else
            result = decodeNext(out, time);
        switch (result) {
            case 4: {
                listener.onLyricsEvent("");
                break;
            }
            case 8: {
                listener.onLyricsError("");
                break;
            }
            case 255: {
                Point cur = new Point();
                getPosition(time, cur);
                listener.onLine(cur);
                break;
            }
        }
        return result;
    }

    /**
     * Checks the 10-byte ID3 header (marker, version 2 to 4, 28-bit size), skips 10 more bytes
     * when flag 0x40 is set, then walks 10-byte frame headers with plain big-endian sizes until a
     * first byte is not a digit or capital letter. Returns 1 once the lyric frame is found, keyed
     * and loaded.
     */
    public int parseHeader(InputStream stream) {
        int nOffset = 0, nLen = 0;
        if (byteSource.seek(stream, 0, 0) != 0)
            return 0;
        if (byteSource.readInto(stream, context.header, 10) != 10)
            return 0;
        if (context.header[0] != 'I' || context.header[1] != 'D' || context.header[2] != '3')
            return 0;
        if (context.header[3] < 2 || context.header[3] > 4)
            return 0;
        int nID3Len = syncSafe4(context.header[6], context.header[7], context.header[8], context.header[9]);
        if ((context.header[5] & 0x40) != 0) {
            if (byteSource.readInto(stream, context.header, 10) != 10)
                return 0;
        }
        int n = 0, id, len;
        while (n < nID3Len) {
            len = byteSource.readInto(stream, context.header, 10);
            if (len != 10)
                break;
            n += len;
            if ((context.header[0] >= '0' && context.header[0] <= '9') || (context.header[0] >= 'A') && (context.header[0] <= 'Z')) {
                id = join4(context.header[0], context.header[1], context.header[2], context.header[3]);
                len = bigEndian4(context.header[4], context.header[5], context.header[6], context.header[7]);
                switch (id) {
                    // frame holding the encoded lyric block
                    case 0x584C4442:
                        // Points back at this frame's 10-byte header; 0 means not found, since the
                        // tag header itself sits at 0.
                        nOffset = byteSource.getPosition(stream) - 10;
                        nLen = len;
                        break;
                }
            } else {
                break;
            }
            if (byteSource.seek(stream, len, 1) != 0)
                break;
            n += len;
        }
        if (nOffset == 0)
            return 0;
        if (nLen < 70)
            return 0;
        if (byteSource.seek(stream, nOffset, 0) != 0)
            return 0;
        // The 80 bytes are the frame header plus the first 70 body bytes holding the key fields;
        // the stream then stands at the remaining nLen − 70 bytes, which readChunk decodes.
        if (byteSource.readInto(stream, context.header, 80) != 80)
            return 0;
        if (readInfoFrame(context.header, 1) == 0)
            return 0;
        len = nLen - 70;
        if (len < 0)
            return 0;
        len = readChunk(stream, len);
        if (len == 0)
            return 0;
        context.format = 1;
        context.size = len;
        context.off = 0;
        context.loaded = 1;
        return 1;
    }

    /**
     * Key fields start at byte 18 for type 1 and 24 for type 2; four bytes there must read 1, 0,
     * 0, 1 in their low 7 bits. Bytes 27 to 29 then give the packValue base, 30 and 31 a 14-bit
     * line count, and 46 to 51 the key for initKey.
     */
    public int readInfoFrame(byte[] buf, int tagType) {
        int nKeyStart, val = 0;
        byte[] keyBuf = new byte[6];
        switch (tagType) {
            case 1:
                nKeyStart = 18;
                break;
            case 2:
                nKeyStart = 24;
                break;
            default:
                return 0;
        }
        if (0x01000001 == ((0x7F & buf[nKeyStart]) << 24 | (0x7F & buf[nKeyStart + 1]) << 16 | (0x7F & buf[nKeyStart + 2]) << 8 | (0x7F & buf[nKeyStart + 3]))) {
            int key = bigEndian4(buf[nKeyStart + 7], buf[nKeyStart + 8], buf[nKeyStart + 9], buf[nKeyStart + 10]);
            key = (buf[nKeyStart + 27] & 0x03) + (buf[nKeyStart + 28] & 0xFC) + ((buf[nKeyStart + 28] & 0x1F) << 15) + ((buf[nKeyStart + 29] & 0x0F) << 12) + 0x7F0000;
            context.lines = (0x7F & buf[nKeyStart + 30]) << 7;
            context.lines = context.lines | (0x7F & buf[nKeyStart + 31]);
            keyBuf[0] = buf[nKeyStart + 46];
            keyBuf[1] = buf[nKeyStart + 47];
            keyBuf[2] = buf[nKeyStart + 48];
            keyBuf[3] = buf[nKeyStart + 49];
            keyBuf[4] = buf[nKeyStart + 50];
            keyBuf[5] = buf[nKeyStart + 51];
            codec.initKey(context.tagInfo, key, keyBuf);
            val = 1;
        }
        return val;
    }

    /**
     * Returns 0 when no row was decoded, 4 after a type-4 frame and 8 after entering state 3; in
     * state 3 it only moves the highlight and returns 255.
     */
    public int decodeNext(byte[] out, int time) {
        int tagType, frameLength;
        if (context.state == 3) {
            updatePosition(time);
            return 255;
        }
        if (context.off > context.size)
            return 0;
        if (context.state == 1 && context.off + 6 > context.size)
            return 0;
        if (context.state == 1) {
            if (context.buf[context.off] == 8)
                tagType = 8;
            else if (context.buf[context.off] == 4)
                tagType = 4;
            else {
                tagType = 8;
            }
        } else
            tagType = 8;
        if (context.state == 1 && context.off + 4 < context.size) {
            switch (context.buf[context.off]) {
                case 8:
                    break;
                case 4:
                    if (context.buf[context.off + 4] != (byte)128) {
                        frameLength = syncSafe2(context.buf[context.off + 2], context.buf[context.off + 3]);
                        context.off += 6 + frameLength;
                        return 0;
                    }
                default:
                    break;
            }
        }
        int line;
        for (line = 0; line < context.rows; line++) {
            int n = decodeFrame(out, time, line);
            if (n == 0 && line == 0)
                return 0;
            if (n == 0)
                break;
            // A type-4 frame that ends within a row stops the page there, so later frames are not
            // pulled into it.
            if (context.state == 1 && tagType == 4) {
                line++;
                break;
            }
        }
        context.filledRows = line;
        for (; line < context.rows; line++) {
            for (int k = 0; k < context.rowStride; k++) {
                out[line * context.rowStride + k] = 0;
            }
        }
        // Whatever of a type-4 frame did not fit is skipped, so the next call starts at a frame
        // header.
        if (tagType == 4) {
            if (context.state != 1)
                context.off += context.remaining;
            context.state = 1;
            return 4;
        }
        context.savedState = context.state;
        context.state = 3;
        context.currentLine.x = 0;
        context.currentLine.y = 0;
        context.highlightRow = 0;
        updatePosition(time);
        return 8;
    }

    /**
     * Restarts at the first frame and decodes from the last kept frame before the first one
     * starting at or after time: kept frames at 0, 5000 and 9000 with time 6000 stop the scan at
     * 9000 and decode from 5000.
     */
    public int seekAndDecode(byte[] out, int time) {
        int off, off0, off1, frameSize;
        context.state = 1;
        context.off = 0;
        context.currentLine.x = 0;
        context.currentLine.y = 0;
        context.highlightRow = 0;
        context.resumeTime = 0;
        off = 0;
        off1 = 0;
        while (off + 6 < context.size) {
            if (context.buf[off] != 8 && context.buf[off] != 4)
                break;
            frameSize = syncSafe2(context.buf[off + 2], context.buf[off + 3]);
            if (context.buf[off] == 4 && (context.buf[off + 4] != (byte)128)) {
                off += 6 + frameSize;
                continue;
            }
            if (off + 11 > context.size)
                break;
            if (time <= codec.packValue(context.tagInfo, context.buf[off + 7], context.buf[off + 8], context.buf[off + 9], context.buf[off + 10])) {
                context.off = off1;
                return decodeNext(out, time);
            }
            off0 = off;
            off += 6 + frameSize;
            off1 = off0;
        }
        context.off = off1;
        return decodeNext(out, time);
    }

    /**
     * x sums the advance of segments that ended before time plus the sung part of the current one;
     * once every filled row is done it returns 0 and restores savedState.
     */
    public int updatePosition(int time) {
        int segmentBase = context.segmentsPerLine * context.highlightRow;
        int i, dx, span;
        context.currentLine.y = context.highlightRow;
        if (context.highlightRow != context.filledRows) {
            dx = 0;
            for (i = 0; i < context.segmentsPerLine; i++) {
                if (time <= context.segments[segmentBase + i].endPos)
                    break;
                dx += context.segments[segmentBase + i].advance;
            }
            if (i < context.segmentsPerLine)
                span = context.segments[segmentBase + i].endPos - context.segments[segmentBase + i].startPos;
            else {
                // The highlight moves to the next row only when time is past every segment and an
                // earlier call left a non-zero x.
                if (context.currentLine.x != 0 && dx != 0)
                    context.highlightRow++;
                span = 0;
            }
        } else {
            context.currentLine.x = 0;
            context.currentLine.y = 0;
            context.state = context.savedState;
            context.highlightRow = 0;
            return 0;
        }
        // interpolate inside the segment currently being sung
        if (span > 0 && time >= context.segments[segmentBase + i].startPos)
            dx = context.segments[segmentBase + i].advance * (time - context.segments[segmentBase + i].startPos) / span + dx;
        context.currentLine.x = dx;
        return dx;
    }

    /**
     * Field initializers run before this body, so buf, header and context already exist; one
     * LineInfo is made per row and segment slot.
     */
    public TrackReader(LyricsListener l, int maxLines, int rowStride, int pixelWidth, int segmentsPerLine) {
        context.loaded = 0;
        context.state = 1;
        context.currentLine.x = 0;
        context.currentLine.y = 0;
        context.highlightRow = 0;
        byteSource = new StreamCursor();
        context.buf = buf;
        context.bufferCapacity = buf.length;
        context.header = header;
        context.headerSize = header.length;
        context.segments = new LineInfo[maxLines * segmentsPerLine];
        context.segmentsPerLine = segmentsPerLine;
        for (int i = 0; i < maxLines * segmentsPerLine; i++) {
            context.segments[i] = new LineInfo();
        }
        context.width = pixelWidth;
        context.rows = maxLines;
        context.rowStride = rowStride;
        this.listener = l;
    }

    /**
     * Bytes are not masked, so this packs correctly only when all four are non-negative, as ASCII
     * frame-ID characters are.
     */
    public int join4(byte a, byte b, byte c, byte d) {
        return a << 24 | b << 16 | c << 8 | d;
    }

    public int combine2(byte a, byte b) {
        return (a & 0xFF) << 8 | (b & 0xFF);
    }

    public int bigEndian4(byte a, byte b, byte c, byte d) {
        return (a & 0xFF) << 24 | (b & 0xFF) << 16 | (c & 0xFF) << 8 | (d & 0xFF);
    }

    /**
     * Two 7-bit groups: 0x01 and 0x05 give 133.
     */
    public int syncSafe2(byte a, byte b) {
        return (0x7F & a) << 7 | (0x7F & b);
    }

    public int syncSafe4(byte a, byte b, byte c, byte d) {
        return (0x7F & a) << 21 | (0x7F & b) << 14 | (0x7F & c) << 7 | (0x7F & d);
    }

    /**
     * Capacity for the decoded lyric data; it bounds readChunk's output.
     */
    public byte[] buf = new byte[1024 * 128];

    public byte[] header = new byte[512];

    public StreamCursor byteSource = null;

    public Codec codec = new Codec();

    public ParserState context = new ParserState();

    LyricsListener listener;


}
