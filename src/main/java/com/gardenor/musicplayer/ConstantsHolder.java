/*
 * Declares a public final class that has no fields, constructors or methods.
 */
package com.gardenor.musicplayer;

public final class ConstantsHolder {
}
