/*
 * Tracks a byte position on an input stream, counted from the last setMark, and offers seeking,
 * reading and a small UTF-8 to UTF-16 converter. Absolute seeks depend on the stream's mark:
 * setMark must be called first, and seek with whence 0 resets to that mark and skips forward.
 * getPosition reports only the counter and ignores its stream argument.
 */
package com.syrevio;

import java.io.IOException;
import java.io.InputStream;

public class StreamCursor {
    int position = 0;

    /**
     * whence 1 skips offset bytes forward from the current point, whence 0 resets to the mark and
     * then skips offset bytes, and any other value does nothing. skip may move less than asked, so
     * the loop runs until offset is used up or skip returns 0. position counts only the bytes
     * actually skipped, and a short skip at end of stream still returns 0. Only an IOException,
     * such as a reset after the mark became invalid, returns -1.
     */
    public int seek(InputStream is, int offset, int whence) {
        try {
            if (whence == 1) {
                for (long s; offset > 0 && (s = is.skip(offset)) > 0; offset -= s)
                    position += s;
            } else if (whence == 0) {
                is.reset();
                position = 0;
                for (long s; offset > 0 && (s = is.skip(offset)) > 0; offset -= s)
                    position += s;
            }
        } catch (IOException e) {
            StackTraceElement[] stackEl = e.getStackTrace();
            for (int k = 0; k < stackEl.length; k++) {
                System.out.println("error  " + k + " = " + stackEl[k]);
            }
            return -1;
        }
        return 0;
    }

    /**
     * Makes one read call, which may fill fewer than length bytes. Returns -1 at end of stream or
     * on an IOException, and position grows only by the bytes actually read.
     */
    public int readInto(InputStream is, byte[] buf, int length) {
        int retVal = 0;
        try {
            retVal = is.read(buf, 0, length);
        } catch (IOException e) {
            retVal = -1;
        }
        if (retVal > 0)
            position += retVal;
        return retVal;
    }

    // Converts UTF-8 into little-endian UTF-16 code units.
    public int decodeUtf8(byte[] src, int srcOffset, byte[] dst, int len) {
        int rdBytes = 0, wrBytes = 0;
        while (rdBytes < len && src[srcOffset] != 0x00) {
            if ((src[srcOffset] & 0x80) == 0) {
                // no continuation bytes
                dst[wrBytes] = src[srcOffset];
                dst[wrBytes + 1] = 0;

                rdBytes++;
                srcOffset++;
            } else if ((src[srcOffset] & 0xc0) == 0xc0 && (src[srcOffset] & 0xe0) != 0xe0) {
                // 1 continuation byte
                dst[wrBytes] = (byte) ((src[srcOffset] & 0x1c) >> 2);
                dst[wrBytes + 1] = (byte) ((src[srcOffset] & 0x03) << 6);
                dst[wrBytes + 1] |= (src[srcOffset + 1] & 0x3f);

                byte tmp = dst[wrBytes + 1];
                dst[wrBytes + 1] = dst[wrBytes];
                dst[wrBytes] = tmp;
                rdBytes += 2;
                srcOffset += 2;
            } else if ((src[srcOffset] & 0xf0) == 0xe0) {
                // 2 continuation bytes
                dst[wrBytes] = (byte) (src[srcOffset] << 4);
                dst[wrBytes] |= ((src[srcOffset + 1] & 0x3c) >> 2);
                dst[wrBytes + 1] = (byte) ((src[srcOffset + 1] & 0x03) << 6);
                dst[wrBytes + 1] |= (src[srcOffset + 2] & 0x3f);
                byte tmp = dst[wrBytes + 1];
                dst[wrBytes + 1] = dst[wrBytes];
                dst[wrBytes] = tmp;
                rdBytes += 3;
                srcOffset += 3;
            } else if ((src[srcOffset] & 0xf8) == 0xf0) {
                // 3 continuation bytes: a surrogate pair
                int cp = ((src[srcOffset] & 0x07) << 18 | (src[srcOffset + 1] & 0x3f) << 12
                        | (src[srcOffset + 2] & 0x3f) << 6 | (src[srcOffset + 3] & 0x3f)) - 0x10000;
                // Splits cp - 0x10000 into a high and a low surrogate, each stored low byte first:
                // F0 9F 98 80 gives cp 0xF600 and writes 3D D8 00 DE.
                dst[wrBytes] = (byte) (cp >> 10);
                dst[wrBytes + 1] = (byte) (0xd8 | cp >> 18);
                dst[wrBytes + 2] = (byte) cp;
                dst[wrBytes + 3] = (byte) (0xdc | (cp >> 8) & 0x03);
                rdBytes += 4;
                srcOffset += 4;
                wrBytes += 2;
            } else {
                // continuation byte without a lead byte, or no valid lead byte
                break;
            }
            wrBytes += 2;
        }
        return wrBytes;
    }

    /**
     * Restarts the counter at the current stream point and marks it with a 128 KiB read limit, the
     * size of the decoder's input buffer.
     */
    public void setMark(InputStream is) {
        position = 0;
        is.mark(128 * 1024);
    }

    public int getPosition(InputStream is) {
        return position;
    }

}
