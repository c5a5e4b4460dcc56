/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.gardenor.musicplayer;

class EmptyPlaceholder {}
