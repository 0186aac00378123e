/*
 * Serves as the initializer behind ReactMaphiView's lazy AndroidState, creating the state rooted
 * at the "documents/" folder under MaphiView's base directory.
 */
package com.pridevan.maphi

import com.pridevan.mge.MaphiAPI.AndroidState
import com.pridevan.mge.MaphiAPI.createAndroidState
import com.pridevan.mge.MaphiView
import h.a.a_2

internal object AndroidStateInitializer : () -> AndroidState {
    override fun invoke(): AndroidState {
        a_2.a("Lazy initialize AndroidState")
        return createAndroidState(MaphiView.baseDirectory().absolutePath + "/documents/")
    }
}
