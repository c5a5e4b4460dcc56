/*
 * Key material that Codec.initKey fills and packValue and transformBlock read.
 */
package com.syrevio;

public class KeyState {
    public byte[] keyTable;

    public int keyOffset;

    public int baseValue;

    public KeyState() {
        keyTable = new byte[10];
    }
}
