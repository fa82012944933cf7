// Stand-in for the ad SDK's StringUtils: appends a prefix and a number padded with zeros.
package com.belvovik.mobileads;

public final class StringUtils {
    private StringUtils() {
    }

    public static void appendPadded(StringBuilder builder, String prefix, int width, long value) {
        builder.append(prefix);
        String digits = String.valueOf(value);
        for (int i = digits.length(); i < width; i++) {
            builder.append('0');
        }
        builder.append(digits);
    }
}
