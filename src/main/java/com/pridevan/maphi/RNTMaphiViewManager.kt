/*
 * Bridges the native maphi view into React Native by creating ReactMaphiView instances, forwarding
 * each JS prop to the view as a named property, and turning three JS commands into actions on the
 * view. Show-guide and resolve-step commands become command objects handed to postAction, and
 * these reply later through CommandResponseEvent with the requestId that JS sent. setExpression is
 * applied at once and sends no reply. The event maps tell React which native event name reaches
 * which JS handler prop.
 */
package com.pridevan.maphi

import com.pridevan.mge.MaphiAPI
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter
import util.logging.Logger

class RNTMaphiViewManager : SimpleViewManager<ReactMaphiView>() {

    companion object {
        const val REACT_CLASS = "RNTMaphi"

        /**
         * These ids must match the values published in getCommandsMap and the branches of
         * receiveCommand.
         */
        const val COMMAND_SHOW_GUIDE = 0
        const val COMMAND_SET_EXPRESSION = 1
        const val COMMAND_RESOLVE_STEP = 2
    }


    /**
     * Returns a new instance of the maphi view.
     *
     * @param reactContext the React context.
     */
    override fun createViewInstance(reactContext: ThemedReactContext): ReactMaphiView {
        // Each React view gets its own ReactMaphiView, built with the themed context that the
        // command classes later cast to ReactContext.
        return ReactMaphiView(reactContext)
    }


    /**
     * Maps the JS command names to the command ids handled in [receiveCommand].
     */
    override fun getCommandsMap(): MutableMap<String, Int>? {
        return MapBuilder.of(
            "showGuide", COMMAND_SHOW_GUIDE,
            "setExpression", COMMAND_SET_EXPRESSION,
            "resolveStep", COMMAND_RESOLVE_STEP
        )
    }


