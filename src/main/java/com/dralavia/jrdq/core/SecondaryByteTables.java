/*
 * Holds twenty-six public static byte arrays; twenty-four are empty, tableFourteen gets 24 bytes
 * in a static block and tableTwentyOne gets 40 from a literal. The JVM runs the field initializers
 * and the static block in source order during class initialization, so every field is set before
 * any other class can read it.
 */
package com.dralavia.jrdq.core;

public final class SecondaryByteTables {
    public static final byte[] tableOne = new byte[]{
    };

    public static final byte[] tableTwo = new byte[]{
    };

    public static final byte[] tableThree = new byte[]{
    };

    public static final byte[] tableFour = new byte[]{
    };

    public static final byte[] tableFive = new byte[]{
    };

    public static final byte[] tableSix = new byte[]{
    };

    public static final byte[] tableSeven = new byte[]{
    };

    public static final byte[] tableEight = new byte[]{
    };

    public static final byte[] tableNine = new byte[]{
    };

    public static final byte[] tableTen = new byte[]{
    };

    public static final byte[] tableEleven = new byte[]{
    };

    public static final byte[] tableTwelve = new byte[]{
    };

    public static final byte[] tableThirteen = new byte[]{
    };

    public static final byte[] tableFourteen;
    static {
        // A new byte array starts out all zero, so only the nonzero slots need an assignment.
        byte[] array = new byte[24];
        // Hex literals above 0x7F exceed the byte range and need a cast, which wraps them: 0x95 is
        // 149, and 149 - 256 gives -107.
        array[0] = (byte) 0x95; // -107
        array[1] = 0x5E; // 94
        array[2] = 0x56; // 86
        // Index 3 is never assigned and keeps its default value of zero.
        array[4] = 0x71; // 113
        array[5] = (byte) 0xAF; // -81
        array[6] = 0x35; // 53
        array[7] = 0x67; // 103
        array[8] = 0x45; // 69
        array[9] = 0x56; // 86
        array[10] = (byte) 0xE4; // -28
        array[11] = 0x07; // 7
        array[12] = (byte) 0x81; // -127
        array[13] = 0x67; // 103
        array[14] = 0x07; // 7
        array[15] = 0x45; // 69
        array[16] = (byte) 0xED; // -19
        array[17] = 0x61; // 97
        array[18] = (byte) 0xFB; // -5
        array[19] = 0x0D; // 13
        array[20] = (byte) 0xBD; // -67
        array[21] = 0x7F; // 127
        array[22] = (byte) 0xC9; // -55
        array[23] = 0x13; // 19
        // Assigning the final field only after every slot is filled means readers never see a
        // partly built array.
        tableFourteen = array;
    }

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

    public static final byte[] tableTwenty = new byte[]{
    };

    /**
     * Ten bytes per row over four rows, 40 in all; every value lies in -128..127, so no cast is
     * needed.
     */
    public static final byte[] tableTwentyOne = new byte[]{
        -15, 123, 119, 16, -22, 108, 85, -60, 2, -4,
        -89, 66, 31, -1, 82, 91, -9, -118, -109, 92,
        38, -49, 20, 67, 6, -50, 115, -70, 0, 19,
        76, -33, 119, 42, 39, 89, 65, -8, 68, -6
    };

    public static final byte[] tableTwentyTwo = new byte[]{
    };

    public static final byte[] tableTwentyThree = new byte[]{
    };

    public static final byte[] tableTwentyFour = new byte[]{
    };

    public static final byte[] tableTwentyFive = new byte[]{
    };

    public static final byte[] tableTwentySix = new byte[]{
    };
}
