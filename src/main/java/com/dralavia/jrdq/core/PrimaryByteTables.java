/*
 * Holds nineteen public static byte arrays, created once during class initialization; three carry
 * data (104, 88 and 80 bytes) and the other sixteen are empty. All readers share the same array
 * objects, and because final fixes only the reference, a change to an element by one user is seen
 * by every other.
 */
package com.dralavia.jrdq.core;

public final class PrimaryByteTables {
    /**
     * Holds 104 bytes written as signed values from -128 to 127, so an entry such as -128 is the
     * bit pattern of unsigned 128.
     */
    public static final byte[] tableOne = new byte[]{
        91, 9, -46, -128, -97, -89, 17, 60, -26, -75, -6, -97, -25, -53, 112, 33, 68, 90, -115, 1, -17, 27, -75, 38, 81, 117, 49, 23,
        0, 20, -3, 80, -123, 119, 114, -59, 55, 50, -74, 79, 38, 100, -19, -52, 120, -51, 112, 111, -71, -53, -27, 107, 4, 118,
        -11, 43, -112, -52, -76, 101, 24, -19, -5, -65, 55, -12, -12, -91, -88, 76, 85, -94, -4, 48, 121, 14, -126, -10,
        113, -80, -121, -15, -6, 103, 99, 4, -28, -90, -18, 7, 75, -57, -29, -59, 25, -112, 67, -28, 103, -53, -109, -71,
        102, 117
    };

    /**
     * Empty, like most tables here, so reading index 0 throws ArrayIndexOutOfBoundsException and
     * callers need a length check first.
     */
    public static final byte[] tableTwo = new byte[]{
    };

    public static final byte[] tableThree = new byte[]{
    };

    public static final byte[] tableFour = new byte[]{
    };

    public static final byte[] tableFive = new byte[]{
    };

    /**
     * Holds 88 bytes; its first 41 entries match the start of tableEleven, and the two differ from
     * index 41 on (127 here, -96 there).
     */
    public static final byte[] tableSix = new byte[]{
        105, -123, -83, 21, -81, -4, -29, 83, 112, 17, 84, -66, 3, 113, 99, 126,
        -97, 124, 31, -32, 117, 54, 58, -23, 33, 45, 50, -81, 64, 121, 113, -40,
        87, -119, -26, 42, -115, 70, 46, 2, 73, 127, -119, 94, 104, 32, -108, -82,
        -78, -72, 41, 99, 83, 47, -117, 16, 6, 60, -15, 34, -3, 34, -3, 122,
        -82, -123, 85, 80, 119, 19, -47, -4, 39, 50, -60, -83, -55, -45, 0, 81,
        -78, 105, 86, 117, 40, -65, 110, -95
    };

    public static final byte[] tableSeven = new byte[]{
    };

    public static final byte[] tableEight = new byte[]{
    };

    public static final byte[] tableNine = new byte[]{
    };

    public static final byte[] tableTen = new byte[]{
    };

    /**
     * Holds 80 bytes; it is a separate array from tableSix, so writing into the shared prefix of
     * one leaves the other unchanged.
     */
    public static final byte[] tableEleven = new byte[]{
        105, -123, -83, 21, -81, -4, -29, 83, 112, 17, 84, -66, 3, 113, 99, 126,
        -97, 124, 31, -32, 117, 54, 58, -23, 33, 45, 50, -81, 64, 121, 113, -40,
        87, -119, -26, 42, -115, 70, 46, 2, 73, -96, -78, -122, 45, 102, 58, 103,
        -75, -46, -13, 65, -76, 1, 23, 56, -2, -100, -44, -75, 95, 108, 0, -26,
        74, -118, -58, -88, -120, -3, -109, 4, 30, -103, -117, 117, -99, 72, -102, -11
    };

    public static final byte[] tableTwelve = new byte[]{
    };

    public static final byte[] tableThirteen = new byte[]{
    };

    public static final byte[] tableFourteen = new byte[]{
    };

    public static final byte[] tableFifteen = new byte[]{
    };

    public static final byte[] tableSixteen = new byte[]{
    };

    public static final byte[] tableSeventeen = new byte[]{
    };

    public static final byte[] tableEighteen = new byte[]{
    };

    public static final byte[] tableNineteen = new byte[]{
    };
}
