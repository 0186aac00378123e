/*
 * Runs one GL thread shared by all views and paces their drawing with the main thread's
 * Choreographer. requestFrame hops to the main thread to register this manager as the frame
 * callback. doFrame then hops to the GL thread and lets each MaphiView worker draw. It asks for
 * another frame only when some view drew or must retry, so frames stop once every view is idle.
 */
package com.pridevan.mge

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.Choreographer

/**
 * The one EglManager: owns the GL thread and, on each frame, draws the MaphiViews whose windows
 * changed. Frames rest when nothing was drawn.
 */
class MaphiManager : EglManager() {
    /**
     * Started before the next line reads its looper, which an unstarted HandlerThread doesn't
     * give.
     */
    private val glThread = HandlerThread("MaphiGL").apply { start() }
    private val glHandler = Handler(glThread.looper)
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun getHandler(): Handler = glHandler

    override fun isOnGlThread(): Boolean = Looper.myLooper() == glThread.looper

    override fun postToGlThread(callback: () -> Unit) {
        glHandler.post(callback)
    }

    /** Runs the task on the GL thread. */
    fun postAction(action: () -> Unit) = postToGlThread(action)

    fun pause() = runOnGlThread { pauseWorkers() }

    fun resume() = runOnGlThread {
        initWorkers()
        resumeWorkers()
    }

    /** Asks the main thread's Choreographer for one frame; a frame already asked for stays one. */
    fun requestFrame() {
        mainHandler.post {
            Choreographer.getInstance().removeFrameCallback(this)
            Choreographer.getInstance().postFrameCallback(this)
        }
    }

    override fun doFrame(frameTimeNanos: Long) = postToGlThread {
        var again = false
        workers.forEach { worker -> if (worker is MaphiView && worker.drawFrame()) again = true }
        if (again) requestFrame()
    }
}
