/*
 * A mutable x and y pair holding a highlight position.
 */
package com.syrevio;

public class Point {
    public int x;

    public int y;
    public Point() {
    }
}
