package com.syrevio;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class TrackReader {
    public void resetState() {
        context.status = 0;
        context.state = 1;
        context.currentLine.x = 0;
        context.currentLine.y = 0;
        context.tagFlags = 0;
    }

    int readFrom(int format, InputStream stream) {
        resetState();
        byteSource.setMark(stream);
        if (format == 1)
            parseHeader(stream);
        return context.status;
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
            int decoded = codec.transformBlock(context.tagInfo, context.header, chunkBytes, context.buf, i * 256, i << 9);
            newChunk += decoded;
            if (decoded != 256)
                break;
            i++;
        }
        if (i == blocks) {
            int tailBytes = byteSource.readInto(stream, context.header, budget & 0x1FF);
            int tailDecoded = codec.transformBlock(context.tagInfo, context.header, tailBytes, context.buf, i * 256, i << 9);
            newChunk += tailDecoded;
        }
        if (newChunk > context.bufferCapacity)
            newChunk = context.bufferCapacity;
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

    public int decodeFrame(byte[] outRgb, int sampleSize, int lineIndex) {
        byte[] buf = context.buf;
        int base_off = context.off;
        int curLength;
        int startPos;
        if (context.state == 1) {
            if (base_off + 6 > context.size)
                return 0;
            curLength = syncSafe2(buf[base_off + 2], buf[base_off + 3]);
            if (base_off + 6 + curLength > context.size)
                return 0;
            if (base_off + 11 <= context.size)
                startPos = codec.packValue(context.tagInfo, context.buf[base_off + 7], context.buf[base_off + 8], context.buf[base_off + 9], context.buf[base_off + 10]);
            else
                startPos = 0;
        } else if (context.state == 2) {
            curLength = context.remaining;
            if (base_off + curLength > context.size)
                return 0;
            startPos = context.lastOffset;
        } else {
            curLength = 0;
            startPos = 0;
        }
        if (lineIndex == 0) {
            if (startPos == 0)
                startPos = context.lastOffset;
            if (sampleSize < startPos)
                return 0;
        }
        if (context.state == 1) {
            if (buf[base_off] != 8 && buf[base_off] != 4)
                return 0;
            base_off += 6;
        }
        int dest_off = lineIndex * context.rowStride;
        int halfHeaderSize = context.headerSize >> 1;
        byte[] src = context.header, scratch = context.header;
        int line_base = lineIndex * context.pendingBytes;
        int this_nchar = 0;
        int nframe_decoded = 0;
        int frameIndex = 0;
        int i = 0;
        int nparsed = 0;
        int advance = 0;
        int endPos = 0;
        // leading spaces of a line are skipped
        boolean started = false;
        int subFrameSize = 0;
        int nframes = 0;
        for (; nparsed < curLength; nparsed += subFrameSize) {
            if (nframes >= context.pendingBytes) {
                nparsed = curLength;
                break;
            }
            int src_start;
            if (nparsed <= 0 && context.state != 1) {
                // resume the segment that was cut at the end of the previous line
                startPos = context.lastOffset;
                endPos = context.frameCount;
                subFrameSize = context.frameRemaining;
                src_start = context.blockIndex;
            } else {
                if (nparsed + 12 > curLength) {
                    nparsed = curLength;
                    break;
                }
                startPos = codec.packValue(context.tagInfo, buf[base_off + nparsed + 1], buf[base_off + nparsed + 2], buf[base_off + nparsed + 3], buf[base_off + nparsed + 4]);
                endPos = codec.packValue(context.tagInfo, buf[base_off + nparsed + 6], buf[base_off + nparsed + 7], buf[base_off + nparsed + 8], buf[base_off + nparsed + 9]);
                subFrameSize = syncSafe2(buf[base_off + nparsed + 10], buf[base_off + nparsed + 11]);
                src_start = 0;
                nparsed += 12;
            }
            if (endPos > frameIndex)
                frameIndex = endPos;
            int nframe_eaten;
            if (subFrameSize > halfHeaderSize)
                nframe_eaten = halfHeaderSize;
            else
                nframe_eaten = subFrameSize;
            if (nframe_eaten > curLength - nparsed)
                nframe_eaten = curLength - nparsed;
            for (int c = 0; c < nframe_eaten; c++) {
                src[c] = buf[base_off + nparsed + c];
            }
            nframe_decoded = codec.transformBlock(context.tagInfo, src, nframe_eaten, context.header, halfHeaderSize, src_start);
            context.frames[line_base + nframes].advance = 0;
            i = 0;
            while (i < nframe_decoded) {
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
                if (byteSource.decodeUtf8(context.header, halfHeaderSize + i, scratch, len) != (len < 4 ? 2 : 4)) {
                    i += len;
                    continue;
                }
                int c = combine2(scratch[1], scratch[0]);
                if (c == 32 && !started) {
                    i += len;
                    continue;
                }
                started = true;
                int charWidth = listener.charWidth((char) c);
                advance += charWidth;
                if (advance > context.width || this_nchar + (len < 4 ? 2 : 4) > context.rowStride) {
                    // the part of the segment on this line ends where it is cut
                    context.frames[line_base + nframes].startPos = startPos;
                    context.frames[line_base + nframes].endPos = (endPos - startPos) * i / nframe_decoded + startPos;
                    nframes++;
                    break;
                }
                context.frames[line_base + nframes].advance += charWidth;
                outRgb[dest_off + this_nchar++] = (byte) (c & 0xFF);
                outRgb[dest_off + this_nchar++] = (byte) (c >> 8 & 0xFF);
                if (len == 4) {
                    // the second unit of a surrogate pair
                    outRgb[dest_off + this_nchar++] = scratch[2];
                    outRgb[dest_off + this_nchar++] = scratch[3];
                }
                i += len;
            }
            if (i < nframe_decoded)
                break;
            context.frames[line_base + nframes].startPos = startPos;
            context.frames[line_base + nframes].endPos = endPos;
            nframes++;
        }
        for (; this_nchar < context.rowStride; this_nchar++) {
            outRgb[dest_off + this_nchar] = 0;
        }
        for (; nframes < context.pendingBytes; nframes++) {
            context.frames[line_base + nframes].startPos = 0;
            context.frames[line_base + nframes].endPos = 0;
            context.frames[line_base + nframes].advance = 0;
        }
        if (nparsed < curLength) {
            if (endPos - startPos > 0 && nframe_decoded > 0)
                context.lastOffset = (endPos - startPos) * i / nframe_decoded + startPos;
            else
                context.lastOffset = frameIndex;
            context.frameCount = endPos;
            context.state = 2;
            context.remaining = curLength - nparsed - (i << 1);
            context.frameRemaining = subFrameSize - (i << 1);
            context.blockIndex = (nparsed <= 0 ? context.blockIndex : 0) + (i << 1);
            context.off = base_off + nparsed + (i << 1);
        } else {
            context.lastOffset = frameIndex;
            context.state = 1;
            context.off = base_off + nparsed;
        }
        return 8;
    }

    public int getPosition(int sampleSize, Point pos) {
        pos.x = context.currentLine.x;
        pos.y = context.currentLine.y;
        return pos.x;
    }

    public int dispatchFrame(byte[] outRgb, int sampleSize, boolean seek) {
        int frameType = 0;
        if (seek)
            frameType = seekAndDecode(outRgb, sampleSize);
        else
            frameType = decodeNext(outRgb, sampleSize);
        switch (frameType) {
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
                getPosition(sampleSize, cur);
                listener.onLine(cur);
                break;
            }
        }
        return frameType;
    }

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
        context.status = 1;
        return 1;
    }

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

    public int decodeNext(byte[] outRgb, int sampleSize) {
        int tagType, frameLength;
        if (context.state == 3) {
            updatePosition(sampleSize);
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
            int n = decodeFrame(outRgb, sampleSize, line);
            if (n == 0 && line == 0)
                return 0;
            if (n == 0)
                break;
            if (context.state == 1 && tagType == 4) {
                line++;
                break;
            }
        }
        context.tagVersion = line;
        for (; line < context.rows; line++) {
            for (int k = 0; k < context.rowStride; k++) {
                outRgb[line * context.rowStride + k] = 0;
            }
        }
        if (tagType == 4) {
            if (context.state != 1)
                context.off += context.remaining;
            context.state = 1;
            return 4;
        }
        context.blockCount = context.state;
        context.state = 3;
        context.currentLine.x = 0;
        context.currentLine.y = 0;
        context.tagFlags = 0;
        updatePosition(sampleSize);
        return 8;
    }

    public int seekAndDecode(byte[] outRgb, int sampleSize) {
        int off, off0, off1, frameSize;
        context.state = 1;
        context.off = 0;
        context.currentLine.x = 0;
        context.currentLine.y = 0;
        context.tagFlags = 0;
        context.lastOffset = 0;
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
            if (sampleSize <= codec.packValue(context.tagInfo, context.buf[off + 7], context.buf[off + 8], context.buf[off + 9], context.buf[off + 10])) {
                context.off = off1;
                return decodeNext(outRgb, sampleSize);
            }
            off0 = off;
            off += 6 + frameSize;
            off1 = off0;
        }
        context.off = off1;
        return decodeNext(outRgb, sampleSize);
    }

    public int updatePosition(int sampleSize) {
        int nextLine = context.pendingBytes * context.tagFlags;
        int i, dx, span;
        context.currentLine.y = context.tagFlags;
        if (context.tagFlags != context.tagVersion) {
            dx = 0;
            for (i = 0; i < context.pendingBytes; i++) {
                if (sampleSize <= context.frames[nextLine + i].endPos)
                    break;
                dx += context.frames[nextLine + i].advance;
            }
            if (i < context.pendingBytes)
                span = context.frames[nextLine + i].endPos - context.frames[nextLine + i].startPos;
            else {
                if (context.currentLine.x != 0 && dx != 0)
                    context.tagFlags++;
                span = 0;
            }
        } else {
            context.currentLine.x = 0;
            context.currentLine.y = 0;
            context.state = context.blockCount;
            context.tagFlags = 0;
            return 0;
        }
        // interpolate inside the segment currently being sung
        if (span > 0 && sampleSize >= context.frames[nextLine + i].startPos)
            dx = context.frames[nextLine + i].advance * (sampleSize - context.frames[nextLine + i].startPos) / span + dx;
        context.currentLine.x = dx;
        return dx;
    }

    public TrackReader(LyricsListener l, int maxLines, int rowStride, int pixelWidth, int pendingBytes) {
        context.status = 0;
        context.state = 1;
        context.currentLine.x = 0;
        context.currentLine.y = 0;
        context.tagFlags = 0;
        byteSource = new StreamCursor();
        context.buf = buf;
        context.bufferCapacity = buf.length;
        context.header = header;
        context.headerSize = header.length;
        context.frames = new LineInfo[maxLines * pendingBytes];
        context.pendingBytes = pendingBytes;
        for (int i = 0; i < maxLines * pendingBytes; i++) {
            context.frames[i] = new LineInfo();
        }
        context.width = pixelWidth;
        context.rows = maxLines;
        context.rowStride = rowStride;
        this.listener = l;
    }

    public int join4(byte a, byte b, byte c, byte d) {
        return a << 24 | b << 16 | c << 8 | d;
    }

    public int combine2(byte a, byte b) {
        return (a & 0xFF) << 8 | (b & 0xFF);
    }

    public int bigEndian4(byte a, byte b, byte c, byte d) {
        return (a & 0xFF) << 24 | (b & 0xFF) << 16 | (c & 0xFF) << 8 | (d & 0xFF);
    }

    public int syncSafe2(byte a, byte b) {
        return (0x7F & a) << 7 | (0x7F & b);
    }

    public int syncSafe4(byte a, byte b, byte c, byte d) {
        return (0x7F & a) << 21 | (0x7F & b) << 14 | (0x7F & c) << 7 | (0x7F & d);
    }

    public byte[] buf = new byte[1024 * 128];

    public byte[] header = new byte[512];

    public StreamCursor byteSource = null;

    public Codec codec = new Codec();

    public ParserState context = new ParserState();

    LyricsListener listener;


}
