package com.pridevan.maphi

import com.pridevan.mge.MaphiAPI.AnyFunction
import com.pridevan.mge.MaphiAPI.GlueAny
import com.pridevan.mge.MaphiAPI.MaphiWindow
import h.a.a_2
import org.bytedeco.javacpp.PointerScope

/**
 * Holds one setProperty call for later execution on a MaphiWindow.
 */
internal class SetPropertyAction(
    private val value: Any?,
    private val receiver: ReactMaphiView,
    private val key: String,
    private val function: AnyFunction?
) {
    fun applyToWindow(window: MaphiWindow) {
        PointerScope().use { scope ->
            a_2.a("setProperty event")
            val target = ValueConverter.javaToGlue(value)
            // Writing to the map as well keeps the arguments in step with the latest value.
            receiver.maphiArgumentMap.setValue(key, target)
            // Skips both a missing callback and one wrapping a null native pointer.
            if (function != null && !function.isNull()) {
                // Called with the key first, then the converted value.
                function.call(GlueAny().set(key), target)
            }
            scope.deallocate()
        }
    }

}
