/*
 * Keeps one tag for the debug, warn and error lines of all callers, including those using the
 * DebugLog alias, so they can be filtered together.
 */
package util.logging

import android.util.Log

/**
 * Log lines of the React Native and EGL layers, written to Android's log under the tag "MaphiRN".
 */
object Logger {
    private const val TAG = "MaphiRN"

    fun debug(message: String) {
        Log.d(TAG, message)
    }

    fun warn(message: String) {
        Log.w(TAG, message)
    }

    fun error(message: String) {
        Log.e(TAG, message)
    }
}
