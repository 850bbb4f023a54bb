/*
 * Integer codes for board items, with NONE at -1 below every real code, arrays that group those
 * codes, an ordering used when drawing items, and an enum of stone shapes. All members are static,
 * so callers use the constants directly.
 */
package com.evtevia.escapology;

import java.util.Comparator;

public class Items {
    public static final int NONE             = -1;

    public static final int BALL             =  0;
    public static final int STATIC_STONE     =  1;
    public static final int MAGNETIC_STONE   =  2;
    public static final int DESTINATION      =  3;

    public static final int ARROW_UP         =  4;
    public static final int ARROW_DOWN       =  5;
    public static final int ARROW_LEFT       =  6;
    public static final int ARROW_RIGHT      =  7;

    public static final int[] BLOCKING_ITEMS = {
        BALL,
        STATIC_STONE,
        MAGNETIC_STONE
    };

    /**
     * Each of the four direction arrays lists every arrow code except the arrow pointing the way
     * its name says, so LEFT_BLOCKING_ITEMS holds ARROW_RIGHT, ARROW_UP and ARROW_DOWN.
     */
    public static final int[] LEFT_BLOCKING_ITEMS = {
        ARROW_RIGHT,
        ARROW_UP,
        ARROW_DOWN
    };

    public static final int[] RIGHT_BLOCKING_ITEMS = {
        ARROW_LEFT,
        ARROW_UP,
        ARROW_DOWN
    };

    public static final int[] UP_BLOCKING_ITEMS = {
        ARROW_LEFT,
        ARROW_RIGHT,
        ARROW_DOWN
    };

    public static final int[] DOWN_BLOCKING_ITEMS = {
        ARROW_LEFT,
        ARROW_RIGHT,
        ARROW_UP
    };

    public static final int[] ATTRACTING_ITEMS = {
        MAGNETIC_STONE
    };

    /**
     * Orders codes by numeric value, with one exception: BALL (0) is placed after DESTINATION (3)
     * in either argument order, so when the two share a place the ball is drawn over the
     * destination.
     */
    public static class RenderComparator implements Comparator<Integer> {
        @Override
        public int compare(Integer i1, Integer i2) {
            // prevent swap
            if (i1 == BALL && i2 == DESTINATION) { return 1; }
            if (i1 == DESTINATION && i2 == BALL) { return -1; }

            // For every other pair the result follows the code values, so NONE (-1) comes first
            // and ARROW_RIGHT (7) last.
            if (i1 < i2) {
                return -1;
            } else if (i1 == i2) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    public static enum StoneType {
        NONE,
        SMALL,
        HORIZONTAL,
        VERTICAL
    }

    /**
     * The private constructor keeps this holder of constants from being instantiated.
     */
    private Items() {
    }
}
