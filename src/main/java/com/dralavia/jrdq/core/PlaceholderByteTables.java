/*
 * Declares four public static byte arrays, each with an empty initializer, so every one has length
 * zero.
 */
package com.dralavia.jrdq.core;

public final class PlaceholderByteTables {
    public static final byte[] tableOne = new byte[]{
    };

    public static final byte[] tableTwo = new byte[]{
    };

    public static final byte[] tableThree = new byte[]{
    };

    public static final byte[] tableFour = new byte[]{
    };
}
