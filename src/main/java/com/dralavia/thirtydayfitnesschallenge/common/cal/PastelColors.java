/*
 * Provides six fixed pastel colours as Android colour ints, one per method or all together as an
 * array.
 */
package com.dralavia.thirtydayfitnesschallenge.common.cal;

import android.graphics.Color;

public class PastelColors {

	public static int lightBlue() {
		return Color.parseColor("#bbe0fa");
	}

	public static int periwinkle() {
		return Color.parseColor("#b9cbf9");
	}

	public static int mintGreen() {
		return Color.parseColor("#a7dbb5");
	}

	public static int paleLime() {
		return Color.parseColor("#e0eca8");
	}

	public static int butter() {
		return Color.parseColor("#f9eabf");
	}

	public static int blushPink() {
		return Color.parseColor("#fbc0c6");
	}

	/**
	 * Returns a new array on every call, in declaration order, so a caller can modify it without
	 * affecting others.
	 */
	public static int[] allColors() {
		return new int[]{
				lightBlue(),
				periwinkle(),
				mintGreen(),
				paleLime(),
				butter(),
				blushPink(),
		};
	}
}
