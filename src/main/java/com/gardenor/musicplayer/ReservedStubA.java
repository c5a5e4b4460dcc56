package com.gardenor.musicplayer;

/**
 * Empty stub class.
 */
class ReservedStubA {
}
