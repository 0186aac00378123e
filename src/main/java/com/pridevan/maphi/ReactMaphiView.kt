/*
 * Bridges a MaphiView engine to React Native by passing callbacks to the engine and turning its
 * calls into JS events. The init block builds one argument map holding "transparent" and ten
 * handler callbacks, and wraps it as the only element of maphiArgs. The engine reads maphiArgs
 * through getMaphiArguments, which sets maphiInitializing. Most handlers convert engine values and
 * emit RCTEventEmitter events under this view's id. Others store functions the engine hands back
 * (update-property, show-guide, resolve-step); these are retained past their PointerScope and
 * freed in release. setProperty writes into the map before initialization and posts a
 * SetPropertyAction afterwards, and every instance shares one AndroidState from the companion.
 */
package com.pridevan.maphi

import android.util.AttributeSet
import com.pridevan.mge.MaphiAPI.AndroidState
import com.pridevan.mge.MaphiAPI.AnyArguments
import com.pridevan.mge.MaphiAPI.AnyFunction
import com.pridevan.mge.MaphiAPI.AnyFunctionCallback
import com.pridevan.mge.MaphiAPI.GlueAny
import com.pridevan.mge.MaphiAPI.GlueAnyReference
import com.pridevan.mge.MaphiAPI.GlueElementMap
import com.pridevan.mge.MaphiAPI.createGlueAnyMap
import com.pridevan.mge.MaphiView
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter
import h.a.a_2
import org.bytedeco.javacpp.PointerScope

