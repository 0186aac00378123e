package util.log

import android.util.Log

/**
 * Log lines of the EGL layer, written to Android's log under the tag "MaphiEGL".
 */
object DebugLog {
    private const val TAG = "MaphiEGL"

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
