/*
 * Carries out a show-guide request by calling the engine callback with no arguments and converting
 * its result to bridge values inside a PointerScope. It then replies through a
 * CommandResponseEvent carrying the requestId from args[0].
 */
package com.pridevan.maphi

import android.content.Context
import com.pridevan.maphi.RNTMaphiViewManager.CommandResponseEvent
import com.pridevan.mge.MaphiAPI.AnyFunction
import com.pridevan.mge.MaphiAPI.MaphiWindow
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.uimanager.UIManagerModule
import org.bytedeco.javacpp.PointerScope
import util.logging.Logger

internal class ShowGuideCommand(
    private val view: ReactMaphiView,
    private val callback: AnyFunction,
    private val args: ReadableArray?,
) : (MaphiWindow) -> Unit {

    override fun invoke(window: MaphiWindow) = applyToWindow(window)


    fun applyToWindow(window: MaphiWindow) {

        val event = PointerScope().use { scope ->
            Logger.debug("COMMAND_SHOW_GUIDE event")
            // A callback with a null native pointer yields an error reply, still tagged with the
            // requestId so JS can match it.
            val response = if (!callback.isNull) {
                val glueResult = callback.call() // no arguments needed
                val result = ValueConverter.glueToJava(glueResult)
                CommandResponseEvent(view.id, args!!.getInt(0), result, null)
            } else {
                CommandResponseEvent(
                    view.id,
                    args!!.getInt(0),
                    null,
                    "Try to show guide, but callback deallocated"
                )
            }
            // This frees the native values made during the call; the converted result no longer
            // depends on them.
            scope.deallocate()
            response
        }
        event.dispatchVia(view.context)
    }
}


// sends the response event to JS through the event dispatcher of the react context
private fun CommandResponseEvent.dispatchVia(context: Context): CommandResponseEvent {

    // The cast relies on views being created with a ThemedReactContext; a missing UIManager module
    // means no dispatch.
    val reactContext: ReactContext = context as ReactContext

    val uiManager = reactContext.getNativeModule(UIManagerModule::class.java)

    uiManager?.eventDispatcher?.dispatchEvent(this)

    return this
}
