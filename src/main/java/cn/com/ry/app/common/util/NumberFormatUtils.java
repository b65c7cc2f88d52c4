/*
 * Formats floats to at most two decimal places using a shared DecimalFormat.
 */
package cn.com.ry.app.common.util;

import java.text.DecimalFormat;

public class NumberFormatUtils {

    private static final DecimalFormat twoDecimalFormat = new DecimalFormat("#.##");

    private static final DecimalFormat oneDecimalFormat = new DecimalFormat("#.#");

    public static String formatFloat(float value) {
        // Trailing zeros are dropped, so 3.456f gives "3.46" and 2.0f gives "2".
        return twoDecimalFormat.format(value);
    }
}