class ReactMaphiView(reactContext: ThemedReactContext, attributeSet: AttributeSet? = null) :
    MaphiView(reactContext, attributeSet) {

    /**
     * The single map handed to the engine, and it stays mutable: setProperty, SetPropertyAction
     * and sendExpressionChangedEvent keep writing the latest values into it.
     */
    val maphiArgumentMap: GlueElementMap = createGlueAnyMap()
    /**
     * Holds maphiArgumentMap as its only element once init has run; getMaphiArguments returns this
     * same object.
     */
    val maphiArgs: AnyArguments = AnyArguments()
    /**
     * False until getMaphiArguments is first called; it decides which branch setProperty takes,
     * and nothing shown sets it back to false.
     */
    var maphiInitializing = false
    /**
     * The three engine-supplied functions below are retained and detached from their PointerScope
     * when stored, and release deallocates them.
     */
    var updatePropertyCallback: AnyFunction? = null
    var showGuideCallback: AnyFunction? = null
    var resolveStepCallback: AnyFunction? = null

    /**
     * Each handler is held in a field, so the callback object lives as long as the view and not
     * just the init block that registers it.
     */
    private val updatePropertyHandler =
        AnyFunctionCallback { arguments: AnyArguments -> handleUpdateProperty(arguments) }

    private val showGuideHandler = AnyFunctionCallback { arguments: AnyArguments ->
        handleShowGuide(
            arguments
        )
    }

    private val displayQuizHandler =
        AnyFunctionCallback { arguments: AnyArguments -> handleDisplayQuiz(arguments) }

    private val displayChoiceHandler =
        AnyFunctionCallback { arguments: AnyArguments -> handleDisplayChoice(arguments) }

    private val expressionChangedHandler =
        AnyFunctionCallback { arguments: AnyArguments -> handleExpressionChanged(arguments) }

    private val finishedHandler =
        AnyFunctionCallback { arguments: AnyArguments -> handleFinished(arguments) }

    private val boundsChangedHandler =
        AnyFunctionCallback { arguments: AnyArguments -> handleBoundsChanged(arguments) }

    private val detectGestureHandler =
        AnyFunctionCallback { arguments: AnyArguments -> handleDetectGesture(arguments) }

    private val applyGestureHandler =
        AnyFunctionCallback { arguments: AnyArguments -> handleApplyGesture(arguments) }

    private val discardGestureHandler =
        AnyFunctionCallback { arguments: AnyArguments -> handleDiscardGesture(arguments) }

    /**
     * Runs before any property is set, so the map already holds every callback when the engine
     * first reads it.
     */
    init {
        a_2.a("initializing RNTMaphiView")
        isOpaque = false
        isMaphiInteractive = false

        // The scope tracks the temporary pointers created in this block, and scope.deallocate at
        // the end frees what it tracked.
        PointerScope().use { scope ->
            maphiArgs.push_back(GlueAny().set(maphiArgumentMap))
            // Pairs with isOpaque = false above, so the native side also renders without an opaque
            // background.
            maphiArgumentMap.setValue("transparent", GlueAny().set(true))
            // The two "set…" entries let the engine hand back functions to keep; the other
            // callback entries only relay events outward.
            maphiArgumentMap.setValue(
                "setUpdatePropertyCallback", GlueAny().set(
                    updatePropertyHandler
                )
            )
            maphiArgumentMap.setValue(
                "setShowGuideCallback", GlueAny().set(
                    showGuideHandler
                )
            )
            maphiArgumentMap.setValue(
                "displayQuizCallback", GlueAny().set(
                    displayQuizHandler
                )
            )
            maphiArgumentMap.setValue(
                "displayChoiceCallback", GlueAny().set(
                    displayChoiceHandler
                )
            )
            maphiArgumentMap.setValue(
                "expressionChangedCallback", GlueAny().set(
                    expressionChangedHandler
                )
            )
            maphiArgumentMap.setValue("finishedCallback", GlueAny().set(finishedHandler))
            maphiArgumentMap.setValue("boundsChangedCallback", GlueAny().set(boundsChangedHandler))
            maphiArgumentMap.setValue("detectGestureCallback", GlueAny().set(detectGestureHandler))
            maphiArgumentMap.setValue("applyGestureCallback", GlueAny().set(applyGestureHandler))
            maphiArgumentMap.setValue("discardGestureCallback", GlueAny().set(discardGestureHandler))
            scope.deallocate()
        }
    }

    /**
     * Stores argument 0 as showGuideCallback and returns an empty GlueAnyReference.
     */
    private fun handleShowGuide(args: AnyArguments): GlueAnyReference {
        PointerScope().use { scope ->
            a_2.a("setShowGuideCallback %s", "" + System.identityHashCode(this))
            a_2.b("setShowGuideCallback %s", "" + System.identityHashCode(this))
            // Argument 0 is expected to be a function, since asAnyFunction is applied to it
            // without a check.
            showGuideCallback = args.get(0).asAnyFunction()
            a_2.b("set setShowGuideCallback to %s", showGuideCallback.toString())
            args.deallocate()
            // Retain and detach before scope.deallocate, so the stored function survives the scope
            // and is freed only in release.
            showGuideCallback!!.retainReference<AnyFunction>()
            scope.detach(showGuideCallback)
            scope.deallocate()
        }
        a_2.b("set setShowGuideCallback 2 %s", showGuideCallback.toString())
        return GlueAnyReference()
    }

    /**
     * Every view returns the one companion AndroidState, which is created on the first call.
     */
    override fun getOrCreateMaphiState(): AndroidState {
        a_2.a("getOrCreateMaphiState")
        return androidState
    }

    /**
     * Same pattern as handleShowGuide: keep argument 0 as the function that SetPropertyAction
     * later calls with each key and value.
     */
    private fun handleUpdateProperty(args: AnyArguments): GlueAnyReference {
        PointerScope().use { scope ->
            a_2.a("setUpdatePropertyCallback")
            updatePropertyCallback = args.get(0).asAnyFunction()
            args.deallocate()
            // Keep the callback alive after the scope is closed.
            updatePropertyCallback!!.retainReference<AnyFunction>()
            scope.detach(updatePropertyCallback)
            scope.deallocate()
        }
        return GlueAnyReference()
    }

    /**
     * Converts argument 0 to a JS value and emits it as onApplyGesture; the cast throws if the
     * conversion does not give a WritableMap.
     */
    private fun handleApplyGesture(args: AnyArguments): GlueAnyReference {
        PointerScope().use { scope ->
            a_2.a("applyGestureCallback")
            val properties = ValueConverter.glueToJava(args.get(0))
            sendApplyGestureEvent(properties as WritableMap)
            args.deallocate()
            scope.deallocate()
        }
        return GlueAnyReference()
    }

    /**
     * The engine passes the bounds as four doubles at indices 0 to 3, in the order xMin, yMin,
     * xMax, yMax.
     */
    private fun handleBoundsChanged(args: AnyArguments): GlueAnyReference {
        PointerScope().use { scope ->
            val xMin = args.get(0).asDouble()
            val yMin = args.get(1).asDouble()
            val xMax = args.get(2).asDouble()
            val yMax = args.get(3).asDouble()
            a_2.a("boundsChangedCallback " + xMin + " " + yMin + " " + xMax + " " + yMax)
            sendBoundsChangedEvent(xMin, yMin, xMax, yMax)
            args.deallocate()
            scope.deallocate()
        }
        return GlueAnyReference()
    }

    /**
     * Same flow as handleApplyGesture, but the event is emitted as onDetectGesture.
     */
    private fun handleDetectGesture(args: AnyArguments): GlueAnyReference {
        PointerScope().use { scope ->
            a_2.a("detectGestureCallback")
            val properties = ValueConverter.glueToJava(args.get(0)) as WritableMap
            sendDetectGestureEvent(properties)
            args.deallocate()
            scope.deallocate()
        }
        return GlueAnyReference()
    }

    /**
     * The arguments carry nothing used here, so JS receives an empty map.
     */
    private fun handleDiscardGesture(args: AnyArguments): GlueAnyReference {
        PointerScope().use { scope ->
            a_2.a("discardGestureCallback")
            sendDiscardGestureEvent()
            args.deallocate()
            scope.deallocate()
        }
        return GlueAnyReference()
    }

    /**
     * Takes the "resolve" function out of the payload, keeps it as resolveStepCallback, and sends
     * the rest to JS as onPresentChoice.
     */
    private fun handleDisplayChoice(args: AnyArguments): GlueAnyReference {
        PointerScope().use { pointerScope ->
            a_2.a("displayChoiceCallback")
            val glueData = args.get(0)
            val glueMap = glueData.asGlueMap()
            // Frees the previous pending step before overwriting it, so at most one resolve
            // function is held at a time.
            resolveStepCallback?.deallocate()
            resolveStepCallback = glueMap.getValue("resolve").asAnyFunction()
            // The event sent to JS then carries false under "resolve" instead of the function. For
            // example, a payload with a prompt plus a resolve function reaches JS as that prompt
            // plus resolve false.
            glueMap.setValue("resolve", GlueAny().set(false))
            val choiceData = ValueConverter.glueToJava(glueData)
            sendPresentChoiceEvent(choiceData as WritableMap)
            args.deallocate()
            // Retained and detached only after args.deallocate, so the function outlives both the
            // arguments and the scope.
            resolveStepCallback!!.retainReference<AnyFunction>()
            pointerScope.detach(resolveStepCallback)
            pointerScope.deallocate()
        }
        return GlueAnyReference()
    }

    /**
     * Mirrors handleDisplayChoice but emits onPresentQuiz, and it shares resolveStepCallback, so a
     * new quiz replaces a pending choice and the other way round.
     */
    private fun handleDisplayQuiz(args: AnyArguments): GlueAnyReference {
        PointerScope().use { pointerScope ->
            a_2.a("displayQuizCallback")
            val glueData = args.get(0)
            val glueMap = glueData.asGlueMap()
            resolveStepCallback?.deallocate()
            resolveStepCallback = glueMap.getValue("resolve").asAnyFunction()
            glueMap.setValue("resolve", GlueAny().set(false))
            val quizData = ValueConverter.glueToJava(glueData)
            sendPresentQuizEvent(quizData as WritableMap)
            args.deallocate()
            resolveStepCallback!!.retainReference<AnyFunction>()
            pointerScope.detach(resolveStepCallback)
            pointerScope.deallocate()
        }
        return GlueAnyReference()
    }

    /**
     * Argument 0 is read as the expression string and forwarded through
     * sendExpressionChangedEvent.
     */
    private fun handleExpressionChanged(args: AnyArguments): GlueAnyReference {
        PointerScope().use { scope ->
            val expression = args.get(0).asString()
            a_2.a("expressionChangedCallback $expression")
            sendExpressionChangedEvent(expression)
            args.deallocate()
            scope.deallocate()
        }
        return GlueAnyReference()
    }

    /**
     * Argument 0 is read as a string and sent to JS as the "expression" field of onFinished.
     */
    private fun handleFinished(args: AnyArguments): GlueAnyReference {
        PointerScope().use { scope ->
            a_2.a("finishedCallback")
            val expression = args.get(0).asString()
            sendFinishedEvent(expression)
            args.deallocate()
            scope.deallocate()
        }
        return GlueAnyReference()
    }

    /**
     * Each send method casts context to ReactContext and uses RCTEventEmitter.receiveEvent with
     * this view's id, so JS gets the event on this view instance.
     */
    fun sendApplyGestureEvent(event: WritableMap) {
        a_2.a("onApplyGesture $event")
        val reactContext = context as ReactContext
        val jsEventEmitter = reactContext.getJSModule(
            RCTEventEmitter::class.java
        )
        jsEventEmitter.receiveEvent(id, "onApplyGesture", event)
    }

    fun sendBoundsChangedEvent(xMin: Double, yMin: Double, xMax: Double, yMax: Double) {
        val event = Arguments.createMap()
        event.putDouble("xMin", xMin)
        event.putDouble("yMin", yMin)
        event.putDouble("xMax", xMax)
        event.putDouble("yMax", yMax)
        val reactContext = context as ReactContext
        val jsEventEmitter = reactContext.getJSModule(
            RCTEventEmitter::class.java
        )
        jsEventEmitter.receiveEvent(id, "onBoundsChanged", event)
    }

    fun sendDetectGestureEvent(event: WritableMap) {
        val reactContext = context as ReactContext
        val jsEventEmitter = reactContext.getJSModule(
            RCTEventEmitter::class.java
        )
        jsEventEmitter.receiveEvent(id, "onDetectGesture", event)
    }

    fun sendDiscardGestureEvent() {
        // onDiscardGesture has no payload, but an empty map is still passed.
        val event = Arguments.createMap()
        val reactContext = context as ReactContext
        val jsEventEmitter = reactContext.getJSModule(
            RCTEventEmitter::class.java
        )
        jsEventEmitter.receiveEvent(id, "onDiscardGesture", event)
    }

    fun sendExpressionChangedEvent(expression: String?) {
        val data = Arguments.createMap()
        data.putString("expression", expression)
        val reactContext = context as ReactContext
        // After MaphiView.prepare(), the argument map's "expression" entry is updated, so it holds
        // the latest expression the engine reported.
        MaphiView.prepare()
        maphiArgumentMap.setValue("expression", GlueAny().set(expression))
        val jsEventEmitter = reactContext.getJSModule(
            RCTEventEmitter::class.java
        )
        jsEventEmitter.receiveEvent(id, "onExpressionChanged", data)
    }

    fun sendFinishedEvent(expression: String) {
        val data = Arguments.createMap()
        data.putString("expression", expression)
        val reactContext = context as ReactContext
        val jsEventEmitter = reactContext.getJSModule(
            RCTEventEmitter::class.java
        )
        jsEventEmitter.receiveEvent(id, "onFinished", data)
    }

    fun sendPresentChoiceEvent(event: WritableMap) {
        val reactContext = context as ReactContext
        val jsEventEmitter = reactContext.getJSModule(
            RCTEventEmitter::class.java
        )
        jsEventEmitter.receiveEvent(id, "onPresentChoice", event)
    }

    fun sendPresentQuizEvent(event: WritableMap) {
        val reactContext = context as ReactContext
        val jsEventEmitter = reactContext.getJSModule(
            RCTEventEmitter::class.java
        )
        jsEventEmitter.receiveEvent(id, "onPresentQuiz", event)
    }

    /**
     * Routes a React prop to the engine, either through the argument map before initialization or
     * through the window afterwards.
     */
    fun setProperty(key: String, value: Any?) {
        a_2.a("setProperty $key -> $value")
        // The callback is read when setProperty is called, so the action uses that function even
        // if updatePropertyCallback changes before the action runs.
        val callback = updatePropertyCallback
        val action = SetPropertyAction(value, this, key, callback)

        // If we have not yet initialized the maphi object or view yet, we do not make calls back to maphi-native.
        // They will be applied when `arguments` is called the first time.
        if (!maphiInitializing) {
            PointerScope().use { scope ->
                val argument = ValueConverter.javaToGlue(value)
                maphiArgumentMap.setValue(key, argument)
                scope.deallocate()
            }
        } else {
            // Otherwise the property is applied through the maphi window and
            // reported to the update property callback.
            postAction(action::applyToWindow)
        }
    }

    /**
     * The first call marks initialization as started, so from then on setProperty posts actions
     * instead of only editing the map.
     */
    override fun getMaphiArguments(): AnyArguments? {
        a_2.a("getMaphiArguments")
        maphiInitializing = true
        return maphiArgs
    }

    /**
     * Frees each retained engine function and sets the field to null, so a second release skips
     * anything already freed.
     */
    override fun release() {
        a_2.a("finalizing MaphiView")
        if (updatePropertyCallback != null) {
            updatePropertyCallback!!.deallocate()
            updatePropertyCallback = null
        }
        if (showGuideCallback != null) {
            showGuideCallback!!.deallocate()
            showGuideCallback = null
        }
        if (resolveStepCallback != null) {
            resolveStepCallback!!.deallocate()
            resolveStepCallback = null
        }
    }


    companion object {
        /**
         * The first access runs AndroidStateInitializer once, and Kotlin's default lazy mode
         * synchronizes that first run across threads.
         */
        val androidState: AndroidState
            get() {
                return androidStateLazy.value
            }
        private val androidStateLazy: Lazy<AndroidState> = lazy(AndroidStateInitializer)
    }
}
