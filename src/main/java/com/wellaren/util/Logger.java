/*
 * Logs exceptions at error level under the "Wellaren" tag; a null message is logged as "null".
 */
package com.wellaren.util;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void logException(Exception exception) {
        Log.e("Wellaren", String.valueOf(exception.getMessage()), exception);
    }
}
