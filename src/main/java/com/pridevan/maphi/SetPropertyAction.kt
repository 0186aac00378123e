/*
 * Applies one property captured by ReactMaphiView.setProperty once posted to the window: it
 * converts the value, stores it in the view's argument map, then reports key and converted value
 * to the captured callback.
 */
package com.pridevan.maphi

import com.pridevan.mge.MaphiAPI.AnyFunction
import com.pridevan.mge.MaphiAPI.GlueAny
import com.pridevan.mge.MaphiAPI.MaphiWindow
import h.a.a_2
import org.bytedeco.javacpp.PointerScope

internal class SetPropertyAction(
    private val value: Any?,
    private val view: ReactMaphiView,
    private val key: String,
    private val updatePropertyCallback: AnyFunction?
) {
    fun applyToWindow(window: MaphiWindow) {
        PointerScope().use { scope ->
            a_2.a("setProperty event")
            val glueValue = ValueConverter.javaToGlue(value)
            view.maphiArgumentMap.setValue(key, glueValue)
            // When there is no callback or it wraps a null pointer, only the argument map changes.
            if (updatePropertyCallback != null && !updatePropertyCallback.isNull()) {
                updatePropertyCallback.call(GlueAny().set(key), glueValue)
            }
            scope.deallocate()
        }
    }

}
