/*
 * Picks a text colour that contrasts with a given background colour.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorHelper {
    private ColorHelper() {
    }

    /** White on a dark colour, black on a light one, by the colour's perceived brightness. */
    public static int getContrastColor(int color) {
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        // For example, pure red gives 0.299 × 255 ≈ 76.2, so white; grey 128 gives 128 > 127.5, so
        // black.
        return brightness > 127.5 ? Color.BLACK : Color.WHITE;
    }
}
