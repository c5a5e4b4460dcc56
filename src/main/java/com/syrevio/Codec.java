/*
 * Applies a keyed byte transform and number packing. initKey must run first: from six key bytes
 * and a base value it fills a KeyState with a ten-entry key table, a byte offset and the base.
 * transformBlock then joins each pair of input bytes into one byte and rotates it left by an
 * amount that codeTable gives for the key table and a schedule position. packValue turns four
 * bytes into a 28-bit number less the base.
 */
package com.syrevio;

public class Codec {
    /**
     * Each byte loses 128 and keeps its low 7 bits; they join with c highest, then d, b and a
     * lowest, so c=0x81, d=b=0x80, a=0x82 gives 1<<21 | 2 = 2097154, from which baseValue is
     * subtracted.
     */
    public int packValue(KeyState s, byte a, byte b, byte c, byte d) {
        int n = ((((((byte) ((c & 0xFF) - 128) & 0x7F) << 7) & 0xFFFF) | (byte) ((d & 0xFF) - 128) & 0x7F) << 7 & 0xFFFFFF) | (byte) ((b & 0xFF) - 128) & 0x7F;
        return ((n << 7) | (byte) ((a & 0xFF) - 128) & 0x7F) - s.baseValue;
    }

    /**
     * Returns n>>1 for any non-negative n. total is the position of src within its whole input
     * stream, and half = total/2 is the matching output position, so blocks decoded separately
     * stay on one rotation schedule.
     */
    public int transformBlock(KeyState s, byte[] src, int n, byte[] dst, int dst_off, int total) {
        byte[] keyTable = s.keyTable;
        int half = total >> 1;
        int out = 0;
        // every two input bytes form one output byte (high and low nibble)
        for (int i = 0; i < n && src[i] != 0; i += 2) {
            dst[dst_off + out++] = (byte) (((((src[i] & 0xFF) - s.keyOffset) << 4) & 0xFF) + ((src[i + 1] & 0xFF) - s.keyOffset));
        }
        // advance the rotation schedule to the position matching the block offset
        int rem = half / 73 * 73;
        int k = 0;
        // active turns false when half is reached inside a step, so the next loop keeps that k and
        // step instead of starting a fresh step.
        boolean active = true;
        int step = 0;
        while (rem < half) {
            if (step == 10)
                step = 0;
            for (k = stepTable[step] & 0xFF; k < 10; k++) {
                if (rem == half) {
                    active = false;
                    break;
                }
                rem++;
            }
            if (active)
                step++;
        }
        int j = 0;
        int n2 = n >> 1;
        while (j < n2) {
            if (step == 10)
                step = 0;
            if (active)
                k = stepTable[step] & 0xFF;
            else
                active = true;
            for (; k < 10 && j != n2; j++) {
                byte shift = codeTable[keyTable[step] & 0xFF][k];
                // A left rotate within 8 bits; codeTable holds shifts of 1 to 7, so 0x81 with
                // shift 1 gives 0x102 + 1, stored as 0x03.
                int wrapped = (dst[dst_off + j] & 0xFF) >> 8 - (shift & 0xFF);
                int rotated = ((dst[dst_off + j] & 0xFF) << (shift & 0xFF)) + wrapped;
                k++;
                dst[dst_off + j] = (byte) rotated;
            }
            step++;
        }
        return j;
    }

