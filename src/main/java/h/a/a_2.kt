/*
 * Writes view debug and verbose lines under one tag; a message with no args is logged as written,
 * so a literal percent sign needs no escaping.
 */
package h.a

import android.util.Log

/**
 * Debug (a) and verbose (b) log lines of the view; the message is formatted with the args when
 * there are any.
 */
object a_2 {
    private const val TAG = "MaphiView"

    fun a(message: String, vararg args: Any?) {
        Log.d(TAG, format(message, args))
    }

    fun b(message: String, vararg args: Any?) {
        Log.v(TAG, format(message, args))
    }

    private fun format(message: String, args: Array<out Any?>): String =
        if (args.isEmpty()) message else String.format(message, *args)
}
