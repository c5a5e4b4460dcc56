package com.gardenor.cwappcert;

/**
 * Stand-in for the maker's device certification library, which is not to be had here. It
 * certifies no device, so the player's licence gate always refuses.
 */
public final class CWAppCert {

    private CWAppCert() {
    }

    public static boolean isCertifiedDevice() {
        return false;
    }
}