    public void initKey(KeyState s, int base, byte[] key) {
        byte[] keyin = new byte[3];
        for (int i = 0; i < 3; i++) {
            keyin[i] = 0;
        }
        for (int i = 0; i < 10; i++) {
            s.keyTable[i] = 0;
        }
        int i = 0;
        int k = 0;
        while (k < 3) {
            keyin[k] = (byte) ((((byte) ((key[i] & 0xFF) - 128) & 0xFF) << 4) + ((key[i + 1] & 0xFF) - 112));
            k++;
            i += 2;
        }
        short n = (short) ((keyin[1] & 0xFF) | ((keyin[2] & 0xFF) << 8));
        byte a = 0;
        byte b = 0;
        for (i = 0; i < 8; i++) {
            if ((maskA[i] & n) != 0) {
                a++;
            }
            if ((maskB[i] & n) != 0) {
                b++;
            }
        }
        // For example a=2 and b=3 give (6+2+3) % 10 = 1.
        byte x = (byte) (((a & 0xFF) * (b & 0xFF) + (a & 0xFF) + (b & 0xFF)) % 10);
        for (k = 0; k < 10; k++) {
            int n1 = ((keyin[1] & 0xFF) + (seedA[k] & 0xFF)) % 10;
            byte t = (byte) ((n1 & 0xFF) + (x & 0xFF));
            // seedA and seedB each hold the digits 0 to 9 once, so each slot is written once and
            // the table ends as a permutation of 0 to 9, keeping every codeTable row index in
            // range.
            byte slot = (byte) (((seedB[k] & 0xFF) + (keyin[2] & 0xFF)) % 10);
            if ((t & 0xFF) >= 0 && (t & 0xFF) < 10)
                s.keyTable[slot] = t;
            else
                s.keyTable[slot] = (byte) ((t & 0xFF) - 10);
        }
        byte k0 = s.keyTable[0];
        byte k1 = s.keyTable[1];
        byte k2 = s.keyTable[2];
        byte k3 = s.keyTable[3];
        byte p = codeTable[k0 & 0xFF][k1 & 0xFF];
        byte q = codeTable[k3 & 0xFF][k2 & 0xFF];
        // p and q come from codeTable, so each is 1 to 7; p=5 and q=7 give 35 % 32 = 3.
        s.keyOffset = p * q % 32;
        if (s.keyOffset == 0)
            s.keyOffset = p * q % 31;
        s.baseValue = base;
    }

    static final byte[] stepTable;

    static final byte[] seedA;

    static final byte[] seedB;

    // bit rotation amounts, indexed by key digit and schedule position
    static final byte[][] codeTable = {{1, 7, 6, 2, 6, 5, 1, 7, 2, 3}, {5, 7, 3, 2, 6, 3, 1, 6, 2, 1},
            {5, 6, 5, 7, 3, 7, 5, 6, 3, 1}, {5, 3, 7, 3, 1, 7, 1, 2, 6, 1}, {1, 3, 7, 3, 2, 1, 2, 1, 3, 2},
            {3, 1, 3, 7, 5, 3, 1, 5, 2, 3}, {6, 5, 3, 2, 6, 3, 2, 1, 3, 5}, {6, 1, 2, 6, 3, 6, 7, 5, 2, 5},
            {1, 2, 6, 1, 2, 5, 3, 7, 5, 7}, {1, 6, 3, 1, 6, 2, 7, 5, 7, 2}};

    static final short[] maskA;

    static final short[] maskB;


    static {
        byte[] arrby = new byte[10];
        arrby[0] = 2;
        arrby[1] = 7;
        arrby[2] = 3;
        arrby[3] = 9;
        arrby[4] = 1;
        arrby[5] = 4;
        arrby[7] = 5;
        arrby[8] = 6;
        arrby[9] = 8;
        seedA = arrby;
        byte[] arrby1 = new byte[10];
        arrby1[0] = 1;
        arrby1[1] = 6;
        arrby1[3] = 3;
        arrby1[4] = 4;
        arrby1[5] = 2;
        arrby1[6] = 5;
        arrby1[7] = 3;
        arrby1[8] = 2;
        arrby1[9] = 1;
        stepTable = arrby1;
        byte[] arrby2 = new byte[10];
        arrby2[0] = 5;
        arrby2[1] = 7;
        arrby2[2] = 9;
        arrby2[3] = 6;
        arrby2[4] = 3;
        arrby2[5] = 8;
        arrby2[6] = 2;
        arrby2[7] = 4;
        arrby2[8] = 1;
        seedB = arrby2;
        maskA = new short[]{-32768, 16, 2048, 8, 128, 16, 4, 1};
        maskB = new short[]{-32768, 2, 8192, 64, 2048, 256, 512, 4096};
    }
}
