/*
 * Carries out a resolve-step request from JS by calling the engine callback with the chosen
 * quiz-choice id, converting the result to bridge values and sending it back as a
 * CommandResponseEvent tagged with the request id. Native values are created inside a PointerScope
 * that is freed before the event is dispatched.
 */
package com.pridevan.maphi

import android.content.Context
import com.pridevan.maphi.RNTMaphiViewManager.CommandResponseEvent
import com.pridevan.mge.MaphiAPI.AnyFunction
import com.pridevan.mge.MaphiAPI.GlueAny
import com.pridevan.mge.MaphiAPI.MaphiWindow
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.uimanager.UIManagerModule
import org.bytedeco.javacpp.PointerScope
import util.logging.Logger

internal class ResolveStepCommand(
    private val view: ReactMaphiView,
    private val callback: AnyFunction,
    private val args: ReadableArray?,
) : (MaphiWindow) -> Unit {

    override fun invoke(window: MaphiWindow) = applyToWindow(window)


    fun applyToWindow(window: MaphiWindow) {

        val event = PointerScope().use { scope ->
            Logger.debug("COMMAND_RESOLVE_STEP event")
            // isNull means the callback's native pointer is empty; in that case JS gets an error
            // reply instead of a result.
            val response = if (!callback.isNull) {

                // args[1] is the quiz-choice id and is passed as the callback's only argument;
                // args[0] is the requestId.
                val glueAnyArgs = arrayOf(GlueAny().set(args!!.getString(1)))

                val glueResult = callback.call(*glueAnyArgs)
                // The result is converted while the scope is still open, so the event holds no
                // native values after deallocate.
                val result = ValueConverter.glueToJava(glueResult)
                CommandResponseEvent(view.id, args.getInt(0), result, null)
            } else {
                CommandResponseEvent(
                    view.id,
                    args!!.getInt(0),
                    null,
                    "Try to resolve quiz, but callback deallocated"
                )
            }
            scope.deallocate()
            response
        }
        event.dispatchVia(view.context)
    }
}


// sends the response event to JS through the event dispatcher of the react context
private fun CommandResponseEvent.dispatchVia(context: Context): CommandResponseEvent {

    // The cast relies on views being created with a ThemedReactContext; if the UIManager module is
    // missing, nothing is sent.
    val reactContext: ReactContext = context as ReactContext

    val uiManager = reactContext.getNativeModule(UIManagerModule::class.java)

    uiManager?.eventDispatcher?.dispatchEvent(this)

    return this
}