    /**
     * Allows mapping custom event names to different JS names.
     */
    override fun getExportedCustomBubblingEventTypeConstants(): Map<String, Any> {
        // Each entry registers a bubbling event whose native name equals its JS prop name, so a
        // native onFinished event reaches the onFinished prop.
        val builder = MapBuilder.builder<String, Any>()

        builder.put("onExpressionChanged", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onExpressionChanged")))
        builder.put("onBoundsChanged", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onBoundsChanged")))
        builder.put("onApplyGesture", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onApplyGesture")))
        builder.put("onDetectGesture", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onDetectGesture")))
        builder.put("onDiscardGesture", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onDiscardGesture")))
        builder.put("onFinished", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onFinished")))
        builder.put("onPresentQuiz", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onPresentQuiz")))
        builder.put("onPresentChoice", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onPresentChoice")))

        return builder.build()
    }


    /**
     * Allows mapping custom event names to different JS names.
     */
    override fun getExportedCustomDirectEventTypeConstants(): Map<String, Any> {
        val builder = MapBuilder.builder<String, Any>()

        // The key must equal CommandResponseEvent.getEventName(), or dispatched replies would not
        // reach the onCommandResponse prop; direct events go only to the target view and do not
        // bubble.
        builder.put("CommandResponseEvent", MapBuilder.of("registrationName", "onCommandResponse"))

        return builder.build()
    }


    /**
     * Return the view name under which the view is registered in JS.
     */
    override fun getName(): String {
        return REACT_CLASS
    }


    /**
     * This is the reply to a queued command, addressed to the view tagged viewTag; requestId lets
     * JS match it to the call that sent it.
     */
    class CommandResponseEvent(
        viewTag: Int,
        private val requestId: Int,
        private val result: Any?,
        private val error: String?,
    ) : Event<CommandResponseEvent>(viewTag) {

        override fun getEventName() = "CommandResponseEvent"

        override fun dispatch(emitter: RCTEventEmitter?) {
            val map: WritableMap = Arguments.createMap()
            map.putInt("requestId", requestId)
            // Only the listed result types are written; for example, result true with requestId 7
            // and no error yields {requestId: 7, result: true}.
            when (result) {
                null -> map.putNull("result")
                is Boolean -> map.putBoolean("result", result)
                is Int -> map.putInt("result", result)
                is Double -> map.putDouble("result", result)
                is WritableMap -> map.putMap("result", result)
                is WritableArray -> map.putArray("result", result)
            }
            // The error key is added only for a non-null message, so successful replies carry
            // none.
            if (error != null) {
                map.putString("error", error)
            }
            emitter?.receiveEvent(viewTag, getEventName(), map)
        }
    }


    @ReactProp(name = "interactive")
    fun setInteractive(view: ReactMaphiView, interactive: Boolean) {
        // The flag is applied to the view directly and is also stored as the interactive property.
        view.setMaphiInteractive(interactive)
        view.setProperty("interactive", interactive)
    }


    @ReactProp(name = "id")
    fun setId(view: ReactMaphiView, id: String) {
        view.setProperty("id", id)
    }


    @ReactProp(name = "initialExpression")
    fun setInitialExpression(view: ReactMaphiView, expression: String) {
        // This uses the same expression key that the setExpression command writes.
        view.setProperty("expression", expression)
    }


    @ReactProp(name = "expected")
    fun setExpected(view: ReactMaphiView, expression: String) {
        view.setProperty("expected", expression)
    }


    @ReactProp(name = "mode")
    fun setMode(view: ReactMaphiView, mode: String) {
        view.setProperty("mode", mode)
    }


    @ReactProp(name = "scale")
    fun setScale(view: ReactMaphiView, scale: Float) {
        Logger.debug("setScale $scale")
        view.setProperty("scale", scale)
    }


    @ReactProp(name = "padding")
    fun setPadding(view: ReactMaphiView, padding: Float) {
        Logger.debug("setPadding $padding")
        view.setProperty("padding", padding)
    }


    @ReactProp(name = "color")
    fun setColor(view: ReactMaphiView, color: Int) {
        view.setProperty("color", color)
    }



    @ReactProp(name = "functionTranslations")
    fun setFunctionTranslations(view: ReactMaphiView, translations: String) {
        Logger.debug("setFunctionTranslations $translations")
        view.setProperty("functionTranslations", translations)
    }



    @ReactProp(name = "strategy")
    fun setStrategy(view: ReactMaphiView, stringifiedStrategy: String) {
        view.setProperty("strategy", stringifiedStrategy)
    }



    override fun receiveCommand(view: ReactMaphiView, commandId: Int, args: ReadableArray?) {

        // This is assigned in each branch that reaches postAction; the other branches return or
        // throw first, which satisfies Kotlin's definite assignment.
        val command: (MaphiAPI.MaphiWindow) -> Unit

        // handle `UIManager.RNTMaphi.Commands`
        when (commandId) {

            // expected for now: args == [requestId]
            COMMAND_SHOW_GUIDE -> {
                // The callback is read once into a local, so the null check and the command use
                // the same value; when it is missing, no response event is sent for the request.
                val showGuideCallback = view.showGuideCallback
                if (showGuideCallback != null) {
                    command = ShowGuideCommand(view, showGuideCallback, args)
                } else {
                    Logger.error("cannot show guide: no callback set")
                    return
                }
            }


            // expected for now: args == [expression]
            COMMAND_SET_EXPRESSION -> {
                // This runs at once instead of being queued and sends no response; args must hold
                // the expression at index 0.
                val expression = args!!.getString(0)
                view.setProperty("expression", expression)
                return
            }


            // expected for now: args == [requestId, quiz-choice.id]
            COMMAND_RESOLVE_STEP -> {
                val resolveStepCallback = view.resolveStepCallback
                if (resolveStepCallback != null) {
                    command = ResolveStepCommand(view, resolveStepCallback, args)
                } else {
                    Logger.warn("resolveStepCallback not set yet")
                    return
                }
            }


            // unexpected
            else -> {
                // Any id outside the three in getCommandsMap throws.
                throw RuntimeException("Do not know received command $commandId")
            }
        }


        // Only guide and resolve-step commands reach this point; the view receives the command as
        // a function of MaphiWindow, and the command sends its own response event.
        view.postAction(command)
    }
}
