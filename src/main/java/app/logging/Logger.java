/*
 * Static-only holder for info and error lines sharing one tag; the private constructor keeps it
 * from being instantiated.
 */
package app.logging;

import android.util.Log;

/**
 * App-level log lines, written to Android's log under the tag "Maphi".
 */
public final class Logger {
    private static final String TAG = "Maphi";

    private Logger() {
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
