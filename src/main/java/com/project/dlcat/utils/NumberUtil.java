package com.project.dlcat.utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Money and time formatting.
 */
public class NumberUtil {

    /**
     * Grouped, up to two decimals: 10000 gives "10,000", 1234.5 gives "1,234.5".
     */
    public static String format(double number) {
        return decimal("#,##0.##", number);
    }

    /**
     * Grouped, always two decimals: 10000 gives "10,000.00".
     */
    public static String formatTwo(double number) {
        return decimal("#,##0.00", number);
    }

    private static String decimal(String pattern, double number) {
        // US symbols, so grouping is always ',' and the decimal point '.', whatever the device
        // locale. With HALF_UP, formatTwo(0.125) gives "0.13".
        DecimalFormat format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(number);
    }

    /**
     * Milliseconds as text in pattern (e.g. "yyyy-MM-dd").
     */
    public static String timeFormat(String pattern, long millis) {
        // A new formatter per call, so threads never share one. Uses the device time zone.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /**
     * Text in pattern as a Date; null when it does not parse.
     */
    public static Date timeFormat(String pattern, String time) {
        try {
            // parse accepts a leading match and ignores trailing text. A null time lands in the
            // catch.
            return new SimpleDateFormat(pattern, Locale.US).parse(time);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }
}
