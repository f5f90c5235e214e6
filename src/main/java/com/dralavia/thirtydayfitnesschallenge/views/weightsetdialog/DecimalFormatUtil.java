/*
 * Rounds a numeric string to two decimal places, half-up, and by default drops trailing zeros. An
 * empty or unparsable input gives an empty string.
 */
package com.dralavia.thirtydayfitnesschallenge.views.weightsetdialog;

import java.math.BigDecimal;

public class DecimalFormatUtil {

    public static String formatWeight(String s) {
        return formatWeight(s, true);
    }

    public static String formatWeight(String s, boolean useMinDigit) {
        String ret = "";
        s = s.trim();
        if (s.length() == 0) {
            return ret;
        }

        try {
            BigDecimal bigDecimal = new BigDecimal(s);
            // For example, "72.456" becomes 72.46, and "70" becomes 70.00 before any stripping.
            bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            if (useMinDigit) {
                // With stripping, 70.00 becomes "70". Without it, "70.00" is kept.
                bigDecimal = bigDecimal.stripTrailingZeros();
            }
            // toPlainString avoids exponent form, so a stripped 100 prints as "100" and not
            // "1E+2".
            ret = bigDecimal.toPlainString();

        } catch (Exception e) {

        }

        return ret;
    }
}
